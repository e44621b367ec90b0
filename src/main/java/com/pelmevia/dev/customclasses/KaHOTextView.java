package com.pelmevia.dev.customclasses;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.helpers.LayoutUtility;

/*
    The custom control class for TextView
    This class get the font style from xml(custom attribute) and apply (helps to WYSIWYG)
 */
public class KaHOTextView extends AppCompatTextView {

    // this is the constructor we use when instantiating through code
    public KaHOTextView(Context context) {
        super(context);
    }

    // this one is called when inflating from xml (layout or style,...)
    public KaHOTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont(context,attrs);
    }

    public KaHOTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFont(context,attrs);
    }

    /*
        This will apply the text view font
     */
    private void setFont(Context context, AttributeSet attrs){

        // Reads the font name from the first attribute of the TextView styleable; without it the
        // default typeface stays.
        if(attrs!=null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextView, 0, 0);

            String fonttype = a.getString(0);

            if (fonttype!=null){

                try {
                    Typeface tf = LayoutUtility.getTypeface(fonttype, context);
                    setTypeface(tf);
                } catch (Exception e){
                    e.printStackTrace();
                }

            }

            a.recycle();
        }
    }
}
