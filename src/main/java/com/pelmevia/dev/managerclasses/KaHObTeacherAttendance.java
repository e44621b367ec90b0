/*
 * Sends teacher attendance and substitute requests through the inherited callWS, one public method
 * per endpoint, passing the caller's parameter map through unchanged. Each method first stores its
 * Context argument in the inherited curContext. It then registers an anonymous KaHOInterface that
 * keeps that caller's view interface and, when the response arrives, casts it and forwards it.
 * Because the private constructor forces every caller onto one shared instance, curContext always
 * holds the Context of the most recent request. Any exception inside a handler, including a failed
 * cast, is caught: the progress dialog is hidden and the stack trace printed.
 */
package com.pelmevia.dev.managerclasses;

import android.content.Context;
import android.util.Log;

import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.interfaces.KaHOInterface;
import com.pelmevia.dev.interfaces.KaHOViewInterface;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Singleton manager for the teacher attendance and substitute endpoints. Every request sends Method_POST
 * and hands the raw JSONObject to the caller's view interface.
 */
public class KaHObTeacherAttendance extends KaHOBManager{

    private String mJsonRespKey;
    private String mMemoryKeys;
    /**
     * Each URL is built once at class load by appending a path to Const.KaHO_URL, e.g. the
     * attendance list is KaHO_URL + "teacherattendance/GetTeachersForAttendance".
     */
    private static final String mGetTeacherAttendanceURL=Const.KaHO_URL+"teacherattendance/GetTeachersForAttendance";
    private static final String mUpdateTeacherAttendanceURL=Const.KaHO_URL+"teacherattendance/AddTeacherAttendance";
    private static final String mGetTeacherForSubstituteURL=Const.KaHO_URL+"teacherattendance/GetTeachersForSubstitute";
    private static final String mGetSubstituteTeacherURL=Const.KaHO_URL+"teacherattendance/GetSubstituteTeacher";
    private static final String mAddSubstituteURL=Const.KaHO_URL+"teacherattendance/AddSubstitute";
    
    /**
     * Null until the first getKaHObTeacherAttendance call creates it.
     */
    public static KaHObTeacherAttendance mBTeacherAttendance;
    
    private KaHObTeacherAttendance(Context context)
    {
        curContext=context;
    }
    /**
     * Only the first call's Context reaches the constructor; later Context arguments are ignored
     * here, which is why each request method sets curContext again.
     */
    public static KaHObTeacherAttendance getKaHObTeacherAttendance(Context context)
    {
        if(mBTeacherAttendance==null)
        {
            mBTeacherAttendance=new KaHObTeacherAttendance(context);
        }
        return mBTeacherAttendance;
    }
    /*Deed:Get Teacher Attendance List
     * */
    public void getTeacherAttendance(HashMap params, final Context context, final KaHOViewInterface kaHOViewInterface)
    {
        curContext=context;
        // The fourth argument labels the request kind: the three list reads pass "GET", while
        // addTeacherAttendance and addSubstitute pass "CREATE".
        callWS(Method_POST, mGetTeacherAttendanceURL, params, "GET", new KaHOInterface() {
            // Each handler keeps its own copy of the view interface, so a response goes back to
            // the view that issued that request even though the manager is shared.
            KaHOViewInterface mkaHOViewInterfaces=kaHOViewInterface;
            String url=mGetTeacherAttendanceURL;
            @Override
            public void responseHandler(Object response) {
                try
                {
                    // Logs only when Const.__DEBUG is set; a null response then makes toString
                    // throw, and the catch below absorbs it.
                    if(Const.__DEBUG) Log.d("Response from WS", response.toString());
                    JSONObject jsonResponse=(JSONObject)response;
                    mkaHOViewInterfaces.viewHandler(jsonResponse);
                }
                catch(Exception exp)
                {
                    // Hiding the dialog here keeps a failed response from leaving it on screen;
                    // apart from the printed stack trace, nothing reports the failure.
                    KaHOUtility.hideProgressDialog();
                    exp.printStackTrace();
                }
            }
        });
    }
    /*Deed:Update Teacher Attendance List
     * */
    public void addTeacherAttendance(HashMap params, final Context context, final KaHOViewInterface kaHOViewInterface)
    {
        curContext=context;
        callWS(Method_POST, mUpdateTeacherAttendanceURL, params, "CREATE", new KaHOInterface() {
            KaHOViewInterface mkaHOViewInterfaces=kaHOViewInterface;
            String url=mUpdateTeacherAttendanceURL;
            @Override
            public void responseHandler(Object response) {
                try
                {
                    if(Const.__DEBUG) Log.d("Response from WS", response.toString());
                    JSONObject jsonResponse=(JSONObject)response;
                    mkaHOViewInterfaces.viewHandler(jsonResponse);
                }
                catch(Exception exp)
                {
                    KaHOUtility.hideProgressDialog();
                    exp.printStackTrace();
                }
            }
        });
    }

