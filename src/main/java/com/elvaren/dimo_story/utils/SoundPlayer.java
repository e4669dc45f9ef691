package com.elvaren.dimo_story.utils;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Plays one sound at a time: a raw resource (the background music) or the bytes of an event
 * voice. Every call is safe before play and after stop.
 */
public class SoundPlayer {

	private MediaPlayer mPlayer;

	public void play(Context context, int resId, boolean loop) {
		stop();
		try {
			mPlayer = MediaPlayer.create(context, resId);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		if (mPlayer != null) {
			mPlayer.setLooping(loop);
			mPlayer.start();
		}
	}

	/**
	 * Writes the bytes to tmpName in the cache folder and plays that file once. The listener
	 * hears the end of playback, and also a sound that cannot be played, so the event ends.
	 */
	public void play(Context context, byte[] data, String tmpName, final IPlayFinishListener listener) {
		stop();
		MediaPlayer mp = new MediaPlayer();
		try {
			File tmp = new File(context.getCacheDir(), tmpName);
			FileOutputStream fos = new FileOutputStream(tmp);
			try {
				fos.write(data);
			} finally {
				fos.close();
			}
			mp.setDataSource(tmp.getAbsolutePath());
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer player) {
					if (listener != null) {
						listener.playFinish();
					}
				}
			});
			mp.prepare();
			mp.start();
			mPlayer = mp;
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			mp.release();
			if (listener != null) {
				listener.playFinish();
			}
		}
	}

	public void start() {
		if (mPlayer != null && !mPlayer.isPlaying()) {
			mPlayer.start();
		}
	}

	public void pause() {
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.pause();
		}
	}

	public void stop() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	public interface IPlayFinishListener {
		void playFinish();
	}
}
