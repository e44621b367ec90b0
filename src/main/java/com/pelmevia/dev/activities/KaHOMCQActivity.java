/*
 * Screen that hosts the MCQ list fragment under the shared navigation drawer. onCreate inflates
 * the layout, connects the drawer through the parent class using the navigationID intent extra,
 * and adds the list fragment only on a fresh start. The back key is handed to the parent's
 * goBack().
 */
package com.pelmevia.dev.activities;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

import com.pelmevia.dev.fragments.KaHOMCQListFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOMCQActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {
    FragmentManager mFragmentManager;
    DrawerLayout mDrawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kaho_mcq);          // Inflate the layout xml

        KaHOMCQListFragment mcqListFragment = new KaHOMCQListFragment();
        this.mFragmentManager = getSupportFragmentManager();

        mDrawerLayout = findViewById(R.id.drawerLayout);
        // navigationID is 0 when the launching intent carries no such extra.
        super.setNavigationDrawer((NavigationView) findViewById(R.id.navigation_view), mDrawerLayout, (Toolbar) findViewById(R.id.toolbar), getIntent().getIntExtra("navigationID", 0), this);
        // Get fragment manager to add the list fragment
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();

        // On recreation the fragment manager restores the earlier fragment, and adding another
        // copy here would stack two lists. The new fragment and the open transaction are simply
        // left unused.
        if (savedInstanceState == null) {
            fragmentTransaction.add(R.id.mcqFrameLayout, mcqListFragment, "mcqListTag");
            fragmentTransaction.commit();
        }
    }

    /**
     * Item clicks reported by the hosted fragment are ignored here.
     */
    @Override
    public void OnItemClick(String data) {

    }

    @Override
    public void onBackPressed() {
        goBack();
    }
}
