/*
 * Reports channel statistics to the ad server: install, app open and app close events, each sent
 * as a GET with channel ID and IMEI, plus email for open and close. A lazily created singleton
 * uses one static KJHttp client that all three requests share. Successful responses are only
 * logged, and failures are passed to the superclass without logging. The private stopall cancels
 * everything queued on that shared client.
 */
package com.elvaren.dimo_story.utils;

import android.util.Log;

import com.elvaren.dimo_story.Constants;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;

public class channelInfo {

	/**
	 * Static, so every request from any instance goes through this one client, and cancelAll
	 * reaches all of them.
	 */
	private static KJHttp mHttp = new KJHttp();
	
	private static channelInfo instance = null;

	/**
	 * Creates the instance on the first call and returns the same one afterwards.
	 */
	public static channelInfo getinstance() {
		if (instance == null) {
			instance = new channelInfo();
		}
		return instance;
	}
	
	/*
	 * 统计安装拉新的流量
	 */
	public void installcount(String channelID,String imei) {
		String url = Constants.HTTP_URL_AD+"/Api/Stat/install";
		HttpParams fp = new HttpParams();
		fp.put("channelID", channelID);
		fp.put("imei", imei);

		HttpCallBack stringCallBack = new HttpCallBack() {
			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				
			}
			
			@Override
			public void onSuccess(String json) {
				super.onSuccess(json);
				Log.v("channel_stat", "installcount  "+json);
			}
		};

		mHttp.get(url, fp, stringCallBack);
	}
	/*
	 * 统计打开APP的流量
	 */
	public void openappcount(String channelID,String imei,String email) {
		String url = Constants.HTTP_URL_AD+"/Api/Stat/openApp";
		// A null email is sent as an empty string here, while closeappcount passes its email
		// through as given.
		if (email == null) {
			email="";
		}
		HttpParams fp = new HttpParams();
		fp.put("channelID", channelID);
		fp.put("imei", imei);
		fp.put("email", email);

		HttpCallBack stringCallBack = new HttpCallBack() {
			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				
			}
			
			@Override
			public void onSuccess(String json) {
				super.onSuccess(json);
				Log.v("channel_stat", "openappcount  "+json);
			}
		};

		mHttp.get(url, fp, stringCallBack);
	}
	
	/*
	 * 统计离开APP的流量
	 */
public void closeappcount(String channelID,String imei,String email) {
	String url = Constants.HTTP_URL_AD+"/Api/Stat/closeApp";
		HttpParams fp = new HttpParams();
		fp.put("channelID", channelID);
		fp.put("imei", imei);
		fp.put("email", email);

		HttpCallBack stringCallBack = new HttpCallBack() {
			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				
			}
			
			@Override
			public void onSuccess(String json) {
				super.onSuccess(json);
				Log.v("channel_stat", "closeappcount  "+json);
			}
		};

		mHttp.get(url, fp, stringCallBack);
	}
	
	/**
	 * Cancels every request pending on the shared static client, not only the ones one method
	 * started.
	 */
	private void stopall(){
		mHttp.cancelAll();
	}
	
}
