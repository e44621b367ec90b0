/*
 * Puts the string passed in the fragment arguments under "Comment" into a single text view;
 * without arguments, getArguments returns null, the exception is caught and printed, and the view
 * shows no comment.
 */
package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;

public class KaHOViewCommentFragment extends KaHOFragment {

    private KaHOTextView mTxtComment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_comment,container,false);

        try{
            mTxtComment = (KaHOTextView) view.findViewById(R.id.txtComment);

            String comments = getArguments().getString("Comment");

            mTxtComment.setText(comments);
        }
        catch(Exception exc){
            exc.printStackTrace();
        }

        return view;
    }
}
