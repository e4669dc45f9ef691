/*
 * Shows a friend list for picking someone to @mention and inserts the choice into the share
 * activity's text. The constructors inflate the layout and wire the title bar. init creates a
 * ShareAtController whose listener receives the recent and full friend lists, and receivedData
 * then builds the adapter, section list, floating letter overlay and search box. Refresh uses the
 * controller's updateFriends, reported back through onUpdateStart, onUpdated and onUpdateFailed.
 * init must run before any refresh, and recent friends are only included if they arrive before the
 * full list triggers receivedData.
 */
package com.pelrevex.socialize.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.text.InputType;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrevex.socialize.bean.SHARE_MEDIA;
import com.pelrevex.socialize.bean.UMFriend;
import com.pelrevex.socialize.common.ResContainer;
import com.pelrevex.socialize.common.ResContainer.ResType;
import com.pelrevex.socialize.view.controller.ShareAtController;
import com.pelrevex.socialize.view.controller.ShareAtController.ASyncLifeListener;
import com.pelrevex.socialize.view.wigets.AlphabetIndexAdapter;
import com.pelrevex.socialize.view.wigets.SearchBox;
import com.pelrevex.socialize.view.wigets.SectionListView;
import com.pelrevex.socialize.view.wigets.SlideBar;

import java.util.ArrayList;
import java.util.List;

public class FriendSelView extends FrameLayout {

	private static final String TAG = FriendSelView.class.getName();
	/**
	 * Static, so it is shared by every instance. receivedData and the search listener read it each
	 * time they run, so a change only affects slide bars shown after it.
	 */
	public static boolean SHOWSLIDEBAR = true;
	private ShareActivity mShareActivity;
	private Button mTitleLeftBt;
	private Button mTitleRightBt;
	private View mFullPsb;
	private ProgressBar mRightBtPsb;
	private ShareAtController mController;
	/**
	 * Set at the end of init.
	 */
	public boolean mInitialized = false;
	/**
	 * Each controller callback replaces these lists with fresh copies rather than adding to them.
	 */
	private List<UMFriend> mFriends;
	private List<UMFriend> mRecentlyFriends;
	private AlphabetIndexAdapter mAdapter;
	private SearchBox mSearchContent;
	private SlideBar mSlideBar;
	private TextView mOverlay;

	/**
	 * Does nothing here. The back button and an item click both call it, so closing the picker is
	 * left to an override.
	 */
	public void onFinish() {
	}

	public FriendSelView(Context context) {
		super(context);
		initView();
	}

