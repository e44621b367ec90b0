/*
 * onCreate fills mSpinnerArr with three Option_Text/Option_Value pairs and gives it, with the
 * "TYPE" extra, to LayoutUtility to populate the spinner. Only after that does it register the
 * selection listener. Each selection copies the chosen entry's "Option_Value" into mType and calls
 * showList, which replaces the listFragment container with the matching list fragment. mType is
 * the state these steps share: it starts as the "TYPE" extra, then holds the last selected value,
 * or "" after a failed lookup. Setup failures print the stack trace and close with
 * RESULT_CANCELED.
 */
package com.pelmevia.dev.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.pelmevia.dev.fragments.KaHOStudentsComplimentListFragment;
import com.pelmevia.dev.fragments.KaHOStudentsConcernListFragment;
import com.pelmevia.dev.fragments.KaHOStudentsObservationListFragment;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;
import com.pelmevia.dev.models.KaHOStudentModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists observations, compliments or concerns for the first selected student. A spinner switches
 * between them, and the "TYPE" extra picks the initial entry.
 */
public class KaHOStudentsViewMoreActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {

    /**
     * Tool bar for showing navigation and logout button
     */
    private Toolbar mToolbar;

    /**
     * Fragment manager
     */
    private FragmentManager mFragmentManager;

    /**
     * Spinner
     */
    private Spinner mSpinner;

    /**
     * Array for spinner
     */
    private JSONArray mSpinnerArr;
    /**
     * Intent
     */
    private Intent mIntent;

    /**
     * Student Model
     */
    private KaHOStudentModel mStudentModel;

    /**
     * type of selected tab
     */
    private String mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        try {

            setContentView(R.layout.activity_students_view_more);
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            mSpinner = (Spinner) findViewById(R.id.spinner);

            // If this lookup or getStudentName fails, the catch below closes the screen with a
            // cancelled result.
            mStudentModel = KaHOAppController.getSelectedStudentsModel().get(0);

            super.setNavigationDrawer(mToolbar, this, mStudentModel.getStudentName());

            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            mFragmentManager = getSupportFragmentManager();
            mIntent = getIntent();
            mType = mIntent.getStringExtra("TYPE");
            // The spinner is filled before the listener is attached below. onCreate itself never
            // calls showList, so the first list appears only through the spinner's selection
            // callback.
            setSpinnerData();

            mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    try {

                        // The position indexes mSpinnerArr in build order. For example, position 2
                        // gives "ConcernList", which showList maps to the concern list fragment
                        // under "concernListTag".
                        mType = mSpinnerArr.getJSONObject(position).getString("Option_Value");
                        showList();

                    } catch (Exception e) {
                        // A position outside 0..2 makes getJSONObject throw. mType is cleared and
                        // showList is skipped, so the current list stays on screen.
                        mType = "";
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            onBackPressed();
        }
    }

    /**
     * Show List according to selection
     */
    private void showList() {

        FragmentTransaction fr = mFragmentManager.beginTransaction();

        // The cases must match the "Option_Value" strings built in setSpinnerData. A value with no
        // case, such as "" after a failed selection, commits nothing.
        switch (mType) {

            case "ObservationList":
                KaHOStudentsObservationListFragment studentsObservationListFragment = new KaHOStudentsObservationListFragment();
                // replace removes whatever list was shown, so switching the spinner never stacks
                // fragments. None of the list fragments receives arguments here.
                fr.replace(R.id.listFragment, studentsObservationListFragment, "obsListTag").commit();
                break;

            case "ComplimentList":
                KaHOStudentsComplimentListFragment studentsComplimentListFragment = new KaHOStudentsComplimentListFragment();
                fr.replace(R.id.listFragment, studentsComplimentListFragment, "compListTag").commit();
                break;

            case "ConcernList":
                fr.replace(R.id.listFragment, new KaHOStudentsConcernListFragment(), "concernListTag").commit();
                break;

            default:
                // nothing implemented
                break;
        }

    }

    /**
     * Make spinnerArray for Type
     */
    private void setSpinnerData() {

        try {

            // Rebuilt on each call. Array order is spinner order: Observation at 0, Compliment at
            // 1, Concern at 2.
            mSpinnerArr = new JSONArray();


            JSONObject TypeObj = new JSONObject();
            TypeObj.put("Option_Text", "Observation");
            TypeObj.put("Option_Value", "ObservationList");
            mSpinnerArr.put(TypeObj);

            TypeObj = new JSONObject();
            TypeObj.put("Option_Text", "Compliment");
            TypeObj.put("Option_Value", "ComplimentList");
            mSpinnerArr.put(TypeObj);

            TypeObj = new JSONObject();
            TypeObj.put("Option_Text", "Concern");
            TypeObj.put("Option_Value", "ConcernList");
            mSpinnerArr.put(TypeObj);

            // Receives mType as the selection hint; at this point it is still the raw "TYPE"
            // extra.
            LayoutUtility.createSpinnerWithSelection(mSpinnerArr, mSpinner, this, mType);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fragment callbacks are ignored on this screen.
     */
    @Override
    public void OnItemClick(String value) {

    }

    /**
     * Close with a cancelled result and fade transition
     */
    @Override
    public void onBackPressed() {

        Intent mIntent = new Intent();
        setResult(RESULT_CANCELED, mIntent);
        finish();
        // Follows finish, so the fade overrides the default close animation.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
