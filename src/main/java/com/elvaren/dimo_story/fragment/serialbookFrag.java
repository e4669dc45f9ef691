/*
 * Shows a page of four serial-book covers, a row of category buttons and two sort toggles, and
 * opens a detail screen when a cover is tapped. Listing requests and replies go through the shared
 * ObserverManage observable: getinitdata publishes a serialbookbean with opt "1" carrying start,
 * category and order, and update takes opt "3" replies and passes them through the Handler so
 * updateUI redraws the four slots. Category icons are fetched separately with mHttp.getStoryTypes,
 * parsed into mSttList and bound to buttons class2 to class6. The fields current_start,
 * classifyname and ordername hold the last request so the arrows can page it, and onDestroy
 * cancels loads and unregisters the observer.
 */
package com.elvaren.dimo_story.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ypy.eventbus.EventBus;
import com.zdimo_story.R;
import com.elvaren.dimo_story.BaseFragment;
import com.elvaren.dimo_story.Constants;
import com.elvaren.dimo_story.bean.StoryType;
import com.elvaren.dimo_story.bean.bindAppSearchresponse;
import com.elvaren.dimo_story.bean.serialbookClassifys;
import com.elvaren.dimo_story.bean.serialbookbean;
import com.elvaren.dimo_story.event.IntentEventFrag;
import com.elvaren.dimo_story.service.ObserverManage;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * 连环画页面
 */

