/*
 * Shows the detail of one calendar entry, either an event or a meeting, in a single fragment
 * tagged "calendarDetailTag". onCreate reads the "Type" and "SelectedObj" extras from the
 * launching intent, picks the toolbar title from the type, and passes both strings to the fragment
 * as arguments. The fragment reports back through OnItemClick, which turns its string into the
 * activity result and closes the screen. Back navigation always returns a cancelled result.
 */
package com.pelmevia.dev.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pelmevia.dev.fragments.KaHOCalendarDetailFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

/**
 * This activity is used to hold event and meeting details fragment.
 */
public class KaHOCalendarDetailActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {

    private Toolbar mToolbar;
    private FragmentManager mFragmentManager;
    private Intent mIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_kaho_calendar_detail);
            mToolbar = (Toolbar) findViewById(R.id.toolbar);

            mIntent = getIntent();
            String type = mIntent.getStringExtra("Type");

            String title;
            // Only the exact string "Events" selects the event title; any other type value gets
            // the meeting title.
            if(type.equals("Events")){
                title = getString(R.string.event_detail);
                super.setNavigationDrawer(mToolbar, KaHOCalendarDetailActivity.this, title);
            } else{
                title = getString(R.string.meeting_detail);
                super.setNavigationDrawer(mToolbar, KaHOCalendarDetailActivity.this, title);
            }

            // The toolbar navigation icon calls onBackPressed, so both ways out set the same
            // cancelled result and fade animation.
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            mFragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            KaHOCalendarDetailFragment detailFragment = new KaHOCalendarDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putString("SelectedObj", mIntent.getStringExtra("SelectedObj"));
            bundle.putString("Type", type);

            detailFragment.setArguments(bundle);

            // The check is on the tag, not on savedInstanceState, so a recreated activity does not
            // add a second fragment on top of the one the manager restored.
            if (mFragmentManager.findFragmentByTag("calendarDetailTag") == null) {
                fragmentTransaction.add(R.id.calendarDetail, detailFragment, "calendarDetailTag").commit();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Only the exact string "true" gives RESULT_OK, and every other value gives RESULT_CANCELED.
     * The intent is empty, so the caller learns only the result code.
     */
    @Override
    public void OnItemClick(String data) {
        Intent intent = new Intent();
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
        // This runs right after finish, so the fade animations replace the default exit
        // transition.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
