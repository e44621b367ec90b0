/*
 * Fetches facility and report data from the remote service and passes each reply, cast to
 * JSONObject, to the caller's KaHOViewInterface. Every method sets curContext, calls the inherited
 * callWS with one of seven fixed URLs, and uses the same handler: log the raw response, cast, call
 * viewHandler, and on any exception log its message and stop. addFacility is the one call marked
 * "CREATE"; the rest send "GET". A single shared instance is built from the application Context
 * and reused for all calls.
 */
package com.pelmevia.dev.managerclasses;

import android.content.Context;

import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.interfaces.KaHOInterface;
import com.pelmevia.dev.interfaces.KaHOViewInterface;

import java.util.HashMap;

import org.json.JSONObject;

public class KaHObFacility extends KaHOBManager {

    /**
     * Public and static, so any class can read or replace the shared instance directly without
     * going through getKaHOBFacilityInstance.
     */
    public static KaHObFacility mBFacility;
    /**
     * Paths split between general/ for the list and update calls and report/ for the detail,
     * summary and MDM calls.
     */
    private String mGetFacilityListURL = Const.KaHO_URL + "general/getFacilities";
    private String mAddFacilityURL = Const.KaHO_URL + "general/updateFacility";
    private String mGetFacilityDetailURL = Const.KaHO_URL + "report/getFacilityDetail";
    private String mGetFacilityDetailBySchoolURL = Const.KaHO_URL + "report/getFacilityDetailBySchool";
    private String mGetFacilitySummaryURL = Const.KaHO_URL + "report/getFacilitySummary";

    private String mGetFacilitySummaryDetailURL = Const.KaHO_URL + "report/getFacilitySummaryDetail";

    private String mGetDBMdmDetailURL = Const.KaHO_URL + "report/getMDMDetailSchoolList";
    private String mMemoryKeys;
    /**
     * Package-private; each callback uses its method's own mKaHOViewInterfaces parameter, which
     * shadows this field.
     */
    KaHOViewInterface mKaHOViewInterfaces;

    /**
     * Private, so instances come only through getKaHOBFacilityInstance.
     */
    private KaHObFacility(Context currContext) {
        this.curContext = currContext;
    }

    public static KaHObFacility getKaHOBFacilityInstance(Context currContext) {
        if (mBFacility == null) {
            // The application Context is stored rather than the one passed in, and it stays in
            // curContext until a method call overwrites it with the caller's Context.
            mBFacility = new KaHObFacility(currContext.getApplicationContext());
        }
        return mBFacility;
    }

    public void getFacilityList(HashMap passparams, Context currContext, final KaHOViewInterface mKaHOViewInterfaces) {
        // Each method overwrites the shared curContext with its own argument before the request.
        this.curContext = currContext;
        final String mUrl = mGetFacilityListURL;
        // This call sends Method_GET, where every other request in these classes sends
        // Method_POST.
        callWS(Method_GET, mUrl, passparams, "GET", new KaHOInterface() {
            @Override
            public void responseHandler(Object response) {
                try {
                    // A null response fails here with NullPointerException before the cast; the
                    // catch logs it and the view gets no callback.
                    KaHOUtility.writeDebug("response", response.toString());
                    JSONObject jsonObject = (JSONObject) response;

                    mKaHOViewInterfaces.viewHandler(jsonObject);

                } catch (Exception ex) {
                    // Exceptions thrown by viewHandler land here as well, so a failure inside the
                    // view's code is logged rather than propagated.
                    KaHOUtility.writeDebug("ws ex", ex.getMessage());
                }
            }
        });
    }

    public void addFacility(HashMap passparams, Context currContext, final KaHOViewInterface mKaHOViewInterfaces) {
        this.curContext = currContext;
        final String mUrl = mAddFacilityURL;
        // The only request in this class marked "CREATE"; the handler is otherwise identical to
        // the read calls.
        callWS(Method_POST, mUrl, passparams, "CREATE", new KaHOInterface() {
            @Override
            public void responseHandler(Object response) {
                try {
                    KaHOUtility.writeDebug("response", response.toString());
                    JSONObject jsonObject = (JSONObject) response;
                    mKaHOViewInterfaces.viewHandler(jsonObject);

                } catch (Exception ex) {
                    KaHOUtility.writeDebug("ws ex", ex.getMessage());
                }
            }
        });
    }

