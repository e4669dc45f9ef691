/*
 * Shows one story's details, fetched by the "story_id" intent extra, and leads the user from
 * viewing to reading: free download, paid purchase, redeem-code exchange, or opening the story's
 * series. After the detail request parses into mSt, setValueForView fills the text, the picture
 * pager and the button images, then checks the local database by id and by name so stories already
 * stored with state 2 or 3 get an open button. A purchase runs checkDload, showPayDialog,
 * getOrder, onActivityResult and showMsg, and ends in downLoad, which posts a command bean to the
 * shared ObserverManage. The activity also observes ObserverManage: update stores series data in
 * Books and passes download progress through the handler to mPiv. onStop frees the pager images
 * and mPiv, onRestart restores them, and onDestroy unregisters the receiver and the observer.
 */
package com.elvaren.dimo_story.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zdimo_story.R;
import com.elvaren.dimo_story.DSBaseActivity;
import com.elvaren.dimo_story.adapter.CyclePageAdapter;
import com.elvaren.dimo_story.bean.Classify;
import com.elvaren.dimo_story.bean.HttpInterfaceImpl_Bean;
import com.elvaren.dimo_story.bean.Story;
import com.elvaren.dimo_story.bean.StoryMark;
import com.elvaren.dimo_story.bean.StoryPicture;
import com.elvaren.dimo_story.bean.bindAppSearchresponse;
import com.elvaren.dimo_story.bean.serialbookClassifys;
import com.elvaren.dimo_story.bean.serialbookbean;
import com.elvaren.dimo_story.db.DaoHelper;
import com.elvaren.dimo_story.http.HttpInterfaceImpl;
import com.elvaren.dimo_story.service.ObserverManage;
import com.elvaren.dimo_story.view.AutoScrollViewPager;
import com.elvaren.dimo_story.view.BaseDialog;
import com.elvaren.dimo_story.view.ProgressImageView;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.ViewInject;

public class DSBookDetailActivity extends DSBaseActivity implements Observer{

    DisplayImageOptions options;
    /**
     * Series data for the set this story belongs to; it is set only in update from an opt "3"
     * message and is null until then or when that message has no entries, which
     * startToserialbooksAty checks before opening the series screen.
     */
    bindAppSearchresponse Books;
    private BroadcastOpenChange receiveBroadCast;
    private Dialog dlgDload,dlgPay;
    private ProgressDialog payDlg, verifyDlg;
    private ProgressImageView mPiv;
    private TextView tvDloadCount, tvPayments, tvSummary, tvType,tvAge;
    private AutoScrollViewPager vpPics;
    private List<View> picViewList;
    private Story mSt;
    /**
     * Last state read from DaoHelper for the download button; it keeps its old value when mSt or
     * the login is missing, and checkinserialbooks may force it to 3.
     */
    private int dstate;

    private String belongtobooksID;//成套书的id
    /**
     * The no-argument Handler binds to the thread that builds the activity, which is the main
     * thread, so progress sent from update is applied to the view on the UI thread whatever thread
     * notified the observer.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The mPiv null check matters because onStop clears mPiv, so progress that arrives
            // while the activity is stopped is dropped instead of touching a released view.
            if (msg.what == 500 && mPiv != null) {
                mPiv.setProgressVisible(View.VISIBLE);
                mPiv.setProgress(msg.getData().getInt("progress"));
            }
        }
    };
    private EditText et;

    @Override
    public void initData() {
        super.initData();
        picViewList = new ArrayList<View>();
        // This receiver stays registered until onDestroy, so stories opened elsewhere can update
        // this screen's buttons even while it is in the background.
        receiveBroadCast = new BroadcastOpenChange();
        IntentFilter filter = new IntentFilter();
        filter.addAction("OPEN_CHNGE");
        registerReceiver(receiveBroadCast, filter);
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // What onStop let go is shown again.
        mPiv = (ProgressImageView) findViewById(R.id.bdetail_iv_icon);
        for (View v : picViewList) {
            ImageLoader.getInstance().displayImage((String) v.getTag(), (ImageView) v, options);
        }
    }

    @Override
    protected void onStop() {
        // Only the pager images are released here; mPiv is just dropped as a reference so the
        // handler stops updating it.
        for (View v : picViewList) {
            ImageView iv=(ImageView)v;
            releaseImageView(iv);
        }
        mPiv = null;
        super.onStop();
    }

    /**
     * Clearing the drawable callback and both image slots removes the links between the view and
     * its bitmap drawable, so the image loader's bitmap can be freed while the activity is
     * stopped.
     */
    private void releaseImageView(ImageView imageView) {
        Drawable d = imageView.getDrawable();
        if (d != null)
            d.setCallback(null);
        imageView.setImageDrawable(null);
        imageView.setBackgroundDrawable(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiveBroadCast);
        ObserverManage.getObserverManage().deleteObserver(this);
    }

