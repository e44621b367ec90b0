/*
 * Logs a user in and out, changes the password, and sets or clears a school context on the server,
 * each through a POST made by the inherited callWS whose parsed JSON reply goes to a view
 * callback. Only a login whose reply has msg "Success" and code "SUC001" goes further: the first
 * user record is written to a shared "USERDATA" preferences file and to a per-user "USERDATA"+code
 * file, a parent's first student is selected, the current academic year is set, and
 * KaHOUtility.registerDeviceInGCM is called. Each request method first overwrites curContext and,
 * where it uses them, the response-key and view-callback fields, so any callback reading those
 * fields sees what the latest call stored.
 */
package com.pelmevia.dev.managerclasses;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.interfaces.KaHOInterface;
import com.pelmevia.dev.interfaces.KaHOViewInterface;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Depends on KaHOBManager for curContext, callWS and Method_POST, all used here without being
 * declared.
 */
public class KaHObLogin extends KaHOBManager {
    private static final String mSetUser = "login/getUserForAuthentication";
    private static final String mLoginURL = Const.KaHO_URL + "login/getloggedin";
    private static final String mGetPassURL = "login/GetPassword";
    private static final String mResetPassURL = "login/PasswordReset";
    private static final String mSendEmailURL = "login/CheckEmail";
    private static final String mChanePassURL = Const.KaHO_URL + "login/changePassword";
    private static final String mGetKidByParent = "student/GetStudentsByParent";
    private static final String mLogoutURL = Const.KaHO_URL + "login/androidLogout";

    private static final String mSetSessionURL = Const.KaHO_URL + "login/setSchoolContext";
    private static final String mRemoveSessionURL = Const.KaHO_URL + "login/unsetSchoolContext";

    /**
     * Read inside the login callback when the reply arrives, not when getLoggedIn is called, so a
     * second call made before then changes which array is read.
     */
    private String mJsonRespKey;
    private String  mMemoryKeys;
    /**
     * Read at reply time by changePassword, logOut, setSession and removeSession, so overlapping
     * calls send every reply to the view passed most recently.
     */
    KaHOViewInterface mKaHOViewInterfaces;

    String mUserId;
    String mUserType;
    String mUserName;
    String mUserPhoto;
    String mUserEmail;
    String mUserCode;
    String mUserPassword;

    SharedPreferences mSHPref;
    SharedPreferences.Editor mSHEdit;

    public static KaHObLogin mbLogin = null;

    /**
     * Does not set curContext, but every request method assigns it before calling callWS.
     */
    public  KaHObLogin(){

    }

    private KaHObLogin(Context context){
        curContext = context;
    }

    /**
     * Creates the shared instance on first use; the context from that first call is kept until a
     * request method replaces it with its own argument.
     */
    public static KaHObLogin getKaHObLoginInstance(Context context){
        if(mbLogin == null){
            mbLogin = new KaHObLogin(context);
        }
        return mbLogin;
    }

    /**
     * The view callback receives the reply whether or not the login succeeded. If "msg" or "code"
     * is absent, getString throws, the JSONException is logged only in debug builds, and the view
     * is never called.
     */
    public void getLoggedIn(HashMap loginParams, String jsonKey, final Context context, final KaHOViewInterface kaHOViewInterface){
        curContext = context;
        mJsonRespKey = jsonKey;
        mKaHOViewInterfaces  = kaHOViewInterface;
        String url = mLoginURL;

        if(Const.__DEBUG)
            Log.d("Before WS :", url);

        callWS(Method_POST, url, loginParams, new KaHOInterface() {
            @Override
            public void responseHandler(Object response) {
                try {
                    if(Const.__DEBUG)
                        Log.d("Response from WS: ", response.toString());

                    JSONObject jsonResponse = (JSONObject) response;
                    String msg = jsonResponse.getString("msg");
                    String sucCode = jsonResponse.getString("code");

                    if (msg.equals("Success") && sucCode.equals("SUC001")) {
                        // optJSONArray gives null when the key is absent or not an array; then
                        // nothing is stored and registerDeviceInGCM is not called.
                        JSONArray jsonArray = jsonResponse.optJSONArray(mJsonRespKey);
                        if (jsonArray != null) {
                            setSharedPrefData(jsonArray, context);
                            KaHOUtility.registerDeviceInGCM(context);
                        }
                    }
                    // Uses the final parameter rather than the field, so this reply always reaches
                    // the caller that started this login.
                    kaHOViewInterface.viewHandler(jsonResponse);
                } catch (JSONException e) {
                    if(Const.__DEBUG)
                        Log.d("WS Exception :", e.getMessage());
                }
            }
        });
    }

