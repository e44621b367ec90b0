/*
 * Android application object that sets up process-wide services at startup and holds the static
 * session state the rest of the app reads. onCreate records the application context and the
 * singleton, picks the server address from the package name, then configures image loading,
 * language, crash reporting, the Volley request queue and the database helper. Most static helpers
 * read user data from a per-user SharedPreferences file found through the last login id, so they
 * return empty values until onCreate has run and a user has logged in. Selected student, selected
 * class, server config and an in-memory object cache are kept in static fields that any caller may
 * read or replace.
 */
package com.pelmevia.dev.activities;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;
import android.support.multidex.MultiDexApplication;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.pelmevia.dev.customclasses.AutoCrashReporter;
import com.pelmevia.dev.data.KaHODBHelper;
import com.pelmevia.dev.helpers.DateUtility;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObCommon;
import com.pelmevia.dev.models.KaHOStudentModel;
import com.pelmevia.dev.services.LruBitmapCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.CookieStore;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// -----------------------------------------------------------------------------
// KaHO Tw Core classes
// -----------------------------------------------------------------------------
// A common class to store the information of every user and every module accross
// the entire app.
// -----------------------------------------------------------------------------
public class KaHOAppController extends MultiDexApplication {
    /**
     * In-memory key/object cache behind putCachedObject, getCachedObject and removeCachedObj;
     * while mIsSchoolSessionSet is true, nothing is stored in it or read from it.
     */
    public static HashMap<String,Object>    cachedData = new HashMap<String,Object>();
    public static int								mNumOfRecords;
    /**
     * Value returned by getNetworkType; nothing in this class changes it from its initial value.
     */
    public static String							mNetworkType="Network";
    /**
     * Tag given to every request in addToRequestQueue; onCreate sets it to the simple class name
     * of the application context, and setActivityTag replaces it.
     */
    public static String							mVolleyTag="";
    /**
     * Last result of isTakenClass; it keeps its earlier value when the stored user info has no
     * first object.
     */
    public static String							mTakenSAY="";
    /**
     * Academic year filled by setCurrentAY and returned unchanged by getCurrentAY, so it stays
     * empty until setCurrentAY has found user info.
     */
    public static String		mSelectedAY ="";
    /**
     * Server base address chosen by getAppURL during onCreate.
     */
    public static String							mAppURL="";
    /**
     * Cached result of getHasTeachersUnderMe.
     */
    public static boolean							mHasUnderMe=false;
    /**
     * Set as a side effect of getAppURL: true for the dev package, false for the prod package,
     * unchanged for any other package.
     */
    public static boolean							mIsDebug=false;
    /**
     * When true, putCachedObject stores nothing and getCachedObject always returns null; no method
     * here sets it.
     */
    public static boolean							mIsSchoolSessionSet=false;
    /**
     * Server configuration; getConfig starts a fetch when this is null or empty and replaces it
     * from the response callback later.
     */
    public static JSONObject mConfigObj =new JSONObject();
    public static String SENDER_ID ="";
    /**
     * Context handed to getInstance(Context); getRequestQueueImage and getImageLoader build on it,
     * so getInstance(Context) must be called before the image loader is first used.
     */
    private static Context                        mImageLoaderCon;
    public static String                          EMAIL_ID ="";
    /**
     * JSON event entries; addDefaultEventLog and sendOfflinePostData append to it and nothing here
     * removes entries.
     */
    public static JSONArray mEventLogArr = new JSONArray();

    private Context                               mContext;
    public HashMap<String, String>                mUserCode = new HashMap<String, String>();
    /**
     * Singleton set in onCreate; getInstance returns null before Android has created the
     * application.
     */
    private static KaHOAppController                  mKaHOAppControllerInstance = null;
    /**
     * Created empty in onCreate.
     */
    public static HashMap<String,HashMap>        mCachedDataMap;
    /**
     * Selected class with keys SectionAYCode, ClassName and IsMyClass; null until
     * setSeclectedClass runs.
     */
    public static HashMap<String,String>        mSelectedClass;
    public static HashMap<String,String>        mStudentBySectionMap;
    private static Activity                        mFilterActivity;
    public static String                          mScreenType;
    public static String							mHttpCookie;
    public static ContentResolver				cr;
    public static int							mUpdateCheckCounter;
    public static int							mNetworkStateChangedCounter;
    /**
     * Selected student JSON set by setStudentInfo; the getSelectedKid* and getKidSectionAYCode
     * readers pull fields from it.
     */
    private static JSONObject					mSelStudentData;
    /**
     * Holds the last Student_Code read; a failed read leaves the earlier code in place and returns
     * it.
     */
    private static String 						mSelectedStudentCode;
    private static String 						mSelectedStudentName;
    /**
     * Holds the last Section_AY_Code read from the selected student; kept when the key is missing.
     */
    private static String 						mKidSAYCode;
    public static ArrayList<KaHOStudentModel>	mSelectedStudents;
    /**
     * Application context set in onCreate; every static SharedPreferences helper depends on it.
     */
    public static Context                         mApplicationContext;
    private static String 						mTaskType;

