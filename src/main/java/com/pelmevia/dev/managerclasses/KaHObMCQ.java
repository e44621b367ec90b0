/*
 * Fetches multiple-choice question data and posts student answers through fourteen request
 * methods, each making one POST via the inherited callWS. Every method has the same shape: store
 * the given context in curContext, capture the view callback in a final local, and pass the reply,
 * cast to JSONObject, straight to that callback without checking any status field. When the cast
 * or the callback throws, the stack trace is printed and the view is not called. The instance from
 * getKaHObMCQ is built on the application context, yet each request replaces curContext with the
 * context it is given.
 */
package com.pelmevia.dev.managerclasses;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.interfaces.KaHOInterface;
import com.pelmevia.dev.interfaces.KaHOViewInterface;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Depends on KaHOBManager for curContext, callWS and Method_POST.
 */
public class KaHObMCQ extends KaHOBManager {
    private static final String mGetMCQDetailByID = Const.KaHO_URL+"mcq/GetMCQBYID";
    private static final String mGetMCQTopicListURL = Const.KaHO_URL+"mcq/GetPushedMCQTopicsList";
    private static final String mGetQuestionWiseRefGraphURL = Const.KaHO_URL+"mcq/GetQuestionwiseReflection";
    private static final String mGetCategoryGraphURL = Const.KaHO_URL+"mcq/getCategorywiseReflection";
    private static final String mGetStudentWatchURL = Const.KaHO_URL+"mcq/GetMCQStudentsToWatch";
    private static final String mGetStudentToTakeURL = Const.KaHO_URL+"mcq/GetMCQStudentsYetToTake";
    private static final String mGetMCQCountForToday = Const.KaHO_URL+"mcq/GetMCQCount";
    private static final String mGetMCQListForStudentBySubjectURL = Const.KaHO_URL+"mcq/getMCQListForStudentBySubject";
    private static final String mGetMCQListForStudentURL = Const.KaHO_URL+"mcq/getMCQListForStudent";
    private static final String mGetQuestionsForStudentURL = Const.KaHO_URL+"mcq/getQuestionsForStudent";
    private static final String mAddMCQStudentAnswerURL = Const.KaHO_URL+"mcq/addMCQStudentAnswer";
    private static final String mGetMCQCntURL = Const.KaHO_URL+"mcq/GetMCQDetailCount";
    private static final String mGetMCQTrendURL = Const.KaHO_URL+"mcq/GetMCQTrend";
    private static final String mGetMCQTrendMonthURL = Const.KaHO_URL+"mcq/GetMCQTrendForMonth";
    private String  mMemoryKeys;
    private ContentResolver mContentResolver;
    public ContentValues mContentValues = new ContentValues();
    private String mJsonResKey;
    /**
     * Not assigned in this class: each request method declares a local with the same name that
     * shadows it.
     */
    KaHOViewInterface mKaHOViewInterfaces;
    public static KaHObMCQ mBMCQ = null;

    /**
     * Bypasses getKaHObMCQ and leaves curContext unset until a request method assigns it.
     */
    public KaHObMCQ(){

    }

    private KaHObMCQ(Context ctx) {
        curContext = ctx;
    }

    /**
     * getApplicationContext is used so the stored context is not tied to the lifetime of the
     * calling activity.
     */
    public static KaHObMCQ getKaHObMCQ(Context context){

        if(mBMCQ == null){
            mBMCQ = new KaHObMCQ(context.getApplicationContext());
        }
        return mBMCQ;
    }

