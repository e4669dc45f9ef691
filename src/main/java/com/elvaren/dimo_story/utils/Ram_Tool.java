/*
 * Logs memory use for debugging and keeps a bitmap cache keyed by file path. startShowRAM records
 * the device's available memory once as a baseline. A background thread then logs every second how
 * far available memory has dropped since that baseline, in KB, next to the memory class in MB.
 * printMemory appends heap and PSS figures to comma-separated buffers, so each log line shows the
 * history. Cached bitmaps are held through SoftReferences, so the GC may clear them and lookups
 * can return null.
 */
package com.elvaren.dimo_story.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Debug;
import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class Ram_Tool{

	/**
	 * The buffers are cleared once the used-memory buffer grows past this length. kBufferMinSize
	 * is only their starting capacity.
	 */
	static final int kBufferMaxSize = 2000;
	static final int kBufferMinSize = 1000;

	static final String tag = "bolin";
	int cnt = 0;
	StringBuffer strBuffer = new StringBuffer(kBufferMinSize);
	StringBuffer strBuffer2 = new StringBuffer(kBufferMinSize);
	StringBuffer strBuffer3 = new StringBuffer(kBufferMinSize);
	//anlysis bitmap use memory
	StringBuffer strBufferNativePss = new StringBuffer(kBufferMinSize);
	StringBuffer strBufferDalvikPss = new StringBuffer(kBufferMinSize);
	StringBuffer strBufferOtherPss = new StringBuffer(kBufferMinSize);
	Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
	
	private Map<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	
	
	private Context mContext;
	
	public Ram_Tool(Context ctx) {
		mContext = ctx;
	}
	
	long remainRAM;
	ActivityManager activityManager ;
	int MaxmemClass;
	
	public void startShowRAM(){
		//初始化两个数值
		getInitBriefMemory();
		
		
		Thread showram = new Thread(new Runnable() {
			
			@Override
			public void run() {

				while (true) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					displayBriefMemory();
				}
				
			}
		});
		
		showram.start();
		
	}
	
	private void displayBriefMemory() {

		activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		 
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(info);

        // Both values are in KB, because availMem is shifted right by 10. For example, a baseline
        // of 800000 and a current 750000 logs 50000k. The result goes negative if available memory
        // rises above the baseline.
        long usedRAM = remainRAM-(info.availMem>>10);
        
        Log.i(tag , "apk使用内存:"+usedRAM + "k" +"  最大使用内存 : "+MaxmemClass+" M");
	}
	
	private void getInitBriefMemory(){
		
		activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		 
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(info);
       
		remainRAM = info.availMem>>10;
		
		// The memory class is the per-app heap limit in MB, read once here and repeated in every
		// log line.
		MaxmemClass = activityManager.getMemoryClass();
        
	}
	
	private void getDebugInfo(){
		
		printMemory();
	
	}
	
	void printMemory(){
		
        long totalMemory  = Runtime.getRuntime().totalMemory();//虚拟机可用内存
        long freeMemory = Runtime.getRuntime().freeMemory();
        long usedMemory = (totalMemory - freeMemory)>>10; //已用内存
       
        totalMemory = totalMemory>>10;
        freeMemory = freeMemory>>10;
        
        // Only strBuffer's length is checked, but all five series are cleared at the same moment.
        // This keeps their entries aligned index by index.
        if (strBuffer.length() > kBufferMaxSize) {
			//需要清空
			strBuffer.delete(0, strBuffer.length());
			strBuffer2.delete(0, strBuffer2.length());
			strBuffer3.delete(0, strBuffer3.length());
			strBufferNativePss.delete(0, strBufferNativePss.length());
			strBufferDalvikPss.delete(0, strBufferDalvikPss.length());
		}
        strBuffer.append(usedMemory + ",");
      
        strBuffer2.append(totalMemory + ",");
        
        strBuffer3.append((Debug.getNativeHeapSize()>>10) + ",");
        
        // memoryInfo is reused on every call and overwritten in place.
        Debug.getMemoryInfo(memoryInfo);
        strBufferNativePss.append(memoryInfo.nativePss + ",");
        strBufferDalvikPss.append(memoryInfo.dalvikPss + ",");
        
        
        Log.i("bolin", "usedMemory:" + strBuffer.toString());
        Log.i("bolin", "totalMemory:"+ strBuffer2.toString());
        Log.i("bolin", "NativeHeapSize:" + strBuffer3.toString());
		Log.i("bolin", "Native PSS:" + strBufferNativePss.toString());
		Log.i("bolin", "Dalvik PSS:" + strBufferDalvikPss.toString());
		
	}

	public void addBitmapToCache(String path) {
		// decodeFile returns null for an unreadable path. That null is still wrapped and stored,
		// so the path later reads back as null.
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		SoftReference<Bitmap> softBitmap = new SoftReference<Bitmap>(bitmap);
		
		// Adding the same path again replaces the earlier reference.
		imageCache.put(path, softBitmap);

	}

	public Bitmap getBitmapByPath(String path) {
		SoftReference<Bitmap> softBitmap = imageCache.get(path);
		Bitmap bitmap = null;
		// Null is returned both for a path never added and for a bitmap the GC reclaimed. Only the
		// reclaimed case is logged.
		if(softBitmap == null) {
			bitmap = null;
		} else {
			bitmap = softBitmap.get();
			if(bitmap == null) {
				Log.v(tag,"  由于内存不足Bitmap被回   ");
			}
		}
		return bitmap;
	}

}
