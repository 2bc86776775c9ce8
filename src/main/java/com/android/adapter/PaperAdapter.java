package com.android.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.entity.BaseItemEntity;
import com.android.tbdexam.R;

/**
 * Mock paper rows: name, score and date memo, the paper id in the hidden listId. The list may be null.
 */
public class PaperAdapter extends ListItemAdapter<BaseItemEntity> {

	public PaperAdapter(Context context, List<BaseItemEntity> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.paperitem, parent, false);
		BaseItemEntity item = list.get(position);
		((TextView) convertView.findViewById(R.id.listTitle)).setText(item.getName());
		((TextView) convertView.findViewById(R.id.listInfo)).setText(item.getMemo());
		((TextView) convertView.findViewById(R.id.listId)).setText(item.getKey());
		return convertView;
	}
}
