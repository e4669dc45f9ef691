/*
 * Plays audio from a URL, using a local copy in the app's external cache directory when one exists
 * under the name ENCRY_PRE plus the URL's MD5. Otherwise it streams the URL and downloads it to
 * that same path in the background, so a later play of that URL reads the file. Its one
 * MediaPlayer is reset at the start of each play and on completion, which lets play be called
 * again.
 */
package com.elvaren.dimo_story.utils;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.File;
import java.io.IOException;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.CipherUtils;

public class DiskCacheMediaPlayer {

	private MediaPlayer mPlayer;
	
	private String mFileName;
	
	private File mFile;
	
	public DiskCacheMediaPlayer(){
		mPlayer=new MediaPlayer();
		
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Returns the player to its idle state, where a new data source can be set.
				mPlayer.reset();
			}
		});
	}
	
	public void reset(){
		// Only a player that is actually playing is reset; a paused or idle player is left as it
		// is.
		if(mPlayer!=null&&mPlayer.isPlaying()){
			mPlayer.reset();
		}
	}
	
	public void play(Context context,String url) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException{
		if(mPlayer!=null){
			mPlayer.reset();
		}
		if(url!=null&&!"".equals(url)){
			mFileName=FileEncryUtil.ENCRY_PRE+CipherUtils.md5(url);
			mFile=new File(context.getExternalCacheDir(),mFileName);
			if(mFile.exists()){
				// A local file is prepared synchronously and then started at once.
				mPlayer.setDataSource(mFile.getAbsolutePath());
				mPlayer.prepare();
				mPlayer.start();
			}else{
				
				mPlayer.setDataSource(url);
				// Remote preparation is asynchronous, so playback starts from the prepared
				// callback instead of here.
				mPlayer.prepareAsync();
				mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					
					@Override
					public void onPrepared(MediaPlayer mp) {
						mPlayer.start();
					}
				});
				// Writes to mFile, which must already be set above to the cache path for this URL.
				downloadMp3(url);
			}
		}else{
			ViewInject.toast(context, "声音文件路径错误!");
		}
	}
	
	private void downloadMp3(String url) {
		KJHttp kjh=new KJHttp();
		HttpCallBack callBack=new HttpCallBack() {
			
			@Override
			public void onSuccess(byte[] t) {
				super.onSuccess(t);
			}
			
			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
			}
			
			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}
			
		};
		kjh.download(mFile.getAbsolutePath(), url,callBack);

	}

	public void stop(){
		mPlayer.stop();
	}
	
}
