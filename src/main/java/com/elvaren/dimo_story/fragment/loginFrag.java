/*
 * Login panel fragment: it checks the typed mailbox and password, sends them through mHttp.login
 * and, on a "200" reply, replaces the stored RegisterUserInfo rows with the returned user. It then
 * saves the mailbox and the registered flag to the "config" preferences and posts "return" and
 * then "loginsuccess" over EventBus. The other buttons only post IntentEventFrag events that close
 * this panel or swap in the password-recovery or registration fragment. Third-party login runs QQ
 * OAuth, fetches the profile and hands a third_register_info to ObserverManage instead of logging
 * in here.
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
import android.widget.Toast;

import com.ypy.eventbus.EventBus;
import com.pelrevex.socialize.bean.SHARE_MEDIA;
import com.pelrevex.socialize.controller.UMServiceFactory;
import com.pelrevex.socialize.controller.UMSocialService;
import com.pelrevex.socialize.controller.listener.SocializeListeners;
import com.pelrevex.socialize.exception.SocializeException;
import com.pelrevex.socialize.sso.UMQQSsoHandler;
import com.zdimo_story.R;
import com.elvaren.dimo_story.BaseFragment;
import com.elvaren.dimo_story.Constants;
import com.elvaren.dimo_story.bean.RegisterUserInfo;
import com.elvaren.dimo_story.db.DaoHelper;
import com.elvaren.dimo_story.event.IntentEventFrag;
import com.elvaren.dimo_story.service.ObserverManage;
import com.elvaren.dimo_story.service.third_register_info;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.PreferenceHelper;

/**
 * 登陆页面
 */
