/*
 * Holds a subject id, its subject type and a score, and Copy makes an independent duplicate of
 * them.
 */
package com.android.entity;

public class PaperSubjectIdListEntity {
    private int subjecttype;

    public int getSubjecttype() {
        return subjecttype;
    }

    public void setSubjecttype(int subjecttype) {
        this.subjecttype = subjecttype;
    }

    private double score;

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    private int subjectid;

    public int getSubjectid() {
        return subjectid;
    }

    public void setSubjectid(int subjectid) {
        this.subjectid = subjectid;
    }

    /**
     * Builds a new instance through the setters with the same three values. All of them are
     * primitives, so later changes to either object do not affect the other: a copy made with
     * score 2.5 stays 2.5 after the original is set to 0.
     */
    public PaperSubjectIdListEntity Copy() {
        PaperSubjectIdListEntity newitem = new PaperSubjectIdListEntity();
        newitem.setSubjectid(subjectid);
        newitem.setSubjecttype(subjecttype);
        newitem.setScore(score);
        return newitem;
    }
}
