/*
 * Shows one task's details, choosing a pending or a completed detail fragment from the task's
 * "Status" field. The task arrives as a JSON string in the "taskObject" extra. It is parsed here
 * only to read the status, and the raw string goes to the fragment unchanged as its argument. The
 * fragment reports its outcome through OnItemClick, which maps "true" to RESULT_OK and anything
 * else to RESULT_CANCELED before finishing. A back press always gives RESULT_CANCELED.
 */
package com.pelmevia.dev.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.pelmevia.dev.fragments.KaHOCompletedTaskDetailFragment;
import com.pelmevia.dev.fragments.KaHOPendingTaskDetailFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

import org.json.JSONObject;

public class KaHOTaskDetailActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {
    private FragmentManager mFragmentManager;
    private JSONObject mTaskObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_kaho_task_detail);

        //Checking validity of intent.
        if (getIntent().getStringExtra("taskObject") == null || getIntent().getStringExtra("taskObject").equals("")) {
            return;
        }

        // Any exception from parsing, a missing "Status" key or the transaction is caught and
        // ignored, which leaves the layout without a fragment.
        try {
            mTaskObject = new JSONObject(getIntent().getStringExtra("taskObject"));
            Bundle argument = new Bundle();
            argument.putString("taskObject", getIntent().getStringExtra("taskObject"));

            mFragmentManager = getSupportFragmentManager();
            // After recreation the fragment manager restores the fragment added earlier, so adding
            // another would duplicate it. The parse above still refills mTaskObject.
            if (savedInstanceState != null) {
                return;
            }
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();

            // Only an exact match with the pending_task string picks the pending view. Every other
            // status value falls to the completed view.
            if (mTaskObject.getString("Status").equals(getString(R.string.pending_task))) {
                KaHOPendingTaskDetailFragment detailFragment = new KaHOPendingTaskDetailFragment();
                detailFragment.setArguments(argument);
                fragmentTransaction.add(R.id.taskDetail, detailFragment).commit();
            } else {
                KaHOCompletedTaskDetailFragment detailFragment = new KaHOCompletedTaskDetailFragment();
                detailFragment.setArguments(argument);
                fragmentTransaction.add(R.id.taskDetail, detailFragment).commit();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void OnItemClick(String data) {

        Intent intent = new Intent();
        // data must be non-null, because equals is called on it directly.
        if (data.equals("true")) {
            setResult(Activity.RESULT_OK, intent);
        } else {
            setResult(Activity.RESULT_CANCELED, intent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
        // Called after finish so that this screen closes with the fade animations instead of the
        // default transition.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
