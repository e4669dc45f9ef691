/*
 * TextView that also implements Runnable, but its run method does nothing.
 */
package com.elvaren.dimo_story.view;

import android.content.Context;
import android.widget.TextView;

public class RollTextVIew extends TextView implements Runnable {

	public RollTextVIew(Context context) {
		super(context);
	}

	@Override
	public void run() {
	}

}
