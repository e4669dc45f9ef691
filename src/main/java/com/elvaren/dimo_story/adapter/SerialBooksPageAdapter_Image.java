/*
 * Hands a fixed list of prebuilt page views to a ViewPager by position: instantiateItem attaches
 * the view and returns it as the page key, isViewFromObject matches by identity, and destroyItem
 * detaches the same list entry.
 */
package com.elvaren.dimo_story.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * The picture pages of one story of a set: one prebuilt ImageView per page.
 */
public class SerialBooksPageAdapter_Image extends PagerAdapter {
	private ArrayList<View> mViews;

	public SerialBooksPageAdapter_Image(Context ctx, ArrayList<View> views) {
		mViews = views;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		return view == o;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = mViews.get(position);
		// A view still attached elsewhere is detached first, since addView rejects a child that
		// has a parent.
		if (v.getParent() != null) {
			((ViewGroup) v.getParent()).removeView(v);
		}
		container.addView(v);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(mViews.get(position));
	}
}
