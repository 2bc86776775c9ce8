package com.android.adapter;

import java.util.List;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.entity.BaseItemEntity;
import com.android.tbdexam.R;

/**
 * Plain rows with an arrow: name, memo (may hold &lt;font&gt; tags) and the key in the hidden listId.
 */
public class BaseItemAdapter extends BaseAdapter {
	private Context context;
	private List<BaseItemEntity> list;

	public BaseItemAdapter(Context context, List<BaseItemEntity> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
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
			convertView = LayoutInflater.from(context).inflate(R.layout.baseitem, parent, false);
		BaseItemEntity item = list.get(position);
		((TextView) convertView.findViewById(R.id.listTitle)).setText(item.getName());
		((TextView) convertView.findViewById(R.id.listInfo)).setText(Html.fromHtml(item.getMemo()));
		((TextView) convertView.findViewById(R.id.listId)).setText(item.getKey());
		return convertView;
	}
}
