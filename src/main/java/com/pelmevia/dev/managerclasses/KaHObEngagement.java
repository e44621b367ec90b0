/*
 * Wraps the engagement endpoints of the remote service behind one shared instance. Each public
 * method stores the caller's Context in curContext, hands its parameter map and a fixed URL to the
 * inherited callWS, and on reply casts the response to JSONObject and passes it to the caller's
 * KaHOViewInterface. Seven methods send the string "GET" and adUserEngagement sends "CREATE";
 * every call in this class uses Method_POST. Because the instance is shared, curContext holds the
 * Context of whichever call ran last.
 */
package com.pelmevia.dev.managerclasses;

import android.content.Context;

import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.interfaces.KaHOInterface;
import com.pelmevia.dev.interfaces.KaHOViewInterface;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class KaHObEngagement extends KaHOBManager {

    /**
     * Created lazily by getKaHObEngagement and reused afterwards; it keeps its construction
     * Context until a method call replaces curContext.
     */
    private static KaHObEngagement mBEng;

    /**
     * Each endpoint is Const.KaHO_URL followed by an engagement/ path, fixed once at class load
     * because these are static final.
     */
    private static final String mGetEngListURL = Const.KaHO_URL + "engagement/GetEngagementList";
    private static final String mGetEngDetailURL = Const.KaHO_URL + "engagement/GetEngagementDetail";
    private static final String mGetEngCommentsURL = Const.KaHO_URL + "engagement/GetEngagementComments";
    private static final String mGetEngForParentURL = Const.KaHO_URL + "engagement/GetEngagementListForParent";
    private static final String mGetEngorParentDetailURL = Const.KaHO_URL + "engagement/GetEngagementDetailForParent";
    private static final String mAddUserEngURL = Const.KaHO_URL + "engagement/AddUserEngagement";
    private static final String mLoginEngURL = Const.KaHO_URL + "engagement/GetEngagementLogin";
    private static final String mGetObjectivesListURL = Const.KaHO_URL + "engagement/GetEngagementObjectives";

    private String mMemoryKeys;
    private String mJsonRespKey;

    /**
     * Private, so instances come only from getKaHObEngagement.
     */
    private KaHObEngagement(Context currContext) {
        this.curContext = currContext;
    }

    /**
     * Builds the instance on the first call only; on later calls the currContext argument is
     * ignored here, and it is the per-method Context argument that updates curContext.
     */
    public static KaHObEngagement getKaHObEngagement(Context currContext) {
        if (mBEng == null) {
            mBEng = new KaHObEngagement(currContext);
        }
        return mBEng;
    }

    public void getEngagementListForTeacher(HashMap params, final Context currContext, final KaHOViewInterface mkaHOViewInterfaces) {

        // curContext is set before callWS, so it already holds this caller's Context when the
        // request is issued.
        this.curContext = currContext;


        final String url = mGetEngListURL;



        callWS(Method_POST, url, params, "GET", new KaHOInterface() {

            @Override
            public void responseHandler(Object response) {
                    // The cast sits outside the try, so a reply that is not a JSONObject throws
                    // ClassCastException out of responseHandler and viewHandler is not reached.
                    JSONObject jsonResponse = (JSONObject) response;
                try {
                    // Both keys are read to check the response before it is passed on
                    String msg = jsonResponse.getString("msg");
                    String code = jsonResponse.getString("code");
                } catch (JSONException jsonExp) {
                    // If "msg" or "code" is missing, the trace is printed and the reply is still
                    // passed to the view interface so the caller can handle it.
                    jsonExp.printStackTrace();
                }
                mkaHOViewInterfaces.viewHandler(jsonResponse);
            }
        });

    }

    public void getEngagementDetail(HashMap params, Context currContext, final KaHOViewInterface mkaHOViewInterfaces) {

        final String url = mGetEngDetailURL;
        this.curContext = currContext;

        callWS(Method_POST, url, params, "GET", new KaHOInterface() {

            @Override
            public void responseHandler(Object response) {
                // Unlike getObjectivesList there is no try here, so a failed cast or an exception
                // from viewHandler propagates out of responseHandler.
                JSONObject jsonObject = (JSONObject) response;
                mkaHOViewInterfaces.viewHandler(jsonObject);

            }
        });

    }


    /**
     * The params map goes to callWS unchanged; the reply is not inspected before it reaches the
     * view.
     */
    public void getEngagementComments(HashMap params, Context currContext, final KaHOViewInterface mkaHOViewInterfaces) {

        final String url = mGetEngCommentsURL;
        this.curContext = currContext;

        callWS(Method_POST, url, params, "GET", new KaHOInterface() {

            @Override
            public void responseHandler(Object response) {
                JSONObject jsonObject = (JSONObject) response;
                mkaHOViewInterfaces.viewHandler(jsonObject);

            }
        });

    }


    public void getEngagementListForParent(HashMap params, Context currContext, final KaHOViewInterface mkaHOViewInterfaces) {


        final String url = mGetEngForParentURL;
        this.curContext = currContext;

        callWS(Method_POST, url, params, "GET", new KaHOInterface() {

            @Override
            public void responseHandler(Object response) {
                JSONObject jsonObject = (JSONObject) response;
                mkaHOViewInterfaces.viewHandler(jsonObject);

            }
        });

    }


    public void getParentEngDetail(HashMap params, Context currContext, final KaHOViewInterface mkaHOViewInterfaces) {

        final String url = mGetEngorParentDetailURL;
        this.curContext = currContext;

        callWS(Method_POST, url, params, "GET", new KaHOInterface() {

            @Override
            public void responseHandler(Object response) {
                JSONObject jsonObject = (JSONObject) response;
                mkaHOViewInterfaces.viewHandler(jsonObject);

            }
        });

    }


    /**
     * The only request in this class marked "CREATE" rather than "GET"; the handler is the same
     * plain cast-and-forward.
     */
    public void adUserEngagement(HashMap params, Context currContext, final KaHOViewInterface mkaHOViewInterfaces) {

        final String url = mAddUserEngURL;
        this.curContext = currContext;

        callWS(Method_POST, url, params, "CREATE", new KaHOInterface() {

            @Override
            public void responseHandler(Object response) {
                JSONObject jsonObject = (JSONObject) response;
                mkaHOViewInterfaces.viewHandler(jsonObject);

            }
        });

    }


    /**
     * Goes through the same POST path and handler as the other methods; nothing in the reply is
     * checked here.
     */
    public void getEngagementLogin(HashMap params, Context currContext, final KaHOViewInterface mkaHOViewInterfaces) {

        final String url = mLoginEngURL;
        this.curContext = currContext;

        callWS(Method_POST, url, params, "GET", new KaHOInterface() {

            @Override
            public void responseHandler(Object response) {
                JSONObject jsonObject = (JSONObject) response;
                mkaHOViewInterfaces.viewHandler(jsonObject);

            }
        });

    }

    public void getObjectivesList(HashMap passparams,Context currContext,final KaHOViewInterface mKaHOViewInterfaces){
        // Setting curContext before building the URL, the reverse of getEngagementDetail's order,
        // has the same effect since both steps finish before callWS.
        this.curContext = currContext;
        final String mUrl = mGetObjectivesListURL;
        callWS(Method_POST, mUrl, passparams, "GET", new KaHOInterface(){
            @Override
            public void responseHandler(Object response) {
                // Every exception is printed here, including a failed cast and anything thrown
                // by viewHandler itself. A bad reply therefore leaves the view without any
                // callback.
                try {
                    JSONObject jsonObject=(JSONObject)response;
                    mKaHOViewInterfaces.viewHandler(jsonObject);

                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });
    }


}
