/*
 * Runs a dialog that lets the user narrow a list by teacher, class and subject, with each choice
 * loaded from the server in a cascade. On creation it loads the teacher list. Picking a teacher
 * fetches that teacher's classes, and picking a class fetches that class's subjects for the same
 * teacher. Each spinner's selected position indexes straight into the JSON array that built it,
 * and the chosen codes live in fields shared by the listeners and the fetch callbacks. Apply packs
 * the four selections into mSelectedObj and hands it to mApplyBtnClickListener, which the host
 * must set; setFilters later restores the spinners from that object.
 */
package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOButton;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.interfaces.KaHOIApplyFilterClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHOBClassSection;
import com.pelmevia.dev.managerclasses.KaHObCommon;
import com.pelmevia.dev.managerclasses.KaHObSubject;
import com.pelmevia.dev.managerclasses.KaHObTeacher;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KaHOMCQListFilterFragment extends DialogFragment {

    /**
     * Each spinner's adapter is built from the JSON array of the same kind below, so a spinner
     * position is also an index into that array.
     */
    private Spinner mSubjectSpinner, mTeachSpinner, mClassSpinner;
    private LinearLayout mTeachSpinnLayout, mTagsLayout;
    private KaHOButton mBtnApply;
    private ImageView mImgClose;

    /**
     * Current selection codes; mSelectedTeacher and mStrSelTeachName start as the logged-in user
     * and change only when the teacher spinner reports a selection.
     */
    private String mSelectedClass, mSelectedSubject, mSelectedTeacher, mStrSelTeachName;
    private JSONArray mTagsArr, mTeacherArr, mSubJsonArray, mClsJsonArray;
    private HashMap<String, String> mSelectedTagsMap;

    /**
     * Set by the host before Apply is pressed; applyFilter calls it with the built object, and if
     * it is null the call throws and the catch there only prints the trace.
     */
    public KaHOIApplyFilterClickListener mApplyBtnClickListener;
    /**
     * Last object built by applyFilter; setFilters reads its four keys back, and the host reads it
     * directly as well.
     */
    public JSONObject mSelectedObj;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pop_up_mcq_list,
                container, false);

        // Any failure while wiring the views is printed and the view is still returned, possibly
        // with some listeners not attached.
        try {
            mClassSpinner = (Spinner) view.findViewById(R.id.clsSpinner);
            mSubjectSpinner = (Spinner) view.findViewById(R.id.subSpinner);
            mTeachSpinner = (Spinner) view.findViewById(R.id.teacherSpinner);
            mBtnApply = (KaHOButton) view.findViewById(R.id.btnSubmit);
            mTeachSpinnLayout = (LinearLayout) view.findViewById(R.id.teachSpinLayout);
            mTagsLayout = (LinearLayout) view.findViewById(R.id.tagsRoundedLayout);
            mImgClose = (ImageView) view.findViewById(R.id.imgClose);

            // Must run before getTeachersList, whose callback preselects the teacher spinner from
            // mSelectedTeacher.
            initializeData();

            showDialog();

            // Its callback fills the teacher spinner, and a selection there drives the class and
            // subject loads wired below.
            getTeachersList();

            mTeachSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Example: choosing position 2 reads mTeacherArr[2], stores its
                        // Option_Value as the teacher code and its Option_Text as the name, then
                        // reloads classes for that code.
                        JSONObject teachObj = mTeacherArr.getJSONObject(position);
                        mSelectedTeacher = teachObj.getString("Option_Value");
                        mStrSelTeachName = teachObj.getString("Option_Text");

                        getClassForTeacher();
                    } catch (Exception e) {
                        if (Const.__DEBUG) Log.d("Exception on subject", e.getMessage());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            mClassSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // The chosen class code is sent together with the current teacher code, so
                        // the subject list depends on both selections.
                        JSONObject selCls = mClsJsonArray.getJSONObject(position);
                        mSelectedClass = selCls.getString("Option_Value");

                        getSubjectListByClass(mSelectedClass);
                    } catch (Exception e) {
                        if (Const.__DEBUG) Log.d("Exception ", e.getMessage());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            mSubjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Last step of the cascade: only the field changes and no further request
                        // is made.
                        JSONObject selSubjectObj = mSubJsonArray.getJSONObject(position);
                        mSelectedSubject = selSubjectObj.getString("Option_Value");
                    } catch (Exception e) {
                        if (Const.__DEBUG)
                            Log.d("Exception on subject", e.getMessage());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            mBtnApply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The filter is built and sent before hiding, so the host receives the
                    // selection while the dialog instance stays alive.
                    applyFilter();
                    hideDialog();
                }
            });

            mImgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only hides; the fields keep their values, so reopening shows the previous
                    // choices unless setFilters overwrites them.
                    hideDialog();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    private void initializeData() {
        mClsJsonArray = new JSONArray();
        mSubJsonArray = new JSONArray();
        mTeacherArr = new JSONArray();
        mTagsArr = new JSONArray();

        // Empty class and subject codes mean nothing has been chosen yet; applyFilter sends them
        // as-is if Apply is pressed first.
        mSelectedClass = "";
        mSelectedSubject = "";
        mSelectedTeacher = KaHOAppController.getLoggedInUserCode();
        mStrSelTeachName = KaHOAppController.getLoggedInUserName();
        mSelectedTagsMap = new HashMap<>();
    }

    public void showDialog() {
        // Called from onCreateView and by the host to reopen; paired with hideDialog, which keeps
        // the instance instead of dismissing it.
        getDialog().show();
    }

    public void hideDialog() {
        // hide() rather than dismiss() keeps the dialog and its spinners alive, so showDialog can
        // bring them back with the same state.
        getDialog().hide();
    }

    private void applyFilter() {
        try {
            // A fresh object each time, so a reference the host took earlier is not changed by a
            // later Apply.
            mSelectedObj = new JSONObject();

            mSelectedObj.put("Class_Code", mSelectedClass);
            mSelectedObj.put("Teacher_Code", mSelectedTeacher);
            mSelectedObj.put("Teacher_Name", mStrSelTeachName);
            mSelectedObj.put("Subject_Code", mSelectedSubject);

            mApplyBtnClickListener.onClick(mSelectedObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the fields and spinner positions from mSelectedObj; it expects all four keys,
     * because a missing one makes getString throw and the catch then skips every later step,
     * including the spinner updates.
     */
    public void setFilters() {
        try {
            mSelectedClass = mSelectedObj.getString("Class_Code");
            mSelectedSubject = mSelectedObj.getString("Subject_Code");
            mSelectedTeacher = mSelectedObj.getString("Teacher_Code");
            mStrSelTeachName = mSelectedObj.getString("Teacher_Name");

            LayoutUtility.setSpinnerItemPosition(mClassSpinner, mClsJsonArray, mSelectedClass);
            LayoutUtility.setSpinnerItemPosition(mSubjectSpinner, mSubJsonArray, mSelectedSubject);
            LayoutUtility.setSpinnerItemPosition(mTeachSpinner, mTeacherArr, mSelectedTeacher);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests teachers with Is_Heirarchy set to "1" and rebuilds the teacher spinner in the
     * callback.
     */
    private void getTeachersList() {
        // Reset first, so a failed response leaves an empty spinner rather than the previous
        // teachers.
        mTeacherArr = new JSONArray();
        HashMap<String, String> params = new HashMap<>();
        params.put("Is_Heirarchy", "1");

        KaHObTeacher.getKaHObTeacherInstance(getActivity()).getTeacherList(params, "GetTeachersList", getActivity(), new KaHOViewInterface() {
            @Override
            public void viewHandler(Object viewResponse) {
                // The progress dialog is hidden on every response, whether parsing succeeds or
                // not.
                KaHOUtility.hideProgressDialog();
                JSONObject result = (JSONObject) viewResponse;
                try {
                    String getMsg = result.getString("msg");
                    String getCusMsg = result.getString("cusmsg");
                    String getCode = result.getString("code");

                    // Both msg "Success" and code "SUC001" are required; any other pair keeps the
                    // empty array, and the spinner is still rebuilt from it.
                    if (getMsg.equals("Success") && getCode.equals("SUC001"))
                        mTeacherArr = result.getJSONArray("GetTeachersList");

                    // mSelectedTeacher is passed as the value to preselect, initially the
                    // logged-in user's code.
                    LayoutUtility.createSpinnerWithSelection(mTeacherArr, mTeachSpinner, getActivity(), mSelectedTeacher);
                } catch (Exception ex) {
                    KaHOUtility.hideProgressDialog();
                }
            }
        });
    }

    /**
     * Loads classes for mSelectedTeacher and rebuilds the class spinner; the teacher spinner calls
     * it on every selection.
     */
    public void getClassForTeacher() {
        try {
            mClsJsonArray = LayoutUtility.addFirstItemToArr(mClsJsonArray, "All");
            HashMap<String, String> params = new HashMap<>();
            // IsAll and heirarchy are both "0", while userCode narrows the request to the chosen
            // teacher.
            params.put("IsAll", "0");
            params.put("heirarchy", "0");
            params.put("userCode", mSelectedTeacher);

            KaHOBClassSection.getKaHObClass(getActivity()).getAllClassList(params, "GetClassList", getActivity(), new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {
                        JSONObject result = (JSONObject) viewResponse;
                        String getMsg = result.getString("msg");
                        if (getMsg.equals("Success")) {
                            JSONArray temp;
                            temp = result.getJSONArray("GetClassList");
                            // The server's classes are merged with the array from
                            // addFirstItemToArr; on a non-Success msg that array is kept
                            // unchanged.
                            mClsJsonArray = LayoutUtility.addObjectAfterFirstItemToArr(temp, mClsJsonArray);
                        }

                        // Runs on success and failure alike, so the class spinner is always
                        // rebuilt from whatever mClsJsonArray holds and positions keep matching
                        // it.
                        LayoutUtility.createSpinnerWithObj(mClsJsonArray, mClassSpinner, getActivity());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as getClassForTeacher, but for subjects: IsMine "1", the teacher code and the
     * given class code select the subjects.
     */
    public void getSubjectListByClass(String clsCode) {
        try {
            mSubJsonArray = LayoutUtility.addFirstItemToArr(mSubJsonArray, "All");
            HashMap<String, String> params = new HashMap<>();
            params.put("Class_Code", clsCode);
            params.put("IsMine", "1");
            params.put("userCode", mSelectedTeacher);

            KaHObSubject.getKaHObSubjectInstance(getActivity()).getSubjectListByClassAndTeacher(params, getActivity(), new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {
                        JSONObject result = (JSONObject) viewResponse;
                        String getMsg = result.getString("msg");
                        if (getMsg.equals("Success")) {
                            JSONArray temp = result.getJSONArray("GetSubjectListByClass");
                            mSubJsonArray = LayoutUtility.addObjectAfterFirstItemToArr(temp, mSubJsonArray);
                        }

                        // Rebuilt even on failure, which keeps the spinner in step with
                        // mSubJsonArray so subject positions index the right entry.
                        LayoutUtility.createSpinnerWithObj(mSubJsonArray, mSubjectSpinner, getActivity());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getTags() {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("TagKey", "OBJMCQ");

            KaHObCommon.getKaHObCommonInstance(getActivity()).getTags(params, "GetTags", getActivity(), new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {
                        JSONObject result = (JSONObject) viewResponse;
                        String getMsg = result.getString("msg");
                        String getCode = result.getString("code");

                        if (getMsg.equals("Success") && getCode.equals("SUC001")) {
                            mTagsArr = result.getJSONArray("GetTags");
                            showTags();
                        }

                        getTeachersList();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showTags() {
        try {
            for (int i = 0; i < mTagsArr.length(); i++) {
                JSONObject tagObj = mTagsArr.getJSONObject(i);

                final String txt = tagObj.getString("Option_Text");
                final String value = tagObj.getString("Option_Value");

                FrameLayout frameLayout = LayoutUtility.generateFrameLayout(getActivity());
                frameLayout.setPadding(5, 5, 5, 5);

                KaHOTextView textView = LayoutUtility.generateLabelTextViews(getActivity(), R.string.kaho_segoeui_regular_font);
                textView.setBackgroundResource(R.drawable.rounded_corner_tags_normal_textview);
                textView.setText(txt);

                frameLayout.addView(textView);
                mTagsLayout.addView(frameLayout);

                frameLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // A white text colour marks a tag as currently selected
                        KaHOTextView t1 = (KaHOTextView) ((FrameLayout) view).getChildAt(0);
                        if (t1.getCurrentTextColor() == getResources().getColor(R.color.colorWhite)) {
                            t1.setBackgroundResource(R.drawable.rounded_corner_tags_normal_textview);
                            t1.setTextColor(getResources().getColor(R.color.colorContent));

                            mSelectedTagsMap.remove(value);
                        } else {
                            mSelectedTagsMap.put(value, txt);
                            t1.setTextColor(getResources().getColor(R.color.colorWhite));
                            t1.setBackgroundResource(R.drawable.rounded_corner_tags_highlighted_textview);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
