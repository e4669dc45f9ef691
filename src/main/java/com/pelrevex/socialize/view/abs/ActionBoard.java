/*
 * Builds a bottom sheet made of an action panel pinned to the bottom and a translucent black mask
 * filling the space above it. The constructors create both children, and each measure pass resizes
 * them from the board's size so the panel takes the height it asks for and the mask takes the
 * rest. Callers wire panel and mask clicks through the two setters, then call slideIn to animate
 * the panel into place.
 */
package com.pelrevex.socialize.view.abs;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.pelrevex.socialize.utils.Log;
import com.pelrevex.socialize.view.wigets.ActionPanel;
import com.pelrevex.socialize.view.wigets.ActionPanelListener;

public class ActionBoard extends RelativeLayout {

	private ActionPanel panel;
	private Animation slideAnimation;
	private static final int ANIMATION_DURATION = 150;
	private Context context;
	private View maskView;

	public ActionBoard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	public ActionBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	public ActionBoard(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	/**
	 * All three constructors end here, so every board has exactly one panel and one mask, added in
	 * that order.
	 */
	private void initViews() {
		// build A ActionPanel
		panel = new ActionPanel(context);
		LayoutParams panelLayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		panelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		panel.setLayoutParams(panelLayoutParams);
		// animation
		slideAnimation = new TranslateAnimation(0, 0, 80, 0);
		// The slide moves the panel from 80 pixels below its place up to it, over 150 ms.
		slideAnimation.setDuration(ANIMATION_DURATION);
		addView(panel);
		// build mask view
		maskView = new View(context);
		LayoutParams maskLayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		maskLayoutParams.addRule(ALIGN_PARENT_TOP);
		maskView.setLayoutParams(maskLayoutParams);
		// Black with alpha 50 of 255, which dims what lies behind the board.
		maskView.setBackgroundColor(Color.argb(50, 0, 0, 0));
		AlphaAnimation maskAnimation = new AlphaAnimation(0.0f, 1.0f);
		// The mask fades in over ten times the slide time, 1500 ms.
		maskAnimation.setDuration(ANIMATION_DURATION * 10);
		maskView.setAnimation(maskAnimation);

		addView(maskView);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int boardWidth = MeasureSpec.getSize(widthMeasureSpec);
		int boardHeight = MeasureSpec.getSize(heightMeasureSpec);
		Log.d("onMeasure", "ActionBoard, width = " + boardWidth + ", height = "
				+ boardHeight);
		// The new sizes are written after super.onMeasure, so they feed later layout passes and
		// replace the MATCH_PARENT and WRAP_CONTENT values set in initViews.
		ViewGroup.LayoutParams panelLayoutParams = panel
				.getLayoutParams();
		panelLayoutParams.height = panel.calculateHeight(boardWidth);
		panelLayoutParams.width = boardWidth;
		// the mask fills the space above the panel
		ViewGroup.LayoutParams maskLayoutParams = maskView
				.getLayoutParams();
		// Worked case: a 1920-pixel board whose panel reports 600 gives a 1320-pixel mask.
		maskLayoutParams.height = boardHeight - panelLayoutParams.height;
		maskLayoutParams.width = boardWidth;
	}

	public void setPanelListener(ActionPanelListener panelListener) {
		panel.setPanelListener(panelListener);
	}

	public void setMaskClickListener(OnClickListener onClickListener) {
		maskView.setOnClickListener(onClickListener);
	}
	
	/**
	 * Each call replays the same slide animation object.
	 */
	public void slideIn() {
		panel.startAnimation(slideAnimation);
	}

}
