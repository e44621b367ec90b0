/*
 * Mail screen that inflates the drawer layout and connects it to the parent's navigation drawer
 * using the navigationID extra. It places the mail tabs fragment into mailTabsLayout on a first
 * start. An exception during setup is only printed, and the activity stays open. The back key
 * defers to goBack(), and item clicks from fragments are not acted on.
 */
package com.pelmevia.dev.activities;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

import com.pelmevia.dev.fragments.KaHOMailTabsFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOMailActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {

    FragmentManager mFragmentManager;

    DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_kaho_mail);
            mDrawerLayout = findViewById(R.id.drawerLayout);
            mNavigationView = (NavigationView) findViewById(R.id.navigation_view);

            // The extra defaults to 0 when it is missing. The drawer is connected before the
            // fragment is added, so it is set up even if the fragment step fails.
            super.setNavigationDrawer(mNavigationView, mDrawerLayout, (Toolbar) findViewById(R.id.toolbar), getIntent().getIntExtra("navigationID", 0), this);
            KaHOMailTabsFragment mailTabFragment = new KaHOMailTabsFragment();
            this.mFragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            // Only a fresh start adds the fragment. After a configuration change the fragment
            // manager brings back the earlier instance under the mailTabsTag tag.
            if (savedInstanceState == null) {
                fragmentTransaction.add(R.id.mailTabsLayout, mailTabFragment, "mailTabsTag");
                fragmentTransaction.commit();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void OnItemClick(String data) {

    }

    @Override
    public void onBackPressed() {
        goBack();
    }
}
