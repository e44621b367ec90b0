/*
 * Loads a drawable from a resource id and paints it as a horizontal line under each attached child
 * except the last, across the RecyclerView's width inside its padding.
 */
package com.pelmevia.dev.customclasses;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/*
    Draws the given drawable as a divider below every row but the last.
 */
public class ListviewItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable mDivider;

    public ListviewItemDecoration(Context context, int resId) {
        // ContextCompat.getDrawable resolves the resource against the context's theme. If it
        // yields null, onDraw simply draws nothing.
        mDivider = ContextCompat.getDrawable(context, resId);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        // A drawable with no intrinsic height, such as a plain color, reports -1 or 0, so at least
        // 1 px is used and the line stays visible.
        int height = Math.max(mDivider.getIntrinsicHeight(), 1);

        // The loop stops one short of getChildCount(), so the bottom-most attached child gets no
        // line. This counts attached views, not adapter items.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + params.bottomMargin;
            mDivider.setBounds(left, top, right, top + height);
            mDivider.draw(c);
        }
    }
}
