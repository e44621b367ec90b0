/*
 * Fetches student attendance for each school in one block on a chosen date and lists each school's
 * name, total, present and absent counts. The block ID and date come from the "SelObj" argument.
 * The request sends "Type", "Date" and "Block_ID", and its callback stores the returned array and
 * pushes it to the adapter through showList. applyFilter resets the screen and repeats the request
 * with a new date for the same block.
 */
package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.customclasses.RecyclerTouchListener;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOIRecyclerViewItemClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObManagement;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaHODMBlockWiseStudentsSchoolsListFragment extends KaHOFragment
{
    /**
     * mBlockID is set only from the creation argument and is not cleared by initialize. Each
     * filtered reload therefore queries the same block.
     */
    private String mBlockID, mStrDate;
    private JSONArray mListArray;

    private KaHOTextView mTxtNoData, mTxtDate;
    private ProgressBar mPBar;
    private RecyclerView mList;
    private KaHODMBlockWiseStudentsListFragmentAdapter mAdapter;
    private JSONObject mSelFilterObj, mJsonObject;

    public KaHODMBlockWiseStudentsSchoolsListFragment()
    {

    }

    @Override
    public View onCreateView(LayoutInflater pInflater, final ViewGroup container, Bundle savedInstanceState)
    {
        View view = pInflater.inflate(R.layout.fragment_dm_blockwise_students_schools_list, container, false);

        try
        {
            mList = (RecyclerView) view.findViewById(R.id.list);
            mPBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            mTxtNoData = (KaHOTextView) view.findViewById(R.id.txtNoData);
            mTxtDate = (KaHOTextView) view.findViewById(R.id.txtDate);

            // Runs before the adapter is created, so the adapter starts over the empty array made
            // here, with the list and no-data text hidden.
            initialize();

            Bundle bundle = this.getArguments();
            mJsonObject = new JSONObject(bundle.getString("SelObj"));
            mStrDate = mJsonObject.optString("SelDate");
            mBlockID = mJsonObject.optString("Block_ID");

            mAdapter = new KaHODMBlockWiseStudentsListFragmentAdapter(mListArray);
            LayoutUtility.setRecyclerListView(mList, mContext);
            mList.setAdapter(mAdapter);

            mList.addOnItemTouchListener(
                    new RecyclerTouchListener(getActivity(), mList, new KaHOIRecyclerViewItemClickListener()
                    {
                        @Override
                        public void onClick(View view, int position)
                        {

                        }

                        @Override
                        public void onLongClick(View view, int position)
                        {

                        }
                    }));

            getBlockwiseStudentsSchoolsList();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Restores the waiting state before the first load and before each filtered reload. Old rows
     * stay hidden until a successful response makes the list visible again.
     */
    private void initialize()
    {
        mListArray = new JSONArray();
        mList.setVisibility(View.GONE);
        mTxtNoData.setVisibility(View.GONE);
        mSelFilterObj = new JSONObject();
    }

    /**
     * The header shows the date being requested, and the spinner stays up until the callback
     * returns.
     */
    private void getBlockwiseStudentsSchoolsList()
    {
        try
        {
            mTxtDate.setText(mStrDate);
            mPBar.setVisibility(View.VISIBLE);

            HashMap<String, String> map = new HashMap<>();
            map.put("Type", "Student");
            map.put("Date", mStrDate);
            map.put("Block_ID", mBlockID);

            KaHObManagement.getKaHOBManagementInstance(mContext).
                    getBlockwiseStudentsSchoolsList(map, mContext, new KaHOViewInterface()
            {
                @Override
                public void viewHandler(Object viewResponse)
                {
                    try
                    {
                        mPBar.setVisibility(View.GONE);
                        JSONObject responseObj = (JSONObject) viewResponse;

                        // optString returns an empty string for a missing key rather than
                        // throwing. A response without "msg" or "code" therefore reaches the
                        // no-data branch.
                        String msg = responseObj.optString("msg");
                        String cusmsg = responseObj.optString("cusmsg");
                        String code = responseObj.optString("code");

                        // Both msg "Success" and code "SUC001" are required. Otherwise the
                        // server's "cusmsg" text is shown in place of the list.
                        if (msg.equals("Success") && code.equals("SUC001"))
                        {
                            mList.setVisibility(View.VISIBLE);
                            // Rows are read from the "GetAttendanceDetailBlockwise" array of the
                            // response.
                            mListArray = responseObj.optJSONArray("GetAttendanceDetailBlockwise");
                            showList();
                        }
                        else
                        {
                            mTxtNoData.setVisibility(View.VISIBLE);
                            mTxtNoData.setText(cusmsg);
                        }
                    }
                    catch (Exception e){
                        mPBar.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }
            });
        }
        catch (Exception e)
        {
            mPBar.setVisibility(View.GONE);
            KaHOUtility.showErrorMsgSnackBar(mContext, R.string.internal_error);
            e.printStackTrace();
        }
    }

    /**
     * The adapter keeps only a reference to the array, so it must be notified after setData for
     * the rows to be rebound.
     */
    public void showList()
    {
        mAdapter.setData(mListArray);
        mAdapter.notifyDataSetChanged();
    }

    public class KaHODMBlockWiseStudentsListFragmentAdapter extends RecyclerView.Adapter<KaHODMBlockWiseStudentsListFragmentAdapter.ViewHolder>
    {
        /**
         * Holds the array that getItemCount and onBindViewHolder read. It is replaced whole by
         * setData rather than modified.
         */
        public JSONArray mJSONArr;

        public KaHODMBlockWiseStudentsListFragmentAdapter(JSONArray pJSONArr)
        {
            mJSONArr = pJSONArr;
        }

        public void setData(JSONArray pJSONArr)
        {
            mJSONArr = pJSONArr;
        }

        public class ViewHolder extends RecyclerView.ViewHolder
        {
            public KaHOTextView txtSchoolName, txtTotal, txtPresent, txtAbsent;

            public ViewHolder(View view)
            {
                super(view);

                txtSchoolName = (KaHOTextView) view.findViewById(R.id.txtSchoolName);
                txtTotal = (KaHOTextView) view.findViewById(R.id.txtTotal);
                txtPresent = (KaHOTextView) view.findViewById(R.id.txtPresent);
                txtAbsent = (KaHOTextView) view.findViewById(R.id.txtAbsent);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_dm_blockwise_students_schools_list, parent, false);

            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int pos)
        {
            try
            {
                // Each row's counts are displayed exactly as the server sends them, with "0" as
                // the fallback. None of them is parsed or calculated here, unlike the graph
                // fragment's derived not-updated figure.
                JSONObject obj = mJSONArr.optJSONObject(pos);

                String schname = ValidateUtility.checkStringIsNull(obj.optString("School_Name", ""));
                String total = ValidateUtility.checkStringIsNull(obj.optString("Total_Students", "0"), "0");
                String present = ValidateUtility.checkStringIsNull(obj.optString("Total_Present", "0"), "0");
                String absent = ValidateUtility.checkStringIsNull(obj.optString("Total_Absent", "0"), "0");

                holder.txtSchoolName.setText(schname);
                holder.txtTotal.setText(total);
                holder.txtPresent.setText(present);
                holder.txtAbsent.setText(absent);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount()
        {
            // The row count follows the current array, which starts empty, so nothing is shown
            // before the first response.
            return mJSONArr.length();
        }
    }

    /**
     * The filter object must be a JSONObject. Only its "Date" is used, and the block from the
     * original argument is kept.
     */
    public void applyFilter(Object pObject)
    {
        try
        {
            initialize();
            mSelFilterObj = (JSONObject) pObject;
            mStrDate = mSelFilterObj.optString("Date");

            getBlockwiseStudentsSchoolsList();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
