/*
 * Fills a read-only detail view for one rating record passed as a JSON string under the
 * "SelectedObject" argument: teacher name, likes, dislikes, remarks and date, plus optional tags,
 * attachments, characteristic ratings and students. Tags and attachments are shown by nested
 * fragments placed in their own containers through the child fragment manager. Sections with no
 * data are hidden. Exceptions are swallowed, so a malformed record leaves the view filled only up
 * to the field that failed.
 */
package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.adapters.KaHOViewRatingListAdapter;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.ValidateUtility;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaHOStudentComplimentListDetailFragment extends KaHOFragment {

    //Private Variables
    private KaHOTextView mTxtLikes;
    private KaHOTextView mTxtDisLikes;
    private KaHOTextView mTxtRemark;
    private KaHOTextView mTxtDate;
    private KaHOTextView mTxtName;
    private KaHOTextView mTxtStudents;

    private LinearLayout mStudentLayout;
    private LinearLayout mRatingLayout;

    private RecyclerView mRatingList;
    /**
     * Starts empty; replaced by the parsed "Characteristic_Detail" array when that field holds
     * text.
     */
    private JSONArray mRatingArr;
    private FragmentManager mFragmentManager;
    private KaHOViewRatingListAdapter mRatingAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_student_compliment_list_detail, container, false);

        mTxtLikes = (KaHOTextView) view.findViewById(R.id.txtLikes);
        mTxtDate = (KaHOTextView) view.findViewById(R.id.txtDate);
        mTxtName = (KaHOTextView) view.findViewById(R.id.txtName);

        mTxtDisLikes = (KaHOTextView) view.findViewById(R.id.txtDisLikes);
        mTxtRemark = (KaHOTextView) view.findViewById(R.id.txtRemark);

        mRatingList = (RecyclerView) view.findViewById(R.id.ratingList);

        mStudentLayout = (LinearLayout) view.findViewById(R.id.stLay);
        mTxtStudents = (KaHOTextView) view.findViewById(R.id.txtStudents);

        mRatingArr = new JSONArray();
        mRatingLayout = (LinearLayout) view.findViewById(R.id.ratingLayout);

        // Assigned before showDetail runs, since showFileLayout commits its transaction through
        // this field.
        mFragmentManager = getChildFragmentManager();

        try {

            Bundle bundle = getArguments();

            // Without arguments nothing is filled and the layout's defaults show; a
            // "SelectedObject" that is not valid JSON is dropped silently by the empty catch.
            if(bundle != null) {

                JSONObject jsonObject = new JSONObject(bundle.getString("SelectedObject"));

                showDetail(jsonObject);

            }

        } catch (Exception e) {}

        return view;
    }


    /**
     * Steps run in a fixed order: tags, the five text fields, attachments, ratings, students.
     * getString throws on a missing key and the catch swallows it, so a record without "Date", for
     * example, shows tags and the earlier text fields but never reaches attachments, ratings or
     * the students section.
     */
    public void showDetail(JSONObject jsonObject) {

        try {

            String tags = jsonObject.getString("Tags");
            // Skipped when the value is empty or the text "null", so no tag fragment is created.
            if(!tags.equals("") && !tags.equals("null")) {

                Bundle vBundle = new Bundle();
                vBundle.putString("Selected_Tags", tags);

                KaHOViewTagFragment mTagFragment = new KaHOViewTagFragment();
                mTagFragment.setArguments(vBundle);

                // Tags and attachments are both added through the child fragment manager.
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                // Replacing with a fixed tag swaps out any tag fragment already in the container,
                // so calling showDetail again does not stack them.
                transaction.replace(R.id.tagsFrameLayout, mTagFragment,"viewTagFragment");
                transaction.commit();
            }

            ValidateUtility.checkEmptyString(mTxtName,jsonObject.getString("Teacher_Name"));
            ValidateUtility.checkEmptyString(mTxtLikes, jsonObject.getString("Likes"));
            ValidateUtility.checkEmptyString(mTxtDisLikes, jsonObject.getString("Dis_Likes"));
            ValidateUtility.checkEmptyString(mTxtRemark, jsonObject.getString("Remarks"));
            ValidateUtility.checkEmptyString(mTxtDate, jsonObject.getString("Date"));

            // optJSONArray yields null when the key is absent or its value is not an array, and
            // the attachment fragment is then not added.
            JSONArray attchArr = jsonObject.optJSONArray("Attachment_XML");

            if(attchArr != null) {
                showFileLayout(attchArr);
            }

            // Arrives as a string holding a JSON array rather than as an array, so it is parsed
            // before use; an empty string or the text "null" hides the ratings section.
            String ratingArr = jsonObject.getString("Characteristic_Detail");

            if(!ratingArr.equals("") && !ratingArr.equals("null")) {

                mRatingArr = new JSONArray(ratingArr);

                // A parsed but empty array also hides the section instead of showing an empty
                // list.
                if(mRatingArr.length() > 0){

                    mRatingAdapter = new KaHOViewRatingListAdapter(mRatingArr);
                    LayoutUtility.setRecyclerListView(mRatingList, mContext);
                    mRatingList.setAdapter(mRatingAdapter);

                } else {
                    mRatingLayout.setVisibility(View.GONE);
                }

            } else {
                mRatingLayout.setVisibility(View.GONE);
            }

            // optString returns an empty string for a missing key, which hides the students
            // section instead of throwing.
            String students = jsonObject.optString("Students");
            if(students != null && !students.isEmpty()) {

                mStudentLayout.setVisibility(View.VISIBLE);
                ValidateUtility.checkEmptyString(mTxtStudents,students);

            } else {
                mStudentLayout.setVisibility(View.GONE);
            }

        } catch (Exception e) { }

    }


    /**
     * Hands the attachment array to KaHOViewFileFragment as its serialized text under
     * "SelectedFiles"; replacing into R.id.selectedFile with a fixed tag keeps at most one such
     * fragment in that container.
     */
    private void showFileLayout(JSONArray jsonArray) {

        try {

            KaHOViewFileFragment viewFileFragment = new KaHOViewFileFragment();

            Bundle bundle = new Bundle();
            bundle.putString("SelectedFiles",jsonArray.toString());

            viewFileFragment.setArguments(bundle);

            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            transaction.replace(R.id.selectedFile,viewFileFragment,"selectFileTag");
            transaction.commit();


        } catch (Exception e) {
            e.printStackTrace();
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
