/*
 * Plays one story page: it decrypts and plays the narration and background music, fires timed
 * events as the narration advances, and runs a finger-hint sound. setStoryPage selects the page
 * and pageStart begins playback. From then on, a Handler polls the narration position every 500 ms
 * and hands each due EventSource to a click, autoplay or judge controller. Those controllers call
 * back into doChangePic, doChangeContent, playEventVoice or playFinger, which forward the changes
 * to the EventTrigger given through setEventListener. pause keeps the players, while stop releases
 * them; both cancel polling.
 */
package com.elvaren.dimo_story.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.zdimo_story.R;
import com.elvaren.dimo_story.bean.Coordinate;
import com.elvaren.dimo_story.bean.EAutoPlayController;
import com.elvaren.dimo_story.bean.EClickController;
import com.elvaren.dimo_story.bean.EJudgeController;
import com.elvaren.dimo_story.bean.EventController;
import com.elvaren.dimo_story.bean.EventSource;
import com.elvaren.dimo_story.bean.StoryPage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 绘本页面管理器
 */
public class StoryPageController {

    /**
     * The narration player, whose position drives event timing. playVoice creates it when null,
     * and stop releases it and sets it back to null.
     */
    private MediaPlayer mpVoice;
    private MediaPlayer mpBg;

    private StoryPage mSpage;

    private EventTrigger mEt;
    private static final int PLAY_FINGER = 1;

    public interface ISpcPlayFinishListener {
    	public void playFinish();
    }

    private Context mCtx;

    public StoryPageController(Context aCtx) {
        mCtx = aCtx;
    }

    /**
     * 保存原图.
     */
    private String mPagePrePic;
    /**
     * The page whose picture mPagePrePic belongs to, so that the original picture can be put back
     * when the page changes.
     */
    private StoryPage mPrePage;

    public void setStoryPage(StoryPage aSpage) {
        // On a page switch, the previous page gets its original picture back, undoing any
        // doChangePic swaps, and the saved path is cleared.
        if (!TextUtils.isEmpty(mPagePrePic) && (null != mPrePage)) {
            //防止删除图片后,恢复图片.
            mPrePage.setPicPath(mPagePrePic);
            mPagePrePic = null;
        }
        mPrePage = aSpage;
        mSpage = aSpage;
    }

    public StoryPage getMStoryPage() {
        return mSpage;
    }

