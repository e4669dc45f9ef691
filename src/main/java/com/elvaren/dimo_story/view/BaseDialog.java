package com.elvaren.dimo_story.view;

import android.app.Dialog;
import android.content.Context;

/**
 * The app's dialogs: a plain Dialog drawn with the theme the caller passes (R.style.CommonDialog).
 */
public class BaseDialog extends Dialog {

	public BaseDialog(Context context, int theme) {
		super(context, theme);
	}
}
