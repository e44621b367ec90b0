/*
 * Lists today's attendance per class and section for one chosen period. On creation it fetches the
 * period options. A single option is used at once, while several are offered in the spinner, whose
 * selection clears the screen and fetches again. Each attendance answer replaces the drawn content
 * with one block per class: a heading, then a horizontally scrolling row holding one tile per
 * section. A tile shows "NT" when attendance was not taken, or present and absent counts marked
 * "P" and "A", above the section name; mPeriodArr and mSelectedPeriodNum carry the choice from the
 * period fetch and the spinner into the attendance request.
 */
package com.pelmevia.dev.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObAttendence;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaHOClassWiseAttendanceListFragment extends KaHOFragment {
    private ProgressBar mPBar;
    private Spinner mPeriodSpinner;
    private LinearLayout mClassLayout;
    /**
     * Outer array from the last successful attendance answer; each element is itself an array of
     * the section objects belonging to one class.
     */
    private JSONArray mClsAttArr;
    /**
     * Period options as returned by the server; spinner positions index straight into it, so it
     * must be the same array the spinner was built from.
     */
    private JSONArray mPeriodArr;
    /**
     * Option_Value of the chosen period, sent as PeriodNum; set to "" when a spinner position
     * cannot be read.
     */
    private String mSelectedPeriodNum;
    private boolean mOnLoad;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_class_attendance_list, container, false);

        mPBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mPeriodSpinner = (Spinner) view.findViewById(R.id.periodSpinner);
        mClassLayout = (LinearLayout) view.findViewById(R.id.clsLayout);

        // The progress bar shows and the spinner stays hidden until the period list arrives, since
        // that list decides whether a choice is needed at all.
        mPBar.setVisibility(View.VISIBLE);
        mPeriodSpinner.setVisibility(View.GONE);

        mClsAttArr = new JSONArray();
        mPeriodArr = new JSONArray();

        mOnLoad = true;

        mPeriodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The position is used as an index into mPeriodArr; a failure here jumps to
                    // the catch before anything is cleared, so the previous tiles stay and no
                    // request is made.
                    mSelectedPeriodNum = ((JSONObject) mPeriodArr.get(position)).getString("Option_Value");
                    mClassLayout.removeAllViews();
                    mPBar.setVisibility(View.VISIBLE);
                    getClassAttendance();
                } catch (Exception e) {
                    mSelectedPeriodNum = "";
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Starts the chain: the period answer either calls getClassAttendance directly or leaves
        // that to the spinner listener.
        getPeriod();

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only records the host activity's local class name through the base class; the result
        // itself is not read.
        super.setActivityTag(getActivity().getLocalClassName());
    }

    /**
     * This method used to get period details for spinner
     */
    private void getPeriod() {
        HashMap<String, String> params = new HashMap<>();
        // Sends an empty parameter map; the answer arrives through viewHandler, where a msg other
        // than "Success" changes nothing on screen.
        KaHObAttendence.getKaHObAttendance(mContext).getPeriodType(params, "", getActivity(), new KaHOViewInterface() {
            @Override
            public void viewHandler(Object viewResponse) {
                JSONObject response = (JSONObject) viewResponse;
                try {
                    if (response.getString("msg").equals("Success")) {
                        mPeriodArr = response.getJSONArray("GetAttendancePeriodList");
                        // With exactly one period it is taken without showing the spinner; for
                        // example, a single option with Option_Value "1" sends PeriodNum "1"
                        // straight away.
                        if (mPeriodArr.length() == 1) {
                            JSONObject pObject = mPeriodArr.getJSONObject(0);
                            mSelectedPeriodNum = pObject.getString("Option_Value");
                            getClassAttendance();
                        } else {
                            mPeriodSpinner.setVisibility(View.VISIBLE);
                            LayoutUtility.createSpinnerWithObj(mPeriodArr, mPeriodSpinner, getActivity());
                            // With no periods there is nothing to fetch, so the progress bar is
                            // hidden and the spinner stays visible but empty.
                            if (mPeriodArr.length() == 0) {
                                mPBar.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * This method used to get class attendance
     */
    private void getClassAttendance() {
        HashMap<String, String> params = new HashMap<>();
        // Relies on mSelectedPeriodNum already being set by the period answer or the spinner
        // listener.
        params.put("PeriodNum", mSelectedPeriodNum);
        KaHObAttendence.getKaHObAttendance(mContext).getClassAttendanceForPrincipal(params, "", getActivity(), new KaHOViewInterface() {
            @Override
            public void viewHandler(Object viewResponse) {
                JSONObject response = (JSONObject) viewResponse;
                try {
                    // Hidden before msg is checked, so a non-"Success" answer also ends the
                    // loading state and leaves the list empty.
                    mPBar.setVisibility(View.GONE);
                    if (response.getString("msg").equals("Success")) {
                        mClsAttArr = response.getJSONArray("GetAttendanceDetailForToday");
                        // New views are appended to mClassLayout, so an earlier answer's are
                        // cleared here: two answers in flight would otherwise both stay.
                        mClassLayout.removeAllViews();
                        generateClassAttendanceLayout();
                    }
                } catch (Exception e) {
                    mPBar.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * This method used to generate attendance layout and created values.
     */
    private void generateClassAttendanceLayout() {
        try {
            // One pass per class; every view is appended to mClassLayout, so the caller must have
            // cleared it first.
            for (int m = 0; m < mClsAttArr.length(); m++) {
                JSONArray clsArr = mClsAttArr.getJSONArray(m);
                /**
                 * Create title
                 */
                LinearLayout headingLayout = LayoutUtility.generateLinearLayout(mContext);
                LinearLayout.LayoutParams headParams = LayoutUtility.setLinearLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                headParams.setMargins(0, 20, 0, 0);
                headingLayout.setPadding(10, 0, 0, 0);
                headingLayout.setLayoutParams(headParams);
                headingLayout.setOrientation(LinearLayout.HORIZONTAL);

                KaHOTextView headingTxtView = LayoutUtility.generateTextViews(mContext, R.string.kaho_segoeui_regular_font);
                headingTxtView.setTextColor(getResources().getColor(R.color.colorLabel));
                headingTxtView.setTextSize(15);
                LinearLayout.LayoutParams hParams = LayoutUtility.setLinearLayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                hParams.setMargins(0, 0, 0, 15);
                headingTxtView.setLayoutParams(hParams);
                headingLayout.addView(headingTxtView);

                mClassLayout.addView(headingLayout);

                /**
                 * To make horizontal scroll.
                 */
                LinearLayout clsHeadLayout = LayoutUtility.generateLinearLayout(mContext);
                LinearLayout.LayoutParams lParams = LayoutUtility.setLinearLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lParams.setMargins(0, 0, 0, 0);
                clsHeadLayout.setOrientation(LinearLayout.HORIZONTAL);
                clsHeadLayout.setPadding(5, 0, 5, 0);
                clsHeadLayout.setLayoutParams(lParams);
                // Row for a class: clsHeadLayout holds a HorizontalScrollView, which holds
                // clsLayout1 where the section tiles go, because a scroll view takes a single
                // direct child.
                HorizontalScrollView horizontalScrollView = new HorizontalScrollView(mContext);
                FrameLayout.LayoutParams scrollParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                scrollParams.setMargins(5, 0, 5, 0);
                horizontalScrollView.setVerticalScrollBarEnabled(false);
                horizontalScrollView.setHorizontalScrollBarEnabled(false);
                horizontalScrollView.setLayoutParams(scrollParams);
                clsHeadLayout.addView(horizontalScrollView);
                mClassLayout.addView(clsHeadLayout);

                LinearLayout clsLayout1 = LayoutUtility.generateLinearLayout(mContext);
                LinearLayout.LayoutParams bParams = LayoutUtility.setLinearLayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                clsLayout1.setOrientation(LinearLayout.HORIZONTAL);
                clsLayout1.setLayoutParams(bParams);
                horizontalScrollView.addView(clsLayout1);

                for (int i = 0; i < clsArr.length(); i++) {
                    JSONObject jsonObject = clsArr.getJSONObject(i);
                    // getString throws for any missing key, including the ones never displayed,
                    // which ends the whole build in the outer catch with the earlier classes
                    // already drawn.
                    String isTaken = jsonObject.getString("IsTaken");
                    String period = jsonObject.getString("Period");
                    String totalStudents = jsonObject.getString("Total_Students");
                    String absentStudent = jsonObject.getString("Absent_Students");
                    String sectionAY_Code = jsonObject.getString("Section_AY_Code");
                    String presentStudent = jsonObject.getString("Present_Students");
                    String className = jsonObject.getString("Class_Name");
                    String sectionName = jsonObject.getString("Section_Name");

                    // Runs once per section, so the heading ends with the last section's
                    // Class_Name, for example "Class 7"; a class with no sections keeps an empty
                    // heading.
                    headingTxtView.setText("Class " + className);

                    LinearLayout attlayout = LayoutUtility.generateLinearLayout(mContext);
                    attlayout.setBackgroundColor(getResources().getColor(R.color.colorContentBackground));
                    // Fixed pixel size per tile plus a 5 px right margin: a class with 4 sections
                    // needs 4 × (168 + 5) = 692 px, and the surrounding scroll view lets that row
                    // extend past the screen width.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(168, 120);
                    params.setMargins(0, 0, 5, 0);
                    attlayout.setLayoutParams(params);
                    // Only the exact text "0" counts as not taken; any other value, including an
                    // empty one, shows the counts.
                    if (isTaken.equals("0")) {
                        /**
                         * In case student attendance not taken yet
                         */
                        LinearLayout notTakenLayout = LayoutUtility.generateLinearLayout(mContext);
                        KaHOTextView textView = LayoutUtility.generateTextViews(mContext, R.string.kaho_segoeui_regular_font);
                        textView.setTextColor(getResources().getColor(R.color.colorLabel));
                        textView.setTextSize(15);
                        textView.setText("NT");
                        textView.setTextColor(getResources().getColor(R.color.colorCancelBtn));
                        LinearLayout.LayoutParams tParams = LayoutUtility.setLinearLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        tParams.setMargins(70, 25, 0, 5);
                        textView.setLayoutParams(tParams);
                        textView.setGravity(Gravity.CENTER);
                        notTakenLayout.addView(textView);
                        attlayout.addView(notTakenLayout);
                    } else {
                        /**
                         * If student attendance already taken
                         */
                        LinearLayout cLayout = LayoutUtility.generateLinearLayout(mContext);
                        LinearLayout.LayoutParams cParams = LayoutUtility.setLinearLayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        cLayout.setOrientation(LinearLayout.HORIZONTAL);
                        cLayout.setLayoutParams(cParams);
                        // The same builder serves both counts; only the value and the letter after
                        // it differ.
                        LinearLayout presentLayout = generatePresentStudentLayout(presentStudent, "P");
                        LinearLayout absentLayout = generatePresentStudentLayout(absentStudent, "A");

                        cLayout.addView(presentLayout);
                        cLayout.addView(absentLayout);
                        attlayout.addView(cLayout);
                    }
                    /**
                     * Generate Section
                     */

                    KaHOTextView sTextView = LayoutUtility.generateTextViews(mContext, R.string.kaho_segoeui_regular_font);
                    LinearLayout.LayoutParams tParams = LayoutUtility.setLinearLayoutParams();
                    tParams.setMargins(25, 0, 0, 10);
                    sTextView.setLayoutParams(tParams);
                    sTextView.setTextColor(getResources().getColor(R.color.colorLabel));
                    sTextView.setTextSize(15);
                    sTextView.setGravity(Gravity.CENTER_HORIZONTAL);
                    sTextView.setText("Sec " + sectionName);
                    attlayout.addView(sTextView);
                    clsLayout1.addView(attlayout);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method used to generate student present value
     *
     * @param pPresent student present value
     * @param type  flag present or absent (P or A)
     * @return present student linear layout
     */
    private LinearLayout generatePresentStudentLayout(String pPresent, String type) {
        // Builds a horizontal pair, the count in 18 sp text followed by the letter in 10 sp text,
        // offset 20 px from the left and 15 px from the top within the tile.
        LinearLayout pLayout = LayoutUtility.generateLinearLayout(mContext);
        LinearLayout.LayoutParams pParams = LayoutUtility.setLinearLayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        pParams.setMargins(20, 15, 0, 0);
        pLayout.setOrientation(LinearLayout.HORIZONTAL);
        pLayout.setLayoutParams(pParams);
        KaHOTextView pTextView = generateTextView();
        pTextView.setTextSize(18);
        pTextView.setGravity(Gravity.CENTER);
        pTextView.setText(pPresent);
        KaHOTextView tView = generateTextView();
        tView.setTextSize(10);
        tView.setText(type);
        pLayout.addView(pTextView);
        pLayout.addView(tView);
        return pLayout;
    }

    /**
     * This method used to generate TextView for number of student provided.
     *
     * @return TextView
     */
    private KaHOTextView generateTextView() {
        // Shared base for both parts of a count: wrap-content size, no margins, centered, label
        // color; callers set the size and text.
        KaHOTextView pTextView = LayoutUtility.generateTextViews(mContext, R.string.kaho_segoeui_regular_font);
        LinearLayout.LayoutParams tParams = LayoutUtility.setLinearLayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tParams.setMargins(0, 0, 0, 0);
        pTextView.setLayoutParams(tParams);
        pTextView.setGravity(Gravity.CENTER);
        pTextView.setTextColor(getResources().getColor(R.color.colorLabel));
        return pTextView;
    }


}
