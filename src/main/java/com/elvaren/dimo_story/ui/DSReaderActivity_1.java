/*
 * Reader screen that unpacks a downloaded story, turns each page folder into a StoryPage, and
 * shows the pages in a CurlView with narration, scrolling captions, tap triggers and an optional
 * video layer. initData loads the story record, then a background thread runs initRes and
 * buildPage and reports back to mHandler; the main thread then shows either a home cover (setHome,
 * left via the start button) or the pages directly (buildPageView). Every page change goes through
 * setPage, which drives a shared StoryPageController and posts handler messages for captions,
 * trigger cleanup and video. Video plays through a MediaPlayer on a TextureView surface and is
 * also steered by broadcasts to MyReceiver.
 */
package com.elvaren.dimo_story.ui;

import android.annotation.SuppressLint;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elvaren.dimo_story.utils.WindowInstrumentation;
import com.robotium.solo.Solo;
import com.zdimo_story.R;
import com.elvaren.dimo_story.Constants;
import com.elvaren.dimo_story.DSBaseActivity;
import com.elvaren.dimo_story.adapter.StoryPageProvider;
import com.elvaren.dimo_story.bean.Coordinate;
import com.elvaren.dimo_story.bean.EventSource;
import com.elvaren.dimo_story.bean.Story;
import com.elvaren.dimo_story.bean.StoryPage;
import com.elvaren.dimo_story.db.DaoHelper;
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.zip.ZipException;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.kymjs.kjframe.bitmap.BitmapMemoryCache;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.CipherUtils;

/**
 * 阅读界面
 * isHd 是否是高清
 * show_story_tip 是否第一次进入阅读
 *
 */
