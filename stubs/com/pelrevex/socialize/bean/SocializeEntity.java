// Stand-in for the social SDK's entity: the descriptor, the text and media to share, and local share counts.
package com.pelrevex.socialize.bean;

import android.content.Context;

import com.pelrevex.socialize.media.UMediaObject;
import com.pelrevex.socialize.utils.Log;

import java.util.HashMap;
import java.util.Map;

public class SocializeEntity {
	public final String mDescriptor;
	public final RequestType mRequestType;
	private String mShareContent;
	private UMediaObject mMedia;
	private final Map<String, Integer> mStatistics = new HashMap<String, Integer>();

	public SocializeEntity(String descriptor, RequestType type) {
		mDescriptor = descriptor;
		mRequestType = type;
	}

	/** A new entity of the given type carrying the share text and media of the given one. */
	public static SocializeEntity cloneNew(SocializeEntity entity, RequestType type) {
		SocializeEntity copy = new SocializeEntity(entity.mDescriptor, type);
		copy.mShareContent = entity.mShareContent;
		copy.mMedia = entity.mMedia;
		return copy;
	}

	public String getShareContent() {
		return mShareContent;
	}

	public void setShareContent(String content) {
		mShareContent = content;
	}

	public UMediaObject getMedia() {
		return mMedia;
	}

	/** Counts an action on a platform locally; nothing is sent anywhere. */
	public synchronized void addStatisticsData(Context context, SHARE_MEDIA platform, int action) {
		String key = platform + ":" + action;
		Integer count = mStatistics.get(key);
		mStatistics.put(key, count == null ? 1 : count + 1);
		Log.d("SocializeEntity", mDescriptor + " " + key + " x" + mStatistics.get(key));
	}
}
