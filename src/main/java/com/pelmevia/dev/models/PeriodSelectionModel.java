/*
 * Builds attendance period entries from the "GetAttendancePeriodList" array of a JSON response,
 * one model per element, and gives each a period label chosen by attendance type. Under "TWOTIME",
 * fromJSON passes each constructor call 0 for the first element and 1 for later ones. Fields are
 * read with optString, so a missing key gives "" instead of an exception.
 */
package com.pelmevia.dev.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PeriodSelectionModel {
    public String mType;
    public String mIsTaken;
    public String mAttendanceTakenDate;
    public String mPeriodNum;
    public String mSAYCode;
    public String mPeriod;
    public String mNoOfPresents;
    public String mTeacherName;
    public String mIsClassTeacher;
    public String mTotalAbsentCnt;
    public String mAttendanceID;

    public PeriodSelectionModel(JSONObject jsonObject, String attendanceType,int count) {
        try {

            this.mType=attendanceType;

            this.mIsTaken=jsonObject.optString("Is_Attendance_Taken");
            this.mPeriodNum=jsonObject.optString("PeriodNum");
            this.mTeacherName=jsonObject.optString("First_Name");
            this.mSAYCode=jsonObject.optString("Section_AY_Code");
            this.mAttendanceTakenDate=jsonObject.optString("Attendance_Taken_Date");
            String className=jsonObject.optString("Class_Name");
            String sectionName=jsonObject.optString("Section_Name");
            String period=jsonObject.optString("Period");
            this.mNoOfPresents = jsonObject.optString("Absent_Count");
            this.mIsClassTeacher=jsonObject.optString("IsClassTeacher");
            this.mTotalAbsentCnt=jsonObject.optString("No_Of_Absent");
            this.mAttendanceID=jsonObject.optString("Attendance_ID");

            // "PERIOD" keeps the JSON "Period" value. "TWOTIME" gives "Morning" when count is 0
            // and "After Noon" otherwise. Any other type gives "Morning". For example, a TWOTIME
            // list of three gives Morning, After Noon, After Noon.
            if(attendanceType.equals("PERIOD")){
                this.mPeriod=period;
            }
            else if(attendanceType.equals("TWOTIME")){
                if(count==0) {
                    this.mPeriod = "Morning";
                }
                else{
                    this.mPeriod = "After Noon";
                }
            }
            else{
                this.mPeriod = "Morning";
            }

        } catch (Exception jsonExp) {
            jsonExp.printStackTrace();
        }
    }

    public static ArrayList<PeriodSelectionModel>fromJSON(JSONObject jsonObjects, String attendanceType) {

        ArrayList<PeriodSelectionModel> periodSelectionModels = new ArrayList<PeriodSelectionModel>();
        try {
            JSONArray attendancePeriodArray = jsonObjects.optJSONArray("GetAttendancePeriodList");
            // If the response lacks the array, optJSONArray returns null and length() throws; the
            // catch below then returns an empty list.
            for (int cnt = 0; cnt < attendancePeriodArray.length(); cnt++) {
                JSONObject jsonObject = attendancePeriodArray.optJSONObject(cnt);

                String saycode=jsonObject.optString("Section_AY_Code");
                String period=jsonObject.optString("PeriodNum");

                // Stays 0 unless the type is "TWOTIME"; the constructor reads count only for that
                // type.
                int pCnt=0;

                if(attendanceType.equals("TWOTIME")){
                    if(cnt==0){
                        pCnt=0;
                    }
                    else{
                        pCnt=1;
                    }
                }

                periodSelectionModels.add(new PeriodSelectionModel(jsonObject, attendanceType,pCnt));
            }

        } catch (Exception jsonExp) {
            jsonExp.printStackTrace();
        }
        return periodSelectionModels;
    }

}
