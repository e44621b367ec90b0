/*
 * Opens the mail composer for either a new message or a reply. When the launching intent carries
 * "Parent_Id", onCreate copies the subject, the reply flag and the selected user into the
 * fragment's arguments; without it the fragment starts with no arguments. The fragment finishes
 * the screen through OnItemClick with an OK or cancelled result, and back always cancels.
 */
package com.pelmevia.dev.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pelmevia.dev.fragments.KaHOComposeMailFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

/**
 * This activity is used to hold compose/reply mail fragment.
 */
public class KaHOComposeMailActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {
    private Toolbar toolbar;
    private FragmentManager mFragmentManager;
    private Intent mIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_kaho_compose_mail);
        try {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            super.setNavigationDrawer(toolbar, KaHOComposeMailActivity.this);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            mIntent = getIntent();

            mFragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            KaHOComposeMailFragment mailFragment = new KaHOComposeMailFragment();

            // Only the presence of "Parent_Id" decides whether reply data is passed on; the other
            // extras are copied even when they are null.
            if (mIntent.getStringExtra("Parent_Id") != null) {
                Bundle bundle = new Bundle();
                // The key changes case here: the intent's "Parent_Id" is stored in the arguments
                // as "Parent_ID".
                bundle.putString("Parent_ID", mIntent.getStringExtra("Parent_Id"));
                bundle.putString("Email_Subject", mIntent.getStringExtra("Email_Subject"));
                bundle.putString("Is_Reply", mIntent.getStringExtra("Is_Reply"));
                // The selected user travels as a Serializable and is put into the arguments as it
                // is; the other reply extras are read as strings.
                bundle.putSerializable("Sel_User_Object", mIntent.getSerializableExtra("Sel_User_Object"));
                mailFragment.setArguments(bundle);
            }
            // The fragment is added only on first creation, so a restored composer keeps its state
            // instead of getting a second, blank copy.
            if (savedInstanceState == null) {
                fragmentTransaction.add(R.id.composeFragment, mailFragment, "ComposeMail").commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnItemClick(String data) {
        Intent intent = new Intent();
        if (data.equals("true")) {
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED, intent);
        }

        finish();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