    /**
     * The caller must read success or failure from the reply itself, because it is passed on
     * exactly as parsed.
     */
    public void getMCQDetailByID(HashMap MCQParams, final Context context, KaHOViewInterface viewInterface) {
        curContext = context;
        // The local has to be final for the anonymous callback to capture it. Because each call
        // captures its own view, overlapping requests reply to their own callers and not to the
        // latest one.
        final KaHOViewInterface mKaHOViewInterfaces = viewInterface;

        callWS(Method_POST, mGetMCQDetailByID, MCQParams, "GET", new KaHOInterface() {
            @Override
            public void responseHandler(Object response) {
                try {
                    JSONObject jsonResponse = (JSONObject) response;
                    // A reply that is not a JSONObject makes this cast throw ClassCastException,
                    // which the catch below prints; the view then gets no call.
                    mKaHOViewInterfaces.viewHandler(jsonResponse);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        });
    }

    /**
     * Logs the full reply with Log.d without the Const.__DEBUG check, so the reply text is logged
     * in every build.
     */
    public void getMCQTopicList(HashMap MCQParams, final Context context, KaHOViewInterface viewInterface) {
        curContext = context;
        final KaHOViewInterface mKaHOViewInterfaces = viewInterface;


        callWS(Method_POST, mGetMCQTopicListURL, MCQParams, "GET", new KaHOInterface() {
            @Override
            public void responseHandler(Object response) {
                try {
                    Log.d("Response from ws", response.toString());
                    JSONObject jsonResponse = (JSONObject) response;
                    mKaHOViewInterfaces.viewHandler(jsonResponse);

                } catch (Exception exp) {
                    // Logs the exception's toString as well as printing its stack trace.
                    Log.d("Exception", exp.toString());
                    exp.printStackTrace();
                }
            }
        });
    }

    /**
     * Same unconditional reply and exception logging as getMCQTopicList, then the reply goes
     * unchanged to the view.
     */
    public void getMCQQuestionWiseReflection(HashMap MCQParams, final Context context, KaHOViewInterface viewInterface) {
        curContext = context;
        final KaHOViewInterface mKaHOViewInterfaces = viewInterface;

        callWS(Method_POST, mGetQuestionWiseRefGraphURL, MCQParams, "GET", new KaHOInterface() {
            @Override
            public void responseHandler(Object response) {
                try {
                    Log.d("Response from ws", response.toString());
                    JSONObject jsonResponse = (JSONObject) response;
                    mKaHOViewInterfaces.viewHandler(jsonResponse);

                } catch (Exception exp) {
                    Log.d("Exception", exp.toString());
                    exp.printStackTrace();
                }
            }
        });
    }

    /**
     * Same unconditional logging; the parameter map is forwarded as given, with no keys added or
     * checked.
     */
    public void getMCQCategoryWiseGraph(HashMap MCQParams, final Context context, KaHOViewInterface viewInterface) {
        curContext = context;
        final KaHOViewInterface mKaHOViewInterfaces = viewInterface;

        callWS(Method_POST, mGetCategoryGraphURL, MCQParams, "GET", new KaHOInterface() {
            @Override
            public void responseHandler(Object response) {
                try {
                    Log.d("Response from ws", response.toString());
                    JSONObject jsonResponse = (JSONObject) response;
                    mKaHOViewInterfaces.viewHandler(jsonResponse);

                } catch (Exception exp) {
                    Log.d("Exception", exp.toString());
                    exp.printStackTrace();
                }
            }
        });
    }

    /**
     * Same pass-through with unconditional logging of the reply.
     */
    public void getStudentWatchForMCQ(HashMap MCQParams, final Context context, KaHOViewInterface viewInterface) {
        curContext = context;
        final KaHOViewInterface mKaHOViewInterfaces = viewInterface;

        callWS(Method_POST, mGetStudentWatchURL, MCQParams, "GET", new KaHOInterface() {
            @Override
            public void responseHandler(Object response) {
                try {
                    Log.d("Response from ws", response.toString());
                    JSONObject jsonResponse = (JSONObject) response;
                    mKaHOViewInterfaces.viewHandler(jsonResponse);

                } catch (Exception exp) {
                    Log.d("Exception", exp.toString());
                    exp.printStackTrace();
                }
            }
        });
    }

    /**
     * Same pass-through with unconditional logging of the reply and of any exception.
     */
    public void getStudentsYetToTakeMCQ(HashMap MCQParams, final Context context, KaHOViewInterface viewInterface) {
        curContext = context;
        final KaHOViewInterface mKaHOViewInterfaces = viewInterface;

        callWS(Method_POST, mGetStudentToTakeURL, MCQParams, "GET", new KaHOInterface() {
            @Override
            public void responseHandler(Object response) {
                try {
                    Log.d("Response from ws", response.toString());
                    JSONObject jsonResponse = (JSONObject) response;
                    mKaHOViewInterfaces.viewHandler(jsonResponse);

                } catch (Exception exp) {
                    Log.d("Exception", exp.toString());
                    exp.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts to a different endpoint from getMCQCount; both pass the reply through unchanged.
     */
    public void getMCQCountForToday(HashMap params, final Context context, KaHOViewInterface t_KaHOViewInterface) {
        curContext = context;
        final KaHOViewInterface mKaHOViewInterfaces = t_KaHOViewInterface;

        callWS(Method_POST, mGetMCQCountForToday, params, "GET", new KaHOInterface() {
            @Override
            public void responseHandler(Object response) {
                try {
                    JSONObject responseObject = (JSONObject) response;
                    mKaHOViewInterfaces.viewHandler(responseObject);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Does not log the reply; on failure only the stack trace is printed.
     */
    public void getMCQListForStudentBySubject(HashMap params, final Context context, KaHOViewInterface t_KaHOViewInterface) {
        curContext = context;
        final KaHOViewInterface mKaHOViewInterfaces = t_KaHOViewInterface;

        callWS(Method_POST, mGetMCQListForStudentBySubjectURL, params, "GET", new KaHOInterface() {
            @Override
            public void responseHandler(Object response) {
                try {
                    JSONObject responseObject = (JSONObject) response;
                    mKaHOViewInterfaces.viewHandler(responseObject);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Differs from getMCQListForStudentBySubject only in the endpoint it posts to.
     */
    public void getMCQListForStudent(HashMap params, final Context context, KaHOViewInterface t_KaHOViewInterface) {
        curContext = context;
        final KaHOViewInterface mKaHOViewInterfaces = t_KaHOViewInterface;

        callWS(Method_POST, mGetMCQListForStudentURL, params, "GET", new KaHOInterface() {
            @Override
            public void responseHandler(Object response) {
                try {
                    JSONObject responseObject = (JSONObject) response;
                    mKaHOViewInterfaces.viewHandler(responseObject);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The reply reaches the view exactly as parsed, so any ordering or filtering of the questions
     * is up to the view.
     */
    public void getQuestionsForStudent(HashMap params, final Context context, KaHOViewInterface t_KaHOViewInterface) {
        curContext = context;
        final KaHOViewInterface mKaHOViewInterfaces = t_KaHOViewInterface;

        callWS(Method_POST, mGetQuestionsForStudentURL, params, "GET", new KaHOInterface() {
            @Override
            public void responseHandler(Object response) {
                try {
                    JSONObject responseObject = (JSONObject) response;
                    mKaHOViewInterfaces.viewHandler(responseObject);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The only method here that passes "CREATE" as the fourth argument to callWS; all the others
     * pass "GET".
     */
    public void addMCQStudentAnswer(HashMap params, final Context context, KaHOViewInterface t_KaHOViewInterface) {
        curContext = context;
        final KaHOViewInterface mKaHOViewInterfaces = t_KaHOViewInterface;

        callWS(Method_POST, mAddMCQStudentAnswerURL, params, "CREATE", new KaHOInterface() {
            @Override
            public void responseHandler(Object response) {
                try {
                    JSONObject responseObject = (JSONObject) response;
                    mKaHOViewInterfaces.viewHandler(responseObject);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Copies the URL into a local before calling callWS; it otherwise behaves like the methods
     * that pass the constant directly.
     */
    public void getMCQCount(HashMap params, final Context context, KaHOViewInterface t_KaHOViewInterface) {
        curContext = context;
        final KaHOViewInterface mKaHOViewInterfaces = t_KaHOViewInterface;
        String url = mGetMCQCntURL;
        callWS(Method_POST, url, params, "GET", new KaHOInterface() {
            @Override
            public void responseHandler(Object response) {
                try {
                    JSONObject jsonResponse = (JSONObject) response;
                    mKaHOViewInterfaces.viewHandler(jsonResponse);

                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        });
    }

    /**
     * Same pass-through as getMCQCount against the trend endpoint.
     */
    public void getMCQTrend(HashMap params, final Context context, KaHOViewInterface t_KaHOViewInterface) {
        curContext = context;
        final KaHOViewInterface mKaHOViewInterfaces = t_KaHOViewInterface;
        String url = mGetMCQTrendURL;
        callWS(Method_POST, url, params, "GET", new KaHOInterface() {
            @Override
            public void responseHandler(Object response) {
                try {
                    JSONObject jsonResponse = (JSONObject) response;
                    mKaHOViewInterfaces.viewHandler(jsonResponse);

                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        });
    }

    /**
     * Same pass-through as getMCQTrend; only the endpoint differs.
     */
    public void getMCQTrendForMonth(HashMap params, final Context context, KaHOViewInterface t_KaHOViewInterface) {
        curContext = context;
        final KaHOViewInterface mKaHOViewInterfaces = t_KaHOViewInterface;
        String url = mGetMCQTrendMonthURL;
        callWS(Method_POST, url, params, "GET", new KaHOInterface() {
            @Override
            public void responseHandler(Object response) {
                try {
                    JSONObject jsonResponse = (JSONObject) response;
                    mKaHOViewInterfaces.viewHandler(jsonResponse);

                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        });
    }
}
