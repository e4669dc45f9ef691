/*
 * Builds an online home screen with three parts, each loaded by its own HTTP request: an
 * auto-scrolling carousel of recommended stories with indicator dots, a row of hot stories, and
 * six category buttons shown six at a time. Each success callback parses the JSON into a field
 * (mRecSts, mHotSts or mSttList) and then builds that part's views. Clicks post IntentEventFrag
 * events on EventBus to switch screens, and pass ids through static Constants fields. onStop
 * cancels pending requests and every image URL recorded in mkblist, and sets stopped so that
 * onStart asks again for any list that never arrived.
 */
package com.elvaren.dimo_story.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ypy.eventbus.EventBus;
import com.zdimo_story.R;
import com.elvaren.dimo_story.BaseFragment;
import com.elvaren.dimo_story.Constants;
import com.elvaren.dimo_story.adapter.CyclePageAdapter;
import com.elvaren.dimo_story.bean.Classify;
import com.elvaren.dimo_story.bean.Story;
import com.elvaren.dimo_story.bean.StoryType;
import com.elvaren.dimo_story.event.IntentEventFrag;
import com.elvaren.dimo_story.utils.NetTool;
import com.elvaren.dimo_story.view.AutoScrollViewPager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;

/**
 * The Class nethomeFrag.
 */
public class nethomeFrag extends BaseFragment implements View.OnClickListener {

	/** 故事类型ID的键 */
	public static String STORY_TYPE_ID = "st_type_id";
	/** The vp rec story. */
	private AutoScrollViewPager vpRecStory;// 推荐精品图片
	/** The ll points. */
	private LinearLayout llPoints;// 轮播点
	/** The ll hot sts. */
	private LinearLayout llHotSts;// 热门故事ll

	/** The btn type_1. */
	private ImageView btnType_1, btnType_2, btnType_3, btnType_4, btnType_5,
			btnType_6;// 6个书籍按钮

	/** The m rec sts. */
	private List<Story> mRecSts;// 推荐故事集合
	/** The m hot sts. */
	private List<Story> mHotSts;// 热门故事集合
	/** The m stt list. */
	private List<StoryType> mSttList;// 故事类型集合
	/** The m viewlist. */
	private List<View> viewList;// 轮播图片视图

	/** The mkblist. */
	private List<String> mkblist = new ArrayList<String>();

	/** The start. */
	int start = 0;// 开始位置

	/** The limit. */
	int limit = 6;// 从开始后的记录数，默认是6条

	/** The can click. */
	private boolean canClick = false;

