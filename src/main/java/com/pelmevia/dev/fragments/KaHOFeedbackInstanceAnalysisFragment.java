/*
 * Inflates fragment_feedback_pending_list and returns it as is, with no data loading, listeners or
 * view lookups.
 */
package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmevia.dev.activities.R;

public class KaHOFeedbackInstanceAnalysisFragment extends KaHOFragment {

    public KaHOFeedbackInstanceAnalysisFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback_pending_list, container, false);
        return view;
    }
}
