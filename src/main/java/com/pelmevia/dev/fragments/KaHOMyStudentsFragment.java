/*
 * Shows the students of the selected class in a paged, searchable, multi-select list, and hands
 * the checked students on to the inputs screen. onCreateView wires the views and listeners and
 * then calls getDataOnLoad, which fetches page 1 through getStudents. Each response appends rows
 * to mStudentList, which the inner adapter shares by reference. Scrolling to the last row requests
 * the next page. The search box builds an index array that the adapter and the click handler both
 * read when mIsSearch is set. A successful return from the inputs screen clears the cached pages,
 * resets state and reloads from page 1.
 */
package com.pelmevia.dev.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.ImageLoader;
import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.KaHOMyInputsActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOCheckBox;
import com.pelmevia.dev.customclasses.KaHOCircularImageView;
import com.pelmevia.dev.customclasses.KaHOEditText;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.customclasses.RecyclerTouchListener;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.interfaces.KaHOIRecyclerViewItemClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObStudent;
import com.pelmevia.dev.models.KaHOStudentModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * Fragment which is used to display the list of students of selected class.
 * Once student(s) are selected from the list of students and continued from next button,
 * the selected students are stored in the app controller and the inputs screen is opened.
 * This fragment uses FloatingActionButton.
 *
 *
 */
public class KaHOMyStudentsFragment extends KaHOFragment {

    private RecyclerView mRecyclerView;
    private KaHOEditText mEditTxtSearch;
    private ImageLoader mImageLoader;
    /**
     * Holds every loaded row across all pages; the adapter is built on this same list instance, so
     * rows appended by later pages appear after notifyDataSetChanged.
     */
    private ArrayList<KaHOStudentModel> mStudentList;
    private LinearLayout mNoDataLayout;
    private KaHOTextView mTxtNoData;
    private RelativeLayout mMainLayout;
    /**
     * mOnLoad is true until the first response has been handled and decides whether the adapter is
     * created or only notified, and which spinner is hidden; mRecExists goes false after a
     * non-success response, which stops further paging.
     */
    private Boolean mOnLoad, mRecExists;
    /**
     * Set before a page request and cleared in the response callback, so a second scroll stop
     * cannot start an overlapping request.
     */
    private boolean mPageLoading;
    private KaHOMyInputsFragment myInputsFragment;
    private KaHONotificationListFragment mNotificationFragment;
    /**
     * mPageNum is the 1-based page to request.
     */
    private int mPageNum;
    /**
     * Kept as the string read from the rows and parsed only when deciding whether another page
     * exists.
     */
    private String mTotalPages;
    private ProgressBar mProgressbar;
    private FragmentManager mFragmentManager;
    /**
     * The holder of the last row at the time a page was requested; the response hides its spinner.
     */
    private KaHOStudentsAdapter.ViewHolder mHolder;
    private KaHOStudentsAdapter mAdapter;
    private KaHOCheckBox mSelectAll;
    private ArrayList<KaHOStudentModel> mSelectedStudents;
    /**
     * mIsSelectAll mirrors the "All" checkbox so that unchecking a single row can also uncheck it;
     * mIsSearch switches adapter positions to go through mSearchIndxArr.
     */
    private boolean mIsSelectAll, mIsSearch;
    private FloatingActionButton mFloatingActionButton;
    /**
     * Maps each visible position during a search to its index in mStudentList; for example, a
     * match on rows 2 and 7 gives [2, 7], so position 1 shows row 7.
     */
    private ArrayList<Integer> mSearchIndxArr;

