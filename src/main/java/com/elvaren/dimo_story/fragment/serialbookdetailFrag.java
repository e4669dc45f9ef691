/*
 * Shows the detail screen for a serial book, a bundle of stories passed in as the "bookdata"
 * argument: cover, category, age, download count, price, and a pager with one page and one tab
 * indicator per story id in the bundle's comma-separated id list. The fragment registers with the
 * shared observer manager, so broadcast serialbookbean messages fill the pager once every story of
 * the bundle has arrived and drive a progress overlay on the cover. Tapping download checks login,
 * asks the server whether payment is due, then shows the pay dialog or broadcasts a download
 * request; the convert button takes a redemption code instead. Payment results return through
 * onActivityResult and start the download when they report success.
 */
package com.elvaren.dimo_story.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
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

import com.ypy.eventbus.EventBus;
import com.zdimo_story.R;
import com.elvaren.dimo_story.BaseFragment;
import com.elvaren.dimo_story.Constants;
import com.elvaren.dimo_story.adapter.SerialBooksPageAdapter;
import com.elvaren.dimo_story.bean.Story;
import com.elvaren.dimo_story.bean.bindAppSearchresponse;
import com.elvaren.dimo_story.bean.serialbookbean;
import com.elvaren.dimo_story.db.DaoHelper;
import com.elvaren.dimo_story.event.IntentEventFrag;
import com.elvaren.dimo_story.service.ObserverManage;
import com.elvaren.dimo_story.view.BaseDialog;
import com.elvaren.dimo_story.view.ProgressImageView;
import com.elvaren.dimo_story.view.SerialBooksShowViewPager;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.ViewInject;

public class serialbookdetailFrag extends BaseFragment implements View.OnClickListener,Observer {

	private String Tag="bolin1";

	private ProgressImageView showlogo;

	private SerialBooksShowViewPager textViewPager;

	protected LayoutInflater mLinf;
	
	private bindAppSearchresponse as = null;
	
	/**
	 * Number of stories in the bundle, counted from the comma-separated id string in initview; for
	 * example "12,15,19" gives 3. It stays -1 until then and decides tab visibility, the pager's
	 * page count and when update treats the bundle as complete.
	 */
	private int ivNum = -1;
	
	/**
	 * Six tab indicators, one per pager page; setivtag and onClick address them by position 0 to
	 * 5.
	 */
	private ImageView ivtag1;
	private ImageView ivtag2;
	private ImageView ivtag3;
	private ImageView ivtag4;
	private ImageView ivtag5;
	private ImageView ivtag6;
	
	SerialBooksPageAdapter sbpa;
	ArrayList<View> views;
	
	private TextView categoryTextView;
	private TextView ageTextView;
	private TextView downloadTextView;
	private TextView priceTextView;
	/**
	 * Label prefixes that initWidget puts in front of each value.
	 */
	private String category = "类别： ";
	private String age = "年龄： ";
	private String download = "下载： ";
	private String price = "售价: ";
	
	private Button dlbutton;
	private Button cvbutton;
	

