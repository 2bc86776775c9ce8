/*
 * Carries one serial code type: its code, name, a period with its unit, a month count, a price and
 * a change date, through plain accessors without checks.
 */
package com.android.entity;

import java.util.Date;

/**
 * One serialcodetype row.
 */
public class SerialTypeEntity {
	private String typeCode;
	private String typeName;
	private int period;
	private String unit;
	private int month;
	/**
	 * When a value like this is put into SQL text, TypeConvert.toString(double, pattern) formats
	 * it with '.' as the decimal point.
	 */
	private double price;
	private Date changedate;

	public String getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public int getPeriod() {
		return period;
	}

	public void setPeriod(int period) {
		this.period = period;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public Date getChangedate() {
		return changedate;
	}

	public void setChangedate(Date changedate) {
		this.changedate = changedate;
	}
}
