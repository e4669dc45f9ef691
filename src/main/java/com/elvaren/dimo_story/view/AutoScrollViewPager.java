package com.elvaren.dimo_story.view;

import java.lang.reflect.Field;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A ViewPager that turns to the next page by itself every interval once startAutoScroll is called.
 * A touch holds the turning until the finger is lifted; the timer stops while the view is off the
 * window.
 */
public class AutoScrollViewPager extends ViewPager {
	/** Border mode: a drag past the first or last page is left to the parent view. */
	public static final int SLIDE_BORDER_MODE_TO_PARENT = 2;

	private long mInterval = 1500;
	private double mDurationFactor = 1.0;
	private boolean mCycle = true;
	private int mBorderMode = 0;
	private boolean mAutoScroll = false;
	private float mDownX;
	private FactorScroller mScroller;
	private Handler mHandler = new Handler();

	private Runnable mTurnRunnable = new Runnable() {
		public void run() {
			turnNext();
			schedule();
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
		initScroller(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScroller(context);
	}

	/**
	 * ViewPager keeps its page animation in a private Scroller; it is swapped for one whose
	 * duration can be stretched, so that the automatic turns glide slower than a finger fling.
	 */
	private void initScroller(Context context) {
		try {
			Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
			interpolator.setAccessible(true);
			mScroller = new FactorScroller(context, (Interpolator) interpolator.get(null));
			Field scroller = ViewPager.class.getDeclaredField("mScroller");
			scroller.setAccessible(true);
			scroller.set(this, mScroller);
		} catch (Exception e) {
			// Without the swap the turns simply run at the normal speed.
			mScroller = null;
		}
	}

	/** 自动翻页的间隔(毫秒) */
	public void setInterval(long interval) {
		mInterval = interval;
	}

	/** 自动翻页动画时长相对正常滑动的倍数 */
	public void setAutoScrollDurationFactor(double factor) {
		mDurationFactor = factor;
	}

	/** At the last page an automatic turn goes back to the first one only when cycling. */
	public void setCycle(boolean cycle) {
		mCycle = cycle;
	}

	public void setSlideBorderMode(int mode) {
		mBorderMode = mode;
	}

	public void startAutoScroll() {
		mAutoScroll = true;
		schedule();
	}

	private void schedule() {
		mHandler.removeCallbacks(mTurnRunnable);
		if (mAutoScroll) {
			mHandler.postDelayed(mTurnRunnable, mInterval);
		}
	}

	private void turnNext() {
		PagerAdapter adapter = getAdapter();
		if (adapter == null || adapter.getCount() <= 1) {
			return;
		}
		int next = getCurrentItem() + 1;
		if (next >= adapter.getCount()) {
			if (!mCycle) {
				return;
			}
			next = 0;
		}
		if (mScroller != null) {
			mScroller.factor = mDurationFactor;
		}
		setCurrentItem(next, true);
		if (mScroller != null) {
			mScroller.factor = 1.0;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mHandler.removeCallbacks(mTurnRunnable);
			break;
		case MotionEvent.ACTION_MOVE:
			if (mBorderMode == SLIDE_BORDER_MODE_TO_PARENT && getAdapter() != null && getParent() != null) {
				int cur = getCurrentItem();
				float dx = ev.getX() - mDownX;
				if ((cur == 0 && dx > 0) || (cur == getAdapter().getCount() - 1 && dx < 0)) {
					getParent().requestDisallowInterceptTouchEvent(false);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			schedule();
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		schedule();
	}

	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeCallbacks(mTurnRunnable);
		super.onDetachedFromWindow();
	}

	/**
	 * A Scroller whose animations last factor times as long as asked.
	 */
	private static class FactorScroller extends Scroller {
		double factor = 1.0;

		FactorScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
		}
	}
}
