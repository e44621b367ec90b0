/*
 * Inflates the fragment_db_parent_what_can_i_do layout as is, binding no data and setting no
 * listeners.
 */
package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmevia.dev.activities.R;

public class KaHODBParentWhatCanIDoFragment extends KaHOFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_db_parent_what_can_i_do, container, false);



        return view;
    }
}
