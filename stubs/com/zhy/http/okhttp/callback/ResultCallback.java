// Stand-in for the okhttp-utils result callback: called on the main thread, onBefore first and onAfter last.
package com.zhy.http.okhttp.callback;

import com.squareup.okhttp.Request;

public abstract class ResultCallback<T> {

	public void onBefore(Request request) {
	}

	public void onAfter() {
	}

	public abstract void onError(Request request, Exception e);

	public abstract void onResponse(T response);
}
