package com.pelmevia.dev.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObCommon;

import java.util.HashMap;

/**
 * Runs the request named by the "Service_Name" extra on the IntentService worker thread.
 */
public class KaHOIntentService extends IntentService {

    private Context mContext;

    public KaHOIntentService() {
        super("KaHOIntentService");
    }

    /**
     * The name argument is not used. Intent redelivery is turned on only when this constructor
     * builds the service.
     */
    public KaHOIntentService(String name) {
        super(KaHOIntentService.class.getName());
        setIntentRedelivery(true);
    }


    @SuppressWarnings("unchecked")
    @Override
    protected void onHandleIntent(Intent intent) {
        mContext = getBaseContext();

        String serviceName = intent.getStringExtra("Service_Name");

        try {
            // A missing Service_Name throws NullPointerException, which the catch absorbs. Unknown
            // names do nothing.
            switch (serviceName) {

                case "getMDMReasonList":
                    HashMap<String, String> postMap = (HashMap<String, String>) intent.getSerializableExtra("postMap");
                    getMDMReasons(postMap);
                    break;
                default:
                    break;
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    private void getMDMReasons(HashMap<String, String> postMap) {
        try {

            // The reply callback is empty, so the result is not used here.
            KaHObCommon.getKaHObCommonInstance(mContext).getReasonList(postMap, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {

                }
            });

        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }


}
