package com.elvaren.dimo_story.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ypy.eventbus.EventBus;
import com.zdimo_story.R;
import com.elvaren.dimo_story.BaseFragment;
import com.elvaren.dimo_story.Constants;
import com.elvaren.dimo_story.bean.Story;
import com.elvaren.dimo_story.db.DaoHelper;
import com.elvaren.dimo_story.event.IntentEventFrag;
import com.elvaren.dimo_story.utils.FileUtil;
import com.elvaren.dimo_story.view.IconLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.kymjs.kjframe.ui.ViewInject;

/**
 * 套书书架: the stories of one downloaded set (Bundle "serialbookID"), shown as icons with
 * names. A story opens the reader; the set's own row is the shelf's icon and is not listed.
 */
public class serialbooksrackFrag extends BaseFragment implements OnClickListener {

	private String serialbookID;
	private List<Story> mStList = new ArrayList<Story>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragview = inflater.inflate(R.layout.serialbooksrack, container, false);
		initview(fragview);
		return fragview;
	}

	private void initview(View fragview) {
		Constants.CurrentFrag = this.getClass().getSimpleName();
		if (getArguments() != null) {
			serialbookID = getArguments().getString("serialbookID");
		}
		fragview.findViewById(R.id.sbrack_btn_close).setOnClickListener(this);
		addStoryFromDb();
		LinearLayout llIcons = (LinearLayout) fragview.findViewById(R.id.sbrack_ll_icons);
		// Icons use the shelf's size, scaled from a 1024 px reference width.
		int size = mWidth * 170 / 1024;
		for (final Story st : mStList) {
			LinearLayout item = new LinearLayout(getActivity());
			item.setOrientation(LinearLayout.VERTICAL);
			item.setGravity(Gravity.CENTER_HORIZONTAL);
			IconLayout iv = new IconLayout(getActivity());
			iv.setDetail(st, getActivity(), mWidth * 400 / 1024, mHeight * 400 / 600);
			iv.getIconView().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					openStory(st);
				}
			});
			item.addView(iv, new LinearLayout.LayoutParams(size, size));
			TextView tvName = new TextView(getActivity());
			tvName.setText(st.getStoryName());
			tvName.setTextColor(0xFFFFFFFF);
			tvName.setGravity(Gravity.CENTER);
			item.addView(tvName, new LinearLayout.LayoutParams(size,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = mWidth * 20 / 1024;
			llIcons.addView(item, lp);
		}
		if (mStList.isEmpty()) {
			fragview.findViewById(R.id.sbrack_tv_empty).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The set's stories are the user's rows with isserialbooks "0" and this serialbooksID. They
	 * are put in the order of the set row's id list (serialbookscontain); a story's id is
	 * "<serialbookID>_<id>".
	 */
	@SuppressWarnings("unchecked")
	private void addStoryFromDb() {
		if (serialbookID == null || mApp.getRuInfo() == null) {
			return;
		}
		String mailBox = mApp.getRuInfo().getMailBox();
		List<Story> dbStList = (List<Story>) DaoHelper.getInstance().queryAll(Story.class);
		String contain = "";
		if (dbStList != null) {
			for (Story st : dbStList) {
				if (serialbookID.equals(st.getSerialbooksID()) && mailBox != null
						&& mailBox.equals(st.getUserId())) {
					if ("0".equals(st.getIsserialbooks())) {
						mStList.add(st);
					} else if ("1".equals(st.getIsserialbooks()) && st.getSerialbookscontain() != null) {
						contain = st.getSerialbookscontain();
					}
				}
			}
		}
		final List<String> order = Arrays.asList(contain.split(","));
		final int prefix = serialbookID.length() + 1;
		Collections.sort(mStList, new Comparator<Story>() {
			@Override
			public int compare(Story a, Story b) {
				return order.indexOf(a.getStoryId().substring(prefix))
						- order.indexOf(b.getStoryId().substring(prefix));
			}
		});
	}

	/**
	 * The row is read again, since the set may have finished unpacking since the list was built.
	 */
	private void openStory(Story st) {
		Story dbSt = (Story) DaoHelper.getInstance().queryById(String.valueOf(st.getSid()), Story.class);
		int state = dbSt == null ? 0 : dbSt.getState();
		if (state == 3 && FileUtil.isFileExists(dbSt.getResFilePath())) {
			// The reader gets the story ID through this static field, so it is set before the
			// event is posted. This panel closes first, so it does not cover the reader.
			Constants.story_id_toreadfrag = dbSt.getStoryId();
			EventBus.getDefault().post(new IntentEventFrag(1, "return"));
			EventBus.getDefault().post(new IntentEventFrag("serialbooksrackFrag", new readFrag()));
		} else if (state == 1 || state == 2) {
			ViewInject.toast(st.getStoryName() + "  正在下载");
		} else {
			ViewInject.toast(st.getStoryName() + "  无效书籍");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sbrack_btn_close:
			EventBus.getDefault().post(new IntentEventFrag(1, "return"));
			break;
		default:
			break;
		}
	}
}
