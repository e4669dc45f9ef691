/*
 * Base fragment that gives each subclass the shared HTTP helper, a KJBitmap loader, the
 * application object and the screen size. onCreate measures the display and stores the size both
 * in static fields here and in Constants.width and Constants.height, so every fragment and any
 * reader of Constants sees the last measured size. isPad judges the screen by its physical
 * proportions and caches the answer in Constants.isPad, which it falls back on when the fragment
 * is detached.
 */
package com.elvaren.dimo_story;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.elvaren.dimo_story.http.HttpInterfaceImpl;

import org.kymjs.kjframe.KJBitmap;

public class BaseFragment extends Fragment {
	/**
	 * 用于LOG TAG
	 */
	public  String Tag="dimo";
	/**
	 * 屏幕宽度
	 */
	protected static int mWidth;
	/**
	 * 屏幕高度
	 */
	protected static int mHeight;
	/**
	 * kjbitmap
	 */
	protected KJBitmap mKb;
	/**
	 * application
	 */
	protected DSApplication mApp;
	/**
	 * HTTP口实现类
	 */
	protected HttpInterfaceImpl mHttp;

	public BaseFragment() {
		// Taken in the constructor, so mHttp is usable before onCreate runs.
		mHttp = HttpInterfaceImpl.getInstance();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mKb = new KJBitmap();
		// The cast requires the app's Application class to be DSApplication.
		mApp = (DSApplication) getActivity().getApplication();
		// On API 17 and up getRealSize reports the whole display including system bars; the older
		// path uses getMetrics, which can report a smaller usable area.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			Point point = new Point();
			Display display = getActivity().getWindowManager()
					.getDefaultDisplay();
			display.getRealSize(point);
			mWidth = point.x;
			mHeight = point.y;
		} else {
			DisplayMetrics metric = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
			mWidth = metric.widthPixels; // 宽度（PX）
			mHeight = metric.heightPixels; // 高度（PX）
		}
		Constants.width = mWidth;
		Constants.height = mHeight;
		
	}
	public boolean isPad()
	{
		boolean isPad=false;
		// With no activity there is no display to measure, so the value cached by the last
		// attached call is returned, false if none was made.
		if (getActivity()==null)
		{
			isPad=Constants.isPad;
		}
		else
			{
			WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			 DisplayMetrics dm = new DisplayMetrics();
			  display.getMetrics(dm);
			  // x and y are the squared physical width and height in inches; for 1024x768 at 160
			  // dpi, x = 6.4² = 40.96 and y = 4.8² = 23.04, so ratio = 1.78 and the screen counts
			  // as a pad.
			  double x = Math.pow(dm.widthPixels/dm.xdpi,2);
			  double y = Math.pow(dm.heightPixels/dm.ydpi,2);
			  double screenInches = Math.sqrt(x+y);
			  double ratio=x/y;
			 
				if (ratio<=1.8)
				{
					isPad=true;
					Constants.isPad=true;
				}
				else
					{
					   isPad=false;
					   Constants.isPad=false;
					}
			}
		
		return isPad;
	}
	

}
