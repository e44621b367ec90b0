/*
 * A TextInputLayout that sets its typeface from a font name given in XML attributes via
 * LayoutUtility; the context-only constructor does not read any font.
 */
package com.pelmevia.dev.customclasses;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.helpers.LayoutUtility;

public class KaHOTextInputLayout extends TextInputLayout {
    public KaHOTextInputLayout(Context context) {
        super(context);
    }

    public KaHOTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont(context, attrs);
    }

    public KaHOTextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFont(context, attrs);
    }

    /**
     * Unlike the other widgets, the font name sits at index 2 of this styleable, so reordering its
     * attributes changes which value is read; null keeps the default and lookup failures are only
     * printed.
     */
    private void setFont(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextInputLayout, 0, 0);

            String fontName = a.getString(2);
            if (fontName != null) {
                try {
                    setTypeface(LayoutUtility.getTypeface(fontName, context));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            a.recycle();
        }
    }

}
