// Stand-in for the KJFrame library's download task: streams one reply into a file, progress and result on the main thread.
package org.kymjs.kjframe.http;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public class DownloadController {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private final File file;
	private final Call call;
	private final HttpCallBack callBack;
	private final DownloadTaskQueue queue;

	/** Joins the queue and starts the call at once; the file is written as storePath.tmp and renamed when complete. */
	public DownloadController(String storePath, Call call, HttpCallBack callBack, DownloadTaskQueue queue) {
		this.file = new File(storePath);
		this.call = call;
		this.callBack = callBack;
		this.queue = queue;
		queue.add(this);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				finish(-1, String.valueOf(e), null);
			}

			@Override
			public void onResponse(Response response) {
				try {
					if (!response.isSuccessful()) {
						response.body().close();
						finish(response.code(), "HTTP " + response.code() + " " + response.message(), null);
						return;
					}
					save(response);
					Map<String, String> headers = new LinkedHashMap<String, String>();
					for (int i = 0; i < response.headers().size(); i++) {
						headers.put(response.headers().name(i), response.headers().value(i));
					}
					finish(0, null, headers);
				} catch (IOException e) {
					finish(-1, String.valueOf(e), null);
				}
			}
		});
	}

	private void save(Response response) throws IOException {
		File tmp = new File(file.getPath() + ".tmp");
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		long total = response.body().contentLength();
		long done = 0, last = 0;
		InputStream in = response.body().byteStream();
		OutputStream out = new FileOutputStream(tmp);
		try {
			byte[] buf = new byte[16384];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
				done += n;
				if (System.nanoTime() / 1000000 - last >= 100) {
					last = System.nanoTime() / 1000000;
					progress(total, done);
				}
			}
		} finally {
			out.close();
			in.close();
		}
		progress(total < 0 ? done : total, done);
		if ((file.exists() && !file.delete()) || !tmp.renameTo(file)) {
			throw new IOException("cannot move " + tmp + " to " + file);
		}
	}

	private void progress(final long count, final long current) {
		post(new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(count, current);
			}
		});
	}

	/** Success when headers is not null; the body is in the file, so onSuccess gets an empty array. */
	private void finish(final int code, final String msg, final Map<String, String> headers) {
		queue.remove(this);
		post(new Runnable() {
			@Override
			public void run() {
				if (headers != null) {
					callBack.onSuccess(headers, new byte[0]);
				} else {
					callBack.onFailure(code, msg);
				}
			}
		});
	}

	private void post(final Runnable r) {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				if (!call.isCanceled()) {
					r.run();
				}
			}
		});
	}
}
