/*
 * Shows one homework entry passed as a JSON string under "HWObject": subject, given and submission
 * dates, submitted count and description, plus child fragments for tags and attachments.
 * onCreateView binds the views and, when arguments exist, calls showDetail. If "Tags" is neither
 * empty nor "null", a KaHOViewTagFragment is added to tagsFrameLayout; if "Attachment_XML" is an
 * array, showFileLayout adds a KaHOViewFileFragment to selectedFile. Both additions first look up
 * their tag in the child fragment manager, so calling showDetail again, or rebuilding the view
 * while restored children remain, adds no second copy.
 */
package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.ValidateUtility;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaHOViewHWDetailFragment extends KaHOFragment {

    private KaHOTextView mTxtSubject, mTxtDesc, mTxtSubmissionDate, mTxtGivenDate, mTxtSubCnt;
    private String mStrSubject, mStrDesc, mStrGivenDate, mStrSubmittedCnt, mStrSubmissionDate, mStrFullPath;
    private JSONObject mHWObj;
    private JSONArray mAttachmentArr;
    /**
     * Child fragment manager; showFileLayout adds to it and showDetail looks up "selectFileTag" in
     * it.
     */
    private FragmentManager mFragmentManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_hw_detail, container, false);

        mTxtSubject = (KaHOTextView) view.findViewById(R.id.txtSubject);
        mTxtGivenDate = (KaHOTextView) view.findViewById(R.id.txtGivenDate);
        mTxtSubmissionDate = (KaHOTextView) view.findViewById(R.id.txtSubmissionDate);
        mTxtSubCnt = (KaHOTextView) view.findViewById(R.id.txtSubmitCnt);
        mTxtDesc = (KaHOTextView) view.findViewById(R.id.txtDescription);

        // Starts empty, then showDetail replaces it with optJSONArray's result, which may be null.
        mAttachmentArr = new JSONArray();

        mFragmentManager = getChildFragmentManager();

        try {
            Bundle bundle = getArguments();

            if (bundle != null) {
                // A missing or malformed "HWObject" string is swallowed, and the inflated layout
                // is returned with no data filled in.
                JSONObject object = new JSONObject(bundle.getString("HWObject"));
                showDetail(object);
            }
        } catch (Exception exc) {}

        return view;
    }

    /**
     * Reads tags first, then the five text fields and the attachments, adding child fragments
     * before filling the text views; any exception ends the method there and is logged only in
     * debug builds.
     */
    public void showDetail(JSONObject jsonObject) {
        try {

            // getString throws when "Tags" is absent, so none of the later fields or attachments
            // are shown.
            String tags = jsonObject.getString("Tags");

            if (!tags.equals("") && !tags.equals("null")
                    && getChildFragmentManager().findFragmentByTag("viewTagFragment") == null) {
                Bundle vBundle = new Bundle();
                vBundle.putString("Selected_Tags", tags);

                KaHOViewTagFragment mTagFragment = new KaHOViewTagFragment();
                mTagFragment.setArguments(vBundle);

                FragmentManager fm = getChildFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.add(R.id.tagsFrameLayout, mTagFragment, "viewTagFragment");
                fragmentTransaction.commit();
            }

            // Each of these keys is required; one missing key skips the attachments and every text
            // view below.
            mStrSubmittedCnt = jsonObject.getString("Taken_Count");
            mStrSubject = jsonObject.getString("Subject_Name");
            mStrDesc = jsonObject.getString("Remarks");
            mStrGivenDate = jsonObject.getString("Given_Date");
            mStrSubmissionDate = jsonObject.getString("Submission_Date");

            // optJSONArray returns null when the key is missing or holds a non-array value, and
            // then no file list is added.
            mAttachmentArr = jsonObject.optJSONArray("Attachment_XML");

            if (mAttachmentArr != null && mFragmentManager.findFragmentByTag("selectFileTag") == null) {
                showFileLayout();
            }

            ValidateUtility.checkEmptyString(mTxtSubCnt, mStrSubmittedCnt);
            ValidateUtility.checkEmptyString(mTxtGivenDate, mStrGivenDate);
            ValidateUtility.checkEmptyString(mTxtSubmissionDate, mStrSubmissionDate);
            ValidateUtility.checkEmptyString(mTxtSubject, mStrSubject);
            ValidateUtility.checkEmptyStringWithHTML(mTxtDesc, mStrDesc);


        } catch (Exception exc) {
            if (Const.__DEBUG) {
                Log.d("exc", exc.getMessage());
            }
        }
    }

    private void showFileLayout() {
        try {
            KaHOViewFileFragment viewFileFragment = new KaHOViewFileFragment();
            Bundle bundle = new Bundle();
            // The array goes back to a string because KaHOViewFileFragment parses it from
            // "SelectedFiles".
            bundle.putString("SelectedFiles", mAttachmentArr.toString());
            viewFileFragment.setArguments(bundle);

            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            // The tag must match the "selectFileTag" lookup in showDetail, which prevents
            // duplicates.
            fragmentTransaction.add(R.id.selectedFile, viewFileFragment, "selectFileTag");
            fragmentTransaction.commit();

        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
