package com.android.adapter;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.entity.BaseItemEntity;
import com.android.tbdexam.R;

/**
 * Rows with a check box; the checked state is kept in the entity (isSelected).
 */
public class CheckItemAdapter extends CheckableItemAdapter {

	public CheckItemAdapter(Context context, List<BaseItemEntity> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.checkitem, parent, false);
		BaseItemEntity item = list.get(position);
		((TextView) convertView.findViewById(R.id.listTitle)).setText(item.getName());
		((TextView) convertView.findViewById(R.id.listInfo)).setText(item.getMemo());
		((TextView) convertView.findViewById(R.id.listId)).setText(item.getKey());
		((CheckBox) convertView.findViewById(R.id.chkbox)).setChecked(item.isSelected());
		return convertView;
	}

	/**
	 * The index (chapter id) of every checked row.
	 */
	public ArrayList<Integer> GetSelectItems() {
		ArrayList<Integer> lst = new ArrayList<Integer>();
		for (BaseItemEntity item : list) {
			if (item.isSelected())
				lst.add(item.getIndex());
		}
		return lst;
	}
}
