// Stand-in for the social SDK's section index bar: touching a letter shows it and scrolls the list to its section.
package com.pelrevex.socialize.view.wigets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class SlideBar extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String mAlphabet = "";
	private TextView mOverlay;
	private SectionListView mListView;

	public SlideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.GRAY);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(24);
	}

	public void updateAlphabet(String alphabet) {
		mAlphabet = alphabet == null ? "" : alphabet;
		invalidate();
	}

	public void setOverlay(TextView overlay) {
		mOverlay = overlay;
		mOverlay.setVisibility(View.INVISIBLE);
	}

	public void setListView(SectionListView listView) {
		mListView = listView;
		if (listView.getAdapter() instanceof AlphabetIndexAdapter) {
			updateAlphabet(((AlphabetIndexAdapter) listView.getAdapter()).getSearchRex());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mAlphabet.length() == 0) {
			return;
		}
		float step = (float) getHeight() / mAlphabet.length();
		for (int i = 0; i < mAlphabet.length(); i++) {
			canvas.drawText(String.valueOf(mAlphabet.charAt(i)), getWidth() / 2f, step * i + step * 0.75f, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mAlphabet.length() == 0) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			if (mOverlay != null) {
				mOverlay.setVisibility(View.INVISIBLE);
			}
			return true;
		}
		int index = (int) (event.getY() * mAlphabet.length() / Math.max(getHeight(), 1));
		char letter = mAlphabet.charAt(Math.min(Math.max(index, 0), mAlphabet.length() - 1));
		if (mOverlay != null) {
			mOverlay.setText(String.valueOf(letter));
			mOverlay.setVisibility(View.VISIBLE);
		}
		if (mListView != null && mListView.getAdapter() instanceof AlphabetIndexAdapter) {
			int position = ((AlphabetIndexAdapter) mListView.getAdapter()).getPositionForSection(letter);
			if (position >= 0) {
				mListView.setSelection(position);
			}
		}
		return true;
	}
}
