/*
 * Holds one outline record as a mutable bean whose thirteen private fields each have a getter and
 * a setter that pass values through unchanged. Ints start at 0, booleans at false, and the Strings
 * and changedate at null. courseid holds a course identifier only as an int, and changedate is
 * stored and returned as the same Date object rather than a copy.
 */
package com.android.entity;

import java.util.Date;

public class CourseOutlineEntity {
    private int courseid;
    private boolean allowtest;
    private boolean stopflag;
    private Date changedate;
    private String dcname;
    /**
     * url and text are plain Strings; nothing here checks their format or length.
     */
    private String url;
    private String text;
    private String outlinecode;
    private String outlinename;
    private boolean endgrade;
    private int grade;
    private int type;
    /**
     * outlineid is an ordinary int with no generation or uniqueness check in this class.
     */
    private int outlineid;

    public int getCourseid() {
        return courseid;
    }

    public void setCourseid(int courseid) {
        this.courseid = courseid;
    }

    public boolean isAllowtest() {
        return allowtest;
    }

    public void setAllowtest(boolean allowtest) {
        this.allowtest = allowtest;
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

    public String getDcname() {
        return dcname;
    }

    public void setDcname(String dcname) {
        this.dcname = dcname;
    }

    public String getOutlinecode() {
        return outlinecode;
    }

    public void setOutlinecode(String outlinecode) {
        this.outlinecode = outlinecode;
    }

    public String getOutlinename() {
        return outlinename;
    }

    public void setOutlinename(String outlinename) {
        this.outlinename = outlinename;
    }

    public boolean isEndgrade() {
        return endgrade;
    }

    public void setEndgrade(boolean endgrade) {
        this.endgrade = endgrade;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getOutlineid() {
        return outlineid;
    }

    public void setOutlineid(int outlineid) {
        this.outlineid = outlineid;
    }

}
