package com.android.widget.adapter;

import android.content.Context;

import com.android.entity.DistrictEntity;

/**
 * The simple Array wheel adapter
 * 
 * @param <T>
 *            the element type
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	// items
	private final T items[];

	/**
	 * Constructor
	 * 
	 * @param context
	 *            the current context
	 * @param items
	 *            the items
	 */
	public ArrayWheelAdapter(Context context, T items[]) {
		super(context);

		this.items = items;
	}

	@Override
	public CharSequence getItemText(int index) {
		CharSequence str = null;
		// An index outside 0..length-1 returns null instead of throwing.
		if (index >= 0 && index < items.length) {
				// Every element is cast to DistrictEntity, so any other element type throws
				// ClassCastException here.
				DistrictEntity item = (DistrictEntity) items[index];
				str = item.getDcname();
		}
		return str;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}
}
