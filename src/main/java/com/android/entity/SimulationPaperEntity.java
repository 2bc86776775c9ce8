/*
 * Mutable holder for one simulated exam paper: per-type question counts, course and paper
 * identifiers, timing, scoring and progress tallies. Each field has a plain getter and setter, and
 * the no-arg constructor sets nothing, so every number starts at 0 and every String at null until
 * set. No field is derived from another, so callers must keep related values consistent
 * themselves.
 */
package com.android.entity;

/**
 * 模拟考试试卷对象类
 */
public class SimulationPaperEntity {
    /**
     * paperid and serverpaperid are separate values, and nothing here ties one to the other, so
     * setting one leaves the other unchanged.
     */
    private int paperid;
    /**
     * Six independent counters numbered 0 through 5. The class never adds them up, so any total
     * such as subjectcount must be set separately.
     */
    private int type0count;
    private int type1count;
    private int type2count;
    private int type3count;
    private int type4count;
    private int type5count;
    /**
     * Dates and times are stored as raw Strings, so no parsing or format check happens here.
     */
    private String createdate;
    private String examtime;
    private int usetime;
    private int serverpaperid;
    private int courseid;
    private String papername;
    private int totaltime;
    /**
     * totalscore is an int while score is a double, so a fractional score keeps its fraction but
     * the total cannot.
     */
    private int totalscore;
    private double score;
    /**
     * exam and fromchapter accept any int, with no range check.
     */
    private int exam;
    private int fromchapter;
    /**
     * These four tallies are not linked: setting correctcount or wrongcount does not update
     * donecount, and nothing stops donecount from exceeding subjectcount.
     */
    private int subjectcount;
    private int donecount;
    private int correctcount;
    private int wrongcount;
    public SimulationPaperEntity(){
    }
    
    public int getPaperid() {
        return paperid;
    }
    public void setPaperid(int paperid) {
        this.paperid = paperid;
    }
    public int getType0count() {
        return type0count;
    }
    public void setType0count(int type0count) {
        this.type0count = type0count;
    }
    public int getType1count() {
        return type1count;
    }
    public void setType1count(int type1count) {
        this.type1count = type1count;
    }
    public int getType2count() {
        return type2count;
    }
    public void setType2count(int type2count) {
        this.type2count = type2count;
    }
    public int getType3count() {
        return type3count;
    }
    public void setType3count(int type3count) {
        this.type3count = type3count;
    }
    public int getType4count() {
        return type4count;
    }
    public void setType4count(int type4count) {
        this.type4count = type4count;
    }
    public int getType5count() {
        return type5count;
    }
    public void setType5count(int type5count) {
        this.type5count = type5count;
    }
    public String getCreatedate() {
        return createdate;
    }
    public void setCreatedate(String createdate) {
        this.createdate = createdate;
    }
    public String getExamtime() {
        return examtime;
    }
    public void setExamtime(String examtime) {
        this.examtime = examtime;
    }
    public int getUsetime() {
        return usetime;
    }
    public void setUsetime(int usetime) {
        this.usetime = usetime;
    }
    public int getServerpaperid() {
        return serverpaperid;
    }
    public void setServerpaperid(int serverpaperid) {
        this.serverpaperid = serverpaperid;
    }
    public int getCourseid() {
        return courseid;
    }
    public void setCourseid(int courseid) {
        this.courseid = courseid;
    }
    public String getPapername() {
        return papername;
    }
    public void setPapername(String papername) {
        this.papername = papername;
    }
    public int getTotaltime() {
        return totaltime;
    }
    public void setTotaltime(int totaltime) {
        this.totaltime = totaltime;
    }
    public int getTotalscore() {
        return totalscore;
    }
    public void setTotalscore(int totalscore) {
        this.totalscore = totalscore;
    }
    public double getScore() {
        return score;
    }
    public void setScore(double score) {
        this.score = score;
    }
    public int getExam() {
        return exam;
    }
    public void setExam(int exam) {
        this.exam = exam;
    }
    public int getFromchapter() {
        return fromchapter;
    }
    public void setFromchapter(int fromchapter) {
        this.fromchapter = fromchapter;
    }
    public int getSubjectcount() {
        return subjectcount;
    }
    public void setSubjectcount(int subjectcount) {
        this.subjectcount = subjectcount;
    }
    public int getDonecount() {
        return donecount;
    }
    public void setDonecount(int donecount) {
        this.donecount = donecount;
    }
    public int getCorrectcount() {
        return correctcount;
    }
    public void setCorrectcount(int correctcount) {
        this.correctcount = correctcount;
    }
    public int getWrongcount() {
        return wrongcount;
    }
    public void setWrongcount(int wrongcount) {
        this.wrongcount = wrongcount;
    }
}
