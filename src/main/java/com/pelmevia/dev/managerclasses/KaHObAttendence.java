/*
 * Sends attendance requests to endpoints under Const.KaHO_URL through the inherited callWS. These
 * cover fetching students, adding and updating attendance, listing periods, and reading the
 * principal, count, trend, monthly-trend and not-taken reports. Each method sets curContext on the
 * single shared instance and supplies an operation label of "GET", "CREATE" or "UPDATE". It also
 * builds a callback that casts the response to JSONObject and passes it to the caller's
 * KaHOViewInterface. getStudentsForAttendance, attendanceAdd and attendanceUpdate never hide the
 * progress dialog when their callback fails.
 */
package com.pelmevia.dev.managerclasses;

import android.content.Context;
import android.util.Log;

import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.interfaces.KaHOInterface;
import com.pelmevia.dev.interfaces.KaHOViewInterface;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class KaHObAttendence extends KaHOBManager {

    /**
     * Set only by getStudentsForAttendance, from its jsonKey argument. It is overwritten on every
     * such call.
     */
    private String mJsonRespKey;
    private String mMemoryKeys;
    /**
     * Public and non-final, so it can be read or replaced outside getKaHObAttendance.
     */
    public static KaHObAttendence mBAttendance;

    private KaHObAttendence(Context context) {
        curContext = context;
    }

    public static KaHObAttendence getKaHObAttendance(Context context) {
        // Only the first caller's context builds the instance. Each WS method below then assigns
        // curContext again from its own argument.
        if (mBAttendance == null) {
            mBAttendance = new KaHObAttendence(context);
        }
        return mBAttendance;
    }



    /**
     * These two URLs are instance fields, unlike the static ones in this class. Const.KaHO_URL is
     * still read only once, when the single instance is constructed.
     */
    public final String mGetStudentsForAttendanceURL        =
            Const.KaHO_URL+"attendance/GetStudentsForAttendance";

    public final String mUpdateStudentsForAttendanceURL     =
            Const.KaHO_URL+"attendance/updateStudentAttendance";


    private static final String mAddStudentsForAttendanceURL =
            Const.KaHO_URL+"attendance/AttendanceAdd";

    /**
     * Fetches the student list for taking attendance. The callback checks the response for "msg"
     * and "code" before forwarding it.
     */
    public void getStudentsForAttendance (HashMap params, String jsonKey, Context context, final
    KaHOViewInterface kaHOViewInterface) {

        mJsonRespKey    = jsonKey;
        curContext      = context;

        final KaHOViewInterface mkaHOViewInterfaces = kaHOViewInterface;

        String url = mGetStudentsForAttendanceURL;

        callWS(Method_POST, url, params, "GET", new KaHOInterface() {
            @Override
            public void responseHandler(Object response) {
                // The cast is outside the try, so a response that is not a JSONObject throws
                // ClassCastException out of the callback and skips the view.
                JSONObject jsonResponse = (JSONObject) response;
                // A response without "msg" or "code" throws JSONException; the error is printed and
                // the response is still passed to the view handler.
                try {
                    jsonResponse.getString("msg");
                    jsonResponse.getString("code");
                } catch (JSONException jsonExp) {
                    jsonExp.printStackTrace();
                }
                mkaHOViewInterfaces.viewHandler(jsonResponse);
            }
        });
    }




    /**
     * Sends new attendance with the "CREATE" label. The callback has no try, so a failed cast or a
     * throw from viewHandler escapes without hiding the progress dialog.
     */
    public void attendanceAdd (HashMap params, Context context, final
    KaHOViewInterface kaHOViewInterface) {

        String url = mAddStudentsForAttendanceURL;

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

    //update or put the data
    public void attendanceUpdate (HashMap params, Context context, final
    KaHOViewInterface kaHOViewInterface) {
        // The only method here with the "UPDATE" label. It uses the instance URL field rather than
        // a static one, and its error handling matches attendanceAdd.
        String url = mUpdateStudentsForAttendanceURL;
        curContext = context;
        final KaHOViewInterface mkaHOViewInterfaces = kaHOViewInterface;
        callWS(Method_POST, url, params, "UPDATE", new KaHOInterface() {
            @Override
            public void responseHandler(Object response) {
                JSONObject jsonObject = (JSONObject) response;
                mkaHOViewInterfaces.viewHandler(jsonObject);


            }
        });
    }

    // get attendance type
    private static final String mGetPeriodTypeURL =
            Const.KaHO_URL+"attendance/GetAttendancePeriodList";




    /**
     * Same path as mGetPeriodTypeURL with a trailing slash. getPeriodForClass posts to this one,
     * and getPeriodType uses the other.
     */
    public final String mGetPeriodSelectionURL = Const.KaHO_URL+"attendance/GetAttendancePeriodList/";


    /**
     * jsonKey is accepted but not stored, so mJsonRespKey keeps whatever value
     * getStudentsForAttendance set last.
     */
    public void getPeriodForClass (HashMap params, String jsonKey, Context context, final
    KaHOViewInterface kaHOViewInterface) {
        curContext  = context;
        // Interface
        final KaHOViewInterface mkaHOViewInterfaces = kaHOViewInterface;

        String url = mGetPeriodSelectionURL;

        callWS(Method_POST, url, params, "GET", new KaHOInterface() {
            @Override
            public void responseHandler(Object response) {
                try {
                    // The raw response is logged before the cast when Const.__DEBUG is set. A null
                    // response throws at toString, which lands in the catch and hides the progress
                    // dialog.
                    if(Const.__DEBUG) {
                        Log.d("Response from WS", response.toString());
                    }

                    JSONObject jsonResponse = (JSONObject) response;

                    mkaHOViewInterfaces.viewHandler(jsonResponse);

                } catch (Exception exp) {
                    KaHOUtility.hideProgressDialog();
                    exp.printStackTrace();
                }
            }
        });
    }


    /**
     * Lists attendance period types. The callback is the same as in getPeriodForClass, including
     * the debug logging and the hidden dialog on failure.
     */
    public void getPeriodType (HashMap params, String jsonKey, Context context, final
    KaHOViewInterface kaHOViewInterface) {
        curContext  = context;
        curContext  = context;



        final KaHOViewInterface mkaHOViewInterfaces = kaHOViewInterface;


        String url = mGetPeriodTypeURL;

        // Sends Method_GET. Every other request in these classes sends Method_POST.
        callWS(Method_GET, url, params, "GET", new KaHOInterface() {
            @Override
            public void responseHandler(Object response) {
                try {
                    if(Const.__DEBUG) {
                        Log.d("Response from WS", response.toString());
                    }

                    JSONObject jsonResponse = (JSONObject) response;

                    mkaHOViewInterfaces.viewHandler(jsonResponse);

                } catch (Exception exp) {
                    KaHOUtility.hideProgressDialog();
                    exp.printStackTrace();
                }
            }
        });
    }

    //class attendance principal
    private static final String mGetClassAttendanceForPrincipalURL =
            Const.KaHO_URL+"attendance/GetAttendanceDetailForToday";


    // Get today's class attendance detail for the principal
    public void getClassAttendanceForPrincipal(HashMap params, String jsonKey, Context context,
                                               final KaHOViewInterface kaHOViewInterface) {

        // Fetches today's class attendance detail. The params map is forwarded unchanged and its
        // contents are decided by the caller.
        curContext  = context;

        // Interface
        final KaHOViewInterface mkaHOViewInterfaces = kaHOViewInterface;

        // Keys and URL
        String url = mGetClassAttendanceForPrincipalURL;

        // Like the period methods, this logs the raw response in debug builds before casting it.
        callWS(Method_POST, url, params, "GET", new KaHOInterface() {
            @Override
            public void responseHandler(Object response) {
                try {
                    if (Const.__DEBUG) {
                        Log.d("Response from WS", response.toString());
                    }

                    JSONObject jsonResponse = (JSONObject) response;
                    mkaHOViewInterfaces.viewHandler(jsonResponse);

                } catch (Exception exp) {
                    KaHOUtility.hideProgressDialog();
                    exp.printStackTrace();
                }
            }
        });
    }

    //get attendance count
    private static final String mGetAttendanceCntURL =
            Const.KaHO_URL+"attendance/GetAttendanceCount";


    /**
     * Fetches attendance counts. Unlike the principal and period methods, it does no debug logging
     * of the raw response.
     */
    public void getAttendanceCount(HashMap params,  Context context,
                                               final KaHOViewInterface kaHOViewInterface) {

        curContext  = context;

        // Interface
        final KaHOViewInterface mkaHOViewInterfaces = kaHOViewInterface;

        // Keys and URL
        String url = mGetAttendanceCntURL;

        // On failure, the count, trend, monthly trend and not-taken methods print the stack
        // trace and, like the period and principal methods, hide the progress dialog.
        callWS(Method_POST, url, params, "GET", new KaHOInterface() {
            @Override
            public void responseHandler(Object response) {
                try {

                    JSONObject jsonResponse = (JSONObject) response;
                    mkaHOViewInterfaces.viewHandler(jsonResponse);

                } catch (Exception exp) {
                    KaHOUtility.hideProgressDialog();
                    exp.printStackTrace();
                }
            }
        });
    }




    //attendance trend
    private static final String mGetAttendanceTrendURL =
            Const.KaHO_URL+"attendance/GetAttendanceTrend";


    /**
     * Fetches the attendance trend. Its callback is the same as getAttendanceCount's, and only the
     * endpoint differs.
     */
    public void getAttendanceTrend(HashMap params,  Context context,
                                   final KaHOViewInterface kaHOViewInterface) {

        curContext  = context;

        // Interface
        final KaHOViewInterface mkaHOViewInterfaces = kaHOViewInterface;

        // Keys and URL
        String url = mGetAttendanceTrendURL;

        callWS(Method_POST, url, params, "GET", new KaHOInterface() {
            @Override
            public void responseHandler(Object response) {
                try {

                    JSONObject jsonResponse = (JSONObject) response;
                    mkaHOViewInterfaces.viewHandler(jsonResponse);

                } catch (Exception exp) {
                    KaHOUtility.hideProgressDialog();
                    exp.printStackTrace();
                }
            }
        });
    }




    //attendance trend for a month
    private static final String mGetAttendanceTrendMonthURL =
            Const.KaHO_URL+"attendance/GetAttendanceTrendForMonth";


    /**
     * Fetches the trend for a month. Any month or date selection has to be placed in params by the
     * caller, because nothing is added here.
     */
    public void getAttendanceTrendForMonth(HashMap params,  Context context,
                                   final KaHOViewInterface kaHOViewInterface) {

        curContext  = context;

        // Interface
        final KaHOViewInterface mkaHOViewInterfaces = kaHOViewInterface;

        // Keys and URL
        String url = mGetAttendanceTrendMonthURL;

        callWS(Method_POST, url, params, "GET", new KaHOInterface() {
            @Override
            public void responseHandler(Object response) {
                try {

                    JSONObject jsonResponse = (JSONObject) response;
                    mkaHOViewInterfaces.viewHandler(jsonResponse);

                } catch (Exception exp) {
                    KaHOUtility.hideProgressDialog();
                    exp.printStackTrace();
                }
            }
        });
    }


    //attendance not taken detail
    private static final String mGetAttendanceNotTakenDetail =
            Const.KaHO_URL+"attendance/GetAttendanceNotTakenDetail";


    /**
     * Fetches details of attendance that has not been taken. The callback is the same as the other
     * report methods, forwarding the cast response or hiding the dialog on failure.
     */
    public void getAttendanceNotTakenDetail(HashMap params,  Context context,
                                                   final KaHOViewInterface kaHOViewInterface) {

        curContext  = context;

        // Interface
        final KaHOViewInterface mkaHOViewInterfaces = kaHOViewInterface;

        // Keys and URL
        String url = mGetAttendanceNotTakenDetail;

        callWS(Method_POST, url, params, "GET", new KaHOInterface() {
            @Override
            public void responseHandler(Object response) {
                try {

                    JSONObject jsonResponse = (JSONObject) response;
                    mkaHOViewInterfaces.viewHandler(jsonResponse);

                } catch (Exception exp) {
                    KaHOUtility.hideProgressDialog();
                    exp.printStackTrace();
                }
            }
        });
    }

}
