package com.android.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.entity.CourseSubjectExamEntity;
import com.android.module.util.CourseSubjectUtil;
import com.android.tbdexam.R;

/**
 * Question card cells: the subject's number, coloured right/wrong/unanswered in test and view modes,
 * answered/unanswered in exam modes; the subject id in the hidden listId.
 */
public class SubjectListAdapter extends ListItemAdapter<CourseSubjectExamEntity> {
	private CourseSubjectUtil.SubjectShowTime showtime;

	public SubjectListAdapter(Context context, CourseSubjectUtil.SubjectShowTime showtime, List<CourseSubjectExamEntity> list) {
		super(context, list);
		this.showtime = showtime;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.subjectlistitem, parent, false);
		CourseSubjectExamEntity item = list.get(position);
		int color = R.color.subject_normal;
		if (item.getMyanswer().length() > 0) {
			if (item.isCorrect() || !(showtime.isTest() || showtime == CourseSubjectUtil.SubjectShowTime.View))
				color = R.color.subject_right;
			else
				color = R.color.subject_wrong;
		}
		TextView title = (TextView) convertView.findViewById(R.id.listTitle);
		title.setText(String.valueOf(item.getIndex()));
		title.setBackgroundColor(context.getResources().getColor(color));
		((TextView) convertView.findViewById(R.id.listId)).setText(String.valueOf(item.getSubjectid()));
		return convertView;
	}
}
