/*
 * Parses lesson-plan objects from JSON into models that hold plan ID, date, outcome, content,
 * video count, description, resources, homework, MCQ and a Plan_Details array, plus an int state
 * for the caller. fromJson builds one model for each array element. Parse errors are printed, not
 * thrown.
 */
package com.pelmevia.dev.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherClassSectionModel {
    public String PlanID, Display_Date, Learning_Outcome, Whats_Being_Taught, Num_Videos, Description, Resources, HomeWork, MCQ;
    public JSONArray Plan_Details;
    public TeacherClassSectionModel (JSONObject jsonObject) {
        try {
            // Each pass reads the same keys, so the result is the same as after one pass. An
            // object with no keys skips the loop and leaves every field null. A missing key
            // throws, which leaves the later fields null while the model is still built.
            for (int i = 0; i < jsonObject.length(); i++) {
                PlanID             = jsonObject.getString("Plan_ID");
                Display_Date       = jsonObject.getString("Display_Date");
                Learning_Outcome   = jsonObject.getString("Learning_Outcome");
                Whats_Being_Taught = jsonObject.getString("Whats_Being_Taught");
                Num_Videos         = jsonObject.getString("Num_Videos");
                Description        = jsonObject.getString("Description");
                Resources          = jsonObject.getString("Resources");
                HomeWork           = jsonObject.getString("HomeWork");
                MCQ                = jsonObject.getString("MCQ");
                Plan_Details       = jsonObject.getJSONArray("Plan_Details");
                mState = 0;
            }
        } catch (JSONException jsonExp) {
            jsonExp.printStackTrace();
        }
    }
    public static ArrayList<TeacherClassSectionModel> fromJson (JSONArray jsonArray) {
        ArrayList<TeacherClassSectionModel> arrayList = new ArrayList<TeacherClassSectionModel>();
        try {
            // A non-object element ends the loop, so only the models built before it are returned.
            for (int i = 0; i < jsonArray.length(); i ++) {
                arrayList.add(new TeacherClassSectionModel(jsonArray.getJSONObject(i)));
            }
        } catch (JSONException jsonExp) {
            jsonExp.printStackTrace();
        }
        return arrayList;
    }
    public int mState;

    public int getState() {
        return mState;
    }

    public void setState(int mState) {
        this.mState = mState;
    }
}
