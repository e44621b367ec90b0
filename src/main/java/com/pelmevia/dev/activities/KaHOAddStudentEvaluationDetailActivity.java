/*
 * Opens one evaluation record, passed as a JSON string in the "EvalObj" extra, in either a
 * read-only view or an editable view. The choice depends on the record's "Type" field. onCreate
 * parses the JSON only to read that field. It forwards the raw string to the chosen fragment under
 * the tag "detailTag", and skips attaching when that tag already exists. The fragment finishes the
 * activity through OnItemClick, and back returns RESULT_CANCELED.
 */
package com.pelmevia.dev.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pelmevia.dev.fragments.KaHOAddStudentEvaluationDetailFragment;
import com.pelmevia.dev.fragments.KaHOStudentEvaluationDetailReadOnlyFragment;
import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

import org.json.JSONObject;

public class KaHOAddStudentEvaluationDetailActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {
    private Toolbar mToolbar;
    private FragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kaho_add_student_evalution_detail);
        try {
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            super.setNavigationDrawer(mToolbar, this);

            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            String evalObj = getIntent().getStringExtra("EvalObj");
            // Text that is not a JSON object, or a record without a "Type" key, makes parsing
            // throw here or at getString. The catch below is then reached before any fragment is
            // added, leaving only the toolbar.
            JSONObject evalObject = new JSONObject(evalObj);

            String evalType = evalObject.getString("Type");

            Bundle bundle = new Bundle();
            // The unparsed string is passed on so the fragment can read every field itself. Only
            // "Type" is read here.
            bundle.putString("EvalObj", evalObj);

            mFragmentManager = getSupportFragmentManager();
            // When a fragment with this tag exists it was restored after recreation, so returning
            // early avoids adding a second copy.
            if (mFragmentManager.findFragmentByTag("detailTag") != null) {
                return;
            }
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            // The match is exact and case-sensitive: a Type equal to Const.READONLY opens the
            // read-only fragment, and any other value opens the editable one.
            if (evalType.equals(Const.READONLY)) {
                KaHOStudentEvaluationDetailReadOnlyFragment detailFragment = new KaHOStudentEvaluationDetailReadOnlyFragment();
                detailFragment.setArguments(bundle);
                fragmentTransaction.add(R.id.frameLayout, detailFragment, "detailTag").commit();
            } else {
                KaHOAddStudentEvaluationDetailFragment detailFragment = new KaHOAddStudentEvaluationDetailFragment();
                detailFragment.setArguments(bundle);
                fragmentTransaction.add(R.id.frameLayout, detailFragment, "detailTag").commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnItemClick(String data) {
        Intent mIntent = new Intent();
        if (data.equals("true")) {
            setResult(RESULT_OK, mIntent);
        } else {
            setResult(RESULT_CANCELED, mIntent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        Intent mIntent = new Intent();
        setResult(RESULT_CANCELED, mIntent);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
