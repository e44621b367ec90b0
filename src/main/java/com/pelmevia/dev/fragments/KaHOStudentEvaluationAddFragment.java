/*
 * Builds a form for adding a student evaluation, fills its class, subject and assessment spinners
 * from server calls, and posts the entered values back to the server. onCreateView binds the
 * views, resets state through initialize, wires the listeners and starts a load chain that runs
 * one request after another. Each spinner listener copies the chosen item's Option_Value into a
 * string field, and the template dialog reports its choice through onClick. postData later reads
 * those fields, so they act as the shared selection state. postData checks the title and, in mark
 * mode, the max marks. It then locks the submit button until the server answers and reports
 * success to mListener.
 */
package com.pelmevia.dev.fragments;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOButton;
import com.pelmevia.dev.customclasses.KaHOEditText;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.DateUtility;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOIApplyFilterClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHOBClassSection;
import com.pelmevia.dev.managerclasses.KaHObEvaluation;
import com.pelmevia.dev.managerclasses.KaHObStudent;
import com.pelmevia.dev.managerclasses.KaHObSubject;
import com.pelmevia.dev.models.EvaluationTemplateModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements KaHOIApplyFilterClickListener so the template dialog can hand its selection back
 * through onClick.
 */
public class KaHOStudentEvaluationAddFragment extends KaHOFragment implements KaHOIApplyFilterClickListener {

    private Spinner mClsSpinner, mSubSpinner, mAssessmentSpinner;
    private KaHOTextView mTxtTemplate;
    private KaHOEditText mEditTxtTitle, mEditTxtDesc, mEditTxtConductedOn, mEditTxtMaxMarks, mEditTxtDuration;
    private RadioGroup mRadioGroup;
    private KaHOButton mSubmitBtn;
    private LinearLayout mMarksLayout, mSelTempLayout;
    /**
     * Created on the first tap of the template row and kept for later taps, so the dialog's own
     * state survives between openings.
     */
    private KaHOSelectEvaluationTemplateDialogFragment mTemplateDialog;
    /**
     * Shared by both pickers and holds the chosen conducted-on date; only the date listener writes
     * to it.
     */
    private Calendar mCalendar;
    private FragmentManager mFragmentManager;

    /**
     * Each array backs the spinner of the same kind, so a spinner position is a valid index into
     * its array.
     */
    private JSONArray mClsArr, mSubArr, mTemplateArr, mAssessmentArr;
    private ArrayList<EvaluationTemplateModel> mTempModelList;
    private HashMap<String, String> mSelTempMap;

