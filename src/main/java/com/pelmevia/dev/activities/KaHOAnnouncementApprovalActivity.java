/*
 * Shows one announcement for approval by forwarding the caller's "approvalObject" string to the
 * approval fragment. The fragment then reports the decision back as a result code. onCreate wires
 * the toolbar through the inherited setNavigationDrawer and routes its navigation icon to
 * onBackPressed. It builds the fragment's arguments from the launching Intent and attaches the
 * fragment on a fresh start. OnItemClick finishes with RESULT_OK for "true", otherwise
 * RESULT_CANCELED, and back always cancels.
 */
package com.pelmevia.dev.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pelmevia.dev.fragments.KaHOAnnouncementApprovalFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOAnnouncementApprovalActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {
    private FragmentManager mFragmentManager;
    private Intent mIntent;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_kaho_announcement_approval);

            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            super.setNavigationDrawer(mToolbar, this);

            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            // The launching Intent is kept in this field. OnItemClick and onBackPressed each
            // declare a local mIntent that hides the field, so their results use new empty
            // Intents.
            mIntent = getIntent();
            mFragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            KaHOAnnouncementApprovalFragment detailFragment = new KaHOAnnouncementApprovalFragment();
            Bundle bundle = new Bundle();
            // The string is forwarded unchanged. If the extra is absent, getStringExtra returns
            // null and the fragment receives null under "approvalObject".
            bundle.putString("approvalObject", mIntent.getStringExtra("approvalObject"));
            detailFragment.setArguments(bundle);
            // The arguments bundle is built on every create but used only on a fresh start. On
            // recreation the restored fragment keeps its own arguments.
            if (savedInstanceState == null) {
                fragmentTransaction.add(R.id.announcementApproval, detailFragment, "announcementApprovalTag").commit();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void OnItemClick(String data) {
        Intent mIntent = new Intent();
        if (data.equals("true")) {
            setResult(RESULT_OK, mIntent);
        } else {
            setResult(RESULT_CANCELED, mIntent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        Intent mIntent = new Intent();
        setResult(RESULT_CANCELED, mIntent);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
