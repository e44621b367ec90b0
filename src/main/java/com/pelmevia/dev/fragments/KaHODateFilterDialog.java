/*
 * A dialog in which the user picks one date and applies it as a filter. Touching the read-only
 * field opens a date picker. The chosen date is written into mCalendar and shown in the field, and
 * Apply sends {"Date": text} to mApplyBtnClickListener. Apply and close only hide the dialog
 * window, so the fragment and its chosen date stay in place. showDialog can show the window again,
 * and setFilters restores the field from mSelectedObj. The caller must assign
 * mApplyBtnClickListener before Apply is pressed.
 */
package com.pelmevia.dev.fragments;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOButton;
import com.pelmevia.dev.customclasses.KaHOEditText;
import com.pelmevia.dev.helpers.DateUtility;
import com.pelmevia.dev.interfaces.KaHOIApplyFilterClickListener;

import java.util.Calendar;

import org.json.JSONObject;

public class KaHODateFilterDialog extends DialogFragment {
    private ImageView mImgClose;
    private KaHOButton mBtnApply;
    private KaHOEditText mEdtText;
    public boolean mIsClearBtnClick;
    public KaHOIApplyFilterClickListener mApplyBtnClickListener;
    public JSONObject mSelectedObj;
    private String mStrSelDate;
    private Calendar mCalendar;
    private DatePickerDialog.OnDateSetListener mDateSetListener;

    public KaHODateFilterDialog() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.pop_up_date_filter, container, false);
        try {
            mEdtText = (KaHOEditText) view.findViewById(com.google.android.gms.R.id.date);
            mBtnApply = (KaHOButton) view.findViewById(R.id.btnSubmit);
            mImgClose = (ImageView) view.findViewById(R.id.imgClose);
            Bundle args = new Bundle();
            mCalendar = Calendar.getInstance();
            initializeData();
            // mDateSetListener is read only when a touch arrives, so assigning it below, after
            // this listener is created, still works. Returning true consumes every touch, and the
            // picker opens on ACTION_UP.
            mEdtText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            DateUtility.openDatePickerTillToday(getActivity(), mDateSetListener, mCalendar);
                            break;
                    }
                    return true;
                }
            });
            mDateSetListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    try {
                        // DatePicker gives a zero-based month, the same as Calendar.MONTH, so it
                        // is stored without adjustment.
                        mCalendar.set(Calendar.YEAR, year);
                        mCalendar.set(Calendar.MONTH, monthOfYear);
                        mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        DateUtility.updateDateLabel(getActivity(), mEdtText, mCalendar);
                        // The filter value is the label text formatted by DateUtility, not the
                        // Calendar itself.
                        mStrSelDate = mEdtText.getText().toString();
                    } catch (Exception e) {
                        Log.d("dateExp", e.getMessage());
                    }
                }
            };
            mBtnApply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The filter is sent before the dialog hides, so the listener receives it
                    // while the dialog is still showing.
                    applyFilterData();
                    hideDialog();

                }
            });
            mImgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideDialog();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    private void initializeData(){
        mIsClearBtnClick = false;
        mStrSelDate = "";
        // A null key listener stops typing in the field, so its text only changes through the
        // picker or setFilters.
        mEdtText.setKeyListener(null);
        mEdtText.setText(mStrSelDate);
    }

    public void showDialog() {
        try {
            getDialog().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideDialog() {
        // hide() keeps the dialog and its field values, unlike dismiss().
        getDialog().hide();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void applyFilterData() {
        try {
            // A new object is built on each apply. If no date was picked, "Date" is sent as "".
            mSelectedObj = new JSONObject();
            mSelectedObj.put("Date", mStrSelDate);
            // If no listener was assigned, the NullPointerException is caught below and nothing is
            // sent.
            mApplyBtnClickListener.onClick(mSelectedObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setFilters() {
        try {
            mIsClearBtnClick = false;
            // This needs mSelectedObj from an earlier apply. If it is null or has no "Date", the
            // exception is caught and the field keeps its current text.
            mStrSelDate = mSelectedObj.getString("Date");
            mEdtText.setText(mStrSelDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
