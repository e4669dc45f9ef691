// Stand-in for the social SDK's friend record (stored on disk by FriendsUtils).
package com.pelrevex.socialize.bean;

import java.io.Serializable;

public class UMFriend implements Serializable {
	private static final long serialVersionUID = 1L;

	public static class PinYin implements Serializable {
		private static final long serialVersionUID = 1L;
		public String mInitial;
	}

	public char mGroup;
	private String mFid;
	private String mLinkName;
	private long mLastAtTime;
	private PinYin mPinyin;

	public String getFid() {
		return mFid;
	}

	public String getLinkName() {
		return mLinkName;
	}

	public long getLastAtTime() {
		return mLastAtTime;
	}

	public void setLastAtTime(long time) {
		mLastAtTime = time;
	}

	public PinYin getPinyin() {
		return mPinyin;
	}
}
