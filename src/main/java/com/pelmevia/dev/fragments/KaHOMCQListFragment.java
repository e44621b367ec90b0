/*
 * Shows a list of MCQ topics fetched for a teacher, class and subject, and lets the user narrow it
 * through KaHOMCQListFilterFragment. The three codes start as the logged-in teacher with empty
 * class and subject; getMCQTopicList sends them and either fills the RecyclerView or shows the
 * server's message. The filter menu item creates the dialog once and later re-shows the same
 * instance. Apply in that dialog calls back into onClick, which stores the new codes and fetches
 * again. Tapping a row opens KaHOMCQDetailTabActivity with that topic marked read-only.
 */
package com.pelmevia.dev.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.KaHOMCQDetailTabActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.customclasses.RecyclerTouchListener;
import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOIApplyFilterClickListener;
import com.pelmevia.dev.interfaces.KaHOIRecyclerViewItemClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObMCQ;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KaHOMCQListFragment extends KaHOFragment implements KaHOIApplyFilterClickListener {
    private RecyclerView mRecyclerView;
    private MCQTopicListAdapter mAdapter;
    private KaHOMCQListFilterFragment mFilterDialog;
    private FragmentManager mFragmentManager;
    /**
     * Backing data for both the adapter and the tap handler; it is replaced on every successful
     * fetch, so the adapter must receive the new array through setData.
     */
    private JSONArray mMCQTopicListArr;
    private JSONObject mSelFilterObj;
    private KaHOIApplyFilterClickListener mAttachListner;

    /**
     * Filter codes sent by getMCQTopicList; empty class and subject codes are sent as-is.
     */
    private String mStrSelTeachCode, mStrSelSubCode, mStrSelClassCode, mStrTeachName;
    private ProgressBar mPBar;
    private KaHOTextView mTxtNoData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mcq_list, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.mcqList);
        mTxtNoData = (KaHOTextView) view.findViewById(R.id.txtNoData);
        mPBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mFragmentManager = getActivity().getSupportFragmentManager();
        mAttachListner = this;

        // Must run before the adapter is built, since it creates the empty array the adapter reads
        // in getItemCount.
        initializeView();

        mAdapter = new MCQTopicListAdapter(mMCQTopicListArr);
        LayoutUtility.setRecyclerListView(mRecyclerView, mContext);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(),
                mRecyclerView, new KaHOIRecyclerViewItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                try {
                    // The position indexes mMCQTopicListArr, which matches the adapter because
                    // showList gives it the same array.
                    JSONObject mcqObj = mMCQTopicListArr.getJSONObject(position);
                    Intent mcqDetailIntent = new Intent(mContext, KaHOMCQDetailTabActivity.class);
                    // Adds Type to the object held inside the list array itself, then sends the
                    // whole object as a JSON string under "mcqObject".
                    mcqObj.put("Type", Const.READONLY);
                    mcqDetailIntent.putExtra("mcqObject", mcqObj.toString());
                    startActivity(mcqDetailIntent);
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        getMCQTopicList();

        return view;
    }

    /**
     * Puts the screen into its loading state, with only the progress bar visible, and resets the
     * data and filter codes to their defaults; onClick overwrites the codes right after calling
     * it.
     */
    private void initializeView() {
        mRecyclerView.setVisibility(View.GONE);
        mPBar.setVisibility(View.VISIBLE);
        mTxtNoData.setVisibility(View.GONE);

        mMCQTopicListArr = new JSONArray();
        mSelFilterObj = new JSONObject();
        mStrSelClassCode = "";
        mStrSelSubCode = "";
        mStrSelTeachCode = KaHOAppController.getLoggedInUserCode();
        mStrTeachName = KaHOAppController.getLoggedInUserName();
    }

    private void getMCQTopicList() {
        try {
            HashMap<String, String> hm = new HashMap<>();
            hm.put("Teacher_Code", mStrSelTeachCode);
            hm.put("Class_Code", mStrSelClassCode);
            hm.put("Subject_Code", mStrSelSubCode);

            KaHObMCQ.getKaHObMCQ(mContext).getMCQTopicList(hm, getActivity(), new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {
                        // Hidden first, so the progress bar stops even when a missing key makes a
                        // later getString throw.
                        mPBar.setVisibility(View.GONE);
                        JSONObject result = (JSONObject) viewResponse;
                        // Read before msg is checked, so a response without cusmsg throws and
                        // leaves both the list and the no-data text hidden.
                        String getCusMsg = result.getString("cusmsg");
                        String getMsg = result.getString("msg");

                        if (getMsg.equals("Success")) {
                            mRecyclerView.setVisibility(View.VISIBLE);
                            mTxtNoData.setVisibility(View.GONE);
                            mMCQTopicListArr = result.getJSONArray("GetPushedMCQTopicsList");
                            showList();
                        } else {
                            mRecyclerView.setVisibility(View.GONE);
                            mTxtNoData.setText(getCusMsg);
                            mTxtNoData.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showList() {
        try {
            // setData only swaps the reference, so notifyDataSetChanged is needed for the
            // RecyclerView to rebind its rows.
            mAdapter.setData(mMCQTopicListArr);
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            KaHOUtility.hideProgressDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onCreateOptionsMenu to be called, which adds the filter item.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.filter_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case R.id.filter_menu:
                    // On first use the dialog is created and retained; because it is not
                    // cancelable, it closes only through its own Apply or close controls.
                    if (mFilterDialog == null) {
                        mFilterDialog = new KaHOMCQListFilterFragment();
                        mFilterDialog.setRetainInstance(true);
                        mFilterDialog.setCancelable(false);
                        mFilterDialog.mApplyBtnClickListener = this;
                        mFilterDialog.show(mFragmentManager, "filterDialog");
                    } else {
                        // When reopening, this copies the dialog's last applied filter, restores
                        // the dialog's spinners from it, then shows the existing instance again.
                        mSelFilterObj = mFilterDialog.mSelectedObj;
                        mFilterDialog.setFilters();
                        mFilterDialog.showDialog();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // false is returned in every case, including after the filter item has been handled.
        return false;
    }

    /**
     * Apply callback from the filter dialog: it resets to the loading state, copies the four
     * values from the object, then fetches again; a missing key throws before the fetch and the
     * progress bar stays visible.
     */
    @Override
    public void onClick(Object object) {
        try {
            initializeView();

            mSelFilterObj = (JSONObject) object;
            mStrSelClassCode = mSelFilterObj.getString("Class_Code");
            mStrSelSubCode = mSelFilterObj.getString("Subject_Code");
            mStrSelTeachCode = mSelFilterObj.getString("Teacher_Code");
            mStrTeachName = mSelFilterObj.getString("Teacher_Name");
            getMCQTopicList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // The retained dialog is hidden on every resume, so it reappears only through the
            // filter menu item.
            if (mFilterDialog != null)
                mFilterDialog.hideDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class MCQTopicListAdapter extends RecyclerView.Adapter<MCQTopicListAdapter.ViewHolder> {

        public class ViewHolder extends RecyclerView.ViewHolder {
            public KaHOTextView txtClass, txtTitle, txtCnt;

            public ViewHolder(View v) {
                super(v);
                txtClass = (KaHOTextView) v.findViewById(R.id.txtSections);
                txtTitle = (KaHOTextView) v.findViewById(R.id.txtTitle);
                txtCnt = (KaHOTextView) v.findViewById(R.id.txtTaken);
            }
        }

        /**
         * Shared reference set by the constructor or setData; it must not be null, since
         * getItemCount reads its length.
         */
        public JSONArray mJSONArr;

        public MCQTopicListAdapter(JSONArray jsonArr) {
            mJSONArr = jsonArr;
        }

        public void setData(JSONArray jsonArr) {
            mJSONArr = jsonArr;
        }

        @Override
        public MCQTopicListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                 int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_mcq_list, parent, false);
            return new MCQTopicListAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MCQTopicListAdapter.ViewHolder holder, int position) {
            try {
                // A missing key skips all three setters for this row, so a recycled holder keeps
                // its previous text.
                JSONObject mcqTopicObj = mJSONArr.getJSONObject(position);
                String strTitle = mcqTopicObj.getString("Title");
                String strClsSec = mcqTopicObj.getString("Class_Section");
                String strTaken = mcqTopicObj.getString("Taken_Students");
                String strTotal = mcqTopicObj.getString("Total_Students");
                // Example: Taken_Students "12" and Total_Students "30" give the count "12/30".
                String strCount = strTaken + "/" + strTotal;

                ValidateUtility.checkDescIsEmpty(holder.txtTitle, strTitle);
                ValidateUtility.checkDescIsEmpty(holder.txtClass, strClsSec);
                ValidateUtility.checkDescIsEmpty(holder.txtCnt, strCount);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return mJSONArr.length();
        }
    }
}
