// Stand-in for the KJFrame library's HTTP callback: KJHttp calls it on the main thread; each onSuccess form hands on to the next.
package org.kymjs.kjframe.http;

import java.nio.charset.StandardCharsets;
import java.util.Map;

public abstract class HttpCallBack {

	/** Progress of a download: count is the whole length (-1 when unknown), current the bytes so far. */
	public void onLoading(long count, long current) {
	}

	/** The reply's headers and body; by default hands the body on to onSuccess(byte[]). */
	public void onSuccess(Map<String, String> headers, byte[] t) {
		onSuccess(t);
	}

	/** By default hands the body on to onSuccess(String) as UTF-8 text. */
	public void onSuccess(byte[] t) {
		onSuccess(t == null ? null : new String(t, StandardCharsets.UTF_8));
	}

	public void onSuccess(String t) {
	}

	/** errorNo is the HTTP status, or -1 when no reply came; strMsg says why. */
	public void onFailure(int errorNo, String strMsg) {
	}
}
