/*
 * Shows the signed-in user's stored books as a shelf, eight icons per page in two rows of four,
 * with buttons that open other screens by posting IntentEventFrag events on EventBus. onCreate
 * registers this fragment with EventBus, a broadcast receiver and a progress observer, and
 * onDestroy undoes all three. Download progress reaches the icons in two hops: the
 * updateSerialBooks observer turns each notification into a Message, and the Handler matches it
 * against icon tags on the thread that owns it. The receiver also reacts to login, to board text
 * being ready (which enables and opens the notice board after a delay) and to requests to open a
 * serial book.
 */
package com.elvaren.dimo_story.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ypy.eventbus.EventBus;
import com.zdimo_story.R;
import com.elvaren.dimo_story.BaseFragment;
import com.elvaren.dimo_story.Constants;
import com.elvaren.dimo_story.bean.HttpInterfaceImpl_Bean;
import com.elvaren.dimo_story.bean.RegisterUserInfo;
import com.elvaren.dimo_story.bean.Story;
import com.elvaren.dimo_story.bean.serialbookbean;
import com.elvaren.dimo_story.db.DaoHelper;
import com.elvaren.dimo_story.event.IntentEventFrag;
import com.elvaren.dimo_story.http.HttpInterfaceImpl;
import com.elvaren.dimo_story.service.ObserverManage;
import com.elvaren.dimo_story.view.IconLayout;
import com.elvaren.dimo_story.view.IconLayout.OnDelListener;
import com.elvaren.dimo_story.view.boot.SceneAnimation;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.kymjs.kjframe.ui.ViewInject;

