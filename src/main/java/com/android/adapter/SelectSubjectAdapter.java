package com.android.adapter;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.entity.BaseItemEntity;
import com.android.tbdexam.R;

/**
 * Subject rows (title may hold HTML) with a check box shown while showCheckBox is set. Works on the
 * caller's own list, so the screen can remove the selected items from it.
 */
public class SelectSubjectAdapter extends CheckableItemAdapter {
	public boolean showCheckBox = false;

	public SelectSubjectAdapter(Context context, List<BaseItemEntity> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.selectsubjectitem, parent, false);
		BaseItemEntity item = list.get(position);
		((TextView) convertView.findViewById(R.id.listTitle)).setText(Html.fromHtml(item.getName()));
		((TextView) convertView.findViewById(R.id.listInfo)).setText(item.getMemo());
		((TextView) convertView.findViewById(R.id.listId)).setText(item.getKey());
		CheckBox chk = (CheckBox) convertView.findViewById(R.id.chkbox);
		chk.setVisibility(showCheckBox ? View.VISIBLE : View.GONE);
		chk.setChecked(item.isSelected());
		return convertView;
	}

	public ArrayList<BaseItemEntity> GetSelectItems() {
		ArrayList<BaseItemEntity> lst = new ArrayList<BaseItemEntity>();
		for (BaseItemEntity item : list) {
			if (item.isSelected())
				lst.add(item);
		}
		return lst;
	}
}
