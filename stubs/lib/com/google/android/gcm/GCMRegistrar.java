package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the GCM client library's GCMRegistrar (no push server). register hands a
 * registration id to the app's GCMBaseIntentService (found by its REGISTRATION intent-filter),
 * which stores it and calls onRegistered; unregister likewise ends in onUnregistered.
 */
public final class GCMRegistrar {

    private static final String PREFS = "com.google.android.gcm";
    private static final String KEY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    public static void register(Context context, String... senderIds) {
        String regId = getRegistrationId(context);
        if (regId.isEmpty()) regId = "stub-" + UUID.randomUUID();
        context.startService(registrationIntent(context).putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, regId));
    }

    public static void unregister(Context context) {
        context.startService(registrationIntent(context)
                .putExtra(GCMBaseIntentService.EXTRA_UNREGISTERED, getRegistrationId(context)));
    }

    public static String getRegistrationId(Context context) {
        return prefs(context).getString(KEY_REG_ID, "");
    }

    public static boolean isRegistered(Context context) {
        return !getRegistrationId(context).isEmpty();
    }

    static void setRegistrationId(Context context, String regId) {
        prefs(context).edit().putString(KEY_REG_ID, regId).apply();
    }

    private static Intent registrationIntent(Context context) {
        return new Intent(GCMBaseIntentService.ACTION_REGISTRATION).setPackage(context.getPackageName());
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
