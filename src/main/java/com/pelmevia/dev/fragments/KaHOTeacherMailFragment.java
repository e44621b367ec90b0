/*
 * Teacher mail list screen: after the parent's onCreate, it calls setURL on its own
 * KaHObTeacherCommunication and installs it as the inherited mBCommunication.
 */
package com.pelmevia.dev.fragments;

import android.os.Bundle;

import com.pelmevia.dev.managerclasses.KaHObTeacherCommunication;

public class KaHOTeacherMailFragment extends KaHOMailListFragment {

    KaHObTeacherCommunication mBTeacherMail = new KaHObTeacherCommunication();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBTeacherMail.setURL();
        mBCommunication = mBTeacherMail;
    }
}
