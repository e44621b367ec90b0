package com.pelmevia.dev.activities;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.fragments.KaHOStudentEvaluationListFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

/**
 * Lists student evaluations under the navigation drawer.
 */
public class KaHOStudentEvaluationListActivity extends KaHOActivity implements KaHOIFragmentItemClickListener{

    DrawerLayout mDrawerLayout;


    /**
     * <p>Instances used in this class
     */
    FragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup runs outside any try, so failures propagate out of onCreate.
        setContentView(R.layout.activity_kaho_student_evaluation_list);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        // "navigationID" defaults to 0 when the caller omits it.
        super .setNavigationDrawer((NavigationView) findViewById(R.id.navigation_view), mDrawerLayout, (Toolbar) findViewById(R.id.toolbar), getIntent().getIntExtra("navigationID",0),this);


        KaHOStudentEvaluationListFragment listFragment = new KaHOStudentEvaluationListFragment();

        // here i will get the instance of my fragment_manager by calling the getSupportFragmentManager from support library.
        mFragmentManager = getSupportFragmentManager();
        // beginning the transaction used to add our fragment to this activity.
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        // adding the fragment into its container.
        if (savedInstanceState == null) {
            fragmentTransaction.add(R.id.Frame, listFragment, "listStudentEvalTag");
            // finally commit the changes to the fragment transaction to add the fragment.
            fragmentTransaction.commit();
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
