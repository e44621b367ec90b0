/*
 * Adds the fixed pixel height given at construction below each RecyclerView item. The other sides
 * keep the zero the RecyclerView resets them to before each call.
 */
package com.pelmevia.dev.customclasses;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/*
    Leaves the given space (px) below every row.
 */
public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int mVerticalSpaceHeight;

    public VerticalSpaceItemDecoration(int verticalSpaceHeight) {
        mVerticalSpaceHeight = verticalSpaceHeight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The gap applies to every item, including the last, so the list also ends with this
        // space.
        outRect.bottom = mVerticalSpaceHeight;
    }
}
