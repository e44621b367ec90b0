/*
 * Sends evaluation requests for templates, lists and student details through the inherited callWS
 * and forwards each JSONObject reply to the caller's KaHOViewInterface. Only
 * getEvaluationTemplates consults a cache first: it derives a key from the URL and parameters, and
 * a hit goes straight to viewHandler with no request made. Each reply handler logs the raw
 * response through KaHOUtility.writeDebug before the cast, and any exception inside the handler is
 * logged by its message instead of reaching the view. One lazily created instance is shared, so
 * curContext and mMemoryKeys reflect the latest call.
 */
package com.pelmevia.dev.managerclasses;

import android.content.Context;

import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.interfaces.KaHOInterface;
import com.pelmevia.dev.interfaces.KaHOViewInterface;

import java.util.HashMap;

import org.json.JSONObject;

public class KaHObEvaluation extends KaHOBManager {

    /**
     * Filled on the first getKaHObEvaluation call and returned unchanged afterwards.
     */
    private static KaHObEvaluation mBEval;

    /**
     * mMemoryKeys is overwritten by every getEvaluationTemplates call, so on the shared instance
     * it holds only the most recent cache key.
     */
    private String mMemoryKeys, mUserCode;

    /**
     * Instance fields rather than constants, each Const.KaHO_URL plus an evaluation/ path, built
     * once when the single instance is constructed.
     */
    private String mGetEvaluationTempURL = Const.KaHO_URL + "evaluation/getEvaluationTemplates";
    private String mAddEvaluationURL = Const.KaHO_URL + "evaluation/addEvaluation";
    private String mGetEvaluationListURL = Const.KaHO_URL + "evaluation/getEvaluationList";
    private String mGetStudentsEvaluationDetailURL = Const.KaHO_URL + "evaluation/getStudentsEvaluationDetail";
    private String mAddStudentEvaluationDetailURL = Const.KaHO_URL + "evaluation/addStudentEvaluationDetail";

    private KaHObEvaluation(Context currContext) {
        this.curContext = currContext;

    }

    /**
     * Later calls return the first instance and ignore currContext.
     */
    public static KaHObEvaluation getKaHObEvaluation(Context currContext) {
        if (mBEval == null) {
            mBEval = new KaHObEvaluation(currContext);
        }
        return mBEval;
    }

    public void getEvaluationTemplates(HashMap passparams, Context currContext, final KaHOViewInterface mKaHOViewInterfaces) {
        this.curContext = currContext;
        final String mUrl = mGetEvaluationTempURL;
        // Serve from cache when available, otherwise call the web service
        mMemoryKeys = KaHOUtility.getCacheKey(mUrl, passparams);
        // The cached value is typed Object, so on a hit viewHandler receives it without the
        // JSONObject cast and runs before this method returns.
        Object obj = getFromCache(true, mMemoryKeys);
        // A null from the cache, whether a miss or a stored null, falls through to the web call.
        if (obj != null) {
            mKaHOViewInterfaces.viewHandler(obj);
        } else {
            callWS(Method_POST, mUrl, passparams, "GET", new KaHOInterface() {
                @Override
                public void responseHandler(Object response) {
                    try {
                        // toString runs before the cast, so a null response throws
                        // NullPointerException here; the catch logs its message and viewHandler is
                        // never called.
                        KaHOUtility.writeDebug("response", response.toString());
                        JSONObject jsonObject = (JSONObject) response;
                        mKaHOViewInterfaces.viewHandler(jsonObject);

                    } catch (Exception ex) {
                        // Only the message is logged, not the stack trace, and the view gets no
                        // callback for this request.
                        KaHOUtility.writeDebug("ws ex", ex.getMessage());
                    }
                }
            });
        }
    }
    /**
     * Sends "CREATE" straight to callWS; no cache key is built and the cache is neither read nor
     * written here.
     */
    public void addEvaluation(HashMap passparams, Context currContext, final KaHOViewInterface mKaHOViewInterfaces) {
        this.curContext = currContext;
        final String mUrl = mAddEvaluationURL;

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
    /**
     * No cache lookup here, unlike getEvaluationTemplates, so each call issues a request.
     */
    public void getEvaluationList(HashMap passparams, Context currContext, final KaHOViewInterface mKaHOViewInterfaces) {
        this.curContext = currContext;
        final String mUrl = mGetEvaluationListURL;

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
    public void getStudentsEvaluationDetail(HashMap passparams, Context currContext, final KaHOViewInterface mKaHOViewInterfaces) {
        this.curContext = currContext;
        final String mUrl = mGetStudentsEvaluationDetailURL;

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
     * Same handler as addEvaluation; the two differ only in URL.
     */
    public void addStudentEvaluationDetail(HashMap passparams, Context currContext, final KaHOViewInterface mKaHOViewInterfaces) {
        this.curContext = currContext;
        final String mUrl = mAddStudentEvaluationDetailURL;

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

}
