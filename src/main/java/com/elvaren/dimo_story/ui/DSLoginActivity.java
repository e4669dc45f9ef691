/*
 * Dialog-style login screen with two routes: mailbox-and-password login through the app's HTTP
 * API, and QQ authorization through the social SDK. A successful password login replaces the
 * locally stored RegisterUserInfo and sets it on mApp. It also saves the mailbox and the
 * registered flag in the "config" preferences, which initWidget reads to prefill the next visit,
 * and then returns RESULT_OK. The QQ route first verifies OAuth, then fetches the platform profile
 * and passes it, with this activity, to ObserverManage before closing. The other buttons open the
 * register or password-recovery screens.
 */
package com.elvaren.dimo_story.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pelrevex.socialize.bean.SHARE_MEDIA;
import com.pelrevex.socialize.controller.UMServiceFactory;
import com.pelrevex.socialize.controller.UMSocialService;
import com.pelrevex.socialize.controller.listener.SocializeListeners;
import com.pelrevex.socialize.exception.SocializeException;
import com.pelrevex.socialize.sso.UMQQSsoHandler;
import com.zdimo_story.R;
import com.elvaren.dimo_story.bean.RegisterUserInfo;
import com.elvaren.dimo_story.db.DaoHelper;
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
 * 登录
 * 
 */
public class DSLoginActivity extends DialogActivity {

    // ---------- widget ----------
    private EditText etMail;
    private EditText etPsd;

    /**
     * Created in login and dismissed in both HTTP callbacks.
     */
    private ProgressDialog loginDlg;

