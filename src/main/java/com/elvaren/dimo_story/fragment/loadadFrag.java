/*
 * Shows an advertisement while the user waits, from one of two sources chosen by the server reply.
 * initview registers with EventBus, requests an advertisement when the stored review_num setting
 * is 1, and starts a one-second repeating tick. The advertisement arrives as a HashMap event:
 * source "quaberen" builds an InterstitialAd inside a new layout, while source "halin" loads an
 * image whose click opens the advertised address. onDestroy undoes the setup by cancelling
 * requests, stopping the tick and unregistering.
 */
package com.elvaren.dimo_story.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ypy.eventbus.EventBus;
import com.zdimo_story.R;
import com.elvaren.dimo_story.BaseFragment;
import com.elvaren.dimo_story.Constants;
import com.elvaren.dimo_story.event.IntentEventFrag;
import com.quaberen.mobads.AdSize;
import com.quaberen.mobads.InterstitialAd;
import com.quaberen.mobads.InterstitialAdListener;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.PreferenceHelper;

import pl.droidsonroids.gif.GifImageView;

/**
 * Ad screen. It leaves via "return" either once "stopad" has arrived and at least 5 ticks have
 * passed, or when the quaberen ad is dismissed or fails.
 */
public class loadadFrag extends BaseFragment implements View.OnClickListener {
	/**
	 * The scheduled task runs on these pool threads, not the main thread, and posts its close
	 * request from there.
	 */
	private ScheduledExecutorService scheduledThreadPool = Executors.newScheduledThreadPool(2);    //定时缓冲广告时间Scheduled线程池
	/**
	 * Only a "stopad" command sets this; until then the tick never closes the screen.
	 */
	private boolean CanStopAd=false;                       //缓冲广告时间结束广告初始化为否
	/**
	 * Incremented once per tick and never reset.
	 */
	private int count=0;
	private ImageView uzipadview;
	private GifImageView uzipwait;
	private InterstitialAd interAd;
	private View fragview;
	private RelativeLayout.LayoutParams rLayoutParams;
	private RelativeLayout unzipllyroot;
	/**
	 * Taken from the latest HashMap event and sent with the click report.
	 */
	String advertID=null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		fragview = inflater.inflate(R.layout.unzipadxml, container,false);
		initview(fragview);
		return fragview;
	}

	private void initview(View fragview) {
		Constants.CurrentFrag = this.getClass().getSimpleName();
		// Registering here pairs with unregister in onDestroy, and both onEventMainThread
		// overloads depend on it.
		EventBus.getDefault().register(this);
		uzipadview = (ImageView)fragview.findViewById(R.id.uzipadview);
		uzipadview.setOnClickListener(this);
		uzipwait = (GifImageView)fragview.findViewById(R.id.uzipwait);
		unzipllyroot = (RelativeLayout) fragview.findViewById(R.id.unzipllyroot);
		// When review_num isn't 1 no advertisement is requested, so only the tick can close the
		// screen.
		int reviewnum = PreferenceHelper.readInt(getActivity(), "config", "review_num");
		if (reviewnum==1) {
			mHttp.getAdvertisement();

		}

		// The first run is immediate, so count reaches 5 on the fifth run, about 4 seconds in.
		// Once CanStopAd is also set, every later tick posts "return" again while CurrentFrag
		// still names this fragment.
		scheduledThreadPool.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {                       //5秒缓冲广告时间计算
				count++;
				// The CurrentFrag check keeps the tick from closing another screen after
				// navigation.
				if(count>=5&&Constants.CurrentFrag.equals("loadadFrag")&&CanStopAd)
				{
					EventBus.getDefault().post(new IntentEventFrag(1,"return"));
				}
			}
		}, 0, 1, TimeUnit.SECONDS);     //每隔1s，执行一次，首先延迟0s

	}

	private void handleCmd(String cmdstring) {
		if(cmdstring.equals("stopad")) {
			CanStopAd = true;
		}
	}
	/**
	 * This also receives the fragment's own "return" posts, but only command 1 with "stopad"
	 * changes state.
	 */
	public void onEventMainThread(IntentEventFrag event) {
		switch (event.getCmd()) {
			case 1:
				handleCmd(event.getCmdString());
				break;
		}
	}
	public void onEventMainThread(HashMap<String, String> event) {
		String source = event.get("source");
		advertID =	event.get("advertID");
		String title = event.get("title");
		String address = event.get("address");
		String imagePath = event.get("imagePath");
		String highImagePath = event.get("highImagePath");
		// Any other source changes nothing, so the waiting animation keeps showing.
		if (source.equals("quaberen")){
			setquaberenad(fragview);
		}else if (source.equals("halin")){
			String url= Constants.HTTP_FILES_URL+imagePath;
			// Tablets get highImagePath, other devices get imagePath, each appended to
			// Constants.HTTP_FILES_URL.
			if (isPad()) {
				url=Constants.HTTP_FILES_URL+highImagePath;
			}
			Log.v(Tag, url);
			// Storing the address as the view's tag is what lets onClick open it.
			uzipadview.setTag(address);
			sethalinad(url);

		}
	}
	private void sethalinad(String url) {
		uzipadview.setVisibility(View.VISIBLE);
		// Swaps the waiting animation for the ad image before loading starts.
		uzipwait.setVisibility(View.INVISIBLE);
		ImageLoader.getInstance().displayImage(url, uzipadview);

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.uzipadview:
				// The tag is set only for "halin" ads, so clicks before such an ad arrives do
				// nothing.
				if (uzipadview.getTag()!=null){
					String intenturl = (String) uzipadview.getTag();
					// Reports the click with the latest advertID, shows the address in a toast and
					// opens it with ACTION_VIEW.
					mHttp.ADclickcallback(advertID);
					ViewInject.toast(intenturl);
					Uri uri = Uri.parse(intenturl);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
				break;
		}
	}

	private void setquaberenad(View fragview) {
		// review_num is read again; unless it is 1 the screen closes immediately without an ad.
		int reviewnum = PreferenceHelper.readInt(getActivity(), "config", "review_num");
		if (reviewnum == 1) {
			final RelativeLayout adLayout = new RelativeLayout(getActivity());
			// Integer scaling from a 1024x600 design; on 1920x1080 the ad area is 731*1920/1024 =
			// 1370 by 428*1080/600 = 770.
			int ad_width = 731 * mWidth / 1024;
			int ad_height = 428 * mHeight / 600;
			rLayoutParams = new RelativeLayout.LayoutParams(ad_width, ad_height);
			rLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			rLayoutParams.setMargins(0, this.getActivity().getResources().getDimensionPixelOffset(R.dimen.ad_margin_top), 0, 0);
			unzipllyroot.addView(adLayout, rLayoutParams);
			adLayout.setBackgroundResource(R.drawable.ad_bg_style);
			// The container stays hidden until onAdReady.
			adLayout.setVisibility(View.INVISIBLE);
			String adPlaceId = "YOUR_AD_PLACE_ID";
			interAd = new InterstitialAd(getActivity(), AdSize.InterstitialForVideoPausePlay, adPlaceId);
			interAd.setListener(new InterstitialAdListener() {
				@Override
				public void onAdReady() {
					Log.i("bolin", "onAdReady");
					// The ad is shown only when isAdReady reports true, but the container is made
					// visible either way.
					if (interAd.isAdReady()) {
						interAd.showAdInParentForVideoApp(getActivity(), adLayout);
					}
					adLayout.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAdPresent() {
					Log.i("InterstitialAd", "onAdPresent");
				}

				@Override
				public void onAdClick(InterstitialAd interstitialAd) {
					Log.i("bolin", "onAdClick");
				}

				@Override
				public void onAdDismissed() {
					Log.i("bolin", "onAdDismissed");
					adLayout.setVisibility(View.INVISIBLE);
					// Dismissal closes the screen at once, without waiting for CanStopAd or the
					// tick count.
					EventBus.getDefault().post(new IntentEventFrag(1, "return"));
				}

				@Override
				public void onAdFailed(String s) {
					Log.i("bolin", "onAdFailed" + s);
					adLayout.setVisibility(View.INVISIBLE);
					// A failed ad also closes the screen, so the user is not left waiting.
					EventBus.getDefault().post(new IntentEventFrag(1, "return"));
				}
			});
			// Loading uses the same size as the container built above.
			interAd.loadAdForVideoApp(ad_width, ad_height);
			Log.v(Tag, "ad_width " + ad_width + "  ad_height " + ad_height);
		}else {
			EventBus.getDefault().post(new IntentEventFrag(1, "return"));
		}

	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		mHttp.cancelallurl();
		// shutdownNow stops the tick so that it cannot post close requests after the fragment is
		// destroyed.
		scheduledThreadPool.shutdownNow();
		EventBus.getDefault().unregister(this);
	}
}
