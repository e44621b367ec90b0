/*
 * Fetches subject lists from four server endpoints for the views, answering from the in-memory
 * cache when it can. Each request method builds a cache key from its endpoint URL, the logged-in
 * user code and the caller's parameters, stores it in the shared mMemoryKeys field, and calls
 * getFromCache. A hit goes straight to the caller's KaHOViewInterface; a miss goes through callWS,
 * and the response, cast to JSONObject, goes to the same interface. Callers get the one shared
 * instance from getKaHObSubjectInstance, and every request method replaces its curContext and
 * mMemoryKeys.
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

public class KaHObSubject extends KaHOBManager {

    /**
     * Shared instance, created on first use by getKaHObSubjectInstance; being public and
     * non-final, other code can also read or replace it directly.
     */
    public static KaHObSubject mBSubject;

    public ContentResolver mContentResolver;

    /**
     * Each URL here is joined to Const.KaHO_URL and also serves as the first part of its method's
     * cache key, so the four lists are cached apart even for identical parameters.
     */
    private final String mGetSubjectBySAYAndUserURL = Const.KaHO_URL + "subject/GetSubjectListByUser";
    private final String mGetSubjectBySAYURL = Const.KaHO_URL + "subject/GetSubjectListBySAY";
    private final String mGetAllSubjectListURL = Const.KaHO_URL + "subject/GetSubjectList";
    private final String mGetSubjectByClassURL = Const.KaHO_URL + "subject/GetSubjectListByClass";
    /* Memory cache key */
    private String mMemoryKeys;

    /**
     * Private, so instances come only from getKaHObSubjectInstance; the context stored here lasts
     * only until the first request method replaces curContext.
     */
    private KaHObSubject(Context applicationContext) {
        curContext = applicationContext;
    }

    /**
     * Builds the instance on the first call only; later calls return the same object and their
     * context argument is not stored.
     */
    public static KaHObSubject getKaHObSubjectInstance(Context applicationContext) {

        if (mBSubject == null) {
            mBSubject = new KaHObSubject(applicationContext);
        }

        return mBSubject;
    }

    /**
     * Two result shapes reach viewHandler: the cached object as stored on a hit, or the JSONObject
     * response on a miss, so the view must accept either.
     */
    public void getSubjectListByUser(HashMap passedValues,final String jsonRespKey, Context currentContext, KaHOViewInterface kahoViewInterface) {
        // Replaces the context kept by the shared instance with the caller's for this request and
        // any that follow.
        curContext = currentContext;
        final KaHOViewInterface mKaHOViewInterfaces = kahoViewInterface;
        // For example, two calls with equal passedValues made under different logged-in user codes
        // get different keys and so do not share cached lists.
        mMemoryKeys = KaHOUtility.getCacheKey(mGetSubjectBySAYAndUserURL, KaHOAppController.getLoggedInUserCode(), passedValues);
        // The first argument is true here, as in every method of this class.
        Object getMemorySubjectList = getFromCache(true, mMemoryKeys);
        if (getMemorySubjectList != null) {
            mKaHOViewInterfaces.viewHandler(getMemorySubjectList);
        } else {
            callWS(Method_POST, mGetSubjectBySAYAndUserURL, passedValues, "GET", new KaHOInterface() {
                @Override
                public void responseHandler(Object resultObj) {
                    KaHOUtility.writeDebug(mGetSubjectBySAYAndUserURL,resultObj.toString());
                    // The cast sits outside the try, so a result that is not a JSONObject throws
                    // here and viewHandler is never called.
                    JSONObject jsonObj = (JSONObject) resultObj;
                    try {
                        // getString throws if "msg" or "code" is absent. Such a response is
                        // logged and still passed to viewHandler.
                        String status = jsonObj.getString("msg");
                        String resCode = jsonObj.getString("code");
                    } catch (JSONException jsonExp) {
                        KaHOUtility.writeDebug(mGetSubjectBySAYAndUserURL + " jsonExp", jsonExp.toString());
                    }
                    // Runs after the try whether the msg and code lookups succeeded or not, so
                    // responses lacking those fields still reach the view.
                    mKaHOViewInterfaces.viewHandler(jsonObj);

                }
            });
        }

    }

    /**
     * Same cache-then-request flow as getSubjectListByUser, keyed on and sent to the full-list
     * endpoint.
     */
    public void getAllSubjectList(HashMap passedValues,final String jsonRespKey, Context currentContext, KaHOViewInterface kahoViewInterface) {
        curContext = currentContext;
        final KaHOViewInterface mKaHOViewInterfaces = kahoViewInterface;

        mMemoryKeys = KaHOUtility.getCacheKey(mGetAllSubjectListURL, KaHOAppController.getLoggedInUserCode(), passedValues);
        Object getMemorySubjectList = getFromCache(true, mMemoryKeys);
        if (getMemorySubjectList != null) {
            mKaHOViewInterfaces.viewHandler(getMemorySubjectList);
        } else {
            callWS(Method_POST, mGetAllSubjectListURL, passedValues, "GET", new KaHOInterface() {
                @Override
                public void responseHandler(Object resultObj) {
                    KaHOUtility.writeDebug(mGetAllSubjectListURL,resultObj.toString());
                    JSONObject jsonObj = (JSONObject) resultObj;
                    try {
                        String status = jsonObj.getString("msg");
                        String resCode = jsonObj.getString("code");
                    } catch (JSONException jsonExp) {
                        KaHOUtility.writeDebug(mGetAllSubjectListURL + " jsonExp", jsonExp.toString());
                    }
                    mKaHOViewInterfaces.viewHandler(jsonObj);

                }
            });
        }

    }

    /**
     * Unlike the two methods above it takes no jsonRespKey; otherwise it follows the same cache
     * check and request against the by-class endpoint.
     */
    public void getSubjectListByClassAndTeacher(HashMap passedValues, Context currentContext, KaHOViewInterface kahoViewInterface) {
        curContext = currentContext;
        final KaHOViewInterface mKaHOViewInterfaces = kahoViewInterface;

        mMemoryKeys = KaHOUtility.getCacheKey(mGetSubjectByClassURL, KaHOAppController.getLoggedInUserCode(), passedValues);
        Object getMemorySubjectList= getFromCache(true, mMemoryKeys);
        if (getMemorySubjectList != null) {
            mKaHOViewInterfaces.viewHandler(getMemorySubjectList);
        }
        else {
            callWS(Method_POST, mGetSubjectByClassURL, passedValues, "GET", new KaHOInterface() {
                @Override
                public void responseHandler(Object resultObj) {
                    KaHOUtility.writeDebug(mGetSubjectByClassURL, resultObj.toString());
                    JSONObject jsonObj = (JSONObject) resultObj;

                    try {
                        String status = jsonObj.getString("msg");
                        String resCode = jsonObj.getString("code");
                    } catch (JSONException jsonExp) {
                        KaHOUtility.writeDebug(mGetSubjectByClassURL + " jsonExp", jsonExp.toString());
                    }
                    mKaHOViewInterfaces.viewHandler(jsonObj);

                }
            });
        }

    }

    /**
     * Same flow again, cached under and requested from mGetSubjectBySAYURL.
     */
    public void getSubjectListBySAY(HashMap passedValues, Context currentContext, KaHOViewInterface kahoViewInterface) {
        curContext = currentContext;
        final KaHOViewInterface mKaHOViewInterfaces = kahoViewInterface;

        mMemoryKeys = KaHOUtility.getCacheKey(mGetSubjectBySAYURL, KaHOAppController.getLoggedInUserCode(), passedValues);
        Object getMemorySubjectList= getFromCache(true, mMemoryKeys);
        if (getMemorySubjectList != null) {
            mKaHOViewInterfaces.viewHandler(getMemorySubjectList);
        }
        else {
            callWS(Method_POST, mGetSubjectBySAYURL, passedValues, "GET", new KaHOInterface() {
                @Override
                public void responseHandler(Object resultObj) {
                    KaHOUtility.writeDebug(mGetSubjectBySAYURL, resultObj.toString());
                    JSONObject jsonObj = (JSONObject) resultObj;

                    try {
                        String status = jsonObj.getString("msg");
                        String resCode = jsonObj.getString("code");
                    } catch (JSONException jsonExp) {
                        KaHOUtility.writeDebug(mGetSubjectBySAYURL + " jsonExp", jsonExp.toString());
                    }
                    mKaHOViewInterfaces.viewHandler(jsonObj);

                }
            });
        }

    }



}
