package com.elvaren.dimo_story.view.curlview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * The reader's page view. It shows the current page that its PageProvider fills, stretched over
 * the page area (the view less its margins), and turns pages by a sideways drag: right to left
 * folds the page over to show the next one, left to right lays the previous page back. A drag
 * that covers a quarter of the page width turns the page when the finger is lifted, otherwise it
 * falls back. After a turn the new index goes to the OnPageChangeListener on the UI thread.
 * Hotspots are placed by the view's size, so the page always fills the view as given.
 */
public class CurlView extends View {
	/** 单页显示 */
	public static final int SHOW_ONE_PAGE = 1;

	private static final int TURN_NONE = 0;
	private static final int TURN_NEXT = 1;
	private static final int TURN_PREVIOUS = 2;
	/** A drag toward a page that does not exist; it turns nothing. */
	private static final int TURN_BLOCKED = 3;
	/** Share of the page width a drag must cover for the page to turn on release. */
	private static final float TURN_THRESHOLD = 0.25f;

	/**
	 * Fills the pages. updatePage gets an emptied page and sets its pictures (setTexture) and
	 * tints (setColor) for the page at index; width and height are the view's size.
	 */
	public interface PageProvider {
		public int getPageCount();

		public void updatePage(CurlPage page, int width, int height, int index);
	}

	/** Told the view's new size each time it changes. */
	public interface SizeChangedObserver {
		public void onSizeChanged(int width, int height);
	}

	/** Told the new current index after a drag turned the page. */
	public interface OnPageChangeListener {
		public void onPageChanged(int curPageIndex);
	}

	private PageProvider mPageProvider;
	private SizeChangedObserver mSizeChangedObserver;
	private OnPageChangeListener mOnPageChangeListener;
	private int mCurrentIndex = 0;
	private boolean mRenderLeftPage = true;
	private boolean mAllowLastPageCurl = true;
	private int mAnimDuration = 300;
	/** Margins as shares of the view's width and height. */
	private RectF mMargins = new RectF();
	private RectF mPageRect = new RectF();
	/** The current page is fetched once the view has a size. */
	private boolean mFetchPending = false;

	private CurlPage mPageCurrent = new CurlPage();
	/** The neighbour page that a turn shows. */
	private CurlPage mPageOther = new CurlPage();
	private int mTurn = TURN_NONE;
	/** How far the turning page is folded over: 0 lying flat, 1 turned away entirely. */
	private float mFold = 0;
	private float mDownX;
	private ValueAnimator mAnimator;
	private int mTouchSlop;

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private Paint mFillPaint = new Paint();
	private Paint mShadowPaint = new Paint();
	private float mShadowWidth;

	public CurlView(Context context) {
		super(context);
		initView(context);
	}

