package com.elvaren.dimo_story.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * The download ring over a book cover: a full ring in the circle colour, the done part of it in
 * the progress colour from twelve o'clock clockwise, and the percentage in the middle, white edged
 * in black so that it reads on the ring and on any cover.
 */
public class RoundProgressBar extends View {
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mOval = new RectF();
	private int mCircleColor = Color.GRAY;
	private int mCircleProgressColor = Color.GREEN;
	private float mRoundWidth = 10f;
	private float mTextSize = 20f;
	private boolean mTextIsDisplayable = true;
	private long mMax = 100;
	private long mProgress = 0;

	public RoundProgressBar(Context context) {
		super(context);
	}

	public void setCircleColor(int color) {
		mCircleColor = color;
		postInvalidate();
	}

	public void setCircleProgressColor(int color) {
		mCircleProgressColor = color;
		postInvalidate();
	}

	public void setTextIsDisplayable(boolean displayable) {
		mTextIsDisplayable = displayable;
		postInvalidate();
	}

	public void setRoundWidth(float width) {
		mRoundWidth = width;
		requestLayout();
	}

	public void setTextSize(float size) {
		mTextSize = size;
		requestLayout();
	}

	/** 下载线程也会调用,故用postInvalidate */
	public void setMax(long max) {
		mMax = max;
		postInvalidate();
	}

	public void setProgress(long progress) {
		mProgress = progress;
		postInvalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Wrapped, the ring is as wide as four lines of its text plus both ring strokes.
		int size = (int) (mTextSize * 4 + mRoundWidth * 2);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(cx, cy) - mRoundWidth / 2;
		if (radius <= 0) {
			return;
		}
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mRoundWidth);
		mPaint.setColor(mCircleColor);
		canvas.drawCircle(cx, cy, radius, mPaint);

		int percent = mMax > 0 ? (int) Math.max(0, Math.min(100, mProgress * 100 / mMax)) : 0;
		mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		mPaint.setColor(mCircleProgressColor);
		canvas.drawArc(mOval, -90, 360f * percent / 100, false, mPaint);

		if (mTextIsDisplayable) {
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(Color.WHITE);
			mPaint.setShadowLayer(3f, 0, 0, Color.BLACK);
			mPaint.setTextSize(mTextSize);
			mPaint.setTextAlign(Paint.Align.CENTER);
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			canvas.drawText(percent + "%", cx, cy - (fm.ascent + fm.descent) / 2, mPaint);
			mPaint.clearShadowLayer();
		}
	}
}