    /*Deed:Get Teachers For Substitute
     * */
    public void getTeachersForSubstitute(HashMap params, final Context context, final KaHOViewInterface kaHOViewInterface)
    {
        curContext=context;
        callWS(Method_POST, mGetTeacherForSubstituteURL, params, "GET", new KaHOInterface() {
            KaHOViewInterface mkaHOViewInterfaces=kaHOViewInterface;
            String url=mGetTeacherForSubstituteURL;
            @Override
            public void responseHandler(Object response) {
                try
                {
                    // The substitute handlers log through KaHOUtility.writeDebug, tagged with the
                    // endpoint URL, instead of gating Log.d on Const.__DEBUG as the attendance
                    // handlers do.
                    KaHOUtility.writeDebug(url, response.toString());
                    JSONObject jsonResponse=(JSONObject)response;
                    mkaHOViewInterfaces.viewHandler(jsonResponse);
                }
                catch(Exception exp)
                {
                    KaHOUtility.hideProgressDialog();
                    exp.printStackTrace();
                }
            }
        });
    }

    /*Deed: To Get Substitute Teacher
     * */
    public void getSubstituteTeacher(HashMap params,final Context context,final KaHOViewInterface kaHOViewInterface)
    {
        curContext=context;
        callWS(Method_POST,mGetSubstituteTeacherURL,params,"GET",new KaHOInterface() {
            KaHOViewInterface mkaHOViewInterfaces=kaHOViewInterface;
            String url=mGetSubstituteTeacherURL;
            @Override
            public void responseHandler(Object response) {
                try
                {
                    KaHOUtility.writeDebug(url, response.toString());
                    JSONObject jsonResponse=(JSONObject)response;
                    mkaHOViewInterfaces.viewHandler(jsonResponse);
                }
                catch(Exception exp)
                {
                    KaHOUtility.hideProgressDialog();
                    exp.printStackTrace();
                }
            }
        });
    }

    /*Deed: To add substitute teacher
     * */
    public void addSubstitute(HashMap params,final Context context,final KaHOViewInterface kaHOViewInterface)
    {
        curContext=context;
        // Creating a substitute uses the "CREATE" label, like addTeacherAttendance; the JSON reply
        // is forwarded as received.
        callWS(Method_POST,mAddSubstituteURL,params,"CREATE",new KaHOInterface() {
            KaHOViewInterface mkaHOViewInterfaces=kaHOViewInterface;
            String url=mAddSubstituteURL;
            @Override
            public void responseHandler(Object response) {
                try
                {
                    KaHOUtility.writeDebug(url, response.toString());
                    JSONObject jsonResponse=(JSONObject)response;
                    mkaHOViewInterfaces.viewHandler(jsonResponse);
                }
                catch(Exception exp)
                {
                    KaHOUtility.hideProgressDialog();
                    exp.printStackTrace();
                }
            }
        });
    }
}
