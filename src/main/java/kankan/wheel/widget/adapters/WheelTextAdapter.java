/*
 * Leaves the items to subclasses and keeps the shared text style, which defaults to 24 sp in
 * black.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.graphics.Color;

/**
 * Base of the wheel adapters: the wheel asks it for the item count, each item's text, and the
 * text size (sp) and colour to draw them in.
 */
public abstract class WheelTextAdapter {
	private int textSize = 24;
	private int textColor = Color.BLACK;

	/**
	 * The context is accepted but not kept.
	 */
	protected WheelTextAdapter(Context context) {
	}

	public abstract int getItemsCount();

	public abstract CharSequence getItemText(int index);

	public int getTextSize() {
		return textSize;
	}

	public void setTextSize(int textSize) {
		// Takes effect at the wheel's next redraw, since WheelView reads the size on each draw.
		this.textSize = textSize;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}
}
