/*
 * A full-screen popup lists share platforms and turns a tap on one into a share. At construction
 * it takes the platform list from the shared config once and hands the board view an adapter that
 * builds one item view per platform. Tapping an item closes the popup, stops the share when the
 * network is down unless the target is SMS, records a statistic and runs the platform's own click
 * handler. An optional listener hears each show and dismiss.
 */
package com.pelrevex.socialize.view;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrevex.socialize.bean.SHARE_MEDIA;
import com.pelrevex.socialize.bean.SnsPlatform;
import com.pelrevex.socialize.bean.SocializeConfig;
import com.pelrevex.socialize.common.ResContainer;
import com.pelrevex.socialize.controller.UMSocialService;
import com.pelrevex.socialize.controller.listener.SocializeListeners;
import com.pelrevex.socialize.utils.DeviceConfig;
import com.pelrevex.socialize.utils.ListenerUtils;
import com.pelrevex.socialize.view.abs.ActionBoard;
import com.pelrevex.socialize.view.wigets.ActionPanelListener;

import java.util.List;

public class ShareBoard extends PopupWindow {

	private Context context = null;

	private ActionBoard boardView = null;

	private UMSocialService shareService;

	/**
	 * Read when the popup is built; createAdapter relies on it being set before the constructor
	 * body runs.
	 */
	private SocializeConfig config = SocializeConfig.getSocializeConfig();

	public ShareBoard(Context context, ActionBoard view, UMSocialService service) {
		// The false argument makes the popup non-focusable, and the content view fills the parent
		// in both directions.
		super(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
		this.context = context;
		this.boardView = view;
		this.shareService = service;
		this.boardView.setPanelListener(createAdapter());
		setAnimationStyle(ResContainer.getResourceId(context, ResContainer.ResType.STYLE,"pelrevex_socialize_shareboard_animation"));
	}


	private ActionPanelListener createAdapter() {
		// Fetched once, so platforms added to the config later do not show until a new board is
		// built.
		final List<SnsPlatform> platforms = this.config.getAllPlatforms(context, this.shareService);
		return new ActionPanelListener() {

			@Override
			public View getView(int position, ViewGroup parent) {
				final SnsPlatform platform = platforms.get(position);
				// Runs before bindItemViews because that method reads mIcon; the change is written
				// onto the shared SnsPlatform, so it lasts across calls.
				prepareIcon(platform);
				// A new item view is inflated on every call, with no reuse of earlier views.
				final View convertView = View.inflate(context, ResContainer.getResourceId(context, ResContainer.ResType.LAYOUT,"pelrevex_socialize_shareboard_item"), null);
				bindItemViews(convertView, platform);
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Dismissing first means onDismiss fires before any share work or toast.
						ShareBoard.this.dismiss();
						// The result may be null; performShare then skips the statistic but still
						// performs the click.
						SHARE_MEDIA target = SHARE_MEDIA.convertToEmun(platform.mKeyword);
						// SMS can be sent without a network connection
						if(!DeviceConfig.isNetworkAvailable(context) && target != SHARE_MEDIA.SMS){
							Toast.makeText(context, "您的网络不可用,请检查网络连接...", Toast.LENGTH_SHORT).show();
						}else{
							performShare(platform, target);							
						}
					}
				});
				
				
				// highlight the item while it is pressed
				convertView.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent e) {
						if(e.getAction() == MotionEvent.ACTION_DOWN){
							convertView.setBackgroundColor(Color.LTGRAY);
						}else if(e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL){
							convertView.setBackgroundColor(Color.WHITE);
						}
						// Returning false leaves the event unconsumed, so the click listener still
						// fires after the highlight changes.
						return false;
					}
				});
				
				convertView.setFocusable(true);
				

				return convertView;
			}

			private void bindItemViews(View itemView, SnsPlatform platform) {
				ImageView imageView = (ImageView) itemView.findViewById(ResContainer.getResourceId(context, ResContainer.ResType.ID,"pelrevex_socialize_shareboard_image"));
				imageView.setImageResource(platform.mIcon);

				TextView textView = (TextView) itemView.findViewById(ResContainer.getResourceId(context, ResContainer.ResType.ID,"pelrevex_socialize_shareboard_pltform_name"));
				textView.setText(platform.mShowWord);
			}

			private void performShare(final SnsPlatform platform, final SHARE_MEDIA target) {
				if (target != null) {
					// Recorded only when the keyword mapped to a known SHARE_MEDIA.
					shareService.getEntity().addStatisticsData(context, target, 14);
				}
				if (platform != null) {
					// The choice is stored globally before the platform click, so code run by that
					// click can read it.
					SocializeConfig.setSelectedPlatfrom(target);
					SocializeListeners.SnsPostListener listener = ListenerUtils.createSnsPostListener();
					platform.performClick(context, shareService.getEntity(),listener);
				}
			}

			private void prepareIcon(SnsPlatform platform) {
				// A value of -1 marks a missing icon; only EMAIL and SMS get a default here, and
				// other platforms keep -1.
				if (platform.mIcon == -1 && platform.mPlatform == SHARE_MEDIA.EMAIL) {
					platform.mIcon = ResContainer.getResourceId(context,ResContainer.ResType.DRAWABLE, "pelrevex_socialize_gmail_on");
				} else if (platform.mIcon == -1&& platform.mPlatform == SHARE_MEDIA.SMS) {
					platform.mIcon = ResContainer.getResourceId(context,ResContainer.ResType.DRAWABLE, "pelrevex_socialize_sms_on");
				}
			}

			@Override
			public Object getItem(int position) {
				// A null list acts as an empty board.
				return platforms == null ? null : platforms.get(position);
			}

			@Override
			public int getCount() {
				return platforms == null ? 0 : platforms.size();
			}
		};
	}

	private SocializeListeners.UMShareBoardListener shareBoardListener;

	public void setShareBoardListener(SocializeListeners.UMShareBoardListener listener){
		shareBoardListener = listener;
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		try{
			// If showing throws, the trace is printed and onShow is not called.
			super.showAtLocation(parent, gravity, x, y);

			if(shareBoardListener != null)shareBoardListener.onShow();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Runs on every dismiss, including the one triggered by tapping an item.
		if(shareBoardListener != null)shareBoardListener.onDismiss();
	}

}
