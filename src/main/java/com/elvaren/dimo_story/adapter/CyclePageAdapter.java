package com.elvaren.dimo_story.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Endless pages over a fixed list of views: with two or more views the count is very large and
 * position p shows view p % size, so the pager can keep turning forward.
 */
public class CyclePageAdapter extends PagerAdapter {
	private List<View> mViews;
	// How many live positions show each view; with few views two positions can share one.
	private Map<View, Integer> mLive = new HashMap<View, Integer>();

	public CyclePageAdapter(List<View> views) {
		mViews = views;
	}

	@Override
	public int getCount() {
		// A single view (or none) is a plain page that does not cycle.
		return mViews.size() <= 1 ? mViews.size() : Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		return view == o;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = mViews.get(position % mViews.size());
		Integer live = mLive.get(v);
		mLive.put(v, live == null ? 1 : live + 1);
		if (live == null) {
			if (v.getParent() != null) {
				((ViewGroup) v.getParent()).removeView(v);
			}
			container.addView(v);
		}
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View v = (View) object;
		Integer live = mLive.get(v);
		if (live == null || live <= 1) {
			mLive.remove(v);
			container.removeView(v);
		} else {
			mLive.put(v, live - 1);
		}
	}
}
