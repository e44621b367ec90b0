/*
 * Shows attendance details for the class currently selected in KaHOAppController, titled with the
 * class name and the attendance string. The launching intent's "SelVal" bundle becomes the detail
 * fragment's arguments. When the fragment calls OnItemClick with "true", the fragment's student
 * array goes back to the caller as a string extra. Every other exit, including back and the
 * toolbar icon, returns RESULT_CANCELED with no extras.
 */
package com.pelmevia.dev.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pelmevia.dev.fragments.KaHOAttendanceDetailFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOAttendanceDetailActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {

    private Toolbar mToolbar;
    private FragmentManager mFragmentManager;
    private Intent mIntent;
    /**
     * Kept as a field because OnItemClick reads its mStudentArray after onCreate has set it.
     */
    KaHOAttendanceDetailFragment attendanceFragment;
    /**
     * Initializes this activity and sets the variables to {@link View} Objects
     * @param savedInstanceState {@link Bundle} object
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_detail);
        try
        {
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            // For example, a selected class name "8A" gives "8A - " followed by the attendance
            // string.
            String title = KaHOAppController.getSelectedClassName() + " - "+getString(R.string.attendance);
            super.setNavigationDrawer((Toolbar) findViewById(R.id.toolbar), KaHOAttendanceDetailActivity.this, title);

            mFragmentManager = getSupportFragmentManager();
            mIntent = getIntent();
            if(mIntent!=null) {
                Bundle bundle = mIntent.getBundleExtra("SelVal");

                FragmentTransaction transaction = mFragmentManager.beginTransaction();

                // Looking the fragment up by tag first reuses the instance restored after
                // recreation. That keeps the field set in both cases, and only a missing fragment
                // is created and added.
                attendanceFragment = (KaHOAttendanceDetailFragment) mFragmentManager.findFragmentByTag("attendanceDetailTag");
                if (attendanceFragment == null) {
                    attendanceFragment = new KaHOAttendanceDetailFragment();
                    // If the intent has no "SelVal" extra, the fragment gets null arguments.
                    attendanceFragment.setArguments(bundle);
                    transaction.add(R.id.attendanceFragment, attendanceFragment, "attendanceDetailTag").commit();
                }
            }
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void OnItemClick(String data) {
        Intent returnIntent = new Intent();
        if (data.equals("true")) {
            // Relies on onCreate having set attendanceFragment. The array is sent as its toString
            // text under "Student_Arr", so the caller must parse that string.
            returnIntent.putExtra("Student_Arr",attendanceFragment.mStudentArray.toString());
            setResult(Activity.RESULT_OK, returnIntent);
        } else {
            setResult(Activity.RESULT_CANCELED, returnIntent);
        }
        finish();
    }


    /**
     * Closes this activity with a cancelled result
     */
    @Override
    public void onBackPressed() {
        // An empty intent goes with the cancelled result, so callers receive no extras on this
        // path.
        Intent resultIntent = new Intent();
        setResult(Activity.RESULT_CANCELED, resultIntent);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

}
