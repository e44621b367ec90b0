/*
 * Fetches lesson plan log entries for the logged-in user through KaHObLessonplan and shows them in
 * a RecyclerView. The nested class/subject response is flattened so that each subject array
 * becomes one list row, and an HTML heading describes the current filter. Filter values come from
 * KaHOLPFilterDialogFragment, which calls back into onClick; that resets the views and state,
 * copies the chosen values into the selection fields and fetches again. The selection strings and
 * mOnLoad are shared by the fetch callback, showHeading and the adapter's click handlers. Tapping
 * an entry strip opens KaHOLessonPlanLogDetailActivity for that entry's Header_ID.
 */
package com.pelmevia.dev.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.KaHOLessonPlanLogDetailActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.customclasses.RecyclerTouchListener;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.interfaces.KaHOIApplyFilterClickListener;
import com.pelmevia.dev.interfaces.KaHOIRecyclerViewItemClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObLessonplan;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KaHOLessonPlanLogListFragment extends KaHOFragment implements KaHOIApplyFilterClickListener{
    private RecyclerView mRecyclerView;
    private KaHOLessonPlanListAdapter mLPListAdapter;
    /**
     * Flattened list data: each element is a JSONArray of lesson plan entries for one subject, and
     * each element is rendered as one RecyclerView row.
     */
    private JSONArray mLPListArray;
    /**
     * Last filter object received from the dialog; it holds the keys read in onClick, such as
     * Class_Code and From_Date.
     */
    private JSONObject mSelFilterObj;
    private KaHOTextView mTxtHeading, mTxtNoData;
    private String mStrSelSubCode, mStrSelTeachCode, mStrSelClassCode, mStrTeachName,mStrSelSubName,
            mStrFromDate, mStrToDate, mStrContains, mStrSelClsName, mStrHeading;
    private KaHOLPFilterDialogFragment mFilterDialog;
    private KaHOIApplyFilterClickListener mAttachDialog;
    private FragmentManager mFragmentManager;
    private ProgressBar mPBar;
    /**
     * True until the first filter is applied; while true, showHeading shows only the "latest N"
     * wording.
     */
    private boolean mOnLoad;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lp_log_list, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.lpList);
        mTxtHeading = (KaHOTextView) view.findViewById(R.id.txtHeading);
        mTxtNoData = (KaHOTextView) view.findViewById(R.id.txtNoData);
        mPBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mFragmentManager = getActivity().getSupportFragmentManager();
        // initializeView must run before the adapter is built, because it creates the mLPListArray
        // instance the adapter is given.
        mAttachDialog = this;
        mOnLoad = true;
        initializeView();
        mLPListAdapter = new KaHOLessonPlanListAdapter(mLPListArray);
        LayoutUtility.setRecyclerListView(mRecyclerView, mContext);
        mRecyclerView.setAdapter(mLPListAdapter);
        // The row-level touch handlers are empty; navigation comes from the click listeners that
        // onBindViewHolder attaches to each entry strip.
        mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), mRecyclerView, new KaHOIRecyclerViewItemClickListener() {
            @Override
            public void onClick(View view, int position) {

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        // The first fetch runs with every filter string empty, as set by initializeView.
        getLPList();
        return view;
    }

    /**
     * Puts the screen into its loading state and clears all filter state. It also replaces
     * mLPListArray with a new empty array, so a later fetch starts from scratch instead of
     * appending to old rows.
     */
    private void initializeView() {
        mRecyclerView.setVisibility(View.GONE);
        mPBar.setVisibility(View.VISIBLE);
        mTxtNoData.setVisibility(View.GONE);
        mLPListArray = new JSONArray();
        mSelFilterObj = new JSONObject();
        // Every selection string becomes empty rather than null, because showHeading and chkStr
        // call isEmpty and equals on them without null checks.
        mStrSelClassCode = mStrSelSubCode = mStrSelTeachCode = mStrTeachName =
                mStrToDate = mStrFromDate = mStrContains = mStrSelClsName= mStrHeading =mStrSelSubName="";
        mTxtHeading.setText("");

    }

    /**
     * Sends the current filter fields as request parameters, with empty strings meaning no filter.
     * The response handler then either fills the list or shows the server's custom message, and in
     * both cases it rebuilds the heading.
     */
    private void getLPList() {
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("userCode", KaHOAppController.getLoggedInUserCode());
            params.put("Class_Code", mStrSelClassCode);
            params.put("Subject_Code", mStrSelSubCode);
            params.put("Teacher_Code", mStrSelTeachCode);
            params.put("FromDate", mStrFromDate);
            params.put("ToDate", mStrToDate);
            params.put("Contains", mStrContains);
            KaHObLessonplan.getKaHObLP(mContext).getLPList(params, getActivity(), new KaHOViewInterface() {
                @Override
                public void viewHandler(final Object viewResponse) {
                    try {
                        mPBar.setVisibility(View.GONE);
                        JSONObject responseObject = (JSONObject) viewResponse;
                        // cusmsg is read before msg is checked, so a response without cusmsg
                        // throws JSONException here. That skips both branches and showHeading,
                        // after the progress bar has already been hidden.
                        String cusmsg = responseObject.getString("cusmsg");
                        if(responseObject.getString("msg").equals("Success")) {
                            mRecyclerView.setVisibility(View.VISIBLE);
                            mTxtNoData.setVisibility(View.GONE);
                            // Only the first GetLessonPlanLog object is used; its Class_Code array
                            // holds one object per class.
                            JSONArray clsArr = responseObject.getJSONArray("GetLessonPlanLog").getJSONObject(0).
                                    getJSONArray("Class_Code");
                            processResponse(clsArr);
                            showLessonPlan();
                        }
                        else {
                            mRecyclerView.setVisibility(View.GONE);
                            mTxtNoData.setText(cusmsg);
                            mTxtNoData.setVisibility(View.VISIBLE);
                        }
                        showHeading();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Walks a class array, where each class has a Subject_Code array whose items are themselves
     * arrays, and appends each inner array to mLPListArray as one row. For example, two classes
     * with 2 and 3 subject arrays produce 5 rows. An exception partway through keeps the rows
     * added so far.
     */
    private void processResponse(JSONArray jsonArray) {
        try {
            for(int i =0;i<jsonArray.length();i++) {
                JSONObject clsObj = jsonArray.getJSONObject(i); //Class object
                JSONArray subArr = clsObj.getJSONArray("Subject_Code");
                for(int k =0;k<subArr.length();k++) {
                   JSONArray childArr =  subArr.getJSONArray(k);
                    mLPListArray.put(childArr);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the heading HTML from the row count or from the selected filters, after chkStr has
     * turned any "All" names into empty strings.
     */
    private void showHeading() {
        mStrTeachName = chkStr(mStrTeachName);
        mStrSelSubName = chkStr(mStrSelSubName);
        mStrSelClsName = chkStr(mStrSelClsName);
        if(mOnLoad) {
            // Example: 3 rows gives "Showing latest 3 lesson plan", with the 3 in the highlight
            // colour.
            mStrHeading =  "Showing latest <font color='#0078D7'>"+mLPListArray.length()+"</font> " +" lesson plan";
        }
        else {
            // A filter with every field empty falls back to the same "latest N" wording as the
            // first load.
            if(mStrFromDate.isEmpty() && mStrToDate.isEmpty() && mStrSelTeachCode.isEmpty()
                    && mStrSelClassCode.isEmpty() && mStrSelSubCode.isEmpty() && mStrContains.isEmpty()) {
                mStrHeading =  "Showing latest <font color='#0078D7'>"+mLPListArray.length()+"</font> " +" lesson plan";
            }
            else {
                String containsCon="";
                if(!mStrContains.isEmpty()) {
                    containsCon = " contains <font color='#0078D7'>"+mStrContains+"</font>";
                }
                // Names are joined with spaces, so empty names leave blanks. For example, class
                // "5A", subject "Maths" and teacher "All" (blanked by chkStr) give "5A Maths ",
                // and the trim check below then treats it as non-empty.
                String concatCls  = mStrSelClsName+ " "+mStrSelSubName+" "+mStrTeachName;
                // The date-range wording is chosen only when a from-date is set; the to-date is
                // printed as it stands even if it is empty.
                if(mStrFromDate.equals("")) {
                    if(concatCls.trim().isEmpty()) {
                        mStrHeading = "Showing lessonplan"+ containsCon+"</font>";
                    }
                    else {
                        mStrHeading =  "Showing lessonplan for <font color='#0078D7'>"+concatCls+containsCon+"</font>";
                    }
                }
                else {
                    mStrHeading =  "Showing lessonplan From <font color='#0078D7'> "+mStrFromDate+"</font> " + " To <font color='#0078D7'> "+mStrToDate+"</font>" +
                            " for <font color='#0078D7'>"+concatCls+containsCon+"</font>";
                }

            }

        }
        ValidateUtility.checkDescIsEmpty(mTxtHeading, mStrHeading);
    }

    /**
     * Maps the dialog's "All" choice to an empty string, so it is left out of the heading and the
     * detail screen gets an empty teacher name.
     */
    private String chkStr(String text) {
        if(text.equals("All")) {
            text ="";
        }

        return text;
    }

    /**
     * setData is needed because initializeView replaces mLPListArray after a filter, while the
     * adapter still holds the previous array until it is given the new one here.
     */
    private void showLessonPlan() {
        try {
            mLPListAdapter.setData(mLPListArray);
            mLPListAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            KaHOUtility.hideProgressDialog();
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

    /**
     * On the first tap, creates the filter dialog, registers this fragment as its apply listener
     * and shows it. On later taps, reuses the retained dialog, restores its filters and re-shows
     * it. The method returns false in every case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case R.id.filter_menu:
                    if(mFilterDialog == null) {
                        mFilterDialog = new KaHOLPFilterDialogFragment();
                        // The retained, non-cancelable instance keeps the user's earlier filter
                        // choices between openings.
                        mFilterDialog.setRetainInstance(true);
                        mFilterDialog.setCancelable(false);
                        mFilterDialog.mApplyBtnClickListener = this;
                        mFilterDialog.show(mFragmentManager, "filterDialog");
                    }
                    else {
                        // Before re-showing, the dialog's current selection is copied into
                        // mSelFilterObj.
                        mSelFilterObj = mFilterDialog.mSelectedObj;
                        mFilterDialog.setFilters();
                        mFilterDialog.showDialog();
                    }
                    break;
                default:
                    break;
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onClick(Object object) {
        try {
            initializeView();
            mSelFilterObj = (JSONObject) object;
            mStrSelClassCode = mSelFilterObj.getString("Class_Code");
            mStrSelClsName = mSelFilterObj.getString("Class_Name");
            mStrSelSubCode = mSelFilterObj.getString("Subject_Code");
            mStrSelSubName = mSelFilterObj.getString("Subject_Name");
            mStrSelTeachCode = mSelFilterObj.getString("Teacher_Code");
            mStrFromDate = mSelFilterObj.getString("From_Date");
            mStrToDate = mSelFilterObj.getString("To_Date");
            mStrContains = mSelFilterObj.getString("Contains");
            mStrTeachName =   mSelFilterObj.getString("Teacher_Name");
            // Cleared before the fetch so that showHeading, run from the response callback, uses
            // the filter wording.
            mOnLoad=false;
            checkStr(mStrSelClsName);
            checkStr(mStrSelSubName);
            checkStr(mStrTeachName);
            getLPList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private  void checkStr(String text) {
        if(text.equals("All")) {

        }
    }

    /**
     * Adapter over mLPListArray: each position is one subject array, and onBindViewHolder builds
     * one clickable horizontal strip per entry inside the row's itemLayout container.
     */
    public class KaHOLessonPlanListAdapter extends RecyclerView.Adapter<KaHOLessonPlanListAdapter.ViewHolder> {
        public JSONArray mJSONArr;

        public KaHOLessonPlanListAdapter(JSONArray jsonArray) {
            mJSONArr = jsonArray;
        }

        public void setData(JSONArray jsonArray) {
            mJSONArr = jsonArray;
        }

        @Override
        public KaHOLessonPlanListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.template_lp_log_list, parent, false);
            return new KaHOLessonPlanListAdapter.ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final KaHOLessonPlanListAdapter.ViewHolder holder, int position) {
            try {
                // Recycled holders still carry strips from their previous position, so those are
                // cleared before new ones are added.
                holder.mChildLayout.removeAllViews();
                JSONArray subArray = mJSONArr.getJSONArray(position);
                for(int i =0; i<subArray.length();i++)
                {
                    JSONObject subObj = subArray.getJSONObject(i);
                    String className = subObj.getString("Class_Name");
                    String subjectName = subObj.getString("Subject_Name");
                    String pCnt = subObj.getString("Num_Periods");
                    String fDate = subObj.getString("From_Date");
                    String toDate = subObj.getString("To_Date");
                    final String headerID = subObj.getString("Header_ID");
                    // Runs for every entry, so the row title ends up showing the last entry's
                    // class and subject.
                    holder.txtClass.setText("Class " + className + " " +subjectName);
                    LinearLayout linearLayout = LayoutUtility.generateLinearLayout(mContext);
                    LayoutParams lparams = LayoutUtility.setLinearLayoutParams(100,LayoutParams.MATCH_PARENT);
                    // The weights 3.6 and 0.4 given to the date text and the count circle below
                    // add up to this sum of 4, so the date text gets nine tenths of the spare
                    // space.
                    linearLayout.setWeightSum(4);
                    lparams.setMargins(0,15,0,0);
                    linearLayout.setGravity(Gravity.CENTER);
                    // The view id is the numeric Header_ID. A non-numeric value throws
                    // NumberFormatException, caught below, which stops adding the remaining strips
                    // for this row.
                    linearLayout.setId(Integer.parseInt(headerID));
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    linearLayout.setPadding(5, 5, 5, 5);
                    linearLayout.setBackgroundColor(mContext.getResources().getColor(R.color.lesson_plan_log_list_template_item_color));
                    linearLayout.setLayoutParams(lparams);

                    KaHOTextView textView = LayoutUtility.generateLabelTextViews(mContext,R.string.kaho_segoeui_semi_light_font);
                    LayoutParams tParams = LayoutUtility.setLinearLayoutParams(LayoutParams.WRAP_CONTENT, 0,3.6f);
                    textView.setText(fDate+" To "+toDate);
                    textView.setLayoutParams(tParams);

                    linearLayout.addView(textView);

                    LinearLayout countLayout = LayoutUtility.generateLinearLayout(mContext);
                    LayoutParams cParams = LayoutUtility.setLinearLayoutParams(70, 0,0.4f);
                    countLayout.setLayoutParams(cParams);
                    countLayout.setGravity(Gravity.CENTER);
                    countLayout.setBackgroundResource(R.drawable.circular_shape);

                    KaHOTextView childTxtView = LayoutUtility.generateLabelTextViews(mContext,R.string.kaho_segoeui_regular_font);
                    childTxtView.setTextColor(mContext.getResources().getColor(R.color.colorWhite));
                    childTxtView.setText(pCnt);
                    countLayout.addView(childTxtView);

                    linearLayout.addView(countLayout);
                    linearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try{
                                Intent intent = new Intent(mContext, KaHOLessonPlanLogDetailActivity.class);
                                intent.putExtra("Header_ID",headerID);
                                // Teacher name and code come from the current filter rather than
                                // the entry, so on first load they are empty strings.
                                intent.putExtra("Teacher_Name",mStrTeachName);
                                intent.putExtra("Teacher_Code",mStrSelTeachCode);
                                startActivity(intent);
                            }catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    });
                    holder.mChildLayout.addView(linearLayout);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {
            // The row count is the number of subject arrays in the array last passed in, not the
            // number of entries.
            return mJSONArr.length();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public KaHOTextView txtClass;
            public String classSub;
            public LinearLayout mChildLayout;

            public ViewHolder(View view) {
                super(view);
                txtClass = (KaHOTextView) view.findViewById(R.id.txtClass);
                mChildLayout =(LinearLayout)view.findViewById(R.id.itemLayout);
            }
        }
    }

    /**
     * Hides the retained filter dialog whenever the fragment resumes, so it reappears only when
     * the filter menu item is tapped again.
     */
    @Override
    public void onResume() {
        try {
            super.onResume();
            if (mFilterDialog != null) {
                mFilterDialog.hideDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
