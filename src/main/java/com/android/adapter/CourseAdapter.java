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
 * Course rows. An empty list shows one notice row whose listId is empty, which the screens ignore.
 */
public class CourseAdapter extends ListItemAdapter<BaseItemEntity> {

	public CourseAdapter(Context context, List<BaseItemEntity> list) {
		super(context, list);
	}

	@Override
	public int getCount() {
		return list.size() > 0 ? list.size() : 1;
	}

	@Override
	public Object getItem(int position) {
		return list.size() > 0 ? list.get(position) : null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.courseclassitem, parent, false);
		ImageView icon = (ImageView) convertView.findViewById(R.id.listIcon);
		TextView title = (TextView) convertView.findViewById(R.id.listTitle);
		TextView id = (TextView) convertView.findViewById(R.id.listId);
		if (list.size() == 0) {
			icon.setImageBitmap(null);
			title.setText(R.string.course_none);
			id.setText("");
		} else {
			BaseItemEntity item = list.get(position);
			icon.setImageBitmap(item.getImage());
			title.setText(item.getName());
			id.setText(item.getKey());
		}
		return convertView;
	}
}
