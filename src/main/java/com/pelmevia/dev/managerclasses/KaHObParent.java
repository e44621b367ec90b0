/*
 * Fetches and updates a parent's dashboard data and profile through a lazily created shared
 * instance, and reports each result to a caller-supplied listener. Each method stores the caller's
 * Context in the inherited curContext and calls the inherited callWS. The profile read first
 * checks a cache keyed on the endpoint, the logged-in user code and the parameters, and delivers a
 * hit without making a request. The endpoint strings are static finals, fixed from Const.KaHO_URL
 * when the class is initialized.
 */
package com.pelmevia.dev.managerclasses;

import android.content.Context;
import android.util.Log;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.interfaces.KaHOInterface;
import com.pelmevia.dev.interfaces.KaHOViewInterface;

import java.util.HashMap;

import org.json.JSONObject;

public class KaHObParent extends KaHOBManager {

    public static KaHObParent mBParent;
    public String mJsonRespKey;
    public String mMemoryKeys;
    private String mUserCode;

    private static final String mDashboardSummaryURL = Const.KaHO_URL + "parentdashboard/getParentDashboardSummary";
    private static final String mUserProfileURL = Const.KaHO_URL + "parentdashboard/getParentProfile";
    private static final String mUpdateParentProfileURL = Const.KaHO_URL + "parentdashboard/updateParentProfile";

    private KaHObParent(Context context) {
        curContext = context;
    }

    //Returns instance of the KaHObParent class
    public static KaHObParent getKaHObParent(Context context) {
        if (mBParent == null) {
            mBParent = new KaHObParent(context);
        }
        return mBParent;
    }


    /**
     * There is no try block here: a reply that is not a JSONObject throws ClassCastException out
     * of responseHandler instead of being logged, and a null reply reaches viewHandler as null.
     */
    public void getDashboardSummary(HashMap params, Context curContext, final KaHOViewInterface kaHOViewInterface) {
        this.curContext = curContext;
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        String url = mDashboardSummaryURL;

        callWS(Method_POST, url, params, "GET", new KaHOInterface() {
            @Override
            public void responseHandler(Object object) {
                JSONObject successObject = (JSONObject) object;
                mKaHOViewInterfaces.viewHandler(successObject);
            }
        });
    }


    /**
     * Function to get Parent Profile
     */

    public void getParentProfile(HashMap passparams, String jsonRespKey, Context curContext, final KaHOViewInterface kaHOViewInterface) {
        this.curContext = curContext;
        mJsonRespKey = jsonRespKey;
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        // The user code is read on each call, so the cache key follows whichever user is logged in
        // at that moment.
        mUserCode = KaHOAppController.getLoggedInUserCode();
        // Any change to passparams produces a different key, so the same profile requested with
        // other parameters misses the cache.
        mMemoryKeys = KaHOUtility.getCacheKey(mUserProfileURL, mUserCode, passparams);
        String mUrl;
        // A cache hit is delivered synchronously, before this method returns, and is typed only as
        // Object, so it need not be a JSONObject.
        Object mGetData = getFromCache(false, mMemoryKeys);
        if (mGetData != null) {
            mKaHOViewInterfaces.viewHandler(mGetData);
        } else {
            mUrl = mUserProfileURL;
            if (Const.__DEBUG) {
                Log.d("Before calling WS :", mUrl);
            }
            // Uses Method_GET, whereas the other two requests in this class pass Method_POST.
            callWS(Method_GET, mUrl, passparams, "GET", new KaHOInterface() {
                @Override
                public void responseHandler(Object object) {
                    try {
                        JSONObject jobj = (JSONObject) object;
                        mKaHOViewInterfaces.viewHandler(jobj);
                    } catch (Exception e) {
                        if (Const.__DEBUG) {
                            Log.d("Webservice Exception :", e.getMessage());
                        }
                    }
                }
            });
        }
    }


    /**
     * Any exception in the reply handler is logged when Const.__DEBUG is set, and the listener
     * does not hear back.
     */
    public void updateParentProfile(HashMap passparams, Context curContext, final KaHOViewInterface kaHOViewInterface){
        this.curContext = curContext;
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        String mUrl;
        mUrl = mUpdateParentProfileURL;
        // Labelled "UPDATE"; the reply is handed to the listener as received.
        callWS(Method_POST, mUrl, passparams,"UPDATE", new KaHOInterface() {
            @Override
            public void responseHandler(Object object) {
                try {
                    JSONObject jobj = (JSONObject) object;
                    mKaHOViewInterfaces.viewHandler(jobj);
                } catch (Exception e) {
                    if (Const.__DEBUG) {
                        Log.d("Webservice Exception :", "updateParentProfile", e);
                    }
                }

            }
        });

    }
}
