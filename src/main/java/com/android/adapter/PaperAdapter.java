package com.android.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.entity.BaseItemEntity;
import com.android.tbdexam.R;

/**
 * Mock paper rows: name, score and date memo, the paper id in the hidden listId. The list may be null.
 */
public class PaperAdapter extends BaseAdapter {
	private Context context;
	private List<BaseItemEntity> list;

	public PaperAdapter(Context context, List<BaseItemEntity> list) {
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