	/** Set when onStop cancels the requests, so that onStart asks again for the lists still missing. */
	private boolean stopped = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragview;
		// Tablets get the aty_nethome_pad layout; both layouts need every id that initview looks
		// up, because its results are used without null checks.
		if (isPad()) {
			fragview = inflater.inflate(R.layout.aty_nethome_pad, container,
					false);
		} else {
			fragview = inflater.inflate(R.layout.aty_nethome, container, false);
		}
		initview(fragview);
		return fragview;
	}

	/**
	 * Initview.
	 *
	 * @param fragview
	 *            the fragview
	 */
	private void initview(View fragview) {
		// The type list and the carousel page list start empty each time the view is built, so the
		// views from an earlier view are not reused.
		stopped = false;
		mSttList = new ArrayList<StoryType>();
		viewList = new ArrayList<View>();
		// Records this fragment's simple class name in shared static state.
		Constants.CurrentFrag = this.getClass().getSimpleName();
		fragview.findViewById(R.id.nethome_bg).setBackgroundResource(
				R.drawable.nethome_bg);
		fragview.findViewById(R.id.nethome_btn_close).setOnClickListener(this);// 退出按钮
		fragview.findViewById(R.id.nethome_btn_refresh).setOnClickListener(
				this);// 刷新按钮
		btnType_1 = (ImageView) fragview
				.findViewById(R.id.nethome_btn_classify_1);
		btnType_2 = (ImageView) fragview
				.findViewById(R.id.nethome_btn_classify_2);
		btnType_3 = (ImageView) fragview
				.findViewById(R.id.nethome_btn_classify_3);
		btnType_4 = (ImageView) fragview
				.findViewById(R.id.nethome_btn_classify_4);
		btnType_5 = (ImageView) fragview
				.findViewById(R.id.nethome_btn_classify_5);
		btnType_6 = (ImageView) fragview
				.findViewById(R.id.nethome_btn_classify_6);
		llPoints = (LinearLayout) fragview
				.findViewById(R.id.nethome_ll_gg_points);
		llHotSts = (LinearLayout) fragview.findViewById(R.id.nethome_ll_hot_sts);
		vpRecStory = (AutoScrollViewPager) fragview
				.findViewById(R.id.nethome_vp_app_recommend);

		btnType_1.setOnClickListener(this);
		btnType_2.setOnClickListener(this);
		btnType_3.setOnClickListener(this);
		btnType_4.setOnClickListener(this);
		btnType_5.setOnClickListener(this);
		btnType_6.setOnClickListener(this);

		vpRecStory.setInterval(2500);
		vpRecStory.startAutoScroll();
		vpRecStory.setAutoScrollDurationFactor(3.5);
		vpRecStory.setSlideBorderMode(AutoScrollViewPager.SLIDE_BORDER_MODE_TO_PARENT);

		// Keeps the indicator dots in step with the page the carousel shows.
		vpRecStory.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				setRecPage(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// The three lists load independently, and each fills its section of the screen when its
		// response arrives. They are asked for once the switch of screens is done, since the
		// screen left behind cancels every request when it stops, after this one is created.
		fragview.post(new Runnable() {
			@Override
			public void run() {
				getRecSts();
				getTypes();
				getHotSts();
			}
		});

	}

	/**
	 * On success the parsed types are appended to mSttList and the current group of six buttons is
	 * drawn. A failure only goes to the base callback, so mSttList stays empty and onStart asks
	 * again after the next stop.
	 */
	private void getTypes() {
		mHttp.getStoryTypes(1, 0, false, 2, new HttpCallBack() {

			@Override
			public void onSuccess(String json) {
				jsonToStoryType(json);
				setStoryTypes();
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
			}
		});
	}

	// 设置推荐轮播点的样式
	private void setRecPage(int curPage) {
		// The empty check prevents a modulo by zero before the recommended stories arrive. The
		// modulo maps the pager position onto a dot: with 4 pictures, position 6 selects dot 2.
		// There is one dot per page, because setRecommendSts adds them in pairs.
		if (viewList.size() != 0) {
			int position = curPage % viewList.size();
			for (int i = 0; i < llPoints.getChildCount(); i++) {
				if (i != position) {
					llPoints.getChildAt(i).setBackgroundResource(
							R.drawable.nethome_gg_normal);
				} else {
					llPoints.getChildAt(i).setBackgroundResource(
							R.drawable.nethome_gg_selected);
				}
			}
		}
	}

	/**
	 * Gets the rec sts.
	 */
	private void getRecSts() {
		// The parsed list is stored before the carousel is built, so a non-null mRecSts tells
		// onStart that this list has arrived.
		mHttp.getRecommendStList(1, 6, 2, new HttpCallBack() {

			@Override
			public void onSuccess(String json) {
				mRecSts = Story.jsonToListObj(json);
				setRecommendSts();
			}
		});
	}

	/**
	 * Gets the hot sts.
	 */
	private void getHotSts() {
		// As with the recommended list, a non-null mHotSts marks the hot list as received for
		// onStart.
		mHttp.getHotStList(1, 6, 2, new HttpCallBack() {

			@Override
			public void onSuccess(String json) {
				mHotSts = Story.jsonToListObj(json);
				setHotSts();
			}
		});
	}

	/**
	 * A null type does nothing. The type named "套书" opens serialbookFrag. Any other type first
	 * stores its id in Constants.STORY_TYPE_ID_tobookchoice and then posts the switch to
	 * bookchoiceFrag.
	 */
	private void goToBookChoiceActivity(StoryType st) {
		if (st != null) {
			if (st.getTypeName().equals("套书")) {
				EventBus.getDefault().post(
						new IntentEventFrag("nethomeFrag", new serialbookFrag()));
			} else {
				Constants.STORY_TYPE_ID_tobookchoice = st.getTypeId();
				EventBus.getDefault().post(
						new IntentEventFrag("nethomeFrag", new bookchoiceFrag()));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nethome_btn_close:
			EventBus.getDefault().post(new IntentEventFrag(1, "return"));
			break;
		case R.id.nethome_btn_refresh:
			// Refresh does nothing until the types have loaded.
			if (mSttList.size() != 0) {
				refreshTypes();
			}
			break;
		case R.id.nethome_btn_classify_1:
			// Button n opens mSttList.get(start + n - 1): on the second group start is 6, so
			// button 3 opens index 8. canClick stays false until setStoryTypes has drawn the
			// buttons at least once.
			if (mSttList.size() != 0 && canClick) {
				if (NetTool.getInstance().isNetworkAvailable()) {
					goToBookChoiceActivity(mSttList.get(start + 0));
				}
			}
			break;
		case R.id.nethome_btn_classify_2:
			if (mSttList.size() != 0 && canClick) {
				if (NetTool.getInstance().isNetworkAvailable()) {
					goToBookChoiceActivity(mSttList.get(start + 1));
				}
			}
			break;
		case R.id.nethome_btn_classify_3:
			if (mSttList.size() != 0 && canClick) {
				if (NetTool.getInstance().isNetworkAvailable()) {
					goToBookChoiceActivity(mSttList.get(start + 2));
				}

			}
			break;
		case R.id.nethome_btn_classify_4:
			if (mSttList.size() != 0 && canClick) {
				if (NetTool.getInstance().isNetworkAvailable()) {
					goToBookChoiceActivity(mSttList.get(start + 3));
				}

			}
			break;
		case R.id.nethome_btn_classify_5:
			if (mSttList.size() != 0 && canClick) {
				if (NetTool.getInstance().isNetworkAvailable()) {
					goToBookChoiceActivity(mSttList.get(start + 4));
				}

			}
			break;
		case R.id.nethome_btn_classify_6:
			if (mSttList.size() != 0 && canClick) {
				if (NetTool.getInstance().isNetworkAvailable()) {
					goToBookChoiceActivity(mSttList.get(start + 5));
				}
			}
			break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The first requests come from the runnable posted in initview, so this branch runs only
		// after onStop. A list that is still null, or an empty type list, means that response
		// never came.
		if (stopped) {
			stopped = false;
			if (mRecSts == null) {
				getRecSts();
			}
			if (mSttList.isEmpty()) {
				getTypes();
			}
			if (mHotSts == null) {
				getHotSts();
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Pending HTTP requests and image loads are cancelled when the fragment stops, so their
		// callbacks do not touch views after it leaves the screen; onStart asks again for the
		// lists that had not come.
		stopped = true;
		mHttp.cancelallurl();
		// mkblist gathers the URLs from the carousel, the hot row and the type buttons, so all the
		// image loads this screen started are cancelled.
		for (String tempurl : mkblist) {
			mKb.cancle(tempurl);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v(Tag, "nethome   onDestroy");
	}

	/**
	 * Sets the recommend sts.
	 */
	private void setRecommendSts() {
		// Each story adds one picture page and one dot together. This keeps the dot count equal to
		// the page count, which setRecPage relies on. Tapping a picture opens that story's
		// details.
		if (mRecSts != null) {
			for (final Story st : mRecSts) {
				ImageView iv = new ImageView(getActivity());
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				mKb.display(iv, st.getIconPath());
				mkblist.add(st.getIconPath());
				ImageView ivPoint = new ImageView(getActivity());
				ivPoint.setBackgroundResource(R.drawable.nethome_gg_normal);
				llPoints.addView(ivPoint);
				viewList.add(iv);
				iv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						goToStoryDetailActivity(st);
					}
				});

			}

			// With zero or one picture the carousel does not cycle. Otherwise it cycles and starts
			// at item 0. setRecPage(0) then highlights the first dot.
			if (viewList.size() <= 1) {
				vpRecStory.setCycle(false);
				vpRecStory.setAdapter(new CyclePageAdapter(viewList));
			} else {
				vpRecStory.setCycle(true);
				vpRecStory.setAdapter(new CyclePageAdapter(viewList));
				vpRecStory.setCurrentItem(0);
			}
			setRecPage(0);
		}

	}

	/**
	 * Sets the hot sts.
	 */
	private void setHotSts() {
		// Sizes are scaled from a 1024x600 design. On a 2048x1200 screen, a tile is 2048*105/1024
		// = 210 px wide and 1200*85/600 = 170 px tall. The same LayoutParams object is used for
		// every tile.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mWidth * 105 / 1024, mHeight * 85
				/ 600);
		if (mHotSts != null) {
			for (final Story st : mHotSts) {
				FrameLayout fl = new FrameLayout(getActivity());

				lp.leftMargin = mWidth * 2 / 1024;
				fl.setLayoutParams(lp);
				ImageView iv = new ImageView(getActivity());
				iv.setPadding(2, 2, 2, 2);
				fl.setTag(st);
				fl.setBackgroundResource(R.drawable.slt_item_child_bg);
				mKb.display(iv, st.getIconPath(), mWidth * 400 / 1024, mHeight * 400 / 600);
				mkblist.add(st.getIconPath());
				fl.addView(iv);
				ImageView ivfree = new ImageView(getActivity());
				// The badge is a square one third of the tile height, using integer division. On a
				// 1200 px tall screen that is 170/3 = 56 px. It is added with klts_xmbq1 only when
				// the story's price is zero.
				FrameLayout.LayoutParams ivfree_layoutParams = new FrameLayout.LayoutParams(
						mHeight * 85 / 600/3, mHeight * 85 / 600/3);
				ivfree_layoutParams.topMargin = 18;
				ivfree_layoutParams.leftMargin = 18;
				ivfree_layoutParams.rightMargin = 8;
				ivfree_layoutParams.bottomMargin = 8;
				if (st.getPayMents().doubleValue() == 0.0) {
					ivfree.setImageResource(R.drawable.klts_xmbq1);
					fl.addView(ivfree, ivfree_layoutParams);
				}
				// Any classify with id "4" switches the badge to klts_xm. The badge is removed
				// before it is added again, because addView throws when the view already has a
				// parent, as it does when the price is also zero.
				List<Classify> cf = st.getsCfs();
				for (Classify tm : cf) {
					if (tm.getClassifyId().equals("4")) {
						ivfree.setImageResource(R.drawable.klts_xm);
						fl.removeView(ivfree);
						fl.addView(ivfree, ivfree_layoutParams);
					}
				}
				llHotSts.addView(fl);
				fl.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						goToStoryDetailActivity(st);
					}
				});
			}
		}
	}

	private void refreshTypes() {
		// Moves forward by six while types remain past limit, and otherwise wraps to the start.
		// With 14 types, start goes 0 → 6 → 12 → 0 (limit 6, 12, 18; 18 is not below 14).
		if (limit < mSttList.size()) {
			start += 6;
			limit += 6;
		} else {
			start = 0;
			limit = 6;
		}
		setStoryTypes();
	}

	private void setStoryTypes() {
		// Clicks are disabled while the buttons are redrawn and enabled afterwards, even when no
		// types are loaded. Slot n shows only when size >= start + n. With 14 types and start 12,
		// only buttons 1 and 2 show. Empty slots 1–4 become INVISIBLE and keep their space, while
		// slots 5–6 become GONE.
		canClick = false;
		if (mSttList != null && mSttList.size() > 0) {
			if (mSttList.size() >= start + 1) {
				mKb.display(btnType_1, mSttList.get(start + 0).getTypePath());
				mkblist.add(mSttList.get(start + 0).getTypePath());
				btnType_1.setVisibility(View.VISIBLE);
			} else {
				btnType_1.setVisibility(View.INVISIBLE);
			}

			if (mSttList.size() >= start + 2) {
				mKb.display(btnType_2, mSttList.get(start + 1).getTypePath());
				mkblist.add(mSttList.get(start + 1).getTypePath());
				btnType_2.setVisibility(View.VISIBLE);
			} else {
				btnType_2.setImageBitmap(null);
				btnType_2.setVisibility(View.INVISIBLE);
			}

			if (mSttList.size() >= start + 3) {
				mKb.display(btnType_3, mSttList.get(start + 2).getTypePath());
				mkblist.add(mSttList.get(start + 2).getTypePath());
				btnType_3.setVisibility(View.VISIBLE);
			} else {
				btnType_3.setImageBitmap(null);
				btnType_3.setVisibility(View.INVISIBLE);
			}

			if (mSttList.size() >= start + 4) {
				mKb.display(btnType_4, mSttList.get(start + 3).getTypePath());
				mkblist.add(mSttList.get(start + 3).getTypePath());
				btnType_4.setVisibility(View.VISIBLE);
			} else {
				btnType_4.setImageBitmap(null);
				btnType_4.setVisibility(View.INVISIBLE);
			}

			if (mSttList.size() >= start + 5) {
				mKb.display(btnType_5, mSttList.get(start + 4).getTypePath());
				mkblist.add(mSttList.get(start + 4).getTypePath());
				btnType_5.setVisibility(View.VISIBLE);
			} else {
				btnType_5.setImageBitmap(null);
				btnType_5.setVisibility(View.GONE);
			}

			if (mSttList.size() >= start + 6) {
				mKb.display(btnType_6, mSttList.get(start + 5).getTypePath());
				mkblist.add(mSttList.get(start + 5).getTypePath());
				btnType_6.setVisibility(View.VISIBLE);
			} else {
				btnType_6.setImageBitmap(null);
				btnType_6.setVisibility(View.GONE);
			}

		}
		canClick = true;
	}

	private void goToStoryDetailActivity(final Story st) {
		// The story id goes through the static Constants.story_id_tofrag and is set before the
		// switch to bookdetailFrag is posted.
		Constants.story_id_tofrag = st.getStoryId();
		EventBus.getDefault().post(
				new IntentEventFrag(this.getClass().getSimpleName(),
						new bookdetailFrag()));
	}

	/**
	 * Json to story type.
	 *
	 * @param json
	 *            the json
	 */
	private void jsonToStoryType(String json) {
		// The whole response is URL-decoded as UTF-8 before parsing. Types are added only when
		// code is "200", and each path is prefixed with Constants.HTTP_FILES_URL. Entries are
		// appended, not replaced. A JSONException is printed and leaves whatever was parsed before
		// it.
		String encodeJson = null;
		try {
			encodeJson = URLDecoder.decode(json, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		JSONObject jObj;
		try {
			jObj = new JSONObject(encodeJson);
			if (jObj.getString("code").equals("200")) {
				JSONArray jArray = jObj.getJSONObject("result").getJSONArray(
						"classifys");
				if (jArray != null) {
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject atObj = jArray.getJSONObject(i);
						if (atObj != null) {
							StoryType st = new StoryType();
							st.setTypeId(atObj.getString("classifyID"));
							st.setTypeName(atObj.getString("classifyName"));
							st.setTypePath(Constants.HTTP_FILES_URL
									+ atObj.getString("classifyPath"));
							mSttList.add(st);
						}
					}
				}
			}
			// The refresh button is made visible only when there are more types than one group of
			// six.
			if (mSttList.size() > 6) {
				getActivity().findViewById(R.id.nethome_btn_refresh)
						.setVisibility(View.VISIBLE);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
