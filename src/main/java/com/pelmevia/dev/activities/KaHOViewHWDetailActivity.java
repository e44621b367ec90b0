/*
 * Hosts one homework detail fragment and returns a yes/no outcome to the activity that started it.
 * onCreate titles the toolbar with the view-homework label followed by the selected class name. It
 * passes the caller's "HWObject" string extra to the fragment as its argument, and adds the
 * fragment only on a fresh start. The fragment reports back through OnItemClick, which sets the
 * result and finishes. Back and the toolbar icon always report a cancelled result.
 */
package com.pelmevia.dev.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pelmevia.dev.fragments.KaHOViewHWDetailFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOViewHWDetailActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {

    private Intent mIntent;
    private FragmentManager mFragmentManager;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        try {

            setContentView(R.layout.activity_kaho_view_hw_detail_activtiy);

            mToolbar = findViewById(R.id.toolbar);

            String title = getResources().getString(R.string.view_hw) + " - " + KaHOAppController.getSelectedClassName();
            super.setNavigationDrawer((Toolbar) findViewById(R.id.toolbar), this, title);

            // Toolbar keeps a single navigation listener, so setting it after setNavigationDrawer
            // makes the icon act exactly like back.
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            mIntent = getIntent();

            mFragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();

            KaHOViewHWDetailFragment fragment = new KaHOViewHWDetailFragment();

            Bundle bundle = new Bundle();
            // The extra is forwarded under the same key; if the caller sent none, the fragment
            // gets null under that key.
            bundle.putString("HWObject", mIntent
                    .getStringExtra("HWObject"));

            fragment.setArguments(bundle);

            // After a configuration change the fragment manager restores the fragment itself, and
            // adding again would stack a second copy; the begun transaction is then left
            // uncommitted.
            if (savedInstanceState == null) {
                fragmentTransaction.add(R.id.viewHWDetailFragment, fragment, "viewHWDetailTag").commit();
            }
        }
        catch(Exception e) {

        }
    }

    @Override
    public void OnItemClick(String data) {

        Intent intent =  new Intent();

        // data must be non-null, since equals is called on it; only the exact string "true" gives
        // RESULT_OK, so "TRUE" or "false" both cancel.
        if(data.equals("true")) {
            setResult(RESULT_OK, intent);
        }
        else {
            setResult(RESULT_CANCELED, intent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {

        // No Changes on home page
        Intent intent =  new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
        // Called right after finish so the fade animations replace the default exit transition.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
