/*
 * Shows one completed task, passed as a JSON string in the "taskObject" argument. onCreateView
 * sets up the toolbar and view references, then showTask copies the fields into text views and
 * attaches two child fragments: a tag view when tags exist and a history list keyed by Ticket_ID.
 * Each child is added only when no fragment with its tag is already present, so a re-created
 * screen does not stack duplicates. The toolbar's back arrow reports "false" to mListener.
 */
package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.ValidateUtility;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaHOCompletedTaskDetailFragment extends KaHOFragment {
    /**
     * Child fragment manager, stored only when the history fragment is added.
     */
    FragmentManager mFragmentManager;
    private KaHOTextView mTxtTitle, mTxtPriority, mTxtDueDate, mTxtAssignedTo, mTxtAssignedBy, mTxtDescription;

    private LinearLayout mTicketHistoryLayout;
    private RecyclerView mHistoryListView;

    private JSONObject mTaskObject;
    private JSONArray mTicketHistory;

    private Toolbar mToolbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_task_completed_detail, container, false);

        // All setup sits in a try whose catch logs the error. Missing arguments or bad JSON leave
        // the screen partly filled, and the view is still returned.
        try {
            mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
            // Sets up the toolbar titled "Task" through the base class before the back handler is
            // attached.
            super.setActionBarWithActions(mToolbar, "Task");
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack("false");
                }
            });

            /**
             * Get Data from bundle
             */
            Bundle bundle = getArguments();
            String objTask = bundle.getString("taskObject");

            // A null or empty task string skips all view lookups and showTask, so the screen keeps
            // its layout defaults.
            if (objTask != null) {
                if (!objTask.equals("")) {
                    mTaskObject = new JSONObject(objTask);
                    /**
                     * Reference for view objects
                     */
                    mTxtTitle = (KaHOTextView) view.findViewById(R.id.txtTitle);
                    mTxtPriority = (KaHOTextView) view.findViewById(R.id.txtPriority);
                    mTxtDueDate = (KaHOTextView) view.findViewById(R.id.txtDueDate);
                    mTxtAssignedTo = (KaHOTextView) view.findViewById(R.id.txtAssignedTo);
                    mTxtAssignedBy = (KaHOTextView) view.findViewById(R.id.txtAssignedBy);
                    mTxtDescription = (KaHOTextView) view.findViewById(R.id.txtDescription);

                    mTicketHistoryLayout = (LinearLayout) view.findViewById(R.id.historyLayout);
                    mHistoryListView = (RecyclerView) view.findViewById(R.id.historyList);

                    // showTask needs mTaskObject and every text view reference set above, so it
                    // runs last.
                    showTask();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * method to show task detail
     */
    private void showTask() {
        try {
            // optString returns "" for a missing key, so these lines do not throw; each value goes
            // through checkDescIsEmpty before reaching its view.
            ValidateUtility.checkDescIsEmpty(mTxtTitle, mTaskObject.optString("Title"));
            ValidateUtility.checkDescIsEmpty(mTxtPriority, mTaskObject.optString("Priority_Description"));
            ValidateUtility.checkDescIsEmpty(mTxtDueDate, mTaskObject.optString("Finish_By"));
            ValidateUtility.checkDescIsEmpty(mTxtAssignedBy, mTaskObject.optString("Created_By_Name"));
            ValidateUtility.checkDescIsEmpty(mTxtAssignedTo, mTaskObject.optString("Assigned_To_Name"));
            ValidateUtility.checkDescIsEmpty(mTxtDescription, mTaskObject.optString("Description"));

            String tags = mTaskObject.optString("Tags");
            // A JSON null comes back from optString as the text "null", so that value is treated
            // the same as no tags.
            if (!tags.equals("") && !tags.equals("null")
                    && getChildFragmentManager().findFragmentByTag("viewTagFragment") == null) {
                Bundle vBundle = new Bundle();
                vBundle.putString("Selected_Tags", tags);
                KaHOViewTagFragment mTagFragment = new KaHOViewTagFragment();
                mTagFragment.setArguments(vBundle);
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                // The tag fragment receives the raw Tags string as Selected_Tags and is placed in
                // tagsFrameLayout.
                transaction.add(R.id.tagsFrameLayout, mTagFragment, "viewTagFragment");
                transaction.commit();
            }

            // History is added only after every field above has been read. A missing key reads as
            // empty text; any other error skips the tags and the history and is logged.
            if (getChildFragmentManager().findFragmentByTag("taskHistoryTag") == null) {
                showTaskHistory();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * method to show task history
     */
    private void showTaskHistory() {
        try {
            KaHOTaskHistoryFragment historyFragment = new KaHOTaskHistoryFragment();
            Bundle bundle = new Bundle();
            // Unlike the optString calls in showTask, getString throws when Ticket_ID is missing;
            // the catch then hides the progress dialog and no history is added.
            bundle.putString("TicketID", mTaskObject.getString("Ticket_ID"));
            historyFragment.setArguments(bundle);
            mFragmentManager = getChildFragmentManager();
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            // Added under the tag that showTask checks, which is what keeps the history from being
            // added twice.
            fragmentTransaction.add(R.id.historyFragment, historyFragment, "taskHistoryTag");
            fragmentTransaction.commit();
        } catch (Exception ex) {
            KaHOUtility.hideProgressDialog();
            ex.printStackTrace();
        }
    }

    /**
     * Passes the given data to the listener to go back
     */
    private void goBack(String data) {
        // mListener comes from the base class; the string is the only thing passed, and the
        // toolbar handler is the one caller, passing "false".
        mListener.OnItemClick(data);
    }


}
