/*
 * Lists the compliments recorded for the first selected student, loading them page by page from
 * the server as the user scrolls to the end. onCreateView resets the paging state, requests page 1
 * through getDataOnLoad, and installs two listeners: a row-tap listener that opens the detail
 * screen and a scroll listener that asks for the next page. Each response appends its rows to
 * mStudentComplimentListArr, which the adapter reads directly, and showList either attaches the
 * adapter on the first load or refreshes it afterwards. mOnLoad, mPageNum, mPageLoading and
 * mRecExists are shared by the scroll listener and the response callback and decide which spinner
 * is used and whether another page may be requested.
 */
package com.pelmevia.dev.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.KaHOStudentViewMoreDetailActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.customclasses.RecyclerTouchListener;
import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.DateUtility;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOIRecyclerViewItemClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObStudent;
import com.pelmevia.dev.models.KaHOStudentModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaHOStudentsComplimentListFragment extends KaHOFragment {

    private KaHOTextView mTxtNoData;
    private ProgressBar mProgressbar;
    /**
     * mPageNum is the 1-based page last requested; mHolderPos is the last position bound, passed
     * to the scroll toast.
     */
    private int mPageNum,mHolderPos;
    /**
     * mTotalRecords starts as "0" so the toast has a value before the first reply. mTotalPages
     * stays null until a successful reply sets it from the first row.
     */
    private String mStudentCode,mTotalRecords,mTotalPages;
    /**
     * mOnLoad is true only until the first reply is handled. mRecExists turns false when a reply
     * is not a success, which stops further page requests from the scroll listener.
     */
    public Boolean mOnLoad,mRecExists;
    /**
     * Set while a page request is in flight, so repeated idle scroll events at the end of the list
     * do not start duplicate requests.
     */
    private boolean mPageLoading;
    private RecyclerView mRecyclerListView;
    private KaHOComplimentListAdapter mAdapter;
    private JSONArray mStudentComplimentListArr;
    private KaHOStudentModel mStudentModel;
    KaHObStudent mBStudent;
    /**
     * Holder of the last row, whose spinner shows during a page load; it is null when that row was
     * not on screen.
     */
    KaHOComplimentListAdapter.ViewHolder mHolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_student_compliment_list, container, false);

        try {

            mRecyclerListView = (RecyclerView) view.findViewById(R.id.compList);
            mProgressbar = (ProgressBar)view.findViewById(R.id.progress_bar);
            mTxtNoData = (KaHOTextView)view.findViewById(R.id.txtNoData);

            mStudentComplimentListArr = new JSONArray();
            mAdapter = new KaHOComplimentListAdapter();
            mOnLoad = true;
            mRecExists = true;
            mTotalRecords = "0";
            mPageNum = 1;
            mHolderPos = 0;
            mStudentModel = KaHOAppController.getSelectedStudentsModel().get(0);
            // Only the first selected student's code is sent with page requests.
            mStudentCode = mStudentModel.getmStudentCode();
            getDataOnLoad();

            mRecyclerListView.addOnItemTouchListener(
                    new RecyclerTouchListener(getActivity(), mRecyclerListView, new KaHOIRecyclerViewItemClickListener() {
                        @Override
                        public void onClick(View view, int position) {
                            try {
                                // The tapped position indexes the same array the adapter shows.
                                // The whole row object goes to the detail screen as a JSON string,
                                // with TYPE "Compliment".
                                JSONObject obj = mStudentComplimentListArr.getJSONObject(position);
                                Intent intent = new Intent(mContext, KaHOStudentViewMoreDetailActivity.class);
                                intent.putExtra("SelectedObject", obj.toString());
                                intent.putExtra("TYPE","Compliment");
                                startActivity(intent);
                            }catch (Exception e){

                            }
                        }

                        @Override
                        public void onLongClick(View view, int position) {

                        }
                    }));

            mRecyclerListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                int currentFirstVisibleItem;
                int currentVisibleItemCount;
                int currentScrollState;

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    currentScrollState = newState;
                    this.isScrollCompleted();
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    currentVisibleItemCount = recyclerView.getChildCount();
                    // The adapter position of the top child is the first visible row; with no
                    // children it falls back to 0. For example, first row 7 and 4 children make 7
                    // + 4 = 11, which at 11 items triggers a page load once scrolling stops.
                    currentFirstVisibleItem = currentVisibleItemCount > 0 ? recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0)) : 0;

                    KaHOUtility.showTotalRecordsToast(mTotalRecords, mHolderPos, mContext, false);
                }

                private void isScrollCompleted() {

                    // A page is requested only when the last row is shown, more records are
                    // assumed to exist, no page is loading, and scrolling has just stopped.
                    if (currentVisibleItemCount > 0 && mRecExists && !mPageLoading && currentScrollState == RecyclerView.SCROLL_STATE_IDLE
                            && currentFirstVisibleItem + currentVisibleItemCount >= mAdapter.getItemCount()) {
                        // The page number rises before the bound check, so with Total_Pages "3"
                        // and page 3 loaded it becomes 4 and no request is sent. mOnLoad is
                        // cleared so that a reply refreshes the adapter rather than attaching it
                        // again.
                        mPageNum += 1;
                        mOnLoad = false;
                        if(mPageNum <= Integer.parseInt(mTotalPages)){
                            if(Const.__DEBUG) Log.d("PageNum", String.valueOf(mPageNum));
                            // The row spinner belongs to the last row of the list. The holder is
                            // null when that row is not on screen.
                            mHolder = (KaHOComplimentListAdapter.ViewHolder)mRecyclerListView.findViewHolderForAdapterPosition(mAdapter.getItemCount() - 1);
                            if(mHolder!=null) {
                                mHolder.pBar.setVisibility(View.VISIBLE);
                            }
                            // The flag is set before the request so that scroll events during the
                            // load are ignored; the response callback clears it.
                            mPageLoading = true;
                            getStudentComplimentListByPage();
                        }
                    }
                }
            });

        }catch (Exception e){

            e.printStackTrace();
        }


        return view;
    }

    public void getDataOnLoad(){

        try{

            // Only the first load shows the full-screen spinner; later pages use the row spinner
            // set in the scroll listener.
            if(mOnLoad){
                mProgressbar.setVisibility(View.VISIBLE);
                getStudentComplimentListByPage();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }


    public void getStudentComplimentListByPage(){
        try{
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("PageNo", String.valueOf(mPageNum));
            params.put("Type","COMPLIMENT");
            params.put("StudentCode",mStudentCode);
            // Page size comes from Const.mNumOfRecords, and PageNo is the 1-based mPageNum.
            params.put("NoOfRec",String.valueOf(Const.mNumOfRecords));

            KaHObStudent.getKaHObStudentInstance(mContext).getMyInputsListByPage(params, "GetStudentMyInputs", mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {

                    try{
                        // Cleared before any parsing so that a malformed reply does not leave
                        // paging blocked.
                        mPageLoading = false;

                        // The full-screen spinner is hidden on the first load or when no row
                        // spinner was found; otherwise the last row's spinner is hidden.
                        if(mOnLoad || mHolder == null){
                            mProgressbar.setVisibility(View.GONE);
                        }else{
                            mHolder.pBar.setVisibility(View.GONE);
                        }
                        JSONObject objRes = (JSONObject) viewResponse;

                        String msg = objRes.getString("msg");
                        String cusmsg = objRes.getString("cusmsg");
                        String code = objRes.getString("code");

                        // Both msg "Success" and code "SUC001" are required; any other reply is
                        // handled as no more records.
                        if(msg.equals("Success") && code.equals("SUC001")){

                            JSONArray jArr = objRes.getJSONArray("GetStudentMyInputs");
                            for (int i = 0; i < jArr.length(); i++) {
                                JSONObject obj = jArr.getJSONObject(i);
                                // Only the first row's Total_Pages and the count computed from
                                // this page are kept; later rows are appended without reading them
                                // again.
                                if(i == 0){
                                    mTotalPages = obj.getString("Total_Pages");
                                    mTotalRecords = KaHOUtility.getTotalNumRecords(jArr);
                                }
                                // Rows are appended, not replaced, so the list grows by one page
                                // per reply and positions stay aligned with the adapter.
                                mStudentComplimentListArr.put(obj);
                            }

                            mRecExists = true;
                            showList();

                        }else{
                            mRecExists = false;
                            // A failed first load replaces the list with the server's cusmsg text.
                            // A failed later page only shows a snackbar and keeps the rows already
                            // shown.
                            if(mOnLoad ){
                                mRecyclerListView.setVisibility(View.GONE);
                                mTxtNoData.setVisibility(View.VISIBLE);
                                mTxtNoData.setText(cusmsg);
                            }else{
                                KaHOUtility.showSnackBar(mContext, R.string.no_more_records);
                            }

                        }

                        // This must come after showList, which reads mOnLoad to choose between
                        // attaching the adapter and notifying it.
                        mOnLoad = false;

                    }catch(Exception e){
                        e.printStackTrace();
                    }

                }
            });

        } catch (Exception e){
            e.printStackTrace();
            // Clearing the flag here lets the next scroll try again when the request could not be
            // started.
            mPageLoading = false;
            KaHOUtility.showErrorMsgSnackBar(getActivity(), R.string.internal_error);
        }


    }

    public void showList(){

        try{

            // The first load sets the layout manager and attaches the adapter. Later loads only
            // notify, since the adapter already reads the grown array.
            if(mOnLoad){
                LayoutUtility.setRecyclerListView(mRecyclerListView, mContext);
                mRecyclerListView.setAdapter(mAdapter);
            }else{
                mAdapter.notifyDataSetChanged();
            }


        }catch(Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Reads the fragment's mStudentComplimentListArr directly instead of holding its own array, so
     * the item count and rows follow every appended page.
     */
    public class KaHOComplimentListAdapter extends RecyclerView.Adapter<KaHOComplimentListAdapter.ViewHolder> {

        public class ViewHolder extends RecyclerView.ViewHolder {
            public KaHOTextView txtTitle, txtDate, txtTeacherName;
            public LinearLayout linearLayout;
            public ProgressBar pBar;

            public ViewHolder(View view) {
                super(view);
                txtTitle = (KaHOTextView) view.findViewById(R.id.txtTitle);
                txtDate = (KaHOTextView) view.findViewById(R.id.txtDate);
                txtTeacherName = (KaHOTextView) view.findViewById(R.id.txtTeacherName);
                pBar = (ProgressBar) view.findViewById(R.id.progressBar);

            }
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_student_observation_list, parent, false);

            return new ViewHolder(itemView);
        }


        @Override
        public void onBindViewHolder(KaHOComplimentListAdapter.ViewHolder holder, int position) {
            JSONObject objList;

            try{
                // This records the last bound position for the total-records toast.
                mHolderPos = position;
                // A row missing Teacher_Name, Remarks or Date throws JSONException. The trace is
                // printed, and fields after the missing one keep the recycled holder's earlier
                // text.
                objList = mStudentComplimentListArr.getJSONObject(position);

                ValidateUtility.checkEmptyString(holder.txtTeacherName, objList.getString("Teacher_Name"));
                ValidateUtility.checkEmptyString(holder.txtTitle, objList.getString("Remarks"));

                // The server date in dd/MM/yyyy form is shown as a short month name and day, using
                // the MMM dd pattern.
                holder.txtDate.setText(DateUtility.changeDateFormat(objList.getString("Date"), "dd/MM/yyyy","MMM dd"));
            } catch (Exception e){
                e.printStackTrace();
            }

        }


        @Override
        public int getItemCount() {
            return mStudentComplimentListArr.length();
        }
    }
}