    /**
     * Only the first array element is used. Any exception, including a missing first element,
     * stops the remaining writes: the shared file may already be applied while the per-user file
     * is never committed.
     */
    private void setSharedPrefData(JSONArray jsonArray, Context context){
        try {

            JSONObject userdata = jsonArray.optJSONObject(0);

            //SharedPreferences Common For Any User
            mUserName = userdata.optString("First_Name");
            mUserEmail = userdata.optString("Email");
            mUserPhoto = userdata.optString("Photo_Path");
            mUserPassword = userdata.optString("Password");
            mUserCode = userdata.optString("User_Code");
            mUserType = userdata.optString("User_Type");

            String managementType = userdata.optString("Management_Type");
            String managementID = userdata.optString("Management_Type_ID");
            mUserType = userdata.optString("User_Type");
            mUserId = userdata.optString("User_Id");
            String schoolCode = userdata.optString("School_Code");
            String strNumKids;

            // The nested array is read under a key equal to the user's own code, e.g. code "B2"
            // reads userdata["B2"]; a missing one becomes empty so the length and toString calls
            // below still work.
            JSONArray userInfoArr = userdata.optJSONArray(mUserCode);
            if (userInfoArr == null) {
                userInfoArr = new JSONArray();
            }
            // Exactly one entry gives "Single"; an empty array, or two or more entries, gives
            // "Multiple".
            if (userInfoArr.length() == 1) {
                strNumKids = "Single";
            } else {
                strNumKids = "Multiple";
            }
            //Common Use or Temp data Store
            mSHPref = context.getSharedPreferences("USERDATA", Context.MODE_PRIVATE);
            mSHEdit = mSHPref.edit();

            //Remember Last LoginId
            String lastLoginId = mSHPref.getString("LastLoginId", "");
            // IsFirstTimeLogin is false only when the stored id equals this user's code: a stored
            // "" or "A1" with new code "B2" gives true, and "B2" again gives false. This must run
            // before LastLoginId is overwritten below.
            if (lastLoginId.equals("")) {
                mSHEdit.putBoolean("IsFirstTimeLogin", true);
            } else if (lastLoginId.equals(mUserCode)) {
                mSHEdit.putBoolean("IsFirstTimeLogin", false);
            } else {
                mSHEdit.putBoolean("IsFirstTimeLogin", true);
            }
            mSHEdit.putString("LastLoginId", mUserCode);
            mSHEdit.putString("IsLoggedIn", "TRUE");
            //Store Last Login Time and Day
            mSHEdit.putLong("LastLoginTime", new Date().getTime());
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            // Day of month, 1 to 31, taken from the device's default calendar and time zone.
            mSHEdit.putInt("LastLoginDay", cal.get(Calendar.DAY_OF_MONTH));
            // apply writes asynchronously; the per-user file below uses its own editor and is
            // committed synchronously.
            mSHEdit.apply();

            //SharedPreferences used only for restoring userdata
            String SPKey = "USERDATA" + mUserCode;
            // For code "B2" the file is "USERDATAB2", so every user who logs in on the device
            // keeps a separate copy.
            mSHPref = context.getSharedPreferences(SPKey, Context.MODE_PRIVATE);
            mSHEdit = mSHPref.edit();
            mSHEdit.putString("UserCode", mUserCode);
            mSHEdit.putString("UserName", mUserName);
            mSHEdit.putString("UserPassword", mUserPassword);
            mSHEdit.putString("UserEmail", mUserEmail);
            mSHEdit.putString("ManagementID", managementID);
            mSHEdit.putString("ManagementType", managementType);
            mSHEdit.putString("UserPhoto", mUserPhoto);
            mSHEdit.putString("UserType", mUserType);
            mSHEdit.putString("UserId", mUserId);
            mSHEdit.putString("SchoolCode", schoolCode);
            mSHEdit.putString("NumKids", strNumKids);
            mSHEdit.putString("UserInfoArr", userInfoArr.toString());

            //Check for Parent and Store Kid data
            if (mUserType.equals("PARENT")) {
                JSONObject studentObj = userInfoArr.optJSONObject(0);
                // setStudentInfo must run first, because StudentName is read back from the
                // controller through getSelectedKidName.
                KaHOAppController.setStudentInfo(studentObj);
                mSHEdit.putString("StudentName", KaHOAppController.getSelectedKidName());
            }
            mSHEdit.commit();
            //Setting current academic year
            KaHOAppController.setCurrentAY();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Passes the raw reply to the view without checking msg or code, leaving the success decision
     * to the caller; a reply that is not a JSONObject is only logged, in debug builds.
     */
    public void changePassword(HashMap passparams, String jsonKey, final Context context, KaHOViewInterface kaHOViewInterface){
        curContext = context;
        mJsonRespKey = jsonKey;
        mKaHOViewInterfaces  = kaHOViewInterface;
        String url = mChanePassURL;
        callWS(Method_POST, url, passparams, "UPDATE", new KaHOInterface() {
            @Override
            public void responseHandler(Object response) {
                try {
                    JSONObject jsonResponse = (JSONObject) response;

                    mKaHOViewInterfaces.viewHandler(jsonResponse);
                }catch (Exception exp){
                    if(Const.__DEBUG)
                    Log.d("WS Exception:", exp.getMessage());
                }
            }
        });
    }
    /**
     * Clears no preferences; it only passes the reply on. The raw reply and any exception message
     * go to KaHOUtility.writeDebug under the logout URL.
     */
    public void logOut(HashMap passparams, final Context context, KaHOViewInterface kaHOViewInterface){
        curContext = context;
        mKaHOViewInterfaces  = kaHOViewInterface;
        String mURL = mLogoutURL;
        callWS(Method_POST, mURL, passparams, "UPDATE", new KaHOInterface() {
            @Override
            public void responseHandler(Object response) {
                try {
                    KaHOUtility.writeDebug(mLogoutURL, response.toString());
                    JSONObject jsonResponse = (JSONObject) response;
                    mKaHOViewInterfaces.viewHandler(jsonResponse);

                }catch (Exception e){
                    KaHOUtility.writeDebug(mLogoutURL, e.getMessage());
                }
            }
        });
    }
    /**
     * Any exception in the callback is swallowed without logging, so the view receives nothing
     * when the reply cannot be cast.
     */
    public void setSession(HashMap passparams, final Context context, KaHOViewInterface kaHOViewInterface){
        curContext = context;
        mKaHOViewInterfaces  = kaHOViewInterface;
        String mURL = mSetSessionURL;
        callWS(Method_POST, mURL, passparams, "GET", new KaHOInterface() {
            @Override
            public void responseHandler(Object response) {
                try {
                    JSONObject jsonResponse = (JSONObject) response;
                    mKaHOViewInterfaces.viewHandler(jsonResponse);

                }catch (Exception e){
                }
            }
        });
    }
    /**
     * Same flow as setSession against the unset endpoint, with the same silent failure.
     */
    public void removeSession(HashMap passparams, final Context context, KaHOViewInterface kaHOViewInterface){
        curContext = context;
        mKaHOViewInterfaces  = kaHOViewInterface;
        String mURL = mRemoveSessionURL;
        callWS(Method_POST, mURL, passparams, "GET", new KaHOInterface() {
            @Override
            public void responseHandler(Object response) {
                try {
                    JSONObject jsonResponse = (JSONObject) response;
                    mKaHOViewInterfaces.viewHandler(jsonResponse);

                }catch (Exception e){
                }
            }
        });
    }

}
