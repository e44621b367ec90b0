/*
 * Holds one timetable period with an absent teacher, its class, subject and section details, and
 * the choices for a substitute. setSpinnerArr turns comma-separated substitute codes and names
 * into a JSONArray of Option_Value/Option_Text objects, the same keys SpinnerModel reads, with a
 * prompt entry first. The chosen teacher and a selected flag are stored separately through
 * setters. getConcatPeriod builds a one-line label from the period number, class section and
 * subject.
 */
package com.pelmevia.dev.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubstituteTeacherPeriodsModel {
    private String SectionAYCode, PeriodNum, SubjectCode, SubjectName, ClassSection, ClassName, SectionName;
    private String AbsentTeacherCode, AbsentTeacherName, SubstituteTeachersCode, SubstituteTeachersName;
    /**
     * Null until the first setSpinnerArr call, and rebuilt on each call after that.
     */
    private JSONArray SpinnerArr;
    private String SelectedSpinnerTeacher;
    private boolean IsSelected;

    public JSONArray getSpinnerArr() {
        return SpinnerArr;
    }

    /**
     * Pairs codes and names by position: codes "T1,T2" with names "Ann,Bob" gives three entries,
     * the prompt, then T1/Ann and T2/Bob. names must have at least as many comma-separated parts
     * as codes, or nameArr[i] throws ArrayIndexOutOfBoundsException, which the JSONException catch
     * does not take. A null argument throws NullPointerException.
     */
    public void setSpinnerArr(String codes, String names) {
        try {
            // A new array on each call, so earlier entries are dropped rather than appended to.
            SpinnerArr = new JSONArray();
            // An empty codes string still splits into one empty part, which adds one entry with an
            // empty value and text after the prompt.
            String[] codesArr = codes.split(",");
            String[] nameArr = names.split(",");
                // first entry is the empty "Select teacher" prompt
                JSONObject obj = new JSONObject();
                obj.put("Option_Value", "");
                obj.put("Option_Text", "Select teacher");
                SpinnerArr.put(obj);
            for (int i = 0; i < codesArr.length; i ++) {
                String code = codesArr[i];
                String name = nameArr[i];
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Option_Value", code);
                jsonObject.put("Option_Text", name);
                SpinnerArr.put(jsonObject);
            }
        } catch (JSONException e) {
        }
    }

    public boolean getSelected() {
        return IsSelected;
    }

    public void setSelected(boolean selected) {
        IsSelected = selected;
    }

    public String getAbsentTeacherName () {
        return AbsentTeacherName;
    }

    public void setAbsentTeacherName(String absentTeacherName) {
        this.AbsentTeacherName = absentTeacherName;
    }

    public String getAbsentTeacherCode() {
        return AbsentTeacherCode;
    }

    public void setAbsentTeacherCode(String absentTeacherCode) {
        this.AbsentTeacherCode = absentTeacherCode;
    }

    /**
     * Pairs with setSubstituteTeachersCode despite the different name.
     */
    public String getSubstituteTeacherCodes() {
        return SubstituteTeachersCode;
    }

    public void setSubstituteTeachersCode(String substituteTeacherCode) {
        this.SubstituteTeachersCode = substituteTeacherCode;
    }

    public String getSubstituteTeachersName() {
        return SubstituteTeachersName;
    }

    public void setSubstituteTeachersName(String substituteTeacherName) {
        this.SubstituteTeachersName = substituteTeacherName;
    }

    public String getClassName() {
        return ClassName;
    }

    public void setClassName(String className) {
        this.ClassName = className;
    }

    public String getSectionName() {
        return SectionName;
    }

    public void setSectionName(String sectionName) {
        this.SectionName = sectionName;
    }

    /**
     * Stores into ClassSection, the field getConcatPeriod uses for the class part.
     */
    public void setClassSectionName(String classSection) {
        this.ClassSection = classSection;
    }

    public String getClassSectionName() {
        return  ClassSection;
    }

    public String getSectionAYCode() {
        return SectionAYCode;
    }

    public void setSectionAYCode(String sectionAYCode) {
        this.SectionAYCode = sectionAYCode;
    }

    public String getSubjectName() {
        return SubjectName;
    }

    public void setSubjectName(String subject_Name) {
        this.SubjectName = subject_Name;
    }

    public String getSubjectCode() {
        return SubjectCode;
    }

    public void setSubjectCode(String subjectCode) {
        this.SubjectCode = subjectCode;
    }

    public String getPeriodNum() {
        return PeriodNum;
    }

    public void setPeriodNum(String periodNum) {
        this.PeriodNum = periodNum;
    }

    public String getSelectedSpinnerTeacher() {
        return SelectedSpinnerTeacher;
    }

    public void setSelectedSpinnerTeacher(String selectedTeacher) {
        this.SelectedSpinnerTeacher = selectedTeacher;
    }

    /**
     * For PeriodNum "3", ClassSection "VII A" and SubjectName "Maths" this returns "Period 3-VII A
     * Maths". A field that was never set appears as the text null.
     */
    public String getConcatPeriod() {
        return "Period "+getPeriodNum()+"-" + getClassSectionName() + " " + getSubjectName();
    }
}
