/*
 * Builds the settings screen and turns each row into an action. Some rows open a confirmation
 * AlertDialog, some hand off to KaHOUtility helpers for sharing or the app store, and the rest
 * start KaHOSettingsDetailActivity with a "Type" extra or start the offline-message activity. On
 * Android 6.0 and later the clear-data path may stop at a runtime permission request, and
 * onRequestPermissionsResult finishes the clear once the grant arrives. The update row runs
 * newUpdateChecker, which waits for a KaHOAppVersionChecker result and compares it with the
 * installed version name.
 */
package com.pelmevia.dev.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.KaHOSettingsDetailActivity;
import com.pelmevia.dev.activities.KaHOSettingsOfflineMessageActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOAppVersionChecker;
import com.pelmevia.dev.customclasses.KaHOTextView;
import com.pelmevia.dev.data.KaHODBHelper;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.MediaUtility;

/**
 * The type KaHO settings fragment.
 */
public class KaHOSettingsFragment extends KaHOFragment {

    /**
     * Clickable rows of the settings layout; each gets its listener in onCreateView and holds no
     * other state.
     */
    private LinearLayout mLangLayout, mOfflineMsgLayout, mAYLayout, mReviewLayout, mSpreadWorldLayout, mCacheLayout, mClearDataLayout, mSyncLayout, mSupportLayout, mCheckUpdatelayout;
    private KaHOTextView mTxtVersion;
    private FragmentManager mFragmentManager;
    /**
     * Filled by LayoutUtility.setImageByPackage from the context rather than from a fixed
     * drawable.
     */
    private ImageView mImgLogo;

