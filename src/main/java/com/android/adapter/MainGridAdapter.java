package com.android.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tbdexam.R;

/**
 * The 12 home functions; the order must match MainActivity.gridItemClickListener. Cells are a third of
 * the screen width tall (a 3-column grid).
 */
public class MainGridAdapter extends BaseAdapter {
	private static final int[] icons = { R.drawable.home_button_chapter, R.drawable.home_button_exam,
			R.drawable.home_button_guide, R.drawable.home_button_myerror, R.drawable.home_button_progress,
			R.drawable.home_button_collect, R.drawable.home_button_mynote, R.drawable.home_button_redo,
			R.drawable.home_button_regist, R.drawable.home_button_search, R.drawable.home_button_select,
			R.drawable.home_button_exit };
	private static final int[] names = { R.string.home_chapter, R.string.home_exam, R.string.home_guide,
			R.string.home_myerror, R.string.home_progress, R.string.home_collect, R.string.home_mynote,
			R.string.home_redo, R.string.home_regist, R.string.home_search, R.string.home_select,
			R.string.home_exit };
	private Context context;
	private int cellHeight;

	public MainGridAdapter(Context context, DisplayMetrics dm) {
		this.context = context;
		this.cellHeight = dm.widthPixels / 3;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.main_grid_item, parent, false);
			convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellHeight));
		}
		((ImageView) convertView.findViewById(R.id.listIcon)).setImageResource(icons[position]);
		((TextView) convertView.findViewById(R.id.item_name)).setText(names[position]);
		return convertView;
	}
}
