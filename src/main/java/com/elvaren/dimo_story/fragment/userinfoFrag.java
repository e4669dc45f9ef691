/*
 * Shows and edits the signed-in user's profile: nickname, photo, sex and a baby birthday shown as
 * an age. It inflates one of two layouts depending on whether the preference marks a registered
 * user. Widget clicks start gallery, camera and crop activities whose results return through
 * onActivityResult by request code, open a wheel date picker whose age reaches the label through a
 * delayed Handler message, and open sibling fragments by posting IntentEventFrag events. Edits set
 * change flags shared by these methods, and the close button reads those flags to either post a
 * return event or offer to save. Saving writes changed fields to the local RegisterUserInfo row,
 * keyed by mail box, and then uploads them over HTTP.
 */
package com.elvaren.dimo_story.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ypy.eventbus.EventBus;
import com.zdimo_story.R;
import com.elvaren.dimo_story.BaseFragment;
import com.elvaren.dimo_story.Constants;
import com.elvaren.dimo_story.bean.RegisterUserInfo;
import com.elvaren.dimo_story.db.DaoHelper;
import com.elvaren.dimo_story.event.IntentEventFrag;
import com.elvaren.dimo_story.utils.BitmapUtils;
import com.elvaren.dimo_story.view.BaseDialog;
import com.elvaren.dimo_story.view.wheelview.NumericWheelAdapter;
import com.elvaren.dimo_story.view.wheelview.OnWheelChangedListener;
import com.elvaren.dimo_story.view.wheelview.WheelView;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.PreferenceHelper;

/**
 * Implements OnClickListener itself, so the single onClick switch below handles every widget that
 * initWidget registers with this.
 */
public class userinfoFrag extends BaseFragment implements OnClickListener{

	//密码  用户头像  用户性别  婴儿生日 婴儿年龄 
	private RegisterUserInfo ruInfo;
	
	private ImageView ivPhoto;
	private EditText etNickName;
	private TextView  tvAge,tvSex;
	private RadioButton rgst_rb_boy,rgst_rb_girl;
	private Button btnAccount,btnPsdModify,btnBuyRecord;
	private Button btIntegral;//积分
	private ProgressDialog modifyDlg;
	private Dialog dialog,dlgSave;
	/**
	 * Pending-edit flags: the photo results, handler message 100 and the sex clicks set them, and
	 * nameChanged is recomputed from the text box against oldNickName. They decide whether close
	 * offers to save, what saveData writes, and whether onActivityCreated refills the widgets.
	 */
	private boolean photoChanged = false,nameChanged = false,age_Changed = false,sex_Changed = false;
	/**
	 * Nickname from the stored record, the baseline the text box is compared with.
	 */
	private String oldNickName;
	/**
	 * Round photo saved to the cache directory by the last accepted crop; saveData uploads it only
	 * when photoChanged is set.
	 */
	private File filePhoto;
	private boolean isFirst = true;
	protected LayoutInflater mLinf;
	private String userPhoto = "user_photo.png";
	/**
	 * 0 for the boy radio button, 1 for the girl one; saveData sends it on every upload, changed
	 * or not.
	 */
	private int newsex = 0;
    /**
     * Birthday confirmed in the wheel dialog as yyyy-MM-dd; it stays empty, and is uploaded empty,
     * until a date is confirmed.
     */
    private String newbirthday = "";
    /**
     * Whole years from getAgeByBirthday, floored at 0, shown by handler message 100.
     */
    private int newbabyage = 0;
    private final static String IMGPATH = Constants.S_FILE_PATH;
    /**
     * Range of the year wheel; wheel index 0 is 1900, so any year sits at index year - START_YEAR.
     */
    private static int START_YEAR = 1900, END_YEAR = 2100;
	
