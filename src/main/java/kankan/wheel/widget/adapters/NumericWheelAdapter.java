/*
 * Backs a wheel with a run of consecutive integers, each formatted by String.format.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * Items are the numbers min to max, each shown through format: item i shows min + i.
 */
public class NumericWheelAdapter extends WheelTextAdapter {
	private int minValue;
	private int maxValue;
	private String format;

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		super(context);
		setValue(minValue, maxValue, format);
	}

	public void setValue(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		// Both ends count: 0 to 59 gives 60 items.
		return maxValue - minValue + 1;
	}

	@Override
	public CharSequence getItemText(int index) {
		// With format %02d and minValue 0, item 5 reads 05.
		return String.format(format, minValue + index);
	}
}
