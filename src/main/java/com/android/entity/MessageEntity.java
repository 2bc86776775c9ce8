/*
 * Carries one message: its id, title, link, type, display order, course, a stop flag and three
 * dates. The getters and setters do no checks, so each field keeps Java's default until set: null
 * for the texts and dates, 0 for the numbers and false for the flag.
 */
package com.android.entity;

import java.util.Date;

/**
 * One sys_message row.
 */
public class MessageEntity {
	private String msgid;
	private String msgtitle;
	private String msgurl;
	private String type;
	private int index;
	private int courseid;
	/**
	 * When never set, this stays false, so a message built without it reads as not stopped.
	 */
	private boolean stopflag;
	private Date changedate;
	private Date startdate;
	/**
	 * No rule here keeps startdate before enddate; any pair of dates can be set.
	 */
	private Date enddate;

	public String getMsgid() {
		return msgid;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public String getMsgtitle() {
		return msgtitle;
	}

	public void setMsgtitle(String msgtitle) {
		this.msgtitle = msgtitle;
	}

	public String getMsgurl() {
		return msgurl;
	}

	public void setMsgurl(String msgurl) {
		this.msgurl = msgurl;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getCourseid() {
		return courseid;
	}

	public void setCourseid(int courseid) {
		this.courseid = courseid;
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
