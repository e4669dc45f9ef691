package com.elvaren.dimo_story.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ypy.eventbus.EventBus;
import com.zdimo_story.R;
import com.elvaren.dimo_story.BaseFragment;
import com.elvaren.dimo_story.Constants;
import com.elvaren.dimo_story.bean.RegisterUserInfo;
import com.elvaren.dimo_story.db.DaoHelper;
import com.elvaren.dimo_story.event.IntentEventFrag;

import java.util.List;

/**
 * 欢迎页面: the first screen. It restores the saved user, then opens the bookshelf. The jump
 * leaves from "welcomeFrag", so MainActivity keeps it off the back stack.
 */
public class welcomeFrag extends BaseFragment {

	private Handler mHandler = new Handler();
	private Runnable goBookrack = new Runnable() {
		@Override
		public void run() {
			EventBus.getDefault().post(new IntentEventFrag("welcomeFrag", new bookrackFrag()));
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragview = inflater.inflate(R.layout.welcome, container, false);
		initview();
		return fragview;
	}

	private void initview() {
		// MainActivity.onStop finishes the app while this name is current.
		Constants.CurrentFrag = this.getClass().getSimpleName();
		restoreUser();
		mHandler.postDelayed(goBookrack, 1500);
	}

	/**
	 * Login keeps one RegisterUserInfo row; it becomes the logged-in user again.
	 */
	@SuppressWarnings("unchecked")
	private void restoreUser() {
		List<RegisterUserInfo> ruInfoList = (List<RegisterUserInfo>) DaoHelper.getInstance()
				.queryAll(RegisterUserInfo.class);
		if (ruInfoList != null && ruInfoList.size() > 0) {
			mApp.setRegisterUserInfo(ruInfoList.get(0));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacks(goBookrack);
	}
}
