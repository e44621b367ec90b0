/*
 * A base class for the managers that sit between screens and data. It wraps the controller's
 * in-memory object cache, the Volley request cache and the SQLite transaction store, and it routes
 * web-service calls through VolleyNetworkManager. Each callWS variant checks
 * KaHOAppController.mNetworkType. When online, it builds a new VolleyNetworkManager with
 * curContext. When offline, it answers the callback directly with an offline or error object, and
 * the WSType variant either queues non-GET requests in SQLite or serves stored GET responses.
 * getFromCache reads memory and then SQLite, and getTransactionData copies SQLite hits into
 * memory. Subclasses set curContext before calling callWS.
 */
package com.pelmevia.dev.managerclasses;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.util.Log;

import com.android.volley.Cache;
import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.data.KaHODBHelper;
import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.interfaces.KaHOInterface;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class has the interface between the Activity and the Data Classes
 * It contains the common methods for web service calls and cache handling
 */
public class KaHOBManager {
    /**
     * Replaced on every online callWS call; it holds only the most recent request's manager.
     */
    VolleyNetworkManager volleyNetworkManager;
    Context curContext;
    String url;

    /**
     * These codes are passed to VolleyNetworkManager unchanged.
     */
    protected static final int Method_GET = 0;
    protected static final int Method_POST = 1;

    protected Object getCachedData(String msg) {
        return KaHOAppController.getInstance().getCachedObject(msg);
    }

    protected boolean setCachedData(String key, Object value) {
        return KaHOAppController.getInstance().putCachedObject(key, value);
    }

    protected Cursor getSQLLiteData(String msg, String cursorType) {
        Cursor cursor = null;

        return cursor;
    }

    protected void removeCachedObject(String data) {
        KaHOAppController.getInstance().removeCachedObj(data);
    }

    /**
     * Taken from the controller's request queue, so removeCache and getVolleyCachedData act on the
     * cache that queue uses.
     */
    protected Cache getVolleyCache() {
        Cache cache = KaHOAppController.getInstance().getRequestQueue().getCache();
        return cache;
    }

    protected void removeCache(String msg) {
        getVolleyCache().remove(msg);
    }

    protected void removeCache() {
        // Clears every entry in the Volley cache, not just one URL.
        getVolleyCache().clear();
    }

    protected JSONObject getVolleyCachedData(String url) {
        Cache.Entry entry;

        // Looks up the exact url string; on a miss, the parsing is skipped.
        entry = getVolleyCache().get(url);
        if (entry != null) {
            try {
                String responNew = new String(entry.data, "UTF-8");
                Log.d(url + " cache response", responNew);

                // Parsing and then reading msg and code checks that the cached body is JSON with
                // both fields; a failure is logged only when Const.__DEBUG is on.
                JSONObject toReturn = new JSONObject(responNew);
                String msg = toReturn.getString("msg");
                String sucCode = toReturn.getString("code");

            } catch (UnsupportedEncodingException e) {
                if (Const.__DEBUG)
                    Log.d(url + " cache exp", e.toString());
            } catch (JSONException e) {
                if (Const.__DEBUG)
                    Log.d(url + " cache exp", e.toString());
            }
        }
        return null;
    }

