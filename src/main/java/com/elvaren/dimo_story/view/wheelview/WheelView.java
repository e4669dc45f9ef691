package com.elvaren.dimo_story.view.wheelview;

import java.util.LinkedList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

/**
 * A wheel of text items turned by a vertical drag or fling. The current item sits in the middle
 * band with the label after it; the items above and below fade out toward the edges. A cyclic
 * wheel goes from the last item round to the first one.
 */
public class WheelView extends View {
	/** Items drawn above and below the middle one when the height is not fixed. */
	private static final int VISIBLE_ITEMS = 5;
	private static final int JUSTIFY_DURATION = 200;

	/** 文字大小(像素) */
	public int TEXT_SIZE;

	private WheelAdapter mAdapter;
	private int mCurrentItem = 0;
	private boolean mCyclic = false;
	private String mLabel;
	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** Drag not yet turned into whole items, in pixels; positive when the items moved down. */
	private float mOffset = 0;
	private float mLastY;
	private int mLastScrollY;
	private VelocityTracker mVelocityTracker;
	private Scroller mScroller;
	private int mMinFling;

	public WheelView(Context context) {
		super(context);
		initView(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		TEXT_SIZE = (int) (20 * context.getResources().getDisplayMetrics().scaledDensity);
		mScroller = new Scroller(context);
		mMinFling = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
	}

	/**
	 * Sets the items. The current index is kept, but moved to the last item if the new list is
	 * shorter (day 31 becomes 28 for February).
	 */
	public void setAdapter(WheelAdapter adapter) {
		mAdapter = adapter;
		mOffset = 0;
		int count = getItemsCount();
		if (count > 0 && mCurrentItem >= count) {
			setCurrentItem(count - 1);
		}
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		mCyclic = cyclic;
		invalidate();
	}

	/** 当前项后面显示的文字,如"年" */
	public void setLabel(String label) {
		mLabel = label;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/**
	 * Moves to the item at index (wrapped round on a cyclic wheel, else kept in range) and tells
	 * the changing listeners if the item changed.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (mCyclic) {
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(count - 1, index));
		}
		if (index != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemsCount() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	private int getItemHeight() {
		return TEXT_SIZE * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mPaint.setTextSize(TEXT_SIZE);
		int maxLength = mAdapter == null ? 2 : mAdapter.getMaximumLength();
		float width = mPaint.measureText("0") * maxLength + TEXT_SIZE * 2;
		if (mLabel != null) {
			width += mPaint.measureText(mLabel) + TEXT_SIZE / 2;
		}
		setMeasuredDimension(resolveSize((int) width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getItemsCount();
		int itemHeight = getItemHeight();
		float cy = getHeight() / 2f;
		mPaint.setTextSize(TEXT_SIZE);
		mPaint.setTextAlign(Paint.Align.CENTER);
		float labelWidth = mLabel == null ? 0 : mPaint.measureText(mLabel) + TEXT_SIZE / 2;
		float cx = (getWidth() - labelWidth) / 2;
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		float baseline = -(fm.ascent + fm.descent) / 2;

		// The middle band between two lines marks the chosen item.
		mPaint.setColor(Color.argb(60, 0, 0, 0));
		mPaint.setStrokeWidth(2);
		canvas.drawLine(0, cy - itemHeight / 2f, getWidth(), cy - itemHeight / 2f, mPaint);
		canvas.drawLine(0, cy + itemHeight / 2f, getWidth(), cy + itemHeight / 2f, mPaint);

		int half = (int) Math.ceil(cy / itemHeight) + 1;
		for (int i = -half; i <= half && count > 0; i++) {
			int index = mCurrentItem + i;
			if (mCyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = mAdapter.getItem(index);
			if (text == null) {
				continue;
			}
			float y = cy + i * itemHeight + mOffset;
			float fade = 1f - Math.min(1f, Math.abs(y - cy) / cy);
			mPaint.setColor(i == 0 ? Color.BLACK : Color.DKGRAY);
			mPaint.setAlpha((int) (255 * fade));
			canvas.drawText(text, cx, y + baseline, mPaint);
		}
		if (mLabel != null) {
			mPaint.setColor(Color.BLACK);
			mPaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(mLabel, cx + mPaint.measureText("0") * (mAdapter == null ? 2 : mAdapter.getMaximumLength()) / 2
					+ TEXT_SIZE / 2, cy + baseline, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getItemsCount() == 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mLastY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			scrollItems(event.getY() - mLastY);
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) mVelocityTracker.getYVelocity();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			if (Math.abs(velocity) > mMinFling) {
				mLastScrollY = 0;
				mScroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				invalidate();
			} else {
				justify();
			}
			break;
		}
		return true;
	}

	/**
	 * Moves the items by dy pixels; each time an item passes half an item height past the middle
	 * it becomes the current one.
	 */
	private void scrollItems(float dy) {
		int count = getItemsCount();
		int itemHeight = getItemHeight();
		mOffset += dy;
		while (mOffset > itemHeight / 2f) {
			if (!mCyclic && mCurrentItem == 0) {
				break;
			}
			mOffset -= itemHeight;
			setCurrentItem(mCurrentItem - 1);
		}
		while (mOffset < -itemHeight / 2f) {
			if (!mCyclic && mCurrentItem == count - 1) {
				break;
			}
			mOffset += itemHeight;
			setCurrentItem(mCurrentItem + 1);
		}
		// A wheel that is not cyclic stops at its first and last items.
		if (!mCyclic && ((mCurrentItem == 0 && mOffset > 0) || (mCurrentItem == count - 1 && mOffset < 0))) {
			mOffset = 0;
			mScroller.forceFinished(true);
		}
		invalidate();
	}

	/** Glides the current item back into the middle band. */
	private void justify() {
		mLastScrollY = 0;
		mScroller.startScroll(0, 0, 0, Math.round(-mOffset), JUSTIFY_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (!mScroller.computeScrollOffset()) {
			return;
		}
		int y = mScroller.getCurrY();
		scrollItems(y - mLastScrollY);
		mLastScrollY = y;
		if (mScroller.isFinished()) {
			if (Math.abs(mOffset) >= 1) {
				justify();
			} else {
				mOffset = 0;
			}
		}
		invalidate();
	}
}
