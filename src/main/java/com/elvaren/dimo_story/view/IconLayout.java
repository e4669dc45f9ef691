/*
 * A bookshelf icon tile that extends ProgressImageView, shows a story's cover in the inherited
 * myImageView, and adds a hidden delete button at the top. setDetail or setDetailbynew binds a
 * Story and loads its icon through KJBitmap or Universal Image Loader. showDelState reveals the
 * button and starts a shake animation; hideDelState and reset undo that. Tapping the button
 * removes the story's database rows and files, then notifies the OnDelListener. A click listener
 * set from outside is kept in a private field, and onClick forwards ImageView clicks to it.
 */
package com.elvaren.dimo_story.view;

import android.app.Activity;
import android.content.Context;
import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.zdimo_story.R;
import com.elvaren.dimo_story.bean.Story;
import com.elvaren.dimo_story.db.DaoHelper;
import com.elvaren.dimo_story.utils.FileUtil;

import java.io.File;
import java.util.List;

import org.kymjs.kjframe.KJBitmap;

public class IconLayout extends ProgressImageView implements View.OnClickListener,
		View.OnLongClickListener {

	private Button mBtnDel;
	private Story mst;
	private KJBitmap mKb;
	private Activity mAty;
	Animation shake;
	/**
	 * Static and shared by all instances; initView sets it from the delete button's width before
	 * the button has been laid out.
	 */
	public static int width = 0;
	
	/**
	 * Used by setDetailbynew: a transparent placeholder while loading and on failure, memory and
	 * disk caching, and a 500 ms fade-in.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.icon_transparent)
			.showImageOnFail(R.drawable.icon_transparent).cacheInMemory(true)
			.cacheOnDisk(true).displayer(new FadeInBitmapDisplayer(500))// 设置淡入动画
			.build();

	public IconLayout(Context context) {
		super(context);
		initData();
		initView(context);
	}

	public IconLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData();
		initView(context);
	}

	private void initData() {
		mKb = new KJBitmap();
	}

	private void initView(Context context) {
		mBtnDel = new Button(context);
		FrameLayout.LayoutParams btnLp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		btnLp.gravity = Gravity.TOP;
		mBtnDel.setVisibility(View.INVISIBLE);
		// The drawable set on the next line immediately replaces this colour.
		mBtnDel.setBackgroundColor(0x0000);
		mBtnDel.setBackgroundResource(R.drawable.slt_btn_bookrack_del);
		mBtnDel.setOnClickListener(this);
		addView(mBtnDel, btnLp);

		shake = AnimationUtils.loadAnimation(context, R.anim.anim_shake);
		width = mBtnDel.getWidth();
	}

	/**
	 * The width and height parameters hide the static width field and are used only to size the
	 * KJBitmap load.
	 */
	public void setDetail(Story ast, Activity aAty, int width, int height) {
		mAty = aAty;
		// A null ast keeps the previous story and image but still replaces mAty.
		if (ast != null) {
			mst = ast;
			myImageView.setPadding(7, 7, 13, 12);
			myImageView.setBackgroundResource(R.drawable.slt_item_child_bg);
			mKb.display(myImageView, ast.getIconPath(), width, height);
		}
	}
	
	/**
	 * Same as setDetail, but loads through the ImageLoader singleton with options, so width and
	 * height go unused.
	 */
	public void setDetailbynew(Story ast, Activity aAty, int width, int height) {
		mAty = aAty;
		if (ast != null) {
			mst = ast;
			myImageView.setPadding(7, 7, 13, 12);
			myImageView.setBackgroundResource(R.drawable.slt_item_child_bg);
			ImageLoader.getInstance().displayImage(ast.getIconPath(),
					myImageView, options);
		}
	}

	public ImageView getIconView() {
		return myImageView;
	}

	@Override
	public void onClick(View v) {
		// Any Button click is treated as a delete, since mBtnDel is the Button this registers
		// itself on.
		if (v instanceof Button) {
			delStory();
		} else if (v instanceof ImageView && mListener != null) {
			mListener.onClick(v);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Returns false so long-presses are not consumed.
		return false;
	}

	/**
	 * 重置ImageView与icon
	 */
	public void reset() {
		myImageView.setImageBitmap(null);
		mBtnDel.setVisibility(INVISIBLE);

		// Stops the shake that showDelState started.
		clearAnimation();
	}

	public void showDelState() {
		// With no story bound there is nothing to delete, so the button stays hidden.
		if (mst != null) {
			mBtnDel.setVisibility(VISIBLE);
			startShake();
		}
	}

	public void hideDelState() {
		mBtnDel.setVisibility(INVISIBLE);
		clearAnimation();
	}

	private void delStory() {
		if (mst != null) {
			// The value "1" marks a serial book: every stored row with the same serialbooksID and
			// userId is removed, along with each row's resource file.
			if (mst.getIsserialbooks().equals("1")) {
				String where = "serialbooksID= " + sqlLiteral(mst.getSerialbooksID())
						+ " and userId =" + sqlLiteral(mst.getUserId());
				// Rows are fetched before deleting so their file paths can still be read
				// afterwards.
				List<Story> StList = (List<Story>) DaoHelper.getInstance().queryByConditions(
						where, Story.class);
				for (Story sy : StList) {
					String where1 = "serialbooksID = "
							+ sqlLiteral(sy.getSerialbooksID()) + " and userId = "
							+ sqlLiteral(sy.getUserId());
					DaoHelper.getInstance().delete(Story.class, where1);
					if (!TextUtils.isEmpty(sy.getResFilePath())) {
						FileUtil.deleteFile(new File(sy.getResFilePath()));
					}
				}
				if (mDelListener != null) {
					mDelListener.onDel();
				}
			} else {
				// For a single story, only this user's row is removed, and then the code checks
				// whether any other row still refers to the storyId.
				String where = "storyId = " + sqlLiteral(mst.getStoryId())
						+ " and userId = " + sqlLiteral(mst.getUserId());
				DaoHelper.getInstance().delete(Story.class, where);

				// Files are only removed when no other user still has this story
				String where1 = "storyId = " + sqlLiteral(mst.getStoryId());
				List<Story> dbStList = (List<Story>) DaoHelper.getInstance()
						.queryByConditions(where1, Story.class);
				File f = null;
				if (!TextUtils.isEmpty(mst.getResFilePath())) {
					f = new File(mst.getResFilePath());
					// size() < 1 means no row for any user remains; if two users shared the story
					// and one deletes it, the other's row keeps the files on disk.
					if (f.exists() && dbStList.size() < 1) {
						FileUtil.deleteFile(f);
					}
				}
				if (!TextUtils.isEmpty(mst.getZipFilePath())) {
					f = new File(mst.getZipFilePath());
					if (f.exists() && dbStList.size() < 1) {
						FileUtil.deleteFile(f);
					}
				}
				if (mDelListener != null) {
					mDelListener.onDel();
				}
			}
		}
	}

	/**
	 * Quotes the value with SQLite escaping; String.valueOf turns null into the text null, so it
	 * is quoted rather than matched as SQL NULL.
	 */
	private static String sqlLiteral(Object value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	private void startShake() {
		shake.reset();
		// setFillAfter keeps the shake's last frame after it ends, until clearAnimation runs.
		shake.setFillAfter(true);
		startAnimation(shake);

	}

	private View.OnClickListener mListener;

	/**
	 * Overrides without calling super, so the view itself gets no click listener; the stored one
	 * runs only through onClick.
	 */
	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		mListener = listener;
	}

	private OnDelListener mDelListener;

	public void setOnDelListener(OnDelListener listener) {
		mDelListener = listener;
	}

	public interface OnDelListener {
		void onDel();
	}
}
