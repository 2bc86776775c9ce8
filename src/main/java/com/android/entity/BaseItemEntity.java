package com.android.entity;

import android.graphics.Bitmap;

/**
 * One row of a plain list: key is the id as text, index a number the list needs (chapter id, subject type).
 */
public class BaseItemEntity {
	private String key;
	private String name;
	private String memo;
	private int index;
	private Bitmap image;
	private boolean selected;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public Bitmap getImage() {
		return image;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
