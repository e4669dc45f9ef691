/*
 * Downloads story zip archives for a logged-in user and records each story's state in the database
 * through DaoHelper. NetroiddownLoadZip hands the transfer to the Netroid helper. downLoadZip
 * sends it through downLoadFile and HttpInterfaceImpl with a KJFrame callback, and also registers
 * a DLFile in the shared mDLFileCache. While that cache holds entries, a Handler loop runs refresh
 * every REFRESH_TIME ms to push byte counts to the bound ProgressObservers. Both paths store
 * DLOADING before the result, then DLOADED or DLFAIL, publish percent progress through
 * ObserverManage, and broadcast OPEN_CHNGE on success.
 */
package com.elvaren.dimo_story.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.toolbox.FileDownloader;
import com.elvaren.dimo_story.Constants;
import com.elvaren.dimo_story.bean.HttpInterfaceImpl_Bean;
import com.elvaren.dimo_story.bean.Story;
import com.elvaren.dimo_story.db.DaoHelper;
import com.elvaren.dimo_story.http.HttpInterfaceImpl;
import com.elvaren.dimo_story.interfaces.ProgressObserver;
import com.elvaren.dimo_story.service.ObserverManage;
import com.elvaren.dimo_story.view.ProgressImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.http.DownloadController;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.CipherUtils;

public class DownLoadManager {
	/**
	 * Message code that the handler maps to refresh.
	 */
	public static final int REFRESH_PROGRESS = 1;
	private static DownLoadManager mDLManager = null;
	/**
	 * Delay in milliseconds between progress refresh ticks.
	 */
	public static final long REFRESH_TIME = 500;
	/**
	 * One message object shared by every download's callbacks; each publish overwrites its cmd,
	 * progress and story before sending.
	 */
	HttpInterfaceImpl_Bean RetHttpDM = new HttpInterfaceImpl_Bean();
	private DownloadController mCtro;
	/**
	 * Holds the controller of the most recent Netroid download; each NetroiddownLoadZip call
	 * replaces it.
	 */
	FileDownloader.DownloadController controller;

	/** 下载中的文件 */
	private static Map<String, DLFile> mDLFileCache = null;
	/**
	 * The no-argument Handler binds to the Looper of the thread that first calls getInstance, so
	 * that thread needs a Looper, and refresh runs on it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH_PROGRESS:
				refresh();
				break;
			}
		}
	};

	/**
	 * Progress state for one KJFrame download: total and received bytes, plus the observers that
	 * refresh notifies on each tick.
	 */
	public class DLFile {

		private List<ProgressObserver> poList = new ArrayList<ProgressObserver>();
		private long DLCount;
		private long DLCurrent;

		/**
		 * A duplicate observer is ignored; a new one is switched on, and a ProgressImageView also
		 * has its progress indicator made visible.
		 */
		public void addObserver(ProgressObserver po) {
			if (!poList.contains(po)) {
				poList.add(po);

				po.startObserve(true);
				if (po instanceof ProgressImageView) {
					((ProgressImageView) po).setProgressVisible(View.VISIBLE);
				}
			}
		}

		/**
		 * The observer is switched off even if it was never in the list.
		 */
		public void removeObserver(ProgressObserver po) {
			poList.remove(po);
			po.startObserve(false);
		}

		/**
		 * Called when a download ends, so that views stop observing before the entry leaves the
		 * cache.
		 */
		public void removeAllObserver() {
			Iterator<ProgressObserver> it = poList.iterator();
			while (it.hasNext()) {
				it.next().startObserve(false);
			}
			poList.clear();
		}

		public long getDLCurrent() {
			return DLCurrent;
		}

		public void setDLCurrent(long dLCurrent) {
			DLCurrent = dLCurrent;
		}

		public long getDLCount() {
			return DLCount;
		}

		public void setDLCount(long dLCount) {
			DLCount = dLCount;
		}

		/**
		 * Nothing is sent while DLCount is still 0, that is, before the first onLoading, so
		 * observers never receive a zero total.
		 */
		public void notifyChange() {
			Iterator<ProgressObserver> it = poList.iterator();
			while (it.hasNext()) {
				ProgressObserver po = it.next();
				if (DLCount != 0) {
					po.notifyChange(DLCount, DLCurrent);
				}
			}
		}

	}

	private DownLoadManager() {

	}

