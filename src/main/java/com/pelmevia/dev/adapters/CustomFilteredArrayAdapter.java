/*
 * Adapter for a token auto-complete field. Each suggestion row shows the model's option text, and
 * the library's filtering calls keepObject to decide which models survive the typed text.
 */
package com.pelmevia.dev.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.models.MultiAutoCompleteModel;
import com.tokenautocomplete.FilteredArrayAdapter;

import java.util.ArrayList;

public class CustomFilteredArrayAdapter extends FilteredArrayAdapter<MultiAutoCompleteModel> {

    public CustomFilteredArrayAdapter(Context context, ArrayList<MultiAutoCompleteModel> l) {
        super(context, R.layout.multi_auto_select_layout, l);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Recycled rows are reused as they are and only the text is rewritten, so every row must
        // come from this layout with its name view.
        if (convertView == null) {

            LayoutInflater l = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = l.inflate(R.layout.multi_auto_select_layout, parent, false);
        }

        MultiAutoCompleteModel p = getItem(position);
        (((KaHOTextView)convertView.findViewById(R.id.name))).setText(p.getOptionText());

        return convertView;
    }

    @Override
    protected boolean keepObject(MultiAutoCompleteModel obj, String mask) {

        // Both sides are lowercased, so this is a case-insensitive prefix test on either the
        // display text or the value: typing "ma" keeps an item with text "Maths" or value "MA1". A
        // null text or value throws.
        mask = mask.toLowerCase();
        return obj.getOptionText().toLowerCase().startsWith(mask) || obj.getOptionValue().toLowerCase().startsWith(mask);
    }

}
