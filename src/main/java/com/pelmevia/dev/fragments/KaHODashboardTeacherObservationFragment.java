/*
 * Fetches the dashboard's teacher observation data through KaHObDashboard and either lists it in a
 * RecyclerView or shows a no-data message. A progress bar is visible while the request is pending
 * and is hidden when the callback runs. A successful response holds the array
 * GetDashboardTeacherObservationReview: its first element carries the Is_Review flag and its
 * second holds the rows. The adapter reads the fragment's mTeacherObsArray and isReview fields
 * directly, so those two fields must be set before showData attaches it. Tapping any row opens
 * KaHOMyClassroomObservationListActivity.
 */
package com.pelmevia.dev.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.pelmevia.dev.activities.KaHOMyClassroomObservationListActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.customclasses.RecyclerTouchListener;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;
import com.pelmevia.dev.interfaces.KaHOIRecyclerViewItemClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObDashboard;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KaHODashboardTeacherObservationFragment extends KaHOFragment {

    private RecyclerView mRecyclerListView;
    private ProgressBar mPBar;
    private JSONArray mTeacherObsArray;
    private KaHODashboardTeacherObservationFragmentAdapter mAdapter;
    public int isReview;
    private KaHOTextView mTxtTeacherNameLabel,mTxtNoData,mTxtTitle;
    private RelativeLayout mHeadLayout;

    @Override
    public void onAttach(Context context) {
        // The host activity must implement KaHOIFragmentItemClickListener; if it does not, this
        // cast throws ClassCastException while the fragment attaches.
        mListener = (KaHOIFragmentItemClickListener) context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_kaho_dashboard_teacher_observation, container, false);
        mRecyclerListView = (RecyclerView) rootView.findViewById(R.id.teacherObsList);
        mPBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        mHeadLayout=(RelativeLayout)rootView.findViewById(R.id.headLayout);
        mTxtTeacherNameLabel=(KaHOTextView)rootView.findViewById(R.id.txtTeacherName);
        mRecyclerListView.setNestedScrollingEnabled(false);
        mTxtNoData=(KaHOTextView)rootView.findViewById(R.id.nodata);
        mTxtTitle=(KaHOTextView)rootView.findViewById(android.support.v4.R.id.title);
        // The array starts empty, so the field is not null before the response replaces it.
        mTeacherObsArray=new JSONArray();
        // The tapped position is ignored: every row opens the same activity with navigationID 0.
        mRecyclerListView.addOnItemTouchListener(new RecyclerTouchListener(mContext, mRecyclerListView, new KaHOIRecyclerViewItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                Intent intent=new Intent(mContext,KaHOMyClassroomObservationListActivity.class);
                intent.putExtra("navigationID",0);
                startActivity(intent);
            }
            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        // The request starts only after every view above is found, because the callback writes to
        // mPBar, mTxtTitle and the no-data views.
        getTeacherObservationInfo();
        return rootView;
    }

    /* Get Teacher Observation list */
    private void getTeacherObservationInfo() {
        try {
            mPBar.setVisibility(View.VISIBLE);
            // No request parameters are sent; the map stays empty.
            HashMap<String, String> params = new HashMap<>();
            KaHObDashboard.getKaHObDashboardInstance(mContext).getTeacherObsInfo(params, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object response) {
                    try {
                        mPBar.setVisibility(View.GONE);
                        // A missing "msg" or "code" key makes getString throw JSONException. That
                        // goes to the catch below, so the progress bar is hidden but neither the
                        // list nor the no-data text is shown.
                        JSONObject jsonResponse = (JSONObject) response;
                        String msg = jsonResponse.getString("msg");
                        jsonResponse.getString("code");
                        // optString returns "" when "cusmsg" is absent, and hideView then uses the
                        // default no-data string.
                        String customMsg = jsonResponse.optString("cusmsg");
                        if (msg.equals("Success")) {
                            JSONArray jsonArray = jsonResponse.getJSONArray("GetDashboardTeacherObservationReview");
                            // For example, [[{"Is_Review":"1"}],[{row},{row}]] gives isReview 1
                            // and a two-row list. The flag is sent as a string and parsed to an
                            // int.
                            isReview = Integer.parseInt(jsonArray.getJSONArray(0).getJSONObject(0).getString("Is_Review"));
                            mTeacherObsArray=jsonArray.getJSONArray(1);
                            if(mTeacherObsArray.length()!=0){
                                // With two rows the title reads "You have  2  Teacher
                                // Observations", with the double spaces kept.
                                mTxtTitle.setText("You have  "+mTeacherObsArray.length()+"  Teacher Observations");
                                showData();
                            }else{
                                hideView(customMsg);
                            }

                        } else {
                            hideView(customMsg);
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // This catch only covers starting the request. Failures inside the callback are caught
            // by its own JSONException handler.
            e.printStackTrace();
            mPBar.setVisibility(View.GONE);
        }
    }

    private void hideView(String customMsg){
        // An empty custom message falls back to R.string.nodata; any other text is shown as
        // received.
        String strNoData=customMsg.length()==0?getString(R.string.nodata):customMsg;
        mRecyclerListView.setVisibility(View.GONE);
        mHeadLayout.setVisibility(View.GONE);
        mTxtTitle.setVisibility(View.GONE);
        mTxtNoData.setVisibility(View.VISIBLE);
        mTxtNoData.setText(strNoData);
    }

    private void showData(){
        try {
            mAdapter = new KaHODashboardTeacherObservationFragmentAdapter();
            LayoutUtility.setRecyclerListView(mRecyclerListView, mContext, false);
            mRecyclerListView.setAdapter(mAdapter);
        } catch (Exception e) {

        }
    }

    /**
     * The adapter keeps no data of its own. Row count and content come from the outer
     * mTeacherObsArray, and the column choice comes from isReview, both read at bind time.
     */
    public class KaHODashboardTeacherObservationFragmentAdapter extends RecyclerView.Adapter<KaHODashboardTeacherObservationFragmentAdapter.MyViewHolder> {

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public KaHOTextView txtObserverByName,txtTeacherName;
            public String strObservedByName,strTeacherName,strComments;

            public MyViewHolder(View view) {
                super(view);
                txtObserverByName = (KaHOTextView) view.findViewById(R.id.observedByName);
                txtTeacherName = (KaHOTextView) view.findViewById(R.id.teacherName);

            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_dashboard_teacher_observation, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder mHolder, int position) {
            try {
                JSONObject objData = mTeacherObsArray.getJSONObject(position);
                mHolder.strObservedByName=objData.getString("Observed_By_Name");
                mHolder.strTeacherName=objData.getString("Teacher_Name");
                // getString throws if any of the three keys is missing. The catch then clears this
                // recycled row's text.
                mHolder.strComments=objData.getString("Observer_Comment");
                // With isReview 1, the second column shows the teacher name under the teacher-name
                // header. With any other value it shows the observer comment under the comments
                // header. The shared header label outside the list is set again on every bind, and
                // all rows agree because isReview is a single field.
                if(isReview==1){
                    mTxtTeacherNameLabel.setText(getString(R.string.kaho_db_task_teacher_observation_teacher_name_label));
                    mHolder.txtObserverByName.setText(mHolder.strObservedByName);
                    mHolder.txtTeacherName.setText(mHolder.strTeacherName);
                }else{
                    mTxtTeacherNameLabel.setText(getString(R.string.kaho_db_task_teacher_observation_observer_comments_label));
                    mHolder.txtObserverByName.setText(mHolder.strObservedByName);
                    mHolder.txtTeacherName.setText(mHolder.strComments);
                }

            } catch (Exception e) {
                mHolder.txtObserverByName.setText("");
                mHolder.txtTeacherName.setText("");
            }
        }

        @Override
        public int getItemCount() {
            // The count is read from the field each time, so it matches whatever array the last
            // successful response stored.
            return mTeacherObsArray.length();
        }
    }


}
