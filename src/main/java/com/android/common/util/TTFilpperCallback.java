package com.android.common.util;

/**
 * Told by TTViewFlipper whenever the shown subject changes.
 */
public interface TTFilpperCallback {
	/**
	 * @param location logical index (0..n-1) of the subject now shown in the flipper's current view
	 */
	void subjectChange(int location);
}
