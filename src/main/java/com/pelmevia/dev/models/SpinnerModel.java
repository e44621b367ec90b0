/*
 * Turns JSON option objects into list entries that each hold a display text and a value, read from
 * the keys Option_Text and Option_Value, plus an optional object name shared by every entry of one
 * list. The static fromJSON overloads walk a JSONArray and call the matching constructor for each
 * element. Parse errors are printed and swallowed, so callers still get a list back, possibly
 * short or holding entries with null fields.
 */
package com.pelmevia.dev.models;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpinnerModel implements Serializable {
    private String optionText;
    private String optionValue;
    private String objectName;

    /**
     * If either key is missing, the exception is printed and any field not yet read stays null,
     * but the object is still built.
     */
    public SpinnerModel(JSONObject jsonObject) {
        try {
            this.optionText = jsonObject.getString("Option_Text");
            this.optionValue = jsonObject.getString("Option_Value");
        } catch (JSONException jsonExp) {
            jsonExp.printStackTrace();
        }
    }

    public SpinnerModel(JSONObject jsonObject, String objectNames) {
        try {
            this.optionText = jsonObject.getString("Option_Text");
            this.optionValue = jsonObject.getString("Option_Value");
            // Assigned last, so a missing key also leaves objectName null.
            this.objectName = objectNames;
        } catch (JSONException jsonExp) {
            jsonExp.printStackTrace();
        }
    }

    public static ArrayList<SpinnerModel> fromJSON(JSONArray jsonArray) {
        ArrayList<SpinnerModel> spinnerModels = new ArrayList<SpinnerModel>();
        try {
            // A non-object element throws out of the loop, so the result holds only the entries
            // before it.
            for (int cnt = 0; cnt < jsonArray.length(); cnt ++) {
                spinnerModels.add(new SpinnerModel(jsonArray.getJSONObject(cnt)));
            }
        } catch (JSONException jsonExp) {
            jsonExp.printStackTrace();
        }
        return spinnerModels;
    }

    public static ArrayList<SpinnerModel> fromJSON(JSONArray jsonArray, String objectNames) {
        ArrayList<SpinnerModel> spinnerModels = new ArrayList<SpinnerModel>();
        try {
            for (int cnt = 0; cnt < jsonArray.length(); cnt++) {
                spinnerModels.add(new SpinnerModel(jsonArray.getJSONObject(cnt), objectNames));
            }
        } catch (JSONException jsonExp) {
            jsonExp.printStackTrace();
        }
        return spinnerModels;
    }

    public String getObjectName() {
        return objectName;
    }

    public String getOptionText() {
        return optionText;
    }

    public String getOptionValue() {
        return optionValue;
    }

    /**
     * Returns the text, so anything that renders items through toString shows the label rather
     * than the value.
     */
    @Override
    public String toString() {
        return optionText;
    }
}
