package com.pelmevia.dev.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RatingBar;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.KaHOStudentMCQDetailTabsActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.customclasses.RecyclerTouchListener;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOIRecyclerViewItemClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObMCQ;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the subjects of the selected student for which MCQs exist,
 * with the completed count and rating of each.
 */
public class KaHOStudentMCQListFragment extends KaHOFragment {

    private RecyclerView mRecyclerListView;
    private KaHOMCQListAdapter mAdapter;
    private ProgressBar mProgressbar;
    private String mStrStudentCode;
    private KaHOMCQListAdapter.ViewHolder mHolder;
    /**
     * Replaced wholesale on a successful response. The click handler indexes this array by row
     * position, so it must stay the same array the adapter shows.
     */
    private JSONArray mMCQArr;
    private KaHOTextView mTxtNoData;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    /**
     * Draw the view according to the XML resource for the fragment.
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return view
     */
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_student_mcq_list,
                container, false);

        try {

            mRecyclerListView = (RecyclerView) view.findViewById(R.id.studentMcqList);

            mProgressbar = (ProgressBar) view.findViewById(R.id.progress_bar);

            mTxtNoData = (KaHOTextView) view.findViewById(R.id.txtNoData);

            /**
             * Call the initializeView method to initialize the local
             * variables.
             */
            initializeView();

            /**
             * Create the instance of adapter and set it to the recycler view.
             */
            mAdapter = new KaHOMCQListAdapter(mMCQArr);

            /**
             * Set the recycler view list and pass current
             * context.
             */
            LayoutUtility.setRecyclerListView(mRecyclerListView, mContext);
            mRecyclerListView.setAdapter(mAdapter);

            /**
             * Fetch the MCQ list of the selected student
             * grouped by subject.
             */
            getMCQListForStudentBySubject();

            // A tap opens the detail tabs for the row's JSON object. A bad position or JSON error
            // is swallowed, so the tap does nothing.
            mRecyclerListView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(),
                    mRecyclerListView, new KaHOIRecyclerViewItemClickListener() {

                @Override
                public void onClick(View view, int position) {


                    try {

                        JSONObject selectedObject = mMCQArr.getJSONObject(position);

                        Intent intent = new Intent(mContext, KaHOStudentMCQDetailTabsActivity.class);
                        // Passed as a string because an Intent extra cannot hold a JSONObject. The
                        // receiver must parse the "mcqObject" extra back.
                        intent.putExtra("mcqObject", selectedObject.toString());
                        startActivity(intent);

                    } catch (Exception e) {

                    }


                }

                @Override
                public void onLongClick(View view, int position) {


                }
            }));

        } catch (Exception e) {

            e.printStackTrace();

        }

        // Return the view.
        return view;

    }

    /**
     * Method to initialize the local variables used
     * for the whole class.
     */
    private void initializeView() {

        // Read once when the view is created and sent as Student_Code. A later change of selected
        // kid is not picked up until the view is rebuilt.
        mStrStudentCode = KaHOAppController.getSelectedKidCode();

        // Must be non-null before the adapter is built, because getItemCount calls length() on it.
        // An empty array gives an empty list until the response arrives.
        mMCQArr = new JSONArray();

        // Only the progress bar shows until the response handler switches to either the list or
        // the no-data text.
        mProgressbar.setVisibility(View.VISIBLE);
        mRecyclerListView.setVisibility(View.GONE);
        mTxtNoData.setVisibility(View.GONE);

    }

    /**
     * Fetches the MCQ list of the selected student
     * grouped by subject.
     */
    public void getMCQListForStudentBySubject() {

        try {

            HashMap<String, String> params = new HashMap<>();
            params.put("Student_Code", mStrStudentCode);
            KaHObMCQ.getKaHObMCQ(mContext).getMCQListForStudentBySubject(params, getActivity(),
                    new KaHOViewInterface() {
                        @Override
                        public void viewHandler(Object viewResponse) {

                            try {

                                // Hidden before parsing, so it also goes away when the response is
                                // a failure.
                                mProgressbar.setVisibility(View.GONE);

                                JSONObject jsonResponse = (JSONObject) viewResponse;

                                // Both keys are required. If either is missing, getString throws,
                                // and neither the list nor the message is shown.
                                String msg = jsonResponse.getString("msg");
                                String cusmsg = jsonResponse.getString("cusmsg");

                                // Only the exact text "Success" counts. Any other value shows the
                                // server's cusmsg instead.
                                if (msg.equals("Success")) {


                                    /**
                                     * If the data array is Successful, then will make
                                     * that local variable visible and call the
                                     * showList() function.
                                     */
                                    mRecyclerListView.setVisibility(View.VISIBLE);
                                    mMCQArr = jsonResponse.getJSONArray("GetMCQListForStudentBySubject");
                                    // Needed because the adapter keeps its own reference to the
                                    // old array. Reassigning mMCQArr alone does not change what it
                                    // shows.
                                    showList();

                                } else {

                                    /**
                                     * Hide the list and show the message
                                     * returned by the server.
                                     */
                                    mRecyclerListView.setVisibility(View.GONE);
                                    mTxtNoData.setText(cusmsg);
                                    mTxtNoData.setVisibility(View.VISIBLE);

                                }

                            } catch (Exception e) {

                                e.printStackTrace();

                            }

                        }
                    });

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    /**
     * Passes the current MCQ array to the adapter
     * and refreshes the list.
     */
    public void showList() {

        try {

            /**
             * Set the dynamically created recycler view with
             * class to its adapter.
             */
            mAdapter.setData(mMCQArr);
            // A full refresh, since the whole array is replaced rather than single rows.
            mAdapter.notifyDataSetChanged();

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    /**
     * Each row reads Subject_Name, Total_Completed and Rating_Percentage from one element of the
     * array.
     */
    public class KaHOMCQListAdapter extends RecyclerView.Adapter<KaHOMCQListAdapter.ViewHolder> {

        public class ViewHolder extends RecyclerView.ViewHolder {

            // TextView or Custom TextView
            public KaHOTextView txtTitle;
            public KaHOTextView txtCount;

            // RatingBar
            public RatingBar ratingBar;

            public ViewHolder(View v) {

                super(v);

                // Get layout view elements.
                txtTitle = (KaHOTextView) v.findViewById(R.id.txtTitle);
                ratingBar = (RatingBar) v.findViewById(R.id.rating);
                txtCount = (KaHOTextView) v.findViewById(R.id.txtCount);

            }

        }

        // JSONArray Variable
        public JSONArray mJSONArr;

        /**
         * Default constructor, which accepts JSONArray as argument.
         * JSONArray instance is assigned to the JSONArray variable.
         */
        public KaHOMCQListAdapter(JSONArray jsonArray) {

            mJSONArr = jsonArray;

        }

        /**
         * Sets the data to existing JSONArray variable.
         */
        public void setData(JSONArray jsonArray) {

            mJSONArr = jsonArray;

        }

        // Create new views (invoked by the layout manager)
        @Override
        public KaHOMCQListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                int viewType) {

            // create a new view
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.template_student_mcq_list, parent, false);

            ViewHolder vh = new ViewHolder(v);
            return vh;

        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(KaHOMCQListAdapter.ViewHolder holder,
                                     int position) {

            try {

                // Any missing key or parse error below is caught. The row then keeps whatever the
                // recycled holder showed for the fields not yet set.
                JSONObject mcqObject = mJSONArr.getJSONObject(position);
                holder.txtTitle.setText(mcqObject.getString("Subject_Name"));

                String cnt = mcqObject.getString("Total_Completed");
                String ratingPer = mcqObject.getString("Rating_Percentage");
                ValidateUtility.checkEmptyStringWithHTML(holder.txtCount, cnt);

                // A non-numeric percentage throws here, so the rating bar is not updated for this
                // row.
                float ratingNum = Float.parseFloat(ratingPer);
                float actualNum = convertToFloat(ratingNum);

                holder.ratingBar.setRating(actualNum);

            } catch (Exception e) {

                e.printStackTrace();

            }

        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {

            // mJSONArr must never be null. It starts as the empty array from initializeView.
            return mJSONArr.length();

        }

    }

    /**
     * Converts a percentage to a value on a five-star rating bar.
     *
     * @param num percentage
     * @return value of continuous  rating bar.
     */
    private float convertToFloat(Float num) {

        // Maps a 0–100 percentage to a 0–5 star value: 80 gives 4.0 and 50 gives 2.5.
        float fNum = (num * 5) / 100;
        return fNum;

    }

}
