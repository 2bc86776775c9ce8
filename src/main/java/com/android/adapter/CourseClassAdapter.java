package com.android.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.entity.BaseItemEntity;
import com.android.tbdexam.R;

/**
 * Course class and sub class rows: the class logo, the name, and the key in the hidden listId.
 */
public class CourseClassAdapter extends ListItemAdapter<BaseItemEntity> {

	public CourseClassAdapter(Context context, List<BaseItemEntity> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.courseclassitem, parent, false);
		BaseItemEntity item = list.get(position);
		((ImageView) convertView.findViewById(R.id.listIcon)).setImageBitmap(item.getImage());
		((TextView) convertView.findViewById(R.id.listTitle)).setText(item.getName());
		((TextView) convertView.findViewById(R.id.listId)).setText(item.getKey());
		return convertView;
	}
}
