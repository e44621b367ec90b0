/*
 * Lets the user pick files through KaHOSelectFromKaHOGalleryFragment and hands the choice back to
 * the caller. When the fragment calls OnItemClick with "true", its mSelFileArr is turned into a
 * string and returned under the "selectedFiles" extra with RESULT_OK. Any other value, the toolbar
 * icon, or back returns RESULT_CANCELED with no extras.
 */
package com.pelmevia.dev.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pelmevia.dev.fragments.KaHOSelectFromKaHOGalleryFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOSelectFromKaHOGalleryActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {
	private Toolbar mToolbar;
	private FragmentManager mFragmentManager;
	/**
	 * Kept as a field because OnItemClick reads the selection from it after setup.
	 */
	private KaHOSelectFromKaHOGalleryFragment mRepoFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set before the try block, so an inflation error is not caught here.
		this.setContentView(R.layout.activity_select_from_kaho_gallery);
		try {

			mToolbar = (Toolbar) findViewById(R.id.toolbar);
			super.setNavigationDrawer(mToolbar, this);
			mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View view) {
					onBackPressed();
				}
			});

			// fragment
			mFragmentManager = getSupportFragmentManager();
			// Reusing the fragment found by tag keeps mRepoFragment pointing at the live instance
			// after recreation, so OnItemClick reads the selection the user actually made.
			mRepoFragment = (KaHOSelectFromKaHOGalleryFragment) mFragmentManager.findFragmentByTag("repoGalleryTag");
			if (mRepoFragment == null) {
				FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
				mRepoFragment = new KaHOSelectFromKaHOGalleryFragment();
				fragmentTransaction.add(R.id.selectFromGalleryFragment, mRepoFragment, "repoGalleryTag").commit();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void OnItemClick(String data) {
		Boolean success = false;
		if (data.equals("true")) {
			success = true;
		}
		Intent intent = new Intent();
		if (success) {
			// Only the success path reads mRepoFragment; the caller receives mSelFileArr in its
			// toString form and must parse it.
			intent.putExtra("selectedFiles", mRepoFragment.mSelFileArr.toString());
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
