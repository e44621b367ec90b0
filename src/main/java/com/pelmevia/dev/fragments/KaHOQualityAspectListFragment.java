/*
 * Shows a list of quality-check records fetched from the server, filtered by teacher, class
 * section and subject. On view creation it first requests the teacher list. It runs the result
 * through KaHOUtility helpers with the logged-in user code and "All", takes the first resulting
 * entry as the default teacher, and only then requests the quality list. A filter dialog opened
 * from the options menu sends its chosen object back through onClick, which resets state and
 * reloads. Tapping a row opens a student list activity with request code 101, and an OK result
 * clears and refetches the list.
 */
package com.pelmevia.dev.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.KaHOQualityCheckStudentListActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.customclasses.RecyclerTouchListener;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOIApplyFilterClickListener;
import com.pelmevia.dev.interfaces.KaHOIRecyclerViewItemClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObQualityCheck;
import com.pelmevia.dev.managerclasses.KaHObTeacher;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the filter-apply listener itself, so the filter dialog can call onClick here directly
 * through mAttachListner.
 */
public class KaHOQualityAspectListFragment extends KaHOFragment implements KaHOIApplyFilterClickListener {

    private KaHOTextView mTxtNoData;
    private ProgressBar mPBar;
    private String mTotalRecords,mTotalPages;
    private RecyclerView mRecyclerView;
    private QualityListAdapter mAdapter;
    /**
     * Current rows; clearList replaces it with an empty array and a successful response replaces
     * it with the server array, which showList then hands to the adapter.
     */
    private JSONArray mQualityListArr;

    /**
     * Filter values sent as request parameters; each is an empty string until the teacher list or
     * the filter dialog sets it.
     */
    private String mStrClsSecCode, mStrSelSubCode,mStrSelTeachCode,mStrSelTeachName;
    private JSONObject mSelFilterObj;
    private FragmentManager mFragmentManager;
    /**
     * Created on the first filter menu tap and reused on later taps.
     */
    private KaHOQualityAspectListFilterDialogFragment mFilterDialog;
    /**
     * Starts as an empty array, so the menu can still serialise it into the dialog bundle if the
     * teacher request fails.
     */
    private JSONArray mTeacherArr;
    private KaHOIApplyFilterClickListener mAttachListner;


    // this is the default constructor
    public KaHOQualityAspectListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Create onCreateView for this fragment
        View view = inflater.inflate(R.layout.fragment_quality_aspect_list, container, false);

