/*
 * Shows the shared drawer-screen layout with its navigation drawer and a toolbar titled with the
 * teacher menu string. Back presses are routed to goBack() from KaHOActivity.
 */
package com.pelmevia.dev.activities;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

/**
 * The teacher report entry of the drawer's report menu: the drawer screen with its title only.
 */
public class KaHOTeacherReportActivity extends KaHOActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kaho_drawer_screen);
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            // The navigationID extra from the launching Intent goes to setNavigationDrawer,
            // defaulting to 0 when absent.
            super.setNavigationDrawer((NavigationView) findViewById(R.id.navigation_view), (DrawerLayout) findViewById(R.id.drawerLayout), toolbar, getIntent().getIntExtra("navigationID", 0), this);
            setToolbarTitle(toolbar, this, getString(R.string.menu_teacher));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }
}
