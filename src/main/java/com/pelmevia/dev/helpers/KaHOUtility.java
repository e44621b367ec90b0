/*
 * Gathers static helpers that screens and managers share: user messages and a progress dialog,
 * HTTP and Volley support, reply objects in the server's msg/code/cusmsg shape, cache keys,
 * session restore, device settings, and JSON paging and list edits. Two static fields carry state
 * between calls: one progress dialog handle, replaced by each show and cleared by each hide, and
 * one reused toast for record counts. Network state lives in KaHOAppController;
 * checkNetworkConnectionWithCounter updates it and starts the sending of queued offline writes.
 * Almost every method catches its own exceptions and returns a fallback instead of throwing.
 */
package com.pelmevia.dev.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.design.widget.Snackbar;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObCommon;
import com.pelmevia.dev.managerclasses.KaHObLogin;
import com.pelmevia.dev.services.AlarmReceiver;
import com.pelmevia.dev.services.KaHOIntentService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static; no instance is needed, and the only state is the two UI handles below.
 */
public class KaHOUtility {

    /**
     * The single dialog handle shared by all show and hide calls; it is null whenever no dialog is
     * open.
     */
    private static ProgressDialog mProgressDialog;
    /**
     * Built once from the application context, so reusing it holds no activity; later calls only
     * change its text.
     */
    private static Toast mRecordsToast;

    //region Messages and dialogs

