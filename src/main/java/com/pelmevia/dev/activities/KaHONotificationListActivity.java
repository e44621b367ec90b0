/*
 * Hosts the notification list screen and attaches its list fragment on first creation. The toolbar
 * navigation icon and the back key both reach onBackPressed, which reports RESULT_CANCELED,
 * finishes and fades out. A failure during setup also ends the screen. Fragment clicks have no
 * effect.
 */
package com.pelmevia.dev.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.pelmevia.dev.fragments.KaHONotificationListFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHONotificationListActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {

    private FragmentManager mFragmentManager;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike super.onCreate, setContentView is inside the try, so its failures are logged and the activity closes.
        try{
            setContentView(R.layout.activity_kaho_notification_list);
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            // This is the toolbar-only overload of the base-class drawer setup; no drawer layout
            // or navigation view is passed.
            super.setNavigationDrawer(mToolbar, this);
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            mFragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            KaHONotificationListFragment notificationListFragment = new KaHONotificationListFragment();
            // Restored instances get the fragment back from the fragment manager under
            // "notificationListTag", so it is only added when there is no saved state.
            if (savedInstanceState == null) {
                fragmentTransaction.add(R.id.notificationFragment, notificationListFragment, "notificationListTag").commit();
            }
        }catch (Exception ex){
            Log.e("KaHONotificationList", "Failed to set up notification list screen", ex);
            // Calling finish() directly bypasses onBackPressed, so this close sets no result code
            // and requests no fade.
            finish();
        }
    }

    @Override
    public void OnItemClick(String stringData) {

    }

    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        setResult(RESULT_CANCELED, returnIntent);
        finish();
        // This is called straight after finish() so the fade pair replaces the default exit
        // animation.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
