/*
 * Lists evaluations in a RecyclerView that is filled page by page as the user scrolls, and opens a
 * student selection screen for a tapped row. initializeLitView resets list, paging and filter
 * state and bumps a load generation. getEvaluationListForUser then sends the current page with the
 * filter values, and its callback drops responses from an older generation, appends the rows to
 * mEvalArr and refreshes the adapter. The scroll listener asks for the next page when the list
 * comes to rest at its end. RESULT_OK from the opened screen, or a filter object passed to
 * onClick, resets state and reloads from page one.
 */
package com.pelmevia.dev.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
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
import com.pelmevia.dev.activities.KaHOStudentSelectionForEvaluationActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.customclasses.RecyclerTouchListener;
import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.DateUtility;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOIApplyFilterClickListener;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;
import com.pelmevia.dev.interfaces.KaHOIRecyclerViewItemClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObEvaluation;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaHOStudentEvaluationListFragment extends KaHOFragment implements
        KaHOIApplyFilterClickListener {
    private KaHOQualityAspectListFilterDialogFragment mFilterDialog;
    private KaHOIApplyFilterClickListener mAttachListner;
    private RecyclerView mRecyclerListView;
    private KaHOTextView mTxtNoData;
    private ProgressBar mProgressbar;
    private JSONArray mTeacherArr;
    private JSONArray mEvalArr;
    private boolean mRecExists;
    /**
     * True until the first response of a load is handled; it picks the full-screen progress bar
     * and the no-data text over the per-row bar.
     */
    private boolean mOnLoad;
    /**
     * Set while a next-page request is in flight so that idle scroll events cannot send a
     * duplicate request for the same end of list.
     */
    private boolean mPageLoading;
    private EvaluationListAdapter mAdapter;
    private int mPageNum;
    /**
     * Set only from a "Success" response; the scroll listener parses it as an int to bound
     * mPageNum.
     */
    private String mTotalPages;
    /**
     * Holder of the last row at the moment a next page was requested, whose row progress bar the
     * response hides.
     */
    private EvaluationListAdapter.ViewHolder mHolder;
    private FragmentManager mFragmentManager;
    private JSONObject mSelFilterObj;
    private String mStrClsSecCode;
    private String mStrSelSubCode;
    private String mStrFromDate;
    private String mStrToDate;
    private String mStrIsHierarchy;
    private String mStrIsMine;
    private KaHOIFragmentItemClickListener mListener;
    /**
     * Incremented by every reset; each request captures it so a response arriving after a reset is
     * discarded instead of being appended to the new list.
     */
    private int mLoadGen;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kaho_student_evaluation_list, container, false);
        try {
            mRecyclerListView = (RecyclerView) view.findViewById(R.id.evalList);
            mProgressbar = (ProgressBar) view.findViewById(R.id.progress_bar);
            mTxtNoData = (KaHOTextView) view.findViewById(R.id.txtNoData);
            mAttachListner = this;
            mFragmentManager = getActivity().getSupportFragmentManager();
            // Must run after the views are found, since it changes their visibility, and before
            // the adapter is built, since it creates mEvalArr.
            initializeLitView();
            mAdapter = new EvaluationListAdapter(mEvalArr);
            LayoutUtility.setRecyclerListView(mRecyclerListView, mContext);
            mRecyclerListView.setAdapter(mAdapter);
            getEvaluationListForUser();

            mRecyclerListView.addOnItemTouchListener(new RecyclerTouchListener(
                    getActivity(), mRecyclerListView,
                    new KaHOIRecyclerViewItemClickListener() {
                        @Override
                        public void onClick(View view, int position) {
                            try {
                                // Position indexes mEvalArr directly, which matches the adapter
                                // because showList hands the adapter that same array.
                                JSONObject selectedObject = mEvalArr.getJSONObject(position);
                                Intent intent = new Intent(mContext,KaHOStudentSelectionForEvaluationActivity.class);
                                intent.putExtra("EvalObj",selectedObject.toString());
                                // Request code 1 is the one onActivityResult checks before
                                // reloading.
                                startActivityForResult(intent,1);
                            } catch (Exception e) {
                                e.getStackTrace();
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
                public void onScrollStateChanged(RecyclerView recyclerView,
                                                 int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    this.currentScrollState = newState;
                    this.isScrollCompleted();
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    this.currentVisibleItemCount = recyclerView.getChildCount();
                    // Adapter position of the topmost attached child, or 0 with no children;
                    // together with the child count it tells whether the last row is on screen.
                    this.currentFirstVisibleItem = this.currentVisibleItemCount > 0 ? recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0)) : 0;
                }

                // The next page is fetched only when scrolling has come to rest with the last row
                // shown, no page loading, while the last response still had records. mPageNum
                // advances before the bound check, so after the last page each further idle
                // scroll still increments it but sends no request.
                private void isScrollCompleted() {
                    if ((this.currentVisibleItemCount > 0)
                            && mRecExists
                            && !mPageLoading
                            && (this.currentFirstVisibleItem + this.currentVisibleItemCount >= mAdapter.getItemCount())
                            && (this.currentScrollState == RecyclerView.SCROLL_STATE_IDLE)) {
                        mPageNum++;
                        // With mTotalPages "3" and mPageNum at 3, the increment gives 4, which
                        // fails this test, so no request is sent.
                        if (mPageNum <= Integer.parseInt(mTotalPages)) {
                            // The per-row progress bar is shown on the last row of the list.
                            mHolder = (EvaluationListAdapter.ViewHolder) mRecyclerListView
                                    .findViewHolderForAdapterPosition(mAdapter.getItemCount() - 1);
                            if (mHolder != null) {
                                mHolder.pBar
                                        .setVisibility(View.VISIBLE);
                            }
                            mPageLoading = true;
                            getEvaluationListForUser();
                        }
                    }
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    private void initializeLitView() {
        mEvalArr = new JSONArray();
        // Any response still in flight from before this reset now carries an older generation and
        // is ignored by its callback.
        mLoadGen++;
        mOnLoad = true;
        // Starts true so that paging is allowed until a response other than "Success" turns it
        // off.
        mRecExists = true;
        mPageNum = 1;
        mHolder = null;
        mStrClsSecCode = "";
        mStrSelSubCode = "";
        mStrFromDate = "";
        mStrToDate = "";
        mStrIsMine = "1";
        mStrIsHierarchy = "0";
        mSelFilterObj = new JSONObject();
        // The list is hidden until a successful response, and the main progress bar is shown in
        // its place.
        mProgressbar.setVisibility(View.VISIBLE);
        mTxtNoData.setVisibility(View.GONE);
        mRecyclerListView.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.setActivityTag(getActivity().getLocalClassName());
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            try {
                initializeLitView();
                getEvaluationListForUser();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void getEvaluationListForUser() {
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("PageNo", String.valueOf(mPageNum));
            params.put("NoOfRec", String.valueOf(Const.mNumOfRecords));
            params.put("Teacher_Code", KaHOAppController.getLoggedInUserCode());
            params.put("Section_AY_Code", mStrClsSecCode);
            params.put("Subject_Code", mStrSelSubCode);
            params.put("From_Date", mStrFromDate);
            params.put("To_Date", mStrToDate);
            params.put("IsHierarchy", mStrIsHierarchy);
            params.put("IsMine", mStrIsMine);
            // The generation is captured here so the callback can compare it with the value
            // current when the response arrives.
            final int loadGen = mLoadGen;
            KaHObEvaluation.getKaHObEvaluation(mContext).getEvaluationList(params, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    if (loadGen != mLoadGen) {
                        return;
                    }
                    try {
                        mPageLoading = false;
                        // Later pages hide only the row bar they showed; on first load, or when no
                        // holder was found, the main bar is hidden instead.
                        if (!mOnLoad && mHolder != null) {
                            mHolder.pBar.setVisibility(View.GONE);
                        } else {
                            mProgressbar.setVisibility(View.GONE);
                        }
                        JSONObject jsonResponse = (JSONObject) viewResponse;
                        String msg = jsonResponse.getString("msg");
                        String cusmsg = jsonResponse.getString("cusmsg");
                        if (msg.equals("Success")) {
                            mRecyclerListView.setVisibility(View.VISIBLE);
                            JSONArray jsonArray = jsonResponse.getJSONArray("GetEvaluationList");
                            mTotalPages = KaHOUtility.getTotalNumPages(jsonArray);
                            // The rows are appended to the shared array in place, so earlier pages
                            // stay and the new page follows them.
                            KaHOUtility.addToJSONArray(jsonArray, mEvalArr);
                            mRecExists = true;
                            showList();
                        } else {
                            // Any non-Success reply stops further paging; the no-data message
                            // appears only on first load, so a failed later page keeps the rows
                            // already shown.
                            mRecExists = false;
                            if (mOnLoad) {
                                mTxtNoData.setVisibility(View.VISIBLE);
                                mTxtNoData.setText(cusmsg);
                            }
                        }
                        mOnLoad = false;
                    } catch (Exception e) {
                        // An exception while parsing still removes the main spinner; mPageLoading
                        // was already cleared at the top of the try.
                        mProgressbar.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // When the request cannot be sent, the loading flag is cleared so a later idle scroll
            // can try the same page again.
            mPageLoading = false;
            mProgressbar.setVisibility(View.GONE);
            KaHOUtility.showErrorMsgSnackBar(getActivity(), R.string.internal_error);
        }
    }

    public void showList() {
        try {
            mAdapter.setData(mEvalArr);
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the options menu switched off, Android does not call onCreateOptionsMenu, so the
        // filter menu below is not inflated.
        setHasOptionsMenu(false);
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
                default:
                    break;
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        // Returns false for every item, so menu selections pass on to other handlers.
        return false;
    }

    @Override
    public void onClick(Object object) {
        try {
            // Resetting first restores default filters and page one; each key read below then
            // overrides one default, and a missing key throws before any request is sent.
            initializeLitView();
            mSelFilterObj = (JSONObject) object;
            mStrClsSecCode = mSelFilterObj.getString("SAY_Code");
            mStrSelSubCode = mSelFilterObj.getString("Subject_Code");
            mStrFromDate = mSelFilterObj.getString("From_Date");
            mStrToDate = mSelFilterObj.getString("To_Date");
            mStrIsHierarchy = mSelFilterObj.getString("Is_Hierarchy");
            mStrIsMine = mSelFilterObj.getString("Is_Mine");
            getEvaluationListForUser();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // Closes the filter dialog when the fragment resumes, if one has been set.
            if (mFilterDialog != null) {
                mFilterDialog.hideDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class EvaluationListAdapter extends
            RecyclerView.Adapter<EvaluationListAdapter.ViewHolder> {
        public JSONArray mJSONArr;

        public EvaluationListAdapter(JSONArray jsonArr) {
            super();
            this.mJSONArr = jsonArr;
        }

        /**
         * Replaces the reference only; the caller must notify the adapter, as showList does.
         */
        public void setData(JSONArray jsonArray) {
            mJSONArr = jsonArray;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_kaho_student_evaluation_list, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            try {
                JSONObject evalObject = (JSONObject) mJSONArr.get(position);
                String title = evalObject.getString("Evaluation_Title");
                ValidateUtility.checkDescIsEmpty(holder.txtTitle, title);
                String classname = evalObject.getString("Class_Name");
                String sectionName = evalObject.getString("Section_Name");
                String teacherName = evalObject.getString("Teacher_Name");
                String subject = evalObject.getString("Subject_Name");
                String conducted = evalObject.getString("Conducted_Date");
                String totalStudents = evalObject.getString("Total_Students");
                String conductStudents = evalObject.getString("Conducted_Students");
                // Shown as conducted over total, for example "12/30".
                String cnt = conductStudents + "/" + totalStudents;
                // The subject is appended only when it is non-empty and not the text "null"; for
                // example teacher "A", class "5", section "B" and subject "Math" give "A (5B -
                // Math)", otherwise "A (5B)".
                if (!subject.equals("") && !subject.equals("null") && subject != null) {
                    String concatCls = teacherName + " (" + classname + sectionName + " - " + subject + ")";
                    ValidateUtility.checkDescIsEmpty(holder.txtName, concatCls);
                } else {
                    String concatCls = teacherName + " (" + classname + sectionName + ")";
                    ValidateUtility.checkDescIsEmpty(holder.txtName, concatCls);
                }
                holder.txtDate.setText(DateUtility.changeDateFormat(conducted));
                ValidateUtility.checkDescIsEmpty(holder.txtCnt, cnt);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Counts the rows in the array most recently passed in, so appended pages show only
            // after showList runs.
            return mJSONArr.length();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public KaHOTextView txtTitle;
            public KaHOTextView txtCnt;
            public KaHOTextView txtName;
            public KaHOTextView txtDate;
            public ProgressBar pBar;

            public ViewHolder(View view) {
                super(view);
                this.txtTitle = (KaHOTextView) view.findViewById(R.id.txtTitle);
                this.txtCnt = (KaHOTextView) view.findViewById(R.id.txtCnt);
                this.txtName = (KaHOTextView) view.findViewById(R.id.txtTeacherName);
                this.txtDate = (KaHOTextView) view.findViewById(R.id.txtConducted);
                // Per-row progress bar, shown on the last row while the next page loads.
                this.pBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            }
        }
    }

}
