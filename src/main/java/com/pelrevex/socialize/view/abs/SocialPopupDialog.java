/*
 * Wraps a caller's content view in a dialog that can lay a full-window curtain over that content,
 * and offers a builder for a two-area alert layout. The constructor stacks the content and the
 * curtain in one RelativeLayout, sizes the window from an optional width and height pair, and
 * starts with the curtain hidden. While the curtain is visible it swallows all touches, and the
 * Back key hides it instead of closing the dialog. AlertBuilder fills an inflated alert layout and
 * passes its root view to this constructor. AlertItemView builds single rows that callers add to
 * the builder's areas.
 */
package com.pelrevex.socialize.view.abs;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrevex.socialize.common.ResContainer;
import com.pelrevex.socialize.common.ResContainer.ResType;

public class SocialPopupDialog extends Dialog {

	public SocialPopupDialog(Context context, View contentView, int[] popupSize) {
		super(context, ResContainer.getResourceId(context, ResType.STYLE,
				"pelrevex_socialize_popup_dialog"));
		/*
		 * 建立中间变量，RelativeLayout，其中包括：1、content view，2、全屏的view，初始为INVISIBLE
		 */
		contentLayout = new RelativeLayout(context);
		contentLayout.setBackgroundDrawable(null);
		contentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		contentView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		
		// The curtain is added after the content, so it is drawn above it and gets touches first.
		contentLayout.addView(contentView);
		curtainView = View.inflate(context, ResContainer.getResourceId(context,
				ResType.LAYOUT, "pelrevex_socialize_full_curtain"), null);
		contentLayout.addView(curtainView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		
		curtainView.setClickable(false);
		// Returning true consumes every touch on the curtain, so views underneath get none while
		// it is visible.
		curtainView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		setContentView(contentLayout);
		WindowManager.LayoutParams wl = getWindow().getAttributes();
		int anim;
		// A pair such as {600, 400} gives a 600 by 400 window with the fade style. Null or a
		// shorter array gives a full-window dialog with the other animation style.
		if (popupSize != null && popupSize.length >= 2) {
			wl.width = popupSize[0];
			wl.height = popupSize[1];
			anim = ResContainer.getResourceId(getContext(),
					ResContainer.ResType.STYLE, "pelrevex_socialize_dialog_anim_fade");
		} else {
			wl.height = WindowManager.LayoutParams.MATCH_PARENT;
			wl.width = WindowManager.LayoutParams.MATCH_PARENT;
			anim = ResContainer.getResourceId(getContext(),
					ResContainer.ResType.STYLE, "pelrevex_socialize_dialog_animations");
		}
		getWindow().getAttributes().windowAnimations = anim;
		getWindow().setAttributes(wl);
		// The curtain starts INVISIBLE, so the Back check in dispatchKeyEvent passes the key on
		// until showCurtain is called.
		hideCurtain();
	}

	private RelativeLayout contentLayout;
	private View curtainView;

	public static interface SwitchListener {
		public void onShow();

		public void onDismiss();
	}

	private SwitchListener switchListener;

	public SwitchListener getSwitchListener() {
		return switchListener;
	}

	public void setSwitchListener(SwitchListener switchListener) {
		this.switchListener = switchListener;
	}

	/**
	 * The listener runs before the window closes, and the same holds for show below.
	 */
	@Override
	public void dismiss() {
		if (switchListener != null) {
			switchListener.onDismiss();
		}
		super.dismiss();
	}

	@Override
	public void show() {
		if (switchListener != null) {
			switchListener.onShow();
		}
		super.show();
	}

	/**
	 * Back with the curtain showing only hides the curtain, as GONE, and keeps the dialog open. A
	 * second Back then reaches the default handling. Every other key, and Back with the curtain
	 * hidden, goes to the default handling.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& curtainView.getVisibility() == View.VISIBLE) {
			curtainView.setVisibility(View.GONE);
			result = true;
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

	public void showCurtain() {
		curtainView.setVisibility(View.VISIBLE);
	}
	
	public void hideCurtain() {
		curtainView.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * The layout is inflated and its areas and title are looked up in the constructor, so the
	 * setters can be called in any order before build.
	 */
	public static abstract class AlertBuilder {

		private Context context;
		private View rootView;
		private ViewGroup firstArea;
		private ViewGroup secondArea;
		private View titleView;
		private int[] dialogSize;

		public AlertBuilder(Context context) {
			this.context = context;
			rootView = View.inflate(context, ResContainer.getResourceId(
					context, ResType.LAYOUT, "pelrevex_socialize_full_alert_dialog"),
					null);
			firstArea = (ViewGroup) rootView.findViewById(ResContainer
					.getResourceId(context, ResType.ID, "pelrevex_socialize_first_area"));
			secondArea = (ViewGroup) rootView.findViewById(ResContainer
					.getResourceId(context, ResType.ID, "pelrevex_socialize_second_area"));
			titleView = rootView.findViewById(ResContainer.getResourceId(
					context, ResType.ID, "pelrevex_socialize_title"));
			// This runs from the base constructor, before a subclass's own field initializers, so
			// an override must not rely on its fields.
			onTitleCreated(titleView);
		}

		/**
		 * A null or empty text hides the title view, and a later non-empty call sets text without
		 * making it visible again.
		 */
		public AlertBuilder setFirstTitle(String text) {
			TextView firstTitle = (TextView) rootView.findViewById(ResContainer
					.getResourceId(context, ResType.ID,
							"pelrevex_socialize_first_area_title"));
			if (TextUtils.isEmpty(text)) {
				firstTitle.setVisibility(View.GONE);
			} else {
				firstTitle.setText(text);
			}
			return this;
		}

		/**
		 * The area and its title both take the given visibility, overriding what setFirstTitle
		 * chose.
		 */
		public AlertBuilder setFirstAreaVisibility(int visibility) {
			firstArea.setVisibility(visibility);
			TextView firstTitle = (TextView) rootView.findViewById(ResContainer
					.getResourceId(context, ResType.ID,
							"pelrevex_socialize_first_area_title"));
			firstTitle.setVisibility(visibility);
			return this;
		}
		
		/**
		 * Without this call dialogSize stays null, and build makes a full-window dialog.
		 */
		public AlertBuilder setDialogSize(int width, int height) {
			dialogSize = new int[] {width, height};
			return this;
		}

		public AlertBuilder setSecondTitle(String text) {
			TextView secondTitle = (TextView) rootView.findViewById(ResContainer
					.getResourceId(context, ResType.ID,
							"pelrevex_socialize_second_area_title"));
			if (TextUtils.isEmpty(text)) {
				secondTitle.setVisibility(View.GONE);
			} else {
				secondTitle.setText(text);
			}
			return this;
		}

		public AlertBuilder setSecondAreaVisibility(int visibility) {
			secondArea.setVisibility(visibility);
			TextView secondTitle = (TextView) rootView.findViewById(ResContainer
					.getResourceId(context, ResType.ID,
							"pelrevex_socialize_second_area_title"));
			secondTitle.setVisibility(visibility);
			return this;
		}

		/**
		 * With null params the area's default layout params are used.
		 */
		public AlertBuilder addFirstAreaView(View view, ViewGroup.LayoutParams layoutParams) {
			if (layoutParams == null) {
				firstArea.addView(view);
			} else {
				firstArea.addView(view, layoutParams);
			}
			return this;
		}

		public AlertBuilder addSecondAreaView(View view, ViewGroup.LayoutParams layoutParams) {
			if (layoutParams == null) {
				secondArea.addView(view);
			} else {
				secondArea.addView(view, layoutParams);
			}
			return this;
		}
		
		/**
		 * Call this once per builder, because the root view is added to the new dialog's layout,
		 * and Android refuses to add a view that already has a parent.
		 */
		public SocialPopupDialog build() {
			return new SocialPopupDialog(context, rootView, dialogSize);
		}

		public abstract void onTitleCreated(View titleView);
	}
	
	/**
	 * One inflated row with an icon and a text. Its whole root view is the click target, and
	 * callers add getRootView to an alert area.
	 */
	public static class AlertItemView {
		private View rootView;
		private ImageView iconView;
		private TextView textView;

		public AlertItemView(Context context) {
			rootView = View.inflate(context, ResContainer.getResourceId(
					context, ResType.LAYOUT,
					"pelrevex_socialize_full_alert_dialog_item"), null);
			iconView = (ImageView) rootView.findViewById(ResContainer
					.getResourceId(context, ResType.ID,
							"pelrevex_socialize_full_alert_dialog_item_icon"));
			textView = (TextView) rootView.findViewById(ResContainer
					.getResourceId(context, ResType.ID,
							"pelrevex_socialize_full_alert_dialog_item_text"));
		}

		public AlertItemView setIcon(int resourceId) {
			iconView.setImageResource(resourceId);
			return this;
		}

		public AlertItemView setText(String text) {
			textView.setText(text);
			return this;
		}

		public AlertItemView setOnClickListener(View.OnClickListener listener) {
			rootView.setOnClickListener(listener);
			return this;
		}

		public View getRootView() {
			return rootView;
		}
	}

}
