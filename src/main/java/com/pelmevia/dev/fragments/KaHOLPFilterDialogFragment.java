/*
 * Collects lesson-plan filter choices (teacher, class, subject, a from/to date range and a
 * "Contains" text) in a dialog and hands them back as one JSONObject. onCreateView binds the
 * views, resets the selection state, requests the teacher list, then wires listeners that chain
 * the loading: picking a teacher requests that teacher's classes, and picking a class requests
 * subjects for that class and teacher. Each spinner position is used as an index into its matching
 * JSONArray, so each array must hold the same items in the same order as its spinner's adapter.
 * Apply packs the current selections into mSelectedObj and passes it to mApplyBtnClickListener,
 * and setFilters reads mSelectedObj back into the fields and spinners.
 */
package com.pelmevia.dev.fragments;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOButton;
import com.pelmevia.dev.customclasses.KaHOEditText;
import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.DateUtility;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.interfaces.KaHOIApplyFilterClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHOBClassSection;
import com.pelmevia.dev.managerclasses.KaHObSubject;
import com.pelmevia.dev.managerclasses.KaHObTeacher;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaHOLPFilterDialogFragment extends DialogFragment {

    /**
     * Set by the host before Apply is pressed; if it is null, the call in applyFilter throws, the
     * exception is caught there, and the dialog still hides.
     */
    public KaHOIApplyFilterClickListener mApplyBtnClickListener;

    private KaHOEditText mEditTxtFrom, mEditTxtTo, mEditTxtContains;
    private Spinner mClassSpinner, mSubjectSpinner, mTeachSpinner;
    private KaHOButton mBtnApply;

    private LinearLayout mTeachSpinnLayout;
    private ImageView mImgClose;

    /**
     * Shared by both date pickers, so a date picked for one field becomes the starting date the
     * next picker shows for either field.
     */
    private Calendar mCalendar;
    private DatePickerDialog.OnDateSetListener mFromDateSetListener, mToDateSetListener;

    /**
     * The mSelected* fields hold the "Option_Value" codes and the mStrSel* fields hold the
     * "Option_Text" labels; all start as empty strings until a spinner reports a selection.
     */
    private String mSelectedClass, mSelectedSubject, mSelectedTeacher,
            mSelectedFromDate, mSelectedToDate, mStrSelSubName, mStrSelClsName, mStrSelTeachName, mStrContains;

    /**
     * Backing data for the class, subject and teacher spinners, read by position in the
     * item-selected listeners.
     */
    private JSONArray mClsJsonArray, mSubJsonArray, mTeacherArr;

    private int mSelClsPos, mSelSubPos;
    /**
     * Public; holds the last applied filter and is the only source setFilters reads from.
     */
    public JSONObject mSelectedObj;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_filter_lesson_plan, container, false);

        try {
            this.mEditTxtFrom = (KaHOEditText) view.findViewById(R.id.txtFrom);
            this.mEditTxtTo = (KaHOEditText) view.findViewById(R.id.txtTo);
            this.mEditTxtContains = (KaHOEditText) view.findViewById(R.id.txtContains);

            //Spinners
            this.mClassSpinner = (Spinner) view.findViewById(R.id.clsSpinner);
            this.mSubjectSpinner = (Spinner) view.findViewById(R.id.subjectSpinner);
            this.mTeachSpinner = (Spinner) view.findViewById(R.id.teacherSpinner);

            //Buttons
            this.mBtnApply = (KaHOButton) view.findViewById(R.id.btnSubmit);

            //Layout
            this.mTeachSpinnLayout = (LinearLayout) view.findViewById(R.id.teachSpinLayout);
            this.mImgClose = (ImageView) view.findViewById(R.id.imgClose);

            this.mCalendar = Calendar.getInstance();

            // Must run before getTeachersList, which builds mTeacherArr from mSubJsonArray and
            // would otherwise find it null.
            this.initializeData();
            this.showDialog();

            // The request is asynchronous, so the teacher spinner is filled only when the response
            // arrives; the class and subject requests are chained from that spinner's selection.
            this.getTeachersList();

            // Returning true consumes every touch, so the field never takes focus or a cursor; the
            // picker opens only on ACTION_UP, which gives one picker per tap.
            this.mEditTxtFrom.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // mFromDateSetListener is assigned further down, but the tap happens after
                        // onCreateView finishes, so the field is set by the time this runs.
                        DateUtility.openDatePickerDialog(getActivity(), mFromDateSetListener, mCalendar);
                    }
                    return true;
                }
            });

            mFromDateSetListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    try {
                        // Writes the chosen date into the shared calendar so updateDateLabel can
                        // format it into the field.
                        mCalendar.set(Calendar.YEAR, year);
                        mCalendar.set(Calendar.MONTH, monthOfYear);
                        mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        //Update label
                        DateUtility.updateDateLabel(getActivity(), mEditTxtFrom, mCalendar);
                        // The stored date is read back from the field, so it has exactly the
                        // format updateDateLabel wrote.
                        mSelectedFromDate = mEditTxtFrom.getText().toString();
                    }catch (Exception ex){
                        Log.d("dateExp", ex.getMessage());
                    }
                }
            };

            this.mEditTxtTo.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        DateUtility.openDatePickerDialog(getActivity(), mToDateSetListener, mCalendar);
                    }
                    return true;
                }
            });

            mToDateSetListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    try {
                        // Same steps as the From listener, but the result goes into the To field
                        // and mSelectedToDate.
                        mCalendar.set(Calendar.YEAR, year);
                        mCalendar.set(Calendar.MONTH, monthOfYear);
                        mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        //Update label
                        DateUtility.updateDateLabel(getActivity(), mEditTxtTo, mCalendar);
                        mSelectedToDate = mEditTxtTo.getText().toString();
                    }catch (Exception ex){
                        Log.d("dateExp", ex.getMessage());
                    }
                }
            };

            //Teacher spinner listener
            this.mTeachSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // The spinner position indexes mTeacherArr directly, so position 0 maps to
                        // the array's first entry.
                        JSONObject selectedObject = mTeacherArr.getJSONObject(position);
                        mSelectedTeacher = selectedObject.getString("Option_Value");
                        mStrSelTeachName = selectedObject.getString("Option_Text");

                        // A teacher change reloads the classes for mSelectedTeacher, which was
                        // just set on the previous lines.
                        getClassForTeacher();
                    } catch (Exception ex) {
                        if (Const.__DEBUG) {
                            Log.d("Exception on subject", ex.getMessage());
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            //Class spinner listener
            this.mClassSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        JSONObject lJsonObject = mClsJsonArray.getJSONObject(position);
                        mSelectedClass = lJsonObject.getString("Option_Value");
                        mStrSelClsName = lJsonObject.getString("Option_Text");

                        // Loads subjects for this class; the request also sends mSelectedTeacher,
                        // so subjects depend on both selections.
                        getSubjectListByClass(mSelectedClass);

                    } catch (Exception ex) {
                        if (Const.__DEBUG) {
                            Log.d("Exception ", ex.getMessage());
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            //Subject spinner listener
            this.mSubjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Subject selection only records the code and label; nothing further is
                        // loaded from it.
                        JSONObject selectedObject = mSubJsonArray.getJSONObject(position);
                        mSelectedSubject = selectedObject.getString("Option_Value");
                        mStrSelSubName = selectedObject.getString("Option_Text");

                    } catch (Exception ex) {
                        if (Const.__DEBUG) {
                            Log.d("Exception on subject", ex.getMessage());
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Applies first and then hides, so the callback fires before the dialog disappears,
            // even if applyFilter failed.
            this.mBtnApply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyFilter();
                    hideDialog();
                }
            });

            this.mImgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing only hides the dialog; the chosen values stay in the fields and are
                    // not sent to the listener.
                    hideDialog();
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return view;
    }

    private void initializeData() {
        this.mSelectedFromDate = "";
        this.mSelectedToDate = "";

        // Removing the key listener blocks typing in the date fields, so dates can only come from
        // the pickers.
        this.mEditTxtFrom.setKeyListener(null);
        this.mEditTxtTo.setKeyListener(null);

        this.mEditTxtFrom.setText(mSelectedFromDate);
        this.mEditTxtTo.setText(mSelectedToDate);

        this.mClsJsonArray = new JSONArray();
        this.mSubJsonArray = new JSONArray();
        this.mTeacherArr = new JSONArray();

        // Every code and label starts empty, so an Apply with no selections sends empty strings
        // for those keys.
        this.mStrContains = "";
        this.mSelectedClass = "";
        this.mSelectedSubject = "";

        this.mStrSelClsName = "";
        this.mStrSelSubName = "";

        this.mSelectedTeacher = "";
        this.mStrSelTeachName = "";
    }

    /**
     * Called from onCreateView; any exception from getDialog or show is caught and printed rather
     * than stopping view creation.
     */
    public void showDialog() {
        try {
            getDialog().show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void hideDialog() {
        // hide() keeps the dialog and its views alive, so showDialog can bring it back with the
        // previous selections.
        getDialog().hide();
    }

    /**
     * Builds a fresh JSONObject on every Apply with nine keys, for example Class_Code,
     * Teacher_Code, From_Date and Contains, each from the current field values.
     */
    private void applyFilter() {
        try {
            // The Contains text is read only at Apply time, unlike the dates and spinners, which
            // update their fields as the user picks.
            this.mStrContains = this.mEditTxtContains.getText().toString();

            mSelectedObj = new JSONObject();
            mSelectedObj.put("Class_Code", this.mSelectedClass);
            mSelectedObj.put("Teacher_Code", this.mSelectedTeacher);
            mSelectedObj.put("Teacher_Name", this.mStrSelTeachName);
            mSelectedObj.put("Subject_Code", this.mSelectedSubject);
            mSelectedObj.put("Subject_Name", this.mStrSelSubName);
            mSelectedObj.put("Class_Name", this.mStrSelClsName);
            mSelectedObj.put("From_Date", mSelectedFromDate);
            mSelectedObj.put("To_Date", mSelectedToDate);
            mSelectedObj.put("Contains", this.mStrContains);

            // If put or the listener throws, the catch below prints the error and the callback is
            // skipped.
            this.mApplyBtnClickListener.onClick(mSelectedObj);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Requires mSelectedObj to be non-null and to hold all nine keys; getString throws on a
     * missing key, and fields assigned before that key keep their new values while the rest stay
     * as they were.
     */
    public void setFilters() {
        try {
            this.mSelectedClass = this.mSelectedObj.getString("Class_Code");
            this.mSelectedSubject = this.mSelectedObj.getString("Subject_Code");
            this.mSelectedFromDate = this.mSelectedObj.getString("From_Date");
            this.mSelectedToDate = this.mSelectedObj.getString("To_Date");
            this.mSelectedTeacher = this.mSelectedObj.getString("Teacher_Code");

            this.mStrSelTeachName = this.mSelectedObj.getString("Teacher_Name");
            this.mStrSelSubName = this.mSelectedObj.getString("Subject_Name");
            this.mStrSelClsName = this.mSelectedObj.getString("Class_Name");
            this.mStrContains = this.mSelectedObj.getString("Contains");

            // Restores the text fields directly from the stored strings, in the same format they
            // were saved in.
            this.mEditTxtFrom.setText(this.mSelectedFromDate);
            this.mEditTxtTo.setText(this.mSelectedToDate);
            this.mEditTxtContains.setText(this.mStrContains);

            // Matches each stored code against the current arrays, so restoring works from
            // whatever the class, subject and teacher requests have loaded so far.
            LayoutUtility.setSpinnerItemPosition(mClassSpinner, mClsJsonArray, this.mSelectedClass);
            LayoutUtility.setSpinnerItemPosition(mSubjectSpinner, mSubJsonArray, this.mSelectedSubject);
            LayoutUtility.setSpinnerItemPosition(mTeachSpinner, mTeacherArr, this.mSelectedTeacher);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //Get teachers list
    private void getTeachersList() {
        HashMap<String, String> lMap = new HashMap<>();

        // Request parameters for the teacher list; "Is_Heirarchy" is sent as "1".
        lMap.put("Is_Heirarchy", "1");
        // Called with mSubJsonArray, which initializeData has just set to an empty array, and the
        // label "All"; the response is merged into the result below.
        this.mTeacherArr = LayoutUtility.addFirstItemToArr(mSubJsonArray, "All");

        KaHObTeacher.getKaHObTeacherInstance(getActivity()).getTeacherList(lMap, "GetTeachersList", getActivity(), new KaHOViewInterface() {
            @Override
            public void viewHandler(Object viewResponse) {
                // Hides the progress dialog first, so it is closed whether parsing succeeds or
                // fails.
                KaHOUtility.hideProgressDialog();
                JSONObject responseObject = (JSONObject) viewResponse;

                try {

                    String msg = responseObject.getString("msg");
                    // These results are discarded, but getString throws if "cusmsg" or "code" is
                    // missing, which skips building the spinner.
                    responseObject.getString("cusmsg");
                    responseObject.getString("code");

                    // On any msg other than "Success", the spinner is still built from mTeacherArr
                    // as prepared before the request.
                    if (msg.equals("Success")) {
                        JSONArray jsonArray = responseObject.getJSONArray("GetTeachersList");
                        mTeacherArr = LayoutUtility.addObjectAfterFirstItemToArr(jsonArray, mTeacherArr);
                    }
                    // Preselects mSelectedTeacher, which is an empty string on first load and
                    // holds a code once setFilters has run.
                    LayoutUtility.createSpinnerWithSelection(mTeacherArr, mTeachSpinner, getActivity(), mSelectedTeacher);

                } catch (Exception ex) {
                    KaHOUtility.hideProgressDialog();
                }
            }
        });
    }

    //Get class for teacher
    /*
    * This method is used to get class list by teacher
    * */
    public void getClassForTeacher() {
        try {
            //Add first item to array
            this.mClsJsonArray = LayoutUtility.addFirstItemToArr(this.mClsJsonArray, "All");

            HashMap<String, String> lMap = new HashMap<>();
            // The class list is requested for the chosen teacher's code, with "IsAll" and
            // "heirarchy" both sent as "0".
            lMap.put("IsAll", "0");
            lMap.put("heirarchy", "0");
            lMap.put("userCode", mSelectedTeacher);

            KaHOBClassSection.getKaHObClass(getActivity()).getAllClassList(lMap, "GetClassList", getActivity(),
                    new KaHOViewInterface() {
                        @Override
                        public void viewHandler(Object viewResponse) {
                            try {
                                JSONObject jsonObject = (JSONObject) viewResponse;
                                String msg = jsonObject.getString("msg");
                                if (msg.equals("Success")) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("GetClassList");
                                    // Merges the returned classes into mClsJsonArray after its
                                    // first item, keeping spinner positions aligned with the
                                    // array.
                                    mClsJsonArray = LayoutUtility.addObjectAfterFirstItemToArr(jsonArray, mClsJsonArray);
                                }
                                // Built without a preselected value, unlike the teacher spinner;
                                // setFilters must be called after this to restore a stored class.
                                LayoutUtility.createSpinnerWithObj(mClsJsonArray, mClassSpinner, getActivity());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //Get subject list by class
    public void getSubjectListByClass(String pClsCode) {

        try {
            //Add first item
            this.mSubJsonArray = LayoutUtility.addFirstItemToArr(this.mSubJsonArray, "All");

            HashMap<String, String> lMap = new HashMap<>();
            // Subjects are requested by both class code and teacher code, so a class change and a
            // teacher change both affect the result.
            lMap.put("Class_Code", pClsCode);
            lMap.put("IsMine", "0");
            lMap.put("userCode", mSelectedTeacher);

            KaHObSubject.getKaHObSubjectInstance(getActivity()).getSubjectListByClassAndTeacher(lMap, getActivity(),
                    new KaHOViewInterface() {
                        @Override
                        public void viewHandler(Object viewResponse) {
                            try {
                                JSONObject jsonObject = (JSONObject) viewResponse;
                                String msg = jsonObject.getString("msg");

                                if (msg.equals("Success")) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("GetSubjectListByClass");
                                    // Merges the returned subjects after the first item; the key
                                    // read here, "GetSubjectListByClass", differs from the method
                                    // name used for the request.
                                    mSubJsonArray = LayoutUtility.addObjectAfterFirstItemToArr(jsonArray, mSubJsonArray);
                                }
                                // Built even when msg is not "Success", in which case the spinner
                                // shows only what mSubJsonArray held before the request.
                                LayoutUtility.createSpinnerWithObj(mSubJsonArray, mSubjectSpinner, getActivity());

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
