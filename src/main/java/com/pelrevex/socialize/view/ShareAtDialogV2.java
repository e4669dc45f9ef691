/*
 * Shows a full-screen friend picker for inserting an @-mention into the share composer. show()
 * puts up a loading state and starts the controller. The controller's callbacks fill the friend
 * and recent-friend lists. Once the full list arrives, receivedData builds the adapter, section
 * list, slide bar with its overlay window, and search box. Tapping a friend inserts "@name " into
 * the activity, records the time on a worker thread and closes the dialog. The refresh button asks
 * the controller to reload, and the update callbacks swap the title-bar button and its progress
 * spinner.
 */
package com.pelrevex.socialize.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrevex.socialize.bean.SHARE_MEDIA;
import com.pelrevex.socialize.bean.UMFriend;
import com.pelrevex.socialize.common.ResContainer;
import com.pelrevex.socialize.common.ResContainer.ResType;
import com.pelrevex.socialize.utils.SocializeUtils;
import com.pelrevex.socialize.view.controller.ShareAtController;
import com.pelrevex.socialize.view.wigets.AlphabetIndexAdapter;
import com.pelrevex.socialize.view.wigets.SearchBox;
import com.pelrevex.socialize.view.wigets.SectionListView;
import com.pelrevex.socialize.view.wigets.SlideBar;

import java.util.ArrayList;
import java.util.List;

public class ShareAtDialogV2 extends Dialog {

	private ShareActivity mShareActivity;
	private Button mTitleLeftBt, mTitleRightBt;
	private AlphabetIndexAdapter mAdapter;
	private SlideBar mSlideBar;
	/**
	 * A TextView shown in a separate window owned by the activity's WindowManager rather than in
	 * the dialog, so it needs its own removal.
	 */
	private TextView mOverlay;
	private ProgressBar mRightBtPsb;
	private View mFullPsb;
	private SearchBox mSearchContent;
	private ShareAtController mController;
	/**
	 * Each callback replaces this list wholesale with a fresh ArrayList copy of the controller's
	 * list.
	 */
	private List<UMFriend> mFriends;
	private List<UMFriend> mRecentlyFriends;

