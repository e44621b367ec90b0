/*
 * Fetches teacher and class timetables and saves timetable edits through the inherited callWS,
 * answering both reads from the cache when a cached object exists. The caller's view interface is
 * kept in the shared field mViewInterface rather than captured in each handler. Handlers read that
 * field when the response arrives, so each response is delivered to whichever view was stored
 * last. A successful update removes the cached teacher timetable entry.
 */
package com.pelmevia.dev.managerclasses;

import android.content.Context;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.interfaces.KaHOInterface;
import com.pelmevia.dev.interfaces.KaHOViewInterface;

import java.util.HashMap;

import org.json.JSONObject;

public class KaHObTimetable extends KaHOBManager {

    private String mMemoryKey;
    /**
     * Read by the response handlers at delivery time, not copied per request.
     */
    KaHOViewInterface mViewInterface;

    private static final String mTeacherTimetableUrl = Const.KaHO_URL + "timetable/GetTeacherTimeTable";
    private static final String mClassTimetableUrl = Const.KaHO_URL + "timetable/getTimeTable";
    private static final String mUpdateTimetableUrl = Const.KaHO_URL + "timetable/addOrUpdateTeacherTimeTable";


    /*Deed: Get Teacher Timetable
   */
    public void getTeacherTimetable(HashMap httpParameters, String jsonKey, Context context, final KaHOViewInterface kaHOViewInterface) {
        mViewInterface = kaHOViewInterface;
        curContext = context;
        // The key uses only the URL and the logged-in user code, not httpParameters, so every
        // parameter set shares one cached teacher timetable; updateTimetable rebuilds this same
        // key to evict it.
        mMemoryKey = KaHOUtility.getCacheKey(mTeacherTimetableUrl, KaHOAppController.getLoggedInUserCode());

        Object cachedObject = getFromCache(true, mMemoryKey);
        if (cachedObject != null) {
            mViewInterface.viewHandler(cachedObject);
        } else {
            // Teacher timetable reads send Method_GET while class timetable reads below send
            // Method_POST; both use the "GET" label.
            callWS(Method_GET, mTeacherTimetableUrl, httpParameters, "GET", new KaHOInterface() {
                @Override
                public void responseHandler(Object response) {
                    try {
                        KaHOUtility.writeDebug(mTeacherTimetableUrl, response.toString());
                        JSONObject jsonObject = (JSONObject) response;
                        mViewInterface.viewHandler(jsonObject);
                    } catch (Exception e) {
                        KaHOUtility.hideProgressDialog();
                        KaHOUtility.writeDebug(mTeacherTimetableUrl, e.getMessage());
                    }
                }
            });
        }
    }

    /*Deed: Get Class Timetable
   */
    public void getTimetable(HashMap httpParameters, Context context, final KaHOViewInterface kaHOViewInterface) {
        mViewInterface = kaHOViewInterface;
        curContext = context;

        // Unlike the teacher key, this one also includes httpParameters, so each parameter map has
        // its own cached entry.
        mMemoryKey = KaHOUtility.getCacheKey(mClassTimetableUrl, KaHOAppController.getLoggedInUserCode(), httpParameters);

        Object cachedObject = getFromCache(true, mMemoryKey);

        if (cachedObject != null) {
            mViewInterface.viewHandler(cachedObject);
        } else {
            callWS(Method_POST, mClassTimetableUrl, httpParameters, "GET", new KaHOInterface() {
                @Override
                public void responseHandler(Object response) {
                    String msg, code;

                    try {
                        JSONObject jsonObject = (JSONObject)response;
                        // A missing "msg" or "code" throws into the catch, which logs it. The view
                        // is not called.
                        msg = jsonObject.getString("msg");
                        code = jsonObject.getString("code");

                        mViewInterface.viewHandler(jsonObject);
                    } catch (Exception e) {
                        KaHOUtility.hideProgressDialog();
                        KaHOUtility.writeDebug(mClassTimetableUrl, e.getMessage());
                    }
                }
            });
        }
    }

    /*Deed:Update Teacher Timetable
    */
    public void updateTimetable(HashMap httpParams, Context context, final KaHOViewInterface kaHOViewInterface) {
        mViewInterface = kaHOViewInterface;
        curContext = context;

        callWS(Method_POST, mUpdateTimetableUrl, httpParams, "UPDATE", new KaHOInterface() {
            @Override
            public void responseHandler(Object response) {
                try {
                    JSONObject jsonObject = (JSONObject) response;
                    // Only an exact "Success" msg evicts the cache, though any other value still
                    // reaches the view. A missing msg throws into the catch, which hides the
                    // dialog without calling the view.
                    if(jsonObject.getString("msg").equals("Success")) {
                        // Built from the same two inputs as in getTeacherTimetable so it names the
                        // same entry; class timetable entries keyed with parameters stay in place.
                        mMemoryKey = KaHOUtility.getCacheKey(mTeacherTimetableUrl, KaHOAppController.getLoggedInUserCode());
                        KaHOAppController.removeCachedObj(mMemoryKey);
                    }
                    mViewInterface.viewHandler(jsonObject);
                } catch (Exception e) {
                    KaHOUtility.hideProgressDialog();
                }
            }
        });
    }
}
