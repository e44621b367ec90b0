/*
 * Shows one concern's details and lets the user act on it, based on the "Type" and "concernObject"
 * arguments. PENDING concerns whose current assignee is the logged-in user get resolve or reassign
 * controls, with a teacher list loaded into the spinner. SHARED concerns get a comment box, and
 * every other case is read-only. The selected student detail IDs come from the sibling fragment
 * tagged "concernStudentTag" in the activity's fragment manager, so showActionLayout depends on
 * that fragment being registered. Submit posts the form to the server and, on success, reports
 * "true" through mListener.
 */
package com.pelmevia.dev.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.KaHOConcernStudentHistoryActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOButton;
import com.pelmevia.dev.customclasses.KaHOCheckBox;
import com.pelmevia.dev.customclasses.KaHOEditText;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObStudent;
import com.pelmevia.dev.managerclasses.KaHObTeacher;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KaHOConcernActionFragment extends KaHOFragment {


    private KaHOTextView mTxtView, mTxtTitle, mTxtCreatedDate, mTxtDes, mTxtStudents, mTxtResolvedDate, mTxtResolvedComment;
    private KaHOEditText mEditActionRemarks, mEditAssignRemarks, mEditSharedRemarks;
    private KaHOCheckBox mChkIsFullyComp, mChkReassign;
    private KaHOButton mSubmitButton;
    private Spinner mSpnAssign;
    private LinearLayout mAssignLayout, mAssignSpinnerLayout, mIsFullyResLayout, mResolvedRemarksLayout, mSharedCommentLayout;
    private LinearLayout mStudentLayout;

    /**
     * mStrFullyCompleted holds "1" or "0" and is sent as IsResolved. mStrSelectedAssignee holds
     * the chosen teacher's Option_Value. mStrLastAssignee is compared with the logged-in user code
     * to decide whether the user may act.
     */
    private String mStrType, mStrSelectedAssignee, mStrFullyCompleted, mStrAssignRemarks, mStrConcernID, mStrLastAssignee;
    /**
     * Holds the teacher entries without the logged-in user, in the same order as the spinner
     * items, so a spinner position indexes straight into it.
     */
    private JSONArray mAssignArr;
    /**
     * Mirrors the reassign checkbox and decides whether the assignee and assign remarks are sent.
     */
    private boolean mIsReAssign;
    private Bundle mBundle;
    private JSONObject mConcernObj;
    /**
     * After showActionLayout this can be the same list object as the student list fragment's
     * field, so that fragment's later changes to that object are seen here without copying.
     */
    private ArrayList<String> mSelectedStudentDetailID;

    /**
     * Any exception while binding or parsing is printed, and the partly prepared view is still
     * returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_concern_student_action, container, false);

        try {

            mTxtView = (KaHOTextView) view.findViewById(R.id.viewHistory);
            mTxtTitle = (KaHOTextView) view.findViewById(R.id.txtTitle);
            mEditActionRemarks = (KaHOEditText) view.findViewById(R.id.txtFullyRemark);
            mEditAssignRemarks = (KaHOEditText) view.findViewById(R.id.txtAssignComments);
            mEditSharedRemarks = (KaHOEditText) view.findViewById(R.id.txtSharedComments);
            mTxtCreatedDate = (KaHOTextView) view.findViewById(R.id.txtDate);
            mTxtDes = (KaHOTextView) view.findViewById(R.id.txtDesc);
            mAssignLayout = (LinearLayout) view.findViewById(R.id.assignLayout);
            mAssignSpinnerLayout = (LinearLayout) view.findViewById(R.id.assignSpinnerLayout);
            mIsFullyResLayout = (LinearLayout) view.findViewById(R.id.fullyRemarkLayout);
            mResolvedRemarksLayout = (LinearLayout) view.findViewById(R.id.resolvedRemarkLayout);
            mSharedCommentLayout = (LinearLayout) view.findViewById(R.id.SharedCommentsLayout);
            mTxtResolvedDate = (KaHOTextView) view.findViewById(R.id.txtResolvedDate);
            mTxtResolvedComment = (KaHOTextView) view.findViewById(R.id.txtAction);
            mChkIsFullyComp = (KaHOCheckBox) view.findViewById(R.id.chkResolved);
            mChkReassign = (KaHOCheckBox) view.findViewById(R.id.chkBx);
            mSubmitButton = (KaHOButton) view.findViewById(R.id.btnSubmit);
            mSpnAssign = (Spinner) view.findViewById(R.id.assignSpinner);
            mStudentLayout = (LinearLayout) view.findViewById(R.id.stLay);
            mTxtStudents = (KaHOTextView) view.findViewById(R.id.txtStudents);


            // The arguments must carry "Type" and a JSON string under "concernObject". A missing
            // bundle or unparsable JSON ends setup in the catch below.
            mBundle = getArguments();
            mStrType = mBundle.getString("Type");
            mConcernObj = new JSONObject(mBundle.getString("concernObject"));

            // SHARED concerns have no assignee to compare. The check at the end of this method
            // also needs PENDING, so no teacher list is requested for them.
            if (mStrType.equals("SHARED")) {
                mStrLastAssignee = "";
            } else {
                mStrLastAssignee = mConcernObj.getString("Current_Assignee");
            }

            String tags = mConcernObj.getString("Tags");
            // The "null" test covers a JSON null, which getString turns into the text "null". The
            // tag view is only added when real tags exist.
            if (!tags.equals("") && !tags.equals("null")) {
                Bundle vBundle = new Bundle();
                vBundle.putString("Selected_Tags", tags);
                KaHOViewTagFragment mTagFragment = new KaHOViewTagFragment();
                mTagFragment.setArguments(vBundle);
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.add(R.id.tagsFrameLayout, mTagFragment, "viewTagFragment");
                transaction.commit();
            }

            ValidateUtility.checkDescIsEmpty(mTxtTitle, mConcernObj.getString("Concern"));
            ValidateUtility.checkDescIsEmpty(mTxtDes, mConcernObj.getString("Description"));
            ValidateUtility.checkDescIsEmpty(mTxtCreatedDate, mConcernObj.getString("Created_Date"));
            // optString gives an empty string for a missing key, so a missing or empty student
            // list hides the whole row.
            String students = mConcernObj.optString("Students");
            if (students == null || students.isEmpty()) {
                mStudentLayout.setVisibility(View.GONE);
            } else {
                mStudentLayout.setVisibility(View.VISIBLE);
                ValidateUtility.checkEmptyString(mTxtStudents, students);
            }
            mStrConcernID = mConcernObj.getString("Concern_ID");

            setDefault();
            // Runs before any checkbox listener is attached, so the setChecked(false) calls inside
            // setDefault trigger no listener on this first pass.
            showActionLayout();

            // Ticking "resolved" sets the flag to "1" and hides the whole assignment area.
            // Unticking shows the reassign checkbox again but keeps the spinner hidden until
            // reassign is ticked. Either way the assignee and remarks are cleared.
            mChkIsFullyComp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mStrSelectedAssignee = "";
                    mStrAssignRemarks = "";

                    if (isChecked) {
                        mStrFullyCompleted = "1";
                        mAssignLayout.setVisibility(View.GONE);
                        mAssignSpinnerLayout.setVisibility(View.GONE);
                    } else {
                        mStrFullyCompleted = "0";
                        mAssignLayout.setVisibility(View.VISIBLE);
                        mAssignSpinnerLayout.setVisibility(View.GONE);
                    }
                }
            });

            // Reassigning forces IsResolved to "0" and swaps the resolved section for the spinner.
            mChkReassign.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        mIsReAssign = true;
                        mStrFullyCompleted = "0";
                        mStrAssignRemarks = "";
                        // The spinner does not fire again for the teacher it already shows, so
                        // that teacher is taken here.
                        mSpnAssign.getOnItemSelectedListener().onItemSelected(mSpnAssign, null, mSpnAssign.getSelectedItemPosition(), 0);
                        mAssignSpinnerLayout.setVisibility(View.VISIBLE);
                        mIsFullyResLayout.setVisibility(View.GONE);
                    } else {
                        mIsReAssign = false;
                        mStrAssignRemarks = "";
                        mAssignSpinnerLayout.setVisibility(View.GONE);
                        mIsFullyResLayout.setVisibility(View.VISIBLE);
                    }

                }
            });

            // Maps the spinner position to the Option_Value in mAssignArr. With no teacher list,
            // or with position -1 from an empty spinner, the lookup throws and the assignee
            // becomes an empty string.
            mSpnAssign.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        mStrSelectedAssignee = ((JSONObject) mAssignArr.get(position)).getString("Option_Value");
                    } catch (Exception e) {
                        mStrSelectedAssignee = "";
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Submitting needs at least one selected student detail ID. PENDING concerns go
            // through postData, and every other type goes through postSharedComment.
            mSubmitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSelectedStudentDetailID.size() > 0) {
                        if (mStrType.equals("PENDING")) {
                            postData();
                        } else {
                            postSharedComment();
                        }
                    } else {
                        KaHOUtility.showErrorMsgSnackBar(mContext, R.string.concern_resolve_student_err);
                    }
                }
            });

            mTxtView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), KaHOConcernStudentHistoryActivity.class);
                    intent.putExtra("Concern_ID", mStrConcernID);
                    // The history screen is started with request code 4. onActivityResult does not
                    // look at the code.
                    startActivityForResult(intent, 4);
                }
            });
            // Uses the same condition under which showActionLayout shows the action controls, so
            // the teacher list is only fetched when those controls can be used.
            if (mStrLastAssignee.equals(KaHOAppController.getLoggedInUserCode())) {
                if (mStrType.equals("PENDING")) {
                    getAssignTO();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }


    /**
     * Ignores the request code, result code and data, and only re-sets the activity tag to the
     * host activity's local class name.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.setActivityTag(getActivity().getLocalClassName());
    }


    /**
     * Resets the flags and inputs to the editable pending state. It also replaces
     * mSelectedStudentDetailID with a new empty list, so the IDs must be fetched again from the
     * student list fragment afterwards, which showActionLayout does for the cases that can submit.
     */
    public void setDefault() {

        mSelectedStudentDetailID = new ArrayList<>();
        mStrFullyCompleted = "0";
        mStrSelectedAssignee = "";
        mStrAssignRemarks = "";
        mIsFullyResLayout.setVisibility(View.VISIBLE);
        mAssignLayout.setVisibility(View.VISIBLE);
        mAssignSpinnerLayout.setVisibility(View.GONE);
        mResolvedRemarksLayout.setVisibility(View.GONE);
        mSubmitButton.setVisibility(View.VISIBLE);
        mSharedCommentLayout.setVisibility(View.GONE);
        mChkIsFullyComp.setChecked(false);
        mChkReassign.setChecked(false);
        mIsReAssign = false;
        mEditActionRemarks.setText("");
        mEditAssignRemarks.setText("");

    }

    /**
     * Selects the layout by Type. For PENDING with the user as assignee, the assign area shows
     * only when the selected count equals the student fragment's mResolveCnt: 3 selected with
     * mResolveCnt 3 shows it, 2 with 3 hides it. PENDING for someone else and RESOLVED are
     * read-only. Any other Type keeps the defaults with an empty ID list.
     */
    public void showActionLayout() {
        try {
            setDefault();
            if (mStrType.equals("PENDING")) {
                if (mStrLastAssignee.equals(KaHOAppController.getLoggedInUserCode())) {
                    // Looked up in the activity's fragment manager, where the detail fragment
                    // registers it, not in this fragment's child manager.
                    Fragment studentFragment = getActivity().getSupportFragmentManager().findFragmentByTag("concernStudentTag");
                    if (studentFragment instanceof KaHOConcernStudentListFragment) {
                        mSelectedStudentDetailID = ((KaHOConcernStudentListFragment) studentFragment).mSelectedStudentDetailIDList;
                        int resolveCnt = ((KaHOConcernStudentListFragment) studentFragment).mResolveCnt;
                        if (mSelectedStudentDetailID.size() == resolveCnt) {
                            mAssignLayout.setVisibility(View.VISIBLE);
                        } else {
                            mAssignLayout.setVisibility(View.GONE);
                        }
                    }
                } else {
                    showReadOnly();
                }
            } else if (mStrType.equals("RESOLVED")) {
                showReadOnly();
            } else if (mStrType.equals("SHARED")) {
                Fragment studentFragment = getActivity().getSupportFragmentManager().findFragmentByTag("concernStudentTag");
                if (studentFragment instanceof KaHOConcernStudentListFragment) {
                    mSelectedStudentDetailID = ((KaHOConcernStudentListFragment) studentFragment).mSelectedStudentDetailIDList;
                }
                // SHARED starts read-only, and then the submit button and comment box are shown
                // again for the shared-user comment.
                showReadOnly();
                mSubmitButton.setVisibility(View.VISIBLE);
                mSharedCommentLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides every action section and the submit button but leaves the shared comment box as it is.
     */
    private void showReadOnly() {
        mIsFullyResLayout.setVisibility(View.GONE);
        mAssignLayout.setVisibility(View.GONE);
        mAssignSpinnerLayout.setVisibility(View.GONE);
        mResolvedRemarksLayout.setVisibility(View.GONE);
        mSubmitButton.setVisibility(View.GONE);
    }


    /**
     * Switches to a display of the resolution, reading "ResolvedDate" and "ResolutionComment" from
     * the bundle. A null bundle is caught and printed.
     */
    public void showResolveLayout(Bundle bundle) {
        try {
            String resDate = bundle.getString("ResolvedDate");
            String resComment = bundle.getString("ResolutionComment");

            mIsFullyResLayout.setVisibility(View.GONE);
            mSharedCommentLayout.setVisibility(View.GONE);
            mAssignLayout.setVisibility(View.GONE);
            mAssignSpinnerLayout.setVisibility(View.GONE);
            mResolvedRemarksLayout.setVisibility(View.VISIBLE);
            mSubmitButton.setVisibility(View.GONE);
            mTxtResolvedDate.setText(resDate);
            mTxtResolvedComment.setText(resComment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * mAssignArr is replaced with an empty array before the request, so until the response arrives
     * any spinner selection gives an empty assignee. The list is only filled when msg is "Success"
     * and code is "SUC001".
     */
    private void getAssignTO() {

        try {
            mAssignArr = new JSONArray();
            HashMap map = new HashMap();
            map.put("Is_Heirarchy", "0");
            KaHObTeacher.getKaHObTeacherInstance(mContext).getTeacherList(map, "GetTeachersList", mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    JSONObject responseObject = (JSONObject) viewResponse;
                    try {
                        String msg = responseObject.getString("msg");
                        // The value is unused, but a response without "cusmsg" throws here and is
                        // silently dropped.
                        responseObject.getString("cusmsg");
                        String code = responseObject.getString("code");
                        if (msg.equals("Success") && code.equals("SUC001")) {
                            JSONArray jsonArray = responseObject.getJSONArray("GetTeachersList");
                            // Must run before the spinner is built, because the spinner takes its
                            // items from mAssignArr.
                            removeCurrentUserFromArr(jsonArray);
                            LayoutUtility.createSpinnerWithObj(mAssignArr, mSpnAssign, mContext);
                        }
                    } catch (Exception jsonexception) {
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies each entry except the logged-in user. For example, [A, me, B] becomes [A, B] at
     * positions 0 and 1. An entry without Option_Value throws, which stops copying but keeps the
     * entries already copied.
     */
    private void removeCurrentUserFromArr(JSONArray jsonArray) {
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                String teachCode = jsonObject.getString("Option_Value");
                if (!teachCode.equals(KaHOAppController.getLoggedInUserCode())) {
                    mAssignArr.put(jsonObject);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Action remarks are required unless the user is reassigning without resolving. Not
     * reassigning with "0" and empty remarks fails, "1" with empty remarks fails, and reassigning
     * with "0" and empty remarks passes.
     */
    private void postData() {
        String actionRemarks = mEditActionRemarks.getText().toString();
        if ((!mIsReAssign && mStrFullyCompleted.equals("0")) && actionRemarks.equals("")) {
            KaHOUtility.showErrorMsgSnackBar(mContext, R.string.concern_action_taken_err);
        } else if (mStrFullyCompleted.equals("1") && actionRemarks.equals("")) {
            KaHOUtility.showErrorMsgSnackBar(mContext, R.string.concern_action_taken_err);
        } else {
            // When not reassigning, the assignee and remarks are cleared so that an earlier
            // spinner pick is not sent.
            if (mIsReAssign) {
                mStrAssignRemarks = mEditAssignRemarks.getText().toString();
            } else {
                mStrAssignRemarks = "";
                mStrSelectedAssignee = "";
            }

            HashMap postMap = new HashMap();
            postMap.put("Concern_ID", mStrConcernID);
            postMap.put("Action_Taken", actionRemarks);
            postMap.put("IsResolved", mStrFullyCompleted);
            postMap.put("Assigned_To", mStrSelectedAssignee);
            postMap.put("Assign_Remarks", mStrAssignRemarks);

            LayoutUtility.getArrayListMultiSelectedId(postMap, mSelectedStudentDetailID, "Concern_Detail_ID");

            // The button is disabled while the request is in flight to stop duplicate submits, and
            // the callback re-enables it first.
            KaHOUtility.showProgressDialog(mContext);
            LayoutUtility.disableBtn(mSubmitButton);
            KaHObStudent.getKaHObStudentInstance(mContext).updateConcern(postMap, "UpdateConcern", mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {
                        KaHOUtility.hideProgressDialog();
                        LayoutUtility.enableBtn(mSubmitButton);
                        JSONObject responseObject = (JSONObject) viewResponse;
                        String msg = responseObject.getString("msg");
                        String cusmessage = responseObject.getString("cusmsg");
                        // The value is unused, but a missing "code" throws and falls into the
                        // generic failure message.
                        responseObject.getString("code");
                        if (msg.equals("Success")) {
                            // A resolved concern also refreshes the resolved tab's list before
                            // this screen is left.
                            if (mStrFullyCompleted.equals("1")) {
                                KaHOConcernTabsFragmet.refreshResolvedConcern();
                            }
                            KaHOUtility.showToast(mContext, cusmessage);
                            goBack("true");
                        } else {
                            KaHOUtility.showErrorMsgSnackBar(mContext, cusmessage);
                        }
                    } catch (Exception e) {
                        KaHOUtility.showErrorMsgSnackBar(mContext, getString(R.string.concern_update_fail));
                    }
                }
            });
        }

    }


    /**
     * Needs a non-empty comment and the concern's Share_ID. A missing Share_ID throws a
     * JSONException that is printed, and nothing is posted.
     */
    private void postSharedComment() {
        try {
            String comments = mEditSharedRemarks.getText().toString();
            if (comments.equals("")) {
                KaHOUtility.showErrorMsgSnackBar(mContext, R.string.concern_share_comment_err);
            } else {
                HashMap postMap = new HashMap();
                postMap.put("Share_ID", mConcernObj.getString("Share_ID"));
                postMap.put("Comments", comments);
                LayoutUtility.getArrayListMultiSelectedId(postMap, mSelectedStudentDetailID, "Concern_Detail_ID");
                KaHOUtility.showProgressDialog(mContext);
                KaHObStudent.getKaHObStudentInstance(mContext).addSharedUserComment(postMap, "AddSharedUserComment", mContext, new KaHOViewInterface() {
                    @Override
                    public void viewHandler(Object viewResponse) {
                        try {
                            KaHOUtility.hideProgressDialog();

                            JSONObject responseObject = (JSONObject) viewResponse;
                            String msg = responseObject.getString("msg");
                            String cusmessage = responseObject.getString("cusmsg");
                            responseObject.getString("code");
                            if (msg.equals("Success")) {

                                KaHOUtility.showToast(mContext, cusmessage);
                                goBack("true");
                            } else {
                                KaHOUtility.showErrorMsgSnackBar(mContext, cusmessage);
                            }
                        } catch (Exception e) {
                            KaHOUtility.showErrorMsgSnackBar(mContext, getString(R.string.concern_update_fail));
                        }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Passes the result string to mListener, which the base fragment holds. Both success paths
     * pass "true".
     */
    private void goBack(String data) {
        mListener.OnItemClick(data);
    }
}
