package com.android.common.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

import com.android.ttbaselib.R;

/**
 * A flipper over a few recycled children that walks a logical index 0..n-1 (no wrap). Every change
 * of the index is reported to the callback after the matching child is shown.
 */
public class TTViewFlipper extends ViewFlipper {
	private int totalItemCounts = 0;
	private int currentItemIndex = 0;
	private TTFilpperCallback callback = null;

	public TTViewFlipper(Context context) {
		super(context);
	}

	public TTViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTotalItemCounts(int count) {
		totalItemCounts = count;
	}

	public void setCurrentItemIndex(int index) {
		currentItemIndex = clampIndex(index);
	}

	/**
	 * Setting the callback shows the current subject.
	 */
	public void setCallback(TTFilpperCallback callback) {
		this.callback = callback;
		doSubjectChange();
	}

	/**
	 * Jumps to index without animation; the callback is told even when the index is unchanged.
	 */
	public void switchTo(int index) {
		currentItemIndex = clampIndex(index);
		doSubjectChange();
	}

	@Override
	public void showNext() {
		if (currentItemIndex >= totalItemCounts - 1)
			return;
		currentItemIndex += 1;
		setInAnimation(getContext(), R.anim.push_left_in);
		setOutAnimation(getContext(), R.anim.push_left_out);
		super.showNext();
		doSubjectChange();
	}

	@Override
	public void showPrevious() {
		if (currentItemIndex <= 0)
			return;
		currentItemIndex -= 1;
		setInAnimation(getContext(), R.anim.push_right_in);
		setOutAnimation(getContext(), R.anim.push_right_out);
		super.showPrevious();
		doSubjectChange();
	}

	private int clampIndex(int index) {
		if (index > totalItemCounts - 1)
			index = totalItemCounts - 1;
		if (index < 0)
			index = 0;
		return index;
	}

	private void doSubjectChange() {
		if (callback != null) {
			callback.subjectChange(currentItemIndex);
		}
	}
}
