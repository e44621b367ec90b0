/*
 * Lists academic years from the server as radio buttons and lets the user switch the current year
 * after confirming. onCreateView attaches an adapter backed by an empty JSONArray, then requests
 * the list, and the reply replaces the array in both the field and the adapter. Tapping a row
 * ticks only that row and opens a confirmation dialog. Confirming sends the chosen code to the
 * server; on success it clears the controller's cache and records the new year. Cancelling or a
 * failed change rebinds the list, so the ticks go back to the year the controller reports as
 * current.
 */
package com.pelmevia.dev.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHORadioButton;
import com.pelmevia.dev.customclasses.RecyclerTouchListener;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.interfaces.KaHOIRecyclerViewItemClickListener;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObCommon;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * --------------------------------------------------------------------------------------------------------------------------------
 * Academic year Settings
 * --------------------------------------------------------------------------------------------------------------------------------
 */
public class KaHOAcademicYearSettingsFragment extends KaHOFragment {

    /*---------------------------------------------------------------------------------------------
                                          - Variables -
    ---------------------------------------------------------------------------------------------*/

    private RecyclerView mRecyclerView;
    /**
     * Held apart from the adapter's own reference, but both are set to the same array when the
     * list arrives. The click handler reads this one by row position.
     */
    private JSONArray mAYArr;

    private AcademicYearAdapter mAdapter;


    /*---------------------------------------------------------------------------------------------
                                                - On Create -
    ---------------------------------------------------------------------------------------------*/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflating Fragment Layout
        View view = inflater.inflate(R.layout.fragment_academic_year_settings, container, false);

        // Initialise View
        mRecyclerView = (RecyclerView)  view.findViewById(R.id.academicYearList);

        mAYArr = new JSONArray();
        // Starting with an empty array makes the adapter report zero rows until the request
        // returns.
        mAdapter = new AcademicYearAdapter(mAYArr);

        // Set recycler view layout.
        LayoutUtility.setRecyclerListView(mRecyclerView, mContext);

        // Set Adapter to recyclerView.
        mRecyclerView.setAdapter(mAdapter);

        // Get list of academic years
        getAcademicYearList();

