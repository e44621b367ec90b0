/*
 * Parent inbox list: it reuses the mail list fragment, giving the inherited mBCommunication a
 * KaHObParentCommunication after calling its setURL.
 */
package com.pelmevia.dev.fragments;

import android.os.Bundle;

import com.pelmevia.dev.managerclasses.KaHObParentCommunication;

/**
 * Fragment to provide list of parent inbox messages
 */

public class KaHOParentMailFragment extends KaHOMailListFragment {

    KaHObParentCommunication mBPMail = new KaHObParentCommunication();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBPMail.setURL();
        mBCommunication = mBPMail;
    }
}
