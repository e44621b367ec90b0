/*
 * Keeps whether the current list is ordered and a running item number, shared across the calls
 * Html.fromHtml makes while parsing one string.
 */
package com.pelmevia.dev.customclasses;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/*
    Handles the list tags Html.fromHtml leaves to a TagHandler: bullets for <ul>, numbers for <ol>.
 */
public class MyTagHandler implements Html.TagHandler {

    private boolean mOrdered = false;
    private int mIndex = 0;

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equalsIgnoreCase("ul") || tag.equalsIgnoreCase("ol")) {
            mOrdered = tag.equalsIgnoreCase("ol");
            // Opening or closing either list tag resets the counter, so each list is numbered from
            // 1. A closing tag adds a line break after the last item.
            mIndex = 0;
            if (!opening) {
                output.append("\n");
            }
        } else if (tag.equalsIgnoreCase("li") && opening) {
            mIndex++;
            // Each item starts on a new line, with "1. ", "2. " and so on inside <ol>, or a bullet
            // and a space inside <ul>.
            output.append("\n").append(mOrdered ? mIndex + ". " : "\u2022 ");
        }
    }
}
