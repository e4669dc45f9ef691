/*
 * Asks the server to email a verification code and, on success, moves the user on to modifypsdFrag
 * to set a new password. initview sizes the panel relative to the screen and prefills the email
 * from the signed-in user when there is one. The OK button runs getIdentity, which rejects an
 * empty email, shows a progress dialog and sends the request; both callbacks dismiss the dialog
 * first. The reply's "code" field decides the outcome: 200 proceeds, 203 reports an unregistered
 * email, and any other value reports a server error.
 */
package com.elvaren.dimo_story.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.ypy.eventbus.EventBus;
import com.zdimo_story.R;
import com.elvaren.dimo_story.BaseFragment;
import com.elvaren.dimo_story.Constants;
import com.elvaren.dimo_story.event.IntentEventFrag;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.ViewInject;

public class findpasswdFrag extends BaseFragment implements View.OnClickListener{
	private EditText etMail;
	private ProgressDialog idDlg;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragview = inflater.inflate(R.layout.aty_find_psd, container,false);
		initview(fragview);
		return fragview;
	}
	private void initview(View fragview) {
		Constants.CurrentFrag=this.getClass().getSimpleName();
		RelativeLayout root=(RelativeLayout) fragview.findViewById(R.id.psdroot);
		RelativeLayout layoutRoot=(RelativeLayout) fragview.findViewById(R.id.psdrlt);
		// Integer arithmetic scales from a 1920x1080 design; on a 1280x720 screen the panel
		// becomes 787 by 666.
		android.widget.RelativeLayout.LayoutParams layoutParamsRoot=new android.widget.RelativeLayout.LayoutParams(1181*mWidth/1920, 1000*mHeight/1080);
		// Removing layoutRoot and adding it back is how the new size is applied.
		root.removeView(layoutRoot);
		root.addView(layoutRoot, layoutParamsRoot);
		
		((Button)fragview.findViewById(R.id.findpsd_btn_close)).setOnClickListener(this);
		((Button)fragview.findViewById(R.id.findpsd_btn_ok)).setOnClickListener(this);
		etMail=(EditText) fragview.findViewById(R.id.findpsd_et_mailbox);
		// With no user info the field stays blank for the user to fill in.
		if (mApp.getRuInfo()!=null) {
			etMail.setText(mApp.getRuInfo().getMailBox());
		}
	} 
	
	private void getIdentity() {
		String mail=etMail.getText().toString();
		// TextUtils.isEmpty also treats null as empty, so no request is sent without an address.
		if (TextUtils.isEmpty(mail)) {
			ViewInject.toast("注册邮箱不能为空!");
		}else {
			idDlg=ViewInject.getprogress(getActivity(), "正在发送验证码,请稍候...", false);
			mHttp.getIdentify(mail, new HttpCallBack() {
				@Override
				public void onSuccess(String json) {
					idDlg.dismiss();
					try {
						// getString throws when "code" is missing, which lands in the
						// JSONException branch below.
						String code=new JSONObject(json).getString("code");
						if (code.equals("200")) {
							ViewInject.toast("获取成功!");
							// First closes this panel, then posts a second event that opens
							// modifypsdFrag in frame layout 2 with type 2 and the entered email as
							// arguments.
							EventBus.getDefault().post(new IntentEventFrag(1,"return"));
							Bundle bundle=new Bundle();
							bundle.putInt("type", 2);
							bundle.putString("email", mail);
							modifypsdFrag frg=new modifypsdFrag();
							frg.setArguments(bundle);
							IntentEventFrag userfrag=new IntentEventFrag("findpasswdFrag", frg);
							userfrag.setFrameLayoutID(2);
							EventBus.getDefault().post(userfrag);
						}else {
							// 202 and unknown codes give the same server-error message; only 203
							// has its own text.
							if (code.equals("202")) {
								ViewInject.toast("获取失败,原因是服务器错误!");
							}else if(code.equals("203")) {
								ViewInject.toast("获取失败,原因是该邮箱未注册!");
							}else {
								ViewInject.toast("获取失败,原因是服务器错误!");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A reply that isn't JSON or lacks "code" is reported as a server error.
						ViewInject.toast("获取失败,原因是服务器错误!");
					}
				}
				@Override
				public void onFailure(int errorNo, String strMsg) {
					idDlg.dismiss();
					// A transport failure shows the library's error message after the fixed
					// prefix.
					ViewInject.toast("获取失败,原因是:"+strMsg);
				}
			});
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.findpsd_btn_close:
			EventBus.getDefault().post(new IntentEventFrag(1,"return"));
			break;
		case R.id.findpsd_btn_ok:
			getIdentity();
			break;
		}
	}
}
