// Stand-in for the social SDK's friend list: a ListView with the current section's header pinned at its top.
package com.pelrevex.socialize.view.wigets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrevex.socialize.bean.UMFriend;

public class SectionListView extends ListView {
	private View mHeader;

	public SectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinnedHeaderView(View header) {
		mHeader = header;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeader != null) {
			measureChild(mHeader, widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeader != null) {
			mHeader.layout(0, 0, mHeader.getMeasuredWidth(), mHeader.getMeasuredHeight());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		ListAdapter adapter = getAdapter();
		if (mHeader == null || adapter == null || adapter.getCount() == 0) {
			return;
		}
		TextView label = findText(mHeader);
		Object first = adapter.getItem(Math.max(getFirstVisiblePosition(), 0));
		if (label != null && first instanceof UMFriend) {
			String section = String.valueOf(AlphabetIndexAdapter.section((UMFriend) first));
			if (!section.contentEquals(label.getText())) {
				label.setText(section);
				mHeader.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				mHeader.layout(0, 0, mHeader.getMeasuredWidth(), mHeader.getMeasuredHeight());
			}
		}
		drawChild(canvas, mHeader, getDrawingTime());
	}

	private static TextView findText(View view) {
		if (view instanceof TextView) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = findText(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
