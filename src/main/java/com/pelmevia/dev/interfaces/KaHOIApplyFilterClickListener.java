/*
 * Callback that receives the parameters chosen for applying a filter.
 */
package com.pelmevia.dev.interfaces;

public interface KaHOIApplyFilterClickListener {
    public void onClick(Object params);
}
