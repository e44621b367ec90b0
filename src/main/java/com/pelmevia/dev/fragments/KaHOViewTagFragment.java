/*
 * Splits the comma-separated Selected_Tags argument and adds one rounded chip per piece, in order,
 * to the tags layout.
 */
package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.helpers.LayoutUtility;

public class KaHOViewTagFragment extends KaHOFragment
{
    private String mSelectedTags;
    private LinearLayout mTagLayout;
    private String[] mSelectedTagsArr;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_view_tag,container,false);
        try
        {
            mTagLayout = (LinearLayout) view.findViewById(R.id.tagsLayout);

            Bundle bundle = getArguments();
            // A missing bundle or key leaves this null; the split below then throws, the exception
            // is caught, and no chips are shown.
            mSelectedTags = bundle.getString("Selected_Tags");

            // Pieces are not trimmed, so "a, b" gives the chips "a" and " b". An empty string
            // gives one empty chip, and trailing empty pieces are dropped.
            mSelectedTagsArr = mSelectedTags.split(",");
            showTags();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return view;
    }

    private void showTags()
    {
        try
        {
            for(int i=0;i<mSelectedTagsArr.length;i++)
            {
                String tag = mSelectedTagsArr[i];
                LinearLayout linearLayout = LayoutUtility.generateLinearLayout(mContext);
                LinearLayout.LayoutParams linearParams = LayoutUtility.setLinearLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                // Each chip gets a right margin of 5, in pixels, as a gap between neighbouring
                // chips.
                linearParams.setMargins(0,0,5,0);
                linearLayout.setLayoutParams(linearParams);
                linearLayout.setBackgroundResource(R.drawable.rounded_corner_tags_highlighted_textview);

                // White 12-size text in the regular font, built by LayoutUtility, sits inside the
                // rounded background.
                KaHOTextView tagTextView =LayoutUtility.generateTextViews(mContext, R.string.kaho_segoeui_regular_font, R.color.colorWhite, 12 );
                LinearLayout.LayoutParams txtParams = LayoutUtility.setLinearLayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT );
                tagTextView.setLayoutParams( txtParams );
                tagTextView.setText( tag );
                linearLayout.addView(tagTextView);
                // Chips are appended to mTagLayout, so calling showTags again would add a second
                // set after the first.
                mTagLayout.addView(linearLayout);
            }
        }
        catch(Exception e)
        {
           e.printStackTrace();
        }
    }
}
