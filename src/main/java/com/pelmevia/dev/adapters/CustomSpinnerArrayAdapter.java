/*
 * Spinner adapter over a fixed string array that renders every entry in one typeface. The typeface
 * is resolved once in the constructor from a font-name resource. getView builds the closed spinner
 * view with a holder pattern, while getDropDownView lets ArrayAdapter build the list rows and only
 * applies the typeface.
 */
package com.pelmevia.dev.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.helpers.LayoutUtility;

public class CustomSpinnerArrayAdapter extends ArrayAdapter<String> {

    private Context context;
    String[] mStringArr;
    String mFontName;
    Typeface mTypeface;

    LayoutInflater layoutInflater;

    public CustomSpinnerArrayAdapter(Context context, String[] values) {
        super(context, R.layout.spinner_item, values);
        this.context = context;
        mStringArr = values;

        mFontName = getContext().getResources().getString(R.string.kaho_segoeui_regular_font);
        mTypeface = LayoutUtility.getTypeface(mFontName, getContext());
    }

    /**
     * Caches the text view per row view, so recycled views skip findViewById.
     */
    private class ViewHolder {
        TextView textView;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        String optionText = getItem(position);

        ViewHolder viewHolder;
        // A fresh view gets the typeface once here; reused views already carry it and are reached
        // through the tagged holder.
        if (view == null) {

            viewHolder = new ViewHolder();

            layoutInflater = LayoutInflater.from(context);

            view = layoutInflater.inflate(R.layout.spinner_item, parent, false);
            viewHolder.textView =  view.findViewById(R.id.spinner);

            viewHolder.textView.setTypeface(mTypeface);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.textView.setText(optionText);

        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {

        // ArrayAdapter inflates spinner_item for drop-down rows too unless another drop-down
        // resource is set, and that layout's root must be a TextView for this cast.
        View view = super.getDropDownView(position, convertView, parent);
        TextView tv = (TextView) view;
        tv.setTypeface(mTypeface);

        return view;
    }
}
