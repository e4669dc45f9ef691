/*
 * Shows a help screen whose background, a larger image on tablets, is also its only control.
 * Tapping it posts the same return event that nethomeFrag's close button posts.
 */
package com.elvaren.dimo_story.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ypy.eventbus.EventBus;
import com.zdimo_story.R;
import com.elvaren.dimo_story.BaseFragment;
import com.elvaren.dimo_story.Constants;
import com.elvaren.dimo_story.event.IntentEventFrag;

public class questionFrag extends BaseFragment implements View.OnClickListener{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragview = inflater.inflate(R.layout.aty_question, container,
				false);
		initview(fragview);
		return fragview;
	}

	private void initview(View fragview) {
		Constants.CurrentFrag = this.getClass().getSimpleName();
		RelativeLayout backRelativeLayout = (RelativeLayout) fragview.findViewById(R.id.backpicture);
		if (isPad()) {
			backRelativeLayout.setBackgroundResource(R.drawable.klts_help_big_bg);
		} else {
			backRelativeLayout.setBackgroundResource(R.drawable.klts_help_bg);
		}
		// The whole background acts as the close button.
		backRelativeLayout.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backpicture:
			EventBus.getDefault().post(new IntentEventFrag(1, "return"));
			break;
		default:
			break;
		}
	}
}
