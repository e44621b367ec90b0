/*
 * Sends approval requests to endpoints under Const.KaHO_URL through the inherited callWS: the
 * approval list, and reading or adding an announcement workflow. Each method stores the caller's
 * context in curContext on the single shared instance. It then forwards the response, cast to
 * JSONObject, to the caller's KaHOViewInterface. Only getApprovalList checks the response for keys
 * before forwarding it, and no callback here hides the progress dialog.
 */
package com.pelmevia.dev.managerclasses;

import android.content.Context;

import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.interfaces.KaHOInterface;
import com.pelmevia.dev.interfaces.KaHOViewInterface;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class KaHObApproval extends KaHOBManager {

    private String mJsonRespKey;
    private String mMemoryKeys;
    private static KaHObApproval mBApproval;

    private KaHObApproval(Context context) {
        curContext = context;
    }

    public static KaHObApproval getKaHObApproval(Context context) {
        // The first call's context is used for construction. Later context arguments are ignored
        // here and take effect only when a method assigns curContext.
        if (mBApproval == null) {
            mBApproval = new KaHObApproval(context);
        }
        return mBApproval;
    }

    //approval list

    private static final String mGetApprovalListURL=Const.KaHO_URL + "approval/getApprovalList";
    private static final String mGetAnnouncementWorkFlowURL = Const.KaHO_URL + "approval/getAnnouncementWorkFlow";
    private static final String mAddAnnouncementWorkFlowURL = Const.KaHO_URL + "approval/addAnnouncementWorkflow";


    public void getApprovalList(HashMap params, Context context, final
    KaHOViewInterface kaHOViewInterface) {
        curContext = context;
        final KaHOViewInterface mkaHOViewInterfaces = kaHOViewInterface;
        String url= mGetApprovalListURL;
        callWS(Method_POST, url, params, "GET", new KaHOInterface() {
            @Override
            public void responseHandler(Object response) {
                // The cast sits outside the try below, so a response that is not a JSONObject
                // throws ClassCastException out of the callback before the view is called.
                JSONObject jsonResponse = (JSONObject) response;
                // Reading "msg" and "code" with getString acts as a check. If either key is
                // missing, JSONException is thrown and the response is still passed to the view.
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



    //Get announcement workflow
    public void getAnnouncementWorkFlow(HashMap params, Context context, final
    KaHOViewInterface kaHOViewInterface) {
        // Unlike getApprovalList, there is no key check. The response goes to the view exactly as
        // received.
        String url = mGetAnnouncementWorkFlowURL;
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

    //add announcement workflow

    public void addAnnouncementWorkflow(HashMap params, Context context, final
    KaHOViewInterface kaHOViewInterface) {
        String url = mAddAnnouncementWorkFlowURL;
        curContext = context;
        final KaHOViewInterface mkaHOViewInterfaces = kaHOViewInterface;
        // Uses the "CREATE" label. The callback forwards the response without checking whether it
        // reports success.
        callWS(Method_POST, url, params, "CREATE", new KaHOInterface() {
            @Override
            public void responseHandler(Object response) {
                JSONObject jsonObject = (JSONObject) response;
                mkaHOViewInterfaces.viewHandler(jsonObject);


            }
        });
    }
}
