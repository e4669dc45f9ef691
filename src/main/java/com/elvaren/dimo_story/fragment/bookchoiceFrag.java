/*
 * Shows one server page of up to eight stories of a fixed type, in two rows of four. The user can
 * filter by five server-labelled colour buttons or by three age buttons. The fields start, limit,
 * mLabelID and ageGroup are shared state that every getTypeStorys request reads. Clicking a label
 * resets that state, the age buttons change only ageGroup, and the arrow buttons move start. Each
 * story-list response rebuilds the grid through setStGridView, which reuses cached cell views by
 * position. Navigation goes out through EventBus: tapping a book stores its id in Constants and
 * asks for bookdetailFrag, and close posts command 1 "return".
 */
package com.elvaren.dimo_story.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.ypy.eventbus.EventBus;
import com.zdimo_story.R;
import com.elvaren.dimo_story.BaseFragment;
import com.elvaren.dimo_story.Constants;
import com.elvaren.dimo_story.bean.Classify;
import com.elvaren.dimo_story.bean.Story;
import com.elvaren.dimo_story.bean.StoryMark;
import com.elvaren.dimo_story.event.IntentEventFrag;
import com.elvaren.dimo_story.view.ClipButton;
import com.elvaren.dimo_story.view.ProgressImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * 图画书树碰 ClassName: bookchoiceFrag <br/>
 * 
 */
public class bookchoiceFrag extends BaseFragment implements View.OnClickListener {

	private List<StoryMark> mMarkList;

	private String mTypeId;

	private ImageView viewRoot;

	private FrameLayout flColors_1, flColors_2;

	private ClipButton btnBlue, btnGreen, btnPinkL, btnRed, btnPurple, btnYellow;
	
	private Button btnAgeOne, btnAgeTwo, btnAgeThree;

	private List<Story> stList;

	/**
	 * Set from each story-list response. total bounds paging in nextPage.
	 */
	private int count = 0, total = 0, pageCount = 0;
	
	private LinearLayout llFirst, llSecond;
	
	private LinearLayout llIcons;
	
	private Bitmap bmIcons;
	
