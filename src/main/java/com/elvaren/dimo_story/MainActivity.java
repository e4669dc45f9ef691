/*
 * Hosts the reader's fragments in two containers and drives navigation from events on the
 * EventBus. onCreate puts a welcomeFrag in content1, registers for IntentEventFrag events and
 * starts version checking, Solo, and the startup and statistics calls. After that, each event
 * either replaces a fragment in content1 or content2, or carries a command string that handleCmd
 * turns into a back-stack pop, a simulated page swipe, the background sound service, the rest
 * screen or an advertisement fetch. Constants.CurrentFrag holds the simple class name of the
 * fragment navigated to. It is updated on stacked jumps and on return, and the back key, onStop
 * and onActivityResult all read it.
 */
package com.elvaren.dimo_story;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.elvaren.dimo_story.utils.WindowInstrumentation;
import com.robotium.solo.Solo;
import com.umeng.example.analytics.MyUm;
import com.ypy.eventbus.EventBus;
import com.zdimo_story.R;
import com.elvaren.dimo_story.event.IntentEventFrag;
import com.elvaren.dimo_story.fragment.restFrag;
import com.elvaren.dimo_story.fragment.welcomeFrag;
import com.elvaren.dimo_story.http.HttpInterfaceImpl;
import com.elvaren.dimo_story.http.checkVersion;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.ViewInject;

import thirdparty.startup.sdk.StartupSdk;

public class MainActivity extends KJActivity {
/**
 * Set only by the "startserver" command, so onDestroy stops the service only after that command
 * has run.
 */
Intent  sound_service_intent=null;  
/**
 * Simple class names of source fragments: a jump away from one of these is not put on the back
 * stack, so back never returns to them.
 */
private String[] OutofStackFrag={"welcomeFrag","startFrag"};
/**
 * False from onSaveInstanceState until onResume. A navigation event in that window builds its
 * transaction but never commits it, because FragmentManager throws on a commit after state is
 * saved.
 */
private boolean Cancommit=true;
/**
 * Time in ms of the last back press that only showed the exit toast. Starting at 0 makes the first
 * press always show the toast.
 */
private long exitTime = 0;
Solo solo;
/**
 * Set while a simulated swipe runs, so a page command that arrives mid-drag is dropped rather than
 * queued.
 */
private final AtomicBoolean PageTurning=new AtomicBoolean(false);
Instrumentation instrumentation = new WindowInstrumentation(this);
/**
 * Three worker threads that run the drags of simulate_page, because Solo injects its touch events
 * synchronously and that cannot happen on the main thread. onDestroy shuts the pool down with
 * interrupts.
 */
ExecutorService FixedThreadExecutor=Executors.newFixedThreadPool(3);
		@Override
	public void setRootView() {
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Cancommit=true;
		// The layout must be set before setDefaultFrag, which replaces into R.id.content1 from it.
		setContentView(R.layout.activity_main);	
		// The welcome fragment is not put on the back stack, and Constants.CurrentFrag is not set
		// here.
		setDefaultFrag();		
		// Registered after the first fragment is in place, and unregistered in onDestroy.
		EventBus.getDefault().register(this);
		//禁止息屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);		
		initapp();
		
		solo = new Solo(instrumentation, this);				
		//检测更新
		checkVersion checkV=new checkVersion(this);
		checkV.checkFrmVersion();
		StartupSdk.init(this);
		StartupSdk.register(this);
		StartupSdk.check(this); 		
		MyUm.ac(this);//友盟统计
	}
		private void initapp(){
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// The device id is kept in Constants for other code. A null or empty id becomes the
			// literal string "null", so readers never get null.
			Constants.imei = tm.getDeviceId();
			if (Constants.imei==null||"".equals(Constants.imei)) {
				Constants.imei="null";
			}
		}

