/*
 * Presents four tappable analysis categories (homework, assessment, attendance, playground) and,
 * on a tap, opens KaHOStudentAnalysisTabsActivity with a "Type" extra naming the chosen category.
 * KaHOStudentAnalysisTabsFragment switches on these same type strings to decide which tab comes
 * first. getDataOnLoad separately captures the first selected student's code, but only once a
 * caller has set mOnLoad.
 */
package com.pelmevia.dev.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.KaHOStudentAnalysisTabsActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.models.KaHOStudentModel;

public class KaHOStudentAnalysisSelectionFragment extends KaHOFragment {

    //Private Variables
    private LinearLayout mHWLayout;
    private LinearLayout mAssessmntLayout;
    private LinearLayout mAttLayout;
    private LinearLayout mMCQLayout;

    //Public Variables
    public boolean mOnLoad;

    private String mStudentCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_student_analysis_selection, container,false);

        try {

            // If any of these ids is absent from the layout, findViewById returns null and the
            // first setOnClickListener on it throws; the catch below logs it, later listeners stay
            // unattached, and the view is still returned.
            mHWLayout = (LinearLayout) view.findViewById(R.id.homework);

            mAssessmntLayout = (LinearLayout) view.findViewById(R.id.assessment);
            mAttLayout = (LinearLayout) view.findViewById(R.id.attendance);
            mMCQLayout = (LinearLayout) view.findViewById(R.id.playground);

            mAssessmntLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showAnalysis("ASSESSMENT");
                }
            });
            mAttLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showAnalysis("ATTENDANCE");
                }
            });
            mMCQLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showAnalysis("OBJMCQ");
                }
            });

            mHWLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showAnalysis("OBJHW");
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }


        return view;
    }

    /**
     * Request code 10 tags this launch so that a result coming back from the tabs activity can be
     * told apart from other requests.
     */
    public void showAnalysis(String type) {

        Intent intent = new Intent(mContext,KaHOStudentAnalysisTabsActivity.class);
        intent.putExtra("Type",type);
        startActivityForResult(intent,10);

    }

    public void getDataOnLoad() {

        try {

            // Does nothing until mOnLoad is true; an empty selected-students list makes get(0)
            // throw, which is caught and leaves mStudentCode as it was.
            if(mOnLoad) {

                KaHOStudentModel mStudentModel = KaHOAppController.getSelectedStudentsModel().get(0);
                mStudentCode = mStudentModel.getmStudentCode();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
