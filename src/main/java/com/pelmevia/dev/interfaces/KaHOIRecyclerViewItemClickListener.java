/*
 * Callback for short and long clicks on a list item, given its view and position.
 */
package com.pelmevia.dev.interfaces;

import android.view.View;

public interface KaHOIRecyclerViewItemClickListener {
    public void onClick(View view, int position);
    public void onLongClick(View view, int position);
}
