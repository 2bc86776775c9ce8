package com.android.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.entity.CourseOutlineEntity;
import com.android.tbdexam.R;

/**
 * Outline rows. The screen reads listId, listTitle, listAllowTest and listEndGrade ("0"/"1") back from the row.
 */
public class CourseOutlineAdapter extends ListItemAdapter<CourseOutlineEntity> {

	public CourseOutlineAdapter(Context context, List<CourseOutlineEntity> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.courseoutlineitem, parent, false);
		CourseOutlineEntity item = list.get(position);
		((ImageView) convertView.findViewById(R.id.listIcon)).setImageResource(!item.isAllowtest() ? R.drawable.file_lock
				: (item.isEndgrade() ? R.drawable.file_normal : R.drawable.file_group));
		((TextView) convertView.findViewById(R.id.listTitle)).setText(item.getOutlinename());
		((TextView) convertView.findViewById(R.id.listId)).setText(String.valueOf(item.getOutlineid()));
		((TextView) convertView.findViewById(R.id.listAllowTest)).setText(item.isAllowtest() ? "1" : "0");
		((TextView) convertView.findViewById(R.id.listEndGrade)).setText(item.isEndgrade() ? "1" : "0");
		return convertView;
	}
}
