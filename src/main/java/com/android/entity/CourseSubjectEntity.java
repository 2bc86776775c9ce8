/*
 * Holds one subject record as a mutable bean, each field declared right above its getter and
 * setter. All accessors pass values through unchanged except getMyanswer, which turns a null
 * myanswer into an empty string. Identifiers such as courseid and chapterid are plain ints, the
 * two score fields are doubles, and changedate is the only Date; rememberdate and answerdate are
 * Strings that are never parsed.
 */
package com.android.entity;

import java.util.Date;

public class CourseSubjectEntity {

    private int subjectid;

    public int getSubjectid() {
        return subjectid;
    }

    public void setSubjectid(int subjectid) {
        this.subjectid = subjectid;
    }

    private int courseid;

    public int getCourseid() {
        return courseid;
    }

    public void setCourseid(int courseid) {
        this.courseid = courseid;
    }

    private int chapterid;

    public int getChapterid() {
        return chapterid;
    }

    public void setChapterid(int chapterid) {
        this.chapterid = chapterid;
    }

    private int subjecttype;

    public int getSubjecttype() {
        return subjecttype;
    }

    public void setSubjecttype(int subjecttype) {
        this.subjecttype = subjecttype;
    }

    private int chaptertype;

    public int getChaptertype() {
        return chaptertype;
    }

    public void setChaptertype(int chaptertype) {
        this.chaptertype = chaptertype;
    }

    private int index;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * score is a double, so a fractional value such as 2.5 keeps its fraction.
     */
    private double score;

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private String question;

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    private String answer;

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    private int answercount;

    public int getAnswercount() {
        return answercount;
    }

    public void setAnswercount(int answercount) {
        this.answercount = answercount;
    }

    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    private boolean picquestion;

    public boolean isPicquestion() {
        return picquestion;
    }

    public void setPicquestion(boolean picquestion) {
        this.picquestion = picquestion;
    }

    private boolean picanswer;

    public boolean isPicanswer() {
        return picanswer;
    }

    public void setPicanswer(boolean picanswer) {
        this.picanswer = picanswer;
    }

    private boolean rich;

    public boolean isRich() {
        return rich;
    }

    public void setRich(boolean rich) {
        this.rich = rich;
    }

    private boolean stopflag;

    public boolean isStopflag() {
        return stopflag;
    }

    public void setStopflag(boolean stopflag) {
        this.stopflag = stopflag;
    }

    /**
     * changedate is stored and returned as the same Date object, so mutating it through either
     * side changes this entity.
     */
    private Date changedate;

    public Date getChangedate() {
        return changedate;
    }

    public void setChangedate(Date changedate) {
        this.changedate = changedate;
    }

    private String maker;

    public String getMaker() {
        return maker;
    }

    public void setMaker(String maker) {
        this.maker = maker;
    }

    private boolean remember;

    public boolean isRemember() {
        return remember;
    }

    public void setRemember(boolean remember) {
        this.remember = remember;
    }

    private boolean collect;

    public boolean isCollect() {
        return collect;
    }

    public void setCollect(boolean collect) {
        this.collect = collect;
    }

    /**
     * rememberdate is a String, not a Date, so whatever text is set comes back unchanged.
     */
    private String rememberdate;

    public String getRememberdate() {
        return rememberdate;
    }

    public void setRememberdate(String rememberdate) {
        this.rememberdate = rememberdate;
    }

    /**
     * wrong is an int, so it can hold any int value, not only 0 and 1.
     */
    private int wrong;

    public int getWrong() {
        return wrong;
    }

    public void setWrong(int wrong) {
        this.wrong = wrong;
    }

    private String subjecttypestring;

    public String getSubjecttypestring() {
        return subjecttypestring;
    }

    public void setSubjecttypestring(String subjecttypestring) {
        this.subjecttypestring = subjecttypestring;
    }

    private String myanswer;

    public String getMyanswer() {
        // Callers never get null here: a field left unset or set to null reads as "", so
        // getMyanswer().length() gives 0 instead of throwing. The field itself still holds null.
        return (myanswer == null) ? "" : myanswer;
    }

    /**
     * Stores null as given; the conversion to "" happens only on read.
     */
    public void setMyanswer(String myanswer) {
        this.myanswer = myanswer;
    }

    /**
     * correct changes only through its setter; no method in this class computes it from myanswer
     * and answer.
     */
    private boolean correct;

    public boolean isCorrect() {
        return correct;
    }

    public void setCorrect(boolean correct) {
        this.correct = correct;
    }

    /**
     * myscore is a double like score, and nothing here compares the two or derives correct from
     * them.
     */
    private double myscore;

    public double getMyscore() {
        return myscore;
    }

    public void setMyscore(double myscore) {
        this.myscore = myscore;
    }

    private String answerdate;

    public String getAnswerdate() {
        return answerdate;
    }

    public void setAnswerdate(String answerdate) {
        this.answerdate = answerdate;
    }

}