@SuppressLint("InflateParams")
public class DSReaderActivity_1 extends DSBaseActivity implements MediaPlayer.OnBufferingUpdateListener,MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener,
		 MediaPlayer.OnPreparedListener , TextureView.SurfaceTextureListener,StoryPageController.EventTrigger, StoryPageController.ISpcPlayFinishListener {

	/**
	 * Page-curl view showing the story pages; its page-change callback feeds setPage, and its size
	 * and position scale every trigger and finger overlay.
	 */
	private CurlView mFvc;
	private RelativeLayout rlReading;
	RelativeLayout rootRelativeLayout;
	private ImageView ivHome, ivTitle;
	private LongClickScrollView captionView;
	private Button btnVoice, btnStart, btnPageChange;

	private BitmapMemoryCache bmc;
	private Story mSt;
	private File mFile;
	private String titlePath, homePath;
	/**
	 * Read only in initData to choose between showing the tip image (message 5) and restarting
	 * playback (message 6); on a fresh instance it is still true.
	 */
	private boolean show_story_tip=true;
	private ProgressDialog pDlg;
	private FrameLayout flHome;
	private List<StoryPage> spList;
	/**
	 * Index into the sorted spList; kept in step with the CurlView by its page-change listener and
	 * by setPage.
	 */
	private int curPage = 0; // 当前页码
	/**
	 * Set after the first non-HD page start so the tip pause (message 7) fires at most once per
	 * activity.
	 */
	private boolean isPageFirst = false;
	
	
	private boolean voiceOn = true;
	private StoryPageProvider spProvider;
	private StoryPageController spc;
	private Bitmap bmFinger, homeBg, tipsBm = null; //手指, home背景图片, 阅读的tips图片
	private int fingerW, fingerH;
	private Bitmap bmTitle, bmHome;
	private String storyId;
	

	private int mOldPosition = 0;
	private String Tag = "alpha1";

	private List<View> fingerViewList;
	private List<View> cacheViewList;
	
	/**
	* 阅读故事第一次加载页面出现的图片
	* 某页动态故事  出现 再次进来 变不可见
	*/
	private 	ImageView first_start_back;

	/**
	 * Main-thread dispatcher: 1 loading succeeded, 2 loading failed, 3 show captions, 4
	 * page-change cleanup, 5/6 show or dismiss the tip image, 7 pause narration, 10 prepare video,
	 * 12 reveal the video surface. Messages are handled in the order posted, so a caller can rely
	 * on their sequence.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Sent by the loader thread once initRes and buildPage both succeeded; showstory_tip
			// may have been cleared by buildPage if page_1 holds a video, in which case the tip
			// image is hidden instead of loaded.
			case 1:
				if (pDlg != null && pDlg.isShowing()) {
					pDlg.dismiss();
				}
				mFvc.setVisibility(View.VISIBLE);
				if(!showstory_tip){
					Log.v(Tag, "动态 故事  ");
					first_start_back.setVisibility(View.INVISIBLE);
				}else{
					if(!isHD){
						if (isPad()) {
							tipsBm = BitmapUtils.setBgBitmap(DSReaderActivity_1.this, first_start_back,
									R.drawable.story_tip_pad, mWidth, mHeight);
						}else{
							tipsBm = BitmapUtils.setBgBitmap(DSReaderActivity_1.this, first_start_back,
									R.drawable.story_tip_phone, 10, mHeight);
						}
					}
				}
				
				// HD stories open on the home cover and wait for the start button; others go
				// straight to the pages.
				if (isHD) { // 进入Home页面
					setHome();
				} else { // 没有Home页面
					flHome.setVisibility(View.GONE);
					buildPageView();
				}
				break;
			case 2:
				if (pDlg != null && pDlg.isShowing()) {
					pDlg.dismiss();
				}
				initFail();
				break;
			case 3:
				setPageCaption(curPage);
				break;
			// Posted by setPage before the new page's caption (3) and video (10) messages. For
			// non-HD stories, reaching page index 1 forces captions on and reaching the last page
			// hides them on phones; trigger views from the previous page are then hidden and
			// forgotten.
			case 4:
				if(!isHD){
					if(curPage==1){
						txtOn=true;
						btnVoice.setBackgroundResource(R.drawable.sreading_txt);
						captionView.setVisibility(View.VISIBLE);
					}else if(curPage + 1 == spList.size()){
						if(!isPad()){//平板上不自动隐藏
							txtOn=false;
							btnVoice.setBackgroundResource(R.drawable.sreading_no_txt);
							captionView.setVisibility(View.GONE);
						}
					}
				}
				
				if(cacheViewList != null){
					for (View v : cacheViewList) {
						v.setVisibility(View.GONE);
					}
					cacheViewList.clear();
				}
				
				break;
				
			case 5:
				first_start_back.setVisibility(View.VISIBLE);
				break;
			// Dismissing the tip restarts narration; while the tip is shown (first reading) it
			// restarts from position 0, otherwise it resumes where it was paused.
			case 6:
				first_start_back.setVisibility(View.INVISIBLE);
				if(spc != null){
						if(showstory_tip){//第一次阅读故事
							spc.restart(0);
						}else{
							spc.restart();//动态故事
						}
				}
				break;
			case 7:
				if(spc != null){//短时暂停 阅读提示音
					spc.pause();
				}
				break;
			case 12:
				mTextureView.setVisibility(View.VISIBLE);
			
				break;
			case 10:
				prepare_video();
				break;	
			default:
				break;
			}
		};
	};
	/**
	 * Set only when onStop pauses the controller, so onResume restarts only playback it paused
	 * itself.
	 */
	private boolean voicePause = false;
	private boolean txtOn = true;
	private boolean pageChangeOn = true;
	/**
	 * Set in initData when the stored story's getIsHD() returns 0; decides home cover, background
	 * choice, caption defaults and whether auto page turning runs.
	 */
	private boolean isHD = false;
	private boolean isDT = false;
	/**
	 * Cleared by buildPage when page_1 contains a video; read by messages 1, 6 and setPage to skip
	 * the tip flow for such stories.
	 */
	private boolean showstory_tip=true;
	/**
	 * Set by the share button so the next onPause does not tear the reader down.
	 */
	private boolean click_share= false;

	/**
	 * Actions are added to this filter by init_movie before initData registers the receiver, so
	 * the registration picks them all up.
	 */
	IntentFilter filter = new IntentFilter("com.select.result");
	MyReceiver myreceiver = new MyReceiver();
	Instrumentation instrumentation = new WindowInstrumentation(this);
	/**
	 * Solo injects the motion events simulate_page uses for automatic page turns; it is finalized
	 * in onDestroy.
	 */
	Solo solo = new Solo(instrumentation, DSReaderActivity_1.this);
	/**
	 * Runs simulate_page drags off the main thread; shut down in onDestroy so pending drags are
	 * dropped.
	 */
	ExecutorService FixedThreadExecutor = Executors.newFixedThreadPool(3);
	

	@Override
	protected void onStop() {
		super.onStop();

		if (spc != null) {
			spc.pause();
			voicePause = true;
		}

		System.gc();
	}

	/**
	 * Restarts narration paused by onStop and broadcasts playstatus false so other sound playback
	 * stops while reading.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (spc != null && voicePause) {
			spc.restart();
			voicePause = false;
			Log.v(Tag, "play   onResume");
		}
		
		//通知其他播放切断
		Intent playIntent = new Intent("halin.background.sound");
		playIntent.putExtra("playstatus", false);
		sendBroadcast(playIntent);
		
		captionView.makeResume();
		
	}

	/**
	 * Stops narration, recycles every loaded bitmap and detaches them from their views, releases
	 * the video player, then shuts down the drag executor and unregisters the receiver registered
	 * in initData.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("beta", "ondesdroy");
		if (spc != null) {
			spc.stop();
		}
		if (bmTitle != null) {
			if (!bmTitle.isRecycled()) {
				bmTitle.recycle();
			}
		}
		if (bmHome != null) {
			if (!bmHome.isRecycled()) {
				bmHome.recycle();
			}
		}
		if (homeBg != null) {
			if (!homeBg.isRecycled()) {
				homeBg.recycle();
			}
		}
		if (tipsBm != null) {
			if (!tipsBm.isRecycled()) {
				tipsBm.recycle();
			}
		}
		rlReading.setBackgroundResource( 0);
		ivHome.setImageBitmap(null);
		ivTitle.setImageBitmap(null);
		
		
		 releaseMediaPlayer();
		 doCleanUp();
		try {
			solo.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		FixedThreadExecutor.shutdownNow();
		unregisterReceiver(myreceiver);
		Constants.output = null;
	}

	/**
	 * Looks up the story by id and current user, then posts the tip message before starting the
	 * loader thread, so message 5 or 6 is handled first; spc is still null then, so message 6 only
	 * hides the tip image here.
	 */
	@Override
	public void initData() {
		super.initData();
		bmc = new BitmapMemoryCache();

		// A quote in the id is doubled inside the SQL literal, e.g. a'b becomes a''b.
		storyId = getIntent().getStringExtra("story_id");
		if (!TextUtils.isEmpty(storyId) && mApp.getRuInfo() != null) {
			List<Story> dbStList = (List<Story>) DaoHelper.getInstance().queryByConditions(
					"storyId = '" + storyId.replace("'", "''") + "' and userId ='"
							+ mApp.getRuInfo().getMailBox() + "'", Story.class);
			if (dbStList.size() > 0) {
				mSt = dbStList.get(0);
			}
		}
		if (mSt != null && mSt.getIsHD() == 0) {
			isHD = true;
		}
		if (!isHD) {
			// On a fresh instance show_story_tip is still true, so a non-HD story first shows the
			// tip image.
			if(show_story_tip){
				mHandler.sendEmptyMessage(5);
				show_story_tip =false;//改为非第一次进去
			}else{
				mHandler.sendEmptyMessage(6);
			}
		}else{
			mHandler.sendEmptyMessage(6);//加载声音
		}
	
			
		pDlg = ViewInject.getprogress(this, "正在载入资源,请稍后...", false);

		new Thread() {
			@Override
			public void run() {
				// initRes runs first because buildPage reads the mFile it sets; the && skips
				// buildPage if it fails, and either failure ends in message 2.
				if (initRes() && buildPage()) {
					mHandler.sendEmptyMessage(1);
				} else {
					mHandler.sendEmptyMessage(2);
				}
			}
		}.start();

		// Decoded only to read the finger image size; the pixels are freed at once.
		bmFinger = BitmapFactory.decodeResource(getResources(),
				R.drawable.sreading_finger_pressed);
		fingerW = bmFinger.getWidth();
		fingerH = bmFinger.getHeight();
		bmFinger.recycle();
		
		init_movie();
		registerReceiver(myreceiver, filter);
	}

	/**
	 * Called on load failure: deletes the downloaded zip, the unpacked resource folder and the
	 * database row so the story must be downloaded again, then closes the reader. With no story or
	 * zip path it only finishes.
	 */
	private void initFail() {
		if (mSt != null && !TextUtils.isEmpty(mSt.getZipFilePath())) {
			File md5zipFile = new File(mSt.getZipFilePath());
			if (md5zipFile != null && md5zipFile.exists()) {
				md5zipFile.delete();
			}
			File resFile = TextUtils.isEmpty(mSt.getResFilePath()) ? null : new File(mSt.getResFilePath());
			if (resFile != null && resFile.exists()) {
				FileUtil.deleteFile(resFile);
			}
			ViewInject.toast("资源载入失败,请重新下载!");
			DaoHelper.getInstance().delete(Story.class,
					"storyId = ?", String.valueOf(mSt.getStoryId()));
		}
		finish();
	}

	/**
	 * Picks the pad or phone layout before any findViewById call; the tip image is wired here
	 * because initWidget does not look it up.
	 */
	@Override
	public void setRootView() {
		super.setRootView();
		if( isPad()){
			setContentView(R.layout.aty_sreading_pad);
		}else{
			setContentView(R.layout.aty_sreading_1);
		}
	
		enterLightsOutMode(getWindow());
		rootRelativeLayout=(RelativeLayout) findViewById(R.id.rl_sreading);
		
		//判断是否第一次进入阅读
		first_start_back = (ImageView)findViewById(R.id.first_start_back);
		first_start_back.setOnClickListener(this);

	}
	
   /**
    * Replaces the window's system UI visibility with the fullscreen flag alone, clearing any other
    * flags set there.
    */
   public static void enterLightsOutMode(Window window) {  
       WindowManager.LayoutParams params = window.getAttributes();  
       params.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN;  
       window.setAttributes(params);  
   }  

	@Override
	public void initWidget() {
		super.initWidget();

		btnVoice = (Button) findViewById(R.id.sreading_btn_voice);
		btnPageChange = (Button) findViewById(R.id.sreading_btn_page_change);

		findViewById(R.id.sreading_btn_back).setOnClickListener(this);
		findViewById(R.id.sreading_br_share).setOnClickListener(this);
		btnVoice.setOnClickListener(this);
		btnPageChange.setOnClickListener(this);
		mFvc = (CurlView) findViewById(R.id.sreading_fvc);
		captionView = (LongClickScrollView) findViewById(R.id.sreading_caption);
		
		ivTitle = (ImageView) findViewById(R.id.sreading_iv_title);
		rlReading=(RelativeLayout) findViewById(R.id.rl_sreading);
		rlReading.setFitsSystemWindows(true);
		flHome = (FrameLayout) findViewById(R.id.sreading_fl_home);
		btnStart = (Button) findViewById(R.id.sreading_btn_start);
		ivHome = (ImageView) findViewById(R.id.sreading_iv_home);
		btnStart.setOnClickListener(this);
		

		// Page index, left-page rendering, 300 ms curl animation and no curl past the last page
		// are set before any provider is attached.
		mFvc.setSizeChangedObserver(new SizeChangedObserver());
		mFvc.setCurrentIndex(curPage);
		mFvc.setRenderLeftPage(true);
		mFvc.setAnimDuration(300);
		mFvc.setAllowLastPageCurl(false);
		mFvc.setFitsSystemWindows(true);
		mFvc.setOnPageChangeListener(new CurlView.OnPageChangeListener() {
			@Override
			public void onPageChanged(int curPageIndex) {
				curPage=curPageIndex;
				if(!isFinishing()){
					setPage(curPageIndex);
				}else{
					return;
				}
			}
		});
	}

	/**
	 * Click handler for all buttons registered in setRootView and initWidget.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		// Frees the home and title bitmaps before finishStory stops narration and closes the
		// screen.
		case R.id.sreading_btn_back:
			if (bmTitle != null) {
				if (!bmTitle.isRecycled()) {
					bmTitle.recycle();
				}
			}
			if (bmHome != null) {
				if (!bmHome.isRecycled()) {
					bmHome.recycle();
				}
			}
			if (homeBg != null) {
				if (!homeBg.isRecycled()) {
					homeBg.recycle();
				}
			}
			finishStory();
			break;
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
		// click_share lets the onPause caused by opening the share screen pass without finishing
		// this activity.
		case R.id.sreading_br_share:
			click_share = true;
			Bundle mBundle = new Bundle();
			mBundle.putBoolean("sound", false);
			mBundle.putString("bookRack","2");
			mBundle.putString("bookName",mSt.getStoryName());
			showActivity(DSReaderActivity_1.this,DSShareActivity.class,mBundle);
			break;
		// Toggles pageChangeOn, which playFinish checks before turning the page automatically.
		case R.id.sreading_btn_page_change:
			if (pageChangeOn) {
				pageChangeOn = false;
				btnPageChange.setBackgroundResource(R.drawable.page_change_2);
				
				Toast toast = Toast.makeText(getApplicationContext(), "关闭自动翻页",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				pageChangeOn = true;
				btnPageChange.setBackgroundResource(R.drawable.page_change_1);
				
				Toast toast = Toast.makeText(getApplicationContext(), " 打开自动翻页",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			break;
		case R.id.first_start_back:
			Log.v("alpha", "first_start_back onclick");
			mHandler.sendEmptyMessage(6);
			break;
		// Removes the home cover from the layout for good, frees its images and builds the reading
		// pages.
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

	@SuppressWarnings("deprecation")
	private void finishStory() {
		spc.stop();
		finish();
	}

	/**
	 * Resolves mFile to an unpacked story folder. With no resource path, a zip is produced from
	 * the stored zip path first. A resource path ending in .zip is unpacked to the story
	 * directory, then the record is saved with state 3 and the folder path and the zip is deleted;
	 * any other path is used as the folder as is. Returns false when no folder results or
	 * unzipping throws.
	 */
	private boolean initRes() {
		boolean success = false;
		if (mSt != null) {
			if (TextUtils.isEmpty(mSt.getResFilePath())) { // 没有res目录
				if (TextUtils.isEmpty(mSt.getZipFilePath())) {
					return false;
				} else {
					File outFile = FileEncryUtil.getZipFile(
							mSt.getZipFilePath(), Constants.S_ZIP_PATH,
							mSt.getStoryId() + ".zip");
					if (outFile == null){
						return false;
					}else{
						mSt.setResFilePath(outFile.getAbsolutePath());
					}
				}
			}

			if (!TextUtils.isEmpty(mSt.getResFilePath())
					&& mSt.getResFilePath().endsWith(".zip")) {
				try {
					File zipFile = new File(mSt.getResFilePath());
					mFile = AssetsZipUtils.upZipFile(zipFile,
							Constants.S_STORY_PATH);// 解压文件
					if (mFile != null) {
						mSt.setState(3);
						mSt.setResFilePath(mFile.getAbsolutePath());
						Log.e(Tag, "mSt.setResFilePath   "+mFile.getAbsolutePath());
						DaoHelper.getInstance().update(
								mSt,
								"storyId = '" + mSt.getStoryId()
										+ "' and userId = '"
										+ mApp.getRuInfo().getMailBox() + "'");
						FileUtil.deleteFile(new File(mSt.getZipFilePath()));
						success = true;
					}
				} catch (ZipException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else { // 直接拿到的就是一个文件夹
				mFile = new File(mSt.getResFilePath());
				Log.e(Tag, "mSt.getResFilePath() "+mSt.getResFilePath());
				success = true;
			}
		}
		return success;
	}

	/**
	 * Decrypts a page's event XML fully into memory and parses it with SAX; any exception yields
	 * null, so that page gets a null source list.
	 */
	private List<EventSource> parseEventXml(String filePath) {
		EventSourceParser parser = new EventSourceParser();
		try {
			File xmlFile = new File(filePath);
			byte[] xmlByte = FileEncryUtil.Decrypt(xmlFile);
			InputStream inStream = new ByteArrayInputStream(xmlByte);
			
			SAXParserFactory spf = SAXParserFactory.newInstance();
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
	 * Each subfolder of mFile becomes one StoryPage; each file inside is recognised by comparing
	 * its name, after the prefix, with the hash of a known logical name. Paths are stored under
	 * the logical name (e.g. page folder plus /pic.jpg), not the on-disk name. Top-level files set
	 * the title or home path, and any other top-level file sets homePath to home.png. Returns
	 * false when there is no folder or no page.
	 */
	private boolean buildPage() {
		boolean success = false;
		if (mFile != null && mFile.isDirectory()) {
			spList = new ArrayList<StoryPage>();// 页数集合
			for (File f : mFile.listFiles()) {// 页数
				if (f.isDirectory()) {// 是一页
					StoryPage sp = new StoryPage(); // 保存这一页内容
					String pagePath = f.getAbsolutePath();
					sp.setPageId(pagePath);
					for (File ff : f.listFiles()) { // 页数里的文件
						if (ff.isFile()) {
							// On-disk names carry the "ELVAREN_" prefix followed by the hash of the
							// logical name; dropping the prefix leaves the hash to compare.
							String path = ff.getName().substring(FileEncryUtil.ENCRY_PRE.length(), ff.getName().length());
							if (CipherUtils.md5("bgmusic.mp3").equals(path)) { // page的背景音乐
								sp.setBgmusicPath(pagePath + "/bgmusic.mp3");
								
							} else if (CipherUtils.md5("content.txt")
									.equals(path)) {// page的内容
								sp.setPageContent(pagePath + "/content.txt");
								
							} else if (CipherUtils.md5("pic.jpg").equals(path)) {// page的图片
								sp.setPicPath(pagePath + "/pic.jpg");

							} else if (CipherUtils.md5("pic.3gp").equals(path)) {// 视频
								sp.setVideoPath(pagePath + "/pic.3gp");
								// Only the folder named page_1 affects the tip flow; a video on
								// any other page does not.
								if(sp.getVideoPath().contains("page_1/pic.3gp")){
									showstory_tip=false;//如果是第一页有视频,不显示 提示窗口,第一次进入第一页播放音频
								}
								
							} else if (CipherUtils.md5("pic.png").equals(path)) {// page的图片
								sp.setPicPath(pagePath + "/pic.png");

							} else if (CipherUtils.md5("voice.mp3").equals(path)) {// page的语音
								sp.setVoicePath(pagePath + "/voice.mp3");
							} else if (CipherUtils.md5("event.xml").equals(path)) {// page的事件
								sp.setSourceList(parseEventXml(pagePath+ "/event.xml"));
							}

						}
					}
					spList.add(sp);
				} else {
					if (("ELVAREN_" + CipherUtils.md5("title.jpg")).equals(f
							.getName())) {// 标题的图片
						titlePath = mFile.getAbsolutePath() + "/title.jpg";
					} else if (("ELVAREN_" + CipherUtils.md5("title.png")).equals(f
							.getName())) {// 标题的图片
						titlePath = mFile.getAbsolutePath() + "/title.png";
					} else if (("ELVAREN_" + CipherUtils.md5("home.jpg")).equals(f
							.getName())) {// Home的图片
						homePath = mFile.getAbsolutePath() + "/home.jpg";
					} else { // Home的图片
						homePath = mFile.getAbsolutePath() + "/home.png";
					}
				}
			}

			// A folder without pages gives a failed load, which leads to initFail.
			if (spList.size() == 0) {
				mFile.delete();
			} else {
				// Orders pages by the number after "page_", so page_2 precedes page_10 where
				// string order would not; a name without "page_" counts as 0.
				Collections.sort(spList, new Comparator<StoryPage>() {
					@Override
					public int compare(StoryPage lhs, StoryPage rhs) {
						int flag = 0;

						String pageId_1 = lhs.getPageId();
						String pageId_2 = rhs.getPageId();
						try {
							int p1=0,p2=0;
							if(pageId_1.contains("page_")){
								p1 = Integer.parseInt(pageId_1.split("page_")[1]);
							}
							
							if(pageId_2.contains("page_")){
								p2 = Integer.parseInt(pageId_2.split("page_")[1]);
							}
							if (p1 < p2)
								flag = -1;
							else
								flag = 1;
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						return flag;
					}
				});
				success = true;
			}
		}

		return success;
	}

	/**
	 * Decrypts the page text and starts the caption scroll over the controller's narration
	 * duration, so spc must already hold this page; setPage creates it before posting message 3.
	 * Errors leave the previous text.
	 */
	@SuppressWarnings("deprecation")
	private void setPageCaption(final int position) {
		if (txtOn) {
			captionView.setVisibility(View.VISIBLE);
		} else {
			captionView.setVisibility(View.INVISIBLE);
		}
		try {
			if (!TextUtils.isEmpty(spList.get(position).getPageContent())) {
				String content = FileEncryUtil.DecryptTxt(new File(spList
						.get(position).getPageContent()));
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
	 * Entry point for showing a page. Publishes the index in Constants.curPageIndex for
	 * prepare_video and the receiver, starts the shared controller on the page, then posts caption
	 * (3), one-time tip pause (7) and video (10) messages. Out-of-range indexes return after only
	 * the index update and cleanup message.
	 */
	private void setPage(final int position) {//初始化view
		Log.v(Tag, "curPageIndex : "+position);
		Constants.curPageIndex=position;
		mHandler.sendEmptyMessage(4);
		if (spList == null){
			return;
		}
		if (position < 0 || position >= spList.size()){
			return;
		}
		curPage = position;
		if (spc == null)
			spc = new StoryPageController(this);
		
		if(!isFinishing()){
			spc.setStoryPage(spList.get(position));
			spc.setEventListener(this);
			spc.pageStart(this);
			
			mHandler.sendEmptyMessage(3);
			if (!isPageFirst) {
					if (!isHD) {// 非高清故事进入阅读,进入新手引导
						if (showstory_tip) {//显示阅读提示时暂停
							mHandler.sendEmptyMessage(7);
						}
						isPageFirst = true;
					}
			}
			mHandler.sendEmptyMessage(10);
		}else{
			return;
		}
		
	}

	/**
	 * Sets the cover background, then decodes the home image, which is cached by path in bmc so
	 * later calls reuse it. The home image is halved when either side reaches the screen size,
	 * e.g. 2048x1536 on a 1920x1080 screen decodes at 1024x768; the title image is always halved.
	 */
	private void setHome() {
		if (isPad()) {
			homeBg = BitmapUtils.setBgBitmap(this, flHome,
					R.drawable.klts_cpmb_ipad_01, mWidth, mHeight);
		} else {
			homeBg = BitmapUtils.setBgBitmap(this, flHome,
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
				if (opts.outWidth >= mWidth || opts.outHeight >= mHeight) {
					opts.inSampleSize = 2;
				} else {
					opts.inSampleSize = 1;
				}
				bmHome = BitmapFactory.decodeStream(
						new ByteArrayInputStream(homeByte), null, opts);
				ivHome.setImageBitmap(bmHome);
				bmc.putBitmap(homeFile.getAbsolutePath(), bmHome);
				homeByte = null;
			}
		}
		
		Log.v(Tag, " titlePath ------> "+titlePath);
		if (titlePath != null) {
			File titleFile = new File(titlePath);
			byte[] titleByte = FileEncryUtil.Decrypt(titleFile);
			if (titleByte != null) {
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(titleByte, 0, titleByte.length,
						opts);
				int widthScale = opts.outWidth / mWidth;
				int heightScale = opts.outHeight / mHeight;
				opts.inJustDecodeBounds = false;

				opts.inSampleSize = 2;
				bmTitle = BitmapFactory.decodeByteArray(titleByte, 0,
						titleByte.length, opts);

				ivTitle.setImageBitmap(bmTitle);
				titleByte = null; // 回收内存
			}
		}
	}
	
	/**
	 * Decodes the background resource at half resolution into the shared mBgBitmap to save memory
	 * before setting it as the view background.
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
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
	 * Builds the reading screen: frees the cover images, shows the controls, sets caption defaults
	 * and background by HD and pad, starts page 0, then attaches the page provider once. HD starts
	 * with captions on; non-HD starts with them off on phones and on on pads, where the caption
	 * button is hidden.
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
		
		findViewById(R.id.sreading_btn_back).setVisibility(View.VISIBLE);
		findViewById(R.id.sreading_br_share).setVisibility(View.VISIBLE);
		btnVoice.setVisibility(View.VISIBLE);
		if (isHD) {
			btnVoice.setBackgroundResource(R.drawable.sreading_txt);
			btnPageChange.setVisibility(View.INVISIBLE);
			txtOn = true;
			//下面分为 平板和非平板的背景 平板的图片大一些
			if (isPad()) {
				btnVoice.setVisibility(View.INVISIBLE);
				setBgBitmap(rlReading, R.drawable.sreading_normal_big_bg);
				rlReading.setFitsSystemWindows(true);
			}else{
				setBgBitmap(rlReading, R.drawable.sreading_hd_bg);//普通设备
				rlReading.setFitsSystemWindows(true);
			}
		} else {
			btnPageChange.setVisibility(View.VISIBLE);
			txtOn = false;
			btnVoice.setBackgroundResource(R.drawable.sreading_no_txt);
			
			//下面分为 平板和非平板的背景 平板的图片大一些
			if (isPad() ) {
				setBgBitmap(rlReading,R.drawable.sreading_normal_big_bg);
				rlReading.setFitsSystemWindows(true);
				btnVoice.setVisibility(View.INVISIBLE);
				txtOn = true;//故事内容 置为可见
			}else{
				setBgBitmap(rlReading, R.drawable.sreading_bg);
			}
		}
		setPage(0);
		

		if (titlePath != null) {
			
		}
		
		if(spProvider == null){
			spProvider = new StoryPageProvider(this,spList);   //适配器
			mFvc.setPageProvider(spProvider);
		}
	}

	/**
	 * Called by the controller when a page's narration ends; only non-HD stories with auto turning
	 * on advance. With 5 pages, index 3 gives next 4 and 5 >= 5, so a turn is simulated; at index
	 * 4 next is 5 and 5 >= 6 fails, so phones hide the captions instead.
	 */
	@Override
	public void playFinish() { // 这个页面播放完毕
		if (!isHD && pageChangeOn) {
			int nextPageIndex = mFvc.getCurrentIndex() + 1;
			if(spList.size() >= nextPageIndex+1){
				simulate_page(false);
			}else{
				if(!isPad()){//平板上不自动隐藏
					txtOn=false;
					btnVoice.setBackgroundResource(R.drawable.sreading_no_txt);
					captionView.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Animated finger hint rotated in 45-degree steps: direction 1 is upright, 3 is turned 90
	 * degrees, 5 is turned 180 degrees.
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private View getFingerView(int fingerDirection) {
		ImageView iv = new ImageView(this);
		iv.setAlpha(0.7f);
		iv.setBackgroundResource(R.anim.anim_finger);
		iv.setRotation((fingerDirection - 1) * 45);
		AnimationDrawable anim = (AnimationDrawable) iv.getBackground();
		startAnimDrawable(anim);
		return iv;
	}

	/**
	 * Places the finger relative to the trigger's top-left corner (ALIGN_LEFT/ALIGN_TOP); half the
	 * icon size scaled to the CurlView is the trigger's centre, and each direction offsets by the
	 * finger size. E.g. direction 3 with icon width 0.2, view width 1000 and finger width 80 gives
	 * leftMargin 0.2*1000/2 - 80 = 20. Unknown directions keep zero margins.
	 */
	@SuppressWarnings("deprecation")
	private void buildFingerParam(View v, View finger, Coordinate coor) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		switch (coor.getCoorDirection()) {
		case 1:
			lp.addRule(RelativeLayout.ALIGN_LEFT, v.getId());
			lp.addRule(RelativeLayout.ALIGN_TOP, v.getId());
			lp.topMargin = (int) (coor.getIconHeight() * mFvc.getHeight() / 2.0F);
			lp.leftMargin = (int) (coor.getIconWidth() * mFvc.getWidth() / 2.0F - bmFinger
					.getWidth() / 2);
			break;
		case 2:
			lp.addRule(RelativeLayout.ALIGN_LEFT, v.getId());
			lp.addRule(RelativeLayout.ALIGN_TOP, v.getId());
			lp.leftMargin = (int) (coor.getIconWidth() * mFvc.getWidth() / 2.0F - bmFinger
					.getWidth());
			lp.topMargin = (int) (coor.getIconHeight() * mFvc.getHeight() / 2.0F);
			break;
		case 3:
			lp.addRule(RelativeLayout.ALIGN_LEFT, v.getId());
			lp.addRule(RelativeLayout.ALIGN_TOP, v.getId());
			lp.leftMargin = (int) (coor.getIconWidth() * mFvc.getWidth() / 2.0F - bmFinger
					.getWidth());
			lp.topMargin = (int) (coor.getIconHeight() * mFvc.getHeight() / 2.0F - bmFinger
					.getHeight() / 2);
			break;
		case 4:
			lp.addRule(RelativeLayout.ALIGN_LEFT, v.getId());
			lp.addRule(RelativeLayout.ALIGN_TOP, v.getId());
			lp.leftMargin = (int) (coor.getIconWidth() * mFvc.getWidth() / 2.0F - bmFinger
					.getWidth());
			lp.topMargin = (int) (coor.getIconHeight() * mFvc.getHeight() / 2.0F - bmFinger
					.getHeight());
			break;
		case 5:
			lp.addRule(RelativeLayout.ALIGN_TOP, v.getId());
			lp.addRule(RelativeLayout.ALIGN_LEFT, v.getId());
			lp.leftMargin = (int) (coor.getIconWidth() * mFvc.getWidth() / 2.0F - bmFinger
					.getWidth() / 2);
			lp.topMargin = (int) (coor.getIconHeight() * mFvc.getHeight() / 2.0F - bmFinger
					.getHeight());
			break;
		case 6:
			lp.addRule(RelativeLayout.ALIGN_TOP, v.getId());
			lp.addRule(RelativeLayout.ALIGN_LEFT, v.getId());
			lp.leftMargin = (int) (coor.getIconWidth() * mFvc.getWidth() / 2.0F);
			lp.topMargin = (int) (coor.getIconHeight() * mFvc.getHeight() / 2.0F - bmFinger
					.getHeight());
			break;
		case 7:
			lp.addRule(RelativeLayout.ALIGN_LEFT, v.getId());
			lp.addRule(RelativeLayout.ALIGN_TOP, v.getId());
			lp.topMargin = (int) (coor.getIconHeight() * mFvc.getHeight() / 2.0F - bmFinger
					.getHeight() / 2);
			lp.leftMargin = (int) (coor.getIconWidth() * mFvc.getWidth() / 2.0F);
			break;
		case 8:
			lp.addRule(RelativeLayout.ALIGN_LEFT, v.getId());
			lp.addRule(RelativeLayout.ALIGN_TOP, v.getId());
			lp.topMargin = (int) (coor.getIconHeight() * mFvc.getHeight() / 2.0F);
			lp.leftMargin = (int) (coor.getIconWidth() * mFvc.getWidth() / 2.0F);
			break;
		default:
			break;
		}

		finger.setLayoutParams(lp);
	}

	/**
	 * Called by the controller for each tap area of the page. Coordinates and sizes are fractions
	 * of the CurlView, e.g. coorX 0.25 on a 1000 px wide view at left 0 gives leftMargin 250. A
	 * generated id lets the finger's alignment rules refer to the trigger.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onAddEventTrigger(View v, Coordinate coor) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				(int) (coor.getIconWidth() * mFvc.getWidth()),
				(int) (coor.getIconHeight() * mFvc.getHeight()));
		lp.leftMargin = (int) (coor.getCoorX() * mFvc.getWidth())+mFvc.getLeft();
		lp.topMargin =  (int) (coor.getCoorY() * mFvc.getHeight()) +mFvc.getTop();
		v.setLayoutParams(lp);
		v.setId(IdUtil.generateViewId());
		rlReading.addView(v);
		int direction = coor.getCoorDirection(); // 所在的方向
		View fingerView = getFingerView(direction);
		buildFingerParam(v, fingerView, coor);
		rlReading.addView(fingerView);
		
		if (cacheViewList == null) {
			cacheViewList = new ArrayList<View>();
		}
		if (fingerViewList == null) {
			fingerViewList = new ArrayList<View>();
		}
		// Both lists are cleared later: triggers on the next page change, fingers in
		// onFingerDisappear.
		cacheViewList.add(v);
		fingerViewList.add(fingerView);
	}

	/**
	 * Syncs the CurlView to curPage when the controller swaps the picture.
	 */
	@Override
	public void doChangePic() {
		mFvc.setCurrentIndex(curPage);
	}
	/**
	 * Shows text supplied by the controller, scrolling it over a fixed duration instead of the
	 * narration length.
	 */
	@Override
	public void doChangeContent(String nextContent) {
		captionView.moveToFirst(20000);
		captionView.setText(nextContent);
		captionView.startScroll();
	}

	/**
	 * Hides the finger hints added by onAddEventTrigger; the list is emptied so the same views are
	 * not handled twice.
	 */
	@Override
	public void onFingerDisappear() {
		for (View view : fingerViewList) {
			view.setVisibility(View.GONE);
		}
		fingerViewList.clear();
	}

	//=================滑动界面===================
	private boolean PageTurning = false;

	/**
	 * isadd true drags toward the right for the previous page; false drags right to left for the
	 * next one.
	 */
	private void simulate_page(final boolean isadd) {
		// The drag of solo.scrollViewToSide(mFvc, side, 0.75f, 20): from 0.75 of its width to its
		// left edge at mid-height (the other way for the previous page). Solo's wait for the view
		// is left out: on the main thread it waits out its timeout before dragging.
		int[] xy = new int[2];
		mFvc.getLocationOnScreen(xy);
		final float left = xy[0], x = xy[0] + mFvc.getWidth() * 0.75f, y = xy[1] + mFvc.getHeight() / 2f;
		FixedThreadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// A request that arrives while a drag is running is dropped rather than queued, so
				// repeated page ends do not pile up turns.
				if(!PageTurning && !isFinishing()){//单线程执行滑动  防止滑动堆积现象
					PageTurning = true;
					if(isadd){
						solo.drag(left, x, y, y, 20);
					}else{
						solo.drag(x, left, y, y, 20);
					}
					PageTurning=false;
				}
				
			}
		});

	}
	
	//=================视频播放===================
	
	private boolean mIsVideoSizeKnown = false;
	private boolean mIsVideoReadyToBePlayed = false;
	private int mVideoWidth;
	private int mVideoHeight;
	/**
	 * Reset to 0 when a page video is prepared.
	 */
	private long is3gpplaying = 0;
	private TextureView mTextureView;
	private MediaPlayer mMediaPlayer;
	String localpath = "";
	private Surface surf = null;
	/**
	 * True until the TextureView draws its first frame; while true, playback is started by
	 * onSurfaceTextureAvailable instead of prepare_video.
	 */
	private boolean isInit = true;
	private boolean isPlayfinished = false;
	
	
	/**
	 * Adds the video and screenshot actions to the shared filter and hides the video surface until
	 * a page with video is prepared.
	 */
	private void init_movie() {
		filter.addAction("Actionup_GetScreenshot");
		filter.addAction("Actiondown_GetScreenshot");
		filter.addAction("Actionpage_GetScreenshot");
		filter.addAction("prepare_video");
		filter.addAction("end_video");
		filter.addAction("show_picture");
		filter.addAction("Actionup_Canpage");
		mTextureView = (TextureView) findViewById(R.id.surface);
		mTextureView.setSurfaceTextureListener(this);
		mTextureView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Looks up the current page's video in Constants.VideoMap by index string; a page with no
	 * entry returns without touching the player. Once the surface has drawn a frame it plays at
	 * once; before that the path waits for onSurfaceTextureAvailable.
	 */
	private void prepare_video() {
		try {
			if (Constants.VideoMap.get("" + Constants.curPageIndex) == null){
				return;
			}

			localpath = Constants.VideoMap.get("" + Constants.curPageIndex).toString();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		if (localpath != null) {
			mTextureView.setVisibility(View.VISIBLE);
			Log.v(Tag, " ---------- 已经翻页---------   ");
			is3gpplaying = 0;
			if(!isInit){
				play(localpath);
			}
		}
	}
	
	@Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(Tag, "------------------MediaPlayer   onError     "+ what+"      "+extra);
        return false;
    }


	@Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    /**
     * Prepared asynchronously by play; starts playback as soon as the player is ready.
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
	 * The first call creates the player on the current surface; later calls reuse it by stopping,
	 * resetting and preparing the new path, while the surface is hidden and revealed again 600 ms
	 * later by message 12. Listeners are attached only on the first call, after prepareAsync.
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
				setVolumeControlStream(AudioManager.STREAM_MUSIC);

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
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			new Handler().postDelayed(new Runnable() {  
		           public void run() {  
		               mHandler.sendEmptyMessage(12);
		           }  
		       }, 600);
			
		}

	}

	/**
	 * Clears the video flags, wraps the texture in a Surface once and plays the pending localpath.
	 */
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture,
			int width, int height) {

		Log.v(Tag, "onSurfaceTextureAvailable-------->");
		
		doCleanUp();
		
		if(surf == null)
			surf = new Surface(surfaceTexture);
		
		isInit=true;
		play(localpath);

	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
			int height) {

	}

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
	 * Called for each drawn frame: marks the surface ready and stores the playback position in
	 * Constants.Current_video_position.
	 */
	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		isInit=false;
		getScreenshot();
	}


	/**
	 * Stops Actionup_GetScreenshot from restarting a video that already ended.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		isPlayfinished=true;
	}
	/**
	 * Nulls the player so the next play call builds a new one.
	 */
	private void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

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
    
	/**
	 * Unless the share screen was just opened, leaving the foreground releases the player, shuts
	 * down the scheduled pool and finishes the reader; click_share lets one share trip through.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		if (click_share) {
			click_share=false;
		} else {
			releaseMediaPlayer();
			doCleanUp();
			scheduledThreadPool.shutdown();
			finish();
		}
	}

	public class MyReceiver extends BroadcastReceiver {

		/**
		 * Reacts to broadcasts matched by filter: a selection-error toast, resuming the video
		 * unless it finished, hiding the video surface, preparing video only when pageindex equals
		 * the current page, and hiding plus pausing for end_video and show_picture.
		 */
		public void onReceive(Context context, Intent intent) {
			if ("com.select.result".equals(intent.getAction())) {
				ViewInject.toast("您的选择有误!");
			} else if ("Actiondown_GetScreenshot".equals(intent.getAction())) {

			} else if ("Actionup_GetScreenshot".equals(intent.getAction())) {
				if (mMediaPlayer != null && !isPlayfinished) {
						mMediaPlayer.start();
						isClick_pause = false;
				}
			} else if ("Actionpage_GetScreenshot".equals(intent.getAction())) {
				mTextureView.setVisibility(View.INVISIBLE);
			} else if ("prepare_video".equals(intent.getAction())) {
				if (intent.getIntExtra("pageindex", -1) == Constants.curPageIndex) {
					prepare_video();
				}
			} else if ("end_video".equals(intent.getAction())) {
				mTextureView.setVisibility(View.INVISIBLE);
				if (mMediaPlayer != null) {
					if (mMediaPlayer.isPlaying()) {
						mMediaPlayer.pause();
					}
				}
			} else if ("show_picture".equals(intent.getAction())) {
				mTextureView.setVisibility(View.INVISIBLE);
				if (mMediaPlayer != null) {
					if (mMediaPlayer.isPlaying())
						mMediaPlayer.pause();
				}

			} else if ("OccurClickEvent".equals(intent.getAction())) {

			} else if ("Actionup_Canpage".equals(intent.getAction())) {
				if (!intent.getBooleanExtra("topage_next", false)) {// 能否翻页
				}
				if (intent.getBooleanExtra("topage_last", false)) {
				}
			}

		}
	}
	 
	/**
	 * Copies the player position into Constants.Current_video_position; does nothing without a
	 * player.
	 */
	public void getScreenshot() {
		if (mMediaPlayer != null) {
			Constants.Current_video_position = mMediaPlayer.getCurrentPosition();
		}
	}

	private ScheduledExecutorService scheduledThreadPool = Executors.newScheduledThreadPool(2);
	private boolean isClick_pause=false;
	private   long test_is3gpplaying=-9;

	
	/**
	 * Every size change resets the CurlView to single-page mode with zero margins.
	 */
	private class SizeChangedObserver implements CurlView.SizeChangedObserver {
		@Override
		public void onSizeChanged(int w, int h) {
			mFvc.setViewMode(CurlView.SHOW_ONE_PAGE);
			mFvc.setMargins(0f, 0f, 0f, 0f);
		}
	}

}