    /**
     * The social service instance is looked up by the descriptor string "com.pelrevex.login".
     */
    UMSocialService mController = UMServiceFactory
            .getUMSocialService("com.pelrevex.login");

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.aty_loglin);

        // Only the width is scaled, using the 921/1920 ratio in integer math; mWidth 1920 gives
        // 921. The height keeps whatever mParams already holds.
        mParams.width = mWidth * 921 / 1920;
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setAttributes(mParams);
    }

    @Override
    public void initWidget() {
        super.initWidget();

        ((Button) findViewById(R.id.login_btn_close)).setOnClickListener(this);
        ((Button) findViewById(R.id.login_btn)).setOnClickListener(this);
        ((Button) findViewById(R.id.login_btn_rgst)).setOnClickListener(this);
        ((Button) findViewById(R.id.login_forget_psd)).setOnClickListener(this);
        ((Button) findViewById(R.id.login_btn_third_rgst))
                .setOnClickListener(this);

        etMail = (EditText) findViewById(R.id.login_et_id);
        etPsd = (EditText) findViewById(R.id.login_et_psd);

        // The two preference checks run in order, so the second one wins. A saved mailbox stays in
        // the field only when is_register_user reads true; when the flag is false, the field ends
        // up empty even if a mailbox was saved.
        if (!TextUtils.isEmpty(PreferenceHelper.readString(this,
                "config", "user_mail_box"))) {
            etMail.setText(PreferenceHelper.readString(this,
                    "config", "user_mail_box"));
        }
        if (!PreferenceHelper.readBoolean(this, "config",
                "is_register_user")) {
            etMail.setText("");
        }
    }

    private void login() {
        // The fields are checked in turn, so an empty mailbox is reported before an empty
        // password. No request goes out until both are filled.
        if (TextUtils.isEmpty(etMail.getText().toString())) {
            ViewInject.toast("邮箱地址不能为空!");
        } else if (TextUtils.isEmpty(etPsd.getText().toString())) {
            ViewInject.toast("密码不能为空!");
        } else {
            loginDlg = ViewInject.getprogress(this, "正在登录,请稍候...", false);
            mHttp.login(etMail.getText().toString(), etPsd.getText().toString(),
                    new HttpCallBack() {

                        @Override
                        public void onSuccess(String json) {
                            loginDlg.dismiss();
                            try {
                                JSONObject jObj = new JSONObject(json);
                                String code = jObj.getString("code");
                                // Only code 200 logs the user in. 404 means a wrong mailbox or
                                // password, and every other code is shown as a server error.
                                if (code.equals("200")) {
                                    ViewInject.toast("登录成功!");
                                    // The match-all condition 1=1 clears stored RegisterUserInfo
                                    // records before the new one is added below.
                                    DaoHelper.getInstance().delete(
                                            RegisterUserInfo.class, "1=1");
                                    JSONObject resultObj = jObj
                                            .getJSONObject("result");

                                    RegisterUserInfo ruInfo = RegisterUserInfo
                                            .jsonToObj(resultObj);

                                    // The user is set on mApp before being saved, so screens that
                                    // read mApp.getRuInfo, such as the purchase record list, see
                                    // the new user.
                                    mApp.setRegisterUserInfo(ruInfo);
                                    DaoHelper.getInstance().add(ruInfo);

                                    // 保存邮箱地址和是否注册过用户
                                    PreferenceHelper.write(DSLoginActivity.this,
                                            "config",
                                            "user_mail_box",
                                            ruInfo.getMailBox());
                                    // initWidget checks this flag before showing the saved mailbox
                                    // on a later visit.
                                    PreferenceHelper.write(DSLoginActivity.this,
                                            "config",
                                            "is_register_user",
                                            ruInfo.isregisterused());
                                    // RESULT_OK tells a caller that started this screen for a
                                    // result that the login succeeded.
                                    setResult(RESULT_OK);
                                    finish();
                                } else if (code.equals("404")) {
                                    ViewInject.toast("登录失败,原因是邮箱或密码错误!");
                                } else {
                                    ViewInject.toast("登录失败,原因是服务器错误!");
                                }
                            } catch (JSONException e) {
                                // A malformed reply only logs the error. The dialog is already
                                // gone and no toast is shown.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int errorNo, String strMsg) {
                            // Request failures show the message the HTTP library passed to this
                            // callback.
                            loginDlg.dismiss();
                            ViewInject.toast("登录失败,原因是:" + strMsg);
                        }

                    });
        }
    }

    private void goToRegisterAty() {
        showActivity(this, DSRegisterActivity.class);
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
        case R.id.login_btn_close:
            finish();
            break;
        case R.id.login_forget_psd:
            // The recovery screen replaces this dialog rather than opening on top of it. The
            // register screen opened by goToRegisterAty leaves this dialog open underneath.
            showActivity(this, DSFindPsdActivity.class);
            finish();
            break;
        case R.id.login_btn:
            login();
            break;
        case R.id.login_btn_rgst:
            goToRegisterAty();
            break;
        case R.id.login_btn_third_rgst:
            getThirdAuth();
            break;
        default:
            break;
        }
    }

    /**
     * Runs in two asynchronous stages: OAuth verification for QQ, and then, inside its onComplete,
     * a profile fetch. Only a profile reply that passes the status check sends the user on. The
     * return value is always true, and widgetClick ignores it.
     */
    private boolean getThirdAuth() {
        // 参数1为当前Activity， 参数2为开发者在QQ互联申请的APP ID，参数3为开发者在QQ互联申请的APP kEY.
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(DSLoginActivity.this,
                "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        qqSsoHandler.addToSocialSDK();
        mController.doOauthVerify(DSLoginActivity.this, SHARE_MEDIA.QQ,
                new SocializeListeners.UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA platform) {

                    }

                    @Override
                    public void onError(SocializeException e,
                            SHARE_MEDIA platform) {
                        Toast.makeText(getBaseContext(), "授权错误",
                                Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onComplete(final Bundle value,
                            SHARE_MEDIA platform) {
                        // 获取相关授权信息
                        mController.getPlatformInfo(getBaseContext(),
                                SHARE_MEDIA.QQ, new SocializeListeners.UMDataListener() {
                                    @Override
                                    public void onStart() {
                                    }

                                    @Override
                                    public void onComplete(int status,
                                            Map<String, Object> info) {
                                        // Status 200 with a non-null map is the only success path.
                                        // Any other status, or a null map, shows an error toast
                                        // and leaves this screen open.
                                        if (status == 200 && info != null) {
                                            StringBuilder sb = new StringBuilder();
                                            Set<String> keys = info.keySet();
                                            for (String key : keys) {
                                                sb.append(key
                                                        + "="
                                                        + info.get(key)
                                                                .toString()
                                                        + "\r\n");
                                            }
                                            // The avatar URL, screen name and gender come from the
                                            // profile map. The uid comes from the Bundle of the
                                            // earlier OAuth step, reached through the final
                                            // parameter value.
                                            third_register_info temp = new third_register_info(
                                                    info.get(
                                                            "profile_image_url")
                                                            .toString(), info
                                                            .get("screen_name")
                                                            .toString(),
                                                    info.get("gender")
                                                            .toString(), value
                                                            .get("uid")
                                                            .toString());

                                            // This activity is attached to the profile before it
                                            // is posted to ObserverManage, and both steps happen
                                            // before finish() closes the screen.
                                            temp.setAty(DSLoginActivity.this);
                                            ObserverManage.getObserverManage()
                                                    .setMessage(temp);
                                            Toast.makeText(getBaseContext(),
                                                    "授权成功", Toast.LENGTH_SHORT)
                                                    .show();
                                            finish();

                                        } else {
                                            Toast.makeText(getBaseContext(),
                                                    "发生错误", Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                    }
                                });

                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        // Cancelling only shows a toast. The screen stays open, so the user can
                        // still log in by mailbox or try again.
                        Toast.makeText(getBaseContext(), "授权取消",
                                Toast.LENGTH_SHORT).show();
                    }
                });
        return true;

    }
}
