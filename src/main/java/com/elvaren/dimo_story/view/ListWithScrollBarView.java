/*
 * The frame builds its own ListView and keeps a strip free on its right, where the bar is drawn
 * and touched. onScroll stores the first visible row and how many rows are visible, and
 * dispatchDraw turns those and mMax into the thumb's length and place. A press that starts in the
 * strip is taken away from the list, and the finger's height is turned back into a row for
 * setSelection. The caller must set mMax to match the adapter's row count, because the list's own
 * total is not used.
 */
package com.elvaren.dimo_story.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * A ListView with a scroll bar of its own along the right edge. The bar's range is the row count
 * given by setMaxProgress; its thumb follows the list, and dragging on the bar scrolls the list.
 */
public class ListWithScrollBarView extends FrameLayout implements AbsListView.OnScrollListener {
	private ListView mListView;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mRect = new RectF();
	private int mBarWidth;
	private int mMax = 0;
	private int mFirst = 0;
	private int mVisible = 0;
	private boolean mDragBar = false;

	public ListWithScrollBarView(Context context) {
		super(context);
		initView(context);
	}

	public ListWithScrollBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		// The bar is 8 dp wide. The list's right margin of two bar widths leaves the strip that
		// holds the bar and its touch area.
		mBarWidth = (int) (8 * context.getResources().getDisplayMetrics().density);
		mListView = new ListView(context);
		mListView.setVerticalScrollBarEnabled(false);
		mListView.setOnScrollListener(this);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		lp.rightMargin = mBarWidth * 2;
		addView(mListView, lp);
		setWillNotDraw(false);
	}

	public ListView getListView() {
		return mListView;
	}

	/** 滚动条的总长度,即列表的行数 */
	public void setMaxProgress(int max) {
		mMax = max;
		invalidate();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		mFirst = firstVisibleItem;
		mVisible = visibleItemCount;
		invalidate();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// No bar is drawn while the row count is unset or every row fits on screen. This check
		// also keeps mMax - mVisible below from being zero.
		if (mMax <= 0 || mVisible >= mMax) {
			return;
		}
		float left = getWidth() - getPaddingRight() - mBarWidth * 1.5f;
		float top = getPaddingTop();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		mRect.set(left, top, left + mBarWidth, top + height);
		mPaint.setColor(Color.argb(60, 0, 0, 0));
		canvas.drawRoundRect(mRect, mBarWidth / 2f, mBarWidth / 2f, mPaint);
		// The thumb is as long as the visible share of the rows, and at least a bar width.
		float thumb = Math.max(mBarWidth, height * mVisible / mMax);
		// Example: with mMax 100, mVisible 10 and mFirst 45, the share is 45/90 = 0.5, so the
		// thumb sits halfway down its free travel.
		float y = top + (height - thumb) * Math.min(1f, (float) mFirst / (mMax - mVisible));
		mRect.set(left, y, left + mBarWidth, y + thumb);
		mPaint.setColor(Color.argb(160, 0, 0, 0));
		canvas.drawRoundRect(mRect, mBarWidth / 2f, mBarWidth / 2f, mPaint);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// The choice is made once per gesture on the down. A drag is taken only when some rows
			// are hidden and the press lands within two bar widths of the right edge.
			mDragBar = mMax > mVisible && ev.getX() >= getWidth() - getPaddingRight() - mBarWidth * 2;
		}
		return mDragBar || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mDragBar) {
			return super.onTouchEvent(ev);
		}
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		// The finger's share of the height, clamped to 0..1, picks the first row. For example, 100
		// rows with 10 visible and the finger a quarter down gives round(0.25 * 90) = 23.
		float f = Math.max(0f, Math.min(1f, (ev.getY() - getPaddingTop()) / height));
		mListView.setSelection(Math.round(f * (mMax - mVisible)));
		// Clearing the flag at the end of the gesture lets the next down decide afresh.
		if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
			mDragBar = false;
		}
		return true;
	}
}