	/**连载书中已接收的故事*/
	public static  List<Story> storyList= new ArrayList<Story>();

	
	/**
	 * Most recent story accepted by update.
	 */
	private Story story = null;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view.
		View fragview = inflater.inflate(R.layout.activity_serial_book_detail, container,false);
		initview(fragview);
		return fragview;
	}

	
	private void initview(View fragview) {
		// Registration here pairs with deleteObserver in onDestroy; until then update receives
		// every broadcast message.
		ObserverManage.getObserverManage().addObserver(this);
		
		// ------------判断平板------------------
		if(this.isPad())
		{
			// On tablets the content layout is re-added with 50 px side and 120 px top and bottom
			// margins; it is removed first because a view can have only one parent.
			RelativeLayout root = (RelativeLayout) fragview.findViewById(R.id.rootrelayout);
			LinearLayout layoutRoot= (LinearLayout) fragview.findViewById(R.id.wholelayout);
			RelativeLayout.LayoutParams layoutParamsRoot = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			layoutParamsRoot.setMargins(50, 120, 50, 120);
			root.removeView(layoutRoot);
			root.addView(layoutRoot, layoutParamsRoot);
		}
		// ------------平板设置完成------------------
			

		mLinf = LayoutInflater.from(getActivity());
		as = (bindAppSearchresponse) getArguments().getParcelable("bookdata");
		
		String[] storyids = as.getAppIds().split(",");
		ivNum = storyids.length;
		
		initWidget(fragview);
		// Records this fragment's class name in a shared field of Constants as the current
		// fragment.
		Constants.CurrentFrag=this.getClass().getSimpleName();
	}
	
	
	/**
	 * Must run after as and ivNum are set, since the header fields and both iv_init and
	 * viewpage_init read them.
	 */
	public void initWidget(View fragview) {
		

		Button bt_close = (Button) fragview.findViewById(R.id.serialbook_close);
		bt_close.setOnClickListener(this);

		showlogo = (ProgressImageView) fragview.findViewById(R.id.showlogo);
		showlogo.setOnClickListener(this);

		// The cover URL is the files base URL plus the icon path; onStop cancels the same URL.
		mKb.displayWithLoadBitmap(showlogo, Constants.HTTP_FILES_URL + as.getIconPath(), R.drawable.icon_transparent);
		
		categoryTextView = (TextView) fragview.findViewById(R.id.category);
		ageTextView = (TextView) fragview.findViewById(R.id.age);
		downloadTextView = (TextView) fragview.findViewById(R.id.download);
		priceTextView =(TextView) fragview.findViewById(R.id.price);
		categoryTextView.setText(category+getArguments().getString("bookcategory"));
		ageTextView.setText(age+as.getAge());
		downloadTextView.setText(download+as.getDloadCount());
		priceTextView.setText(price + as.getPayment() + " RMB");
		
		
		dlbutton = (Button) fragview.findViewById(R.id.serialbook_download);
		dlbutton.setOnClickListener(this);
		
		cvbutton = (Button) fragview.findViewById(R.id.serialbook_convert);
		cvbutton.setOnClickListener(this);
		
		textViewPager = (SerialBooksShowViewPager) fragview.findViewById(R.id.textviewpager);
		// Tabs are set up before the page list; both are sized by ivNum.
		iv_init(fragview);
		
		viewpage_init();
	
	}


	/**
	 * Tags 1 and 2 are only ever hidden here, and tags 3 to 6 only ever made visible, so any tag
	 * not touched keeps the visibility set in the layout; with ivNum 4, tags 3 and 4 are shown,
	 * while 1, 2, 5 and 6 keep their layout state.
	 */
	private void iv_init(View fragview) {
		
		ivtag1 = (ImageView) fragview.findViewById(R.id.ivtag1);
		ivtag2 = (ImageView) fragview.findViewById(R.id.ivtag2);
		ivtag3 = (ImageView) fragview.findViewById(R.id.ivtag3);
		ivtag4 = (ImageView) fragview.findViewById(R.id.ivtag4);
		ivtag5 = (ImageView) fragview.findViewById(R.id.ivtag5);
		ivtag6 = (ImageView) fragview.findViewById(R.id.ivtag6);

		ivtag1.setOnClickListener(this);
		ivtag2.setOnClickListener(this);
		ivtag3.setOnClickListener(this);
		ivtag4.setOnClickListener(this);
		ivtag5.setOnClickListener(this);
		ivtag6.setOnClickListener(this);

		
		if(ivNum<=0)
		{
			ivtag1.setVisibility(View.INVISIBLE);
			ivtag2.setVisibility(View.INVISIBLE);
		}
		
		
		if(ivNum<2)
		{
			ivtag2.setVisibility(View.INVISIBLE);
		}
		if(ivNum>=3)
		{
			ivtag3.setVisibility(View.VISIBLE);
		}
		if(ivNum>=4)
		{
			ivtag4.setVisibility(View.VISIBLE);
		}
		if(ivNum>=5)
		{
			ivtag5.setVisibility(View.VISIBLE);
		}
		if(ivNum>=6)
		{
			ivtag6.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * checkstatus queries by the user's mailbox, so it runs only when user info exists.
	 */
	public void onResume() {
		super.onResume();
		if(mApp != null ){
			if(mApp.getRuInfo() != null )
			{
				checkstatus();
			}
		}
	}
	
	
	/**
	 * Looks up the locally stored record for this bundle and user that is flagged as a serial book
	 * and uses only the first match. State 2 or 3 swaps the download button to a return
	 * background, sets hasdownload so the next tap navigates back, and hides the convert button;
	 * state 1 marks a download in progress so download() refuses a second one. The buttons are
	 * found through the activity's view hierarchy, not through the fields.
	 */
	private void checkstatus()
	{
		// 单引号转义，防止拼接进查询条件的值破坏语句
		String bindId = String.valueOf(as.getBindID()).replace("'", "''");
		String mailBox = String.valueOf(mApp.getRuInfo().getMailBox()).replace("'", "''");
		List<Story> lStory = (List<Story>) DaoHelper.getInstance().queryByConditions("serialbooksID= '"+bindId+"' and userId ='"+mailBox+"' and isserialbooks ='1'  ",Story.class);
		if(lStory!=null && lStory.size()>0)
		{
			Story sty = lStory.get(0);
			if(sty.getState() == 2 || sty.getState() == 3)
			{
				getActivity().findViewById(R.id.serialbook_download).setBackgroundResource(R.drawable.slt_btn_serialbook_return);
				hasdownload = true;
				getActivity().findViewById(R.id.serialbook_convert).setVisibility(View.GONE);
			}
			if(sty.getState() == 1)
			{
				isdownloading = true;
			}
		}
	}


	/**
	 * Resets all six tags to the unselected background, then highlights the one at position; a
	 * position above 5 leaves none highlighted.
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
		default:
			break;
		}

	}
	
	/**
	 * All six page layouts are inflated, but the list always holds the first page and adds each
	 * further page only while ivNum covers it; with ivNum 3 the pager gets pages 1 to 3. Pages are
	 * inflated with no parent because the adapter attaches them.
	 */
	private void viewpage_init() {

		
		LayoutInflater mLi = LayoutInflater.from(getActivity());
		View view1 = mLi.inflate(R.layout.serialbooktag1, null);
		View view2 = mLi.inflate(R.layout.serialbooktag2, null);
		View view3 = mLi.inflate(R.layout.serialbooktag3, null);
		View view4 = mLi.inflate(R.layout.serialbooktag4, null);
		View view5 = mLi.inflate(R.layout.serialbooktag5, null);
		View view6 = mLi.inflate(R.layout.serialbooktag6, null);
		
		
		views = new ArrayList<View>();
		views.add(view1);
		if(ivNum>=2)
		{
			views.add(view2);
		}
		
		if(ivNum>=3)
		{
			views.add(view3);
		}
		if(ivNum>=4)
		{
			views.add(view4);
		}
		if(ivNum>=5)
		{
			views.add(view5);
		}
		if(ivNum>=6)
		{
			views.add(view6);
		}
		
	}
	
	/**
	 * Latest download progress for this bundle, written by update and read by the handler on
	 * message 800; -1 until the first progress message.
	 */
	private int RTprogress = -1;
	@Override
	public void update(Observable observable, Object data) {
		
		if(data instanceof serialbookbean)
		{
			serialbookbean sb = (serialbookbean) data;
			// Keeps the bundle's id order, used both for the membership test and for sorting.
			final List<String> ids = Arrays.asList(as.getAppIds().split(","));
			// An opt "5" message is accepted only when it carries a story whose id belongs to this
			// bundle.
			if(sb.getOpt().equals("5") && sb.getmSt() != null && ids.contains(sb.getmSt().getStoryId()))
			{
				story = null;
				story = sb.getmSt();
				storyList.add(sb.getmSt());
				//如果list大小等于ivNum就按套书顺序排好并更新UI
				if(storyList.size() == ivNum)
				{
					// Orders stories by their position in the bundle's id list; with ids 12,15,19
					// and arrivals 19,12,15 the result is 12,15,19.
					Collections.sort(storyList, new Comparator<Story>() {
						@Override
						public int compare(Story a, Story b) {
							return ids.indexOf(a.getStoryId()) - ids.indexOf(b.getStoryId());
						}
					});
					Message msg = new Message();
					msg.what = 500;
					// The pager is built 200 ms later through the handler rather than inside
					// update.
					handler.sendMessageDelayed(msg, 200);
				}
			}
			
			// An opt "7" message for this bundle id carries download progress, forwarded to the
			// handler as message 800.
			if(sb.getOpt().equals("7") && sb.getBooksID().equals(as.getBindID()))
			{
				Log.v(Tag,sb.getBooksID() +" progress  "+sb.getDownloadprogress());
				RTprogress = sb.getDownloadprogress();

				Message msg = new Message();
				msg.what = 800;
			    handler.sendMessage(msg);
			}
		}
		
		
	}
	
	/**
	 * Created with the no-argument constructor, so it handles messages on the looper of the thread
	 * that created the fragment: 500 builds the pager, 800 shows progress on the cover.
	 */
	private Handler handler = new Handler(){

		public void handleMessage(Message msg) {
			
			switch (msg.what) {
				case 500:
					updateUI();
					break;
				case 800:
					showlogo.setProgressVisible(View.VISIBLE);
					showlogo.setMax(100);
					showlogo.setProgress(RTprogress);
					// 0 to 99 marks a download in progress; 100 clears the flag and reruns
					// checkstatus so the button switches to its return state; 200 hides the bar
					// and shows the monthly-limit toast; 300 hides the bar and clears the flag.
					// Other values, such as -1, only update the bar.
					if(RTprogress>=0 && RTprogress< 100)
					{
						isdownloading = true;
					}
					else if(RTprogress == 100)
					{
						isdownloading = false;
						checkstatus();
						ViewInject.toast("下载完毕");
					}
					
					else if(RTprogress == 200)
					{
						showlogo.setProgressVisible(View.INVISIBLE);
						ViewInject.toast("本月下载量已经超过最大次数，请下月再次下载！");
					}
					else if(RTprogress == 300)
					{
						showlogo.setProgressVisible(View.INVISIBLE);
						isdownloading = false;
					}
					break;
			default:
				break;
			}
		};
		
	};
	
	/**
	 * Set by checkstatus and the handler, read by download() to block a second request.
	 */
	private boolean isdownloading = false;

	
	
	/**
	 * Builds the adapter from the page views and the sorted storyList; the listener keeps the tab
	 * highlight in step with swipes. Also called at the start of onActivityResult.
	 */
	private void updateUI() {
		
		sbpa = new SerialBooksPageAdapter(getActivity(), views, storyList);
		
		textViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				
				setivtag(position);
				
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Highlights the first tab directly to match page 0 before the adapter is attached.
		ivtag1.setBackgroundResource(R.drawable.klts_xzbuttom);
		textViewPager.setCurrentItem(0);
		textViewPager.setAdapter(sbpa);
	}
	
	/**
	 * Set by checkstatus when the bundle is already stored locally; turns the download button into
	 * navigation back.
	 */
	private boolean hasdownload = false;
	

	
	
	/**
	 * Does not fetch anything itself: it broadcasts an opt "6" bean carrying the bundle through
	 * the observer manager, and update watches for opt "7" progress for this bundle id.
	 */
	private void download()
	{
		if(isdownloading)
		{
			ViewInject.toast("正在下载");
		}
		else
		{
			serialbookbean dl = new serialbookbean();
			dl.setOpt("6");
			dl.setaSerialbooks(as);
			ObserverManage.getObserverManage().setMessage(dl);
		}

	}
	
	
	@Override
	public void onClick(View v) {
		
		// Close posts one return event; tab buttons jump the pager to the matching page.
		switch (v.getId()) {
		case R.id.serialbook_close:
			EventBus.getDefault().post(new IntentEventFrag(1,"return"));
			break;
		case R.id.serialbook_download:
			if(mApp.getRuInfo() == null)
			{
				ViewInject.toast("请先登录!");
				return;
			}
			
			// Already downloaded: three return events are posted in a row.
			if(hasdownload)
			{
				EventBus.getDefault().post(new IntentEventFrag(1,"return"));
				EventBus.getDefault().post(new IntentEventFrag(1,"return"));
				EventBus.getDefault().post(new IntentEventFrag(1,"return"));
			}
			else
			{
				checkDload();
			}
			break;
		case R.id.serialbook_convert:
			if(mApp.getRuInfo() == null)
			{
				ViewInject.toast("请先登录!");
				return;
			}
			showDloadDialog_CDkey();
			break;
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

		default:
			break;
		}

	}
	
	/**
	 * 显示支付结果
	 * 
	 * @param title
	 * @param msg1
	 * @param msg2
	 */
	private void showMsg(String title, String msg1, String msg2) {

		// 弹出Toast
		String str = title;
		if (msg1 != null && msg1.length() != 0) {
			str += "\n" + msg1;
		}
		if (msg2 != null && msg2.length() != 0) {
			str += "\n" + msg2;
		}
		ViewInject.toast(str);

		if(str.contains("success"))
		{
			download();
			ViewInject.toast("支付成功，开始下载");
			if(dlgPay!=null && dlgPay.isShowing())
			{
				dlgPay.dismiss();
			}
		}
		
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Rebuilds the pager on every result, before the request code is checked.
		updateUI();
		// 处理支付页面返回的结果
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {

				// For RESULT_OK, data and its extras must be present.
				String result = data.getExtras().getString("pay_result");
				String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
				String extraMsg = data.getExtras().getString("extra_msg"); // 附加信息
				showMsg(result, errorMsg, extraMsg);
			} else if (resultCode == Activity.RESULT_CANCELED) {
				showMsg("取消支付", "", "");
			}
		}
	}

	
	
	/**
	 * Channel string plus amount in cents, as computed in showPayDialog.
	 */
	class PaymentRequest {
		String channel;// 支付渠道
		int amount;// 支付金额

		public PaymentRequest(String ch, int am) {
			channel = ch;
			amount = am;
		}
	}

	/**
	 * Shows a blocking progress dialog, then asks the server about this bundle and user: code
	 * "200" opens the pay dialog, "202" downloads directly, and any other code shows a
	 * server-error toast. Unparseable JSON is only logged, after the dialog has been dismissed.
	 */
	private void checkDload() {
		verifyDlg = ViewInject.getprogress(getActivity(), "正在获取数据信息,请稍候...", false);
		mHttp.checkDLoad(as.getBindID(), mApp.getRuInfo().getMailBox(), new HttpCallBack() {

			@Override
			public void onSuccess(String response) {
				verifyDlg.dismiss();
				try {
					JSONObject job = new JSONObject(response);
					String code = job.getString("code");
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
		}, true);
	}

	/**
	 * 兑换码dialog: 输入的兑换码交给 check_cdkey
	 */
	private void showDloadDialog_CDkey() {
		// The entered code is read only when OK is pressed, after the dialog is dismissed.
		View v = mLinf.inflate(R.layout.dialog_dload_cdkey, null);
		final EditText et = (EditText) v.findViewById(R.id.inputcdkey);
		final Dialog dlg = new BaseDialog(getActivity(), R.style.CommonDialog);
		dlg.setContentView(v);
		v.findViewById(R.id.btn_dlg_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View b) {
				dlg.dismiss();
				check_cdkey(et.getText().toString());
			}
		});
		v.findViewById(R.id.btn_dlg_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View b) {
				dlg.dismiss();
			}
		});
		dlg.show();
	}

	/**
	 * 通过接口验证套书的兑换码，正确则开始下载
	 */
	private void check_cdkey(final String cdkey) {
		verifyDlg = ViewInject.getprogress(getActivity(), "您输入的兑换码是 " + cdkey + " , 正在获取数据信息,请稍候...", false);
		mHttp.checkcdkey(true, as.getBindID(), cdkey, mApp.getRuInfo().getMailBox(), new HttpCallBack() {
			@Override
			public void onSuccess(String t) {
				verifyDlg.dismiss();
				try {
					String code = new JSONObject(t).getString("code");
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
				ViewInject.toast("兑换码 " + cdkey + " 错误或者已经过期， " + strMsg + "  " + errorNo);
			}
		});
	}

	/**
	 * Created once and reused; its content view is replaced each time showPayDialog runs.
	 */
	Dialog dlgPay;

	private ProgressDialog verifyDlg, payDlg;

	private void showPayDialog() {
		// Converts the price in yuan to whole cents: "9.9" gives 990.0, which rounds to 990. The
		// currency-symbol, comma, whitespace and dot stripping then leaves those digits unchanged,
		// so amount is 990.
		String str = "" + Math.round(Double.valueOf(as.getPayment()) * 100);
		if (!str.equals("")) {
			String replaceable = String
					.format("[%s, \\s.]",
							NumberFormat.getCurrencyInstance(Locale.CHINA).getCurrency()
									.getSymbol(Locale.CHINA));
			String cleanString = str.toString().replaceAll(replaceable, "");
			BigDecimal parsed = new BigDecimal(cleanString);
			final int amount = Integer.valueOf(parsed.toString());
			View v = mLinf.inflate(R.layout.dialog_pay, null);
			Button btnWx = (Button) v.findViewById(R.id.dlg_pay_btn_wx);
			btnWx.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getOrder(new PaymentRequest("wx", amount));
				}
			});

			Button btnAli = (Button) v.findViewById(R.id.dlg_pay_btn_alipay);
			btnAli.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getOrder(new PaymentRequest("alipay", amount));
				}
			});

			Button dlg_pay_btn_close = (Button) v.findViewById(R.id.dlg_pay_btn_close);
			dlg_pay_btn_close.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dlgPay.dismiss();
				}
			});
			if (dlgPay == null) {
				dlgPay = new BaseDialog(getActivity(), R.style.CommonDialog);
				dlgPay.setCanceledOnTouchOutside(false);
			}
			dlgPay.setContentView(v);

			Window dialogWindow = dlgPay.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.dimAmount = 0.9f;
			// Scales the dialog to the screen: on a 1280 x 720 screen the width is 1280 * 833 /
			// 1920 = 555 and the height is 720 * 602 / 1080 = 401.
			lp.width = mWidth * 833 / 1920;
			lp.height = mHeight * 602 / 1080;
			dialogWindow.setAttributes(lp);

			dlgPay.show();
		}
	}

	/**
	 * The server response is passed unchanged as the charge extra to the package's
	 * wxapi.WXPayEntryActivity, and its result returns to onActivityResult with request code 1.
	 */
	private void getOrder(PaymentRequest pr) {

		payDlg = ViewInject.getprogress(getActivity(), "正在生成订单,请稍候...", false);
		mHttp.getOrder(true, pr.channel, pr.amount, mApp.getRuInfo().getMailBox(), as.getBindID(),
				new HttpCallBack() {

					@Override
					public void onSuccess(String response) {
						payDlg.dismiss();
						Intent intent = new Intent();
						String packageName = getActivity().getPackageName();
						ComponentName componentName = new ComponentName(packageName, packageName
								+ ".wxapi.WXPayEntryActivity");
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
	
	
	@Override
	public void onStop() {
		super.onStop();
		// Cancels the cover image load started in initWidget.
		mKb.cancle(Constants.HTTP_FILES_URL + as.getIconPath());
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels pending requests and unregisters, so update no longer reaches this fragment
		// after it is destroyed.
		mHttp.cancelallurl();
		ObserverManage.getObserverManage().deleteObserver(this);
	}
}
