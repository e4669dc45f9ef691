// Stand-in for the KJFrame library's base activity: onCreate runs setRootView, initData, initWidget; clicks go to widgetClick.
package org.kymjs.kjframe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public abstract class KJActivity extends Activity implements View.OnClickListener {
	/** This activity, for callers that pass it on. */
	protected Activity aty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aty = this;
		setRootView();
		initData();
		initWidget();
	}

	/** Sets the content view. */
	public abstract void setRootView();

	public void initData() {
	}

	public void initWidget() {
	}

	public void widgetClick(View v) {
	}

	@Override
	public void onClick(View v) {
		widgetClick(v);
	}

	/** Starts another activity; the caller decides whether to finish itself. */
	public void showActivity(Activity from, Intent intent) {
		from.startActivity(intent);
	}

	public void showActivity(Activity from, Class<?> cls) {
		showActivity(from, new Intent(from, cls));
	}

	public void showActivity(Activity from, Class<?> cls, Bundle extras) {
		Intent intent = new Intent(from, cls);
		intent.putExtras(extras);
		showActivity(from, intent);
	}
}
