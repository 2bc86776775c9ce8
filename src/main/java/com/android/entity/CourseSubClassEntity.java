/*
 * Holds one subclass record as a mutable bean, each field declared just above its getter and
 * setter, which store and return the value with no checks. classid refers to a class only by its
 * int value, and changedate is kept by reference, not copied.
 */
package com.android.entity;

import java.util.Date;

public class CourseSubClassEntity {
    private int subclassid;

    public int getSubclassid() {
        return subclassid;
    }

    public void setSubclassid(int subclassid) {
        this.subclassid = subclassid;
    }

    private String subclassname;

    public String getSubclassname() {
        return subclassname;
    }

    public void setSubclassname(String subclassname) {
        this.subclassname = subclassname;
    }

    private int classid;

    public int getClassid() {
        return classid;
    }

    public void setClassid(int classid) {
        this.classid = classid;
    }

    private int index;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    private Date changedate;

    public Date getChangedate() {
        return changedate;
    }

    public void setChangedate(Date changedate) {
        this.changedate = changedate;
    }

    private boolean stopflag;

    public boolean isStopflag() {
        return stopflag;
    }

    public void setStopflag(boolean stopflag) {
        this.stopflag = stopflag;
    }
}
