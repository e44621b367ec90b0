/*
 * Builds the MDM tab view, inflating a layout with a line chart, a bar chart and served and
 * not-served labels. Tapping the poeLayout section opens KaHOMiddayMealListActivity.
 */
package com.pelmevia.dev.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.pelmevia.dev.activities.KaHOMiddayMealListActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;

public class KaHOSchoolMenuDashboardMdmFragment extends KaHOFragment {


    private LinearLayout mPoeLayout;
    private LineChart mLineChart;
    private BarChart mBarChart;
    private KaHOTextView mTxtServed, mTxtNotServed;
    public KaHOSchoolMenuDashboardMdmFragment()
    {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_school_menu_dashboard_mdm, container, false);
        // If a view id is missing from the layout, a lookup or the listener call fails. The
        // exception is printed, and the root view is returned anyway.
        try
        {
            this.mPoeLayout = (LinearLayout)rootView.findViewById(R.id.poeLayout);
            this.mLineChart = (LineChart)rootView.findViewById(R.id.lineChart);
            this.mBarChart = (BarChart)rootView.findViewById(R.id.barChart);

            this.mTxtServed = (KaHOTextView)rootView.findViewById(R.id.txtServed);
            this.mTxtNotServed = (KaHOTextView)rootView.findViewById(R.id.txtNotServed);

            this.mPoeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    // Request code 1 tags this launch so a returned result can be matched to the
                    // tap.
                    Intent myIntent = new Intent(mContext, KaHOMiddayMealListActivity.class);
                    startActivityForResult(myIntent,1);
                }
            });
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return rootView;
    }


    public void applyFilter(Object obj)
    {

    }
}
