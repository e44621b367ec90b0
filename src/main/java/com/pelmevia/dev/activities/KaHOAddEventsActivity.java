/*
 * Hosts the add-event fragment under a toolbar and reports the outcome back to the starting
 * activity as a result code. onCreate wires the toolbar through the inherited setNavigationDrawer
 * and points its navigation icon at onBackPressed. It then makes sure exactly one fragment is
 * attached under "eventAddTag". The fragment calls OnItemClick with "true" for RESULT_OK or
 * anything else for RESULT_CANCELED, and the back key always returns RESULT_CANCELED with a fade.
 */
package com.pelmevia.dev.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pelmevia.dev.fragments.KaHOAddEventsFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOAddEventsActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {
    private Toolbar toolbar;
    private FragmentManager mFragmentManager;
    private KaHOAddEventsFragment mEventFragment;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated outside the try, so a failure here is not caught by the handler
        // below.
        setContentView(R.layout.activity_kaho_add_events);
        try {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setNavigationDrawer((Toolbar) findViewById(R.id.toolbar),this);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            mFragmentManager = getSupportFragmentManager();
            // This looks the fragment up by tag instead of testing savedInstanceState. A restored
            // fragment is reused and kept in mEventFragment, and a new one is added only when the
            // tag is absent.
            mEventFragment = (KaHOAddEventsFragment) mFragmentManager.findFragmentByTag("eventAddTag");
            if (mEventFragment == null) {
                FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
                mEventFragment = new KaHOAddEventsFragment();
                fragmentTransaction.add(R.id.addEvent, mEventFragment, "eventAddTag").commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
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
