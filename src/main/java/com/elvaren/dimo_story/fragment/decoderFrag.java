/*
 * Scans QR codes with QRCodeReaderView and turns a numeric code into a book id for the rest of the
 * app. The camera preview follows the lifecycle, starting in onResume and stopping in onPause,
 * while a line image sweeps over the scan area. onQRCodeRead handles each decoded text: an integer
 * produces a qrcodeevent and then a close request, and other text produces a toast. The back
 * button closes the screen with the same IntentEventFrag(1,"return").
 */
package com.elvaren.dimo_story.fragment;

import android.graphics.PointF;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.ypy.eventbus.EventBus;
import com.zdimo_story.R;
import com.elvaren.dimo_story.BaseFragment;
import com.elvaren.dimo_story.Constants;
import com.elvaren.dimo_story.event.IntentEventFrag;
import com.elvaren.dimo_story.event.qrcodeevent;

import org.kymjs.kjframe.ui.ViewInject;

public class decoderFrag extends  BaseFragment implements View.OnClickListener,QRCodeReaderView.OnQRCodeReadListener{
	private QRCodeReaderView qrdecoderview;
	private Button returnbutton;
	/**
	 * Holds the last decoded text so that consecutive frames showing the same code are handled
	 * only once.
	 */
	private String lastcode="";
	private TextView qrTextView;
	private android.widget.ImageView line_image;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragview = inflater.inflate(R.layout.decoderqr, container,false);
		initview(fragview);
		return fragview;
	}
	
	private void initview(View fragview){
		qrdecoderview = (QRCodeReaderView)fragview.findViewById(R.id.qrdecoderview);
		qrdecoderview.setOnQRCodeReadListener(this);
		line_image = (android.widget.ImageView) fragview.findViewById(R.id.red_line_image);
		qrTextView = (TextView)fragview.findViewById(R.id.exampleTextView);
		returnbutton = (Button)fragview.findViewById(R.id.decbtnback);
		returnbutton.setOnClickListener(this);
		// onQRCodeRead compares Constants.CurrentFrag with this class name, so reads that arrive
		// after another fragment has become current are ignored.
		Constants.CurrentFrag = this.getClass().getSimpleName();

		//二维码动画轨迹
		TranslateAnimation mAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
				Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0.5f);
		// The line moves from the top of its parent to half the parent's height in 1000 ms; a
		// repeat count of -1 is Animation.INFINITE and REVERSE sends it back, so it sweeps until
		// the view goes away.
		mAnimation.setDuration(1000);
		mAnimation.setRepeatCount(-1);
		mAnimation.setRepeatMode(Animation.REVERSE);
		mAnimation.setInterpolator(new LinearInterpolator());

		line_image.setAnimation(mAnimation);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Starting here and stopping in onPause keeps the camera running only while the fragment
		// is resumed.
		qrdecoderview.getCameraManager().startPreview();
	}

	@Override
	public void onPause() {
		super.onPause();
		qrdecoderview.getCameraManager().stopPreview();
	}
	@Override
	public void onQRCodeRead(String text,PointF[] points) {
		// Acts only on new text and only while this fragment is current.
		if (!text.equals(lastcode)&&Constants.CurrentFrag.equals(this.getClass().getSimpleName()))
		{
			try {
				// The parse only validates the text; the original string is what gets sent as the
				// book id. Non-digit text, or a number outside int range such as "3000000000",
				// throws and goes to the catch.
				Integer.parseInt(text);
				qrcodeevent codeevent = new qrcodeevent();
				codeevent.setBookid(text);
				EventBus.getDefault().post(codeevent);
				// The book id event is posted before the close request.
				EventBus.getDefault().post(new IntentEventFrag(1,"return"));	
			} catch (Exception e) {
				Log.v(Tag, "不是数字");
				ViewInject.toast("请扫描快乐童书的二维码");
			}
			// Updated on both paths, so a non-numeric code held in front of the camera shows its
			// toast once, not on every frame.
			lastcode=text;
		}		

	}

	@Override
	public void cameraNotFound() {
		ViewInject.toast("找不到摄像头");
	}

	@Override
	public void QRCodeNotFoundOnCamImage() {
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.decbtnback:
			EventBus.getDefault().post(new IntentEventFrag(1,"return"));
			break;

		default:
			break;
		}	
		
	}


}
