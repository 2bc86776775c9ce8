package com.android.adapter;

import java.util.List;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.entity.BaseItemEntity;
import com.android.tbdexam.R;

/**
 * Plain rows with an arrow: name, memo (may hold &lt;font&gt; tags) and the key in the hidden listId.
 */
public class BaseItemAdapter extends ListItemAdapter<BaseItemEntity> {

	public BaseItemAdapter(Context context, List<BaseItemEntity> list) {
		super(context, list);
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