    /**
     * True when the preference does not mark a registered user; it picks the layout and decides
     * how request 6 and the login broadcast close the fragment.
     */
    private boolean Current_login_model_isqq;//当前登录模式是否为QQ登录

    
    /**
     * Action matched by MyReceiver; registered in setRootView and paired with unregisterReceiver
     * in onDestroy.
     */
    IntentFilter filter = new IntentFilter("LogInSuccess");//判断是否登录信息
    MyReceiver myreceiver = new MyReceiver();
    
    
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragview ;
		//判断当前以qq登录还是注册用户登录(没注册用户的认定为QQ登录)
   	 if(!PreferenceHelper.readBoolean(getActivity(), "config", "is_register_user")){
   		  //qq登录
   		  fragview = inflater.inflate(R.layout.aty_userinfo_qq, container, false); 
   		  Current_login_model_isqq = true;
   	 }else{
   		  //注册登录
   		  fragview = inflater.inflate(R.layout.aty_userinfo, container, false); 
   		  Current_login_model_isqq = false;
   	 }
   	 // Must follow the inflate, because initWidget looks up its widgets in the chosen layout
   	 // without null checks, so both layouts need the same ids.
   	 initview(fragview);
   	return fragview;
	}
	
	private void initview(View fragview){
		// Records this fragment's simple class name in the shared Constants field.
		Constants.CurrentFrag = this.getClass().getSimpleName() ;
		setRootView(fragview);//根据分辨率生成主根布局
		initWidget(fragview);
		initData();
		
		// This registration is paired with unregister in onDestroyView; onEventMainThread only
		// receives events while it is registered.
		EventBus.getDefault().register(this);
	}

    boolean mIsKitKat ;
    public void initData() {
        // Read by pickPhoto to choose between the two-step pick-then-crop flow and the single
        // cropping pick.
        mIsKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        File temp = new File(IMGPATH, "temp_photo.jpeg");
        File crop = new File(IMGPATH, "photo_crop.jpeg");
        // Creates both working images if either is missing; createNewFile leaves an existing file
        // as it is, and an IOException, such as when the IMGPATH directory does not exist, is only
        // printed.
        if (!temp.exists() || !crop.exists()) {
            try {
                temp.createNewFile();
                crop.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
	
	public void setRootView(View fragview){
		// Both sizes scale with mWidth, so the panel keeps a fixed ratio: with mWidth 1000 and
		// user_info_w 80 the width becomes 800 px.
		double rwidth = mWidth * getResources().getInteger(R.integer.user_info_w) / 100;
		double rheight = mWidth * getResources().getInteger(R.integer.user_info_h) / 100;		
		RelativeLayout rl = (RelativeLayout)fragview.findViewById(R.id.userinfo_layout);
		RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) rl.getLayoutParams(); //取控件layout当前的布局参数
		linearParams.height = (int) rheight;// 控件的高强制设成根据长度，宽度定比例 
		linearParams.width = (int) rwidth;// 控件的宽强制成根据长度,宽度定比例  
		rl.setLayoutParams(linearParams);//使设置好的布局参数应用到控件layout
		
		getActivity().registerReceiver(myreceiver, filter);
	}
	
	public void initWidget(View fragview){
		
		fragview.findViewById(R.id.uinfo_btn_close).setOnClickListener(this);
		fragview.findViewById(R.id.uinfo_btn_change).setOnClickListener(this);
		fragview.findViewById(R.id.uinfo_btn_camera).setOnClickListener(this);
		ivPhoto  = (ImageView)fragview.findViewById(R.id.uinfo_iv_photo);
		ivPhoto.setOnClickListener(this);
		etNickName = (EditText)fragview.findViewById(R.id.uinfo_et_nickname);
		tvAge = (TextView)fragview.findViewById(R.id.uinfo_et_age);
		tvSex = (TextView)fragview.findViewById(R.id.uinfo_et_sex);
		btnAccount = (Button)fragview.findViewById(R.id.uinfo_btn_account);
		btnPsdModify = (Button)fragview.findViewById(R.id.uinfo_btn_psd_modify);
		btnBuyRecord = (Button)fragview.findViewById(R.id.uinfo_btn_buy_record);
		btIntegral = (Button)fragview.findViewById(R.id.uinfo_btn_integral);//积分
		rgst_rb_girl = (RadioButton)fragview.findViewById(R.id.rgst_rb_girl);
		rgst_rb_boy = (RadioButton)fragview.findViewById(R.id.rgst_rb_boy);
		rgst_rb_girl.setOnClickListener(this);
		rgst_rb_boy.setOnClickListener(this);
		tvAge.setOnClickListener(this);
		// Kept for inflating the save and date dialogs later.
		mLinf = LayoutInflater.from(getActivity());
		
		btnPsdModify.setOnClickListener(this);
		btnBuyRecord.setOnClickListener(this);
		btIntegral.setOnClickListener(this);
		
		etNickName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				
			}
		});
	}
	
	
	/**
	 * Refills the widgets from the application's current record; with no record it changes nothing
	 * and oldNickName stays unset.
	 */
	private void setValue(){
		if (mApp != null) {
			ruInfo = mApp.getRuInfo();
		}
		if (ruInfo != null){
			oldNickName = ruInfo.getNickName();
			// Only an empty box is refilled, so text already typed survives a refresh; request 6
			// clears the box first to force a reload.
			String nname = etNickName.getText().toString();
			if(nname.equals("") || nname == null){
				etNickName.setText(oldNickName);
			}
			// Compared after the refill, so a box just filled from the record reads as unchanged.
			if(!etNickName.getText().toString().equals(oldNickName)){
				nameChanged = true;
			} else {
				nameChanged = false;
			}
			String age = "0";
			//男女与否
			if(ruInfo.getSex() == 0){
				newsex = 0;
				rgst_rb_boy.setChecked(true);
				rgst_rb_girl.setChecked(false);
			}else{
				newsex = 1;
				rgst_rb_boy.setChecked(false);
				rgst_rb_girl.setChecked(true);
			}
			if (ruInfo.getBirth() != null) {
				//生日为空的判断
				String nulls = "0000";
				// A birth string containing "0000" stands for no birthday and keeps the age at
				// "0".
				if (ruInfo.getBirth().indexOf(nulls) < 0) {
					// 根据生日计算年龄
					Calendar calendar = Calendar.getInstance();
					// Counts years only: the digits before the first '-' are subtracted from the
					// current year, so a birth year three below the current one shows 3 even
					// before this year's birthday.
					int ageYears = calendar.get(Calendar.YEAR)
							- Integer.parseInt(ruInfo.getBirth().substring(0,
									ruInfo.getBirth().indexOf("-")));
					age =  String.valueOf(ageYears);
				}
			}
			tvAge.setText(age + " 岁");
			// Shows the mail box, which also keys every local update of the record.
			btnAccount.setText(ruInfo.getMailBox());
			//从本地取图片,然后显示.
				mKb.display(ivPhoto, ruInfo.getPhotoPath());
			
		
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		//如果不是重新拍照更新.就需要初始化所有数据.
		if(!photoChanged && !age_Changed && !sex_Changed){
			setValue();
		}
	}
	
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void pickPhoto() {
        // KitKat and later pick the image first (request 2) and crop in a second activity; older
        // systems crop during the pick straight into temp_photo.jpeg at the photo view's size
        // (request 1).
        if (mIsKitKat) {
            BitmapUtils.selectImageUriAfterKitKat(getActivity(), 2);
        } else {
        	BitmapUtils.cropImageUri(getActivity(), ivPhoto.getWidth(), ivPhoto.getHeight(), 1, IMGPATH, "temp_photo.jpeg");
        }
    }

    private void takePhoto() {
        // The camera writes the full picture to temp_photo.jpeg through EXTRA_OUTPUT, so request 3
        // reads that file instead of the returned intent.
        Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
        getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(IMGPATH, "temp_photo.jpeg")));
        startActivityForResult(getImageByCamera, 3);
    }
	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// A still-visible upload dialog is dismissed so it does not outlive the fragment.
		if (modifyDlg != null && modifyDlg.isShowing()) {
			modifyDlg.dismiss();
		}
		
		getActivity().unregisterReceiver(myreceiver);
	}
	
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	Log.v("userinfo", "requestCode "+requestCode);
    	
		Bitmap photoBm;
        // Request 1: the older crop already wrote temp_photo.jpeg, which is scaled to the photo
        // view, rounded, shown and saved to the cache as filePhoto.
        if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK && data != null) {
                Bitmap theBitmap = BitmapUtils.decodeUriAsBitmap(getActivity(),Uri.fromFile(new File(IMGPATH, "temp_photo.jpeg")));
            	photoChanged = true;
                photoBm = BitmapUtils.toRoundBitmap(BitmapUtils.smallBm(theBitmap,ivPhoto.getWidth(),ivPhoto.getHeight()));
                ivPhoto.setImageBitmap(photoBm);
                filePhoto = BitmapUtils.saveBitmap(photoBm, getActivity().getCacheDir() + "/" + userPhoto);

            }
        }else if(requestCode == 2){//KitKat及以上的系统版本走这个分支
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Resolves the picked content URI to a file path and starts the crop as request 4.
                // The crop size is the photo view less a screen-scaled margin, for example 15 px
                // each way when mWidth is 1024 and mHeight is 600.
                String path = BitmapUtils.getPath(getActivity(), data.getData());
                BitmapUtils.cropImageUriAfterKitKat(getActivity(),Uri.fromFile(new File(path)),ivPhoto.getWidth()-mWidth*15/1024,ivPhoto.getHeight()-mHeight*15/600, 4, IMGPATH, "photo_crop.jpeg");
            }
        }else if(requestCode == 3){//拍照返回
        	if(resultCode == Activity.RESULT_OK){
        		Log.v("userinfo", "TAKE_PHOTO  ");
            	// Same crop as request 2, but taken from the camera file.
            	BitmapUtils.cropImageUriAfterKitKat(getActivity(),Uri.fromFile(new File(IMGPATH, "temp_photo.jpeg")),ivPhoto.getWidth()-mWidth*15/1024,ivPhoto.getHeight()-mHeight*15/600, 4, IMGPATH, "photo_crop.jpeg");
        	}
        }else if(requestCode == 6){
			// Request 6: clears the photo flag and the nickname box so setValue reloads everything
			// from the refreshed record; in QQ mode, message 500 closes the fragment after 500 ms
			// instead.
			if (resultCode == Activity.RESULT_OK) {
				photoChanged = false;
				if (mApp != null) {
					ruInfo = mApp.getRuInfo();
				}
				etNickName.setText("");
				if(Current_login_model_isqq){
					Message msg = new Message();
	            	msg.what = 500;
	            	handler.sendMessageDelayed(msg, 500);
				}else{
					setValue();
				}
				
			}
        } else if (requestCode == 4) {
            // A cancelled crop leaves an earlier photo_crop.jpeg behind, so only RESULT_OK with a
            // decodable bitmap replaces the photo.
            Bitmap bitmap = BitmapUtils.decodeUriAsBitmap(getActivity(), Uri.fromFile(new File(IMGPATH, "photo_crop.jpeg")));
            if (resultCode == Activity.RESULT_OK && bitmap != null){
            	photoChanged = true;
                // Rounds the cropped bitmap and stores it in the cache directory as user_photo.png
                // for the next upload.
                photoBm = BitmapUtils.toRoundBitmap(bitmap);
                ivPhoto.setImageBitmap(photoBm);
                filePhoto = BitmapUtils.saveBitmap(photoBm, getActivity().getCacheDir() + "/" + userPhoto);
            }
        }
    }
	
    //修改用户信息
	private void saveData(){
		// An empty name and a null photo are what the upload receives for fields left unchanged.
		String name = "";
		File photo = null;
		
		if(nameChanged){
			name  = etNickName.getText().toString();
			if(ruInfo != null){
				   ruInfo.setNickName(name);
				   // Updates the local row whose mail box matches; single quotes are doubled so an
				   // address containing a quote still forms a valid SQL string literal.
				   DaoHelper.getInstance().update(ruInfo,"mailBox = '"+ruInfo.getMailBox().replace("'", "''")+"'");
			}
		}
		
		if(photoChanged){
			photo = filePhoto;
			// With no record in hand, the first stored RegisterUserInfo is put into the
			// application object and read back; if the table is empty, ruInfo becomes whatever the
			// application already held.
			if(ruInfo == null){
				List<RegisterUserInfo> ruInfoList = null;
		    	try {
		    		ruInfoList = (List<RegisterUserInfo>) DaoHelper.getInstance().queryAll(RegisterUserInfo.class);
				} catch (Exception e) {
					e.printStackTrace();
				}

		    	if(ruInfoList != null && ruInfoList.size() > 0){
		    		mApp.setRegisterUserInfo(ruInfoList.get(0));
		    	}
		    	ruInfo = mApp.getRuInfo();
			}
			if(ruInfo != null){
				ruInfo.setPhotoPath(photo.getAbsolutePath());
				//保存到本地用于网络邮箱切换及登出切换
				DaoHelper.getInstance().update(ruInfo,"mailBox = '"+ruInfo.getMailBox().replace("'", "''")+"'");
			}
		}
		
		// Only the birthday text is stored; setValue derives the shown age from it later.
		if(age_Changed){
			if(ruInfo != null){
				   ruInfo.setBirth(newbirthday);
				   //保存到本地,用于登出和共用!
				   DaoHelper.getInstance().update(ruInfo,"mailBox = '"+ruInfo.getMailBox().replace("'", "''")+"'");
			}
		}
		
		// Shown before the request and dismissed in the callbacks.
		modifyDlg = ViewInject.getprogress(getActivity(), "正在修改,请稍候...", false);
		// Sex goes out on every upload, while the name, photo and birthday carry their unchanged
		// forms when not edited.
		mHttp.updateUserData(ruInfo == null ? null : ruInfo.getMailBox(), name, newsex, newbirthday, photo, new HttpCallBack() {
			public void onSuccess(String json) {
				if (modifyDlg != null && modifyDlg.isShowing()) {
					modifyDlg.dismiss();
				}
				try {
					JSONObject jb = new JSONObject(json);
					String code = jb.getString("code");
					// Only code 200 posts the return event; the other codes show a message and
					// leave the fragment open.
					if (code.equals("200")) {
						ViewInject.toast("修改成功!");
						EventBus.getDefault().post(new IntentEventFrag(1, "return"));
					} else if (code.equals("202")) {
						ViewInject.toast("修改失败!");
					} else if (code.equals("203")) {
						ViewInject.toast("修改失败,原因是该邮箱未注册!");
					} else {
						ViewInject.toast("修改失败,原因是服务器错误!");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			public void onFailure(int errorNo, String strMsg) {
				// A failed request still closes the fragment, and the local writes made above
				// remain.
				EventBus.getDefault().post(new IntentEventFrag(1, "return"));
				modifyDlg.dismiss();
				ViewInject.toast("修改失败,原因是:" + strMsg);
			}
		});
	}

	
    /**
     * EventBus calls this only while registered; a command-1 "loginsuccess" event is turned into
     * the return event that closes this fragment.
     */
    public void onEventMainThread(IntentEventFrag intentEvent) {
    	 if(intentEvent.getCmd() == 1){
			switch (intentEvent.getCmdString()) {
			case "loginsuccess":
				EventBus.getDefault().post(new IntentEventFrag(1,"return"));
				break;
			}
    	 }
    }
	
	
	
	/**
	 * Inflates a fresh content view on each call but reuses one dialog, created on first use.
	 */
	private void showSaveDataDialog(){
		View v = mLinf.inflate(R.layout.dialog_dload, null);
		((TextView)v.findViewById(R.id.dialog_msg)).setText("检测到您的资料已经修改,\n是否保存?");
		((Button)v.findViewById(R.id.btn_dlg_ok)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dlgSave.dismiss();
				// The upload callback posts the return event.
				saveData();
				
			}
		});
		((Button)v.findViewById(R.id.btn_dlg_close)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dlgSave.dismiss();
				// Closing without saving skips the upload and the nickname, photo and birthday
				// writes, but sex choices were already stored locally when clicked.
				EventBus.getDefault().post(new IntentEventFrag(1,"return"));
			}
		});
		if(dlgSave == null){
			dlgSave = new BaseDialog(getActivity(),R.style.CommonDialog);
			dlgSave.setCanceledOnTouchOutside(false);
		}
		dlgSave.setContentView(v);
		Window dialogWindow = dlgSave.getWindow();
    	WindowManager.LayoutParams lp = dialogWindow.getAttributes();
    	lp.dimAmount=0.9f;
    	// Sized as a share of the screen fields: with mWidth 1920 and mHeight 1080 the dialog is
    	// 833 by 602 px.
    	lp.width = mWidth * 833 / 1920;
        lp.height = mHeight * 602 / 1080;
        dialogWindow.setAttributes(lp);
        dlgSave.show();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The radio buttons are toggled by hand, and each choice is written to the local record at
		// once as well as flagged for upload.
		case R.id.rgst_rb_boy:
			rgst_rb_boy.setChecked(true);
			rgst_rb_girl.setChecked(false);
			newsex = 0;
			if(ruInfo != null){
				ruInfo.setSex(newsex);
				DaoHelper.getInstance().update(ruInfo,"mailBox = '"+ruInfo.getMailBox().replace("'", "''")+"'");//保存到本地,用于登出和共用!
			}
	    	sex_Changed = true;
			break;
		case R.id.rgst_rb_girl:
			rgst_rb_girl.setChecked(true);
			rgst_rb_boy.setChecked(false);
			newsex = 1;
			if(ruInfo != null){
				ruInfo.setSex(newsex);
				DaoHelper.getInstance().update(ruInfo,"mailBox = '"+ruInfo.getMailBox().replace("'", "''")+"'");//保存到本地,用于登出和共用!
			}
			sex_Changed = true;
			break;

		case R.id.uinfo_iv_photo:
			pickPhoto();
			break;
		case R.id.uinfo_btn_camera:
			takePhoto();
			break;
		case R.id.uinfo_et_age:
			showDateTimePicker();
			break;

		// Asks the host to show a new loginFrag in frame 2.
		case R.id.uinfo_btn_change://切换用户
			IntentEventFrag eventuser = new IntentEventFrag("bookrackFrag", new loginFrag());
			eventuser.setFrameLayoutID(2);
			EventBus.getDefault().post(eventuser);
			break;
		// Type 1 goes to the password fragment through its arguments.
		case R.id.uinfo_btn_psd_modify://修改密码
			Bundle bundle = new Bundle();
			bundle.putInt("type", 1);
			modifypsdFrag frg = new modifypsdFrag();
			frg.setArguments(bundle);
			IntentEventFrag userfrag = new IntentEventFrag("userinfoFrag", frg);
			userfrag.setFrameLayoutID(2);
			EventBus.getDefault().post(userfrag);
			break;
		case R.id.uinfo_btn_integral:
			//积分
			ViewInject.toast("该功能开发中，敬请期待！");
			
			break;
		case R.id.uinfo_btn_buy_record:
			//购买记录
			EventBus.getDefault().post(new IntentEventFrag("userinfoFrag",new buyrecordFrag()));

			break;
		// nameChanged is recomputed from the text box here, since typing alone does not set it;
		// with no change of any kind the fragment closes at once, otherwise the save dialog
		// appears.
		case R.id.uinfo_btn_close:// 保存并关闭
			if(!etNickName.getText().toString().equals(oldNickName)){
				nameChanged = true;
			} else {
				nameChanged = false;
			}
			if(!nameChanged && !photoChanged  && !age_Changed  && !sex_Changed){
				EventBus.getDefault().post(new IntentEventFrag(1,"return"));
			}else{
				showSaveDataDialog();
			}
			
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Opens year, month and day wheels set to today; confirming formats the choice, computes the
	 * age and shows it through handler message 100.
	 */
	private void showDateTimePicker() {
        
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        calendar.get(Calendar.HOUR_OF_DAY);
        calendar.get(Calendar.MINUTE);
        
        // 添加大小月月份并将其转换为list,方便之后的判断
        String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };
        String[] months_little = { "4", "6", "9", "11" };
        // These lists hold 1-based month numbers as strings, while the wheel and Calendar indexes
        // are 0-based, hence the +1 before every lookup.
        final List<String> list_big = Arrays.asList(months_big);
        final List<String> list_little = Arrays.asList(months_little);
        // One dialog is reused across calls, with a new content view each time.
        if(dialog == null){
        	dialog = new BaseDialog(getActivity(),R.style.CommonDialog);
        	dialog.setCanceledOnTouchOutside(false);
        	dialog.setTitle("请选择日期与时间");
        }
        
        View view = mLinf.inflate(R.layout.dialog_date,null);
        
        // 年
        final WheelView wv_year = (WheelView) view.findViewById(R.id.year);
        wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));// 设置"年"的显示数据
        wv_year.setCyclic(true);// 可循环滚动
        wv_year.setLabel("年");// 添加文字
        wv_year.setCurrentItem(year - START_YEAR);// 初始化时显示的数据
        
        // 月
        final WheelView wv_month = (WheelView) view.findViewById(R.id.month);
        wv_month.setAdapter(new NumericWheelAdapter(1, 12));
        wv_month.setCyclic(true);
        wv_month.setLabel("月");
        // Calendar months start at 0, which is also the month wheel's index for month 1.
        wv_month.setCurrentItem(month);
        
        // 日
        final WheelView wv_day = (WheelView) view.findViewById(R.id.day);
        wv_day.setCyclic(true);
        // 判断大小月及是否闰年,用来确定"日"的数据
        
        if (list_big.contains(String.valueOf(month + 1))) {
            wv_day.setAdapter(new NumericWheelAdapter(1, 31));
        } else if (list_little.contains(String.valueOf(month + 1))) {  
            wv_day.setAdapter(new NumericWheelAdapter(1, 30));
        } else {
            // 闰年
            if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
                wv_day.setAdapter(new NumericWheelAdapter(1, 29));
            else
                wv_day.setAdapter(new NumericWheelAdapter(1, 28));
        }
        wv_day.setLabel("日");
        // Day wheel index is the day of month minus 1.
        wv_day.setCurrentItem(day - 1);
       
        // Each listener rebuilds the day adapter using the other wheel's current value, so moving
        // either the year or the month corrects February and the 30- and 31-day months.
        OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() { 
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // newValue is a year-wheel index, turned back into a year by adding START_YEAR.
                int year_num = newValue + START_YEAR;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 31));
                } else if (list_little.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 30));
                } else {
                    if ((year_num % 4 == 0 && year_num % 100 != 0) || year_num % 400 == 0)
                        wv_day.setAdapter(new NumericWheelAdapter(1, 29));
                    else
                        wv_day.setAdapter(new NumericWheelAdapter(1, 28));
                }
            }
        };
        OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int month_num = newValue + 1;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big.contains(String.valueOf(month_num))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 31));
                } else if (list_little.contains(String.valueOf(month_num))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 30));
                } else {  
                    if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year.getCurrentItem() + START_YEAR) % 100 != 0)
                            || (wv_year.getCurrentItem() + START_YEAR) % 400 == 0)
                        wv_day.setAdapter(new NumericWheelAdapter(1, 29));
                    else
                        wv_day.setAdapter(new NumericWheelAdapter(1, 28));
                }
            }
        };
        wv_year.addChangingListener(wheelListener_year);
        wv_month.addChangingListener(wheelListener_month);
        int textSize = getResources().getInteger(R.integer.age_text_size);
        // All three wheels share the text size from resources.
        wv_day.TEXT_SIZE = textSize;
        wv_month.TEXT_SIZE = textSize;
        wv_year.TEXT_SIZE = textSize;

        Button btn_sure = (Button) view.findViewById(R.id.btn_dlg_ok);
        Button btn_cancel = (Button) view.findViewById(R.id.btn_dlg_close);
        // 确定
        btn_sure.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
    	       DecimalFormat decimal = new DecimalFormat("00");
        	   
               // Builds yyyy-MM-dd with two-digit month and day: month index 2 and day index 4
               // become "03" and "05".
               String birth = (wv_year.getCurrentItem() + START_YEAR) + "-" + decimal.format((wv_month.getCurrentItem() + 1)) + "-" + decimal.format((wv_day.getCurrentItem() + 1));
               // Stored before parsing, so saveData sends this text even if parsing fails.
               newbirthday = birth;
               
               SimpleDateFormat sdf;
               Date date;
               try {
            	   sdf = new SimpleDateFormat("yyyy-MM-dd");
               	   date = sdf.parse(birth);
            	    Message msg = new Message();
                   	msg.what = 100;
                   	handler.sendMessageDelayed(msg, 500);
               	   // Besides logging, this call runs getAgeByBirthday, which sets newbabyage
               	   // before message 100 shows it 500 ms later; a parse failure skips both.
               	   Log.e("userinfo", getAgeByBirthday(date) + " 岁");
               } catch (ParseException e) {
               	   Log.e("userinfo", " error :  " + e.getLocalizedMessage());
                   e.printStackTrace();
               }
               dialog.dismiss();
           }
       });
        // 取消
       btn_cancel.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
        	   dialog.dismiss();
           }
       });
       dialog.setContentView(view);
       Window dialogWindow = dialog.getWindow();
       WindowManager.LayoutParams lp = dialogWindow.getAttributes();
       lp.dimAmount=0.9f;
       lp.width = mWidth * 1000 / 1920;
       lp.height = mHeight * 700 / 1080;
       dialogWindow.setAttributes(lp);
       dialog.show();
       // Also sets the nickname flag, which the close button recomputes from the text before
       // reading it.
       nameChanged = true;
    }
    
    
    /**
     * Message 100 shows the computed age and flags it for saving; message 500 posts the return
     * event that closes the fragment.
     */
    private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				tvAge.setText(newbabyage + " 岁");
				age_Changed = true;
				break;
			case 500:
		    	EventBus.getDefault().post(new IntentEventFrag(1,"return"));//关闭当前Frg
				break;
			}
		};
	};
	
    //根据生日获取年龄
	public int getAgeByBirthday(Date birthday) {
        // A birthday later than now gives 0. Otherwise the year difference drops by one while this
        // year's birthday is still ahead: current month 5 and birth month 8 with a year difference
        // of 3 give 2, and the same month with day 10 now and day 20 at birth also gives 2.
        Calendar cal = Calendar.getInstance();
        int age = 0;
        
        if (cal.getTime().before(birthday)) { // 出生日期晚于当前时间，无法计算
            newbabyage = 0;
            return 0;
        }
      int yearNow = cal.get(Calendar.YEAR);  //当前年份
      int monthNow = cal.get(Calendar.MONTH)+1;  //当前月份
      int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH); //当前日期
      // The same Calendar is reused for the birthday once the current fields have been read.
      cal.setTime(birthday);
      int yearBirth = cal.get(Calendar.YEAR);
      int monthBirth = cal.get(Calendar.MONTH)+1;
      int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);
      age = yearNow - yearBirth;   //计算整岁数
      if (monthNow <= monthBirth) {
        if (monthNow == monthBirth) {
                 if (dayOfMonthNow < dayOfMonthBirth){
                 age--;//当前日期在生日之前，年龄减一
                 }
        }else{
                    age--;//当前月份在生日之前，年龄减一
        }
     }
      // Kept for handler message 100; the floor at 0 applies only to this stored value, not to the
      // return.
      newbabyage = age;
    if(newbabyage < 0){
    	newbabyage = 0;
    }
    
    return age;
    }
    
    
    /**
     * Handles the LogInSuccess broadcast; only in registered-user mode does it close the fragment,
     * through message 500 after 500 ms.
     */
    public class MyReceiver extends BroadcastReceiver{
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		if(intent.getAction().equals("LogInSuccess")){
    			if(!Current_login_model_isqq){
    				Message msg = new Message();
                	msg.what = 500;
                	handler.sendMessageDelayed(msg, 500);
    			}
    		}
    	}

    }
	
}
