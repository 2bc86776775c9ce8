/*
 * Holds one chapter record as a mutable bean: each private field has a plain getter and setter
 * with no checks or conversions. Until set, the int fields read 0, the booleans false, and the
 * Strings and changedate null. Boolean fields use is-prefixed getters and all others get-prefixed
 * ones. courseid stores a course identifier only as a plain int; no link to a course object is
 * kept here.
 */
package com.android.entity;

import java.util.Date;

public class CourseChapterEntity {
    private int chapterid;
    private int courseid;
    private int type;
    private String chaptername;
    private String chaptercode;
    private String memo;
    private int grade;
    private boolean endgrade;
    private String dcname;
    private int examtime;
    private boolean allowtest;
    private int count;
    private boolean download;
    private Date changedate;
    private boolean stopflag;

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

    /**
     * Returns the stored reference, so a caller that mutates the returned Date alters this entity.
     */
    public Date getChangedate() {
        return changedate;
    }

    /**
     * Stores the given Date object itself, not a copy, so later changes to that object show
     * through getChangedate.
     */
    public void setChangedate(Date changedate) {
        this.changedate = changedate;
    }

    public boolean isDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getExamtime() {
        return examtime;
    }

    public void setExamtime(int examtime) {
        this.examtime = examtime;
    }

    public String getDcname() {
        return dcname;
    }

    public void setDcname(String dcname) {
        this.dcname = dcname;
    }

    public String getChaptercode() {
        return chaptercode;
    }

    public void setChaptercode(String chaptercode) {
        this.chaptercode = chaptercode;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getChaptername() {
        return chaptername;
    }

    public void setChaptername(String chaptername) {
        this.chaptername = chaptername;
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

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public int getChapterid() {
        return chapterid;
    }

    public void setChapterid(int chapterid) {
        this.chapterid = chapterid;
    }

    public boolean isAllowtest() {
        return allowtest;
    }

    public void setAllowtest(boolean allowtest) {
        this.allowtest = allowtest;
    }

}
