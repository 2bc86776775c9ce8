/*
 * Holds one subject inside a paper: its position, the subject id, the answer given, whether that
 * answer was right, the full and earned scores, and the subject type with its display name. Plain
 * accessors only.
 */
package com.android.entity;

/**
 * One simulationpaperdetail row: a subject of a paper and the answer given to it.
 */
public class SimulationPaperDetailEntity {
	/**
	 * This row's own key, separate from paperid, the paper it belongs to, and subjectid, the
	 * subject it shows.
	 */
	private int id;
	private int paperid;
	private int index;
	private int subjectid;
	private String myanswer;
	private boolean correct;
	private double score;
	private double myscore;
	private int subjecttype;
	/**
	 * The type name is stored alongside subjecttype instead of being looked up from it.
	 */
	private String subjecttypename;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPaperid() {
		return paperid;
	}

	public void setPaperid(int paperid) {
		this.paperid = paperid;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getSubjectid() {
		return subjectid;
	}

	public void setSubjectid(int subjectid) {
		this.subjectid = subjectid;
	}

	public String getMyanswer() {
		// Unlike CourseSubjectExamEntity.getMyanswer, this returns the field as stored, so an
		// unanswered subject may give null here.
		return myanswer;
	}

	public void setMyanswer(String myanswer) {
		this.myanswer = myanswer;
	}

	public boolean isCorrect() {
		return correct;
	}

	public void setCorrect(boolean correct) {
		this.correct = correct;
	}

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}

	public double getMyscore() {
		return myscore;
	}

	public void setMyscore(double myscore) {
		this.myscore = myscore;
	}

	public int getSubjecttype() {
		return subjecttype;
	}

	public void setSubjecttype(int subjecttype) {
		this.subjecttype = subjecttype;
	}

	public String getSubjecttypename() {
		return subjecttypename;
	}

	public void setSubjecttypename(String subjecttypename) {
		this.subjecttypename = subjecttypename;
	}
}
