/*
 * Runs the sign-up form: it collects a mail address, a nickname, the password twice, sex, a birth
 * date from a wheel dialog and an avatar image, checks them, and sends them through
 * mHttp.register. The avatar comes from the gallery or the camera, and onActivityResult chains
 * request codes 1 to 4 so the image is cropped, made round and saved as user_photo.png in the
 * cache directory, which sets filePhoto. The sex radio group and the date dialog's confirm button
 * write the sex and birth fields that register reads later. The close button, like a "200" reply,
 * posts IntentEventFrag(1, "return").
 */
package com.elvaren.dimo_story.fragment;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.ypy.eventbus.EventBus;
import com.zdimo_story.R;
import com.elvaren.dimo_story.BaseFragment;
import com.elvaren.dimo_story.Constants;
import com.elvaren.dimo_story.event.IntentEventFrag;
import com.elvaren.dimo_story.utils.BitmapUtils;
import com.elvaren.dimo_story.view.BaseDialog;
import com.elvaren.dimo_story.view.wheelview.NumericWheelAdapter;
import com.elvaren.dimo_story.view.wheelview.OnWheelChangedListener;
import com.elvaren.dimo_story.view.wheelview.WheelView;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.ViewInject;

/***
 *         注册页面
 */
public class registerFrag extends BaseFragment implements View.OnClickListener
{


    private EditText etMail;

    private EditText etName;
    private EditText etPsd;
    private EditText etPsdConfirm;

    private Button btnBirth;

    private ImageView ivPhoto;

    private ProgressDialog registerDlg;

    private RadioGroup rgSex;

    /**
     * 0 for the boy button and 1 for the girl button; it starts at 0 to match the boy button that
     * initview checks.
     */
    private int sex = 0;
    /**
     * Stays null until the date dialog is confirmed, and register will not send while it is null;
     * the value has the form yyyy-MM-dd with month and day padded to two digits.
     */
    private String birth;
    /**
     * The saved round avatar; it is null until a crop result is saved, and register will not send
     * without it.
     */
    private File filePhoto;
    /**
     * Directory for temp_photo.jpeg, the pick or camera output, and photo_crop.jpeg, the output of
     * the request 4 crop.
     */
    private static final String IMGPATH = Constants.S_FILE_PATH;
    /**
     * Name of the file in the cache directory; each successful crop overwrites this same file.
     */
    private String userPhoto = "user_photo.png";
    /**
     * Set in initData; it makes pickPhoto choose between select-then-crop (requests 2 and 4) and
     * the single crop request 1.
     */
    private boolean mIsKitKat;

