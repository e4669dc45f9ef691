/*
 * Base activity on KJActivity that prepares shared tools and window behaviour before KJActivity's
 * own onCreate runs. onCreate measures the display into static fields and Constants, points the
 * KJBitmap disk cache under this package's cache path, takes the HTTP singleton and the input
 * method manager, makes the system bars translucent on API 19 and up and keeps the screen on. Each
 * resume broadcasts a play request for background sound and hides the navigation bar, while
 * mIsVisible follows onResume and onStop. The back key is swallowed, getResources resets
 * configuration to defaults, and one background bitmap per activity is decoded on demand and
 * recycled in onDestroy.
 */
package com.elvaren.dimo_story;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.elvaren.dimo_story.http.HttpInterfaceImpl;
import com.elvaren.dimo_story.utils.BitmapUtils;

import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.bitmap.BitmapConfig;

public class DSBaseActivity extends KJActivity {
	/**
	 * 屏幕宽度
	 */
	protected static int mWidth;
	/**
	 * 屏幕高度
	 */
	protected static int mHeight;
	/**
	 * 背景bitmap
	 */
	protected Bitmap mBgBitmap;

	/**
	 * application
	 */
	protected DSApplication mApp;
	/**
	 * layout inflater
	 */
	protected LayoutInflater mLinf;
	/**
	 * kjbitmap
	 */
	protected static KJBitmap mKb = new KJBitmap();
	/**
	 * HTTP口实现类
	 */
	protected HttpInterfaceImpl mHttp;

	protected View bgView;
	protected int bgResId;

	protected String mCachePath;
	protected boolean mIsVisible = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set first because onTouchEvent uses manager on every touch-down.
		manager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
		mApp = (DSApplication) getApplication();
		mLinf = LayoutInflater.from(this);
		// A relative path with no storage root; it is only used to form BitmapConfig.CACHEPATH
		// below.
		mCachePath = "/Android/data/" + getPackageName() + "/cache/";

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			Point point = new Point();
			Display display = getWindowManager().getDefaultDisplay();
			display.getRealSize(point);
			mWidth = point.x;
			mHeight = point.y;
		} else {
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			mWidth = metric.widthPixels; // 宽度（PX）
			mHeight = metric.heightPixels; // 高度（PX）
		}
		Constants.width=mWidth;
		Constants.height=mHeight;

		// CACHEPATH is static, so the activity created most recently sets the cache folder for all
		// KJBitmap use.
		BitmapConfig.CACHEPATH = mCachePath + "/img";
		mHttp =HttpInterfaceImpl.getInstance();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

			Window window = getWindow();

			// Translucent status and navigation bars let the layout draw behind them; they apply
			// only from API 19.
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			//虚拟键盘透明
			 window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

		}


		//屏幕常亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON ,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The window flags and fields above are in place before KJActivity's onCreate runs.
		super.onCreate(savedInstanceState);

	}
	//隐藏虚拟按键
	private void hideVirtualButtons() {

		// 19实现方法
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// With IMMERSIVE the navigation bar stays hidden until the user swipes from the edge;
			// since onResume calls this, it is reapplied each time the activity returns.
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
		}

	}



	@Override
	protected void onStop() {
		super.onStop();
		// Paired with onResume so mIsVisible is false whenever the activity is fully hidden.
		mIsVisible = false;
	}

	@Override
	public void setRootView() {

	}

	@Override
	public void initData() {
		super.initData();

	}

	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		// 防系统字体影响
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	InputMethodManager manager;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// onTouchEvent only gets touches no view consumed, so tapping empty space hides the soft
		// keyboard.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
			{
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	protected void startAnimDrawable(AnimationDrawable animView) {
		animView.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)// 返回键
		{
			// Returning false without calling super skips the default back handling, so the back
			// key does not close the activity.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onResume() {
		super.onResume();
		mIsVisible = true;
		// Tells any receiver registered for this action that background sound should play.
		Intent playIntent=  new Intent("halin.background.sound");
		playIntent.putExtra("playstatus", true);
		sendBroadcast(playIntent);

		hideVirtualButtons();
	}




	protected void setBgBitmap(View v, int resId) {
		bgView = v;
		bgResId = resId;
		// A new bitmap is decoded only when none is live, so a call with another resId keeps the
		// old bitmap even though bgView and bgResId are updated.
		if (null == mBgBitmap || mBgBitmap.isRecycled()) {
			mBgBitmap = BitmapUtils.setBgBitmap(this, bgView, bgResId, mWidth,
					mHeight);
		}
	}

	protected void releaseBg() {
	}



	protected void onPause() {
		super.onPause();
	}

	protected void onDestroy() {
		super.onDestroy();
		// After onDestroy, mHttp is null for any late callback in a subclass.
		mHttp = null;
		// The recycled check prevents recycling twice; setting the field to null lets a later
		// setBgBitmap decode again.
		if (null != mBgBitmap && !mBgBitmap.isRecycled()) {
			mBgBitmap.recycle();
			mBgBitmap = null;
			System.gc();
		}
	}

	public boolean isPad()
	{
		boolean isPad=false;
		 WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		  Display display = wm.getDefaultDisplay();
		  float screenWidth = display.getWidth();
		  float screenHeight = display.getHeight();
		  DisplayMetrics dm = new DisplayMetrics();
		  display.getMetrics(dm);
		  // For 800x1280 at 160 dpi, x = 25 and y = 64, so ratio = 2.56 and the screen is not a
		  // pad; 768x1024 gives 40.96 / 23.04 = 1.78, a pad.
		  double x = Math.pow(dm.widthPixels/dm.xdpi,2);
		  double y = Math.pow(dm.heightPixels/dm.ydpi,2);
		  double screenInches = Math.sqrt(x+y);// 屏幕尺寸
		  // Long side over short side, so a phone held upright is no pad.
		  double ratio=Math.max(x, y)/Math.min(x, y);
		// As in BaseFragment.isPad the ratio is squared, so 1.8 means about 1.34 per
		// side, but the result is not cached in Constants.
		if (ratio<=1.8)
		{
			isPad=true;
		}
		else
			isPad=false;

		return isPad;
	}
}
