/*
 * Shows the detail screen for a serial book bundle passed in the "bookdata" intent extra: its
 * icon, category, age, download count and price, plus a pager with at least two and at most six
 * pages. The activity observes ObserverManage's shared observable. Opt "5" beans fill the static
 * storyList, and once it holds one story per id the pager is built. Opt "7" beans for this bundle
 * drive a progress overlay on the icon. The download button asks the server through checkDload
 * whether to show the pay dialog or download directly, and the convert button first verifies a
 * typed code. Both paths start a download by posting an opt "6" bean back to ObserverManage.
 * initWidget reads as and ivNum, so setRootView must have filled them first.
 */
package com.elvaren.dimo_story.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zdimo_story.R;
import com.elvaren.dimo_story.Constants;
import com.elvaren.dimo_story.DSBaseActivity;
import com.elvaren.dimo_story.adapter.SerialBooksPageAdapter;
import com.elvaren.dimo_story.bean.Story;
import com.elvaren.dimo_story.bean.bindAppSearchresponse;
import com.elvaren.dimo_story.bean.serialbookbean;
import com.elvaren.dimo_story.db.DaoHelper;
import com.elvaren.dimo_story.service.ObserverManage;
import com.elvaren.dimo_story.view.BaseDialog;
import com.elvaren.dimo_story.view.ProgressImageView;
import com.elvaren.dimo_story.view.SerialBooksShowViewPager;

import java.math.BigDecimal;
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

public class DSSerialBookDetailActivity extends DSBaseActivity implements Observer{
    /**
     * Static, so every instance shares it and it outlives the activity; update() appends to it and
     * updateUI hands it to the pager adapter.
     */
    public static List<Story> storyList = new ArrayList<Story>();
    private String Tag = "bolin1";
    /**
     * Bundle read from the intent in setRootView; its bind id keys every server call, the local
     * database query and the progress filter in update().
     */
    private bindAppSearchresponse as = null;
    private ImageView ivtag1, ivtag2, ivtag3, ivtag4, ivtag5, ivtag6;
    private ProgressImageView showlogo;
    private SerialBooksShowViewPager textViewPager;
    private TextView categoryTextView, ageTextView, downloadTextView, priceTextView;
    /**
     * Number of comma-separated ids in as.getAppIds(), or -1 before setRootView runs; it decides
     * how many tags are visible, how many pages exist and when storyList counts as complete.
     */
    private int ivNum = -1;
    /**
     * Label prefixes that initWidget joins with the bundle's values.
     */
    private String category = "类别： ";
    private String age = "年龄： ";
    private String download = "下载： ";
    private String price = "售价: ";
    /**
     * Holds the story from the most recent opt "5" bean; it is only written in update().
     */
    private Story story = null;
    SerialBooksPageAdapter sbpa;
    ArrayList<View> views;
    private Button dlbutton, cvbutton;
    /**
     * Set by checkstatus when the stored state is 2 or 3; after that, clicking the download button
     * no longer calls checkDload.
     */
    private boolean hasdownload = false;
    /**
     * Latest value from an opt "7" bean, written in update() and read when the 800 message is
     * handled.
     */
    private int RTprogress = -1;
    /**
     * Created with the activity, so its messages run on the main thread; update() reaches the
     * views only by posting here.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted by update() half a second after storyList reaches ivNum entries.
                case 500:
                    updateUI();
                    break;
                // Posted by update() for each progress value; the icon's progress bar shows it on
                // a scale of 100.
                case 800:
                    showlogo.setProgressVisible(View.VISIBLE);
                    showlogo.setMax(100);
                    showlogo.setProgress(RTprogress);
                    // Values 0 to 99 mark a running download, so download() refuses a second
                    // request.
                    if (RTprogress >= 0 && RTprogress < 100) {
                        isdownloading = true;
                    } else if (RTprogress == 100) {
                        isdownloading = false;
                        checkstatus();
                        ViewInject.toast("下载完毕");
                    } else if (RTprogress == 200) {
                        showlogo.setProgressVisible(View.INVISIBLE);
                        ViewInject.toast("本月下载量已经超过最大次数，请下月再次下载！");
                    } else if (RTprogress == 300) {
                        showlogo.setProgressVisible(View.INVISIBLE);
                        isdownloading = false;
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Set true by 0 to 99 progress values or a stored state of 1, and cleared only by the 100 and
     * 300 progress values.
     */
    private boolean isdownloading = false;