        try {

            mRecyclerView = (RecyclerView) view.findViewById(R.id.qualityList);
            mTxtNoData = (KaHOTextView) view.findViewById(R.id.txtNoData);
            mPBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            mFragmentManager = getChildFragmentManager();
            mAttachListner = this;
            // Must run after the three views are found, because clearList changes their
            // visibility; it also sets mQualityListArr to an empty array before the adapter below
            // is built from it.
            initializeView();

            mAdapter = new QualityListAdapter(mQualityListArr);
            LayoutUtility.setRecyclerListView(mRecyclerView, mContext);
            mRecyclerView.setAdapter(mAdapter);

            // click event for list object
            mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), mRecyclerView, new KaHOIRecyclerViewItemClickListener() {
                @Override
                public void onClick(View view, final int position) {

                    try {
                        // Closes an open filter dialog before leaving for the student list.
                        if (mFilterDialog != null) {
                            mFilterDialog.dismiss();
                        }

                        //getting selected child quality object
                        JSONObject selectedObject = mQualityListArr.getJSONObject(position);
                        //creating new intent
                        Intent intent = new Intent(mContext, KaHOQualityCheckStudentListActivity.class);
                        // The tapped row's JSON goes to the activity as a string under
                        // "QualityObj".
                        intent.putExtra("QualityObj", selectedObject.toString());
                        // Started from the fragment so the result returns to this fragment's
                        // onActivityResult, where 101 is matched.
                        startActivityForResult(intent, 101);

                    } catch (Exception e) {
                        e.getStackTrace();
                    }

                }

                @Override
                public void onLongClick(View view, int position) {

                }
            }));

            // The quality list is first loaded from inside this call's response, once a default
            // teacher is known.
            this.getTeachersList();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }


    /**
     * Resets the list and every filter value; called at startup and again before each applied
     * filter.
     */
    private void initializeView(){

        clearList();
        mStrClsSecCode =  "";
        mStrSelSubCode = "";
        mSelFilterObj = new JSONObject();
        mStrSelTeachCode = "";
        mStrSelTeachName = "";
    }


    /**
     * Hides the list and shows the spinner; the adapter still holds the old array until showList
     * passes it the new one.
     */
    private void clearList(){
        mRecyclerView.setVisibility(View.GONE);

        mPBar.setVisibility(View.VISIBLE);
        mTxtNoData.setVisibility(View.GONE);
        mQualityListArr = new JSONArray();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.setActivityTag(getActivity().getLocalClassName());
        // Only an OK result from request 101 triggers a reload; any other result leaves the list
        // as it is.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            clearList();
            this.getQualityList();
        }
    }

    private void getTeachersList() {

        try {
            HashMap<String, String> hmParams = new HashMap<>();
            mTeacherArr = new JSONArray();

            //Creating request param object
            hmParams.put("Is_Heirarchy", "0");

            // Asks for the teacher list with Is_Heirarchy set to "0"; the response arrives in
            // viewHandler below.
            KaHObTeacher.getKaHObTeacherInstance(getActivity()).getTeacherList(hmParams, "GetTeachersList", getActivity(), new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {

                    JSONObject jsonObj = (JSONObject) viewResponse;

                    try {
                        String msg = jsonObj.getString("msg");
                        String cusmsg = jsonObj.getString("cusmsg");
                        // Anything other than exactly "Success" goes to the no-data state.
                        if (msg.equals("Success")) {

                            JSONArray arr = jsonObj.getJSONArray("GetTeachersList");
                            JSONArray arrRemoveLoggedInUser = KaHOUtility.removeElementFromArr(arr, KaHOAppController.getLoggedInUserCode());
                            mTeacherArr =  KaHOUtility.addFirstObjectToArr(arrRemoveLoggedInUser, "All");

                            // The first entry's Option_Value and Option_Text become the default
                            // teacher code and name used by getQualityList.
                            if(mTeacherArr.length() > 0){
                                mStrSelTeachCode = mTeacherArr.getJSONObject(0).getString("Option_Value");
                                mStrSelTeachName = mTeacherArr.getJSONObject(0).getString("Option_Text");
                                getQualityList();

                            } else {

                                // No teachers means no quality request is made, so the spinner has
                                // to be stopped here.
                                mPBar.setVisibility(View.GONE);
                                mRecyclerView.setVisibility(View.GONE);
                                mTxtNoData.setVisibility(View.VISIBLE);
                            }

                        } else {

                            // Unlike getQualityList, the server's cusmsg is not shown on this
                            // path.
                            mPBar.setVisibility(View.GONE);
                            mRecyclerView.setVisibility(View.GONE);
                            mTxtNoData.setVisibility(View.VISIBLE);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // A missing key in the response also lands here and shows the no-data
                        // state.
                        mPBar.setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.GONE);
                        mTxtNoData.setVisibility(View.VISIBLE);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //call server to get quality check list
    private void getQualityList() {

        try {
            //creating hash map object
            HashMap<String, String> hmParams = new HashMap<>();
            // On the first load section and subject are empty strings and only the teacher code is
            // set.
            hmParams.put("Teacher_Code", mStrSelTeachCode);
            hmParams.put("Section_AY_Code", mStrClsSecCode);
            hmParams.put("Subject_Code", mStrSelSubCode);
            KaHObQualityCheck.getKaHObQuality(mContext).getQualityCheckList(hmParams, getActivity(), new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {

                    try {

                        // Hidden before parsing, so the spinner stops whatever the response holds.
                        mPBar.setVisibility(View.GONE);
                        JSONObject jsonObject = (JSONObject) viewResponse;
                        String cusmsg = jsonObject.getString("cusmsg");
                        String msg = jsonObject.getString("msg");
                        if (msg.equals("Success")) {
                            // Replaces the array reference; the adapter only sees it after
                            // showList calls setData.
                            mQualityListArr = jsonObject.getJSONArray("GetQualityCheckList");
                            mRecyclerView.setVisibility(View.VISIBLE);
                            mTxtNoData.setVisibility(View.GONE);
                            showList();
                        } else {

                            mRecyclerView.setVisibility(View.GONE);
                            // Shows the server-supplied message in place of the list.
                            mTxtNoData.setText(cusmsg);
                            mTxtNoData.setVisibility(View.VISIBLE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // Reached when building or sending the request throws, so the spinner is stopped here
            // too.
            mPBar.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    private void showList() {
        try {
            mAdapter.setData(mQualityListArr);
            // Needed because setData only swaps the array and does not tell the RecyclerView to
            // redraw.
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            KaHOUtility.hideProgressDialog();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.filter_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        try {
            switch (item.getItemId()) {

                case R.id.filter_menu:

                    // First tap builds the dialog with the teacher array as it is at that moment;
                    // later taps reuse the same instance and do not pass a new teacher array.
                    if (mFilterDialog == null) {
                        mFilterDialog = new KaHOQualityAspectListFilterDialogFragment();
                        // setRetainInstance keeps the dialog across configuration changes, and
                        // setCancelable(false) means back or outside taps do not close it.
                        mFilterDialog.setRetainInstance(true);
                        mFilterDialog.setCancelable(false);
                        mFilterDialog.mApplyBtnClickListener = mAttachListner;

                        Bundle bundle = new Bundle();
                        bundle.putString("TeacherArr", mTeacherArr.toString());
                        mFilterDialog.setArguments(bundle);
                        mFilterDialog.show(mFragmentManager, "filterDialog");

                    } else {
                        // On reuse, reads the dialog's mSelectedObj back, then calls its
                        // setFilters and showDialog.
                        mSelFilterObj = mFilterDialog.mSelectedObj;
                        mFilterDialog.setFilters();
                        mFilterDialog.showDialog();
                    }
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns false for every item, including the filter item.
        return false;
    }

    @Override
    public void onClick(Object object) {

        try {
            // Clears the list, shows the spinner and blanks the codes before the new values are
            // read.
            initializeView();

            mSelFilterObj = (JSONObject) object;
            // Each of the four keys is required; a missing one throws before getQualityList, so no
            // request is made and the spinner stays visible.
            mStrClsSecCode = mSelFilterObj.getString("SAY_Code");
            mStrSelSubCode = mSelFilterObj.getString("Subject_Code");
            mStrSelTeachCode = mSelFilterObj.getString("Teacher_Code");
            mStrSelTeachName = mSelFilterObj.getString("Teacher_Name");
            getQualityList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {

        try {
            super.onResume();
            // Calls hideDialog on the retained dialog whenever the fragment resumes.
            if (mFilterDialog != null) {
                mFilterDialog.hideDialog();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds one quality-check JSON object per row, read by position from mJSONArr.
     */
    public class QualityListAdapter extends RecyclerView.Adapter<QualityListAdapter.ViewHolder> {

        public JSONArray mJSONArr;
        public QualityListAdapter(JSONArray jsonArrayList) {
            mJSONArr = jsonArrayList;
        }

        /**
         * Swaps the array only; the caller must call notifyDataSetChanged afterwards, as showList
         * does.
         */
        public void setData(JSONArray jsonArrayList) {
            mJSONArr = jsonArrayList;
        }

        @Override
        public QualityListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_quality_aspect_list, parent, false);
            // create ViewHolder
            ViewHolder viewHolder = new ViewHolder(itemLayoutView);
            return viewHolder;
        }

        // render each item, as it scrolls onto screen.
        // we should add data to view objects in this method so that it renders for each item in list
        @Override
        public void onBindViewHolder(QualityListAdapter.ViewHolder holder, int position) {

            try {

                // get JSONObject from data
                JSONObject qualityCheckObject = (JSONObject) mJSONArr.get(position);
                // Six keys are read; if any is missing the row keeps whatever its recycled views
                // last showed.
                String classname = qualityCheckObject.getString("Class_Name");
                String sectionName = qualityCheckObject.getString("Section_Name");
                String teacherName = qualityCheckObject.getString("Teacher_Name");
                String subject = qualityCheckObject.getString("Subject_Name");
                String days = qualityCheckObject.getString("Days_Since_Last_Checked");
                String lastChecked = qualityCheckObject.getString("Last_Checked");

                // Class and section are joined with no separator, so Class_Name "5" and
                // Section_Name "A" give "Class : 5A".
                ValidateUtility.checkDescIsEmpty(holder.txtTitle, "Class : " + classname + sectionName);
                // Teacher and subject are joined with a hyphen, so "Ravi" and "Maths" give
                // "Ravi-Maths".
                ValidateUtility.checkDescIsEmpty(holder.txtName, teacherName + "-" + subject);
                ValidateUtility.checkDescIsEmpty(holder.txtCnt, days);
                ValidateUtility.checkDescIsEmpty(holder.txtLastChecked, lastChecked);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // return total item from list
        @Override
        public int getItemCount() {
            // Never null, because initializeView sets an empty array before the adapter is built.
            return mJSONArr.length();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public KaHOTextView txtName, txtNA, txtTitle, txtCnt, txtLastChecked;

            /**
             * Looks up the four text views that onBindViewHolder fills.
             */
            public ViewHolder(View view) {
                super(view);
                // binding view objects here which use in onBindViewHolder()
                txtName = (KaHOTextView) view.findViewById(R.id.txtName);
                txtTitle = (KaHOTextView) view.findViewById(R.id.txtTitle);
                txtLastChecked = (KaHOTextView) view.findViewById(R.id.txtLastChecked);
                txtCnt = (KaHOTextView) view.findViewById(R.id.txtCnt);
            }
        }
    }
}
