/*
 * Shows KaHOSchoolMenuDashboardFragment under a back-navigating toolbar and closes with a result
 * code. It returns RESULT_OK when the fragment's callback sends "true", and RESULT_CANCELED for
 * any other string and for every back action. Setup exceptions are caught and dropped, so a failed
 * setup leaves the activity open without its fragment.
 */
package com.pelmevia.dev.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pelmevia.dev.fragments.KaHOSchoolMenuDashboardFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOSchoolMenuDashboardActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {
	private Toolbar mToolbar;
	private Intent mIntent;

	private FragmentManager mFragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {

			this.setContentView(R.layout.activity_school_menu_dashboard);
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
			// The transaction and fragment are created only inside this check. A recreated
			// activity builds nothing and relies on the restored fragment.
			if (savedInstanceState == null) {
				FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
				KaHOSchoolMenuDashboardFragment fragment = new KaHOSchoolMenuDashboardFragment();
				fragmentTransaction.add(R.id.frame, fragment, "schoolMenuDashboardTag").commit();
			}

		} catch (Exception ex) {
		}
	}

	// Mark:Fragment item click listener
	@Override
	public void OnItemClick(String data) {
		// For example, OnItemClick("true") finishes with RESULT_OK, while OnItemClick("yes")
		// leaves success false and finishes with RESULT_CANCELED.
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
