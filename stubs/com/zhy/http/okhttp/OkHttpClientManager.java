// Stand-in for the okhttp-utils client holder: one shared okhttp 2 client.
package com.zhy.http.okhttp;

import com.squareup.okhttp.OkHttpClient;

public class OkHttpClientManager {
	private static final OkHttpClientManager INSTANCE = new OkHttpClientManager();
	private final OkHttpClient client = new OkHttpClient();

	public static OkHttpClientManager getInstance() {
		return INSTANCE;
	}

	public OkHttpClient getOkHttpClient() {
		return client;
	}
}
