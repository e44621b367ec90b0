/*
 * Shows the instances of one selected feedback survey and lets the user open an instance or create
 * a new one. onCreateView finds the views and reads the survey JSON passed in the "FeedbackObject"
 * argument. It then requests the instance list for that survey and the logged-in user. The
 * asynchronous response either replaces the shared JSONArray and refreshes the adapter, or hides
 * the list and shows the server's message. Creating an instance starts an activity with request
 * code 101, and a RESULT_OK return for that code reloads the list. Tapping a row passes that row's
 * JSON, as a string, to the detail activity.
 */
package com.pelmevia.dev.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.KaHOFeedbackCreateInstanceActivity;
import com.pelmevia.dev.activities.KaHOFeedbackInstanceDetailTabActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.customclasses.RecyclerTouchListener;
import com.pelmevia.dev.helpers.DateUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOIRecyclerViewItemClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObFeedback;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaHOFeedbackInstanceListFragment extends KaHOFragment {
    private RecyclerView mRecyclerListView;
    private FeedbackListAdapter mAdapter;
    private ProgressBar mProgressbar;
    private String mStrUserCode;
    /**
     * Rows currently shown. Each successful response replaces this array, and the tap handler
     * reads it by position, so it must be the same array the adapter was last given.
     */
    private JSONArray mFeedbackListArr;
    private String mStrSurveyID;
    /**
     * Survey JSON read from the arguments; it is forwarded unchanged to the create activity, and
     * mStrSurveyID comes from its "Survey_ID" key.
     */
    private JSONObject mSelObj;
    private KaHOTextView mTxtNoData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback_instance_list, container, false);

        // If setup fails, including missing arguments or bad JSON, the exception is caught here.
        // The view is still returned, but the list request is never sent because
        // getFeedbackInstanceList is skipped.
        try {
            initializeAllViews(view);
            getFeedbackInstanceList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Method to read the selected feedback from the fragment arguments
     *
     * @throws Exception
     */
    private void fetchIntentData() throws Exception {
        // The argument must hold a JSON object string that contains Survey_ID; otherwise the parse
        // or getString throws and setup stops in onCreateView's catch.
        String strObj = getArguments().getString("FeedbackObject");

        mSelObj = new JSONObject(strObj);
        mStrSurveyID = mSelObj.getString("Survey_ID");
        mStrUserCode = KaHOAppController.getLoggedInUserCode();
    }

    /**
     * Method to initialize all views and read the received arguments
     *
     * @param view View whose views need to be initialized
     * @throws Exception
     */
    private void initializeAllViews(View view) throws Exception {
        mProgressbar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mRecyclerListView = (RecyclerView) view.findViewById(R.id.feedbackInstanceList);
        mTxtNoData = (KaHOTextView) view.findViewById(R.id.txtNoData);
        // Arguments are read before the adapter is built, so a bad argument aborts before the list
        // is attached.
        fetchIntentData();
        // The adapter starts with an empty array, so getItemCount returns 0 until the first
        // response arrives.
        mFeedbackListArr = new JSONArray();
        mAdapter = new FeedbackListAdapter(mFeedbackListArr);
        LayoutUtility.setRecyclerListView(mRecyclerListView, mContext);
        mRecyclerListView.setAdapter(mAdapter);

        mRecyclerListView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), mRecyclerListView, new KaHOIRecyclerViewItemClickListener() {
            @Override
            public void onClick(View view, int position) {

                try {
                    // The position indexes mFeedbackListArr directly; it matches the visible rows
                    // because showList gives the adapter this same array. An out-of-range position
                    // throws and the tap is ignored.
                    JSONObject selectedObject = mFeedbackListArr.getJSONObject(position);
                    Intent intent = new Intent(mContext, KaHOFeedbackInstanceDetailTabActivity.class);
                    intent.putExtra("InstanceObject", selectedObject.toString());
                    startActivity(intent);
                } catch (Exception ex) {
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's create menu is never inflated.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.feedback_create_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        try {

            switch (item.getItemId()) {
                case R.id.btnCreate:
                    Intent intent = new Intent(getActivity(), KaHOFeedbackCreateInstanceActivity.class);
                    intent.putExtra("FeedbackObject", mSelObj.toString());
                    // Request code 101 is matched in onActivityResult so that a successful create
                    // refreshes the list.
                    startActivityForResult(intent, 101);
                    break;
                default:
                    break;
            }

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The activity tag is set for every result, before the request code is checked.
        super.setActivityTag(getActivity().getLocalClassName());

        // Cancelled returns and other request codes leave the current list as it is.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            getFeedbackInstanceList();
        }
    }

    /**
     * Method to download the feedback instance list from server
     */
    public void getFeedbackInstanceList() {

        try {
            // The list and the empty-state text are hidden while loading, so only the spinner
            // shows until viewHandler runs.
            mRecyclerListView.setVisibility(View.GONE);
            mProgressbar.setVisibility(View.VISIBLE);
            mTxtNoData.setVisibility(View.GONE);
            // Preparing parameter list
            HashMap<String, String> params = new HashMap<>();
            params.put("Survey_ID", mStrSurveyID);
            params.put("userCode", mStrUserCode);

            // The request is asynchronous; the callback below runs later, and on a normal path it
            // is the only place the spinner is hidden.
            KaHObFeedback.getKaHOBFeedbackInstance(mContext).getSurveyInstanceList(params, getActivity(), new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {

                    try {
                        mProgressbar.setVisibility(View.GONE);
                        JSONObject jsonResponse = (JSONObject) viewResponse;
                        // getString throws when a key is absent, so a response lacking msg, code
                        // or cusmsg ends in the catch below, with the spinner hidden and the list
                        // still hidden.
                        String msg = jsonResponse.getString("msg");
                        jsonResponse.getString("code");
                        String cusmsg = jsonResponse.getString("cusmsg");

                        // Only the exact string "Success" counts as success; any other msg shows
                        // cusmsg in place of the list.
                        if (msg.equals("Success")) {
                            // The whole array is replaced, not appended to; showList then hands
                            // the new reference to the adapter.
                            mFeedbackListArr = jsonResponse.getJSONArray("GetSurveyInstanceList");
                            mRecyclerListView.setVisibility(View.VISIBLE);
                            mTxtNoData.setVisibility(View.GONE);
                            showList();
                        } else {
                            mRecyclerListView.setVisibility(View.GONE);
                            mTxtNoData.setText(cusmsg);
                            mTxtNoData.setVisibility(View.VISIBLE);
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            // This catch runs only when building or sending the request fails; the spinner is
            // hidden but no message is shown.
            mProgressbar.setVisibility(View.GONE);
        }
    }

    /**
     * Method to display the dynamic list to user
     */
    public void showList() {
        try {
            // setData swaps the adapter's reference, and notifyDataSetChanged makes the
            // RecyclerView rebind every row from it.
            mAdapter.setData(mFeedbackListArr);
            mAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * recycler view adapter class that displays feedback instance list
     */
    public class FeedbackListAdapter extends RecyclerView.Adapter<FeedbackListAdapter.ViewHolder> {

        /**
         * Same reference the fragment passed in, replaced by setData rather than filled in place.
         */
        private JSONArray mJSONArr;

        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a view holder
        public class ViewHolder extends RecyclerView.ViewHolder {
            public KaHOTextView txtTitle;
            public ProgressBar pBar;
            public KaHOTextView txtCnt;
            public KaHOTextView txtDate;

            public ViewHolder(View view) {
                super(view);
                txtTitle = (KaHOTextView) view.findViewById(R.id.txtTitle);
                txtCnt = (KaHOTextView) view.findViewById(R.id.txtCnt);
                txtDate = (KaHOTextView) view.findViewById(R.id.date);
                pBar = (ProgressBar) view.findViewById(R.id.progressBar);
            }
        }

        // Constructor
        public FeedbackListAdapter(JSONArray jsonArray) {
            mJSONArr = jsonArray;
        }

        // Replace the data set shown by the adapter
        public void setData(JSONArray jsonArray) {
            mJSONArr = jsonArray;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Create a new view
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_feedback_instance_list, parent, false);
            return new ViewHolder(view);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {

            try {

                // The recycled holder is cleared first, so a missing key leaves this row blank.
                holder.txtTitle.setText("");
                holder.txtCnt.setText("");
                holder.txtDate.setText("");
                JSONObject feedbackObj = mJSONArr.getJSONObject(position);

                // A missing key throws and skips the rest of this row, and any field not yet set
                // stays blank from the clearing above.
                String title = feedbackObj.getString("Title");
                String pushCnt = feedbackObj.getString("Pushed");
                String takenCnt = feedbackObj.getString("Taken");
                // The count shows taken over pushed; for example, Taken "3" and Pushed "10" give
                // "3/10".
                String cnt = takenCnt + "/" + pushCnt;
                String date = feedbackObj.getString("Created_On");

                ValidateUtility.checkEmptyString(holder.txtTitle, title);
                ValidateUtility.checkEmptyString(holder.txtCnt, cnt);
                // Created_On is expected as day/month/year and is shown as the day plus the
                // abbreviated month name.
                holder.txtDate.setText(DateUtility.changeDateFormat(date, "dd/MM/yyyy", "dd MMM"));

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Return the size of your data set (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // The count comes from the current array, so it is 0 before the first successful
            // response.
            return mJSONArr.length();
        }
    }
}
