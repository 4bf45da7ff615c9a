package kankan.wheel.widget;

/**
 * Wheel double-clicked listener interface.
 */
public interface OnWheelDoubleClickedListener {

	/**
	 * Callback method to be invoked when current item is double-clicked.
	 * 
	 * @param wheel
	 *            the wheel view whose state has changed
	 * @param itemIndex
	 *            the index of item which double-clicked
	 */
	void onItemDoubleClicked(WheelView wheel, int itemIndex);
}
