/*
 * Turns a JSON array of option objects into a list of text/value pairs, one ClassSectionModel per
 * element, read from the "Option_Text" and "Option_Value" keys.
 */
package com.pelmevia.dev.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassSectionModel {
    public String mOptionText;
    public String mOptionValue;
    public ClassSectionModel(JSONObject jsonObject) {
        // A missing key makes getString throw; the catch keeps the object, leaving that field and
        // any later one null.
        try {
            this.mOptionText = jsonObject.getString("Option_Text");
            this.mOptionValue = jsonObject.getString("Option_Value");

        } catch (JSONException jsonExp) {
            jsonExp.printStackTrace();
        }
    }

    public static ArrayList<ClassSectionModel>fromJSON(JSONArray jsonObjects){
        ArrayList<ClassSectionModel> users=new ArrayList<ClassSectionModel>();
        try{
            for(int cnt=0; cnt < jsonObjects.length(); cnt++){
                JSONObject jsonObject=jsonObjects.getJSONObject(cnt);
                users.add(new ClassSectionModel(jsonObject));
            }
        }catch (JSONException jsonExp){
            jsonExp.printStackTrace();
        }
        return users;
    }

}
