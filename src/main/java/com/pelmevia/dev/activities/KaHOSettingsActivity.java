/*
 * Settings screen with the navigation drawer. It inflates a drawer layout, passes the navigation
 * view, toolbar and the "navigationID" intent extra (default 0) to the base class, and adds
 * KaHOSettingsFragment to settingsFrame. OnItemClick finishes with RESULT_OK for "true" and
 * RESULT_CANCELED otherwise. Back goes to the base class's goBack and sets no result.
 */
package com.pelmevia.dev.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

import com.pelmevia.dev.fragments.KaHOSettingsFragment;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOSettingsActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {

	private NavigationView mNavigationView;
	private DrawerLayout mLayout;
	public FragmentManager mFragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			this.setContentView(R.layout.activity_kaho_settings);
			mLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
			mNavigationView = (NavigationView) findViewById(R.id.navigation_view);
			super.setNavigationDrawer(mNavigationView, mLayout, (Toolbar) findViewById(R.id.toolbar), getIntent().getIntExtra("navigationID", 0), this);

			KaHOSettingsFragment mFragment = new KaHOSettingsFragment();
			mFragmentManager = getSupportFragmentManager();
			// The transaction is opened every time but committed only when there is no saved
			// state, so a restored settings fragment is not duplicated.
			FragmentTransaction transaction = mFragmentManager.beginTransaction();
			if (savedInstanceState == null) {
				transaction.add(R.id.settingsFrame, mFragment, "settingsTag");
				transaction.commit();
			}
		} catch (Exception e) {
			// A setup failure is printed and then shown as an internal-error snackbar.
			e.printStackTrace();
			KaHOUtility.showSnackBar(this, R.string.internal_error);
		}
	}

	// Mark:Fragment item click listener
	@Override
	public void OnItemClick(String data) {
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
		// Unlike OnItemClick, this path calls no setResult.
		goBack();
	}
}
