/*
 * Presents KaHOSchoolMenuDashboardAttendanceViewFragment, tagged "attendanceTag", as a child
 * screen that ends by returning a result code. The fragment signals completion through
 * OnItemClick. The toolbar's navigation icon and the back key share onBackPressed, which always
 * cancels and fades out.
 */
package com.pelmevia.dev.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pelmevia.dev.fragments.KaHOSchoolMenuDashboardAttendanceViewFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOSchoolMenuDashboardAttendanceViewActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {
	private Toolbar mToolbar;
	private Intent mIntent;

	private FragmentManager mFragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {

			this.setContentView(R.layout.activity_school_menu_dashboard_attendance_view);
			mToolbar = (Toolbar) findViewById(R.id.toolbar);
			super.setNavigationDrawer(mToolbar, this);

			// Routing the icon through onBackPressed keeps one exit path, so a change to the back
			// result applies to both.
			mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View view) {
					onBackPressed();
				}
			});

			mIntent = getIntent();

			// fragment
			mFragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
			KaHOSchoolMenuDashboardAttendanceViewFragment fragment = new KaHOSchoolMenuDashboardAttendanceViewFragment();
			// Skipping the add when savedInstanceState is present avoids a second attendance
			// fragment after rotation; the fragment built above is then never attached.
			if (savedInstanceState == null) {
				fragmentTransaction.add(R.id.frame, fragment, "attendanceTag").commit();
			}

		} catch (Exception ex) {
		}
	}

	// Mark:Fragment item click listener
	@Override
	public void OnItemClick(String data) {
		// This Boolean starts at false and becomes true only for the literal "true"; setResult
		// below picks the code from it.
		Boolean success = false;
		if (data.equals("true")) {
			success = true;
		}
		Intent intent = new Intent();
		if (success) {
			setResult(RESULT_OK, intent);
		} else {
			setResult(RESULT_CANCELED, intent);
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		setResult(RESULT_CANCELED, intent);
		finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
}
