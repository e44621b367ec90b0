/*
 * Loads a list of schools from the server, shows a count and lets the user open a school's
 * dashboard by tapping its row. onCreateView finds the views and calls initialize to reset state.
 * It then builds the adapter on the fresh empty array and calls getSchoolList, whose callback
 * replaces mListArray and passes it to the adapter through showList. A row tap reads mListArray at
 * the tapped position and asks KaHObLogin to set a session for that row's School_Database. The row
 * JSON goes to the dashboard only when that call succeeds. The filter menu opens a retained search
 * dialog, whose apply callback (onClick) resets state and runs the same fetch with the dialog's
 * Search text.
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
import com.pelmevia.dev.activities.KaHONewDashboardActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.customclasses.RecyclerTouchListener;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.interfaces.KaHOIApplyFilterClickListener;
import com.pelmevia.dev.interfaces.KaHOIRecyclerViewItemClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObLogin;
import com.pelmevia.dev.managerclasses.KaHObManagement;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaHOSchoolListFragment extends KaHOFragment implements KaHOIApplyFilterClickListener {

    private RecyclerView mList;
    private KaHOSchoolListFragmentAdapter mAdapter;
    private KaHOTextView mTxtCount;
    /**
     * Current result rows, replaced wholesale on each successful fetch. The tap handler indexes
     * into this array by adapter position, so it must be the same array the adapter shows;
     * showList keeps the two in step.
     */
    private JSONArray mListArray;
    /**
     * Created on the first filter tap and reused after that, so the dialog keeps its own selection
     * between openings.
     */
    private KaHOSearchFilterDialog mFilterDialog;
    private JSONObject mSelectedObj;
    /**
     * Sent as Search_Keyword. It starts empty after initialize and is set only from the dialog's
     * Search field in onClick.
     */
    private String mStrSearch;
    private KaHOTextView mTxtNoData;
    private FragmentManager mFragmentManager;
    private KaHOIApplyFilterClickListener mAttachDialog;
    private ProgressBar mPBar;

    public KaHOSchoolListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_school_list, container, false);

        try {
            mFragmentManager = getFragmentManager();
            mTxtCount = view.findViewById(R.id.txtCount);
            mList = view.findViewById(R.id.list);
            mTxtNoData = view.findViewById(R.id.txtNoData);
            mPBar = view.findViewById(R.id.progress_bar);

            // Must run before the adapter is built: initialize creates mListArray, and until then
            // the field is null, so getItemCount would fail on it.
            initialize();

            mAdapter = new KaHOSchoolListFragmentAdapter(mListArray);

            LayoutUtility.setRecyclerListView(mList, mContext);
            mList.setAdapter(mAdapter);
            // A tap sends only the row's School_Database to setSession. When the reply has msg
            // "Success" and code "SUC001", the global school-session flag is set and the dashboard
            // starts with the whole row as the "SelObj" string extra. Any other reply does nothing
            // visible.
            mList.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), mList, new KaHOIRecyclerViewItemClickListener() {
                @Override
                public void onClick(View view, final int position) {

                    try {
                        // Final so the session callback, which runs after onClick has returned,
                        // can still pass this row to the dashboard.
                        final JSONObject selectedObject = mListArray.getJSONObject(position);
                        HashMap<String, String> reqHashMap = new HashMap<>();
                        reqHashMap.put("School_Database", selectedObject.optString("School_Database"));
                        KaHObLogin.getKaHObLoginInstance(mContext).setSession(reqHashMap, mContext, new KaHOViewInterface() {
                            @Override
                            public void viewHandler(Object viewResponse) {
                                JSONObject jresp = (JSONObject) viewResponse;
                                String respMsg = jresp.optString("msg");
                                String respCusMsg = jresp.optString("cusmsg");
                                String respCode = jresp.optString("code");

                                if (respMsg.equals("Success") && respCode.equals("SUC001")) {
                                    KaHOAppController.mIsSchoolSessionSet = true;
                                    Intent intent = new Intent(mContext, KaHONewDashboardActivity.class);
                                    intent.putExtra("SelObj", selectedObject.toString());
                                    startActivityForResult(intent, 1);
                                }
                            }
                        });
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onLongClick(View view, int position) {
                }
            }));

            // The fetch starts after the adapter is attached, so the list first binds the empty
            // array and fills in when the reply arrives.
            getSchoolList();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return view;
    }

    /**
     * Resets the screen before a load: a new empty array, list and no-data text hidden, count
     * cleared. It does not touch the adapter, which keeps its old array until showList runs.
     */
    private void initialize() {
        mListArray = new JSONArray();
        mList.setVisibility(View.GONE);
        mTxtNoData.setVisibility(View.GONE);
        mSelectedObj = new JSONObject();
        mStrSearch = "";
        mTxtCount.setText("");
    }

    /**
     * Shows the progress bar and sends the keyword with an empty Block_ID. On success the callback
     * shows the list, takes GetSchoolsList as the new rows and sets the count (12 rows gives
     * "Total records : 12"). Otherwise it shows the server's cusmsg in the no-data text. getString
     * throws when msg, cusmsg or code is missing, and that path only hides the bar.
     */
    private void getSchoolList() {
        try {
            mPBar.setVisibility(View.VISIBLE);
            HashMap<String, String> reqHashMap = new HashMap<>();
            reqHashMap.put("Search_Keyword", mStrSearch);
            reqHashMap.put("Block_ID", "");
            KaHObManagement.getKaHOBManagementInstance(mContext).getSchoolList(reqHashMap, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try {
                        mPBar.setVisibility(View.GONE);
                        JSONObject jresp = (JSONObject) viewResponse;
                        String respMsg = jresp.getString("msg");
                        String respCusMsg = jresp.getString("cusmsg");
                        String respCode = jresp.getString("code");
                        if (respMsg.equals("Success") && respCode.equals("SUC001")) {
                            mList.setVisibility(View.VISIBLE);
                            mListArray = jresp.getJSONArray("GetSchoolsList");
                            mTxtCount.setText("Total records : " + mListArray.length());
                            showList();
                        } else {
                            mTxtNoData.setVisibility(View.VISIBLE);
                            mTxtNoData.setText(respCusMsg);
                            mTxtCount.setText("");
                        }

                    } catch (Exception e) {
                        mPBar.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            mPBar.setVisibility(View.GONE);
            KaHOUtility.showErrorMsgSnackBar(mContext, R.string.internal_error);
            ex.printStackTrace();
        }
    }

    /**
     * setData only swaps the adapter's reference, so the full notifyDataSetChanged is what makes
     * the list redraw with the new rows.
     */
    public void showList() {
        mAdapter.setData(mListArray);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request and result codes are ignored; returning from any started activity only reports
        // the hosting activity's local class name to setActivityTag.
        super.setActivityTag(getActivity().getLocalClassName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag onCreateOptionsMenu is never called and the filter item would not
        // appear.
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
                // The first tap builds the dialog with Type "Search", not cancelable, retained
                // across recreation, with this fragment as its apply listener. Later taps copy its
                // last selection into mSelectedObj and reopen it with showDialog.
                case R.id.filter_menu:
                    if (mFilterDialog == null) {
                        mFilterDialog = new KaHOSearchFilterDialog();
                        Bundle b = new Bundle();
                        b.putString("Type", "Search");
                        mFilterDialog.setArguments(b);
                        mFilterDialog.setCancelable(false);
                        mFilterDialog.setRetainInstance(true);
                        mFilterDialog.mApplyBtnClickListener = KaHOSchoolListFragment.this;
                        mFilterDialog.show(mFragmentManager, "filterDialog");
                    } else {
                        mSelectedObj = mFilterDialog.mSelectedObj;
                        mFilterDialog.showDialog();
                    }
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Returning false lets normal menu processing continue after this fragment has handled the
        // filter item.
        return false;
    }

    @Override
    public void onResume() {
        // On every resume, including the return from the dashboard, an already created filter
        // dialog is hidden so it does not reappear over the list.
        try {
            super.onResume();
            if (mFilterDialog != null) {
                mFilterDialog.hideDialog();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(Object object) {
        try {
            initialize();
            mSelectedObj = (JSONObject) object;
            mStrSearch = mSelectedObj.optString("Search");
            getSchoolList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds whatever array it is given by reference and never copies it; callers must notify after
     * setData.
     */
    public class KaHOSchoolListFragmentAdapter extends RecyclerView.Adapter<KaHOSchoolListFragmentAdapter.ViewHolder> {
        public JSONArray mJSONArr;

        public KaHOSchoolListFragmentAdapter(JSONArray jsonArr) {
            this.mJSONArr = jsonArr;
        }

        public void setData(JSONArray jsonArr) {
            mJSONArr = jsonArr;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public KaHOTextView txtSchoolName;
            public KaHOTextView txtBlockName;
            public KaHOTextView txtMdm;
            public KaHOTextView txtAttendance;

            public ViewHolder(View view) {
                super(view);
                txtSchoolName = view.findViewById(R.id.txtSchoolName);
                txtBlockName = view.findViewById(R.id.txtBlockName);
                txtMdm = view.findViewById(R.id.txtMdm);
                txtAttendance = view.findViewById(R.id.txtAttendance);
            }
        }

        @Override
        public KaHOSchoolListFragmentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rowItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_school_list, parent, false);
            return new ViewHolder(rowItemView);
        }

        @Override
        public void onBindViewHolder(final KaHOSchoolListFragmentAdapter.ViewHolder holder, final int position) {
            try {
                JSONObject rowItem = mJSONArr.getJSONObject(position);
                holder.txtSchoolName.setText(rowItem.optString("School_Name"));
                holder.txtBlockName.setText(rowItem.optString("Block_Name"));
                String mdm = rowItem.optString("Last_MDM_Update");
                String attendance = rowItem.optString("Last_Attendance_Update");

                if (mdm.equals("") || mdm.equals("null") || mdm.equals(null)) {
                    holder.txtMdm.setText("Not Updated");
                } else {
                    holder.txtMdm.setText(mdm);
                }

                if (attendance.equals("") || attendance.equals("null") || attendance.equals(null)) {
                    holder.txtAttendance.setText("Not Updated");
                } else {
                    holder.txtAttendance.setText(attendance);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // The row count follows the current array, so it changes only when setData is called
            // and the adapter is notified.
            return mJSONArr.length();
        }
    }
}
