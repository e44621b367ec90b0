package com.pelmevia.dev.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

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

/**
 * <h1>KaHODashboardHomeworkFragment Class</h1>
 * <p>
 * This class is used to represents the Dashboard Home work update of the  'KaHO' application.
 * It represents as active fragment when homework updates view is called.
 *
 */

public class KaHODashboardHomeworkFragment extends KaHOFragment {

    private KaHODashboardHomeworkFragmentAdapter mAdapter;
    private ProgressBar mPBar;
    private RecyclerView mRecyclerListView;
    private KaHOTextView mTxtTitle, mTxtNoData;

    private JSONArray mHwArray;

    @Override
    public void onAttach(Context context) {
        // The cast throws ClassCastException unless the host activity implements
        // KaHOIFragmentItemClickListener, so this fragment can only be attached to such an
        // activity.
        mListener = (KaHOIFragmentItemClickListener) context;
        super.onAttach(context);
    }

    /**
     * Called to do initial creation of a fragment to show UI.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate
     * @param container          If non-null, this is the parent view that the fragment's
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     * @return It can return the views that represents the UI of the fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kaho_dashboard_home_work, container, false);

        //Assigning views to java variables
        mRecyclerListView = (RecyclerView) view.findViewById(R.id.hwUpdateList);
        mPBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        // Nested scrolling is turned off so the list does not dispatch nested scroll events to a
        // scrolling parent.
        mRecyclerListView.setNestedScrollingEnabled(false);
        mTxtTitle = (KaHOTextView) view.findViewById(android.support.v4.R.id.title);
        mTxtNoData = (KaHOTextView) view.findViewById(R.id.nodata);

        //Creating instance for JSON arrays
        mHwArray = new JSONArray();

        mRecyclerListView.addOnItemTouchListener(new RecyclerTouchListener(mContext, mRecyclerListView, new KaHOIRecyclerViewItemClickListener() {
            @Override
            public void onClick(View view, final int position) {

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        getHomeWorkInfo();
        return view;
    }

    /**
     * Calling the web service to get Home work updates values from server
     * displays it to the view
     */
    private void getHomeWorkInfo() {
        try {
            // The spinner is shown before the request. It is hidden either first thing in the
            // callback or here in the catch if the request cannot be started.
            mPBar.setVisibility(View.VISIBLE);
            HashMap<String, String> params = new HashMap<String, String>();
            KaHObDashboard.getKaHObDashboardInstance(mContext).getHomeWorkInfo(params, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object response) {
                    try {
                        // The spinner is hidden before parsing, so it also disappears when a
                        // missing key makes parsing throw.
                        mPBar.setVisibility(View.GONE);
                        JSONObject dashboardHwObj = (JSONObject) response;
                        // getString throws JSONException if "msg", "code" or "cusmsg" is absent.
                        // That is caught below, which hides the list and title and shows the
                        // no-data view.
                        String msg = dashboardHwObj.getString("msg");
                        String code = dashboardHwObj.getString("code");
                        String cusmsg = dashboardHwObj.getString("cusmsg");
                        // Both values must match. Any other combination shows the server's cusmsg
                        // in the no-data view instead of the list.
                        if (msg.equals("Success") && code.equals("SUC001")) {
                            mHwArray = dashboardHwObj.getJSONArray("GetDashboardHWUpdate");

                            // The count covers every entry, e.g. 3 entries gives "You have 3
                            // Homework updates".
                            mTxtTitle.setText("You have " + mHwArray.length() + " Homework updates");
                            showData();
                        } else {
                            mRecyclerListView.setVisibility(View.GONE);
                            mTxtTitle.setVisibility(View.GONE);
                            mTxtNoData.setVisibility(View.VISIBLE);
                            mTxtNoData.setText(cusmsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mRecyclerListView.setVisibility(View.GONE);
                        mTxtTitle.setVisibility(View.GONE);
                        mTxtNoData.setVisibility(View.VISIBLE);
                        mTxtNoData.setText(R.string.internal_error);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            mPBar.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the home work fragment layout
     */
    private void showData() {
        try {
            // A new adapter is built on each successful response, and any exception while
            // attaching it is swallowed.
            mAdapter = new KaHODashboardHomeworkFragmentAdapter();
            LayoutUtility.setRecyclerListView(mRecyclerListView, mContext, false);
            mRecyclerListView.setAdapter(mAdapter);
        } catch (Exception e) {
        }
    }


    /*
        * This class is the adapter for the homework update list.
        * */
    public class KaHODashboardHomeworkFragmentAdapter extends RecyclerView.Adapter<KaHODashboardHomeworkFragmentAdapter.MyViewHolder> {

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public KaHOTextView txtTitle;
            public String strClass, strSection, strSub, strDesc;

            public MyViewHolder(View view) {
                super(view);
                txtTitle = (KaHOTextView) view.findViewById(R.id.txtTitle);
            }
        }


        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_dashboard_homework_list, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            try {
                JSONObject tmpJSon = mHwArray.getJSONObject(position);
                holder.strClass = tmpJSon.getString("Class_Name");
                holder.strSection = tmpJSon.getString("Section_Name");
                holder.strSub = tmpJSon.getString("Subject_Name");
                // A missing key aborts binding for this row, so its text is cleared.
                holder.strDesc = tmpJSon.getString("Remarks");

                // Class and section are joined with no separator, e.g. "8", "A", "Maths", "Read
                // ch.2" gives "8A  -  Maths      Read ch.2".
                holder.txtTitle.setText(holder.strClass + holder.strSection + "  -  " + holder.strSub + "      " + holder.strDesc);
            } catch (Exception e) {
                holder.txtTitle.setText("");
            }
        }


        @Override
        public int getItemCount() {
            // The count is read from whichever array mHwArray currently holds, so it follows the
            // latest response.
            return mHwArray.length();
        }
    }

}
