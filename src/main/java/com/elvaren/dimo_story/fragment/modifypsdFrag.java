/*
 * Password-change panel with two modes chosen by the "type" argument. Mode 1 checks the old
 * password and calls updatePassword for the logged-in user's mailbox; mode 2 treats the first
 * field as a verification code and calls updateIdenPassword for the "email" argument. Both modes
 * share verify, which checks the three fields in order, marks each with a right or wrong icon and
 * stops at the first problem. Replies are read from a JSON "code" string: "200" succeeds, "202"
 * and "203" mark the first field wrong, and anything else is reported as a server error.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ypy.eventbus.EventBus;
import com.zdimo_story.R;
import com.elvaren.dimo_story.BaseFragment;
import com.elvaren.dimo_story.event.IntentEventFrag;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * 修改密码
 */
public class modifypsdFrag extends BaseFragment implements View.OnClickListener {

    private EditText etOld;
    private EditText etNew;
    private EditText etConfirm;
    private TextView tvForget;
    private TextView tvConfirmTip;
    private ImageView ivOld;
    private ImageView ivNew;
    private ImageView ivConfirm;
    private ProgressDialog modifyDlg;
    /**
     * Stays 1 until initview reads the "type" argument.
     */
    private int type = 1;//1为在设置页面进入修改密码，根据原密码进行修改 2为在登陆框点击忘记密码进来，输入验证码后再进行密码修改

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		                 Bundle savedInstanceState) {

    	View fragview = inflater.inflate(R.layout.aty_mofify_psd, container, false);

    	//设置面板大小
    	initview(fragview); 
        return fragview;
    }
    
	private void initview(View fragview) {
    	
        //设置面板大小
    	RelativeLayout root = (RelativeLayout) fragview.findViewById(R.id.modifypsdroot);
    	RelativeLayout layoutRoot = (RelativeLayout) fragview.findViewById(R.id.modifypsdrlt);
    	// Sizes the panel against a 1920x1080 layout, with multiplication before integer division
    	// so the fraction is not lost; on a 1280x720 screen this gives 1280*1181/1920 = 787 by
    	// 720*1000/1080 = 666.
    	RelativeLayout.LayoutParams layoutParamsRoot = new RelativeLayout.LayoutParams(mWidth*1181/1920, mHeight*1000/1080);
    	// Removing and re-adding the inner layout is how the new LayoutParams are applied to it.
    	root.removeView(layoutRoot);
    	root.addView(layoutRoot,layoutParamsRoot);
    	
    	// getArguments() is dereferenced, so the fragment must be created with a bundle; the
    	// default 1 applies only when that bundle lacks "type".
    	type = getArguments().getInt("type", 1);

    	// In code mode the first field gets the verification-code background and the
    	// forgot-password link is hidden, although it still receives a click listener.
    	if(type == 2){
    		((EditText) fragview.findViewById(R.id.modifypsd_et_old)).setBackgroundResource(R.drawable.modify_psd_identify);
    	}
    	
    	tvForget = (TextView) fragview.findViewById(R.id.modifypsd_tv_forget);
    	if(type == 2){
    		tvForget.setVisibility(View.INVISIBLE);
    	}
    	
    	tvConfirmTip = (TextView) fragview.findViewById(R.id.modifypsd_tv_confirm);

    	((Button) fragview.findViewById(R.id.modifypsd_btn_close))
    			.setOnClickListener(this);
    	((Button) fragview.findViewById(R.id.modifypsd_btn_ok))
    			.setOnClickListener(this);
    	tvForget.setOnClickListener(this);

    	ivOld = (ImageView) fragview.findViewById(R.id.modifypsd_iv_old);
    	ivNew = (ImageView) fragview.findViewById(R.id.modifypsd_iv_new);
    	ivConfirm = (ImageView) fragview.findViewById(R.id.modifypsd_iv_confirm);

    	etOld = (EditText) fragview.findViewById(R.id.modifypsd_et_old);
    	etNew = (EditText) fragview.findViewById(R.id.modifypsd_et_new);
    	etConfirm = (EditText) fragview.findViewById(R.id.modifypsd_et_confirm);
    	
    }
    
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels mHttp's outstanding requests when the fragment is destroyed, since their
		// callbacks dismiss the dialog and update this fragment's views.
		mHttp.cancelallurl();
	}

    /**
     * 数据验证
     */
    private boolean verify(){
		// Fields are checked top to bottom and the method returns false at the first failure, so
		// icons for later fields keep their previous state.
		String oldPsd = etOld.getText().toString();
		String newPsd = etNew.getText().toString();
		String confirmPsd = etConfirm.getText().toString();
		
		//验证原密码
		if(TextUtils.isEmpty(oldPsd)){
			ivOld.setVisibility(View.VISIBLE);
			ivOld.setBackgroundResource(R.drawable.rgst_wrong);
			if(type == 1){
				ViewInject.toast("原密码不能为空");
			}else{
				ViewInject.toast("验证码不能为空");
			}
			return false;
		}else{
			ivOld.setVisibility(View.INVISIBLE);
		}
		//验证新密码
		if(TextUtils.isEmpty(newPsd)){
			ivNew.setVisibility(View.VISIBLE);
    		ivNew.setBackgroundResource(R.drawable.rgst_wrong);
			ViewInject.toast("新密码不能为空");
			return false;
		}else if(newPsd.length()<6 || newPsd.length()>16){
			ivNew.setVisibility(View.VISIBLE);
    		ivNew.setBackgroundResource(R.drawable.rgst_wrong);
			ViewInject.toast("新密码长度需为6到16个字符之间");
			return false;
		}else if(newPsd.equals(oldPsd)){
			ivNew.setVisibility(View.VISIBLE);
    		ivNew.setBackgroundResource(R.drawable.rgst_wrong);
			ViewInject.toast("新密码不能与原密码相同");
			return false;
		}else{
			ivNew.setVisibility(View.VISIBLE);
			ivNew.setBackgroundResource(R.drawable.rgst_ok);
		}
		//验证确认密码
		if(TextUtils.isEmpty(confirmPsd)){
			ivConfirm.setVisibility(View.VISIBLE);
    		ivConfirm.setBackgroundResource(R.drawable.rgst_wrong);
			ViewInject.toast("请再次输入密码");
			return false;
		}else if(!confirmPsd.equals(newPsd)){
			ivConfirm.setVisibility(View.VISIBLE);
    		ivConfirm.setBackgroundResource(R.drawable.rgst_wrong);
			tvConfirmTip.setVisibility(View.VISIBLE);
			return false;
		}else{
			ivConfirm.setVisibility(View.VISIBLE);
			ivConfirm.setBackgroundResource(R.drawable.rgst_ok);
			tvConfirmTip.setVisibility(View.INVISIBLE);
		}
    	return true;
    }

    /**
     * 根据验证码修改
     */
    private void modifyWithIdentity(){
    	if(verify()){
			modifyDlg = ViewInject.getprogress(getActivity(), "正在修改,请稍候...", false);
    		// Sends the mailbox typed in findpasswdFrag. In this mode etOld carries the verification
    		// code.
    		mHttp.updateIdenPassword(getArguments().getString("email"), etOld.getText().toString(), 
    				        etNew.getText().toString(), new HttpCallBack() {
				
				@Override
				public void onSuccess(String t) {
					modifyDlg.dismiss();
					try {
						JSONObject jobj = new JSONObject(t);
						String code = jobj.getString("code");
						
						if(code.equals("200")){
							ViewInject.toast("修改成功!");
				    		// Success leaves the fields filled and the panel open; only the icon
				    		// and the toast change.
				    		ivOld.setVisibility(View.VISIBLE);
				    		ivOld.setBackgroundResource(R.drawable.rgst_ok);
						}else if(code.equals("202")){
							ivOld.setVisibility(View.VISIBLE);
							ivOld.setBackgroundResource(R.drawable.rgst_wrong);
							ViewInject.toast("修改失败,原因是验证码错误!");
						}else if(code.equals("203")){
							ivOld.setVisibility(View.VISIBLE);
							ivOld.setBackgroundResource(R.drawable.rgst_wrong);
							ViewInject.toast("修改失败,原因是该邮箱未注册!");
				    	}else{
							ViewInject.toast("修改失败,原因是服务器错误!");
				    	}
					} catch (JSONException e) {
						e.printStackTrace();
						ViewInject.toast("修改失败,原因是服务器错误!");
					}
				}
				
				@Override
				public void onFailure(int errorNo, String strMsg) {
					modifyDlg.dismiss();
					// Transport failures append the library's message to the failure text; errorNo
					// is not shown.
					ViewInject.toast("修改失败,原因是:" + strMsg);
				}
			});
    	}
    }

    /**
     * 根据原密码修改
     */
    private void modify(){
    	if(verify()){
			modifyDlg = ViewInject.getprogress(getActivity(), "正在修改,请稍候...", false);
    		// Takes the mailbox from the RegisterUserInfo held by mApp, so this mode depends on a
    		// user having been stored there, as a successful login does.
    		mHttp.updatePassword(mApp.getRuInfo().getMailBox(), etOld.getText().toString(), 
    				        etNew.getText().toString(), new HttpCallBack() {
				
				@Override
				public void onSuccess(String t) {
					modifyDlg.dismiss();
					try {
						JSONObject jobj = new JSONObject(t);
						String code = jobj.getString("code");
						
						if(code.equals("200")){
							ViewInject.toast("修改成功!");
				    		ivOld.setVisibility(View.VISIBLE);
				    		ivOld.setBackgroundResource(R.drawable.rgst_ok);
						}else if(code.equals("202")){
							ivOld.setVisibility(View.VISIBLE);
							ivOld.setBackgroundResource(R.drawable.rgst_wrong);
							ViewInject.toast("修改失败,原因是原密码错误!");
						}else if(code.equals("203")){
							ivOld.setVisibility(View.VISIBLE);
							ivOld.setBackgroundResource(R.drawable.rgst_wrong);
							ViewInject.toast("修改失败,原因是该邮箱未注册!");
				    	}else{
							ViewInject.toast("修改失败,原因是服务器错误!");
				    	}
					} catch (JSONException e) {
						e.printStackTrace();
						ViewInject.toast("修改失败,原因是服务器错误!");
					}
				}
				
				@Override
				public void onFailure(int errorNo, String strMsg) {
					modifyDlg.dismiss();
					ViewInject.toast("修改失败,原因是:" + strMsg);
				}
			});
    	}
    }

    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
    	
    	case R.id.modifypsd_btn_close:
    		EventBus.getDefault().post(new IntentEventFrag(1, "return"));
    		break;
    		
    	case R.id.modifypsd_btn_ok:
    		// Only type 1 goes through the old-password path; every other value, not just 2, uses
    		// the verification-code path.
    		if(type == 1){
    			modify();
    		}else{
    			modifyWithIdentity();
    		}
    		break;

    	case R.id.modifypsd_tv_forget:
    		EventBus.getDefault().post(new IntentEventFrag(1, "return"));
    		// Closes this panel, then opens the recovery fragment with "modifypsdFrag" as the
    		// source tag in frame layout 2, the same way the login panel opens it.
    		IntentEventFrag find = new IntentEventFrag("modifypsdFrag", new findpasswdFrag());
    		find.setFrameLayoutID(2);
    		EventBus.getDefault().post(find);
    		break;
    		
    	default:
    		break;
    	}
    }

}
