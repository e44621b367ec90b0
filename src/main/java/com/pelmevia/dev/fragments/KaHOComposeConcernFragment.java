/*
 * Collects a concern about the selected students in one of two modes chosen by a checkbox. In
 * resolved mode a resolution text is required; in unresolved mode the concern goes to one teacher
 * picked in a spinner and is shared with teachers picked in a multi-select fragment. The teacher
 * list is fetched once through getDataOnLoad and getAssignTO. The reply fills mAssignToArr with a
 * placeholder first, leaves out the logged-in user, and then feeds the multi-select fragment
 * without the placeholder. postData validates the fields, builds the request, and on "Success"
 * calls initialize to return the form to resolved mode. postData reads mMemberFragment, which
 * exists only after the teacher reply has been handled.
 */
package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOButton;
import com.pelmevia.dev.customclasses.KaHOCheckBox;
import com.pelmevia.dev.customclasses.KaHOEditText;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObStudent;
import com.pelmevia.dev.managerclasses.KaHObTeacher;
import com.pelmevia.dev.models.KaHOStudentModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaHOComposeConcernFragment extends KaHOFragment {

    private KaHOCheckBox mChkResolved;
    private boolean mOnLoad;
    private KaHOEditText mTxtResolution, mTxtConcern, mTxtDesc, mTxtAssignRemarks;
    private ArrayList<KaHOStudentModel> mSelectedStudentList;
    private KaHOSelectTagFragment mTagFragment;
    private KaHOButton mSubmitBtn;
    /**
     * Replaced in postData by the tag fragment's map before it is sent.
     */
    public HashMap<String,String> mSelectedTagList;
    private Spinner mSpnAssign;
    private FragmentManager mFragmentManager;
    private KaHOMultiSelectDialogFragment mMemberFragment;
    /**
     * mStrIsResolved holds "1" (resolved) or "0" (unresolved). postData compares it directly, so
     * initialize must set it before any submit.
     */
    private String mStrSelectedAssignee,mStrResolution, mStrConcern, mStrDesc, mStrIsResolved,mStrAssignRemarks;
    private LinearLayout mRemarkLayout,mAssignLayout,mShareLayout;
    /**
     * Index 0 is the placeholder, so spinner positions line up with array indices.
     */
    private JSONArray mAssignToArr;
    private KaHOTextView mTxtViewMore;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_compose_concern, container, false);
        mTxtViewMore= (KaHOTextView)view.findViewById(R.id.viewMore);
        try {
            mTxtResolution = (KaHOEditText) view.findViewById(R.id.txtRemarks);
            mTxtConcern = (KaHOEditText) view.findViewById(R.id.txtConcern);
            mTxtDesc = (KaHOEditText) view.findViewById(R.id.txtDesc);
            mTxtAssignRemarks=(KaHOEditText)view.findViewById(R.id.txtAssignRemarks);
            mSubmitBtn = (KaHOButton) view.findViewById(R.id.btnSubmit);
            mRemarkLayout = (LinearLayout) view.findViewById(R.id.remarkLayout);
            mAssignLayout = (LinearLayout) view.findViewById(R.id.assignLayout);
            mShareLayout = (LinearLayout) view.findViewById(R.id.shareLayout);
            mChkResolved = (KaHOCheckBox) view.findViewById(R.id.chkSelect);
            mSpnAssign = (Spinner) view.findViewById(R.id.assignSpinner);
            // This gates the teacher-list request. It is cleared when the request is sent, so
            // later getDataOnLoad calls send no further request.
            mOnLoad = true;
            mFragmentManager=getChildFragmentManager();
            // Runs before the checkbox listener is attached, so initialize sets the layout
            // visibility itself. After that, its setChecked call also reaches the listener, which
            // gives the same layout.
            initialize();
            mSelectedTagList=new HashMap<>();
            mTagFragment=new KaHOSelectTagFragment();
            mTagFragment.mTagKey="OBJCONCERN";
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.tagsFrameLayout,mTagFragment,"selectTagFragment");
            transaction.commit();
            mSelectedStudentList=KaHOAppController.getSelectedStudentsModel();
            showMultipleStudentList();
            mSpnAssign.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    try {
                        // The spinner position indexes mAssignToArr directly. If the entry has no
                        // Option_Value or the array is still empty, the assignee becomes an empty
                        // string.
                        mStrSelectedAssignee = ((JSONObject) mAssignToArr.get(position)).getString("Option_Value");
                    } catch (Exception ex) {
                        mStrSelectedAssignee = "";
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });


            mChkResolved.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                      // Checked means resolved: only the resolution remarks are shown. Unchecked
                      // shows the assignee and share sections instead.
                      if(isChecked){
                          mStrIsResolved="1";
                          mRemarkLayout.setVisibility(View.VISIBLE);
                          mAssignLayout.setVisibility(View.GONE);
                          mShareLayout.setVisibility(View.GONE);
                      }else{
                          mStrIsResolved="0";
                          mRemarkLayout.setVisibility(View.GONE);
                          mAssignLayout.setVisibility(View.VISIBLE);
                          mShareLayout.setVisibility(View.VISIBLE);
                      }
                }
            });

            mSubmitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    postData();
                }
            });

        } catch (Exception ex) {

        }
        return view;
    }

    /**
     * Calls after the first one do nothing, so the teacher list is requested only once per view.
     */
    public void getDataOnLoad(){
        if(mOnLoad){
            mOnLoad=false;
            getAssignTO();
        }
    }

    private void getAssignTO(){
        try {
            // Fresh array that removeCurrentUserFromArr fills when the reply succeeds.
            mAssignToArr=new JSONArray();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("Is_Heirarchy", "0");
            KaHObTeacher.getKaHObTeacherInstance(mContext).getTeacherList(params, "GetTeachersList", mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object response) {
                    JSONObject responseObject=(JSONObject)response;
                    try {
                        // Cleared before parsing, so even a failed or malformed response stops
                        // further loads. The keys are read with optString, so a missing one
                        // still leaves the member fragment added below.
                        mOnLoad=false;
                        String msg = responseObject.optString("msg");
                        String cusmsg=responseObject.optString("cusmsg");
                        String code=responseObject.optString("code");
                        if (msg.equals("Success")) {
                            // getJSONArray throws if the key is missing. The catch below then
                            // skips adding the member fragment.
                            JSONArray jsonArray =responseObject.getJSONArray("GetTeachersList");
                            removeCurrentUserFromArr(jsonArray);
                            LayoutUtility.createSpinnerWithObj(mAssignToArr,mSpnAssign,mContext);
                        }



                        // Added whatever msg says. The placeholder at index 0 is removed from the
                        // copy, so the share list holds only teachers.
                        mMemberFragment=new KaHOMultiSelectDialogFragment();
                        Bundle bundle=new Bundle();
                        bundle.putString("MultiSelectArr",
                                KaHOUtility.removeJsonObjectAtJsonArrayIndex(mAssignToArr,0).toString());
                        mMemberFragment.setArguments(bundle);
                        FragmentTransaction transaction = mFragmentManager.beginTransaction();
                        transaction.add(R.id.multiLayout,mMemberFragment,"membersFragment");
                        transaction.commit();

                    } catch (Exception ex) {

                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Puts the placeholder first, then each teacher whose Option_Value differs from the logged-in
     * user code. For example, teachers A, B, C with user B give [placeholder, A, C]. If an entry
     * throws, the entries already added stay.
     */
    private void removeCurrentUserFromArr(JSONArray jsonArray){
        try {
            LayoutUtility.addFirstItem(mAssignToArr,"Select a option");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String teachCode =jsonObject.getString("Option_Value");
                if (!teachCode.equals(KaHOAppController.getLoggedInUserCode())) {
                    mAssignToArr.put(jsonObject);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Replaces the students fragment. Unlike the compliment form, view-more is always hidden here.
     */
    public void showMultipleStudentList() {
        try {
            KaHOSelectedStudentsFragment stFragment = new KaHOSelectedStudentsFragment();
            getChildFragmentManager().beginTransaction().replace(R.id.frameLayout, stFragment, "selectedStudentTag").commit();
            mTxtViewMore.setVisibility(View.GONE);
        } catch (Exception ex) {
        }
    } 

     private void postData() { 
         try {

             mStrConcern=mTxtConcern.getText().toString();
             mStrDesc=mTxtDesc.getText().toString();
             mStrResolution=mTxtResolution.getText().toString();
             mStrAssignRemarks=mTxtAssignRemarks.getText().toString();

             // Checks run in order: concern, then description, then resolution in resolved mode.
             // The first failure shows its own error and sends nothing.
             if(!mStrConcern.equals("")&&mStrConcern!=null){
                 if(!mStrDesc.equals("")&&mStrDesc!=null){
                     if(mStrIsResolved.equals("1")&&(mStrResolution.equals("")||mStrResolution==null)){
                         KaHOUtility.showErrorMsgSnackBar(mContext,R.string.concern_remark_err);
                     }else{

                         // The inactive mode's text is blanked, so only the active mode's remark
                         // is sent. Assign_To is likewise empty when resolved.
                         if(mStrIsResolved.equals("0")){
                             mStrResolution="";
                         }else{
                             mStrAssignRemarks="";
                         }

                         mSelectedStudentList=KaHOAppController.getSelectedStudentsModel();
                         HashMap<String, String> params = new HashMap<String, String>();
                         params.put("Resolution",mStrResolution);
                         params.put("Concern", mStrConcern);
                         params.put("Description", mStrDesc);
                         params.put("IsResolved", mStrIsResolved);
                         params.put("Assign_To",mStrIsResolved.equals("0")?mStrSelectedAssignee:"");
                         params.put("Comments", mStrAssignRemarks);

                         // An empty selection sends a single "Student_Codes" key with an empty
                         // value instead of indexed keys.
                         if(mSelectedStudentList.size()>0) {
                             for (int k = 0; k < mSelectedStudentList.size(); k++) {
                                 KaHOStudentModel studentModel = mSelectedStudentList.get(k);
                                 String studentCode = studentModel.getmStudentCode();
                                 params.put("Student_Codes[" + k + "]", studentCode);
                             }
                         }else{
                            params.put("Student_Codes","");
                         }

                         HashMap<String, String> mSelectedMap=mMemberFragment.mSelectedMap;
                         // Share_To carries the selected member keys only in unresolved mode with
                         // at least one selection. Otherwise it is sent empty.
                         if(mStrIsResolved.equals("0")&&mSelectedMap.size()>0){
                             List<String> list=new ArrayList<>(mSelectedMap.keySet());
                             LayoutUtility.getArrayListMultiSelectedId(params,list,"Share_To");
                         }else{
                             params.put("Share_To","");
                         }

                         mSelectedTagList=mTagFragment.mSelectedTagsMap;
                         List<String> list=new ArrayList<>(mSelectedTagList.keySet());
                         LayoutUtility.getArrayListMultiSelectedId(params,list,"Tags");
                         KaHOUtility.showProgressDialog(mContext);
                         KaHObStudent.getKaHObStudentInstance(mContext).composeConcern(params, "ConcernAdded", getActivity(), new KaHOViewInterface() {
                             @Override
                             public void viewHandler(Object viewResponse) {
                                 KaHOUtility.hideProgressDialog();
                                 JSONObject observationObject = (JSONObject) viewResponse;
                                 try {
                                     String message = observationObject.getString("msg");
                                     String code = observationObject.getString("code");
                                     String cusmsg=observationObject.getString("cusmsg");
                                     // On "Success" the texts are cleared and the form returns to
                                     // resolved mode. Member selections are cleared only if some
                                     // were chosen, and the spinner goes back to the placeholder.
                                     if (message.equals("Success")) {
                                         initialize();
                                         if(mSelectedMap.size()>0)
                                          mMemberFragment.clearSelection();
                                         mSpnAssign.setSelection(0);
                                         KaHOUtility.showSnackBar(mContext,cusmsg);
                                     }else{
                                         KaHOUtility.showSnackBar(mContext,cusmsg);
                                     }
                                 } catch (Exception ex) {
                                     KaHOUtility.hideProgressDialog();
                                 }
                             }
                         });

                     }
                 }else{
                     KaHOUtility.showErrorMsgSnackBar(mContext,R.string.concern_desc_err);
                 }
             }else{
                 KaHOUtility.showErrorMsgSnackBar(mContext,R.string.concern_select_err);
             }
         }catch (Exception ex){
             ex.printStackTrace();
         }

     }

    /**
     * Resets all strings and returns the form to resolved mode: resolution remarks shown, assign
     * and share hidden, checkbox checked.
     */
    private void initialize(){
        mStrIsResolved="1";
        mStrSelectedAssignee="";
        mStrConcern="";
        mStrDesc = "";
        mStrResolution="";
        mStrAssignRemarks="";
        mRemarkLayout.setVisibility(View.VISIBLE);
        mAssignLayout.setVisibility(View.GONE);
        mShareLayout.setVisibility(View.GONE);
        mChkResolved.setChecked(true);
        mTxtResolution.setText("");
        mTxtConcern.setText("");
        mTxtDesc.setText("");
        mTxtAssignRemarks.setText("");
    }
}
