package com.pelmevia.dev.interfaces;

import java.util.Map;

/**
 * Called once per map entry; the entry is raw, so the receiver must cast it.
 */
public interface KaHOIteratorInterface {
    //Need to classify each entry type. Eg. Map.Entry<String, String> mapEntry
    public void mapIterator(Map.Entry mapEntry);

}
