package com.android.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.android.entity.BaseItemEntity;
import com.android.tbdexam.R;

/**
 * Rows whose check box (R.id.chkbox) shows the entity's isSelected.
 */
public abstract class CheckableItemAdapter extends ListItemAdapter<BaseItemEntity> {

	public CheckableItemAdapter(Context context, List<BaseItemEntity> list) {
		super(context, list);
	}

	public void checkAll() {
		for (BaseItemEntity item : list)
			item.setSelected(true);
		notifyDataSetChanged();
	}

	public void checkNone() {
		for (BaseItemEntity item : list)
			item.setSelected(false);
		notifyDataSetChanged();
	}

	public void toggle(View row, int position) {
		BaseItemEntity item = list.get(position);
		item.setSelected(!item.isSelected());
		((CheckBox) row.findViewById(R.id.chkbox)).setChecked(item.isSelected());
	}
}
