/*
 * Carries one picture ad: its id, title, decoded image, the file extension of that image, a link,
 * a stop flag, and its change, start and end dates. The accessors do no checks.
 */
package com.android.entity;

import android.graphics.Bitmap;

import java.util.Date;

/**
 * One sys_photoad row.
 */
public class PhotoADEntity {
	private int paid;
	private String patitle;
	/**
	 * Holds the Bitmap object itself, so an entity kept in a list also keeps its picture in
	 * memory.
	 */
	private Bitmap image;
	private String url;
	/**
	 * Kept beside the image because TypeConvert.BitmapToBytes needs such an extension to choose
	 * the compression format when the image is turned back into bytes.
	 */
	private String extname;
	private boolean stopflag;
	private Date changedate;
	private Date startdate;
	private Date enddate;

	public int getPaid() {
		return paid;
	}

	public void setPaid(int paid) {
		this.paid = paid;
	}

	public String getPatitle() {
		return patitle;
	}

	public void setPatitle(String patitle) {
		this.patitle = patitle;
	}

	public Bitmap getImage() {
		return image;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getExtname() {
		return extname;
	}

	public void setExtname(String extname) {
		this.extname = extname;
	}

	public boolean isStopflag() {
		return stopflag;
	}

	public void setStopflag(boolean stopflag) {
		this.stopflag = stopflag;
	}

	public Date getChangedate() {
		return changedate;
	}

	public void setChangedate(Date changedate) {
		this.changedate = changedate;
	}

	public Date getStartdate() {
		return startdate;
	}

	public void setStartdate(Date startdate) {
		this.startdate = startdate;
	}

	public Date getEnddate() {
		return enddate;
	}

	public void setEnddate(Date enddate) {
		this.enddate = enddate;
	}
}
