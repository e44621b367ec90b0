package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOEditText;

/**
 * A comment box. The host fragment reads the text from mEditTxtComment when it submits.
 */
public class KaHOAddCommentFragment extends KaHOFragment {

    public KaHOEditText mEditTxtComment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_comment, container, false);
        mEditTxtComment = (KaHOEditText) view.findViewById(R.id.edtComment);
        return view;
    }
}
