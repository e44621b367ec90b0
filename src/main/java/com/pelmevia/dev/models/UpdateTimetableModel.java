/*
 * Holds one timetable entry: a period number, subject, class section and section code, a second
 * set of those values under New names, JSON arrays for class and subject choices, and boolean
 * flags for each of those choices. It also keeps a free-period flag, a weekday number, an update
 * flag and a text value. It only stores values: state lives in private fields, read and written
 * through paired getters and setters.
 */
package com.pelmevia.dev.models;

import org.json.JSONArray;

public class UpdateTimetableModel {

/**
 * Strings start empty rather than null, so the getters return "" until set. Passing null to a
 * setter can still make them return null.
 */
private String mPeriodNum = "", mSubjectName = "", mSubjectCode = "", mClassSection = "", mSectionAYCode = "";
    /**
     * Start as empty arrays, so callers can read them before any setter runs.
     */
    private JSONArray mClsArr = new JSONArray();
    private JSONArray mSubArr = new JSONArray();
    private boolean mIsClsSelected, mIsSubSelected;
    /**
     * Kept apart from the current values above, so both the old and the new values stay readable.
     */
    private String mNewSubjectName = "", mNewSubjectCode = "", mNewClassSection = "", mNewSectionAYCode = "";
    /**
     * A string flag, "0" by default.
     */
    private String mIsFreePeriod = "0";
    /**
     * Zero until setWeekDay is called.
     */
    private int mWeekDay;
    private boolean mIsUpdate = false;
    private String mTxtVal = "";

    /**
     * Reads mTxtVal despite the reversed name.
     */
    public String getValTxt() {
        return mTxtVal;
    }

    public void setValTxt(String mTxtVal) {
        this.mTxtVal = mTxtVal;
    }

    public boolean getIsUpdate() {
        return mIsUpdate;
    }

    public void setIsUpdate(boolean mIsUpdate) {
        this.mIsUpdate = mIsUpdate;
    }

    public String getNewSubjectName() {
        return mNewSubjectName;
    }

    public void setNewSubjectName(String mNewSubjectName) {
        this.mNewSubjectName = mNewSubjectName;
    }

    public String getNewSubjectCode() {
        return mNewSubjectCode;
    }

    public void setNewSubjectCode(String mNewSubjectCode) {
        this.mNewSubjectCode = mNewSubjectCode;
    }

    public String getNewClassSection() {
        return mNewClassSection;
    }

    public void setNewClassSection(String mNewClassSection) {
        this.mNewClassSection = mNewClassSection;
    }

    public String getNewSectionAYCode() {
        return mNewSectionAYCode;
    }

    public void setNewSectionAYCode(String mNewSectionAYCode) {
        this.mNewSectionAYCode = mNewSectionAYCode;
    }

    public String getIsFreePeriod() {
        return mIsFreePeriod;
    }

    public void setIsFreePeriod(String mIsFreePeriod) {
        this.mIsFreePeriod = mIsFreePeriod;
    }

    public boolean getIsClsSelected() {
        return mIsClsSelected;
    }

    public void setIsClsSelected(boolean mIsClsSelected) {
        this.mIsClsSelected = mIsClsSelected;
    }

    public boolean getIsSubSelected() {
        return mIsSubSelected;
    }

    public void setIsSubSelected(boolean mIsSubSelected) {
        this.mIsSubSelected = mIsSubSelected;
    }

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

    public String getSubjectName() {
        return mSubjectName;
    }

    public void setSubjectName(String mSubjectName) {
        this.mSubjectName = mSubjectName;
    }

    public String getSubjectCode() {
        return mSubjectCode;
    }

    public void setSubjectCode(String mSubjectCode) {
        this.mSubjectCode = mSubjectCode;
    }

    public String getClassSection() {
        return mClassSection;
    }

    public void setClassSection(String mClassSection) {
        this.mClassSection = mClassSection;
    }

    public String getSectionAYCode() {
        return mSectionAYCode;
    }

    public void setSectionAYCode(String mSectionAYCode) {
        this.mSectionAYCode = mSectionAYCode;
    }

    public JSONArray getClsArr() {
        return mClsArr;
    }

    /**
     * Stores the given array itself, so later changes made by the caller show here too.
     */
    public void setClsArr(JSONArray mClsArr) {
        this.mClsArr = mClsArr;
    }

    public JSONArray getSubArr() {
        return mSubArr;
    }

    public void setSubArr(JSONArray mSubArr) {
        this.mSubArr = mSubArr;
    }
}
