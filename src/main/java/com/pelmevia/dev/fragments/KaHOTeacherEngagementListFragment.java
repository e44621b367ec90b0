/*
 * Shows a paged list of teacher engagements in a RecyclerView, with a dialog that filters the list
 * by teacher. getDataOnLoad fetches the teacher list first and then requests page one. Each later
 * page is requested when scrolling stops at the last row. Every response is stored in mEngArr,
 * which the adapter reads, and the stored totals bound further paging. The mOnLoad, mPageLoading
 * and mRecExists flags are shared by the scroll listener, the response handler and the filter
 * submit. They decide whether a request may start and whether the full-screen or the per-row
 * spinner is used.
 */
package com.pelmevia.dev.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.KaHOTeacherEngagementDetailActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOButton;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.customclasses.RecyclerTouchListener;
import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOIRecyclerViewItemClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObEngagement;
import com.pelmevia.dev.managerclasses.KaHObTeacher;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaHOTeacherEngagementListFragment extends KaHOFragment{

    /**
     * mEngArr holds the engagement rows gathered across pages and is what the adapter binds.
     * mTeacherListArr holds the filter spinner's options, each read for its "Option_Value".
     */
    private JSONArray mEngArr, mTeacherListArr;
    /**
     * mOnLoad is true until the first response after a reset, which selects full-screen loading
     * and no-data handling. mRecExists turns false on a non-success response, which stops scroll
     * paging.
     */
    private Boolean mOnLoad, mRecExists;
    /**
     * Set while a page request is in flight so the idle scroll check cannot start a second one.
     */
    private boolean mPageLoading;
    private KaHOTextView mTxtNoData;
    private Dialog mFilterDialog;
    private RecyclerView mRecyclerListView;
    private EngagementListAdapter mAdapter;
    private ProgressBar mProgressbar;
    /**
     * The last row's holder whose own progress bar is shown while the next page loads; it is null
     * when that row was not found on screen.
     */
    private EngagementListAdapter.ViewHolder mHolder;
    /**
     * mHolderPos is the last position the adapter bound.
     */
    private int mPageNum, mHolderPos;
    /**
     * mTotalPages and mTotalRecords are kept as strings from the response; mTotalPages is parsed
     * with Integer.parseInt when paging.
     */
    private String mStrTeacherCode, mStrClassCode, mStrSubjectCode, mTotalPages,
    mStrIsMyClass, mTotalRecords;
    private HashMap<String, String>mSelectedSAY;
    /**
     * A teacher chosen in the spinner but not yet applied; it only replaces mStrTeacherCode on
     * submit.
     */
    private String mStrPendingTeacherCode;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_teacher_engagement_list, container, false);
        mRecyclerListView = (RecyclerView)view.findViewById(R.id.List);
        mProgressbar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mTxtNoData = (KaHOTextView) view.findViewById(R.id.txtNoData);
        try {
            initializeData();

            mStrIsMyClass = "0";
            mSelectedSAY = KaHOAppController.getSelectedClass();
            mStrIsMyClass = KaHOAppController.getIsMyClass();
            // When the selected class is "my class", engagements are filtered by the logged-in
            // user's code; otherwise the empty code is sent as Push_By.
            if(mStrIsMyClass.equals("1")){
                mStrTeacherCode = KaHOAppController.getLoggedInUserCode();
            }else{
                mStrTeacherCode = "";
            }

            mAdapter = new EngagementListAdapter(mEngArr);
            LayoutUtility.setRecyclerListView(mRecyclerListView, mContext);
            mRecyclerListView.setAdapter(mAdapter);
            // A tap opens the detail screen with the tapped row serialized under "EngObject",
            // after the current teacher code is put into it as "TeacherCode". Any failure, such as
            // a position outside mEngArr, is swallowed and nothing opens.
            mRecyclerListView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), mRecyclerListView, new KaHOIRecyclerViewItemClickListener() {
                @Override
                public void onClick(View view, int position) {
                    try {
                        JSONObject selectedObject = mEngArr.getJSONObject(position);
                        Intent intent = new Intent(mContext, KaHOTeacherEngagementDetailActivity.class);
                        selectedObject.put("TeacherCode",mStrTeacherCode);
                        intent.putExtra("EngObject", selectedObject.toString());
                        startActivity(intent);
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onLongClick(View view, int position) {
                }
            }));
            // Loads the next page when scrolling stops
            mRecyclerListView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                // Kept from the latest callbacks, because onScrollStateChanged does not report
                // which rows are visible.
                int currentFirstVisibleItem, currentVisibleItemCount, currentScrollState;

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    this.currentScrollState = newState;

                    this.isScrollCompleted();

                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    this.currentVisibleItemCount = recyclerView.getChildCount();
                    // The adapter position of the first child on screen, or 0 when no children are
                    // attached.
                    this.currentFirstVisibleItem = this.currentVisibleItemCount > 0 ? recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0)) : 0;
                    // Runs on every scroll callback and passes the total record count with the
                    // last bound position.
                    KaHOUtility.showTotalRecordsToast(mTotalRecords, mHolderPos, mContext, true);

                }

                // The bottom is reached when the first visible position plus the visible count is
                // at least the item count. For example, with 20 items, first visible 15 and 5
                // visible, 15 + 5 >= 20 holds.
                private void isScrollCompleted() {
                    try {
                        // This runs on every idle state with the last row shown and no page
                        // loading. Each pass raises mPageNum, even past the total, and a page is
                        // requested only while it is still within mTotalPages.
                        if (this.currentVisibleItemCount > 0 && mRecExists && !mPageLoading &&
                                this.currentFirstVisibleItem + this.currentVisibleItemCount >= mAdapter.getItemCount() &&
                                this.currentScrollState == RecyclerView.SCROLL_STATE_IDLE) {
                            mPageNum++;
                            // Marking this as a later page makes the response handler hide the row
                            // spinner rather than the full-screen one.
                            mOnLoad = false;
                            if(mPageNum <= Integer.parseInt(mTotalPages)) {
                                mHolder = (EngagementListAdapter.ViewHolder) mRecyclerListView.findViewHolderForAdapterPosition(mAdapter.getItemCount() - 1);
                                if(mHolder != null) {
                                    mHolder.pBar.setVisibility(View.VISIBLE);
                                }
                                mPageLoading = true;
                                getEngagementList();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
    /**
     * Asks for the teacher hierarchy and keeps the list only on "Success". The engagement list is
     * requested in both cases, so a failed teacher list still loads page one, unless reading the
     * response throws.
     */
    private void getTeachersList(){
        mTeacherListArr = new JSONArray();
        HashMap<String, String> params = new HashMap<>();
        params.put("Is_Heirarchy", "1");
        KaHObTeacher.getKaHObTeacherInstance(mContext).getTeacherList(params,"GetTeachersList",mContext,new KaHOViewInterface() {
            @Override
            public void viewHandler(Object viewResponse) {
                KaHOUtility.hideProgressDialog();
                JSONObject responseObject = (JSONObject) viewResponse;
                try {
                    if(responseObject.getString("msg").equals("Success")){
                       mTeacherListArr = responseObject.getJSONArray("GetTeachersList");
                    }
                    getEngagementList();
                } catch (Exception e) {
                }
            }
        });
    }
    /**
     * Resets paging to page 1 with a fresh empty mEngArr and clears the class and subject codes.
     * It sets mOnLoad so the next response is handled as a first load, and it leaves the teacher
     * code untouched.
     */
    private void initializeData() {
        mEngArr = new JSONArray();
        mOnLoad = true;
        mRecExists = true;
        mHolder = null;
        mPageNum = 1;
        mTotalRecords = "0";
        mStrClassCode = "";
        mStrSubjectCode = "";
    }

    /**
     * Only acts while mOnLoad is true, so once a first response has arrived, later calls do not
     * reload the list.
     */
    public void getDataOnLoad() {
        if (mOnLoad) {
            getTeachersList();
        }
    }
    public void getEngagementList() {
        try {
            if (mOnLoad) {
                // On a first load the list is hidden behind the full-screen progress bar until the
                // response arrives.
                mRecyclerListView.setVisibility(View.GONE);
                mProgressbar.setVisibility(View.VISIBLE);
            }
            HashMap<String, String> params = new HashMap<>();


            params.put("Class_Code", mStrClassCode);
            params.put("Subject_Code",mStrSubjectCode);
            params.put("Push_By", mStrTeacherCode );


            // Requests page mPageNum with Const.mNumOfRecords rows per page.
            params.put("PageNo",String.valueOf(mPageNum));
            params.put("NoOfRec",String.valueOf(Const.mNumOfRecords));
            KaHObEngagement.getKaHObEngagement(mContext).getEngagementListForTeacher(params, getActivity(),
                    new KaHOViewInterface() {
                        @Override
                        public void viewHandler(Object viewResponse) {
                            try {
                                // Cleared first so the idle scroll check can request the next page
                                // once this one is handled.
                                mPageLoading = false;
                                if(!mOnLoad && mHolder != null) {
                                    mHolder.pBar.setVisibility(View.GONE);
                                }else{
                                    mProgressbar.setVisibility(View.GONE);
                                }
                                JSONObject jsonResponse = (JSONObject) viewResponse;
                                String msg = jsonResponse.getString("msg");
                                String cusmsg = jsonResponse.getString("cusmsg");
                                if (msg.equals("Success")) {
                                    JSONArray jsonArray = jsonResponse.getJSONArray("GetEngagementList");
                                    mRecyclerListView.setVisibility(View.VISIBLE);
                                    mTxtNoData.setVisibility(View.GONE);
                                    // Totals are derived from the returned rows by KaHOUtility and
                                    // overwrite the previous values on every page.
                                    mTotalPages = KaHOUtility.getTotalNumPages(jsonArray);
                                    mTotalRecords = KaHOUtility.getTotalNumRecords(jsonArray);
                                    // The page's rows are handed to addToJSONArray along with
                                    // mEngArr, and showList then repoints the adapter at mEngArr.
                                    KaHOUtility.addToJSONArray(jsonArray, mEngArr);
                                    mRecExists = true;
                                    showList();
                                } else {
                                    mRecExists = false;
                                    // A non-success reply replaces the list with the server's
                                    // cusmsg only on a first load; on a later page the rows
                                    // already shown stay as they are.
                                    if (mOnLoad){
                                        mRecyclerListView.setVisibility(View.GONE);
                                        mTxtNoData.setText(cusmsg);
                                        mTxtNoData.setVisibility(View.VISIBLE);
                                    }
                                }
                                // Any response, success or not, ends the first-load phase, so
                                // later requests use the per-row spinner.
                                mOnLoad = false;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            // Clears the in-flight flag when building the request throws, otherwise paging would
            // stay blocked.
            mPageLoading = false;
        }
    }

    public void showList() {
        try {
            // setData is needed because initializeData replaces mEngArr with a new array, and
            // without it the adapter would keep reading the old one.
            mAdapter.setData(mEngArr);
            mAdapter.notifyDataSetChanged();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
                    showFilterDialog();
                    break;
                default:
                    break;
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        // Returns false even after opening the filter dialog.
        return false;
    }

    /**
     * The dialog is built once and kept, and later calls only show it again. Its spinner is filled
     * from mTeacherListArr as it stands on first open.
     */
    private void showFilterDialog() {
        try {
            if (mFilterDialog != null) {
                mFilterDialog.show();
            } else {
                mFilterDialog = new Dialog(mContext);
                mFilterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mFilterDialog.setContentView(R.layout.pop_up_engagement_filter);
                mFilterDialog.setCanceledOnTouchOutside(true);
                ImageView cancel = (ImageView) mFilterDialog.findViewById(R.id.imgClose);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // hide rather than dismiss keeps the built dialog, with its spinner state,
                        // for the next open.
                        mFilterDialog.hide();
                    }
                });
                KaHOButton submitBtn = (KaHOButton) mFilterDialog.findViewById(R.id.btnSubmit);
                Spinner teachSpinner = (Spinner)mFilterDialog.findViewById(R.id.teacherSpinner);
                LayoutUtility.createSpinnerWithObj(mTeacherListArr, teachSpinner, getActivity());
                teachSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            // The choice is held until submit. Android also calls this for the
                            // spinner's first selection, which is only held as well.
                            mStrPendingTeacherCode = ((JSONObject)mTeacherListArr.get(position)).getString("Option_Value");
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                // Submit applies a pending teacher only if one was selected. It then resets to
                // page one with an empty list and fetches again, so the full-screen progress and
                // no-data message apply to the filtered result.
                submitBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mStrPendingTeacherCode != null) {
                            mStrTeacherCode = mStrPendingTeacherCode;
                        }
                        initializeData();
                        getEngagementList();
                        mFilterDialog.hide();
                    }
                });
                mFilterDialog.show();
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }
    /**
     * Reads rows straight from the JSONArray it is given, with no copy of its own, so getItemCount
     * follows that array's length.
     */
    public class EngagementListAdapter extends RecyclerView.Adapter<EngagementListAdapter.ViewHolder>{

        public JSONArray mJSONArr;


        public EngagementListAdapter(JSONArray jsonArray) {
            mJSONArr = jsonArray;
        }
        public void setData(JSONArray jsonArray) {
            mJSONArr = jsonArray;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_teacher_engagement_list,
                    parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            try {
                // Records the latest bound position.
                mHolderPos = position;
                JSONObject engObject = mJSONArr.getJSONObject(position);
                String title = engObject.getString("Description");
                String totalCnt = engObject.getString("Total_Pushed");
                String takenCnt = engObject.getString("Total_Taken");
                String likesCnt = engObject.getString("Total_Likes");
                // Shows taken over pushed, for example Total_Taken 12 and Total_Pushed 30 give
                // "12/30".
                String total = takenCnt+"/"+totalCnt;
                viewHolder.txtCnt.setText(total);
                viewHolder.txtLikes.setText(likesCnt);
                // A row missing any of the four keys throws, which is caught and logged, so that
                // row's views are left unset.
                ValidateUtility.checkDescIsEmpty(viewHolder.txtTitle, title);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return mJSONArr.length();
        }
        public class ViewHolder extends RecyclerView.ViewHolder {
            public KaHOTextView txtTitle;
            public KaHOTextView txtCnt;
            public KaHOTextView txtLikes;
            /**
             * The per-row spinner shown on the last row while the next page loads.
             */
            public ProgressBar pBar;
            public ViewHolder(View v) {
                super(v);
                txtTitle = (KaHOTextView) v.findViewById(R.id.txtTitle);
                txtCnt = (KaHOTextView) v.findViewById(R.id.txtCnt);
                txtLikes = (KaHOTextView) v.findViewById(R.id.likes);
                pBar = (ProgressBar) v.findViewById(R.id.progressBar);
            }
        }
    }
}
