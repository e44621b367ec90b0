/*
 * Spinner adapter over SpinnerModel items, drawn in one typeface that is loaded once from a
 * font-name resource. The closed spinner view is built with a holder pattern and shows each item's
 * option text. Drop-down rows come from ArrayAdapter, which fills them from the item's toString(),
 * and only get the typeface applied here.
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
import com.pelmevia.dev.models.SpinnerModel;

import java.util.ArrayList;

public class CustomSpinnerModelAdapter extends ArrayAdapter<SpinnerModel>{

    private Context context;
    String mFontName;
    Typeface mTypeface;

    LayoutInflater layoutInflater;

    public CustomSpinnerModelAdapter(Context context, ArrayList<SpinnerModel> model) {
        super(context, R.layout.spinner_item, model);
        this.context = context;

        mFontName = getContext().getResources().getString(R.string.kaho_segoeui_regular_font);
        mTypeface = LayoutUtility.getTypeface(mFontName, getContext());
    }

    /**
     * Caches the row's text view so recycled views skip the lookup.
     */
    private class ViewHolder {
        TextView textView;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        SpinnerModel spinnerDataModel = getItem(position);

        ViewHolder viewHolder;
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

        // Set on every bind, so a recycled view always shows the current item's getOptionText.
        viewHolder.textView.setText(spinnerDataModel.getOptionText());

        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        // The base adapter writes the item's toString() into this row, not getOptionText, so the
        // drop-down text depends on how SpinnerModel renders itself.
        View view = super.getDropDownView(position, convertView, parent);
        TextView tv = (TextView) view;
        tv.setTypeface(mTypeface);

        return view;
    }
}
