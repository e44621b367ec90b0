/*
 * Lets the user write an announcement with a subject, a description and optional attachments, then
 * submits it through KaHObAnnouncementList. The options-menu attachment item opens a
 * KaHOAddAttachmentDialog seeded with the current selection. When the dialog reports an upload
 * through OnUploadBtnClick, the files are kept in mSelFileArr and shown by a
 * KaHOSelectedFileFragment added under the "selectFileTag" tag. On submit, postData reads the
 * attachment list back from that fragment, not from mSelFileArr, and sends it with the two text
 * fields. Both helper fragments are looked up by tag when the view is built, so ones already in
 * the activity's fragment manager, for example after recreation, are reused.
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

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOButton;
import com.pelmevia.dev.customclasses.KaHOEditText;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.interfaces.KaHOIAttachmentDialogClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObAnnouncementList;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the attachment dialog's listener interface so the dialog can hand the selected files
 * back through OnUploadBtnClick.
 */
public class KaHODMComposeAnnouncementFragment extends KaHOFragment implements KaHOIAttachmentDialogClickListener {

    private KaHOEditText mEditTxtSubject, mEditDescription;
    private KaHOButton mSubmitButton;
    /**
     * Working copy of the selected files as a JSON array. It starts empty, is replaced by the
     * dialog's result, and is refreshed from the list fragment before the dialog is reopened.
     */
    private JSONArray mSelFileArr;
    private String mFileName, mFilePath, mUploadedFileName;
    private Uri mFileURI;
    private KaHOAddAttachmentDialog mAttachDialog;

    private FragmentManager mFragmentManager;
    private KaHOSelectedFileFragment mSelectedFileFragment;

    public KaHODMComposeAnnouncementFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dm_compose_announcement, container, false);

        try {
            mEditTxtSubject = (KaHOEditText) rootView.findViewById(R.id.txtSubject);
            mEditDescription = (KaHOEditText) rootView.findViewById(R.id.txtDesc);
            mSubmitButton = (KaHOButton) rootView.findViewById(R.id.btnSubmit);

            mSelFileArr = new JSONArray();

            // The activity's fragment manager is used, so the two tags are shared at activity
            // level and the helper fragments are not tied to this fragment's view.
            mFragmentManager = getActivity().getSupportFragmentManager();

            mSelectedFileFragment = (KaHOSelectedFileFragment) mFragmentManager.findFragmentByTag("selectFileTag");
            mAttachDialog = (KaHOAddAttachmentDialog) mFragmentManager.findFragmentByTag("attachDialog");
            // A dialog found here still holds whatever listener it had before, so it is pointed at
            // this instance before its buttons can report back.
            if (mAttachDialog != null) {
                mAttachDialog.mBtnClickListener = this;
            }

            mFileName = "";
            mUploadedFileName = "";

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Every tap runs postData, which validates the fields and sends the request; the button is
        // disabled there while a request is in flight.
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postData();
            }
        });

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and the attachment item appears in the menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.attachment_menu,menu);
        super.onCreateOptionsMenu(menu,inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case R.id.attachment:
                    // Take the list as the list fragment currently holds it, since that fragment
                    // owns what is on screen; with no such fragment, mSelFileArr is kept as is.
                    if (mSelectedFileFragment != null) {
                        mSelFileArr = mSelectedFileFragment.mSelectedFileArr;
                    }

                    mAttachDialog = new KaHOAddAttachmentDialog();
                    Bundle bundle = new Bundle();
                    // The dialog receives the object type and the current selection as a JSON
                    // string, for example "[]" when nothing is attached yet.
                    bundle.putString("Object_Type", "OBJANNOUNCEMENT");
                    bundle.putString("SelectedFile", mSelFileArr.toString());
                    mAttachDialog.setArguments(bundle);
                    // Retained and not cancelable, so it survives rotation and closes only through
                    // its own buttons.
                    mAttachDialog.setRetainInstance(true);
                    mAttachDialog.setCancelable(false);
                    mAttachDialog.mBtnClickListener = this;

                    mAttachDialog.show(mFragmentManager, "attachDialog");
                    break;
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        // Returns false for every item, including the one handled above.
        return false;
    }

    private void showFileLayout() {
        try {

            // Reuse the existing list fragment when it is attached by pushing the new array to it;
            // otherwise create one seeded with the array and add it into the selectedFile
            // container.
            if (mSelectedFileFragment != null && mSelectedFileFragment.isAdded()) {

                mSelectedFileFragment.notifyDataChanged(mSelFileArr);
            }
            else {
                mSelectedFileFragment = new KaHOSelectedFileFragment();
                Bundle bundle = new Bundle();
                bundle.putString("SelectedFiles", mSelFileArr.toString());

                mSelectedFileFragment.setArguments(bundle);

                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                transaction.add(R.id.selectedFile, mSelectedFileFragment, "selectFileTag");
                transaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void postData() {

        try {

            HashMap<String, String> postDataParams = new HashMap<String, String>();

            String strSubject = mEditTxtSubject.getText().toString();
            String strDesc = mEditDescription.getText().toString();

            // Only the subject is required, and an empty description is sent as "". A subject made
            // only of spaces passes this check.
            if (strSubject.equals("")) {
                KaHOUtility.showErrorMsgSnackBar(mContext, R.string.announcement_subject_error);
            } else {
                // Attachments come from the list fragment's array; with no such fragment, the
                // helper is asked to add empty attachment values to the map instead.
                if (mSelectedFileFragment != null) {

                    JSONArray selFileArr = mSelectedFileFragment.mSelectedFileArr;

                    LayoutUtility.addSelectedAttachmentToMap(postDataParams, selFileArr);
                } else {
                    LayoutUtility.addEmptyAttachmentToMap(postDataParams);
                }

                postDataParams.put("Subject", strSubject);
                postDataParams.put("Message", strDesc);

                // The progress dialog and the disabled button block a second submit until the
                // response arrives; both are undone first thing in the callback.
                KaHOUtility.showProgressDialog(mContext, false);

                LayoutUtility.disableBtn(mSubmitButton);

                KaHObAnnouncementList.getKaHObAnnouncement(mContext)
                        .rptAnnouncementDetailAdd(postDataParams, "rptAnnouncementDetailAdd", mContext,
                                new KaHOViewInterface() {
                                    @Override
                                    public void viewHandler(Object responseObj) {

                                        try {

                                            KaHOUtility.hideProgressDialog();

                                            LayoutUtility.enableBtn(mSubmitButton);
                                            JSONObject jsonObject = (JSONObject) responseObj;
                                            String strMsg = jsonObject.getString("msg");
                                            String strCusMsg = jsonObject.getString("cusmsg");
                                            String strCode = jsonObject.getString("code");

                                            // Success is decided by msg alone. On success the host
                                            // listener gets "true"; otherwise the server's cusmsg
                                            // is shown. A response missing msg, cusmsg or code
                                            // ends in the catch with no message shown.
                                            if (strMsg.equals("Success")) {

                                                KaHOUtility.showToast(mContext, "Announcement created successfully");

                                                mListener.OnItemClick("true");

                                            } else {
                                                KaHOUtility.showErrorMsgSnackBar(mContext, strCusMsg);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    }
            } catch (Exception e) {
            // If anything throws before the request goes out, the progress dialog is hidden again.
            KaHOUtility.hideProgressDialog();
            e.printStackTrace();
        }
    }

    @Override
    public void OnIntentData(Intent dataIntent, String strType) {
    }

    /**
     * Called by the attachment dialog with its file list. The cast expects a JSONArray, and the
     * list fragment is then refreshed or created.
     */
    @Override
    public void OnUploadBtnClick(Object fileArray) {
        try {
            mSelFileArr = (JSONArray) fileArray;
            showFileLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
