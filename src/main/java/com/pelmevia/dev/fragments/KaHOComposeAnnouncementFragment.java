/*
 * Lets the user write and post an announcement from a form built out of the inflated layout, with
 * a child fragment for picking tags. For users who are not management it first loads groups and
 * then teachers, in that order, to fill the recipient multi-select and the approver spinner. The
 * attachment menu opens a dialog, and the files picked there come back through OnUploadBtnClick
 * into a selected-file fragment. On submit, postData checks recipients and subject and builds one
 * parameter map from the fields, the checkbox state, the spinner choice, the attachments and the
 * tags. It then sends the map and reports the outcome through a snackbar, or through a toast and
 * mListener.
 */
package com.pelmevia.dev.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.interfaces.KaHOIAttachmentDialogClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObAnnouncementList;
import com.pelmevia.dev.managerclasses.KaHObGroup;
import com.pelmevia.dev.managerclasses.KaHObTeacher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaHOComposeAnnouncementFragment extends KaHOFragment
        implements KaHOIAttachmentDialogClickListener {

    private KaHOEditText mEditDescription,mEditTxtSubject;
    private KaHOButton mSubmitButton;
    private FragmentManager mFragmentManager;
    private LinearLayout mToLayout,mApprvMainLayout;
    /**
     * Replaced on every submit by the tag fragment's selected map, whose keys are sent as the Tags
     * ids.
     */
    public HashMap<String, String> mSelectedTagList;
    private KaHOMultiSelectDialogFragment mMemberFragment;
    /**
     * mMembersArr feeds the recipient fragment, mSelFileArr holds the attachment list passed to
     * and from the dialog, and mApproveTeachArr is read by spinner position to find the approver.
     */
    private JSONArray mMembersArr,mSelFileArr,mApproveTeachArr;
    private KaHOSelectTagFragment mTagFragment;
    private KaHOSelectedFileFragment mSelectedFileFragment;
    private KaHOAddAttachmentDialog mAttachDialog;
    private KaHOCheckBox mAckBx,mApprovalBx;
    private LinearLayout mApprovalSpinnerLayout;
    private Spinner mApprovalSpinner;
    /**
     * mStrACK is always "0" or "1" and follows the acknowledgement checkbox; mStrApprovedBy holds
     * the Option_Value of the spinner's current pick.
     */
    private String mFileName,mFilePath,mUploadedFileName,mStrApprovedBy,mStrACK;
    private Uri mFileURI;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_kaho_compose_announcement, container, false);
        try {
            mEditTxtSubject = (KaHOEditText) rootView.findViewById(R.id.txtSubject);
            mEditDescription = (KaHOEditText) rootView.findViewById(R.id.txtDesc);
            mSubmitButton = (KaHOButton) rootView.findViewById(R.id.btnSubmit);
            mAckBx = (KaHOCheckBox)rootView.findViewById(R.id.chkSelect);
            mApprovalBx = (KaHOCheckBox)rootView.findViewById(R.id.chkApprove);
            mApprovalSpinnerLayout = (LinearLayout)rootView.findViewById(R.id.appSpinnerLayout);
            mToLayout = (LinearLayout)rootView.findViewById(R.id.announceToLay);
            mApprvMainLayout = (LinearLayout)rootView.findViewById(R.id.approveLayout);
            mApprovalSpinner = (Spinner)rootView.findViewById(R.id.approvalSpinner);

            mMembersArr = new JSONArray();
            mSelFileArr = new JSONArray();
            mApproveTeachArr = new JSONArray();
            // This is the activity's fragment manager, unlike the child manager used for the tag
            // fragment; the member fragment, the selected-file fragment and the attachment dialog
            // are added through it.
            mFragmentManager = getActivity().getSupportFragmentManager();
            mFileName =  "";
            mUploadedFileName = "";
            mStrApprovedBy = "";
            // Starts at "0" to match the acknowledgement box being unchecked when the view is
            // created.
            mStrACK = "0";
            mSelectedTagList = new HashMap<>();

            //Tag selection fragment
            mTagFragment = new KaHOSelectTagFragment();
            // The key is set on the field before the fragment is added, so the fragment has it
            // when it starts.
            mTagFragment.mTagKey = "OBJANNOUNCEMENT";
            // The tag fragment is attached through the child manager into tagsFrameLayout;
            // postData later reads its mSelectedTagsMap directly.
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.tagsFrameLayout, mTagFragment, "selectTagFragment");
            transaction.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }

        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                postData();
            }
        });

        // Turns the checked state into the "1" or "0" string that postData sends as Ack.
        mAckBx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b) {
                    mStrACK = "1";
                } else {
                    mStrACK = "0";
                }


            }
        });

        // Only shows or hides the spinner row; whether an approver is sent is decided in postData
        // from isChecked.
        mApprovalBx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b) {
                    mApprovalSpinnerLayout.setVisibility(View.VISIBLE);
                } else {
                    // The spinner keeps its pick; an unchecked box posts an empty ApprovedBy.
                    mApprovalSpinnerLayout.setVisibility(View.GONE);
                }
            }
        });

        // The spinner position is used as an index into mApproveTeachArr, so position 2 reads the
        // third teacher object's Option_Value.
        mApprovalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                try {
                    JSONObject obj = (JSONObject) mApproveTeachArr.get(i);
                    mStrApprovedBy = obj.getString("Option_Value");
                } catch (Exception e) {
                    mStrApprovedBy = "";
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // Management users get no recipient or approval sections and no groups or teacher
        // requests; postData then sends Announce_To as an empty string.
        if (KaHOAppController.getLoggedInUserType().equals("MANAGEMENT")) {

            mToLayout.setVisibility(View.GONE);
            mApprvMainLayout.setVisibility(View.GONE);

        } else {
            //Get the Group & Members list

            getGroupsMembers();
        }

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // invoked, and the attachment menu item would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.attachment_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        try {
            switch (item.getItemId()) {

                case R.id.attachment:
                    // Takes the list the selected-file fragment holds now, so the dialog starts
                    // from the current attachments rather than the last array passed in.
                    if (mSelectedFileFragment != null) {
                        mSelFileArr = mSelectedFileFragment.mSelectedFileArr;
                    }
                    mAttachDialog = new KaHOAddAttachmentDialog();
                    Bundle args = new Bundle();
                    args.putString("Object_Type", "OBJANNOUNCEMENT");
                    // The current file list is passed as a JSON string and the dialog returns its
                    // result through OnUploadBtnClick.
                    args.putString("SelectedFile", mSelFileArr.toString());
                    mAttachDialog.setArguments(args);
                    mAttachDialog.setRetainInstance(true);
                    mAttachDialog.setCancelable(false);
                    // Registers this fragment as the dialog's callback, so OnUploadBtnClick below
                    // receives the chosen files.
                    mAttachDialog.mBtnClickListener = this;
                    mAttachDialog.show(mFragmentManager, "attachDialog");

                    break;
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }


    //GroupMembers API Method call
    public void getGroupsMembers() {

        try {
            HashMap params = new HashMap<>();
            // Request parameters are passed as string values in a raw HashMap.
            params.put("Mine", "0");

            KaHObGroup.getKaHObGroup(mContext)
                    .getGroupMembers(params, "GetGroups", mContext, new KaHOViewInterface() {
                        @Override
                        public void viewHandler(Object object) {
                            try {

                                JSONObject jsonObject = (JSONObject) object;

                                String msg = jsonObject.getString("msg");
                                // The value is discarded, but getString throws if "code" is
                                // missing, which skips building the member fragment and the
                                // teacher request.
                                jsonObject.getString("code");

                                if (msg.equals("Success")) {
                                    // On any msg other than Success, mMembersArr keeps its initial
                                    // empty array, so the member fragment is still added, with
                                    // nothing to choose.
                                    mMembersArr = jsonObject.getJSONArray("GetGroups");
                                }

                                mMemberFragment = new KaHOMultiSelectDialogFragment();
                                Bundle args = new Bundle();
                                args.putString("MultiSelectArr", mMembersArr.toString());
                                mMemberFragment.setArguments(args);
                                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                                // Once this fragment is added, postData can read its mSelectedMap;
                                // before that, postData shows the recipient error.
                                transaction.add(R.id.frameLayout, mMemberFragment, "membersFragment");
                                transaction.commit();

                                // The teacher request starts only after the groups response has
                                // been handled, so the two requests never run at the same time.
                                getTeacherList();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getTeacherList() {

        HashMap params = new HashMap<>();
        params.put("Is_Heirarchy", "0");

        KaHObTeacher.getKaHObTeacherInstance(mContext)
                .getTeacherList(params, "GetTeachersList", mContext, new KaHOViewInterface() {
                    @Override
                    public void viewHandler(Object theObject) {

                        // Hides the progress dialog whether the response succeeds or fails to
                        // parse; the catch below hides it again for the failure path.
                        KaHOUtility.hideProgressDialog();

                        JSONObject userObject = (JSONObject) theObject;
                        try {
                            String msg = userObject.getString("msg");
                            // These reads throw if cusmsg or code is missing, which sends control
                            // to the catch and leaves the spinner unfilled.
                            userObject.getString("cusmsg");
                            userObject.getString("code");

                            if (msg.equals("Success")) {
                                JSONArray teacherArr = userObject.getJSONArray("GetTeachersList"); 
                                // Drops the logged-in user from the list, so the approver spinner
                                // offers only other teachers, and its positions match this
                                // filtered array.
                                mApproveTeachArr =  KaHOUtility.removeCurrentUserFromArr(teacherArr);
                                LayoutUtility.createSpinnerWithObj(mApproveTeachArr, mApprovalSpinner, mContext);
                            }
                        } catch (Exception e) {
                            KaHOUtility.hideProgressDialog();
                        }

                    }
                });
    }

    @Override
    public void OnIntentData(Intent data, String strAction) {
    }

    @Override
    public void OnUploadBtnClick(Object param) {
        try {
            // The dialog passes its result as a JSONArray; if the cast fails, the exception is
            // printed and the file layout is left as it was.
            mSelFileArr = (JSONArray) param;
            showFileLayout();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showFileLayout() {

        try {
            // Reuses the fragment when it is already attached and only refreshes its data;
            // otherwise a new one is created with the list as a JSON string and added to
            // selectedFile.
            if (mSelectedFileFragment != null && mSelectedFileFragment.isAdded()) {
                mSelectedFileFragment.notifyDataChanged(mSelFileArr);
            } else {
                mSelectedFileFragment = new KaHOSelectedFileFragment();

                Bundle args = new Bundle();
                args.putString("SelectedFiles", mSelFileArr.toString());
                mSelectedFileFragment.setArguments(args);

                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                transaction.add(R.id.selectedFile, mSelectedFileFragment, "selectFileTag");
                transaction.commit();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

//AnnouncementDetailAdd
    public void postData() {

        try {

            HashMap param = new HashMap();
            // Recipients are checked before the subject, so a non-management user with no members
            // picked sees the member error even when the subject is blank.
            if (KaHOAppController.getLoggedInUserType().equals("MANAGEMENT")) {

                param.put("Announce_To", "");

            } else {

                // Until the groups response arrives, mMemberFragment is null, so the post is held
                // back with the recipient error.
                if (mMemberFragment != null) {

                    HashMap mSelectedMap = mMemberFragment.mSelectedMap;

                    // An empty selection shows the member error and returns before any request is
                    // made.
                    if (mSelectedMap.size() <= 0) {

                        KaHOUtility.showErrorMsgSnackBar(mContext, R.string.event_member_error);
                        return;
                    }

                    // The keys of the selected map are the recipient ids written under
                    // Announce_To.
                    List<String> selectedList = new ArrayList<>(mSelectedMap.keySet());
                    LayoutUtility.getArrayListMultiSelectedId(param, selectedList, "Announce_To");

                } else {
                    KaHOUtility.showErrorMsgSnackBar(mContext, R.string.event_member_error);
                    return;
                }
            }

            String strSubject = mEditTxtSubject.getText().toString();
            String strDesc = mEditDescription.getText().toString();

            // Only an exactly empty subject is rejected; a subject of spaces passes, and the
            // message may be empty.
            if (strSubject.equals("")) {

                KaHOUtility.showErrorMsgSnackBar(mContext, R.string.announcement_subject_error);

            } else {



                    // With no selected-file fragment, the attachment entries are still added, but
                    // empty.
                    if (mSelectedFileFragment != null) {
                        JSONArray uploadedFileArr = mSelectedFileFragment.mSelectedFileArr;
                        LayoutUtility.addSelectedAttachmentToMap(param, uploadedFileArr);
                    } else {
                        LayoutUtility.addEmptyAttachmentToMap(param);
                    }

                param.put("Ack", mStrACK);
                param.put("Subject", strSubject);
                param.put("Message", strDesc);
                // The spinner selects its first teacher as soon as it is filled, so the approver
                // goes only when the approval box is ticked.
                param.put("ApprovedBy", mApprovalBx.isChecked() ? mStrApprovedBy : "");

                // The map is read straight from the tag fragment at submit time, so tags changed
                // right up to the tap are included.
                mSelectedTagList = mTagFragment.mSelectedTagsMap;
                List<String> selectedList = new ArrayList<>(mSelectedTagList.keySet());
                LayoutUtility.getArrayListMultiSelectedId(param, selectedList, "Tags");

                // The progress dialog and the disabled button stop a second submit while the
                // request is pending; both are undone first in the callback.
                KaHOUtility.showProgressDialog(mContext, false);
                LayoutUtility.disableBtn(mSubmitButton);

                KaHObAnnouncementList.getKaHObAnnouncement(mContext)
                        .addAnnouncement(param, "AnnouncementDetailAdd", mContext, new KaHOViewInterface() {
                            @Override
                            public void viewHandler(Object object) {
                                try {

                                    KaHOUtility.hideProgressDialog();
                                    LayoutUtility.enableBtn(mSubmitButton);
                                    JSONObject jsonObject = (JSONObject) object;

                                    String msg = jsonObject.getString("msg");
                                    String customMsg = jsonObject.getString("cusmsg");
                                    jsonObject.getString("code");

                                    // Only a msg of "Success" counts as success; otherwise the
                                    // server's cusmsg is shown as the error.
                                    if (msg.equals("Success")) {

                                        KaHOUtility.showToast(mContext,"Announcement created successfully");
                                        // Tells the hosting listener with "true" that an
                                        // announcement was created.
                                        mListener.OnItemClick("true");

                                    } else {

                                        KaHOUtility.showErrorMsgSnackBar(mContext, customMsg);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

            }

        } catch (Exception e) {
            // Hides any progress dialog already shown if an exception is thrown while building or
            // sending the request.
            KaHOUtility.hideProgressDialog();
            e.printStackTrace();
        }

    }

}
