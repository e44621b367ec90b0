/*
 * Shows a server-loaded list of teachers or of class sections, chosen by mStrIsTeacher ("1" for
 * teachers, "0" for classes), which the caller sets before the fragment is created. onCreateView
 * binds the views and sets mOnLoad, and only the teacher variant fetches at once; the class
 * variant fetches when getClassesOnLoad is called. Both fetches end in processResponse, which
 * hands the returned array to the inner adapter or shows the server's custom message. Once a
 * response parses, mOnLoad stays false, so later get*OnLoad calls keep the loaded list. Tapping a
 * row opens the detail screen with that row's JSON.
 */
package com.pelmevia.dev.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.KaHOSchoolTimeTableDetailActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.customclasses.RecyclerTouchListener;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.interfaces.KaHOIRecyclerViewItemClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHOBClassSection;
import com.pelmevia.dev.managerclasses.KaHObTeacher;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KaHOSchoolTimeTableListFragment extends KaHOFragment {

    private RecyclerView mRecyclerView;

    private KaHOSchoolTimeTableAdapter mAdapter;

    private KaHOTextView mTxtNoData;

    private ProgressBar mProgressbar;

    private JSONArray mTimeTableArr;

    public boolean mOnLoad;

    public String mStrUserCode, mStrUserType, mStrIsTeacher, mStrType;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_school_time_table_list, container, false);

        try{
            //Initialization All the view
            mRecyclerView = (RecyclerView) rootView.findViewById(R.id.list);
            mProgressbar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
            mTxtNoData = (KaHOTextView) rootView.findViewById(R.id.txtNoData);
            // The logged-in user code and type are stored here but not read again in this class.
            mStrUserCode = KaHOAppController.getLoggedInUserCode();
            mStrUserType = KaHOAppController.getLoggedInUserType();
            // Must run before the adapter is built: it sets mOnLoad to true and supplies the empty
            // array the adapter starts with, so the list first reports zero rows.
            initializeListView();

            mAdapter = new KaHOSchoolTimeTableAdapter(mTimeTableArr);
            LayoutUtility.setRecyclerListView(mRecyclerView, mContext);
            mRecyclerView.setAdapter(mAdapter);

            mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), mRecyclerView, new KaHOIRecyclerViewItemClickListener() {
                @Override
                public void onClick(View view, final int position) {
                    try {
                        // getJSONObject returns the element held in the array, so the "IsTeacher"
                        // key added next stays on that row for later taps as well.
                        JSONObject timeTableObj = mTimeTableArr.getJSONObject(position);
                        timeTableObj.put("IsTeacher", mStrIsTeacher);
                        Intent intent = new Intent(getActivity(), KaHOSchoolTimeTableDetailActivity.class);
                        intent.putExtra("TimeTableObject", timeTableObj.toString());
                        // The detail screen is started for a result with request code 111; the
                        // JSON travels as a string extra under "TimeTableObject".
                        startActivityForResult(intent, 111);

                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }

                @Override
                public void onLongClick(View view, int position) {

                }
            }));
        }catch (Exception e){
            e.printStackTrace();
        }

        // This runs after the try block, so the view fields and mOnLoad are already set when the
        // teacher fetch begins.
        if ("1".equals(mStrIsTeacher))
            getTeachersOnLoad();

        return rootView;
    }

    /**
     * Called on creation and on tab selection. Before onCreateView runs, mOnLoad is still its
     * default false, so the call only records the flag and does not fetch.
     */
    public void getTeachersOnLoad(){
        mStrIsTeacher = "1";
        if (mOnLoad){
            mTimeTableArr = new JSONArray();
            getTeachersList();
        }
    }

    /**
     * Needs the views from onCreateView, because it hides the recycler view. mOnLoad guards this:
     * it is true only between view creation and the first parsed response.
     */
    public void getClassesOnLoad(){
        mStrIsTeacher = "0";
        if (mOnLoad) {
            mTimeTableArr = new JSONArray();
            mRecyclerView.setVisibility(View.GONE);
            getAllClassSectionList();
        }
    }

    private void initializeListView(){
        mOnLoad = true;
        mTimeTableArr = new JSONArray();
        mRecyclerView.setVisibility(View.GONE);
        mProgressbar.setVisibility(View.VISIBLE);
    }

    private void getTeachersList(){
        HashMap<String, String> getTeacherParam = new HashMap<>();
        // The request asks for a flat teacher list: "Is_Heirarchy" is sent as "0".
        getTeacherParam.put("Is_Heirarchy", "0");
        KaHObTeacher.getKaHObTeacherInstance(getActivity()).getTeacherList(getTeacherParam, "GetTeachersList", getActivity(), new KaHOViewInterface() {
            @Override
            public void viewHandler(Object response) {
                JSONObject getTeachersResponse = (JSONObject) response;
                processResponse(getTeachersResponse, "GetTeachersList");
            }
        });
    }

    public void getAllClassSectionList() {
        try{
            HashMap<String, String> param = new HashMap<>();
            KaHOBClassSection.getKaHObClass(mContext).getAllClassSectionList(param,"GetClassSectionList", getActivity(), new KaHOViewInterface() {
                @Override
                public void viewHandler(Object response) {
                    try{
                        JSONObject getClassSectionResponse = (JSONObject) response;
                        processResponse(getClassSectionResponse, "GetClassSectionList");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * listType is both the method name and the key of the returned array; for example, a "Success"
     * teachers reply must carry its rows under "GetTeachersList". When the status is not
     * "Success", the "cusmsg" text goes into the empty-list label. A reply missing "msg", "cusmsg"
     * or "code" throws before mOnLoad is cleared, so the next tab selection fetches again.
     */
    private void processResponse(JSONObject getTempResponse, String listType) {
        try {
            mProgressbar.setVisibility(View.GONE);
            String strResponseMsg = getTempResponse.getString("msg");
            String strCustomMsg = getTempResponse.getString("cusmsg");
            String strResponseCode = getTempResponse.getString("code");
            if (strResponseMsg.equals("Success")) {
                mTimeTableArr = getTempResponse.getJSONArray(listType);
                mRecyclerView.setVisibility(View.VISIBLE);
                generateList();
            } else {
                mTxtNoData.setVisibility(View.VISIBLE);
                mTxtNoData.setText(strCustomMsg);
            }

            mOnLoad = false;

        } catch (JSONException e) {
            mProgressbar.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    private void generateList(){
        try{
            // setData only swaps the array reference, so the notify call that follows is what
            // makes the recycler view redraw.
            mAdapter.setData(mTimeTableArr);
            mAdapter.notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Binds each JSON row to a single text view showing its "Option_Text" value.
     */
    public class KaHOSchoolTimeTableAdapter extends RecyclerView.Adapter<KaHOSchoolTimeTableAdapter.ViewHolder>{
        public JSONArray mJSONArr;

        public KaHOSchoolTimeTableAdapter(JSONArray jsonArray){
            mJSONArr = jsonArray;
        }

        public void setData(JSONArray jsonArray){
            mJSONArr = jsonArray;
        }

        @Override
        public KaHOSchoolTimeTableAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_school_time_table_list, parent, false);
            return new KaHOSchoolTimeTableAdapter.ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            try {
                // If a row lacks "Option_Text", the exception is caught and setText is skipped, so
                // a recycled holder keeps the text of the row it showed before.
                JSONObject firstObj = mJSONArr.getJSONObject(position);
                holder.txtTitle.setText(firstObj.getString("Option_Text"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return mJSONArr.length();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public KaHOTextView txtTitle;
            public ViewHolder(View view) {
                super(view);
                txtTitle = (KaHOTextView)view.findViewById(R.id.txtName);
            }
        }
    }
}
