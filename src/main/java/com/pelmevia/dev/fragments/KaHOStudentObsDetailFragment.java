/*
 * Renders one observation record passed in as JSON text under the "SelectedObject" argument.
 * onCreateView binds the views and the child fragment manager, then parses the argument and hands
 * it to showDetail. showDetail fills the text fields and hides the rating and student sections
 * when their data is empty. Tags and attachments are handed to nested fragments placed in their
 * own containers. Any parse or lookup failure is swallowed silently, which can leave the screen
 * only partly filled.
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

/*
* Shows the detail of a selected observation of a student.
 */
public class KaHOStudentObsDetailFragment extends KaHOFragment {

    /**
     * Bound in onCreateView and filled only by showDetail.
     */
    private KaHOTextView mTxtDate, mTxtName, mTxtLikes, mTxtDisLikes, mTxtRemark;
    private RecyclerView mRatingList;

    private KaHOViewRatingListAdapter mRatingAdapter;
    /**
     * Starts empty and is replaced by the parsed "Characteristic_Detail" array; the rating adapter
     * is built only when that array has at least one entry.
     */
    private JSONArray mRatingArr;
    private LinearLayout mRatingLayout;
    private LinearLayout mStudentLayout;
    private KaHOTextView mTxtStudents;
    /**
     * Must be set before showFileLayout runs; onCreateView assigns it before showDetail is called.
     */
    private FragmentManager mFragmentManager;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    /**
     * Inflates the view and shows the selected observation.
     *
     * @param inflater  LayoutInflater Object Instance
     * @param container ViewGroup Object Instance
     * @return inflated view
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_student_obseravtion_detail, container, false);

        try {

            mTxtLikes = (KaHOTextView) view.findViewById(R.id.txtLikes);
            mTxtDate = (KaHOTextView) view.findViewById(R.id.txtDate);
            mTxtName = (KaHOTextView) view.findViewById(R.id.txtName);
            mTxtDisLikes = (KaHOTextView) view.findViewById(R.id.txtDisLikes);
            mTxtRemark = (KaHOTextView) view.findViewById(R.id.txtRemark);
            mRatingList = (RecyclerView) view.findViewById(R.id.ratingList);
            mRatingLayout = (LinearLayout) view.findViewById(R.id.ratingLayout);
            mStudentLayout = (LinearLayout) view.findViewById(R.id.stLay);
            mTxtStudents = (KaHOTextView) view.findViewById(R.id.txtStudents);

            /* Getting the instance of Rating JSONArray*/
            mRatingArr = new JSONArray();
            // Attachments and the tags in showDetail both use this fragment's child manager.
            mFragmentManager = getChildFragmentManager();

        } catch (Exception e) {

            // If binding the views fails, the observation is never parsed and the bare layout is
            // returned.
            e.printStackTrace();
            return view;

        }

        try {

            Bundle bundle = getArguments();
            // Without arguments the layout keeps its default content; malformed JSON throws into
            // the silent catch below.
            if (bundle != null) {
                String jsonData = bundle.getString("SelectedObject");
                JSONObject selectedObject = new JSONObject(jsonData);
                showDetail(selectedObject);
            }

        } catch (Exception e) {


        }

        return view;

    }

    /*
    * Display the detail of the selected observation.
     */
    public void showDetail(JSONObject jsonObject) {

        // One try block covers every step, so a missing key read with getString stops all later
        // steps. For example, with no "Likes" key, dislikes, remarks, date, attachments and
        // ratings all stay unshown.
        try {

            String tags = jsonObject.getString("Tags");

            // getString yields the text "null" for a JSON null value, so both an empty string and
            // "null" mean there are no tags.
            if (!tags.equals("") && !tags.equals("null")) {

                Bundle vBundle = new Bundle();
                vBundle.putString("Selected_Tags", tags);
                KaHOViewTagFragment mTagFragment = new KaHOViewTagFragment();
                mTagFragment.setArguments(vBundle);
                // replace swaps out any tag fragment already in the container, so calling
                // showDetail again still leaves only one.
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.replace(R.id.tagsFrameLayout, mTagFragment, "viewTagFragment");
                transaction.commit();

            }


            ValidateUtility.checkEmptyString(mTxtName, jsonObject.getString("Teacher_Name"));
            ValidateUtility.checkEmptyString(mTxtLikes, jsonObject.getString("Likes"));
            ValidateUtility.checkEmptyString(mTxtDisLikes, jsonObject.getString("Dis_Likes"));
            ValidateUtility.checkEmptyString(mTxtRemark, jsonObject.getString("Remarks"));
            ValidateUtility.checkEmptyString(mTxtDate, jsonObject.getString("Date"));

            // optJSONArray returns null when the key is absent or holds something other than an
            // array, and then no attachment fragment is added.
            JSONArray attchArr = jsonObject.optJSONArray("Attachment_XML");

            if (attchArr != null) {

                showFileLayout(attchArr);

            }

            // The ratings arrive as JSON text inside a string rather than as a nested array, so
            // they are parsed separately below.
            String ratingArr = jsonObject.getString("Characteristic_Detail");

            if (!ratingArr.equals("") && !ratingArr.equals("null")) {

                mRatingArr = new JSONArray(ratingArr);

                if (mRatingArr.length() > 0) {

                    mRatingAdapter = new KaHOViewRatingListAdapter(mRatingArr);
                    LayoutUtility.setRecyclerListView(mRatingList, mContext);
                    mRatingList.setAdapter(mRatingAdapter);

                } else {

                    // For example, "[]" parses to length 0 and hides the section just as an empty
                    // or "null" value does.
                    mRatingLayout.setVisibility(View.GONE);

                }

            } else {

                mRatingLayout.setVisibility(View.GONE);

            }

            // optString gives "" for a missing key, so an absent student list hides the student
            // section.
            String students = jsonObject.optString("Students");

            if (students == null || students.isEmpty()) {

                mStudentLayout.setVisibility(View.GONE);

            } else {

                mStudentLayout.setVisibility(View.VISIBLE);
                ValidateUtility.checkEmptyString(mTxtStudents, students);

            }

        } catch (Exception e) {

        }

    }

    /*
    * Create the Attachment Layout and add it to the FrameLayout using the Fragment Manager and
    * also pass the data as a Key-Argument so that we can use the data in this fragment.
     */
    private void showFileLayout(JSONArray jsonArray) {

        try {

            KaHOViewFileFragment viewFileFragment = new KaHOViewFileFragment();
            Bundle bundle = new Bundle();
            // The array is passed as its string form, and the receiving fragment must parse it
            // back.
            bundle.putString("SelectedFiles", jsonArray.toString());
            viewFileFragment.setArguments(bundle);
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            // replace with a fixed tag keeps at most one file fragment in the container.
            transaction.replace(R.id.selectedFile, viewFileFragment, "selectFileTag");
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
