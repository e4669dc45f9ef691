/*
 * Turns an event source into tap targets. When the source starts, it pauses the story, shows the
 * finger hint and adds one transparent button per event at that event's coordinate. A tap runs
 * that event: an optional content change, then either one picture or a 500 ms picture sequence,
 * and an optional voice. Ending the source hides and clears the buttons and restarts the story.
 */
package com.elvaren.dimo_story.bean;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.elvaren.dimo_story.utils.StoryPageController;

import java.util.ArrayList;
import java.util.List;

public class EClickController extends EventController {

	List<String> pics;
	String rootPath;
	private static final int REFRESH_PIC=1;
	private Handler mHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH_PIC:
				autoPlay();
				break;
				
			default:
				break;
			}
		};
	};
	
	int autoPos=0;
	public EClickController(Context aCtx, EventSource aEs, StoryPageController aSpc) {
		super(aCtx, aEs, aSpc);
	}
	private void autoPlay(){
		if((!TextUtils.isEmpty(rootPath))&&autoPos<pics.size()){
			mSpc.doChangePic(rootPath+pics.get(autoPos));
			autoPos++;
			mHandler.sendEmptyMessageDelayed(REFRESH_PIC, 500);
		}
	}
	@Override
	public void onEventTrigger(Event event) {
		mSpc.onFingerDisappear();
		autoPos=0;
		rootPath=mEs.getSourcePath()+"/"+event.getPath()+"/";
		String picPath=null;
		String voicePath=event.getVoicePath();
		
		if(event.getmNextContent()!=null){
			mSpc.doChangeContent(event.getmNextContent());
		}
		
		if(event.getPicsPath()!=null){
			if(event.getPicsPath().size()==1){
				picPath=event.getPicsPath().get(0);
				if(!TextUtils.isEmpty(picPath)){
					// A single picture path gets a trailing "/" appended before it is shown.
					mSpc.doChangePic(rootPath+picPath+"/");
					if(TextUtils.isEmpty(voicePath)&&mEs!=null&&mEs.getEventList().size()<=1){
						onEventEnd();
					}
				}
			}else if(event.getPicsPath().size()==0){
				// With no voice either, the check below ends the source.
			}else{
				// With several pictures, picPath stays null, so the check below ends the source at
				// once when there is no voice, while the picture timer keeps running.
				pics=event.getPicsPath();
				autoPlay();
			}
		}

		// This is also reached when getPicsPath returns null.
		if(TextUtils.isEmpty(picPath)&&TextUtils.isEmpty(voicePath)){
			onEventEnd();
		}
		if(!TextUtils.isEmpty(voicePath)){
			mSpc.playEventVoice(rootPath+voicePath+"/", new EventPlayFinishListener() {
				
				@Override
				public void onEventVoiceFinish() {
					if(mEs!=null&&mEs.getEventList().size()<=1){
						onEventEnd();
					}
					
				}
				
				@Override
				public void onEventVoicePrepared(long duration) {
					
				}
			});
		
		}
		
	}

	@Override
	public void onEventEnd() {
		// viewList is null until onSourceTrigger creates the first button.
		if(viewList!=null){
			for (View v:viewList) {
				v.setClickable(false);
				v.setVisibility(View.INVISIBLE);;
			}
			viewList.clear();
		}
		mSpc.restart();
		
	}

	@Override
	public void onSourceTrigger() {
		if(mEs!=null&&mSpc!=null){
			mSpc.pause();
			mSpc.playFinger();
			// one transparent click area per event
			for (final Event event: mEs.getEventList()) {
				// The list is created only when there is at least one event, so an empty event
				// list leaves it null.
				if(viewList==null){
					viewList=new ArrayList<View>();
				}
				Button btn=new Button(mCtx);
				btn.setBackgroundColor(Color.TRANSPARENT);
				viewList.add(btn);
				mSpc.onAddEventTrigger(btn,event.getCoor());
				btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onEventTrigger(event);
					}
				});
			}
		}
		
	}

}
