/*
 * Lets the user pick tags from options fetched by mTagKey and shows the chosen tag texts as one
 * comma-joined line. onCreateView loads earlier picks from the SelectedTags argument, then getTags
 * requests the options into mTagsArr; a failed reply hides the whole tag area. Tapping the area
 * builds a fresh dialog with one checkbox row per option. The dialog tracks checks in
 * mCheckedTagsMap, a copy of mSelectedTagsMap, and only the Add button copies them back, so the
 * close icon throws away changes.
 */
package com.pelmevia.dev.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOButton;
import com.pelmevia.dev.customclasses.KaHOCheckBox;
import com.pelmevia.dev.customclasses.KaHOEditText;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObCommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KaHOSelectTagFragment extends KaHOFragment {


    /**
     * Sent unchanged as the TagKey request parameter; nothing in this class assigns it, so it must
     * be set before the view is created.
     */
    public String mTagKey;
    /**
     * Confirmed picks, keyed by Option_Value with Option_Text as the value, the same shape as
     * mCheckedTagsMap.
     */
    public HashMap<String, String> mSelectedTagsMap;
    private JSONArray mTagsArr;
    /**
     * Rows checked in the open dialog, keyed by Option_Value, holding Option_Text.
     */
    private HashMap<String, String> mCheckedTagsMap;
    private Dialog mTagDialog;
    private KaHOTextView mTxtSelectTags;
    private LinearLayout mTagLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_select_tags, container, false);

        try {

            mTxtSelectTags = (KaHOTextView) view.findViewById(R.id.txtAddMoreTags);
            mTagLayout = (LinearLayout) view.findViewById(R.id.tagLayout);

            // intialize
            mTagsArr = new JSONArray();
            mSelectedTagsMap = new HashMap<String, String>();


            mTagLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Does nothing until options have loaded. Each open builds a new dialog, so
                    // checks start again from the confirmed picks.
                    if (mTagsArr.length() > 0) {
                        buildTagDialog();

                        mTagDialog.show();
                    }
                }
            });

            Bundle bundle = getArguments();

            if (bundle != null) {

                // Replaces the empty map with the caller's earlier picks so they show at once,
                // before the options arrive.
                mSelectedTagsMap = (HashMap<String, String>) bundle.getSerializable("SelectedTags");

                setTagsToText();
            }

            // get tags
            getTags();
        } catch (Exception e) {


            e.printStackTrace();
        }


        return view;
    }

    // get tags
    private void getTags() {

        try {
            HashMap<String, String> params = new HashMap<String, String>();

            params.put("TagKey", mTagKey);


            KaHObCommon.getKaHObCommonInstance(mContext).getTags(params, "GetTags", getActivity(), new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {

                        JSONObject jsonObject = (JSONObject) viewResponse;

                        String msg = jsonObject.getString("msg");

                        if (msg.equals("Success")) {


                            // The tap handler builds a new one before showing.
                            mTagsArr = jsonObject.getJSONArray("GetTags");

                            // build the dialog popup
                            KaHOSelectTagFragment.this.buildTagDialog();
                        } else {

                            // hide the entire layout
                            mTagLayout.setVisibility(View.GONE);

                        }
                    } catch (JSONException e) {

                        // Hides the progress dialog through KaHOUtility when the reply cannot be
                        // parsed.
                        KaHOUtility.hideProgressDialog();

                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {

            KaHOUtility.hideProgressDialog();

            e.printStackTrace();
        }
    }

    public void buildTagDialog() {

        try {

            // Works on a copy, so checking boxes does not touch the confirmed picks until Add is
            // pressed.
            mCheckedTagsMap = new HashMap<String, String>(mSelectedTagsMap);
            mTagDialog = new Dialog(mContext);
            mTagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            mTagDialog.setContentView(R.layout.select_tags_popup);

            ImageView cancel = (ImageView) mTagDialog.findViewById(R.id.imgClose);
            KaHOButton addBtn = (KaHOButton) mTagDialog.findViewById(R.id.addBtn);
            KaHOEditText searchTxt = (KaHOEditText) mTagDialog.findViewById(R.id.txtSearch);

            final LinearLayout addLayout = (LinearLayout) mTagDialog.findViewById(R.id.addTagLayout);


            // generate layout for each tag
            for (int i = 0; i < mTagsArr.length(); i++) {

                JSONObject jsonObject = mTagsArr.getJSONObject(i);

                generateAddTopicLayout(jsonObject, addLayout);
            }

            searchTxt.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable mEdit) {

                }

                public void beforeTextChanged(CharSequence mChar, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence mChar, int start,
                                          int before, int count) {
                    // Every keystroke rebuilds the rows from mTagsArr. Check marks come back
                    // from mCheckedTagsMap, so checks made but not yet added are kept.
                    performSearch(mChar.toString(), addLayout);
                }
            });

            addBtn.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    // Every checked tag, including those hidden by the search filter.
                    mSelectedTagsMap = new HashMap<String, String>(mCheckedTagsMap);

                    // set tags to text
                    KaHOSelectTagFragment.this.setTagsToText();

                    mTagDialog.dismiss();
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    mTagDialog.dismiss();

                }
            });

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    // set the tags to text
    public void setTagsToText() {

        // Joins the values with commas and no spaces. The order follows HashMap iteration, not the
        // order of picking; for example, Math and Art may show as "Math,Art" or "Art,Math".
        if (mSelectedTagsMap.size() > 0) {
            String txt = "";
            ArrayList<String> tagList = new ArrayList<String>(mSelectedTagsMap.values());

            for (int m = 0; m < tagList.size(); m++) {

                String val = tagList.get(m);

                if (m == 0) {
                    txt = val;
                } else {
                    txt = txt + "," + val;
                }
            }

            ValidateUtility.checkEmptyStringWithHTML(mTxtSelectTags, txt);
        } else {
            // With nothing picked, the text is cleared.
            mTxtSelectTags.setText("");
        }
    }

    // search tags by option text
    private void performSearch(String searchTxt, LinearLayout addLayout) {

        try {

            // Rows are rebuilt from scratch on every search instead of being hidden.
            addLayout.removeAllViews();

            for (int i = 0; i < mTagsArr.length(); i++) {

                JSONObject jsonObject = mTagsArr.getJSONObject(i);

                String optionText = jsonObject.getString("Option_Text");

                // A case-insensitive substring match, so an empty search matches every option. For
                // example, "ar" matches "Art" and "Mars" but not "Math". A malformed entry stops
                // the loop and leaves the rows added so far.
                if (optionText.toLowerCase().contains(searchTxt.toLowerCase())) {
                    // add to the layout
                    generateAddTopicLayout(jsonObject, addLayout);
                }
            }
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    // generate layout for a tag
    private void generateAddTopicLayout(JSONObject jsonObject, LinearLayout mainLayout) {

        try {

            final String topic = jsonObject.getString("Option_Text");
            final String value = jsonObject.getString("Option_Value");

            final LinearLayout linearLayout = LayoutUtility.generateLinearLayout(mContext);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // With a weight sum of 4, the text takes 3.5 parts of the row and the checkbox takes
            // 0.5.
            linearLayout.setWeightSum(4f);
            lParams.setMargins(0, 0, 0, 5);
            linearLayout.setLayoutParams(lParams);

            KaHOTextView textView = LayoutUtility.generateTextViews(mContext, R.string.kaho_segoeui_regular_font);
            LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3.5f);
            textView.setLayoutParams(tParams);
            textView.setPadding(10, 0, 0, 0);
            textView.setTextColor(getResources().getColor(R.color.colorLabel));
            textView.setTextSize(15F);

            ValidateUtility.checkEmptyStringWithHTML(textView, topic);

            // add to parent
            linearLayout.addView(textView);

            final KaHOCheckBox checkBox = LayoutUtility.generateCheckBox(mContext);
            LinearLayout.LayoutParams cParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f);
            checkBox.setLayoutParams(cParams);

            // add to parent
            linearLayout.addView(checkBox);

            // The listener is attached before the pre-check below, so that pre-check also runs it;
            // it puts back the same key and value, so the map does not change.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // Keyed by Option_Value, so two options with the same text but different
                        // values are tracked apart.
                        mCheckedTagsMap.put(value, topic);
                    } else {
                        mCheckedTagsMap.remove(value);
                    }
                }
            });

            // check for the selected map
            if (mCheckedTagsMap.size() > 0) {


                // The box is prechecked when this tag's Option_Value is a key in the dialog's checks.
                for (Map.Entry<String, String> pair : mCheckedTagsMap.entrySet()) {

                    String key = pair.getKey().toString();
                    String val = pair.getValue().toString();

                    if (key.equals(value)) {
                        checkBox.setChecked(true);
                    }

                }
            }

            // The row is added before its click handler is set; the handler depends only on the
            // row's children.
            mainLayout.addView(linearLayout);


            // on click event
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    try {

                        LinearLayout layout = (LinearLayout) v;

                        // Child 0 is the text and child 1 is the checkbox. Toggling it goes
                        // through the listener above, so a tap on the row updates mCheckedTagsMap
                        // the same way as a tap on the box.
                        CheckBox checkBox = (CheckBox) layout.getChildAt(1);

                        if (checkBox.isChecked()) {
                            checkBox.setChecked(false);
                        } else {
                            checkBox.setChecked(true);
                        }

                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {

            e.printStackTrace();
        }

    }

}
