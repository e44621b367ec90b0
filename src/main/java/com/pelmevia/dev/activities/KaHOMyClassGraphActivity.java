/*
 * Screen that shows the class graph fragment under a toolbar whose navigation button acts like
 * back. The fragment is added to graphFragment only when there is no saved state, and its item
 * clicks are ignored. The only result this class sets is RESULT_CANCELED, together with a fade
 * transition when it leaves.
 */
package com.pelmevia.dev.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.pelmevia.dev.fragments.KaHOMyClassGraphFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOMyClassGraphActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {
    private Toolbar mToolbar;
    private FragmentManager mFragmentManager;
    private Intent mIntent;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_kaho_my_class_graph);      // Inflate the layout xml
            mToolbar = findViewById(R.id.toolbar);
            // Uses the toolbar-only overload of setNavigationDrawer; no drawer layout is passed on
            // this screen.
            super.setNavigationDrawer(mToolbar, this);
            // Routing the toolbar button through onBackPressed gives both exits the same result
            // and animation.
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            this.mFragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            KaHOMyClassGraphFragment myClassGraphFragment = new KaHOMyClassGraphFragment();

            if (savedInstanceState == null) {
                // The new fragment gets no arguments, so anything it shows comes from its own
                // sources.
                fragmentTransaction.add(R.id.graphFragment, myClassGraphFragment, "myClassGraphTag").commit();
            }
        } catch (Exception ex) {
            // A setup failure is logged, but the activity is not finished and no result is set.
            Log.e("KaHOMyClassGraphActivity", "Failed to build class graph screen", ex);
        }

    }

        @Override
        public void OnItemClick(String data) {

        }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
