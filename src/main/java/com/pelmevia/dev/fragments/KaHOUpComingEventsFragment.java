/*
 * Shows a list of upcoming events fetched through KaHObCalendar and lets the user move from it to
 * the calendar screen. onCreateView binds the views, attaches an adapter over an empty JSONArray
 * and a row-tap listener, then starts the request in getUpcomingEventsList. The response callback
 * hides the progress bar; on "Success" it replaces mEventsArr and hands it to the adapter through
 * showList, otherwise it shows the server's custom message in the no-data text. onActivityResult
 * reloads the list when request code 120 returns RESULT_OK, the same code redirect uses when it
 * opens the engagement detail screen.
 */
package com.pelmevia.dev.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.KaHOCalendarActivity;
import com.pelmevia.dev.activities.KaHOParentEngagementDetailActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.customclasses.RecyclerTouchListener;
import com.pelmevia.dev.helpers.DateUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOIRecyclerViewItemClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObCalendar;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KaHOUpComingEventsFragment extends KaHOFragment {

    private RecyclerView mRecyclerView;
    private UpcomingEvents mAdapter;
    private ProgressBar mPBar;
    /**
     * Current event rows; each successful response replaces this reference outright, so the
     * adapter only sees the new array after setData is called with it.
     */
    private JSONArray mEventsArr;
    private String mStrUserCode, mStrPageNum, mStrISCompleted;
    private KaHOTextView mTxtNoData;


    /**
     * Called to create the content view for this Fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_upcoming_events, container,
                false);

        try {

            mPBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            mTxtNoData = (KaHOTextView) view
                    .findViewById(R.id.txtNoData);

            mRecyclerView = (RecyclerView) view.findViewById(R.id.list);

            // Starting with an empty array gives the adapter a zero item count until the response
            // arrives, instead of a null it would fail on.
            mEventsArr = new JSONArray();

            mStrUserCode = KaHOAppController.getUserCode();

            mAdapter = new UpcomingEvents(mEventsArr);

            LayoutUtility.setRecyclerListView(mRecyclerView, mContext);
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.setNestedScrollingEnabled(false);


            // Every row tap opens the calendar with navigationID 0; the tapped position is not
            // used.
            mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(
                    getActivity(), mRecyclerView,
                    new KaHOIRecyclerViewItemClickListener() {
                        @Override
                        public void onClick(View view, int position) {
                            // Open the calendar screen
                            try {

                                Intent intent = new Intent(mContext,
                                        KaHOCalendarActivity.class);
                                intent.putExtra("navigationID", 0);
                                startActivity(intent);
                            } catch (Exception e) {
                                e.getStackTrace();
                            }

                        }

                        @Override
                        public void onLongClick(View view, int position) {

                        }
                    }));

            // The request is started last because its callback and setup touch mPBar and
            // mTxtNoData, which must already be bound above.
            getUpcomingEventsList();


        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }


    private void redirect(int pos) {

        JSONObject selectedObject;
        try {
            // Throws JSONException when pos is outside the array or the entry is not an object, so
            // no screen is opened in that case.
            selectedObject = mEventsArr.getJSONObject(pos);

            // put changes the object held inside mEventsArr itself, so the flag stays on that row
            // until the list is reloaded.
            selectedObject.put("IsCompleted", "0");

            Intent intent = new Intent(
                    getActivity(), KaHOParentEngagementDetailActivity.class);
            /** Passing engagement object to detail screen **/
            intent.putExtra("engagementObject", selectedObject.toString());
            // Request code 120 is the one onActivityResult checks, so coming back with RESULT_OK
            // triggers a fresh load of the list.
            startActivityForResult(intent, 120);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.setActivityTag(getActivity().getLocalClassName());
        // Any other request code, or a cancelled result, leaves the current list unchanged.
        if (requestCode == 120
                && resultCode == Activity.RESULT_OK) {

            getUpcomingEventsList();
        }
    }

    public void getUpcomingEventsList() {

        try {
            // Each load starts from the loading state: spinner shown and any earlier no-data
            // message hidden.
            mPBar.setVisibility(View.VISIBLE);
            mTxtNoData.setVisibility(View.GONE);
            // The request is sent with an empty parameter map.
            HashMap<String, String> params = new HashMap<String, String>();

            // Request the upcoming events data
            KaHObCalendar.getKaHObCalendarInstance(mContext)
                    .getUpcomingEvents(params, mContext,
                            new KaHOViewInterface() {

                                @Override
                                public void viewHandler(Object viewResponse) {

                                    try {
                                        // Hiding progress view
                                        mPBar.setVisibility(View.GONE);

                                        JSONObject response = (JSONObject) viewResponse;
                                        // Both keys are read before msg is checked, so a reply
                                        // missing either key falls into the catch below and shows
                                        // the internal error text even when msg would be
                                        // "Success".
                                        String msg = response.getString("msg");
                                        String cusmsg = response
                                                .getString("cusmsg");
                                        // Only an exact, case-sensitive "Success" counts; on any
                                        // other value the adapter keeps whatever rows it showed
                                        // before.
                                        if (msg.equals("Success")) {

                                            // The new array is not yet visible to the adapter,
                                            // which still holds the old reference until showList
                                            // runs.
                                            mEventsArr = response.getJSONArray("GetUpComingEvents");

                                            showList();
                                        } else {

                                            mTxtNoData.setVisibility(View.VISIBLE);
                                            mTxtNoData.setText(cusmsg);

                                        }

                                    } catch (Exception e) {
                                        // Parsing failures and wrong response types end here and
                                        // replace the list area's message with the internal error
                                        // string.
                                        e.printStackTrace();
                                        mTxtNoData.setVisibility(View.VISIBLE);
                                        mTxtNoData.setText(R.string.internal_error);
                                    }
                                }

                            });


        } catch (Exception e) {
            // Covers failures while starting the request; errors in the reply itself are handled
            // inside the callback.
            e.printStackTrace();
            // Hiding progress view
            mPBar.setVisibility(View.GONE);
        }
    }


    // Show List
    private void showList() {
        try {

            // The array must be set before notifyDataSetChanged so the redraw reads counts and
            // rows from the new data.
            mAdapter.setData(mEventsArr);
            mAdapter.notifyDataSetChanged();


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Row positions map directly to indices in the JSONArray it holds; the array is stored as
     * given, not copied.
     */
    public class UpcomingEvents extends
            RecyclerView.Adapter<UpcomingEvents.ViewHolder> {

        public JSONArray mJSONArr;

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ProgressBar pBar;

            public KaHOTextView txtTitle;
            public KaHOTextView txtDate;

            public ViewHolder(View view) {
                super(view);

                txtTitle = (KaHOTextView) view
                        .findViewById(R.id.text);
                txtDate = (KaHOTextView) view
                        .findViewById(R.id.date);

            }

        }

        /*
         * Constructor to get data set
         */

        public UpcomingEvents(JSONArray jsonArr) {
            mJSONArr = jsonArr;
        }

        public void setData(JSONArray jsonArr) {
            mJSONArr = jsonArr;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public UpcomingEvents.ViewHolder onCreateViewHolder(
                ViewGroup parent, int viewType) {
            // create a new view

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_upcoming_events, parent,
                            false);

            UpcomingEvents.ViewHolder vh = new UpcomingEvents.ViewHolder(
                    itemView);
            return vh;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {

            try {


                // Row n shows the object at index n of the current array.
                JSONObject engObject = mJSONArr.getJSONObject(position);


                // getString throws when the key is missing, which skips the rest of the binding
                // for that row.
                String title = engObject
                        .getString("Event_Short_Description");

                ValidateUtility.checkDescIsEmpty(holder.txtTitle,
                        title);


                // Start_Date is read as day/month/year with a four-digit year and shown as the day
                // followed by the short month name.
                holder.txtDate.setText(DateUtility.changeDateFormat(
                        engObject.getString("Start_Date"),
                        "dd/MM/yyyy", "dd MMM"));


            } catch (Exception e) {
                e.printStackTrace();
            }


        }


        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {

            // Reflects whichever array was passed last through the constructor or setData; the
            // initial empty array yields no rows.
            return mJSONArr.length();

        }


    }
}
