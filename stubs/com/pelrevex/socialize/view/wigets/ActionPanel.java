// Stand-in for the social SDK's share panel: lays the listener's item views out in a grid of square cells.
package com.pelrevex.socialize.view.wigets;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

public class ActionPanel extends ViewGroup {
	private static final int COLUMNS = 4;

	public ActionPanel(Context context) {
		super(context);
		setBackgroundColor(Color.WHITE);
	}

	public void setPanelListener(ActionPanelListener listener) {
		removeAllViews();
		for (int i = 0; i < listener.getCount(); i++) {
			addView(listener.getView(i, this));
		}
		requestLayout();
	}

	/** The height of the grid for a panel of the given width. */
	public int calculateHeight(int width) {
		int rows = (getChildCount() + COLUMNS - 1) / COLUMNS;
		return rows * (width / COLUMNS);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int cell = MeasureSpec.makeMeasureSpec(width / COLUMNS, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(cell, cell);
		}
		setMeasuredDimension(width, resolveSize(calculateHeight(width), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cell = (r - l) / COLUMNS;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int x = (i % COLUMNS) * cell;
			int y = (i / COLUMNS) * cell;
			child.layout(x, y, x + cell, y + cell);
		}
	}
}
