/*
 * Dialog-style screen that asks the server to send a verification code to a mailbox. On a 200
 * reply it passes that mailbox, with type 2, to DSModifyPsdActivity and closes itself. initWidget
 * prefills the mailbox from stored user info, and the OK button runs getIdentity. A progress
 * dialog covers the request until either callback dismisses it.
 */
package com.elvaren.dimo_story.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zdimo_story.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.ViewInject;

public class DSFindPsdActivity extends DialogActivity {

    // ---------- widget ----------
    private EditText etMail;
    private ProgressDialog idDlg;

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.aty_find_psd);

        // Multiplying before dividing keeps the 1920x1080 design ratios in integer math. For
        // example, mWidth 1280 gives 1280*921/1920 = 614, and mHeight 720 gives 396000/1080 = 366
        // after truncation. Computing 921/1920 first would give 0.
        mParams.width = mWidth * 921 / 1920;
        mParams.height = mHeight * 550 / 1080;
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setAttributes(mParams);
    }

    private void getIdentity() {
        String mail = etMail.getText().toString();
        // An empty field is refused locally, and no request is sent.
        if (TextUtils.isEmpty(mail)) {
            ViewInject.toast("注册邮箱不能为空!");
        } else {
            idDlg = ViewInject.getprogress(this, "正在发送验证码,请稍候...",
                    false);
            mHttp.getIdentify(mail, new HttpCallBack() {

                @Override
                public void onSuccess(String json) {
                    // The dialog is dismissed first so it closes whatever the reply holds,
                    // including a body that fails to parse.
                    idDlg.dismiss();
                    try {
                        JSONObject jObj = new JSONObject(json);
                        String code = jObj.getString("code");
                        // Only 200 moves on to the next screen. 203 reports an unregistered
                        // mailbox, and 202 or any other code reports a server error.
                        if (code.equals("200")) {
                            ViewInject.toast("获取成功!");
                            Intent intent = new Intent();
                            intent.setClass(DSFindPsdActivity.this,
                                    DSModifyPsdActivity.class);
                            intent.putExtra("type", 2);
                            intent.putExtra("email", mail);
                            showActivity(DSFindPsdActivity.this, intent);
                            finish();
                        } else if (code.equals("202")) {
                            ViewInject.toast("获取失败,原因是服务器错误!");
                        } else if (code.equals("203")) {
                            ViewInject.toast("获取失败,原因是该邮箱未注册!");
                        } else {
                            ViewInject.toast("获取失败,原因是服务器错误!");
                        }
                    } catch (JSONException e) {
                        // A reply that is not valid JSON or has no code only logs the stack trace,
                        // so the user stays on this screen with no message.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    idDlg.dismiss();
                    ViewInject.toast("获取失败,原因是:" + strMsg);
                }
            });
        }
    }

    @Override
    public void initWidget() {
        super.initWidget();

        ((Button) findViewById(R.id.findpsd_btn_close)).setOnClickListener(this);
        ((Button) findViewById(R.id.findpsd_btn_ok)).setOnClickListener(this);
        etMail = (EditText) findViewById(R.id.findpsd_et_mailbox);

        // The field is prefilled only when user info exists; otherwise it keeps its layout
        // default.
        if (mApp.getRuInfo() != null) {
            etMail.setText(mApp.getRuInfo().getMailBox());
        }
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
        case R.id.findpsd_btn_close:
            finish();
            break;
        case R.id.findpsd_btn_ok:
            getIdentity();
            break;
        default:
            break;
        }
    }
}
