/*
 * Mutable record of one timetable period: class, section and subject codes and names, period
 * number and ID, weekday, date, completion status, type, task ID, and a separate set of updated
 * section, class and section values. Most String fields start as "", while the three updated
 * values start null. Two methods build a short toolbar title from the stored date, class and
 * section, subject and period. getToolbarTitle gets its subject part from getSubjectShortName.
 */
package com.pelmevia.dev.models;

public class KaHOTimeTableModel {
    private String mPeriodNum="";
    private String mIsCompleted="";
    private String mSectionAYCode="";
    private String mClassCode="";
    private String mSectionCode="";
    private String mSubjectCode="";
    private String mClassName="";
    private String mSectionName="";
    private String mSubjectName="";
    private String mClassSection="";
    private String mClassSectionSubject="";
    private String mWeekDayName="";
    /**
     * Starts at 0 and is kept apart from mWeekDayName; neither value is derived from the other.
     */
    private int mWeekDay;
    private String mTeacherTaskID="";
    private String mDate="";
    private String mPeriodID="";
    /**
     * Has no setter and only holds the title that either toolbar method built last; each call
     * rebuilds and overwrites it.
     */
    private String mToolbarTitle="";
    private String mType="";

    public int getWeekDay() {
        return mWeekDay;
    }

    public void setWeekDay(int mWeekDay) {
        this.mWeekDay = mWeekDay;
    }

    public String getPeriodNum() {
        return mPeriodNum;
    }

    public void setPeriodNum(String mPeriodNum) {
        this.mPeriodNum = mPeriodNum;
    }

    public String getIsCompleted() {
        return mIsCompleted;
    }

    public void setIsCompleted(String mIsCompleted) {
        this.mIsCompleted = mIsCompleted;
    }

    public String getSectionAYCode() {
        return mSectionAYCode;
    }

    public void setSectionAYCode(String mSectionAYCode) {
        this.mSectionAYCode = mSectionAYCode;
    }

    public String getClassCode() {
        return mClassCode;
    }

    public void setClassCode(String mClassCode) {
        this.mClassCode = mClassCode;
    }

    public String getSectionCode() {
        return mSectionCode;
    }

    public void setSectionCode(String mSectionCode) {
        this.mSectionCode = mSectionCode;
    }

    public String getSubjectCode() {
        return mSubjectCode;
    }

    public void setSubjectCode(String mSubjectCode) {
        this.mSubjectCode = mSubjectCode;
    }

    public String getClassName() {
        return mClassName;
    }

    public void setClassName(String mClassName) {
        this.mClassName = mClassName;
    }

    public String getSectionName() {
        return mSectionName;
    }

    public void setSectionName(String mSectionName) {
        this.mSectionName = mSectionName;
    }

    public String getSubjectName() {
        return mSubjectName;
    }

    public void setSubjectName(String mSubjectName) {
        this.mSubjectName = mSubjectName;
    }

    public String getClassSection() {
        return mClassSection;
    }

    public void setClassSection(String mClassSection) {
        this.mClassSection = mClassSection;
    }

    public String getClassSectionSubject() {
        return mClassSectionSubject;
    }

    public void setClassSectionSubject(String mClassSectionSubject) {
        this.mClassSectionSubject = mClassSectionSubject;
    }

    public String getWeekDayName() {
        return mWeekDayName;
    }

    public void setWeekDayName(String mWeekDayName) {
        this.mWeekDayName = mWeekDayName;
    }

    public String getTeacherTaskID() {
        return mTeacherTaskID;
    }

    public void setTeacherTaskID(String mTeacherTaskID) {
        this.mTeacherTaskID = mTeacherTaskID;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String mDate) {
        this.mDate = mDate;
    }

    public String getPeriodID() {
        return mPeriodID;
    }

    public void setPeriodID(String periodID) {
        this.mPeriodID = periodID;
    }

    public void setType(String type) {
        this.mType=type;
    }

    public String getType() {
        return this.mType;
    }

    /**
     * These start null, unlike the fields above, so getUpdatedClassToolbarTitle renders an unset
     * one as the text "null".
     */
    private String mUpdatedSAY;
    private String mUpdatedClass;
    private String mUpdatedSection;

    public String getUpdatedSAY() {
        return mUpdatedSAY;
    }


    public void setUpdatedSAY(String mUpdatedSAY) {
        this.mUpdatedSAY = mUpdatedSAY;
    }

    public String getUpdatedClass() {
        return mUpdatedClass;
    }

    public void setUpdatedClass(String mUpdatedClass) {
        this.mUpdatedClass = mUpdatedClass;
    }

    public String getUpdatedSection() {
        return mUpdatedSection;
    }

    public void setUpdatedSection(String mUpdatedSection) {
        this.mUpdatedSection = mUpdatedSection;
    }

    public String getToolbarTitle() {
        String subShorName=getSubjectShortName();
        // Takes the first five characters of mDate, so mDate must hold at least five characters,
        // or substring throws StringIndexOutOfBoundsException; the empty default is too short. For
        // example, class section "5A", subject "Science" and period "2" yield those five
        // characters followed by " 5A Sci P2".
        mToolbarTitle=this.mDate.substring(0,5)+" "+this.mClassSection+" "+subShorName+" P"+this.mPeriodNum;
        return mToolbarTitle;
    }

    public String getUpdatedClassToolbarTitle() {
        // Uses the same five-character date prefix, but joins the updated class and section with
        // no space and leaves out the subject. For example, class "5", section "B" and period "3"
        // give the prefix followed by " 5B P3".
        mToolbarTitle=this.mDate.substring(0,5)+" "+this.mUpdatedClass+this.mUpdatedSection+" P"+this.mPeriodNum;
        return mToolbarTitle;
    }

    public String getSubjectShortName() {
        String subjectShortName="";
        int subLength=this.mSubjectName.length();
        // Names longer than three characters are cut to their first three, so "English" gives
        // "Eng"; "Art" or "" is returned whole.
        if(subLength>3){
            subjectShortName=this.mSubjectName.substring(0,3);
        }
        else{
            subjectShortName=this.mSubjectName;
        }
        return subjectShortName;
    }
}
