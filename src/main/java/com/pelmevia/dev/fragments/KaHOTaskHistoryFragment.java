/*
 * Loads the history entries of one task and lists them. onCreateView takes "TicketID" from the
 * fragment arguments and calls getTaskHistory, which shows a progress dialog and requests
 * "GetTaskHistory" through KaHObTicket. The reply handler hides the progress dialog. Only when msg
 * is "Success" and code is "SUC001" does it show the history layout, store the returned array and
 * let showHistory attach TicketHistoryAdapter; any other reply hides the layout. The adapter reads
 * mTicketHistory directly for both count and rows.
 */
package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObTicket;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaHOTaskHistoryFragment extends KaHOFragment
{
    //User-defined objects/variables
    private String mTicketID;
    //Widget objects
    private RecyclerView mHistoryListView;
    private LinearLayout mTicketHistoryLayout;
    //Json objects
    private JSONArray mTicketHistory;

    //Override the layout of the class.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_task_history, container, false);

        try
        {
            mHistoryListView = (RecyclerView) view.findViewById(R.id.historyList);
            mTicketHistoryLayout = (LinearLayout) view.findViewById(R.id.historyLayout);

            // Requires arguments holding "TicketID". With no arguments this throws, the catch
            // prints it, and no request is made. A missing key gives null, and the request is sent
            // with a null TaskID.
            mTicketID = getArguments().getString("TicketID");
            // Starts as an empty array, so the field is never null before a reply.
            mTicketHistory = new JSONArray();

            getTaskHistory();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return view;
    }

    //User-defined methods
    private void getTaskHistory()
    {
        try
        {
            KaHOUtility.showProgressDialog(mContext);
            HashMap<String, String> params = new HashMap<String, String>();
            // The ticket ID is sent under the key "TaskID".
            params.put("TaskID", mTicketID);

            KaHObTicket.getKaHObTicketInstance(mContext).getTicketHistory(params,"GetTaskHistory",getActivity(),new KaHOViewInterface()
            {
                @Override
                public void viewHandler(Object viewResponse)
                {
                    try
                    {
                        // Hidden before parsing so the dialog closes on both outcomes; the catch
                        // hides it again for replies that fail to parse.
                        KaHOUtility.hideProgressDialog();
                        JSONObject responseObject = (JSONObject) viewResponse;
                        String msg = responseObject.getString("msg");
                        // getString throws when a key is absent, so a reply missing cusmsg or code
                        // goes to the catch and leaves the layout's visibility unchanged.
                        String cusMsg = responseObject.getString("cusmsg");
                        String code = responseObject.getString("code");
                        // For example, {"msg":"Success","code":"SUC001","GetTaskHistory":[two
                        // entries]} shows the layout with two rows, while "Success" with any other
                        // code hides it.
                        if (msg.equals("Success") && code.equals("SUC001"))
                        {
                            mTicketHistoryLayout.setVisibility(View.VISIBLE);
                            mTicketHistory = responseObject.getJSONArray("GetTaskHistory");
                            showHistory();
                        }
                        else
                        {
                            mTicketHistoryLayout.setVisibility(View.GONE);
                        }
                    }
                    catch (Exception e)
                    {
                        KaHOUtility.hideProgressDialog();
                    }
                }
            });
        }
        catch (Exception e)
        {
            KaHOUtility.hideProgressDialog();
            e.printStackTrace();
        }
    }

    private void showHistory()
    {
        // An empty history attaches no adapter, so the layout made visible above shows an empty
        // list.
        if(mTicketHistory!=null&&mTicketHistory.length()>0)
        {
            TicketHistoryAdapter adapter = new TicketHistoryAdapter();
            LayoutUtility.setRecyclerListView(mHistoryListView,mContext);
            mHistoryListView.setAdapter(adapter);
        }
    }

    //Inner adapter classes
    private class TicketHistoryAdapter extends RecyclerView.Adapter<TicketHistoryAdapter.ViewHolder>
    {
        public class ViewHolder extends RecyclerView.ViewHolder
        {
            public KaHOTextView txtDate, txtRemarks;

            public ViewHolder(View view)
            {
                super(view);
                txtDate = (KaHOTextView) view.findViewById(R.id.txtDate);
                txtRemarks = (KaHOTextView) view.findViewById(R.id.txtRemarks);
            }
        }

        @Override
        public TicketHistoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // create a new view
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_task_history, parent, false);
            return new TicketHistoryAdapter.ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(TicketHistoryAdapter.ViewHolder holder, int position)
        {
            try
            {
                 // Both keys must be present. If a getString throws, the fields after it are not
                 // set for that row, which keeps the recycled holder's old text.
                 JSONObject historyObject = mTicketHistory.getJSONObject(position);
                 String createdDate = historyObject.getString("Created_Date");

                ValidateUtility.checkDescIsEmpty(holder. txtDate,createdDate);
                 String remarks = historyObject.getString("Remarks");
                ValidateUtility.checkDescIsEmpty(holder.txtRemarks, remarks);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount()
        {
            return mTicketHistory.length();
        }
    }
}
