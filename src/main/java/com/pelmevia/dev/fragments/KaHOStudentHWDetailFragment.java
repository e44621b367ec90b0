package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.ValidateUtility;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This fragment displays the details of a homework.
 */
public class KaHOStudentHWDetailFragment extends KaHOFragment
{
    // The attached views for this fragment
    private KaHOTextView mTxtSubject;
    private KaHOTextView mTxtGivenDate;
    private KaHOTextView mTxtSubmissionDate;
    private KaHOTextView mTxtTeacherName;
    private KaHOTextView mTxtDesc;

    // The JSON variable for holding the details of a homework
    private JSONObject mHWObj;

    // The string to display the data in TexView
    private String mStrSubject;
    private String mStrGivenDate;
    private String mStrSubmissionDate;
    private String mStrTeacherName;
    private String mStrDesc;
    private String  mStrAttachment;
    private String mStrFullPath;
    private String mStrIsPending;
    private FragmentManager mFragmentManager;
    private JSONArray mAttachmentArr;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_student_hw_detail, container, false);

        mTxtSubject = (KaHOTextView) view.findViewById(R.id.txtSubject);
        mTxtGivenDate = (KaHOTextView) view.findViewById(R.id.txtGivenDate);
        mTxtSubmissionDate = (KaHOTextView) view.findViewById(R.id.txtSubmissionDate);
        mTxtTeacherName = (KaHOTextView) view.findViewById(R.id.txtTeacherName);
        mTxtDesc = (KaHOTextView) view.findViewById(R.id.txtDescription);
        mFragmentManager = getChildFragmentManager();
        mAttachmentArr = new JSONArray();
        try
        {
            Bundle bundle = getArguments();
            if (bundle != null)
            {
                // The homework arrives as a JSON string under "HWObject". If it is missing or
                // cannot be parsed, the error is logged and the views stay empty.
                String strHWObj = bundle.getString("HWObject");
                JSONObject hwObj = new JSONObject(strHWObj);
                showDetail(hwObj);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Show the details for the selected item
     *
     * @param obj
     */
    public void showDetail(JSONObject obj)
    {
        try
        {
            String strTags = obj.optString("Tags");
            // Both an empty value and the literal text "null" mean there are no tags.
            if(!strTags.equals("") && !strTags.equals("null"))
            {
                Bundle vBundle = new Bundle();
                vBundle.putString("Selected_Tags", strTags);
                KaHOViewTagFragment mTagFragment = new KaHOViewTagFragment();
                mTagFragment.setArguments(vBundle);
                FragmentManager fm = getChildFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // The tag fragment is committed before the remaining fields are read.
                ft.replace(R.id.tagsFrameLayout, mTagFragment,"viewTagFragment");
                ft.commit();
            }
            mStrIsPending = obj.optString("IsPending");
            mStrTeacherName = obj.optString("Teacher_Name");
            mStrSubject = obj.optString("Subject_Name");
            mStrDesc = obj.optString("Remarks");
            mStrGivenDate = obj.optString("HomeWork_Date");
            mStrSubmissionDate = obj.optString("Submit_By");
            // optJSONArray returns null when the key is absent or is not an array; in that case no
            // file viewer is added.
            mAttachmentArr = obj.optJSONArray("Attachment_XML");
            if (mAttachmentArr != null)
            {
                mStrAttachment = mAttachmentArr.toString();
                showFileLayout();
            }
            // The text views are filled only after every field above has been read. A missing
            // key leaves only its own view blank.
            ValidateUtility.checkEmptyString(mTxtTeacherName, mStrTeacherName);
            ValidateUtility.checkEmptyString(mTxtGivenDate, mStrGivenDate);
            ValidateUtility.checkEmptyString(mTxtSubmissionDate, mStrSubmissionDate);
            ValidateUtility.checkEmptyString(mTxtSubject, mStrSubject);
            ValidateUtility.checkEmptyStringWithHTML(mTxtDesc, mStrDesc);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    private void showFileLayout()
    {
        try
        {
            KaHOViewFileFragment viewFileFragment = new KaHOViewFileFragment();
            Bundle bundle = new Bundle();
            bundle.putString("SelectedFiles", mStrAttachment);
            viewFileFragment.setArguments(bundle);
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            // Each call replaces any fragment already shown in the container.
            ft.replace(R.id.selectedFile, viewFileFragment, "selectFileTag");
            ft.commit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }
}
