/*
 * Draws the adapter's items as text rows around a centre line and turns vertical drags into a new
 * current item. onDraw reads currentItem and scrollingOffset, and onTouchEvent changes them.
 * During a drag only scrollingOffset moves; at release it is rounded to whole rows and folded into
 * currentItem through setCurrentItem. Scroll listeners hear the start and end of a drag, and click
 * listeners hear a release without one. Every setter only stores its value and invalidates, so
 * changes show on the next draw.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.LinkedList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelTextAdapter;

/**
 * Vertical wheel of the adapter's items. The current item is drawn centred with its neighbours
 * above and below; a vertical drag scrolls through the items and a tap reports the current one.
 */
public class WheelView extends View {
	private WheelTextAdapter viewAdapter;
	private int currentItem = 0;
	private boolean isCyclic = false;
	private int expandSizeY = 0;

	private Drawable wheelBackground;
	private Drawable wheelForeground;
	private GradientDrawable topShadow;
	private GradientDrawable bottomShadow;

	private final List<OnWheelClickedListener> clickingListeners = new LinkedList<OnWheelClickedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Movement in pixels a press must exceed before it counts as a drag rather than a tap.
	 */
	private final int touchSlop;
	/**
	 * Drag distance is always measured from this press position, not from the previous move.
	 */
	private float downY;
	private boolean isScrollingPerformed = false;
	/** Pixels dragged since the press, positive when the finger moved up. */
	private int scrollingOffset = 0;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setViewAdapter(WheelTextAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		invalidateWheel(true);
	}

	private int getItemsCount() {
		// A null adapter counts as empty.
		return (viewAdapter == null) ? 0 : viewAdapter.getItemsCount();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * A cyclic wheel wraps the index round, any other stops it at the first or last item.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (isCyclic) {
			// Wraps negatives too: with 10 items, 12 becomes 2 and -1 becomes 9.
			index = ((index % count) + count) % count;
		} else {
			// Clamps instead: with 10 items, 12 becomes 9 and -1 becomes 0.
			index = Math.max(0, Math.min(index, count - 1));
		}
		currentItem = index;
		invalidate();
	}

	/**
	 * Nothing is cached, so this only redraws the items from the adapter.
	 */
	public void invalidateWheel(boolean clearCaches) {
		invalidate();
	}

	/**
	 * Extra room in pixels for an item: the text size plus y is the row height; x is not used.
	 */
	public void setExpandSize(int x, int y) {
		expandSizeY = y;
		invalidate();
	}

	/**
	 * Shade over the rows above and below the current one, from the wheel's edge inwards.
	 */
	public void setShadowColor(int start, int middle, int end) {
		int[] colors = new int[] {start, middle, end};
		topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
		bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
		invalidate();
	}

	public void setWheelBackground(int resource) {
		wheelBackground = getContext().getDrawable(resource);
		invalidate();
	}

	public void setWheelForeground(int resource) {
		wheelForeground = getContext().getDrawable(resource);
		invalidate();
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	public void removeClickingListener(OnWheelClickedListener listener) {
		clickingListeners.remove(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void removeScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.remove(listener);
	}

	/** The adapter's text size is in sp. */
	private int getTextSize() {
		// Example: 24 sp at a scaled density of 2 is 48 pixels. This is called only after an item
		// count above zero, which implies an adapter.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, viewAdapter.getTextSize(),
				getResources().getDisplayMetrics());
	}

	private int getItemHeight() {
		// With 48-pixel text and expandSizeY 10, rows are 58 pixels apart. The result must be
		// above zero, because drawing and settling divide by it.
		return getTextSize() + expandSizeY;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		int centerY = height / 2;

		if (wheelBackground != null) {
			wheelBackground.setBounds(0, 0, width, height);
			wheelBackground.draw(canvas);
		}
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		int itemHeight = getItemHeight();
		textPaint.setTextSize(getTextSize());
		textPaint.setColor(viewAdapter.getTextColor());
		// Moves the baseline so that the middle of the glyphs sits on y: with ascent -20 and
		// descent 6, the offset is 7.
		float textOffset = -(textPaint.ascent() + textPaint.descent()) / 2;

		// Position of the centre line in pixels from item 0, and the item nearest to it.
		int pos = currentItem * itemHeight + scrollingOffset;
		// With itemHeight 40, currentItem 3 and offset 25, pos is 145, center is 4 and shift is
		// -15. Item 4 then sits 15 pixels below the centre line and item 3 sits 25 pixels above
		// it. floorDiv keeps a negative pos right in cyclic mode.
		int center = Math.floorDiv(pos + itemHeight / 2, itemHeight);
		int shift = pos - center * itemHeight;
		// Rows drawn on each side of the centre. With height 200 and itemHeight 40 that is 3,
		// enough to cover half the height plus a partial row.
		int rows = centerY / itemHeight + 1;
		for (int i = -rows; i <= rows; i++) {
			int index = center + i;
			if (isCyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			float y = centerY + i * itemHeight - shift + textOffset;
			canvas.drawText(viewAdapter.getItemText(index).toString(), width / 2, y, textPaint);
		}

		int rowTop = centerY - itemHeight / 2;
		int rowBottom = rowTop + itemHeight;
		// setShadowColor sets bottomShadow along with topShadow, so one check covers both.
		if (topShadow != null && rowTop > 0) {
			topShadow.setBounds(0, 0, width, rowTop);
			topShadow.draw(canvas);
			bottomShadow.setBounds(0, rowBottom, width, height);
			bottomShadow.draw(canvas);
		}
		if (wheelForeground != null) {
			wheelForeground.setBounds(0, rowTop, width, rowBottom);
			wheelForeground.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false for an empty wheel declines the gesture, so no later events of it
		// arrive.
		if (getItemsCount() == 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			// A new press discards any unsettled offset and counts as a tap until it moves past
			// touchSlop.
			scrollingOffset = 0;
			isScrollingPerformed = false;
			break;

		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moved up, which brings later items to the centre.
			int distance = (int) (downY - event.getY());
			if (!isScrollingPerformed && Math.abs(distance) > touchSlop) {
				isScrollingPerformed = true;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingStarted(this);
				}
			}
			if (isScrollingPerformed) {
				if (!isCyclic) {
					// Stops the drag at the first and last item.
					int itemHeight = getItemHeight();
					// Example: with 10 items, currentItem 2 and itemHeight 40, distance stays
					// between -80 and 280, so the centre line never passes item 0 or item 9.
					distance = Math.max(distance, -currentItem * itemHeight);
					distance = Math.min(distance, (getItemsCount() - 1 - currentItem) * itemHeight);
				}
				scrollingOffset = distance;
				invalidate();
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (isScrollingPerformed) {
				// Settles on the item nearest to the centre line.
				int steps = Math.round((float) scrollingOffset / getItemHeight());
				scrollingOffset = 0;
				isScrollingPerformed = false;
				setCurrentItem(currentItem + steps);
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingFinished(this);
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				for (OnWheelClickedListener listener : clickingListeners) {
					listener.onItemClicked(this, currentItem);
				}
			}
			break;
		}
		return true;
	}
}
