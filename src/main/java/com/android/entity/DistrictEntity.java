/*
 * Holds one district record as a mutable bean of six fields, each with a getter and setter that
 * store and return the value without checks. dccode is a String key, not an int, and changedate is
 * stored by reference, so changes to that Date show through the getter.
 */
package com.android.entity;

import java.util.Date;

public class DistrictEntity {
    private String dccode;
    private String dcname;
    private boolean endgrade;
    private int grade;
    private String memo;
    private Date changedate;

    public String getDccode() {
        return dccode;
    }

    public void setDccode(String dccode) {
        this.dccode = dccode;
    }

    public String getDcname() {
        return dcname;
    }

    public void setDcname(String dcname) {
        this.dcname = dcname;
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

    public Date getChangedate() {
        return changedate;
    }

    public void setChangedate(Date changedate) {
        this.changedate = changedate;
    }
}
