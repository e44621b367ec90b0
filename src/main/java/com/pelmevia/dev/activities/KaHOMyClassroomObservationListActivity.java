/*
 * Hosts the classroom-observation list screen. onCreate inflates the layout, wires the toolbar and
 * drawer through the base class's setNavigationDrawer, and attaches the list fragment on first
 * creation. The fragment reports back through OnItemClick, which turns its string into the
 * activity result and closes the screen. The back key is handed to the base class's goBack.
 */
package com.pelmevia.dev.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

import com.pelmevia.dev.fragments.KaHOMyClassroomObservationFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOMyClassroomObservationListActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {

    private Toolbar mToolbar;
    private DrawerLayout mDrawerLayout;
    private FragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_kaho_my_classroom_observation_list);
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
            // The "navigationID" extra defaults to 0 when the caller did not supply it.
            super.setNavigationDrawer((NavigationView) findViewById(R.id.navigation_view), mDrawerLayout, mToolbar, getIntent().getIntExtra("navigationID", 0), this);

            KaHOMyClassroomObservationFragment listFragment = new KaHOMyClassroomObservationFragment();
            mFragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            // On recreation the fragment manager restores the fragment added earlier, so adding it
            // again would stack a second copy in the container.
            if (savedInstanceState == null) {
                fragmentTransaction.add(R.id.observationList, listFragment, "myObstListTag");
                fragmentTransaction.commit();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void OnItemClick(String stringData) {
        Intent returnIntent = new Intent();
        // Only the exact string "true" yields RESULT_OK. Any other value, such as "TRUE", yields
        // RESULT_CANCELED, and a null string would throw NullPointerException. In every case the
        // result Intent carries no extras.
        if(stringData.equals("true"))
            setResult(RESULT_OK, returnIntent);
        else
            setResult(RESULT_CANCELED, returnIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }
}