	private void setDefaultFrag() {		
    	FragmentManager fm = getFragmentManager();	    
    	FragmentTransaction  transaction =fm.beginTransaction();    		    	  
    	Fragment goFrag=new welcomeFrag();      	
    	transaction.replace(R.id.content1, goFrag);  
	    transaction.commit();		   	    
	}
		
public  void onEventMainThread(IntentEventFrag  event){
	// Command 1 carries a string for handleCmd; any other command is a fragment jump.
	if (event.getCmd()==1) {
		handleCmd(event.getCmdString());	
	}else{
    	FragmentManager fm = getFragmentManager();	    
    	FragmentTransaction  transaction =fm.beginTransaction();	    	  
    		// Only frame IDs 1 and 2 place a fragment. Any other ID leaves the transaction without
    		// a replace, yet the back-stack and commit steps below still run on it.
    		switch(event.getFrameLayoutID()){
    			case 1:
    				transaction.replace(R.id.content1, event.getJump_Fragment());
    				break;
    			case 2:
    				transaction.replace(R.id.content2, event.getJump_Fragment());
    				break;
    	        }
    		//判断跳转当前Fragment
    		boolean isAddStack=true;
    		int i=0;
    		// Compares the current fragment's name with each OutofStackFrag entry. For example,
    		// leaving startFrag for any fragment gives isAddStack false, so the jump is not
    		// stacked and Constants.CurrentFrag keeps its old value.
    		for (String s : OutofStackFrag) {
				if (event.getCurrent_Fragment().equals(OutofStackFrag[i])) {
					isAddStack=false;
				}
    			i++;
    		}
    		if(isAddStack){
    			// The stack entry is named after the target fragment's class, and that same name
    			// becomes Constants.CurrentFrag for the back key and onStop.
    			Constants.CurrentFrag=event.getJump_Fragment().getClass().getSimpleName();
    			Log.v("kestrel", "Constants.CurrentFrag ---> "+Constants.CurrentFrag);
    			transaction.addToBackStack(Constants.CurrentFrag);
    		}
    	if (Cancommit) {  		
    	transaction.commit();
    	}
	  }
	}
	//保存状态后禁止提交事务
	@Override  
	protected void onSaveInstanceState(Bundle outState) {  
	    super.onSaveInstanceState(outState);  
	    Cancommit=false;
	} 

