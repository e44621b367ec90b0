/*
 * Sends calendar requests through the inherited callWS and hands each JSON reply to the caller's
 * view callback. One shared instance is created lazily by getKaHObCalendarInstance. Each request
 * method first overwrites the inherited curContext with its own context argument, so the last
 * caller's context is the one held afterwards. The two read calls tag callWS with "GET" and the
 * two add calls with "CREATE", all over Method_POST. The add calls also run
 * KaHOAppController.clearAllCache() when the reply's msg equals "Success", before the view runs;
 * any exception in a reply handler is only logged, and the view is then not called.
 */
package com.pelmevia.dev.managerclasses;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.interfaces.KaHOInterface;
import com.pelmevia.dev.interfaces.KaHOViewInterface;

import java.util.HashMap;

import org.json.JSONObject;

public class KaHObCalendar extends KaHOBManager{
    /**
     * The single shared instance. It is null until the first getKaHObCalendarInstance call, and
     * since it is public and static, outside code can also read or replace it directly.
     */
    public static KaHObCalendar mBCalendar;
    private String mMemoryKeys;
    public ContentResolver mContentResolver;
    public ContentValues mContentValues = new ContentValues();
    /**
     * Unlike the other three endpoint URLs, this one is a public instance field rather than
     * private static.
     */
    public final String mGetEvents = Const.KaHO_URL + "calendar/GetEvents";
    private static final String mAddEvents = Const.KaHO_URL + "calendar/AddCalendarEvent";
    private static final String mAddMeetings = Const.KaHO_URL + "calendar/AddMeetingRequest";
    private static final String mGetUpcomingEvents = Const.KaHO_URL + "calendar/GetUpComingEvents";
    KaHOViewInterface mKaHOViewInterfaces;

    /**
     * Private, so instances come only from getKaHObCalendarInstance.
     */
    private KaHObCalendar(Context context){
        curContext = context;
    }
    /**
     * Returns the existing instance if there is one. The context c matters only on the first call;
     * later calls ignore it, and the request methods replace curContext themselves.
     */
    public static KaHObCalendar getKaHObCalendarInstance(final Context c) {
        if (mBCalendar == null)
            mBCalendar = new KaHObCalendar(c);
        return (mBCalendar);
    }

    /**
     * WebService Methods which are getting invoked from View Layer
     *
     */

    /*Web Service methods for Calendar Module*/

    public void getEvents(final HashMap passparams, final Context c, final KaHOViewInterface kaHOViewInterface){
        curContext = c;
        // The anonymous handler below captures this local copy, not the field of the same name.
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        String mUrl = mGetEvents;
        callWS(Method_POST,mUrl,passparams,"GET", new KaHOInterface() {
            @Override
            public void responseHandler(Object response) {
                try {
                    // A null response throws here, before the cast, and the catch below only logs
                    // it.
                    KaHOUtility.writeDebug("response", response.toString());
                    // A reply that is not a JSONObject throws ClassCastException here, so the view
                    // is never notified of that reply.
                    JSONObject jsonObject = (JSONObject) response;
                    mKaHOViewInterfaces.viewHandler(jsonObject);
                }catch(Exception ex){
                    KaHOUtility.writeDebug("ws ex",ex.getMessage());
                }
            }
        });
    }

    public void addEvents(final HashMap passparams, final Context c, final KaHOViewInterface kaHOViewInterface){
        curContext = c;
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        String mUrl = mAddEvents;
        // Same flow as getEvents, but it posts to the add-event URL, tags the call "CREATE" and
        // adds the cache step below.
        callWS(Method_POST,mUrl,passparams,"CREATE", new KaHOInterface() {
            @Override
            public void responseHandler(Object response) {
                try {
                    KaHOUtility.writeDebug("response", response.toString());
                    JSONObject jsonObject = (JSONObject) response;

                    // Caches are cleared only when msg is exactly "Success". If the "msg" key is
                    // missing, the caches are kept and the view is still called.
                    if(jsonObject.optString("msg").equals("Success")){
                        KaHOAppController.clearAllCache();
                    }

                    // The view is called after clearAllCache has already returned when msg was
                    // "Success".
                    mKaHOViewInterfaces.viewHandler(jsonObject);
                }catch(Exception ex){
                    KaHOUtility.writeDebug("ws ex",ex.getMessage());
                }
            }
        });
    }

    public void addMeetings(final HashMap passparams, final Context c, final KaHOViewInterface kaHOViewInterface){
        curContext = c;
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        String mUrl = mAddMeetings;
        callWS(Method_POST,mUrl,passparams,"CREATE", new KaHOInterface() {
            @Override
            public void responseHandler(Object response) {
                try {
                    KaHOUtility.writeDebug("response", response.toString());
                    JSONObject jsonObject = (JSONObject) response;

                    // Same cache rule as addEvents: the match is exact and case-sensitive, so a
                    // msg of "success" leaves the caches intact.
                    if(jsonObject.optString("msg").equals("Success")){
                        KaHOAppController.clearAllCache();
                    }

                    mKaHOViewInterfaces.viewHandler(jsonObject);
                }catch(Exception ex){
                    KaHOUtility.writeDebug("ws ex",ex.getMessage());
                }
            }
        });
    }

    /**
     * Same flow as getEvents, posted to the upcoming-events URL, with no cache handling.
     */
    public void getUpcomingEvents(final HashMap passparams, final Context c, final KaHOViewInterface kaHOViewInterface){
        curContext = c;
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        String mUrl = mGetUpcomingEvents;
        callWS(Method_POST,mUrl,passparams,"GET", new KaHOInterface() {
            @Override
            public void responseHandler(Object response) {
                try {
                    KaHOUtility.writeDebug("response", response.toString());
                    JSONObject jsonObject = (JSONObject) response;
                    mKaHOViewInterfaces.viewHandler(jsonObject);
                }catch(Exception ex){
                    KaHOUtility.writeDebug("ws ex",ex.getMessage());
                }
            }
        });
    }

}
