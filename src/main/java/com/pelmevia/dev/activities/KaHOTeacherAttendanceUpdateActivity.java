/*
 * Shows the teacher attendance update fragment inside the shared navigation drawer screen. The
 * drawer is set up through the inherited setNavigationDrawer, using the "navigationID" extra or 0.
 * The fragment is added under "updateTeacherAttendanceTag" only when there is no saved state.
 * OnItemClick maps "true" to RESULT_OK and anything else to RESULT_CANCELED, then finishes. Back
 * presses go to goBack.
 */
package com.pelmevia.dev.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

import com.pelmevia.dev.fragments.KaHOTeacherAttendanceUpdateFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOTeacherAttendanceUpdateActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {
    private Toolbar toolbar;
    private NavigationView mNavigationView;
    private FragmentManager mFragmentManager;
    DrawerLayout mDrawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kaho_teacher_attendance_update);

        // Failures during setup are printed and otherwise ignored, so the screen may show no
        // fragment.
        try {
            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
            mNavigationView = (NavigationView) findViewById(R.id.navigation_view);
            super.setNavigationDrawer(mNavigationView, mDrawerLayout, (Toolbar) findViewById(R.id.toolbar), getIntent().getIntExtra("navigationID", 0), this);

            mFragmentManager = getSupportFragmentManager();

            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            KaHOTeacherAttendanceUpdateFragment updateAttFragment = new KaHOTeacherAttendanceUpdateFragment();
            // Skipped after recreation because the fragment manager restores the earlier fragment
            // itself. The new instance and the begun transaction are then unused.
            if (savedInstanceState == null) {
                fragmentTransaction.add(R.id.teacherAttendance, updateAttFragment, "updateTeacherAttendanceTag").commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnItemClick(String data) {
        Intent intent = new Intent();
        if (data.equals("true")) {
            setResult(Activity.RESULT_OK, intent);
        } else {
            setResult(Activity.RESULT_CANCELED, intent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }
}
