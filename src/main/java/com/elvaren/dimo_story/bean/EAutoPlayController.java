/*
 * Plays an event source without user input. When the source starts, it takes the first event and
 * either shows that event's single picture or steps through several pictures on a Handler timer
 * while playing the event's voice. Once the voice reports its duration, that duration sets the
 * picture interval; until then, pictures change every 500 ms.
 */
package com.elvaren.dimo_story.bean;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.elvaren.dimo_story.utils.StoryPageController;

import java.util.List;

public class EAutoPlayController extends EventController {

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

	private long mDuration=0;
	int autoPos=0;
	public EAutoPlayController(Context aCtx,EventSource aEs, StoryPageController aSpc) {
		super(aCtx,aEs, aSpc);
	}

	@Override
	public void onEventTrigger(Event event) {
		String voicePath = event.getVoicePath();
		pics=event.getPicsPath();
		rootPath=mEs.getSourcePath()+"/"+event.getPath()+"/";
		
		// With exactly one picture, only that picture is shown and no voice is played.
		if(pics!=null&&pics.size() ==1){
			mSpc.doChangePic(rootPath+pics.get(0));
		}else{
			if(pics!=null){
				autoPlay();
			}
			
			if(!TextUtils.isEmpty(voicePath)){
				mSpc.playEventVoice(mEs.getSourcePath()+"/"+event.getPath()+"/"+voicePath+"/", new EventPlayFinishListener() {
					
					@Override
					public void onEventVoiceFinish() {
						// Finishing the voice ends the source only when the source holds a single
						// event.
						if(mEs!=null&&mEs.getEventList().size()==1){
							onEventEnd();
						}
						
					}
					
					@Override
					public void onEventVoicePrepared(long duration) {
						mDuration = duration;
						
					}
				});
			
			}
		}

	}
	
	private void autoPlay(){
		if((!TextUtils.isEmpty(rootPath))&&autoPos<pics.size()){
			mSpc.doChangePic(rootPath+pics.get(autoPos));
			autoPos++;
			// spread the pictures over the voice duration once it is known
			if(mDuration!=0){
				// For example, a 4000 ms voice with 4 pictures gives 1000 ms per picture. The
				// first picture is usually shown before the duration is known, so its step uses
				// 500 ms.
				mHandler.sendEmptyMessageDelayed(REFRESH_PIC, mDuration/pics.size());
			}else{
				mHandler.sendEmptyMessageDelayed(REFRESH_PIC, 500);
			}
			
		}
	}
	
	@Override
	public void onEventEnd() {

	}
	@Override
	public void onSourceTrigger() {
		// Resetting the position and removing any pending refresh keeps a timer from an earlier
		// run from advancing the new sequence.
		autoPos=0;
		mHandler.removeMessages(REFRESH_PIC);
		if(mEs!=null&&mSpc!=null){
			// Only the first event in the list is played, so the list must not be empty.
			Event event=mEs.getEventList().get(0);
			onEventTrigger(event);
		}
	}

}
