// Stand-in for the KJFrame library's HTTP client: GET, POST (multipart with files) and downloads through okhttp 2, callbacks on the main thread.
package org.kymjs.kjframe;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.kymjs.kjframe.http.DownloadController;
import org.kymjs.kjframe.http.DownloadTaskQueue;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;

public class KJHttp {
	private static final OkHttpClient CLIENT = new OkHttpClient();
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private final DownloadTaskQueue downloads = new DownloadTaskQueue();
	/** This client's calls, so that a cancel also stops an answer already read but not yet delivered. */
	private final Set<Call> calls = Collections.newSetFromMap(new WeakHashMap<Call, Boolean>());

	/** GET with the params appended to the URL as a query. */
	public void get(String url, HttpParams params, HttpCallBack callBack) {
		String query = params == null ? "" : params.toQuery();
		if (query.length() > 0) {
			url += (url.indexOf('?') < 0 ? "?" : "&") + query;
		}
		send(url, null, params, callBack);
	}

	/** POST of the params as a form, or as multipart/form-data when one of them is a file. */
	public void post(String url, HttpParams params, HttpCallBack callBack) {
		send(url, "POST", params == null ? new HttpParams() : params, callBack);
	}

	/** Downloads url into the file storePath, reporting progress through onLoading. */
	public DownloadTaskQueue download(String storePath, String url, HttpCallBack callBack) {
		Call call = newCall(url, null, null, callBack);
		if (call != null) {
			new DownloadController(storePath, call, callBack, downloads);
		}
		return downloads;
	}

	/** Cancels every request of this client; their callbacks are not called. */
	public void cancelAll() {
		CLIENT.cancel(this);
		synchronized (calls) {
			for (Call call : calls) {
				call.cancel();
			}
			calls.clear();
		}
		downloads.clear();
	}

	private void send(String url, String method, HttpParams params, final HttpCallBack callBack) {
		final Call call = newCall(url, method, params, callBack);
		if (call == null) {
			return;
		}
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				fail(call, callBack, -1, String.valueOf(e));
			}

			@Override
			public void onResponse(Response response) {
				try {
					final byte[] body = response.body().bytes();
					if (!response.isSuccessful()) {
						fail(call, callBack, response.code(), "HTTP " + response.code() + " " + response.message());
						return;
					}
					final Map<String, String> headers = headers(response.headers());
					deliver(call, new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(headers, body);
						}
					});
				} catch (IOException e) {
					fail(call, callBack, -1, String.valueOf(e));
				}
			}
		});
	}

	/** A call tagged with this client, or null (and onFailure) when the URL is not valid. */
	private Call newCall(String url, String method, HttpParams params, HttpCallBack callBack) {
		try {
			Request.Builder b = new Request.Builder().url(url).tag(this);
			if (method != null) {
				b.method(method, params.toBody());
			}
			Call call = CLIENT.newCall(b.build());
			synchronized (calls) {
				calls.add(call);
			}
			return call;
		} catch (IllegalArgumentException e) {
			fail(null, callBack, -1, String.valueOf(e));
			return null;
		}
	}

	private static Map<String, String> headers(Headers h) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (int i = 0; i < h.size(); i++) {
			map.put(h.name(i), h.value(i));
		}
		return map;
	}

	private static void fail(Call call, final HttpCallBack callBack, final int code, final String msg) {
		deliver(call, new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(code, msg);
			}
		});
	}

	/** Runs r on the main thread unless the call has been cancelled by then. */
	private static void deliver(final Call call, final Runnable r) {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				if (call == null || !call.isCanceled()) {
					r.run();
				}
			}
		});
	}
}