    /**
     * 事件计时器管理
     */
    private int eventDura;
    /**
     * eventPos is the index of the next unfired entry in the page's source list. pageStart and
     * playVoice reset it to zero.
     */
    private int eventPos = 0;
    /**
     * Gate for checkEvent. pause and stop clear it, and pageStart and restart set it again.
     */
    private boolean needCheckEvent = true;
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                // Message 0 is the event-polling tick that checkEvent reschedules.
                case 0:
                    checkEvent();
                    break;
                case PLAY_FINGER:
                    //手势播放三次后隐藏.
                    calculatePlayFinger();
                    break;
            }
        }
    };
	private String tmpEventVoice="tmp_event_voice.mp3";
	private int voiceDura;
    /**
     * Fires at most one event per tick, strictly in list order. An entry whose time is smaller
     * than the one before it therefore waits until that one fires, then fires on the next tick.
     * Polling stops once the last entry has fired.
     */
    private void checkEvent() {
        if (needCheckEvent && mpVoice != null) {
            if (mSpage.getSourceList() == null)
                return;

            int current = mpVoice.getCurrentPosition();

            //得到有效地事件,有可能出现后一个点击事件时间比前一个要小
            if (eventPos < mSpage.getSourceList().size()) {
                // For example, with events at 1000 and 1200 ms and a tick at 1500 ms, the first
                // fires now and the second fires at the next tick, around 2000 ms.
                if ( current >= mSpage.getSourceList().get(eventPos).getSourceTime()) {
                    Log.i("bolin1" , "current==>" + current + "  发生了点击事件");
                    eventTrigger(mSpage.getSourceList().get(eventPos));
                    eventPos++;
                }
            }

            if (eventPos < mSpage.getSourceList().size())//防止eventPos超出
                mHandler.sendEmptyMessageDelayed(0, 500);

        }
    }

    private void eventTrigger(EventSource es) {

        // Each trigger builds a new controller that gets this object for its callbacks. Source
        // types other than the three listed are ignored.
        switch (es.getSourceType()) {
            case EventSource.SOURCE_CLICK://点击事件
                EventController ecClick = new EClickController(mCtx, es, this);
                ecClick.onSourceTrigger();
                break;
            case EventSource.SOURCE_AUTOPLAY://自动事件
                //调用自动事件的解析器
                EventController ecAuto = new EAutoPlayController(mCtx, es, this);
                ecAuto.onSourceTrigger();
                break;
            case EventSource.SOURCE_JUDGE://判断事件
                EventController ecJudge = new EJudgeController(mCtx, es, this);
                ecJudge.onSourceTrigger();
                break;
        }

    }

    private int fingerSoundId;
    private SoundPool mFingerPool;
    private int playTimes = 0;

    public void playFinger() {
        isFingerDisappear = false;
        if (null == mFingerPool) {
            // The SoundPool has one stream. The hint sound is loaded once and kept until stop
            // releases the pool.
            mFingerPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
            fingerSoundId = mFingerPool.load(mCtx, R.raw.finger_audio, 1);
        }
        // The first hint plays after 400 ms; calculatePlayFinger then reschedules itself.
        mHandler.sendEmptyMessageDelayed(PLAY_FINGER, 400);
    }

    /**
     * 计算手势播放次数
     */
    private void calculatePlayFinger() {
        // Plays up to three times, 800 ms apart, unless onFingerDisappear is called first. For
        // example, playFinger leads to plays at 400, 1200 and 2000 ms. At 2800 ms the else branch
        // runs onFingerDisappear, which resets the counter and notifies the trigger.
        if (playTimes < 3 && !isFingerDisappear) {
            mFingerPool.play(fingerSoundId, (float) 1.0, (float) 1.0, 0, 0, (float) 1.0);
            playTimes++;
            mHandler.sendEmptyMessageDelayed(PLAY_FINGER, 800);
        } else {
            onFingerDisappear();
        }
    }

    public void onAddEventTrigger(View v, Coordinate coor) {
        if (null != mEt) {
            mEt.onAddEventTrigger(v, coor);
        }
    }

    //手势隐藏
    private boolean isFingerDisappear = false;

    public void onFingerDisappear() {
        isFingerDisappear = true;
        playTimes = 0;
        if (null != mEt) {
            mEt.onFingerDisappear();
        }
    }

    public void doChangePic(String picPath) {
        // Only the first swap saves the original path, so setStoryPage restores the picture the
        // page had before any event changed it.
        if (TextUtils.isEmpty(mPagePrePic)) {
            mPagePrePic = mSpage.getPicPath();
        }
        Log.v(Tag, "doChangePic ----> :" + mSpage.getPageId() + "/" + picPath);
        File temp = new File(mSpage.getPageId() + "/" + picPath);
        if (temp.getAbsolutePath().contains(".jpg") || temp.getAbsolutePath().contains(".png")) {
            // A trailing slash after an image name is stripped, so "a.png/" becomes "a.png". The
            // stored path then becomes pageId/a.png.
            if (picPath.endsWith(".jpg/") || picPath.endsWith(".png/")) {
                picPath = picPath.substring(0, picPath.length() - 1);
            }
        }
        Log.v(Tag, "doChangePic--2----> :" + mSpage.getPageId() + "/" + picPath);
        mSpage.setPicPath(mSpage.getPageId() + "/" + picPath);
        if (null != mEt) {
            mEt.doChangePic();
        }
    }

    public void doChangeContent(String nextContent) {

        //当点击后翻页,文本也要实时显示变化.
        if (null != mEt) {
            mEt.doChangeContent(nextContent);
        }
    }

    public void setEventListener(EventTrigger et) {
        mEt = et;
    }

    //Play Voice.
    String Tag = "bolin1";
    private String tmpVoice = "tmp_voice.mp3";
    private String tmpBg = "tmp_bg.mp3";
    /**
     * Starts by stopping and releasing any previous players; stop sets them to null, so playVoice
     * and playBg create fresh ones. Each non-empty path is decrypted into a fixed file name in the
     * cache directory, so a new page overwrites the previous page's temporary copies. A track
     * whose path is empty, or whose decryption returns null, is not played.
     */
    public void pageStart(final ISpcPlayFinishListener listener) {
    	eventPos = 0;
        stop();
        needCheckEvent = true;

        if (mSpage != null) {
            File decryVoice = null;
            File decryBg = null;
            if  (!TextUtils.isEmpty(mSpage.getVoicePath()) ) {

                decryVoice = FileEncryUtil.Decrypt(new File(mSpage.getVoicePath()), mCtx.getCacheDir() + "/" + tmpVoice);

            }

            if (!TextUtils.isEmpty(mSpage.getBgmusicPath()) ) {
                decryBg = FileEncryUtil.Decrypt(new File(mSpage.getBgmusicPath()), mCtx.getCacheDir() + "/" + tmpBg);
            }
            if (decryVoice != null) {

                playVoice(decryVoice.getAbsolutePath(), listener);
            }

            if (decryBg != null) {
                playBg(decryBg.getAbsolutePath());
            }
        }

    }

    /**
     * Resumes after pause: it re-enables polling, checks for due events right away, and resumes
     * whichever players exist. The int overload below runs the same steps.
     */
    public void restart() {
        needCheckEvent = true;
        checkEvent();
        if (mpVoice != null) {
            mpVoice.start();
        }
        if (mpBg != null) {
            mpBg.start();
        }

    }
    
    public void restart(int delay) {
    	  needCheckEvent = true;
          checkEvent();
          if (mpVoice != null) {
              mpVoice.start();
          }
          if (mpBg != null) {
              mpBg.start();
          }
	}
    
    private SoundPlayer eventSound;
	public void playEventVoice(String eVoicePath,final EventController.EventPlayFinishListener listener) {
		// The event voice is decrypted into memory from pageId/eVoicePath. It is played through
		// one reused SoundPlayer, which tells the listener when it finishes. Security and state
		// exceptions are only printed.
		String path  = mSpage.getPageId()+"/"+eVoicePath;
		byte[] byteEventVoice = FileEncryUtil.Decrypt(new File(path));
		if (eventSound == null) {
			eventSound = new SoundPlayer();
		}
		try {
			eventSound.play(mCtx, byteEventVoice, tmpEventVoice, new SoundPlayer.IPlayFinishListener() {
				
				@Override
				public void playFinish() {
					if (null != listener) {
						listener.onEventVoiceFinish();
					}
				}
			});
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
	
	public int getVoiceDura(){
		return this.voiceDura;
	}

    private void playVoice(String path, final ISpcPlayFinishListener listener) {
    	// Resetting the index here means a replayed narration fires its events from the start
    	// again.
    	eventPos = 0;//每次播放音频,event计数也归零
        //为了防止不断创建，这儿可以考虑用对象池
    	if (mpVoice == null) {
            mpVoice = new MediaPlayer();
        }
        try {
        	FileInputStream fis = new FileInputStream(path);
        	mpVoice.setDataSource(fis.getFD());
        	// Android lets the caller close the descriptor as soon as setDataSource returns.
        	fis.close();
            mpVoice.prepare();
            // The duration is read after prepare, so getVoiceDura holds the length of the last
            // narration that was prepared.
            voiceDura = mpVoice.getDuration();
            
            mpVoice.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (null != listener) {
                        listener.playFinish();
                    }
                }
            });
            mpVoice.start();
            
            
            // Polling starts only when the page has events; otherwise no ticks are scheduled.
            if (mSpage.getSourceList() != null && mSpage.getSourceList().size() > 0) {
                checkEvent();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void playBg(String path) {

        if (mpBg == null) {
            mpBg = new MediaPlayer();
        }
        try {
        	FileInputStream fis = new FileInputStream(path);
        	mpBg.setDataSource(fis.getFD());
        	fis.close();
            mpBg.prepare();
            
            mpBg.start();
            
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public void pause() {

        // pause keeps the players and their positions. Only event polling and playback stop, and
        // queued hint messages keep running.
        mHandler.removeMessages(0);
        needCheckEvent = false;

        if (mpVoice != null) {
        	mpVoice.pause();
        }

        if (mpBg != null) {
            mpBg.pause();
        }

    }

    /**
     * 离开页面后释放所有播放资源
     */
    public void stop() {
        // Cancels both kinds of message, releases both players and the hint pool, and sets them to
        // null so the next pageStart recreates them. The event sound is stopped but kept for
        // reuse.
        mHandler.removeMessages(0);
        needCheckEvent = false;

        if (mpVoice != null) {
        	if (mpVoice.isPlaying()) {
        		mpVoice.stop();
			}
            mpVoice.release();
            mpVoice = null;
        }

        if (mpBg != null) {
        	if (mpBg.isPlaying()) {
        		mpBg.stop();
			}
            mpBg.release();
            mpBg = null;
        }

        if (eventSound != null) {
        	eventSound.stop();
        }
        mHandler.removeMessages(PLAY_FINGER);
        playTimes = 0;
        if (mFingerPool != null) {
        	mFingerPool.release();
        	mFingerPool = null;
        }
        
    }

    private SoundPlayer fingerSound;

    public void setVolume(float left, float right) {

        // Only the narration volume changes; background music is left as it is.
        if (mpVoice != null) {
            mpVoice.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mpVoice.setVolume(left, right);
        }

    }



    /**
     * Callbacks to the page view: new text, a picture change (the new path is read through
     * getMStoryPage), adding a trigger view at a coordinate, and the end of the hint.
     */
    public interface EventTrigger {
        void doChangeContent(String link);

        void doChangePic();

        void onAddEventTrigger(View v, Coordinate coor);

        void onFingerDisappear();
    }
}
