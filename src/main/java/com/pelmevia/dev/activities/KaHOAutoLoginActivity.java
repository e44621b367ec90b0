/*
 * Signs a returning user in without showing the login form, then routes them to the screen for
 * their role. getLoggedIn, which this class never calls itself, picks the path. With no network it
 * falls back to logginOffline. Otherwise it reads the last login id from the "USERDATA"
 * preferences and, if one is stored, replays the saved email and password through KaHObLogin. A
 * successful login starts the MDM reasons service and fetches the config, and the config callback
 * routes by user type. Missing data or failures lead to KaHOLoginActivity or to an error snackbar.
 */
package com.pelmevia.dev.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObCommon;
import com.pelmevia.dev.managerclasses.KaHObLogin;
import com.pelmevia.dev.services.KaHOIntentService;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaHOAutoLoginActivity extends Activity {

    /**
     * These are filled by getLoggedIn from the preferences object KaHOAppController supplies,
     * before login sends them. A missing key gives an empty string.
     */
    protected String mStrEmail;
    protected String mStrPwd;
    protected String mStrSchoolCode;
    public KaHObLogin mBLogin;

    public Intent mIntent;
    /**
     * Created in onCreate and shown by login. It is hidden on each login outcome and dismissed in
     * onStop and onDestroy.
     */
    public ProgressDialog mProgressDialog;
    public SharedPreferences mSharedPreferences;
    public String mCurrentUserCode;
    public String mStrType;
    /**
     * Holds the simple class name of the running subclass. login compares it with
     * "KaHOMainActivity" to choose between opening the login screen and showing an error.
     */
    public String mActivityName;

    public Dialog mSchoolListDialog;
    public RecyclerView mSchoolListView;
    public JSONArray mSchoolListArr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            KaHOUtility.checkNetworkConnectionWithCounter(KaHOAutoLoginActivity.this);
            mSchoolListArr= new JSONArray();
            // getClass returns the runtime class, so a subclass gets its own name here rather than
            // "KaHOAutoLoginActivity".
            mActivityName=getClass().getSimpleName();
            mProgressDialog = new ProgressDialog(KaHOAutoLoginActivity.this);
            mProgressDialog.setMessage("Loading...");
            mProgressDialog.setCancelable(true);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    @Override
    protected void onResume() {
        try {
            super.onResume();
            mActivityName = getClass().getSimpleName();
        }catch(Exception e){e.printStackTrace();}
    }

    protected void getLoggedIn() {
        try {
            // Only the exact value "NoNetwork" takes the offline path; every other value tries an
            // online login.
            if (KaHOAppController.mNetworkType.equals("NoNetwork")) {
                logginOffline();
            } else {

                mSharedPreferences = KaHOAutoLoginActivity.this.getSharedPreferences("USERDATA", Context.MODE_PRIVATE);
                if (mSharedPreferences != null) {

                    // With an empty-string default, a missing key and a stored empty id both count
                    // as "no previous login" and lead to the login screen.
                    mCurrentUserCode = mSharedPreferences.getString("LastLoginId", "");

                    if (mCurrentUserCode.length() == 0) {
                        mProgressDialog.hide();
                        redirectLogin();

                    } else {
                        mProgressDialog.hide();
                        // The credentials come from a second preferences object supplied by
                        // KaHOAppController, not the "USERDATA" file read above. If it is null,
                        // the user is sent to login.
                        mSharedPreferences = KaHOAppController.getUserSharedPreference();
                        if (mSharedPreferences != null) {
                            mStrEmail = mSharedPreferences.getString("UserEmail", "");
                            mStrPwd = mSharedPreferences.getString("UserPassword", "");
                            mStrSchoolCode = mSharedPreferences.getString("SchoolCode","");

                            login();
                        } else {
                            redirectLogin();
                        }
                    }
                }else
                {
                    mProgressDialog.hide();
                    redirectLogin();
                }
            }
        }catch(Exception e)
        {
            // Any exception on this path hides the dialog and shows the internal-error snackbar
            // without redirecting anywhere.
            mProgressDialog.hide();
            e.printStackTrace();
            KaHOUtility.showErrorMsgSnackBar(KaHOAutoLoginActivity.this,R.string.internal_error);
        }
    }

    private void redirectLogin() {
        try {

            // The login screen is started on top of this activity, which is not finished here,
            // unlike the teacher and parent routes.
            mIntent = new Intent(KaHOAutoLoginActivity.this, KaHOLoginActivity.class);
            startActivity(mIntent);

        }catch(Exception e){e.printStackTrace();}
    }
    private void redirectDMDashboard()
    {
        Intent intentDm = new Intent(KaHOAutoLoginActivity.this, KaHODMDashboardActivity.class);
        startActivity(intentDm);
    }
    protected void login() {
        try {
            // The dialog is shown through runOnUiThread, so login can be called off the main
            // thread. The request below starts without waiting for the dialog to appear.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try{
                        mProgressDialog.show();
                    }catch(Exception e){e.printStackTrace();}

                }
            });

            mBLogin = new KaHObLogin();
            // Only email and password go into the request map; the operation name "GetLoggedIn" is
            // passed separately.
            final HashMap<String, String> loginParams = new HashMap<>();
            loginParams.put("Email", mStrEmail);
            loginParams.put("Password", mStrPwd);
            mBLogin.getLoggedIn(loginParams, "GetLoggedIn", KaHOAutoLoginActivity.this, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {

                    // getString throws if "msg", "code" or "cusmsg" is absent. The catch then only
                    // hides the dialog, leaving the user on this screen.
                    JSONObject jsonResponse = (JSONObject) viewResponse;
                    try {
                        mProgressDialog.hide();
                        String msg = jsonResponse.getString("msg");

                        String strErrCode = jsonResponse.getString("code");
                        String cusmsg = jsonResponse.getString("cusmsg");

                        // On success both calls start without waiting on each other. The MDM
                        // reasons service runs on its own, while routing happens later inside
                        // getConfig's callback.
                        if (msg.equals("Success")) {
                            getMDMReasons();
                            getConfig();

                        } else {
                            // After a failed login, only an activity named KaHOMainActivity opens
                            // the login screen; any other subclass stays put and shows the
                            // server's cusmsg text.
                            if(mActivityName.equals("KaHOMainActivity")) {
                                mIntent = new Intent(KaHOAutoLoginActivity.this, KaHOLoginActivity.class);
                                startActivity(mIntent);
                            }
                            else {
                                KaHOUtility.showErrorMsgSnackBar(KaHOAutoLoginActivity.this, cusmsg);
                            }
                        }

                    }catch(Exception e){mProgressDialog.hide();e.printStackTrace();}

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void logginOffline() {
        // Without network, continue only if the user was logged in before; otherwise go to login.
        try {
            SharedPreferences sharedPreferences = getSharedPreferences("USERDATA", Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                String IsLoggedIn = sharedPreferences.getString("IsLoggedIn", null);
                // Only the exact string "TRUE" counts. A missing key or any other value, such as
                // "true", leads to the login screen.
                if ((IsLoggedIn != null) && IsLoggedIn.equals("TRUE")) {
                    mProgressDialog.hide();
                    KaHOUtility.showErrorMsgSnackBar(KaHOAutoLoginActivity.this, R.string.offline_message_for_login);
                    // The stored preferences are handed to KaHOUtility.autoLogin before getConfig
                    // continues to routing, as in the online path.
                    KaHOUtility.autoLogin(sharedPreferences);
                    getConfig();
                } else {

                    mProgressDialog.hide();
                    KaHOUtility.showErrorMsgSnackBar(KaHOAutoLoginActivity.this, R.string.no_network_message);

                    redirectLogin();
                }
            } else {
                mProgressDialog.hide();
                KaHOUtility.showErrorMsgSnackBar(KaHOAutoLoginActivity.this, R.string.no_network_message);
                redirectLogin();
            }
        } catch (Exception e) {
            mProgressDialog.hide();
            e.printStackTrace();
            KaHOUtility.showErrorMsgSnackBar(KaHOAutoLoginActivity.this, R.string.internal_error);
        }
    }
    private void redirectDashboard()
    {

        try {
            String mStrSchoolCode = KaHOAppController.getLoggedInUserSchoolCode();
            mStrType = KaHOAppController.getLoggedInUserType();


            // The type string is first mapped to a number: TEACH 0, PRINCIPAL 1, PARENT 2,
            // MANAGEMENT 3, anything else -1. The second switch then picks the route. A null type
            // makes the string switch throw a NullPointerException, which is caught below, so no
            // screen opens.
            int i;
            switch (mStrType) {
                case "TEACH":
                    i = 0;
                    break;

                case "PRINCIPAL":
                    i = 1;
                    break;
                case "PARENT":
                    i = 2;
                    break;
                case "MANAGEMENT":
                    i = 3;
                    break;
                default:
                    i = -1;
            }
            switch (i) {
                // Teachers and principals share one dashboard. For example, "PRINCIPAL" maps to 1,
                // falls through case 0, and reaches redirectTeacherDashboard.
                case 0:
                case 1:

                    redirectTeacherDashboard();
                    break;

                case 2:

                    // Read from the common "USERDATA" file, where login writes it. Parents
                    // logging in for the first time see the welcome screen first.
                    boolean isFirstTime = getSharedPreferences("USERDATA", Context.MODE_PRIVATE).getBoolean("IsFirstTimeLogin",false);
                    if(isFirstTime) {
                        Intent intent2 = new Intent(KaHOAutoLoginActivity.this, KaHOWelcomeActivity.class);
                        startActivity(intent2);
                        finish();
                    }
                    else {
                        Intent intent2 = new Intent(KaHOAutoLoginActivity.this, KaHOParentDashboardActivity.class);
                        startActivity(intent2);
                        finish();
                    }
                    break;

                case 3:

                    // Unlike the teacher and parent routes, this route does not finish this
                    // activity.
                    redirectDMDashboard();
                    break;

                // An unknown type (-1) starts nothing and leaves this activity open.
                default:
            }


        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    public void getConfig()
    {
        // The config request is sent through the shared KaHObCommon instance with an empty
        // parameter map. Routing waits for the response, inside the callback.
        HashMap<String, String> map = new HashMap<>();
        final KaHObCommon bCommon = KaHObCommon.getKaHObCommonInstance(this);
        bCommon.getConfig(map,this, new KaHOViewInterface() {
            @Override
            public void viewHandler(Object viewResponse) {

                JSONObject jsonResponse = (JSONObject) viewResponse;
                try {

                    String msg= jsonResponse.getString("msg");
                    // Routing runs whether or not "msg" is "Success"; only storing the config
                    // depends on it. The config stored is the first element of the "GetConfig"
                    // array.
                    if(msg.equals("Success"))
                    {
                        // If "GetConfig" is missing, optJSONArray gives null, the next line
                        // throws, and the catch skips routing as well.
                        JSONArray jsonArray = jsonResponse.optJSONArray("GetConfig");
                        JSONObject object = jsonArray.optJSONObject(0);
                        KaHOAppController.setConfig(object);
                    }
                    redirectDashboard();
                    // This runs after redirectDashboard, so routing reads "IsFirstTimeLogin"
                    // before this call updates the first-time preference.
                    KaHOUtility.setFirstTimeLoggedInPref(KaHOAutoLoginActivity.this, false);


                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        });

    }
    private void redirectTeacherDashboard()
    {
        Intent intent1 = new Intent(KaHOAutoLoginActivity.this, KaHONewDashboardActivity.class);
        startActivity(intent1);
        finish();
    }
    @Override
    public void onStop() {
        try {

            super.onStop();
            // The dialog is dismissed once the activity stops being visible. onDestroy dismisses
            // it again.
            mProgressDialog.dismiss();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onDestroy() {
        try {

            super.onDestroy();
            mProgressDialog.dismiss();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 200:
                // Only request code 200 is handled, and the outcome is only logged; other codes
                // are ignored. An empty grantResults array, as when the request is interrupted,
                // counts as not granted.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    KaHOUtility.writeDebug("Permission", "permission granted");
                } else {
                    KaHOUtility.writeDebug("Permission", "permission is not granted");
                }
                break;
        }
    }
    private void getMDMReasons()
    {
        try{
            Intent intentService = new Intent(getBaseContext(), KaHOIntentService.class);
            HashMap<String,String> postMap = new HashMap<>();
            // The service is started with an empty post map and the operation name
            // "getMDMReasonList". Nothing here waits for its result.
            intentService.putExtra("Service_Name","getMDMReasonList");
            intentService.putExtra("postMap", postMap);
            startService(intentService);
        }catch(Exception e){e.printStackTrace();}
    }
}
