/*
 * Hosts KaHOMyClassFragment in its frame and reports an outcome to the activity that started it.
 * The fragment's OnItemClick callback sets RESULT_OK or RESULT_CANCELED and finishes. The toolbar
 * navigation icon and the back key both finish with RESULT_CANCELED.
 */
package com.pelmevia.dev.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pelmevia.dev.fragments.KaHOMyClassFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOSchoolMenuClassesActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {
	private Toolbar mToolbar;
	private Intent mIntent;

	private FragmentManager mFragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {

			this.setContentView(R.layout.activity_school_menu_classes);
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
			// A transaction and a fragment are built on every creation but committed only without
			// saved state, because a recreated activity already has its fragment restored under
			// "schoolMenuDashboardTag".
			FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
			KaHOMyClassFragment fragment = new KaHOMyClassFragment();
			if (savedInstanceState == null) {
				fragmentTransaction.add(R.id.frame, fragment, "schoolMenuDashboardTag").commit();
			}

		} catch (Exception ex) {
		}
	}

	// Mark:Fragment item click listener
	@Override
	public void OnItemClick(String data) {
		Boolean success = false;
		if (data.equals("true")) {
			success = true;
		}
		// The returned intent carries no extras, so the caller learns only the result code.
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
		// Placing this after finish makes the exit use the fade-in and fade-out animations.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
}
