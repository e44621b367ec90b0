/*
 * Hosts three child fragments in this fragment's layout: a points fragment given "From" =
 * "Dashboard" in its arguments, a timetable fragment and a class fragment. All three are added in
 * one transaction, and only when no "graphTag" fragment exists yet in the child manager, so a
 * recreated view does not add them twice. Any exception shows the internal-error snackbar, and the
 * inflated view is still returned.
 */
package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.helpers.KaHOUtility;

public class KaHODashboardMyClassAndPerformanceFragment extends KaHOFragment
{
    public FragmentManager mFragmentManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View objView = inflater.inflate(R.layout.fragment_kaho_db_myclass_and_performance, container, false);

        try{

            // All three are built before the tag check, so when the fragments already exist these
            // new ones are simply dropped.
            KaHOTeacherKaHOPointsFragment objKaHOPointsFragment = new KaHOTeacherKaHOPointsFragment();
            Bundle bundle = new Bundle();
            bundle.putString("From","Dashboard");
            objKaHOPointsFragment.setArguments(bundle);
            KaHOTeacherTimeTableFragment objTimeTableFragment = new KaHOTeacherTimeTableFragment();
            KaHOMyClassFragment objMyClassFragment = new KaHOMyClassFragment();

            mFragmentManager = getChildFragmentManager();
            // Only "graphTag" is checked; this code always adds the three together, so its
            // presence stands for all of them.
            if (mFragmentManager.findFragmentByTag("graphTag") == null) {
                FragmentTransaction fragTransaction = mFragmentManager.beginTransaction();
                fragTransaction.add(R.id.graphFragment , objKaHOPointsFragment , "graphTag");
                fragTransaction.add(R.id.timetableFragment , objTimeTableFragment , "timetableTag");
                fragTransaction.add(R.id.myClassFragment , objMyClassFragment , "myClassTag");
                fragTransaction.commit();
            }



        }catch (Exception ex)
        {
            ex.printStackTrace();
            KaHOUtility.showSnackBar(getContext() , R.string.internal_error);
        }

        return objView;
    }
}
