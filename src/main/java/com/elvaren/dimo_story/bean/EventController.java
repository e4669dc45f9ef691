/*
 * Base class for the event controllers. It holds the story page controller, the event source, the
 * context and the list of tap views that subclasses create and clear. Subclasses start in
 * onSourceTrigger, react to events in onEventTrigger and finish in onEventEnd.
 */
package com.elvaren.dimo_story.bean;

import android.content.Context;
import android.view.View;

import com.elvaren.dimo_story.utils.StoryPageController;

import java.util.List;

/**
 * 对应不同事件源的事件控制基类
 */
public abstract class EventController {
	
	protected StoryPageController mSpc;
	protected EventSource mEs;
	protected Context mCtx;
	protected List<View> viewList;
	
	public EventController(Context aCtx, EventSource aEs,StoryPageController aSpc){
		mEs=aEs;
		mSpc=aSpc;
		mCtx=aCtx;
	}
	

	public abstract void onEventTrigger(Event aEe);
	
	/**
	 * 事件源结束
	 */
	public abstract void onEventEnd();
	/**
	 * 事件源开始
	 */
	public abstract void onSourceTrigger();
	
	/**
	 * Callback passed to voice playback. The prepared call reports the duration, which the
	 * autoplay controller divides among its pictures as a delay in milliseconds; the finish call
	 * lets a controller end its source.
	 */
	public interface EventPlayFinishListener{
		public void onEventVoicePrepared(long duration);
		public void onEventVoiceFinish();
	}
}
