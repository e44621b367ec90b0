/*
 * Shows a form for adding a classroom observation for one survey. It first reads the survey's
 * title, description and ID from the fragment arguments. It then loads teachers, class sections,
 * subjects and the survey template in a fixed chain, starting each request from the previous
 * request's callback, and fills three spinners and a generated question layout. Spinner listeners
 * copy each chosen option's "Option_Value" into fields. Submit walks the generated layout to build
 * one answer string, checks the three selections in postData, and sends them with the typed topic,
 * period, comments and grades, passing "true" to mListener on success.
 */
package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOButton;
import com.pelmevia.dev.customclasses.KaHOCheckBox;
import com.pelmevia.dev.customclasses.KaHOEditText;
import com.pelmevia.dev.customclasses.KaHORadioButton;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHOBClassSection;
import com.pelmevia.dev.managerclasses.KaHObClassroomObs;
import com.pelmevia.dev.managerclasses.KaHObFeedback;
import com.pelmevia.dev.managerclasses.KaHObSubject;
import com.pelmevia.dev.managerclasses.KaHObTeacher;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaHOClassRoomObservationAddFragment extends KaHOFragment {

    private Spinner mSpnClassSection,mSpnTeacher,mSpnSubject;
    /**
     * Each spinner listener reads the tapped position from one of these arrays, so each array must
     * be the same one handed to createSpinnerWithObj for that spinner. The arrays are replaced
     * wholesale when a list request succeeds.
     */
    private JSONArray mTeacherArr,mClassSectionArr,mTemplateArr,mSubArr;
    /**
     * An empty string means "nothing chosen"; postData refuses to send while any of the three
     * selections is empty.
     */
    private String mStrSelectedClass,mStrSelectedTeacher,mStrSelectedSub,mStrSurveyID;
    private LinearLayout mMainLayout,mCommentsLayout;
    private KaHOEditText mTxtEditTxtPeriod, mEditTxtComment,mEditTxtTopic,mEditTxtObtainedGrade,mEditTxtMaxGrade;
    private KaHOButton mSubmitBtn;
    private KaHOTextView mTxtTitle,mTxtDesc;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_class_room_observation_add, container, false);
        // All wiring sits in one try, so an exception at any step skips every step after it
        // (listeners, list loading) and still returns the inflated view.
        try {
            mSpnClassSection = (Spinner)view.findViewById(R.id.spnClass);
            mSpnTeacher = (Spinner)view.findViewById(R.id.spnTeacherName);
            mSpnSubject = (Spinner)view.findViewById(R.id.spnSubject);
            mEditTxtTopic = (KaHOEditText)view.findViewById(R.id.txtTopic);
            mTxtEditTxtPeriod = (KaHOEditText)view.findViewById(R.id.txtPeriod);
            mEditTxtComment = (KaHOEditText)view.findViewById(R.id.txtComments);
            mMainLayout = (LinearLayout)view.findViewById(R.id.dynamicLayout);
            mSubmitBtn = (KaHOButton)view.findViewById(R.id.btnSubmit);
            mTxtTitle = (KaHOTextView)view.findViewById(R.id.heading);
            mTxtDesc = (KaHOTextView)view.findViewById(R.id.desc);
            mEditTxtMaxGrade = (KaHOEditText)view.findViewById(R.id.txtMaxGrade);
            mEditTxtObtainedGrade = (KaHOEditText)view.findViewById(R.id.txtObtainedGrade);
            Bundle bundle = getArguments();
            // Arguments must carry "SelectedObject" as a JSON string with Title, Title_Description
            // and Survey_ID; JSONObject.getString throws if any key is missing, which ends setup
            // at this point.
            JSONObject jsonObject = new JSONObject(bundle.getString("SelectedObject"));
            String title = jsonObject.getString("Title");
            String desc = jsonObject.getString("Title_Description");
            mStrSurveyID = jsonObject.getString("Survey_ID");

            mTxtTitle.setText(title);

            // An empty description hides its text view instead of leaving a blank line.
            if(desc.equals("")){
                mTxtDesc.setVisibility(View.GONE);
            }else{
                mTxtDesc.setText(desc);
            }

            // The position indexes mTeacherArr directly; JSONArray.get throws for an index outside
            // the array, and the catch then clears the selection so postData rejects it.
            mSpnTeacher.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        JSONObject jsonObject1 = (JSONObject)mTeacherArr.get(position);
                        mStrSelectedTeacher = jsonObject1.getString("Option_Value");
                    }catch(Exception e){
                        mStrSelectedTeacher = "";
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Same lookup as the teacher spinner, but mClassSectionArr also holds the extra first
            // object that getAllClassSectionList adds, so position 0 maps to that object.
            mSpnClassSection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        JSONObject jsonObject1 = (JSONObject)mClassSectionArr.get(position);
                        mStrSelectedClass = jsonObject1.getString("Option_Value");
                    }catch(Exception e){
                        mStrSelectedClass = "";
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            mSpnSubject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        JSONObject jsonObject1 = (JSONObject)mSubArr.get(position);
                        mStrSelectedSub = jsonObject1.getString("Option_Value");
                    }catch(Exception e){
                        mStrSelectedSub = "";
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            mSubmitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    procesObservationData();
                }
            });

            // The reset must come before the list requests, because the listeners and postData
            // call methods on these fields and expect non-null arrays and strings.
            initializeView();
            // Starting the teacher request starts the whole chain, since each later request is
            // launched from the previous callback.
            getAllTeachersList();
        }catch(Exception e){
            e.printStackTrace();
        }
        return view;
    }

    private void initializeView(){
        mTeacherArr = new JSONArray();
        mClassSectionArr = new JSONArray();
        mTemplateArr = new JSONArray();
        mSubArr = new JSONArray();
        mStrSelectedClass = "";
        mStrSelectedTeacher = "";
        mStrSelectedSub = "";
    }

    /**
     * Get all Teachers list
     */
    private void getAllTeachersList(){
        try {
            HashMap map = new HashMap();
            map.put("Is_Heirarchy", "0");
            KaHObTeacher.getKaHObTeacherInstance(mContext).getTeacherList(map, "GetTeachersList", mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    JSONObject responseObject = (JSONObject) viewResponse;
                    try {
                        String msg = responseObject.getString("msg");
                        String cusmsg = responseObject.getString("cusmsg");
                        if (msg.equals("Success")) {
                            JSONArray jsonArray = responseObject.getJSONArray("GetTeachersList");
                            mTeacherArr = KaHOUtility.removeCurrentUserFromArr(jsonArray);
                            LayoutUtility.createSpinnerWithObj(mTeacherArr, mSpnTeacher, mContext);
                        }
                    } catch (Exception e) {
                    }
                    // The next request runs whatever the outcome above, so one failed list does
                    // not stop the rest of the form from loading.
                    getAllClassSectionList();
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Get all Class sections
     */
    private void getAllClassSectionList(){
        try {
            HashMap params = new HashMap();
            // The class-section request is sent with no parameters.
            KaHOBClassSection.getKaHObClass(mContext).getAllClassSectionList(params, "GetClassSectionList", mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {
                        JSONObject clsObject = (JSONObject) viewResponse;
                        String msg = clsObject.getString("msg");
                        String cusmsg = clsObject.getString("cusmsg");
                        if (msg.equals("Success")) {
                            JSONArray jsonArray = clsObject.getJSONArray("GetClassSectionList");
                            // The spinner is built from the array after addFirstObjectToArr, so
                            // spinner positions are offset by one from the server list.
                            mClassSectionArr = KaHOUtility.addFirstObjectToArr(jsonArray);
                            LayoutUtility.createSpinnerWithObj(mClassSectionArr, mSpnClassSection,mContext);
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    // The chain continues to subjects whether or not the class sections loaded.
                    getAllSubjectList();
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Get all Subject list
     */
    public void getAllSubjectList(){
        try {
            HashMap params = new HashMap();
            // Requests every subject (IsAll "1") with heirarchy "0"; the result also gets an extra
            // first object, as with class sections.
            params.put("IsAll", "1");
            params.put("heirarchy", "0");
            KaHObSubject.getKaHObSubjectInstance(mContext).getAllSubjectList(params, "GetSubjectList", mContext, new KaHOViewInterface(){
                @Override
                public void viewHandler(Object viewResponse) {
                    try {
                        JSONObject jsonObject = (JSONObject)viewResponse;
                        String msg = jsonObject.getString("msg");
                        if(msg.equals("Success")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("GetSubjectList");
                            mSubArr = KaHOUtility.addFirstObjectToArr(jsonArray);
                            LayoutUtility.createSpinnerWithObj(mSubArr,mSpnSubject,mContext);
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    // The template is loaded last, after all three spinners have had their chance
                    // to fill.
                    getObservationTemplate();
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Get observation survey template and build the form
     */
    public void getObservationTemplate(){
        try{
            HashMap params = new HashMap();
            params.put("Survey_ID", mStrSurveyID);
            // This is the only request in the chain that shows the server's cusmsg when the reply
            // is not "Success".
            KaHObFeedback.getKaHOBFeedbackInstance(mContext).getSurveyTemplate(params, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {
                        JSONObject jsonObject = (JSONObject) viewResponse;
                        String msg = jsonObject.getString("msg");
                        String cusmsg = jsonObject.getString("cusmsg");
                        if (msg.equals("Success")) {
                            // Only the first GetSurveyDetail entry is used; optJSONArray and
                            // optJSONObject give null for missing keys, so a reply without them
                            // throws here and is only printed.
                            JSONObject obj = jsonObject.optJSONArray("GetSurveyDetail").getJSONObject(0).optJSONObject("SurveyForm");
                            mTemplateArr = obj.optJSONArray("Root");
                            // The generated question views go into mMainLayout, whose child
                            // structure procesObservationData depends on.
                            LayoutUtility.generateSurveyForm(mTemplateArr,mContext, mMainLayout, false);
                        }else{
                            KaHOUtility.showErrorMsgSnackBar(mContext,cusmsg);
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Process data
     */
    private void procesObservationData(){
        String postInput = "";
        int qIndx = 0;
        try {
            for (int i = 0; i < mMainLayout.getChildCount(); i++) {
                LinearLayout headLayout = (LinearLayout) mMainLayout.getChildAt(i);
                // Runs headLayout.getChildCount() - 1 times and reads child m + 1, so it visits
                // children 1 through the last and never child 0.
                for (int m = 0; m < headLayout.getChildCount() - 1; m++) {
                    // qIndx counts questions across all sections, so only the very first question
                    // gets no leading "|" separator.
                    if (qIndx == 0) {
                        postInput = "";
                    } else {
                        postInput = postInput + "|";
                    }
                    LinearLayout quesLayout = (LinearLayout) headLayout.getChildAt(m + 1);
                    LinearLayout ansLayout = (LinearLayout) quesLayout.getChildAt(1);
                    int chkCnt = 0;
                    String selVal = "";
                    // Checked checkboxes are joined with commas in layout order; a radio group
                    // gives its checked button's text, an edit text its text, a spinner its
                    // selected item's toString. Each non-checkbox widget overwrites selVal, and so
                    // does the first checked checkbox.
                    for (int k = 0; k < ansLayout.getChildCount(); k++) {
                        View elem = ansLayout.getChildAt(k);
                        if (elem instanceof KaHOCheckBox) {
                            KaHOCheckBox checkBox = (KaHOCheckBox) elem;
                            if (checkBox.isChecked()) {
                                String val = checkBox.getText().toString();
                                if (chkCnt == 0) {
                                    selVal = val;
                                } else {
                                    selVal = selVal + "," + val;
                                }
                                chkCnt++;
                            }
                        } else if (elem instanceof RadioGroup) {
                            RadioGroup radioGroup = (RadioGroup) elem;
                            int radioButtonID = radioGroup.getCheckedRadioButtonId();
                            // RadioGroup returns -1 when no button is checked, which is sent as an
                            // empty answer.
                            if(radioButtonID != -1) {
                                KaHORadioButton radioButton = (KaHORadioButton) radioGroup.findViewById(radioButtonID);
                                selVal = radioButton.getText().toString();
                            }else{
                                selVal = "";
                            }
                        } else if (elem instanceof KaHOEditText) {
                            KaHOEditText editText = (KaHOEditText) elem;
                            selVal = editText.getText().toString();
                        }else if(elem instanceof Spinner){
                            Spinner spinner = (Spinner)elem;
                            selVal = spinner.getSelectedItem().toString();
                        }
                    }
                    // Incrementing before appending numbers questions from 1. Example: answers
                    // "Yes", then boxes A and B checked, give "'1','Yes'|'2','A,B'".
                    qIndx++;
                    postInput += "'"+qIndx+"','"+selVal+"'";
                }
            }
            // The string is posted even if it is empty; the only checks before sending are the
            // spinner selections in postData.
            postData(postInput);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Post data to server
     * @param postInput
     */
    public void postData(String postInput){
        try {
            // Checks teacher, then class, then subject, and shows only the first failing message;
            // nothing is sent until all three hold a value.
            if(mStrSelectedTeacher.equals("")){
                KaHOUtility.showErrorMsgSnackBar(mContext, R.string.class_room_observation_add_select_teacher_error);
            }else if(mStrSelectedClass.equals("")){
                KaHOUtility.showErrorMsgSnackBar(mContext,R.string.class_room_observation_add_select_class_error);
            }else if(mStrSelectedSub.equals("")){
                KaHOUtility.showErrorMsgSnackBar(mContext,R.string.class_room_observation_add_select_subject_error);
            }else{
                String topic = mEditTxtTopic.getText().toString();
                String period = mTxtEditTxtPeriod.getText().toString();
                String pComments = mEditTxtComment.getText().toString();
                String maxGrade = mEditTxtMaxGrade.getText().toString();
                String obtainedGrade = mEditTxtObtainedGrade.getText().toString();
                // Blank grade fields are sent as "0" rather than as empty strings.
                if(maxGrade.equals("")){
                    maxGrade = "0";
                }
                if(obtainedGrade.equals("")){
                    obtainedGrade = "0";
                }
                HashMap map = new HashMap();
                map.put("Survey_ID", mStrSurveyID);
                map.put("User_Input", postInput);
                map.put("Teacher_Code", mStrSelectedTeacher);
                map.put("Section_AY_Code",mStrSelectedClass);
                map.put("Subject_Code",mStrSelectedSub);
                map.put("Topic", topic);
                map.put("PeriodNum", period);
                map.put("Observer_Comment",pComments);
                map.put("Obtained_Grade", obtainedGrade);
                map.put("Max_Grade", maxGrade);
                // The progress dialog and disabled button block repeat submits while the request
                // runs; both are undone first thing in the callback, whatever the reply.
                KaHOUtility.showProgressDialog(mContext);
                LayoutUtility.disableBtn(mSubmitBtn);
                KaHObClassroomObs.getKaHObClsObs(mContext).addClassRoomObservation(map, mContext, new KaHOViewInterface() {
                    @Override
                    public void viewHandler(Object viewResponse) {
                        try {
                            KaHOUtility.hideProgressDialog();
                            LayoutUtility.enableBtn(mSubmitBtn);
                            JSONObject jsonObject = (JSONObject) viewResponse;
                            String msg = jsonObject.getString("msg");
                            String cusmsg = jsonObject.getString("cusmsg");
                            if (msg.equals("Success")) {
                                KaHOUtility.showToast(mContext, cusmsg);
                                // Only a "Success" reply notifies mListener; any other reply
                                // leaves the form filled in and shows cusmsg.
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
        }catch(Exception e){
            // Hides the dialog in case the exception came after showProgressDialog; the submit
            // button is not re-enabled on this path.
            KaHOUtility.hideProgressDialog();
            e.printStackTrace();
        }
    }
}