	/**
	 * Notifies every cached DLFile and then schedules itself again after REFRESH_TIME; once the
	 * cache is empty it drops pending messages instead, which ends the loop.
	 */
	private void refresh() {
		if (mDLFileCache != null && mDLFileCache.size() > 0) {
			Iterator<String> it = mDLFileCache.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				DLFile df = mDLFileCache.get(key);
				df.notifyChange();
			}
			mHandler.sendEmptyMessageDelayed(REFRESH_PROGRESS, REFRESH_TIME);
		} else {
			mHandler.removeMessages(REFRESH_PROGRESS);
		}
	}

	/**
	 * The first call creates both the manager and mDLFileCache, so the static cache stays null
	 * until then; this is why other methods check it for null.
	 */
	public static DownLoadManager getInstance() {
		if (mDLManager == null) {
			mDLManager = new DownLoadManager();
			mDLFileCache = new HashMap<String, DownLoadManager.DLFile>();
		}
		return mDLManager;
	}

	/**
	 * Binding works only while the story has a DLFile, that is, during a downLoadZip transfer; for
	 * Netroid downloads and for finished stories this does nothing.
	 */
	public void bindObserver(ProgressObserver po, Story st) {

		if (mDLFileCache != null && mDLFileCache.size() > 0) {
			DLFile df = mDLFileCache.get(st.getStoryId());
			if (df != null) {
				df.addObserver(po);
			}
		}
	}

	/**
	 * Returns the state stored in the database for this story and user.
	 */
	private int checkState(Story st, String userId) {
		return DaoHelper.getInstance().scanningStoryState(st, userId);
	}

	public void NetroiddownLoadZip(final Context aCtx, final Story st, final String userId, final String pubKey) {
		// The zip name is the MD5 of the story id plus ".zip", so a story maps to the same file
		// for every user.
		final String zipPath = Constants.S_ZIP_PATH + CipherUtils.md5(st.getStoryId() + ".zip");
		// Both directories are created before the downloader writes into them.
		if (!new File(Constants.S_ZIP_PATH).exists()) {
			new File(Constants.S_ZIP_PATH).mkdirs();
		}
		if (!new File(Constants.S_APK_PATH).exists()) {
			new File(Constants.S_APK_PATH).mkdirs();
		}
		st.setZipPath(zipPath);
		// DLOADING, DLOADED and EXPLODED refuse with a toast; any other state, including DLFAIL,
		// starts a new download.
		int state = checkState(st, userId);
		if (state == Story.DLOADING) {
			ViewInject.toast("该资源正在下载!");
		} else if (state == Story.DLOADED || state == Story.EXPLODED) {
			ViewInject.toast("资源已下载!");
		} else {
			// Uses the same URL layout that downLoadFile builds: base, then tvOrPad 2, the user as
			// email, the story id as appID, and pubKey as validate.
			final String Finalurl = Constants.HTTP_URL_DOWNLOAD + "tvOrPad/2/email/" + userId + "/appID/" + st.getStoryId() + "/validate/" + pubKey;
			controller = Netroid.addFileDownload(zipPath, Finalurl, new Listener<Void>() {
				int percent;

				@Override
				public void onSuccess(Void aVoid) {
					Log.v("bolin1", "NetroiddownLoadZip    onSuccess  ");
					File dsfile = new File(zipPath);
					// A body under 100 bytes is treated as the server's refusal for the monthly
					// download quota, not as an archive, and the story is marked DLFAIL.
					if (dsfile.length() < 100) {
						st.setState(Story.DLFAIL);
						DaoHelper.getInstance().update(st, "storyId = '" + st.getStoryId() + "' and userId = '" + userId + "' ");
						ViewInject.toast("本月下载量已经超过最大次数，请下月再次下载！");
					} else {
						ViewInject.toast("下载成功");
						st.setState(Story.DLOADED);
						DaoHelper.getInstance().update(st, "storyId = '" + st.getStoryId() + "' and userId = '" + userId + "' ");
						// On success the shared message reports 100 percent, then the OPEN_CHNGE
						// broadcast carries the story id and the user as email.
						RetHttpDM.setCmd("2");
						RetHttpDM.setDownloadprogress("" + 100);
						RetHttpDM.setMst(st);
						ObserverManage.getObserverManage().setMessage(RetHttpDM);
						Intent it = new Intent();
						it.setAction("OPEN_CHNGE");
						it.putExtra("storyId", st.getStoryId());
						it.putExtra("email", userId);
						aCtx.sendBroadcast(it);
					}
				}

				@Override
				public void onProgressChange(long fileSize, long downloadedSize) {
					// Float division first, then scale: 2,500 of 10,000 bytes gives 0.25 × 100 =
					// 25. A fileSize of 0 gives NaN or Infinity, which the int cast turns into 0
					// or Integer.MAX_VALUE.
					percent = (int) (((float) downloadedSize / fileSize) * 100);
					RetHttpDM.setCmd("2");
					RetHttpDM.setDownloadprogress("" + percent);
					RetHttpDM.setMst(st);
					ObserverManage.getObserverManage().setMessage(RetHttpDM);
				}

				@Override
				public void onError(NetroidError error) {
					super.onError(error);
					Log.v("bolin", " NetroidError   " + error.getLocalizedMessage() + "  " + Finalurl);
					error.printStackTrace();
					ViewInject.toast(st.getStoryName() + "下载失败,请检查网络,重新下载。");
					// The DLFAIL update is followed by del, which deletes that row, so after an
					// error no record of this story remains for the user.
					st.setState(Story.DLFAIL);
					DaoHelper.getInstance().update(st, "storyId = '" + st.getStoryId() + "' and userId = '" + userId + "' ");
					del(st.getStoryId(), userId);
				}
			});
			// The DLOADING record is written right after the download is queued; it updates an
			// existing row for story and user, or else adds the story with userId set.
			List<Story> dbStList = (List<Story>) DaoHelper.getInstance().queryByConditions("storyId= '" + st.getStoryId() + "' and userId ='" + userId + "'", Story.class);
			// Stores the day as a four-digit year, month and day separated by spaces.
			SimpleDateFormat time = new SimpleDateFormat("yyyy MM dd");
			st.setDloadTime(time.format(new Date()));
			st.setState(Story.DLOADING);
			if (dbStList.size() > 0) {
				DaoHelper.getInstance().update(st, "storyId = '" + st.getStoryId() + "' and userId = '" + userId + "' ");
			} else {
				st.setUserId(userId);
				DaoHelper.getInstance().add(st);
			}

		}
	}

	/**
	 * Deletes every row for this story and user, and each row's resource file when a path is set.
	 */
	private void del(String storyId, String email) {
		List<Story> StList = (List<Story>) DaoHelper.getInstance().queryByConditions("storyId= '" + storyId + "' and userId ='" + email + "'", Story.class);
		Iterator<Story> it = StList.iterator();
		while (it.hasNext()) {
			Story sy = it.next();
			DaoHelper.getInstance().delete(Story.class, "storyId = '" + storyId + "' and userId = '" + sy.getUserId() + "'");
			if (sy.getResFilePath() != null) {
				FileUtil.deleteFile(new File(sy.getResFilePath()));
			}
		}
	}

	/**
	 * Registers the DLFile in the cache before the request, so that bindObserver and
	 * isFileDLoading already see the download while it runs.
	 */
	public void downLoadZip(final Context aCtx, final Story st, final String userId, final String pubKey) {
		// 资源Zip的本地存放地址
		String zipPath = Constants.S_ZIP_PATH + CipherUtils.md5(st.getStoryId() + ".zip");
		st.setZipPath(zipPath);
		int state = checkState(st, userId);
		if (state == Story.DLOADING) {
			ViewInject.toast("该资源正在下载!");
		} else if (state == Story.DLOADED || state == Story.EXPLODED) {
			ViewInject.toast("资源已下载!");
		} else {

			final DLFile dlFile = new DLFile();
			mDLFileCache.put(st.getStoryId(), dlFile);
			HttpCallBack callBack = new HttpCallBack() {
				// Last byte count reported; progress is only published when current grows, so
				// repeated callbacks do not resend the same value.
				long preCurrent;

				@Override
				public void onLoading(long count, long current) {
					super.onLoading(count, current);
					if (preCurrent < current) {
						dlFile.setDLCount(count);
						dlFile.setDLCurrent(current);
						preCurrent = current;

						RetHttpDM.setCmd("2");
						Log.v("bolin", " onLoading : " + count + "   " + current);
						// Integer percent in long arithmetic: 3,000 of 12,000 bytes gives 300,000
						// / 12,000 = 25. A count of 0 would throw ArithmeticException here.
						RetHttpDM.setDownloadprogress("" + (100 * current / count));
						RetHttpDM.setMst(st);
						ObserverManage.getObserverManage().setMessage(RetHttpDM);
					}
				}

				@Override
				public void onSuccess(Map<String, String> headers, byte[] t) {
					// Keeps the digits before the first ';', so "2048;x" gives 2048. A value
					// without ';' makes substring(0, -1) throw. A missing header leaves length at
					// 0, which takes the quota branch below.
					String lengthStr = headers.get("Content-Length");
					int length = 0;
					if (lengthStr != null && lengthStr != "") {
						length = Integer.valueOf(lengthStr.substring(0, lengthStr.indexOf(";")));
					}
					// Detaching observers and removing the entry first lets the refresh loop stop
					// and makes isFileDLoading return false.
					dlFile.removeAllObserver();
					mDLFileCache.remove(st.getStoryId());
					if (length < 100) {
						st.setState(Story.DLFAIL);
						DaoHelper.getInstance().update(st, "storyId = '" + st.getStoryId() + "' and userId = '" + userId + "' ");
						ViewInject.toast("本月下载量已经超过最大次数，请下月再次下载！");
					} else {
						ViewInject.toast("下载成功");
						st.setState(Story.DLOADED);
						DaoHelper.getInstance().update(st, "storyId = '" + st.getStoryId() + "' and userId = '" + userId + "' ");
						RetHttpDM.setCmd("2");
						RetHttpDM.setDownloadprogress("" + 100);
						RetHttpDM.setMst(st);
						ObserverManage.getObserverManage().setMessage(RetHttpDM);
						Intent it = new Intent();
						it.setAction("OPEN_CHNGE");
						it.putExtra("storyId", st.getStoryId());
						it.putExtra("email", userId);
						aCtx.sendBroadcast(it);
					}
				}

				@Override
				public void onFailure(int errorNo, String strMsg) {
					super.onFailure(errorNo, strMsg);
					Log.v("bolin", "errorNo : " + errorNo + "  " + strMsg);
					dlFile.removeAllObserver();
					mDLFileCache.remove(st.getStoryId());

					// DLFAIL is written only if the database does not already say DLOADED or
					// EXPLODED, so a late failure does not overwrite a finished download.
					if (checkState(st, userId) != Story.DLOADED && checkState(st, userId) != Story.EXPLODED) {
						ViewInject.toast(st.getStoryName() + "下载失败,请检查网络,重新下载。");
						st.setState(Story.DLFAIL);
						DaoHelper.getInstance().update(st, "storyId = '" + st.getStoryId() + "' and userId = '" + userId + "' ");
					}
				}

			};
			// tvOrPad 2 matches the value hard-coded in the Netroid URL.
			downLoadFile(st, zipPath, Constants.HTTP_URL_DOWNLOAD, 2, userId, callBack, pubKey);
		}
	}

	/**
	 * Without a userId nothing is written or requested; the DLFile that downLoadZip put in the
	 * cache beforehand is left there.
	 */
	public void downLoadFile(Story st, final String storeFile, String url, int tvOrPad, String userId, HttpCallBack callBack, String pubKey) {
		if (TextUtils.isEmpty(userId)) {
			ViewInject.toast("您当前未登录，无法下载资源!");
		} else {
			// DLOADING is saved before the request, so a second call sees it through checkState
			// and refuses.
			List<Story> dbStList = (List<Story>) DaoHelper.getInstance().queryByConditions("storyId= '" + st.getStoryId() + "' and userId ='" + userId + "'", Story.class);
			SimpleDateFormat time = new SimpleDateFormat("yyyy MM dd");
			st.setDloadTime(time.format(new Date()));
			st.setState(Story.DLOADING);
			if (dbStList.size() > 0) {
				DaoHelper.getInstance().update(st, "storyId = '" + st.getStoryId() + "' and userId = '" + userId + "' ");
			} else {
				st.setUserId(userId);
				DaoHelper.getInstance().add(st);
			}
			HttpInterfaceImpl mHttp = HttpInterfaceImpl.getInstance();
			mHttp.urlDownload(storeFile, url + "tvOrPad/" + tvOrPad + "/email/" + userId + "/appID/" + st.getStoryId() + "/validate/" + pubKey, callBack);

			// Starts the refresh loop whenever downloads are cached.
			if (mDLFileCache != null && mDLFileCache.size() > 0) {
				refresh();
			}
		}
	}

	/**
	 * Tracks only downLoadZip transfers, so Netroid downloads always report false.
	 */
	public boolean isFileDLoading(String fileId) {
		if (mDLFileCache == null) {
			return false;
		} else {
			return mDLFileCache.containsKey(fileId);
		}
	}

}
