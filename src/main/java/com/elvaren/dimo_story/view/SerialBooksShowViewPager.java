package com.elvaren.dimo_story.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The pager of a set's stories. Each story page holds a pager of its pictures; a sideways drag
 * turns those pictures first, and the story pages only when the picture pager is at its end.
 */
public class SerialBooksShowViewPager extends ViewPager {

	public SerialBooksShowViewPager(Context context) {
		super(context);
	}

	public SerialBooksShowViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		if (v != this && v instanceof ViewPager) {
			PagerAdapter adapter = ((ViewPager) v).getAdapter();
			int cur = ((ViewPager) v).getCurrentItem();
			// dx > 0 is a drag to the right, which would show the inner pager's previous picture.
			if (adapter != null && (dx > 0 ? cur > 0 : cur < adapter.getCount() - 1)) {
				return true;
			}
		}
		return super.canScroll(v, checkV, dx, x, y);
	}
}
