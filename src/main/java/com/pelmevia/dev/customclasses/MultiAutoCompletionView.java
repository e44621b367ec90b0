/*
 * A token input view from the tokenautocomplete library that shows each chosen
 * MultiAutoCompleteModel as an inflated chip labelled with its option text, and turns typed free
 * text into a model when the library needs one. Like the other widgets here, it applies a typeface
 * named in its XML attributes when inflated from a layout.
 */
package com.pelmevia.dev.customclasses;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.models.MultiAutoCompleteModel;
import com.tokenautocomplete.TokenCompleteTextView;

public class MultiAutoCompletionView extends TokenCompleteTextView {
    public MultiAutoCompletionView(Context context) {
        super(context);
    }

    public MultiAutoCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont(context, attrs);
    }

    public MultiAutoCompletionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFont(context, attrs);
    }

    /**
     * The library calls this to render each token; the object is cast to MultiAutoCompleteModel,
     * so tokens of another type throw ClassCastException.
     */
    @Override
    protected View getViewForObject(Object object) {
        MultiAutoCompleteModel user = (MultiAutoCompleteModel) object;

        LayoutInflater l = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates against the parent with attachToRoot false so the parent's layout params apply
        // but the chip is not added to it; the layout's root must be a LinearLayout and its name
        // view a KaHOTextView for the casts to hold.
        LinearLayout view = (LinearLayout) l.inflate(R.layout.multi_autocomplete_temp, (ViewGroup) getParent(), false);

        KaHOTextView name = (KaHOTextView) view.findViewById(R.id.name);
        name.setText(user.getOptionText());

        return view;
    }

    @Override
    protected MultiAutoCompleteModel defaultObject(String completionText) {
        // Simple guess whether the text is an e-mail address or not
        int index = completionText.indexOf('@');
        // Without '@', for example "John Smith", the text becomes the first value and the second
        // is the text with spaces removed plus a fixed domain, "JohnSmith" followed by it; only
        // spaces are stripped, not tabs.
        if (index == -1) {
            return new MultiAutoCompleteModel(completionText, completionText.replace(" ", "") + "@example.com");
        } else {
            // With '@' at index 3, the first three characters become the name and the whole text
            // is kept; '@' at index 0 gives an empty name.
            return new MultiAutoCompleteModel(completionText.substring(0, index), completionText);
        }
    }


    /**
     * Reads the font name from index 0 of the MultiTextView styleable; a null name keeps the
     * current font, and errors from the typeface lookup are printed rather than thrown.
     */
    private void setFont(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiTextView, 0, 0);

            String fontName = a.getString(0);
            if (fontName != null) {
                try {
                    Typeface tf = LayoutUtility.getTypeface(fontName, context);
                    setTypeface(tf);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            a.recycle();
        }
    }

}