	public FriendSelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public FriendSelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * The content is inflated without attaching and then added with MATCH_PARENT params, so it
	 * fills the frame. Every view and resource is looked up by name through ResContainer.
	 */
	private void initView() {
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = layoutInflater.inflate(ResContainer
				.getResourceId(getContext(), ResType.LAYOUT,
						"pelrevex_socialize_at_view"), this, false);
		LayoutParams pms = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		contentView.setLayoutParams(pms);
		addView(contentView);

		mTitleLeftBt = (Button) findViewById(ResContainer.getResourceId(
				getContext(), ResType.ID, "pelrevex_socialize_title_bar_leftBt"));
		mTitleLeftBt.setBackgroundResource(ResContainer.getResourceId(
				getContext(), ResType.DRAWABLE, "pelrevex_socialize_action_back"));
		mTitleLeftBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabling the button stops a second tap from calling onFinish again.
				mTitleLeftBt.setClickable(false);
				onFinish();
			}
		});
		mTitleRightBt = (Button) findViewById(ResContainer.getResourceId(
				getContext(), ResType.ID, "pelrevex_socialize_title_bar_rightBt"));
		mTitleRightBt.setBackgroundResource(ResContainer.getResourceId(
				getContext(), ResType.DRAWABLE, "pelrevex_socialize_refersh"));
		mTitleRightBt.setVisibility(View.VISIBLE);

		mTitleRightBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A refresh is ignored until receivedData has built the adapter from the first
				// friend list.
				if (mAdapter != null) {
					mController.updateFriends();
				}
			}
		});

		// mRightBtPsb takes the refresh button's place during an update. mFullPsb covers the
		// screen until the first list is built or an update fails.
		mRightBtPsb = (ProgressBar) findViewById(ResContainer.getResourceId(
				getContext(), ResType.ID,
				"pelrevex_socialize_title_bar_rightBt_progress"));
		mFullPsb = (View) findViewById(ResContainer.getResourceId(getContext(),
				ResType.ID, "pelrevex_socialize_progress"));

		TextView titleMidTv = (TextView) findViewById(ResContainer
				.getResourceId(getContext(), ResType.ID,
						"pelrevex_socialize_title_bar_middleTv"));
		titleMidTv.setVisibility(View.VISIBLE);
		titleMidTv.setText(ResContainer.getResourceId(getContext(),
				ResType.STRING, "pelrevex_socialize_text_friend_list"));
		View mid_tab = (View) findViewById(ResContainer.getResourceId(
				getContext(), ResType.ID, "pelrevex_socialize_title_bar_middle_tab"));
		mid_tab.setVisibility(View.GONE);
		
		mSlideBar = (SlideBar) findViewById(ResContainer.getResourceId(
				getContext(), ResType.ID, "slideBar"));
	}

	/**
	 * Each call builds a new controller and listener, replacing any earlier ones.
	 */
	public void init(final ShareActivity ac, final SHARE_MEDIA platform,
			final String entityKey) {
		mShareActivity = ac;
		mController = new ShareAtController(mShareActivity, platform, entityKey);
		mController.setAsyncListener(new ASyncLifeListener() {

			@Override
			public void onUpdated(List<UMFriend> frds) {
				// Copying the list keeps the adapter's data apart from the list the controller
				// passed in.
				mFriends = new ArrayList<UMFriend>(frds);
                if(mSlideBar!=null){
                	mAdapter.update(mFriends, mRecentlyFriends);
                }
				mAdapter.notifyDataSetChanged();
				// The slide bar's letters are rebuilt from the adapter's search pattern so they
				// match the new data.
				mSlideBar.updateAlphabet(mAdapter.getSearchRex());
				mRightBtPsb.setVisibility(View.GONE);
				mTitleRightBt.setVisibility(View.VISIBLE);
				// The message includes the updated count, for example 42 when frds holds 42
				// friends.
				Toast.makeText(getContext(),
						"\u5df2\u6210\u529f\u66f4\u65b0 " + frds.size() + " 个好友. ",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onUpdateStart() {
				mRightBtPsb.setVisibility(View.VISIBLE);
				mTitleRightBt.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onUpdateFailed() {
				// The full-screen spinner is hidden as well, in case the failure comes before the
				// first list was ever shown.
				mFullPsb.setVisibility(View.INVISIBLE);
				mRightBtPsb.setVisibility(View.GONE);
				mTitleRightBt.setVisibility(View.VISIBLE);
				Toast.makeText(getContext(), "更新失败了，请重试.",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onReadyRecentlyFriends(List<UMFriend> rfs) {
				// Every recent friend gets the same fixed group character, which the adapter
				// receives along with the full list.
				mRecentlyFriends = new ArrayList<UMFriend>(rfs);
				if(mRecentlyFriends!=null){
					for(UMFriend f : mRecentlyFriends){
						f.mGroup = '常';
					}
				}	
			}

			@Override
			public void onReadyFriends(List<UMFriend> frds) {
				mFriends = new ArrayList<UMFriend>(frds);
				try {
					// A failure while building the list is only logged. If it happens before
					// mFullPsb is hidden, the spinner stays on screen.
					receivedData();
				} catch (Exception e) {
					Log.w(TAG, e.toString());
				}
			}

		});
		mInitialized = true;
	}

	protected void receivedData() {

		// If the activity is already finishing, no adapter is built and no overlay window is
		// added.
		if (!mShareActivity.isFinishing()) {
			// This uses whatever recent list is set at this moment. If onReadyRecentlyFriends has
			// not run yet, null is passed.
			mAdapter = new AlphabetIndexAdapter(mShareActivity, mFriends,
					mRecentlyFriends);
			SectionListView listView = (SectionListView) findViewById(ResContainer
					.getResourceId(getContext(), ResType.ID, "listView"));
			listView.setVerticalScrollBarEnabled(false);
			listView.setAdapter(mAdapter);
			if(SHOWSLIDEBAR){
				mSlideBar.setVisibility(View.VISIBLE);
			}
			
			mFullPsb.setVisibility(View.GONE);

			// The header is inflated with the list as parent for its layout params but is not
			// attached to it.
			listView.setPinnedHeaderView(LayoutInflater.from(mShareActivity)
					.inflate(
							ResContainer.getResourceId(getContext(),
									ResType.LAYOUT,
									"pelrevex_socialize_composer_header"),
							listView, false));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The position is resolved through the adapter, so the friend comes from the
					// adapter's current data.
					UMFriend clickItem = (UMFriend) mAdapter
							.getItem(position);
					doClickItem(clickItem);
				}
			});

			// The overlay is a separate translucent window above the activity. Because it is
			// neither touchable nor focusable, touches and focus still reach the list.
			// onDetachedFromWindow removes it, and a refreshed list replaces it.
			if (mOverlay != null) {
				mShareActivity.getWindowManager().removeView(mOverlay);
			}
			mOverlay = (TextView) View.inflate(mShareActivity,
					ResContainer.getResourceId(getContext(), ResType.LAYOUT,
							"pelrevex_socialize_at_overlay"), null);
			mShareActivity.getWindowManager().addView(mOverlay,
					new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
							WindowManager.LayoutParams.WRAP_CONTENT, // 大小
							WindowManager.LayoutParams.TYPE_APPLICATION, // 关键
							WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
									| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
							PixelFormat.TRANSLUCENT)); // 透明

			mSlideBar.setOverlay(mOverlay);
			mSlideBar.setListView(listView);

			mSearchContent = (SearchBox) findViewById(ResContainer
					.getResourceId(getContext(), ResType.ID, "search_text"));
			mSearchContent.setListView(listView);
			// The search box is cleared and its keyboard suppressed each time the list is built.
			hideKeyboard(mSearchContent);
			mSearchContent
					.setSearchResultListener(new SearchBox.SearchResultListener() {
						@Override
						public void onSearchResult(boolean success) {
							// The slide bar is hidden while a search succeeds and shown again
							// otherwise, but only when SHOWSLIDEBAR is set.
							if(SHOWSLIDEBAR){
								mSlideBar.setVisibility(success ? View.INVISIBLE
										: View.VISIBLE);
							}						
						}
					});
		}
	}

	/**
	 * An input type of TYPE_NULL stops the soft keyboard from opening on focus. The first touch
	 * restores text input, asks for the keyboard and removes its own listener. It returns false,
	 * so the touch still reaches the box's normal handling.
	 */
	private void hideKeyboard(final SearchBox sbox) {
		if (sbox != null) {
			sbox.setText("");
			sbox.clearFocus();
			sbox.setInputType(InputType.TYPE_NULL);
			final InputMethodManager imm = (InputMethodManager) getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// mSearchContent is the same object as sbox when this is called from receivedData.
			imm.hideSoftInputFromWindow(mSearchContent.getWindowToken(), 0);
			sbox.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					sbox.setInputType(InputType.TYPE_CLASS_TEXT);
					imm.showSoftInputFromInputMethod(
							mSearchContent.getWindowToken(), 0);
					sbox.setOnTouchListener(null);
					return false;
				}
			});
		}
	}

	private void doClickItem(final UMFriend uFriend) {
		// The time is set on the object first, so the copy held by the adapter reflects it before
		// the controller stores it.
		uFriend.setLastAtTime(System.currentTimeMillis());
		String linkName = uFriend.getLinkName();
		// For a link name of abc, the inserted text is "@abc " with a trailing space.
		SpannableString ss = new SpannableString("@" + linkName + " ");

		mShareActivity.inputAt(ss);
		// updateAtTime runs on its own thread, so the UI thread does not wait for it, and onFinish
		// runs right away.
		new Thread(new Runnable() {
			@Override
			public void run() {
				mController.updateAtTime(uFriend);
			}
		}).start();
		onFinish();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removes the overlay window added in receivedData when the picker or its activity goes.
		if (mOverlay != null) {
			mShareActivity.getWindowManager().removeView(mOverlay);
			mOverlay = null;
		}
		// The overlay window is removed before the superclass detach logic runs.
		super.onDetachedFromWindow();
	}

}
