package com.elvaren.dimo_story.ui;

import android.os.Bundle;

import com.elvaren.dimo_story.DSBaseActivity;
import com.elvaren.dimo_story.fragment.shareFrag;

/**
 * 分享: shows the app's share screen, shareFrag, with the extras as its arguments. Its close
 * button ends this activity.
 */
public class DSShareActivity extends DSBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getFragmentManager().findFragmentById(android.R.id.content) == null) {
			shareFrag frag = new shareFrag();
			frag.setArguments(getIntent().getExtras());
			getFragmentManager().beginTransaction().add(android.R.id.content, frag).commit();
		}
	}
}
