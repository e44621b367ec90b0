/*
 * Hosts a concern's two panes: it adds a student list fragment and an action fragment, both given
 * this fragment's own arguments, to the activity's fragment manager. They go into the studentList
 * and concernAction containers under the tags "concernStudentTag" and "concernActionTag". Any
 * earlier fragments with those tags are removed in the same transaction, so opening another
 * concern replaces the panes instead of stacking them. The two public methods forward layout
 * changes to the action fragment.
 */
package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmevia.dev.activities.R;

public class KaHOConcernDetailFragment extends KaHOFragment {
    private FragmentManager mFragmentManager;
    private KaHOConcernStudentListFragment mStudentListFragment;
    private KaHOConcernActionFragment mConcernActionFragment;
    private Bundle mBundle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_concern_detail, container, false);

        try {
            // The activity's manager is used because the action fragment looks up
            // "concernStudentTag" there.
            mFragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            Fragment oldStudentList = mFragmentManager.findFragmentByTag("concernStudentTag");
            if (oldStudentList != null) {
                fragmentTransaction.remove(oldStudentList);
            }
            Fragment oldConcernAction = mFragmentManager.findFragmentByTag("concernActionTag");
            if (oldConcernAction != null) {
                fragmentTransaction.remove(oldConcernAction);
            }
            mBundle = getArguments();
            mStudentListFragment = new KaHOConcernStudentListFragment();
            mStudentListFragment.setArguments(mBundle);
            mConcernActionFragment = new KaHOConcernActionFragment();
            mConcernActionFragment.setArguments(mBundle);
            fragmentTransaction.add(R.id.studentList, mStudentListFragment, "concernStudentTag");
            fragmentTransaction.add(R.id.concernAction, mConcernActionFragment, "concernActionTag");
            fragmentTransaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }


        return view;
    }


    /**
     * If onCreateView has not run yet, the action fragment is still null. The resulting exception
     * is caught and printed, and no layout changes.
     */
    public void showResolveFragment(Bundle bundle) {
        try {
            mConcernActionFragment.showResolveLayout(bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void showActionFragment() {
        try {
            mConcernActionFragment.showActionLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
