/*
 * Describes one event source on a story page: its type (one of the constants below), base
 * directory, time, duration, list of events and, for judge sources, the path of the correct event.
 */
package com.elvaren.dimo_story.bean;

import java.util.List;

/**
 * 定义事件源
 *
 */
public class EventSource {
	private int mSourceType;
	private String mSourcePath;
	private long mSourceTime;
	private long mSourceDura;
	
	
	
	/**
	 * The autoplay controller plays only element 0. Controllers compare the list size with 1 to
	 * decide whether finishing one event ends the source.
	 */
	private List<Event> mEventList;
	
	/**
	 * The judge controller compares this with Event.getPath(); when it is null or empty, no event
	 * counts as correct.
	 */
	private String mJudgeResult;
	
	public String getJudgeResult() {
		return mJudgeResult;
	}
	public void setJudgeResult(String judgeResult) {
		mJudgeResult = judgeResult;
	}
	public long getSourceDura() {
		return mSourceDura;
	}
	public void setSourceDura(long sourceDura) {
		mSourceDura = sourceDura;
	}
	public List<Event> getEventList() {
		return mEventList;
	}
	public void setEventList(List<Event> eventList) {
		mEventList = eventList;
	}
	public int getSourceType() {
		return mSourceType;
	}
	public void setSourceType(int sourceType) {
		mSourceType = sourceType;
	}
	public String getSourcePath() {
		return mSourcePath;
	}
	public void setSourcePath(String sourcePath) {
		mSourcePath = sourcePath;
	}
	public long getSourceTime() {
		return mSourceTime;
	}
	public void setSourceTime(long sourceTime) {
		mSourceTime = sourceTime;
	}
	
	/**
	 * Values for mSourceType.
	 */
	public static final int SOURCE_CLICK=1;
	public static final int SOURCE_AUTOPLAY=2;
	public static final int SOURCE_JUDGE=3;
}
