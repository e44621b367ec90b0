/*
 * Puts the shared text from the arguments into one text view.
 */
package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;

/**
 * Shows what was shared into the app: the "Share" argument (the text, or the images' Uris).
 */
public class KaHOShareVia extends KaHOFragment {

    private KaHOTextView mTxtShare;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share_via, container, false);
        try {
            mTxtShare = (KaHOTextView) view.findViewById(R.id.txtShare);
            // With no arguments bundle the exception is caught and the view keeps its layout text;
            // a missing "Share" key passes null to setText.
            mTxtShare.setText(getArguments().getString("Share"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }
}
