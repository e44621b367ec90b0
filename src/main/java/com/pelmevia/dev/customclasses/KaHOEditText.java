package com.pelmevia.dev.customclasses;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.helpers.LayoutUtility;

/*
    The custom control class for EditText
    This class get the font style & apply (helps to WYSIWYG)
 */
public class KaHOEditText extends AppCompatEditText {

    // this is the constructor we use when instantiating through code
    public KaHOEditText(Context context) {
        // Created from code, the field keeps its default typeface since there are no attributes to
        // read.
        super(context);
    }

    // this one is called when inflating from xml (layout or style,...)
    public KaHOEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont(context,attrs);
    }

    public KaHOEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFont(context,attrs);
    }

    /*
        This will apply the editText font
     */
    private void setFont(Context context, AttributeSet attrs){
        // Takes the font name from index 0 of the EditText styleable; with no value the default
        // font stays, and errors while loading it are printed, not thrown.
        if(attrs!=null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EditText, 0, 0);

            String fonttype = a.getString(0);

            if (fonttype!=null){

                try {
                    Typeface tf = LayoutUtility.getTypeface(fonttype, context);
                    setTypeface(tf);
                } catch (Exception e){
                    e.printStackTrace();
                }

            }

            // Returns the TypedArray to the system; keep this after every read from it.
            a.recycle();
        }
    }
}
