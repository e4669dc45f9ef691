/*
 * Carries one of two EventBus messages: a screen switch (the current fragment's name plus the
 * fragment to show), or a command number with a string, such as bookchoiceFrag's (1, "return").
 * Each constructor fills one set and leaves the other at its defaults: null fragment fields, or
 * cmd 0 and an empty string. frameLayoutID starts at 1.
 */
package com.elvaren.dimo_story.event;

import android.app.Fragment;

/**
 * 
 * ClassName: IntentEventFrag <br/>
 * Function: 跳转Fragment事件 <br/>
 */
public class IntentEventFrag {

	private String current_Fragment;
	private Fragment jump_Fragment;
	private int frameLayoutID = 1;
	private int cmd = 0;
	private String cmdString = "";

	public IntentEventFrag(String current_Fragment, Fragment jump_Fragment) {
		this.current_Fragment = current_Fragment;
		this.jump_Fragment = jump_Fragment;
	}

	public IntentEventFrag(int cmd, String str) {
		this.cmd = cmd;
		this.cmdString = str;
	}

	public String getCurrent_Fragment() {
		return current_Fragment;
	}

	public Fragment getJump_Fragment() {
		return jump_Fragment;
	}

	public int getFrameLayoutID() {
		return frameLayoutID;
	}

	public void setFrameLayoutID(int frameLayoutID) {
		this.frameLayoutID = frameLayoutID;
	}

	public int getCmd() {
		return cmd;
	}

	public String getCmdString() {
		return cmdString;
	}

}
