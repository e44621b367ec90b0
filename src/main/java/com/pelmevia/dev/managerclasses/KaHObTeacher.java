/*
 * Sends teacher-side requests to the server: weekly and single tasks, task classes and other
 * tasks, lesson-plan and free-period data, points, the teacher list, the profile, the diary and
 * its comments, and input counts. Each request method first stores the caller's context in
 * curContext, then calls callWS with an endpoint URL, the caller's parameters and a label of
 * "GET", "CREATE" or "UPDATE". Its callback casts the response to JSONObject and passes it to the
 * caller's KaHOViewInterface. Only getTeacherList and getTeacherProfile check the cache first,
 * storing their key in the shared mMemoryKeys; all other methods call callWS directly.
 */
package com.pelmevia.dev.managerclasses;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.interfaces.KaHOInterface;
import com.pelmevia.dev.interfaces.KaHOViewInterface;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class KaHObTeacher extends KaHOBManager {

    /**
     * Shared instance, created on first use by getKaHObTeacherInstance; public and non-final, so
     * other code may read or replace it.
     */
    public static KaHObTeacher mBTeacher;
    /**
     * Each endpoint is joined to Const.KaHO_URL; the static final URLs and the per-instance ones
     * below are used the same way by callWS.
     */
    private static final String mGetTeacherUpdatesForToday = Const.KaHO_URL + "teacher/GetDashboardNotifications";
    private static final String mTeacherTaskForWeekURL = Const.KaHO_URL + "teacher/GetTeacherTaskForWeek";
    private String mPostUpdateTaskURL = Const.KaHO_URL + "teacher/UpdateTeacherTask";
    private String mGetTeacherTaskURL = Const.KaHO_URL + "teacher/GetTeacherTask";
    private String mGetClassForTaskURL = Const.KaHO_URL + "teacher/GetClassForTask";
    private String mGetTopicsURL = Const.KaHO_URL + "teacher/GetTeacherOtherTask";
    private String mGetMediaURL = Const.KaHO_URL + "teacher/GetMediaForLessonPlan";
    private String mGetFreePeriodDetailURL = Const.KaHO_URL + "teacher/GetFreePeriodDetail";
    private String mGetFreePeriodsURL = Const.KaHO_URL + "teacher/GetFreePeriods";
    private String mAddFreePeriodDetail = Const.KaHO_URL + "teacher/AddFreePeriodDetail";
    /**
     * Monthly and average points endpoints, read by getTeacherPointsForMonth and getAveragePoint
     * respectively.
     */
    private static final String mTeacherPointsForMonthUrl = Const.KaHO_URL + "teacher/KaHOPointsGet";
    private static final String mTeacherAveragePointsUrl = Const.KaHO_URL + "teacher/GetAvgKaHOPoints";

    private static final String mTeacherListUrl = Const.KaHO_URL + "teacher/GetTeachersList";

    private static final String mUserProfileURL = Const.KaHO_URL + "teacher/GetTeacherProfile";
    private static final String mUpdateTeacherProfileURL = Const.KaHO_URL + "teacher/updateTeacherProfile";

    /**
     * Diary endpoints: getTeachersDairy reads the diary, postDiaryComments adds a comment and
     * getDiaryComments reads comments back.
     */
    private static final String mGetTeachersDairyUrl = Const.KaHO_URL + "teacher/getTeacherDairy";
    private static final String mAddDairyCommentsURL = Const.KaHO_URL + "teacher/addTeacherTaskComment";
    private static final String mGetDairyCommentsURL = Const.KaHO_URL + "teacher/GetComments";

    private static final String mGetTodayPontsURL = Const.KaHO_URL + "teacher/GetKaHOPointsForToday";
    private static final String mGetMyInputsCountURL = Const.KaHO_URL + "teacher/GetMyInputCount";


    public ContentResolver mContentResolver;
    public ContentValues mContentValues = new ContentValues();

    /**
     * Holds the logged-in user code read by getTeacherProfile when it builds its cache key; no
     * other method sets it.
     */
    private String mUserCode;

    /**
     * Last cache key built, overwritten by each call to getTeacherList or getTeacherProfile.
     */
    public String mMemoryKeys;
    /**
     * Set to the serviceName argument by getTeacherTaskForWeek, getNotificationListForToday and
     * getTeacherProfile, each call replacing the previous value.
     */
    public String mJsonRespKey;

    /**
     * Public, so code may build separate instances besides the shared one returned by
     * getKaHObTeacherInstance.
     */
    public  KaHObTeacher(Context applicationContext)
    {
        curContext = applicationContext;
    }

    /**
     * Creates the instance on the first call only; later calls return it unchanged and do not
     * store their context argument.
     */
    public static KaHObTeacher getKaHObTeacherInstance(Context applicationContext) {

        if (mBTeacher == null) {
            mBTeacher = new KaHObTeacher(applicationContext);
        }

        return mBTeacher;
    }

    /**
     * The whole handler body sits in a try, so a response that is not a JSONObject is printed and
     * the view is not called.
     */
    public void getTeacherTaskForWeek(HashMap passedVal, final String serviceName, Context currentContext, KaHOViewInterface kahoViewInterface)
    {
        curContext = currentContext;
        mJsonRespKey = serviceName;

        final KaHOViewInterface mKaHOViewInterfaces = kahoViewInterface;

        this.callWS(Method_POST, mTeacherTaskForWeekURL, passedVal, "GET", new KaHOInterface() {
            @Override
            public void responseHandler(Object response) {
                try {

                    // Logs the raw response before the cast, so a response that then fails the
                    // cast is still recorded in the debug output.
                    KaHOUtility.writeDebug(mTeacherTaskForWeekURL, response.toString());

                    JSONObject jsonResponse = (JSONObject) response;
                    mKaHOViewInterfaces.viewHandler(jsonResponse);
                }
                catch (Exception exp)
                {
                    exp.printStackTrace();
                }
            }
        });

    }

    /**
     * No try here, so a result that is not a JSONObject throws out of responseHandler instead of
     * being printed.
     */
    public void getTeacherPointsForMonth(HashMap passedValues,final String jsonRespKey, Context currentContext, KaHOViewInterface kahoViewInterface)
    {
        final KaHOViewInterface mKaHOViewInterfaces = kahoViewInterface;
        curContext = currentContext;
        callWS(Method_POST, mTeacherPointsForMonthUrl, passedValues, "GET", new KaHOInterface() {
            @Override
            public void responseHandler(Object resultObj) {
                JSONObject jsonObj = (JSONObject) resultObj;
                mKaHOViewInterfaces.viewHandler(jsonObj);
            }
        });
    }

    /**
     * Sends Method_GET, as getTeacherProfile does, where the other methods send Method_POST.
     * Failures are only printed and never reach the view.
     */
    public void getNotificationListForToday(HashMap passedValues, final String serviceName, Context currentContext, KaHOViewInterface kahoViewInterface)
    {
        // serviceName is kept in mJsonRespKey; the handler below forwards the response without
        // reading it.
        curContext = currentContext;
        mJsonRespKey = serviceName;

        final KaHOViewInterface mKaHOViewInterfaces = kahoViewInterface;
        this.callWS(Method_GET, mGetTeacherUpdatesForToday, passedValues, "GET", new KaHOInterface() {
            @Override
            public void responseHandler(Object response) {
                try {
                    JSONObject jsonResponse = (JSONObject) response;
                    mKaHOViewInterfaces.viewHandler(jsonResponse);
                }
                catch (Exception exp)
                {
                    exp.printStackTrace();
                }
            }
        });
    }

    /**
     * Same request shape as getTeacherTask but without the debug log of the response.
     */
    public void getClassForTeacherTask(HashMap passedValues,final String jsonRespKey, Context currentContext, KaHOViewInterface kahoViewInterface)
    {
        curContext = currentContext;
        final KaHOViewInterface mKaHOViewInterfaces = kahoViewInterface;

        this.callWS(Method_POST, mGetClassForTaskURL, passedValues, "GET", new KaHOInterface() {
            @Override
            public void responseHandler(Object resultObj) {
                JSONObject teacherTaskObject = (JSONObject) resultObj;
                mKaHOViewInterfaces.viewHandler(teacherTaskObject);
            }
        });
    }

    public void getTeacherTask(HashMap passedValues,final String jsonRespKey, Context currentContext, KaHOViewInterface kahoViewInterface)
    {
        curContext = currentContext;
        final KaHOViewInterface mKaHOViewInterfaces = kahoViewInterface;

        // Task reads use Method_POST with the "GET" label; the write methods further down keep
        // Method_POST and change only the label.
        this.callWS(Method_POST, mGetTeacherTaskURL, passedValues, "GET", new KaHOInterface() {
            @Override
            public void responseHandler(Object resultObj) {

                KaHOUtility.writeDebug(mGetTeacherTaskURL, resultObj.toString());
                JSONObject teacherTaskObject = (JSONObject) resultObj;
                mKaHOViewInterfaces.viewHandler(teacherTaskObject);
            }
        });
    }

    public void getTopics(HashMap passedValues,final String jsonRespKey, Context currentContext, KaHOViewInterface kahoViewInterface)
    {
        curContext = currentContext;
        final KaHOViewInterface mKaHOViewInterfaces = kahoViewInterface;
        this.callWS(Method_POST, mGetTopicsURL, passedValues, "GET", new KaHOInterface() {
            @Override
            public void responseHandler(Object resultObj) {

                KaHOUtility.writeDebug(mGetTopicsURL, resultObj.toString());
                JSONObject topicObject = (JSONObject) resultObj;
                mKaHOViewInterfaces.viewHandler(topicObject);
            }
        });
    }

    /**
     * Write request for a task, labelled "CREATE" though the endpoint updates; the response is
     * forwarded unchecked, so the view must read any success or failure fields itself.
     */
    public void UpdateTeacherTask(HashMap paramsToPost,final String jsonRespKey, Context currentContext, KaHOViewInterface kahoViewInterface) {
        curContext = currentContext;
        final KaHOViewInterface mKaHOViewInterfaces = kahoViewInterface;
        this.callWS(Method_POST, mPostUpdateTaskURL, paramsToPost, "CREATE", new KaHOInterface() {
            @Override
            public void responseHandler(Object resultObj) {
                KaHOUtility.writeDebug(mPostUpdateTaskURL, resultObj.toString());
                JSONObject updateObject = (JSONObject) resultObj;
                mKaHOViewInterfaces.viewHandler(updateObject);
            }
        });
    }

    /**
     * Read request for the list of free periods; getFreePeriodDetail below reads the detail of
     * one, and postFreePeriodDetail adds one.
     */
    public void getFreePeriods(HashMap passedValues,final String jsonRespKey, Context currentContext, KaHOViewInterface kahoViewInterface)
    {
        curContext = currentContext;
        final KaHOViewInterface mKaHOViewInterfaces = kahoViewInterface;
        this.callWS(Method_POST, mGetFreePeriodsURL, passedValues, "GET", new KaHOInterface() {
            @Override
            public void responseHandler(Object resultObj) {

                KaHOUtility.writeDebug(mGetFreePeriodsURL, resultObj.toString());
                JSONObject updateObject = (JSONObject) resultObj;
                mKaHOViewInterfaces.viewHandler(updateObject);
            }
        });
    }

    public void getFreePeriodDetail(HashMap passedValues,final String jsonRespKey, Context currentContext, KaHOViewInterface kahoViewInterface)
    {
        curContext = currentContext;
        final KaHOViewInterface mKaHOViewInterfaces = kahoViewInterface;
        this.callWS(Method_POST, mGetFreePeriodDetailURL, passedValues, "GET", new KaHOInterface() {
            @Override
            public void responseHandler(Object resultObj) {

                KaHOUtility.writeDebug(mGetFreePeriodDetailURL, resultObj.toString());
                JSONObject updateObject = (JSONObject) resultObj;
                mKaHOViewInterfaces.viewHandler(updateObject);
            }
        });
    }

    /**
     * Write request labelled "CREATE"; no cache entry is touched, so results cached by other
     * methods stay as they were.
     */
    public void postFreePeriodDetail(HashMap passedValues,final String jsonRespKey, Context currentContext, KaHOViewInterface kahoViewInterface)
    {
        curContext = currentContext;
        final KaHOViewInterface mKaHOViewInterfaces = kahoViewInterface;
        this.callWS(Method_POST, mAddFreePeriodDetail, passedValues, "CREATE", new KaHOInterface() {
            @Override
            public void responseHandler(Object resultObj) {

                KaHOUtility.writeDebug(mAddFreePeriodDetail, resultObj.toString());
                JSONObject updateObject = (JSONObject) resultObj;
                mKaHOViewInterfaces.viewHandler(updateObject);
            }
        });
    }

    /**
     * Reads the average points; the response is logged first and then passed on without a try, as
     * in getTeacherPointsForMonth.
     */
    public void getAveragePoint(HashMap passedValues,final String jsonRespKey, Context currentContext, KaHOViewInterface kahoViewInterface)
    {
        final KaHOViewInterface mKaHOViewInterfaces = kahoViewInterface;
        curContext = currentContext;
        this.callWS(Method_POST, mTeacherAveragePointsUrl, passedValues, "GET", new KaHOInterface() {
            @Override
            public void responseHandler(Object resultObj) {

                KaHOUtility.writeDebug(mTeacherAveragePointsUrl, resultObj.toString());
                JSONObject jsonObj = (JSONObject) resultObj;
                mKaHOViewInterfaces.viewHandler(jsonObj);
            }
        });
    }

    /**
     * Cache-first read: a hit passes the stored object, which may not be a JSONObject, straight to
     * the view, and callWS is skipped.
     */
    public void getTeacherList(HashMap passedValues, final String serviceName, final Context currentContext, KaHOViewInterface kahoViewInterface)
    {
        final KaHOViewInterface mKaHOViewInterfaces = kahoViewInterface;
        curContext = currentContext;
        // Key built from the list URL, the logged-in user code and passedValues, so for example
        // the same filter under another user misses the cache.
        mMemoryKeys = KaHOUtility.getCacheKey(mTeacherListUrl, KaHOAppController.getLoggedInUserCode(), passedValues);
        // Passes true as the first argument, like the methods of KaHObSubject, while
        // getTeacherProfile passes false.
        Object StaffObject = getFromCache(true, mMemoryKeys);
        if (StaffObject != null) {
            mKaHOViewInterfaces.viewHandler(StaffObject);
        } else {
            callWS(Method_POST, mTeacherListUrl, passedValues, "GET", new KaHOInterface() {
                @Override
                public void responseHandler(Object resultObj) {
                    KaHOUtility.writeDebug(mTeacherListUrl, resultObj.toString());
                    try {
                        // This local shadows the outer StaffObject; it holds the fresh response,
                        // not the cache result, which was null on this path.
                        JSONObject StaffObject = (JSONObject) resultObj;
                        mKaHOViewInterfaces.viewHandler(StaffObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    /**
     * Looks up the cache before any request. Only a miss calls the service, with Method_GET.
     */
    public void getTeacherProfile(HashMap passparams, final String serviceName, Context currentContext,KaHOViewInterface kahoViewInterface) {

        curContext = currentContext;
        mJsonRespKey = serviceName;
        final KaHOViewInterface mKaHOViewInterfaces = kahoViewInterface;
        // Stored in mUserCode as well as used for the key, so the field always holds the user code
        // of the last profile lookup.
        mUserCode = KaHOAppController.getLoggedInUserCode();
        mMemoryKeys = KaHOUtility.getCacheKey(mUserProfileURL, mUserCode, passparams);

        // Passes false as the first argument, unlike the true used by getTeacherList and by
        // KaHObSubject.
        Object teacherProfileObj = getFromCache(false, mMemoryKeys);

        if ( teacherProfileObj != null) {
            mKaHOViewInterfaces.viewHandler(teacherProfileObj);
        } else {
            String mUrl = mUserProfileURL;
            // Logging happens only when Const.__DEBUG is set; the request goes out either way.
            if (Const.__DEBUG)
                Log.d("Before calling WS :", mUrl);
            callWS(Method_GET, mUrl, passparams, "GET", new KaHOInterface() {
                @Override
                public void responseHandler(Object resultObj) {

                    try{
                        JSONObject jsonObject= (JSONObject) resultObj;
                        mKaHOViewInterfaces.viewHandler(jsonObject);
                        }catch(Exception e)
                        {
                        // A failed cast is logged only under Const.__DEBUG, so in other builds the
                        // failure is silent and the view is never called.
                        if (Const.__DEBUG)
                            Log.d("Webservice Exception :", e.getMessage());
                       }
                }
            });
        }
    }

    /**
     * Sends the profile update with Method_POST and the "UPDATE" label; it does not touch the
     * entry getTeacherProfile cached, so a later profile read may still return the cached object.
     */
    public void updateTeacherProfile(HashMap passparams, Context currentContext,KaHOViewInterface kahoViewInterface)
    {
        curContext = currentContext;
        final KaHOViewInterface mKaHOViewInterfaces = kahoViewInterface;

        String mUrl = mUpdateTeacherProfileURL;

        callWS(Method_POST, mUrl, passparams, "UPDATE", new KaHOInterface() {
            @Override
            public void responseHandler(Object resultObj) {
                try {
                    JSONObject jsonObject = (JSONObject) resultObj;
                    mKaHOViewInterfaces.viewHandler(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads the diary with the "GET" label; a response that fails the cast is printed and never
     * reaches the view.
     */
    public void getTeachersDairy(HashMap passparams, Context currentContext,KaHOViewInterface kahoViewInterface)
    {
        curContext = currentContext;
        final KaHOViewInterface mKaHOViewInterfaces = kahoViewInterface;

        String mUrl = mGetTeachersDairyUrl;
        callWS(Method_POST, mUrl, passparams, "GET", new KaHOInterface() {
            @Override
            public void responseHandler(Object resultObj) {
                try {
                    JSONObject jsonObject = (JSONObject) resultObj;
                    mKaHOViewInterfaces.viewHandler(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Adds a diary comment with the "CREATE" label; in debug builds it logs the URL before sending
     * and the raw response on return.
     */
    public void postDiaryComments(HashMap passparams, Context currentContext,KaHOViewInterface kahoViewInterface)
    {
        curContext = currentContext;
        final KaHOViewInterface mKaHOViewInterfaces = kahoViewInterface;

        String url = mAddDairyCommentsURL;
        if (Const.__DEBUG)
            Log.d("Before Calling ws: ", url);
            // Runs whatever the value of Const.__DEBUG: the unbraced if above covers only the
            // Log.d call, despite this line's indentation.
            callWS(Method_POST, url, passparams, "CREATE", new KaHOInterface() {
                @Override
                public void responseHandler(Object resultObj) {
                    if (Const.__DEBUG)
                        Log.d("Comp Response: ", resultObj.toString());
                    try {
                        JSONObject jsonObject = (JSONObject) resultObj;
                        mKaHOViewInterfaces.viewHandler(jsonObject);
                    } catch (Exception e) {
                        // Under Const.__DEBUG the exception message is logged; otherwise a failed
                        // cast passes silently and the view gets no callback.
                        if (Const.__DEBUG)
                            Log.d("Exception: ", e.getMessage());
                    }
                }
            });
    }

    /**
     * Reads diary comments; same request and failure handling as getTeachersDairy, against the
     * comments endpoint.
     */
    public void getDiaryComments(HashMap passparams, Context currentContext,KaHOViewInterface kahoViewInterface)
    {
        curContext = currentContext;
        final KaHOViewInterface mKaHOViewInterfaces = kahoViewInterface;

        String mUrl = mGetDairyCommentsURL;
        callWS(Method_POST, mUrl, passparams, "GET", new KaHOInterface() {
            @Override
            public void responseHandler(Object resultObj) {
                try {
                    JSONObject jsonObject = (JSONObject) resultObj;
                    mKaHOViewInterfaces.viewHandler(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads the points for today with the "GET" label; a failure is printed and the view gets no
     * callback.
     */
    public void getTodaysKaHOPoints(HashMap passparams, Context currentContext,KaHOViewInterface kahoViewInterface)
    {
        curContext = currentContext;
        final KaHOViewInterface mKaHOViewInterfaces = kahoViewInterface;

        String mUrl = mGetTodayPontsURL;
        callWS(Method_POST, mUrl, passparams, "GET", new KaHOInterface() {
            @Override
            public void responseHandler(Object resultObj) {
                try {
                    JSONObject jsonObject = (JSONObject) resultObj;
                    mKaHOViewInterfaces.viewHandler(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Reads the input count with the same request and failure handling as getTodaysKaHOPoints,
     * against mGetMyInputsCountURL.
     */
    public void getMyInputsCount(HashMap passparams, Context currentContext,KaHOViewInterface kahoViewInterface)
    {
        curContext = currentContext;
        final KaHOViewInterface mKaHOViewInterfaces = kahoViewInterface;

        String mUrl = mGetMyInputsCountURL;
        callWS(Method_POST, mUrl, passparams, "GET", new KaHOInterface() {
            @Override
            public void responseHandler(Object resultObj) {
                try {
                    JSONObject jsonObject = (JSONObject) resultObj;
                    mKaHOViewInterfaces.viewHandler(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }


}
