/*
 * Loads the dashboard's task follow-ups and lists them in a RecyclerView under a count headline.
 * onCreateView binds the views, starts with an empty JSONArray, wires every row tap to open
 * KaHOTaskActivity, then calls getTaskFollowUPCountInfo, which shows the progress bar and requests
 * the data through KaHObDashboard. On a matching success response the callback replaces
 * mFollowUpArray and calls showData; otherwise it hides the list and title and shows the server's
 * message. The inner adapter binds each row from mFollowUpArray by position, showing only the
 * entry's title.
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

import com.pelmevia.dev.activities.KaHOTaskActivity;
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

public class KaHODashboardTaskFollowUpCountFragment extends KaHOFragment {
    private RecyclerView mRecyclerListView;
    private KaHOTextView mTxtTitle;
    private KaHOTextView mTxtNoData;
    private JSONArray mFollowUpArray;
    private ProgressBar mPBar;
    private KaHODashboardTaskFollowUpCountFragmentAdapter mAdapter;

    /**
     * The cast throws ClassCastException if the host activity does not implement
     * KaHOIFragmentItemClickListener.
     */
    public void onAttach(Context context) {
        mListener = (KaHOIFragmentItemClickListener)context;
        super.onAttach(context);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kaho_dashboard_task_follow_up, container, false);

        mRecyclerListView = view.findViewById(R.id.taskFollowUpCountList);
        mPBar = view.findViewById(R.id.progress_bar);
        mRecyclerListView.setNestedScrollingEnabled(false);

        mTxtTitle = view.findViewById(android.support.v4.R.id.title);
        mTxtNoData = view.findViewById(R.id.nodata);
        // The empty array keeps getItemCount at 0 until a successful response replaces it.
        mFollowUpArray = new JSONArray();

        mRecyclerListView.addOnItemTouchListener(new RecyclerTouchListener(mContext, mRecyclerListView, new KaHOIRecyclerViewItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The tapped position is not used; every row opens the task screen with
                // navigationID 0.
                Intent mIntent = new Intent(mContext, KaHOTaskActivity.class);
                mIntent.putExtra("navigationID", 0);
                startActivity(mIntent);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // The request is issued on each view creation, so rebuilding the view fetches the
        // follow-ups again.
        getTaskFollowUPCountInfo();
        return view;
    }

    private void getTaskFollowUPCountInfo() {
        try {
            mPBar.setVisibility(View.VISIBLE);

            // No parameters are added; the request goes out with an empty map.
            HashMap<String, String> params = new HashMap<>();

            KaHObDashboard mKaHODashbaordInstance = KaHObDashboard.getKaHObDashboardInstance(mContext);
            mKaHODashbaordInstance.getTaskFollowUpCountInfo(params, mContext, new KaHOViewInterface() {
                public void viewHandler(Object responseClassObject) {
                    try {
                        // Hiding the progress bar before parsing means it also goes away when a
                        // missing key throws JSONException below.
                        mPBar.setVisibility(View.GONE);

                        JSONObject mObject = (JSONObject) responseClassObject;
                        String msg = mObject.getString("msg");
                        String statusCode = mObject.getString("code");
                        String sMessage = mObject.getString("cusmsg");
                        // Success needs both "msg" equal to "Success" and "code" equal to
                        // "SUC001"; any other pair shows the "cusmsg" text in the no-data view.
                        if (msg.equals("Success") && statusCode.equals("SUC001")) {
                            mFollowUpArray = mObject.getJSONArray("GetDashboardTaskFollowUpCount");
                            // The count is the number of array entries, e.g. two entries give "You
                            // have 2 task FollowUps !".
                            mTxtTitle.setText("You have " + mFollowUpArray.length() + " task FollowUps !");
                            showData();
                        } else {
                            mRecyclerListView.setVisibility(View.GONE);
                            mTxtTitle.setVisibility(View.GONE);
                            mTxtNoData.setVisibility(View.VISIBLE);
                            mTxtNoData.setText(sMessage);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch(Exception e){
            // Failures while getting the manager or starting the request land here, and the
            // progress bar is hidden so it does not stay visible.
            e.printStackTrace();

            mPBar.setVisibility(View.GONE);
        }
    }

    private void showData(){
        try{
            // Each successful response builds a fresh adapter; exceptions while configuring the
            // list are ignored.
            mAdapter = new KaHODashboardTaskFollowUpCountFragmentAdapter();
            LayoutUtility.setRecyclerListView(mRecyclerListView, mContext, false);
            mRecyclerListView.setAdapter(mAdapter);
        } catch(Exception e){

        }
    }

    public class KaHODashboardTaskFollowUpCountFragmentAdapter extends RecyclerView.Adapter<KaHODashboardTaskFollowUpCountFragmentAdapter.MyViewHolder> {
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public KaHOTextView txtTitle;
            public String strCreatedBy,strTitle;

            public MyViewHolder(View view) {
                super(view);
                txtTitle = (KaHOTextView) view.findViewById(R.id.txtTitle);
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_dashboard_task_follow_up_list, parent, false);

            return new KaHODashboardTaskFollowUpCountFragmentAdapter.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            try{
                // An entry without "Title" throws, and the swallowed exception leaves that row's
                // previous text in place.
                JSONObject mObject = mFollowUpArray.getJSONObject(position);

                holder.strTitle  = mObject.getString("Title");

                holder.txtTitle.setText(holder.strTitle);
            }catch (Exception e){

            }
        }

        @Override
        public int getItemCount() {
            // Reads the field at call time, so it follows the array most recently assigned by the
            // response callback.
            return mFollowUpArray.length();
        }
    }
}
