/*
 * Issues task requests (add, update, delete, history, list and priority lookup) through the
 * inherited callWS and hands each response to the caller's view interface. Every method first
 * stores its Context argument in the inherited curContext of the single shared instance. Five of
 * the six handlers cast without a try block, so a response that is not a JSONObject throws out of
 * responseHandler instead of reaching the view. Only the priority lookup consults the cache: on a
 * hit it answers from cached data and skips the network call.
 */
package com.pelmevia.dev.managerclasses;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.interfaces.KaHOInterface;
import com.pelmevia.dev.interfaces.KaHOViewInterface;

import java.util.HashMap;

import org.json.JSONObject;

public class KaHObTicket extends KaHOBManager {
    boolean mNoTable = false;
    public ContentValues mContentValues = new ContentValues();
    public ContentResolver mContentResolver;
    public static KaHObTicket mBTicket;

    private String mMemoryKeys;

    /**
     * URLs are fixed at class load under Const.KaHO_URL; e.g. adding a task posts to KaHO_URL +
     * "task/TaskAdd".
     */
    private static final String mPostTicketUrl = Const.KaHO_URL + "task/TaskAdd";
    private static final String mTicketListByPageUrl = Const.KaHO_URL + "task/GetTaskList";
    private static final String mTicketHistoryUrl = Const.KaHO_URL + "task/GetTaskHistory";
    private static final String mUpdateTicketUrl=Const.KaHO_URL + "task/TaskUpdate";
    private static final String mDeleteTask=Const.KaHO_URL + "task/TaskDelete";
    private static final String mLookUpTypeUrl=Const.KaHO_URL + "task/getTaskPriorityList";

    private KaHObTicket(Context context){
        curContext=context;
    }


    /**
     * Returns the shared instance, built with the first caller's Context; each request method then
     * replaces curContext with its own argument.
     */
    public static KaHObTicket getKaHObTicketInstance(Context mContext){
        if(mBTicket==null){
            mBTicket=new KaHObTicket(mContext);
        }
        return mBTicket;
    }

    /*
     Deed: postTicket
        */
    public void postTicket(HashMap postParameters, String jsonKey, Context context, final KaHOViewInterface kaHOViewInterface) {
        curContext = context;
        String url = mPostTicketUrl;

        if(Const.__DEBUG) Log.d("Before calling ws :",url);
        // Sent with the "CREATE" label. With Const.__DEBUG on, a null response makes toString
        // throw; with it off, the cast lets null through to the view.
        callWS(Method_POST, url, postParameters, "CREATE", new KaHOInterface() {
            // Captured per request, so overlapping posts each answer their own view.
            KaHOViewInterface mViewInterface = kaHOViewInterface;

            @Override
            public void responseHandler(Object response) {
                if(Const.__DEBUG)  Log.d("Response from ws",response.toString());
                JSONObject jsonObject = (JSONObject) response;
                mViewInterface.viewHandler(jsonObject);

            }
        });
    }
    /*
        Deed: Update Ticket
    */
    public void updateTicketList(HashMap postParameters, String jsonKey, Context context, final KaHOViewInterface kaHOViewInterface) {
        curContext = context;
        final KaHOViewInterface mViewInterface = kaHOViewInterface;
        mMemoryKeys = KaHOUtility.getKey(jsonKey);
        String url = mUpdateTicketUrl;
        // Updates use the "UPDATE" label and deletes below use "DELETE"; nothing in this class
        // evicts the cached priority list after either.
        callWS(Method_POST, url, postParameters, "UPDATE", new KaHOInterface() {
            @Override
            public void responseHandler(Object response) {
                if(Const.__DEBUG)  Log.d("Response from WS: ",response.toString());
                JSONObject TaskListObject = (JSONObject) response;
                mViewInterface.viewHandler(TaskListObject);

            }
        });
    }
    /*
       Deed:Delete Task
    */
    public void deleteTask(HashMap postParameters, String jsonKey, Context context, final KaHOViewInterface kaHOViewInterface) {
        curContext = context;
        final KaHOViewInterface mViewInterface = kaHOViewInterface;
        mMemoryKeys = KaHOUtility.getKey(jsonKey);
        String url =mDeleteTask;
        if(Const.__DEBUG) Log.d("Before Calling WS : ",url);
        callWS(Method_POST, url, postParameters, "DELETE", new KaHOInterface() {
            @Override
            public void responseHandler(Object response) {
                if(Const.__DEBUG)  Log.d("Response from WS: ",response.toString());
                JSONObject TaskListObject = (JSONObject) response;
                mViewInterface.viewHandler(TaskListObject);
            }
        });
    }
    /*
       Deed: get Ticket History url
    */
    public void getTicketHistory(HashMap postParameters, String jsonKey, Context context, final KaHOViewInterface kaHOViewInterface)
    {
        final KaHOViewInterface mViewInterface = kaHOViewInterface;
        curContext = context;
        String url = mTicketHistoryUrl;
        // History requests skip all logging and pass the cast response straight to the view.
        callWS(Method_POST,url,postParameters,"GET",new KaHOInterface() {
            @Override
            public void responseHandler(Object response) {
                JSONObject TaskListObject = (JSONObject) response;
                mViewInterface.viewHandler(TaskListObject);
            }
        });
    }
    /*
        Deed: To get Task
    */
    public void getTask(HashMap postParameters,String jsonKey,Context context,final KaHOViewInterface kaHOViewInterface){
        curContext = context;
        final KaHOViewInterface mViewInterface = kaHOViewInterface;
        String url = mTicketListByPageUrl;
        callWS(Method_POST, url, postParameters, "GET", new KaHOInterface() {
            @Override
            public void responseHandler(Object response) {
                // Logged through writeDebug with the list URL as the tag.
                KaHOUtility.writeDebug(mTicketListByPageUrl,response.toString());
                JSONObject jsonObject = (JSONObject)response;
                mViewInterface.viewHandler(jsonObject);
            }
        });
    }

    public void getTaskPriorityList(HashMap httpParameters, String jsonKey, Context context, final KaHOViewInterface kaHOViewInterface) {
        curContext = context;
        final KaHOViewInterface mViewInterface = kaHOViewInterface;
        // The cache key is built from the lookup URL, the logged-in user code and the request
        // parameters.
        mMemoryKeys = KaHOUtility.getCacheKey(mLookUpTypeUrl, KaHOAppController.getLoggedInUserCode(), httpParameters);

        Object cachedObject = getFromCache(true, mMemoryKeys);
        if (cachedObject != null) {
             // A cache hit calls the view synchronously, before this method returns, with whatever
             // object the cache held.
             mViewInterface.viewHandler(cachedObject);
        } else {
            // This is the only call in this class that sends Method_GET, and it runs only on a
            // cache miss.
            callWS(Method_GET, mLookUpTypeUrl, httpParameters, "GET", new KaHOInterface() {
                @Override
                public void responseHandler(Object response) {
                    String msg, code;
                    JSONObject TaskModeObject = (JSONObject) response;
                    try {
                        // getString requires the "msg" field. If it is missing, the exception
                        // lands in the catch, which only logs under Const.__DEBUG, so the view
                        // never hears back.
                        msg = TaskModeObject.getString("msg");
                        code = TaskModeObject.getString("msg");

                        mViewInterface.viewHandler(TaskModeObject);
                    } catch (Exception e) {
                        if(Const.__DEBUG) Log.d("Exception", e.getMessage());

                    }
                }
            });
        }
    }



}
