/*
 * Shows the facilities recorded for one school as a list, each row giving a facility name, remarks
 * and an availability icon. onCreateView reads the selected school from the "SelObj" argument,
 * attaches an inner adapter to an initially empty array and starts one request through
 * KaHObFacility. The callback then either passes the response array to the adapter through
 * showList or shows the server's custom message in the no-data view. The fragment and the adapter
 * share rows only through setData, so a new mListArray reaches the screen only after showList
 * runs.
 */
package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObFacility;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaHOFacilityDetailBySchoolFragment extends KaHOFragment {


    private RecyclerView mList;
    private KaHOFacilityDetailBySchoolFragmentAdapter mAdapter;
    /**
     * Holds the rows last received; it starts empty so the adapter reports zero items before any
     * response.
     */
    private JSONArray mListArray;
    private KaHOTextView mTxtComments,mTxtNoData;
    private ProgressBar mProgressBar;
    private JSONObject mSelObj;
    private String mStrSchoolCode;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_facility_detail_by_school, container, false);
        try {
            mList = (RecyclerView) view.findViewById(R.id.list);
            mTxtComments = (KaHOTextView) view.findViewById(R.id.txtComments);
            mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            mTxtNoData = (KaHOTextView)view.findViewById(R.id.txtNoData);

            // initialize must run before the adapter is built, since it supplies the empty
            // mListArray; the blank mSelObj and school code it sets are replaced just below.
            initialize();
            Bundle bundle = getArguments();
            // A missing or malformed "SelObj" argument throws here, and the outer catch returns
            // the inflated view with no request made.
            mSelObj = new JSONObject(bundle.getString("SelObj"));
            mStrSchoolCode = mSelObj.optString("School_Code");
            mAdapter = new KaHOFacilityDetailBySchoolFragmentAdapter(mListArray);
            LayoutUtility.setRecyclerListView(mList, mContext);
            mList.setAdapter(mAdapter);
            getFacilityDetailBySchool();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;

    }
    private void initialize()
    {
        mListArray = new JSONArray();
        mList.setVisibility(View.GONE);
        mTxtNoData.setVisibility(View.GONE);
        mSelObj = new JSONObject();
        mStrSchoolCode ="";
    }
    private void getFacilityDetailBySchool() {
        try {

            // The spinner stays visible for the whole request; each callback path hides it again.
            mProgressBar.setVisibility(View.VISIBLE);
            HashMap<String, String> inputMap = new HashMap<String, String>();
            inputMap.put("School_Code", mStrSchoolCode);

            KaHObFacility.getKaHOBFacilityInstance(mContext).getFacilityDetailBySchool(inputMap, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {
                        mProgressBar.setVisibility(View.GONE);
                        JSONObject respObj = (JSONObject) viewResponse;
                        // getString throws if any of the three keys is absent, and the catch then
                        // only hides the spinner, leaving both the list and the no-data view
                        // hidden.
                        String msg = respObj.getString("msg");
                        String cusmsg = respObj.getString("cusmsg");
                        String code = respObj.getString("code");

                        // Both conditions must hold; for example msg "Success" with any code other
                        // than "SUC001" falls to the else branch and shows cusmsg.
                        if (msg.equals("Success") && code.equals("SUC001"))
                        {
                            mList.setVisibility(View.VISIBLE);
                            // The field is replaced rather than appended to, so each successful
                            // response fully defines the list.
                            mListArray = respObj.getJSONArray("GetFacilityDetailBySchool");
                            showList();
                        }
                        else {
                            mTxtNoData.setVisibility(View.VISIBLE);
                            mTxtNoData.setText(cusmsg);
                        }

                    } catch (Exception e) {
                        mProgressBar.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            mProgressBar.setVisibility(View.GONE);
            KaHOUtility.showErrorMsgSnackBar(getActivity(), R.string.internal_error);
            e.printStackTrace();
        }
    }

    public void showList() {
        try
        {
            // setData gives the adapter the new array reference, and notifyDataSetChanged rebinds
            // every visible row because no finer change is known.
            mAdapter.setData(mListArray);
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Binds the JSONObject at each position of the current array to one row inflated from
     * template_facility_detail_by_school.
     */
    public class KaHOFacilityDetailBySchoolFragmentAdapter extends RecyclerView.Adapter<KaHOFacilityDetailBySchoolFragmentAdapter.ViewHolder> {


        public JSONArray mJSONArr;

        public KaHOFacilityDetailBySchoolFragmentAdapter(JSONArray JSONArr) {
            mJSONArr = JSONArr;
        }

        public void setData(JSONArray a) {
            this.mJSONArr = a;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_facility_detail_by_school, parent, false);
            ViewHolder viewHolder = new ViewHolder(v);
            return viewHolder;

        }


        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            try {

                JSONObject listJSON = mJSONArr.getJSONObject(position);
                holder.txtFacilityName.setText(listJSON.optString("Facility"));
                ValidateUtility.checkEmptyString(holder.txtRemarks, listJSON.optString("Remarks"));

                // Only the exact string "1" counts as available; "0", any other value or a missing
                // key (optString gives "") shows the pending icon.
                if (listJSON.optString("Is_Available").equals("1")) {
                    holder.imgStatus.setImageDrawable(getResources().getDrawable(R.drawable.completed));
                } else {
                    holder.imgStatus.setImageDrawable(getResources().getDrawable(R.drawable.pending));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @Override
        public int getItemCount() {
            // The count follows whatever array setData last supplied, so it is zero until a
            // successful response.
            return mJSONArr.length();
        }

        /**
         * Caches the three row views so each bind avoids repeating findViewById lookups.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public KaHOTextView txtFacilityName;
            public ImageView imgStatus;
            public KaHOTextView txtRemarks;

            public ViewHolder(View itemView) {
                super(itemView);

                txtFacilityName = (KaHOTextView) itemView.findViewById(R.id.txtFacilityName);
                imgStatus = (ImageView) itemView.findViewById(R.id.imgStatus);
                txtRemarks = (KaHOTextView) itemView.findViewById(R.id.txtRemarks);

            }
        }


    }

}
