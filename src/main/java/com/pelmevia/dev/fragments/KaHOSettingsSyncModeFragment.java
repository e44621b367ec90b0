/*
 * Shows the network sync mode as a radio selection and saves changes to SharedPreferences.
 * onCreateView first checks the button that matches KaHOAppController.getSyncMode() and only then
 * registers the listener, so that initial check writes nothing. Each later choice is mapped to a
 * mode string and saved by setNetworkSyncMode.
 */
package com.pelmevia.dev.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.R;

public class KaHOSettingsSyncModeFragment extends KaHOFragment {

    private RadioGroup mRadioGroup;

    public KaHOSettingsSyncModeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sync_mode, container, false);
        try {
            mRadioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);

            String syncType=KaHOAppController.getSyncMode();
            // A mode that matches none of the five strings leaves every button unchecked.
            switch (syncType) {
                case "WIFI":
                    mRadioGroup.check(R.id.wifi);
                    break;
                case "4G":
                    mRadioGroup.check(R.id.fourg);
                    break;
                case "3G":
                    mRadioGroup.check(R.id.threeg);
                    break;
                case "2G":
                    mRadioGroup.check(R.id.twog);
                    break;
                case "ANYTIME":
                    mRadioGroup.check(R.id.anytime);
                    break;
            }
            // The strings written here must match those in the switch above, or a saved mode would
            // not be restored on the next visit.
            mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // IDs outside these five cases, such as -1 when the checks are cleared, save
                    // nothing.
                    switch (checkedId) {
                        case R.id.wifi:
                            setNetworkSyncMode("WIFI");
                            break;
                        case R.id.fourg:
                            setNetworkSyncMode("4G");
                            break;
                        case R.id.threeg:
                            setNetworkSyncMode("3G");
                            break;
                        case R.id.twog:
                            setNetworkSyncMode("2G");
                            break;
                        case R.id.anytime:
                            setNetworkSyncMode("ANYTIME");
                            break;
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;

    }

    /**
     * Stores the mode in the "SETTINGS" preferences (MODE_PRIVATE) under the user code plus
     * "SYNC", e.g. "U12SYNC". commit() writes synchronously before returning.
     */
    private void setNetworkSyncMode(String type) {
        try {
            SharedPreferences.Editor editor = getActivity().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).edit();
            // Prefixing the user code keeps each logged-in user's mode separate within the one
            // "SETTINGS" file.
            String key = KaHOAppController.getLoggedInUserCode() + "SYNC";
            editor.putString(key, type);
            editor.commit();
        } catch (Exception ex) {
            // A failure, such as getActivity() returning null once the fragment is detached, is
            // printed and the mode is not saved.
            ex.printStackTrace();
        }
    }
}