    public void getFacilityDetail(HashMap passparams, Context currContext, final KaHOViewInterface mKaHOViewInterfaces) {
        this.curContext = currContext;
        final String mUrl = mGetFacilityDetailURL;
        callWS(Method_POST, mUrl, passparams, "GET", new KaHOInterface() {
            @Override
            public void responseHandler(Object response) {
                try {
                    KaHOUtility.writeDebug("response", response.toString());
                    JSONObject jsonObject = (JSONObject) response;
                    mKaHOViewInterfaces.viewHandler(jsonObject);

                } catch (Exception ex) {
                    KaHOUtility.writeDebug("ws ex", ex.getMessage());
                }
            }
        });
    }

    /**
     * Differs from getFacilityDetail only in its report/getFacilityDetailBySchool URL; both pass
     * passparams through unchanged.
     */
    public void getFacilityDetailBySchool(HashMap passparams, Context currContext, final KaHOViewInterface mKaHOViewInterfaces) {
        this.curContext = currContext;
        final String mUrl = mGetFacilityDetailBySchoolURL;
        callWS(Method_POST, mUrl, passparams, "GET", new KaHOInterface() {
            @Override
            public void responseHandler(Object response) {
                try {
                    KaHOUtility.writeDebug("response", response.toString());
                    JSONObject jsonObject = (JSONObject) response;
                    mKaHOViewInterfaces.viewHandler(jsonObject);

                } catch (Exception ex) {
                    KaHOUtility.writeDebug("ws ex", ex.getMessage());
                }
            }
        });
    }

    /**
     * Summary and summary-detail calls share this POST and handler shape; only the URL field
     * differs.
     */
    public void getFacilitySummary(HashMap passparams, Context currContext, final KaHOViewInterface mKaHOViewInterfaces) {
        this.curContext = currContext;
        final String mUrl = mGetFacilitySummaryURL;
        callWS(Method_POST, mUrl, passparams, "GET", new KaHOInterface() {
            @Override
            public void responseHandler(Object response) {
                try {
                    KaHOUtility.writeDebug("response", response.toString());
                    JSONObject jsonObject = (JSONObject) response;
                    mKaHOViewInterfaces.viewHandler(jsonObject);

                } catch (Exception ex) {
                    KaHOUtility.writeDebug("ws ex", ex.getMessage());
                }
            }
        });
    }

    public void getFacilitySummaryDetail(HashMap passparams, Context currContext, final KaHOViewInterface mKaHOViewInterfaces) {
        this.curContext = currContext;
        final String mUrl = mGetFacilitySummaryDetailURL;
        callWS(Method_POST, mUrl, passparams, "GET", new KaHOInterface() {
            @Override
            public void responseHandler(Object response) {
                try {
                    KaHOUtility.writeDebug("response", response.toString());
                    JSONObject jsonObject = (JSONObject) response;
                    mKaHOViewInterfaces.viewHandler(jsonObject);

                } catch (Exception ex) {
                    KaHOUtility.writeDebug("ws ex", ex.getMessage());
                }
            }
        });
    }

    /**
     * Targets report/getMDMDetailSchoolList; the reply reaches viewHandler unmodified, as in every
     * other method here.
     */
    public void getDBMdmDetail(HashMap passparams, Context currContext, final KaHOViewInterface mKaHOViewInterfaces) {
        this.curContext = currContext;
        final String mUrl = mGetDBMdmDetailURL;
        callWS(Method_POST, mUrl, passparams, "GET", new KaHOInterface() {
            @Override
            public void responseHandler(Object response) {
                try {
                    KaHOUtility.writeDebug("response", response.toString());
                    JSONObject jsonObject = (JSONObject) response;
                    mKaHOViewInterfaces.viewHandler(jsonObject);

                } catch (Exception ex) {
                    KaHOUtility.writeDebug("ws ex", ex.getMessage());
                }
            }
        });
    }

}
