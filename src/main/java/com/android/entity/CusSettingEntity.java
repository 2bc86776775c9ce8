/*
 * A setting name and value with the date of its last change, held as plain fields with no checks.
 */
package com.android.entity;

import java.util.Date;

/**
 * One sys_cussetting row.
 */
public class CusSettingEntity {
	private String name;
	private String value;
	private Date changedate;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Date getChangedate() {
		return changedate;
	}

	public void setChangedate(Date changedate) {
		this.changedate = changedate;
	}
}
