/*
 * Dialog with one search text field. Apply reads the text, packs it into a JSON object under
 * "Search", passes it to mApplyBtnClickListener and hides the dialog. The dialog is hidden rather
 * than dismissed, so the fragment keeps mSelectedObj, and setFilters can later put the last
 * applied text back into the field. mApplyBtnClickListener must be assigned before Apply is
 * pressed.
 */
package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOButton;
import com.pelmevia.dev.customclasses.KaHOEditText;
import com.pelmevia.dev.interfaces.KaHOIApplyFilterClickListener;

import org.json.JSONObject;

public class KaHOSearchFilterDialog extends DialogFragment{

    private ImageView mImgClose;

    private KaHOEditText mEdtText;

    private KaHOButton mBtnApply;

    private String mStrSearch;

    public boolean mIsClearBtnClick;

    public KaHOIApplyFilterClickListener mApplyBtnClickListener;

    public JSONObject mSelectedObj;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.pop_up_search_filter, container, false);
        try{
            mEdtText = (KaHOEditText) rootView.findViewById(R.id.search);
            mBtnApply = (KaHOButton) rootView.findViewById(R.id.btnSubmit);
            mImgClose = (ImageView) rootView.findViewById(R.id.imgClose);
            Bundle bundle = new Bundle();
            // Each time the view is created, the field starts empty and the clear flag starts
            // false.
            initializeData();

            // The filter is applied before the dialog is hidden, so the listener receives the
            // object while the dialog is still visible.
            mBtnApply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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

        }catch (Exception e){
            e.printStackTrace();
        }

        return rootView;
    }

    private void initializeData(){
        mIsClearBtnClick = false;
        mStrSearch = "";
        mEdtText.setText(mStrSearch);
    }

    public void showDialog(){
        try{
            getDialog().show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * hide() keeps the dialog and its fragment, unlike dismiss(), so a later showDialog() reuses
     * the same view and state.
     */
    public void hideDialog(){
        getDialog().hide();
    }

    public void applyFilterData(){
        try{
            // A new object is built on each apply, so a listener that keeps the previous object
            // does not see it change.
            mSelectedObj = new JSONObject();
            mStrSearch = mEdtText.getText().toString();
            mSelectedObj.put("Search", mStrSearch);
            mApplyBtnClickListener.onClick(mSelectedObj);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Depends on applyFilterData having run first. Until then mSelectedObj is null; the exception
     * is caught and the field keeps its current text.
     */
    public void setFilters(){
        try{
            mIsClearBtnClick = false;
            mStrSearch = mSelectedObj.getString("Search");
            mEdtText.setText(mStrSearch);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
