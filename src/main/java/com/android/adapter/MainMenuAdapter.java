package com.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tbdexam.R;

/**
 * The 5 side-menu rows; the order must match MainActivity.menuOnClickListener.
 */
public class MainMenuAdapter extends BaseAdapter {
	private static final int[] icons = { R.drawable.menu_course, R.drawable.menu_search,
			R.drawable.menu_setting, R.drawable.menu_update, R.drawable.menu_aboutus };
	private static final int[] names = { R.string.menu_item_course, R.string.menu_item_search,
			R.string.menu_item_setting, R.string.menu_item_update, R.string.menu_item_about };
	private Context context;

	public MainMenuAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return icons.length;
	}

	@Override
	public Object getItem(int position) {
		return context.getString(names[position]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.main_menu_item, parent, false);
		((ImageView) convertView.findViewById(R.id.listIcon)).setImageResource(icons[position]);
		((TextView) convertView.findViewById(R.id.item_name)).setText(names[position]);
		return convertView;
	}
}
