/*
 * Shows KaHOSendFeedbackFragment in the fragmentDetail container of the activity_settings_detail
 * layout, behind a toolbar whose icon acts as back. The fragment ends the screen through
 * OnItemClick, where "true" returns RESULT_OK and anything else returns RESULT_CANCELED. Back
 * always cancels with a fade.
 */
package com.pelmevia.dev.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pelmevia.dev.fragments.KaHOSendFeedbackFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOSendFeedbackActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {
	private Toolbar mToolbar;
	private FragmentManager mFragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Content is set outside the try, so only toolbar and fragment setup errors are caught and
		// printed.
		this.setContentView(R.layout.activity_settings_detail);
		try {
			mToolbar = (Toolbar) findViewById(R.id.toolbar);
			super.setNavigationDrawer(mToolbar, this);
			mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View view) {
					onBackPressed();
				}
			});
			mFragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
			KaHOSendFeedbackFragment sendFeedbackFragment = new KaHOSendFeedbackFragment();
			// The commit is skipped when restoring from saved state, which keeps a single feedback
			// fragment after rotation.
			if (savedInstanceState == null) {
				fragmentTransaction.add(R.id.fragmentDetail, sendFeedbackFragment, "sendFeedbackTag").commit();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void OnItemClick(String data) {
		// success stays false unless the fragment passes exactly "true".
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
