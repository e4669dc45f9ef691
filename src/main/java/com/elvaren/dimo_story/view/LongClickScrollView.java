/*
 * Horizontal scroll view holding one MarqueeText child that scrolls its text sideways by itself,
 * moving a few pixels every 9 ms on a handler until the end of the text has passed. mIsMove is
 * shared by the scroll runnable and touch dispatch: it is true during a scroll pass or a finger
 * drag, and while it is true startScroll queues nothing. Call moveToFirst before setText, because
 * setText derives the step size only once moveToFirst has stored a nonzero duration; otherwise the
 * step stays a fixed 5 px.
 */
package com.elvaren.dimo_story.view;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.zdimo_story.R;

public class LongClickScrollView extends HorizontalScrollView {
	private boolean mIsMove = false;
	private float mOldx;
	private MarqueeText mt;

	private Handler mHandler = new Handler() {
	};
	/**
	 * 长按时间检测runnable，超过指定时间后进行滚动
	 */
	private Runnable mLongPressRunnable = new Runnable() {
		public void run() {
			if (!mIsMove) {
				startScroll();
			}
		}
	};
	private int mDura;

	/**
	 * 滚动条runnable，实现单行横向滚动
	 */
	private Runnable scrollRunnable = new Runnable() {
		public void run() {
			mIsMove = true;
			// 计算需要参加滚动的距离
			int textlength = mt.getTextWidth();
			// Scroll room is the text width beyond the visible width; zero or less means the text
			// fits, so the pass ends without moving.
			int needScroll = textlength - LongClickScrollView.this.getWidth();
			if (needScroll > 0) {
				// 滚动文字
				if (mDura == 0) {
					scrollBy(5, 0);
				} else {
					// With a duration set, each tick moves speed/8 px, e.g. speed 40 gives 5 px
					// per tick.
					scrollBy(speed / 8, 0);
				}
				// 判断是否继续滚动
				if ((LongClickScrollView.this.getScrollX()) - (LongClickScrollView.this.getWidth() / 2) - 20 >= needScroll) {
					mHandler.removeCallbacks(this);
					mIsMove = false;
				} else if (getWindowVisibility() != GONE) {
					mHandler.postDelayed(this, 9);
				} else {
					mHandler.removeCallbacks(this);
					mIsMove = false;
				}
			} else {
				mIsMove = false;
			}
		}
	};
	private int speed = 0;

	public LongClickScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public LongClickScrollView(Context context) {
		super(context);
		initView(context);
	}

	public void makeResume() {
		mt.setSingleLine(true);
		mt.setFocusable(true);
		mt.setFocusableInTouchMode(true);
		mt.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		mt.setMarqueeRepeatLimit(1);
		startScroll();
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	@SuppressWarnings("deprecation")
	private void initView(Context context) {
		mt = new MarqueeText(context);
		mt.setSingleLine(true);
		mt.setTextSize(context.getResources().getDimension(R.dimen.txt_size_10));
		mt.setTextColor(context.getResources().getColor(R.color.bdetail_txt));
		// On a device whose model string matches, a different dimension overrides the text size
		// set just above.
		if (isMeizhu()) {
			mt.setTextSize(context.getResources().getDimension(R.dimen.txt_size_meizhu4pro));
		}
		mt.setFocusable(true);
		mt.setFocusableInTouchMode(true);
		mt.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		mt.setMarqueeRepeatLimit(1);
		this.addView(mt);
	}

	private boolean isMeizhu() {
		String model = Build.MODEL;
		if (model.equals("MX4 Pro")) {
			Log.v("bolin", "model is " + model);
			return true;
		}
		return false;
	}

	/** 设置显示内容 */
	public void setText(String text) {
		if (mt != null) {
			// The long run of trailing spaces widens the text, which adds scroll room past the
			// last real character.
			mt.setText(text
					+ "                                                                                                                                                                                                                                         ");
			/** 根据显示文字长度设置对速度的加速值 */
			if (mDura != 0) {
				// mDura/100 is integer division, e.g. mDura 5000 gives 50, and a text width of
				// 2000 then gives speed 40.
				float fSpeed = mt.getTextWidth() / (mDura / 100);
				speed = Math.round(fSpeed);
			}
		}
	}

	/**
	 * 消费所有触摸事件
	 * 
	 * @param event
	 * @return
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch is consumed here, so a finger never scrolls the view; movement comes only
		// from scrollRunnable.
		return true;
	}

	public void startScroll() {
		// The guard keeps a second scroll pass from being queued while one is running or a drag is
		// active.
		if (!mIsMove)
			mHandler.postDelayed(scrollRunnable, 10);
	}

	/**
	 * 点击后文本移动到默认位置
	 */
	public void moveToFirst(int voiceDura) {
		mDura = voiceDura;
		// Left padding equal to the view's own width starts the text just past the right edge, and
		// scrollTo(0, 0) resets the position so the next pass brings it in from the right.
		mt.setPadding(LongClickScrollView.this.getMeasuredWidth(), 0, 0, 0);
		LongClickScrollView.this.scrollTo(0, 0);
	}

	/**
	 * 重载事件分发
	 * 
	 * @param ev
	 * @return
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean flag = false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mOldx = ev.getX();
			flag = super.dispatchTouchEvent(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag wider than 10 px marks a move, resets the reference x and cancels the
			// long-press runnable; move events are not passed to super.
			if (Math.abs(mOldx - ev.getX()) > 10) {
				mIsMove = true;
				mOldx = ev.getX();
				mHandler.removeCallbacks(mLongPressRunnable);
			}
			flag = false;
			break;
		case MotionEvent.ACTION_UP:
			// The finger is off, so a new scroll pass may start again.
			mIsMove = false;
			flag = super.dispatchTouchEvent(ev);
			break;
		default:
			flag = super.dispatchTouchEvent(ev);
			break;
		}
		return flag;
	}
}
