/*
 * Base fragment that the other fragments extend: on attach it keeps the host activity as both the
 * item-click listener and the context, and it offers helpers to set the toolbar title, install the
 * toolbar as the action bar, forward an activity tag and check the network state. Subclasses rely
 * on mListener and mContext being set in onAttach before they use them.
 */
package com.pelmevia.dev.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOFragment extends Fragment {

    /**
     * Receives result strings such as "true" or "false" from subclasses and the toolbar back
     * arrow.
     */
    protected KaHOIFragmentItemClickListener mListener;
    protected Context mContext;

    @Override
    public void onAttach(Context context) {
        // The host activity must implement KaHOIFragmentItemClickListener, or this cast throws
        // ClassCastException.
        mListener = (KaHOIFragmentItemClickListener) context;
        mContext = getActivity();
        super.onAttach(context);
    }

    /**
     * Set the toolbar title to the fragment
     */
    public void setToolBarTitle(Toolbar mToolbar, String mTitle) {
        try {
            // The toolbar must contain a txtToolbarTitle view; any failure is caught and only
            // logged.
            TextView toolbarTitle = (TextView) mToolbar.findViewById(R.id.txtToolbarTitle);
            toolbarTitle.setText(mTitle);
            ((AppCompatActivity) mContext).getSupportActionBar();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set the toolbar title to the fragment by passing as an int resource
     */
    public void setToolBarTitle(Toolbar mToolbar, int mTitle) {
        try {
            TextView toolbarTitle = (TextView) mToolbar.findViewById(R.id.txtToolbarTitle);
            toolbarTitle.setText(getString(mTitle));
            ((AppCompatActivity) mContext).getSupportActionBar();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * This method is used to set the actionBar with actions associated
     */
    public void setActionBarWithActions(Toolbar mToolbar, String mTitle) {
        TextView topHeading = (TextView) mToolbar.findViewById(R.id.txtToolbarTitle);
        topHeading.setText(mTitle);
        ((AppCompatActivity) mContext).getSupportActionBar();
        ((AppCompatActivity) mContext).setSupportActionBar(mToolbar);
        ((AppCompatActivity) mContext).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * This is for dissmissing the fragment by press back button respective of the fragment
     */

    public void setActionBarWithActions(Toolbar mToolbar, int mTitle) {
        try {
            TextView topHeading = (TextView) mToolbar.findViewById(R.id.txtToolbarTitle);
            topHeading.setText(getString(mTitle));
            ((AppCompatActivity) mContext).getSupportActionBar();
            ((AppCompatActivity) mContext).setSupportActionBar(mToolbar);
            // Pressing the up arrow reports "false" to the host, which the host can treat as a
            // request to close this fragment.
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.OnItemClick("false");
                }
            });
            ((AppCompatActivity) mContext).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void setActivityTag(String mActivityName) {
        KaHOAppController.setActivityTag(mActivityName);
    }

    /**
     * Returns false only when the app controller's network type is exactly "NoNetwork"; every
     * other value counts as connected.
     */
    public boolean checkNetworkChange() {
        String mNetworkType = KaHOAppController.mNetworkType;
        if (mNetworkType.equals("NoNetwork")) {
            return false;
        } else {
            return true;
        }
    }
}
