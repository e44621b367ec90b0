/*
 * Lists each school's teacher total with present and absent counts for one block and date taken
 * from the "SelObj" argument. onCreateView binds the views, resets state through initialize, reads
 * "SelDate" and "Block_ID", and calls getBlockwiseTeachersSchoolsList. That method's callback
 * stores the "GetAttendanceDetailBlockwise" array and passes it to the adapter through showList.
 * applyFilter resets and re-requests with a new date while keeping the same block, and the adapter
 * only displays the values it receives.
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

/**
 * DM BlockWise Teachers List Fragment
 */
public class KaHODMBlockWiseTeachersSchoolsListFragment extends KaHOFragment {

    /**
     * Rows of the last successful response, never null, and handed to the adapter by reference.
     */
    private JSONArray mListArray;
    private JSONObject mSelFilterObj, mJsonObject;
    private RecyclerView mList;
    private KaHODMBlockWiseTeachersListFragmentAdapter mAdapter;
    private ProgressBar mPBar;
    private KaHOTextView mTxtNoData, mTxtDate;
    /**
     * These become the "Date" and "Block_ID" request parameters; only the date can change later,
     * through applyFilter.
     */
    private String mStrDate, mBlockID;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dm_blockwise_teachers_schools_list,
                container, false);

        try {
            mList = (RecyclerView) view.findViewById(R.id.list);
            mPBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            mTxtNoData = (KaHOTextView) view.findViewById(R.id.txtNoData);
            mTxtDate = (KaHOTextView) view.findViewById(R.id.txtDate);

            // Must follow the findViewById calls, since it hides mList and mTxtNoData.
            initialize();

            Bundle bundle = getArguments();
            // "SelObj" must be a JSON string; otherwise the exception is printed and the view is
            // returned with no adapter and no request.
            mJsonObject = new JSONObject(bundle.getString("SelObj"));
            mStrDate = mJsonObject.optString("SelDate");
            mBlockID = mJsonObject.optString("Block_ID");

            mAdapter = new KaHODMBlockWiseTeachersListFragmentAdapter(mListArray);
            LayoutUtility.setRecyclerListView(mList, mContext);
            mList.setAdapter(mAdapter);
            
            mList.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), mList, new KaHOIRecyclerViewItemClickListener() {
                @Override
                public void onClick(View view, int position) {
                }

                @Override
                public void onLongClick(View view, int position) {
                }
            }));

            getBlockwiseTeachersSchoolsList();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }


    /*
    Initializations
     */
    private void initialize() {
        // Resets to an empty list with both the list and the no-data text hidden; the adapter
        // keeps its old array until showList runs again.
        mListArray = new JSONArray();
        mList.setVisibility(View.GONE);
        mTxtNoData.setVisibility(View.GONE);
        mSelFilterObj = new JSONObject();
    }


    /*
  API call for Blockwise dashboard Schools
*/
    private void getBlockwiseTeachersSchoolsList() {

        try {

            mTxtDate.setText(mStrDate);
            mPBar.setVisibility(View.VISIBLE);

            HashMap<String, String> params = new HashMap<>();
            params.put("Type", "Teacher");
            params.put("Date", mStrDate);
            params.put("Block_ID", mBlockID);

            KaHObManagement kaHOBManagement = KaHObManagement.getKaHOBManagementInstance(mContext);
            kaHOBManagement.getBlockwiseTeachersSchoolsList(params, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {
                        // Hidden first so the spinner stops on success, on failure and on
                        // exceptions alike.
                        mPBar.setVisibility(View.GONE);

                        JSONObject jsonObject = (JSONObject) viewResponse;

                        // optString yields an empty string for a missing key, so an incomplete
                        // response falls into the no-data branch instead of throwing.
                        String msg = jsonObject.optString("msg");
                        String cusmsg = jsonObject.optString("cusmsg");
                        String code = jsonObject.optString("code");

                        // Both values must match; otherwise cusmsg is shown, and that text is
                        // empty if the key is missing.
                        if (msg.equals("Success") && code.equals("SUC001")) {

                            mList.setVisibility(View.VISIBLE);
                            mListArray = jsonObject.optJSONArray("GetAttendanceDetailBlockwise");
                            // A missing or non-array value is replaced with an empty array,
                            // because getItemCount calls length() on whatever the adapter holds.
                            if (mListArray == null) {
                                mListArray = new JSONArray();
                            }
                            showList();

                        } else {
                            mTxtNoData.setVisibility(View.VISIBLE);
                            mTxtNoData.setText(cusmsg);
                        }
                    } catch (Exception e) {
                        mPBar.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            // Only failures while building or sending the request reach here; errors inside the
            // callback are caught there and show no snackbar.
            mPBar.setVisibility(View.GONE);
            KaHOUtility.showErrorMsgSnackBar(mContext, R.string.internal_error);
            e.printStackTrace();
        }
    }

    /*
    Dynamic update the changes to list view
     */
    public void showList() {
        // The adapter keeps a reference, so the array must be set before notifyDataSetChanged
        // redraws every row.
        mAdapter.setData(mListArray);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Reloads List after applying filter
     */
    public void applyFilter(Object object) {
        try {
            initialize();
            mSelFilterObj = (JSONObject) object;
            // Only the date is replaced; mBlockID keeps the value from the arguments, so the
            // filtered list stays on the same block.
            mStrDate = mSelFilterObj.optString("Date");
            getBlockwiseTeachersSchoolsList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    Adapter class for Blockwise
     */
    public class KaHODMBlockWiseTeachersListFragmentAdapter extends RecyclerView.Adapter<KaHODMBlockWiseTeachersListFragmentAdapter.ViewHolder> {
        /**
         * Same array object as the fragment's mListArray; it must not be null, since getItemCount
         * reads its length.
         */
        public JSONArray mJSONArr;

        public KaHODMBlockWiseTeachersListFragmentAdapter(JSONArray jsonarray) {
            this.mJSONArr = jsonarray;
        }

        public void setData(JSONArray jsonarray) {
            this.mJSONArr = jsonarray;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_dm_blockwise_teachers_schools_list,
                            parent, false);
            ViewHolder viewHolder = new ViewHolder(itemView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(KaHODMBlockWiseTeachersListFragmentAdapter.ViewHolder holder, int position) {

            try {

                JSONObject obj = mJSONArr.optJSONObject(position);
                // The name uses the one-argument checkStringIsNull, while each count falls back to
                // "0"; counts are shown as text without parsing, so a non-numeric value appears as
                // received rather than failing the bind.
                String name = ValidateUtility.checkStringIsNull(obj.optString("School_Name", ""));
                String total = obj.optString("Total_Teachers", "0");
                String nullVal = ValidateUtility.checkStringIsNull(total, "0");
                String totalPresent = obj.optString("Total_Present", "0");
                String nullVal1 = ValidateUtility.checkStringIsNull(totalPresent, "0");
                String totalAbsent = obj.optString("Total_Absent", "0");
                String nullVal2 = ValidateUtility.checkStringIsNull(totalAbsent, "0");

                holder.txtSchoolName.setText(name);
                holder.txtTotal.setText(nullVal);
                holder.txtPresent.setText(nullVal1);
                holder.txtAbsent.setText(nullVal2);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return mJSONArr.length();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public KaHOTextView txtSchoolName, txtTotal, txtPresent, txtAbsent;

            public ViewHolder(View view) {
                super(view);
                txtSchoolName = (KaHOTextView) view.findViewById(R.id.txtSchoolName);
                txtTotal = (KaHOTextView) view.findViewById(R.id.txtTotal);
                txtPresent = (KaHOTextView) view.findViewById(R.id.txtPresent);
                txtAbsent = (KaHOTextView) view.findViewById(R.id.txtAbsent);
            }
        }
    }
}
