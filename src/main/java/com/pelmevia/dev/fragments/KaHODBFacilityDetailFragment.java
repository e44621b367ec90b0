/*
 * Shows, for one facility, the schools returned by a facility summary request, and opens a
 * per-school detail screen when a row is tapped. onCreateView reads the "Type" and "SelObj"
 * arguments, maps the type to the request value "1" or "2", and fetches at once only for "1"; for
 * "2" the request waits for an outside call to getList. getSchoolList sends Type and Facility_ID,
 * and its callback replaces mListArray with the response array and hands it to the adapter through
 * showList. The mOnLoad flag lets getList fetch only until the first response callback runs.
 */
package com.pelmevia.dev.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.pelmevia.dev.activities.KaHOFacilityDetailBySchoolActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.customclasses.RecyclerTouchListener;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOIRecyclerViewItemClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObFacility;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaHODBFacilityDetailFragment extends KaHOFragment
{

    private RecyclerView mList;
    private JSONObject mJsonObject;
    private JSONArray mListArray;
    private SchoolListAdapter mAdapter;
    private ProgressBar mPBar;
    private KaHOTextView mNoTxt;
    /**
     * True from initialize until the first response callback runs; getList requests data only
     * while it is true.
     */
    private boolean mOnLoad;
    /**
     * mStrType is "1" for the "Available" argument and "2" for any other type, and mStrFacilityID
     * is read from the selected facility object; both are sent as request parameters.
     */
    private String mStrType, mStrFacilityID;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View mView = inflater.inflate(R.layout.fragment_db_facility_detail, container, false);
        try {
            mList=(RecyclerView)mView.findViewById(R.id.list);
            mPBar=(ProgressBar)mView.findViewById(R.id.progress_bar);
            mNoTxt=(KaHOTextView)mView.findViewById(R.id.txtNoData);

            // Runs after the views are found because it hides both the list and the no-data text
            // until a response decides which one to show.
            initialize();

            Bundle bundle = getArguments();
            if(bundle!=null)
            {
                String type=bundle.getString("Type");
                mJsonObject=new JSONObject(bundle.getString("SelObj"));
                // Any other type string, such as "NotAvailable", falls to the else branch and maps
                // to "2".
                if(type.equals("Available"))
                {
                    mStrType="1";
                }
                else
                {
                    mStrType="2";
                }
            }
            mStrFacilityID=mJsonObject.optString("Facility_ID");

            // The adapter starts with the empty array from initialize and keeps its own reference,
            // so a later response array reaches it only through showList.
            mAdapter = new SchoolListAdapter(mListArray);
            LayoutUtility.setRecyclerListView(mList, mContext);
            mList.setAdapter(mAdapter);

            mList.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), mList, new KaHOIRecyclerViewItemClickListener() {
                @Override
                public void onClick(View view, int position)
                {
                    try {
                        // Reads the fragment's current mListArray, which is the same array the
                        // adapter shows once showList has run; any exception while building the
                        // intent is ignored, so the tap does nothing.
                        JSONObject mSelObj=mListArray.optJSONObject(position);
                        Intent  in=new Intent(mContext, KaHOFacilityDetailBySchoolActivity.class);
                        in.putExtra("SelObj",mSelObj.toString());
                        startActivityForResult(in, 1);
                    }
                    catch (Exception e)
                    {

                    }

                }

                @Override
                public void onLongClick(View view, int position)
                {

                }
            }));

            // Only the "1" list loads when the view is created; the "2" list loads on its first
            // getList call.
            if(mStrType.equals("1"))
                getSchoolList();

        }catch (Exception e)
        {
          e.printStackTrace();
        }
        return mView;
    }

    private void initialize()
    {
        mListArray=new JSONArray();
        mOnLoad=true;
        mList.setVisibility(View.GONE);
        mNoTxt.setVisibility(View.GONE);
    }

    /**
     * Called by the tab container when this fragment's tab is selected, so the "2" list loads
     * lazily; after any response has arrived it makes no request.
     */
    public void getList()
    {
        if(mOnLoad)
            getSchoolList();
    }

    private void getSchoolList()
    {
        try {
            mPBar.setVisibility(View.VISIBLE);
            HashMap<String,String> mParams=new HashMap<>();
            mParams.put("Type",mStrType);
            mParams.put("Facility_ID",mStrFacilityID);
            KaHObFacility.getKaHOBFacilityInstance(mContext).getFacilitySummaryDetail(mParams, mContext, new KaHOViewInterface()
            {
                @Override
                public void viewHandler(Object mResponse)
                {
                    String msg,cusMsg,code;
                    JSONObject mJsonRes;
                    try
                    {
                        // Cleared before the response is examined, so a non-success reply also
                        // stops later getList calls from fetching again.
                        mOnLoad=false;
                        mPBar.setVisibility(View.GONE);
                        mJsonRes=(JSONObject)mResponse;
                        msg=mJsonRes.optString("msg");
                        cusMsg=mJsonRes.optString("cusmsg");
                        code=mJsonRes.optString("code");
                        // Success needs both msg "Success" and code "SUC001"; any other pair shows
                        // the no-data text and hides the list.
                        if(msg.equals("Success")&&code.equals("SUC001"))
                        {
                            mList.setVisibility(View.VISIBLE);
                            // Replaces the field with the response array; the adapter still holds
                            // the previous array until showList passes this one on.
                            mListArray = mJsonRes.optJSONArray("GetFacilitySummaryDetail");
                            showList();
                        }
                        else
                        {
                            mNoTxt.setVisibility(View.VISIBLE);
                            mList.setVisibility(View.GONE);
                        }
                    }
                    catch (Exception e)
                    {
                        mPBar.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }
            });
        }
        catch (Exception e)
        {
            // Reached when starting the request throws; the bar is hidden and an internal-error
            // snackbar shown, and mOnLoad stays true, so a later getList call tries again.
            mPBar.setVisibility(View.GONE);
            KaHOUtility.showErrorMsgSnackBar(mContext, R.string.internal_error);
            e.printStackTrace();
        }
    }

    public void showList()
    {
        // setData only swaps the reference, so notifyDataSetChanged is what makes the RecyclerView
        // rebind its rows.
        mAdapter.setData(mListArray);
        mAdapter.notifyDataSetChanged();
    }

    public class SchoolListAdapter extends RecyclerView.Adapter<SchoolListAdapter.ViewHolder>
    {

        public JSONArray mJSONArr;

        public SchoolListAdapter(JSONArray jsonArray)
        {
            this.mJSONArr = jsonArray;
        }

        public void setData(JSONArray jsonArray)
        {
            mJSONArr = jsonArray;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_db_facility_detail_school_list, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position)
        {
            try {
                JSONObject jsonObject = mJSONArr.optJSONObject(position);
                // A missing School_Name falls back to the empty string before the helper check is
                // applied.
                String mStrSchoolName = ValidateUtility.checkStringIsNull(jsonObject.optString("School_Name", ""));
                holder.txtSchoolName.setText(mStrSchoolName);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // The row count follows whichever array setData or the constructor last stored.
            return mJSONArr.length();
        }

        public class ViewHolder extends RecyclerView.ViewHolder
        {

            public KaHOTextView txtSchoolName;

            public ViewHolder(View view)
            {
                super(view);
                txtSchoolName = (KaHOTextView) view.findViewById(R.id.txtSchoolName);
            }
        }
    }
}
