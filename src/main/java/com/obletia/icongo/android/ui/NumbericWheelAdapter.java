/*
 * Maps wheel indexes to decimal strings of a contiguous int range, building each label when asked
 * instead of storing a list.
 */
package com.obletia.icongo.android.ui;

/**
 * Wheel adapter of the whole numbers from min to max, both included. Item index i shows min + i,
 * so with min 0 the index equals the value.
 */
public class NumbericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;

	public NumbericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	/**
	 * Returns null for an index outside the range.
	 */
	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return Integer.toString(minValue + index);
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		// Width in characters of the wider end, counting the minus sign: -10 to 5 gives 3.
		return Math.max(Integer.toString(maxValue).length(), Integer.toString(minValue).length());
	}
}
