/*
 * Holds one course record as a mutable bean: every field has a getter and a setter that move the
 * value in or out with no validation, conversion or derived values. Fields are declared in two
 * groups, a block at the top and the price, buyurl, examdate and typscount fields each placed just
 * above their accessors, but all behave the same way. Ints default to 0, booleans to false, and
 * Strings and Dates to null until set. Date fields are stored by reference, so mutating a returned
 * Date changes the entity.
 */
package com.android.entity;

import java.util.Date;

/**
 * Related records are referred to only by int fields such as classid, subclassid, selectchapterid
 * and testsubjectid; no object references to other entities are kept.
 */
public class CourseEntity {
    private int courseid;
    private String coursename;
    private String buyserial;
    private String buykey;
    private int index;
    private String memo;
    private boolean stopflag;
    private Date changedate;
    private String createperson;
    private Date createdate;
    private int classid;
    private int subclassid;
    private int selectchapterid;
    private int testsubjectid;
    private int testmode;
    private boolean allowtest;
    private boolean district;
    /**
     * Six Date fields, a delete and a change pair by name for chapter, subject and outline; this
     * class only stores them and never compares or updates them.
     */
    private Date chapterdelete;
    private Date chapterchange;
    private Date subjectdelete;
    private Date subjectchange;
    private Date outlinedelete;
    private Date outlinechange;
    /**
     * hadbuy is an int rather than a boolean, so any integer value passes through unchanged.
     */
    private int hadbuy;

    public int getHadbuy() {
        return hadbuy;
    }

    public void setHadbuy(int hadbuy) {
        this.hadbuy = hadbuy;
    }

    public Date getSubjectchange() {
        return subjectchange;
    }

    public void setSubjectchange(Date subjectchange) {
        this.subjectchange = subjectchange;
    }

    public Date getSubjectdelete() {
        return subjectdelete;
    }

    public void setSubjectdelete(Date subjectdelete) {
        this.subjectdelete = subjectdelete;
    }

    public Date getChapterchange() {
        return chapterchange;
    }

    public void setChapterchange(Date chapterchange) {
        this.chapterchange = chapterchange;
    }

    public Date getChapterdelete() {
        return chapterdelete;
    }

    public void setChapterdelete(Date chapterdelete) {
        this.chapterdelete = chapterdelete;
    }

    public int getTestmode() {
        return testmode;
    }

    public void setTestmode(int testmode) {
        this.testmode = testmode;
    }

    public int getTestsubjectid() {
        return testsubjectid;
    }

    public void setTestsubjectid(int testsubjectid) {
        this.testsubjectid = testsubjectid;
    }

    public int getSelectchapterid() {
        return selectchapterid;
    }

    public void setSelectchapterid(int selectchapterid) {
        this.selectchapterid = selectchapterid;
    }

    public int getClassid() {
        return classid;
    }

    public void setClassid(int classid) {
        this.classid = classid;
    }

    public Date getCreatedate() {
        return createdate;
    }

    public void setCreatedate(Date createdate) {
        this.createdate = createdate;
    }

    public String getCreateperson() {
        return createperson;
    }

    public void setCreateperson(String createperson) {
        this.createperson = createperson;
    }

    public Date getChangedate() {
        return changedate;
    }

    public void setChangedate(Date changedate) {
        this.changedate = changedate;
    }

    public boolean isStopflag() {
        return stopflag;
    }

    public void setStopflag(boolean stopflag) {
        this.stopflag = stopflag;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getBuykey() {
        return buykey;
    }

    public void setBuykey(String buykey) {
        this.buykey = buykey;
    }

    public String getBuyserial() {
        return buyserial;
    }

    public void setBuyserial(String buyserial) {
        this.buyserial = buyserial;
    }

    public int getCourseid() {
        return courseid;
    }

    public void setCourseid(int courseid) {
        this.courseid = courseid;
    }

    public Date getOutlinechange() {
        return outlinechange;
    }

    public void setOutlinechange(Date outlinechange) {
        this.outlinechange = outlinechange;
    }

    public Date getOutlinedelete() {
        return outlinedelete;
    }

    public void setOutlinedelete(Date outlinedelete) {
        this.outlinedelete = outlinedelete;
    }

    public boolean isDistrict() {
        return district;
    }

    public void setDistrict(boolean district) {
        this.district = district;
    }

    public int getSubclassid() {
        return subclassid;
    }

    public void setSubclassid(int subclassid) {
        this.subclassid = subclassid;
    }

    public String getCoursename() {
        return coursename;
    }

    public void setCoursename(String coursename) {
        this.coursename = coursename;
    }

    public boolean isAllowtest() {
        return allowtest;
    }

    public void setAllowtest(boolean allowtest) {
        this.allowtest = allowtest;
    }

    /**
     * The three price fields are plain ints with no unit, rounding or range check applied here; a
     * value such as 0 or a negative number is stored as given.
     */
    private int totalprice;

    public int getTotalprice() {
        return totalprice;
    }

    public void setTotalprice(int totalprice) {
        this.totalprice = totalprice;
    }

    private int chapterprice;

    public int getChapterprice() {
        return chapterprice;
    }

    public void setChapterprice(int chapterprice) {
        this.chapterprice = chapterprice;
    }

    private int retailprice;

    public int getRetailprice() {
        return retailprice;
    }

    public void setRetailprice(int retailprice) {
        this.retailprice = retailprice;
    }

    private String buyurl;

    public String getBuyurl() {
        return buyurl;
    }

    public void setBuyurl(String buyurl) {
        this.buyurl = buyurl;
    }

    /**
     * examdate is a String, unlike the Date fields above, so no date parsing or formatting happens
     * when it is set or read.
     */
    private String examdate;

    public String getExamdate() {
        return examdate;
    }

    public void setExamdate(String examdate) {
        this.examdate = examdate;
    }

    /**
     * typscount is likewise a String, stored and returned as given even when it holds only digits.
     */
    private String typscount;

    public String getTypscount() {
        return typscount;
    }

    public void setTypscount(String typscount) {
        this.typscount = typscount;
    }
}
