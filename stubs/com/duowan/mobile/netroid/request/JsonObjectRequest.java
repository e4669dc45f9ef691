// Stand-in for the Netroid library's JSON request: sends an optional JSON body and parses the reply as a JSONObject.
package com.duowan.mobile.netroid.request;

import android.os.Handler;
import android.os.Looper;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.Network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import org.json.JSONObject;

public class JsonObjectRequest {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private static final String[] METHODS = { "GET", "POST", "PUT", "DELETE" };
	private final String method;
	private final String url;
	private final JSONObject body;
	private final Listener<JSONObject> listener;

	/** method: 0 GET, 1 POST, 2 PUT, 3 DELETE; -1 POST with a body, else GET. */
	public JsonObjectRequest(int method, String url, JSONObject body, Listener<JSONObject> listener) {
		this.method = method >= 0 && method < METHODS.length ? METHODS[method] : body != null ? "POST" : "GET";
		this.url = url;
		this.body = body;
		this.listener = listener;
	}

	/** Runs the request on the calling (worker) thread; the listener hears on the main thread. */
	public void perform(Network network) {
		// This stub makes a single attempt and never retries; a Netroid request, like a Volley
		// one, can be retried after a timeout under its retry policy.
		try {
			HttpURLConnection c = network.open(url, method);
			try {
				if (body != null) {
					c.setDoOutput(true);
					c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
					OutputStream out = c.getOutputStream();
					out.write(body.toString().getBytes("UTF-8"));
					out.close();
				}
				int code = c.getResponseCode();
				if (code < 200 || code >= 300) {
					throw new NetroidError("HTTP " + code);
				}
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				InputStream in = c.getInputStream();
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) != -1;) {
					bytes.write(buf, 0, n);
				}
				in.close();
				String type = c.getContentType();
				int at = type == null ? -1 : type.toLowerCase().indexOf("charset=");
				final JSONObject reply = new JSONObject(bytes.toString(at < 0 ? network.getCharset() : type.substring(at + 8).trim()));
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						listener.onSuccess(reply);
					}
				});
			} finally {
				c.disconnect();
			}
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
}
