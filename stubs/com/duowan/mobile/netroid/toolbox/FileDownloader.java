// Stand-in for the Netroid library's file downloader: downloads into files on a few threads, resuming a partial .tmp file by Range.
package com.duowan.mobile.netroid.toolbox;

import android.os.Handler;
import android.os.Looper;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.Network;
import com.duowan.mobile.netroid.RequestQueue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileDownloader {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private final Network network;
	private final ExecutorService pool;

	/** At most parallelTaskCount downloads run at once; the others wait. */
	public FileDownloader(RequestQueue queue, int parallelTaskCount) {
		this.network = queue.getNetwork();
		this.pool = Executors.newFixedThreadPool(parallelTaskCount);
	}

	/** Downloads url into storeFilePath; the listener hears progress, then onSuccess(null) or onError. */
	public DownloadController add(String storeFilePath, String url, Listener<Void> listener) {
		DownloadController task = new DownloadController(new File(storeFilePath), url, listener);
		pool.execute(task);
		return task;
	}

	/** One download. */
	public class DownloadController implements Runnable {
		private final File file;
		private final String url;
		private final Listener<Void> listener;

		DownloadController(File file, String url, Listener<Void> listener) {
			this.file = file;
			this.url = url;
			this.listener = listener;
		}

		@Override
		public void run() {
			File tmp = new File(file.getPath() + ".tmp");
			try {
				long have = tmp.length();
				HttpURLConnection c = network.open(url, "GET");
				try {
					if (have > 0) {
						c.setRequestProperty("Range", "bytes=" + have + "-");
					}
					int code = c.getResponseCode();
					if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
						tmp.delete();
						throw new NetroidError("HTTP " + code + " " + c.getResponseMessage());
					}
					if (code == HttpURLConnection.HTTP_OK) {
						have = 0;
					}
					long length = c.getContentLengthLong();
					copy(c.getInputStream(), tmp, have, length < 0 ? -1 : have + length);
				} finally {
					c.disconnect();
				}
				if ((file.exists() && !file.delete()) || !tmp.renameTo(file)) {
					throw new NetroidError("cannot move " + tmp + " to " + file);
				}
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						listener.onSuccess(null);
					}
				});
			} catch (Exception e) {
				final NetroidError error = e instanceof NetroidError ? (NetroidError) e : new NetroidError(e);
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						listener.onError(error);
					}
				});
			}
		}

		/** Appends the stream to tmp after its first done bytes, reporting progress about every 100 ms and at the end. */
		private void copy(InputStream in, File tmp, long done, long total) throws IOException {
			if (tmp.getParentFile() != null) {
				tmp.getParentFile().mkdirs();
			}
			OutputStream out = new FileOutputStream(tmp, done > 0);
			long last = 0;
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
			progress(total, done);
		}

		private void progress(final long total, final long done) {
			MAIN.post(new Runnable() {
				@Override
				public void run() {
					listener.onProgressChange(total, done);
				}
			});
		}
	}
}
