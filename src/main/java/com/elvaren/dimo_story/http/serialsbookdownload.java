/*
 * Downloads a set of stories as one zip, records the set and each story as Story rows through
 * DaoHelper, and extracts the zip under Constants.S_STORY_PATH plus the set id. The caller fills
 * url, booksID, destFileDir, destFileName, email, isTvOrPad and as through the setters, then calls
 * startdownload. That method writes the set row and requests each story's details; once every one
 * has arrived, real_download adds the story rows and starts the file download. A finished file is
 * size-checked, extracted on a pool thread, and both kinds of row move to EXPLODED. Progress
 * reaches ObserverManage through the shared downloadprogress bean: 0 to 99 while running, 100 when
 * done, 200 or 300 on failure.
 */
package com.elvaren.dimo_story.http;

import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.toolbox.FileDownloader;
import com.elvaren.dimo_story.Constants;
import com.elvaren.dimo_story.bean.Story;
import com.elvaren.dimo_story.bean.bindAppSearchresponse;
import com.elvaren.dimo_story.bean.serialbookbean;
import com.elvaren.dimo_story.db.DaoHelper;
import com.elvaren.dimo_story.service.ObserverManage;
import com.elvaren.dimo_story.utils.AssetsZipUtils;
import com.elvaren.dimo_story.utils.FileUtil;
import com.elvaren.dimo_story.utils.Netroid;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.ViewInject;

public class serialsbookdownload {
	String Tag = "bolin1";

	/**
	 * One bean is reused for every message; once startdownload has set them, it carries opt "7"
	 * and this set's booksID, and only its progress number changes.
	 */
	serialbookbean downloadprogress = new serialbookbean();
	String url;
	String booksID;
	String destFileDir;
	String destFileName;
	String email;
	int isTvOrPad;
	bindAppSearchresponse as;
	/**
	 * Built by the first BuildSerialBookInfo call; later calls change only its state, time and
	 * text fields before writing it again.
	 */
	Story SBStory = null;
	/**
	 * The last percent sent, kept so onProgressChange reports each whole percent once.
	 */
	int c_p  = 0;
	FileDownloader.DownloadController controller;
	ExecutorService fixedThreadPool = Executors.newFixedThreadPool(3);
	
		/**
		 * The handler is bound to the looper of the thread that builds this object, so toasts
		 * requested from the unzip thread show on that thread. Only codes 100 (no zip) and 300
		 * (extract failed) match a case; the 200 and 400 sent elsewhere show nothing.
		 */
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 100:
					ViewInject.toast("  下载出错，压缩包不存在 ");
					break;
				case 300:
					
