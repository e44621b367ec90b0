/*
 * Top-level timetable screen reached from the navigation drawer. It wires the drawer with the menu
 * item id from the launching intent and puts KaHOSchoolTimeTableTabsFragment in the frame
 * container. It sets no result, passes back navigation to the base class's goBack, and ignores
 * clicks reported by the fragment.
 */
package com.pelmevia.dev.activities;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

import com.pelmevia.dev.fragments.KaHOSchoolTimeTableTabsFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOSchoolTimeTableActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {
	private NavigationView mNavigationView;
	DrawerLayout mDrawerLayout;
	FragmentManager mFragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {

			this.setContentView(R.layout.activity_kaho_school_time_table);

			mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
			mNavigationView = (NavigationView) findViewById(R.id.navigation_view);
			// navigationID defaults to 0 when the intent omits it.
			super.setNavigationDrawer(mNavigationView, mDrawerLayout, (Toolbar) findViewById(R.id.toolbar), getIntent().getIntExtra("navigationID", 0),
					this);

			KaHOSchoolTimeTableTabsFragment mTimeTableFragment = new KaHOSchoolTimeTableTabsFragment();

			// transaction
			mFragmentManager = this.getSupportFragmentManager();
			// Only the first creation adds the tabs fragment. On recreation the fragment manager
			// restores it, and the instance made above is left unattached.
			if (savedInstanceState == null) {
				FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
				fragmentTransaction.add(R.id.frame, mTimeTableFragment, "timeTableTag");
				fragmentTransaction.commit();
			}
		} catch (Exception e) {
			// Exceptions are only printed, so a setup failure shows the user no message.
			e.printStackTrace();
		}
	}

	@Override
	public void OnItemClick(String data) {

	}

	@Override
	public void onBackPressed() {
		goBack();
	}
}