public class serialbookFrag extends BaseFragment implements View.OnClickListener, Observer {
    private String Tag = "DSSerialBookActivity bolin1 ";
    /**
     * Category buttons. class1 clears the filter, while class2 to class6 are bound in order to the
     * first five story types by setStoryTypes.
     */
    private ImageView btclass1, btclass2, btclass3, btclass4, btclass5, btclass6;
    private Button bt_close;
    private Button bt_left, bt_right, bt_download, bt_age;
    /**
     * The four cover slots of one page. Slot n shows item n of the last reply, so paging moves
     * current_start by 4.
     */
    private ImageView ImageViewone, ImageViewtwo, ImageViewthree, ImageViewfour;
    /**
     * Items from the most recent opt "3" reply. update writes them and updateUI reads them on the
     * handler's thread.
     */
    List<bindAppSearchresponse> amList;
    /**
     * Each getinitdata call creates a new progress dialog and keeps only the latest here. It is
     * cancelled when a reply message arrives and when the fragment stops.
     */
    private ProgressDialog verifyDlg;
    /**
     * Toggle states for the age and download sort buttons. True means the next tap sends the Asc
     * order value, false means it sends the Desc one.
     */
    private boolean agesort = true;
    private boolean dloadsort = true;
    /**
     * Start index sent with the listing request. It is 1 for the first page and moves by 4 per
     * page.
     */
    private int current_start;
    /**
     * Icon URLs of the bound category buttons, kept so onDestroy can cancel their image loads.
     */
    private List<String> typePathList = new ArrayList<>();
    /**
     * Story types parsed from the category reply, in reply order. Only the first five get a
     * button.
     */
    private List<StoryType> mSttList = new ArrayList<>();
    /**
     * Maps each bound category button to its typeId, which onClick sends as the classifyID.
     */
    Map<ImageView, String> btmap = new HashMap<>();//按钮映射
    /**
     * Handler() binds to the Looper of the thread that constructs the fragment, so updateUI runs
     * on that thread whichever thread calls update.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 500 is the only message sent here, by update when a listing reply arrives. The
                // dialog is closed first, then the slots are redrawn.
                case 500:
                    verifyDlg.cancel();
                    updateUI();
                    break;
            }
        }
    };
    /**
     * Maps each cover slot to the item it last showed, so onClick knows which book was tapped.
     * Entries are not removed when a slot is hidden.
     */
    Map<ImageView, bindAppSearchresponse> ibmap = new HashMap<>();//图片映射
    /**
     * Empty means no category filter. The arrow buttons resend this value.
     */
    private String classifyname = "";//分类ID
    /**
     * Empty means the default order. The arrow buttons resend this value too.
     */
    private String ordername = "";//排序名字

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View fragview = inflater.inflate(R.layout.activity_dsserial_book, container, false);
        initview(fragview);
        return fragview;
    }

    private void initview(View fragview) {
        // Registering here, before initData queues the first request, lets update receive its
        // reply. onDestroy removes the registration again.
        ObserverManage.getObserverManage().addObserver(this);
        //兼容pad
        if (isPad()) {
            // On tablets the inner LinearLayout is re-added at full size with a 120 px top margin
            // and a 110 px bottom margin. It must be removed first because a view can have only
            // one parent.
            RelativeLayout root = (RelativeLayout) fragview.findViewById(R.id.rlroot);
            LinearLayout layoutRoot = (LinearLayout) fragview.findViewById(R.id.llroot);
            RelativeLayout.LayoutParams layoutParamsRoot = new RelativeLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParamsRoot.setMargins(0, 120, 0, 110);
            root.removeView(layoutRoot);
            root.addView(layoutRoot, layoutParamsRoot);
        }
        // initui must run before initData, because the posted runnable (via bt_close) and
        // setStoryTypes use the views it looks up.
        initui(fragview);
        initData();
    }

    public void initui(View fragview) {
        // Every button and cover slot sends clicks to this fragment's onClick, which dispatches on
        // the view id.
        bt_close = (Button) fragview.findViewById(R.id.serialbook_close);
        btclass1 = (ImageView) fragview.findViewById(R.id.class1);
        btclass2 = (ImageView) fragview.findViewById(R.id.class2);
        btclass3 = (ImageView) fragview.findViewById(R.id.class3);
        btclass4 = (ImageView) fragview.findViewById(R.id.class4);
        btclass5 = (ImageView) fragview.findViewById(R.id.class5);
        btclass6 = (ImageView) fragview.findViewById(R.id.class6);
        bt_left = (Button) fragview.findViewById(R.id.bt_left_arrow);
        bt_right = (Button) fragview.findViewById(R.id.bt_right_arrow);
        bt_age = (Button) fragview.findViewById(R.id.serialbook_age);
        bt_download = (Button) fragview.findViewById(R.id.serialbook_download);
        bt_close.setOnClickListener(this);
        btclass1.setOnClickListener(this);
        btclass2.setOnClickListener(this);
        btclass3.setOnClickListener(this);
        btclass4.setOnClickListener(this);
        btclass5.setOnClickListener(this);
        btclass6.setOnClickListener(this);
        bt_left.setOnClickListener(this);
        bt_right.setOnClickListener(this);
        bt_age.setOnClickListener(this);
        bt_download.setOnClickListener(this);
        ImageViewone = (ImageView) fragview.findViewById(R.id.viewone);
        ImageViewtwo = (ImageView) fragview.findViewById(R.id.viewtwo);
        ImageViewthree = (ImageView) fragview.findViewById(R.id.viewthree);
        ImageViewfour = (ImageView) fragview.findViewById(R.id.viewfour);
        ImageViewone.setOnClickListener(serialbookFrag.this);
        ImageViewtwo.setOnClickListener(serialbookFrag.this);
        ImageViewthree.setOnClickListener(serialbookFrag.this);
        ImageViewfour.setOnClickListener(serialbookFrag.this);
    }

    /**
     * 初始化数据
     */
    public void initData() {
        //设置当前页面
        Constants.CurrentFrag = this.getClass().getSimpleName();
        // Both requests start together, once the switch of screens is done: the screen left
        // behind cancels every request when it stops, after this one is created. The category
        // buttons fill in whenever their response arrives, independently of the first page.
        bt_close.post(new Runnable() {
            @Override
            public void run() {
                getTypes();
                // First page, no category, default order.
                getinitdata(1, "", "");
            }
        });
    }

    ///内容获取
    synchronized private void getinitdata(int start, String classifyID, String order) {
        // All listing requests, including arrow, category and sort taps, pass through here. These
        // fields therefore describe the last request sent, until updateUI steps current_start back
        // after an empty reply.
        current_start = start;
        // The filter and sort are kept with it, so the arrows page the list this request shows.
        classifyname = classifyID;
        ordername = order;
        serialbookbean mserialbookbean = new serialbookbean();
        // This fragment's update ignores opt "1" beans, including this one if the observable
        // delivers it back here.
        mserialbookbean.setOpt("1");
        mserialbookbean.setStart(current_start);
        mserialbookbean.setClassifyID(classifyID);
        mserialbookbean.setOrder(order);
        // The dialog opens for every request. Only a later reply message or onStop closes it.
        verifyDlg = ViewInject.getprogress(getActivity(), "正在加载...", true);
        ObserverManage.getObserverManage().setMessage(mserialbookbean);
    }

    //获取分类
    private void getTypes() {
        // The reply is only handled on success. After a failure nothing is parsed, btmap stays
        // empty, and buttons class2 to class6 stay as the layout defines them.
        mHttp.getStoryTypes(1, 0, true, 2, new HttpCallBack() {
            @Override
            public void onSuccess(String json) {
                // Parsing must finish before setStoryTypes reads mSttList.
                jsonToStoryType(json);
                setStoryTypes();
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
            }
        });
    }

    // 获取到分类接口，返回的json
    private void jsonToStoryType(String json) {
        String encodeJson = null;
        try {
            // The reply text is URL-decoded as UTF-8 before it is parsed as JSON.
            encodeJson = URLDecoder.decode(json, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            JSONObject jObj = new JSONObject(encodeJson);
            // Only a code of "200" is read, and any other code leaves mSttList unchanged. The
            // expected shape is code plus result.classifys, an array of objects with classifyID,
            // classifyName and classifyPath.
            if (jObj.getString("code").equals("200")) {

                JSONObject jObjResult = jObj.getJSONObject("result");

                JSONArray jArray = jObjResult.getJSONArray("classifys");
                if (jArray != null) {
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject atObj = jArray.getJSONObject(i);
                        if (atObj != null) {

                            StoryType st = new StoryType();
                            st.setTypeId(atObj.getString("classifyID"));
                            st.setTypeName(atObj.getString("classifyName"));
                            // classifyPath is appended to Constants.HTTP_FILES_URL to form the
                            // icon URL that setStoryTypes loads.
                            st.setTypePath(Constants.HTTP_FILES_URL+atObj.getString("classifyPath"));
                            mSttList.add(st);
                        }
                    }
                }
            }

        } catch (JSONException e) {
            // A missing key stops parsing at that item. Types added before it stay in mSttList.
            e.printStackTrace();
        }
    }

    // 设置分类图标，在界面显示
    private void setStoryTypes() {
        // Types are bound in order to class2 through class6. With three types, class5 and class6
        // are left untouched, and types past the fifth get no button. For each bound button, btmap
        // stores the typeId for onClick and typePathList stores the URL so onDestroy can cancel
        // the load.
        if (mSttList.size() >= 1) {
            btmap.put(btclass2, "" + mSttList.get(0).getTypeId());
            btclass2.setVisibility(View.VISIBLE);
            typePathList.add(mSttList.get(0).getTypePath());
            mKb.displayWithLoadBitmap(btclass2, mSttList.get(0).getTypePath(), R.drawable.icon_transparent);
        }
        if (mSttList.size() >= 2) {
            btmap.put(btclass3, "" + mSttList.get(1).getTypeId());
            btclass3.setVisibility(View.VISIBLE);
            typePathList.add(mSttList.get(1).getTypePath());
            mKb.displayWithLoadBitmap(btclass3, mSttList.get(1).getTypePath(), R.drawable.icon_transparent);
        }

        if (mSttList.size() >= 3) {
            btmap.put(btclass4, "" + mSttList.get(2).getTypeId());
            typePathList.add(mSttList.get(2).getTypePath());
            btclass4.setVisibility(View.VISIBLE);
            mKb.displayWithLoadBitmap(btclass4, mSttList.get(2).getTypePath(), R.drawable.icon_transparent);
        }

        if (mSttList.size() >= 4) {
            btmap.put(btclass5, "" + mSttList.get(3).getTypeId());
            typePathList.add(mSttList.get(3).getTypePath());
            btclass5.setVisibility(View.VISIBLE);
            mKb.displayWithLoadBitmap(btclass5, mSttList.get(3).getTypePath(), R.drawable.icon_transparent);
        }
        if (mSttList.size() >= 5) {
            btmap.put(btclass6, "" + mSttList.get(4).getTypeId());
            typePathList.add(mSttList.get(4).getTypePath());
            btclass6.setVisibility(View.VISIBLE);
            mKb.displayWithLoadBitmap(btclass6, mSttList.get(4).getTypePath(), R.drawable.icon_transparent);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only serialbookbean messages with opt "3" are acted on, and every other message is
        // ignored. The list is stored here and the redraw is handed to handler, so the views are
        // only touched on the handler's thread.
        if (data instanceof serialbookbean) {
            serialbookbean sb = (serialbookbean) data;
            if (sb.getOpt().equals("3")) {
                amList = sb.getAmList();
                Message msg = new Message();
                msg.what = 500;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * 更新连环画
     */
    private void updateUI() {
        // A null list hides all four slots and leaves current_start as it is.
        if (amList == null) {
            ImageViewone.setVisibility(View.INVISIBLE);
            ImageViewtwo.setVisibility(View.INVISIBLE);
            ImageViewthree.setVisibility(View.INVISIBLE);
            ImageViewfour.setVisibility(View.INVISIBLE);
        } else {
            // An empty list means the requested page is past the end. The slots keep the previous
            // page and current_start steps back by 4. Example: a right arrow from 5 asks for 9,
            // the empty reply sets it back to 5, and the next right arrow asks for 9 again.
            if (amList.size() == 0) {
                ViewInject.toast("已经是最后一页");
                current_start = current_start - 4;
            } else {
                // Slots fill from the front. A reply of two items shows covers in slots one and
                // two and hides three and four, and items past the fourth are not shown. Each
                // shown slot gets its icon URL, padding of dimen x_5 and the item background.
                if (amList.size() >= 1) {
                    ibmap.put(ImageViewone, amList.get(0));
                    mKb.displayWithLoadBitmap(ImageViewone,
                            Constants.HTTP_FILES_URL + amList.get(0).getIconPath(),
                            R.drawable.icon_transparent);
                    ImageViewone.setVisibility(View.VISIBLE);
                    int ts = (int) getResources().getDimension(R.dimen.x_5);
                    ImageViewone.setPadding(ts, ts, ts, ts);
                    ImageViewone.setBackgroundResource(R.drawable.slt_item_child_bg);
                } else {
                    ImageViewone.setVisibility(View.INVISIBLE);
                }
                if (amList.size() >= 2) {
                    ibmap.put(ImageViewtwo, amList.get(1));
                    mKb.displayWithLoadBitmap(ImageViewtwo,
                            Constants.HTTP_FILES_URL + amList.get(1).getIconPath(),
                            R.drawable.icon_transparent);
                    ImageViewtwo.setVisibility(View.VISIBLE);
                    int ts = (int) getResources().getDimension(R.dimen.x_5);
                    ImageViewtwo.setPadding(ts, ts, ts, ts);
                    ImageViewtwo.setBackgroundResource(R.drawable.slt_item_child_bg);
                } else {
                    ImageViewtwo.setVisibility(View.INVISIBLE);
                }
                if (amList.size() >= 3) {
                    ibmap.put(ImageViewthree, amList.get(2));
                    mKb.displayWithLoadBitmap(ImageViewthree,
                            Constants.HTTP_FILES_URL + amList.get(2).getIconPath(),
                            R.drawable.icon_transparent);
                    ImageViewthree.setVisibility(View.VISIBLE);
                    int ts = (int) getResources().getDimension(R.dimen.x_5);
                    ImageViewthree.setPadding(ts, ts, ts, ts);
                    ImageViewthree.setBackgroundResource(R.drawable.slt_item_child_bg);
                } else {
                    ImageViewthree.setVisibility(View.INVISIBLE);
                }
                if (amList.size() >= 4) {
                    ibmap.put(ImageViewfour, amList.get(3));
                    mKb.displayWithLoadBitmap(ImageViewfour,
                            Constants.HTTP_FILES_URL + amList.get(3).getIconPath(),
                            R.drawable.icon_transparent);
                    ImageViewfour.setVisibility(View.VISIBLE);
                    int ts = (int) getResources().getDimension(R.dimen.x_5);
                    ImageViewfour.setPadding(ts, ts, ts, ts);
                    ImageViewfour.setBackgroundResource(R.drawable.slt_item_child_bg);
                } else {
                    ImageViewfour.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**********处理连环画界面中的目录内容************/
    //把分类名去重后用逗号连接
    private String serialbookscategory(bindAppSearchresponse bs) {
        // Builds the comma-separated category text for the detail screen. A name is added only if
        // ",name," is not already in "," plus the text so far, so partial matches don't count.
        // Names A, B, A give "A,B", and AB then A gives "AB,A". An empty list gives "".
        List<serialbookClassifys> lsbc = bs.getsCfs();
        String category = "";
        for (serialbookClassifys sbc : lsbc) {
            if (!("," + category).contains("," + sbc.getClassifyName() + ",")) {
                category += sbc.getClassifyName() + ",";
            }
        }
        // Drops the trailing comma left by the loop.
        if (category.endsWith(",")) {
            category = category.substring(0, category.length() - 1);
        }
        return category;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // class1 resets to the first page of all categories in the default order.
            case R.id.class1:
                ordername = "";
                classifyname = "";
                current_start = 1;
                getinitdata(current_start, "", "");
                break;
            // A category tap keeps the current page start and clears the sort order, because
            // getinitdata stores the "" order passed here.
            case R.id.class2:
                classifyname = btmap.get(btclass2);
                getinitdata(current_start, btmap.get(btclass2), "");
                break;
            case R.id.class3:
                classifyname = btmap.get(btclass3);
                getinitdata(current_start, btmap.get(btclass3), "");
                break;
            case R.id.class4:
                classifyname = btmap.get(btclass4);
                getinitdata(current_start, btmap.get(btclass4), "");
                break;
            case R.id.class5:
                classifyname = btmap.get(btclass5);
                getinitdata(current_start, btmap.get(btclass5), "");
                break;
            case R.id.class6:
                classifyname = btmap.get(btclass6);
                getinitdata(current_start, btmap.get(btclass6), "");
                break;
            // The left arrow steps back 4 and clamps at 1, so a start of 3 would give -1 and
            // become 1. At exactly 1 it only shows a toast.
            case R.id.bt_left_arrow:
                if (current_start == 1) {
                    ViewInject.toast("已经是第一页");
                } else {
                    current_start = current_start - 4;
                    if (current_start < 1) {
                        current_start = 1;
                    }
                    getinitdata(current_start, classifyname, ordername);
                }
                break;
            // The right arrow always asks for the next 4. Running past the end is caught later in
            // updateUI by an empty reply.
            case R.id.bt_right_arrow:
                current_start = current_start + 4;
                getinitdata(current_start, classifyname, ordername);
                break;
            // Tapping a cover opens the detail screen for the item that slot last showed, and a
            // slot never filled has no ibmap entry and does nothing. The bundle carries the item,
            // the size of its getsBSI list and the deduplicated category text.
            case R.id.viewone:
                if (ibmap.get(ImageViewone) != null) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("bookdata", ibmap.get(ImageViewone));
                    bundle.putInt("booknumber", ibmap.get(ImageViewone).getsBSI().size());
                    bundle.putString("bookcategory", serialbookscategory(ibmap.get(ImageViewone)));
                    serialbookdetailFrag frg = new serialbookdetailFrag();
                    frg.setArguments(bundle);
                    // The detail fragment is posted on the EventBus inside an IntentEventFrag
                    // tagged "serialbookFrag".
                    EventBus.getDefault().post(new IntentEventFrag("serialbookFrag", frg));
                    // The detail fragment's static storyList is emptied before the opt "4" bean is
                    // published. No entries from an earlier selection remain in it when that
                    // message goes out.
                    serialbookdetailFrag.storyList.removeAll(serialbookdetailFrag.storyList);
                    // The opt "4" bean carries the chosen item and its app ids on the shared
                    // observable. This fragment's own update ignores it.
                    serialbookbean sbb1 = new serialbookbean();
                    sbb1.setOpt("4");
                    sbb1.setAppIDs(ibmap.get(ImageViewone).getAppIds());// 设置appid
                    sbb1.setaSerialbooks(ibmap.get(ImageViewone));// 选中的连环画
                    ObserverManage.getObserverManage().setMessage(sbb1);
                }
                break;
            // Same steps as slot one, for slot two.
            case R.id.viewtwo:
                if (ibmap.get(ImageViewtwo) != null) {
                    Bundle bundle2 = new Bundle();
                    bundle2.putParcelable("bookdata", ibmap.get(ImageViewtwo));
                    bundle2.putInt("booknumber", ibmap.get(ImageViewtwo).getsBSI().size());
                    bundle2.putString("bookcategory", serialbookscategory(ibmap.get(ImageViewtwo)));
                    serialbookdetailFrag frg2 = new serialbookdetailFrag();
                    frg2.setArguments(bundle2);
                    EventBus.getDefault().post(new IntentEventFrag("serialbookFrag", frg2));
                    serialbookdetailFrag.storyList.removeAll(serialbookdetailFrag.storyList);
                    serialbookbean sbb2 = new serialbookbean();
                    sbb2.setOpt("4");
                    sbb2.setAppIDs(ibmap.get(ImageViewtwo).getAppIds());//设置appid
                    sbb2.setaSerialbooks(ibmap.get(ImageViewtwo));//选中的连环画
                    ObserverManage.getObserverManage().setMessage(sbb2);
                }
                break;
            // Same steps as slot one, for slot three. Setting the app ids before the opt makes no
            // difference, because the bean is published only after both are set.
            case R.id.viewthree:
                if (ibmap.get(ImageViewthree) != null) {
                    Bundle bundle3 = new Bundle();
                    bundle3.putParcelable("bookdata", ibmap.get(ImageViewthree));
                    bundle3.putInt("booknumber", ibmap.get(ImageViewthree).getsBSI().size());
                    bundle3.putString("bookcategory", serialbookscategory(ibmap.get(ImageViewthree)));
                    serialbookdetailFrag frg3 = new serialbookdetailFrag();
                    frg3.setArguments(bundle3);
                    EventBus.getDefault().post(new IntentEventFrag("serialbookFrag", frg3));
                    serialbookdetailFrag.storyList.removeAll(serialbookdetailFrag.storyList);
                    serialbookbean sbb = new serialbookbean();
                    sbb.setAppIDs(ibmap.get(ImageViewthree).getAppIds());
                    sbb.setOpt("4");
                    sbb.setaSerialbooks(ibmap.get(ImageViewthree));
                    ObserverManage.getObserverManage().setMessage(sbb);
                }
                break;
            // Same steps as slot one, for slot four.
            case R.id.viewfour:
                if (ibmap.get(ImageViewfour) != null) {
                    Bundle bundle4 = new Bundle();
                    bundle4.putParcelable("bookdata", ibmap.get(ImageViewfour));
                    bundle4.putInt("booknumber", ibmap.get(ImageViewfour).getsBSI().size());
                    bundle4.putString("bookcategory", serialbookscategory(ibmap.get(ImageViewfour)));
                    serialbookdetailFrag frg4 = new serialbookdetailFrag();
                    frg4.setArguments(bundle4);
                    EventBus.getDefault().post(new IntentEventFrag("serialbookFrag", frg4));
                    serialbookdetailFrag.storyList.removeAll(serialbookdetailFrag.storyList);
                    serialbookbean sbb4 = new serialbookbean();
                    sbb4.setOpt("4");
                    sbb4.setAppIDs(ibmap.get(ImageViewfour).getAppIds());//设置appid
                    sbb4.setaSerialbooks(ibmap.get(ImageViewfour));//选中的连环画
                    ObserverManage.getObserverManage().setMessage(sbb4);
                }
                break;
            case R.id.serialbook_close:
                // Posts IntentEventFrag(1, "return") on the EventBus, and nothing else happens
                // here.
                EventBus.getDefault().post(new IntentEventFrag(1, "return"));
                break;
            case R.id.serialbook_download:
                // Each tap alternates between the two download orders, starting with clickAsc. It
                // also clears the category filter and keeps the page start, and the button
                // background shows which order was sent last.
                if (dloadsort) {//从多到少排序
                    getinitdata(current_start, "", "clickAsc");
                    dloadsort = false;
                    ViewInject.toast("按照下载量从多到少排序");
                    ordername = "clickAsc";
                    bt_download.setBackgroundResource(R.drawable.klts_xzddx);
                } else {//从少到多排序
                    getinitdata(current_start, "", "clickDesc");
                    dloadsort = true;
                    ordername = "clickDesc";
                    ViewInject.toast("按照下载量从少到多排序");
                    bt_download.setBackgroundResource(R.drawable.klts_xzxdd);
                }
                break;
            case R.id.serialbook_age:
                // Same alternation for the age orders, starting with ageAsc. The two toggles keep
                // separate state, so switching between age and download sorting continues each
                // button's own alternation.
                if (agesort) {
                    getinitdata(current_start, "", "ageAsc");//从小到大排序
                    agesort = false;
                    ViewInject.toast("按照年龄从小到大排序");
                    ordername = "ageAsc";
                    bt_age.setBackgroundResource(R.drawable.klts_nlxdd);
                } else {
                    getinitdata(current_start, "", "ageDesc");//从大到小排序
                    agesort = true;
                    ordername = "ageDesc";
                    ViewInject.toast("按照年龄从大到小排序");
                    bt_age.setBackgroundResource(R.drawable.klts_nlddx);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes the loading dialog so it does not stay up once the fragment has stopped.
        verifyDlg.cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels each category icon load by the URL recorded in setStoryTypes.
        for (String path : typePathList) {//退出时取消分类图片加载
            mKb.cancle(path);
        }
        // This also covers the category request from getTypes if it is still pending.
        mHttp.cancelallurl();//取消所有网络请求
        // After this, update no longer receives replies, so they cannot reach views that are gone.
        ObserverManage.getObserverManage().deleteObserver(this);
    }
}
