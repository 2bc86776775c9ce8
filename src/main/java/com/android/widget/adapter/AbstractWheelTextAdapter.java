package com.android.widget.adapter;

import android.content.Context;

/**
 * Base of the wheel adapters that show one text per item.
 */
public abstract class AbstractWheelTextAdapter {
	protected Context context;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Returns the text of the item, or null when index is out of range.
	 */
	public abstract CharSequence getItemText(int index);

	public abstract int getItemsCount();
}
