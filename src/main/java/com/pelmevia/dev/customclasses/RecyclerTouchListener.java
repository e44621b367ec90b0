/*
 * A GestureDetector, fed the intercepted events, decides what counts as a tap or a long press, and
 * each case finds the row under the touch point. onInterceptTouchEvent reports taps itself, and
 * the detector's onLongPress reports long presses. Because nothing is ever claimed, the
 * RecyclerView keeps scrolling and its children keep receiving touches.
 */
package com.pelmevia.dev.customclasses;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.pelmevia.dev.interfaces.KaHOIRecyclerViewItemClickListener;

/*
    Turns taps and long presses on RecyclerView rows into onClick / onLongClick with the row root
    view and its adapter position. Touches are not intercepted, so the row widgets still work.
 */
public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    private GestureDetector mGestureDetector;
    private KaHOIRecyclerViewItemClickListener mClickListener;

    public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final KaHOIRecyclerViewItemClickListener clickListener) {
        mClickListener = clickListener;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true for a single-tap up makes the detector's onTouchEvent return true
                // on that event, which is when onClick fires below.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && mClickListener != null) {
                    // getChildAdapterPosition can return RecyclerView.NO_POSITION (-1) for a row
                    // being removed, and that value is passed on unchanged.
                    mClickListener.onLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        // The detector sees an event only when a row is under it and a listener is set. A press
        // that starts or lifts between rows therefore never reaches it.
        if (child != null && mClickListener != null && mGestureDetector.onTouchEvent(e)) {
            mClickListener.onClick(child, rv.getChildAdapterPosition(child));
        }
        // This always returns false, so the RecyclerView never takes the gesture from its rows,
        // and onTouchEvent below never receives events.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
