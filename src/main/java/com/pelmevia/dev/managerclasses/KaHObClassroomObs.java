/*
 * Sends classroom observation requests through the inherited callWS and passes each reply, cast to
 * JSONObject, straight to the caller's KaHOViewInterface. The shared instance is built lazily from
 * the application context of the first caller. Each request method still overwrites curContext
 * with its own context argument before calling callWS. Six of the seven calls use Method_POST
 * against a fixed URL; getUserInput instead appends the observation ID to its URL. Errors are
 * caught at two levels, around starting the request and inside the reply handler, and both only
 * print the stack trace, so the view is not called on failure.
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

public class KaHObClassroomObs extends KaHOBManager {
    /**
     * The shared instance, null until getKaHObClsObs first runs; being public and static, it can
     * also be replaced from outside.
     */
    public static KaHObClassroomObs mBClsObs;
    private String mMemoryKeys;
    public ContentResolver mContentResolver;
    public ContentValues mContentValues = new ContentValues();
    /**
     * Each endpoint is built once from Const.KaHO_URL plus a fixed path. Only mGetUserInputURL
     * gets a further path segment at call time, in getUserInput.
     */
    private static final String mGetClsRoomObsListURL = Const.KaHO_URL + "classroomobservation/GetClassRoomObservationList";
    private static final String mAddClsRoomObsURL = Const.KaHO_URL + "classroomobservation/AddClassRoomObservation";
    private static final String mAddClsRoomObsCommentURL = Const.KaHO_URL + "classroomobservation/AddClassRoomObservationComment";
    private static final String mGetMyClsRoomObsListURL = Const.KaHO_URL + "classroomobservation/GetMyClassRoomObservation";
    private static final String mGetClsRoomObsCommentURL = Const.KaHO_URL + "classroomobservation/GetClassRoomObservationComments";
    private static final String mGetUserInputURL = Const.KaHO_URL + "classroomobservation/GetUserInput";
    private static final String mGetClsObsCountURL = Const.KaHO_URL + "classroomobservation/GetTeacherObservationCount";

    private KaHObClassroomObs(Context context){
        curContext = context;
    }

    /**
     * Stores c.getApplicationContext() rather than c itself. Later calls return the same instance
     * and ignore c for construction.
     */
    public static KaHObClassroomObs getKaHObClsObs(final Context c) {
        if (mBClsObs == null)
            mBClsObs = new KaHObClassroomObs(c.getApplicationContext());
        return (mBClsObs);
    }

    /*ClassRoomObservation WebService exposed methods are defined here*/
    public void getClassRoomObservationList(final HashMap param, final Context context, final KaHOViewInterface kaHOViewInterface){
        // The outer try covers the call to callWS itself. Exceptions raised inside responseHandler
        // are caught by the inner try instead.
        try{
            curContext = context;
            callWS(Method_POST,mGetClsRoomObsListURL,param,"GET", new KaHOInterface() {
                @Override
                public void responseHandler(Object response) {
                    try{
                        // Only this handler writes the raw reply to the debug log, using the
                        // request URL as the tag.
                        KaHOUtility.writeDebug(mGetClsRoomObsListURL,response.toString());
                        // A reply that is not a JSONObject fails this cast, so the view call is
                        // skipped and only a stack trace is printed.
                        JSONObject jsonResponse = (JSONObject)response;
                        kaHOViewInterface.viewHandler(jsonResponse);
                    }catch(Exception exp){
                        exp.printStackTrace();
                    }
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void addClassRoomObservation(final HashMap param, final Context context, final KaHOViewInterface kaHOViewInterface){
        try{
            curContext = context;
            // Same flow as the list call, but it posts to the add URL with the "CREATE" tag and
            // does not log the reply.
            callWS(Method_POST,mAddClsRoomObsURL,param,"CREATE", new KaHOInterface() {
                @Override
                public void responseHandler(Object response) {
                    try{
                        JSONObject jsonResponse = (JSONObject)response;
                        kaHOViewInterface.viewHandler(jsonResponse);
                    }catch(Exception exp){
                        exp.printStackTrace();
                    }
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void addClassRoomObservationComment(final HashMap param, final Context context, final KaHOViewInterface kaHOViewInterface){
        try{
            curContext = context;
            // Posts a new comment with the "CREATE" tag. The reply handling matches
            // addClassRoomObservation, apart from the extra debug log on failure.
            callWS(Method_POST,mAddClsRoomObsCommentURL,param,"CREATE", new KaHOInterface() {
                @Override
                public void responseHandler(Object response) {
                    try{
                        JSONObject jsonResponse = (JSONObject)response;
                        kaHOViewInterface.viewHandler(jsonResponse);
                    }catch(Exception exp){
                        // The Log.d line runs only when Const.__DEBUG is set. The stack trace is
                        // printed either way.
                        if(Const.__DEBUG)
                            Log.d("Homework Student List", exp.toString());
                        exp.printStackTrace();
                    }
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same flow as getClassRoomObservationList, posted to the URL for the user's own observations,
     * without logging the reply.
     */
    public void getMyClassRoomObservation(final HashMap param, final Context context, final KaHOViewInterface kaHOViewInterface){
        try{
            curContext = context;
            callWS(Method_POST,mGetMyClsRoomObsListURL,param,"GET", new KaHOInterface() {
                @Override
                public void responseHandler(Object response) {
                    try{
                        JSONObject responseObject = (JSONObject)response;
                        kaHOViewInterface.viewHandler(responseObject);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fetches comments through the same path as the list call: Method_POST with the "GET" tag.
     */
    public void getClassRoomObservationComments(final HashMap param, final Context context, final KaHOViewInterface kaHOViewInterface){
        try{
            curContext = context;
            callWS(Method_POST,mGetClsRoomObsCommentURL,param,"GET", new KaHOInterface() {
                @Override
                public void responseHandler(Object response) {
                    try{
                        JSONObject responseObject = (JSONObject)response;
                        kaHOViewInterface.viewHandler(responseObject);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void getUserInput(final HashMap param, final Context context, final KaHOViewInterface kaHOViewInterface){
        try{
            curContext = context;
            // param must contain "ObservationID". If the key is missing, get returns null and
            // toString throws NullPointerException, which the outer catch prints, so no request is
            // sent and the view is never called.
            String obsID = param.get("ObservationID").toString();
            // The ID becomes a path segment: an ObservationID of 42 gives mGetUserInputURL +
            // "/42". The whole param map is still passed to callWS as well.
            String url = mGetUserInputURL + "/" + obsID;
            // This is the only call in this class that sends Method_GET. All the others send
            // Method_POST.
            callWS(Method_GET,url,param,"GET", new KaHOInterface() {
                @Override
                public void responseHandler(Object response) {
                    try{
                        JSONObject responseObject = (JSONObject)response;
                        kaHOViewInterface.viewHandler(responseObject);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * No date is computed here; the request carries only what param holds.
     */
    public void getClassRoomObservationCountForToday(final HashMap param, final Context context, final KaHOViewInterface kaHOViewInterface){
        try{
            curContext = context;
            // Posted with the "GET" tag, and the reply goes to the view unchanged.
            callWS(Method_POST,mGetClsObsCountURL,param,"GET", new KaHOInterface() {
                @Override
                public void responseHandler(Object response) {
                    try{
                        JSONObject responseObject = (JSONObject)response;
                        kaHOViewInterface.viewHandler(responseObject);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