    @Override
    public void setRootView() {
        super.setRootView();
        // Paired with deleteObserver in onDestroy, so the shared ObserverManage stops notifying
        // this activity once it is destroyed.
        ObserverManage.getObserverManage().addObserver(this);
        setContentView(R.layout.activity_serial_book_detail);
        // On tablets the content layout is removed and added back with new params, giving margins
        // of 50 px on the left and right and 120 px on the top and bottom.
        if (isPad()) {
            RelativeLayout root = (RelativeLayout) findViewById(R.id.rootrelayout);
            LinearLayout layoutRoot = (LinearLayout) findViewById(R.id.wholelayout);
            RelativeLayout.LayoutParams layoutParamsRoot = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParamsRoot.setMargins(50, 120, 50, 120);
            root.removeView(layoutRoot);
            root.addView(layoutRoot, layoutParamsRoot);
        }
        as = getIntent().getParcelableExtra("bookdata");
        // The ids are counted but not kept; for example, "a,b,c" gives ivNum 3.
        String[] storyids = as.getAppIds().split(",");
        ivNum = storyids.length;
    }

    /**
     * All six tags send clicks to this activity, where widgetClick handles them by id. Tags 3 to 6
     * are made visible only when ivNum reaches their number; otherwise they keep the visibility
     * set in the layout. For example, ivNum 4 shows tags 3 and 4.
     */
    private void iv_init() {
        ivtag1 = (ImageView) findViewById(R.id.ivtag1);
        ivtag2 = (ImageView) findViewById(R.id.ivtag2);
        ivtag3 = (ImageView) findViewById(R.id.ivtag3);
        ivtag4 = (ImageView) findViewById(R.id.ivtag4);
        ivtag5 = (ImageView) findViewById(R.id.ivtag5);
        ivtag6 = (ImageView) findViewById(R.id.ivtag6);
        ivtag1.setOnClickListener(this);
        ivtag2.setOnClickListener(this);
        ivtag3.setOnClickListener(this);
        ivtag4.setOnClickListener(this);
        ivtag5.setOnClickListener(this);
        ivtag6.setOnClickListener(this);
        if (ivNum <= 0) {
            ivtag1.setVisibility(View.INVISIBLE);
            ivtag2.setVisibility(View.INVISIBLE);
        }
        if (ivNum >= 3) {
            ivtag3.setVisibility(View.VISIBLE);
        }
        if (ivNum >= 4) {
            ivtag4.setVisibility(View.VISIBLE);
        }
        if (ivNum >= 5) {
            ivtag5.setVisibility(View.VISIBLE);
        }
        if (ivNum >= 6) {
            ivtag6.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only with a logged-in user, because checkstatus builds its query from the user's
        // mailbox.
        if (mApp != null) {
            if (mApp.getRuInfo() != null) {
                checkstatus();
            }
        }
    }

    /**
     * Queries the local database for rows matching this bundle's bind id, the user's mailbox and
     * isserialbooks '1', and inspects only the first row. State 2 or 3 swaps the download button
     * to the return drawable, sets hasdownload and hides the convert button. State 1 marks a
     * running download. Other states, or no rows, change nothing, and no flag is ever cleared
     * here.
     */
    private void checkstatus() {
        List<Story> lStory = (List<Story>) DaoHelper.getInstance().queryByConditions("serialbooksID= '" + as.getBindID() + "' and userId ='" + mApp.getRuInfo().getMailBox() + "' and isserialbooks ='1'  ", Story.class);
        if (lStory != null && lStory.size() > 0) {
            Story sty = lStory.get(0);
            if (sty.getState() == 2 || sty.getState() == 3) {
                findViewById(R.id.serialbook_download).setBackgroundResource(R.drawable.slt_btn_serialbook_return);
                hasdownload = true;
                findViewById(R.id.serialbook_convert).setVisibility(View.GONE);
            }
            if (sty.getState() == 1) {
                isdownloading = true;
            }
        }
    }

    /**
     * Resets all six tags to the unselected drawable, then highlights the one at position; a
     * position outside 0 to 5 leaves them all unselected.
     */
    private void setivtag(int position) {
        ivtag1.setBackgroundResource(R.drawable.klts_mxzbuttom);
        ivtag2.setBackgroundResource(R.drawable.klts_mxzbuttom);
        ivtag3.setBackgroundResource(R.drawable.klts_mxzbuttom);
        ivtag4.setBackgroundResource(R.drawable.klts_mxzbuttom);
        ivtag5.setBackgroundResource(R.drawable.klts_mxzbuttom);
        ivtag6.setBackgroundResource(R.drawable.klts_mxzbuttom);
        switch (position) {
            case 0:
                ivtag1.setBackgroundResource(R.drawable.klts_xzbuttom);
                break;
            case 1:
                ivtag2.setBackgroundResource(R.drawable.klts_xzbuttom);
                break;
            case 2:
                ivtag3.setBackgroundResource(R.drawable.klts_xzbuttom);
                break;
            case 3:
                ivtag4.setBackgroundResource(R.drawable.klts_xzbuttom);
                break;
            case 4:
                ivtag5.setBackgroundResource(R.drawable.klts_xzbuttom);
                break;
            case 5:
                ivtag6.setBackgroundResource(R.drawable.klts_xzbuttom);
                break;
        }
    }

    /**
     * Inflates all six page layouts but keeps only the first max(2, min(ivNum, 6)), in tag order,
     * so page i corresponds to ivtag(i+1). For example, ivNum 3 gives three pages and ivNum 1
     * still gives two.
     */
    private void viewpage_init() {
        LayoutInflater mLi = LayoutInflater.from(this);
        View view1 = mLi.inflate(R.layout.serialbooktag1, null);
        View view2 = mLi.inflate(R.layout.serialbooktag2, null);
        View view3 = mLi.inflate(R.layout.serialbooktag3, null);
        View view4 = mLi.inflate(R.layout.serialbooktag4, null);
        View view5 = mLi.inflate(R.layout.serialbooktag5, null);
        View view6 = mLi.inflate(R.layout.serialbooktag6, null);

        views = new ArrayList<View>();
        views.add(view1);
        views.add(view2);
        if (ivNum >= 3) {
            views.add(view3);
        }
        if (ivNum >= 4) {
            views.add(view4);
        }
        if (ivNum >= 5) {
            views.add(view5);
        }
        if (ivNum >= 6) {
            views.add(view6);
        }
    }

    @Override
    public void initWidget() {
        super.initWidget();
        Button bt_close = (Button) findViewById(R.id.serialbook_close);
        bt_close.setOnClickListener(this);

        showlogo = (ProgressImageView) findViewById(R.id.showlogo);
        showlogo.setOnClickListener(this);
        // The icon URL is HTTP_FILES_URL followed by the bundle's icon path, with a transparent
        // placeholder shown until it loads.
        mKb.displayWithLoadBitmap(showlogo, Constants.HTTP_FILES_URL + as.getIconPath(), R.drawable.icon_transparent);

        categoryTextView = (TextView) findViewById(R.id.category);
        ageTextView = (TextView) findViewById(R.id.age);
        downloadTextView = (TextView) findViewById(R.id.download);
        priceTextView = (TextView) findViewById(R.id.price);
        // The category comes from the separate "bookcategory" extra, not from the bundle object.
        categoryTextView.setText(category + getIntent().getStringExtra("bookcategory"));
        ageTextView.setText(age + as.getAge());
        downloadTextView.setText(download + as.getDloadCount());
        priceTextView.setText(price + as.getPayment() + " RMB");

        dlbutton = (Button) findViewById(R.id.serialbook_download);
        dlbutton.setOnClickListener(this);
        cvbutton = (Button) findViewById(R.id.serialbook_convert);
        cvbutton.setOnClickListener(this);
        textViewPager = (SerialBooksShowViewPager) findViewById(R.id.textviewpager);
        // Both calls only read ivNum; the pager gets no adapter until updateUI runs.
        iv_init();
        viewpage_init();
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof serialbookbean) {
            serialbookbean sb = (serialbookbean) data;
            // The size check uses ==, so only the story that makes storyList exactly ivNum long
            // posts the 500 message. For example, with ivNum 3 the third story posts it.
            if (sb.getOpt().equals("5")) {
                story = null;
                story = sb.getmSt();
                storyList.add(sb.getmSt());
                if (storyList.size() == ivNum) {
                    Message msg = new Message();
                    msg.what = 500;
                    handler.sendMessageDelayed(msg, 500);
                }
            }
            // Progress beans for other bundles are ignored by comparing their books id with this
            // bundle's bind id.
            if (sb.getOpt().equals("7") && sb.getBooksID().equals(as.getBindID())) {
                Log.v(Tag,sb.getBooksID()+" progress  "+sb.getDownloadprogress());
                RTprogress = sb.getDownloadprogress();
                Message msg = new Message();
                msg.what = 800;
                // Sent immediately, unlike the delayed 500 message, so every progress step reaches
                // the icon.
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Builds a new adapter from views and storyList, and keeps the tag highlight in step with
     * swipes. onActivityResult also calls it, so returning from login or payment rebuilds the
     * adapter.
     */
    private void updateUI() {

        sbpa = new SerialBooksPageAdapter(this, views, storyList);
        textViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setivtag(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // setCurrentItem runs before any adapter is set, so no page-selected callback follows; the
        // first tag is highlighted by hand.
        ivtag1.setBackgroundResource(R.drawable.klts_xzbuttom);
        textViewPager.setCurrentItem(0);
        textViewPager.setAdapter(sbpa);
    }

    /**
     * When a download is known to be running, this only shows a toast. Otherwise it posts an opt
     * "6" bean carrying the bundle; this class then follows progress for the bundle through opt
     * "7" beans in update().
     */
    private void download() {
        if (isdownloading) {
            ViewInject.toast("正在下载");
        } else {
            serialbookbean dl = new serialbookbean();
            dl.setOpt("6");
            dl.setaSerialbooks(as);
            ObserverManage.getObserverManage().setMessage(dl);
        }
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.serialbook_close:
                finish();
                break;
            // Without a logged-in user, the login screen opens with request code 2. With a user,
            // the click does nothing once hasdownload is set.
            case R.id.serialbook_download:
                if (mApp.getRuInfo() == null) {
                    ViewInject.toast("请先登录!");
                    Intent intent = new Intent();
                    intent.setClass(this, DSLoginActivity.class);
                    startActivityForResult(intent, 2);
                } else {
                    if (!hasdownload) {
                        checkDload();
                    }
                }
                break;
            // Also requires login, then asks for a code that check_cdkey verifies before
            // downloading.
            case R.id.serialbook_convert:
                if (mApp.getRuInfo() == null) {
                    ViewInject.toast("请先登录!");
                    Intent intent = new Intent();
                    intent.setClass(this, DSLoginActivity.class);
                    startActivityForResult(intent, 2);
                } else {
                    showDloadDialog_CDkey();
                }
                break;
            // Each tag selects its page; ViewPager clamps an index past the adapter's count and
            // ignores the call when no adapter is set.
            case R.id.ivtag1:
                if (textViewPager != null) {
                    textViewPager.setCurrentItem(0);
                }
                break;
            case R.id.ivtag2:
                if (textViewPager != null) {
                    textViewPager.setCurrentItem(1);
                }
                break;
            case R.id.ivtag3:
                if (textViewPager != null) {
                    textViewPager.setCurrentItem(2);
                }
                break;
            case R.id.ivtag4:
                if (textViewPager != null) {
                    textViewPager.setCurrentItem(3);
                }
                break;
            case R.id.ivtag5:
                if (textViewPager != null) {
                    textViewPager.setCurrentItem(4);
                }
                break;
            case R.id.ivtag6:
                if (textViewPager != null) {
                    textViewPager.setCurrentItem(5);
                }
                break;
        }
    }

    /**
     * Kept as fields so the button listeners can reach the current input field and the reused
     * dialog.
     */
    private EditText et;
    private Dialog dlgDload;

    /**
     * A fresh content view is inflated on each call, while the dialog is created once and reused.
     * Its size scales a 833 by 602 design on a 1920 by 1080 screen, with integer math: mWidth 1280
     * gives 1280*833/1920 = 555, and mHeight 720 gives 720*602/1080 = 401.
     */
    private void showDloadDialog_CDkey() {

        View v = mLinf.inflate(R.layout.dialog_dload_cdkey, null);
        et = (EditText) v.findViewById(R.id.inputcdkey);
        Button btn_ok = (Button) v.findViewById(R.id.btn_dlg_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before verification, and the text is sent as typed, even when
                // empty.
                dlgDload.dismiss();
                check_cdkey(et.getText().toString());
            }
        });

        Button btn_close = (Button) v.findViewById(R.id.btn_dlg_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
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

    private ProgressDialog verifyDlg;

    /**
     * Sends the bind id, the code and the user's mailbox to the server. A JSON code of "200"
     * starts download(), and any other code is shown in a toast. The method always returns false
     * at once, since the answer arrives later in the callback.
     */
    private boolean check_cdkey(final String cdkey) {

        verifyDlg = ViewInject.getprogress(this, "您输入的兑换码是 " + cdkey + " , 正在获取数据信息,请稍候...", false);
        mHttp.checkcdkey(true, as.getBindID(), cdkey, mApp.getRuInfo().getMailBox(), new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                verifyDlg.dismiss();
                try {
                    JSONObject jb = new JSONObject(t);
                    // A response without "code" throws JSONException, which is only printed; the
                    // progress dialog is already closed, so the user sees no message.
                    String code = jb.getString("code");
                    if (code.equals("200")) {
                        download();
                    } else {
                        ViewInject.toast("兑换码 " + cdkey + " 错误 或者 已经使用过 " + code);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                verifyDlg.dismiss();
                // Transport failures show the library's message and error number together with the
                // code that was tried.
                ViewInject.toast("兑换码 " + cdkey + " 错误或者已经过期， " + strMsg + "  " + errorNo);
            }
        });

        return false;
    }

    /**
     * Joins the non-empty parts with newlines and shows them in a toast. If the joined text
     * contains "success", it starts the download and closes the pay dialog. For example, result
     * "success" with empty messages gives "success", which triggers download; the cancel path's
     * title has no "success", so it only shows a toast.
     */
    private void showMsg(String title, String msg1, String msg2) {
        String str = title;
        if (msg1 != null && msg1.length() != 0) {
            str += "\n" + msg1;
        }
        if (msg2 != null && msg2.length() != 0) {
            str += "\n" + msg2;
        }

        ViewInject.toast(str);
        if (str.contains("success")) {
            download();
            ViewInject.toast("支付成功，开始下载");
            if (dlgPay != null && dlgPay.isShowing()) {
                dlgPay.dismiss();
            }
        }
    }

    /**
     * updateUI runs for every returning screen, including login (request code 2), but only request
     * code 1, which getOrder starts, is read further.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        updateUI();
        if (requestCode == 1) {
            // 支付页面返回处理
            if (resultCode == Activity.RESULT_OK) {
                // The payment screen's extras are read by key, and the three values are passed to
                // showMsg.
                String result = data.getExtras().getString("pay_result");
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg");
                showMsg(result, errorMsg, extraMsg);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                showMsg("取消支付", "", "");
            }
        }
    }

    /**
     * Asks the server about this bundle for the current user. Code "200" opens the pay dialog,
     * code "202" downloads without payment, and any other code shows a server error toast.
     */
    private void checkDload() {

        verifyDlg = ViewInject.getprogress(this, "正在获取数据信息,请稍候...", false);
        mHttp.checkDLoad(as.getBindID(), mApp.getRuInfo().getMailBox(), new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                verifyDlg.dismiss();
                try {
                    JSONObject jb = new JSONObject(t);
                    String code = jb.getString("code");
                    if (code.equals("200")) {
                        showPayDialog();
                    } else if (code.equals("202")) {
                        download();
                    } else {
                        ViewInject.toast("数据信息获取失败,原因是服务器错误!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                verifyDlg.dismiss();
                ViewInject.toast("数据信息获取失败,原因是:" + strMsg);
            }
        },true);
    }

    /**
     * Created once in showPayDialog and reused; showMsg closes it after a successful payment.
     */
    Dialog dlgPay;

    /**
     * The payment string is parsed as a double, multiplied by 100 and rounded, so "12.5" becomes
     * "1250". A payment string that is not a number makes Double.valueOf throw.
     */
    private void showPayDialog() {
        String amountText = "" + Math.round(Double.valueOf(as.getPayment()) * 100);
        if (!amountText.equals("")) {
            // Builds a character class of the locale's currency symbol, comma, space, whitespace
            // and dot, and strips those characters from the amount text.
            String regexp = String.format("[%s, \\s.]",
                    NumberFormat.getCurrencyInstance(Locale.CHINA)
                            .getCurrency()
                            .getSymbol(Locale.CHINA));
            String cleanString = amountText.toString().replaceAll(regexp, "");
            // Values beyond the int range make Integer.valueOf throw NumberFormatException;
            // otherwise amount is the price in hundredths, shared by both channel buttons.
            final int amount = Integer.valueOf(new BigDecimal(cleanString)
                    .toString());

            View v = mLinf.inflate(R.layout.dialog_pay, null);


            Button btn_pay_wx = (Button) v.findViewById(R.id.dlg_pay_btn_wx);
            btn_pay_wx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each channel button builds a PaymentRequest with its own channel string and
                    // the same amount, then requests an order.
                    PaymentRequest pr = new PaymentRequest("wx", amount);
                    getOrder(pr);
                }
            });

            Button btn_pay_zfb = (Button) v.findViewById(R.id.dlg_pay_btn_alipay);
            btn_pay_zfb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PaymentRequest pr = new PaymentRequest("alipay", amount);
                    getOrder(pr);
                }
            });

