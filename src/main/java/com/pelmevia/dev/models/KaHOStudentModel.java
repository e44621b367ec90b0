/*
 * Mutable record of one student: identity codes and name, photo, a checked flag, absence and
 * concern-resolution details, a comment, a click-enabled flag and an evaluation template array.
 * Every value is set through setters after construction. Only the photo has a non-null default and
 * a guard against null.
 */
package com.pelmevia.dev.models;

import org.json.JSONArray;

public class KaHOStudentModel {
    private String mRollNum;
    private String mStudentCode;
    private String mStudentName;
    /**
     * Starts as "", and setStudentPhoto ignores null, so getStudentPhoto never returns null;
     * mPhotoURL has no such guard.
     */
    private String mStudentPhoto="";
    private String mPhotoURL;
    private String mSectionAYCode;
    private boolean mIsChecked;
    /**
     * Absence and resolution status are kept as text, not as booleans, and this class does not
     * interpret them.
     */
    private String mIsAbsent;
    private String mIsResolved;
    private String mResolutionComment;
    private String mResolutionDate;
    private String mStudentConcernDetailID;
    private boolean mIsClickEnabled;
    private String mComment;
    /**
     * Stores the caller's array reference itself, so later changes the caller makes to that array
     * are seen through getEvalTemplate.
     */
    private JSONArray mEvalTemplate;

    public JSONArray getEvalTemplate() {
        return mEvalTemplate;
    }

    public void setEvalTemplate(JSONArray mEvalTemplate) {
        this.mEvalTemplate = mEvalTemplate;
    }

    public String getComment() {
        return mComment;
    }

    public void setComment(String comments) {
       this.mComment = comments;
    }


    public String getmStudentCode() {
        return mStudentCode;
    }

    public void setStudentCode(String mStudentCode) {
        this.mStudentCode = mStudentCode;
    }

    public String getStudentName() {
        return mStudentName;
    }

    public void setStudentName(String mStudentName) {
        this.mStudentName = mStudentName;
    }

    public String getRollNum() {
        return mRollNum;
    }

    public void setRollNum(String mRollNum) {
        this.mRollNum = mRollNum;
    }

    public String getStudentPhoto() {
        return mStudentPhoto;
    }

    public void setStudentPhoto(String mStudentPhoto) {
        // A null argument leaves the current photo in place, which is "" on a new object or the
        // last non-null value set.
        if(mStudentPhoto!=null) {
           this.mStudentPhoto = mStudentPhoto;
        }
    }

    public String getSectionAYCode() {
        return mSectionAYCode;
    }

    public void setSectionAYCode(String mSectionAYCode) {
        this.mSectionAYCode = mSectionAYCode;
    }

    public boolean getIsChecked() {
        return mIsChecked;
    }

    public void setIsChecked(boolean mIsChecked) {
        this.mIsChecked = mIsChecked;
    }

    public void setIsAbsent(String isAbsent) {
        this.mIsAbsent=isAbsent;
    }

    public String getIsAbsent() {
        return this.mIsAbsent;
    }

    /**
     * Null is accepted here.
     */
    public void setPhotoURL(String photoURL) {
        this.mPhotoURL=photoURL;
    }

    public String getPhotoURL() {
        return this.mPhotoURL;
    }

    public void setIsResolved(String isResolved) {
        this.mIsResolved=isResolved;
    }
    public String getIsResolved() {
        return this.mIsResolved;
    }

    public void setResolvedComment(String comment) {
        this.mResolutionComment=comment;
    }
    public String getResolvedComment() {
        return this.mResolutionComment;
    }

    public void setResolvedDate(String date) {
        this.mResolutionDate=date;
    }
    public String getResolvedDate() {
        return this.mResolutionDate;
    }

    public void setStudentConcernDetailID(String id) {
        this.mStudentConcernDetailID=id;
    }
    public String getStudentConcernDetailID() {
        return this.mStudentConcernDetailID;
    }

    /**
     * Returns the value just stored, which is always the argument.
     */
    public boolean setIsClickEnabled(boolean clickEnable) {
        return this.mIsClickEnabled=clickEnable;
    }
    public boolean getIsClickEnabled() {
        return this.mIsClickEnabled;
    }
}