    /**
     * Selection state sent by postData, where mStrIsMark is "1" for marks and "0" for grades;
     * initialize sets each to a non-null value so postData can read them before any choice is
     * made.
     */
    private String mStrIsMark, mStrSelSAY, mStrSubject, mStrTempTittle, mStrTempID, mStrAssmnt;
    private DatePickerDialog.OnDateSetListener mOnDateSetListener;
    private TimePickerDialog.OnTimeSetListener mDurationSetListner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_kaho_student_evaluation_add, container, false);
        // Any failure during setup is caught and the view is still returned, so later listeners
        // may be left unwired.
        try {

            mTxtTemplate = (KaHOTextView) view.findViewById(R.id.txtTemplate);
            mClsSpinner = (Spinner) view.findViewById(R.id.classSpinner);
            mSubSpinner = (Spinner) view.findViewById(R.id.subjectSpinner);
            mAssessmentSpinner = (Spinner) view.findViewById(R.id.assessmentSpinner);
            mEditTxtTitle = (KaHOEditText) view.findViewById(R.id.txtTitle);
            mEditTxtDesc = (KaHOEditText) view.findViewById(R.id.txtDesc);
            mEditTxtConductedOn = (KaHOEditText) view.findViewById(R.id.edtConductedOn);
            mEditTxtMaxMarks = (KaHOEditText) view.findViewById(R.id.txtMaxMarks);
            mEditTxtDuration = (KaHOEditText) view.findViewById(R.id.edtDuration);
            mSubmitBtn = (KaHOButton) view.findViewById(R.id.btnSubmit);
            mMarksLayout = (LinearLayout) view.findViewById(R.id.maxMarksLayout);
            mSelTempLayout = (LinearLayout) view
                    .findViewById(R.id.selTempLayout);
            mRadioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
            mFragmentManager = getChildFragmentManager();

            // Must follow the view lookups, because initialize sets mMarksLayout's visibility and
            // would throw on a null view.
            initialize();

            // The date field starts at today and mCalendar at the current time, so the label and
            // the calendar agree until the user picks a date.
            mEditTxtConductedOn.setText(DateUtility.getCurrentDate());
            mCalendar = Calendar.getInstance();

            mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.marksRadio:
                            mStrIsMark = "1";
                            mMarksLayout.setVisibility(View.VISIBLE);
                            break;

                        // Clearing the field matters because postData sends Max_Marks as typed, so
                        // grade mode sends "" instead of an old number.
                        case R.id.gradeRadio:
                            mEditTxtMaxMarks.setText("");
                            mMarksLayout.setVisibility(View.GONE);
                            mStrIsMark = "0";
                            break;

                        // Any other id, such as -1 when the group is cleared, falls back to mark
                        // mode.
                        default:
                            mMarksLayout.setVisibility(View.VISIBLE);
                            mStrIsMark = "1";
                            break;
                    }
                }
            });

            mClsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // The spinner position is used directly as an index into mClsArr. The
                        // spinner must therefore be built from this same array, as it is.
                        // If the lookup fails, the previous mStrSelSAY is kept.
                        JSONObject object = mClsArr.getJSONObject(position);
                        mStrSelSAY = object.getString("Option_Value");

                        // Picking a class reloads the subjects and, through that handler, the
                        // assessments for the new section code.
                        getSubjectListBySAY();
                    } catch (Exception e) {
                        if (Const.__DEBUG) {
                            Log.d("Exception ", e.getMessage());
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            mSubSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // The position indexes mSubArr, which is the array passed to
                        // createSpinnerWithObj.
                        JSONObject object = mSubArr.getJSONObject(position);
                        mStrSubject = object.getString("Option_Value");
                    } catch (Exception e) {
                        if (Const.__DEBUG) {
                            Log.d("Exception ", e.getMessage());
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            mAssessmentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // The position indexes mAssessmentArr, the array passed to
                        // createSpinnerWithObj.
                        JSONObject object = mAssessmentArr.getJSONObject(position);
                        mStrAssmnt = object.getString("Option_Value");
                    } catch (Exception e) {
                        if (Const.__DEBUG) {
                            Log.d("Exception ", e.getMessage());
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // The whole row is the tap target for opening the template picker.
            mSelTempLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTemplateDialog();
                }
            });

            mEditTxtConductedOn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The picker opens only on ACTION_UP, so one tap opens one dialog. Returning
                    // true consumes every touch, so the field never takes focus or raises a
                    // keyboard and changes only through the picker.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        DateUtility.openDatePickerTillToday(mContext, mOnDateSetListener, mCalendar);
                    }
                    return true;
                }
            });

            // This listener is assigned after the touch listener that uses it is registered. That
            // works only because the touch handler reads the field when a touch happens, not when
            // it is registered. The same holds for the duration listener.
            mOnDateSetListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged;
                    // picking 5 March gives year, 2 and 5.
                    mCalendar.set(Calendar.YEAR, year);
                    mCalendar.set(Calendar.MONTH, monthOfYear);
                    mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    // The label is rebuilt from the calendar, so text and calendar stay in step
                    // after each pick.
                    DateUtility.updateDateLabel(mContext, mEditTxtConductedOn, mCalendar);
                }

            };
            mEditTxtDuration.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // The same calendar is passed here, but onTimeSet below only writes the
                        // text field and leaves mCalendar unchanged.
                        DateUtility.openTimePickerDialog(mContext, mDurationSetListner, mCalendar);
                    }
                    return true;
                }
            });

            mDurationSetListner = new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    // Only the duration text is updated from the picked hour and minute; nothing
                    // else keeps the value.
                    DateUtility.updateTime(hourOfDay, minute, mEditTxtDuration, mContext);
                }
            };

            mSubmitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    postData();
                }
            });
            // Starts the load chain, so the class spinner stays empty until the template request
            // answers.
            getEvaluationTemplates();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Resets the arrays and the selection strings. It must run before any listener or load handler
     * reads these fields.
     */
    private void initialize() {
        mClsArr = new JSONArray();
        mSubArr = new JSONArray();
        mTemplateArr = new JSONArray();
        mAssessmentArr = new JSONArray();
        mTempModelList = new ArrayList<>();
        mSelTempMap = new HashMap<>();
        // The form starts in mark mode with the max-marks row visible, matching the default branch.
        mStrIsMark = "1";
        mStrSelSAY = "";
        mStrSubject = "";
        mStrAssmnt = "";
        mStrTempTittle = "";
        mStrTempID = "";
        mMarksLayout.setVisibility(View.VISIBLE);
    }

    /*
    *
    * Call Method -  getEvaluationTemplates
    * To get EvaluationTemplates list
    *
    * */
    public void getEvaluationTemplates() {
        try {
            HashMap<String, String> param = new HashMap<>();
            // Empty section and subject codes mean this request is not narrowed to the selected
            // class or subject.
            param.put("Section_AY_Code", "");
            param.put("Subject_Code", "");
            KaHObEvaluation.getKaHObEvaluation(getActivity()).getEvaluationTemplates(param, getActivity(), new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {
                        JSONObject object = (JSONObject) viewResponse;
                        // On any other msg, mTemplateArr keeps its empty array from initialize,
                        // and the template row then does nothing when tapped.
                        if (object.getString("msg").equals("Success")) {
                            mTemplateArr = object.getJSONArray("GetEvaluationTemplates");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The class list is requested only after the template request answers, whether
                    // it succeeded or failed. The screen loads in a chain: templates, then
                    // classes, then subjects for the picked class, then assessments for it.
                    getClassSectionListByUser();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first tap builds the dialog with the templates passed as a JSON string argument, marks
     * it retained and non-cancelable, sets this fragment as its apply listener and shows it. Later
     * taps reuse it, restore the current selection with showList(mSelTempMap) and reopen it. The
     * arguments are set only on first creation.
     */
    private void showTemplateDialog() {

        try {
            // With an empty template list the tap is ignored and no dialog is built.
            if (mTemplateArr.length() > 0) {
                if (mTemplateDialog == null) {
                    mTemplateDialog = new KaHOSelectEvaluationTemplateDialogFragment();
                    mTemplateDialog.setRetainInstance(true);
                    mTemplateDialog.setCancelable(false);
                    mTemplateDialog.mApplyBtnClickListener = this;
                    Bundle bundle = new Bundle();
                    bundle.putString("TemplateArr", mTemplateArr.toString());
                    mTemplateDialog.setArguments(bundle);

                    mTemplateDialog.show(mFragmentManager, "filterDialog");
                } else {
                    mTempModelList = mTemplateDialog.mTempModelList;
                    mTemplateDialog.showList(mSelTempMap);
                    mTemplateDialog.showDialog();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    *
    * Call Method - getClassSectionListByUser
    * To get ClassSectionList By User
    *
    * */

    public void getClassSectionListByUser() {
        try {
            HashMap<String, String> param = new HashMap<>();
            // The request asks for the logged-in user's own class sections, identified by the user
            // code.
            param.put("IsMine", "1");
            param.put("heirarchy", "0");
            param.put("userCode", KaHOAppController.getLoggedInUserCode());
            KaHOBClassSection.getKaHObClass(getActivity()).getClassSectionListByUser(param, "ClassSectionListByUser", getActivity(), new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {

                        JSONObject object = (JSONObject) viewResponse;
                        if (object.getString("msg").equals("Success")) {
                            JSONArray jsonArray = object.getJSONArray("ClassSectionListByUser");
                            // The response array is combined with the existing mClsArr through
                            // LayoutUtility, and the result replaces mClsArr.
                            mClsArr = LayoutUtility.addObjectAfterFirstItemToArr(jsonArray, mClsArr);

                        }
                        // Runs even when msg is not Success, so the spinner shows whatever mClsArr
                        // holds. Setting an adapter normally fires onItemSelected for the first
                        // item, which starts the subject load.
                        LayoutUtility.createSpinnerWithObj(mClsArr, mClsSpinner, getActivity());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
   *
   * Call Method - getSubjectListBySAY
   * To get Subject List By SAY
   *
   * */
    public void getSubjectListBySAY() {
        try {

            // Rebuilt with a "None" first item before each request, and the result is assigned
            // back, so the spinner has that entry even if the request fails.
            mSubArr = LayoutUtility.addFirstItemToArr(mSubArr, "None");
            HashMap<String, String> param = new HashMap<>();
            // The section code comes from the class spinner listener, which sets mStrSelSAY just
            // before calling here.
            param.put("Section_AY_Code", mStrSelSAY);
            param.put("IsMine", "1");
            param.put("userCode", KaHOAppController.getLoggedInUserCode());
            KaHObSubject.getKaHObSubjectInstance(getActivity()).getSubjectListBySAY(param, getActivity(), new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {

                        JSONObject object = (JSONObject) viewResponse;
                        if (object.getString("msg").equals("Success")) {
                            JSONArray jsonArray = object.getJSONArray("GetSubjectListBySAY");
                            mSubArr = LayoutUtility.addObjectAfterFirstItemToArr(jsonArray, mSubArr);
                        }
                        LayoutUtility.createSpinnerWithObj(mSubArr, mSubSpinner, getActivity());
                        // Assessments are requested only after the subject spinner is built, so
                        // the two loads never overlap. An exception earlier in this handler skips
                        // the assessment load.
                        getAssessmentForClassSection();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
*
* Call Method - getAssessmentForClassSection
* To get assessment for ClassSection
*
* */
    public void getAssessmentForClassSection() {
        try {

            // Same pattern as the subject list: a "None" first entry is set before the request so
            // the spinner has it on failure.
            mAssessmentArr = LayoutUtility.addFirstItemToArr(mAssessmentArr, "None");
            HashMap<String, String> param = new HashMap<>();
            param.put("Section_AY_Code", mStrSelSAY);
            // Assessments are filtered by section code only; the class code is sent empty.
            param.put("Class_Code", "");
            KaHObStudent.getKaHObStudentInstance(getActivity()).getAssessmentListByClass(param, getActivity(), new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {

                        JSONObject object = (JSONObject) viewResponse;
                        if (object.getString("msg").equals("Success")) {
                            JSONArray jsonArray = object.getJSONArray("GetAssessmentListByClass");
                            mAssessmentArr = LayoutUtility.addObjectAfterFirstItemToArr(jsonArray, mAssessmentArr);
                        }
                        LayoutUtility.createSpinnerWithObj(mAssessmentArr, mAssessmentSpinner, getActivity());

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
     * Called by the template dialog with a map of template id to title. Only the first entry is
     * read, and a HashMap gives no fixed order, so with several entries any one of them may be
     * used. For {"T7": "Unit test"}, mStrTempID becomes "T7" and mStrTempTittle "Unit test". A
     * non-map argument throws ClassCastException, which is caught, and the previous selection is
     * kept.
     */
    @Override
    public void onClick(Object object) {
        try {
            mSelTempMap = (HashMap<String, String>) object;
            if (mSelTempMap.size() > 0) {
                Map.Entry<String, String> e = mSelTempMap.entrySet().iterator().next();
                mStrTempID = e.getKey();

                // An empty id counts as no template, so both id and title are cleared. postData
                // then sends Template_ID as "".
                if (!mStrTempID.equals("")) {
                    mStrTempTittle = e.getValue();
                } else {
                    mStrTempTittle = "";
                    mStrTempID = "";
                }
            } else {
                mStrTempTittle = "";
                mStrTempID = "";
            }

            // The template label view and the title, which may be empty, are passed to
            // ValidateUtility after every selection.
            ValidateUtility.checkDescIsEmpty(mTxtTemplate, mStrTempTittle);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true for "0" or "00", and for text that is not an int, such as "12.5" or a value too
     * large for int. "-5" parses to a non-zero number and returns false.
     */
    private boolean isZeroOrInvalidMark(String maxMark) {
        try {
            return Integer.parseInt(maxMark) == 0;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    public void postData() {
        try {
            String title = mEditTxtTitle.getText().toString();
            String maxMark = mEditTxtMaxMarks.getText().toString();

            // The title is checked first, so an empty title stops here. Only an exactly empty
            // string is rejected, so "  " passes.
            if (title.equals("")) {
                KaHOUtility.showErrorMsgSnackBar(mContext, R.string.student_evaluation_add_title_error);
            } else if (mStrIsMark.equals("1") && (maxMark.equals("") || isZeroOrInvalidMark(maxMark))) {
                KaHOUtility.showErrorMsgSnackBar(mContext, R.string.student_evaluation_add_max_mark_error);
            } else {

                String desc = mEditTxtDesc.getText().toString();
                String duration = mEditTxtDuration.getText().toString();
                String conductedOn = mEditTxtConductedOn.getText().toString();
                HashMap<String, String> param = new HashMap<>();
                // Every value is sent as a string, and spinners the user never touched send ""
                // from initialize.
                param.put("Teacher_Code", KaHOAppController.getLoggedInUserCode());
                param.put("Conducted_On", conductedOn);
                param.put("Evaluation_Title", title);
                param.put("Evaluation_Description", desc);
                param.put("Section_AY_Code", mStrSelSAY);
                param.put("Subject_Code", mStrSubject);
                param.put("Template_ID", mStrTempID);
                param.put("IsMark", mStrIsMark);
                param.put("Max_Marks", maxMark);
                param.put("Duration", duration);
                param.put("Assessment_ID", mStrAssmnt);

                // The progress dialog is shown and the button disabled before the request, so a
                // second tap cannot send a duplicate while one is pending.
                KaHOUtility.showProgressDialog(mContext);
                LayoutUtility.disableBtn(mSubmitBtn);

                KaHObEvaluation.getKaHObEvaluation(getActivity()).addEvaluation(param, getActivity(), new KaHOViewInterface() {
                    @Override
                    public void viewHandler(Object viewResponse) {
                        try {
                            // Both are undone first in the handler, before any parsing, so a
                            // malformed response still releases the button.
                            KaHOUtility.hideProgressDialog();
                            LayoutUtility.enableBtn(mSubmitBtn);
                            JSONObject object = (JSONObject) viewResponse;
                            String msg = object.getString("msg");
                            // If cusmsg is missing, getString throws and the catch hides the
                            // failure with no message shown.
                            String cusmsg = object.getString("cusmsg");
                            if (msg.equals("Success")) {
                                KaHOUtility.showToast(mContext, cusmsg);
                                // mListener comes from the base fragment; "true" tells it an
                                // evaluation was added.
                                mListener.OnItemClick("true");
                            } else {
                                KaHOUtility.showErrorMsgSnackBar(mContext, cusmsg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        } catch (Exception e) {
            // The progress dialog may already be showing if the exception came after
            // showProgressDialog, so it is hidden here.
            KaHOUtility.hideProgressDialog();
            e.printStackTrace();
        }
    }


}
