/*
 * Supplies list rows for story pages, each an image plus an optional caption, both read from
 * encrypted files. getView decrypts a page's picture once per source path into the app cache
 * directory and remembers the decrypted file in cacheDecryFiles. It then decodes that file into a
 * bitmap and also stores the bitmap in a BitmapMemoryCache under the source path. While captions
 * are on, the caption file is decrypted on every call. onRecycle walks both maps, which share the
 * same keys, to delete the decrypted files and recycle their bitmaps.
 */
package com.elvaren.dimo_story.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zdimo_story.R;
import com.elvaren.dimo_story.bean.StoryPage;
import com.elvaren.dimo_story.utils.FileEncryUtil;
import com.elvaren.dimo_story.view.MarqueeText;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.bitmap.BitmapMemoryCache;

public class StoryPageAdapter extends BaseAdapter{
	
	private Context mCtx;
	private List<StoryPage> mSpList;
	private LayoutInflater mInf;
	/**
	 * Shared across calls; holds the bitmap decoded by the latest getView.
	 */
	private Bitmap bm; 
	/**
	 * One default Options object serves every decode, so pictures are decoded at full size.
	 */
	BitmapFactory.Options options = new BitmapFactory.Options(); 
	private int mSelection=0;
	private boolean voiceOn;
	private boolean txtOn=true;
	
	private BitmapMemoryCache bmc;//CACHE BITMAP STREAM
	/**
	 * Maps a source absolute path to its decrypted cache file. A failed decryption stores null, so
	 * the next getView for that page tries again.
	 */
	private Map<String, File> cacheDecryFiles;
	private String decryCacheFilePath;
	
	public StoryPageAdapter(Context aCtx,List<StoryPage> aSpList){
		this.mCtx = aCtx;
		this.mSpList = aSpList;
        this.mInf = LayoutInflater.from(aCtx);
		setSelection(0);
		bmc=new BitmapMemoryCache();
		cacheDecryFiles=new HashMap<String, File>();
		decryCacheFilePath=aCtx.getCacheDir()+"/";
		
	}

	
	public void setTxtOn(boolean txtOn){
		this.txtOn=txtOn;
		// Refreshes the list so each visible row shows or hides its caption.
		notifyDataSetChanged();
	}
	
	/**
	 * Call this when the adapter is done: it deletes each decrypted file and recycles the bitmap
	 * cached under the same source path. Rows still showing those bitmaps must not be drawn
	 * afterwards.
	 */
	public void onRecycle(){
		if(cacheDecryFiles != null && cacheDecryFiles.size() > 0){
			for(String k : cacheDecryFiles.keySet()){
				File f = cacheDecryFiles.get(k);
				if(f != null){
					f.delete();
				}
				Bitmap bm = bmc.getBitmap(k);
				if(null != bm && !bm.isRecycled()){
					bm.recycle();
					System.gc();
				}
			}
		}
	}

	@Override
	public int getCount() {
		// A null page list gives no rows.
		return (null != mSpList) ? mSpList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Callers get no item objects or ids from this adapter.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	
	public void setSelection(int position) {
		this.mSelection = position;
		
	}

	/*
	 * 设置声音开关
	 */
	public void setVoiceOn(boolean voiceOn) {
		this.voiceOn = voiceOn;
	}


	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
       
	}


	    class ViewHolder{
			ImageView iv;
			MarqueeText captionView;
			TextView tv;
			
		}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.i("marlow","getview");
		ViewHolder vh = null;
		// A new row inflates sreading_convert and keeps its views in the tag; recycled rows reuse
		// them.
		if(convertView == null){
			vh = new ViewHolder();
			convertView = mInf.inflate(R.layout.sreading_convert, null);
			vh.iv = (ImageView) convertView.findViewById(R.id.sreading_img);
			vh.captionView = (MarqueeText) convertView.findViewById(R.id.sreading_caption);
			
			convertView.setTag(vh);
		}else
			vh = (ViewHolder) convertView.getTag();
		
		// A recycled row must not keep the picture of the page it showed before.
		vh.iv.setImageBitmap(null);
		File picFile = null;			
		// An empty or null picture path leaves the row without an image.
		if (!TextUtils.isEmpty(mSpList.get(position).getPicPath())) {			
			picFile = new File(mSpList.get(position).getPicPath());
		}
		
		if(null != picFile){
			File decryPic=cacheDecryFiles.get(picFile.getAbsolutePath());
			
			if(null == decryPic){
				// The decrypted copy is named after the source path with each "/" made "_". For
				// example, /a/b/p1.png becomes _a_b_p1.png in the cache directory.
				decryPic = FileEncryUtil.Decrypt(picFile, decryCacheFilePath+picFile.getAbsolutePath().replace("/", "_"));
				cacheDecryFiles.put(picFile.getAbsolutePath(), decryPic);
				Log.i("marlow","decrpt==>"+picFile.getAbsolutePath());

			}
			if(null != decryPic){
				try {
						// The picture is decoded again on every getView even when a bitmap is
						// cached. The memory cache is written here and read only by onRecycle.
						bm = BitmapFactory.decodeFile(decryPic.getAbsolutePath(), options);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if(null != bm){
					vh.iv.setImageBitmap(bm);
					bmc.putBitmap(picFile.getAbsolutePath(), bm);
				}
			}

		}
		
		// With captions off, the caption view is removed from layout. With them on, an empty
		// content path clears any text left from a recycled row.
		if (this.txtOn) {
			vh.captionView.setVisibility(View.VISIBLE);
			try{
				/*文字注释: 读取密文，解码，显示 */
			if (!TextUtils.isEmpty(mSpList.get(position).getPageContent())) {
				// The page content is a path to an encrypted text file, which is decrypted on
				// every call with no caching.
				String content=FileEncryUtil.DecryptTxt(new File(mSpList.get(position).getPageContent()));
				vh.captionView.setText(content);
				}else{
				   vh.captionView.setText("");
				   }
				}catch(Exception e){
				e.printStackTrace();
			}
			
		} else {
			vh.captionView.setVisibility(View.GONE);
		}

		return convertView;
	}

}
