package com.android.adapter;

import java.util.List;

import android.content.Context;
import android.widget.BaseAdapter;

/**
 * Rows of a list: the item at a position is list.get(position) and its id is the position (never -1, which the
 * screens keep for footer rows).
 */
public abstract class ListItemAdapter<T> extends BaseAdapter {
	protected Context context;
	protected List<T> list;

	public ListItemAdapter(Context context, List<T> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
