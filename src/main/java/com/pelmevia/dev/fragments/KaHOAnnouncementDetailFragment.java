/*
 * Shows one announcement passed in as JSON text under the "AnnouncementObject" argument, and lets
 * the reader acknowledge it or its author delete it. onCreateView binds the views and the fragment
 * manager, then showDetail fills in the subject, description and date and adds child fragments for
 * attachments and tags. When acknowledgement is required, getAcknowledgementDetail asks the server
 * whether the reader already commented, then adds either a read-only comment view or an
 * add-comment box with the Submit button. Submit reports its outcome through mListener either way,
 * while delete reports only a success. The strings set by showDetail are what the later requests
 * and the options menu read.
 */
package com.pelmevia.dev.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOButton;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.DateUtility;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObAnnouncementList;
import com.pelmevia.dev.managerclasses.KaHObCommon;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaHOAnnouncementDetailFragment extends KaHOFragment {

    Menu mMenu;
    private Context mContext;
    private KaHOTextView mTxtDesc, mTxtSubject, mTxtDate;
    private KaHOButton mBtnSubmit;
    private JSONObject mAnnouncementObj;
    private JSONArray mAttachmentArr;
    /**
     * showDetail fills the announcement strings with optString, so a missing key gives an empty
     * string. mStrACKComments instead holds the reader's comment fetched by
     * getAcknowledgementDetail.
     */
    private String mStrSubject, mStrAnnouncedBy, mFullPath, mStrDate, mStrACKComments;
    private String mStrAnnounceID, mStrACK, mStrDesc;
    private FragmentManager mFragmentManager;
    private KaHOViewCommentFragment mViewCommentFragment;
    private KaHOAddCommentFragment mAddCommentFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_announcement_detail, container, false);
        mTxtSubject = (KaHOTextView) view.findViewById(R.id.txtTitle);
        mTxtDate = (KaHOTextView) view.findViewById(R.id.txtDate);
        mTxtDesc = (KaHOTextView) view.findViewById(R.id.txtDesc);
        mBtnSubmit = (KaHOButton) view.findViewById(R.id.btnSubmit);
        // Submit stays hidden unless getAcknowledgementDetail finds no earlier comment and adds
        // the comment box.
        mBtnSubmit.setVisibility(View.GONE);
        mContext = getActivity();
        // Starts empty. showDetail replaces it with the Attachment_XML array, or with null when
        // that key is missing or is not an array.
        mAttachmentArr = new JSONArray();
        mStrACKComments = "";
        // Must be set before showDetail runs, because showDetail uses it to look up and add the
        // attachment and tag child fragments.
        mFragmentManager = getActivity().getSupportFragmentManager();

        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                // The argument is the list row's JSON serialized to a string. A missing or
                // malformed value throws, and the empty catch below leaves the views unfilled.
                JSONObject obj = new JSONObject(bundle.getString("AnnouncementObject"));
                showDetail(obj);
                // An announcement that asks for an acknowledgement shows the reader's comment, or
                // the comment box and Submit when the reader has not acknowledged it yet.
                if (mStrACK.equals("1"))
                    getAcknowledgementDetail();
            }
        } catch (Exception ex) {

        }

        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAcknowledgement();
            }
        });
        return view;
    }

    /**
     * Needs the views and mFragmentManager from onCreateView. Each tag lookup skips adding a child
     * fragment when one with that tag is already in the manager, so a second call does not stack a
     * duplicate.
     */
    public void showDetail(JSONObject obj) {
        try {
            mStrSubject = obj.optString("Announcement_Subject");
            mStrAnnounceID = obj.optString("Announcement_Id");
            mStrACK = obj.optString("Is_Ack_Required");
            mStrDesc = obj.optString("Announcement_Message");
            mStrAnnouncedBy = obj.optString("Announced_By");
            mStrDate = obj.optString("Announced_Date");
            // optJSONArray returns null when the key is absent or holds something other than an
            // array, and then no attachment fragment is added.
            mAttachmentArr = obj.optJSONArray("Attachment_XML");

            if(mAttachmentArr!=null && mFragmentManager.findFragmentByTag("selectFileTag") == null)
            {
                showFileLayout();
            }
            ValidateUtility.checkEmptyStringWithHTML(mTxtDesc, mStrDesc);
            ValidateUtility.checkEmptyStringWithHTML(mTxtSubject, mStrSubject);
            // Converts a day/month/year date string into a short month-and-day label.
            mTxtDate.setText(DateUtility.changeDateFormat(mStrDate, "dd/MM/yyyy", "MMM dd"));

            String strTags = obj.optString("Tags");

            // An empty value or the literal text "null" means there are no tags. Otherwise the raw
            // tag string goes to the tag fragment under "Selected_Tags".
            if (!strTags.equals("") && !strTags.equals("null")
                    && mFragmentManager.findFragmentByTag("viewTagFragment") == null) {
                Bundle tagBundle = new Bundle();
                tagBundle.putString("Selected_Tags", strTags);
                KaHOViewTagFragment mTagFragment = new KaHOViewTagFragment();
                mTagFragment.setArguments(tagBundle);
                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                transaction.add(R.id.tagsFrameLayout, mTagFragment, "viewTagFragment");
                transaction.commit();
            }
        } catch (Exception ex) {
            KaHOUtility.writeDebug("ex", ex.getMessage());
        }
    }

    /**
     * Looks up the reader's acknowledgement of this announcement, keyed by Transaction_ID and the
     * fixed Object_Type. The answer decides which comment fragment fills the comment container.
     */
    private void getAcknowledgementDetail() {

        HashMap mobj = new HashMap<>();
        mobj.put("Transaction_ID", mStrAnnounceID);
        mobj.put("Object_Type", "OBJANNOUNCEMENT");

        KaHObCommon.getKaHObCommonInstance(mContext).getAcknowledgementDetail(mobj, mContext, new KaHOViewInterface() {
            @Override
            public void viewHandler(Object object) {
                // Hides a progress dialog before parsing. The catch below hides it again when the
                // response lacks msg, cusmsg or code.
                KaHOUtility.hideProgressDialog();
                JSONObject jObj = (JSONObject) object;
                try {
                    String strMsg = jObj.getString("msg");
                    String strCusmsg = jObj.getString("cusmsg");
                    String strCode = jObj.getString("code");
                    if (strMsg.equals("Success")) {
                        // Only the first element of the result array is used. If the array is
                        // empty, obj is null and the exception falls to the catch, so neither
                        // comment fragment is added.
                        JSONObject obj = jObj.getJSONArray("GetAcknowledgementDetail").optJSONObject(0);
                        mStrACKComments = obj.getString("Comments");

                        // A non-empty comment other than the text "null" means the reader already
                        // acknowledged, so the comment is shown read-only and Submit stays hidden.
                        if (!mStrACKComments.equals("") && !mStrACKComments.equals("null") && mStrACKComments != null) {
                            mViewCommentFragment = new KaHOViewCommentFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("Comment", mStrACKComments);
                            mViewCommentFragment.setArguments(bundle);
                            FragmentTransaction commentFragment = mFragmentManager.beginTransaction();
                            commentFragment.add(R.id.commentFrameLayout, mViewCommentFragment, "viewCommentTagFragment");
                            commentFragment.commit();
                        } else {
                            // With no earlier comment, Submit appears along with an empty comment
                            // box. The box goes in the same container the read-only view would
                            // use.
                            mBtnSubmit.setVisibility(View.VISIBLE);
                            mAddCommentFragment = new KaHOAddCommentFragment();
                            FragmentTransaction commentFragment = mFragmentManager.beginTransaction();
                            commentFragment.add(R.id.commentFrameLayout, mAddCommentFragment, "addCommentTagFragment");
                            commentFragment.commit();
                        }
                    }
                } catch (Exception ex) {
                    KaHOUtility.hideProgressDialog();
                }
            }
        });
    }

    /**
     * Sends the acknowledgement with the reader's comment. The progress dialog shown here is
     * hidden by the response callback, or by the catch if building the request fails.
     */
    private void addAcknowledgement() {
        KaHOUtility.showProgressDialog(mContext);
        try {

            // Empty unless the add-comment fragment exists. Its edit text is read at the moment of
            // the click.
            String strComments = "";
            if(mAddCommentFragment!=null)
                strComments=mAddCommentFragment.mEditTxtComment.getText().toString();

            HashMap mobj = new HashMap<>();

            mobj.put("Transaction_ID", mStrAnnounceID);
            mobj.put("Object_Type", "OBJANNOUNCEMENT");
            mobj.put("Comments", strComments);

            KaHObCommon.getKaHObCommonInstance(mContext).addAcknowledgement(mobj, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object object) {
                    KaHOUtility.hideProgressDialog();
                    JSONObject jObj = (JSONObject) object;
                    try {
                        String strMsg = jObj.getString("msg");
                        String strCusmsg = jObj.getString("cusmsg");
                        String strCode = jObj.getString("code");
                        // The server's cusmsg is shown whatever the outcome. The host then gets
                        // "true" when msg is "Success" and "false" otherwise.
                        KaHOUtility.showToast(mContext, strCusmsg);

                        if (strMsg.equals("Success"))
                            mListener.OnItemClick("true");
                        else
                            mListener.OnItemClick("false");

                    } catch (Exception ex) {
                        KaHOUtility.hideProgressDialog();
                    }
                }
            });

        } catch (Exception ex) {
            KaHOUtility.hideProgressDialog();
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for the options menu; onCreateOptionsMenu then decides whether the menu stays.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.delete_menu, menu);
        mMenu = menu;

        // Only the user whose code matches Announced_By keeps the delete menu, and for anyone else
        // the fragment withdraws its options menu. Before showDetail runs, mStrAnnouncedBy is
        // null, so the menu is withdrawn then too.
        if (mStrAnnouncedBy != null && mStrAnnouncedBy.equals(KaHOAppController.getLoggedInUserCode()))
            setHasOptionsMenu(true);
        else
            setHasOptionsMenu(false);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The delete item starts the request and returns false, as any other item does.
        switch (item.getItemId()) {
            case R.id.delete: {
                try {
                    deleteAnnouncement();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Requests deletion by Announcement_Id. On "Success" the host is told "true"; on failure a
     * snackbar is shown and the host is not notified.
     */
    private void deleteAnnouncement() {

        HashMap mobj = new HashMap<>();

        mobj.put("Announcement_Id", mStrAnnounceID);

        KaHObAnnouncementList.getKaHObAnnouncement(mContext).deleteAnnouncement(mobj, "deleteAnnouncement", mContext, new KaHOViewInterface() {
            @Override
            public void viewHandler(Object object) {
                try {
                    KaHOUtility.hideProgressDialog();
                    JSONObject jObj = (JSONObject) object;

                    String strMsg = jObj.getString("msg");
                    String strCusmsg = jObj.getString("cusmsg");
                    String strCode = jObj.getString("code");

                    if (strMsg.equals("Success")) {
                        KaHOUtility.showToast(mContext, "Announcement deleted successfully");
                        mListener.OnItemClick("true");
                    } else {
                        KaHOUtility.showErrorMsgSnackBar(mContext, "Failed to delete announcement");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Passes the attachment array as JSON text under "SelectedFiles". The fragment is tagged
     * "selectFileTag", the tag showDetail checks before calling this.
     */
    private void showFileLayout() {
        try {

            KaHOViewFileFragment mViewFileFragment = new KaHOViewFileFragment();
            Bundle FileBundle = new Bundle();
            FileBundle.putString("SelectedFiles", mAttachmentArr.toString());
            mViewFileFragment.setArguments(FileBundle);
            FragmentTransaction fileFragment = mFragmentManager.beginTransaction();
            fileFragment.add(R.id.selectedFile, mViewFileFragment, "selectFileTag");
            fileFragment.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