	public CurlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mShadowWidth = 16 * context.getResources().getDisplayMetrics().density;
		mShadowPaint.setShader(new LinearGradient(0, 0, mShadowWidth, 0, Color.argb(90, 0, 0, 0), Color.TRANSPARENT,
				Shader.TileMode.CLAMP));
	}

	public void setPageProvider(PageProvider pageProvider) {
		mPageProvider = pageProvider;
		setCurrentIndex(mCurrentIndex);
	}

	public void setSizeChangedObserver(SizeChangedObserver observer) {
		mSizeChangedObserver = observer;
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mOnPageChangeListener = listener;
	}

	/**
	 * Goes to the page at index, kept within the pages, and fetches it from the provider again
	 * even if it is the current one (an event that changes the picture relies on this). The
	 * OnPageChangeListener is not told. A turn under way is dropped.
	 */
	public void setCurrentIndex(int index) {
		stopTurn();
		mCurrentIndex = Math.max(0, mPageProvider == null ? index : Math.min(index, getMaxIndex()));
		if (getWidth() > 0) {
			fetchPage(mPageCurrent, mCurrentIndex);
		} else {
			mFetchPending = true;
		}
		invalidate();
	}

	public int getCurrentIndex() {
		return mCurrentIndex;
	}

	/** Whether the back of the page being turned is drawn over the fold. */
	public void setRenderLeftPage(boolean renderLeftPage) {
		mRenderLeftPage = renderLeftPage;
		invalidate();
	}

	/** Whether the last page can be turned away too, leaving an empty page. */
	public void setAllowLastPageCurl(boolean allowLastPageCurl) {
		mAllowLastPageCurl = allowLastPageCurl;
	}

	/** Time in ms a whole turn takes when the finger is lifted. */
	public void setAnimDuration(int duration) {
		mAnimDuration = duration;
	}

	/**
	 * The reader shows one page at a time (SHOW_ONE_PAGE); that is the only layout this view has.
	 */
	public void setViewMode(int viewMode) {
		invalidate();
	}

	/** Margins around the page as shares of the view's width (left, right) and height (top, bottom). */
	public void setMargins(float left, float top, float right, float bottom) {
		mMargins.set(left, top, right, bottom);
		invalidate();
	}

	private int getPageCount() {
		return mPageProvider == null ? 0 : mPageProvider.getPageCount();
	}

	private int getMaxIndex() {
		return Math.max(0, mAllowLastPageCurl ? getPageCount() : getPageCount() - 1);
	}

	/** Empties the page and lets the provider fill it; an index past the pages stays empty. */
	private void fetchPage(CurlPage page, int index) {
		page.reset();
		if (mPageProvider != null && index >= 0 && index < getPageCount()) {
			mPageProvider.updatePage(page, getWidth(), getHeight(), index);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mSizeChangedObserver != null) {
			mSizeChangedObserver.onSizeChanged(w, h);
		}
		if (mFetchPending && w > 0) {
			mFetchPending = false;
			fetchPage(mPageCurrent, mCurrentIndex);
		}
		invalidate();
	}

	@Override
	protected void onDetachedFromWindow() {
		stopTurn();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		updatePageRect();
		if (mTurn != TURN_NEXT && mTurn != TURN_PREVIOUS) {
			drawSide(canvas, mPageCurrent, CurlPage.SIDE_FRONT);
			return;
		}
		// Turning forward folds the current page over onto the next one; turning back lays the
		// previous page down again over the current one.
		CurlPage leftPage = mTurn == TURN_NEXT ? mPageCurrent : mPageOther;
		CurlPage rightPage = mTurn == TURN_NEXT ? mPageOther : mPageCurrent;
		float fold = mPageRect.left + mPageRect.width() * (1 - mFold);
		float edge = 2 * fold - mPageRect.right;

		canvas.save();
		canvas.clipRect(fold, mPageRect.top, mPageRect.right, mPageRect.bottom);
		drawSide(canvas, rightPage, CurlPage.SIDE_FRONT);
		canvas.translate(fold, 0);
		canvas.drawRect(0, mPageRect.top, mShadowWidth, mPageRect.bottom, mShadowPaint);
		canvas.restore();

		canvas.save();
		canvas.clipRect(mPageRect.left, mPageRect.top, fold, mPageRect.bottom);
		drawSide(canvas, leftPage, CurlPage.SIDE_FRONT);
		if (mRenderLeftPage) {
			// The part of the page beyond the fold lies mirrored over it, showing its back.
			canvas.clipRect(Math.max(edge, mPageRect.left), mPageRect.top, fold, mPageRect.bottom);
			canvas.scale(-1, 1, fold, 0);
			drawSide(canvas, leftPage, CurlPage.SIDE_BACK);
		}
		canvas.restore();
	}

	private void updatePageRect() {
		int w = getWidth();
		int h = getHeight();
		mPageRect.set(w * mMargins.left, h * mMargins.top, w * (1 - mMargins.right), h * (1 - mMargins.bottom));
	}

	private void drawSide(Canvas canvas, CurlPage page, int side) {
		Bitmap bm = page.getTexture(side);
		if (bm != null && !bm.isRecycled()) {
			canvas.drawBitmap(bm, null, mPageRect, mPaint);
		}
		int color = page.getColor(side);
		if (Color.alpha(color) != 0) {
			mFillPaint.setColor(color);
			canvas.drawRect(mPageRect, mFillPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mPageProvider == null) {
			return false;
		}
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			// A page still settling takes no new drag.
			if (mAnimator != null) {
				return false;
			}
			mDownX = ev.getX();
			mTurn = TURN_NONE;
			return true;
		}
		float dx = ev.getX() - mDownX;
		if (mTurn == TURN_NONE && Math.abs(dx) > mTouchSlop) {
			startTurn(dx < 0);
		}
		updatePageRect();
		float width = Math.max(1f, mPageRect.width());
		if (mTurn == TURN_NEXT) {
			mFold = Math.max(0f, Math.min(1f, -dx / width));
		} else if (mTurn == TURN_PREVIOUS) {
			mFold = Math.max(0f, Math.min(1f, 1 - dx / width));
		}
		invalidate();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (mTurn == TURN_NEXT || mTurn == TURN_PREVIOUS) {
				boolean done = action == MotionEvent.ACTION_UP
						&& (mTurn == TURN_NEXT ? mFold > TURN_THRESHOLD : mFold < 1 - TURN_THRESHOLD);
				finishTurn(done);
			} else {
				mTurn = TURN_NONE;
			}
		}
		return true;
	}

	/** Starts a turn toward the next page or the previous one, fetching that page to show. */
	private void startTurn(boolean next) {
		int target = next ? mCurrentIndex + 1 : mCurrentIndex - 1;
		if (target < 0 || target > getMaxIndex()) {
			mTurn = TURN_BLOCKED;
			return;
		}
		mTurn = next ? TURN_NEXT : TURN_PREVIOUS;
		mFold = next ? 0f : 1f;
		fetchPage(mPageOther, target);
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	/** Lets the page fall over (done) or back, then makes the turn count. */
	private void finishTurn(final boolean done) {
		final int turn = mTurn;
		float target = (turn == TURN_NEXT) == done ? 1f : 0f;
		mAnimator = ValueAnimator.ofFloat(mFold, target);
		mAnimator.setDuration((long) (mAnimDuration * Math.abs(target - mFold)));
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mFold = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (animation != mAnimator) {
					return;
				}
				mAnimator = null;
				endTurn(turn, done);
			}
		});
		mAnimator.start();
	}

	private void endTurn(int turn, boolean done) {
		mTurn = TURN_NONE;
		mFold = 0;
		if (done) {
			CurlPage page = mPageCurrent;
			mPageCurrent = mPageOther;
			mPageOther = page;
			mCurrentIndex += turn == TURN_NEXT ? 1 : -1;
			invalidate();
			if (mOnPageChangeListener != null) {
				mOnPageChangeListener.onPageChanged(mCurrentIndex);
			}
		} else {
			// Fetching the neighbour may have stopped the current page's video; fetching the
			// current page again brings it back.
			fetchPage(mPageCurrent, mCurrentIndex);
			invalidate();
		}
	}

	/** Drops a drag or a settling page without changing the page. */
	private void stopTurn() {
		if (mAnimator != null) {
			ValueAnimator animator = mAnimator;
			mAnimator = null;
			animator.cancel();
		}
		mTurn = TURN_NONE;
		mFold = 0;
	}
}