    public KaHOSettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_kaho_settings, container, false);
        // All lookups and listener wiring share this one try, so an exception on any row skips the
        // wiring of every row after it, while the inflated view is still returned.
        try {
            mLangLayout = (LinearLayout) view.findViewById(R.id.langLayout);
            mOfflineMsgLayout = (LinearLayout) view.findViewById(R.id.offlineMsgLayout);
            mAYLayout = (LinearLayout) view.findViewById(R.id.ayLayout);
            mReviewLayout = (LinearLayout) view.findViewById(R.id.reviewLayout);
            mSpreadWorldLayout = (LinearLayout) view.findViewById(R.id.spreadLayout);
            mCacheLayout = (LinearLayout) view.findViewById(R.id.cacheLayout);
            mClearDataLayout = (LinearLayout) view.findViewById(R.id.dataLayout);
            mSyncLayout = (LinearLayout) view.findViewById(R.id.syncLayout);
            mSupportLayout = (LinearLayout) view.findViewById(R.id.supportLayout);
            mCheckUpdatelayout=(LinearLayout)view.findViewById(R.id.updateLayout);
            mTxtVersion = (KaHOTextView) view.findViewById(R.id.txtVersion);
            mImgLogo = (ImageView) view.findViewById(R.id.logo);
            // Shows "Version :" followed by the same version name that newUpdateChecker compares
            // against the fetched one.
            mTxtVersion.setText("Version :" + KaHOUtility.getVersionAppName(mContext));
            // getActivity() is non-null here because onCreateView runs only while the fragment is
            // attached.
            mFragmentManager = getActivity().getSupportFragmentManager();
            LayoutUtility.setImageByPackage(mImgLogo, mContext);

            // The "cache" row clears SQLite transaction data through KaHODBHelper, which is not
            // what the data row below clears.
            mCacheLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setTitle(getString(R.string.settings_clear_cache_dialog_label));
                        // Being cancelable lets back or an outside tap close the dialog with no
                        // action, the same as the negative button.
                        builder.setCancelable(true);
                        builder.setPositiveButton(R.string.settings_dialog_positive_label,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Runs only on the positive button, through KaHODBHelper's
                                        // shared instance.
                                        KaHODBHelper.getInstance().clearSQLiteTransactionData();
                                    }
                                });
                        builder.setNegativeButton(R.string.settings_dialog_negative_button,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Confirms first, then calls KaHOAppController.clearAllCache, which from API 23 on
            // needs a runtime permission first.
            mClearDataLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setTitle(getString(R.string.settings_clear_data_dialog_label));
                        builder.setCancelable(true);
                        builder.setPositiveButton(R.string.settings_dialog_positive_label,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Below API 23 (M), permissions are granted at install, so
                                        // the clear runs at once; from 23 on, it first needs the
                                        // grant.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            if (MediaUtility.isClearAppCachePermissionEnabled(getActivity())) {
                                                KaHOAppController.clearAllCache();
                                            } else {
                                                // The clear does not run on this click; it waits for
                                                // onRequestPermissionsResult to report a grant.
                                                MediaUtility.requestClearCachePermission(getActivity());
                                            }
                                        } else {
                                            KaHOAppController.clearAllCache();
                                        }
                                    }
                                });
                        builder.setNegativeButton(R.string.settings_dialog_negative_button,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();

                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                        } catch (Exception eX1) {
                            eX1.printStackTrace();
                        }
                    }
                }
            });

            mSpreadWorldLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sharing and the store link are handed entirely to KaHOUtility with this
                    // fragment's context.
                    KaHOUtility.shareAppLink(mContext);
                }
            });

            mReviewLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KaHOUtility.openAppStoreLink(mContext);
                }
            });

            mLangLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The language, AY, sync and support rows all open KaHOSettingsDetailActivity
                    // and differ only in the "Type" string, so that value must match what the
                    // activity expects.
                    Intent intent = new Intent(mContext, KaHOSettingsDetailActivity.class);
                    intent.putExtra("Type", "LANGUAGE");
                    startActivity(intent);
                }
            });

            mOfflineMsgLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unlike the detail rows, offline messages have their own activity and pass no
                    // extras.
                    Intent intent = new Intent(mContext, KaHOSettingsOfflineMessageActivity.class);
                    startActivity(intent);
                }
            });

            mAYLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, KaHOSettingsDetailActivity.class);
                    intent.putExtra("Type", "AY");
                    startActivity(intent);
                }
            });
            mSyncLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, KaHOSettingsDetailActivity.class);
                    intent.putExtra("Type", "SYNC");
                    startActivity(intent);
                }
            });

            mAYLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, KaHOSettingsDetailActivity.class);
                    intent.putExtra("Type", "AY");
                    startActivity(intent);
                }
            });
            mSupportLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, KaHOSettingsDetailActivity.class);
                    intent.putExtra("Type", "SUPPORT");
                    startActivity(intent);
                }
            });
            mCheckUpdatelayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    newUpdateChecker( mContext );

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    //Check for app update
    public void newUpdateChecker(Context context)
    {
        // Fetches a "version~~update text" string from KaHOAppVersionChecker. It then offers the
        // update, reports that the installed version is current, or shows an internal error. Any
        // exception, such as a failed or interrupted fetch, is only printed.
        try {
            KaHOAppVersionChecker versionChecker = new KaHOAppVersionChecker();
            String concat_output = "";
            // get() makes this thread wait until the task started by execute() finishes, so the
            // string is ready for the split below.
            concat_output = versionChecker.execute().get();
            // The -1 limit keeps trailing empty parts: "2.1~~" gives ["2.1", ""], length 2, so an
            // update with empty notes still counts, while a string with no "~~" gives one part and
            // falls to the internal error.
            String[] updateStringArr = concat_output.split("~~", -1);
            if(updateStringArr.length>1)
            {
                String newVersionName=updateStringArr[0];
                String newUpdateTxt=updateStringArr[1];
                String currentAppVersionName=KaHOUtility.getVersionAppName(context);
                // Any difference counts, not only a higher version: an installed "2.0" against a
                // fetched "1.9" still shows the update dialog.
                if(!(currentAppVersionName.equals(newVersionName)))
                {
                    KaHOUtility.showUpdateDialog(newVersionName, newUpdateTxt, context);
                }
                else
                {
                    // showing that you are using the latest app version
                    KaHOUtility.showErrorMsgSnackBar( mContext, R.string.settings_check_app_update_current_version );
                }
            }
            else
            {
                // Reached when the fetched string holds no "~~" separator.
                KaHOUtility.showErrorMsgSnackBar( mContext, R.string.internal_error );
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only request code 300 is handled; results for any other code are ignored.
        switch (requestCode) {
            case 300:
                try {
                    // An empty grantResults array, which Android can deliver when a request is
                    // interrupted, counts as a denial here.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        KaHOAppController.clearAllCache();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
