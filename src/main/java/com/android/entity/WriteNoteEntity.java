/*
 * Mutable holder for one note: its own id, the id of the subject it belongs to, the note text, the
 * change date as a string and an int status. It has no logic; ints start at 0 and strings at null
 * until set.
 */
package com.android.entity;

/**
 * One cs_writenote row; changedate is kept as text.
 */
public class WriteNoteEntity {
	private int id;
	private int subjectid;
	private String notetext;
	private String changedate;
	private int status;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSubjectid() {
		return subjectid;
	}

	public void setSubjectid(int subjectid) {
		this.subjectid = subjectid;
	}

	public String getNotetext() {
		return notetext;
	}

	public void setNotetext(String notetext) {
		this.notetext = notetext;
	}

	public String getChangedate() {
		return changedate;
	}

	public void setChangedate(String changedate) {
		this.changedate = changedate;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
