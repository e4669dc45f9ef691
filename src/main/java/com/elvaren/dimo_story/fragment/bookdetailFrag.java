/*
 * Shows the detail page of one story and runs its download, purchase and redeem-code flows. After
 * the view is laid out, getStDetail fetches JSON for the id in Constants.story_id_tofrag, parses
 * it into mSt, and setValueForView fills the widgets and picks button images from the local
 * database state. Clicking download or exchange checks that state: states 2 or 3 open the reader
 * through EventBus; otherwise a dialog leads to checkDload, then showPayDialog, getOrder and
 * onActivityResult, or to check_cdkey, and each path ends in downLoad. downLoad publishes a
 * command bean through ObserverManage, and this fragment's update turns progress beans and
 * set-book results into handler messages or the Books field. onDestroy undoes the receiver,
 * request and observer registrations made during setup.
 */
package com.elvaren.dimo_story.fragment;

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
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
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
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.ypy.eventbus.EventBus;
import com.zdimo_story.R;
import com.elvaren.dimo_story.BaseFragment;
import com.elvaren.dimo_story.Constants;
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
import com.elvaren.dimo_story.event.IntentEventFrag;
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

/**
 * 主页-书籍详情  下载共用这个界面
 */
public class bookdetailFrag extends BaseFragment implements OnClickListener,Observer{
	
	/**
	 * Set from the fetched detail JSON; checkinserialbooks may replace it with the matching local
	 * database row, so later clicks act on that row.
	 */
	private Story mSt;
	private ProgressImageView mPiv;
	private TextView tvType,tvDloadCount,tvAge,tvPayments,tvSummary;
	private AutoScrollViewPager vpPics;
	private Button bdetail_btn_dload,bdetail_btn_exchange;
	private String belongtobooksID;
	
