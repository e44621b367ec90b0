/*
 * Detail view for one timetable entry, locked to landscape. It reads a "TimeTableObject" string
 * from the launching intent and passes it unchanged to KaHOSchoolTimeTableDetailFragment as an
 * argument. It finishes with RESULT_OK or RESULT_CANCELED depending on what the fragment sends to
 * OnItemClick, and the toolbar icon and back key always cancel.
 */
package com.pelmevia.dev.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pelmevia.dev.fragments.KaHOSchoolTimeTableDetailFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOSchoolTimeTableDetailActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {
	private Toolbar mToolbar;
	private Intent mIntent;

	private FragmentManager mFragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {

			this.setContentView(R.layout.activity_kaho_school_time_table_detail);
			mToolbar = (Toolbar) findViewById(R.id.toolbar);
			super.setNavigationDrawer(mToolbar, this);

			mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View view) {
					onBackPressed();
				}
			});

			mIntent = getIntent();

			// fragment
			mFragmentManager = getSupportFragmentManager();
			// On a device held in portrait, this request can recreate the activity. The
			// savedInstanceState check below then stops the recreated instance from adding a
			// second detail fragment.
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
			KaHOSchoolTimeTableDetailFragment fragment = new KaHOSchoolTimeTableDetailFragment();
			Bundle bundle = new Bundle();
			// The extra is forwarded as it is; if the caller did not supply it, null is stored
			// under "TimeTableObject".
			bundle.putString("TimeTableObject", mIntent.getStringExtra("TimeTableObject"));
			fragment.setArguments(bundle);
			if (savedInstanceState == null) {
				fragmentTransaction.add(R.id.frame, fragment, "timetableDetailTag").commit();
			}

		} catch (Exception ex) {
		}
	}

	// Mark:Fragment item click listener
	@Override
	public void OnItemClick(String data) {
		// Success needs data to equal "true" exactly; every other value cancels.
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