    /**
     * Created once and reused; each showDateTimePicker call gives it a newly inflated content
     * view.
     */
    private Dialog dialog;
    protected LayoutInflater mLinf;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View fragview = inflater.inflate(R.layout.aty_register, container, false);
        initview(fragview);
        return fragview;

    }

    /**
     * Called from onCreateView, so the views are bound before any click can arrive; it ends with
     * initData, which must run before pickPhoto reads mIsKitKat.
     */
    private void initview(View fragview)
    {
        //设置标签页面
        Constants.CurrentFrag = this.getClass().getSimpleName();


        RelativeLayout rl = (RelativeLayout) fragview.findViewById(R.id.rgst_ly);

        rl.setBackgroundResource(R.drawable.rgst_bg);
        // Width and height both scale from mWidth, so the form box keeps a fixed aspect set by the
        // two integer resources; e.g. mWidth 1000 with user_info_w 60 gives a width of 600.
        double rwidth = mWidth * getResources().getInteger(R.integer.user_info_w) / 100;
        double rheight = mWidth * getResources().getInteger(R.integer.user_info_h) / 100;

        RelativeLayout llLayout = (RelativeLayout) fragview.findViewById(R.id.rgst_layout);
        //获取RelativeLayout的布局参数
        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) llLayout.getLayoutParams();
        linearParams.height = (int) rheight;
        linearParams.width = (int) rwidth;

        llLayout.setLayoutParams(linearParams);


        ivPhoto = (ImageView) fragview.findViewById(R.id.rgst_iv_photo);
        etMail = (EditText) fragview.findViewById(R.id.rgst_et_mail);
        etName = (EditText) fragview.findViewById(R.id.rgst_et_nickname);
        etPsd = (EditText) fragview.findViewById(R.id.rgst_et_psw);
        rgSex = (RadioGroup) fragview.findViewById(R.id.rgst_rg_sex);
        RadioButton rb = (RadioButton) fragview.findViewById(R.id.rgst_rb_boy);
        // Checked before the change listener is attached, so no callback fires here and sex keeps
        // its initial 0, which already means boy.
        rb.setChecked(true);// 默认是男标志
        etPsdConfirm = (EditText) fragview.findViewById(R.id.rgst_et_confirmpsw);


        fragview.findViewById(R.id.rgst_btn_close).setOnClickListener(this);
        fragview.findViewById(R.id.rgst_btn_camera).setOnClickListener(
                this);
        fragview.findViewById(R.id.rgst_btn_ok).setOnClickListener(this);

        btnBirth = (Button) fragview.findViewById(R.id.rgst_btn_age);
        btnBirth.setOnClickListener(this);
        ivPhoto.setOnClickListener(this);

        // 对性别标志位的设定
        rgSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                switch (checkedId)
                {
                    case R.id.rgst_rb_boy:
                        sex = 0;
                        break;
                    case R.id.rgst_rb_girl:
                        sex = 1;
                        break;
                    default:
                        break;
                }

            }
        });


        // Used by showDateTimePicker to inflate the dialog layout.
        mLinf = LayoutInflater.from(getActivity());

        initData();
    }


    public void initData()
    {
        // If either work file is missing, both are created; createNewFile leaves a file that
        // already exists untouched. An IOException, such as when the IMGPATH directory is absent,
        // is only printed.
        mIsKitKat = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
        File tmpPhoto = new File(IMGPATH, "temp_photo.jpeg");
        File photoCrop = new File(IMGPATH, "photo_crop.jpeg");
        if (!tmpPhoto.exists() || !photoCrop.exists())
        {
            try
            {
                tmpPhoto.createNewFile();
                photoCrop.createNewFile();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * 选择图片
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void pickPhoto()
    {
        // KitKat and later open the image picker as request 2, and its result is then cropped as
        // request 4; earlier versions go straight to crop request 1, which writes temp_photo.jpeg
        // at the avatar view's size.
        if (mIsKitKat)
        {
            BitmapUtils
                    .selectImageUriAfterKitKat(getActivity(), 2);
        } else
        {
            BitmapUtils.cropImageUri(getActivity(), ivPhoto.getWidth(),
                    ivPhoto.getHeight(), 1, IMGPATH, "temp_photo.jpeg");
        }
    }

    /**
     * 拍照
     */
    private void takePhoto()
    {
        // The "output" extra makes the camera write the full image to temp_photo.jpeg, and the
        // request 3 result then crops that file.
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra("output", Uri.fromFile(new File(IMGPATH,
                "temp_photo.jpeg")));
        startActivityForResult(intent, 3);


    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Calls mHttp.cancelallurl and dismisses a progress dialog that is still showing, so the
        // dialog does not outlive the fragment when the page is left during registration.
        mHttp.cancelallurl();
        if (registerDlg != null && registerDlg.isShowing())
            registerDlg.dismiss();
    }

    /**
     * 注册
     */
    private void register()
    {
        // Checks run in the order mail, passwords, avatar, birth date, and stop at the first
        // failure with a single toast; the && short-circuit skips checkPsd when the mail is bad.
        if (checkEmail() && checkPsd())
        {
            if (filePhoto == null)
            {
                ViewInject.toast("请上传头像！!");
            } else if (birth == null)
            {
                ViewInject.toast("请填写年龄！!");
            } else
            {
                // Kept in registerDlg so that both callbacks and onDestroy can dismiss it.
                registerDlg = ViewInject.getprogress(getActivity(), "正在注册,请稍候...", false);
                // The fifth argument is passed as an empty string; sex is 0 or 1, and birth is the
                // yyyy-MM-dd string built by the date dialog.
                mHttp.register(etMail.getText().toString(), etName.getText()
                        .toString(), sex, birth, "", etPsd.getText()
                        .toString(), filePhoto, new HttpCallBack()
                {

                    @Override
                    public void onSuccess(String json)
                    {
                        // Dismissed before parsing, so the dialog closes on every reply, including
                        // one that fails to parse.
                        if (registerDlg != null && registerDlg.isShowing())
                            registerDlg.dismiss();
                        try
                        {
                            JSONObject jsonObject = new JSONObject(json);
                            String code = jsonObject.getString("code");
                            // The server code is compared as a string. "200" posts
                            // IntentEventFrag(1, "return") to leave the page, "202" is reported as
                            // a mail already registered, and any other code, or a reply that is not
                            // valid JSON or has no "code", as a server error.
                            if (code.equals("200"))
                            {
                                ViewInject.toast("注册成功!");
                                EventBus.getDefault().post(new IntentEventFrag(1, "return"));// 注册页面跳回主界面
                            } else if (code.equals("202"))
                            {
                                ViewInject.toast("注册失败,原因是该邮箱已被注册!");

                            } else
                            {
                                ViewInject.toast("注册失败,原因是服务器错误!");

                            }
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                            ViewInject.toast("注册失败,原因是服务器错误!");
                        }

                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg)
                    {
                        registerDlg.dismiss();
                        ViewInject.toast("注册失败,原因是:" + strMsg);
                    }
                });
            }
        }
    }


    /**
     * 检查密码是否一致，检查密码是否为空
     */
    private boolean checkPsd()
    {
        // Returns true only when both fields are non-empty and equal as typed, with no trimming,
        // so "abc" and "abc " differ. A mismatch clears both fields so they are typed again
        // together.
        boolean flag = false;
        String psd1 = etPsd.getText().toString();
        String psd2 = etPsdConfirm.getText().toString();
        if (!TextUtils.isEmpty(psd1) && !TextUtils.isEmpty(psd2))
        {

            if (psd1.equals(psd2))
            {
                flag = true;
            } else
            {
                ViewInject.toast("两次密码不一致,请重新输入!");
                etPsd.setText("");
                etPsdConfirm.setText("");
            }
        } else
        {
            ViewInject.toast("密码不能为空!");
        }

        return flag;
    }


    /**
     * 检查邮箱正确性
     */
    private boolean checkEmail()
    {
        boolean flag = false;

        String email = etMail.getText().toString();
        if (TextUtils.isEmpty(email))
        {
            ViewInject.toast("邮箱不能为空!");
        } else
        {

            String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
            Pattern p = Pattern.compile(str);
            Matcher m = p.matcher(email);

            if (m.matches())
            {
                flag = true;
            } else
            {
                // A malformed address clears the field, while an empty one is left as it is.
                ViewInject.toast("邮箱格式不正确!");
                etMail.setText("");
            }
        }
        return flag;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request 1 is the pre-KitKat crop, which wrote temp_photo.jpeg; the decoded image is
        // shrunk to the avatar view's size, then rounded, shown and saved.
        if (requestCode == 1)
        {// 调用系统图片裁剪接口后的回调
            if (resultCode == getActivity().RESULT_OK && data != null)
            {
                Bitmap bitmap = BitmapUtils.decodeUriAsBitmap(
                        getActivity(),
                        Uri.fromFile(new File(IMGPATH, "temp_photo.jpeg")));
                Bitmap photoBm = BitmapUtils.smallBm(bitmap,
                        ivPhoto.getWidth(), ivPhoto.getHeight());// 压缩大小
                photoBm = BitmapUtils.toRoundBitmap(photoBm);// 转为圆形
                ivPhoto.setImageBitmap(photoBm);

                // Each successful result overwrites the same cache file, so filePhoto names the
                // latest avatar.
                filePhoto = BitmapUtils.saveBitmap(photoBm, getActivity()
                        .getCacheDir() + "/" + userPhoto);
            }

        } else if (requestCode == 2)
        {// 大于等于19的系统选择图片后的回调
            if (resultCode == getActivity().RESULT_OK && data != null)
            {
                // Request 2 turns the picked content Uri into a file path and starts the request 4
                // crop into photo_crop.jpeg. The target size is the avatar view minus a margin
                // scaled from mWidth and mHeight; e.g. mWidth 1024 takes 15 pixels off the width
                // and mHeight 600 takes 15 off the height.
                String mAlbumPicturePath = BitmapUtils.getPath(getActivity()
                        .getApplicationContext(), data.getData());
                BitmapUtils.cropImageUriAfterKitKat(getActivity(),
                        Uri.fromFile(new File(mAlbumPicturePath)),
                        ivPhoto.getWidth() - mWidth * 15 / 1024,
                        ivPhoto.getHeight() - mHeight * 15 / 600, 4, IMGPATH,
                        "photo_crop.jpeg");
            }

        } else if (requestCode == 3)
        {// 拍照回调
            // Checks only resultCode and not data, because the image is read from temp_photo.jpeg
            // and not from the returned intent; it then goes through the same request 4 crop as a
            // picked image.
            if (resultCode == getActivity().RESULT_OK)
            {
                BitmapUtils.cropImageUriAfterKitKat(getActivity(), Uri
                                .fromFile(new File(IMGPATH, "temp_photo.jpeg")),
                        ivPhoto.getWidth() - mWidth * 15 / 1024,
                        ivPhoto.getHeight() - mHeight * 15 / 600, 4, IMGPATH,
                        "photo_crop.jpeg");
            }
        } else if (requestCode == 4)
        { // 大于等于19的系统图片裁剪接口返回的uri（存入本地了）
            // A cancelled crop leaves an earlier photo_crop.jpeg behind, so only RESULT_OK with a
            // bitmap that decodes to non-null replaces the avatar; otherwise filePhoto keeps its
            // earlier value.
            Bitmap bitmap = BitmapUtils.decodeUriAsBitmap(getActivity(),
                    Uri.fromFile(new File(IMGPATH, "photo_crop.jpeg")));
            if (resultCode == getActivity().RESULT_OK && bitmap != null)
            {
                // Unlike request 1, no smallBm shrink is applied here; the cropped bitmap is only
                // rounded.
                Bitmap photoBm = BitmapUtils.toRoundBitmap(bitmap);
                ivPhoto.setImageBitmap(photoBm);

                filePhoto = BitmapUtils.saveBitmap(photoBm, getActivity()
                        .getCacheDir() + "/" + userPhoto);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        // Sends each form button to its action; the close button posts the same return event that
        // a successful registration posts.
        switch (v.getId())
        {
            case R.id.rgst_btn_close:
                EventBus.getDefault().post(new IntentEventFrag(1, "return"));
                break;
            case R.id.rgst_iv_photo:
                pickPhoto();
                break;
            case R.id.rgst_btn_camera:
                takePhoto();
                break;
            case R.id.rgst_btn_ok:
                register();
                break;

            case R.id.rgst_btn_age:
                showDateTimePicker();
                break;

            default:
                break;
        }
    }


    /**
     * Range of the year wheel; item index i stands for year START_YEAR + i, so index 90 is 1990.
     */
    private static int START_YEAR = 1900, END_YEAR = 2100;

    //弹出日期选择对话框
    private void showDateTimePicker()
    {
        //得到时间
        Calendar c = Calendar.getInstance();
        // MONTH is zero-based, so 0 is January; it is used directly as the month wheel index,
        // while the month lists hold 1-based strings.
        final int year = c.get(Calendar.YEAR);
        final int month = c.get(Calendar.MONTH);
        final int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        String[] months_big = {"1", "3", "5", "7", "8", "10", "12"};
        String[] months_little = {"4", "6", "9", "11"};

        final List<String> list_big = Arrays.asList(months_big);
        final List<String> list_little = Arrays.asList(months_little);

        // Built on the first call only; later calls reuse it with new content and new wheels.
        if (dialog == null)
        {
            dialog = new BaseDialog(getActivity(), R.style.CommonDialog);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitle("请选择日期与时间");
        }
        View view = mLinf.inflate(R.layout.dialog_date, null);

        //year
        final WheelView wv_year = (WheelView) view.findViewById(R.id.year);

        wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));// 设置"年"的显示数据
        wv_year.setCyclic(true);// 可循环滚动
        wv_year.setLabel("年");// 添加文字
        // Opens on today's date: the year item is the offset from START_YEAR, the month item is
        // the zero-based month and the day item is the day minus one.
        wv_year.setCurrentItem(year - START_YEAR);// 初始化时显示的数据


        //month
        final WheelView wv_month = (WheelView) view.findViewById(R.id.month);
        wv_month.setAdapter(new NumericWheelAdapter(1, 12));
        wv_month.setCyclic(true);
        wv_month.setLabel("月");
        wv_month.setCurrentItem(month);

        //day
        final WheelView wv_day = (WheelView) view.findViewById(R.id.day);
        wv_day.setCyclic(true);
        //判断大小月及是否闰年,用来确定"日"的数据
        if (list_big.contains(String.valueOf(month + 1)))
        {
            wv_day.setAdapter(new NumericWheelAdapter(1, 31));
        } else if (list_little.contains(String.valueOf(month + 1)))
        {
            wv_day.setAdapter(new NumericWheelAdapter(1, 30));
        } else
        {
            // 闰年
            if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
                wv_day.setAdapter(new NumericWheelAdapter(1, 29));
            else
                wv_day.setAdapter(new NumericWheelAdapter(1, 28));
        }
        wv_day.setLabel("日");
        wv_day.setCurrentItem(day - 1);

        // 添加"年"监听
        OnWheelChangedListener wheelListener_year = new OnWheelChangedListener()
        {
            public void onChanged(WheelView wheel, int oldValue, int newValue)
            {
                // newValue is the year index, so 124 means 2024; the day adapter is rebuilt for
                // the current month, and only February's length depends on the year.
                int year_num = newValue + START_YEAR;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big.contains(String.valueOf(wv_month.getCurrentItem() + 1)))
                {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 31));
                } else if (list_little.contains(String.valueOf(wv_month
                        .getCurrentItem() + 1)))
                {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 30));
                } else
                {
                    if ((year_num % 4 == 0 && year_num % 100 != 0)
                            || year_num % 400 == 0)
                        wv_day.setAdapter(new NumericWheelAdapter(1, 29));
                    else
                        wv_day.setAdapter(new NumericWheelAdapter(1, 28));
                }
            }
        };
        // 添加"月"监听
        OnWheelChangedListener wheelListener_month = new OnWheelChangedListener()
        {
            public void onChanged(WheelView wheel, int oldValue, int newValue)
            {
                // newValue is the zero-based month index, so +1 matches the 1-based strings;
                // February reads its year from the year wheel.
                int month_num = newValue + 1;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big.contains(String.valueOf(month_num)))
                {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 31));
                } else if (list_little.contains(String.valueOf(month_num)))
                {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 30));
                } else
                {
                    if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year
                            .getCurrentItem() + START_YEAR) % 100 != 0)
                            || (wv_year.getCurrentItem() + START_YEAR) % 400 == 0)
                        wv_day.setAdapter(new NumericWheelAdapter(1, 29));
                    else
                        wv_day.setAdapter(new NumericWheelAdapter(1, 28));
                }
            }
        };
        // Both listeners are needed because the day count depends on the month and, for February,
        // on the year as well.
        wv_year.addChangingListener(wheelListener_year);
        wv_month.addChangingListener(wheelListener_month);

        //设置滚轮文字大小
        int textSize = getResources().getInteger(R.integer.age_text_size);
        // Sets TEXT_SIZE through each of the three wheels from the same integer resource.
        wv_day.TEXT_SIZE = textSize;
        wv_month.TEXT_SIZE = textSize;
        wv_year.TEXT_SIZE = textSize;

        Button btn_sure = (Button) view.findViewById(R.id.btn_dlg_ok);
        Button btn_cancel = (Button) view.findViewById(R.id.btn_dlg_close);
        // 确定
        btn_sure.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // E.g. year item 90, month item 2 and day item 6 give "1990-03-07"; the "00"
                // pattern pads a one-digit month or day to two digits.
                DecimalFormat decimal = new DecimalFormat("00");
                //获得当前的时间，放入birth，输出给注册用
                birth = (wv_year.getCurrentItem() + START_YEAR) + "-"
                        + decimal.format((wv_month.getCurrentItem() + 1)) + "-"
                        + decimal.format((wv_day.getCurrentItem() + 1));
                // Only confirm sets birth, so cancelling keeps any earlier value, or null.
                btnBirth.setText(birth);
                dialog.dismiss();
            }
        });
        // 取消
        btn_cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);

        //设置显示比例
        android.view.Window dialogWindow = dialog.getWindow();
        // Dims the background to 0.9 and sizes the window as integer fractions of mWidth and
        // mHeight; e.g. mWidth 1280 gives 1280*1000/1920 = 666 and mHeight 720 gives 466.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        //背景变暗程度
        lp.dimAmount = 0.9f;
        //设置大小代码
        lp.width = mWidth * 1000 / 1920;
        lp.height = mHeight * 700 / 1080;

        dialogWindow.setAttributes(lp);
        dialog.show();
    }

}
