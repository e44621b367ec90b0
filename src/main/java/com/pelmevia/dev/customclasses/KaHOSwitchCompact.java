/*
 * A SwitchCompat that applies a typeface named in its XML attributes through LayoutUtility;
 * created from code with only a context, it keeps the default font.
 */
package com.pelmevia.dev.customclasses;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.helpers.LayoutUtility;

public class KaHOSwitchCompact extends SwitchCompat {
    public KaHOSwitchCompact(Context context) {
        super(context);
    }

    public KaHOSwitchCompact(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont(context, attrs);
    }

    public KaHOSwitchCompact(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFont(context, attrs);
    }

    /**
     * Takes the font name from index 0 of the SwitchCompact styleable; null leaves the font alone,
     * lookup errors are printed, and the TypedArray is recycled whenever it was obtained.
     */
    private void setFont(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitchCompact, 0, 0);

            String fontName = a.getString(0);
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
