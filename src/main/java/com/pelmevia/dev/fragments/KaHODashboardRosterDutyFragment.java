/*
 * Shows the user's roster duties on the dashboard, each with a pending or completed image.
 * onCreateView finds the views, attaches a touch listener whose handlers are empty, and calls
 * getRosterDutyInfo, which asks the KaHObDashboard instance for the list with an empty request
 * map. A success reply replaces mRosterArray, sets a count title and calls showData to attach a
 * new inner adapter that reads that field by position. A failure reply shows the server's custom
 * message, and a JSON error shows the internal-error string.
 */
package com.pelmevia.dev.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

public class KaHODashboardRosterDutyFragment extends KaHOFragment
{
    private RecyclerView   mRecyclerListView;
    private ProgressBar    mPBar;
    private KaHOTextView   mTxtNoData, mTxtTitle;
    /**
     * Starts empty and is replaced only on a success reply; the adapter reads this field directly
     * for both its count and its rows.
     */
    private JSONArray mRosterArray;

    private KaHODashboardRosterDutyAdapter mAdapter;

    @Override
    public void onAttach(Context context)
    {
        // The host context must implement KaHOIFragmentItemClickListener, or this cast throws
        // ClassCastException during attach.
        mListener = (KaHOIFragmentItemClickListener) context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View   onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View objview = inflater.inflate(R.layout.fragment_kaho_dashboard_roster_duty, container, false);
        mRecyclerListView = (RecyclerView)objview.findViewById(R.id.rosterList);
        mPBar             =  (ProgressBar)objview.findViewById(R.id.progress_bar);

        mRecyclerListView.setNestedScrollingEnabled(false);

        mTxtNoData = (KaHOTextView)objview.findViewById(R.id.nodata);
        mTxtTitle  = (KaHOTextView)objview.findViewById(android.support.v4.R.id.title);

        mRosterArray = new JSONArray();


        mRecyclerListView.addOnItemTouchListener(new RecyclerTouchListener(mContext, mRecyclerListView, new KaHOIRecyclerViewItemClickListener() {
            // Rows react to neither taps nor long presses; both handlers are empty.
            @Override
            public void onClick(View view, int position)
            {

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        getRosterDutyInfo();

        return objview;
    }


    private void getRosterDutyInfo()
    {
        try
        {
            // Hidden first in the callback, or in the outer catch if issuing the request throws.
            mPBar.setVisibility(View.VISIBLE);

            HashMap<String,String> sendDataMap = new HashMap<String, String>();

            KaHObDashboard.getKaHObDashboardInstance(mContext).getRosterDutyInfo(sendDataMap, mContext, new KaHOViewInterface() {
                @Override
                public void   viewHandler(Object viewResponse)
                {
                    try
                    {
                        mPBar.setVisibility(View.GONE);
                        JSONObject responseObject = (JSONObject)viewResponse;
                        String msg = responseObject.getString("msg");
                        String code = responseObject.getString("code");
                        // optString yields an empty string when "cusmsg" is missing, so a failure
                        // reply without it shows blank no-data text.
                        String cusMsg = responseObject.optString("cusmsg");
                        // Both msg "Success" and code "SUC001" are required; any other pair takes
                        // the else branch.
                        if(msg.equals("Success") && code.equals("SUC001"))
                        {
                            mRosterArray = responseObject.getJSONArray("GetDashboardRosterDutyList");

                            // For example, two entries give "You have  2  Roster Duty", with two
                            // spaces on each side of the number.
                            mTxtTitle.setText("You have  " + mRosterArray.length() + "  Roster Duty");

                            showData();

                        }
                        else
                        {
                            mRecyclerListView.setVisibility(View.GONE);
                            mTxtTitle.setVisibility(View.GONE);
                            mTxtNoData.setVisibility(View.VISIBLE);
                            mTxtNoData.setText(cusMsg);
                        }

                    }catch (JSONException e)
                    {
                        // A missing msg, code or array key ends here: the list and title are
                        // hidden, and the internal-error string is shown.
                        e.printStackTrace();
                        mRecyclerListView.setVisibility(View.GONE);
                        mTxtTitle.setVisibility(View.GONE);
                        mTxtNoData.setVisibility(View.VISIBLE);
                        mTxtNoData.setText(R.string.internal_error);
                    }
                }
            });
        }catch (Exception ex)
        {
            ex.printStackTrace();
            mPBar.setVisibility(View.GONE);
        }

    }

    /**
     * Creates a fresh adapter on each call and lets LayoutUtility prepare the list before
     * attaching it; any exception is dropped and the list stays unchanged.
     */
    private void showData()
    {
        try
        {
            mAdapter = new KaHODashboardRosterDutyAdapter();
            LayoutUtility.setRecyclerListView(mRecyclerListView, mContext, false);
            mRecyclerListView.setAdapter(mAdapter);
        }catch (Exception ex)
        {

        }
    }



    /**
     * Reads mRosterArray by position and keeps no data of its own, so each row shows the duty text
     * and a status image.
     */
    public class KaHODashboardRosterDutyAdapter   extends RecyclerView.Adapter<KaHODashboardRosterDutyAdapter.MyViewHolder>
    {
        public class MyViewHolder extends    RecyclerView.ViewHolder
        {
            public KaHOTextView txtTitle;

            public ImageView imageView;

            public String strDuty,strCompleted;

            public MyViewHolder(View view)
            {
                super(view);
                // The row layout must use the android.support.v4.R.id.title id; otherwise
                // findViewById returns null and every bind falls into the catch.
                txtTitle = (KaHOTextView)view.findViewById(android.support.v4.R.id.title);

                imageView = (ImageView)view.findViewById(R.id.imgCompleted);

            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_dashboard_roster_duty, parent, false);

            KaHODashboardRosterDutyAdapter.MyViewHolder viewHolder = new KaHODashboardRosterDutyAdapter.MyViewHolder(itemView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(KaHODashboardRosterDutyAdapter.MyViewHolder holder, int position)
        {
            try
            {
                // A missing "Duty" or "IsCompleted" throws; the row's text is then cleared.
                final JSONObject objItem = mRosterArray.getJSONObject(position);

                holder.strDuty = objItem.getString("Duty");

                holder.strCompleted = objItem.getString("IsCompleted");

                holder.txtTitle.setText(holder.strDuty);
                // Only the exact string "0" counts as pending; "1", "false" or any other value
                // shows the completed image.
                if(holder.strCompleted.equals("0")){
                    // pending
                    holder.imageView.setImageResource(R.drawable.pending);
                }else{
                    // completed
                    holder.imageView.setImageResource(R.drawable.completed);
                }

            }catch (Exception ex)
            {
                // Only the text is cleared; the image keeps whatever the reused holder last
                // showed.
                holder.txtTitle.setText("");
            }


        }

        @Override
        public int getItemCount()
        {
            // No cap here: every duty in the reply gets a row.
            return mRosterArray.length();
        }

    }

}
