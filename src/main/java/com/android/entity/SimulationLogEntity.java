/*
 * Mutable record of one simulated exam attempt: who took it, which course, subclass and chapter it
 * belongs to, time used, scores and a timestamp. Values go in and out only through the paired
 * getters and setters, and no method checks or derives anything, so unset numbers stay 0 and unset
 * references stay null.
 */
package com.android.entity;

import java.util.Date;

/**
 * 模拟（真题）考试做题情况对象类
 */
public class SimulationLogEntity {
    
    private int id;
    private int testcount;
    private String userid;
    private int usetime;
    /**
     * Scores here are floats, while SimulationPaperEntity keeps totalscore as an int, so copying
     * this total into that field needs an explicit cast that drops any fraction.
     */
    private float myscore;
    private float totalscore;
    private Date time;
    private float prescore;
    private String cuscode;
    private int courseid;
    private int subclassid;
    private String chaptername;
    
    public SimulationLogEntity(){
    }
    
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public int getTestcount() {
        return testcount;
    }
    public void setTestcount(int testcount) {
        this.testcount = testcount;
    }
    /**
     * Returns the stored Date itself, not a copy, so a caller that changes it also changes this
     * record.
     */
    public Date getTime() {
        return time;
    }
    public void setTime(Date time) {
        this.time = time;
    }
    public float getPrescore() {
        return prescore;
    }
    public void setPrescore(float prescore) {
        this.prescore = prescore;
    }
    public String getCuscode() {
        return cuscode;
    }
    public void setCuscode(String cuscode) {
        this.cuscode = cuscode;
    }
    public String getUserid() {
        return userid;
    }
    public void setUserid(String userid) {
        this.userid = userid;
    }
    public int getCourseid() {
        return courseid;
    }
    public void setCourseid(int courseid) {
        this.courseid = courseid;
    }
    public int getSubclassid() {
        return subclassid;
    }
    public void setSubclassid(int subclassid) {
        this.subclassid = subclassid;
    }
    public String getChaptername() {
        return chaptername;
    }
    public void setChaptername(String chaptername) {
        this.chaptername = chaptername;
    }

    public int getUsetime() {
        return usetime;
    }

    public void setUsetime(int usetime) {
        this.usetime = usetime;
    }

    public float getMyscore() {
        return myscore;
    }

    public void setMyscore(float myscore) {
        this.myscore = myscore;
    }

    public float getTotalscore() {
        return totalscore;
    }

    public void setTotalscore(float totalscore) {
        this.totalscore = totalscore;
    }
}