public class loginFrag extends BaseFragment implements View.OnClickListener {
	private EditText etMail;
	private EditText etPsd;
	private ProgressDialog loginDlg;
	/**
	 * Social SDK controller keyed by the descriptor string; getThirdAuth uses the same instance
	 * for the OAuth step and for the profile fetch that follows it.
	 */
	UMSocialService mController = UMServiceFactory.getUMSocialService("com.pelrevex.login");

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragview = inflater.inflate(R.layout.aty_loglin2, container, false);
		initview(fragview);
		return fragview;
	}

	private void initview(View fragview) {

		// Records this fragment's simple class name as the current panel in the shared Constants
		// field, each time the view is built.
		Constants.CurrentFrag = getClass().getSimpleName();
		((Button) fragview.findViewById(R.id.login_btn_close)).setOnClickListener(this);

		((Button) fragview.findViewById(R.id.login_btn)).setOnClickListener(this);

		((Button) fragview.findViewById(R.id.login_btn_rgst)).setOnClickListener(this);

		((Button) fragview.findViewById(R.id.login_forget_psd)).setOnClickListener(this);

		((Button) fragview.findViewById(R.id.login_btn_third_rgst)).setOnClickListener(this);

		etMail = ((EditText) fragview.findViewById(R.id.login_et_id));
		etPsd = ((EditText) fragview.findViewById(R.id.login_et_psd));

		/**
		 * 填入上次登录的邮箱
		 */
		if (!TextUtils.isEmpty(PreferenceHelper.readString(getActivity(), "config", "user_mail_box"))) {
			etMail.setText(PreferenceHelper.readString(getActivity(), "config", "user_mail_box"));
		}

		// Runs after the prefill, so a false is_register_user flag clears any restored mailbox;
		// the field stays filled only when a saved mailbox exists and the flag is true.
		if (!PreferenceHelper.readBoolean(getActivity(), "config", "is_register_user")) {
			etMail.setText("");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn_close:

			// Posting type 1 with "return" closes the current panel, the same event that each
			// panel switch below posts first.
			EventBus.getDefault().post(new IntentEventFrag(1, "return"));

			break;

		case R.id.login_forget_psd:
			// The close event is posted before the replacement, which is tagged with "loginFrag"
			// as its source and targets frame layout ID 2.
			EventBus.getDefault().post(new IntentEventFrag(1, "return"));
			IntentEventFrag login = new IntentEventFrag("loginFrag", new findpasswdFrag());
			login.setFrameLayoutID(2);
			EventBus.getDefault().post(login);
			break;
		case R.id.login_btn:
			login();
			break;
		case R.id.login_btn_rgst:
			// 退出当前
			EventBus.getDefault().post(new IntentEventFrag(1, "return"));
			// 注册
			EventBus.getDefault().post(new IntentEventFrag("loginFrag", new registerFrag()));
			break;

		// 第三方登录
		case R.id.login_btn_third_rgst:
			getThirdAuth();
			break;

		default:
			break;
		}
	}

	private void login() {

		// Fields are checked in order and only the first empty one is reported; TextUtils.isEmpty
		// treats whitespace-only input as non-empty, so it is sent as typed.
		if (TextUtils.isEmpty(etMail.getText().toString())) {
			ViewInject.toast(getResources().getString(R.string.emailempty));
			return;
		}

		if (TextUtils.isEmpty(etPsd.getText().toString())) {
			ViewInject.toast(getResources().getString(R.string.passwordempty));
			return;
		}

		// The dialog is kept in a field so both callbacks can reach it, and each of them dismisses
		// it before doing anything else.
		loginDlg = ViewInject.getprogress(getActivity(), getResources().getString(R.string.waitdata), false);
		mHttp.login(etMail.getText().toString(), etPsd.getText().toString(), new HttpCallBack() {

			@Override
			public void onSuccess(String t) {
				loginDlg.dismiss();
				JSONObject jObj;
				try {
					jObj = new JSONObject(t);
					String code = jObj.getString("code");

					// The code is compared as a string. "404" shows loginfailure1 and any other
					// non-200 code, or a reply that is not valid JSON or has no "code", shows
					// loginfailure2.
					if (code.equals("200")) {
						// The "1=1" condition matches every row, so all stored RegisterUserInfo
						// records are deleted before the returned user is added, leaving only that
						// user in the table.
						DaoHelper.getInstance().delete(RegisterUserInfo.class, "1=1");

						// A "200" reply without a "result" object throws JSONException here and
						// ends in the loginfailure2 toast after the stored rows were already
						// deleted.
						JSONObject resultObj = jObj.getJSONObject("result");
						RegisterUserInfo ruInfo = RegisterUserInfo.jsonToObj(resultObj);

						mApp.setRegisterUserInfo(ruInfo);
						DaoHelper.getInstance().add(ruInfo);
						PreferenceHelper.write(getActivity(), "config", "user_mail_box", ruInfo.getMailBox());
						PreferenceHelper.write(getActivity(), "config", "is_register_user", ruInfo.isregisterused());

						// The panel is closed first, then "loginsuccess" is posted for listeners
						// that react to the completed login.
						EventBus.getDefault().post(new IntentEventFrag(1, "return"));
						EventBus.getDefault().post(new IntentEventFrag(1, "loginsuccess"));

					} else if (code.equals("404")) {
						ViewInject.toast(getResources().getString(R.string.loginfailure1));
					} else {
						ViewInject.toast(getResources().getString(R.string.loginfailure2));
					}

				} catch (JSONException e) {
					e.printStackTrace();
					ViewInject.toast(getResources().getString(R.string.loginfailure2));
				}

			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				loginDlg.dismiss();
				// Transport failures append the library's message to the generic failure text;
				// errorNo is not shown.
				ViewInject.toast(getResources().getString(R.string.loginfailure2) + strMsg);
			}
		});

	}

	/**
	 * Registers a QQ SSO handler with the SDK, starts OAuth and, when it completes, fetches the QQ
	 * profile. The method returns true at once, before any callback runs, so its result says
	 * nothing about the outcome.
	 */
	private boolean getThirdAuth() {
		// 设置QQ平台的appid和appkey
		String appId = "YOUR_QQ_APP_ID";
		String appKey = "YOUR_QQ_APP_KEY";
		// The handler is added to the SDK before doOauthVerify so the QQ platform is registered
		// when verification starts.
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(getActivity(), appId, appKey);
		qqSsoHandler.addToSocialSDK();
		mController.doOauthVerify(getActivity(), SHARE_MEDIA.QQ, new SocializeListeners.UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
				// 开始授权
			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				// 授权错误
				Toast.makeText(getActivity(), loginFrag.this.getResources().getString(R.string.authorizationerror), Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onComplete(final Bundle value, SHARE_MEDIA platform) {
				// 授权完成，获取用户信息
				mController.getPlatformInfo(getActivity(), SHARE_MEDIA.QQ, new SocializeListeners.UMDataListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(int status, Map<String, Object> info) {
						// Only a status of 200 with a non-null map builds the registration
						// message; any other result shows the failure toast.
						if (status == 200 && info != null) {
							StringBuilder sb = new StringBuilder();
							Set<String> keys = info.keySet();
							for (String key : keys) {
								sb.append(key + "=" + info.get(key).toString() + "\r\n");
							}
							// The uid comes from the OAuth result bundle captured from the outer
							// callback, while the name, gender and avatar come from the profile
							// map.
							String uid = value.get("uid").toString();
							String name = info.get("screen_name").toString();
							String sexstring = info.get("gender").toString();
							String imageuri = info.get("profile_image_url").toString();

							third_register_info temp = new third_register_info(imageuri, name, sexstring, uid);
							temp.setAty(getActivity());
							// The registration data goes to the ObserverManage singleton, with the
							// current activity attached, rather than being sent to the server from
							// this fragment.
							ObserverManage.getObserverManage().setMessage(temp);
							Toast.makeText(getActivity(), loginFrag.this.getResources().getString(R.string.authorizationsuccess), Toast.LENGTH_SHORT).show();

						} else {
							Toast.makeText(getActivity(), loginFrag.this.getResources().getString(R.string.authorizationfailure), Toast.LENGTH_SHORT).show();
						}
						// The panel closes whatever the status was; BackSoundService posts
						// "loginsuccess" once the server login has finished.
						EventBus.getDefault().post(new IntentEventFrag(1, "return"));
					}
				});
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				// 授权取消
				Toast.makeText(getActivity(), loginFrag.this.getResources().getString(R.string.authorizationcancle), Toast.LENGTH_SHORT).show();

			}
		});
		return true;
	}
}
