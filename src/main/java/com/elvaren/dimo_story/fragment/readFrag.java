/*
 * Shows one story as a page-curl reader. It loads the story's database record, then on a worker
 * thread unpacks the resource package and builds a sorted page list, and posts the result to
 * mHandler so all view work happens on the main thread. Page changes from CurlView go through
 * setPage, which hands each page to one reused StoryPageController and queues caption, cleanup and
 * video messages. A page's video plays through a MediaPlayer drawing onto the TextureView's
 * Surface and is driven by broadcasts; leaving the screen is requested by posting IntentEventFrag
 * events on EventBus.
 */
package com.elvaren.dimo_story.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ypy.eventbus.EventBus;
import com.zdimo_story.R;
import com.elvaren.dimo_story.BaseFragment;
import com.elvaren.dimo_story.Constants;
import com.elvaren.dimo_story.adapter.StoryPageProvider;
import com.elvaren.dimo_story.bean.Coordinate;
import com.elvaren.dimo_story.bean.EventSource;
import com.elvaren.dimo_story.bean.Story;
import com.elvaren.dimo_story.bean.StoryPage;
import com.elvaren.dimo_story.db.DaoHelper;
import com.elvaren.dimo_story.event.IntentEventFrag;
import com.elvaren.dimo_story.utils.AssetsZipUtils;
import com.elvaren.dimo_story.utils.BitmapUtils;
import com.elvaren.dimo_story.utils.FileEncryUtil;
import com.elvaren.dimo_story.utils.FileUtil;
import com.elvaren.dimo_story.utils.IdUtil;
import com.elvaren.dimo_story.utils.StoryPageController;
import com.elvaren.dimo_story.view.LongClickScrollView;
import com.elvaren.dimo_story.view.curlview.CurlView;
import com.elvaren.dimo_story.xmlparser.EventSourceParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.zip.ZipException;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.kymjs.kjframe.bitmap.BitmapMemoryCache;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.CipherUtils;

/**
 * Besides being the fragment, it listens to its own MediaPlayer, TextureView and buttons, and
 * receives page callbacks (event icons, caption changes, end of playback) from
 * StoryPageController.
 */