	/**
	 * The listener is attached here, before show() calls mController.init(), so no load callback
	 * can arrive before it is in place.
	 */
	public ShareAtDialogV2(ShareActivity ac, SHARE_MEDIA platform, String entityKey) {
		super(ac, android.R.style.Theme_Translucent_NoTitleBar);
		mShareActivity = ac;
		mController = new ShareAtController(mShareActivity, platform, entityKey);
		mController.setAsyncListener(new ShareAtController.ASyncLifeListener() {
			
			@Override
			public void onUpdated(List<UMFriend> frds) {
				mFriends = new ArrayList<UMFriend>(frds);
				if(mSlideBar != null){
					mAdapter.update(mFriends,mRecentlyFriends);
				}
				mAdapter.notifyDataSetChanged();
				// The slide bar is refreshed only after the adapter holds the new lists, so its
				// letters follow the updated sections.
				mSlideBar.updateAlphabet(mAdapter.getSearchRex());
				// 成功更新
				// 右上角显示普通按钮
				mRightBtPsb.setVisibility(View.GONE);
				mTitleRightBt.setVisibility(View.VISIBLE);
				// 提示
				Toast.makeText(mShareActivity, "已成功更新 " + frds.size() + " 个好友. ", Toast.LENGTH_SHORT).show();
				
			}
			
			@Override
			public void onUpdateStart() {
				// 更新开始
				// 右上角显示progress按钮
				mRightBtPsb.setVisibility(View.VISIBLE);
				// INVISIBLE rather than GONE keeps the button's space in the title bar while the
				// spinner is showing.
				mTitleRightBt.setVisibility(View.INVISIBLE);
			}
			
			@Override
			public void onUpdateFailed() {
				// The full-screen progress view is hidden too, so a failed first load does not
				// leave it covering the dialog.
				mFullPsb.setVisibility(View.INVISIBLE);
				mRightBtPsb.setVisibility(View.GONE);
				mTitleRightBt.setVisibility(View.VISIBLE);
				
				Toast.makeText(mShareActivity, "更新失败了，请重试.", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onReadyRecentlyFriends(List<UMFriend> rfs) {
				// Recent friends get the section char "常" so they show as their own group.
				// receivedData passes whatever list is held when onReadyFriends arrives, so if this
				// callback comes later the adapter does not see these entries until the next
				// onUpdated.
				mRecentlyFriends = new ArrayList<UMFriend>(rfs);
                if(mRecentlyFriends != null){
                    for(UMFriend friend : mRecentlyFriends){
                        friend.mGroup = "常".charAt(0);
                    }
                }
			}

			@Override
			public void onReadyFriends(List<UMFriend> frds) {
				mFriends = new ArrayList<UMFriend>(frds);
				// Only this callback triggers building the list UI; the recent list is used as it
				// stands at this moment.
				receivedData();
			}
		});
	}

	
	/**
	 * Returns early if the activity is finishing, so no views or windows are touched on a dying
	 * activity. Every call builds a new adapter and new listeners.
	 */
	protected void receivedData() {
		if(mShareActivity.isFinishing()){
			return ;
		}
		// mRecentlyFriends may still be null here if its callback has not arrived yet.
		mAdapter = new AlphabetIndexAdapter(mShareActivity,mFriends,mRecentlyFriends);

		final SectionListView listView = (SectionListView) findViewById(ResContainer
				.getResourceId(getContext(), ResType.ID, "listView"));

		listView.setVerticalScrollBarEnabled(false);

		listView.setAdapter(mAdapter);
		// This undoes uiInit's loading state: the slide bar appears and the full-screen progress
		// view goes away.
		mSlideBar.setVisibility(View.VISIBLE);
		mFullPsb.setVisibility(View.GONE);
		
		// The header is inflated with the list as parent for its layout params but is not
		// attached, because the list draws it as a pinned header.
		listView.setPinnedHeaderView(LayoutInflater.from(mShareActivity).inflate(ResContainer
                .getResourceId(getContext(), ResType.LAYOUT,
                        "pelrevex_socialize_composer_header"),
                listView, false));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				final UMFriend clickItem = (UMFriend) mAdapter.getItem(pos);

				doClickItem(clickItem);
			}
		});
		// The overlay is its own window on the activity's WindowManager. NOT_TOUCHABLE and
		// NOT_FOCUSABLE let touches and focus pass through to the list. onDetachedFromWindow must
		// remove it; a refreshed list replaces it.
		if(mOverlay != null){
			mShareActivity.getWindowManager().removeView(mOverlay);
		}
		// Inflated with no parent because it goes straight into its own window below.
		mOverlay = (TextView)View.inflate(mShareActivity, ResContainer.getResourceId(getContext(), ResType.LAYOUT, "pelrevex_socialize_at_overlay"),null);
		mShareActivity.getWindowManager().addView(mOverlay,
				new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
						WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
						PixelFormat.TRANSLUCENT));
		// The slide bar needs both the overlay, to show the current letter, and the list, to
		// scroll to it.
		mSlideBar.setOverlay(mOverlay);
		mSlideBar.setListView(listView);
		// 搜索框的初始化。
		mSearchContent = (SearchBox) findViewById(ResContainer.getResourceId(getContext(), ResType.ID, "search_text"));
		mSearchContent.setListView(listView);
		hideKeyboard(mSearchContent);
		
		mSearchContent.setSearchResultListener(new SearchBox.SearchResultListener() {
			
			@Override
			public void onSearchResult(boolean success) {
				// While a search finds results the slide bar is hidden; otherwise it is shown
				// again.
				mSlideBar.setVisibility(success ? View.INVISIBLE : View.VISIBLE);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The animation style is set before the content and window size are applied in initView.
		getWindow().getAttributes().windowAnimations = ResContainer.getResourceId(getContext(), ResType.STYLE,
				"pelrevex_socialize_dialog_animations");
		initView();
	}

	private void initView() {
		setContentView(ResContainer.getResourceId(mShareActivity, ResType.LAYOUT, "pelrevex_socialize_at_view"));

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		// ADJUST_PAN makes the window pan rather than resize when the keyboard opens over the
		// search box.
		lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
		getWindow().setAttributes(lp);

		/**初始化标题栏按钮*/
		mTitleLeftBt = (Button) findViewById(ResContainer.getResourceId(mShareActivity, ResType.ID,
				"pelrevex_socialize_title_bar_leftBt"));
		mTitleLeftBt
				.setBackgroundResource(ResContainer.getResourceId(mShareActivity, ResType.DRAWABLE, "pelrevex_socialize_action_back"));
		mTitleLeftBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled so repeated taps cannot close the dialog twice; show() enables it again
				// when the dialog is reused.
				mTitleLeftBt.setClickable(false);
				SocializeUtils.safeCloseDialog(ShareAtDialogV2.this);
			}
		});
		mTitleRightBt = (Button) findViewById(ResContainer.getResourceId(mShareActivity, ResType.ID,
				"pelrevex_socialize_title_bar_rightBt"));
		mTitleRightBt.setBackgroundResource(ResContainer.getResourceId(mShareActivity,
				ResType.DRAWABLE, "pelrevex_socialize_refersh"));
		mTitleRightBt.setVisibility(View.VISIBLE);
		mTitleRightBt.setVisibility(View.VISIBLE);
		mTitleRightBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// mAdapter is assigned only in receivedData, so a refresh needs the first load to
				// have finished.
				if(mAdapter == null){// 还不存在这个视图的时候不能更新
					return ;
				}
				mController.updateFriends();
			}
		});
		mRightBtPsb = (ProgressBar) findViewById(ResContainer.getResourceId(mShareActivity, ResType.ID,
				"pelrevex_socialize_title_bar_rightBt_progress"));
		
		mFullPsb = findViewById(ResContainer.getResourceId(mShareActivity, ResType.ID,
				"pelrevex_socialize_progress"));
		
		TextView titleMidTv = (TextView)findViewById(ResContainer.getResourceId(getContext(), ResType.ID,
				"pelrevex_socialize_title_bar_middleTv"));
		titleMidTv.setVisibility(View.VISIBLE);
		titleMidTv.setText("好友列表");
		
		findViewById(ResContainer.getResourceId(mShareActivity, ResType.ID,
				"pelrevex_socialize_title_bar_middle_tab")).setVisibility(View.GONE);
		
		mSlideBar = (SlideBar) findViewById(ResContainer.getResourceId(getContext(), ResType.ID, "slideBar"));
	}
	
	@Override
	public void show(){
		super.show();
		// mSearchContent is only assigned in receivedData, so on the first show this call does
		// nothing.
		hideKeyboard(mSearchContent);
		// The loading state is shown before init starts loading, so a callback that arrives
		// quickly and calls receivedData is not overwritten by uiInit.
		uiInit();
		mController.init();
		mTitleLeftBt.setClickable(true);
		mTitleRightBt.setClickable(true);
	}


	private void uiInit() {
		mSlideBar.setVisibility(View.INVISIBLE);
		mFullPsb.setVisibility(View.VISIBLE);
	}


	
	/**
	 * Clears the box and sets TYPE_NULL so focusing it does not open the keyboard. A one-shot
	 * touch listener then restores text input, requests the keyboard and removes itself. It
	 * returns false, so the touch still reaches the box.
	 */
	private void hideKeyboard(final SearchBox sbox) {
        if (sbox != null) {
            sbox.setText("");
            sbox.clearFocus();
            sbox.setInputType(InputType.TYPE_NULL);
            final InputMethodManager imm = (InputMethodManager) mShareActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mSearchContent.getWindowToken(), 0);
            sbox.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    sbox.setInputType(InputType.TYPE_CLASS_TEXT);
                    imm.showSoftInputFromInputMethod(mSearchContent.getWindowToken(), 0);
                    sbox.setOnTouchListener(null);
                    return false;
                }
            });
        }
    }


	private void doClickItem(final UMFriend uFriend) {
		// The time is set on the object before the worker thread persists it through updateAtTime.
		uFriend.setLastAtTime(System.currentTimeMillis());
		final String linkName = uFriend.getLinkName();
		// For a link name of "bob" this inserts "@bob "; the trailing space separates the mention
		// from the text that follows.
		final SpannableString ss = new SpannableString("@" + linkName + " ");
		mShareActivity.inputAt(ss);
		// updateAtTime runs off the main thread, and the dialog closes without waiting for it.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				mController.updateAtTime(uFriend);
			}
		}).start();
		
		SocializeUtils.safeCloseDialog(this);
	}

	@Override
	public void onDetachedFromWindow() {
		// Removes the overlay window added in receivedData, which the dialog's own teardown does
		// not remove.
		if(mOverlay != null && mShareActivity != null ){
			mShareActivity.getWindowManager().removeView(mOverlay);
			// Cleared so a later receivedData or detach does not try to remove the same view
			// again.
			mOverlay = null;
		}
		super.onDetachedFromWindow();
	}

}
