/*
 * Sends a GET for an app's audio to the ad server through one shared KJHttp client, and only logs
 * the reply or the error code.
 */
package com.elvaren.dimo_story.http;

import android.util.Log;

import com.elvaren.dimo_story.Constants;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;

public class qrcodehttp {
	private static KJHttp mhttp = new KJHttp();
	private static qrcodehttp instance = null;

	/**
	 * Creates the single instance lazily on first call; all instances share the static mhttp.
	 */
	public static qrcodehttp getInstance() {

		if (instance == null) {
			instance = new qrcodehttp();
		}
		return instance;
	}
	
	public void downloadvoice(String id){
		String url=Constants.HTTP_URL_AD+"/Api/Comm/getAppAudio";
		HttpParams nKJStringParams = new HttpParams();
		// ios_android is sent as "2", next to the id passed in as app_id.
		nKJStringParams.put("ios_android", "2");
		nKJStringParams.put("app_id", id);
		
		HttpCallBack stringCallBack = new HttpCallBack(){
			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				Log.v("bolin", "errorNo "+errorNo+"   "+strMsg);

			}
			
			@Override
			public void onSuccess(String json) {
				super.onSuccess(json);
				Log.v("bolin", "downloadvoice  "+json);

			}
			
		};
		mhttp.get(url,nKJStringParams, stringCallBack);
		
		
	}

}
