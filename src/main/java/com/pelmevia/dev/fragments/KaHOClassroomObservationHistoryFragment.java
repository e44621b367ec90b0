package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.DateUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.ValidateUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists classroom observation comments. They arrive as a JSON array string in the
 * "commentsHistoryObject" argument.
 */
public class KaHOClassroomObservationHistoryFragment extends KaHOFragment {
    private RecyclerView mHistoryView;
    private JSONArray mCommentsHistoryArr;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_classroom_observation_history_list, container, false);

        mCommentsHistoryArr = new JSONArray();
        CommentsHistoryAdapter mCommentsHistoryAdapter;

        // Without arguments the RecyclerView gets no adapter and stays empty.
        Bundle bundle = getArguments();
        if (bundle != null) {
            try {
                /**
                 * Show Comments History
                 */
                mHistoryView = (RecyclerView) view.findViewById(R.id.historyList);

                // The argument must parse as a JSON array. On JSONException no adapter is
                // attached.
                mCommentsHistoryArr = new JSONArray(bundle.getString("commentsHistoryObject"));
                mCommentsHistoryAdapter = new CommentsHistoryAdapter(mCommentsHistoryArr);

                LayoutUtility.setRecyclerListView(mHistoryView, mContext);
                mHistoryView.setAdapter(mCommentsHistoryAdapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return view;
    }

    /**
     * The adapter reads mJSONArr directly and keeps no copy of its own.
     */
    public class CommentsHistoryAdapter extends RecyclerView.Adapter<CommentsHistoryAdapter.ViewHolder> {
        public JSONArray mJSONArr;

        // Holds the views of one comment entry
        public class ViewHolder extends RecyclerView.ViewHolder {
            public KaHOTextView txtName;
            public KaHOTextView txtDesc;
            public KaHOTextView txtDate;

            public ViewHolder(View view) {
                super(view);
                txtName = (KaHOTextView) view.findViewById(R.id.txtName);
                txtDesc = (KaHOTextView) view.findViewById(R.id.txtDesc);
                txtDate = (KaHOTextView) view.findViewById(R.id.txtDate);
            }
        }


        /**
         * Provide a suitable constructor
         * @param jsonArray Json Array
         */
        public CommentsHistoryAdapter(JSONArray jsonArray) {
            mJSONArr = jsonArray;
        }


        // Create new views (invoked by the layout manager)
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_classroom_observation_history, parent, false);
            ViewHolder vh = new ViewHolder(itemView);
            return vh;
        }


        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // A missing key stops binding at that field; the row's fields are cleared first so
            // later fields stay empty instead of showing the recycled holder's text.
            holder.txtName.setText("");
            holder.txtDate.setText("");
            holder.txtDesc.setText("");
            try {
                JSONObject obj = mJSONArr.getJSONObject(position);
                ValidateUtility.checkDescIsEmpty(holder.txtName, obj.getString("Comment_By_Name"));
                // Dates arrive as dd/MM/yyyy and are shown as MMM dd without the year, e.g. day 5
                // of month 3 becomes "Mar 05".
                ValidateUtility.checkDescIsEmpty(holder.txtDate, DateUtility.changeDateFormat(obj.getString("Comment_Date"), "dd/MM/yyyy", "MMM dd"));
                ValidateUtility.checkDescIsEmpty(holder.txtDesc, obj.getString("Comments"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // The row count always follows the current array length.
            return mJSONArr.length();
        }

    }
}
