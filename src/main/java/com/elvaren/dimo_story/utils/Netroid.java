/*
 * Holds one shared Netroid request queue and one file downloader for the whole app. init must be
 * called once before getApiUrl or addFileDownload, since both use the static fields it sets. A
 * second call to init throws IllegalStateException. All requests go through an HurlStack with a
 * fixed user agent, UTF-8 charset and a disk cache under the app's cache directory.
 */
package com.elvaren.dimo_story.utils;

import android.content.Context;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.Network;
import com.duowan.mobile.netroid.RequestQueue;
import com.duowan.mobile.netroid.cache.DiskCache;
import com.duowan.mobile.netroid.request.JsonObjectRequest;
import com.duowan.mobile.netroid.stack.HurlStack;
import com.duowan.mobile.netroid.toolbox.BasicNetwork;
import com.duowan.mobile.netroid.toolbox.FileDownloader;

import java.io.File;

import org.json.JSONObject;

/**
 * 网络请求的总容器
 *
 */
public class Netroid {

    private Netroid() {};
    private static FileDownloader mFileDownloader;
    private static RequestQueue mRequestQueue;

    public static void init(Context context) {
        if(mRequestQueue != null) {
            throw new IllegalStateException("initialized");
        }

        Network networkImpl = new BasicNetwork(new HurlStack(Const.USER_AGENT, null),"UTF-8");
        // The queue is built with 4 as its thread-pool size. Its disk cache is 1024*1024*50 bytes,
        // kept in the "netroid" folder inside the cache directory.
        mRequestQueue =  new RequestQueue(networkImpl, 4, new DiskCache(new File(context.getCacheDir(), Const.HTTP_DISK_CACHE_DIR_NAME),Const.HTTP_DISK_CACHE_SIZE));
        // The downloader feeds its tasks into the same queue, with 3 as its parallel task count.
        mFileDownloader = new FileDownloader(mRequestQueue, 3);

        mRequestQueue.start();
    }

    public static void getApiUrl(int method, String url, JSONObject jsonClassify, Listener<JSONObject> listener){

    	JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(method,
    			url, jsonClassify, listener);
    	// jsonClassify is the request body. The listener receives the parsed JSONObject response.
    	mRequestQueue.add(jsonObjectRequest);

    }
    
    public static FileDownloader.DownloadController addFileDownload(String storeFilePath, String fileRequest, Listener<Void> fileListener) {
        // storeFilePath is where the file is saved and fileRequest is the URL. The returned
        // controller lets the caller manage the queued task.
        return mFileDownloader.add(storeFilePath, fileRequest, fileListener);
    }

    public class Const {
        public static final int HTTP_MEMORY_CACHE_SIZE = 1024 * 1024 * 2;
        public static final int HTTP_DISK_CACHE_SIZE = 1024 * 1024 * 50;
        public static final String HTTP_DISK_CACHE_DIR_NAME = "netroid";
        public static final String USER_AGENT = "netroid.cn";
    }

}
