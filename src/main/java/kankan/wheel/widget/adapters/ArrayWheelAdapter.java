/*
 * Backs a wheel with an array, and the wheel reads the item count and texts afresh on every draw.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * Items are the given array's elements, shown by toString.
 */
public class ArrayWheelAdapter<T> extends WheelTextAdapter {
	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		this.items = items;
	}

	public void AssignItem(T[] items) {
		// Replaces the items without notifying the wheel, so they appear on its next redraw.
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public CharSequence getItemText(int index) {
		return items[index].toString();
	}
}