public class readFrag extends BaseFragment implements
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
		TextureView.SurfaceTextureListener, View.OnClickListener,
		StoryPageController.EventTrigger,
		StoryPageController.ISpcPlayFinishListener {
	RelativeLayout rootRelativeLayout;

	/**
	 * Set by buildPage from the story folder's top-level files. The paths use the plain file
	 * names, not the prefixed names found on disk.
	 */
	private String homePath, titlePath;

	private CurlView mFvc;

	/**
	 * bmFinger is decoded in initData only to read its size into fingerW and fingerH, and is
	 * recycled right after. The cover bitmaps bmHome and bmTitle are recycled on Start, on Back,
	 * in buildPageView and in onDestroy, each time behind null or isRecycled checks.
	 */
	private Bitmap bmFinger, bmHome, bmTitle;

	private int fingerW, fingerH;

	/**
	 * Holds one entry per page folder, sorted by the number after "page_". An index into this list
	 * is the page index used by CurlView, curPage and Constants.curPageIndex.
	 */
	private List<StoryPage> spList; /* 每本故事的所有页的信息 */
	private StoryPageProvider spProvider;

	private StoryPageController spc;
	private ImageView first_start_back;
	private List<View> cacheViewList;

	private Button btnVoice, btnPageChange, btnStart;
	private LongClickScrollView captionView;

	private ImageView ivTitle, ivHome;

	private FrameLayout flHome;

	private List<View> fingerViewList;

	/**
	 * Unpacked story folder, set by initRes and read by buildPage. Both run on the worker thread
	 * before message 1.
	 */
	private File mFile; // 故事包中图片所有文件夹

	private Story mSt;

	private String storyId;
	protected Bitmap mBgBitmap;
	/**
	 * Index of the page on screen. It is written by the CurlView listener and by setPage, and read
	 * by message 4 and doChangePic.
	 */
	private int curPage = 0;
	private RelativeLayout rlReading;
	/**
	 * Guards the first-page pause in setPage so that it runs only once per fragment.
	 */
	private boolean isPageFirst = false;
	/**
	 * Caches the decoded home image under its absolute path. Only setHome reads or writes it.
	 */
	private BitmapMemoryCache bmc;
	private boolean voiceOn = true;
	private Bitmap tipsBm = null;
	private Bitmap homeBg;

	/**
	 * Lets initData show the tip image (message 5) only on the first call for a non-HD story. It
	 * is separate from showstory_tip, which buildPage clears when page_1 carries a video.
	 */
	private boolean show_story_tip = true; // 显示动态故事logo 图片提示
	private ProgressDialog pDlg = null;

	/**
	 * Pauses the controller and sets voicePause, so that onResume restarts sound only when onStop
	 * actually paused it.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (spc != null) {
			spc.pause();
			voicePause = true;
		}

		System.gc();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (spc != null && voicePause) {
			spc.restart();
			voicePause = false;
			Log.v(Tag, "play   onResume");
		}

		// Each resume sends this broadcast with playstatus false. It is sent even when nothing was
		// paused.
		Intent playIntent = new Intent("halin.background.sound");
		playIntent.putExtra("playstatus", false);
		getActivity().sendBroadcast(playIntent);
		captionView.makeResume();
		// mHandler compares this name with "loadadFrag" to decide whether the ad screen is
		// currently on top.
		Constants.CurrentFrag = getClass().getSimpleName();
	}

	/**
	 * Teardown order: stop the controller, recycle the bitmaps this fragment decoded, clear the
	 * views that showed them, release the player, then unregister the receiver.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.i("fragtag", "ondesdroy");

		if (spc != null) {
			spc.stop();
		}

		// recycle bitmap resource
		if (bmTitle != null && !bmTitle.isRecycled()) {
			bmTitle.recycle();
		}
		if (bmHome != null && !bmHome.isRecycled()) {
			bmHome.recycle();
		}
		if (homeBg != null && !homeBg.isRecycled()) {
			homeBg.recycle();
		}

		if (tipsBm != null && !tipsBm.isRecycled()) {
			tipsBm.recycle();
		}

		// Removes the background drawable before the views are dropped. The bitmap set by
		// setBgBitmap is no longer referenced by the layout after this.
		rlReading.setBackgroundResource(0);
		ivHome.setImageBitmap(null);
		ivTitle.setImageBitmap(null);

		releaseMediaPlayer();
		doCleanUp();

		// Pairs with registerReceiver in initData, which initview calls from every onCreateView.
		getActivity().unregisterReceiver(myreceiver);

		Constants.output = null;
	}

	/**
	 * Handles a story whose resources cannot be loaded. It deletes the encrypted zip and the
	 * unpacked resources, removes the story's row (storyId is SQL-escaped), and posts "return".
	 * When mSt is null, only "return" is posted.
	 */
	private void initFail() {
		// 如果资源有问题,则删除资源文件，返回首页并删除本地数据库信息
		if (mSt != null && !TextUtils.isEmpty(mSt.getZipFilePath())) {
			File md5zipFile = new File(mSt.getZipFilePath());
			if (md5zipFile != null && md5zipFile.exists()) {
				md5zipFile.delete();
			}
			File resFile = TextUtils.isEmpty(mSt.getResFilePath()) ? null : new File(mSt.getResFilePath());
			if (resFile != null && resFile.exists())
				FileUtil.deleteFile(resFile);

			ViewInject.toast("资源载入失败,请重新下载!");
			DaoHelper.getInstance().delete(Story.class,
					"storyId = " + DatabaseUtils.sqlEscapeString(
							String.valueOf(mSt.getStoryId()))); // 删除数据库中的数据

		}

		EventBus.getDefault().post(new IntentEventFrag(1, "return"));

	}

	private String Tag = "readtag1";
	/**
	 * Main-thread message switch. 1 = resources ready, 2 = failure, 3 = caption, 4 = page-change
	 * cleanup, 5/6 = show/hide the tip image, 7 = pause sound, 10 = prepare video, 12 = reveal the
	 * TextureView. The worker thread and setPage reach the views only through these messages.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				
				/**
				 * 资源建立完毕
				 */
				if (pDlg != null && pDlg.isShowing()) {
					pDlg.dismiss();
				}
				// The ad pushed by initData for free stories is still on top here. "stopad" is
				// posted to it before the reader is revealed.
				if (Constants.CurrentFrag.equals("loadadFrag")) {
					EventBus.getDefault().post(new IntentEventFrag(1, "stopad"));
				}
				mFvc.setVisibility(View.VISIBLE);
				// showstory_tip is false when page_1 has a video, so the tip image is hidden
				// instead of being loaded.
				if (!showstory_tip) { // 动态故事 直接显示资源
					Log.v(Tag, "动态 故事  ");
					first_start_back.setVisibility(View.INVISIBLE);
				} else if (!isHD) {
					if (isPad()) {
						tipsBm = BitmapUtils
								.setBgBitmap(getActivity(),
										first_start_back,
										R.drawable.story_tip_pad, mWidth,
										mHeight);
					} else {
						tipsBm = BitmapUtils.setBgBitmap(getActivity(),
								first_start_back,
								R.drawable.story_tip_phone, 10, mHeight);
					}

				}
				// HD stories first show the home cover; the Start button later calls
				// buildPageView. Other stories go straight to the pages.
				if (isHD) {
					setHome();
				} else {
					flHome.setVisibility(View.GONE);
					buildPageView();
				}
				break;
			case 2:
				/**
				 * 资源建立失败
				 */
				if (pDlg != null && pDlg.isShowing()) {
					pDlg.dismiss();
				}
				// The ad screen is popped here, so that the return of initFail pops the reader.
				if (Constants.CurrentFrag.equals("loadadFrag")) {
					EventBus.getDefault().post(new IntentEventFrag(1, "return"));
				}
				initFail();
				break;
			case 3:
				/** 同步显示字幕 */
				setPageCaption(curPage);
				break;
			// Sent first by every setPage. On non-HD stories, index 1 turns captions on, and on
			// phones the last page turns them off. For example, with 5 pages, curPage 4 matches
			// because 4 + 1 == 5. Afterwards the previous page's event icons are hidden and
			// forgotten.
			case 4:
				if (!isHD) {
					if (curPage == 1) {
						txtOn = true;
						btnVoice.setBackgroundResource(R.drawable.sreading_txt);
						captionView.setVisibility(View.VISIBLE);
					} else if ((curPage + 1) == spList.size()) {
						if (!isPad()) {
							txtOn = false;
							btnVoice.setBackgroundResource(R.drawable.sreading_no_txt);
							captionView.setVisibility(View.GONE);
						}
					}
				}
				if (cacheViewList != null) {
					for (View v : cacheViewList) {
						v.setVisibility(View.GONE);
					}
					cacheViewList.clear();
				}
				break;
			case 5:
				first_start_back.setVisibility(View.VISIBLE);
				break;
			// Sent by initData when no tip is shown, and by tapping the tip image. It hides the
			// tip and lets the controller run.
			case 6:
				first_start_back.setVisibility(View.INVISIBLE);
				if (spc != null) {
					if (showstory_tip) {
						spc.restart(0);
					} else {
						spc.restart();
					}
				}
				break;
			case 7:
				// Sent by setPage on the first non-HD page while the tip is up. Sound then waits
				// until message 6.
				if (spc != null) {
					spc.pause();
				}
				break;
			// Always the last message queued by setPage, so the video lookup uses the
			// Constants.curPageIndex that setPage just set.
			case 10:
				prepare_video();
				break;

			// Posted 600 ms after play switches to a new source. Until then the TextureView stays
			// hidden.
			case 12:
				mTextureView.setVisibility(View.VISIBLE);
				break;

			}
		}

	};
	private int mOldPosition = 0;
	private TextureView mTextureView;

	/**
	 * Fragment 生命周期的方法
	 * */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Both layouts must contain every id that initview looks up, because the same code binds
		// either one.
		View fragview;
		if (isPad()) {
			fragview = inflater.inflate(R.layout.aty_sreading_pad, container,
					false);
		}else{
		    fragview = inflater.inflate(R.layout.aty_sreading_1, container, false);
		}
		initview(fragview);
		return fragview;
	}

	private boolean voicePause = false;
	private boolean txtOn = true;
	private boolean pageChangeOn = true;
	private boolean isHD = false;
	private boolean isDT = false;

	private boolean showstory_tip = true; // 显示动态故事logo 图片提示

	private boolean click_share = false;

	/**
	 * Replaces the window's systemUiVisibility with the fullscreen flag alone, which also drops
	 * any other flags that were set.
	 */
	public static void enterLightsOutMode(Window window) {
		WindowManager.LayoutParams attrs = window.getAttributes();
		attrs.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN;
		window.setAttributes(attrs);
	}

	/**
	 * Binds the views and click handlers, configures CurlView, then starts loading through
	 * initData. rootRelativeLayout and rlReading are looked up by the same id.
	 */
	private void initview(View fragview) {
		enterLightsOutMode(getActivity().getWindow());
		rootRelativeLayout = (RelativeLayout) fragview
				.findViewById(R.id.rl_sreading);
		first_start_back = (ImageView) fragview
				.findViewById(R.id.first_start_back);
		first_start_back.setOnClickListener(this);

		btnVoice = (Button) fragview.findViewById(R.id.sreading_btn_voice);
		btnPageChange = (Button) fragview
				.findViewById(R.id.sreading_btn_page_change);
		fragview.findViewById(R.id.sreading_btn_back).setOnClickListener(this);
		fragview.findViewById(R.id.sreading_br_share).setOnClickListener(this);
		btnVoice.setOnClickListener(this);
		btnPageChange.setOnClickListener(this);

		mFvc = (CurlView) fragview.findViewById(R.id.sreading_fvc);
		mTextureView = (TextureView) fragview.findViewById(R.id.surface);

		captionView = (LongClickScrollView) fragview
				.findViewById(R.id.sreading_caption);

		ivTitle = (ImageView) fragview.findViewById(R.id.sreading_iv_title);
		rlReading = (RelativeLayout) fragview.findViewById(R.id.rl_sreading);
		rlReading.setFitsSystemWindows(true);

		flHome = (FrameLayout) fragview.findViewById(R.id.sreading_fl_home);
		btnStart = (Button) fragview.findViewById(R.id.sreading_btn_start);
		ivHome = (ImageView) fragview.findViewById(R.id.sreading_iv_home);
		btnStart.setOnClickListener(this);

		// On every size change the observer forces single-page mode with zero margins.
		mFvc.setSizeChangedObserver(new SizeChangedObserver());
		mFvc.setCurrentIndex(curPage);
		mFvc.setRenderLeftPage(true);
		mFvc.setAnimDuration(300);
		mFvc.setAllowLastPageCurl(false);
		mFvc.setFitsSystemWindows(true);

		// Curling a page is the only path from CurlView into setPage.
		mFvc.setOnPageChangeListener(new CurlView.OnPageChangeListener() {

			@Override
			public void onPageChanged(int curPageIndex) {
				curPage = curPageIndex;
				setPage(curPageIndex);
			}
		});

		initData();
	}

	/**
	 * The record is looked up by Constants.story_id_toreadfrag and the current user's mail box.
	 * When the id is empty, the user info is null or no row matches, mSt stays null. initRes then
	 * returns false, message 2 follows, and initFail only posts "return".
	 */
	public void initData() {

		bmc = new BitmapMemoryCache();

		storyId = Constants.story_id_toreadfrag;
		if (!TextUtils.isEmpty(storyId) && mApp.getRuInfo() != null) {
			List<Story> dbStList = (List<Story>) DaoHelper.getInstance().queryByConditions(
					"storyId = " + DatabaseUtils.sqlEscapeString(storyId)
							+ " and userId ="
							+ DatabaseUtils.sqlEscapeString(
									String.valueOf(mApp.getRuInfo().getMailBox())),
					Story.class);
			if (dbStList.size() > 0) {
				mSt = dbStList.get(0);
			}
		}

		// A story whose getIsHD() returns 0 is treated as isHD: it gets the home cover, and the
		// caption and auto-page handling differ.
		if (mSt != null && mSt.getIsHD() == 0) {
			isHD = true;
		}

		if (!isHD && show_story_tip) {
			mHandler.sendEmptyMessage(5);
			show_story_tip = false;
		} else {
			mHandler.sendEmptyMessage(6);
		}

		// A story with state 2 and payments 0 pushes loadadFrag into frame 2. Messages 1 and 2
		// later recognise it through Constants.CurrentFrag.
		if (mSt != null && mSt.getState() == 2) {
			if (mSt.getPayMents() == 0) { // 免费 的动画
				IntentEventFrag ad = new IntentEventFrag("readFrag", new loadadFrag());
				ad.setFrameLayoutID(2);
				EventBus.getDefault().post(ad);
			}
		}

		// For stories with payments above 0, this dialog stays up until message 1 or 2 dismisses
		// it.
		if (mSt != null && mSt.getPayMents() > 0) { // 收费的故事 显示下载动画
			pDlg = ViewInject.getprogress(getActivity(), "正在载入资源,请稍后...",
					false);
		}

		/**
		 * 故事资源建立成功后异步建立页面
		 */
		new Thread() {
			@Override
			public void run() {
				if (initRes() && buildPage()) {
					mHandler.sendEmptyMessage(1);
				} else {
					mHandler.sendEmptyMessage(2);
				}
			}
		}.start();

		bmFinger = BitmapFactory.decodeResource(getResources(),
				R.drawable.sreading_finger_pressed);
		fingerW = bmFinger.getWidth();
		fingerH = bmFinger.getHeight();
		bmFinger.recycle();
		init_movie();
		// init_movie must add its actions to filter before the receiver is registered with it.
		getActivity().registerReceiver(myreceiver, filter);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Frees the cover bitmaps before finishStory stops sound and posts "return".
		case R.id.sreading_btn_back:
			if (bmTitle != null && !bmTitle.isRecycled()) {
				bmTitle.recycle();
			}
			if (bmHome != null && !bmHome.isRecycled()) {
				bmHome.recycle();
			}
			if (homeBg != null && !homeBg.isRecycled()) {
				homeBg.recycle();
			}
			finishStory();
			break;
		// txtOn is also read by setPageCaption, so the choice carries over to the following pages
		// until message 4 or buildPageView overrides it.
		case R.id.sreading_btn_voice:
			if (txtOn) {
				txtOn = false;
				captionView.setVisibility(View.GONE);
				btnVoice.setBackgroundResource(R.drawable.sreading_no_txt);
			} else {
				txtOn = true;
				captionView.setVisibility(View.VISIBLE);
				btnVoice.setBackgroundResource(R.drawable.sreading_txt);
			}
			break;
		// click_share makes onPause skip its teardown while shareFrag occupies content2. mSt must
		// be non-null here because its name is passed along.
		case R.id.sreading_br_share:// 分享
			click_share = true;
			Bundle mBundle = new Bundle();
			mBundle.putBoolean("sound", false);
			mBundle.putString("bookRack", "2");
			mBundle.putString("bookName", mSt.getStoryName());
			shareFrag sharefrag = new shareFrag();
			sharefrag.setArguments(mBundle);
			IntentEventFrag eventshare = new IntentEventFrag("readFrag", sharefrag);
			eventshare.setFrameLayoutID(2);
			EventBus.getDefault().post(eventshare);
			break;
		// pageChangeOn is read by playFinish to decide whether to turn the page automatically when
		// a page finishes.
		case R.id.sreading_btn_page_change:
			if (pageChangeOn) {
				pageChangeOn = false;
				btnPageChange.setBackgroundResource(R.drawable.page_change_2);
				Toast toast = Toast.makeText(getActivity(), "关闭自动翻页",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				pageChangeOn = true;
				btnPageChange.setBackgroundResource(R.drawable.page_change_1);
				Toast toast = Toast.makeText(getActivity(), " 打开自动翻页",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			break;

		case R.id.first_start_back:
			Log.v("readtag", "first_start_back onclick");
			mHandler.sendEmptyMessage(6);
			break;
		// Removes the cover from the layout and frees its bitmaps before building the pages.
		// buildPageView checks isRecycled, so the same bitmaps are not recycled twice.
		case R.id.sreading_btn_start:
			rlReading.removeView(flHome);
			flHome.setVisibility(View.GONE);
			if (bmTitle != null)
				bmTitle.recycle();
			if (bmHome != null)
				bmHome.recycle();
			ivHome.setImageBitmap(null);
			ivTitle.setImageBitmap(null);
			buildPageView();
			break;

		default:
			break;
		}

	}

	/**
	 * 结束故事正常阅读
	 */
	private void finishStory() {
		// Sound is stopped before "return" is posted, so it does not keep playing while the reader
		// is being left.
		if (spc != null) {
			spc.stop();
		}
		EventBus.getDefault().post(new IntentEventFrag(1, "return"));
	}

	/**
	 * Runs on the worker thread. With no unpacked path, the encrypted zip is decrypted to
	 * S_ZIP_PATH/<storyId>.zip. A path ending in ".zip" is unzipped into S_STORY_PATH, then state
	 * 3 and the folder path are saved and the encrypted zip is deleted. Any other path is used as
	 * an already unpacked folder. A first open therefore takes the decrypt and unzip steps, and
	 * later opens reach the plain-folder branch.
	 */
	private boolean initRes() {
		if (mSt != null) {
			if (TextUtils.isEmpty(mSt.getResFilePath())) {
				if (TextUtils.isEmpty(mSt.getZipFilePath())) {
					return false;
				}
				// 获得zip解密的资源包
				File outFile = FileEncryUtil.getZipFile(mSt.getZipFilePath(),
						Constants.S_ZIP_PATH, mSt.getStoryId() + ".zip");
				if (outFile == null)
					return false;
				mSt.setResFilePath(outFile.getAbsolutePath());
			}

			if (!TextUtils.isEmpty(mSt.getResFilePath())
					&& mSt.getResFilePath().endsWith(".zip")) {
				try {
					File zipFile = new File(mSt.getResFilePath());
					mFile = AssetsZipUtils.upZipFile(zipFile,
							Constants.S_STORY_PATH);
					if (mFile == null) {
						return false;
					} else {
						mSt.setState(3);
						mSt.setResFilePath(mFile.getAbsolutePath());
						Log.e(Tag, "mSt.setResFilePath   "
								+ mFile.getAbsolutePath());
						DaoHelper.getInstance().update(
								mSt,
								"storyId = "
										+ DatabaseUtils.sqlEscapeString(
												String.valueOf(mSt.getStoryId()))
										+ " and userId = "
										+ DatabaseUtils.sqlEscapeString(
												String.valueOf(mApp.getRuInfo().getMailBox())));
						// 拷贝完以后删除加密的zip文件
						FileUtil.deleteFile(new File(mSt.getZipFilePath()));

					}
				} catch (ZipException e) {
					e.printStackTrace();
					return false;
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
			} else {
				mFile = new File(mSt.getResFilePath());
			Log.e(Tag, "mSt.getResFilePath() " + mSt.getResFilePath());
			}
			return true;
		}
		return false;
	}

	// 解析事件
	private List<EventSource> parseEventXml(String filePath) {
		EventSourceParser parser = new EventSourceParser();
		try {
			File xmlFile = new File(filePath);
			byte[] xmlByte = FileEncryUtil.Decrypt(xmlFile); // 解密文件
			InputStream inStream = new ByteArrayInputStream(xmlByte);
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// EventSourceParser reads localName, which only a namespace-aware parser fills in
			// (Android's own parser is one by default; others are not).
			spf.setNamespaceAware(true);
			SAXParser saxParser = spf.newSAXParser();
			saxParser.parse(inStream, parser);
			inStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return parser.getSourceList();
	}

	/**
	 * Each subfolder of mFile becomes a page. Top-level files named "ELVAREN_" plus the MD5 of
	 * title.jpg, title.png or home.jpg set titlePath or homePath. Any other top-level file sets
	 * homePath to home.png. A folder with no subfolders fails.
	 */
	private boolean buildPage() {
		if (mFile != null && mFile.isDirectory()) {
			spList = new ArrayList<StoryPage>();
			for (File f : mFile.listFiles()) {
				if (f.isDirectory()) {
					StoryPage sp = new StoryPage();
					String pagePath = f.getAbsolutePath();
					// The page id is the folder's absolute path. The comparator below reads the
					// page number from it.
					sp.setPageId(pagePath);
					for (File ff : f.listFiles()) {
						if (ff.isFile()) {
							// Files in a page folder carry the "ELVAREN_" prefix before the MD5 of
							// their plain name, so the prefix is cut off and the rest is compared
							// with the MD5 of each known name. The path stored on the page uses
							// the plain name, not the listed file name.
							String path = ff.getName().substring(FileEncryUtil.ENCRY_PRE.length(),
									ff.getName().length());
							if (CipherUtils.md5("bgmusic.mp3").equals(path)) {
								sp.setBgmusicPath(pagePath + "/" + "bgmusic.mp3");
							} else if (CipherUtils.md5("content.txt").equals(path)) {
								sp.setPageContent(pagePath + "/" + "content.txt");
							} else if (CipherUtils.md5("pic.jpg").equals(path)) {
								sp.setPicPath(pagePath + "/" + "pic.jpg");
							} else if (CipherUtils.md5("pic.3gp").equals(path)) {
								sp.setVideoPath(pagePath + "/" + "pic.3gp");
								// A video in folder page_1 clears showstory_tip. Message 1 then
								// skips the tip image, and message 6 restarts without 0.
								if (sp.getVideoPath()
										.contains("page_1/pic.3gp")) {
									showstory_tip = false;
								}
							} else if (CipherUtils.md5("pic.png").equals(path)) {
								sp.setPicPath(pagePath + "/" + "pic.png");
							} else if (CipherUtils.md5("voice.mp3")
									.equals(path)) {
								sp.setVoicePath(pagePath + "/" + "voice.mp3");
							} else if (CipherUtils.md5("event.xml")
									.equals(path)) {
								sp.setSourceList(parseEventXml(pagePath
										+ "/event.xml"));
							}
						}
					}
					spList.add(sp);
				} else if (("ELVAREN_" + CipherUtils.md5("title.jpg")).equals(f
						.getName())) {
					titlePath = mFile.getAbsolutePath() + "/title.jpg";
				} else if (("ELVAREN_" + CipherUtils.md5("title.png")).equals(f
						.getName())) {
					titlePath = mFile.getAbsolutePath() + "/title.png";
				} else if (("ELVAREN_" + CipherUtils.md5("home.jpg")).equals(f
						.getName())) {
					homePath = mFile.getAbsolutePath() + "/home.jpg";
				} else {
					homePath = mFile.getAbsolutePath() + "/home.png";
				}
			}
			if (spList.size() == 0) {
				mFile.delete();
				return false;
			}
			// Sorts by the integer after "page_", so page_2 comes before page_10, which plain
			// string order would reverse. A path without "page_" counts as 0. A number that fails
			// to parse makes the comparison return 0.
			Collections.sort(spList, new Comparator<StoryPage>() {

				@Override
				public int compare(StoryPage lhs, StoryPage rhs) {
					String pageId_1 = lhs.getPageId();
					String pageId_2 = rhs.getPageId();
					int p1 = 0;
					int p2 = 0;
					try {
						if (pageId_1.contains("page_"))
							p1 = Integer.parseInt(pageId_1.split("page_")[1]);
						if (pageId_2.contains("page_"))
							p2 = Integer.parseInt(pageId_2.split("page_")[1]);

						if (p1 < p2) {
							return -1;
						} else {
							return 1;
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					return 0;
				}

			});
			return true;
		}
		return false;
	}

	/**
	 * Decrypts the page's content.txt into the caption view and rewinds its scroll using the
	 * controller's voice duration. A page without content gets empty text. Requires spc, which
	 * setPage creates before sending message 3. Any exception is swallowed.
	 */
	private void setPageCaption(int position) {
		if (txtOn) {
			captionView.setVisibility(View.VISIBLE);
		} else {
			captionView.setVisibility(View.INVISIBLE);
		}
		try {
			if (!TextUtils.isEmpty(spList.get(position).getPageContent())) {
				String content = FileEncryUtil
						.DecryptTxt(new File(spList.get(position)
								.getPageContent()));
				captionView.moveToFirst(spc.getVoiceDura());
				captionView.setText(content);
				captionView.startScroll();
			} else {
				captionView.setText("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * An out-of-range position still updates Constants.curPageIndex and sends message 4, but
	 * starts no page. For a valid page, the messages are queued as 4, 3, optionally 7, then 10,
	 * and the handler runs them in that order after this returns.
	 */
	private void setPage(int position) {

		Log.v(Tag, "curPageIndex : " + position);
		Constants.curPageIndex = position;

		mHandler.sendEmptyMessage(4);

		if (spList != null && position >= 0 && position < spList.size()) {
			curPage = position;
			// One controller is created on the first page and then given each new page in turn.
			if (spc == null) {
				spc = new StoryPageController(getActivity());
			}
			spc.setStoryPage(spList.get(position));
			spc.setEventListener(this);
			spc.pageStart(this);

			mHandler.sendEmptyMessage(3);
			if (!isPageFirst && !isHD) {
				if (showstory_tip) {
					mHandler.sendEmptyMessage(7);
				}
				isPageFirst = true;
			}
			mHandler.sendEmptyMessage(10);
		}
	}

	/**
	 * Shows the device-specific backdrop, then the home image, taken from bmc or decrypted. Its
	 * bounds are read first. The image is decoded at full size only when both sides are smaller
	 * than the screen, otherwise at half size. For example, 1024x768 on a 1280x800 screen decodes
	 * as is, while 2048x1536 becomes 1024x768. homePath must have been set by buildPage.
	 */
	private void setHome() {
		/** 根据分辨率加载背景 */
		if (isPad()) {
			homeBg = BitmapUtils.setBgBitmap(getActivity(), flHome,
					R.drawable.klts_cpmb_ipad_01, mWidth, mHeight);
		} else {
			homeBg = BitmapUtils.setBgBitmap(getActivity(), flHome,
					R.drawable.klts_cpmb_sj_01, mWidth, mHeight);
		}

		flHome.setVisibility(View.VISIBLE);
		File homeFile = new File(homePath);
		BitmapFactory.Options opts = new BitmapFactory.Options();

		if (bmc.getBitmap(homeFile.getAbsolutePath()) != null) {
			ivHome.setImageBitmap(bmc.getBitmap(homeFile.getAbsolutePath()));
		} else {
			byte[] homeByte = FileEncryUtil.Decrypt(homeFile);
			if (homeByte != null) {
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(homeByte, 0, homeByte.length, opts);
				opts.inJustDecodeBounds = false;
				if (opts.outWidth < mWidth && opts.outHeight < mHeight)
					opts.inSampleSize = 1;
				else
					opts.inSampleSize = 2;
				bmHome = BitmapFactory.decodeStream(new ByteArrayInputStream(
						homeByte), null, opts);
				ivHome.setImageBitmap(bmHome);
				bmc.putBitmap(homeFile.getAbsolutePath(), bmHome);
			}
		}
		Log.v(Tag, " titlePath ------> " + titlePath);
		// The title image is decoded at half size in every case, reusing the options object from
		// the home image.
		if (titlePath != null) {
			File titleFile = new File(titlePath);
			byte[] titleByte = FileEncryUtil.Decrypt(titleFile);
			if (titleByte != null) {
				opts.inJustDecodeBounds = true;
				// 分别得到图片的原始宽高
				BitmapFactory
						.decodeByteArray(titleByte, 0, titleByte.length, opts);
				int widthScale = opts.outWidth / mWidth;
				int heightScale = opts.outHeight / mHeight;
				opts.inJustDecodeBounds = false;
				opts.inSampleSize = 2;
				bmTitle = BitmapFactory.decodeByteArray(titleByte, 0,
						titleByte.length, opts);
				ivTitle.setImageBitmap(bmTitle);
			}
		}
	}

	/**
	 * Decodes a raw resource at half size into mBgBitmap and sets it as the view's background.
	 * Each call replaces mBgBitmap.
	 */
	protected void setBgBitmap(View v, int resId) {
		InputStream is = getResources().openRawResource(resId);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inSampleSize = 2;
		mBgBitmap = BitmapFactory.decodeStream(is, null, options);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		v.setBackgroundDrawable(new BitmapDrawable(mBgBitmap));
	}

	/**
	 * Frees the cover bitmaps, shows the reading buttons, and picks the background and caption
	 * default: HD stories start with captions on, non-HD phones with captions off, and pads with
	 * captions on and the voice button hidden. It then starts page 0. The page provider is
	 * attached to CurlView only once.
	 */
	private void buildPageView() {
		if (bmTitle != null && !bmTitle.isRecycled()) {
			bmTitle.recycle();
			bmTitle = null;
			System.gc();
		}
		if (bmHome != null && !bmHome.isRecycled()) {
			bmHome.recycle();
			bmHome = null;
			System.gc();
		}
		getActivity().findViewById(R.id.sreading_btn_back).setVisibility(
				View.VISIBLE);
		getActivity().findViewById(R.id.sreading_br_share).setVisibility(
				View.VISIBLE);
		btnVoice.setVisibility(View.VISIBLE);
		if (isHD) {
			btnVoice.setBackgroundResource(R.drawable.sreading_txt);
			btnPageChange.setVisibility(View.INVISIBLE);
			txtOn = true;
			if (isPad()) {
				btnVoice.setVisibility(View.INVISIBLE);
				setBgBitmap(rlReading, R.drawable.sreading_normal_big_bg);
				rlReading.setFitsSystemWindows(true);
			} else {
				setBgBitmap(rlReading, R.drawable.sreading_hd_bg);
				rlReading.setFitsSystemWindows(true);
			}

		} else {
			btnPageChange.setVisibility(View.VISIBLE);
			txtOn = false;
			btnVoice.setBackgroundResource(R.drawable.sreading_no_txt);
			if (isPad()) {
				setBgBitmap(rlReading, R.drawable.sreading_normal_big_bg);
				rlReading.setFitsSystemWindows(true);
				btnVoice.setVisibility(View.INVISIBLE);
				txtOn = true;
			} else {
				setBgBitmap(rlReading, R.drawable.sreading_bg);
			}
		}
		setPage(0);
		if (titlePath != null) {
		}

		if (spProvider == null) {
			spProvider = new StoryPageProvider(getActivity(), spList);
			mFvc.setPageProvider(spProvider);
		}

	}

	/**
	 * Called by the controller when a page finishes, and acts only on non-HD stories with
	 * auto-page on. With 5 pages at index 3, the next index is 4 and 5 >= 5, so "rightpage" is
	 * posted. At index 4, 5 >= 6 fails, so on phones the captions are hidden instead.
	 */
	@Override
	public void playFinish() {
		if (!isHD) {
			if (pageChangeOn) {
				int nextPageIndex = mFvc.getCurrentIndex() + 1;
				if (spList.size() >= nextPageIndex + 1) {
					simulate_page(false);

				} else {
					if (!isPad()) {
						txtOn = false;
						btnVoice.setBackgroundResource(R.drawable.sreading_no_txt);
						captionView.setVisibility(View.GONE);
					}
				}
			}
		}

	}

	/* 开始动画效果 */
	protected void startAnimDrawable(AnimationDrawable animView) {
		animView.start();
	}

	/**
	 * Rotates the animated finger by 45 degrees per direction step: direction 1 gives 0°, 3 gives
	 * 90° and 8 gives 315°. It is drawn at 70% opacity and its animation starts at once.
	 */
	private View getFingerView(int fingerDirection) {
		ImageView iv = new ImageView(getActivity());
		iv.setAlpha(0.7f);
		iv.setBackgroundResource(R.anim.anim_finger);
		iv.setRotation((fingerDirection - 1) * 45);
		startAnimDrawable((AnimationDrawable) (iv.getBackground()));
		return iv;
	}

	/**
	 * Anchors the finger to the icon's top-left corner, offset by half the icon's size in CurlView
	 * pixels, minus all or half of the finger size depending on the direction. For direction 1
	 * with an icon width of 0.2 on a 1000-px CurlView, leftMargin is 0.2*1000/2 = 100 minus half
	 * the finger width. A direction outside 1 to 8 adds no rules.
	 */
	private void buildFingerParam(View v, View finger, Coordinate coor) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		switch (coor.getCoorDirection()) {
		case 1:
			lp.addRule(RelativeLayout.ALIGN_LEFT, v.getId());
			lp.addRule(RelativeLayout.ALIGN_TOP, v.getId());
			lp.topMargin = (int) (coor.getIconHeight() * mFvc.getHeight() / 2);
			lp.leftMargin = (int) ((coor.getIconWidth() * mFvc.getWidth()) / 2 - bmFinger
					.getWidth() / 2);
			break;
		case 2:
			lp.addRule(RelativeLayout.ALIGN_LEFT, v.getId());
			lp.addRule(RelativeLayout.ALIGN_TOP, v.getId());
			lp.leftMargin = (int) ((coor.getIconWidth() * mFvc.getWidth()) / 2 - bmFinger
					.getWidth());
			lp.topMargin = (int) (coor.getIconHeight() * mFvc.getHeight() / 2);
			break;
		case 3:
			lp.addRule(RelativeLayout.ALIGN_LEFT, v.getId());
			lp.addRule(RelativeLayout.ALIGN_TOP, v.getId());
			lp.leftMargin = (int) ((coor.getIconWidth() * mFvc.getWidth()) / 2 - bmFinger
					.getWidth());
			lp.topMargin = (int) (coor.getIconHeight() * mFvc.getHeight() / 2 - bmFinger
					.getHeight() / 2);
			break;
		case 4:
			lp.addRule(RelativeLayout.ALIGN_LEFT, v.getId());
			lp.addRule(RelativeLayout.ALIGN_TOP, v.getId());
			lp.leftMargin = (int) ((coor.getIconWidth() * mFvc.getWidth()) / 2 - bmFinger
					.getWidth());
			lp.topMargin = (int) ((coor.getIconHeight() * mFvc.getHeight()) / 2 - bmFinger
					.getHeight());
			break;
		case 5:
			lp.addRule(RelativeLayout.ALIGN_TOP, v.getId());
			lp.addRule(RelativeLayout.ALIGN_LEFT, v.getId());
			lp.leftMargin = (int) ((coor.getIconWidth() * mFvc.getWidth()) / 2 - bmFinger
					.getWidth() / 2);
			lp.topMargin = (int) ((coor.getIconHeight() * mFvc.getHeight()) / 2 - bmFinger
					.getHeight());
			break;
		case 6:
			lp.addRule(RelativeLayout.ALIGN_TOP, v.getId());
			lp.addRule(RelativeLayout.ALIGN_LEFT, v.getId());
			lp.leftMargin = (int) ((coor.getIconWidth() * mFvc.getWidth()) / 2);
			lp.topMargin = (int) ((coor.getIconHeight() * mFvc.getHeight()) / 2 - bmFinger
					.getHeight());
			break;
		case 7:
			lp.addRule(RelativeLayout.ALIGN_LEFT, v.getId());
			lp.addRule(RelativeLayout.ALIGN_TOP, v.getId());
			lp.topMargin = (int) (coor.getIconHeight() * mFvc.getHeight() / 2 - bmFinger
					.getHeight() / 2);
			lp.leftMargin = (int) (coor.getIconWidth() * mFvc.getWidth() / 2);
			break;
		case 8:
			lp.addRule(RelativeLayout.ALIGN_LEFT, v.getId());
			lp.addRule(RelativeLayout.ALIGN_TOP, v.getId());
			lp.topMargin = (int) (coor.getIconHeight() * mFvc.getHeight() / 2);
			lp.leftMargin = (int) (coor.getIconWidth() * mFvc.getWidth() / 2);
			break;
		}
		finger.setLayoutParams(lp);
	}

	/**
	 * Icon size and position are fractions of the CurlView size, shifted by its offset in the
	 * layout. For example, coorX 0.25 with width 800 and left 40 gives a leftMargin of 240. The
	 * generated id is what the finger's ALIGN rules in buildFingerParam refer to.
	 */
	@Override
	public void onAddEventTrigger(View v, Coordinate coor) {
		// 在页上增加事件图标
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				(int) (coor.getIconWidth() * mFvc.getWidth()),
				(int) (coor.getIconHeight() * mFvc.getHeight()));
		lp.leftMargin = (int) (coor.getCoorX() * mFvc.getWidth())
				+ mFvc.getLeft();
		lp.topMargin = (int) (coor.getCoorY() * mFvc.getHeight())
				+ mFvc.getTop();
		v.setLayoutParams(lp);
		v.setId(IdUtil.generateViewId());
		rlReading.addView(v);

		// 在事件图标旁边增加手指头
		int direction = coor.getCoorDirection();
		View fingerView = getFingerView(direction);
		buildFingerParam(v, fingerView, coor);

		rlReading.addView(fingerView);

		if (cacheViewList == null) {
			cacheViewList = new ArrayList<View>();
		}
		if (fingerViewList == null) {
			fingerViewList = new ArrayList<View>();
		}

		// Icons are kept so message 4 can remove them on the next page change. Fingers are kept
		// for onFingerDisappear.
		cacheViewList.add(v);
		fingerViewList.add(fingerView);
	}

	/**
	 * Re-sets CurlView to curPage so that it shows the page again.
	 */
	@Override
	public void doChangePic() {
		mFvc.setCurrentIndex(curPage);
	}

	/**
	 * Unlike setPageCaption, it rewinds the caption with a fixed 20000 instead of the voice
	 * duration.
	 */
	@Override
	public void doChangeContent(String nextContent) {
		captionView.moveToFirst(20000);
		captionView.setText(nextContent);
		captionView.startScroll();
	}

	/**
	 * Hides the fingers added since the last call and forgets them. Their icons stay until message
	 * 4.
	 */
	@Override
	public void onFingerDisappear() {
		for (View view : fingerViewList) {
			view.setVisibility(View.GONE);
		}
		fingerViewList.clear();
	}

	/**
	 * Leaves CurlView untouched and only posts "leftpage" (true) or "rightpage" (false) on
	 * EventBus. playFinish passes false.
	 */
	private void simulate_page(boolean isadd) {

		if (isadd) {
			EventBus.getDefault().post(
					new IntentEventFrag(1, "leftpage"));

		} else {
			EventBus.getDefault().post(
					new IntentEventFrag(1, "rightpage"));
		}

	}

	/**
	 * 内部类
	 */
	private class SizeChangedObserver implements CurlView.SizeChangedObserver {
		/**
		 * Runs on every size change of CurlView, so single-page mode and zero margins are applied
		 * again each time.
		 */
		@Override
		public void onSizeChanged(int w, int h) {
			mFvc.setViewMode(CurlView.SHOW_ONE_PAGE); // single page mode
			mFvc.setMargins(0f, 0f, 0f, 0f);
		}
	}

	/**
	 * Wraps the TextureView's SurfaceTexture. It is created in onSurfaceTextureAvailable, handed
	 * to the first MediaPlayer in play, and released in onSurfaceTextureDestroyed.
	 */
	private Surface surf = null;
	IntentFilter filter = new IntentFilter("com.select.result");
	MyReceiver myreceiver = new MyReceiver();

	/**
	 * Adds the video and navigation actions that MyReceiver handles to the filter, and keeps the
	 * TextureView hidden until a video is prepared.
	 */
	private void init_movie() {
		filter.addAction("Actionup_GetScreenshot");
		filter.addAction("Actiondown_GetScreenshot");
		filter.addAction("Actionpage_GetScreenshot");
		filter.addAction("prepare_video");
		filter.addAction("end_video");
		filter.addAction("show_picture");
		filter.addAction("Actionup_Canpage");
		mTextureView.setSurfaceTextureListener(this);
		mTextureView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Looks up Constants.VideoMap with the page index as a string key, for example "3". No entry
	 * means this page has no video. The path is kept in localpath. While isInit is true, no frame
	 * has been drawn yet, so playback is left to onSurfaceTextureAvailable.
	 */
	private void prepare_video() {

		try {
			if (Constants.VideoMap.get(Constants.curPageIndex + "") == null) {
				return;
			}
			localpath = Constants.VideoMap.get(Constants.curPageIndex + "")
					.toString();

		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		if (localpath != null) {
			mTextureView.setVisibility(View.VISIBLE);

			Log.v(Tag, " ---------- 已经翻页---------   ");
			is3gpplaying = 0;
			if (!isInit)
				play(localpath);
		}
	}

	// 播放器 *********************************************************************************

	private MediaPlayer mMediaPlayer;
	private boolean mIsVideoSizeKnown = false;
	private boolean mIsVideoReadyToBePlayed = false;
	private long is3gpplaying = 0;

	private int mVideoWidth;

	private int mVideoHeight;

	private ScheduledExecutorService scheduledThreadPool = Executors.newScheduledThreadPool(2);

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e(Tag, "------------------MediaPlayer   onError     " + what + "      " + extra);
		return false;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	/**
	 * Playback starts as soon as preparation finishes.
	 */
	@Override
	public void onPrepared(MediaPlayer mediaplayer) {
		Log.d(Tag, "onPrepared called");
		mIsVideoReadyToBePlayed = true;
		if (mIsVideoReadyToBePlayed) {
			startVideoPlayback();
		}

	}

	/**
	 * Video path of the current page. It is empty until prepare_video finds one, and
	 * onSurfaceTextureAvailable plays whatever it holds.
	 */
	String localpath = "";

	/**
	 * The first call creates the player on surf. Later calls stop and reset the same player, load
	 * the new path, hide the TextureView, and show it again through message 12 after 600 ms. Both
	 * paths prepare asynchronously and rely on onPrepared to start.
	 */
	private void play(String path) {
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
			try {
				mMediaPlayer.setDataSource(path);
				mMediaPlayer.setSurface(surf);
				mMediaPlayer.prepareAsync();
				mMediaPlayer.setOnBufferingUpdateListener(this);
				mMediaPlayer.setOnCompletionListener(this);
				mMediaPlayer.setOnPreparedListener(this);
				getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			mTextureView.setVisibility(View.INVISIBLE);
			mMediaPlayer.stop();
			mMediaPlayer.reset();
			try {
				mMediaPlayer.setDataSource(path);
				mMediaPlayer.prepareAsync();
			} catch (IOException e) {
				e.printStackTrace();
			}
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage(12);
				}
			}, 600);
		}
	}

	/**
	 * The Surface is built only once per texture. isInit is set so that prepare_video defers to
	 * this call until the first frame arrives.
	 */
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture,
			int width, int height) {
		Log.v(Tag, "onSurfaceTextureAvailable-------->");
		doCleanUp();
		if (surf == null) {
			surf = new Surface(surfaceTexture);
		}
		isInit = true;
		play(localpath);

	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
			int height) {

	}

	/**
	 * Releases the player before its Surface so that it no longer draws into a released Surface.
	 */
	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		Log.v(Tag, "onSurfaceTextureDestroyed-------->");
		releaseMediaPlayer();
		doCleanUp();
		if (surf != null) {
			surf.release();
			surf = null;
		}

		// Returning true leaves releasing the SurfaceTexture to the TextureView.
		return true;
	}

	/**
	 * Starts true and is cleared by the first frame update. It decides whether prepare_video calls
	 * play itself.
	 */
	private boolean isInit = true;

	/**
	 * Each new frame clears isInit and records the playback position through getScreenshot.
	 */
	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		isInit = false;
		getScreenshot();

	}

	private boolean isPlayfinished = false;

	/**
	 * Once set, an Actionup_GetScreenshot broadcast no longer restarts the player.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		isPlayfinished = true;

	}

	/**
	 * Setting the field to null makes the next play call create a new player.
	 */
	private void releaseMediaPlayer() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	/**
	 * Clears the video size and readiness flags. It runs on destroy, on pause, and whenever a
	 * surface appears or goes away.
	 */
	private void doCleanUp() {
		mVideoWidth = 0;
		mVideoHeight = 0;
		mIsVideoReadyToBePlayed = false;
		mIsVideoSizeKnown = false;
	}

	private void startVideoPlayback() {
		Log.v(Tag, "startVideoPlayback");
		mMediaPlayer.start();
	}

	@Override
	public void onPause() {
		super.onPause();

		// The share panel over the reader does not pause it, but sharing from the panel to another
		// app does. While the panel is up, teardown is skipped, so reading continues underneath.
		if (click_share && getFragmentManager().findFragmentById(R.id.content2) instanceof shareFrag) {
			return;
		}
		// Any other pause releases the player and, unless the screen is already being popped,
		// posts "return", which leaves the reading screen.
		releaseMediaPlayer();
		doCleanUp();

		scheduledThreadPool.shutdown();

		if (!isRemoving())
		EventBus.getDefault().post(new IntentEventFrag(1, "return"));
	}

	/**
	 * Stores the player's current position in Constants.Current_video_position. Without a player
	 * it does nothing.
	 */
	public void getScreenshot() {
		if (mMediaPlayer != null) {

			Constants.Current_video_position = mMediaPlayer
					.getCurrentPosition();

		}

	}

	private boolean isClick_pause = false;

	/**
	 * Receives the actions registered in initData with the filter built by init_movie. The
	 * broadcasts arrive on the main thread, so they can touch the views and the player directly.
	 */
	public class MyReceiver extends BroadcastReceiver {
		// 重写广播接收器类从而达到可以接收到广播的效果
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.select.result".equals(action)) {
				ViewInject.toast("您的选择有误!");
			} else if ("Actiondown_GetScreenshot".equals(action)) {
			} else if ("Actionup_GetScreenshot".equals(action)) {
				// Resumes the paused video unless it has already played to the end.
				if (mMediaPlayer != null && !isPlayfinished) {
					mMediaPlayer.start();
					isClick_pause = false;
				}
			} else if ("Actionpage_GetScreenshot".equals(action)) {
				mTextureView.setVisibility(View.INVISIBLE);
			} else if ("prepare_video".equals(action)) {
				// Acts only when the pageindex extra matches the page on screen, so a broadcast
				// for another page is ignored. A missing extra reads as -1.
				if (intent.getIntExtra("pageindex", -1) == Constants.curPageIndex)
					prepare_video();
			} else if ("end_video".equals(action)) {
				// end_video and show_picture both hide the video and pause it if it is playing.
				mTextureView.setVisibility(View.INVISIBLE);
				if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
					mMediaPlayer.pause();
				}
			} else if ("show_picture".equals(action)) {
				mTextureView.setVisibility(View.INVISIBLE);
				if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
					mMediaPlayer.pause();
				}
			} else if ("OccurClickEvent".equals(action)) {
			} else if ("Actionup_Canpage".equals(action)) {
				if (intent.getBooleanExtra("topage_next", false)) {

				} else if (intent.getBooleanExtra("topage_last", false)) {

				}
			}
		}
	}

}
