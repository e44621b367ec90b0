/*
 * Shows the dashboard's concern-share card. It asks KaHObDashboard for the concern-share list when
 * the view is built and fills a RecyclerView with one concern per row. On a successful response it
 * stores the GetDashboardConcernShareCount array, sets a count title and attaches the adapter. A
 * failed response hides the list and title and shows the server's cusmsg, and a malformed one
 * shows the internal error string in the same place. Tapping any row opens KaHOConcernActivity
 * with navigationID 0. The inner adapter reads mConcernArray directly.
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

import com.pelmevia.dev.activities.KaHOConcernActivity;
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

public class KaHODashboardConcernCountFragment extends KaHOFragment {

    private KaHODashboardConcernCountFragmentAdapter mAdapter;
    private JSONArray mConcernArray;
    private RecyclerView mRecyclerListView;
    private KaHOTextView mTxtNoData, mTxtTitle;
    private ProgressBar mPBar;

    public KaHODashboardConcernCountFragment() {
    }

    @Override
    public void onAttach(Context context) {

        // The host activity must implement KaHOIFragmentItemClickListener; otherwise this cast
        // throws ClassCastException on attach.
        mListener = (KaHOIFragmentItemClickListener) context;

        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_kaho_dashboard_concern_count, container, false);
        mRecyclerListView = (RecyclerView) rootView.findViewById(R.id.concernList);
        mPBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        mRecyclerListView.setNestedScrollingEnabled(false);
        mTxtNoData = (KaHOTextView) rootView.findViewById(R.id.nodata);
        // The title view is found by the support library's title id, so the layout must use that
        // id.
        mTxtTitle = (KaHOTextView) rootView.findViewById(android.support.v4.R.id.title);
        // Starts empty so the array is never null before the response replaces it.
        mConcernArray = new JSONArray();


        // Every row opens the same screen regardless of position, and long presses do nothing.
        mRecyclerListView.addOnItemTouchListener(new RecyclerTouchListener(mContext, mRecyclerListView,
                new KaHOIRecyclerViewItemClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        Intent intent = new Intent(mContext, KaHOConcernActivity.class);

                        intent.putExtra("navigationID", 0);

                        startActivity(intent);
                    }

                    @Override
                    public void onLongClick(View view, int position) {

                    }
                }));
        // The fetch runs each time the view is created, so the count is reloaded on return to this
        // fragment.
        getConcernInfo();

        return rootView;
    }

    private void getConcernInfo() {
        try {
            mPBar.setVisibility(View.VISIBLE);
            // The request carries no parameters.
            HashMap<String, String> postDataParams = new HashMap<String, String>();

            KaHObDashboard dashboardman = KaHObDashboard.getKaHObDashboardInstance(mContext);
            dashboardman.getConcernCountInfo(postDataParams, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object responseObj) {
                    try {
                        mPBar.setVisibility(View.GONE);
                        JSONObject jsonObject = (JSONObject) responseObj;
                        String strMsg = jsonObject.getString("msg");
                        String strCode = jsonObject.getString("code");
                        String strCusMsg = jsonObject.getString("cusmsg");
                        // Both msg "Success" and code "SUC001" must match. For example, an array
                        // of 2 entries gives the title "You have 2 Concern Shares".
                        if (strMsg.equals("Success") && strCode.equals("SUC001")) {

                            mConcernArray =jsonObject.getJSONArray("GetDashboardConcernShareCount");
                            mTxtTitle.setText("You have "+mConcernArray.length() + " Concern Shares");
                            showData();

                        } else {
                            mRecyclerListView.setVisibility(View.GONE);
                            mTxtTitle.setVisibility(View.GONE);
                            mTxtNoData.setVisibility(View.VISIBLE);
                            mTxtNoData.setText(strCusMsg);
                        }

                    } catch (JSONException e) {
                        // A missing key, or a GetDashboardConcernShareCount value that is not an
                        // array, lands here and gives the same empty state as a failed response,
                        // but with the internal error text in place of cusmsg.
                        e.printStackTrace();
                        mRecyclerListView.setVisibility(View.GONE);
                        mTxtTitle.setVisibility(View.GONE);
                        mTxtNoData.setVisibility(View.VISIBLE);
                        mTxtNoData.setText(R.string.internal_error);
                    }

                }
            });
        } catch (Exception e) {
            // Only failures while setting up the request reach here; the bar is hidden so it does
            // not spin forever.
            e.printStackTrace();
            mPBar.setVisibility(View.GONE);
        }
    }

    /**
     * A new adapter is created on each call, and the list layout is set through LayoutUtility
     * before the adapter is attached; exceptions here are dropped.
     */
    private void showData() {
        try {
            mAdapter = new KaHODashboardConcernCountFragmentAdapter();
            LayoutUtility.setRecyclerListView(mRecyclerListView, mContext, false);

            mRecyclerListView.setAdapter(mAdapter);
        } catch (Exception ex) {

        }
    }

    public class KaHODashboardConcernCountFragmentAdapter extends RecyclerView.Adapter<KaHODashboardConcernCountFragmentAdapter.MyViewHolder> {

        @Override
        public KaHODashboardConcernCountFragmentAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_dashboard_concern_count_list, parent, false);

            return new KaHODashboardConcernCountFragmentAdapter.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            try {
                // Each row shows the "Concern" field. An entry without it shows an empty
                // title.
                holder.strTitle = mConcernArray.getJSONObject(position).getString("Concern");
                holder.txtTitle.setText(holder.strTitle);

            } catch (Exception ex) {
                // Clearing both fields stops a recycled holder from showing the previous row's
                // concern.
                holder.strTitle = "";
                holder.txtTitle.setText("");
            }
        }

        @Override
        public int getItemCount() {
            // The row count follows the array length, read again on each call.
            return mConcernArray.length();

        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public String strTitle, strCreatedBy;
            public KaHOTextView txtTitle;


            public MyViewHolder(View view) {
                super(view);
                txtTitle = (KaHOTextView) view.findViewById(R.id.txtTitle);
            }

        }
    }
}
