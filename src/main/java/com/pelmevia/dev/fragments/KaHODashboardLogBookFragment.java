/*
 * Fetches the dashboard log book through KaHObDashboard, shows a count of pending diary checks,
 * and lists each teacher entry in a RecyclerView. Tapping a row opens KaHOTeacherDiaryActivity
 * with that entry as JSON. A flag from the first inner array of the response is stored in
 * isChecked. Both the adapter's binding and the click handler read it to choose their behaviour.
 * The network callback replaces the shared list array before showData attaches the adapter, and
 * the adapter reads that field each time it binds.
 */
package com.pelmevia.dev.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.KaHOTeacherDiaryActivity;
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
 * <h1>KaHODashboardLogBookFragment Class</h1>
 * <p>
 * This class is used to represents the Dashboard LogBook  of the  'KaHO' application.
 * It represents as active fragment when Log Book Approvals view is called.
 *
 */

public class KaHODashboardLogBookFragment extends KaHOFragment {

    private KaHODashboardLogBookAdapter mAdapter;
    private ProgressBar mPBar;
    /**
     * Holds Is_Logbook_Check parsed from the response. A value of 1 makes each row show the
     * status-icon layout, and any other value shows the comments layout. A value of 0 also makes a
     * click stamp the logged-in user's name and code onto the entry.
     */
    public int isChecked;
    private RecyclerView mRecyclerListView;
    private KaHOTextView mTxtTitle, mTxtNoData;

    /**
     * Set to an empty array in onCreateView, so getItemCount returns 0 until the response replaces
     * it with the second inner array of GetLogBookDetail.
     */
    private JSONArray mLogBookArray;

    @Override
    public void onAttach(Context context) {
        // The cast requires the host context to implement KaHOIFragmentItemClickListener; any
        // other host makes attaching throw ClassCastException.
        mListener = (KaHOIFragmentItemClickListener) context;
        super.onAttach(context);
    }

