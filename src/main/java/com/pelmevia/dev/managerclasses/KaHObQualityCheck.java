/*
 * Sends quality-check requests to five server endpoints under Const.KaHO_URL and hands each JSON
 * reply to a caller-supplied KaHOViewInterface. One shared instance comes from getKaHObQuality.
 * Every request method first overwrites the inherited curContext with the context it is given. It
 * then calls the inherited callWS with Method_POST, the endpoint, the caller's params map, an
 * operation tag and an anonymous KaHOInterface callback. Each callback's responseHandler casts the
 * reply to JSONObject and forwards it to viewHandler; no reply is stored here.
 */
package com.pelmevia.dev.managerclasses;

import android.content.Context;

import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.interfaces.KaHOInterface;
import com.pelmevia.dev.interfaces.KaHOViewInterface;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class KaHObQualityCheck extends KaHOBManager {
    /**
     * The single shared instance, created lazily on the first getKaHObQuality call and returned on
     * every later one.
     */
    private static KaHObQualityCheck mBQuality = null;
    /**
     * Each endpoint is built once by appending a path to Const.KaHO_URL, so changing that base
     * constant moves all five endpoints together.
     */
    private static final String mGetQualityCheckList = Const.KaHO_URL + "qualityaspect/getQualityCheckList";
    private String mJsonRespKey;
    private String mMemoryKeys;
    private static final String mGetQualityStudentList = Const.KaHO_URL + "qualityaspect/getStudentListQuality";
    private static final String mAddQualityCheckList = Const.KaHO_URL + "qualityaspect/qualityDetailAdd";
    private static final String mGetQualityCheckListForUser =
            Const.KaHO_URL + "qualityaspect/getQualityListForUser";
    private static final String mGetQualityCheckDetail =
            Const.KaHO_URL + "qualityaspect/getQualityDetail";

    /**
     * Private constructor wouldn't allow object creation of the class
     */
    private KaHObQualityCheck(Context context) {
        // Stores the context from the first creation only; each request method replaces it again
        // before calling the server.
        curContext = context;
    }

    /**
     * Get the singleton class object
     */
    public static KaHObQualityCheck getKaHObQuality(Context context) {
        // Only the first call's context reaches the constructor; later calls return the existing
        // object and ignore their argument.
        if (mBQuality == null) {
            mBQuality = new KaHObQualityCheck(context);
        }
        return mBQuality;
    }

    /**
     * Posts params to the quality check list endpoint and forwards the parsed reply to
     * kaHOViewInterface when callWS invokes the callback.
     */
    public void getQualityCheckList(HashMap params, Context context, final KaHOViewInterface kaHOViewInterface) {

        // Overwrites the singleton's shared context, so it holds whichever caller ran most
        // recently.
        curContext = context;
        final KaHOViewInterface mkaHOViewInterfaces = kaHOViewInterface;
        String url = mGetQualityCheckList;
        // The HTTP method stays Method_POST while the operation tag is the string GET;
        // addQualityCheckList passes CREATE instead.
        callWS(Method_POST, url, params, "GET", new KaHOInterface() {

            @Override
            public void responseHandler(Object response) {

                // The cast sits before the try block, so a reply that is not a JSONObject throws
                // out of the handler rather than reaching the catch.
                JSONObject jsonResponse = (JSONObject) response;
                try {

                    // Both keys are checked before the response is passed on
                    jsonResponse.getString("msg");
                    // If either key is missing, getString throws, the exception is printed,
                    // and the response is still handed to viewHandler so the caller gets a reply.
                    jsonResponse.getString("code");
                } catch (JSONException jsonExp) {

                    jsonExp.printStackTrace();
                }
                mkaHOViewInterfaces.viewHandler(jsonResponse);

            }
        });
    }
    
    /**
     * Same flow as getQualityCheckList against the student list endpoint, but the reply is
     * forwarded without any msg or code check.
     */
    public void getQualityStudentList(HashMap params, Context context, final KaHOViewInterface kaHOViewInterface) {

        String url = mGetQualityStudentList;
        curContext = context;
        final KaHOViewInterface mkaHOViewInterfaces = kaHOViewInterface;
        callWS(Method_POST, url, params, "GET", new KaHOInterface() {

            @Override
            public void responseHandler(Object response) {

                JSONObject jsonObject = (JSONObject) response;
                mkaHOViewInterfaces.viewHandler(jsonObject);
            }
        });
    }
    
    /**
     * Submits a quality detail record with the CREATE tag; the reply is forwarded as received,
     * leaving any success or error fields for the caller to read.
     */
    public void addQualityCheckList(HashMap params, Context context, final KaHOViewInterface kaHOViewInterface) {

        String url = mAddQualityCheckList;
        curContext = context;
        final KaHOViewInterface mkaHOViewInterfaces = kaHOViewInterface;
        callWS(Method_POST, url, params, "CREATE", new KaHOInterface() {

            @Override
            public void responseHandler(Object response) {

                JSONObject jsonObject = (JSONObject) response;
                mkaHOViewInterfaces.viewHandler(jsonObject);
            }
        });
    }

    /**
     * Fetches from the per-user quality list endpoint with the GET tag.
     */
    public void getQualityCheckListForUser(HashMap params, Context context, final KaHOViewInterface kaHOViewInterface) {

        curContext = context;
        final KaHOViewInterface mkaHOViewInterfaces = kaHOViewInterface;
        String url = mGetQualityCheckListForUser;
        callWS(Method_POST, url, params, "GET", new KaHOInterface() {

            @Override
            public void responseHandler(Object response) {

                JSONObject jsonResponse = (JSONObject) response;

                // The try wraps only the viewHandler call, so an exception raised inside the
                // caller's handler is printed here instead of propagating out of responseHandler.
                try {

                    mkaHOViewInterfaces.viewHandler(jsonResponse);
                } catch (Exception jsonExp) {

                    jsonExp.printStackTrace();
                }
            }
        });

    }
    
    /**
     * Fetches from the quality detail endpoint; it handles errors the same way as
     * getQualityCheckListForUser, printing anything viewHandler throws.
     */
    public void getQualityDetail(HashMap params, Context context, final KaHOViewInterface kaHOViewInterface) {

        curContext = context;
        final KaHOViewInterface mkaHOViewInterfaces = kaHOViewInterface;
        String url = mGetQualityCheckDetail;
        callWS(Method_POST, url, params, "GET", new KaHOInterface() {

            @Override
            public void responseHandler(Object response) {

                JSONObject jsonResponse = (JSONObject) response;
                try {

                    mkaHOViewInterfaces.viewHandler(jsonResponse);

                } catch (Exception jsonExp) {

                    jsonExp.printStackTrace();
                }
            }
        });

    }
}
