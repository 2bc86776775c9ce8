/*
 * Holds one subject's place in a test list, with its full score, the score earned, the correct
 * answer and the answer given. Only getMyanswer changes what it returns.
 */
package com.android.entity;

/**
 * One subject of a test or paper list. An unanswered subject has myanswer "".
 */
public class CourseSubjectExamEntity {
	private int subjectid;
	private int index;
	private double score;
	private double myscore;
	private String answer;
	private String myanswer;
	private boolean correct;

	public int getSubjectid() {
		return subjectid;
	}

	public void setSubjectid(int subjectid) {
		this.subjectid = subjectid;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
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

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getMyanswer() {
		// Null reads back as "", so callers can test for an unanswered subject with equals("")
		// without a null check, although the field itself may still hold null.
		return myanswer == null ? "" : myanswer;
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
}
