/*
 * Shows the teachers submenu with four tappable layouts, of which only attendance gets a click
 * listener. Tapping it opens the attendance view screen with request code 1 and no extras, while
 * the leaves, diary and performance layouts are looked up but stay without listeners.
 */
package com.pelmevia.dev.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelmevia.dev.activities.KaHOSchoolMenuDashboardAttendanceViewActivity;
import com.pelmevia.dev.activities.R;

public class KaHOSchoolMenuTeachersFragment extends KaHOFragment {

    private LinearLayout mAttendanceLayout;
    private LinearLayout mLeavesLayout;
    private LinearLayout mDiaryLayout;
    private LinearLayout mPerformanceLayout;

    public KaHOSchoolMenuTeachersFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View rootView = inflater.inflate(R.layout.fragment_school_menu_teachers, container, false);

        // If the attendance id is missing, setOnClickListener throws, the catch prints the trace,
        // and the view is still returned with nothing tappable.
        try {
            mAttendanceLayout = (LinearLayout) rootView.findViewById(R.id.attendanceLayout);
            mLeavesLayout = (LinearLayout) rootView.findViewById(R.id.leavesLayout);
            mDiaryLayout = (LinearLayout) rootView.findViewById(R.id.diaryLayout);
            mPerformanceLayout = (LinearLayout) rootView.findViewById(R.id.performanceLayout);

            // Attendance
            mAttendanceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(mContext, KaHOSchoolMenuDashboardAttendanceViewActivity.class);
                    startActivityForResult(intent, 1);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }
}
