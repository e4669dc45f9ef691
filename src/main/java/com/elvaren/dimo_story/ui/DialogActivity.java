package com.elvaren.dimo_story.ui;

import android.view.Window;
import android.view.WindowManager;

import com.elvaren.dimo_story.DSBaseActivity;

/**
 * Base of the dialog-style screens. Subclasses call super.setRootView() before setContentView,
 * then size the window through mParams and hand it back with getWindow().setAttributes(mParams).
 */
public class DialogActivity extends DSBaseActivity {

	/**
	 * The window's own attributes, so a subclass changes width, height and gravity in place.
	 */
	protected WindowManager.LayoutParams mParams;

	@Override
	public void setRootView() {
		super.setRootView();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mParams = getWindow().getAttributes();
	}
}
