/*
 * Sends announcement requests to fixed endpoints under Const.KaHO_URL through the callWS method
 * the class inherits: the list, create, delete, the DM list and the report-detail add. Each public
 * method stores the caller's context in curContext. It then passes the params map, a URL and an
 * operation label ("GET", "CREATE" or "DELETE") to callWS, with a callback that casts the response
 * to JSONObject and hands it to the caller's KaHOViewInterface. A single lazily created instance
 * is shared, so curContext and mjsonRespKey always hold the values from the most recent call.
 */
package com.pelmevia.dev.managerclasses;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.interfaces.KaHOInterface;
import com.pelmevia.dev.interfaces.KaHOViewInterface;

import java.util.HashMap;

import org.json.JSONObject;

public class KaHObAnnouncementList extends KaHOBManager {

    public ContentResolver mContentResolver;
    private boolean         mNoTable = false;
    private String          mUserCode;
    /**
     * Set only by the two list methods, from their jsonKey argument. It is public, so other code
     * reads the key of whichever list call ran last.
     */
    public String           mjsonRespKey;
    private String          mMemoryKeys;
    /**
     * Public and non-final, so code outside getKaHObAnnouncement can read or replace the shared
     * instance.
     */
    public static KaHObAnnouncementList mBAnnouncement;
    public ContentValues mContentValues = new ContentValues();

    private KaHObAnnouncementList(Context context) {
        curContext = context;
    }

    public static KaHObAnnouncementList getKaHObAnnouncement(Context context) {
        // Only the first caller's context is used for construction. Later callers get the existing
        // instance, and their context takes effect only when a WS method assigns curContext.
        if (mBAnnouncement == null) {
            mBAnnouncement = new KaHObAnnouncementList(context);
        }
        return mBAnnouncement;
    }

    // create list of url

    private static final String mAnnouncementlistByPageURL = Const.KaHO_URL + "announcement/GetAnnouncement";
    /**
     * Each endpoint is Const.KaHO_URL plus a fixed path, resolved once when the class is
     * initialized.
     */
    private static final String mComposeURL = Const.KaHO_URL + "announcement/AnnouncementDetailAdd";
    private static final String mDeleteURL = Const.KaHO_URL+"announcement/deleteAnnouncement";

    /**
     * The DM list and report-detail endpoints sit under "report/" rather than "announcement/".
     */
    private static final String mGetDMAnnouncementListURL = Const.KaHO_URL + "report/GetAnnouncements";

    private static final String mRptAnnouncementDetailAddURL = Const.KaHO_URL + "report/RptAnnouncementDetailAdd";


    /******************************************************************************
     *                  WS Methods  Starts
     ******************************************************************************/

    // Get Announcement list from WS
    public void getAnnouncementList(HashMap params, String jsonKey, Context context, final
            KaHOViewInterface kaHOViewInterface) {

        // Both fields belong to the shared instance, so each call overwrites the values left by
        // the previous one.
        curContext      = context;
        mjsonRespKey    = jsonKey;

        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        String url                                  = mAnnouncementlistByPageURL;
        // If the cast or the view handler throws, the error is logged, the progress dialog is
        // hidden, and the view gets no callback.
        callWS(Method_POST, url, params, "GET", new KaHOInterface() {
            @Override
            public void responseHandler(Object response) {
                try {

                    JSONObject jsonResponse = (JSONObject) response;
                    mKaHOViewInterfaces.viewHandler(jsonResponse);


                } catch (Exception e) {
                    KaHOUtility.hideProgressDialog();
                    e.printStackTrace();
                    if (Const.__DEBUG) {
                        Log.d("WS Exception :", e.getMessage());
                    }
                }
            }
        });
    }


    public void addAnnouncement(HashMap params, String jsonKey, Context context, final
    KaHOViewInterface kaHOViewInterface) {

        // This try covers only the callWS call. The callback has no handler of its own, so a
        // failed cast or a throw from viewHandler leaves responseHandler uncaught there.
        try {
            curContext = context;
            final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
            String url = mComposeURL;
            callWS(Method_POST, url, params, "CREATE", new KaHOInterface() {
                @Override
                public void responseHandler(Object response) {
                    JSONObject successObject = (JSONObject) response;
                    mKaHOViewInterfaces.viewHandler(successObject);
                }
            });

        } catch (Exception e) {
            KaHOUtility.hideProgressDialog();
            e.printStackTrace();
        }
    }

    public void deleteAnnouncement(HashMap params, String jsonKey, Context context, final
    KaHOViewInterface kaHOViewInterface) {

        try {
            curContext = context;
            final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
            String url = mDeleteURL;
            // Same pattern as addAnnouncement, but with the "DELETE" label. The response is
            // forwarded to the view whatever it reports.
            callWS(Method_POST, url, params, "DELETE", new KaHOInterface() {
                @Override
                public void responseHandler(Object response) {
                    JSONObject successObject = (JSONObject) response;
                    mKaHOViewInterfaces.viewHandler(successObject);
                }
            });

        } catch (Exception e) {
            KaHOUtility.hideProgressDialog();
            e.printStackTrace();
        }
    }


    // Get announcement list for DM
    public void getDMAnnouncementList(HashMap params, String jsonKey, Context context, final
    KaHOViewInterface kaHOViewInterface) {

        // Same flow as getAnnouncementList, aimed at the report endpoint. It also overwrites
        // mjsonRespKey with this call's key.
        curContext = context;
        mjsonRespKey = jsonKey;

        // Interface
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;

        String url = mGetDMAnnouncementListURL;
        // As in getAnnouncementList, a failure inside the callback hides the progress dialog and
        // leaves the view without a callback.
        callWS(Method_POST, url, params, "GET", new KaHOInterface() {
            @Override
            public void responseHandler(Object response) {
                try {

                    JSONObject jsonResponse = (JSONObject) response;

                    mKaHOViewInterfaces.viewHandler(jsonResponse);


                } catch (Exception e) {
                    KaHOUtility.hideProgressDialog();
                    e.printStackTrace();
                    if (Const.__DEBUG) {
                        Log.d("WS Exception :", e.getMessage());
                    }
                }
            }
        });
    }


    public void rptAnnouncementDetailAdd(HashMap params, String jsonKey, Context context, final
    KaHOViewInterface kaHOViewInterface) {
        // Sends with the "CREATE" label, like addAnnouncement. Its try likewise covers issuing the
        // request but not the callback.
        try {
            curContext = context;
            final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
            String url = mRptAnnouncementDetailAddURL;
            callWS(Method_POST, url, params, "CREATE", new KaHOInterface() {
                @Override
                public void responseHandler(Object response) {
                    JSONObject successObject = (JSONObject) response;
                    mKaHOViewInterfaces.viewHandler(successObject);
                }
            });

        } catch (Exception e) {
            KaHOUtility.hideProgressDialog();
            e.printStackTrace();
        }
    }


}
