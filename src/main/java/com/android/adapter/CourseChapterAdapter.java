package com.android.adapter;

import java.util.List;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.entity.CourseChapterEntity;
import com.android.tbdexam.R;

/**
 * Chapter rows. The screens read listId, listTitle and listAllowTest ("0" = locked) back from the row.
 */
public class CourseChapterAdapter extends ListItemAdapter<CourseChapterEntity> {

	public CourseChapterAdapter(Context context, List<CourseChapterEntity> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.coursechapteritem, parent, false);
		CourseChapterEntity item = list.get(position);
		// 锁定 / 下级章节 / 末级章节
		((ImageView) convertView.findViewById(R.id.listIcon)).setImageResource(!item.isAllowtest() ? R.drawable.file_lock
				: (item.isEndgrade() ? R.drawable.file_normal : R.drawable.file_group));
		((TextView) convertView.findViewById(R.id.listTitle)).setText(item.getChaptername());
		// memo holds <font> and &nbsp; from CourseUtil
		((TextView) convertView.findViewById(R.id.listInfo)).setText(Html.fromHtml(item.getMemo()));
		((TextView) convertView.findViewById(R.id.listId)).setText(String.valueOf(item.getChapterid()));
		((TextView) convertView.findViewById(R.id.listAllowTest)).setText(item.isAllowtest() ? "1" : "0");
		((TextView) convertView.findViewById(R.id.listEndGrade)).setText(item.isEndgrade() ? "1" : "0");
		return convertView;
	}
}
