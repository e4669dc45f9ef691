package com.elvaren.dimo_story.bean;

/**
 * 工单: one task item; state 0 means unread.
 */
public class Task {

	private int state;
	private String picPath;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}
}
