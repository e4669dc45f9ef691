// Stand-in for the Netroid library's listener: the result, errors and download progress of a request, on the main thread.
package com.duowan.mobile.netroid;

public abstract class Listener<T> {

	public abstract void onSuccess(T response);

	public void onError(NetroidError error) {
	}

	/** fileSize is -1 when the server does not tell the length. */
	public void onProgressChange(long fileSize, long downloadedSize) {
	}
}