    public KaHOMyStudentsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_kaho_my_students, container, false);
        // Stores the selected class; generateStudentModel later reads its SectionAYCode for every
        // student model.
        KaHOAppController.mSelectedClass = KaHOAppController.getSelectedClass();

        mRecyclerView = (RecyclerView) v.findViewById(R.id.studentList);
        mNoDataLayout = (LinearLayout) v.findViewById(R.id.noDataLayout);
        mTxtNoData = (KaHOTextView) v.findViewById(R.id.txtNoData);
        mMainLayout = (RelativeLayout) v.findViewById(R.id.mainLayout);
        mProgressbar = (ProgressBar) v.findViewById(R.id.progress_bar);
        mImageLoader = KaHOAppController.getInstance(getActivity()).getImageLoader();
        mSelectAll = (KaHOCheckBox) v.findViewById(R.id.chkSelectAll);
        mEditTxtSearch = (KaHOEditText) v.findViewById(R.id.txtSearch);

        // Must run before getDataOnLoad, because it sets mOnLoad to true and getDataOnLoad only
        // fetches while that flag is set.
        initialize();

        mEditTxtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text is lowercased here, and performSearch lowercases each name and roll
                // number, so matching ignores case.
                performSearch(s.toString().toLowerCase());
            }

            @Override
            public void afterTextChanged(Editable mEdit) {

            }
        });

        mFragmentManager = getActivity().getSupportFragmentManager();

        mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), mRecyclerView, new KaHOIRecyclerViewItemClickListener(){
            @Override
            public void onClick(View view, int i) {

                // The holder is updated directly instead of through notify, so only the tapped row
                // is redrawn.
                KaHOStudentsAdapter.ViewHolder holder = (KaHOStudentsAdapter.ViewHolder)mRecyclerView.getChildViewHolder(view);
                KaHOStudentModel model;

                // Position i is a position in the filtered list while searching, so it is mapped
                // back to the real row before the checked flag is toggled.
                if(mIsSearch) {
                    int indx = mSearchIndxArr.get(i);
                    model = mStudentList.get(indx);
                } else {
                    model = mStudentList.get(i);
                }

                if(model.getIsChecked()) {
                    model.setIsChecked(false);
                    // Unchecking any single row means not all rows are checked, so the "All" box
                    // is cleared as well.
                    if(mIsSelectAll) {
                        mSelectAll.setChecked(false);
                    }
                    mIsSelectAll = false;
                    holder.chkSelect.setChecked(false);

                    // These colours match the defaults that onBindViewHolder applies, so the row
                    // looks the same after it is recycled.
                    holder.studentLayout.setBackgroundColor(mContext.getResources().getColor(R.color.colorWhite));
                    holder.txtName.setTextColor(mContext.getResources().getColor(R.color.colorContent));
                } else {
                    holder.chkSelect.setChecked(true);
                    holder.studentLayout.setBackgroundColor(mContext.getResources().getColor(R.color.colorSelectedBackground));
                    holder.txtName.setTextColor(mContext.getResources().getColor(R.color.colorHighlight));
                    model.setIsChecked(true);
                }
            }

            @Override
            public void onLongClick(View view, int i) {

            }
        }));

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int currentFirstVisibleItem, currentVisibleItemCount, currentScrollState;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                currentScrollState = newState;
                isScrollCompleted();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                currentVisibleItemCount = recyclerView.getChildCount();
                // Records the adapter position of the first child on screen; with no children it
                // falls back to 0, and the count check in isScrollCompleted then blocks loading.
                currentFirstVisibleItem = currentVisibleItemCount > 0 ? recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0)) : 0;
            }

            private void isScrollCompleted() {

                try {

                    // The next page is requested only once the last row is shown, no page is
                    // loading, and only while the previous response returned records.
                    if ( currentVisibleItemCount > 0 && mRecExists && !mPageLoading
                            && currentFirstVisibleItem + currentVisibleItemCount >= mAdapter.getItemCount()) {
                        /*** Load the next page once the scroll has come to rest ***/

                        if (currentScrollState == RecyclerView.SCROLL_STATE_IDLE) {

                            // Example: first visible row 95, 5 rows on screen and 100 items give
                            // 95 + 5 >= 100, so page 2 is requested after the scroll settles.
                            mPageNum++;
                            mOnLoad = false;

                            // If the last page has already been fetched, for example page 3 of
                            // "2", the counter still moves past it but no request is sent.
                            if(mPageNum <= Integer.parseInt(mTotalPages)) {
                                KaHOUtility.writeDebug("PageNum", String.valueOf(mPageNum));
                                // The spinner appears in the last row of the list if it is
                                // still on screen.
                                mHolder = (KaHOStudentsAdapter.ViewHolder) mRecyclerView.findViewHolderForAdapterPosition(mAdapter.getItemCount() - 1);
                                if (mHolder != null) {
                                    mHolder.pBar.setVisibility(View.VISIBLE);
                                }
                                mPageLoading = true;
                                getStudents();
                            }

                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox has already toggled its own state when the click arrives, so
                // isChecked gives the new state.
                if(mSelectAll.isChecked()) {
                    mIsSelectAll = true;
                    selectAllStudents(true);
                } else {
                    selectAllStudents(false);
                    mIsSelectAll = false;
                }
            }
        });

        /*** Initialising Floating Action Button ***/
        mFloatingActionButton = (FloatingActionButton) v.findViewById(R.id.nextButton);

        /*** Next Button Click ***/
        mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getSelectedStudents();

                // The selection is rebuilt from the checked flags just before this test, so it
                // reflects the latest taps.
                if (mSelectedStudents.size() > 0) {
                    sendStudentsToFragment();

                } else {
                    KaHOUtility.showErrorMsgSnackBar(getActivity(), getString(R.string.select_student));
                }

            }
        });

        // Fetches page 1 once the views and listeners exist, because the response callback uses
        // them.
        getDataOnLoad();

        return v;
    }

    /**
     * Resets paging and search indices to the state of a first load; onActivityResult calls it
     * again before reloading.
     */
    private void initialize() {
        mOnLoad = true;
        mRecExists = true;
        mPageNum = 1;
        mSearchIndxArr = new ArrayList<Integer>();
        mNoDataLayout.setVisibility(View.GONE);
    }

    private void performSearch(String searchTxt) {

        try {
            // A fresh array is built on each keystroke; an empty search text matches every row,
            // because every string contains the empty string.
            mSearchIndxArr = new ArrayList<Integer>();

            for(int i = 0; i < mStudentList.size(); i++) {
                KaHOStudentModel model = mStudentList.get(i);
                String name = model.getStudentName().toLowerCase();
                String rollNum = model.getRollNum().toLowerCase();

                // A student matches when either the name or the roll number contains the text
                // anywhere.
                if(name.contains(searchTxt) || rollNum.contains(searchTxt)) {
                    mSearchIndxArr.add(i);
                }
            }

            // From here on, getItemCount and onBindViewHolder read through mSearchIndxArr instead
            // of the full list.
            mIsSearch = true;
            mAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets the flag on every loaded row, including rows hidden by the current search, so the
     * selection covers the whole list.
     */
    private void selectAllStudents(boolean selectAll) {

        for(int i = 0; i < mStudentList.size(); i++) {
            KaHOStudentModel model = mStudentList.get(i);
            model.setIsChecked(selectAll);
        }

        // Refreshes mSelectedStudents so it agrees with the flags that were just set.
        getSelectedStudents();

        // The adapter exists only once the first page has arrived; "All" can be tapped before.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * This function stores the selected students in the app controller and opens the inputs screen.
     */
    private void sendStudentsToFragment() {

        try {

            // The inputs activity reads the students from the app controller rather than from the
            // intent.
            KaHOAppController.setSelectedStudentsModel(mSelectedStudents);

            Intent intent = new Intent(mContext, KaHOMyInputsActivity.class);
            // Request code 1 is the value onActivityResult checks to decide that the students must
            // be reloaded.
            startActivityForResult(intent, 1);

        } catch (Exception e) {

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.setActivityTag(getActivity().getLocalClassName());
        // Only a RESULT_OK from the inputs screen triggers the reload; a cancel keeps the current
        // list and selection.
        if (requestCode == 1)  // Send Inputs Success.
        {
            if (resultCode == Activity.RESULT_OK) {

                // The cache key includes the current mPageNum, so the key of every page up to
                // it is cleared before initialize() resets the page to 1.
                for (int page = mPageNum; page >= 1; page--) {
                    mPageNum = page;
                    clearStudentObjCache();
                }
                // Resets to page 1 with mOnLoad true, so getDataOnLoad starts a new list and the
                // adapter is rebuilt.
                initialize();
                getDataOnLoad();

            }
        }
    }

    private void clearStudentObjCache() {

        try {
            KaHObStudent mObStudent;
            mObStudent = KaHObStudent.getKaHObStudentInstance(mContext);

            // getStudentMap reads mPageNum, so this key refers to whichever page the caller has
            // set; for example, mPageNum 3 gives the key for page 3.
            String cacheKey = KaHOUtility.getCacheKey(mObStudent.mStudentsBySectionURL, KaHOAppController.getLoggedInUserCode(), getStudentMap());

            KaHOAppController.getInstance();
            KaHOAppController.removeCachedObj(cacheKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getDataOnLoad() {
        // Paging calls getStudents directly; this guard keeps the list from being replaced after
        // the first load.
        if (mOnLoad) {
            mStudentList = new ArrayList<KaHOStudentModel>();
            mProgressbar.setVisibility(View.VISIBLE);
            getStudents();
        }
    }

    public void getStudents() {

        KaHObStudent mObstudent;

        mObstudent = KaHObStudent.getKaHObStudentInstance(mContext);
        // The same callback handles both the first page and later pages; mOnLoad and mHolder tell
        // which spinner to hide.
        mObstudent.getStudentList(getStudentMap(), "GetStudentsList", getActivity(), new KaHOViewInterface() {
            @Override
            public void viewHandler(Object viewResponse) {
                mPageLoading = false;
                // On the first load mOnLoad is still true, so the full-screen progress bar is
                // hidden instead of a row spinner.
                if (!mOnLoad && mHolder != null) {
                    mHolder.pBar.setVisibility(View.GONE);
                } else {
                    mProgressbar.setVisibility(View.GONE);
                }

                JSONObject responseObject = (JSONObject) viewResponse;

                try {

                    String msg = responseObject.getString("msg");
                    String cusmsg = responseObject.getString("cusmsg");
                    String code = responseObject.getString("code");

                    // Both the message and the code must match; any other pair counts as "no
                    // records".
                    if (msg.equals("Success") && code.equals("SUC001")) {

                        mMainLayout.setVisibility(View.VISIBLE);
                        mRecExists = true;

                        JSONArray jArray = responseObject.getJSONArray("GetStudentsList");

                        generateStudentModel(jArray);
                        // The search is run again after new rows are appended, so matches among
                        // them are added to the index array before the list is refreshed.
                        if (mIsSearch) {
                            performSearch(mEditTxtSearch.getText().toString().toLowerCase());
                        }
                        generateStudentList();

                    } else {

                        mRecExists = false;

                        // An empty first page replaces the list with the server's custom message,
                        // while an empty later page only shows a snackbar.
                        if (mOnLoad) {
                            mMainLayout.setVisibility(View.GONE);
                            mNoDataLayout.setVisibility(View.VISIBLE);
                            mTxtNoData.setText(cusmsg);
                        } else {
                            KaHOUtility.showSnackBar(mContext, R.string.no_more_records);
                        }

                    }

                    // Runs after the first response that parses, so later responses are treated as
                    // pages; if a key is missing, getString throws and the flag keeps its value.
                    mOnLoad = false;

                } catch (Exception e) {
                }
            }
        });
    }

    private HashMap getStudentMap() {
        HashMap<String, String> studentMap = new HashMap<>();
        studentMap.put("SAYCode", KaHOAppController.getSelectedSAYCode());
        studentMap.put("PageNo", String.valueOf(mPageNum));
        // Each page asks for 100 records, so page n covers records 100·(n−1)+1 to 100·n.
        studentMap.put("NoOfRec", "100");

        return studentMap;
    }

    private void generateStudentModel(JSONArray students) {

        try {

            for (int i = 0; i < students.length(); i++) {
                JSONObject s = students.getJSONObject(i);
                // Every row carries the total page count, and the value from the last row is the
                // one kept.
                mTotalPages = s.optString("Total_Pages");

                KaHOStudentModel model = new KaHOStudentModel();
                model.setStudentCode(s.optString("Student_Code"));
                model.setStudentName(s.optString("Student_Name"));
                // A row without Roll_No gets an empty roll number and keeps its other fields.
                model.setRollNum(s.optString("Roll_No"));
                // Every student takes the section code of the selected class and not a value from
                // the row.
                model.setSectionAYCode(KaHOAppController.mSelectedClass.get("SectionAYCode"));
                model.setStudentPhoto(s.optString("Photo"));
                model.setPhotoURL(s.optString("Photo_Path"));
                model.setIsChecked(false);
                mStudentList.add(model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void generateStudentList() {

        try {
            if (mOnLoad) {
                // Built only once, on the first response; later pages reuse this adapter, which
                // holds the same list that rows are appended to.
                mAdapter = new KaHOStudentsAdapter(mStudentList, mContext);
                LayoutUtility.setRecyclerListView(mRecyclerView, mContext);
                mRecyclerView.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
        }
    }

    private void getSelectedStudents() {

        // Built from scratch over all loaded rows, whether or not a search filter is active.
        mSelectedStudents = new ArrayList<>();

        for(int i = 0; i < mStudentList.size(); i++) {
            KaHOStudentModel model = mStudentList.get(i);

            if(model.getIsChecked()) {
                mSelectedStudents.add(model);
            }
        }
    }

    /**
     * An inner adapter that reads the fragment's search state.
     */
    public class KaHOStudentsAdapter extends RecyclerView.Adapter<KaHOStudentsAdapter.ViewHolder> {

        Context mContext;
        ArrayList<KaHOStudentModel> mStudentList;

        /**
         * Whatever argument is passed, stable ids are turned on.
         */
        @Override
        public void setHasStableIds(boolean hasStableIds) {
            super.setHasStableIds(true);
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public KaHOCheckBox chkSelect;
            public KaHOTextView txtName, txtStudentCode;
            public KaHOCircularImageView imgStudentImage;
            public LinearLayout studentLayout;
            public ProgressBar pBar;

            public ViewHolder(View v) {
                super(v);
                chkSelect = (KaHOCheckBox) v.findViewById(R.id.chkSelect);
                txtName = (KaHOTextView) v.findViewById(R.id.textName);
                imgStudentImage = (KaHOCircularImageView) v.findViewById(R.id.imgStudentPic);
                studentLayout = (LinearLayout) v.findViewById(R.id.studentLayout);
                pBar = (ProgressBar) v.findViewById(R.id.progressBar);
            }

        }

        public KaHOStudentsAdapter(ArrayList<KaHOStudentModel> arrList, Context context) {
            mContext = context;
            mStudentList = arrList;
        }

        public void setData(ArrayList<KaHOStudentModel> arrList, Context context) {
            mContext = context;
            mStudentList = arrList;
        }

        @Override
        public KaHOStudentsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_my_students, parent, false);
            KaHOStudentsAdapter.ViewHolder viewHolder = new KaHOStudentsAdapter.ViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final KaHOStudentsAdapter.ViewHolder holder, final int position) {

            try {

                // The checkbox is kept non-clickable so taps reach the row touch listener, which
                // owns the checked state.
                holder.chkSelect.setClickable(false);
                KaHOStudentModel studentModel;

                if(mIsSearch) {
                    int indx = mSearchIndxArr.get(position);
                    studentModel = mStudentList.get(indx);
                } else {
                    studentModel = mStudentList.get(position);
                }

                holder.txtName.setText(studentModel.getStudentName());

                // Colours are reset to the defaults first, because a recycled holder may still
                // show a selected row's colours.
                holder.studentLayout.setBackgroundColor(mContext.getResources().getColor(R.color.colorWhite));
                holder.txtName.setTextColor(mContext.getResources().getColor(R.color.colorContent));

                LayoutUtility.setNetWorkImage(holder.imgStudentImage ,mContext, studentModel.getPhotoURL());

                if(studentModel.getIsChecked()) {
                    holder.chkSelect.setChecked(true);
                    holder.studentLayout.setBackgroundColor(mContext.getResources().getColor(R.color.colorSelectedBackground));
                    holder.txtName.setTextColor(mContext.getResources().getColor(R.color.colorHighlight));
                } else {
                    holder.chkSelect.setChecked(false);
                }
            } catch (Exception e) {
                Log.d("Exception", "");
            }

        }

        @Override
        public int getItemCount() {
            // While searching, the count is the number of matches and not the number of loaded
            // rows.
            return mIsSearch ? mSearchIndxArr.size() : mStudentList.size();
        }
    }

}
