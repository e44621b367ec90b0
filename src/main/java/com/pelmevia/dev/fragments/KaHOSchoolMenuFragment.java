/*
 * Shows the school menu as eight tappable layouts and opens one screen per layout. onCreateView
 * inflates the view, looks up all eight layouts, then gives each a click listener. Seven listeners
 * start their activity through startActivityForResult with a distinct request code from 1 to 7,
 * while the observations listener is empty. The class keeps no other state and does not handle the
 * results itself.
 */
package com.pelmevia.dev.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelmevia.dev.activities.KaHOCalendarActivity;
import com.pelmevia.dev.activities.KaHOGalleryActivity;
import com.pelmevia.dev.activities.KaHOInspectionDetailActivity;
import com.pelmevia.dev.activities.KaHOMiddayMealListActivity;
import com.pelmevia.dev.activities.KaHOSchoolMenuClassesActivity;
import com.pelmevia.dev.activities.KaHOSchoolMenuDashboardActivity;
import com.pelmevia.dev.activities.KaHOSchoolMenuTeachersActivity;
import com.pelmevia.dev.activities.R;

public class KaHOSchoolMenuFragment extends KaHOFragment {

    private LinearLayout mDashboardLayout;
    private LinearLayout mClassesLayout;
    private LinearLayout mTeachersLayout;
    private LinearLayout mMdmLayout;
    private LinearLayout mFacilityLayout;
    private LinearLayout mGalleryLayout;
    private LinearLayout mCalendarLayout;
    private LinearLayout mObservationsLayout;

    public KaHOSchoolMenuFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View rootView = inflater.inflate(R.layout.fragment_school_menu, container, false);

        // Lookups and listener setup share one try block, so a missing id makes the first
        // setOnClickListener on that null layout throw and every tile after it gets no listener.
        // For example, a missing mdmLayout id leaves midday meal, facility, gallery, calendar and
        // observations inert, while dashboard, classes and teachers still work.
        try {
            mDashboardLayout = (LinearLayout) rootView.findViewById(R.id.dashboardLayout);
            mClassesLayout = (LinearLayout) rootView.findViewById(R.id.classLayout);
            mTeachersLayout = (LinearLayout) rootView.findViewById(R.id.teacherLayout);
            mMdmLayout = (LinearLayout) rootView.findViewById(R.id.mdmLayout);
            mFacilityLayout = (LinearLayout) rootView.findViewById(R.id.facilityLayout);
            mGalleryLayout = (LinearLayout) rootView.findViewById(R.id.galleryLayout);
            mCalendarLayout = (LinearLayout) rootView.findViewById(R.id.calendarLayout);
            mObservationsLayout = (LinearLayout) rootView.findViewById(R.id.observationLayout);

            // Dashboard Click
            mDashboardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // mContext is inherited from the base fragment, and the intent carries no
                    // extras, so each opened screen starts without any data from this menu.
                    Intent intent = new Intent(mContext, KaHOSchoolMenuDashboardActivity.class);
                    // Request codes 1 to 7 are unique per tile in this method, so an
                    // onActivityResult in the fragment or host can tell which tile started the
                    // returning screen.
                    startActivityForResult(intent, 1);
                }
            });

            // Classes Click
            mClassesLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(mContext, KaHOSchoolMenuClassesActivity.class);
                    startActivityForResult(intent, 2);
                }
            });

            // Teacher Click
            mTeachersLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(mContext, KaHOSchoolMenuTeachersActivity.class);
                    startActivityForResult(intent, 3);
                }
            });

            // Midday Meal
            mMdmLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(mContext, KaHOMiddayMealListActivity.class);
                    startActivityForResult(intent, 4);
                }
            });

            // Facility Inspection
            mFacilityLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(mContext, KaHOInspectionDetailActivity.class);
                    startActivityForResult(intent, 5);
                }
            });

            // Gallery
            mGalleryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(mContext, KaHOGalleryActivity.class);
                    startActivityForResult(intent, 6);
                }
            });

            // Calendar
            mCalendarLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(mContext, KaHOCalendarActivity.class);
                    startActivityForResult(intent, 7);
                }
            });

            // Observations
            mObservationsLayout.setOnClickListener(new View.OnClickListener() {
                // Left empty, so tapping the observations tile starts nothing and uses no request
                // code.
                @Override
                public void onClick(View v) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returned even when setup failed partway, so the menu still appears with some tiles
        // unresponsive.
        return rootView;
    }
}
