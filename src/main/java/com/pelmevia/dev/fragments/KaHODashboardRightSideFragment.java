/*
 * Places a class fragment and a notification list fragment into this fragment's own layout through
 * one child-manager transaction. Each is added only when no fragment with its tag exists yet, so
 * recreating the view keeps the ones already there.
 */
package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmevia.dev.activities.R;

public class KaHODashboardRightSideFragment extends KaHOFragment
{
    public FragmentManager mFragmentManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View objView = inflater.inflate(R.layout.fragment_dashboard_right_side, container, false);

        // Uses the child manager, so these fragments belong to this fragment and their
        // container ids are looked up in this fragment's view.
        mFragmentManager = getChildFragmentManager();
        FragmentTransaction fragTransaction = mFragmentManager.beginTransaction();

        // Each fragment is checked by its own tag, so only a missing one is added again; the
        // transaction is committed even when it adds nothing.
        if (mFragmentManager.findFragmentByTag("myClassTag") == null) {
            KaHOMyClassFragment objMyClassFragment = new KaHOMyClassFragment();
            fragTransaction.add(R.id.myClassFragment, objMyClassFragment,"myClassTag");
        }

        if (mFragmentManager.findFragmentByTag("dailyTaskListTag") == null) {
            KaHONotificationListFragment objNotificationListFragment = new KaHONotificationListFragment();
            fragTransaction.add(R.id.dailyTaskFragment, objNotificationListFragment,"dailyTaskListTag");
        }

        fragTransaction.commit();

        return objView;
    }
}
