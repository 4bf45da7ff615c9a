package kankan.wheel.widget;

/**
 * Wheel clicked listener interface.
 */
public interface OnWheelClickedListener {

	/**
	 * Callback method to be invoked when current item is clicked.
	 * 
	 * @param wheel
	 *            the wheel view whose state has changed
	 * @param itemIndex
	 *            the index of item which clicked
	 */
	void onItemClicked(WheelView wheel, int itemIndex);
}
