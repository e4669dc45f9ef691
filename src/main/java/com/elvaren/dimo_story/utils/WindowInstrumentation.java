package com.elvaren.dimo_story.utils;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.MotionEvent;

/**
 * Robotium's drag hands its touch events to sendPointerSync from a worker thread. This
 * instrumentation is attached to no process, so it hands them to the activity's window on the
 * main thread itself.
 */
public class WindowInstrumentation extends Instrumentation {
	private final Activity activity;

	public WindowInstrumentation(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void sendPointerSync(final MotionEvent event) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				activity.dispatchTouchEvent(event);
			}
		});
	}
}
