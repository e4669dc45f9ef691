// Stand-in for the okhttp-utils request: downloads a URL into a file with the shared okhttp 2 client.
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.zhy.http.okhttp.OkHttpClientManager;
import com.zhy.http.okhttp.callback.ResultCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class OkHttpRequest {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private final String url;
	private final File dest;

	private OkHttpRequest(Builder b) {
		url = b.url;
		dest = new File(b.destFileDir, b.destFileName);
	}

	public static class Builder {
		private String url, destFileDir, destFileName;

		public Builder url(String url) {
			this.url = url;
			return this;
		}

		public Builder destFileDir(String dir) {
			this.destFileDir = dir;
			return this;
		}

		public Builder destFileName(String name) {
			this.destFileName = name;
			return this;
		}

		/** Downloads into destFileDir/destFileName; onResponse gets the file's absolute path. */
		public OkHttpRequest download(ResultCallback<String> callback) {
			OkHttpRequest r = new OkHttpRequest(this);
			r.download(callback);
			return r;
		}
	}

	private void download(final ResultCallback<String> cb) {
		final Request request;
		try {
			request = new Request.Builder().url(url).build();
		} catch (RuntimeException e) {
			deliver(cb, null, null, e);
			return;
		}
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				cb.onBefore(request);
			}
		});
		OkHttpClientManager.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Request req, IOException e) {
				deliver(cb, request, null, e);
			}

			@Override
			public void onResponse(Response response) {
				try {
					if (!response.isSuccessful()) {
						response.body().close();
						throw new IOException("HTTP " + response.code() + " " + response.message());
					}
					dest.getParentFile().mkdirs();
					InputStream in = response.body().byteStream();
					OutputStream out = new FileOutputStream(dest);
					try {
						byte[] buf = new byte[8192];
						for (int n; (n = in.read(buf)) != -1;) {
							out.write(buf, 0, n);
						}
					} finally {
						out.close();
						in.close();
					}
					deliver(cb, request, dest.getAbsolutePath(), null);
				} catch (IOException e) {
					deliver(cb, request, null, e);
				}
			}
		});
	}

	private static void deliver(final ResultCallback<String> cb, final Request request, final String path, final Exception e) {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				if (e != null) {
					cb.onError(request, e);
				} else {
					cb.onResponse(path);
				}
				cb.onAfter();
			}
		});
	}
}
