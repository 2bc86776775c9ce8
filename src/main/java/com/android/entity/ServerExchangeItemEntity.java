/*
 * A plain holder of an id, an item name and two dates kept as strings.
 */
package com.android.entity;

/**
 * One sys_serverexchangeitem row; the dates are kept as text and compared as text.
 */
public class ServerExchangeItemEntity {
	private int id;
	private String itemname;
	/**
	 * As text, dates sort correctly only in a fixed-width form such as "yyyy-MM-dd HH:mm:ss",
	 * which is the form TypeConvert.toDateTimeString writes.
	 */
	private String updatedate;
	private String deletedate;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getItemname() {
		return itemname;
	}

	public void setItemname(String itemname) {
		this.itemname = itemname;
	}

	public String getUpdatedate() {
		return updatedate;
	}

	public void setUpdatedate(String updatedate) {
		this.updatedate = updatedate;
	}

	public String getDeletedate() {
		return deletedate;
	}

	public void setDeletedate(String deletedate) {
		this.deletedate = deletedate;
	}
}