    @Override
    public void setRootView() {
        super.setRootView();

        if (isPad()) {
            setContentView(R.layout.aty_bookdetail_pad);
        } else {
            setContentView(R.layout.aty_bookdetail);
        }
        // Registering here pairs with deleteObserver in onDestroy; from this point update receives
        // every message sent through ObserverManage, including progress for other stories, which
        // update filters by story id.
        ObserverManage.getObserverManage().addObserver(this);

        RelativeLayout backRelativeLayout = (RelativeLayout) findViewById(R.id.bootdetail_back);

        if (isPad()) {
            setBgBitmap(backRelativeLayout, R.drawable.pad_bdetail_bg);
        } else {
            setBgBitmap(backRelativeLayout, R.drawable.bdetail_bg);
        }
    }

    @Override
    public void initWidget() {
        super.initWidget();
        findViewById(R.id.bdetail_btn_back).setOnClickListener(this);
        findViewById(R.id.bdetail_btn_dload).setOnClickListener(this);
        findViewById(R.id.bdetail_btn_left).setOnClickListener(this);
        findViewById(R.id.bdetail_btn_right).setOnClickListener(this);
        findViewById(R.id.bdetail_btn_exchange).setOnClickListener(this);
        findViewById(R.id.bdetail_btn_taoshu).setOnClickListener(this);

        // mPiv is both the cover image and the download progress bar; tapping it downloads or
        // opens the story in widgetClick.
        mPiv = (ProgressImageView) findViewById(R.id.bdetail_iv_icon);
        tvType = (TextView) findViewById(R.id.bdetail_tv_type);
        tvPayments = (TextView) findViewById(R.id.bdetail_tv_pments);
        tvAge = (TextView) findViewById(R.id.bdetail_tv_age);
        tvDloadCount = (TextView) findViewById(R.id.bdetail_tv_dload_count);
        tvSummary = (TextView) findViewById(R.id.bdetail_tv_summary);
        //图片
        vpPics = (AutoScrollViewPager) findViewById(R.id.bdetail_vp_pic);

        mPiv.setOnClickListener(this);
        vpPics.setInterval(2500);// 自动滚屏间隔时间
        // Auto-scroll starts before any pages exist; the adapter is attached later in
        // setValueForView once the detail request returns.
        vpPics.startAutoScroll();
        vpPics.setAutoScrollDurationFactor(3.5);
        vpPics.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The request is asynchronous, so mSt stays null until onSuccess and clicks before then
        // must handle a missing story.
        getStDetail();
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.bdetail_iv_icon:
                if (mApp != null && mApp.getRuInfo() != null) {
                    // scanningStoryState gives 4 to start a download and 2 or 3 to open the
                    // reader; other values do nothing on an icon tap.
                    int state = DaoHelper.getInstance().scanningStoryState(mSt, mApp.getRuInfo().getMailBox());
                    if (state == 4) {

                        downLoad();
                    } else if (state == 2 || state == 3) {

                        // The background is released before the reader starts; the request code 0
                        // result is not handled in onActivityResult.
                        releaseBg();
                        Intent intent = new Intent();
                        intent.setClass(this, DSReaderActivity_1.class);
                        intent.putExtra("story_id", mSt.getStoryId());
                        startActivityForResult(intent, 0);
                    }
                }
                break;
            case R.id.bdetail_btn_dload:
                // dstate is recomputed only with both a story and a login; otherwise the earlier
                // field value decides the branch below.
                if (mSt != null && mApp.getRuInfo() != null) {
                    dstate = DaoHelper.getInstance().scanningStoryState(mSt, mApp.getRuInfo().getMailBox());
                }
                if (mApp.getRuInfo() == null) {

                    ViewInject.toast("请先登录!");
                    Intent intent = new Intent();
                    intent.setClass(this, DSLoginActivity.class);
                    // Login uses request code 2; onActivityResult ignores it, so the state is read
                    // again on the next click.
                    startActivityForResult(intent, 2);
                } else if (dstate == 2 || dstate == 3) {

                    releaseBg();
                    Intent intent = new Intent();
                    intent.setClass(this, DSReaderActivity_1.class);
                    intent.putExtra("story_id", mSt.getStoryId());
                    startActivityForResult(intent, 0);
                } else {

                    // Any other state, including a fresh 0 field value, shows the confirm dialog,
                    // whose OK button then chooses between the paid check and a direct download.
                    showDloadDialog();
                }
                break;
            case R.id.bdetail_btn_taoshu:
                startToserialbooksAty();
                break;
            case R.id.bdetail_btn_exchange:
                // This local variable hides the dstate field and starts at -1, so without story
                // data a logged-in user falls through to the redeem-code dialog, which then
                // reports the missing story itself.
                int dstate = -1;
                if (mSt != null && mApp.getRuInfo() != null) {
                    dstate = DaoHelper.getInstance().scanningStoryState(mSt, mApp.getRuInfo().getMailBox());
                }
                if (mApp.getRuInfo() == null) {

                    ViewInject.toast("请先登录!");
                    Intent intent = new Intent();
                    intent.setClass(this, DSLoginActivity.class);
                    startActivityForResult(intent, 2);
                } else if (dstate == 2 || dstate == 3) {

                    releaseBg();
                    Intent intent = new Intent();
                    intent.setClass(this, DSReaderActivity_1.class);
                    intent.putExtra("story_id", mSt.getStoryId());
                    startActivityForResult(intent, 0);
                } else {

                    showDloadDialog_CDkey();
                }
                break;
            case R.id.bdetail_btn_left:
                // No bounds check is made here; the pager and its CyclePageAdapter receive the
                // out-of-range index, and cycling is enabled only when there are two or more
                // pictures.
                vpPics.setCurrentItem(vpPics.getCurrentItem() - 1);
                break;
            case R.id.bdetail_btn_right:
                vpPics.setCurrentItem(vpPics.getCurrentItem() + 1);
                break;
            case R.id.bdetail_btn_back:
                finish();
                break;

            default:
                break;
        }
    }

    private void startToserialbooksAty() {
        // Books is null until an opt "3" series message arrives, so a tap before the series
        // request returns only shows a toast.
        if (Books==null) ViewInject.toast("数据获取失败");
        else {
            Intent intent = new Intent(DSBookDetailActivity.this,DSSerialBookDetailActivity.class);
            intent.putExtra("bookdata", Books);
            intent.putExtra("booknumber", Books.getsBSI().size());
            // The category extra is a comma list with duplicates removed; see serialbookscategory.
            intent.putExtra("bookcategory",serialbookscategory(Books));

            // The opt "4" bean carries the same series data through ObserverManage, so observers
            // of the series screen receive it as well as the intent extras.
            serialbookbean sbb=new serialbookbean();
            sbb.setAppIDs(Books.getAppIds());
            sbb.setOpt("4");
            sbb.setaSerialbooks(Books);
            ObserverManage.getObserverManage().setMessage(sbb);

            // Passing the list to its own removeAll empties the shared static story list, so the
            // series screen starts without entries left from an earlier visit.
            DSSerialBookDetailActivity.storyList.removeAll(DSSerialBookDetailActivity.storyList);
            showActivity(aty, intent);
        }
    }

    private void Builddata(final String ID) {
        // The series request runs on a new background thread; its result is not returned here, and
        // Books is filled only when update receives an opt "3" message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpInterfaceImpl.getInstance().inquire_serialbook(getBaseContext(),ID,1,"","");
                Log.v("bolin1","Builddata");
            }
        }).start();
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof serialbookbean) {
            serialbookbean sb=(serialbookbean)data;
            // Only the first entry is kept; an empty or null list throws inside the try, and the
            // catch sets Books to null so the series button shows its failure toast.
            if (sb.getOpt().equals("3")){
                List<bindAppSearchresponse> amList = sb.getAmList();
               try {
                   Books=amList.get(0);
               }catch (Exception e){
                   Books=null;
               }
            }
        }
        if (data instanceof HttpInterfaceImpl_Bean) {
            HttpInterfaceImpl_Bean hb = (HttpInterfaceImpl_Bean) data;

            // Cmd "2" carries download progress; the id match keeps progress for other stories off
            // this screen's bar.
            if (hb.getCmd().equals("2")){
                if (hb.getMst().getStoryId().equals(mSt.getStoryId())) {
                    Message msg = new Message();
                    msg.what = 500;
                    Bundle progress = new Bundle();
                    // The progress string is parsed as an int, so a non-numeric value throws
                    // NumberFormatException here.
                    progress.putInt("progress", Integer.parseInt(hb.getDownloadprogress()));
                    msg.setData(progress);
                    handler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Joins the distinct classify names with commas, for example A, B, A gives "A,B": the leading
     * comma on the search string lets the first name match, and the trailing comma stops B from
     * matching inside BC.
     */
    private String serialbookscategory(bindAppSearchresponse bs) {
        String category="";
        for (serialbookClassifys sbc:bs.getsCfs()) {
            // Wrapping both sides in commas compares whole names, so "A" does not match inside an
            // earlier "AB".
            if (!("," + category).contains("," + sbc.getClassifyName() + ",")){
                category +=  sbc.getClassifyName()+",";
            }
        }
        // Removes the separator left after the last name; an empty classify list returns "".
        if (category.endsWith(",")) category = category.substring(0,category.length()-1);

        return category;
    }

    private void getStDetail() {

        String stId = getIntent().getStringExtra("story_id");

        mHttp.getAppDetail(2, stId, new HttpCallBack() {
            @Override
            public void onSuccess(String json) {
                // setValueForView runs inside the callback, so the views fill only after the
                // detail data arrives; a parse result of null makes it toast and finish.
                mSt = Story.jsonToObj(json);
                setValueForView();
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                ViewInject.toast("数据获取失败,请重试");
                // A failed detail request closes the screen, because every later step needs mSt.
                finish();
            }
        });
    }

    private void showPayDialog() {
        // The price is scaled to hundredths and rounded: a payment of 12.5 gives round(1250.0),
        // the string "1250", and an amount of 1250.
        String amountText = ""+Math.round(mSt.getPayMents()*100);
        if (amountText.equals("")) {
            return;
        }
        // The character class matches the Locale.CHINA currency symbol, commas, spaces, whitespace
        // and dots, so any of these are stripped before the text is parsed as a number.
        String replaceable = String.format("[%s, \\s.]",
                NumberFormat.getCurrencyInstance(Locale.CHINA).getCurrency().getSymbol(Locale.CHINA));
        String cleanString = amountText.toString().replaceAll(replaceable, "");

        // The BigDecimal round trip makes the cleaned text parse as a plain number; "1250" stays
        // 1250 and becomes the int amount sent with the order.
        final int amount = Integer.valueOf(new BigDecimal(cleanString).toString());

        View v = mLinf.inflate(R.layout.dialog_pay, null);

        Button btn1 = (Button) v.findViewById(R.id.dlg_pay_btn_wx);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button sends the same amount; only the channel string sent to the server
                // differs.
                getOrder(new PaymentRequest("wx", amount));
            }
        });
        Button btn2 = (Button) v.findViewById(R.id.dlg_pay_btn_alipay);
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getOrder(new PaymentRequest("alipay", amount));
            }
        });
        Button btn3 = (Button) v.findViewById(R.id.dlg_pay_btn_close);
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlgPay.dismiss();
            }
        });

        // The dialog object is built once and reused; each call swaps in a freshly inflated view
        // with new listeners.
        if (dlgPay == null) {
            dlgPay = new BaseDialog(this, R.style.CommonDialog);
            dlgPay.setCanceledOnTouchOutside(false);
        }
        dlgPay.setContentView(v);

        Window dialogWindow = dlgPay.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.dimAmount = 0.9f;
        // Size scales from a 1920x1080 design: a 1280x720 screen gives 1280*833/1920 = 555 wide
        // and 720*602/1080 = 401 high, with integer division rounding down.
        lp.width = mWidth * 833 / 1920;
        lp.height = mHeight * 602 / 1080;
        dialogWindow.setAttributes(lp);

        dlgPay.show();
    }

    private void getOrder(PaymentRequest pr) {
        // The progress dialog is kept in a field because the callback must dismiss it on both
        // success and failure.
        payDlg = ViewInject.getprogress(this, "正在生成订单,请稍候...", false);

        // The order needs a logged-in mail box; checkDload, the only caller of the pay dialog,
        // runs only from the confirm dialog, which is shown only after a login check.
        mHttp.getOrder(false, pr.channel, pr.amount, mApp.getRuInfo().getMailBox(), mSt.getStoryId(), new HttpCallBack() {
            @Override
            public void onSuccess(String response) {

                payDlg.dismiss();
                Intent intent = new Intent();
                String packageName = getPackageName();
                // The payment screen is named by class inside this package, and the server
                // response is passed unchanged as the charge extra; its result returns under
                // request code 1.
                ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
                intent.setComponent(componentName);
                intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", response);
                startActivityForResult(intent, 1);
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                payDlg.dismiss();
                ViewInject.toast("订单生成失败,原因是:" + strMsg);
            }
        });
    }

    class PaymentRequest {

        String channel;
        int amount;

        public PaymentRequest(String channel, int amount) {
            this.channel = channel;
            this.amount = amount;
        }
    }

    /**
     * Joins the title and any non-empty messages with newlines and shows them as one toast; a
     * result text containing "success" starts the download and closes the pay dialog.
     */
    private void showMsg(String title, String msg1, String msg2) {

        String str = title;
        if (null != msg1 && msg1.length() != 0) {
            str += "\n" + msg1;
        }
        if (null != msg2 && msg2.length() != 0) {
            str += "\n" + msg2;
        }
        ViewInject.toast(str);
        // The match is a plain substring test on the whole joined text, so "success" in any of the
        // three parts counts.
        if (str.contains("success")) {
            downLoad();
            if(dlgPay!=null){
                if (dlgPay.isShowing()){
                    dlgPay.dismiss();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the payment result is handled; reader (0) and login (2) results are ignored.
        if (requestCode == 1) {
            /**
             * 处理服务端支付结果
             */
            if (resultCode == Activity.RESULT_OK) {
                // The result extras hold the outcome text and optional error and extra messages,
                // which showMsg searches for "success".
                String result = data.getExtras().getString("pay_result");
                String errorMsg = data.getExtras().getString("error_msg");      // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg");      // 附加信息
                showMsg(result, errorMsg, extraMsg);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancelled payment shows a toast only; the text has no "success", so no
                // download starts.
                showMsg("User canceled", "", "");
            }
        }
    }

    /**
     * Asks the server whether this user must still pay: code "200" opens the pay dialog, "202"
     * downloads directly, and any other code or unreadable JSON shows a server error toast.
     */
    private void checkDload() {
        verifyDlg = ViewInject.getprogress(this, "正在获取数据信息,请稍候...", false);
        mHttp.checkDLoad(mSt.getStoryId(), mApp.getRuInfo().getMailBox(), new HttpCallBack() {
            @Override
            public void onSuccess(String response) {
                verifyDlg.dismiss();
                try {
                    JSONObject j = new JSONObject(response);
                    String code = j.getString("code");
                    if (code.equals("200")) {
                        showPayDialog();
                    } else if (code.equals("202")) {
                        downLoad();
                    } else {
                        ViewInject.toast("数据信息获取失败,原因是服务器错误!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ViewInject.toast("数据信息获取失败,原因是服务器错误!");
                }

            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                verifyDlg.dismiss();
                ViewInject.toast("数据信息获取失败,原因是:" + strMsg);
            }
        }, false);
    }

    /**
     * Sends the typed code for this story and user; server code "200" starts the download, any
     * other code is shown in a toast with the code. The boolean returned does not depend on the
     * server reply, which arrives later in the callback.
     */
    private boolean check_cdkey(final String cdkey) {
        verifyDlg = ViewInject.getprogress(this, "您输入的兑换码是 " + cdkey + " , " + "正在获取数据信息,请稍候...", false);
        mHttp.checkcdkey(false, mSt.getStoryId(), cdkey, mApp.getRuInfo().getMailBox(), new HttpCallBack() {
            @Override
            public void onSuccess(String response) {
                verifyDlg.dismiss();
                try {
                    JSONObject j = new JSONObject(response);
                    String code = j.getString("code");
                    if (code.equals("200")) {
                        downLoad();
                    } else {
                        ViewInject.toast("兑换码 " + cdkey + " 错误 或者 已经使用过 " + code);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ViewInject.toast("数据信息获取失败,原因是服务器错误!");
                }

            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                verifyDlg.dismiss();
                ViewInject.toast("兑换码 " + cdkey + " 错误或者已经过期， " + strMsg+"  " + errorNo);
            }
        });

        return false;
    }


    /**
     * Confirm dialog for the download button: OK sends paid stories (price above 0) to checkDload
     * and free ones straight to downLoad.
     */
    private void showDloadDialog() {


        View v = mLinf.inflate(R.layout.dialog_dload, null);

        Button btn1 = (Button) v.findViewById(R.id.btn_dlg_ok);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog closes before the request starts so the progress dialog that follows
                // is not covered.
                dlgDload.dismiss();
                if (mSt != null) {
                    if (mSt.getPayMents() > 0)
                        checkDload();
                    else
                        downLoad();
                } else {
                    ViewInject.toast("数据获取失败，请稍后重试");
                }
            }
        });
        Button btn3 = (Button) v.findViewById(R.id.btn_dlg_close);
        btn3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dlgDload.dismiss();
            }
        });

        // dlgDload is shared with the redeem-code dialog; whichever runs sets its own content view
        // on the same dialog object.
        if (dlgDload == null) {
            dlgDload = new BaseDialog(this, R.style.CommonDialog);
            dlgDload.setCanceledOnTouchOutside(false);
        }
        dlgDload.setContentView(v);

        Window dialogWindow = dlgDload.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.dimAmount = 0.9f;
        lp.width = mWidth * 833 / 1920;
        lp.height = mHeight * 602 / 1080;
        dialogWindow.setAttributes(lp);
        dlgDload.show();
    }

    private void showDloadDialog_CDkey() {
        View v = mLinf.inflate(R.layout.dialog_dload_cdkey, null);

        // The EditText is kept in a field so the OK listener reads the text typed at the moment of
        // the click.
        et = (EditText) v.findViewById(R.id.inputcdkey);

        Button btn1 = (Button) v.findViewById(R.id.btn_dlg_ok);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlgDload.dismiss();
                if (mSt != null) {
                        // The code is sent as typed, with no trimming or empty check here.
                        check_cdkey(et.getText().toString());
                } else {
                    ViewInject.toast("数据获取失败，请稍后重试");
                }
            }
        });
        Button btn3 = (Button) v.findViewById(R.id.btn_dlg_close);
        btn3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dlgDload.dismiss();
            }
        });

        if (dlgDload == null) {
            dlgDload = new BaseDialog(this, R.style.CommonDialog);
            dlgDload.setCanceledOnTouchOutside(false);
        }
        dlgDload.setContentView(v);

        Window dialogWindow = dlgDload.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.dimAmount = 0.9f;
        lp.width = mWidth * 833 / 1920;
        lp.height = mHeight * 602 / 1080;
        dialogWindow.setAttributes(lp);
        dlgDload.show();
    }

    /**
     * Posts a cmd "1" bean through ObserverManage; an observer handles the download and reports
     * progress back as cmd "2" messages to update.
     */
    private void downLoad() {

        if (mApp.getRuInfo() == null) {
            ViewInject.toast("您当前未登录，无法下载应用!");
        } else {

            HttpInterfaceImpl_Bean DownBean = new HttpInterfaceImpl_Bean();
            DownBean.setCmd("1");
            // The check value is the string form of the app signing certificate's public key, or
            // null when it cannot be read.
            DownBean.setCheck(getSingInfo());
            DownBean.setEamil(mApp.getRuInfo().getMailBox());
            DownBean.setmCtx(this);
            DownBean.setMst(mSt);
            ObserverManage.getObserverManage().setMessage(DownBean);
        }
    }

    /**
     * Listens for the "OPEN_CHNGE" action and, when the story with that id and user is stored with
     * state 2 or 3, switches the download button to the open image and hides the exchange button.
     */
    public class BroadcastOpenChange extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String storyId = intent.getStringExtra("storyId");
            String email = intent.getStringExtra("email");

            List<Story> lStory;

            // 转义单引号，防止拼接查询条件被注入
            String safeStoryId = storyId == null ? null : storyId.replace("'", "''");
            String safeEmail = email == null ? null : email.replace("'", "''");
            // Quotes are doubled, so an id of O'A becomes O''A and stays inside the single-quoted
            // SQL literal.
            lStory = (List<Story>) DaoHelper.getInstance().queryByConditions("storyId= '" + safeStoryId + "' and " + "userId ='" + safeEmail + "'", Story.class);

            if (lStory != null && lStory.size() > 0) {
                Story sty = lStory.get(0);
                if (sty.getState() == 2 || sty.getState() == 3) {
                    findViewById(R.id.bdetail_btn_dload).setBackgroundResource(R.drawable.slt_btn_detail_open);
                    findViewById(R.id.bdetail_btn_exchange).setVisibility(View.GONE);
                }
            }
        }
    }

    private String getSingInfo() {
        String s = null;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first signature is used; an app signed by several certificates contributes
            // just that one.
            Signature sign = packageInfo.signatures[0];
            s = parseSignature(sign.toByteArray());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Parses the signature bytes as an X.509 certificate and returns its public key's toString
     * text, or null when the bytes are not a valid certificate.
     */
    private String parseSignature(byte[] signature) {
        String s = null;
        try {
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(signature));
            s = cert.getPublicKey().toString();
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Adds a corner badge to the freelogo layout: a free story gets one image, and a classify id
     * of "4" swaps in another image on the same view. removeView before addView keeps the view
     * from being added twice when both cases apply.
     */
    private void setfreelogo(Story st){
        RelativeLayout fl=(RelativeLayout)findViewById(R.id.freelogo);
        ImageView ivfree = new ImageView(this);


        // Badge side is a third of 170/600 of the screen height in integer steps: 1080*170/600 =
        // 306, then 306/3 = 102 pixels.
        LinearLayout.LayoutParams ivfree_layoutParams = new LinearLayout.LayoutParams(mHeight* 170/600/3,mHeight* 170/600/3);
        ivfree_layoutParams.topMargin = 18;
        ivfree_layoutParams.leftMargin = 15;
        ivfree_layoutParams.rightMargin = 8;
        ivfree_layoutParams.bottomMargin = 8;
        if (st.getPayMents()==0)  {
            ivfree.setImageResource(R.drawable.klts_xmbq1);
            fl.addView(ivfree,ivfree_layoutParams);
        }
        List<Classify> cf = st.getsCfs();
        for(Classify tm:cf){

            if(tm.getClassifyId().equals("4")){

                ivfree.setImageResource(R.drawable.klts_xm);
                fl.removeView(ivfree);
                fl.addView(ivfree,ivfree_layoutParams);
            }
        }
    }

    private void setValueForView() {
        if (mSt != null) {
            if (mKb != null) {
                // mKb is only a null guard here; the icon loads into the animated image inside
                // mPiv.
                ImageLoader.getInstance().displayImage(mSt.getIconPath(), mPiv.getAnimImageView(), options);
            }

            setfreelogo(mSt);

            if (mSt.getsMarks()!=null){
                String marks = "";
                // setText runs on each pass, so the last pass shows the full list; marks "a" and
                // "b" give "类别 : a,b".
                for (StoryMark cf : mSt.getsMarks()) {
                    marks += (marks.isEmpty() ? "" : ",") + cf.getMarkStr();
                    tvType.setText("类别 : " + marks);
                }
            }
            if (!TextUtils.isEmpty(mSt.getAge()))            	
            tvAge.append(""+mSt.getAge());
            
            if (mSt.getPayMents()==0) {
                tvPayments.setText("免费");
            } else {
                tvPayments.setText("售价 " + mSt.getPayMents()+"RMB");
            }
            tvDloadCount.append("" + mSt.getDloadCount());
            tvSummary.append(mSt.getStoryContent());
            addPicView();
            // Cycling needs at least two pages; with zero or one picture the pager is built
            // without wraparound.
            if (picViewList.size() <= 1) {
                vpPics.setCycle(false);
                vpPics.setAdapter(new CyclePageAdapter(picViewList));
            } else {
                vpPics.setCycle(true);
                vpPics.setAdapter(new CyclePageAdapter(picViewList));
                vpPics.setCurrentItem(0);
            }
            // Paid stories show the buy image and the redeem-code button; later checks may change
            // both again.
            if (mSt.getPayMents()>0){
                findViewById(R.id.bdetail_btn_dload).setBackgroundResource(R.drawable.slt_btn_buy_dload);
                findViewById(R.id.bdetail_btn_exchange).setVisibility(View.VISIBLE);
            }


            if (mSt!=null&&mApp!=null&&mApp.getRuInfo()!=null){
                // Single quotes are doubled as in the receiver, so names with apostrophes stay
                // inside the SQL literals.
                String storyId = mSt.getStoryId() == null ? null : mSt.getStoryId().replace("'", "''");
                String mailBox = mApp.getRuInfo().getMailBox() == null ? null : mApp.getRuInfo().getMailBox().replace("'", "''");
                List<Story> lStory = (List) DaoHelper.getInstance().queryByConditions("storyId= '" + storyId + "' and userId ='" + mailBox
                        + "'", mSt.getClass());

                if (lStory != null && lStory.size() > 0) {
                    Story sty = lStory.get(0);
                    if (sty.getState() == 2 || sty.getState() == 3) {
                        findViewById(R.id.bdetail_btn_dload).setBackgroundResource(R.drawable.slt_btn_detail_open);
                        findViewById(R.id.bdetail_btn_exchange).setVisibility(View.GONE);
                    }
                }
                // Runs only for a logged-in user, because checkinserialbooks reads the mail box
                // without a null check.
                checkinserialbooks();
            }
        } else {
            ViewInject.toast("数据获取失败,请重试");
            finish();
        }

    }

    /**
     * A series id of "0" keeps the single-story buttons; any other id shows the series button,
     * picks images by price and starts the series request. A stored story with the same name and
     * user then replaces mSt with the local record and switches to the open state.
     */
    private void checkinserialbooks() {
        belongtobooksID=mSt.getBelongtobooksID();
        // equals is called on the series id, so a story whose detail data has no series id throws
        // here.
        if ((belongtobooksID.equals("0"))) {
            if (mSt.getPayMents()==0) {
                findViewById(R.id.bdetail_btn_dload).setBackgroundResource(R.drawable.slt_btn_bdetail_dload);
            }
        } else {
            findViewById(R.id.bdetail_btn_dload).setBackgroundResource(R.drawable.slt_btn_bdetail_dload2);
            findViewById(R.id.bdetail_btn_taoshu).setBackgroundResource(R.drawable.slt_btn_bdetail_taoshu);
            findViewById(R.id.bdetail_btn_taoshu).setVisibility(View.VISIBLE);
            if (mSt.getPayMents()==0) {
                findViewById(R.id.bdetail_btn_dload).setBackgroundResource(R.drawable.slt_btn_bdetail_dloadnew);
            }
            Builddata(mSt.getBelongtobooksID());
        }

        String bookname = mSt.getStoryName() == null ? null : mSt.getStoryName().replace("'", "''");
        String mailBox = mApp.getRuInfo().getMailBox() == null ? null : mApp.getRuInfo().getMailBox().replace("'", "''");
        List<Story> lStory = (List) DaoHelper.getInstance().queryByConditions("storyName= '" + bookname + "' and userId ='" + mailBox
                + "'", mSt.getClass());
        if(lStory!=null && lStory.size()>0){
            // From here mSt is the database record rather than the server detail, and later reader
            // and download calls use its data.
            mSt = lStory.get(0);
            dstate=3;
            findViewById(R.id.bdetail_btn_dload).setBackgroundResource(R.drawable.slt_btn_detail_open);
            findViewById(R.id.bdetail_btn_exchange).setVisibility(View.GONE);
            findViewById(R.id.bdetail_btn_taoshu).setVisibility(View.GONE);
        }
    }

    /**
     * Each picture's URL goes in the view tag so onRestart can reload images that onStop cleared.
     */
    private void addPicView() {
        if (mSt.getsPics() != null) {
            for (StoryPicture sp : mSt.getsPics()) {
                ImageView iv = new ImageView(this);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                ImageLoader.getInstance().displayImage(sp.getPicPath(), iv, options);
                iv.setTag(sp.getPicPath());
                picViewList.add(iv);
            }
        }
    }
}
