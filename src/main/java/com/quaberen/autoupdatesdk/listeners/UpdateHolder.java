/*
 * Holds one static listener that the receiver calls for update broadcasts.
 */
package com.quaberen.autoupdatesdk.listeners;

/**
 * 升级回调
 */
public class UpdateHolder
{

	public static UpdateListener updateListener;

	public interface UpdateListener
	{
		public void onUpdate();
	}

}
