/*
 * Holds one static listener that the receiver calls for AS broadcasts.
 */
package com.quaberen.autoupdatesdk.listeners;

public class AsUpdateHolder
{

	public static AsUpdateListener asUpdateListener;

	public interface AsUpdateListener
	{
		public void onAsUpdate();
	}
}