    /**
     * Main Volley queue, built lazily by getRequestQueue with a cookie-keeping HTTP stack.
     */
    private RequestQueue                          mRequestQueue;
    /**
     * Separate image queue built with Volley's default stack, so it does not share the cookie
     * store of the main queue.
     */
    private RequestQueue                          mRequestQueueImage;
    private ImageLoader                           mImageLoader;

    public KaHOAppController()
    {

    }

    /**
     * Startup runs in a fixed order: context and singleton are stored before the steps that read
     * them, and mContext is set before the Volley tag and request queue use it. Any exception
     * aborts every later step, so for example a failure in language setup leaves the request queue
     * and database helper uninitialized here.
     */
    @Override
    public void onCreate() {

        try
        {
            super.onCreate();
            // Computes and caches the screen type first so getScreenType() has a value for later
            // callers.
            getScreenType(KaHOAppController.this);
            SENDER_ID ="YOUR_GCM_SENDER_ID";
            mCachedDataMap= new HashMap<String, HashMap>();
            mStudentBySectionMap= new HashMap<String, String>();

            mApplicationContext=getApplicationContext();
            // Publishing the singleton here is what makes getInstance return a non-null object.
            mKaHOAppControllerInstance = this;
            mUpdateCheckCounter=0;
            // getAppURL also sets mIsDebug as a side effect.
            mAppURL= getAppURL(KaHOAppController.this);

            mContext = this.getApplicationContext();

            setUpImageLoader();
            setUpMode();
            mVolleyTag = mContext.getClass().getSimpleName();

            AutoCrashReporter.get(KaHOAppController.this)
                    .setEmailAddresses("crash-reports@app.example")
                    .setEmailSubject("Android Crash Report")
                    .start();
            // Setting up the default language on app loading
            setOnLoadLanguage();
            // Builds the cookie-backed queue eagerly so every later addToRequestQueue call reuses
            // the same instance and cookie store.
            mRequestQueue=getRequestQueue();

            // Initializing database connectivity
            KaHODBHelper.getInstance();
        }
        catch(Exception e)
        {
            // The toast is the only visible sign that startup stopped part way; the remaining
            // steps are skipped.
            e.printStackTrace();
            KaHOUtility.showToast(KaHOAppController.this, R.string.internal_error);
        }

    }