            Button btn_pay_close = (Button) v.findViewById(R.id.dlg_pay_btn_close);
            btn_pay_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlgPay.dismiss();
                }
            });


            // As with the code dialog, only the content view is replaced on later calls, and the
            // size uses the same 1920 by 1080 scaling.
            if (dlgPay == null) {
                dlgPay = new BaseDialog(this, R.style.CommonDialog);
                dlgPay.setCanceledOnTouchOutside(false);
            }
            dlgPay.setContentView(v);
            Window dialogWindow = dlgPay.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.dimAmount = 0.9f;
            lp.width = mWidth * 833 / 1920;
            lp.height = mHeight * 602 / 1080;
            dialogWindow.setAttributes(lp);
            dlgPay.show();
        }
    }

    /**
     * Holds the channel and amount for getOrder.
     */
    class PaymentRequest {
        String channel;
        int amount;

        public PaymentRequest(String channel, int amount) {
            this.channel = channel;
            this.amount = amount;
        }
    }

    private ProgressDialog payDlg;

    /**
     * Asks the server for an order for this bundle and user. The raw response body is passed
     * unchanged as the charge extra to the activity named by the package name plus
     * ".wxapi.WXPayEntryActivity". It starts with request code 1, so its result reaches
     * onActivityResult and then showMsg.
     */
    private void getOrder(final PaymentRequest pr) {

        payDlg = ViewInject.getprogress(this, "正在生成订单,请稍候...", false);
        mHttp.getOrder(true, pr.channel, pr.amount, mApp.getRuInfo().getMailBox(), as.getBindID(), new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                payDlg.dismiss();
                Intent intent = new Intent();
                String packageName = getPackageName();
                ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
                intent.setComponent(componentName);
                intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", t);
                startActivityForResult(intent, 1);
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                payDlg.dismiss();
                // An order failure only shows a toast; the pay dialog stays open so another
                // channel can be tried.
                ViewInject.toast("订单生成失败,原因是:" + strMsg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ObserverManage.getObserverManage().deleteObserver(this);
    }
}
