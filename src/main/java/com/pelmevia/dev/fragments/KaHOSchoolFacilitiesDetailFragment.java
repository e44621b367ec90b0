/*
 * Lists facility details per school, fetched with a search keyword and shown as rows of school
 * name, block name and last update. The view is reset by initialize, the adapter is built on the
 * resulting empty array, and getFacilityDetail is called at once with an empty keyword. Its
 * response replaces mListArray, and showList hands that array to the adapter. The filter menu
 * opens a search dialog whose apply callback, onClick, resets the view and fetches again with the
 * dialog's Search value. Tapping a row opens the per-school facility screen with that row's JSON.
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

import com.pelmevia.dev.activities.KaHOFacilityDetailBySchoolActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.customclasses.RecyclerTouchListener;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOIApplyFilterClickListener;
import com.pelmevia.dev.interfaces.KaHOIRecyclerViewItemClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObFacility;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaHOSchoolFacilitiesDetailFragment extends KaHOFragment implements KaHOIApplyFilterClickListener{

    private RecyclerView mList;

    private ProgressBar mProgressBar;

    /**
     * Keyword sent as Search_Keyword; it is empty on the first load and set from the dialog's
     * Search value afterwards.
     */
    private String mStrSearch;

    private KaHOTextView mTxtNoData;

    private KaHOSchoolFacilitiesDetailFragmentAdapter mAdapter;

    private KaHOSearchFilterDialog mFilterDialog;

    private KaHOIApplyFilterClickListener mAttachDialog;

    private FragmentManager mFragmentManager;

    /**
     * Latest selection, either received in the apply callback or copied from the dialog when the
     * filter menu is opened again.
     */
    private JSONObject mSelectedObj;

    /**
     * Rows of the latest successful response; the tap handler indexes this field directly, and
     * showList gives the same array to the adapter.
     */
    private JSONArray mListArray;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_school_facilities_detail, container, false);

        try {


            mFragmentManager = getFragmentManager();

            mList =(RecyclerView)view.findViewById(R.id.list);

            mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

            mTxtNoData = (KaHOTextView) view.findViewById(R.id.txtNoData);

            // Must run before the adapter is created, because it creates mListArray, whose length
            // the adapter reports as its item count.
            initialize();

            mAdapter = new KaHOSchoolFacilitiesDetailFragmentAdapter(mListArray);

            LayoutUtility.setRecyclerListView(mList, mContext);

            mList.setAdapter(mAdapter);

            mList.addOnItemTouchListener(new RecyclerTouchListener(getActivity(),mList, new KaHOIRecyclerViewItemClickListener() {
                @Override
                public void onClick(View view, int position) {
                    try {

                        // Position indexes mListArray, the same array showList gave the adapter,
                        // so the tapped row and the JSON sent under SelObj match.
                        JSONObject selectedObject = mListArray.getJSONObject(position);

                        Intent i = new Intent(mContext, KaHOFacilityDetailBySchoolActivity.class);

                        i.putExtra("SelObj",selectedObject.toString());

                        startActivityForResult(i, 1);
                    }
                    catch (Exception ex){

                    }
                }

                @Override
                public void onLongClick(View view, int position) {
                }
            }));

            // The first load runs immediately with the empty keyword set by initialize.
            getFacilityDetail();

        }
        catch (Exception e){
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Hides both the list and the no-data text; the response handler makes one of them visible
     * again.
     */
    private void initialize(){


        mListArray = new JSONArray();

        mList.setVisibility(View.GONE);

        mTxtNoData.setVisibility(View.GONE);

        mSelectedObj = new JSONObject();

        mStrSearch = "";
    }

    private void getFacilityDetail(){

        try {

            // Shown before the request and hidden at the start of every path through the response
            // handler.
            mProgressBar.setVisibility(View.VISIBLE);

            HashMap<String,String> params = new HashMap<>();

            params.put("Search_Keyword",mStrSearch);

            KaHObFacility.getKaHOBFacilityInstance(mContext).getFacilityDetail(params, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    try{


                        mProgressBar.setVisibility(View.GONE);


                        JSONObject jsonObject = (JSONObject) viewResponse;

                        String msg = jsonObject.getString("msg");

                        String cusMsg = jsonObject.getString("cusmsg");

                        String code = jsonObject.getString("code");


                        // Requires both msg Success and code SUC001; any other pair keeps the list
                        // hidden and shows the server's cusmsg in the no-data text.
                        if(msg.equals("Success") && code.equals("SUC001")){


                            mList.setVisibility(View.VISIBLE);

                            mListArray = jsonObject.getJSONArray("GetFacilityDetail");

                            showList();

                        }
                        else {

                            mTxtNoData.setVisibility(View.VISIBLE);

                            mTxtNoData.setText(cusMsg);


                        }

                    }
                    catch (Exception e){

                        // Reached if the response is not a JSONObject or lacks msg, cusmsg, code
                        // or GetFacilityDetail; the list is hidden and the generic internal error
                        // text is shown instead.
                        mProgressBar.setVisibility(View.GONE);

                        mList.setVisibility(View.GONE);

                        mTxtNoData.setVisibility(View.VISIBLE);

                        mTxtNoData.setText(R.string.internal_error);

                        e.printStackTrace();
                    }

                }
            });

        }
        catch (Exception e){
            // The snackbar appears only when sending the request throws. Errors while reading the
            // response show the internal error in the no-data text.
            mProgressBar.setVisibility(View.GONE);
            KaHOUtility.showErrorMsgSnackBar(getActivity(), R.string.internal_error);
            e.printStackTrace();
        }
    }

    /**
     * setData only swaps the array reference, so notifyDataSetChanged is needed for the rows to
     * rebind.
     */
    public void showList(){

        mAdapter.setData(mListArray);

        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    //Create options menu to be displayed in actionbar
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.filter_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle action bar item clicks here.

        try{

            switch (item.getItemId()) {

                //Get Filter content values

                case R.id.filter_menu:

                    // The dialog is built once with Type Search, made non-cancelable, retained
                    // across configuration changes and given this fragment as its apply listener;
                    // later taps reuse it.
                    if(mFilterDialog == null) {

                        mFilterDialog = new KaHOSearchFilterDialog();

                        Bundle bundle=new Bundle();
                        bundle.putString("Type", "Search");
                        mFilterDialog.setArguments(bundle);
                        mFilterDialog.setCancelable(false);
                        mFilterDialog.setRetainInstance(true);

                        mFilterDialog.mApplyBtnClickListener = this;

                        mFilterDialog.show(mFragmentManager, "filterDialog");

                    }
                    else{

                        // Copies the dialog's stored selection into mSelectedObj before showing
                        // the dialog again.
                        mSelectedObj = mFilterDialog.mSelectedObj;

                        mFilterDialog.showDialog();
                    }

                    break;
            }

        }
        catch (Exception e){
            e.printStackTrace();
        }

        // Returns false for every item, including the filter item it handles.
        return false;
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // Hides the dialog whenever the fragment resumes, for example after returning from the
            // per-school activity.
            if(mFilterDialog != null){
                mFilterDialog.hideDialog();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Apply callback from the search dialog. It resets the view and reads Search with optString,
     * which yields an empty string when the key is absent, so the fetch still runs with an empty
     * keyword.
     */
    @Override
    public void onClick(Object object) {

        try{

            initialize();

            mSelectedObj = (JSONObject) object;

            mStrSearch = mSelectedObj.optString("Search");

            getFacilityDetail();

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public class KaHOSchoolFacilitiesDetailFragmentAdapter extends RecyclerView.Adapter<KaHOSchoolFacilitiesDetailFragmentAdapter.ViewHolder> {

        public JSONArray mJSONArr;

        public KaHOSchoolFacilitiesDetailFragmentAdapter(JSONArray _arr) {

            mJSONArr = _arr;
        }


        public void setData(JSONArray _arr) {
            mJSONArr = _arr;
        }


        @Override
        public KaHOSchoolFacilitiesDetailFragmentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_school_facilities_detail, parent, false);

            KaHOSchoolFacilitiesDetailFragmentAdapter.ViewHolder vh = new KaHOSchoolFacilitiesDetailFragmentAdapter.ViewHolder(v);

            return vh;

        }


        @Override
        public void onBindViewHolder(KaHOSchoolFacilitiesDetailFragmentAdapter.ViewHolder holder, int position) {

            try {

                // School_Name and Block_Name use getString and throw into the catch if either is
                // missing. Last_Updated uses optString, so a missing value reaches
                // checkEmptyString as an empty string.
                JSONObject obj = mJSONArr.getJSONObject(position);

                holder.txtSchoolName.setText(obj.getString("School_Name"));

                holder.txtBlockName.setText(obj.getString("Block_Name"));

                ValidateUtility.checkEmptyString(holder.txtLastUpdated,obj.optString("Last_Updated"));


            }
            catch (Exception e){

                e.printStackTrace();
            }


        }

        @Override
        public int getItemCount() {
            return mJSONArr.length();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public KaHOTextView txtSchoolName,txtBlockName,txtLastUpdated;

            public ViewHolder(View itemView) {
                super(itemView);

                txtSchoolName = (KaHOTextView) itemView.findViewById(R.id.schoolName);

                txtBlockName = (KaHOTextView) itemView.findViewById(R.id.blockName);

                txtLastUpdated = (KaHOTextView) itemView.findViewById(R.id.lastUpdated);

            }
        }

    }


}