public class bookrackFrag extends BaseFragment implements OnClickListener{
	/**
	 * Top and bottom rows of the current page; setIconsView puts indices pageStart to pageStart+3
	 * in llFirst and the rest in llSecond.
	 */
	private LinearLayout llFirst, llSecond;
	/**
	 * Zero until initview calls nextPage, then a 1-based page number kept between 1 and totalPage
	 * by nextPage and prePage.
	 */
	private int curPage = 0;
	private int totalPage;
	/**
	 * pageStart and pageLimit form a half-open range of mStList indices for the page being shown.
	 */
	private int pageStart;
	private int pageLimit;
	private int mTotal;
	/**
	 * Stays null when no user info is available in initview, and every paging method then draws
	 * nothing.
	 */
	private List<Story> mStList;
	private boolean isFirstShow = true;
	private Button btnTask,trumpetbutton;
	private String Tag = "bolin";
	private ImageView ivUser,tipShow,tipgif;
	private String Space_text = "  ";
	private RegisterUserInfo ruInfo;
	/**
	 * One IconLayout per story index, reused across pages and redraws instead of inflating new
	 * views.
	 */
	private List<IconLayout> ivList = new ArrayList<IconLayout>();
	/**
	 * tsivList holds icons of downloading serial books, tagged by serial books ID; aivList holds
	 * other books' icons, tagged by story ID; the Handler searches them to route progress.
	 */
	private List<IconLayout> tsivList = new ArrayList<IconLayout>();
	private List<IconLayout> aivList = new ArrayList<IconLayout>();
	/**
	 * Added to ObserverManage in onCreate and removed in onDestroy.
	 */
	updateSerialBooks tsprogress=new updateSerialBooks();
	/**
	 * Created on the thread that builds the fragment, so messages sent from observer callbacks are
	 * handled on that thread's looper, where views may be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Serial book progress: the Bundle carries "ID" and "progress", sent by
				// updateSerialBooks for opt "7".
				case 800:
					for (IconLayout iv : tsivList) {
						if (iv != null) {
							Bundle b = msg.getData();
							int progress = b.getInt("progress");
							String ID = b.getString("ID");
							// Only icons whose tag equals the ID change; with progress 100 the bar
							// is set, shown, then hidden again at once.
							if (ID.equals(iv.getTag())) {
								iv.setProgress(progress);
								iv.setProgressVisible(View.VISIBLE);
								iv.setMax(100);
								if (progress >= 100)
									iv.setProgressVisible(View.INVISIBLE);
							}
						}
					}
					break;
				// Single book progress, keyed by "storyid", sent by updateSerialBooks for cmd "2".
				case 500:
					for (IconLayout iv : aivList) {
						if (iv != null) {
							Bundle b = msg.getData();
							int progress = b.getInt("progress");
							
							String ID = b.getString("storyid");
							if (ID.equals(iv.getTag() )) {
								iv.setProgress(progress);
								iv.setProgressVisible(View.VISIBLE);
								iv.setMax(100);
								if (progress >= 100)
									iv.setProgressVisible(View.INVISIBLE);
							}
						}
					}
					break;
				// Sent 1500 ms after the "showboardtext" broadcast; by then the fragment may be
				// detached or another screen may be current.
				case 130:
					// initview sets Constants.CurrentFrag to this class's simple name, so the
					// board opens only while that value still names this screen.
					if (getActivity()!=null && Constants.CurrentFrag.equals("bookrackFrag") ) {
					btn_tip_click();
					}
					break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration lets the two onEventMainThread methods receive posts; it must come before
		// anything else is posted to this fragment.
		EventBus.getDefault().register(this);
		// Posts command 1 "startserver" on the bus as the fragment is created.
		IntentEventFrag startserver = new IntentEventFrag(1, "startserver");
		EventBus.getDefault().post(startserver);
		// Registered against the activity; onDestroy unregisters with the same getActivity() call.
		registerHomeKeyReceiver(getActivity());
		ObserverManage.getObserverManage().addObserver(tsprogress);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragview;
		// isPad() picks the tablet layout and its larger scene background; both layouts must
		// supply the same view IDs that initview looks up.
		if (isPad()) {
			fragview = inflater.inflate(R.layout.aty_bookrack_pad, container,
					false);
			View scene = fragview.findViewById(R.id.book_bg_id);
			scene.setBackgroundResource(R.drawable.klts_scene_big_bg);
		} else {
			fragview = inflater.inflate(R.layout.aty_bookrack, container, false);
			View scene = fragview.findViewById(R.id.book_bg_id);
			scene.setBackgroundResource(R.drawable.bookrack_scene_bg);
		}
		initview(fragview);
		return fragview;
	}

	//************************************************版本控制按钮显示或隐藏**************************************************************************

	private void versioncontrol() {
		PackageManager pm = getActivity().getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(
					getActivity().getPackageName(), 0);
			// Builds with versionCode 6 or lower hide the scan button; btnTask must be found
			// before this runs.
			if (pi.versionCode<=6){
				btnTask.setVisibility(View.INVISIBLE);
			}
			Log.v(Tag,  "pi.versionCode  "+pi.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the list, works out the page count, wires the buttons and sizes the avatar, then shows
	 * page one.
	 */
	private void initview(View fragview) {
		Constants.CurrentFrag = this.getClass().getSimpleName();
		//*************************************************判断是否登陆**************************************************************************
		if (mApp != null) {
			ruInfo = mApp.getRuInfo();
			if (ruInfo != null) {
				addStoryFromDb();// 查询数据库
			}
		}
		//************************************************判断是否登陆**************************************************************************
		mTotal = mStList == null ? 0 : mStList.size();
		// Integer division truncates toward zero, so 0 books gives (−1)/8+1 = 1 page, 8 gives 1,
		// and 9 gives 8/8+1 = 2; an empty shelf still has one page.
		totalPage = (mTotal - 1) / 8 + 1;
		llFirst = (LinearLayout) fragview.findViewById(R.id.br_ll_first);
		llSecond = (LinearLayout) fragview.findViewById(R.id.br_ll_second);
		btnTask = (Button) fragview.findViewById(R.id.btn_br_task);
		btnTask.setOnClickListener(this);
		versioncontrol();
		tipShow = (ImageView) fragview.findViewById(R.id.tip_show);
		((Button) fragview.findViewById(R.id.btn_br_left))
				.setOnClickListener(this);
		((Button) fragview.findViewById(R.id.btn_br_right))
				.setOnClickListener(this);
		((Button) fragview.findViewById(R.id.btn_br_question))
				.setOnClickListener(this);

		//*************************************喇叭**************************************************************************
		trumpetbutton = (Button) fragview.findViewById(R.id.btn_tip);
		trumpetbutton.setOnClickListener(this);
		trumpetbutton.setBackgroundResource(R.drawable.klts_lb);
		// 设置默认不可点击
		trumpetbutton.setClickable(false);
		tipgif = (ImageView) fragview.findViewById(R.id.tipgif);
		secretTextView = (TextView) fragview.findViewById(R.id.texttip);
		secretTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_size_10));
		// Swaps in another text size when the device model matches a single exact string.
		if (isMeizhu()) {
			
			secretTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_size_meizhu4pro));
		}
		//*************************************喇叭**************************************************************************
		fragview.findViewById(R.id.btn_br_market).setOnClickListener(this);
		fragview.findViewById(R.id.btn_br_share).setOnClickListener(this);
		fragview.findViewById(R.id.btn_br_question).setOnClickListener(this);
		fragview.findViewById(R.id.btn_br_user).setOnClickListener(this);// 用户中心
		fragview.findViewById(R.id.btn_tip).setOnClickListener(this);
		fragview.findViewById(R.id.btn_br_left).setOnClickListener(this);
		fragview.findViewById(R.id.btn_br_right).setOnClickListener(this);
		ivUser = (ImageView) fragview.findViewById(R.id.btn_br_user);
		ivUser.setOnClickListener(this);
		//*************************************根据屏幕分辨率适配用户头像尺寸**************************************************************************
		RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) ivUser.getLayoutParams();
		// Sizes scale from mWidth against a 1024 base; with mWidth 1280 the width is 1280*117/1024
		// = 146 and the height 1280*114/1024 = 142 after integer truncation.
		rl.width = mWidth * 117 / 1024;// 像素适配
		rl.height = mWidth*114/1024;

		ivUser.setLayoutParams(rl);
		// The view is built again on each return to the shelf, so the count starts over there.
		curPage = 0;
		// With curPage at 0 and totalPage at least 1, this moves to page 1 and draws it.
		nextPage();// 计算并显示第一页
	}

	@Override
	public void onStart() {
		super.onStart();
		// Rebuilds the rows that onStop emptied.
		calculatePageView();// 刷新当前页
		if (ruInfo != null) {
			// tip_show is looked up on the activity, not on the fragment view, and is hidden once
			// a user is known.
			getActivity().findViewById(R.id.tip_show).setVisibility(View.GONE);
			mKb.display(ivUser, ruInfo.getPhotoPath());
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Both rows are refilled by calculatePageView in onStart.
		llFirst.removeAllViews();// 清空view 必须
		llSecond.removeAllViews();// 清空view 必须
	}

	/**
	 * 下一页
	 */
	private void nextPage()// 下一页
	{
		// Does nothing on the last page; totalPage is computed only in initview.
		if (curPage < totalPage) {
			curPage++;
			calculatePageView();
		}
	}
	

	/**
	 * 上一页
	 */

	private void prePage()// 上一页
	{
		// Stops at page 1, so the left button does nothing there.
		if (curPage > 1) {
			curPage--;
			calculatePageView();
		}
	}

	/**
	 * 重新计算页面表格
	 */
	private void calculatePageView() {// 重新计算页面布局设计
		// Example with 13 books on page 2: pageStart = 8, and since 13 < 16 pageLimit = 13,
		// showing indices 8 to 12.
		pageStart = (curPage - 1) * 8;
		if (mStList != null) {
			if (mStList.size() < curPage * 8)
				pageLimit = mStList.size();
			else
				pageLimit = curPage * 8;
			setIconsView(pageStart, pageLimit);// 重新控制页面显示
		}

	}
	    
	/*
	 * 设置添加子图标 使用ivList存储IconLayout控件 填充图标索引 页面内的图标事件
	 */
	private IconLayout tempiv;

	/**
	 * Every child is cast to IconLayout, which holds because setIconsView only adds IconLayouts to
	 * these rows.
	 */
	private void resetIconLayout() {
		for (int i = 0; i < llFirst.getChildCount(); i++) {
			((IconLayout) llFirst.getChildAt(i)).reset();
		}
		for (int i = 0; i < llSecond.getChildCount(); i++) {
			((IconLayout) llSecond.getChildAt(i)).reset();
		}
	}
	
	/**
	 * Opens the serial shelf screen with the ID under "serialbookID", posted with frame layout ID
	 * 2 like the login and share screens.
	 */
	private void open_serialsbook(String serialbookID){
		Bundle bundle = new Bundle();
		bundle.putString("serialbookID", serialbookID);
		serialbooksrackFrag frg = new serialbooksrackFrag();
		frg.setArguments(bundle);
		IntentEventFrag sbf = new IntentEventFrag("booksrackFrag", frg);
		sbf.setFrameLayoutID(2);
		EventBus.getDefault().post(sbf);
	}

	
	/**
	 * Reuses or creates one icon per index in the range, binds its story, tag and listeners, and
	 * places it in a row.
	 */
	private void setIconsView(final int pageStart, int pageLimit) {
		resetIconLayout();
		// Square icons 170/1024 of mWidth on a side with a 20/1024 left margin; at mWidth 1024
		// that is 170 px with 20 px margin.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				mWidth * 170 / 1024, mWidth * 170 / 1024);
		lp.leftMargin = mWidth * 20 / 1024;
		llFirst.removeAllViews();
		llSecond.removeAllViews();
		if (mStList != null) {
			for (int i = pageStart; i < pageLimit && i < mStList.size(); i++) {
				tempiv = null;
				try {
					// A miss raises IndexOutOfBoundsException, and the new IconLayout is then
					// cached at that same index.
					tempiv = ivList.get(i);
				} catch (IndexOutOfBoundsException e) {
					tempiv = new IconLayout(getActivity());
					ivList.add(i, tempiv);
				}
				IconLayout iv = tempiv;
				final Story st = mStList.get(i);// 得到 提前获取的故事列表
				iv.setDetail(st, getActivity(), mWidth * 400 / 1024, mHeight * 400 / 600);
				// Serial books are tagged only while downloading; other books always get their
				// story ID, so the Handler can match progress to them.
				if (st.getIsserialbooks().equals("1")){
					if (st.getState()==Story.DLOADING){
						 iv.setTag(st.getSerialbooksID());
						 tsivList.add(iv); 
						 Log.v(Tag, " \ufffd\ufffd\u02be\ufffd\ufffd\ufffd\ufffd\ufffd\u0431\ufffd ");
					}			
				}else{
					 iv.setTag(st.getStoryId());
					 aivList.add(iv); 
				}

				// A long press on any icon puts every icon on the page into delete mode; returning
				// true consumes the event.
				iv.getIconView().setOnLongClickListener(
						new View.OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								for (int i = 0; i < llFirst.getChildCount(); i++) {
									showDelState(llFirst.getChildAt(i), true);
								}
								for (int i = 0; i < llSecond.getChildCount(); i++) {
									showDelState(llSecond.getChildAt(i), true);
								}
								return true;
							}
						});
				iv.setOnDelListener(new OnDelListener() {
					@Override
					public void onDel() {
						// Removes the story only from the in-memory list and redraws the current
						// page; no database call is made here.
						mStList.remove(st);
						calculatePageView();
						ViewInject.toast("删除 " + st.getStoryName());
					}
				});
				iv.getIconView().setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The state is read for every tap, which needs non-null user info from
						// mApp, but serial books open their own shelf whatever it returns.
						int state = DaoHelper.getInstance().scanningStoryState( // 检查书籍状态
																				// 0
																				// 没有该书籍
																				// 1
																				// 下载中
																				// 2
																				// 下载完成
																				// 3
																				// 新添加
								st, mApp.getRuInfo().getMailBox());
						if (st.getIsserialbooks().equals("1")){
							open_serialsbook(st.getSerialbooksID());
						}else{						
							// Downloaded or exploded books open in readFrag, which receives the ID
							// through Constants.story_id_toreadfrag set just before the post.
							if ((state == Story.DLOADED) || (state == Story.EXPLODED)) {
								Constants.story_id_toreadfrag = st.getStoryId();
								IntentEventFrag sbf = new IntentEventFrag("bookrackFrag", new readFrag());
								EventBus.getDefault().post(sbf);
							} else if (state == Story.DLOADING) {
								ViewInject.toast(st.getStoryName() + "  正在下载");
							} else
								ViewInject.toast(st.getStoryName() + "  无效书籍");
						}
								

					}
				});
				// The first four indices of the page fill the top row; with pageStart 8, indices 8
				// to 11 go up and 12 to 15 go down.
				if (i < pageStart + 4)
					llFirst.addView(iv, lp);
				else
					llSecond.addView(iv, lp);
			}
		}
	}

	/**
	 * 显示或隐藏删除图标
	 */
	private void showDelState(View v, boolean isShow) {
		// Views that are not IconLayout are ignored.
		if (v instanceof IconLayout) {
			if (isShow) {
				((IconLayout) v).showDelState();
			} else {
				((IconLayout) v).hideDelState();
			}
		}
	}

	/**
	 * Only command 1 "loginsuccess" is handled: it reloads user info and shows the avatar.
	 */
	public void onEventMainThread(IntentEventFrag event) {
		if (event.getCmd() == 1) {
			switch (event.getCmdString()) {
			case "loginsuccess":
				ViewInject.toast(getResources().getString(R.string.loginsuccess));// 登陆成功
				if (mApp != null) {
					ruInfo = mApp.getRuInfo();
				}
				if (ruInfo != null) {
					mKb.display(ivUser, ruInfo.getPhotoPath());
					getActivity().findViewById(R.id.tip_show).setVisibility(View.GONE);
				}
				break;
			}

		}
	}

	/**
	 * A MotionEvent posted on the bus with ACTION_DOWN takes every icon out of delete mode.
	 */
	public void onEventMainThread(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {// 隐藏删除图标
			for (int i = 0; i < llFirst.getChildCount(); i++) {
				showDelState(llFirst.getChildAt(i), false);
			}
			for (int i = 0; i < llSecond.getChildCount(); i++) {
				showDelState(llSecond.getChildAt(i), false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_br_left:// 上一页
			prePage();
			break;
		case R.id.btn_br_right:// 下一页
			nextPage();
			break;
			
		// Signed-in users go to userinfoFrag; otherwise loginFrag opens in frame layout 2.
		case R.id.btn_br_user:// 用户中心
			if (mApp != null) {
				ruInfo = mApp.getRuInfo();
			}
			if (ruInfo != null) {
				IntentEventFrag eventuser = new IntentEventFrag(
						"bookrackFrag", new userinfoFrag());
				EventBus.getDefault().post(eventuser);
			} else {
				IntentEventFrag eventuser = new IntentEventFrag(
						"bookrackFrag", new loginFrag());
				eventuser.setFrameLayoutID(2);
				EventBus.getDefault().post(eventuser);
			}
			break;
		case R.id.btn_br_task:// 扫描书籍
			IntentEventFrag eventscan = new IntentEventFrag("bookrackFrag",
					new scanbookFrag());
			EventBus.getDefault().post(eventscan);
			break;
		case R.id.btn_br_question:// 问题列表
			IntentEventFrag eventquestion = new IntentEventFrag(
					"bookrackFrag", new questionFrag());
			EventBus.getDefault().post(eventquestion);
			break;
		case R.id.btn_br_market:// 进入应用商店
			IntentEventFrag eventmarket = new IntentEventFrag("bookrackFrag",
					new nethomeFrag());
			EventBus.getDefault().post(eventmarket);
			break;
		case R.id.btn_br_share: // 分享应用
			Bundle bundle = new Bundle();
			// The "bookRack" flag of "1" is passed to shareFrag in its arguments.
			bundle.putString("bookRack", "1");
			shareFrag sharefrag=new shareFrag();
			sharefrag.setArguments(bundle);
			IntentEventFrag eventshare = new IntentEventFrag("bookrackFrag", sharefrag);
			eventshare.setFrameLayoutID(2);
			EventBus.getDefault().post(eventshare);
			break;

		case R.id.btn_tip:
			btn_tip_click();
			break;
		}
	}

	/**
	 * Whether the notice board is open; btn_tip_click flips it each call.
	 */
	boolean isboard_show = false;
	SceneAnimation tipAnimation = null;

	/**
	 * Toggles the notice board: closing hides the animation and leaves only the spacing text,
	 * while opening plays a fresh SceneAnimation each time.
	 */
	private void btn_tip_click() {
		if (getActivity()!=null){
			if (isboard_show) {
				tipgif.setVisibility(View.INVISIBLE);
				isboard_show = false;
				secretTextView.setText(Space_text);
			} else {

				tipgif.setVisibility(View.VISIBLE);
				tipAnimation = new SceneAnimation(getActivity(), tipgif);
				tipAnimation.setRes(R.anim.tip_animation);
				isboard_show = true;
				tipAnimation
						.setOnFinishListener(new SceneAnimation.OnFinishListener() {
							@Override
							public void onFinish() {
							}

							@Override
							public void onFinish_Booby() {
								//*************************************公告内容**************************************************************************

								float vWidth = tipgif.getWidth();
								float vHeight = tipgif.getHeight();
								secretTextView.setText(Space_text+Constants.BoardText);
								secretTextView.setWidth((int) vWidth-10);
								secretTextView.setHeight((int) vHeight-10);
								secretTextView.setVisibility(View.VISIBLE);
								//*************************************公告内容**************************************************************************
								}
						});
			}
		}

	}

	/**
	 * Rebuilds mStList from the database for the current user's mail box, skipping rows with state
	 * 0.
	 */
	private void addStoryFromDb() {
		mStList = new ArrayList<Story>();// 完整初始化操作
		// Single quotes are doubled before the value goes into the condition string, so a mail box
		// a'b becomes a''b.
		String mailBox = String.valueOf(mApp.getRuInfo().getMailBox()).replace("'", "''");
		List<Story> dbStList = (List<Story>) DaoHelper
				.getInstance()
				.queryByConditions( // 按当前用户的mailbox查询state不为0的书籍
								"state != 0 and userId ='"
										+ mailBox
										+ "'", Story.class);
		if (dbStList != null) {
			for (int i = 0; i < dbStList.size(); i++) {
				Story tmp = dbStList.get(i);
				// Keeps only rows whose isserialbooks value is not "0".
				if (!tmp.getIsserialbooks().equals("0"))
					mStList.add(tmp);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Asked once the switch of screens is done: the screen left behind cancels every request
		// when it stops.
		final Context ctx = getActivity();
		getView().post(new Runnable() {
			@Override
			public void run() {
				HttpInterfaceImpl.getInstance().updateboard(ctx);
			}
		});
	}

	@Override
	public void onDestroy() {// 这里适合清空前台资源占用
		super.onDestroy();

		// Releases the board animation before the fragment goes away.
		if (tipAnimation != null) {
			tipAnimation.cleanview();
			tipAnimation = null;
		}
		EventBus.getDefault().unregister(this);// 注销
		unregisterHomeKeyReceiver(getActivity());
		// Matches the addObserver call in onCreate so no more progress reaches this fragment's
		// handler.
		ObserverManage.getObserverManage().deleteObserver(tsprogress);
	}

	private HomeListen mHomeKeyReceiver = new HomeListen();
	
	/**
	 * The actions are checked by three separate ifs, not else-if; ACTION_CLOSE_SYSTEM_DIALOGS is
	 * in the filter but matches no branch and has no effect.
	 */
	public class HomeListen extends BroadcastReceiver {
		private final String LOG_TAG = "bolin";
		public HomeListen() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();			
			if (action.equals("LogInSuccess")) {			
				if (mApp != null) {
					ruInfo = mApp.getRuInfo();
				}
				if (ruInfo != null) {
					// Passes a size 15/1024 of mWidth and 15/600 of mHeight smaller than the
					// avatar view, with a transparent drawable.
					mKb.display(ivUser, ruInfo.getPhotoPath(),
										ivUser.getWidth() - mWidth * 15 / 1024,
										ivUser.getHeight()- mHeight * 15 / 600,
										R.drawable.icon_transparent);
				}
			// ************************************************喇叭按钮效果**************************************************************************
			}if (action.equals("showboardtext")) {
				
				// Once board text is ready, the trumpet gets its active background and starts
				// taking clicks.
				trumpetbutton.setBackgroundResource(R.drawable.slt_btn_bookrack_tip);
				trumpetbutton.setClickable(true);
				// An empty listener still makes the text view clickable, so taps on the board text
				// are consumed there.
				secretTextView.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View view) {						
						
					}
				});
				Message msg = new Message();
				msg.what = 130;				
				// Message 130 opens the board after 1.5 s if this screen is still current.
				handler.sendMessageDelayed(msg, 1500);			 
		        // ************************************************喇叭按钮效果**************************************************************************
			}if (action.equals("openserialbooks")){

				// The serial book ID comes in the "id" extra.
				String id=intent.getStringExtra("id");
				open_serialsbook(id);
			
			}
		}
	};

	private TextView secretTextView;

	private void registerHomeKeyReceiver(Context context) {
		// Each registration builds a new receiver and replaces the one created with the field.
		mHomeKeyReceiver = new HomeListen();
		final IntentFilter homeFilter = new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		homeFilter.addAction("LogInSuccess");
		homeFilter.addAction("showboardtext");
		homeFilter.addAction("openserialbooks");
		context.registerReceiver(mHomeKeyReceiver, homeFilter);
	}

	private void unregisterHomeKeyReceiver(Context context) {
		// Guards against a null receiver; the field is set both at construction and in
		// registerHomeKeyReceiver.
		if (null != mHomeKeyReceiver) {
			context.unregisterReceiver(mHomeKeyReceiver);
		}
	}

	private boolean isMeizhu() {
		// True only when Build.MODEL equals this exact string.
		if (Build.MODEL.equals("MX4 Pro"))			
			return true;
		else return false;
	}
		
	/**
	 * Called on whichever thread notifies ObserverManage, so it only builds Messages and leaves
	 * all view work to the Handler.
	 */
	public class updateSerialBooks implements Observer{
		
		@Override
		public void update(Observable observable, Object data) {
			if (data instanceof HttpInterfaceImpl_Bean){
				HttpInterfaceImpl_Bean hb=(HttpInterfaceImpl_Bean)data;
				// Command "2" carries a single book's progress as a string; Integer.parseInt
				// throws NumberFormatException if it is not a whole number.
				if (hb.getCmd().equals("2")) {
					String storyid = hb.getMst().getStoryId();
					Message msg = new Message();				
					msg.what = 500;
					Bundle progress = new Bundle();
					progress.putString("storyid", storyid);
					progress.putInt("progress",
							Integer.parseInt(hb.getDownloadprogress()));
					msg.setData(progress);
					handler.sendMessage(msg);
				}
			}
			
			if (data instanceof serialbookbean){
				     serialbookbean sb=(serialbookbean)data;
				   	 // Opt "7" carries serial book progress as an int, keyed by the books ID.
				   	 if (sb.getOpt().equals("7") ){
				   		int RTprogress = sb.getDownloadprogress();
				   		Message msg = new Message();
				   		msg.what = 800;
				   		 
				   		Bundle b = new Bundle();
				   		b.putInt("progress", RTprogress);
				   		b.putString("ID", sb.getBooksID());
				   		msg.setData(b);
				   		handler.sendMessage(msg);
				   	 }
			}
		}		
	}
}
