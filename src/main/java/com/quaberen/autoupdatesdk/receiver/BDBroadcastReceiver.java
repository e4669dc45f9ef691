/*
 * Routes incoming broadcasts by action string to a static listener. New-update and
 * download-complete actions call UpdateHolder's listener; the AS pair calls AsUpdateHolder's
 * listener. Nothing happens when that listener is null or neither pair matches.
 */
package com.quaberen.autoupdatesdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quaberen.autoupdatesdk.listeners.AsUpdateHolder;
import com.quaberen.autoupdatesdk.listeners.UpdateHolder;

public class BDBroadcastReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.quaberen.autoupdatesdk.ACTION_NEW_UPDATE".equals(intent.getAction()) || "com.quaberen.autoupdatesdk.ACTION_DOWNLOAD_COMPLETE".equals(intent.getAction()))
		{
			if (UpdateHolder.updateListener != null)
				UpdateHolder.updateListener.onUpdate();
		}
		else if ("com.quaberen.autoupdatesdk.ACTION_NEW_AS".equals(intent.getAction()) || "com.quaberen.autoupdatesdk.ACTION_AS_DOWNLOAD_COMPLETE".equals(intent.getAction()))
		{
			if (AsUpdateHolder.asUpdateListener != null)
				AsUpdateHolder.asUpdateListener.onAsUpdate();
		}
	}
}
