/*
 * Keeps a friends list per account as a saved object in a file named from a fixed prefix plus the
 * user id of the currently selected platform. Reads, updates and the recent list all go through
 * that one file: an update loads the whole list, drops the entry with the same fid, appends the
 * new one and writes the list back.
 */
package com.pelrevex.socialize.utils;

import android.content.Context;
import android.text.TextUtils;

import com.pelrevex.socialize.bean.SHARE_MEDIA;
import com.pelrevex.socialize.bean.SocializeConfig;
import com.pelrevex.socialize.bean.UMFriend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class FriendsUtils {

	private static final String SOCIAL_FRIENDS_PREFIX = BitmapUtils.PATH + "social_friends";

	/**
	 * Writes the whole list over the stored one; a null or empty list leaves the file as it was,
	 * so this cannot clear it.
	 */
	public static void addFriends(Context context, List<UMFriend> friends) {
		String uid = getUid(context);
		if (friends != null && friends.size() > 0) {
			String fileName = getFileName(uid);
			SocializeUtils.saveObject(friends, fileName);
		}
	}
	
	public static List<UMFriend> getFriends(Context context) {
		String uid = getUid(context);
		if (TextUtils.isEmpty(uid)) {
			return null;
		} else {
			String fileName = getFileName(uid);
			return (List<UMFriend>) SocializeUtils.getObject(fileName);
		}
	}
	
	/**
	 * Does nothing when the friend is null or there is no user id for the selected platform.
	 */
	public static void updateFriend(Context context, UMFriend friend) {
		String uid = getUid(context);
		if (friend != null && !TextUtils.isEmpty(uid)) {
			List<UMFriend> localFriends = getFriends(context);
			String fuid = friend.getFid();
			
			if (localFriends != null && localFriends.size() > 0) {
				Iterator<UMFriend> iterator = localFriends.iterator();
				while (iterator.hasNext()) {
					UMFriend localFriend = iterator.next();
					// Removing and then breaking right away keeps the iterator from being advanced
					// after the list changed, which would throw a ConcurrentModificationException.
					if (localFriend.getFid().equals(fuid)) {
						localFriends.remove(localFriend);
						break;
					}
				}
				// The updated friend always goes to the end, whatever its former position.
				localFriends.add(friend);
			} else {
				localFriends = new ArrayList<UMFriend>();
				localFriends.add(friend);
			}
			
			addFriends(context, localFriends);
		}
	}
	
	private static String getFileName(String uid) {
		return SOCIAL_FRIENDS_PREFIX + uid;
	}
	
	/**
	 * The id follows the selected platform, so switching platforms switches which file is read and
	 * written.
	 */
	private static String getUid(Context context) {
		SHARE_MEDIA selPlatform = SocializeConfig.getSelectedPlatfrom();
		return OauthHelper.getUsid(context, selPlatform);
	}
	
	/**
	 * 最近@联系人
	 */
	public static List<UMFriend> getRecentFriends(Context context, int maxCount) {
		List<UMFriend> friends = getFriends(context);
		List<UMFriend> noEmptyFriends = new ArrayList<UMFriend>();
		if (friends != null) {
			// Sorts the loaded list in place; last @ times 5, 0, 9 become 9, 5, 0.
			Collections.sort(friends, RecentTimeComparator.getInstance());
			
			// Take the smaller of maxCount and the list size, e.g. maxCount 10 with 3 friends gives 3;
			// zero or negative maxCount returns an empty list.
			int count = maxCount < friends.size() ? maxCount : friends.size();
			for (int i = 0; i < count; i++) {
				UMFriend friend = friends.get(i);
				if (friend != null) {
					// friends never @-ed sort last, so the rest are empty too
					if (friend.getLastAtTime() <= 0) {
						break;
					} else {
						noEmptyFriends.add(friend);
					}
				}
			}
			return noEmptyFriends;
		} else {
			return noEmptyFriends;
		}
	}

	static class RecentTimeComparator implements Comparator<UMFriend> {

		// most recently @-ed first
		@Override
		public int compare(UMFriend lhs, UMFriend rhs) {
			// Long.compare is used instead of subtracting the two times, which could overflow an
			// int result.
			return Long.compare(rhs.getLastAtTime(), lhs.getLastAtTime());
		}
		
		static RecentTimeComparator getInstance() {
			// Builds a new comparator on every call.
			return new RecentTimeComparator();
		}
	}
}
