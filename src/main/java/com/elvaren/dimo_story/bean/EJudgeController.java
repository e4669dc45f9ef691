/*
 * Runs a question-style source. Each event becomes a transparent tap button, and the source's
 * judge result holds the path of the correct event. A correct tap removes the buttons, remembers
 * the event's next content, plays its pictures and voice, and ends the source when the voice
 * finishes, or at once if there is no voice. A wrong tap broadcasts "com.select.result" and plays
 * that event's voice and pictures while the buttons stay, so the user can choose again.
 */
package com.elvaren.dimo_story.bean;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.elvaren.dimo_story.utils.StoryPageController;

import java.util.ArrayList;
import java.util.List;

public class EJudgeController extends EventController {

	int autoPos=0;
	/**
	 * Set only by a correct tap, and applied in onEventEnd.
	 */
	private String nextContent;
	
	private Context mContext;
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
	public EJudgeController(Context aCtx,EventSource aEs, StoryPageController aSpc) {
		super(aCtx,aEs, aSpc);
		mContext=aCtx;
	}
	
	private void autoPlay(){
		// pics must be assigned before this runs; both callers assign it first.
		if((!TextUtils.isEmpty(rootPath))&&autoPos<pics.size()){
			mSpc.doChangePic(rootPath+pics.get(autoPos));
			autoPos++;
			mHandler.sendEmptyMessageDelayed(REFRESH_PIC, 500);
		}
	}

	@Override
	public void onEventTrigger(Event event) {
		// Resetting the position makes each tap's picture sequence start at its first picture.
		autoPos=0;
		mSpc.onFingerDisappear();
		String judgeResult=mEs.getJudgeResult();
		String voicePath=event.getVoicePath();
		rootPath=mEs.getSourcePath()+"/"+event.getPath()+"/";
		// the event whose path matches the judge result is the right answer
		if(!TextUtils.isEmpty(judgeResult)&&judgeResult.equals(event.getPath())){
			if(viewList!=null){
				for (View view : viewList) {
					view.setVisibility(View.GONE);
				}
				viewList.clear();
			}
			if(event.getmNextContent()!=null){
				nextContent=event.getmNextContent();
			}
			
			if(event.getPicsPath()!=null&&event.getPicsPath().size()>0){
				pics=event.getPicsPath();
				autoPlay();
			}
			// Without a voice the source ends immediately, while any picture timer keeps
			// running.
			if(TextUtils.isEmpty(voicePath)){
				onEventEnd();
			}
			if(!TextUtils.isEmpty(voicePath)){
				mSpc.playEventVoice(mEs.getSourcePath()+"/"+event.getPath()+"/"+voicePath+"/", new EventPlayFinishListener() {
					
					@Override
					public void onEventVoicePrepared(long duration) {
						
					}
					
					@Override
					public void onEventVoiceFinish() {
						if(mEs!=null){
							onEventEnd();
						}
						
					}
				});
			}
		}else{
			Intent errorIntent = new Intent("com.select.result");  
			mContext.sendBroadcast(errorIntent);  
			if(!TextUtils.isEmpty(voicePath)){
				// A null listener means the wrong answer's voice never ends the source.
				mSpc.playEventVoice(mEs.getSourcePath()+"/"+event.getPath()+"/"+voicePath+"/", null);
			}
			if(event.getPicsPath()!=null&&event.getPicsPath().size()>0){
				pics=event.getPicsPath();
				autoPlay();				
			}
		}
	}

	@Override
	public void onSourceTrigger() {
		if(mEs!=null&&mSpc!=null){
			mSpc.pause();
			mSpc.playFinger();
			for (final Event event: mEs.getEventList()) {
				if(viewList==null){
					viewList=new ArrayList<View>();
				}
				Button btn=new Button(mCtx);
				btn.setBackgroundColor(Color.TRANSPARENT);
				mSpc.onAddEventTrigger(btn,event.getCoor());
				viewList.add(btn);
				btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onEventTrigger(event);
					}
				});
			}
		}
	}

	@Override
	public void onEventEnd() {
		// Because only a correct tap sets nextContent, ending the source without one leaves the
		// story content unchanged.
		if(nextContent!=null){
			mSpc.doChangeContent(nextContent);
		}
		Log.v("storylog", "--------onEventTrigger--------");
		if(viewList!=null){
			for (View v:viewList) {
				v.setClickable(false);
				// GONE hides the buttons and also frees their layout space.
				v.setVisibility(View.GONE);
			}
			viewList.clear();
		}
		mSpc.restart();
	}
}
