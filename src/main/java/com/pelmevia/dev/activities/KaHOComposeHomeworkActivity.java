/*
 * Hosts the homework compose fragment under a toolbar titled with the currently selected class.
 * Unlike the screens around it, the setup here runs without a try block, so an exception
 * propagates out of onCreate. The fragment reports completion through OnItemClick, where "true"
 * maps to RESULT_OK, and back navigation always reports RESULT_CANCELED.
 */
package com.pelmevia.dev.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pelmevia.dev.fragments.KaHOComposeHomeworkFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

/**
 * This activity is used to hold compose homework fragment.
 */
public class KaHOComposeHomeworkActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {
    private Toolbar toolbar;
    private FragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_kaho_compose_homework);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title joins the class name held by KaHOAppController with the compose label; for a
        // class named "5A" it reads "5A - " followed by the composeHW string.
        String title = KaHOAppController.getSelectedClassName() + " - " + getResources().getString(R.string.composeHW);
        super.setNavigationDrawer((Toolbar) findViewById(R.id.toolbar), KaHOComposeHomeworkActivity.this, title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mFragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        KaHOComposeHomeworkFragment composeHomeworkFragment = new KaHOComposeHomeworkFragment();

        // The fragment is added only on first creation; after recreation the manager's restored
        // copy stays in the composeHW container.
        if (savedInstanceState == null) {
            fragmentTransaction.add(R.id.composeHW, composeHomeworkFragment, "ComposeHW").commit();
        }
    }

    @Override
    public void OnItemClick(String data) {
        Intent intent = new Intent();

        // Only the exact string "true" counts as success; the returned intent carries no data.
        if (data.equals("true")) {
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
