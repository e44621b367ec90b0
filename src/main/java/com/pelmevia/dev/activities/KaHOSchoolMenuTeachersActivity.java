/*
 * Displays KaHOSchoolMenuTeachersFragment under the "schoolMenuTeachersTag" tag and closes itself
 * with a result code. The fragment decides the outcome by passing a string to OnItemClick. The
 * toolbar icon and the back key both end with RESULT_CANCELED and a fade transition.
 */
package com.pelmevia.dev.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pelmevia.dev.fragments.KaHOSchoolMenuTeachersFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOSchoolMenuTeachersActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {
	private Toolbar mToolbar;
	private Intent mIntent;

	private FragmentManager mFragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {

			this.setContentView(R.layout.activity_school_menu_teachers);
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
			// The transaction is opened on every creation, but the commit below happens only on
			// first launch, so rotation does not add the teachers fragment twice.
			FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
			KaHOSchoolMenuTeachersFragment fragment = new KaHOSchoolMenuTeachersFragment();
			if (savedInstanceState == null) {
				fragmentTransaction.add(R.id.frame, fragment, "schoolMenuTeachersTag").commit();
			}

		} catch (Exception ex) {
		}
	}

	// Mark:Fragment item click listener
	@Override
	public void OnItemClick(String data) {
		// Any string other than "true", for example "false" or an empty string, produces
		// RESULT_CANCELED.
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

	/**
	 * Back always reports cancellation, whatever the fragment has shown.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		setResult(RESULT_CANCELED, intent);
		finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
}
