package com.elvaren.dimo_story.ui;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.ypy.eventbus.EventBus;
import com.elvaren.dimo_story.DSBaseActivity;
import com.elvaren.dimo_story.event.IntentEventFrag;
import com.elvaren.dimo_story.fragment.registerFrag;

/**
 * 注册: shows the app's register screen, registerFrag, and ends when it posts "return".
 */
public class DSRegisterActivity extends DSBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getFragmentManager().findFragmentById(android.R.id.content) == null) {
			getFragmentManager().beginTransaction().add(android.R.id.content, new registerFrag()).commit();
		}
		EventBus.getDefault().register(this);
	}

	public void onEventMainThread(IntentEventFrag event) {
		if (event.getCmd() == 1 && "return".equals(event.getCmdString())) {
			finish();
		}
	}

	/**
	 * The photo pick and crop are started from the activity, so their results go on to the
	 * fragment, as MainActivity does.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Fragment frag = getFragmentManager().findFragmentById(android.R.id.content);
		if (frag != null) {
			frag.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
