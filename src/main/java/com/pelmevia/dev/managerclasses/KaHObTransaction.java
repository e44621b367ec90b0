/*
 * Sends a POST to a caller-given URL through the inherited callWSOfflineDataSync and passes the
 * response, cast to JSONObject, to the caller's view interface. There is no cache, singleton or
 * try block here, so a response that is not a JSONObject throws out of the handler.
 */
package com.pelmevia.dev.managerclasses;

import android.content.Context;

import com.pelmevia.dev.interfaces.KaHOInterface;
import com.pelmevia.dev.interfaces.KaHOViewInterface;

import java.util.HashMap;

import org.json.JSONObject;

public class KaHObTransaction extends KaHOBManager {

    public void postTransactionData(final String transactionURL, HashMap params, final Context context,final KaHOViewInterface kaHOViewInterface) {
        curContext = context;
        callWSOfflineDataSync(Method_POST,transactionURL,params, new KaHOInterface() {
            KaHOViewInterface mViewInterface = kaHOViewInterface;
            String url = transactionURL;

            @Override
            public void responseHandler(Object response) {

                JSONObject successObject = (JSONObject) response;
                mViewInterface.viewHandler(successObject);
            }
        });
    }
}