	/**
	 * Grid cell views keyed by position 0 to 7, kept across page loads so each position reuses its
	 * view.
	 */
	private Map<Integer, View> stBookViewMap;

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (bmIcons != null && !bmIcons.isRecycled()) {
			bmIcons.recycle();
		}
	}

	public void initData() {
		
		// mTypeId must be set before the two requests below, which both send it. stBookViewMap
		// must exist before the first list response draws the grid. The requests go once the
		// switch of screens is done, after the screen left behind has cancelled its own.
		mTypeId = Constants.STORY_TYPE_ID_tobookchoice;
		
		stBookViewMap = new HashMap<Integer, View>();
		llFirst.post(new Runnable() {
			@Override
			public void run() {
				getTypeStorys();
				getTypeLabels();
			}
		});
		
		//当前界面
		Constants.CurrentFrag = getClass().getSimpleName();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragview = inflater.inflate(R.layout.aty_bookchoice, container, false);
		initview(fragview);

		return fragview;
	}

	private void initview(View fragview) {
		initWidget(fragview);
		initData();
	}

	public void initWidget(View fragview) {

		viewRoot = (ImageView) fragview.findViewById(R.id.bc_view_root);
		viewRoot.setBackgroundResource(R.drawable.bookchoice_bg);

		flColors_1 = (FrameLayout) fragview.findViewById(R.id.bookchoice_fl_colors_1);
		flColors_2 = (FrameLayout) fragview.findViewById(R.id.bookchoice_fl_colors_2);

		btnBlue = (ClipButton) fragview.findViewById(R.id.bookchoice_blue);
		btnBlue.setOnClickListener(this);
		btnGreen = (ClipButton) fragview.findViewById(R.id.bookchoice_green);
		btnGreen.setOnClickListener(this);
		btnPinkL = (ClipButton) fragview.findViewById(R.id.bookchoice_pink_l);
		btnPinkL.setOnClickListener(this);
		btnRed = (ClipButton) fragview.findViewById(R.id.bookchoice_red);
		btnRed.setOnClickListener(this);
		btnPurple = (ClipButton) fragview.findViewById(R.id.bookchoice_purple);
		btnPurple.setOnClickListener(this);
		btnYellow = (ClipButton) fragview.findViewById(R.id.bookchoice_yellow);
		btnYellow.setOnClickListener(this);

		fragview.findViewById(R.id.bookchoice_btn_close).setOnClickListener(this);
		fragview.findViewById(R.id.bookchoice_btn_left).setOnClickListener(this);
		fragview.findViewById(R.id.bookchoice_btn_right).setOnClickListener(this);

		btnAgeOne = (Button) fragview.findViewById(R.id.bookchoice_btn_age_one);
		btnAgeOne.setOnClickListener(this);
		btnAgeTwo = (Button) fragview.findViewById(R.id.bookchoice_btn_age_two);
		btnAgeTwo.setOnClickListener(this);
		btnAgeThree = (Button) fragview.findViewById(R.id.bookchoice_btn_age_three);
		btnAgeThree.setOnClickListener(this);
		
		llFirst = (LinearLayout) fragview.findViewById(R.id.bookchoice_ll_first);
		llSecond = (LinearLayout) fragview.findViewById(R.id.bookchoice_ll_second);
		
		llIcons = (LinearLayout) fragview.findViewById(R.id.ll_icons);
		
		// setLabelsView has no case that sets btnBlue. It keeps this fixed text and carries no
		// tag, so clicking it passes null to getMarkStory and clears the label filter.
		btnBlue.setText("所\n有");
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.bookchoice_pink_l:
		case R.id.bookchoice_purple:
		case R.id.bookchoice_blue:
			
			// Removing and re-adding the clicked button makes it the last child of its
			// FrameLayout, so it draws above the other buttons there.
			flColors_1.removeView(v);
			flColors_1.addView(v);
			// The tag is the StoryMark that setLabelsView attached, or null if no label came for
			// this button.
			getMarkStory((StoryMark) v.getTag());
			break;
			
		case R.id.bookchoice_red:
		case R.id.bookchoice_yellow:
		case R.id.bookchoice_green:
			
			flColors_2.removeView(v);
			flColors_2.addView(v);
			getMarkStory((StoryMark) v.getTag());
			break;

		case R.id.bookchoice_btn_left:
			
			prePage();
			break;
			
		case R.id.bookchoice_btn_right:
			
			nextPage();
			break;
			
		case R.id.bookchoice_btn_age_one:
			
			getAgeGroup("1");
			break;
			
		case R.id.bookchoice_btn_age_two:
			
			getAgeGroup("2");
			break;
			
		case R.id.bookchoice_btn_age_three:
			
			getAgeGroup("3");
			break;
			
		case R.id.bookchoice_btn_close:
			//返回到树碰主界面
	        EventBus.getDefault().post(new IntentEventFrag(1, "return"));
			break;
			
		default:
			break;
		}

	}
	
	private String ageGroup = "";
	
	/**
	 * start and the label filter are kept. On the page at start 9, choosing age 2 requests start 9
	 * with age 2.
	 */
	private void getAgeGroup(String age) {
		ageGroup = age;
		getTypeStorys();
	}

	private void nextPage() {

		// Pages move 8 at a time from start 1. With total 20: 1 -> 9 -> 17, then 17+8 > 20 stops;
		// with total 9 the ninth story gets its page. Back from 9 gives 1; from 1, 1-8 <= 0 stops.
		if (start + 8 > total) {
			ViewInject.toast(getActivity(), "已是最后一页!");
		} else {
			start += 8;
			getTypeStorys();
		}
	}

	private void prePage() {
		if (start - 8 <= 0) {
			ViewInject.toast(getActivity(), "已是第一页!");
		} else {
			start -= 8;
			getTypeStorys();
		}
	}



	private void getTypeStorys() {
		
		// Every request sends the current start, limit, label id and age group, so the last page
		// and filters set always apply together.
		mHttp.getStoryList(start, limit, 2, mTypeId, mLabelID, 0, ageGroup, new HttpCallBack() {

			@Override
			public void onSuccess(String json) {

				String encodeJson = null;

				try {
					// The story list is URL-decoded as UTF-8 before parsing. The label response is
					// parsed as it arrives.
					encodeJson = URLDecoder.decode(json, "utf-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}

				try {
					JSONObject jObj = new JSONObject(encodeJson);
					String code = jObj.getString("code");

					// Code 200 replaces the list and counts, and 404 empties them. Any other code,
					// or a JSON error, leaves the previous list, and the grid is redrawn from
					// stList in every case.
					if (code.equals("200")) {

						JSONObject resultObj = jObj.getJSONObject("result");
						pageCount = resultObj.getInt("count");
						total = resultObj.getInt("total");
						stList = Story.jObjToListObj(resultObj);

					} else if (code.equals("404")) {

						pageCount = 0;
						total = 0;
						// stList is still null before the first successful response.
						if (stList != null) {
							stList.clear();
						}

					}
				} catch (JSONException e) {

					e.printStackTrace();
				}

				setStGridView();
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				// Failure only defers to the base callback, so the grid keeps its last contents.
				super.onFailure(errorNo, strMsg);
			}
		});
	}

	
	private void getTypeLabels() {

		mHttp.getLabelByType(mTypeId, new HttpCallBack() {

			@Override
			public void onSuccess(String json) {

				try {
					JSONObject jObj = new JSONObject(json);
					String code = jObj.getString("code");

					if (code.equals("200")) {

						JSONArray jArray = jObj.getJSONObject("result").getJSONArray("labels");
						if (jArray != null) {
							mMarkList = StoryMark.jarryToList(jArray);
							setLabelsView();
						}
					}
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
		});
	}

	private void setLabelsView() {
		if (mMarkList != null && mMarkList.size() > 0) {
			for (StoryMark sm : mMarkList) {
				// Mark types 1 to 5 map to red, green, yellow, pink and purple, and other types
				// are skipped. A button with no matching label keeps its earlier text and tag.
				switch (sm.getMarkType()) {
				case 1:
					// Labels longer than one character split into two lines at length/2. For
					// example, ABCDE gives AB over CDE, and ABCD gives AB over CD.
					if (sm.getMarkStr().length() > 1) {
						String a = sm.getMarkStr();
						btnRed.setText(a.substring(0, a.length()/2));
						btnRed.append("\n" + a.substring(a.length()/2, a.length()));
					} else {
						btnRed.setText(sm.getMarkStr());
					}
					btnRed.setTag(sm);
					break;
				case 2:
					if (sm.getMarkStr().length() > 1) {
						String a = sm.getMarkStr();
						btnGreen.setText(a.substring(0, a.length()/2));
						btnGreen.append("\n" + a.substring(a.length()/2, a.length()));
					} else {
						btnGreen.setText(sm.getMarkStr());
					}
					btnGreen.setTag(sm);
					break;
				case 3:
					if (sm.getMarkStr().length() > 1) {
						String a = sm.getMarkStr();
						btnYellow.setText(a.substring(0, a.length()/2));
						btnYellow.append("\n" + a.substring(a.length()/2, a.length()));
					} else {
						btnYellow.setText(sm.getMarkStr());
					}
					btnYellow.setTag(sm);
					break;
				case 4:
					if (sm.getMarkStr().length() > 1) {
						String a = sm.getMarkStr();
						btnPinkL.setText(a.substring(0, a.length()/2));
						btnPinkL.append("\n" + a.substring(a.length()/2, a.length()));
					} else {
						btnPinkL.setText(sm.getMarkStr());
					}
					btnPinkL.setTag(sm);
					break;
				case 5:
					if (sm.getMarkStr().length() > 1) {
						String a = sm.getMarkStr();
						btnPurple.setText(a.substring(0, a.length()/2));
						btnPurple.append("\n" + a.substring(a.length()/2, a.length()));
					} else {
						btnPurple.setText(sm.getMarkStr());
					}
					btnPurple.setTag(sm);
					break;

				default:
					break;
				}
			}
		}
	}

	/**
	 * Shows a transparent placeholder while loading or on failure, caches in memory and on disk,
	 * and fades in over 500 ms.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_transparent)
			.showImageOnFail(R.drawable.icon_transparent).cacheInMemory(true).cacheOnDisk(true)
			.displayer(new FadeInBitmapDisplayer(500)).build();

	@Override
	public void onStop() {
		super.onStop();
		// Leaving the screen cancels every outstanding request through mHttp and stops
		// ImageLoader's tasks.
		mHttp.cancelallurl();
		ImageLoader.getInstance().stop();
	}

	/**
	 * start is the 1-based position of the page's first story. limit is the page size and matches
	 * the step of 8 in nextPage and prePage and the eight grid cells.
	 */
	private int start = 1;

	private int limit = 8;

	/**
	 * An empty string means no label filter.
	 */
	private String mLabelID = "";

	private void getMarkStory(StoryMark sm) {
		
		ageGroup = "";
		start = 1;
		limit =  8;
		
		// A null mark and mark type 0 both count as no label.
		if (sm != null && sm.getMarkType() != 0) {
			mLabelID = sm.getMarkId();
		} else {
			mLabelID = "";
		}
		getTypeStorys();
	}

	private void setStGridView() {
		// Both rows are emptied first so reused views detach before being re-added. Cells past the
		// new list size stay in the map but are not shown.
		llFirst.removeAllViews();
		llSecond.removeAllViews();
		
		if (stList != null && stList.size() > 0) {
			
			for (int i = 0; i < stList.size(); i ++) {
				
				// Cell size scales from a 1920-wide design. At mWidth 1280 it is 1280*285/1920 =
				// 190 by 1280*280/1920 = 186 (integer division).
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mWidth * 285 / 1920, mWidth * 280 / 1920);
				
				View appView;
				if (stBookViewMap.containsKey(i)) {	
					
					appView = stBookViewMap.get(i);
					appView.setVisibility(View.VISIBLE);
					
				} else {	
					
					appView = new ProgressImageView(getActivity());
					appView.setBackgroundResource(R.drawable.slt_item_child_bg);
					appView.setPadding(5, 5, 5, 5);
					stBookViewMap.put(i, appView);
				}
				
				// Positions 0 to 3 fill the first row, and 4 and up fill the second. Positions 2
				// and 6 get the wider gap: at mWidth 1280, 37 instead of 18.
				if (i < 4) {
					if (i != 2) {
						lp.leftMargin = mWidth * 15 / 1024;
					} else {
						lp.leftMargin = mWidth * 30 / 1024;
					}
					llFirst.addView(appView, lp);
					
				} else {
					if (i != 6) {
						lp.leftMargin = mWidth * 15 / 1024;
					} else {
						lp.leftMargin = mWidth * 30 / 1024;
					}
					llSecond.addView(appView, lp);
				}
				setStValueForView(stList.get(i), appView);
			}
		}
		
	}
	
	private void setStValueForView(final Story st, View appGridView) {
		if (st == null || appGridView == null) {
			return;
		}
		ProgressImageView pvIcon = (ProgressImageView) appGridView;
		ImageLoader.getInstance().displayImage(st.getIconPath(), pvIcon.getAnimImageView(), options);
		// The badge is cleared first because views are reused, and a previous story's badge would
		// otherwise remain. A payment of 0 sets klts_xmbq1, and any classify id "4" then replaces
		// it with klts_xm.
		pvIcon.getMyImageViewWithfreelogo().setImageResource(0);
		if (st.getPayMents().doubleValue() == 0.0) {
			pvIcon.getMyImageViewWithfreelogo().setImageResource(R.drawable.klts_xmbq1);
		}
		List<Classify> cf = st.getsCfs();
		for (Classify tm : cf) {
			if (tm.getClassifyId().equals("4")) {
				pvIcon.getMyImageViewWithfreelogo().setImageResource(R.drawable.klts_xm);
				break;
			}
		}
		pvIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The story id goes through the static field, set before the event is posted.
				Constants.story_id_tofrag = st.getStoryId();
		        
				EventBus.getDefault().post(new IntentEventFrag("bookchoiceFrag", new bookdetailFrag()));
				
			}
		});
	}

}
