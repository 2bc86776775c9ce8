/*
 * Carries one class record as a mutable bean of six fields, each with a getter and setter that
 * store and return the value unchanged. subjecttypes is kept as a single String and is not parsed
 * here, and changedate is held by reference, so the getter hands out the same Date the setter
 * received.
 */
package com.android.entity;

import java.util.Date;

public class CourseClassEntity {
    private int classid;
    private String coursecname;
    private int index;
    private String subjecttypes;
    private Date changedate;
    private boolean stopflag;

    public int getClassid() {
        return classid;
    }

    public void setClassid(int classid) {
        this.classid = classid;
    }

    public String getCoursecname() {
        return coursecname;
    }

    public void setCoursecname(String coursecname) {
        this.coursecname = coursecname;
    }

    public Date getChangedate() {
        return changedate;
    }

    public void setChangedate(Date changedate) {
        this.changedate = changedate;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isStopflag() {
        return stopflag;
    }

    public void setStopflag(boolean stopflag) {
        this.stopflag = stopflag;
    }

    public String getSubjecttypes() {
        return subjecttypes;
    }

    public void setSubjecttypes(String subjecttypes) {
        this.subjecttypes = subjecttypes;
    }
}