    public static void showErrorMsgSnackBar(Context context, int resId) {
        try {
            // An unknown resource id throws here, and the message is dropped instead of crashing
            // the caller.
            showErrorMsgSnackBar(context, context.getString(resId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showErrorMsgSnackBar(Context context, String msg) {
        // Errors stay on screen longer than the short plain messages.
        showSnackBar(context, msg, Snackbar.LENGTH_LONG);
    }

    public static void showSnackBar(Context context, int resId) {
        try {
            showSnackBar(context, context.getString(resId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showSnackBar(Context context, String msg) {
        showSnackBar(context, msg, Snackbar.LENGTH_SHORT);
    }

    // A context that is not an Activity (the Application) has no view, so it gets a toast.
    private static void showSnackBar(Context context, String msg, int length) {
        try {
            if (context instanceof Activity) {
                // The activity's root content view, so the snackbar attaches to the bottom of the
                // whole screen.
                View view = ((Activity) context).findViewById(android.R.id.content);
                Snackbar.make(view, msg, length).show();
            } else {
                showToast(context, msg);
            }
        } catch (Exception e) {
            // If the snackbar cannot be made, for example when there is no suitable parent view
            // yet, the text still reaches the user as a toast.
            showToast(context, msg);
        }
    }

    public static void showToast(Context context, int resId) {
        try {
            showToast(context, context.getString(resId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showToast(Context context, String msg) {
        try {
            // Creating a toast off the main thread throws and is caught here, which is why
            // displayMessage posts to the main looper first.
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Only one progress dialog exists at a time; showing a new one closes the old one.
    public static void showProgressDialog(Context context) {
        // The default is "Loading..." and the dialog cannot be cancelled with back.
        showProgressDialog(context, "Loading...", false);
    }

    public static void showProgressDialog(Context context, String msg) {
        showProgressDialog(context, msg, false);
    }

    public static void showProgressDialog(Context context, boolean cancelable) {
        showProgressDialog(context, "Loading...", cancelable);
    }

    private static void showProgressDialog(Context context, String msg, boolean cancelable) {
        try {
            // The previous dialog is closed before its handle is overwritten; otherwise it would
            // stay on screen with nothing left to dismiss it.
            hideProgressDialog();
            // show() needs an activity context; a failure there is caught and leaves the dialog
            // unshown.
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setMessage(msg);
            mProgressDialog.setCancelable(cancelable);
            mProgressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void hideProgressDialog() {
        try {
            // The isShowing check skips dialogs already closed; a dismiss that throws, for example
            // after its activity is gone, is caught.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared even when dismiss fails, so the next show starts fresh and no old activity is
        // held.
        mProgressDialog = null;
    }

    public static void dismissDialog() {
        // Only an alias; it closes the progress dialog and nothing else.
        hideProgressDialog();
    }

    public static void displayMessage(final Context context, final String message) {
        try {
            // Logged only when Const.__DEBUG is true.
            writeDebug("GCM", message);
            // Posting to the main looper lets background threads call this; the toast is then
            // built on the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showToast(context, message);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Shows "position of total" while a paged list scrolls, reusing one toast.
    public static void showTotalRecordsToast(String totalRecords, int position, Context context, boolean flag) {
        try {
            // Nothing is shown for a missing, empty or "0" total, which is what the paging helpers
            // below return when the count is unknown.
            if (totalRecords == null || totalRecords.equals("") || totalRecords.equals("0")) {
                return;
            }
            // Position is zero-based: position 4 with total "37" shows "5 of 37".
            String text = (position + 1) + " of " + totalRecords;
            // Reusing one toast means fast scrolling updates a single message instead of queuing
            // many.
            if (mRecordsToast == null) {
                mRecordsToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
            } else {
                mRecordsToast.setText(text);
            }
            mRecordsToast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showUpdateDialog(String newVersion, String whatsNew, final Context context) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("New version " + newVersion);
            builder.setMessage(whatsNew);
            builder.setCancelable(true);
            // "Update" sends the user to the store page; cancel and back only close the dialog.
            builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    openAppStoreLink(context);
                }
            });
            builder.setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startAnimation(Context context) {
        // Works only when context is an Activity, and only right after a startActivity or finish
        // call; any other context fails the cast, which is caught and ignored.
        try {
            ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void writeDebug(String tag, String msg) {
        // String.valueOf turns a null tag or message into "null" before logging.
        if (Const.__DEBUG) {
            Log.d(String.valueOf(tag), String.valueOf(msg));
        }
    }

    public static StackTraceElement[] getCallingStackTrace() {
        // The first entries are the stack-walking frames and this method itself, so the caller
        // appears a few entries down.
        return Thread.currentThread().getStackTrace();
    }

    //endregion

    //region Network, cache keys and answer objects

    // The key callWS stores a reply under: url, user and the params sorted by name, so the order
    // the params were put in does not matter. Quotes are left out.
    public static String getCacheKey(String url, String userCode, HashMap params) {
        StringBuilder key = new StringBuilder();
        try {
            // Example: url "u", user "T1" and params {SAYCode='5', PageNo=1} give
            // "u|T1|PageNo=1|SAYCode=5", because names sort P before S and quotes are stripped.
            key.append(url).append("|").append(userCode);
            if (params != null) {
                // Keys become strings before sorting, so keys that are not strings still sort; two
                // keys with the same string form merge into one entry.
                TreeMap<String, Object> sorted = new TreeMap<>();
                for (Object name : params.keySet()) {
                    sorted.put(String.valueOf(name), params.get(name));
                }
                for (Map.Entry<String, Object> entry : sorted.entrySet()) {
                    key.append("|").append(entry.getKey()).append("=").append(entry.getValue());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Quotes are removed from the whole key, url included; if an exception stops the loop, the
        // part built so far is still returned.
        return key.toString().replace("'", "").replace("\"", "");
    }

    public static String getCacheKey(String url, HashMap params) {
        // With no user the key has an empty segment, such as "url||name=value".
        return getCacheKey(url, "", params);
    }

    public static String getCacheKey(String url, String userCode) {
        // With no params the key is just "url|user".
        return getCacheKey(url, userCode, null);
    }

    public static String getKey(String key) {
        return key;
    }

    // The hook every reply passes through before the screen sees it; it changes nothing.
    public static void processResponse(JSONObject response) {
    }

    public static JSONObject addResponseErrorObject(String msg) {
        JSONObject obj = new JSONObject();
        try {
            // The failure shape callers test: msg "Failure" and code "ERR001", with the
            // user-facing text in cusmsg.
            obj.put("msg", "Failure");
            obj.put("code", "ERR001");
            obj.put("cusmsg", msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    public static JSONObject addResponseErrorObject(String msg, String detail) {
        JSONObject obj = addResponseErrorObject(msg);
        try {
            // Adds a "detail" field on top of the three standard keys.
            obj.put("detail", detail);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    // Answer to a write that was queued while offline.
    public static JSONObject getOfflineJSONObject() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("msg", "Success");
            obj.put("code", "SUC001");
            // Reported as a success so the screen proceeds, with cusmsg telling the user that the
            // data was queued.
            obj.put("cusmsg", "Saved offline. It will be sent when the network is back");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    // A success reply that callers fill with data and store as a cached GET answer.
    public static JSONObject offLineRespFoundObj() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("msg", "Success");
            obj.put("code", "SUC001");
            obj.put("cusmsg", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    public static String getVolleyErrorMsg(Context context, String volleyError) {
        // Any error text not matched below maps to the generic internal error message.
        int resId = R.string.internal_error;
        String error = String.valueOf(volleyError);
        // Matching is on the error's class name in the text. For example,
        // "com.android.volley.TimeoutError" gives internal_server_error; connection errors are
        // checked first.
        if (error.contains("NoConnectionError") || error.contains("NetworkError")) {
            resId = R.string.no_network_message;
        } else if (error.contains("TimeoutError") || error.contains("ServerError")
                || error.contains("AuthFailureError")) {
            resId = R.string.internal_server_error;
        }
        try {
            // A null context falls back to the application context.
            Context ctx = context != null ? context : KaHOAppController.mApplicationContext;
            return ctx.getString(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when no context can supply the string.
        return "Something went wrong. Please try again";
    }

    // method 2 posts the multipart entity; any other method is a plain GET. The session cookie
    // taken at login goes with the request.
    public static HttpResponse makeHTTPCall(int method, String url, MultipartEntity entity) {
        try {
            HttpRequestBase request;
            if (method == 2) {
                HttpPost post = new HttpPost(url);
                post.setEntity(entity);
                request = post;
            } else {
                request = new HttpGet(url);
            }
            // Every request carries this fixed User-Agent header.
            request.setHeader("User-Agent", "android_unique_request");
            if (KaHOAppController.mHttpCookie != null) {
                // Only the part before the first ';' is sent, so "SID=ab; Path=/" becomes
                // "SID=ab".
                request.setHeader("Cookie", KaHOAppController.mHttpCookie.split(";")[0]);
            }
            // A new client is built for every call and shut down in the finally block.
            DefaultHttpClient client = new DefaultHttpClient();
            try {
                HttpResponse response = client.execute(request);
                if (response.getEntity() != null) {
                    // The body is read into memory first, because the finally block closes the
                    // connection and an unbuffered stream could no longer be read.
                    response.setEntity(new BufferedHttpEntity(response.getEntity()));
                }
                return response;
            } finally {
                // Runs after the response is buffered, whether the call succeeded or threw.
                client.getConnectionManager().shutdown();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null on any failure; processHttpResponse turns a null response into an empty string.
        return null;
    }

    public static String processHttpResponse(HttpResponse response) {
        try {
            // A null response or an unreadable body gives "" instead of throwing.
            return EntityUtils.toString(response.getEntity(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void cancelVolleyRequest(String tag) {
        try {
            // Cancels every queued or running Volley request with this tag, so their response
            // callbacks are not delivered.
            KaHOAppController.getInstance().getRequestQueue().cancelAll(tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Sets KaHOAppController.mNetworkType to "NoNetwork", "WIFI" or "MOBILE" and counts changes;
    // when the network is back it starts the sending of the writes queued offline.
    public static void checkNetworkConnectionWithCounter(Context context) {
        try {
            String type = "NoNetwork";
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                // Any connected type other than Wi-Fi is recorded as "MOBILE".
                type = info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
            }
            // The counter moves only on a real change, so repeated calls in the same state do
            // nothing. mNetworkType is expected to be non-null already.
            if (!type.equals(KaHOAppController.mNetworkType)) {
                KaHOAppController.mNetworkStateChangedCounter++;
                // Only a change away from "NoNetwork" starts the send; switching between Wi-Fi and
                // mobile does not.
                if (KaHOAppController.mNetworkType.equals("NoNetwork")) {
                    // The network is back: the writes queued offline are sent.
                    context.startService(new Intent(context, KaHOIntentService.class).putExtra("Service_Name", "postTransactionData"));
                }
            }
            // Stored after the comparison, so the check above sees the previous state.
            KaHOAppController.mNetworkType = type;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the application context, so it needs no caller context; any error reports no
     * connection.
     */
    public static boolean isConnectedToInternet() {
        try {
            ConnectivityManager cm = (ConnectivityManager) KaHOAppController.mApplicationContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // A device already registered posts its id again, so the server binds it to this user.
    public static void registerDeviceInGCM(Context context) {
        try {
            String regId = GCMRegistrar.getRegistrationId(context);
            if (regId == null || regId.equals("")) {
                // Registration is asynchronous: the id arrives later, not from this call.
                GCMRegistrar.register(context, KaHOAppController.SENDER_ID);
            } else {
                KaHObCommon.getKaHObCommonInstance(context).registerDeviceId(regId);
                // The id is also kept on the controller for later use.
                KaHOAppController.setUserDeviceID(regId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void unRegisterDeviceFromGCM(Context context) {
        try {
            GCMRegistrar.unregister(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void initAlarmReceiver(Context context, Bundle bundle, long timeInMillis) {
        try {
            new AlarmReceiver(context, bundle).scheduleAlarmRequest(timeInMillis);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void smsSendMessage(JSONObject jsonObject, Context context) {
        try {
            // Without a configured number, nothing is sent and no error is reported.
            String number = KaHOAppController.getofflinesendnumber();
            if (number == null || number.equals("")) {
                return;
            }
            SmsManager smsManager = SmsManager.getDefault();
            // The JSON text is split into SMS-sized parts and sent as one multipart message. No
            // sent or delivery intents are passed, so there is no confirmation.
            ArrayList<String> parts = smsManager.divideMessage(jsonObject.toString());
            smsManager.sendMultipartTextMessage(number, null, parts, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //endregion

    //region Session, settings and app

    // Signs in again with the stored login after a crash, to rebuild the in-memory session.
    public static void autoLogin() {
        try {
            SharedPreferences pref = KaHOAppController.getUserSharedPreference();
            // With no stored preferences, no login is attempted.
            if (pref == null) {
                return;
            }
            HashMap<String, String> params = new HashMap<>();
            // Missing stored values are sent as empty strings.
            params.put("Email", pref.getString("UserEmail", ""));
            params.put("Password", pref.getString("UserPassword", ""));
            // The callback only logs the reply, and only in debug mode.
            new KaHObLogin().getLoggedIn(params, "GetLoggedIn", KaHOAppController.mApplicationContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    writeDebug("autoLogin", String.valueOf(viewResponse));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Offline start: restores the academic year and, for a parent, the selected kid from the
    // stored data of the last login.
    public static void autoLogin(SharedPreferences userdataPrefs) {
        try {
            // LastLoginId picks the per-user file, so id "42" reads "USERDATA42".
            String lastLoginId = userdataPrefs.getString("LastLoginId", "");
            SharedPreferences pref = KaHOAppController.mApplicationContext
                    .getSharedPreferences("USERDATA" + lastLoginId, Context.MODE_PRIVATE);
            // The academic year is restored for every user type, not only for parents.
            KaHOAppController.setCurrentAY();
            if (pref.getString("UserType", "").equals("PARENT")) {
                JSONArray kids = new JSONArray(pref.getString("UserInfoArr", "[]"));
                String name = pref.getString("StudentName", "");
                // The first kid is the default, and a kid whose Student_Name equals the stored
                // name replaces it. For example, stored "B" picks the kid named "B" at index 1.
                JSONObject kid = kids.optJSONObject(0);
                for (int i = 0; i < kids.length(); i++) {
                    if (name.equals(kids.optJSONObject(i).optString("Student_Name"))) {
                        kid = kids.optJSONObject(i);
                        break;
                    }
                }
                // An empty kids array leaves kid null, so no student is set.
                if (kid != null) {
                    KaHOAppController.setStudentInfo(kid);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Written to the common "USERDATA" file, where KaHObLogin keeps the flag.
    public static void setFirstTimeLoggedInPref(Context context, boolean isFirstTime) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences("USERDATA", Context.MODE_PRIVATE).edit();
            editor.putBoolean("IsFirstTimeLogin", isFirstTime);
            // apply writes to disk in the background; the in-memory value is visible at once.
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setLanguage(Context context, String langCode) {
        try {
            Locale locale = new Locale(langCode);
            Locale.setDefault(locale);
            Resources res = context.getResources();
            Configuration config = res.getConfiguration();
            config.locale = locale;
            // Only this context's resources change; text already on screen keeps the old language
            // until it is rebuilt.
            res.updateConfiguration(config, res.getDisplayMetrics());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String determineScreenSize(Context context) {
        try {
            // The mask keeps only the size bits of screenLayout.
            int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            switch (size) {
                case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                    return extraLargeScreen();
                case Configuration.SCREENLAYOUT_SIZE_LARGE:
                    return "LARGE";
                case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                    return "NORMAL";
                case Configuration.SCREENLAYOUT_SIZE_SMALL:
                    return "SMALL";
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned for a size outside the four cases or on any error.
        return "UNDEFINED";
    }

    public static String extraLargeScreen() {
        return "XLARGE";
    }

    public static String getVersionAppName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // A null versionName becomes "", so callers can append it directly.
            return name == null ? "" : name;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void openAppStoreLink(Context context) {
        String pkg = context.getPackageName();
        try {
            // The market: link opens the store app; if no app handles it, the web page is opened
            // instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        } catch (ActivityNotFoundException e) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void shareAppLink(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
            // The shared text is the app name followed by its store web link.
            intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name)
                    + ": https://play.google.com/store/apps/details?id=" + context.getPackageName());
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.app_name)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // A chooser that offers only the apps that handle mailto:, each given the send intent.
    public static Intent createEmailOnlyChooserIntent(Context context, Intent source, CharSequence title) {
        try {
            // A mailto intent with no address, used only to ask which apps handle mail.
            Intent mailto = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
            List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(mailto, 0);
            ArrayList<Intent> intents = new ArrayList<>();
            for (ResolveInfo app : apps) {
                // Each app gets its own copy of the source intent, pinned to that app with
                // setPackage.
                Intent target = new Intent(source);
                target.setPackage(app.activityInfo.packageName);
                intents.add(target);
            }
            if (!intents.isEmpty()) {
                // The first copy becomes the chooser's main intent and the rest are initial
                // intents. With three mail apps, one is the main intent and two are extras, so
                // each appears once.
                Intent chooser = Intent.createChooser(intents.remove(0), title);
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[intents.size()]));
                return chooser;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no mail app, or on error, this is a plain chooser over every app that handles the
        // source intent.
        return Intent.createChooser(source, title);
    }

    //endregion

    //region Paging and JSON

    public static String getTotalNumPages(JSONArray array) {
        return getFirstValue(array, "Total_Pages");
    }

    public static String getTotalNumRecords(JSONArray array) {
        return getFirstValue(array, "Total_Records");
    }

    private static String getFirstValue(JSONArray array, String key) {
        try {
            JSONObject first = array.optJSONObject(0);
            if (first != null) {
                // A missing key, an empty value or the text "null" all give "0". For example,
                // [{"Total_Pages":"3"}] gives "3" and [] gives "0".
                String value = first.optString(key, "0");
                return value.equals("") || value.equals("null") ? "0" : value;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    // Appends every element of src to dest.
    public static void addToJSONArray(JSONArray src, JSONArray dest) {
        try {
            for (int i = 0; i < src.length(); i++) {
                // src is left unchanged; dest grows in place, and a failure part way leaves the
                // elements added so far.
                dest.put(src.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static JSONArray addFirstObjectToArr(JSONArray array) {
        return addFirstObjectToArr(array, "Select");
    }

    public static JSONArray addFirstObjectToArr(JSONArray array, String firstItem) {
        // The actual work is done in LayoutUtility; the one-argument form passes "Select" as the
        // first item.
        return LayoutUtility.addFirstObjectToArr(array, firstItem);
    }

    // A copy without the options whose Option_Value is code.
    public static JSONArray removeElementFromArr(JSONArray array, String code) {
        JSONArray result = new JSONArray();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                // Entries that are not objects are kept. With values "A" and "B" and code "B",
                // only "A" stays, and every match is removed, not just the first.
                if (obj == null || !obj.optString("Option_Value").equals(code)) {
                    result.put(array.get(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static JSONArray removeCurrentUserFromArr(JSONArray array) {
        // Drops the logged-in user from an option list by matching their user code against
        // Option_Value.
        return removeElementFromArr(array, KaHOAppController.getLoggedInUserCode());
    }

    // Callers catch the JSONException.
    public static JSONArray removeJsonObjectAtJsonArrayIndex(JSONArray array, int index) throws JSONException {
        JSONArray result = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            // An index out of range removes nothing and returns a plain copy.
            if (i != index) {
                result.put(array.get(i));
            }
        }
        return result;
    }

    public static JSONObject hashmapToJSONObject(HashMap map) {
        try {
            if (map != null) {
                // A null map gives an empty object, as does any failure in the conversion.
                return new JSONObject(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    public static boolean checkStringIsValidJSON(String str) {
        try {
            // Only object text passes here; array text such as "[1]" gives false here and true in
            // checkStringIsValidJSONArr.
            new JSONObject(str);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean checkStringIsValidJSONArr(String str) {
        try {
            new JSONArray(str);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static int characterCount(String str, char ch) {
        int count = 0;
        // A null string counts 0; for example "a,b,c" with ',' counts 2.
        if (str != null) {
            for (int i = 0; i < str.length(); i++) {
                if (str.charAt(i) == ch) {
                    count++;
                }
            }
        }
        return count;
    }

    // The same params as the first page of KaHOMyStudentsFragment, so the cached list is found.
    public static HashMap getStudentBySAYMap(String sayCode) {
        HashMap<String, String> map = new HashMap<>();
        map.put("SAYCode", sayCode);
        map.put("PageNo", "1");
        // Pages hold 100 records here rather than Const.mNumOfRecords, so the values must stay as
        // strings to match the cache key of that first page.
        map.put("NoOfRec", "100");
        return map;
    }

    //endregion
}
