/*
 * Immutable, serializable text/value option. fromJSON builds a list of these from a JSON array of
 * objects with "Option_Text" and "Option_Value" keys.
 */
package com.pelmevia.dev.models;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiAutoCompleteModel implements Serializable {
    private String optionText;
    private String optionValue;

    public MultiAutoCompleteModel(String text, String val){
        this.optionText=text;
        this.optionValue=val;
    }

    public static ArrayList<MultiAutoCompleteModel>fromJSON(JSONArray jsonObjects){
        ArrayList<MultiAutoCompleteModel> arrayListModelItems=new ArrayList<MultiAutoCompleteModel>();
        try{
            for(int cnt=0; cnt < jsonObjects.length(); cnt++){
                JSONObject jsonObject=jsonObjects.getJSONObject(cnt);
                // A non-object element or a missing key throws here and ends the loop. The options
                // before it are returned and the rest are dropped.
                arrayListModelItems.add(new MultiAutoCompleteModel(jsonObject.getString("Option_Text"), jsonObject.getString("Option_Value")));
            }
        }catch (JSONException jsonExp){
            jsonExp.printStackTrace();
        }
        return arrayListModelItems;
    }

    public String getOptionText() {
        return optionText;
    }

    public String getOptionValue() {
        return optionValue;
    }

    @Override
    public String toString() {
        return this.optionValue;
    }

}
