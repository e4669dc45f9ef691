// Stand-in for the social SDK's friend list adapter: recent friends, then friends by initial, with a name filter.
package com.pelrevex.socialize.view.wigets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrevex.socialize.bean.UMFriend;

import java.util.ArrayList;
import java.util.List;

public class AlphabetIndexAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<UMFriend> mAll = new ArrayList<UMFriend>();
	private final List<UMFriend> mShown = new ArrayList<UMFriend>();
	private String mFilter = "";

	public AlphabetIndexAdapter(Context context, List<UMFriend> friends, List<UMFriend> recent) {
		mContext = context;
		update(friends, recent);
	}

	public void update(List<UMFriend> friends, List<UMFriend> recent) {
		mAll.clear();
		if (recent != null) {
			mAll.addAll(recent);
		}
		if (friends != null) {
			mAll.addAll(friends);
		}
		filter(mFilter);
	}

	/** The section of a friend: its group if set, else the upper-case pinyin initial, else '#'. */
	public static char section(UMFriend friend) {
		if (friend.mGroup != 0) {
			return friend.mGroup;
		}
		UMFriend.PinYin p = friend.getPinyin();
		return p != null && p.mInitial != null && p.mInitial.length() > 0
				? Character.toUpperCase(p.mInitial.charAt(0)) : '#';
	}

	/** The sections of the shown friends, in list order. */
	public String getSearchRex() {
		StringBuilder sections = new StringBuilder();
		for (UMFriend f : mShown) {
			if (sections.indexOf(String.valueOf(section(f))) < 0) {
				sections.append(section(f));
			}
		}
		return sections.toString();
	}

	public int getPositionForSection(char section) {
		for (int i = 0; i < mShown.size(); i++) {
			if (section(mShown.get(i)) == section) {
				return i;
			}
		}
		return -1;
	}

	/** Shows only the friends whose name holds the text; true if the text is not empty and some match. */
	public boolean filter(String text) {
		mFilter = text == null ? "" : text.trim().toLowerCase();
		mShown.clear();
		for (UMFriend f : mAll) {
			String name = f.getLinkName() == null ? "" : f.getLinkName().toLowerCase();
			if (name.contains(mFilter)) {
				mShown.add(f);
			}
		}
		notifyDataSetChanged();
		return mFilter.length() > 0 && !mShown.isEmpty();
	}

	@Override
	public int getCount() {
		return mShown.size();
	}

	@Override
	public Object getItem(int position) {
		return mShown.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
		view.setPadding(24, 16, 24, 16);
		view.setText(mShown.get(position).getLinkName());
		return view;
	}
}
