package com.pelmevia.dev.customclasses;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.helpers.LayoutUtility;

/*
    The custom control class for CheckBox
    This class get the font style & apply (helps to WYSIWYG)
 */
public class KaHOCheckBox  extends AppCompatCheckBox {

    /**
     * No attributes exist when the box is created in code, so no custom font is applied.
     */
    public KaHOCheckBox(Context context) {
        super(context);
    }

    // this one is called when inflating from xml (layout or style,...)
    public KaHOCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont(context,attrs);
    }

    public KaHOCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFont(context,attrs);
    }

    /*
        This will apply the checkBox font
     */
    private void setFont(Context context, AttributeSet attrs){

        // Index 0 of the CheckBox styleable holds the font name; null keeps the default, and a
        // load failure is printed and ignored.
        if(attrs!=null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CheckBox, 0, 0);

            String fonttype = a.getString(0);

            if (fonttype!=null){

                try {
                    Typeface tf = LayoutUtility.getTypeface(fonttype, context);
                    setTypeface(tf);
                } catch (Exception e){
                    e.printStackTrace();
                }

            }

            // Recycled after the last read, as Android requires for obtained attribute arrays.
            a.recycle();
        }
    }
}
