package com.android.entity;

/**
 * Subjects of one type while a paper is built: totalcount is how many exist, count how many are taken.
 */
public class PaperSubjectCountEntity {
	private int subjecttype;
	private int totalcount;
	private int count;
	private double score;

	public int getSubjecttype() {
		return subjecttype;
	}

	public void setSubjecttype(int subjecttype) {
		this.subjecttype = subjecttype;
	}

	public int getTotalcount() {
		return totalcount;
	}

	public void setTotalcount(int totalcount) {
		this.totalcount = totalcount;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}
}
