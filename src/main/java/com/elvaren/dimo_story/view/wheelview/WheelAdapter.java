package com.elvaren.dimo_story.view.wheelview;

/**
 * Wheel adapter.
 */
public interface WheelAdapter {
	
	/** 
	 * Gets items length.
	 * 
	 * @return the items length
	 */
	public int getItemsCount();
	
	/**
	 * Gets a wheel item by its index.
	 * 
	 * @param index the item index
	 * @return the wheel item text
	 */
	public String getItem(int index);
	
	/**
	 * Gets maximum item length. It is used to determine the wheel container size.
	 * 
	 * @return the maximum length of item text
	 */
	public int getMaximumLength();
}
