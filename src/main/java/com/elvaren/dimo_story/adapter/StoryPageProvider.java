/*
 * Supplies story pages to the curl view. For each index it reads the page's picture or video path,
 * decrypts that file into the app cache directory, and sets the decoded bitmap as both page sides;
 * for a video it uses the first frame. A page with both paths is treated as a picture page. Along
 * the way it broadcasts "show_picture" or "prepare_video" and writes shared state in Constants
 * (Current_page_isvideo, VideoMap, videoPageIndex), which the constructor clears so video entries
 * from an earlier story do not carry over.
 */
package com.elvaren.dimo_story.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.Log;

import com.elvaren.dimo_story.Constants;
import com.elvaren.dimo_story.bean.StoryPage;
import com.elvaren.dimo_story.utils.BitmapTwoUtil;
import com.elvaren.dimo_story.utils.FileEncryUtil;
import com.elvaren.dimo_story.view.curlview.CurlPage;
import com.elvaren.dimo_story.view.curlview.CurlView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoryPageProvider implements CurlView.PageProvider {
	String Tag="storylog1";
	private List<StoryPage> mSpList;
	private Context mCtx;
	
	private Bitmap pageBitmap;
	private String decryCacheFilePath;
	private Map<String, File> cacheDecryFiles;

	/**
	 * Bitmap provider.
	 */
	public StoryPageProvider(Context aCtx,List<StoryPage> aSpList) {
		// The list is held by reference, and both getPageCount and updatePage read it live.
		mSpList=aSpList;
		mCtx=aCtx;
		cacheDecryFiles=new HashMap<String, File>();
		// The cache path ends with "/" so that a flattened source path can be appended to it
		// directly.
		decryCacheFilePath=aCtx.getCacheDir()+"/";
		Constants.videoPageIndex.clear();
		Constants.VideoMap.clear();;
	}

	@Override
	public int getPageCount() {
		// A null list reports zero pages.
		return mSpList == null ? 0 : mSpList.size();
	}

	@Override
	public void updatePage(CurlPage page, int width, int height, int index) {
		File picFile=null;
		File videoFile=null;
		Bitmap bm=null;
		if(!TextUtils.isEmpty(mSpList.get(index).getPicPath())){
			picFile=new File(mSpList.get(index).getPicPath());
		}
		
		if(!TextUtils.isEmpty(mSpList.get(index).getVideoPath())){
			videoFile=new File(mSpList.get(index).getVideoPath());
		}
		
		if(picFile!=null){
			// decrypted files are written to the cache dir, named after the source path
			File decryPic=cacheDecryFiles.get(picFile.getAbsolutePath());
			if(decryPic==null){
				// The cache file name is the absolute source path with each "/" replaced by "_".
				// For example, /sdcard/a/p.jpg becomes <cacheDir>/_sdcard_a_p.jpg, so distinct
				// source files get distinct cache files.
				decryPic=FileEncryUtil.Decrypt(picFile, decryCacheFilePath+picFile.getAbsolutePath().replace("/", "_"));
				cacheDecryFiles.put(picFile.getAbsolutePath(), decryPic);
			}
			decryPic=FileEncryUtil.Decrypt(picFile, decryCacheFilePath+picFile.getAbsolutePath().replace("/", "_"));
			mCtx.sendBroadcast(new Intent("show_picture"));
			Constants.Current_page_isvideo=false;
			if(decryPic!=null){
				try {
					bm=BitmapTwoUtil.getBitmap(decryPic.getAbsolutePath());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(bm!=null) {
					page.setTexture(bm, CurlPage.SIDE_FRONT);
					page.setTexture(bm, CurlPage.SIDE_BACK);
					// The back side shows the same bitmap under a half-transparent white tint
					// (alpha 127 of 255).
					page.setColor(Color.argb(127, 255, 255, 255), CurlPage.SIDE_BACK);
				}
			}
		}else if(videoFile!=null){
			File decryVideo=FileEncryUtil.Decrypt(videoFile, decryCacheFilePath+videoFile.getAbsolutePath().replace("/", "_"));
			Constants.Current_page_isvideo=true;
			if(decryVideo!=null){
				// The key is the page index as a string (page 3 becomes "3"), so a receiver of
				// "prepare_video" can look up the decrypted file for that page.
				Constants.VideoMap.put(""+index, decryVideo.getAbsolutePath());
				mCtx.sendBroadcast(new Intent("prepare_video").putExtra("pageindex", index));
				try {
					MediaMetadataRetriever media = new MediaMetadataRetriever();   
					media.setDataSource(decryVideo.getAbsolutePath());  
					// The frame at time 0 serves as the page's still image. Any failure leaves bm
					// null, and the page texture is then left unchanged.
					bm = media.getFrameAtTime(0);
					media.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(bm!=null) {
					
					Log.v(Tag,"-----page.setTexture-------------->");
	      
					page.setTexture(bm, CurlPage.SIDE_FRONT);
					page.setTexture(bm, CurlPage.SIDE_BACK);
					page.setColor(Color.argb(127, 255, 255, 255), CurlPage.SIDE_BACK);
				}
			}
		}

	}

}
