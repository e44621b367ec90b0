package com.pelmevia.dev.customclasses;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.helpers.LayoutUtility;

/*
    The custom control class for Button
    This class get the font style from xml(custom attribute) and apply (helps to WYSIWYG)
 */
public class KaHOButton  extends AppCompatButton {

    // this is the constructor we use when instantiating through code
    public KaHOButton(Context context) {
        // Built in code there is no attribute set to read, so the default typeface stays.
        super(context);
    }

    // this one is called when inflating from xml (layout or style,...)
    public KaHOButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont(context,attrs);
    }

    public KaHOButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFont(context,attrs);
    }

    /*
        This will apply the button font
     */
    private void setFont(Context context, AttributeSet attrs){

        // Reads the font name from the first attribute of the Button styleable. If it is absent
        // the default typeface stays, and a font that fails to load is only printed.
        if(attrs!=null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Button, 0, 0);

            String fonttype = a.getString(0);

            if (fonttype!=null){

                try {
                    Typeface tf = LayoutUtility.getTypeface(fonttype, context);
                    setTypeface(tf);
                } catch (Exception e){
                    e.printStackTrace();
                }

            }

            // The TypedArray must be recycled once read; no value can be taken from it after this.
            a.recycle();
        }
    }
}