	protected LayoutInflater mLinf;
	private List<View> picViewList;							//放置图片等缓存图像数据的显示view
	private Dialog dlgDload;
	private BroadcastOpenChange receiveBroadCast;			//打开广播通知
	/**
	 * The receiver registered in initWidget only gets broadcasts whose action equals this string.
	 */
	public final String OPEN_CHANGE = "OPEN_CHNGE";			//intent设置接受广播
	//属性定义
	DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.icon_transparent)			//设置图片在下载期间显示图片
		.showImageOnFail(R.drawable.icon_transparent)				//设置图片加载失败时显示的图片
		.cacheInMemory(true).cacheOnDisk(true)						//设置下载的图片是否在内存和SD卡中缓存
		.displayer(new FadeInBitmapDisplayer(500))					//动画时间
		.build();
	/**
	 * Progress dialogs shown while a server check or an order request is pending; each callback
	 * dismisses the one it opened.
	 */
	private ProgressDialog verifyDlg,payDlg;
	
	/**
	 * Stays -1 until computed; the download click recomputes it from the database when mSt and a
	 * login exist, and checkinserialbooks forces it to 3 on a local name match.
	 */
	private int dstate = -1;					//下载状态  2、3代表已下载
	
	/**
	 * Carries the pay channel ("wx" or "alipay") and the price in hundredths, so 9.90 becomes 990.
	 */
	class PaymentRequest {

	    String channel;
	    int amount;

	    public PaymentRequest(String channel, int amount) {
	        this.channel = channel;
	        this.amount = amount;
	    }

	}

	/**
	 * First entry of the set-book result taken in update when opt is "3"; null before that or when
	 * the list is empty, which startToserialbooksAty reports as a failure.
	 */
	bindAppSearchresponse Books = null;
	private EditText et;
	/**
	 * Created on first use and reused; each showPayDialog call replaces its content view.
	 */
	Dialog dlgPay;

	/**
	 * Fragments are recreated by the framework through a public no-argument constructor.
	 */
	public bookdetailFrag(){
	}
	
	/**
	 * Picks the tablet or phone layout and records this class's simple name in
	 * Constants.CurrentFrag before wiring the widgets.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragview;
		if(isPad()){
			 fragview = inflater.inflate(R.layout.aty_bookdetail_pad, container, false);
		}else{
			 fragview = inflater.inflate(R.layout.aty_bookdetail, container, false);
		}
		Constants.CurrentFrag = this.getClass().getSimpleName();
		initview(fragview);
		return fragview;
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Request code 1 is the one getOrder passes to startActivityForResult; other result codes
	    // are ignored, and only a message containing "success" leads showMsg to start the
	    // download.
	    if (requestCode == 1) {
	        if (resultCode == Activity.RESULT_OK) {
	            String result = data.getExtras().getString("pay_result");
	            /**
	             * 通过Ping++获取订单支付成功的通知，但同时应该要服务器端确认是否成功！
	             */
	            String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
	            String extraMsg = data.getExtras().getString("extra_msg"); // 额外信息
	            showMsg(result, errorMsg, extraMsg);
	        } else if (resultCode == Activity.RESULT_CANCELED) {
	            showMsg("User canceled", "", "");
	        }
	    }
	}
	
	private void initview(View fragview) {
		// Registered before any request starts, so update sees set-book and progress beans;
		// onDestroy removes it.
		ObserverManage.getObserverManage().addObserver(this);
		
		RelativeLayout backRelativeLayout=(RelativeLayout) fragview.findViewById(R.id.bootdetail_back);
		//背景图赋值
		if(isPad()){
			backRelativeLayout.setBackgroundResource(R.drawable.pad_bdetail_bg);
		}else{
			backRelativeLayout.setBackgroundResource(R.drawable.bdetail_bg);
		}
		
			initWidget(fragview);
		
	}
	public void initWidget(View fragview) {
		//设置单击事件
		fragview.findViewById(R.id.bdetail_btn_back).setOnClickListener(this);
		fragview.findViewById(R.id.bdetail_btn_dload).setOnClickListener(this);
		fragview.findViewById(R.id.bdetail_btn_left).setOnClickListener(this);
		fragview.findViewById(R.id.bdetail_btn_right).setOnClickListener(this);
		fragview.findViewById(R.id.bdetail_btn_exchange).setOnClickListener(this);
		fragview.findViewById(R.id.bdetail_btn_taoshu).setOnClickListener(this);
		bdetail_btn_dload=(Button) fragview.findViewById(R.id.bdetail_btn_dload);	
		bdetail_btn_exchange=(Button)fragview.findViewById(R.id.bdetail_btn_exchange);
		//获取控件
		mPiv = (ProgressImageView) fragview.findViewById(R.id.bdetail_iv_icon);
		tvType = (TextView) fragview.findViewById(R.id.bdetail_tv_type);
		tvPayments = (TextView) fragview.findViewById(R.id.bdetail_tv_pments);
		tvAge = (TextView) fragview.findViewById(R.id.bdetail_tv_age);
		tvDloadCount = (TextView) fragview.findViewById(R.id.bdetail_tv_dload_count);
		tvSummary = (TextView) fragview.findViewById(R.id.bdetail_tv_summary);
		vpPics = (AutoScrollViewPager) fragview.findViewById(R.id.bdetail_vp_pic);
		
		mPiv.setOnClickListener(this);
		
		// Pages switch every 2500 ms; the duration factor stretches each slide animation.
		vpPics.setInterval(2500);	//设定切换滚动间隙时间
        vpPics.startAutoScroll();	//设定开始自动滚动
        vpPics.setAutoScrollDurationFactor(3.5); //设定变化动画的时间
        //设定监听
        vpPics.setOnPageChangeListener(new OnPageChangeListener() {
			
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
		
		//拉取数据 (once the switch of screens is done: the screen left behind cancels every request when it stops)
		fragview.post(new Runnable() {
			@Override
			public void run() {
				getStDetail();
			}
		});
		
		// mLinf inflates the dialog layouts; picViewList collects the pager pages built in
		// addPicView.
		mLinf=LayoutInflater.from(getActivity());
		picViewList = new ArrayList<View>();
		receiveBroadCast = new BroadcastOpenChange();							//实例化广播接受
		IntentFilter filter = new IntentFilter();								//实例化接受广播
		filter.addAction(OPEN_CHANGE);
		// Paired with unregisterReceiver in onDestroy; without that the activity would keep a
		// receiver bound to this fragment.
		getActivity().registerReceiver(receiveBroadCast,filter);
		
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops pending image loads when the page leaves the screen.
		ImageLoader.getInstance().stop();
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiveBroadCast);							//反注册广播
		// Cancels outstanding HTTP requests so callbacks do not touch a destroyed view.
		mHttp.cancelallurl();
		ObserverManage.getObserverManage().deleteObserver(this);
		
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.bdetail_iv_icon:
			//判断是否是下载完成状态
			if (mApp != null && mApp.getRuInfo() != null) { // 已登录
				// 判断点击显示时的按钮
				int state = DaoHelper.getInstance().scanningStoryState(mSt,
						mApp.getRuInfo().getMailBox());
				if (state == 4) { // 市场有
					// 去下载
					downLoad();

				} else if (state == 2 || state == 3) { 
					// 打开阅读
					// 启动阅读界面Frag
					Constants.story_id_toreadfrag = mSt.getStoryId();
					EventBus.getDefault().post(new IntentEventFrag("bookrackFrag",new readFrag()));
				
				}
			}
			
			break;
		case R.id.bdetail_btn_dload:
			//获取下载状态
			if(mSt != null && mApp.getRuInfo() != null){
				dstate = DaoHelper.getInstance().scanningStoryState(mSt,mApp.getRuInfo().getMailBox());
			}
			// Without a login, a login fragment is posted with frame layout id 2 instead of the
			// reader or dialog.
			if(mApp.getRuInfo() == null){
				ViewInject.toast("请先登录!");
				IntentEventFrag eventuser = new IntentEventFrag("bookrackFrag",new loginFrag());
				eventuser.setFrameLayoutID(2);
				EventBus.getDefault().post(eventuser);
			}else{
			if( dstate == 2 || dstate == 3){
				Constants.story_id_toreadfrag = mSt.getStoryId();
				EventBus.getDefault().post(new IntentEventFrag("bookrackFrag",new readFrag()));
			}else{
			showDloadDialog();
			}
			}
			 
			break;
		case R.id.bdetail_btn_taoshu:
			startToserialbooksAty();							//跳转至书籍套书详情页面
			break;
		// Same gating as the download button, but a state other than 2 or 3 opens the redeem-code
		// dialog instead of the download dialog.
		case R.id.bdetail_btn_exchange:
			//获取下载状态
			int dstates = -1;
			if(mSt != null && mApp.getRuInfo() != null){
				dstates = DaoHelper.getInstance().scanningStoryState(mSt,mApp.getRuInfo().getMailBox());
			}
			if(mApp.getRuInfo() == null){
				ViewInject.toast("请先登录!");
				IntentEventFrag eventuser = new IntentEventFrag("bookrackFrag",new loginFrag());
				eventuser.setFrameLayoutID(2);
				EventBus.getDefault().post(eventuser);
			}else{
			if( dstates == 2 || dstates == 3){
				Constants.story_id_toreadfrag = mSt.getStoryId();
				EventBus.getDefault().post(new IntentEventFrag("bookrackFrag",new readFrag()));
			}else{
			showDloadDialog_CDkey();
			}
			}
			
			break;
		case R.id.bdetail_btn_left:
			// Moves the pager one page back or forward from its current item.
			vpPics.setCurrentItem(vpPics.getCurrentItem()-1);
			break;
		case R.id.bdetail_btn_right:
			vpPics.setCurrentItem(vpPics.getCurrentItem()+1);
			break;
		case R.id.bdetail_btn_back:
	
			// The id 1 and "return" event asks the host to go back; the same event is posted on
			// fetch failures.
			EventBus.getDefault().post(new IntentEventFrag(1,"return"));
			break;
		default:
			break;
		}	
		
	}
	
	private void startToserialbooksAty() {
		// Books stays null until a set-book result arrives in update, so a quick tap or a failed
		// lookup only shows a toast.
		if (Books == null){
			 ViewInject.toast("数据获取失败");
		}else{
			serialbookbean sbb=new serialbookbean();
			sbb.setOpt("4");
			sbb.setAppIDs(Books.getAppIds());
			sbb.setaSerialbooks(Books);
			// Publishes the bean with opt "4" to every observer before the set-book fragment is
			// created.
			ObserverManage.getObserverManage().setMessage(sbb);	
			// Removing the list from itself empties the static list shared with
			// serialbookdetailFrag.
			serialbookdetailFrag.storyList.removeAll(serialbookdetailFrag.storyList);
			Bundle bundle=new Bundle();
			bundle.putParcelable("bookdata", Books);
			bundle.putInt("booknumber", Books.getsBSI().size());
			bundle.putString("bookcategory",serialbookscategory(Books));
			serialbookdetailFrag frg = new serialbookdetailFrag();
			frg.setArguments(bundle);
			EventBus.getDefault().post(new IntentEventFrag("bookdatailFrag",frg));
		}
		
		
	}
	/**
	 * Runs the set-book query for ID off the main thread; no result is returned here, and Books is
	 * set only in update.
	 */
	private void Builddata(final String ID){
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
		            HttpInterfaceImpl.getInstance().inquire_serialbook(getActivity(), ID, 1, "", "");
		            Log.v("bolin1","Builddata");
			}
			}).start();
		
	}
	
	
	@Override
	public void update(Observable observable, Object data) {
		
		// A set-book bean with opt "3" supplies Books; a null or empty list leaves Books null
		// through the caught exception.
		if(data instanceof serialbookbean){
			serialbookbean sb=(serialbookbean)data;
			if(sb.getOpt().equals("3")){
				List<bindAppSearchresponse>amList=sb.getAmList();
				try {
					Books=amList.get(0);
				} catch (Exception e) {
					Books = null;
				}
			}
		}
		if(data instanceof HttpInterfaceImpl_Bean){						//接受进度条数据
			HttpInterfaceImpl_Bean hb = (HttpInterfaceImpl_Bean)(data);
			
			// Only download progress (cmd "2") for the story being shown is forwarded; a
			// non-numeric progress string would throw NumberFormatException.
			if(hb.getCmd().equals("2") && hb.getMst().getStoryId().equals(Constants.story_id_tofrag)){									//这是一个下载进度状态
				Message msg = new Message();
				msg.what = 500;
				Bundle progress  = new Bundle();
				progress.putInt("progress", Integer.parseInt(hb.getDownloadprogress()));
				msg.setData(progress);
				// Views are touched only in handleMessage, on the thread whose Looper the handler
				// was created with.
				handler.sendMessage(msg);
			}
			
		}

	}
	 /**
	  * what 500 shows download progress on the icon; what 100 switches the download button to the
	  * open image and hides the exchange button.
	  */
	 private Handler handler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {  
	            switch(msg.what){
	            case 500:
	                Bundle progress = msg.getData();
	                int value = progress.getInt("progress", 0);
	                if(mPiv != null){
	                	mPiv.setProgressVisible(View.VISIBLE);
	                	mPiv.setProgress(msg.getData().getInt("progress"));
	                }
	                break;
	            case 100:
	            	bdetail_btn_dload.setBackgroundResource(R.drawable.slt_btn_detail_open);
	            	bdetail_btn_exchange.setVisibility(View.GONE);
	            break;
	            }
	        }  
	    };

	    /**
	     * Joins distinct classify names with commas; names A, B, A give "A," then "A,B,", then A
	     * is skipped because ",A,B," contains ",A,", and the trailing comma is trimmed to "A,B".
	     * An empty list gives "".
	     */
	    private String serialbookscategory(bindAppSearchresponse bs){
	    	 List<serialbookClassifys>sCfs;
		     String category="";
	    	 sCfs=bs.getsCfs();
	    	 for(serialbookClassifys sbc:sCfs){
			if(("," + category).contains("," + sbc.getClassifyName() + ",")){
		    }else{
		    category=category+sbc.getClassifyName()+",";
		    }
		    }
		    if(category.endsWith(",")){
		    	category=category.substring(0,category.length()-1);
		    }	
		return category;
	    }

	
	/**
	 * Looks up the local story row for the storyId and email extras, and asks the handler to
	 * switch buttons when that row is in state 2 or 3.
	 */
	public class BroadcastOpenChange extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// String.valueOf turns a missing extra into "null"; doubling single quotes lets the
			// value sit inside the quoted SQL literal.
			String storyId = String.valueOf(intent.getStringExtra("storyId")).replace("'", "''");
			String email = String.valueOf(intent.getStringExtra("email")).replace("'", "''");
			 List<Story> lStory = (List<Story>) DaoHelper.getInstance().queryByConditions(
						"storyId= '" + storyId + "' and userId ='" + email
								+ "'", Story.class);
				if (lStory != null && lStory.size() > 0) {
					Story sty = lStory.get(0);
					if(sty.getState() == 2 || sty.getState() == 3 ){
						//调用handler更换按钮
						Message msg = new Message();
						msg.what = 100;
						handler.sendMessage(msg);
					}
				}
			
			
		}
		
	}
	
	/**
	 * 从网络拉取本本的详情数据后，把相应的数据获取处理并显示
	 * void
	 */
	private void getStDetail() {
		// The id is read when the posted runnable runs, not when the fragment is created.
		String stId = Constants.story_id_tofrag;
		//从网络拉取数据
		mHttp.getAppDetail(2,stId,new HttpCallBack(){

			@Override
			public void onSuccess(String t) {
				// A parse result of null is handled in setValueForView, which toasts and goes
				// back.
				mSt = Story.jsonToObj(t);
				setValueForView();
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				ViewInject.toast("数据获取失败,请重试");
				EventBus.getDefault().post(new IntentEventFrag(1,"return"));
			}
			
		});
	}

	/**
	 * 当主动支付之后，显示一个Dialog供用户选择 void
	 */
	private void showPayDialog() {
		// Converts the price to hundredths, e.g. 12.5 gives 1250, rounded to avoid floating-point
		// residue.
		String amountText = "" + Math.round(mSt.getPayMents() * 100);
		
		if (amountText.equals("")) {
            return;
        }
		//支付运算后的金额
		String replaceable = String.format("[%s, \\s.]", NumberFormat.getCurrencyInstance(Locale.CHINA).getCurrency().getSymbol(Locale.CHINA));  
        String cleanString = amountText.toString().replaceAll(replaceable, "");    
        final int amount = Integer.valueOf(new BigDecimal(cleanString).toString()); 
		
		View v = mLinf.inflate(R.layout.dialog_pay, null);
		Button dlgPayWx = (Button) v.findViewById(R.id.dlg_pay_btn_wx);
		Button dlgPayAliPay = (Button) v.findViewById(R.id.dlg_pay_btn_alipay);
		Button dlgPayClose = (Button) v.findViewById(R.id.dlg_pay_btn_close);
		dlgPayWx.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both pay buttons share the amount computed above and differ only in the channel
				// string.
				getOrder(new PaymentRequest("wx",amount));
			}
		});
		dlgPayAliPay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getOrder(new PaymentRequest("alipay",amount));
			}
		});
		dlgPayClose.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dlgPay.dismiss();
				
			}
		});
		
		//设置界面显示效果
		if (dlgPay == null) {
			dlgPay = new BaseDialog(getActivity(),R.style.CommonDialog);
			dlgPay.setCanceledOnTouchOutside(false);
		}
		
		dlgPay.setContentView(v);
		Window dialogWindow = dlgPay.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.dimAmount =0.90f;
		// Scales a 833x602 box designed for 1920x1080; for 1280x720 it gives 1280*833/1920 = 555
		// and 720*602/1080 = 401. Multiplying before dividing keeps integer precision.
		lp.width = mWidth * 833 / 1920;
		lp.height = mHeight * 602 / 1080;
		dialogWindow.setAttributes(lp);
		
		dlgPay.show();
		
	}
	
	/**
	 * 生成Ping++服务器订单 void
	 */
	private void getOrder(PaymentRequest pr) {
        // The order request sends channel, amount, mailbox and story id; on success the returned
        // charge string goes to the package's .wxapi.WXPayEntryActivity under request code 1, and
        // its result comes back in onActivityResult.
        payDlg = ViewInject.getprogress(getActivity(), "正在生成订单,请稍候...", false);
        mHttp.getOrder(false,pr.channel,pr.amount,mApp.getRuInfo().getMailBox(),mSt.getStoryId(),new HttpCallBack(){

			@Override
			public void onSuccess(String t) {
				payDlg.dismiss();
				
				Intent intent = new Intent();
				  String packageName = getActivity().getPackageName();
				  ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
				  intent.setComponent(componentName);
				  intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE",t);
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
	
	/**
	 * Joins the non-empty parts with newlines; a result of "success" with empty messages gives
	 * "success", which starts the download and closes the pay dialog, while "User canceled" does
	 * not.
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
        //当支付成功  可以直接下载
        if(str.contains("success")){
        	downLoad();
        	if(dlgPay != null && dlgPay.isShowing()){
        		dlgPay.dismiss();
        	}
        }
	}

	/**
	 * checkDload(通过接口验证，数据下载的信息是否存在，并且该账号是否可以下载---已拥有则不能下载)
	 */
	private void checkDload() {
        // Code "200" opens the pay dialog, "202" downloads directly, any other code shows a server
        // error; a malformed body is only logged and leaves no message.
        verifyDlg = ViewInject.getprogress(getActivity(), "正在获取数据信息,请稍候...", false);
        mHttp.checkDLoad(mSt.getStoryId(), mApp.getRuInfo().getMailBox(), new HttpCallBack(){

			@Override
			public void onSuccess(String t) {
				verifyDlg.dismiss();
				
				//数据获取成功
				try {
					JSONObject jo = new JSONObject(t);
					String code = jo.getString("code");
					if(code.equals("200")){
						//用户可以下载，则通过支付下载
						showPayDialog();		
							
					}else if(code.equals("202")){
						//为已拥有数据，直接下载
						downLoad();
					} else {
						//服务器未验证 通过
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
        	
        }, false);
       
	}
	
	/**
	 * check_cdkey(通过接口验证兑换码，正确则开始下载)
	 */
	private boolean check_cdkey(final String cdkey) {
        // Shows the entered code in the progress text; only code "200" starts the download, and
        // other codes are shown in the error toast.
        verifyDlg = ViewInject.getprogress(getActivity(), "您输入的兑换码是 " + cdkey + " ," + " 正在获取数据信息,请稍候...", false);
        mHttp.checkcdkey(false, mSt.getStoryId(),cdkey, mApp.getRuInfo().getMailBox(), new HttpCallBack(){

			@Override
			public void onSuccess(String t) {
				verifyDlg.dismiss();
				
				//数据获取成功
				try {
					JSONObject jo = new JSONObject(t);
					
					String code = jo.getString("code");
					if(code.equals("200")){
						//兑换码正确，则请求下载数据
								downLoad();									
						
					} else {
						//服务器未验证 通过
						ViewInject.toast("兑换码 "+ cdkey +" 错误"+" 或者 " + "已经使用过 " +code);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				verifyDlg.dismiss();
				ViewInject.toast("兑换码 "+ cdkey +" 错误或者已经过期， " +strMsg+"  "+errorNo);
			}
        	
        });
       return false;
	}
	
	/**
	 * 下载提示的对话框 void
	 */
	private void showDloadDialog() {
		// OK sends paid stories through checkDload and free ones straight to downLoad; both
		// dialogs share dlgDload and replace its content on each call.
		View v = mLinf.inflate(R.layout.dialog_dload, null);
		Button btnDlgClose = (Button) v.findViewById(R.id.btn_dlg_close);
		Button btnDlgOK = (Button) v.findViewById(R.id.btn_dlg_ok);
		btnDlgOK.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dlgDload.dismiss();
				if(mSt != null){
					//当有购买费用的时候，才进行接口请求
					if(mSt.getPayMents() > 0.0){
						checkDload();
					} else {
						//为免费的时候，直接进行数据下载
						downLoad();
					}
					
				} else {
					ViewInject.toast("数据获取失败，请稍后重试");
				}
				
			}
		});
		btnDlgClose.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dlgDload.dismiss();
			}
		});
		
		//设置界面显示效果
		if (dlgDload == null) {
			dlgDload = new BaseDialog(getActivity(),R.style.CommonDialog);
			dlgDload.setCanceledOnTouchOutside(false);
		}
		
		dlgDload.setContentView(v);
		Window dialogWindow = dlgDload.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.dimAmount =0.90f;
		// Same 833/1920 by 602/1080 sizing as the pay dialog.
		lp.width = mWidth * 833 / 1920;
		lp.height = mHeight * 602 / 1080;
		dialogWindow.setAttributes(lp);
		
		dlgDload.show();
	}
	/**
	 * 兑换码dialog
	 * void
	 */
	private void showDloadDialog_CDkey() {
		View v = mLinf.inflate(R.layout.dialog_dload_cdkey, null);
		Button btnDlgClose = (Button) v.findViewById(R.id.btn_dlg_close);
		Button btnDlgOK = (Button) v.findViewById(R.id.btn_dlg_ok);
		// The field keeps the input box so the OK handler reads the text exactly as typed, without
		// trimming.
		et=(EditText)v.findViewById(R.id.inputcdkey);
		btnDlgOK.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dlgDload.dismiss();
				if(mSt != null){					
		                  check_cdkey(et.getText().toString());
					
				} else {
					ViewInject.toast("数据获取失败，请稍后重试");
				}
				
			}
		});
		btnDlgClose.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dlgDload.dismiss();
			}
		});
		
		//设置界面显示效果
		if (dlgDload == null) {
			dlgDload = new BaseDialog(getActivity(),R.style.CommonDialog);
			dlgDload.setCanceledOnTouchOutside(false);
		}
		
		dlgDload.setContentView(v);
		Window dialogWindow = dlgDload.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.dimAmount =0.90f;
		lp.width = mWidth * 833 / 1920;
		lp.height = mHeight * 602 / 1080;
		dialogWindow.setAttributes(lp);
		
		dlgDload.show();
	}
	
	
	/**
	 * 启动下载指令
	 * void
	 */
	private void downLoad() {
		// Requires a login because the bean carries the user's mailbox.
		if (mApp.getRuInfo() == null) {
			ViewInject.toast("您当前未登录，无法下载应用!");
		} else {
			HttpInterfaceImpl_Bean DownBean = new HttpInterfaceImpl_Bean();
			// Command "1" starts a download; this fragment's own update ignores it because it only
			// handles cmd "2".
			DownBean.setCmd("1");
			// Holds the signing certificate's public key text, or null when reading it failed.
			DownBean.setCheck(getSingInfo());														//获取签名信息和邮箱id号码
			DownBean.setEamil(mApp.getRuInfo().getMailBox());
			DownBean.setmCtx(getActivity());
			DownBean.setMst(mSt);
			
			ObserverManage.getObserverManage().setMessage(DownBean);
		}
		
	}
	/**
	 * 获取应用签名证书的公钥信息
	 * @return
	 */
	private String getSingInfo() {
		try {
			// GET_SIGNATURES is needed for signatures to be filled; only the first signature is
			// used.
			PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(
                    getActivity().getPackageName(), PackageManager.GET_SIGNATURES);
            Signature sign = packageInfo.signatures[0];                 	//拿到该应用的签名信息.
            return parseSignature(sign.toByteArray());						//把签名信息转成公钥字符串
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		 
	}
	
	private String parseSignature(byte[] signature) {
		try {
			// Parses the raw signature bytes as an X.509 certificate and returns its public key's
			// toString text; a parse failure returns null.
			CertificateFactory cerfactory = CertificateFactory.getInstance("X.509"); //把signature转换成证书
			X509Certificate cert = (X509Certificate) cerfactory.generateCertificate(new ByteArrayInputStream(signature));
			return cert.getPublicKey().toString();
			
		} catch (CertificateException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 免费
	 */
	private void setfreelogo(Story st){
		// Looks the badge container up in the activity's view tree rather than in this fragment's
		// view.
		RelativeLayout fl=(RelativeLayout) getActivity().findViewById(R.id.freelogo);

		ImageView ivfree= new ImageView(getActivity());
		 // Square badge side is mHeight*170/600/3; for mHeight 1080 that is 183600/600 = 306, then
		 // 102.
		 LinearLayout.LayoutParams ivfree_layoutParams=new LinearLayout.LayoutParams(mHeight*170/600/3,mHeight*170/600/3);		
		 ivfree_layoutParams.topMargin=18;
		 ivfree_layoutParams.leftMargin=15;
		 ivfree_layoutParams.rightMargin=8;
		 ivfree_layoutParams.bottomMargin=8;
		// A free story gets one badge; a classify with id "4" swaps the image, and remove-then-add
		// keeps one badge even if it was already added or several classifies match.
		if(st.getPayMents().doubleValue()==0.0){	
			ivfree.setImageResource(R.drawable.klts_xmbq1);
			fl.addView(ivfree,ivfree_layoutParams);
		}
		List<Classify> cf=st.getsCfs();
		for(Classify tm:cf){
			if(tm.getClassifyId().equals("4")){
				ivfree.setImageResource(R.drawable.klts_xm);
				 fl.removeView(ivfree);
				 fl.addView(ivfree,ivfree_layoutParams);
			}
		}
	}
	
	/**
	 * 将 MyStory 里面的详情数据逐一赋值到控件上 void
	 */
	private void setValueForView() {
		if (mSt != null) {
			if (mSt != null) {
				// The icon is loaded only when mKb is non-null.
				if (mKb != null) {
					ImageLoader.getInstance().displayImage(mSt.getIconPath(), mPiv.getAnimImageView(),options);
				}
			}
			
			//判断免费和喜马拉雅
				setfreelogo(mSt);
			
			//类别获取
			if (mSt.getsMarks() != null) {
				String marks = "";
				for (StoryMark cf : mSt.getsMarks()) {
					// Builds "类别 : x,y" for marks x and y; setText inside the loop leaves the full
					// list at the end, and an empty list leaves the label untouched.
					marks += (marks.isEmpty() ? "" : ",") + cf.getMarkStr();
					tvType.setText("类别 : " + marks);
				}
			}
			if (!TextUtils.isEmpty(mSt.getAge())) {
				// append adds the value after the label text from the layout instead of replacing
				// it.
				tvAge.append("" + mSt.getAge());
			}
			if (mSt.getPayMents() == 0.00) {
				tvPayments.setText("免费");
			} else {
				tvPayments.setText("售价 " + mSt.getPayMents() + "RMB");
			}

			tvDloadCount.append("" + mSt.getDloadCount());
			tvSummary.append(mSt.getStoryContent());
			
			// 加载图片
			addPicView();
			
			// 当有多个图片的时候 执行滑动，否则不滚动图片
			if (picViewList.size() <= 1) {
				vpPics.setCycle(false);
				vpPics.setAdapter(new CyclePageAdapter(picViewList));
			} else {
				vpPics.setCycle(true);
				vpPics.setAdapter(new CyclePageAdapter(picViewList));
				vpPics.setCurrentItem(0);				//让第一个显示的是默认的东西。
			}
			// 当有费用的时候，显示兑换码
			if(mSt.getPayMents()>0.0){
				getActivity().findViewById(R.id.bdetail_btn_dload).setBackgroundResource(R.drawable.slt_btn_buy_dload);
				getActivity().findViewById(R.id.bdetail_btn_exchange).setVisibility(View.VISIBLE);	
			}
			// The database state check needs the mailbox, so it and checkinserialbooks run only
			// for logged-in users; states 2 or 3 switch to the open button.
			if(mSt!=null &&mApp !=null && mApp.getRuInfo()!=null){
			
			//判断书籍是否下载完成
			  Cursor c = DaoHelper.getInstance().query(Story.class, new String[] { "state" }, "storyId= ? and userId = ?",
					new String[] { String.valueOf(mSt.getStoryId()), String.valueOf(mApp.getRuInfo().getMailBox()) }, null);
			if(c.moveToFirst()){
				 int state=c.getInt(0);	
				if(state == 2||state==3){
					getActivity().findViewById(R.id.bdetail_btn_dload).setBackgroundResource(R.drawable.slt_btn_detail_open);
					getActivity().findViewById(R.id.bdetail_btn_exchange).setVisibility(View.GONE);	
				}
			}	
			// The cursor is closed whether or not a row was found.
			c.close();
				checkinserialbooks();
			}
			
		} else {
			ViewInject.toast("数据获取失败,请重试");
			//后退
			EventBus.getDefault().post(new IntentEventFrag(1,"return"));
		}
	
	}
	/**
	 * An id of "0" keeps the single-book layout; any other id shows the set button and starts the
	 * set-book query. A local row with the same story name for this user then replaces mSt, marks
	 * it downloaded and shows only the open button.
	 */
	private void checkinserialbooks(){
		
		belongtobooksID=mSt.getBelongtobooksID();
		if(belongtobooksID.equals("0")){
			if(mSt.getPayMents().doubleValue()==0.0){
				getActivity().findViewById(R.id.bdetail_btn_dload).setBackgroundResource(R.drawable.slt_btn_bdetail_dload);
			}
			
		}else{
			getActivity().findViewById(R.id.bdetail_btn_dload).setBackgroundResource(R.drawable.slt_btn_bdetail_dload2);
			getActivity().findViewById(R.id.bdetail_btn_taoshu).setBackgroundResource(R.drawable.slt_btn_bdetail_taoshu);
			getActivity().findViewById(R.id.bdetail_btn_taoshu).setVisibility(View.VISIBLE);	
			if(mSt.getPayMents().doubleValue()==0.0){
				getActivity().findViewById(R.id.bdetail_btn_dload).setBackgroundResource(R.drawable.slt_btn_bdetail_dloadnew);
			}
			Builddata(mSt.getBelongtobooksID());
		}

		// Doubling single quotes lets a name such as O'Neil sit inside the quoted SQL literal.
		String bookname=String.valueOf(mSt.getStoryName()).replace("'", "''");
		List<Story>lStory= (List<Story>) DaoHelper.getInstance().queryByConditions(
					"storyName= '"+bookname+"' and userId ='"+mApp.getRuInfo().getMailBox()+"'", mSt.getClass());
		if(lStory!=null&&lStory.size()>0){
				 mSt=lStory.get(0);	
				 dstate=3;
				 getActivity().findViewById(R.id.bdetail_btn_dload).setBackgroundResource(R.drawable.slt_btn_detail_open);
				 getActivity().findViewById(R.id.bdetail_btn_exchange).setVisibility(View.GONE);	
				 getActivity().findViewById(R.id.bdetail_btn_taoshu).setVisibility(View.GONE);	
			}

	}
	
	/**
	 * 添加viewPage的view
	 * void
	 */
	private void addPicView() {
		// Each picture gets a FIT_XY ImageView loaded asynchronously through the shared options
		// and is appended to picViewList, which is not cleared first.
		if (mSt.getsPics() != null) {
			for (StoryPicture sp : mSt.getsPics()) {
				ImageView iv = new ImageView(getActivity());
				iv.setScaleType(ScaleType.FIT_XY);
				ImageLoader.getInstance().displayImage(
						sp.getPicPath(), iv,options);
				picViewList.add(iv);
			}
		}
		
	}
	
}