        // Item Click of list
        mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), mRecyclerView, new KaHOIRecyclerViewItemClickListener() {
            @Override
            public void onClick(View view, final int position) {

                try {


                    // Code of the tapped row. It is final so the dialog button can send it later.
                    final String ayCode = mAYArr.
                            getJSONObject(position).getString("AY_Code");
                    // Walks only the rows currently attached to the RecyclerView and compares each
                    // radio button's text with the tapped code, so the tapped row is ticked and
                    // every other visible row is unticked. This relies on each row root being a
                    // LinearLayout whose first child is the radio button, and on onBindViewHolder
                    // setting that button's text to AY_Code.
                    for (int i = 0; i < mRecyclerView.getChildCount(); i++) {

                        LinearLayout root = (LinearLayout) mRecyclerView.getChildAt(i);
                        KaHORadioButton rdBtn = (KaHORadioButton) root.getChildAt(0);
                        String txt = (String) rdBtn.getText();
                        if(ayCode.equals(txt)){
                            rdBtn.setChecked(true);
                        }else{
                            rdBtn.setChecked(false);
                        }

                    }
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setTitle(getString(R.string.settings_change_ay_dialog_label));
                        builder.setCancelable(true);

                        builder.setPositiveButton(R.string.settings_change_ay_dialog_positive_label,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        // The server call runs only after the user confirms. Until
                                        // then, only the on-screen ticks have changed.
                                        changeAY(ayCode);
                                    }
                                });

                        builder.setNegativeButton(R.string.settings_dialog_negative_button,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // cancel() also fires the OnCancelListener below, so the
                                        // negative button resets the ticks too.
                                        dialog.cancel();
                                    }
                                });

                        // Cancelling restores the tick to the current academic year.
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                // Rebinding runs onBindViewHolder for every row, which ticks only
                                // the row equal to the controller's current year.
                                mAdapter.notifyDataSetChanged();
                            }
                        });

                        AlertDialog alert = builder.create();
                        alert.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {

                }

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        return view;
    }

    /**
     * ---------
     * Getting Academic year list
     * ---------
     */
    public void getAcademicYearList() {
        try {

            // Webservice URL Parameters
            HashMap<String, String> params = new HashMap<>();
            // The request carries an empty parameter map, and the reply arrives later through
            // viewHandler.
            KaHObCommon.getKaHObCommonInstance(mContext).getAcademicYearList(params, getActivity(), new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {

                    try {

                        // Casting Response to JSONObject
                        JSONObject jsonResponse = (JSONObject) viewResponse;
                        // msg, code and cusmsg must all be present. getString throws if one is
                        // missing, and the catch then leaves the current list as it is.
                        String msg = jsonResponse.getString("msg");
                        String code = jsonResponse.getString("code");
                        String sMessage = jsonResponse.getString("cusmsg");

                        // Only a msg of exactly "Success" replaces the list. Any other reply
                        // leaves the list unchanged and shows no message.
                        if(msg.equals("Success")){
                            // The field and the adapter are both given the new array, because the
                            // click handler reads the field while the adapter renders from its own
                            // reference.
                            mAYArr = jsonResponse.getJSONArray("GetAcademicYearList");
                            mAdapter.setData(mAYArr);
                            mAdapter.notifyDataSetChanged();

                        }

                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
            // Shown only when sending the request itself throws, not when the reply fails.
            KaHOUtility.showErrorMsgSnackBar(getActivity(), R.string.internal_error);
        }
    }

    /**
     * ---------
     * Change Academic Year
     * ---------
     */
    public void changeAY(String ayCode) {
        try {

            // Webservice URL Parameters
            HashMap<String, String> params = new HashMap<>();
            // The key ayCode carries the chosen code to the server.
            params.put("ayCode",ayCode);
            // Show Progress Dialog
            KaHOUtility.showProgressDialog(mContext, true);

            KaHObCommon.getKaHObCommonInstance(mContext).changeAY(params, getActivity(), new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {

                    try {
                        // Hide Progress Dialog
                        KaHOUtility.hideProgressDialog();

                        // Casting Response to JSONObject
                        JSONObject jsonResponse = (JSONObject) viewResponse;
                        String msg = jsonResponse.getString("msg");
                        String code = jsonResponse.getString("code");
                        String cusmsg = jsonResponse.getString("cusmsg");

                        if(msg.equals("Success")){

                            JSONObject mainObj = jsonResponse.getJSONObject("ChangeAYYear");

                            // The year recorded is the code the server returns inside
                            // ChangeAYYear, not the tapped code.
                            String  ay_Code = mainObj.getString("ayCode");

                            KaHOAppController.clearAllCache();

                            // The controller's cache is cleared just before the new code is
                            // written to its static field.
                            KaHOAppController.mSelectedAY = ay_Code;
                        }else{
                           // Shows the server's cusmsg, then rebinds so the tick returns to the
                           // year the controller still reports as current.
                           KaHOUtility.showErrorMsgSnackBar(mContext, cusmsg);
                           mAdapter.notifyDataSetChanged();
                        }
                    }
                    catch (Exception e) {
                        // A malformed reply also closes the progress dialog and resets the ticks.
                        KaHOUtility.hideProgressDialog();
                        mAdapter.notifyDataSetChanged();
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e) {
            e.printStackTrace();

            // If the request cannot be sent, the dialog is closed and the ticks are reset before
            // the error message appears.
            KaHOUtility.hideProgressDialog();
            mAdapter.notifyDataSetChanged();

            KaHOUtility.showErrorMsgSnackBar(getActivity(), R.string.internal_error);
        }

    }


    /**
     * ---------------------------------------------------------------------------------------------
     * Adapter for the academic year list
     * --------------------------------------------------------------------------------------------
     */
    public class AcademicYearAdapter extends RecyclerView.Adapter<AcademicYearAdapter.ViewHolder> {

        // Array of JSON Values
        public JSONArray mJSONArr;

        public AcademicYearAdapter(JSONArray array) {
            mJSONArr = array;
        }

        /**
         * --------
         * Data set for the Items
         * --------
         */
        public void setData(JSONArray mJSONArr) {

            // Only swaps the reference. The caller must then call notifyDataSetChanged, as
            // getAcademicYearList does.
            this.mJSONArr = mJSONArr;

        }

        // Create new views (invoked by the layout manager)
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.template_academic_year_settings, viewGroup, false);

            AcademicYearAdapter.ViewHolder viewHolder = new AcademicYearAdapter.ViewHolder(v);

            return viewHolder;
        }

        // Replace the contents of the view
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            try {
                // Unticks first because a recycled holder may still be ticked from the row it
                // showed before.
                holder.rdBtn.setChecked(false);
                String ay = mJSONArr.getJSONObject(position).getString("AY_Code");

                String defaultAy = KaHOAppController.getCurrentAY();

                // For example, with codes A and B and a current year of B, only row 1 is ticked.
                if ( ay.equals(defaultAy)){
                    holder.rdBtn.setChecked(true);
                }
                // The button text is the code itself, which the click handler compares against the
                // tapped code.
                holder.rdBtn.setText(ay);

            }catch (Exception e){
                e.printStackTrace();
            }


        }

        // adding Unique ID for each item
        @Override
        public void setHasStableIds(boolean hasStableIds) {
            super.setHasStableIds(hasStableIds);
        }

        @Override
        public long getItemId(int position) {
            // Returns the base class value, so rows get no stable ids.
            return super.getItemId(position);
        }

        @Override
        public int getItemCount() {
            // The row count follows this adapter's array, which is empty until the list arrives.
            return mJSONArr.length();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public KaHORadioButton rdBtn;

            public ViewHolder(View v) {
                super(v);
                // The radio button is found by an id from the support design library's resources,
                // not an app layout id.
                rdBtn = (KaHORadioButton) v.findViewById(android.support.design.R.id.radio);

            }
        }
    }
}