    protected void callWS(int HttpMethodType, String url, HashMap httpPostParams, KaHOInterface kaHOInterface) {
        try {
            // If a Resources.NotFoundException is thrown here, it is only printed and the callback
            // is not called.
            if (!KaHOAppController.mNetworkType.equals("NoNetwork")) {
                volleyNetworkManager = new VolleyNetworkManager(HttpMethodType, url, this.curContext);
                volleyNetworkManager.getJsonObjectResponse(kaHOInterface, httpPostParams);
            } else {
                KaHOUtility.showErrorMsgSnackBar(curContext, R.string.no_network_message);
                // When offline, the callback runs before callWS returns.
                kaHOInterface.responseHandler(KaHOUtility.getOfflineJSONObject());
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    protected void callWS(int HttpMethodType, String urlValue, HashMap httpPostParams, String WSType, final KaHOInterface kaHOInterface) {
        try {

            // The same helper and inputs that subclasses use for their cache lookups; the key goes
            // to VolleyNetworkManager and is used offline to find the stored response.
            String key = KaHOUtility.getCacheKey(urlValue, KaHOAppController.getLoggedInUserCode(), httpPostParams);

            if (!KaHOAppController.mNetworkType.equals("NoNetwork")) {
                volleyNetworkManager = new VolleyNetworkManager(HttpMethodType, urlValue, this.curContext);
                volleyNetworkManager.getJsonObjectResponse(kaHOInterface, httpPostParams, WSType, key);
            } else {
                // The check is case-sensitive: any WSType other than exactly "GET" (for example
                // "get") is saved in SQLite as an offline transaction, and the caller receives the
                // offline placeholder object.
                if (!WSType.equals("GET")) {
                    KaHODBHelper.getInstance().insertOfflineTransactionData(urlValue, httpPostParams, HttpMethodType, urlValue);
                    kaHOInterface.responseHandler(KaHOUtility.getOfflineJSONObject());
                } else {
                    // When there is no stored response for the key, the caller gets an error
                    // object carrying the offline_transaction_no_data text.
                    Object respObj = getTransactionData(key);
                    if (respObj == null) {
                        respObj = KaHOUtility.addResponseErrorObject(KaHOAppController.mApplicationContext.getString(R.string.offline_transaction_no_data));
                    }
                    kaHOInterface.responseHandler(respObj);
                }
            }
        } catch (Exception e) {
            // Any exception, such as a null WSType while offline, is only printed, and the
            // callback is then not called.
            e.printStackTrace();
        }
    }

    protected void callWSOfflineDataSync(int HttpMethodType, String url, HashMap httpPostParams, KaHOInterface kaHOInterface) {
        try {
            if (!KaHOAppController.mNetworkType.equals("NoNetwork")) {
                volleyNetworkManager = new VolleyNetworkManager(HttpMethodType, url, this.curContext);
                volleyNetworkManager.getJsonObjectResponse(kaHOInterface, httpPostParams);
            } else {
                KaHOUtility.showErrorMsgSnackBar(curContext, R.string.no_network_message);
                // Unlike the first overload, offline callers get an error object with "No Network"
                // rather than the offline placeholder.
                kaHOInterface.responseHandler(KaHOUtility.addResponseErrorObject("No Network"));
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    protected void callWS(String urlValue, KaHOInterface kaHOInterface) {
        try {
            if (!KaHOAppController.mNetworkType.equals("NoNetwork")) {
                // This overload sends no params and no method code; VolleyNetworkManager's
                // two-argument constructor decides how the request is made.
                volleyNetworkManager = new VolleyNetworkManager(urlValue, this.curContext);
                volleyNetworkManager.getJsonObjectResponse(kaHOInterface);
            } else {
                KaHOUtility.showErrorMsgSnackBar(curContext, R.string.no_network_message);
                kaHOInterface.responseHandler(KaHOUtility.addResponseErrorObject("No Network"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public Object getTransactionData(String url) {
        Object objResp = null;
        boolean mIsSchoolSessionSet = KaHOAppController.mIsSchoolSessionSet;
        Cursor cur = null;
        try {
            // When a school session is set, SQLite is skipped and null is returned.
            if (!mIsSchoolSessionSet) {
                cur = KaHODBHelper.getInstance().getTransactionData(url);
                if (cur.getCount() > 0) {
                    // Traverse the string of result and return
                    if (cur.moveToFirst()) {
                        // Only the first matching row is used; its User_Object column must hold
                        // JSON text.
                        String strData = cur.getString(cur.getColumnIndex("User_Object"));
                        objResp = new JSONObject(strData);
                        // The hit is copied into the memory cache under the same key, so the next
                        // getFromCache finds it there without reading SQLite.
                        setCachedData(url, objResp);


                    }
                }

            }
        } catch (Exception ex) {
            //Error in the data being returned from SQLLite
            objResp = null;
        } finally {
            // The cursor is closed whether parsing succeeds or fails; any exception, including
            // invalid JSON, makes the result null.
            if (cur != null) {
                cur.close();
            }
        }
        return objResp;
    }

    /**
     * isCached is a Boolean object, so passing null throws on unboxing.
     */
    protected void putInMemory(Boolean isCached, String id, Object val) {
        if (isCached) {
            setCachedData(id, val);
        }
    }

    /**
     * Unlike getFromCache, this ignores the school session flag and never falls back to SQLite.
     */
    protected Object getFromMemory(boolean isCached, String cacheKey) {
        Object objResponse = null;
        if (isCached) {
            objResponse = getCachedData(cacheKey);
            if (Const.__DEBUG) {
                Log.d("gettting data from memory ", cacheKey + objResponse);
            }
        }
        return objResponse;
    }

    protected Object getFromCache(boolean isCached, String cacheKey) {
        Object objResponse = null;
        // Order of checks: school session flag, then isCached, then memory, then SQLite.
        if (!KaHOAppController.mIsSchoolSessionSet) {
            if (isCached) {
                objResponse = getCachedData(cacheKey);
                KaHOUtility.writeDebug("getting data from memory ", cacheKey + objResponse);
                if (objResponse == null) {
                    objResponse = getTransactionData(cacheKey);
                }
            }
        }
        return objResponse;
    }

    public Object byteArrayToObject(byte[] blob) throws IOException, ClassNotFoundException {

        ByteArrayInputStream bis = null;
        Object obj = null;

        try {
            byte[] testbyte = {34, 14, 114, 45, 43, 84, 64, 90, 88, 41};
            bis = new ByteArrayInputStream(blob);

            // Java deserialization of the blob; any failure, including a null blob, is printed and
            // yields null, so only the close in finally can throw.
            obj = new ObjectInputStream(bis).readObject();

        } catch (Exception ex) {
            ex.printStackTrace();
            obj = null;
        } finally {
            if (bis != null) {
                bis.close();
            }
        }

        return obj;
    }

    /**
     * To get the concatenated (pair value in any order) string values for each value
     **/
    public String getKey(String keyStarter, HashMap queryParams) {
        String concatenatedKey = keyStarter;
        // Whenever it is the case when no keys are passed for the concatenation, make sure that single key is enough
        if (queryParams != null) {

            Iterator it = queryParams.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                // Keys and values are appended with no separator and in HashMap iteration order:
                // starter "u" with {a=1} gives "ua1".
                concatenatedKey = concatenatedKey + pair.getKey() + pair.getValue();
            }
        }
        return concatenatedKey;
    }

    /**
     * Returns the given key unchanged.
     */
    public String getKey(String concatenatedKey) {
        return concatenatedKey;
    }
}
