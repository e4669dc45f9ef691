/*
 * Lists the user's story purchases in a panel sized from the screen width, with each row's
 * background marking it as paid or free. initview sizes the panel, wires the close button and then
 * calls queryBuyRecord, which requests the records for the signed-in user's mailbox. On success
 * the JSON becomes stList, which StoryAdapter reads for both its row count and its row contents.
 * The close button and a failed load both post IntentEventFrag(1,"return"), and onStop cancels any
 * pending request.
 */
package com.elvaren.dimo_story.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ypy.eventbus.EventBus;
import com.zdimo_story.R;
import com.elvaren.dimo_story.BaseFragment;
import com.elvaren.dimo_story.Constants;
import com.elvaren.dimo_story.bean.Story;
import com.elvaren.dimo_story.event.IntentEventFrag;
import com.elvaren.dimo_story.view.ListWithScrollBarView;

import java.util.List;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.ViewInject;

public class buyrecordFrag extends BaseFragment implements View.OnClickListener {
	protected LayoutInflater mLinf;
	private ListView lvRecord;
	private StoryAdapter sAdapter;
	private List<Story> stList;
	private  ListWithScrollBarView lwsbv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragview = inflater.inflate(R.layout.aty_buyrecord, container,false);
		initview(fragview);
		return fragview;
	}
	private void initview(View fragview) {
		// Records this fragment in the shared Constants.CurrentFrag; other fragments compare that
		// value with their own class names before acting on callbacks.
		Constants.CurrentFrag=this.getClass().getSimpleName();
		// Both sizes come from mWidth, so the panel is always 8:5; with mWidth 1920 it becomes
		// 1536 wide and 960 high.
		double rwidth = 0.8 * mWidth;
		double rheight = 0.5f * mWidth;
		RelativeLayout rl = (RelativeLayout) fragview.findViewById(R.id.buyrecord_layout);
		RelativeLayout.LayoutParams linearParams =(RelativeLayout.LayoutParams) rl.getLayoutParams();
		// The cast truncates toward zero.
		linearParams.height = (int) rheight;
		linearParams.width = (int) rwidth;
		rl.setLayoutParams(linearParams);
		fragview.findViewById(R.id.buyrecord_btn_close).setOnClickListener(this);
		lwsbv = (ListWithScrollBarView)fragview.findViewById(R.id.buy_record_lv);
		// Rows go into the ListView wrapped by ListWithScrollBarView, whose scroll bar range is
		// set from the record count once data arrives.
		lvRecord = lwsbv.getListView();
		// mLinf must be set before any adapter exists, because getView inflates every row with it.
		mLinf = LayoutInflater.from(getActivity());
		// The request starts last, after lwsbv and lvRecord are assigned, because the success
		// callback uses both.
		queryBuyRecord();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buyrecord_btn_close:
			// Command 1 with "return" asks the host to close this panel; a failed load sends the
			// same event.
			EventBus.getDefault().post(new IntentEventFrag(1,"return"));
			break;
		}
	}

	class StoryAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// stList is null until a load succeeds, which gives zero rows instead of a crash.
			return stList == null ? 0 : stList.size();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Each call inflates a new row and builds a new holder, then fills it from stList at
			// the same position.
			view = mLinf.inflate(R.layout.convert_buy_record, null);
			ViewHolder holder=new ViewHolder();
			holder.iv=(ImageView) view.findViewById(R.id.buyrecord_convert_iv);
			holder.tvName=(TextView) view.findViewById(R.id.buyrecord_convert_tv_name);
			holder.tvTime=(TextView) view.findViewById(R.id.buyrecord_convert_tv_time);
			holder.tvPayments=(TextView) view.findViewById(R.id.buyrecord_convert_payment);
			view.setTag(holder);
			Double payment=stList.get(position).getPayMents();
			// A record with a null payment keeps the empty inflated row, with no icon, text or
			// background.
			if (payment!=null) {
				mKb.displayWithErrorBitmap(holder.iv, stList.get(position).getIconPath(), R.drawable.ic_launcher);
				holder.tvName.setText(stList.get(position).getStoryName());
				holder.tvTime.setText(stList.get(position).getDloadTime());
				// Double concatenation gives text such as "12.5" followed by a line break and RMB.
				holder.tvPayments.setText(payment+"\nRMB");
				// Any amount above zero, e.g. 12.5, gets the paid background; 0.0 or less gets the
				// free one.
				if (payment>0.0d) {
					view.setBackgroundResource(R.drawable.buyrecord_pay_bg);
				}else {
					view.setBackgroundResource(R.drawable.buyrecord_free_bg);
				}
			}
			return view;
		}
	}
	class ViewHolder{
		ImageView iv;
		TextView tvName,tvTime,tvPayments;
	}

	private void queryBuyRecord() {
		mHttp.getAppByEmail(1, 0, mApp.getRuInfo().getMailBox(), new HttpCallBack() {
			@Override
			public void onSuccess(String json) {
				stList =Story.jsonToListObj(json);
				// A null or empty result attaches no adapter, so the list stays blank and the
				// scroll bar range is left unchanged.
				if (stList!=null && stList.size()>0) {
					// The scroll bar maximum equals the number of rows, e.g. 8 records give 8.
					lwsbv.setMaxProgress(stList.size());
					sAdapter=new StoryAdapter();
					lvRecord.setAdapter(sAdapter);
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				// A failed load shows a toast and then closes the panel.
				ViewInject.toast("数据获取失败!");
				EventBus.getDefault().post(new IntentEventFrag(1,"return"));
			}
		});
	}
	@Override
	public void onStop() {
		super.onStop();
		// Outstanding requests are cancelled whenever the fragment stops.
		mHttp.cancelallurl();
	}
}
