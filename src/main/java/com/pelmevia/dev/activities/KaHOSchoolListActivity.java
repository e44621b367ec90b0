/*
 * Shows the school list screen by inflating a drawer layout, wiring the base class's navigation
 * drawer with the menu item from the launching intent, and placing one KaHOSchoolListFragment in
 * the frame container. Any setup exception is printed and then reported as an internal-error
 * snackbar, so the activity stays open.
 */
package com.pelmevia.dev.activities;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

import com.pelmevia.dev.fragments.KaHOSchoolListFragment;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOSchoolListActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {

	private KaHOSchoolListFragment mFragment;

	private DrawerLayout mLayout;
	public FragmentManager mFragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			this.setContentView(R.layout.activity_school_list);
			mLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
			// The "navigationID" extra selects the highlighted drawer entry; when the intent lacks
			// it, 0 is passed.
			super.setNavigationDrawer((NavigationView) findViewById(R.id.navigation_view), mLayout, (Toolbar) findViewById(R.id.toolbar), getIntent().getIntExtra("navigationID", 0),
					this);
			mFragmentManager = getSupportFragmentManager();
			// Looking the fragment up by tag first means a recreated activity reuses the restored
			// fragment instead of stacking a second one in the frame.
			mFragment = (KaHOSchoolListFragment) mFragmentManager.findFragmentByTag("schoolListTag");
			if (mFragment == null) {
				FragmentTransaction transaction = mFragmentManager.beginTransaction();
				mFragment = new KaHOSchoolListFragment();
				transaction.add(R.id.frame, mFragment, "schoolListTag");
				transaction.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
			KaHOUtility.showSnackBar(this, R.string.internal_error);
		}
	}

	// Mark:Fragment item click listener
	@Override
	public void OnItemClick(String data) {
	}
}