    /**
     * Perform initialization of all fragments and loaders.
     *
     * @param savedInstanceState If the fragment is being re-created from
     *                           a previous saved state, this is the state.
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
     * @return It can return the views that represents the UI of the fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kaho_dashboard_log_book, container, false);

        //Assigning views to java variables
        mRecyclerListView = (RecyclerView) view.findViewById(R.id.logBookList);
        mPBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mRecyclerListView.setNestedScrollingEnabled(false);
        mTxtNoData = (KaHOTextView) view.findViewById(R.id.nodata);
        mTxtTitle = (KaHOTextView) view.findViewById(android.support.v4.R.id.title);

        //Creating instance for JSON arrays
        mLogBookArray = new JSONArray();

        mRecyclerListView.addOnItemTouchListener(new RecyclerTouchListener(mContext, mRecyclerListView, new KaHOIRecyclerViewItemClickListener() {
            @Override
            public void onClick(View view, final int position) {
                try {
                    // The tapped position indexes mLogBookArray directly. The put calls below
                    // change that same entry object, so a later bind of this row reads the stamped
                    // Teacher_Name.
                    JSONObject jsonObject = mLogBookArray.getJSONObject(position);

                    if(isChecked == 0){
                        jsonObject.put("Teacher_Name",KaHOAppController.getLoggedInUserName());
                        jsonObject.put("Teacher_Code",KaHOAppController.getLoggedInUserCode());
                    }
                    Intent intent = new Intent(mContext, KaHOTeacherDiaryActivity.class);
                    // The activity receives the whole entry serialised to a string under "SelObj",
                    // together with navigationID 0.
                    intent.putExtra("SelObj", jsonObject.toString());
                    intent.putExtra("navigationID",0);
                    startActivity(intent);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        getLogBookInfo();
        return view;
    }

    /**
     * Calling the web service to get Log Book values from server
     * displays it to the view
     */
    private void getLogBookInfo() {
        try {
            mPBar.setVisibility(View.VISIBLE);
            HashMap<String, String> params = new HashMap<String, String>();
            KaHObDashboard.getKaHObDashboardInstance(mContext).getLogBookInfo(params, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object response) {
                    try {
                        mPBar.setVisibility(View.GONE);
                        JSONObject dashboardLogBookObj = (JSONObject) response;
                        String msg = dashboardLogBookObj.getString("msg");
                        String code = dashboardLogBookObj.getString("code");
                        // The default gives "no data" when cusmsg is absent. If cusmsg is present
                        // but empty, hideView substitutes the nodata resource string instead.
                        String cusmsg = dashboardLogBookObj.optString("cusmsg", "no data");
                        if (msg.equals("Success") && code.equals("SUC001")) {
                            JSONArray jsonArray = dashboardLogBookObj.getJSONArray("GetLogBookDetail");

                            // GetLogBookDetail must be an array of arrays. Index 0 holds an object
                            // whose Is_Logbook_Check string is parsed to an int, and index 1 holds
                            // the teacher entries. A missing element or key throws JSONException,
                            // which the handler below only logs.
                            isChecked = Integer.parseInt(jsonArray.getJSONArray(0).getJSONObject(0).getString("Is_Logbook_Check"));

                            mLogBookArray = jsonArray.getJSONArray(1);
                            if (mLogBookArray.length() != 0) {
                                int logCnt = 0;
                                // Counts only the entries whose Is_Checked is "0". For example,
                                // entries with "0", "1" and "0" give logCnt 2, while the list
                                // still shows all three rows.
                                for (int m = 0; m < mLogBookArray.length(); m++) {
                                    if (mLogBookArray.getJSONObject(m).getString("Is_Checked").equals("0")) {
                                        logCnt += 1;
                                    }
                                }

                                mTxtTitle.setText("You have  " + logCnt + "  Teachers Diary check pending");
                                showData();
                            } else {
                                // An empty entry list takes the same path as an unsuccessful
                                // response.
                                hideView(cusmsg);
                            }
                        } else {
                            hideView(cusmsg);
                        }
                    } catch (JSONException e) {
                        // JSON errors are only logged here. Unlike the other failure paths, the
                        // list and title stay visible and the no-data view is not shown, although
                        // the progress bar was already hidden above.
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Reached only if issuing the request throws; the progress bar is hidden so it does
            // not spin forever.
            mPBar.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the list and title with the no-data text. An empty cusmsg falls back to
     * R.string.nodata: "" shows the resource text, while "No entries" shows itself. getString
     * needs the fragment to be attached to work.
     */
    private void hideView(String cusmsg) {
        String strCusMsg;
        if (cusmsg.length() == 0) {
            strCusMsg = getString(R.string.nodata);
        } else {
            strCusMsg = cusmsg;
        }
        mRecyclerListView.setVisibility(View.GONE);
        mTxtTitle.setVisibility(View.GONE);
        mTxtNoData.setVisibility(View.VISIBLE);
        mTxtNoData.setText(strCusMsg);
    }

    /**
     * Builds a fresh adapter on each call and sets the list's layout through LayoutUtility before
     * attaching it. Any exception is swallowed, which leaves the list without an adapter.
     */
    private void showData() {
        try {
            mAdapter = new KaHODashboardLogBookAdapter();
            LayoutUtility.setRecyclerListView(mRecyclerListView, mContext, false);
            mRecyclerListView.setAdapter(mAdapter);
        } catch (Exception e) {
        }
    }

    /**
     * Holds no data of its own. It reads mLogBookArray and isChecked from the enclosing fragment
     * whenever a row is bound or counted.
     */
    public class KaHODashboardLogBookAdapter extends RecyclerView.Adapter<KaHODashboardLogBookAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_dashboard_log_book, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            try {
                // Teacher_Name, Is_Checked and Comments must all be present. A missing key skips
                // the rest of binding for this row, so it keeps whatever the recycled holder last
                // showed.
                JSONObject tmpJSon = mLogBookArray.getJSONObject(position);
                holder.strName = (tmpJSon.getString("Teacher_Name"));
                holder.strChecked = tmpJSon.getString("Is_Checked");
                holder.strComment = tmpJSon.getString("Comments");


                // With flag 1, the comments layout is hidden and the icon shows pending for
                // Is_Checked "0" and completed for any other value. Otherwise the checked layout
                // is hidden and the row shows the name with its comment.
                if (isChecked == 1) {
                    holder.mCommentsLayout.setVisibility(View.GONE);
                    holder.txtCheckedTitle.setText(holder.strName);
                    if (holder.strChecked.equals("0")) {
                        holder.imageView.setImageResource(R.drawable.pending);
                    } else {
                        holder.imageView.setImageResource(R.drawable.completed);
                    }
                } else {
                    holder.mCheckedLayout.setVisibility(View.GONE);
                    holder.txtCommentTitle.setText(holder.strName);
                    holder.txtComment.setText(holder.strComment);
                }

            } catch (Exception e) {

            }
        }

        @Override
        public int getItemCount() {
            return mLogBookArray.length();
        }

        /**
         * Holds the views of both row layouts at once, and binding hides whichever one the
         * isChecked flag does not use.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public KaHOTextView txtCheckedTitle, txtCommentTitle, txtComment;
            public ImageView imageView;
            public String strName, strChecked, strComment;
            public LinearLayout mCheckedLayout,mCommentsLayout;

            public MyViewHolder(View view) {
                super(view);
                txtCheckedTitle = (KaHOTextView) view.findViewById(R.id.checkedTName);
                txtCommentTitle = (KaHOTextView) view.findViewById(R.id.commentTName);
                txtComment = (KaHOTextView) view.findViewById(R.id.comments);
                imageView = (ImageView) view.findViewById(R.id.imgChecked);
                mCheckedLayout = (LinearLayout) view.findViewById(R.id.checkedLayout);
                mCommentsLayout = (LinearLayout) view.findViewById(R.id.commentsLayout);
            }
        }

    }

}
