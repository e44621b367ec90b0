/*
 * Shows one announcement workflow for approval or resubmission, fills the form from the server and
 * posts the user's decision. onCreateView reads the approval record from the fragment arguments
 * and picks which buttons to show. It then starts a chain of requests: getAnnouncementWorkFlow
 * fetches the workflow, its callback calls getGroupsMembers, and that callback calls
 * processWFObject. processWFObject fills the subject, message, acknowledgement box, tags,
 * recipients and attachment. Each action button sets mStrStatus before calling postData, which
 * sends the form together with the workflow and reference ids. On success, postData refreshes an
 * approval tab and notifies the listener.
 */
package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOButton;
import com.pelmevia.dev.customclasses.KaHOCheckBox;
import com.pelmevia.dev.customclasses.KaHOEditText;
import com.pelmevia.dev.customclasses.MultiAutoCompletionView;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObApproval;
import com.pelmevia.dev.managerclasses.KaHObGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KaHOAnnouncementApprovalFragment extends KaHOFragment {

    private MultiAutoCompletionView mMultiAutoCompleteUsers;
    private KaHOEditText mEditTxtSubject, mEditDescription;
    private KaHOButton mSubmitButton, mRejectButton, mReSubmitBtn;
    private KaHOCheckBox mAckBx;

    /**
     * mWFArr holds the workflow array from the server, and processWFObject reads only its first
     * element; mMembersArr holds the groups used as recipient suggestions.
     */
    private JSONArray mMembersArr, mWFArr;
    private FragmentManager mFragmentManager;
    /**
     * Starts as the tags parsed from the workflow record, keyed by tag id, then is replaced by the
     * tag fragment's own map when postData runs.
     */
    public HashMap<String, String> mSelectedTagList;
    private KaHOSelectTagFragment mTagFragment;
    private KaHOAddCommentFragment mAddCommentFragment;
    private JSONObject mApproveObj;
    /**
     * mStrACK is always "0" or "1" as sent to the server, and mStrFrom is the record's
     * Current_Status, which decides both the buttons shown and the tab refreshed after posting.
     */
    private String mStrDesc, mStrWFID, mStrRefID, mStrStatus, mStrACK,
            mStrFrom, mStrSubject, mFileName, mUploadedFileName, mFilePath;
    private LinearLayout mApproveBtnLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_announcement_approval, container, false);

        try {


            mMultiAutoCompleteUsers = (MultiAutoCompletionView) view.findViewById(R.id.multiAutoComplete);
            mEditTxtSubject = (KaHOEditText) view.findViewById(R.id.txtSubject);
            mEditDescription = (KaHOEditText) view.findViewById(R.id.txtDesc);
            mSubmitButton = (KaHOButton) view.findViewById(R.id.btnSubmit);
            mRejectButton = (KaHOButton) view.findViewById(R.id.btnReject);
            mReSubmitBtn = (KaHOButton) view.findViewById(R.id.btnResubmit);
            mAckBx = (KaHOCheckBox) view.findViewById(R.id.chkSelect);
            mApproveBtnLayout = (LinearLayout) view.findViewById(R.id.appBtnLayout);

            mMembersArr = new JSONArray();
            mWFArr = new JSONArray();
            // Child fragments are added through the activity's fragment manager, into containers
            // that live inside this fragment's layout.
            mFragmentManager = getActivity().getSupportFragmentManager();


            mFileName = "";
            mUploadedFileName = "";
            // Acknowledgement defaults to "0" until the checkbox or the loaded workflow changes
            // it.
            mStrACK = "0";

            Bundle bundle = getArguments();
            // If the "approvalObject" argument is missing or is not valid JSON, the exception is
            // caught below, and the view is returned with no listeners and no data loaded.
            mApproveObj = new JSONObject(bundle.getString("approvalObject"));
            mStrWFID = mApproveObj.getString("Workflow_ID");
            mStrRefID = mApproveObj.getString("Ref_ID");
            mStrFrom = mApproveObj.getString("Current_Status");

            mSelectedTagList = new HashMap<>();
            mTagFragment = new KaHOSelectTagFragment();
            mTagFragment.mTagKey = "OBJANNOUNCEMENT";

            // A rejected record only offers resubmission and gets no comment fragment, so
            // mAddCommentFragment stays null on that path, which postData checks before reading
            // comments.
            if(mStrFrom.equals("REJECTED"))
            {
                mApproveBtnLayout.setVisibility(View.GONE);
                mReSubmitBtn.setVisibility(View.VISIBLE);
            }
            else
            {
                mApproveBtnLayout.setVisibility(View.VISIBLE);
                mReSubmitBtn.setVisibility(View.GONE);
                mAddCommentFragment = new KaHOAddCommentFragment();
                FragmentTransaction t = mFragmentManager.beginTransaction();
                t.add(R.id.commentsFragment, mAddCommentFragment, "commentFragment").commit();
            }

            // Opens the suggestion list on any touch, and returns false so the view still handles
            // the touch normally.
            mMultiAutoCompleteUsers.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mMultiAutoCompleteUsers.showDropDown();
                    return false;
                }
            });
            // Approve checks recipients first and then requires a non-empty subject; each failure
            // shows its own snackbar and nothing is posted.
            mSubmitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mStrStatus = "APPROVED";
                    if(mMultiAutoCompleteUsers.getObjects().size() > 0)
                    {
                        mStrSubject =  mEditTxtSubject.getText().toString();
                        if (mStrSubject.equals(""))
                        {
                            KaHOUtility.showErrorMsgSnackBar(mContext, R.string.announcement_subject_error);
                        }
                        else
                        {
                            postData(mSubmitButton);
                        }
                    }
                    else
                    {
                        KaHOUtility.showErrorMsgSnackBar(mContext, R.string.announcement_to_error);
                    }

                }
            });
            // Reject posts at once without checking recipients or subject.
            mRejectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mStrStatus = "REJECTED";
                    mStrSubject =  mEditTxtSubject.getText().toString();
                    postData(mRejectButton);
                }
            });
            // Resubmit sends status "CREATED" and uses the same two checks as approve.
            mReSubmitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mStrStatus = "CREATED";
                    if(mMultiAutoCompleteUsers.getObjects().size() > 0)
                    {
                        mStrSubject =  mEditTxtSubject.getText().toString();
                        if (mStrSubject.equals(""))
                        {
                            KaHOUtility.showErrorMsgSnackBar(mContext, R.string.announcement_subject_error);
                        }
                        else
                        {
                            postData(mReSubmitBtn);
                        }
                    }
                    else
                    {
                        KaHOUtility.showErrorMsgSnackBar(mContext, R.string.announcement_to_error);
                    }
                }
            });
            // Also fires when processWFObject calls setChecked(true), which keeps mStrACK in step
            // with the box.
            mAckBx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if(isChecked)
                    {
                        mStrACK = "1";
                    }
                    else
                    {
                        mStrACK = "0";
                    }
                }
            });

            // Starts the load chain; the form stays empty until both responses arrive.
            getAnnouncementWorkFlow();

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return view;
    }

    /**
     * Sends only the workflow id, and stores the array and moves on to the groups only when msg is
     * "Success". The code value is fetched but not compared, yet getString throws if the key is
     * absent, which sends such a response to the catch.
     */
    public void getAnnouncementWorkFlow()
    {
        try
        {
            HashMap<String, String> params = new HashMap<>();
            params.put("Workflow_ID", mStrWFID);

            KaHObApproval.getKaHObApproval(mContext).getAnnouncementWorkFlow(params, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object response) {
                    try
                    {
                        JSONObject resObj = (JSONObject)response;
                        String msg = resObj.getString("msg");
                        resObj.getString("code");
                        if(msg.equals("Success"))
                        {
                            mWFArr = resObj.getJSONArray("GetAnnouncementWorkFlow");
                            getGroupsMembers();

                        }
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            });
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }



    /**
     * Requests all groups ("Mine" = "0") and continues only when msg is "Success" and code is
     * "SUC001".
     */
    public void getGroupsMembers()
    {
        try
        {
            HashMap<String, String> params = new HashMap<>();
            params.put("Mine", "0");

            KaHObGroup.getKaHObGroup(mContext).getGroupMembers(params, "GetGroups", mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object response) {

                    try
                    {
                        JSONObject resObj = (JSONObject)response;
                        String msg = resObj.getString("msg");
                        String code = resObj.getString("code");
                        if(msg.equals("Success") && code.equals("SUC001"))
                        {
                            mMembersArr = resObj.getJSONArray("GetGroups");
                            // The field is reassigned to whatever createMultiAutoComplete returns,
                            // so later listeners and reads use that instance.
                            mMultiAutoCompleteUsers = LayoutUtility.createMultiAutoComplete(mContext, mMultiAutoCompleteUsers, mMembersArr);
                            // Called only here, after both requests have succeeded, so mWFArr is
                            // already filled when the form is populated.
                            processWFObject();
                        }

                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }

                }
            });
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * An empty workflow array makes getJSONObject(0) throw JSONException, which is caught, and the
     * form stays blank.
     */
    private void processWFObject()
    {
        try
        {
            JSONObject obj = mWFArr.getJSONObject(0);
            ValidateUtility.checkEmptyString(mEditTxtSubject, obj.getString("Announcement_Subject"));
            ValidateUtility.checkEmptyString(mEditDescription, obj.getString("Announcement_Message"));
            // The server value overrides the default, but only "1" changes the checkbox; any other
            // value leaves the box as it was.
            mStrACK = obj.getString("Is_Ack_Required");
            if(mStrACK.equals("1"))
            {
                mAckBx.setChecked(true);
            }
            String tagsID = obj.getString("Tag_ID");
            String tagsName = obj.getString("Tag_Names");

            // Skips both an empty id string and the literal text "null". Ids and names are paired
            // by position, so "4|9" with "News|HR" gives {4=News, 9=HR}. Both strings must
            // therefore split into the same number of parts.
            if(!tagsID.equals("") && !tagsID.equals("null"))
            {
                String[] tagIDArr = tagsID.split("\\|");
                String[] tagNameArr = tagsName.split("\\|");

                for(int k=0; k<tagIDArr.length; k++)
                {
                    String id = tagIDArr[k];
                    String txt = tagNameArr[k];
                    mSelectedTagList.put(id, txt);

                }
            }

            FragmentTransaction t = mFragmentManager.beginTransaction();

            // Preselected tags are passed as arguments only when there are any, but the tag
            // fragment is added in both cases.
            if(mSelectedTagList.size() > 0)
            {
                Bundle bundle = new Bundle();
                bundle.putSerializable("SelectedTags", mSelectedTagList);
                mTagFragment.setArguments(bundle);
            }

            // postData later reads mTagFragment.mSelectedTagsMap, so the tags sent reflect this
            // fragment's selection rather than the parsed list.
            t.add(R.id.tagsFrameLayout, mTagFragment, "selectTagFragment").commit();


            String membersVal = obj.getString("Announcement_To");
            String membersTxt = obj.getString("Announcement_To_Names");
            // Recipient names and ids arrive as parallel "|"-separated strings and are split with
            // the same separator.
            LayoutUtility.setMultiAutoCompletePrefilledData(mMultiAutoCompleteUsers, membersTxt, membersVal, "\\|");

            // The existing attachment name is kept and sent back unchanged by postData; a preview
            // is added only when the name is non-empty.
            mUploadedFileName = obj.getString("Announcement_Attachment");
            if(!mUploadedFileName.equals(""))
            {
                String filePath = obj.getString("Announcement_Attachment_Path");
                showFileLayout(mUploadedFileName, filePath);
            }


        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Wraps the single attachment in a one-element JSON array under the keys File_Original_Name
     * and Name_Path, and passes it to the file viewer as a string argument.
     */
    private void showFileLayout(String attachment, String path)
    {
        try
        {
            JSONArray selFileArr = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("File_Original_Name", attachment);
            jsonObject.put("Name_Path", path);
            selFileArr.put(jsonObject);

            KaHOViewFileFragment viewFileFragment = new KaHOViewFileFragment();
            Bundle bundle = new Bundle();
            bundle.putString("SelectedFiles", selFileArr.toString());
            viewFileFragment.setArguments(bundle);
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            transaction.add(R.id.selectedFile, viewFileFragment, "selectFileTag");
            transaction.commit();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    /**
     * Collects every field into one parameter map, disables the pressed button and sends the
     * request. The callback closes the progress dialog and re-enables the button before it looks
     * at the result.
     */
    public void postData(final KaHOButton button)
    {
        try
        {
            KaHOUtility.showProgressDialog(mContext);
            HashMap<String, String> params = new HashMap<>();

            String comments = "";

            mStrDesc = mEditDescription.getText().toString();
            // Comments exist only on the approve/reject path, where the comment fragment was
            // added, so resubmission sends an empty string.
            if(mAddCommentFragment != null)
            {
                comments = mAddCommentFragment.mEditTxtComment.getText().toString();
            }


            params.put("Workflow_ID", mStrWFID);
            params.put("Ref_ID", mStrRefID);
            params.put("Is_Ack_Required", mStrACK);
            params.put("Announcement_Subject", mStrSubject);
            params.put("Announcement_Message", mStrDesc);
            params.put("Announcement_Attachment", mUploadedFileName);
            params.put("Status", mStrStatus);
            params.put("Comments", comments);

            // The utility writes the selected recipient ids into params under "Announcement_To".
            LayoutUtility.getMultiAutoCompleteSelectedId(params, mMultiAutoCompleteUsers, "Announcement_To");
            mSelectedTagList  = mTagFragment.mSelectedTagsMap;

            // Only the tag ids (the map keys) are sent, under "Tags"; the names are not.
            List<String> taglist = new ArrayList<String>(mSelectedTagList.keySet());
            LayoutUtility.getArrayListMultiSelectedId(params, taglist, "Tags");


            // Disabling the button before the request prevents a second tap from posting twice
            // while this request is pending.
            LayoutUtility.disableBtn(button);
            KaHObApproval.getKaHObApproval(mContext).addAnnouncementWorkflow(params, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object response) {

                    try
                    {
                        KaHOUtility.hideProgressDialog();
                        LayoutUtility.enableBtn(button);
                        JSONObject resObj = (JSONObject) response;

                        String msg = resObj.getString("msg");
                        String cusmsg = resObj.getString("cusmsg");
                        String code = resObj.getString("code");

                        // Success requires both msg "Success" and code "SUC001"; anything else
                        // shows the server's cusmsg as an error.
                        if(msg.equals("Success") && code.equals("SUC001"))
                        {
                            KaHOUtility.showToast(mContext,cusmsg );

                            // A record that came in as "CREATED" refreshes the rejected tab; any
                            // other starting status refreshes the pending tab.
                            if(mStrFrom.equals("CREATED"))
                            {
                                KaHOApprovalTabsFragment.refreshRejectedApprovalTab();
                            }
                            else
                            {
                                KaHOApprovalTabsFragment.refreshPendingApprovalTab();
                            }

                           // Tells the inherited listener the action finished by passing "true".
                           mListener.OnItemClick("true");
                        }
                        else
                        {
                            KaHOUtility.showErrorMsgSnackBar(mContext,cusmsg );
                        }

                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }

                }
            });

        }
        catch (Exception ex)
        {
            // Closes the progress dialog opened at the start if building or sending the request
            // throws.
            KaHOUtility.hideProgressDialog();
            ex.printStackTrace();
        }
    }


}
