/*
 * Mutable holder pairing a Bitmap with the table name, source id, file extension and change date
 * stored beside it. setImage keeps the caller's Bitmap reference without copying it, so recycling
 * or altering that Bitmap elsewhere changes what getImage returns. getChangedate likewise returns
 * the stored Date itself.
 */
package com.android.entity;

import android.graphics.Bitmap;

import java.util.Date;

/**
 * 图片对象类
 */
public class TableImageEntity {

    private String tblname;
    private String sourceid;
    private Bitmap image;
    private String extname;
    private Date changedate;
    
    public TableImageEntity(){
    }
    
    public String getTblname() {
        return tblname;
    }
    public void setTblname(String tblname) {
        this.tblname = tblname;
    }
    public String getSourceid() {
        return sourceid;
    }
    public void setSourceid(String sourceid) {
        this.sourceid = sourceid;
    }
    public Bitmap getImage() {
        return image;
    }
    public void setImage(Bitmap image) {
        this.image = image;
    }
    public String getExtname() {
        return extname;
    }
    public void setExtname(String extname) {
        this.extname = extname;
    }
    public Date getChangedate() {
        return changedate;
    }
    public void setChangedate(Date changedate) {
        this.changedate = changedate;
    }
}
