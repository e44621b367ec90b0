/*
 * Shows a dashboard card of new mails. onCreateView finds the views, attaches a tap handler and at
 * once calls getNewMailsInfo, which asks the KaHObDashboard instance for mail info with an empty
 * request map. On a success reply the callback replaces mMailArray, sets the title and calls
 * showData, which attaches a new inner adapter that reads mMailArray by position on each bind. Any
 * other reply hides the list and title and shows the server's custom message. A tap on any row
 * opens KaHOMailActivity with navigationID 0.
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

import com.pelmevia.dev.activities.KaHOMailActivity;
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

public class KaHODashboardMailFragment extends KaHOFragment
{
    private RecyclerView   mRecyclerListView;
    private ProgressBar    mPBar;
    private KaHOTextView   mTxtNoData  ;
    private KaHOTextView   mTxtTitle   ;
    /**
     * Shared by the reply callback and the adapter: it starts empty in onCreateView, is replaced
     * only on a success reply, and the adapter reads this field directly on every call.
     */
    private JSONArray          mMailArray;

    private KaHODashboardMailFragmentAdapter mAdapter;

    @Override
    public void onAttach(Context context)
    {
        // The host context must implement KaHOIFragmentItemClickListener, or this cast throws
        // ClassCastException during attach; the listener is stored before the superclass runs.
        mListener = (KaHOIFragmentItemClickListener)context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View objView = inflater.inflate(R.layout.fragment_kaho_dashboard_mail, container, false);
        mRecyclerListView = (RecyclerView)objView.findViewById(R.id.mailList);
        mPBar             = (ProgressBar)objView.findViewById(R.id.progress_bar);

        // Stops the list from taking part in nested scrolling, so an enclosing scrolling parent
        // drives its scrolling.
        mRecyclerListView.setNestedScrollingEnabled(false);

        mTxtNoData = (KaHOTextView)objView.findViewById(R.id.nodata);
        mTxtTitle  = (KaHOTextView)objView.findViewById(android.support.v4.R.id.title);

        mMailArray = new JSONArray();

        // The tapped position is not used: every row opens the same mail screen, and long presses
        // do nothing.
        mRecyclerListView.addOnItemTouchListener(new RecyclerTouchListener(mContext, mRecyclerListView, new KaHOIRecyclerViewItemClickListener() {
            @Override
            public void onClick(View view, int position) {

                Intent mailList = new Intent(mContext, KaHOMailActivity.class);
                mailList.putExtra("navigationID", 0);
                startActivity(mailList);

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        getNewMailsInfo();
        return objView;
    }

    private void getNewMailsInfo()
    {
        try
        {
            // Shown before the request and hidden first thing in the callback, or in the outer
            // catch if issuing the request throws.
            mPBar.setVisibility(View.VISIBLE);

            HashMap<String,String> sendDataMap = new HashMap<String, String>();

            KaHObDashboard.getKaHObDashboardInstance(mContext).getMailsInfo(sendDataMap, mContext, new KaHOViewInterface() {
                @Override
                public void   viewHandler(Object viewResponse)
                {
                    try
                    {
                        mPBar.setVisibility(View.GONE);
                        JSONObject responseObject = (JSONObject)viewResponse;
                        String msg = responseObject.getString("msg");
                        String code = responseObject.getString("code");
                        // optString gives an empty string when "cusmsg" is absent, so a success
                        // reply without it still shows the list.
                        String cusMsg = responseObject.optString("cusmsg");
                        // Both values must match: for example, msg "Success" with any code other
                        // than "SUC001" takes the else branch and shows cusMsg, which may be
                        // empty.
                        if(msg.equals("Success") && code.equals("SUC001"))
                        {
                            mMailArray = responseObject.getJSONArray("GetDashboardNewMailCount");

                            // The count covers all entries, not just the rows shown: five mails
                            // give "You have 5 New Mails" while the list shows three.
                            mTxtTitle.setText("You have "+mMailArray.length()+" New Mails");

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
                        // A missing msg, code or array key ends here; the progress bar is already
                        // hidden, but the list, title and no-data text stay as they were.
                        e.printStackTrace();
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
     * Creates a fresh adapter on each call and lets LayoutUtility prepare the list before the
     * adapter is attached; any exception is dropped and the list stays unchanged.
     */
    private void showData()
    {
        try
        {
            mAdapter = new KaHODashboardMailFragmentAdapter();
            LayoutUtility.setRecyclerListView(mRecyclerListView, mContext, false);
            mRecyclerListView.setAdapter(mAdapter);
        }catch (Exception ex)
        {

        }
    }

    /**
     * Holds no data of its own; the row count and row contents come from the outer mMailArray at
     * the time of each call.
     */
    public class KaHODashboardMailFragmentAdapter   extends RecyclerView.Adapter<KaHODashboardMailFragmentAdapter.MyViewHolder>
    {
        public class MyViewHolder extends    RecyclerView.ViewHolder
        {
            public KaHOTextView txtTitle;

            public String strTeacher,strDesc,strSub;

            public MyViewHolder(View view)
            {
                super(view);
                txtTitle = (KaHOTextView)view.findViewById(R.id.txtTitle);

            }
        }

        @Override
        public KaHODashboardMailFragmentAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_dashboard_mail_list, parent, false);

            KaHODashboardMailFragmentAdapter.MyViewHolder viewHolder = new KaHODashboardMailFragmentAdapter.MyViewHolder(itemView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(KaHODashboardMailFragmentAdapter.MyViewHolder holder, int position)
        {
            try
            {
                // Row text joins sender name and subject, so sender "Office" and subject "Exam"
                // give "Office  -  Exam". If any of the three keys is missing, the empty catch
                // leaves the reused row's previous text.
                final JSONObject objItem = mMailArray.getJSONObject(position);

                holder.strTeacher = objItem.getString("Email_From_Name");

                holder.strDesc = objItem.getString("Email_Message");

                holder.strSub = objItem.getString("Email_Subject");

                holder.txtTitle.setText(holder.strTeacher + "  -  " + holder.strSub);

            }catch (Exception ex)
            {

            }


        }

        /**
         * For example, five mails give three rows and two mails give two.
         */
        @Override
        public int getItemCount()
        {
            // show at most three mails on the dashboard
            return Math.min(mMailArray.length(), 3);
        }
    }

}
