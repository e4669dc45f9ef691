/*
 * Displays a list of Story records fetched for the mailbox held in mApp's user info, inside a
 * panel sized from the screen width. setRootView sizes the panel, initWidget wires the close
 * button and takes the ListView out of a ListWithScrollBarView, and initData sends one HTTP query.
 * On success the parsed list is stored in stList, which the inner StoryAdapter reads directly to
 * build each row, and the scroll bar's range is set to the item count. On failure the screen shows
 * a toast and closes.
 */
package com.elvaren.dimo_story.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zdimo_story.R;
import com.elvaren.dimo_story.DSBaseActivity;
import com.elvaren.dimo_story.bean.Story;
import com.elvaren.dimo_story.view.ListWithScrollBarView;

import java.util.List;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * 购买记录
 * 
 */
public class DSBuyRecordActivity extends DSBaseActivity {

    // ---------- view ----------
    private ListView lvRecord;
    private ListWithScrollBarView lwsbv;

    // ---------- list ----------
    private List<Story> stList;

    // ---------- adapter ----------
    private StoryAdapter sAdapter;

    @Override
    public void initData() {
        super.initData();

        queryBuyRecord();
    }

    /**
     * Requires mApp to hold user info, because getMailBox is read from it with no null check. Both
     * callbacks use lwsbv and lvRecord, so initWidget must already have run when a response
     * arrives.
     */
    private void queryBuyRecord() {
        mHttp.getAppByEmail(1, 0, mApp.getRuInfo().getMailBox(),
                new HttpCallBack() {

                    @Override
                    public void onSuccess(String json) {
                        stList = Story.jsonToListObj(json);
                        // An adapter is attached only for a non-empty list, so with no records the
                        // list gets no adapter and stays blank. The max progress equals the row
                        // count: 12 records give a scroll bar range of 12.
                        if (stList != null && stList.size() > 0) {
                            lwsbv.setMaxProgress(stList.size());
                            sAdapter = new StoryAdapter();
                            lvRecord.setAdapter(sAdapter);
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                        ViewInject.toast("数据获取失败!");
                        // Closing after the toast means a failed fetch never leaves an empty panel
                        // on screen.
                        finish();
                    }

                });
    }

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.aty_buyrecord);

        // Both sides come from the screen width, which keeps the panel at 8:5. With mWidth 1920
        // the panel is 1536 wide and 960 tall, whatever the screen height.
        double rwidth = mWidth * 0.8;
        double rheight = mWidth * 0.5;
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.buyrecord_layout);
        android.widget.RelativeLayout.LayoutParams linearParams = (android.widget.RelativeLayout.LayoutParams) rl
                .getLayoutParams();
        // The cast truncates, so 1333.6 becomes 1333.
        linearParams.height = (int) rheight;
        linearParams.width = (int) rwidth;
        rl.setLayoutParams(linearParams);
    }

    @Override
    public void initWidget() {
        super.initWidget();

        findViewById(R.id.buyrecord_btn_close).setOnClickListener(this);

        lwsbv = (ListWithScrollBarView) findViewById(R.id.buy_record_lv);
        lvRecord = lwsbv.getListView();
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
        case R.id.buyrecord_btn_close:
            finish();
            break;
        default:
            break;
        }
    }

    class StoryAdapter extends BaseAdapter {

        public StoryAdapter() {
            super();
        }

        @Override
        public int getCount() {
            // The null guard keeps the count at 0 until a list has been parsed.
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
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = mLinf.inflate(R.layout.convert_buy_record, null);
            ViewHolder holder = new ViewHolder();
            holder.iv = (ImageView) view
                    .findViewById(R.id.buyrecord_convert_iv);
            holder.tvName = (TextView) view
                    .findViewById(R.id.buyrecord_convert_tv_name);
            holder.tvTime = (TextView) view
                    .findViewById(R.id.buyrecord_convert_tv_time);
            holder.tvPayments = (TextView) view
                    .findViewById(R.id.buyrecord_convert_payment);
            view.setTag(holder);
            // A row whose payment is null is returned with only its layout defaults: no icon, text
            // or background is set.
            Double payment = stList.get(position).getPayMents();
            if (payment != null) {
            	mKb.displayWithErrorBitmap(holder.iv, stList.get(position)
                        .getIconPath(), R.drawable.ic_launcher);
                holder.tvName.setText(stList.get(position).getStoryName());
                holder.tvTime.setText(stList.get(position).getDloadTime());
                // The Double is joined as text, so 6.0 shows as "6.0" with "RMB" on the next line.
                holder.tvPayments.setText(payment + "\nRMB");
                // Any positive amount gets the paid background, and zero or a negative amount gets
                // the free one.
                if (payment > 0) {
                    view.setBackgroundResource(R.drawable.buyrecord_pay_bg);
                } else {
                    view.setBackgroundResource(R.drawable.buyrecord_free_bg);
                }
            }
            return view;
        }

    }

    class ViewHolder {
        ImageView iv;
        TextView tvName;
        TextView tvTime;
        TextView tvPayments;
    }
}