					ViewInject.toast("  解压出错 ");
					break;
				
				}
			}
		};




	Context ctx;

	/**
	 * Filled by the detail callbacks in Build_StoryList; real_download starts when its size equals
	 * the number of ids.
	 */
	List<Story> storyList = new ArrayList<Story>();

	public serialsbookdownload(Context ctx) {
		this.ctx = ctx;

	}

	/**
	 * as, booksID and email must be set before this runs, because the set row and the id list both
	 * come from them.
	 */
	public void startdownload() {

		ViewInject.toast("  正在获取下载数据 ，请稍后");
		// Progress 0 tells observers the set is starting before any detail request returns.
		downloadprogress.setDownloadprogress(0);
		downloadprogress.setOpt("7");
		downloadprogress.setBooksID(booksID);
		ObserverManage.getObserverManage().setMessage(downloadprogress);
		// 建立套书数据
		BuildSerialBookInfo(Story.DLOADING);
		// 建立 要下载的故事列表
		Build_StoryList();

	}

	// 创建套书
	private void BuildSerialBookInfo(int status) {

		// The paths are fixed at the first build: the zip at destFileDir plus destFileName, and
		// the extracted folder at S_STORY_PATH plus booksID, e.g. S_STORY_PATH + "12" for booksID
		// 12.
		if (SBStory == null) {
			SBStory = new Story();
			SBStory.setIconPath(Constants.HTTP_FILES_URL + as.getIconPath());
			SBStory.setSerialbookscontain(as.getAppIds());
			SBStory.setIsserialbooks("1");
			SBStory.setSerialbooksID(booksID);
			SBStory.setResFilePath(Constants.S_STORY_PATH + booksID);
			SBStory.setSerialbooksiconPath(Constants.HTTP_FILES_URL
					+ as.getIconPath());
			SBStory.setSerialbooksBeforeZipPath(destFileDir + destFileName);
			SBStory.setSerialbooksAfterunZipPath(Constants.S_STORY_PATH
					+ booksID);
			SimpleDateFormat time = new SimpleDateFormat("yyyy MM dd");
			SBStory.setDloadTime(time.format(new Date()));
			SBStory.setUserId(email);
		}

		// These fields are rewritten on every call; name, zip path, content and age all hold
		// booksID followed by the same suffix.
		SBStory.setPayMents(0.0);

		SBStory.setStoryName(booksID + " 套书 ");
		SBStory.setZipFilePath(booksID + " 套书 ");
		SBStory.setStoryContent(booksID + " 套书 ");
		SBStory.setAge(booksID + " 套书 ");
		SBStory.setState(status);
		SimpleDateFormat time = new SimpleDateFormat("yyyy MM dd");
		SBStory.setDloadTime(time.format(new Date()));

		// Works as an upsert: a set row for this booksID and email with isserialbooks '1' is
		// updated if found, otherwise one is added, so repeated calls rewrite the same row.
		List<Story> dbStList = (List<Story>) DaoHelper.getInstance().queryByConditions(
				"serialbooksID= " + sqlValue(booksID) + " and userId =" + sqlValue(email)
						+ " and isserialbooks ='1'   ", Story.class);

		boolean sat;
		if (dbStList != null && dbStList.size() > 0) {
			Log.v(Tag, "执行  2");
			sat = DaoHelper.getInstance().update(
					SBStory,
					"serialbooksID = " + sqlValue(booksID) + " and userId =" + sqlValue(email)
							+ " and isserialbooks ='1'      ");
		} else {

			Log.v(Tag, "执行  3");

			sat = DaoHelper.getInstance().add(SBStory);
		}

		Log.v(Tag, "BuildSerialBookInfo status  " + status + "   sat " + sat
				+ "  dbStList.size() " + dbStList.size());

	}

	/**
	 * Quotes a value for the SQL text with DatabaseUtils.sqlEscapeString, e.g. a'b becomes 'a''b'.
	 * A null turns into the quoted text 'null' through String.valueOf.
	 */
	private static String sqlValue(Object value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Synchronized because it runs from download callbacks and from the unzip thread. With isadd
	 * true, each story is first added as a member row (isserialbooks "0") with this set's paths
	 * and user. Every call then writes current_status to each row, matched by storyId, userId and
	 * serialbooksID.
	 */
	private synchronized void refresh(boolean isadd, int current_status) {
		
		
		for (Story tmpStorys : storyList) {

			if (isadd) {
				tmpStorys.setIsserialbooks("0");
				tmpStorys.setSerialbooksID(booksID);
				tmpStorys.setSerialbooksiconPath(as.getIconPath());
				tmpStorys.setSerialbooksBeforeZipPath(destFileDir + destFileName);
				Log.e(Tag, "tmpStorys  id  is  "+tmpStorys.getStoryId());

				tmpStorys.setSerialbooksAfterunZipPath(Constants.S_STORY_PATH
						+ booksID);
				SimpleDateFormat time = new SimpleDateFormat("yyyy MM dd");
				tmpStorys.setDloadTime(time.format(new Date()));
				tmpStorys.setUserId(email);
				 DaoHelper.getInstance().add(tmpStorys);
			}
			tmpStorys.setState(current_status);
			SimpleDateFormat time = new SimpleDateFormat("yyyy MM dd");
			tmpStorys.setDloadTime(time.format(new Date()));
	
			 DaoHelper.getInstance().update(
					tmpStorys,
					"storyId = " + sqlValue(tmpStorys.getStoryId()) + " and userId = "
							+ sqlValue(email) + " and serialbooksID = " + sqlValue(booksID) + "  ");

		}

	}

	// 下载文件
	public void real_download() {
		
		refresh(true, Story.DLOADING);
		// Builds the request from url plus path segments, e.g. isTvOrPad 1 and booksID 12 give url
		// + "tvOrPad/1/email/<email>/bindID/12", so url must end with a separator.
		final String Finalurl = url + "tvOrPad/" + isTvOrPad + "/email/"
				+ email + "/bindID/" + booksID;
		controller = Netroid.addFileDownload(destFileDir + destFileName,
				Finalurl, new Listener<Void>() {
					int percent;

					@Override
					public void onSuccess(Void t) {

						Log.v("bolin1", booksID + "   onSuccess  ");
						File dsfile = new File(destFileDir+destFileName);
						// A file under 100 bytes counts as a missing package: observers get 200,
						// both kinds of row go to DLFAIL, and del then removes them.
						if (dsfile.length()<100) {
							//说明文件没有找到
							downloadprogress.setDownloadprogress(200);
							ObserverManage.getObserverManage().setMessage(downloadprogress);
							refresh(false, Story.DLFAIL);
							BuildSerialBookInfo(Story.DLFAIL);
							del();

						}else {
							
							
							// The stories become DLOADED here, but the set row stays DLOADING
							// until the unzip marks both as EXPLODED.
							refresh(false, Story.DLOADED);
							fixedThreadPool.execute(new Runnable() {

								@Override
								public void run() {

									UnZip_encrypt();// 解压

								}
							});
							// The pool's one task is given: its thread ends when the unzip is done.
							fixedThreadPool.shutdown();
						}

					}

					@Override
					public void onProgressChange(long fileSize,
							long downloadedSize) {

						downloadprogress.setOpt("7");
						downloadprogress.setBooksID(booksID);
						// The whole percent of bytes so far, e.g. 512 of 2048 gives 25. A value of
						// 100 is not sent from here, because 100 marks a finished extract.
						percent = (int) ((downloadedSize * 1.0f / fileSize * 100));
						if (c_p != percent) {

							c_p = percent;
							if (c_p != 100) {
								// Each new percent also rewrites every story row as DLOADING.
								refresh(false, Story.DLOADING);
								downloadprogress.setDownloadprogress(c_p);
								ObserverManage.getObserverManage().setMessage(downloadprogress);
				

							}

						}

					}

					@Override
					public void onError(NetroidError error) {
						super.onError(error);

						Log.v("bolin", booksID + " NetroidError   "
								+ error.getLocalizedMessage() + "  "
								+ Finalurl);
						error.printStackTrace();
						// 下载失败：删除套书和故事的记录，可以重新下载
						failed();
					}
				});


	}
	
	/**
	 * Tells the user, and the observers with progress 300, that the download failed, then
	 * deletes the set's rows.
	 */
	private void failed() {
		ViewInject.toast(as.getBindName() + "下载失败,请检查网络,重新下载。");
		downloadprogress.setDownloadprogress(300);
		ObserverManage.getObserverManage().setMessage(downloadprogress);
		del();
	}

	/**
	 * Finds every row for this set and user, the set row and story rows alike, deletes them by
	 * serialbooksID and userId, and removes each row's resFilePath from disk; for the set row that
	 * path is the whole extraction folder.
	 */
	private void del(){
		
		List<Story>  StList = (List<Story>) DaoHelper.getInstance().queryByConditions(
				"serialbooksID= " + sqlValue(booksID) + " and userId ="
						+ sqlValue(email), Story.class);
		for (Story sy:StList) {
				DaoHelper.getInstance().delete(Story.class,
						"serialbooksID = "+sqlValue(booksID)+" and userId = " + sqlValue(sy.getUserId()));
				if (sy.getResFilePath() != null) {
					FileUtil.deleteFile(new File(sy.getResFilePath()));
				}
		}
		
	}

	// 建立 剧本列表
	public void Build_StoryList() {
		// appIds is a comma-separated id list, e.g. "3,5,9" leads to three detail requests.
		String storyids[] = as.getAppIds().split(",");

		for (String tmp : storyids) {
			HttpInterfaceImpl.getInstance().getAppDetail(2, tmp,
					new HttpCallBack() {

						@Override
						public void onSuccess(String s) {

							Story mSt = Story.jsonToObj(s);
							// Each story's files sit in a subfolder named by its server id, e.g.
							// booksID 12 and id 5 give S_STORY_PATH + "12/5", matching where
							// UnZip_encrypt extracts the zip.
							mSt.setResFilePath(Constants.S_STORY_PATH + booksID
									+ "/" + mSt.getStoryId());
							Log.v(Tag,
									"套书数据获取成功 " + Constants.S_STORY_PATH + booksID
											+ "/" + mSt.getStoryId());
							// The stored storyId is prefixed with the set id, e.g. "12_5", so the
							// same story in two sets gets two rows.
							mSt.setStoryId(booksID + "_" + mSt.getStoryId());
							storyList.add(mSt);
							// The download starts only after every id in appIds has returned its
							// details. If any request fails, the count is never reached, nothing is
							// downloaded and onFailure removes the set row.
							if (storyList.size() == storyids.length) {
								Message msg1 = new Message();
								msg1.what = 200;
								handler.sendMessage(msg1);
								real_download();
							}

						}

						@Override
						public void onFailure(int errorNo, String strMsg) {
							super.onFailure(errorNo, strMsg);
							Log.v(Tag, "数据获取失败,请重试");
							failed();

						}
					});

		}

	}

	public void UnZip_encrypt() {

		File zipFile = new File(destFileDir + destFileName);
		// Only reached after onSuccess found a file of at least 100 bytes; code 100 shows the
		// toast through the handler.
		if (!zipFile.exists()) {
			Log.v(Tag, " 下载出错，压缩包不存在 ");
			Message msg = new Message();
			msg.what = 100;
			handler.sendMessage(msg);
		} else {

			File UnzipFile = null;
			try {
				// The zip is deleted only after a successful extract. On IOException it stays on
				// disk and the rows of the set and its stories are removed.
				UnzipFile = AssetsZipUtils.upZipFile(zipFile,
						(Constants.S_STORY_PATH + booksID + "/"));// 解压
				Log.v(Tag, "UnzipFile " + UnzipFile);
				zipFile.delete();
				Message msg2 = new Message();
				msg2.what = 400;
				handler.sendMessage(msg2);
				// The set row moves to EXPLODED first, then the stories; progress 100 is sent
				// last, after both have been written.
				BuildSerialBookInfo(Story.EXPLODED);
				refresh(false, Story.EXPLODED);
				downloadprogress.setDownloadprogress(100);
				ObserverManage.getObserverManage().setMessage(downloadprogress);
			} catch (IOException e) {
				e.printStackTrace();
				Log.v(Tag, " 解压出错 ");
				del();
				Message msg = new Message();
				msg.what = 300;
				handler.sendMessage(msg);
			}

		}

	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getBooksID() {
		return booksID;
	}

	public void setBooksID(String booksID) {
		this.booksID = booksID;
	}

	public String getDestFileDir() {
		return destFileDir;
	}

	public void setDestFileDir(String destFileDir) {
		this.destFileDir = destFileDir;
	}

	public String getDestFileName() {
		return destFileName;
	}

	public void setDestFileName(String destFileName) {
		this.destFileName = destFileName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getIsTvOrPad() {
		return isTvOrPad;
	}

	public void setIsTvOrPad(int isTvOrPad) {
		this.isTvOrPad = isTvOrPad;
	}

	public bindAppSearchresponse getAs() {
		return as;
	}

	public void setAs(bindAppSearchresponse as) {
		this.as = as;
	}


}
