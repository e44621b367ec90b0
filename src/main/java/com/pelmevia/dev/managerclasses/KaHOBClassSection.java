/*
 * A singleton manager that fetches class lists and class-section lists for the logged-in user
 * through the cache-then-network path inherited from KaHOBManager. Each request method builds a
 * cache key from its URL, the user code and the params, then asks getFromCache, which checks
 * memory and then SQLite. On a hit, the cached object goes straight to the view callback. On a
 * miss, it calls callWS with WSType "GET", logs the response and passes it to the view callback as
 * a JSONObject. Each call overwrites the shared curContext and mMemoryKeys fields, so the
 * singleton always holds the context from the most recent call.
 */
package com.pelmevia.dev.managerclasses;

import android.content.ContentResolver;
import android.content.Context;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.interfaces.KaHOInterface;
import com.pelmevia.dev.interfaces.KaHOViewInterface;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class KaHOBClassSection extends KaHOBManager {
    /**
     * Created once by getKaHObClass and reused for every later call.
     */
    public static KaHOBClassSection mBClassSection;
    private final String mGetClassSectionListByTeacherURL = Const.KaHO_URL + "classdetails/classSectionListByUser";
    private final String mGetAllClassSectionListURL = Const.KaHO_URL + "classdetails/GetClassSectionList";
    private final String mGetAllClassListURL = Const.KaHO_URL + "classdetails/GetClassList";
    public ContentResolver mContentResolver;

    private String mMemoryKeys;
    /**
     * Private, so instances come only from getKaHObClass.
     */
    private KaHOBClassSection(Context context) {
        curContext = context;
    }

    public static KaHOBClassSection getKaHObClass(Context context) {

        // The context argument is used only when the instance is first created; later calls return
        // the existing instance unchanged.
        if (mBClassSection == null) {
            mBClassSection = new KaHOBClassSection(context);
        }
        return mBClassSection;
    }

    public void getClassSectionListByUser(HashMap params, String jsonkey, Context context, KaHOViewInterface kaHOViewInterface) {

        curContext = context;
        // callWS builds its key with the same helper from the same URL, user code and params, so
        // the response it stores can be found again under this key.
        mMemoryKeys = KaHOUtility.getCacheKey(mGetClassSectionListByTeacherURL, KaHOAppController.getLoggedInUserCode(), params);

        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        // getFromCache returns null whenever a school session is set, so those calls always go to
        // the network or the offline path.
        Object getMemoryClassSectionList = getFromCache(true, mMemoryKeys);
        if (getMemoryClassSectionList != null) {
            mKaHOViewInterfaces.viewHandler(getMemoryClassSectionList);
        } else {
            // Sent with Method_POST but WSType "GET"; the "GET" WSType is what makes callWS serve
            // stored data when offline instead of queuing the request.
            callWS(Method_POST, mGetClassSectionListByTeacherURL, params, "GET", new KaHOInterface() {
                @Override
                public void responseHandler(Object response) {
                    KaHOUtility.writeDebug(mGetClassSectionListByTeacherURL, response.toString());
                    // The cast expects a JSONObject; offline, callWS passes either
                    // getTransactionData's JSONObject or whatever addResponseErrorObject returns.
                    JSONObject jsonObject = (JSONObject) response;
                    try {
                        // Reading msg and code throws if either is missing; such responses are
                        // still passed to viewHandler after the catch block.
                        String msg = jsonObject.getString("msg");
                        String sucCode = jsonObject.getString("code");
                    } catch (JSONException jsonExp) {
                        KaHOUtility.writeDebug(mGetClassSectionListByTeacherURL + " jsonExp", jsonExp.toString());
                    }
                    mKaHOViewInterfaces.viewHandler(jsonObject);
                }
            });
        }
    }
    public void getAllClassSectionList(HashMap params, String jsonkey, Context context, KaHOViewInterface kaHOViewInterface) {

        curContext = context;
        // Same key scheme as the other methods, but with the GetClassSectionList endpoint, so its
        // entries never collide with those of the other two lists.
        mMemoryKeys = KaHOUtility.getCacheKey(mGetAllClassSectionListURL, KaHOAppController.getLoggedInUserCode(), params);

        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        Object getMemoryClassList = getFromCache(true, mMemoryKeys);
        if (getMemoryClassList != null) {
            mKaHOViewInterfaces.viewHandler(getMemoryClassList);
        } else {
            // Unlike the other two methods, this one sends Method_GET; all three pass "GET" as
            // WSType.
            callWS(Method_GET, mGetAllClassSectionListURL, params, "GET", new KaHOInterface() {
                @Override
                public void responseHandler(Object response) {
                    KaHOUtility.writeDebug(mGetAllClassSectionListURL, response.toString());
                    JSONObject jsonObject = (JSONObject) response;
                    // msg and code are read only so that a missing field gets logged; their values
                    // aren't used afterwards.
                    try {
                        String msg = jsonObject.getString("msg");
                        String sucCode = jsonObject.getString("code");
                    } catch (JSONException jsonExp) {
                        KaHOUtility.writeDebug(mGetAllClassSectionListURL + " jsonExp", jsonExp.toString());
                    }
                    mKaHOViewInterfaces.viewHandler(jsonObject);
                }
            });
        }
    }

    public void getAllClassList(HashMap params, String jsonkey, Context context, KaHOViewInterface kaHOViewInterface) {

        curContext = context;
        // Keyed on the GetClassList URL, so a cached section list is never returned for this call
        // even with identical params.
        mMemoryKeys = KaHOUtility.getCacheKey(mGetAllClassListURL, KaHOAppController.getLoggedInUserCode(), params);

        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        Object getMemoryClassList = getFromCache(true, mMemoryKeys);
        if (getMemoryClassList != null) {
            mKaHOViewInterfaces.viewHandler(getMemoryClassList);
        } else {
            // Same offline rule as above: with WSType "GET", a stored response or the no-data
            // error object is returned rather than a queued transaction.
            callWS(Method_POST, mGetAllClassListURL, params, "GET", new KaHOInterface() {
                @Override
                public void responseHandler(Object response) {
                    KaHOUtility.writeDebug(mGetAllClassListURL, response.toString());
                    JSONObject jsonObject = (JSONObject) response;
                    try {
                        String msg = jsonObject.getString("msg");
                        String sucCode = jsonObject.getString("code");
                    } catch (JSONException jsonExp) {
                        KaHOUtility.writeDebug(mGetAllClassListURL + " jsonExp", jsonExp.toString());
                    }
                    // Reached whether or not msg and code were present, so the view receives
                    // malformed responses too.
                    mKaHOViewInterfaces.viewHandler(jsonObject);
                }
            });
        }
    }

}