	private void handleCmd(String cmdstring){
		switch(cmdstring){
			case "return":
				FragmentManager fm = getFragmentManager();
				// Pops the top back-stack entry, then records the class name of whatever fragment
				// findFragmentById returns for content1 at this point.
				fm.popBackStack();
				Constants.CurrentFrag=fm.findFragmentById(R.id.content1).getClass().getSimpleName();
				Log.v("kestrel", " Constants.CurrentFrag  ==> "+Constants.CurrentFrag);
				break;
			case "leftpage":
				// "leftpage" drags toward the right and "rightpage" toward the left; see
				// simulate_page.
				simulate_page(true);			
				break;
			case "rightpage":
				simulate_page(false);
				break;
			case "startserver":
			    //启动背景音服务
			    sound_service_intent = new Intent("BackSoundService.Start");					
				// Pinning the intent to this app's package makes the implicit action resolve only
				// to a service inside the app.
				sound_service_intent.setPackage(getPackageName());
		        startService(sound_service_intent);				
				break;
			case "startrest":
				// The rest screen goes out on the event bus with frame ID 2, so the fragment
				// branch of onEventMainThread places it in content2.
				IntentEventFrag  rest=new IntentEventFrag ("soundserver", new restFrag());
				rest.setFrameLayoutID(2);
		    	EventBus.getDefault().post(rest);
				break;
			case "getad":
				HttpInterfaceImpl.getInstance().getAdvertisement();				
				break;
			default:break;
			
		}

	}


@Override  
public boolean onTouchEvent(MotionEvent event) {  
    if(event.getAction() == MotionEvent.ACTION_DOWN){
    	// Only touches that no view consumed reach this method. Their ACTION_DOWN events are
    	// broadcast to the bus subscribers.
    	EventBus.getDefault().post(event);
    	}
    return super.onTouchEvent(event);  
} 

@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
//按下返回键
	if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
		// Constants.CurrentFrag is dereferenced here, so it must be set before any back key. On
		// bookrackFrag, back goes through exitApp's double-press check and super is skipped, so
		// the default handling never runs.
		if (Constants.CurrentFrag.equals("bookrackFrag")) { 
				exitApp();
				return false;
		}else if(Constants.CurrentFrag.equals("loadadFrag")){
			    //拦截返回键，阻止广告页面退出
				return true;
				}else if(Constants.CurrentFrag.equals("restFrag")){
				// On restFrag, the back KeyEvent is handed to bus subscribers and consumed.
				EventBus.getDefault().post(event);
				return true;
				}
		 }
	// Any other fragment, or any other key, gets the default Activity handling.
	return super.onKeyDown(keyCode, event);
}

	/**
	 * A second back press within 2000 ms finishes the activity. For example, a press at 10000 ms
	 * shows the toast and stores 10000; a press at 11500 ms finishes, while one at 12500 ms only
	 * shows the toast again and restarts the window.
	 */
	private void exitApp(){
		/* 再按一次退出程序 */
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			ViewInject.toast("再按一次退出应用");
			exitTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}
	@Override	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results go only to the fragment currently in content1, and only once
		// Constants.CurrentFrag has been set; fragments in content2 never receive them here.
		if (Constants.CurrentFrag != null) {		
			FragmentManager fm = getFragmentManager();
	    	Fragment f1=fm.findFragmentById(R.id.content1);		
	        if (f1 != null) { 
	        	f1.onActivityResult(requestCode, resultCode, data);
	        	}	       
	        }
		}

	@Override
	protected void onDestroy() {
		
	super.onDestroy();
	EventBus.getDefault().unregister(this);
	try {
	// Solo.finalize declares Throwable, hence the catch.
	solo.finalize();
	} catch (Throwable t) {
	t.printStackTrace();
	}
	// Interrupts any running drag and runs no further page turns.
	FixedThreadExecutor.shutdownNow();
	if (sound_service_intent!=null) {
		stopService(sound_service_intent);
	}
	System.gc();	
	}

	@Override
	protected void onStop() {
		
		super.onStop();
		// Leaving the app while the welcome screen is current ends the activity instead of leaving
		// it stopped.
		if (Constants.CurrentFrag.equals("welcomeFrag")) {
	    finish();
		}		
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.v("kestrel", "onStart");
		}
		

	@Override
	protected void onResume() {
		
	super.onResume();
	hideVirtualButtons();
	// Fragment commits are allowed again now that the activity is in the foreground.
	Cancommit=true;
	Log.v("kestrel", "onResume");
	}

	private void hideVirtualButtons() {//隐藏虚拟按键
	// SYSTEM_UI_FLAG_IMMERSIVE exists from API 19 (KITKAT), so older devices keep their navigation
	// bar.
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
	}
}

	private void simulate_page(final boolean isadd){
		// The drag of solo.scrollViewToSide(view, side, 0.75f, 20) on the page view: from 0.75 of
		// its width to its left edge at mid-height (the other way for the previous page). Solo's
		// wait for the view is left out: its search of the visible views misses the page view and
		// waits out its 20 s timeout before dragging.
		View fvc = solo.getView(R.id.sreading_fvc);
		// Position and size are read here on the main thread before the task is queued, so the
		// drag uses the layout as it was when the command arrived.
		int[] xy = new int[2];
		fvc.getLocationOnScreen(xy);
		// Example: a view at screen (0, 100) that is 1080 wide and 1600 high gives left 0, x 810
		// and y 900.
		final float left = xy[0], x = xy[0] + fvc.getWidth() * 0.75f, y = xy[1] + fvc.getHeight() / 2f;
		FixedThreadExecutor.execute(new Runnable(){
			public void run(){					
				// Only one drag runs at a time across the three threads. The flag is cleared once
				// the drag returns.
				if (PageTurning.compareAndSet(false, true)) {

					// For "leftpage" the drag goes from the left edge to 0.75 of the width in 20
					// steps; otherwise it goes the reverse way. Either way y stays constant.
					if (isadd) {
						solo.drag(left, x, y, y, 20);
					}else{
						solo.drag(x, left, y, y, 20);
					}
					PageTurning.set(false);

				}
			}
			
}	);
}
	
}
