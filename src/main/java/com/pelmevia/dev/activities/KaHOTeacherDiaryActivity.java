/*
 * Shows the teacher diary fragment inside the shared navigation drawer screen. The optional
 * "SelObj" string extra is forwarded to the fragment as an argument. The drawer gets the
 * "navigationID" extra, which defaults to 7 here. The fragment is added under "teacherDiaryTag"
 * only on a fresh start. OnItemClick maps "true" to RESULT_OK and anything else to
 * RESULT_CANCELED, then finishes. Back presses go to goBack.
 */
package com.pelmevia.dev.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

import com.pelmevia.dev.fragments.KaHOTeacherDiaryFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOTeacherDiaryActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {
    private FragmentManager mFragmentManager;
    private DrawerLayout mDrawerLayout;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any failure while building the screen is printed and otherwise ignored, so the screen
        // may stay without its fragment.
        try {
            setContentView(R.layout.activity_kaho_teacher_diary);

            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
            // When the caller passes no "navigationID", the drawer falls back to 7, where several
            // sibling screens use 0.
            super.setNavigationDrawer((NavigationView) findViewById(R.id.navigation_view), mDrawerLayout, mToolbar, getIntent().getIntExtra("navigationID", 7), this);

            KaHOTeacherDiaryFragment diaryFragment = new KaHOTeacherDiaryFragment();

            mFragmentManager = getSupportFragmentManager();

            Intent intent = getIntent();
            // A bundle is attached only when the extra exists. Without it, the fragment has no
            // arguments at all rather than an empty bundle.
            boolean isHasData = intent.hasExtra("SelObj");
            if (isHasData) {
                String selObj = intent.getStringExtra("SelObj");
                Bundle bundle = new Bundle();
                bundle.putString("SelObj", selObj);
                diaryFragment.setArguments(bundle);
            }

            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            // On recreation the restored fragment keeps the arguments it was first given, so the
            // new instance is not added.
            if (savedInstanceState == null) {
                fragmentTransaction.add(R.id.teacherDiary, diaryFragment, "teacherDiaryTag");
                fragmentTransaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnItemClick(String data) {
        Intent intent = new Intent();
        if (data.equals("true")) {
            setResult(Activity.RESULT_OK, intent);
        } else {
            setResult(Activity.RESULT_CANCELED, intent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }
}
