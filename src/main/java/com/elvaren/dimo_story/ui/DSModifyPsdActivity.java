/*
 * Dialog-sized screen for changing the account password in one of two modes, chosen by the integer
 * "type" intent extra. In mode 1 the user gives the old password; in any other mode the first
 * field holds a verification code and the account email comes from the "email" extra. The confirm
 * button runs verify(), which checks the three fields in a fixed order and marks each with a red
 * cross or tick. Only when every check passes is a non-cancelable progress dialog shown and the
 * request sent. The HTTP callback dismisses that dialog and maps the server's "code" string to a
 * toast and the old-field icon.
 */
package com.elvaren.dimo_story.ui;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zdimo_story.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * 更改用户密码界面
 */
public class DSModifyPsdActivity extends DialogActivity {
	private EditText etOld, etNew, etConfirm;
	private TextView tvForget, tvConfirmTip;
	private ImageView ivOld, ivNew, ivConfirm;
	private ProgressDialog modifyDlg;
	private int type = 1;

	@Override
	public void initData() {
		super.initData();
		// Falls back to 1 when the extra is absent; initWidget also reads type to hide the forget
		// link, so that only works once this assignment has run.
		type = getIntent().getIntExtra("type", 1);
		if (type == 2) {
			// In code mode the first field holds a verification code rather than a password, so
			// its background is swapped.
			findViewById(R.id.modifypsd_et_old).setBackgroundResource(
					R.drawable.modify_psd_identify);
		}

	}

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.aty_mofify_psd);
		// Sizes the window as if on a 1920x1080 screen; e.g. mWidth 1280 gives 1280*1181/1920 =
		// 787 px and mHeight 720 gives 720*1000/1080 = 666 px, with integer division truncating.
		mParams.width = mWidth * 1181 / 1920;
		mParams.height = mHeight * 1000 / 1080;
		getWindow().setGravity(Gravity.CENTER);
		// The edited params take effect only once they are applied to the window here.
		getWindow().setAttributes(mParams);
	}

	/**
	 * 判断新密码 和原密码是否有更改过,重复输入的密码是否一致 <br>
	 * 逻辑:1.如果原密码没有输入,提示原密码(或验证码)不能为空<br>
	 *      2.如果没有输入新密码,提示新密码不能为空<br>
	 *      3.如果新密码长度不在6到16个字符之间,提示长度错误<br>
	 *      4.如果原密码与新密码相同,提示新密码不能与原密码相同<br>
	 *      5.如果没有输入check密码,提示请再次输入密码<br>
	 *      6.如果两次密码输入不一致也提示<br>
	 *      7.如果全部符合条件返回true<br>
	 * @return 输入是否全部符合条件
	 */
	private boolean verify() {
		// Stays false unless the last branch is reached, so only the first failing check is
		// reported and the later fields are not examined.
		boolean flag = false;
		String old = etOld.getText().toString();
		String newPsd = etNew.getText().toString();
		String confirmPsd = etConfirm.getText().toString();
		if (TextUtils.isEmpty(old)) {
			ivOld.setVisibility(View.VISIBLE);
			ivOld.setBackgroundResource(R.drawable.rgst_wrong);// 闪烁红叉
			if (type == 1) {
				ViewInject.toast("原密码不能为空");
			} else {
				ViewInject.toast("验证码不能为空");
			}
		} else {
			// 原密码已输入,隐藏红叉
			ivOld.setVisibility(View.INVISIBLE);
			if (TextUtils.isEmpty(newPsd)) {
				ivNew.setVisibility(View.VISIBLE);
				ivNew.setBackgroundResource(R.drawable.rgst_wrong);// 闪烁红叉
				ViewInject.toast("新密码不能为空");
			} else if (newPsd.length() < 6 || newPsd.length() > 16) {
				ivNew.setVisibility(View.VISIBLE);
				ivNew.setBackgroundResource(R.drawable.rgst_wrong);// 闪烁红叉
				ViewInject.toast("新密码长度需为6到16个字符之间");
			} else if (newPsd.equals(old)) {
				ivNew.setVisibility(View.VISIBLE);
				ivNew.setBackgroundResource(R.drawable.rgst_wrong);// 闪烁红叉
				ViewInject.toast("新密码不能与原密码相同");
			} else {
				// 新密码符合要求,显示对勾
				ivNew.setVisibility(View.VISIBLE);
				ivNew.setBackgroundResource(R.drawable.rgst_ok);
				if (TextUtils.isEmpty(confirmPsd)) {
					ivConfirm.setVisibility(View.VISIBLE);
					ivConfirm.setBackgroundResource(R.drawable.rgst_wrong);// 闪烁红叉
					ViewInject.toast("请再次输入密码");
				} else if (!confirmPsd.equals(newPsd)) {
					ivConfirm.setVisibility(View.VISIBLE);
					ivConfirm.setBackgroundResource(R.drawable.rgst_wrong);// 闪烁红叉
					// A mismatch shows the inline tip text instead of a toast; the tip is hidden
					// again only when both entries match.
					tvConfirmTip.setVisibility(View.VISIBLE);
				} else {
					// 如果两次输入相同,返回true的同时,显示对勾并隐藏提示
					ivConfirm.setVisibility(View.VISIBLE);
					ivConfirm.setBackgroundResource(R.drawable.rgst_ok);
					tvConfirmTip.setVisibility(View.INVISIBLE);
					flag = true;// 两个密码输入一致
				}
			}

		}
		return flag;
	}

	@Override
	public void initWidget() {
		super.initWidget();
		tvForget = (TextView) findViewById(R.id.modifypsd_tv_forget);
		// The forget-password link applies only to the old-password mode.
		if (type == 2) {
			tvForget.setVisibility(View.INVISIBLE);
		}
		tvConfirmTip = (TextView) findViewById(R.id.modifypsd_tv_confirm);
		((Button) findViewById(R.id.modifypsd_btn_close))
				.setOnClickListener(this);
		((Button) findViewById(R.id.modifypsd_btn_ok))
				.setOnClickListener(this);
		tvForget.setOnClickListener(this);
		ivOld = (ImageView) findViewById(R.id.modifypsd_iv_old);
		ivNew = (ImageView) findViewById(R.id.modifypsd_iv_new);
		ivConfirm = (ImageView) findViewById(R.id.modifypsd_iv_confirm);
		etOld = (EditText) findViewById(R.id.modifypsd_et_old);
		etNew = (EditText) findViewById(R.id.modifypsd_et_new);
		etConfirm = (EditText) findViewById(R.id.modifypsd_et_confirm);
	}
	/**
	 * 身份验证修改,必须输入系统发送的验证码
	 */
	private void modifyWithIdentity(){
		if (verify()) {
			// Kept in a field so both callbacks can dismiss it; passing false makes it
			// non-cancelable, so the user waits for the reply.
			modifyDlg = ViewInject.getprogress(this,"正在修改,请稍候...",false);
			// The old-password field's text is sent as the verification code, together with the
			// email carried by the intent.
			mHttp.updateIdenPassword(getIntent().getStringExtra("email"), etOld.getText().toString(), etNew.getText().toString(), new HttpCallBack(){
				@Override
				public void onSuccess(String strResult) {
					modifyDlg.dismiss();
					try {
						JSONObject json = new JSONObject(strResult);
						// A reply without a "code" key throws here and lands in the catch below as
						// a server error.
						String code = json.getString("code");
						if (code.equals("200")) {
							ViewInject.toast("修改成功!");
							// Success only marks the first field as correct; the dialog stays open
							// until the user closes it.
							ivOld.setVisibility(View.VISIBLE);
							ivOld.setBackgroundResource(R.drawable.rgst_ok);
						} else if (code.equals("202")) {
							ivOld.setVisibility(View.VISIBLE);
							ivOld.setBackgroundResource(R.drawable.rgst_wrong);
							ViewInject.toast("修改失败,原因是验证码错误!");
						} else if (code.equals("203")) {
							ivOld.setVisibility(View.VISIBLE);
							ivOld.setBackgroundResource(R.drawable.rgst_wrong);
							ViewInject.toast("修改失败,原因是该邮箱未注册!");
						} else {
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
					ViewInject.toast("修改失败,原因是:"+strMsg);
				}
			});
		}
	}
	/**
	 * 普通修改密码逻辑<br>
	 * 逻辑:需要输入原密码,由服务器判断原密码是否正确后进行修改<br>
	 */
	private void modify() {
		if (verify()) {
			modifyDlg = ViewInject.getprogress(this,"正在修改,请稍候...",false);
			// The account is identified by the mailbox of the logged-in user held by the
			// application object.
			mHttp.updatePassword(mApp.getRuInfo().getMailBox(), 
					etOld.getText().toString(), etNew.getText().toString(), new HttpCallBack() {
							@Override
							public void onSuccess(String strResult) {
								modifyDlg.dismiss();
								try {
									JSONObject json = new JSONObject(strResult);
									String code = json.getString("code");
									if (code.equals("200")) {
										ViewInject.toast("修改成功!");
										ivOld.setVisibility(View.VISIBLE);
										ivOld.setBackgroundResource(R.drawable.rgst_ok);
									} else if (code.equals("202")) {
										ivOld.setVisibility(View.VISIBLE);
										ivOld.setBackgroundResource(R.drawable.rgst_wrong);
										// The server code 202 means a wrong old password here,
										// whereas in modifyWithIdentity it means a wrong
										// verification code.
										ViewInject.toast("修改失败,原因是原密码错误!");
									} else if (code.equals("203")) {
										ivOld.setVisibility(View.VISIBLE);
										ivOld.setBackgroundResource(R.drawable.rgst_wrong);
										ViewInject.toast("修改失败,原因是该邮箱未注册!");
									} else {
										ViewInject.toast("修改失败,原因是服务器错误!");
									}
								} catch (JSONException e) {
									e.printStackTrace();
									ViewInject.toast("修改失败,原因是服务器错误!");
								}
							}
							@Override
							public void onFailure(int errorNo, String strMsg) {
								// Network-level failures show the library's message text directly.
								modifyDlg.dismiss();
								ViewInject.toast("修改失败,原因是:"+strMsg);
							}
						});
		}
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.modifypsd_btn_close:
			finish();
			break;
		case R.id.modifypsd_tv_forget:// 这里是忘记密码,点击后需要关闭当前密码修改界面
			showActivity(this, DSFindPsdActivity.class);
			finish();
			break;
		case R.id.modifypsd_btn_ok:
			// Only type 1 uses the old-password flow; every other value goes to the
			// verification-code flow.
			if (type == 1) {
				modify();
			}else {
				modifyWithIdentity();
			}
			break;
		}

	}

}
