/*
 * Mail list screen that, on create, sets the URL on a principal communication manager and installs
 * it as the inherited mBCommunication.
 */
package com.pelmevia.dev.fragments;

import android.os.Bundle;

import com.pelmevia.dev.managerclasses.KaHObPrincipalCommunication;

public class KaHOPrincipalMailFragment extends KaHOMailListFragment {
    KaHObPrincipalCommunication mBPMail = new KaHObPrincipalCommunication();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBPMail.setURL();
        mBCommunication = mBPMail;
    }
}
