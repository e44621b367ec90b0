/*
 * Shows a filter dialog for school graphs and hands the chosen filter, as a JSONObject, to
 * mApplyBtnClickListener. The "Type" argument picks one of two layouts: "ClassWise" shows class,
 * grade and assessment, and any other value shows teacher, subject, grade and assessment.
 * onCreateView starts a chain of async requests: assessments, then grades, then either classes or
 * teachers followed by subjects. Each callback fills its own view and starts the next request. The
 * spinner callback stores the chosen assessment, and Apply joins that with the text of the
 * multi-select views, so mApplyBtnClickListener must be assigned before Apply is tapped.
 */
package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOButton;
import com.pelmevia.dev.customclasses.MultiAutoCompletionView;
import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.interfaces.KaHOIApplyFilterClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHOBClassSection;
import com.pelmevia.dev.managerclasses.KaHObCommon;
import com.pelmevia.dev.managerclasses.KaHObGraph;
import com.pelmevia.dev.managerclasses.KaHObSubject;
import com.pelmevia.dev.managerclasses.KaHObTeacher;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Filter dialog for the school doing graphs. The selected filter is passed
 * to mApplyBtnClickListener when the apply button is clicked.
 */
public class KaHOSchoolDoingFilterDialog extends DialogFragment
{
	private KaHOButton mBtnApply;
	private ImageView mImgClose;
	/**
	 * Rebuilt from scratch on every Apply, so it always holds the most recently applied filter and
	 * never a mix of old and new keys.
	 */
	public JSONObject mSelectedObj;
    /**
     * Class and subject lists from the server; each is reset to empty before its request, so a
     * failed response leaves an empty dropdown.
     */
    private JSONArray mClsJsonArray,mSubJsonArray;
	public MultiAutoCompletionView mClassMultiAutoView,mSubjectMultiAutoView,mGradeMultiAutoView,mTeachMultiAutoView;
    /**
     * mAssessmentArr is indexed by spinner position, so its order must match the entries that
     * createSpinnerWithObj builds from it.
     */
    private JSONArray mAssessmentArr,mTeacherArr,mGradeArr;
	/**
	 * Only the exact string "ClassWise" selects the class path; every other value, including an
	 * empty one, selects the teacher and subject path.
	 */
	private String mStrType;
	private Spinner mAssessmentSpinner;
	public KaHOIApplyFilterClickListener mApplyBtnClickListener;
	/**
	 * Of these, only mSelectedAssement is written after initializeData, by the spinner callback;
	 * it holds the chosen entry's Option_Value.
	 */
	private String mSelectedClass,mSelectedSubject,mSelectedAssement,mSelectedGrade,mSelectedTeacher,mStrSelTeachName;
    public LinearLayout mSubLayout,mTeacherLayout,mClsLayout;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		View view  = null;
		view = inflater.inflate(R.layout.pop_up_school_doing_filter, container, false);
		// Any exception after inflation is only printed, and the view is still returned, possibly
		// without listeners or data requests.
		try {
            mClassMultiAutoView = (MultiAutoCompletionView)view.findViewById(R.id.multiAutoClass);
            mSubjectMultiAutoView = (MultiAutoCompletionView)view.findViewById(R.id.multiAutoSubject);
            mGradeMultiAutoView = (MultiAutoCompletionView)view.findViewById(R.id.multiAutoGrade);
            mTeachMultiAutoView = (MultiAutoCompletionView)view.findViewById(R.id.multiAutoTeacher);
            mTeacherLayout = (LinearLayout)view.findViewById(R.id.teacherLayout);
            mAssessmentSpinner = (Spinner)view.findViewById(R.id.assessmentSpinner);
            mSubLayout = (LinearLayout)view.findViewById(R.id.subjectLayout);
            mClsLayout = (LinearLayout)view.findViewById(R.id.classLayout);
            mBtnApply = (KaHOButton) view.findViewById(R.id.btnSubmit);
		    mImgClose = (ImageView) view.findViewById(R.id.imgClose);
            // The argument must be present, because mStrType is dereferenced unguarded below and
            // again on every Apply.
            mStrType = getArguments().getString("Type");
            // Runs before any request is started, so an Apply tapped before the responses arrive
            // sends empty strings rather than nulls.
            initializeData();
            showDialog();
            // The grade and assessment sections stay visible in both modes; only the class section
            // or the teacher and subject sections are hidden.
            if(mStrType.equals("ClassWise")){
                mTeacherLayout.setVisibility(View.GONE);
                mSubLayout.setVisibility(View.GONE);
            }else{
                mClsLayout.setVisibility(View.GONE);
            }
            // Starts the request chain; the later lists load only after this response arrives and
            // is parsed.
            getAssessmentList();
            // Opens the suggestion list on any touch, even with no text typed; returning false
            // lets the view still handle the touch itself, for focus and cursor.
            mClassMultiAutoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mClassMultiAutoView.showDropDown();
                    return false;
                }
            });
            mSubjectMultiAutoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mSubjectMultiAutoView.showDropDown();
                    return false;
                }
            });
            mGradeMultiAutoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mGradeMultiAutoView.showDropDown();
                    return false;
                }
            });
            mTeachMultiAutoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mTeachMultiAutoView.showDropDown();
                    return false;
                }
            });
            // Position i maps straight to mAssessmentArr; if the array is empty or shorter than
            // the spinner, getJSONObject throws, and the previous selection is kept.
            mAssessmentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        JSONObject jsonObject = mAssessmentArr.getJSONObject(i);
                        mSelectedAssement = jsonObject.getString("Option_Value");
                    } catch (Exception e) {
                        if (Const.__DEBUG) Log.d("Exception ", e.getMessage());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            // The dialog is hidden even if building the filter failed, because both apply methods
            // catch their own exceptions.
            mBtnApply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mStrType.equals("ClassWise")){
                        applyClassGraphFilterData();
                    }else{
                        applyTeacherGraphFilterData();
                    }
                    hideDialog();
                }
            });

            // Closes without calling the listener, so the previously applied filter stays in
            // effect.
            mImgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideDialog();
                }
            });
        }catch (Exception e){e.printStackTrace();}
		return view;
	}
	
	/**
	 * Initializes the filter data
	 */
	private void initializeData()
    {
        mClsJsonArray = new JSONArray();
        mSubJsonArray = new JSONArray();
        mTeacherArr = new JSONArray();
        mAssessmentArr = new JSONArray();
        mGradeArr = new JSONArray();
        mSelectedClass = "";
        mSelectedSubject = "";
        mSelectedAssement = "";
        mSelectedGrade = "";
        mSelectedTeacher = "";
        mStrSelTeachName = "";
    }
	
	/**Used to show the dialog box*/
	public void showDialog()
    {
        // Any failure from getDialog().show() is printed and ignored, so onCreateView continues
        // with its setup.
        try {
            getDialog().show();
        }catch (Exception e){e.printStackTrace();}
    }

    /** Use to close the popup window*/
    public void hideDialog(){getDialog().hide();}

    /**
     * Used when the type is not ClassWise. Each multi-select view is turned into one string,
     * starting from "", and sent under the keys Teacher_Code, Subject_Code, Assessment_Code and
     * Grade_Code. Any exception, including one thrown by the listener, is printed and the listener
     * is not retried.
     */
    private void applyTeacherGraphFilterData(){
        try {
            String gradCodeStrs = "";
            String subCodeStrs = "";
            String tecCodeStrs = "";
            gradCodeStrs = LayoutUtility.convertMultiAutoCompleteDataToString(mGradeMultiAutoView,gradCodeStrs);
            subCodeStrs = LayoutUtility.convertMultiAutoCompleteDataToString(mSubjectMultiAutoView,subCodeStrs);
            tecCodeStrs = LayoutUtility.convertMultiAutoCompleteDataToString(mTeachMultiAutoView,tecCodeStrs);
            mSelectedObj = new JSONObject();
            mSelectedObj.put("Teacher_Code",tecCodeStrs);
            mSelectedObj.put("Subject_Code",subCodeStrs);
            mSelectedObj.put("Assessment_Code",mSelectedAssement);
            mSelectedObj.put("Grade_Code",gradCodeStrs);
            mApplyBtnClickListener.onClick(mSelectedObj);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Used for ClassWise and sends Assessment_Code, Class_Code and Grade_Code. Only JSONException
     * is caught here, so other exceptions from the conversion or the listener reach the click
     * handler.
     */
    private void applyClassGraphFilterData(){
        try {
            String classCodeStrs = "";
            String gradCodeStrs = "";
            mSelectedObj = new JSONObject();
            mSelectedObj.put("Assessment_Code",mSelectedAssement);
            classCodeStrs = LayoutUtility.convertMultiAutoCompleteDataToString(mClassMultiAutoView,classCodeStrs);
            gradCodeStrs = LayoutUtility.convertMultiAutoCompleteDataToString(mGradeMultiAutoView,gradCodeStrs);
            mSelectedObj.put("Class_Code",classCodeStrs);
            mSelectedObj.put("Grade_Code",gradCodeStrs);
            mApplyBtnClickListener.onClick(mSelectedObj);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * The request sends IsMine as "0". The callback hides the progress dialog and fills the
     * spinner either way, and it continues the chain to getGrades only if no exception occurs.
     */
    private void getAssessmentList(){
        HashMap<String, String> mapData = null;
        mapData = new HashMap<>();
        mAssessmentArr = new JSONArray();
        mapData.put("IsMine", "0");
        KaHObGraph.getKaHObGraphInstance(getActivity()).getAssessmentList(mapData, getActivity(),
            new KaHOViewInterface() {
                @Override
                public void viewHandler(final Object objResponse) {
                    KaHOUtility.hideProgressDialog();
                    JSONObject jsonObj = (JSONObject) objResponse;
                    String result = "", cusMsg = "",code="";
                    try {
                        result = jsonObj.getString("msg");
                        cusMsg = jsonObj.getString("cusmsg");
                        code = jsonObj.getString("code");
                        // Both msg "Success" and code "SUC001" are needed; otherwise the spinner
                        // is built from the empty array set above.
                        if (result.equals("Success") && code.equals("SUC001")) {
                            mAssessmentArr = jsonObj.getJSONArray("GetAssessmentList");
                        }
                        LayoutUtility.createSpinnerWithObj(mAssessmentArr,mAssessmentSpinner,getActivity());
                        // If msg, cusmsg or code is missing, getString throws before this line,
                        // and the grades, classes, teachers and subjects are never requested.
                        getGrades();
                    }catch (Exception e){
                        KaHOUtility.hideProgressDialog();
                    }
                }
            });
    }

    private void getGrades()
    {
        try {
            HashMap<String, String> mapData = new HashMap<String, String>();
            // This request takes no parameters.
            KaHObCommon.getKaHObCommonInstance(getActivity()).getGrades(mapData, getActivity(), new KaHOViewInterface() {
                @Override
                public void viewHandler(final Object objResponse) {
                    try {
                        JSONObject jsonObj = (JSONObject) objResponse;
                        // Unlike the assessment and teacher requests, success here depends only on
                        // msg; code is not checked.
                        if (jsonObj.getString("msg").equals("Success")) {
                            mGradeArr = jsonObj.getJSONArray("GetGrades");
                        }
                        // The field is replaced by whatever createMultiAutoComplete returns, so
                        // later reads (Apply, the touch listener) use that returned view.
                        mGradeMultiAutoView = LayoutUtility.createMultiAutoComplete(getActivity(), mGradeMultiAutoView, mGradeArr);
                        // The grades response decides which branch of the chain runs next; classes
                        // and teachers are never both requested.
                        if(mStrType.equals("ClassWise"))
                            getClassList();
                        else
                            getTeachersList();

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
     * Loads the class list and fills the class selection view with it.
     */
    public void getClassList() {
        // For ClassWise this is the last step of the chain. The request sends IsAll "0" and
        // heirarchy "1" to the "GetClassList" service.
        try {
            mClsJsonArray = new JSONArray();
            HashMap<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("IsAll", "0");
            paramMap.put("heirarchy", "1");
            KaHOBClassSection.getKaHObClass(getActivity()).getAllClassList(paramMap,"GetClassList", getActivity(), new KaHOViewInterface() {
                        @Override
                        public void viewHandler(final Object objResponse) {
                            try {
                                JSONObject jsonObj = (JSONObject) objResponse;
                                String result = jsonObj.getString("msg");
                                if (result.equals("Success")) {
                                    // On any msg other than "Success", the class view is still
                                    // built, but from the empty array set above.
                                    mClsJsonArray = jsonObj.getJSONArray("GetClassList");
                                }
                                mClassMultiAutoView = LayoutUtility.createMultiAutoComplete(getActivity(), mClassMultiAutoView, mClsJsonArray);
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
	 * Teacher step of the non-ClassWise chain, sent with Is_Heirarchy "1"; subjects are requested
	 * only after this response is parsed without an exception.
	 */
	private void getTeachersList(){

        HashMap<String, String> mapData = null;
        mapData = new HashMap<String, String>();
        mapData.put("Is_Heirarchy", "1");
        mTeacherArr = new JSONArray();
        KaHObTeacher.getKaHObTeacherInstance(getActivity()).getTeacherList(mapData, "GetTeachersList",getActivity(),
                new KaHOViewInterface() {
                    @Override
                    public void viewHandler(final Object objResponse) {
                        KaHOUtility.hideProgressDialog();
                        JSONObject jsonObj = (JSONObject) objResponse;
                        String result = "", cusMsg = "",code="";
                        try {
                            result = jsonObj.getString("msg");
                            cusMsg = jsonObj.getString("cusmsg");
                            code = jsonObj.getString("code");
                            // As with assessments, both msg "Success" and code "SUC001" are
                            // needed; otherwise the teacher view is built from an empty array.
                            if (result.equals("Success") && code.equals("SUC001")) {
                                mTeacherArr = jsonObj.getJSONArray("GetTeachersList");
                            }
                            mTeachMultiAutoView = LayoutUtility.createMultiAutoComplete(getActivity(), mTeachMultiAutoView, mTeacherArr);
                            getAllSubjectList();
                        }catch (Exception e){
                            KaHOUtility.hideProgressDialog();
                        }
                    }
            });
    }

    /**
     * Loads the subject list and fills the subject selection view with it.
     */
    public void getAllSubjectList() {
        // Last step of the non-ClassWise chain. The request sends IsAll "0" and heirarchy "1" to
        // the "GetSubjectList" service, and any msg other than "Success" leaves the subject view
        // empty.
        try {
            mSubJsonArray = new JSONArray();
            HashMap<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("IsAll", "0");
            paramMap.put("heirarchy", "1");
            KaHObSubject.getKaHObSubjectInstance(getActivity()).getAllSubjectList(paramMap,
                    "GetSubjectList", getActivity(),
                    new KaHOViewInterface() {
                        @Override
                        public void viewHandler(final Object objResponse) {
                            try {
                                JSONObject jsonObj = (JSONObject) objResponse;
                                String result = jsonObj.getString("msg");
                                if (result.equals("Success")) {
                                    mSubJsonArray = jsonObj.getJSONArray("GetSubjectList");
                                }
                                mSubjectMultiAutoView = LayoutUtility.createMultiAutoComplete(getActivity(), mSubjectMultiAutoView, mSubJsonArray);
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
