/*
 * Application subclass that sets up process-wide services once when the app starts: the database
 * file, the HTTP callback map, Universal Image Loader with its default setup, NetTool, the crash
 * handler, the shared OkHttp client's connect timeout and Netroid. It also holds the registered
 * user's info for screens to set and read. A Handler made on the main thread reacts to message 1
 * by starting an activity in a new task.
 */
package com.elvaren.dimo_story;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.squareup.okhttp.OkHttpClient;
import com.zhy.http.okhttp.OkHttpClientManager;
import com.elvaren.dimo_story.bean.RegisterUserInfo;
import com.elvaren.dimo_story.db.DaoHelper;
import com.elvaren.dimo_story.utils.CrashHandler;
import com.elvaren.dimo_story.utils.NetTool;
import com.elvaren.dimo_story.utils.Netroid;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.kymjs.kjframe.http.HttpCallBack;

public class DSApplication extends Application {
	private RegisterUserInfo ruInfo;
	@Override
	public void onCreate() {
		super.onCreate();
		//数据库初始化
		DaoHelper.initDataBase(this, "halin_klts.db3");
		//初始化CallBack
		this.callbackCache = new HashMap<String, HttpCallBack>();
		initImageLoader(this);
		NetTool.init(getApplicationContext());

        CrashHandler.getInstance().init(this);
		// 初始化okHttp
		OkHttpClient okHttpClient = OkHttpClientManager.getInstance().getOkHttpClient();
		//设置超时
		okHttpClient.setConnectTimeout(100000, TimeUnit.MILLISECONDS);
		Netroid.init(this);

	}

    private void backToRegistActivity() {
        Intent intent = new Intent();

        // The start comes from the Application context rather than an activity, which requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    //call back的字典
	private Map<String, HttpCallBack> callbackCache;
    // 收到消息1时返回注册界面
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    backToRegistActivity();
                    break;
                default:
                    break;
            }
        }
    };

    public void setRegisterUserInfo(RegisterUserInfo ruInfo) {
        // Keeps the given reference; null clears the stored info.
        this.ruInfo = ruInfo;
    }

    public RegisterUserInfo getRuInfo() {
        return ruInfo;
    }



    // 初始化universalImage
	public static void initImageLoader(Context context) {

		// createDefault supplies the library's default cache and thread settings; ImageLoader must
		// be initialised before any screen loads images through it.
		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(context);
		ImageLoader.getInstance().init(config);

	}
}
