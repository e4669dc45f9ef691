/*
 * FrameLayout that stacks a full-size image, a hidden circular progress ring centred above it, and
 * a small logo image in the top layer. As a ProgressObserver, startObserve(true) shows the ring,
 * notifyChange sets its max and progress, and startObserve(false) resets progress to 0 and hides
 * the ring. The frame itself takes focus, but its focus listener does nothing.
 */
package com.elvaren.dimo_story.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elvaren.dimo_story.Constants;
import com.elvaren.dimo_story.interfaces.ProgressObserver;

public class ProgressImageView extends FrameLayout implements View.OnFocusChangeListener, ProgressObserver {
	protected ImageView myImageView;
	ImageView freelogoImageView;
	private Context ctx;
	private RoundProgressBar roundProgressBar;

	public ProgressImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public ProgressImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ProgressImageView(Context context) {
		super(context);
		initView(context);
	}

	@SuppressWarnings("deprecation")
	private void initView(Context context) {
		ctx = context;
		myImageView = new ImageView(context);
		// The child images are neither focusable nor clickable, so focus and clicks stay with the
		// frame.
		myImageView.setFocusable(false);
		myImageView.setClickable(false);
		myImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		myImageView.setPadding(1, 1, 1, 1);
		setFocusable(true);
		setOnFocusChangeListener(this);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(10, 10, 10, 10);
		layoutParams.gravity = Gravity.CENTER;
		roundProgressBar = new RoundProgressBar(context);
		// 设置圆环的颜色
		roundProgressBar.setCircleColor(Color.GRAY);
		// 设置隐藏视图进度圈
		roundProgressBar.setVisibility(GONE);
		// 设置圆环进度的颜色
		roundProgressBar.setCircleProgressColor(Color.GREEN);
		// 设置显示文字进度
		roundProgressBar.setTextIsDisplayable(true);
		// 设置环形的宽度
		roundProgressBar.setRoundWidth(30f);
		// 设置文字大小
		roundProgressBar.setTextSize(30f);
		// Insertion order sets drawing order: image at the bottom, ring above it, logo last and on
		// top.
		addView(myImageView);
		addView(roundProgressBar, layoutParams);
		
		// 免费标识logo
		freelogoImageView = new ImageView(ctx);
		freelogoImageView.setFocusable(false);
		freelogoImageView.setClickable(false);
		freelogoImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		freelogoImageView.setPadding(1, 1, 1, 1);
		// The logo is a square sized from Constants.height, e.g. a height of 600 gives
		// 600*90/600/2 = 45 px per side.
		FrameLayout.LayoutParams ivfreelayoutParams = new FrameLayout.LayoutParams(Constants.height*90/600/2, Constants.height*90/600/2);
		ivfreelayoutParams.topMargin = 8;
		ivfreelayoutParams.leftMargin = 8;
		ivfreelayoutParams.rightMargin = 8;
		ivfreelayoutParams.bottomMargin = 8;
		addView(freelogoImageView, ivfreelayoutParams);
	}

	public ImageView getMyImageViewWithfreelogo() {
		return freelogoImageView;
	}
	
	public ImageView getAnimImageView() {
		return myImageView;
	}

	public void setAnimImageView(ImageView animImageView) {
		// Only the field is replaced; the new view is not added as a child, and the old one stays
		// in the layout.
		this.myImageView = animImageView;
	}

	public RoundProgressBar getRoundProgressBar() {
		return roundProgressBar;
	}

	public void setRoundProgressBar(RoundProgressBar roundProgressBar) {
		// Only the field changes; the ring added in initView remains the child that is drawn.
		this.roundProgressBar = roundProgressBar;
	}

	public void setProgressVisible(int show) {
		roundProgressBar.setVisibility(show);
	}

	public void setProgress(long progress) {
		roundProgressBar.setProgress(progress);
	}

	public void setMax(long max) {
		roundProgressBar.setMax(max);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

	}

	@Override
	public void notifyChange(long max, long progress) {
		this.setMax(max);
		this.setProgress(progress);
	}

	@Override
	public void startObserve(boolean start) {
		if (start) {
			this.setProgressVisible(VISIBLE);
		} else {
			// Progress goes back to 0 before hiding, so the next startObserve(true) shows an empty
			// ring.
			this.setProgress(0);
			this.setProgressVisible(GONE);
		}

	}
}
