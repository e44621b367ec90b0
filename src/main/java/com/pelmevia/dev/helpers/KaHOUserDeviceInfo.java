/*
 * Builds a plain-text report of the device for appending to a message, reading the build, the
 * screen, the locale and the network type the app last recorded.
 */
package com.pelmevia.dev.helpers;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.pelmevia.dev.activities.KaHOAppController;

import java.util.Locale;

public class KaHOUserDeviceInfo {

    // Device, OS, app and screen details, one per line, starting on a new line so it can be
    // appended to a mail body.
    public static String getAllDeviceInfo(Context context, boolean flag) {
        // Two leading newlines keep the report apart from any text before it.
        StringBuilder info = new StringBuilder("\n\n");
        try {
            info.append("Device: ").append(Build.MANUFACTURER).append(" ").append(Build.MODEL).append("\n");
            info.append("Android: ").append(Build.VERSION.RELEASE).append(" (API ").append(Build.VERSION.SDK_INT).append(")\n");
            info.append("App version: ").append(KaHOUtility.getVersionAppName(context)).append("\n");
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            info.append("Screen: ").append(metrics.widthPixels).append("x").append(metrics.heightPixels)
                    .append(", ").append(metrics.densityDpi).append(" dpi, ")
                    .append(KaHOUtility.determineScreenSize(context)).append("\n");
            info.append("Language: ").append(Locale.getDefault()).append("\n");
            // This is the value checkNetworkConnectionWithCounter last stored, not a fresh check.
            info.append("Network: ").append(KaHOAppController.mNetworkType).append("\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failure part way still returns the lines appended before it.
        return info.toString();
    }
}
