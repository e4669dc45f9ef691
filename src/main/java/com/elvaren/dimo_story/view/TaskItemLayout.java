/*
 * Container for one item on the main screen, holding a picture and an unread badge placed near its
 * bottom centre. The physical screen size is read once in each constructor, and initData must run
 * before initView because every size and margin is a fraction of that screen scaled from a
 * 1024x600 reference. setTask shows the badge and loads the picture through KJBitmap only for a
 * task whose state is 0.
 */
package com.elvaren.dimo_story.view;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zdimo_story.R;
import com.elvaren.dimo_story.bean.Task;

import org.kymjs.kjframe.KJBitmap;

/**
 * 应用主界面 单个item容器
 * 
 *
 */
public class TaskItemLayout extends FrameLayout implements View.OnClickListener {
	int mWidth;
	int mHeight;
	private ImageView mPicView;
	private ImageView mRemindView;

	public TaskItemLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initData(context);
		initView(context);
	}

	public TaskItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
		initView(context);
	}

	public TaskItemLayout(Context context) {
		super(context);
		initData(context);
		initView(context);
	}

	private void initData(Context context) {
		WindowManager mWindow = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// 得到当前屏幕的尺寸
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			Display display = mWindow.getDefaultDisplay();
			Point point = new Point();
			display.getRealSize(point);
			mWidth = point.x;
			mHeight = point.y;
		} else {
			DisplayMetrics metric = new DisplayMetrics();
			mWindow.getDefaultDisplay().getMetrics(metric);
			mWidth = metric.widthPixels;
			mHeight = metric.heightPixels;
		}
	}

	public View getPicView() {
		return mPicView;
	}

	private void initView(Context context) {

		// The picture is 110/1024 of the width and 110/600 of the height, e.g. a 2048x1200 screen
		// gives 220x220 px.
		LayoutParams flpPic = new LayoutParams(mWidth * 110 / 1024, mHeight * 110 / 600);
		LayoutParams flpRemind = new LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		flpRemind.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		flpRemind.bottomMargin = mHeight * 40 / 600;
		flpPic.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		flpPic.bottomMargin = mHeight * 32 / 600;
		flpPic.rightMargin = mWidth * 5 / 1024;

		// 图片
		mPicView = new ImageView(context);
		// 未读提醒
		mRemindView = new ImageView(context);
		// INVISIBLE hides the badge but keeps its space in the layout.
		mRemindView.setVisibility(View.INVISIBLE);
		mRemindView.setBackgroundResource(R.drawable.task_remind);

		addView(mPicView, flpPic);
		addView(mRemindView, flpRemind);
	}

	/**
	 * 通过工单来初始化数据
	 * 
	 * @param ta
	 */
	@SuppressWarnings("deprecation")
	public void setTask(Task ta) {
		// 如果消息未阅读，显示提示图标
		if (ta == null) {
			return;// 缺陷防止空指针异常
		}
		// Any state other than 0 leaves both views untouched, so a reused item keeps its earlier
		// badge and picture.
		if (ta.getState() == 0) {
			mRemindView.setVisibility(View.VISIBLE);

			// 加载图片
			KJBitmap mKb = new KJBitmap();
			mKb.display(mPicView, ta.getPicPath());
		}
	}

	@Override
	public void onClick(View v) {
	}

}
