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
 * <h1>KaHODashboardLessonPlanApprovalsFragment Class</h1>
 * <p>
 * This class is used to represents the Dashboard LessonPlanApprovals  of the  'KaHO' application.
 * It represents as active fragment when Lesson Plans Approvals view is called.
 *
 */

public class KaHODashboardLessonPlanApprovalsFragment extends KaHOFragment {

    private KaHODashboardLessonPlanApprovalsFragmentAdapter mAdapter;
    private ProgressBar mPBar;
    private RecyclerView mRecyclerListView;
    private KaHOTextView mTxtTitle, mTxtNoData;

    private JSONArray mlpApprovalArray;

    @Override
    public void onAttach(Context context) {
        // The cast throws ClassCastException unless the host activity implements
        // KaHOIFragmentItemClickListener.
        mListener = (KaHOIFragmentItemClickListener) context;
        super.onAttach(context);
    }

    /**
     * Perform initialization of all fragments and loaders.
     *
     * @param savedInstanceState If the fragment is being re-created from
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Called to do initial creation of a fragment to show UI.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate
     * @param container          If non-null, this is the parent view that the fragment's
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     * @return It can return the views which represents the UI of the fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kaho_dashboard_lp_approvals, container, false);

        //Assigning views to java variables
        mRecyclerListView = (RecyclerView) view.findViewById(R.id.lpApprovalsList);
        mPBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        // Nested scrolling is turned off so the list does not dispatch nested scroll events to a
        // scrolling parent.
        mRecyclerListView.setNestedScrollingEnabled(false);
        mTxtNoData = (KaHOTextView) view.findViewById(R.id.nodata);
        mTxtTitle = (KaHOTextView) view.findViewById(android.support.v4.R.id.title);

        //Creating instance for JSON arrays
        mlpApprovalArray = new JSONArray();

        mRecyclerListView.addOnItemTouchListener(new RecyclerTouchListener(mContext, mRecyclerListView, new KaHOIRecyclerViewItemClickListener() {
            @Override
            public void onClick(View view, final int position) {

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        getLpApprovalInfo();
        return view;
    }

    /**
     * Calling the web service to get Lesson Plan Approvals values from server
     * displays it to the view
     */
    private void getLpApprovalInfo() {
        try {
            // The spinner is hidden in the callback, or in the catch below if the request cannot
            // be started.
            mPBar.setVisibility(View.VISIBLE);
            HashMap<String, String> params = new HashMap<String, String>();
            KaHObDashboard.getKaHObDashboardInstance(mContext).getLPApprovalInfo(params, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object response) {
                    try {
                        // The spinner is hidden before any key is read, so a parse failure does
                        // not leave it spinning.
                        mPBar.setVisibility(View.GONE);
                        JSONObject dashboardLpAprObj = (JSONObject) response;

                        String msg = dashboardLpAprObj.getString("msg");
                        String code = dashboardLpAprObj.getString("code");
                        // optString is used here, so a missing cusmsg does not abort parsing. Only
                        // "msg" and "code" are required.
                        String cusmsg = dashboardLpAprObj.optString("cusmsg");
                        // Both the text "Success" and the code "SUC001" are required. Anything
                        // else hides the list and title and shows cusmsg.
                        if (msg.equals("Success") && code.equals("SUC001")) {
                            mlpApprovalArray = dashboardLpAprObj.getJSONArray("GetDashboardLPApprovals");
                            // The count is appended at the end, e.g. 2 entries gives "Approvals
                            // waiting for Lesson Plan  2".
                            mTxtTitle.setText("Approvals waiting for Lesson Plan  " + mlpApprovalArray.length());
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
     * Shows the lesson plan fragment layout
     */
    private void showData() {
        try {
            // A fresh adapter is attached per successful response. Exceptions here are swallowed,
            // so a failure leaves the list without an adapter.
            mAdapter = new KaHODashboardLessonPlanApprovalsFragmentAdapter();
            LayoutUtility.setRecyclerListView(mRecyclerListView, mContext, false);
            mRecyclerListView.setAdapter(mAdapter);
        } catch (Exception e) {
        }
    }

    /**
     * Binds one row per entry of mlpApprovalArray, showing teacher, class and subject in separate
     * views.
     */
    public class KaHODashboardLessonPlanApprovalsFragmentAdapter extends RecyclerView.Adapter<KaHODashboardLessonPlanApprovalsFragmentAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_dashboard_lp_approvals, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            try {
                // Each entry must carry Teacher_Name, Class_Name and Subject_Name. A missing key
                // clears all three texts for this row.
                JSONObject tmpJSon = mlpApprovalArray.getJSONObject(position);
                holder.strTeacher = tmpJSon.getString("Teacher_Name");
                holder.strClass = tmpJSon.getString("Class_Name");
                holder.strSubject = tmpJSon.getString("Subject_Name");


                holder.txtTeacherName.setText(holder.strTeacher);
                holder.txtClassName.setText(holder.strClass);
                holder.txtSubjectName.setText(holder.strSubject);
            } catch (Exception e) {
                holder.txtTeacherName.setText("");
                holder.txtClassName.setText("");
                holder.txtSubjectName.setText("");
            }
        }

        @Override
        public int getItemCount() {
            // The count follows the array currently held, so the empty initial array gives no
            // rows.
            return mlpApprovalArray.length();
        }

        /**
         * Holds the three text views looked up once per inflated row, plus the strings last bound
         * to it.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public KaHOTextView txtTeacherName,txtClassName,txtSubjectName;
            public String strTeacher, strClass, strSubject;

            public MyViewHolder(View view) {
                super(view);
                txtTeacherName = (KaHOTextView) view.findViewById(R.id.txtTeacherName);
                txtClassName = (KaHOTextView) view.findViewById(R.id.txtClassName);
                txtSubjectName = (KaHOTextView) view.findViewById(R.id.txtSubjectName);
            }
        }

    }
}
