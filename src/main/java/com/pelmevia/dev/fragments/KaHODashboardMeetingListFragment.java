/*
 * Shows today's meetings on the dashboard. onCreateView finds the views, attaches a tap handler
 * and calls getMeetingInfo, which asks the KaHObDashboard instance for the meeting list with an
 * empty request map. A success reply replaces mMeetingListArray and calls showData, which attaches
 * a new inner adapter reading that field by position. A failure reply shows the server's custom
 * message, and a JSON error shows the internal-error string instead. A tap on any row opens
 * KaHOCalendarActivity with navigationID 0.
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

import com.pelmevia.dev.activities.KaHOCalendarActivity;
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

public class KaHODashboardMeetingListFragment extends KaHOFragment
{
    private RecyclerView   mRecyclerListView;
    private ProgressBar    mPBar;
    private KaHOTextView   mTxtNoData   ;
    private KaHOTextView   mTxtTitle   ;
    /**
     * Starts empty and is replaced only on a success reply; the adapter reads this field directly,
     * so it lists every entry of the latest reply.
     */
    private JSONArray          mMeetingListArray;

    private KaHODashboardMeetingListFragmentAdapter mAdapter;

    @Override
    public void onAttach(Context context)
    {
        // The host context must implement KaHOIFragmentItemClickListener, or this cast throws
        // ClassCastException; it is stored before the superclass attach runs.
        mListener = (KaHOIFragmentItemClickListener)context;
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
        View objview = inflater.inflate(R.layout.fragment_kaho_dashboard_meeting_list, container, false);
        mRecyclerListView = (RecyclerView)objview.findViewById(R.id.meetingList);
        mPBar             =  (ProgressBar)objview.findViewById(R.id.progress_bar);

        mRecyclerListView.setNestedScrollingEnabled(false);

        mTxtNoData = (KaHOTextView)objview.findViewById(R.id.nodata);
        mTxtTitle  = (KaHOTextView)objview.findViewById(android.support.v4.R.id.title);

        mMeetingListArray = new JSONArray();


        // Every row opens the calendar screen whatever its position; long presses do nothing.
        mRecyclerListView.addOnItemTouchListener(new RecyclerTouchListener(mContext, mRecyclerListView, new KaHOIRecyclerViewItemClickListener() {
            @Override
            public void onClick(View view, int position) {

                Intent meetingList = new Intent(mContext, KaHOCalendarActivity.class);
                meetingList.putExtra("navigationID", 0);
                startActivity(meetingList);

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        getMeetingInfo();

        return objview;
    }

    private void getMeetingInfo()
    {
        try
        {
            // Hidden first in the callback, or in the outer catch if issuing the request throws.
            mPBar.setVisibility(View.VISIBLE);

            HashMap<String,String> sendDataMap = new HashMap<String, String>();

            KaHObDashboard.getKaHObDashboardInstance(mContext).getMeetingListInfo(sendDataMap, mContext, new KaHOViewInterface() {
                @Override
                public void   viewHandler(Object viewResponse)
                {
                    try
                    {
                        mPBar.setVisibility(View.GONE);
                        JSONObject responseObject = (JSONObject)viewResponse;
                        String msg = responseObject.getString("msg");
                        String code = responseObject.getString("code");
                        // getString throws when "cusmsg" is absent, so a reply without it, even a
                        // successful one, lands in the catch and shows the internal error rather
                        // than the list.
                        String cusMsg = responseObject.getString("cusmsg");
                        // Both msg "Success" and code "SUC001" are needed; any other pair hides
                        // the list and shows cusMsg.
                        if((msg.equals("Success") && code.equals("SUC001")))
                        {
                            mMeetingListArray = responseObject.getJSONArray("GetDashboardMeetingList");

                            // Fixed text that does not depend on how many meetings came back,
                            // including none.
                            mTxtTitle.setText("Your Meetings Today");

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
                        // Any missing key in the reply ends here: the list and title are hidden,
                        // and the internal-error string replaces the server message.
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
            mAdapter = new KaHODashboardMeetingListFragmentAdapter();
            LayoutUtility.setRecyclerListView(mRecyclerListView, mContext, false);
            mRecyclerListView.setAdapter(mAdapter);
        }catch (Exception ex)
        {

        }
    }


    /**
     * Reads mMeetingListArray by position and keeps no data of its own, so the count and row text
     * follow that field.
     */
    public class KaHODashboardMeetingListFragmentAdapter   extends RecyclerView.Adapter<KaHODashboardMeetingListFragmentAdapter.MyViewHolder>
    {
        public class MyViewHolder extends    RecyclerView.ViewHolder
        {
            public KaHOTextView txtTitle;

            public String strTime,strDesc,strSub, strTeacher;

            public MyViewHolder(View view)
            {
                super(view);
                txtTitle = (KaHOTextView)view.findViewById(R.id.txtTitle);

            }
        }

        @Override
        public KaHODashboardMeetingListFragmentAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_dashboard_meeting_list, parent, false);

            KaHODashboardMeetingListFragmentAdapter.MyViewHolder viewHolder = new KaHODashboardMeetingListFragmentAdapter.MyViewHolder(itemView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(KaHODashboardMeetingListFragmentAdapter.MyViewHolder holder, int position)
        {
            try
            {
                final JSONObject objItem = mMeetingListArray.getJSONObject(position);

                // The keys must match the reply exactly as spelled; any missing key throws and the
                // row's text is cleared.
                holder.strTeacher = objItem.getString("Oraganizer_Name");

                holder.strDesc = objItem.getString("Description");

                holder.strTime = objItem.getString("Meeting_Start");

                holder.strSub = objItem.getString("Subject");

                // Only subject and start time are shown; for example, "Review" and "09:30" give
                // "Review  @  09:30". Organizer and description are kept on the holder only.
                holder.txtTitle.setText(holder.strSub+ "  @  " + holder.strTime);

            }catch (Exception ex)
            {
                // Clearing matters because holders are reused, so a failed bind would otherwise
                // keep another meeting's text.
                holder.txtTitle.setText("");
            }


        }

        @Override
        public int getItemCount()
        {
            // No cap here: every meeting in the reply gets a row.
            return mMeetingListArray.length();
        }

    }
}
