/*
 * Callback that passes a clicked fragment item's code string to the listener.
 */
package com.pelmevia.dev.interfaces;

public interface KaHOIFragmentItemClickListener {
    public void OnItemClick(String code);
}
