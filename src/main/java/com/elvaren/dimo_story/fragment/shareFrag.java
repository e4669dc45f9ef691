/*
 * Shows a share panel whose text depends on the arguments, gives that text to the social SDK
 * controller and opens the SDK's share board over this view once it is attached. The post listener
 * registered in initview reports each result as a toast and is unregistered in onDestroy, while
 * the board is dismissed in onDestroyView. Closing posts "return" through EventBus when
 * MainActivity is the host and finishes any other host.
 */
package com.elvaren.dimo_story.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ypy.eventbus.EventBus;
import com.pelrevex.socialize.bean.SHARE_MEDIA;
import com.pelrevex.socialize.bean.SocializeEntity;
import com.pelrevex.socialize.controller.UMServiceFactory;
import com.pelrevex.socialize.controller.UMSocialService;
import com.pelrevex.socialize.controller.listener.SocializeListeners;
import com.pelrevex.socialize.view.ShareBoard;
import com.pelrevex.socialize.view.abs.ActionBoard;
import com.zdimo_story.R;
import com.elvaren.dimo_story.BaseFragment;
import com.elvaren.dimo_story.Constants;
import com.elvaren.dimo_story.MainActivity;
import com.elvaren.dimo_story.event.IntentEventFrag;

import org.kymjs.kjframe.ui.ViewInject;

/**
 * 分享页面. Arguments: "bookRack" "1" shares the app (from the shelf), "2" shares the book
 * "bookName" (from the reader); "sound" false keeps the background music paused.
 */
public class shareFrag extends BaseFragment implements View.OnClickListener {

	private UMSocialService mController = UMServiceFactory.getUMSocialService("com.pelrevex.share");
	private ShareBoard mShareBoard;
	private View mRootView;
	/**
	 * Sent in onResume as the broadcast's playstatus; it stays true when no "sound" argument is
	 * given.
	 */
	private boolean sound = true;

	private SocializeListeners.SnsPostListener mPostListener = new SocializeListeners.SnsPostListener() {

		public void onStart() {
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
			// 200 is the SDK's success code.
			if (eCode == 200) {
				ViewInject.toast("分享到 " + platform + " 成功");
			} else {
				ViewInject.toast("分享到 " + platform + " 失败,错误码: " + eCode);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.share, container, false);
		initview(mRootView);
		return mRootView;
	}

	private void initview(View fragview) {
		Constants.CurrentFrag = this.getClass().getSimpleName();
		String content = "我在用故事书给孩子讲故事,快来一起听吧!";
		Bundle args = getArguments();
		if (args != null) {
			sound = args.getBoolean("sound", true);
			// Any other bookRack value, or none, keeps the app-wide text.
			if ("2".equals(args.getString("bookRack"))) {
				content = "我正在和孩子读《" + args.getString("bookName") + "》,快来一起听吧!";
			}
		}
		((TextView) fragview.findViewById(R.id.share_tv_content)).setText(content);
		fragview.findViewById(R.id.share_btn_open).setOnClickListener(this);
		fragview.findViewById(R.id.share_btn_close).setOnClickListener(this);
		// The board is built on this controller, so it shares the text set here.
		mController.setShareContent(content);
		mController.registerListener(mPostListener);
		// The board needs the window token, which the view has once it is attached.
		fragview.post(new Runnable() {
			@Override
			public void run() {
				openBoard();
			}
		});
	}

	private void openBoard() {
		// The posted run can come after the fragment is detached or before the view has a window;
		// either way nothing is shown, and the open button can try again.
		if (getActivity() == null || mRootView.getWindowToken() == null) {
			return;
		}
		// Built once and reused, so repeated opens show the same board.
		if (mShareBoard == null) {
			ActionBoard board = new ActionBoard(getActivity());
			board.setMaskClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mShareBoard.dismiss();
				}
			});
			mShareBoard = new ShareBoard(getActivity(), board, mController);
		}
		// Skipping a board that is already showing keeps a second tap of the open button from
		// showing it twice.
		if (!mShareBoard.isShowing()) {
			mShareBoard.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Tells the background-sound receiver to play or pause according to sound, each time this
		// screen resumes.
		Intent playIntent = new Intent("halin.background.sound");
		playIntent.putExtra("playstatus", sound);
		getActivity().sendBroadcast(playIntent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_btn_open:
			openBoard();
			break;
		case R.id.share_btn_close:
			// Hosted by DSShareActivity, close ends that activity instead.
			if (getActivity() instanceof MainActivity) {
				EventBus.getDefault().post(new IntentEventFrag(1, "return"));
			} else {
				getActivity().finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The board is a popup shown over this view's window, so it is dismissed together with the
		// view.
		if (mShareBoard != null && mShareBoard.isShowing()) {
			mShareBoard.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mController.unregisterListener(mPostListener);
	}
}
