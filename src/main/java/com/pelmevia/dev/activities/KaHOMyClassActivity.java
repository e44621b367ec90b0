/*
 * Class screen that reads the currently selected class map from KaHOAppController. Depending on
 * its IsMyClass value, it shows either the update fragment for the user's own class or the
 * fragment for another class. The class name is passed to the parent's setNavigationDrawer, and
 * both fragments receive the class name and SectionAYCode as arguments. The toolbar's navigation
 * button and the back key both finish with RESULT_CANCELED and a fade.
 */
package com.pelmevia.dev.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pelmevia.dev.fragments.KaHOMyClassUpdateFragment;
import com.pelmevia.dev.fragments.KaHOOtherClassFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

import java.util.HashMap;

public class KaHOMyClassActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {
    private DrawerLayout mDrawerLayout;
    private Toolbar mToolbar;
    private FragmentManager mFragmentManager;
    private String mClassSection = "";
    private String mSectionAYCode;
    /**
     * Raw map taken from KaHOAppController in onCreate; values are read by key and cast to String.
     */
    private HashMap mSelectedClass;
    private String mStrIsMyClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_kaho_my_class);      // Inflate the layout xml
            // Without a selected class, the fields keep their defaults: mClassSection stays empty,
            // and SectionAYCode and IsMyClass stay null, which leads to the other-class fragment.
            if (KaHOAppController.getSelectedClass() != null) {
                mSelectedClass = KaHOAppController.getSelectedClass();
                // A value under these keys that is not a String throws ClassCastException, which
                // the outer catch prints.
                mSectionAYCode = (String) mSelectedClass.get("SectionAYCode");
                mClassSection = (String) mSelectedClass.get("ClassName");
                mStrIsMyClass = (String) mSelectedClass.get("IsMyClass");
            }

            mToolbar = findViewById(R.id.toolbar);
            setNavigationDrawer(mToolbar, this, mClassSection);
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            mFragmentManager = getSupportFragmentManager();

            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putString("ClassSectionName", mClassSection);
            bundle.putString("SectionAYCode", mSectionAYCode);

            // Only the exact string "1" picks the own-class fragment; "0", null or any other value
            // picks KaHOOtherClassFragment. Calling equals on the literal keeps a null value from
            // throwing.
            if ("1".equals(mStrIsMyClass)) {
                KaHOMyClassUpdateFragment myClassUpdatesFragment = new KaHOMyClassUpdateFragment();
                myClassUpdatesFragment.setArguments(bundle);
                // The arguments are set on every run, but the fragment is added only on a fresh
                // start. After recreation, the restored fragment keeps its own saved arguments.
                if (savedInstanceState == null) {
                    fragmentTransaction.add(R.id.myClassUpdatesFragment, myClassUpdatesFragment, "ClassUpdateTag").commit();
                }
            } else {
                KaHOOtherClassFragment otherClassFragment = new KaHOOtherClassFragment();
                otherClassFragment.setArguments(bundle);
                if (savedInstanceState == null) {
                    fragmentTransaction.add(R.id.myClassUpdatesFragment, otherClassFragment, "OtherClassUpdateTag").commit();
                }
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
        // The only result this class sets is RESULT_CANCELED; nothing from either fragment is
        // passed back to the caller.
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
