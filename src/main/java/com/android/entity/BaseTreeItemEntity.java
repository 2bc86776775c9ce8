package com.android.entity;

/**
 * A list row with its tree level: grade 1 = class row, 2 = course row.
 */
public class BaseTreeItemEntity extends BaseItemEntity {
	private int grade;

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}
}
