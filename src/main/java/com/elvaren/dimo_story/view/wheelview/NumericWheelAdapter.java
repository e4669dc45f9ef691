/*
 * Maps wheel positions to numbers: the item at index i shows minValue + i.
 */
package com.elvaren.dimo_story.view.wheelview;

/**
 * Wheel items that are the whole numbers from minValue to maxValue, both included.
 */
public class NumericWheelAdapter implements WheelAdapter {
	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		// Both ends count, so 1 to 12 gives 12 items.
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return Integer.toString(minValue + index);
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		// The character count of the longer end, minus sign included, so -10 counts 3 against 5.
		return Math.max(Integer.toString(maxValue).length(), Integer.toString(minValue).length());
	}
}
