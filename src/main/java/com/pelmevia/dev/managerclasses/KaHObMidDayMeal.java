/*
 * Submits and fetches midday meal updates through a lazily created shared instance and passes each
 * JSON reply to a caller-supplied listener. Both methods store the caller's Context in the
 * inherited curContext and call the inherited callWS with Method_POST. The callback casts the
 * reply to JSONObject before calling viewHandler, and a reply of another type is logged while the
 * listener is not called.
 */
package com.pelmevia.dev.managerclasses;

import android.content.Context;

import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.interfaces.KaHOInterface;
import com.pelmevia.dev.interfaces.KaHOViewInterface;

import java.util.HashMap;

import org.json.JSONObject;

public class KaHObMidDayMeal extends KaHOBManager {

    public static KaHObMidDayMeal mBMidDayMeal;
    private String mAddMidDayMealURL = Const.KaHO_URL + "general/updateMDM";
    private String mGetMDMListURL = Const.KaHO_URL + "general/getMDMUpdates";
    private String mMemoryKeys;
    KaHOViewInterface mKaHOViewInterfaces;

    private KaHObMidDayMeal(Context context){
        curContext = context;
    }

    /**
     * Builds the instance once and ignores the context argument on later calls; each request
     * method sets curContext itself.
     */
    public static KaHObMidDayMeal getKaHObMidDayMealInstance(Context context) {
        if (mBMidDayMeal == null) {
            mBMidDayMeal = new KaHObMidDayMeal(context);
        }
        return mBMidDayMeal;
    }

    public void addMidDayMeal(HashMap passparams, Context curcontext, final KaHOViewInterface kaHOViewInterface) {
        curContext = curcontext;
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        String mUrl = mAddMidDayMealURL;
        // Passes the label "CREATE" where getMDMList passes "GET", and that label is the only
        // difference in how the two requests are issued.
        callWS(Method_POST, mUrl, passparams, "CREATE", new KaHOInterface() {
            @Override
            public void responseHandler(Object object) {
                try {
                    // Casting null succeeds and there is no toString call first, so a null reply
                    // reaches viewHandler as null; only a reply of another type is caught.
                    JSONObject jobj = (JSONObject) object;
                    mKaHOViewInterfaces.viewHandler(jobj);
                } catch (Exception e) {
                    KaHOUtility.writeDebug("ws ex", e.getMessage());
                }
            }
        });
    }

    public void getMDMList(HashMap passparams, Context curcontext, final KaHOViewInterface kaHOViewInterface) {
        curContext = curcontext;
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        String mUrl = mGetMDMListURL;
        callWS(Method_POST, mUrl, passparams, "GET", new KaHOInterface() {
            @Override
            public void responseHandler(Object object) {
                try {
                    JSONObject jobj = (JSONObject) object;
                    mKaHOViewInterfaces.viewHandler(jobj);
                } catch (Exception e) {
                    KaHOUtility.writeDebug("ws ex", e.getMessage());
                }
            }
        });
    }
}
