/*
 * Hosts the block-wise school detail fragment in one frame and turns its callback into a result
 * for whichever screen launched this one. onCreate copies the "From" and "SelObj" string extras
 * unchanged into the fragment's argument bundle, so the fragment works from the caller's
 * selection. OnItemClick and onBackPressed both finish the activity, and only OnItemClick can
 * report RESULT_OK.
 */
package com.pelmevia.dev.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pelmevia.dev.fragments.KaHODMBlockWiseSchoolDetailFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHODMBlockWiseSchoolDetailActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {

	private Toolbar mToolbar;
	private Intent mIntent;
	private FragmentManager mFragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			setContentView(R.layout.activity_dm_blockwise_school_detail);

			mToolbar = (Toolbar) findViewById(R.id.toolbar);
			super.setNavigationDrawer(mToolbar, KaHODMBlockWiseSchoolDetailActivity.this);
			mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});

			mIntent = getIntent();
			Bundle bundle = new Bundle();
			String mStrFromPage = mIntent.getStringExtra("From");
			String mStrSelObj = mIntent.getStringExtra("SelObj");
			bundle.putString("From", mStrFromPage);
			bundle.putString("SelObj", mStrSelObj);

			mFragmentManager = getSupportFragmentManager();
			// The tag lookup decides whether to add. A fragment restored after recreation already
			// carries its original arguments, and adding another would stack two copies in
			// R.id.frame.
			if (mFragmentManager.findFragmentByTag("schoolDetailTag") == null) {
				FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
				KaHODMBlockWiseSchoolDetailFragment fragment = new KaHODMBlockWiseSchoolDetailFragment();
				fragment.setArguments(bundle);
				fragmentTransaction.add(R.id.frame, fragment, "schoolDetailTag").commit();
			}

		} catch (Exception e) {
			// Any setup failure is logged under "BlockWiseSchoolDetail" and the activity stays
			// open.
			Log.e("BlockWiseSchoolDetail", "Failed to set up school detail screen", e);
		}
	}

	@Override
	public void OnItemClick(String data) {
		Intent intent = new Intent();
		// Only the exact string "true" gives RESULT_OK: "True", "false" or "" give
		// RESULT_CANCELED, and a null argument throws because equals is called on it.
		if (data.equals("true")) {
			setResult(Activity.RESULT_OK, intent);
		} else {
			setResult(Activity.RESULT_CANCELED, intent);
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		setResult(Activity.RESULT_CANCELED, intent);
		finish();
		// Called after finish so that the fade animations apply to this activity closing.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
}
