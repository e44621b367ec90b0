/*
 * Lets the user switch the app language between English and Hindi with a radio group. On creation
 * the group is ticked from the current language before the change listener is attached, and
 * picking a button opens a confirmation dialog. Confirming stores the code under a per-user
 * preference key, applies it through KaHOUtility and relaunches the app. Cancelling re-ticks the
 * saved language while mRestoringSelection keeps the listener from opening a second dialog.
 */
package com.pelmevia.dev.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.helpers.KaHOUtility;

public class KaHOLanguageSettingsFragment extends KaHOFragment {

    /* Views */

    private RadioGroup mRadioGroup;

    /**
     * Set only while onCancel re-ticks the saved language, so the listener ignores that
     * programmatic change instead of opening another dialog.
     */
    private boolean mRestoringSelection;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_language_settings,
                container, false);

        try {
            mRadioGroup = (RadioGroup) rootView.findViewById(R.id.radioGroup);

            // Runs before the listener is attached, so ticking the current language here does not
            // open the relaunch dialog.
            checkSavedLanguage();



            mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (mRestoringSelection) {
                        return;
                    }
                    switch (checkedId) {
                        case R.id.englsh:
                            showDialog("en");
                            break;

                        case R.id.hindi:
                            showDialog("hi");
                            break;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    /**
     * Stores the selected language in shared preferences.
     */
    private void setSharedPrefLanguage(String lang) {
        try {
/*********** Writing the language type to the App Settings File. This will be read once the App launches
 * to set to the App Specific Language Type
 * **********************************************************************************/

                    /* Get the App Data File as Shared Preference */
            SharedPreferences AppData = getActivity().getSharedPreferences("SETTINGS",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor AppDataEditor = AppData.edit();

            // The key is prefixed with the logged-in user's code, so each user keeps a separate
            // language; a user code of U7 gives the key U7LANGUAGE.
            String strLanguageKey = KaHOAppController.getLoggedInUserCode() + "LANGUAGE";

            AppDataEditor.putString(strLanguageKey, lang);
            // commit writes synchronously, so the value is stored before relaunchApp restarts the
            // app.
            AppDataEditor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ticks the radio button of the saved language. Unrecognised language codes fall back to
     * English.
     */
    private void checkSavedLanguage() {
        String lang = KaHOAppController.getLanguage();
        switch (lang) {
            case "en":
                mRadioGroup.check(R.id.englsh);
                break;

            case "hi":
                mRadioGroup.check(R.id.hindi);
                break;

            default:
                mRadioGroup.check(R.id.englsh);
                break;
        }
    }

    private void showDialog(final String lang) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(getString(R.string.settings_lang_change_title));
        builder.setMessage(getString(R.string.settings_lang_change_message));
        // Being cancelable lets the back key or an outside tap dismiss the dialog, and that path
        // also reaches the cancel listener below.
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.settings_lang_change_relaunch, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The preference is stored and the locale applied before relaunching, so both are
                // in place when the app restarts.
                setSharedPrefLanguage(lang);
                KaHOUtility.setLanguage(mContext,lang);
                relaunchApp();
            }
        });

        builder.setNegativeButton(R.string.settings_dialog_negative_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // cancel rather than dismiss, so the negative button also triggers onCancel and
                // the radio selection is put back to the saved language.
                dialog.cancel();
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mRestoringSelection = true;
                checkSavedLanguage();
                mRestoringSelection = false;
            }
        });

        AlertDialog alert = builder.create();
        alert.show();

    }

    public void relaunchApp() {

        try {
                /* RELAUNCHING THE APPLICATION */
            Intent i = getActivity().getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(getActivity().getBaseContext().getPackageName());
            // CLEAR_TOP finishes any activities above an existing instance of the launch activity
            // in the task, so the app restarts from its entry screen.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
