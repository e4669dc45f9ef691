/*
 * Data holder for one event in a source: its path name, a relative voice file, a picture list, a
 * tap coordinate and optional next content. Controllers build file paths as sourcePath/path/voice
 * or sourcePath/path/picture.
 */
package com.elvaren.dimo_story.bean;

import java.util.List;

/**
 * 定义事件类
 */

public class Event{
	//指事件名称，如A、B、C
	private String mPath;
	
	private String mVoicePath;
	private List<String> mPicsPath;
	private Coordinate mCoor;
	/**
	 * When set, controllers switch the story to this content: the click controller does it on tap,
	 * and the judge controller does it when the source ends.
	 */
	private String mNextContent;
	public String getPath() {
		return mPath;
	}
	public void setPath(String path) {
		mPath = path;
	}
	public String getVoicePath() {
		return mVoicePath;
	}
	public void setVoicePath(String voicePath) {
		mVoicePath = voicePath;
	}
	public List<String> getPicsPath() {
		return mPicsPath;
	}
	public void setPicsPath(List<String> picsPath) {
		mPicsPath = picsPath;
	}
	public Coordinate getCoor() {
		return mCoor;
	}
	public void setCoor(Coordinate coor) {
		mCoor = coor;
	}
	public String getmNextContent() {
		return mNextContent;
	}
	public void setmNextContent(String mNextContent) {
		this.mNextContent = mNextContent;
	}
	
	
}
