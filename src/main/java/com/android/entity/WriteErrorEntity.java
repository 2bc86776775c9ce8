/*
 * Mutable record of one error entry tied to a subject id, with a type code, free text, a change
 * date and a status. It declares no constructor, so Java supplies an empty one; every int starts
 * at 0 and both references start at null.
 */
package com.android.entity;

import java.util.Date;

public class WriteErrorEntity {

    private int id;
    private int subjectid;
    /**
     * errortype and status take any int; no value is checked here.
     */
    private int errortype;
    private String errortext;
    private Date changedate;
    private int status;
    
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public int getSubjectid() {
        return subjectid;
    }
    public void setSubjectid(int subjectid) {
        this.subjectid = subjectid;
    }
    public int getErrortype() {
        return errortype;
    }
    public void setErrortype(int errortype) {
        this.errortype = errortype;
    }
    public String getErrortext() {
        return errortext;
    }
    public void setErrortext(String errortext) {
        this.errortext = errortext;
    }
    public Date getChangedate() {
        return changedate;
    }
    public void setChangedate(Date changedate) {
        this.changedate = changedate;
    }
    public int getStatus() {
        return status;
    }
    public void setStatus(int status) {
        this.status = status;
    }
}
