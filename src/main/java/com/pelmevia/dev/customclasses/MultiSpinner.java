/*
 * Replaces the spinner's dropdown with a multi-choice dialog over the items given to setItems.
 * Values, display texts and checked flags are kept in three parallel structures by index. Tapping
 * the spinner opens the dialog, whose ticks write straight into mSelected through onClick. When
 * the dialog goes away, by OK or otherwise, showSelection rebuilds the shown text and reports the
 * chosen values to the listener. The spinner's own adapter only ever holds one string, the
 * summary.
 */
package com.pelmevia.dev.customclasses;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/*
    A spinner that opens a multi-choice dialog. It shows the chosen texts (or allText when every
    item is chosen) and gives the listener the chosen values.
 */
public class MultiSpinner extends AppCompatSpinner implements DialogInterface.OnMultiChoiceClickListener {

    private List<String> mValues = new ArrayList<>();
    private List<String> mTexts = new ArrayList<>();
    private boolean[] mSelected = new boolean[0];
    private String mAllText;
    private MultiSpinnerListener mListener;

    public MultiSpinner(Context context) {
        super(context);
    }

    public MultiSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // The dialog was given mSelected itself, and this keeps the array in step with the ticks,
        // so the next opening shows the same choices.
        mSelected[which] = isChecked;
    }

    @Override
    public boolean performClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // Before setItems both lists are empty and mSelected has length 0, so the dialog opens
        // with no items.
        builder.setMultiChoiceItems(mTexts.toArray(new CharSequence[0]), mSelected, this);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Because the work is done on dismiss rather than on OK, a cancel by back or an outside
        // tap also applies the ticks already made.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                showSelection();
            }
        });
        builder.show();
        return true;
    }

    /*
        items: value -> text. Every item starts chosen.
     */
    public void setItems(HashMap<String, String> items, String allText, MultiSpinnerListener listener) {
        // HashMap keySet order is not defined, so the dialog order may differ from insertion
        // order. mTexts is built from the same list, so each value and its text stay paired by
        // index.
        mValues = new ArrayList<>(items.keySet());
        mTexts = new ArrayList<>();
        for (String value : mValues) {
            mTexts.add(items.get(value));
        }
        mAllText = allText;
        mListener = listener;
        mSelected = new boolean[mValues.size()];
        // Every item starts checked, so the spinner first shows allText, and the listener is not
        // called until the first dialog closes.
        Arrays.fill(mSelected, true);
        setSpinnerText(allText);
    }

    private void showSelection() {
        List<String> values = new ArrayList<>();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < mSelected.length; i++) {
            if (mSelected[i]) {
                values.add(mValues.get(i));
                // Chosen texts are joined with ", " in item order. For example, with items A, B
                // and C and only A and C ticked, the spinner shows "A, C".
                text.append(text.length() > 0 ? ", " : "").append(mTexts.get(i));
            }
        }
        // When every item is ticked, allText replaces the joined list. If none is ticked, the text
        // is empty and the listener gets an empty list.
        setSpinnerText(values.size() == mValues.size() ? mAllText : text.toString());
        if (mListener != null) {
            mListener.onItemsSelected(values);
        }
    }

    private void setSpinnerText(String text) {
        // A fresh one-item adapter is set each time, so the closed spinner shows just this text.
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, new String[]{text}));
    }

    public interface MultiSpinnerListener {
        void onItemsSelected(List<String> selectedValues);
    }
}
