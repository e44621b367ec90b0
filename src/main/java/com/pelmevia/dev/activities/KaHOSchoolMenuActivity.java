/*
 * Hosts KaHOSchoolMenuFragment under a toolbar as a screen that returns a result. The fragment
 * reports back through OnItemClick, which turns the string it sends into RESULT_OK or
 * RESULT_CANCELED and closes the activity. Back navigation always cancels.
 */
package com.pelmevia.dev.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pelmevia.dev.fragments.KaHOSchoolMenuFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOSchoolMenuActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {
	private Toolbar mToolbar;
	private Intent mIntent;

	private FragmentManager mFragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {

			this.setContentView(R.layout.activity_school_menu);
			mToolbar = (Toolbar) findViewById(R.id.toolbar);
			super.setNavigationDrawer(mToolbar, this);

			// The toolbar's navigation icon goes through onBackPressed, so it returns the same
			// canceled result and fade animation as the back key.
			mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View view) {
					onBackPressed();
				}
			});

			mIntent = getIntent();

			// fragment
			mFragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
			KaHOSchoolMenuFragment fragment = new KaHOSchoolMenuFragment();
			// The fragment is added only on first creation. After a configuration change the
			// fragment manager restores the attached one, and adding again would stack a
			// duplicate.
			if (savedInstanceState == null) {
				fragmentTransaction.add(R.id.frame, fragment, "schoolMenuTag").commit();
			}

		} catch (Exception ex) {
		}
	}

	// Mark:Fragment item click listener
	@Override
	public void OnItemClick(String data) {
		// Only the exact string "true" counts as success, so "TRUE" and "false" both cancel. A
		// null argument would throw on equals.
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
		// Called after finish so the closing transition fades instead of using the default
		// animation.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
}
