// Stand-in for the social SDK's share editor screen: a text box that @-mentions are put into.
package com.pelrevex.socialize.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.widget.EditText;

public class ShareActivity extends Activity {
	protected EditText mEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEditText = new EditText(this);
		setContentView(mEditText);
	}

	/** Inserts the text at the cursor. */
	public void inputAt(SpannableString text) {
		int start = Math.max(mEditText.getSelectionStart(), 0);
		mEditText.getText().insert(start, text);
	}
}