    /**
     * Setting up the strict mode enable in android project
     */
    private void setUpMode() {
        try
        {
            // A builder with no detect or penalty options yields a VM policy with no checks
            // enabled, and setVmPolicy replaces any earlier policy with it.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /***
     * Add default event log entries
     */

    private void addDefaultEventLog()
    {
        try
        {
            // Each call appends two TeacherAttendance entries, one with Location true and one with
            // Location false; calling it twice adds four entries, since nothing checks for
            // duplicates.
            JSONObject eventLogOBJ = new JSONObject();
            eventLogOBJ.put("Type", "TeacherAttendance");
            eventLogOBJ.put("Teacher_Name",getLoggedInUserName());
            // Both entries take the current time separately, so their Time values can differ if
            // the clock ticks between calls.
            eventLogOBJ.put("Time", DateUtility.getCurrentDateTime(mContext));
            eventLogOBJ.put("Title", "Alex Sample updated teacher attendance");
            eventLogOBJ.put("Location",true);
            mEventLogArr.put(eventLogOBJ);

            JSONObject eventLogOBJEvn = new JSONObject();
            eventLogOBJEvn.put("Type", "TeacherAttendance");
            eventLogOBJEvn.put("Teacher_Name",getLoggedInUserName());
            eventLogOBJEvn.put("Time", DateUtility.getCurrentDateTime(mContext));
            eventLogOBJEvn.put("Title", " Jordan Sample updated teacher attendance");
            eventLogOBJEvn.put("Location",false);
            mEventLogArr.put(eventLogOBJEvn);

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Setting up image loading
     */
    private void setUpImageLoader() {
        try
        {
            // Initializing Image Loader
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true).cacheInMemory(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .displayer(new FadeInBitmapDisplayer(300)).build();

            // WeakMemoryCache lets the garbage collector reclaim cached bitmaps under memory
            // pressure; the disk cache limit is 100 * 1024 * 1024 = 104,857,600 bytes.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                    getApplicationContext())
                    .defaultDisplayImageOptions(defaultOptions)
                    .memoryCache(new WeakMemoryCache())
                    .diskCacheSize(100 * 1024 * 1024).build();

            // Later display calls through the shared Universal Image Loader instance depend on
            // this one-time init.
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }


    /***
     * Setting up the default language on app loading
     */

    public void setOnLoadLanguage()
    {
        try
        {
            // Key is the last login id plus "LANGUAGE", e.g. id "T7" gives "T7LANGUAGE"; it reads
            // the id straight from the USERDATA file, not from the per-user file that
            // getLanguage() uses.
            String shrefKey = getLastLoginUserCodeFromShref()+"LANGUAGE";
            String defaultlang = KaHOAppController.getLanguage(shrefKey);
            KaHOUtility.setLanguage(mApplicationContext, defaultlang);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /***
     * Default current session language
     */

    public static String getLanguage()
    {
        String language ="";
        try
        {
            // Reads from the shared SETTINGS file, where each user's entry is keyed by user code
            // plus "LANGUAGE"; with no logged-in user the code is empty and the key is just
            // "LANGUAGE".
            SharedPreferences mSHPref = mApplicationContext.getSharedPreferences("SETTINGS", Activity.MODE_PRIVATE);
            String shrefKey = getLoggedInUserCode()+"LANGUAGE";
            language = mSHPref.getString(shrefKey, "");

            // An empty value or the literal text "null" falls back to the English language string
            // resource.
            if (language.equals("") || language == null ||language.equals("null"))
            {
                language =mApplicationContext.getString(R.string.settings_lang_english);
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return language;
    }

    /**
     * Same lookup and English fallback as getLanguage(), but the caller supplies the full key.
     */
    public static String getLanguage(String shrefKey)
    {
        String language ="";
        try
        {
            SharedPreferences mSHPref = mApplicationContext.getSharedPreferences("SETTINGS", Activity.MODE_PRIVATE);
            language = mSHPref.getString(shrefKey, "");

            if (language.equals("") || language == null ||language.equals("null"))
            {
                language =mApplicationContext.getString(R.string.settings_lang_english);
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return language;
    }


    /***
     * Default current session sync mode
     */

    public static String getSyncMode()
    {
        String syncMode ="";
        try
        {
            SharedPreferences mSHPref = mApplicationContext.getSharedPreferences("SETTINGS", Activity.MODE_PRIVATE);
            // Key is user code plus "SYNC" in the SETTINGS file, e.g. "T7SYNC"; an empty or "null"
            // value becomes "ANYTIME".
            String key = getLoggedInUserCode()+"SYNC";
            syncMode = mSHPref.getString(key, "");

            if (syncMode.equals("") || syncMode == null ||syncMode.equals("null"))
            {
                syncMode ="ANYTIME";
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return syncMode;
    }

    /**
     * Returns the id saved under LastLoginId in the USERDATA file, or "" when none is saved or the
     * read fails.
     */
    public static String getLastLoginUserCodeFromShref()
    {
        String UserCode="";
        try
        {
            SharedPreferences LastLoginshPref = mApplicationContext.getSharedPreferences("USERDATA", Activity.MODE_PRIVATE);
            UserCode=LastLoginshPref.getString("LastLoginId", "");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return UserCode;
    }

    /**
     * Does not create the controller: it only records the given context for image loading and
     * returns the singleton, which is null before onCreate.
     */
    public static synchronized KaHOAppController getInstance(Context mCon)
    {
        mImageLoaderCon = mCon;
        return mKaHOAppControllerInstance;
    }

    public static synchronized KaHOAppController getInstance() {
        return mKaHOAppControllerInstance;
    }


    /**
     * Two-level lookup: USERDATA holds LastLoginId, and that user's own file is named USERDATA
     * plus the id, e.g. id "T7" opens "USERDATAT7". Returns null when no id is saved, which is why
     * every user getter checks for null first.
     */
    public static SharedPreferences getUserSharedPreference()
    {
        SharedPreferences pref=null;
        try
        {
            String shrefKey ="USERDATA";
            SharedPreferences LastLoginshPref = mApplicationContext.getSharedPreferences(shrefKey, Activity.MODE_PRIVATE);
            String mCurrentUserCode = LastLoginshPref.getString("LastLoginId", "");

            if (mCurrentUserCode.length() > 0)
            {
                shrefKey=shrefKey+mCurrentUserCode;
                pref = mApplicationContext.getSharedPreferences(shrefKey, Activity.MODE_PRIVATE);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return pref;
    }


    /**
     * UserInfoArr is stored as the text of a JSON array; with no logged-in user an empty array is
     * returned.
     */
    public static JSONArray getLoggedInUserInfo()
    {
        JSONArray UserInfoObjs= new JSONArray();
        if(getUserSharedPreference()!=null)
        {
            String strArr= getUserSharedPreference().getString("UserInfoArr", "");
            try
            {
                // An empty or malformed string makes the JSONArray constructor throw
                // JSONException, which is caught, so callers get the empty array rather than an
                // error.
                UserInfoObjs=new JSONArray(strArr);
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return UserInfoObjs;
    }

    /***
     * Getting taken session
     */

    public static String isTakenClass()
    {
        // optString yields "" when Section_AY_Code is absent, so a first object without the key
        // resets mTakenSAY to empty; with no first object the earlier value is returned.
        try
        {
            JSONArray userInfo = getLoggedInUserInfo();
            JSONObject obj = userInfo.optJSONObject(0);
            if(obj!=null)
            {
                mTakenSAY=obj.optString("Section_AY_Code");
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return mTakenSAY;
    }

    /**
     * Stores the first user-info object's Yr into mSelectedAY, which getCurrentAY then returns;
     * with no user info the earlier value stays.
     */
    public static String setCurrentAY()
    {
        try
        {
            JSONArray userInfo = getLoggedInUserInfo();
            JSONObject obj = userInfo.optJSONObject(0);
            if(obj!=null)
            {
                mSelectedAY=obj.optString("Yr");
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return mSelectedAY;
    }


    /**
     * Same source and key as isTakenClass, but local: it leaves mTakenSAY untouched and returns ""
     * when there is no user info.
     */
    public static String getLoggedInClassTeacherSAYCode()
    {
        String sayCode="";
        try
        {
            JSONArray userInfo = getLoggedInUserInfo();
            JSONObject obj = userInfo.optJSONObject(0);
            if(obj!=null)
            {
                sayCode=obj.optString("Section_AY_Code");
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return sayCode;
    }

    /**
     * Only the exact text "1" gives true; any other value, including a missing key, gives false;
     * with no user info the previous cached answer is returned.
     */
    public static boolean getHasTeachersUnderMe()
    {
        try
        {
            JSONArray userInfo = getLoggedInUserInfo();
            JSONObject obj = userInfo.optJSONObject(0);
            if(obj!=null)
            {
                String val =obj.optString("Has_Teachers_Under_Me");
                if (val.equals("1"))
                {
                    mHasUnderMe = true;
                }
                else
                {
                    mHasUnderMe = false;
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return mHasUnderMe;
    }

    public static String getCurrentAY()
    {
        return mSelectedAY;
    }




    /**
     * LoggedIn User Info
     * **/
    public static String getLoggedInUserCode() {
        // Reads UserCode from the per-user file; "" means nobody is logged in or the key was never
        // written.
        String userCode = "";
        try {
            if (getUserSharedPreference() != null) {
                userCode = getUserSharedPreference().getString("UserCode", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return userCode;
    }

    public static void setLoggedInUserPassword(String password)
    {

        try
        {
            // Goes through updateSharePrefData, so the password is stored only when a user is
            // logged in; otherwise the write is dropped.
            updateSharePrefData("UserPassword",password);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }




    public static String getLoggedInUserPassword()
    {
        String password="";
        try {
            if (getUserSharedPreference() != null)
            {
                password=getUserSharedPreference().getString("UserPassword", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return password;
    }

    public static String getLoggedInUserID()
    {
        String userID="";
        try {
            if (getUserSharedPreference() != null)
            {
                userID=getUserSharedPreference().getString("UserId", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userID;
    }

    public static String getLoggedInUserType() {
        String userType = "";
        try {
            if (getUserSharedPreference() != null)
                userType = getUserSharedPreference().getString("UserType", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return userType;
    }

    public static String getLoggedInUserManagementType()
    {
        String usermanagementType = "";
        try {
            if (getUserSharedPreference() != null)
            usermanagementType = getUserSharedPreference().getString("ManagementType", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return usermanagementType;
    }

    public static String getLoggedInUserManagementID()
    {
        String managementID = "";
        try {
            if (getUserSharedPreference() != null)
                managementID = getUserSharedPreference().getString("ManagementID", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return managementID;
    }

    public static String getLoggedInUserName() {
        String userName = "";
        try {
            if (getUserSharedPreference() != null)
                userName = getUserSharedPreference().getString("UserName", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return userName;
    }

    public static String getLoggedInUserSchoolCode() {
        String schoolCode = "";
        try {
            if (getUserSharedPreference() != null) {
                // The literal text "null" is stored by some writers and is normalized to "" here,
                // so callers see one empty value for both cases.
                if (getUserSharedPreference().getString("SchoolCode", "").equals("null")) {
                    schoolCode = "";
                } else {
                    schoolCode = getUserSharedPreference().getString("SchoolCode", "");
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return schoolCode;
    }


    public static String getLoggedInUserPhotoPath()
    {
        String photo="";
        try {
            if (getUserSharedPreference() != null)
                photo = getUserSharedPreference().getString("UserPhoto", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return photo;
    }

    public static void setLoggedInUserPhotoPath(String photo)
    {
        try
        {
            // Stored in the per-user file, so it is dropped when no user is logged in.
            updateSharePrefData("UserPhoto",photo);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }


    public static void setStudentInfo(JSONObject studentInfo)
    {
        // Keeps the given object as is; later reads pull fields from this same instance.
        mSelStudentData=studentInfo;
    }

    public static JSONObject getStudentInfo()
    {
        return mSelStudentData;
    }


    public static String getSelectedKidCode()
    {
        try {
            // Requires setStudentInfo to have been called first; when Student_Code is missing,
            // JSONException is caught and the previously read code is returned.
            mSelectedStudentCode=mSelStudentData.getString("Student_Code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mSelectedStudentCode;
    }

    public static String getSelectedKidName()
    {
        try {
            mSelectedStudentName=mSelStudentData.getString("Student_Name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mSelectedStudentName;
    }

    public static String getSelectedKidPhoto()
    {
        String photo="";
        try {
            // Unlike the code and name readers, a missing Photo key yields "" rather than an
            // earlier value.
            photo=mSelStudentData.getString("Photo");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return photo;
    }

    public static String getKidSectionAYCode()
    {
        try {
            // A missing Section_AY_Code leaves the previous value in mKidSAYCode and returns it.
            mKidSAYCode=mSelStudentData.getString("Section_AY_Code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mKidSAYCode;
    }

    public static void setSelectedStudentsModel(ArrayList<KaHOStudentModel> studentModels)
    {
        mSelectedStudents=studentModels;
    }

    public static ArrayList<KaHOStudentModel> getSelectedStudentsModel()
    {
        return mSelectedStudents;
    }



    public RequestQueue getRequestQueue()
    {
        // Built once and reused for the process; every request on this queue shares one cookie
        // store, so cookies set by earlier responses are sent on later requests.
        if (mRequestQueue == null)
        {
            DefaultHttpClient httpClient = getThreadSafeClient();
            // Create a local instance of cookie store
            CookieStore cookieStore = new BasicCookieStore();

            httpClient.setCookieStore(cookieStore);//Added for session

            HttpClientStack httpStack=new  HttpClientStack(httpClient);
            // Volley.newRequestQueue starts the queue's worker threads, which share the
            // thread-safe client.
            mRequestQueue = Volley.newRequestQueue(mContext,httpStack);
        }

        return mRequestQueue;
    }

    public static DefaultHttpClient getThreadSafeClient()
    {
        // The first client is only a source of default params and scheme registry; the returned
        // client wraps them in a ThreadSafeClientConnManager so several threads can use it at
        // once. Each call creates a new client.
        DefaultHttpClient client = new DefaultHttpClient();
        ClientConnectionManager  mgr = client.getConnectionManager();
        HttpParams params = client.getParams();
        client = new DefaultHttpClient(new ThreadSafeClientConnManager(params,mgr.getSchemeRegistry()), params);
        return client;
    }

    public static String getNetworkType()
    {
        return mNetworkType;
    }

    public static void setActivityTag(String sActivityTag) {
        mVolleyTag = sActivityTag;
    }


    public <T> void addToRequestQueue(Request<T> req) {
        // Every request carries the tag current at the moment it is queued, and response caching
        // is turned off for it.
        req.setTag(mVolleyTag);
        req.setShouldCache(false);
        getRequestQueue().add(req);
    }

    public RequestQueue getRequestQueueImage()
    {
        if (mRequestQueueImage == null) {
            // Built from the context saved by getInstance(Context), not from the application
            // context.
            mRequestQueueImage = Volley.newRequestQueue(mImageLoaderCon);
        }
        return mRequestQueueImage;
    }

    public  ImageLoader getImageLoader()
    {
        // Ensures the image queue exists before the ImageLoader is built on top of it.
        getRequestQueueImage();

        if (mImageLoader == null)
        {
            // Bitmap cache size is computed from the same saved context.
            mImageLoader = new ImageLoader(mRequestQueueImage, new LruBitmapCache(LruBitmapCache.getCacheSize(mImageLoaderCon)));
        }
        return mImageLoader;
    }


    /**
     * Always returns true, even when the school-session flag makes it skip the store; a null map
     * is recreated before the put.
     */
    public static boolean putCachedObject(String sKey, Object oData)
    {
        if(!mIsSchoolSessionSet)
        {
            if(cachedData!=null)
            {
                if(cachedData.containsKey(sKey))
                    cachedData.remove(sKey);
            }
            else
            {
                cachedData= new HashMap<String,Object>();
            }
            cachedData.put(sKey, oData);
        }
        return true;
    }

    /**
     * Returns null both for a missing key and while the school-session flag is set, so callers
     * cannot tell these cases apart.
     */
    public static Object getCachedObject(String sKey)
    {
        if(!mIsSchoolSessionSet)
        {
            if(cachedData.containsKey(sKey))
            {
                return cachedData.get(sKey);
            }
        }
        return null;
    }


    public Context getAppContext() {
        return getApplicationContext();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }


    public static String getScreenType(Context context)
    {
        // Computes and caches the screen type; the no-argument overload only returns this cached
        // value, which is null before onCreate.
        mScreenType=KaHOUtility.determineScreenSize(context);
        return mScreenType;
    }

    public static String getScreenType(){
        return mScreenType;
    }


    public static void setSeclectedClass(String sectionAYCode,String className,String Isme)
    {
        // Replaces the whole map on each call rather than updating the previous selection.
        mSelectedClass= new HashMap<>();
        mSelectedClass.put("SectionAYCode",sectionAYCode);
        mSelectedClass.put("ClassName",className);
        mSelectedClass.put("IsMyClass",Isme);
    }

    public static HashMap<String,String> getSelectedClass()
    {
        return mSelectedClass;
    }

    public static String getSelectedClassName()
    {
        String name="";
        // Returns "" when no class has been selected; otherwise the stored value, which is
        // whatever the caller passed.
        if(mSelectedClass!=null)
        {
            name=mSelectedClass.get("ClassName");
        }
        return name;
    }

    public static String getSelectedSAYCode()
    {
        String code="";
        if(mSelectedClass!=null)
        {
            code=mSelectedClass.get("SectionAYCode");
        }
        return code;
    }

    public static String getIsMyClass()
    {
        String IsMyClass="";
        if(mSelectedClass!=null)
        {
            IsMyClass=mSelectedClass.get("IsMyClass");
        }
        return IsMyClass;
    }

    public static void clearLocalCache()
    {
        try
        {
            // Deletes the external cache directory and clears the in-memory object cache; SQLite
            // data is left alone.
            deleteCache(mApplicationContext);
            if(cachedData!=null)
            {
                cachedData.clear();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }


    public static void clearAllCache()
    {
        try
        {
            // Clears the external cache, the SQLite transaction data and then the in-memory cache;
            // clearLocalCache deletes the cache directory a second time.
            deleteCache(mApplicationContext);
            KaHODBHelper.getInstance().clearSQLiteTransactionData();
            clearLocalCache();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public static String getUserCode() {

        String userCode = "";
        // A parent acts for the selected child, so the code comes from the selected student's
        // Student_Code; other user types get their own UserCode.
        if (getLoggedInUserType().equals("PARENT")) {
            userCode = getSelectedKidCode();
        } else {
            userCode = getLoggedInUserCode();
        }
        return userCode;
    }

    public static String getAppURL(Context context) {
        // Chosen by package name: prod and dev packages get their own addresses and debug flag,
        // and any other package keeps this default with mIsDebug unchanged.
        String appURL="http://backend.app.example/";
        String packageName=context.getPackageName();
        switch (packageName) {

            case "com.pelmevia.shravasti_prod":
                appURL="http://backend.app.example/";
                mIsDebug=false;
                break;

            case "com.pelmevia.shravasti_dev":
                appURL="http://192.168.0.72/";
                mIsDebug=true;
                break;

            default:
                break;

        }
        return appURL;
    }




    public static void setConfig(JSONObject config)
    {
        mConfigObj=config;
    }


    public static JSONObject getConfig()
    {

        try
        {
            // The fetch is asynchronous: this call returns the still-empty object at once, and the
            // callback fills mConfigObj later, so an early caller sees no config.
            if(mConfigObj==null || mConfigObj.length()==0)
            {
                HashMap<String, String> mParams = new HashMap<String, String >();
                KaHObCommon.getKaHObCommonInstance(mApplicationContext).getConfig(mParams, mApplicationContext, new KaHOViewInterface() {
                    /**
                     * Implementing method for View Response.
                     */
                    @Override
                    public void viewHandler(Object viewResponse)
                    {
                        JSONObject jObject = (JSONObject)viewResponse;

                        try
                        {
                            // Handling GET config response
                            String msg=jObject.getString("msg");
                            // Only a "Success" reply replaces the config, taking the first element
                            // of its GetConfig array; any other reply leaves it empty.
                            if(msg.equals("Success"))
                            {
                                JSONArray jArray=jObject.getJSONArray("GetConfig");
                                mConfigObj=(JSONObject) jArray.get(0);
                                setConfig(mConfigObj);
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return mConfigObj;
    }


    public static JSONObject getLPConfig()
    {

        JSONObject lpConfObj=new JSONObject();
        try
        {
            // Reads config.NamingConvention.NamingConvention; before the config has loaded,
            // getJSONObject throws JSONException, which is caught and an empty object is returned.
            lpConfObj=getConfig().getJSONObject("NamingConvention").getJSONObject("NamingConvention");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return lpConfObj;
    }


    public static void removeCachedObj(String obj)
    {
        try
        {
            // Deletes the stored row for this key; if the delete reports false or anything throws,
            // every cache is wiped, including all SQLite transaction data.
            boolean isDelete=KaHODBHelper.getInstance().deleteTransaction(obj);
            if(!isDelete)
            {
                clearAllCache();
            }
            if(cachedData.containsKey(obj))
            {
                cachedData.remove(obj);
            }
        }
        catch (Exception e)
        {
            clearAllCache();
            e.printStackTrace();
        }
    }

    public static void setUserDeviceID(String deviceID)
    {
        // Stored in the per-user file, so nothing is saved when no user is logged in.
        updateSharePrefData("DeviceID", deviceID);
    }


    public static String getUserDeviceID()
    {
        String deviceID="";
        SharedPreferences pref=getUserSharedPreference();
        deviceID=pref.getString("DeviceID","");
        return deviceID;
    }

    public static void updateSharePrefData(String key,String value)
    {
        try {
            // Writes into the logged-in user's file; with no user the preference is null, the
            // exception is caught and the value is dropped. apply() saves in the background.
            SharedPreferences pref= getUserSharedPreference();
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(key, value);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static boolean deleteCache(Context context) {

        boolean isDeleted=false;
        try
        {
            // Only the external cache directory is removed; any exception is swallowed and false
            // is returned.
            File dir = context.getExternalCacheDir();
            isDeleted=deleteDir(dir);

        }
        catch (Exception e)
        {
        }
        return isDeleted;
    }

    public static boolean deleteDir(File dir)
    {
        boolean isSuccess=false;
        try
        {
            // Depth-first delete: each child is removed before its parent directory. The first
            // child that fails stops the walk and returns false, leaving later children in place;
            // a null or missing path also gives false.
            if (dir!=null && dir.isDirectory())
            {
                String[] children = dir.list();
                for (int i = 0; i < children.length; i++)
                {
                    boolean success = deleteDir(new File(dir, children[i]));
                    if (!success) {
                        return false;
                    }
                }
                // The directory is now empty so it can be deleted
                isSuccess=dir.delete();
            }
            else if(dir!=null && dir.isFile())
            {
                isSuccess=dir.delete();
            }
            else
            {
                isSuccess=false;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return isSuccess;
    }

    public static void setOfflineMsgNumber(String mobilenumber)
    {
        try
        {
            // Stored in its own OFFLINEMSG file, independent of the logged-in user, so it survives
            // a change of user.
            SharedPreferences mSHPref = mApplicationContext.getSharedPreferences("OFFLINEMSG", Activity.MODE_PRIVATE);
            SharedPreferences.Editor mSHEdit = mSHPref.edit();
            mSHEdit.putString("Mobile_Num", mobilenumber);
            mSHEdit.apply();
            mSHEdit.commit();

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public static String getofflinesendnumber()
    {
        // Returns "" when no number was saved.
        SharedPreferences mSHPref = mApplicationContext.getSharedPreferences("OFFLINEMSG", Activity.MODE_PRIVATE);
        String mobilenumber = mSHPref.getString("Mobile_Num", "");
        return  mobilenumber;

    }

    public static void insertTransData(String USER_KEY,String dataStr)
    {
        try
        {

            // Doubles single quotes so the text stays inside the SQL literal, e.g. it's becomes
            // it''s.
            dataStr=dataStr.replace("'","''");
            // Escape quotes in the key so it stays inside the SQL literal
            String safeKey = USER_KEY == null ? null : USER_KEY.replace("'", "''");
            // Delete then insert gives replace semantics: at most one row per User_Key is kept by
            // this method.
            String SQL = "DELETE FROM tTransaction WHERE User_Key = '"+safeKey+"'";
            KaHODBHelper.getInstance().executeTransactionDataQuery(SQL);

            SQL = "INSERT INTO tTransaction(User_Key,User_Object)values('"+safeKey+"','"+dataStr+"')";
            KaHODBHelper.getInstance().executeTransactionDataQuery(SQL);
            KaHOUtility.writeDebug("ddta","das");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void sendOfflinePostData(String module,String url,HashMap hmap,Context context)
    {
        JSONObject jObject=new JSONObject();
        JSONObject jsonObject;
        try
        {
            // Adds School_Code into the caller's map itself, so the caller sees the added key
            // afterwards.
            hmap.put("School_Code", KaHOAppController.getLoggedInUserSchoolCode());
            jsonObject=KaHOUtility.hashmapToJSONObject(hmap);

            // Wraps the parameters in an envelope with the sender's identity, module name and
            // target URL before it goes out by SMS.
            jObject.put("User_Code", KaHOAppController.getLoggedInUserCode());
            jObject.put("User_Name", KaHOAppController.getLoggedInUserName());
            jObject.put("User_Type", KaHOAppController.getLoggedInUserType());
            jObject.put("School_Code", KaHOAppController.getLoggedInUserSchoolCode());
            jObject.put("Module", module);
            jObject.put("Params", jsonObject);
            jObject.put("URL",url);
            KaHOUtility.smsSendMessage(jObject,context);
            // What went out offline is listed in the event log, which refreshes on "EVENTLOG".
            mEventLogArr.put(jObject);
            // LocalBroadcastManager delivers the EVENTLOG intent only to receivers inside this
            // process.
            android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(new android.content.Intent("EVENTLOG"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
