/*
 * Sends student-related requests, such as lists, profile reads and updates, observations,
 * concerns, compliments, comments and assessments, to endpoints under Const.KaHO_URL. Each JSON
 * reply goes to a caller-supplied KaHOViewInterface. One shared instance comes from
 * getKaHObStudentInstance, and every request method first overwrites the inherited curContext.
 * Most methods then call the inherited callWS with Method_POST, an endpoint, the params map, a
 * GET, CREATE or UPDATE tag, and a callback that casts the reply and calls viewHandler. Only
 * getStudentList and getStudentProfile look for a stored reply first. Because the instance is
 * shared, curContext, mMemoryKeys, mJsonRespKey and mContentResolver hold whatever the latest call
 * set.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the student manager class. <br>
 * It makes calls to the webserver via the callWS() method inherited
 * from the KaHOBManager base class.
 */
public class KaHObStudent extends KaHOBManager {

    /**
     * The public static singleton slot, set on the first getKaHObStudentInstance call and returned
     * by every later one.
     */
    public static KaHObStudent mBStudent = null;
    /**
     * Set from pageJSONIden by getMyInputsListByPage, getStudentHomeworkByPage and
     * getStudentProfile; each call overwrites the value the previous one left.
     */
    private String mJsonRespKey;
    /**
     * Holds the key computed by the latest of getStudentList, getMyInputsListByPage or
     * getStudentProfile; the caching methods read it back right after setting it.
     */
    private String mMemoryKeys;
    private static final String mStudentMyInputListURL = Const.KaHO_URL + "student/GetStudentMyInputs";
    private static final String mGetStudentHomeworkURL = Const.KaHO_URL + "student/GetHomeworkListForStudent";
    /**
     * Also feeds getCacheKey in getStudentProfile, so changing this value changes the profile
     * cache key as well as the endpoint.
     */
    public static final String mStudentProfileURL = Const.KaHO_URL + "student/GetStudentProfile";
    private static final String mUpdateStudentProfileURL = Const.KaHO_URL + "student/updateStudentProfile";

    /**
     * Public field that getStudentHomeworkByPage and getStudentProfile reset to null on every
     * call.
     */
    public ContentResolver mContentResolver;
    /**
     * A public non-final field that getStudentList passes to callWS, to getCacheKey and to
     * writeDebug, so reassigning it changes the endpoint, the cache key and the debug tag
     * together.
     */
    public String mStudentsBySectionURL = Const.KaHO_URL + "student/GetStudentsList";
    
    /**
     * These are the endpoints for the three compose methods, and each of them is sent with the
     * CREATE tag.
     */
    private String mComposeObsURL = Const.KaHO_URL + "student/ObservationDetailAdd";
    private String mComposeConcernURL = Const.KaHO_URL + "student/ConcernAdd";
    private String mComposeComplimentURL = Const.KaHO_URL + "student/ComplimentDetailAdd";
    
    /**
     * The concern endpoints; each matching method passes its URL both to callWS and to writeDebug
     * along with the raw reply text.
     */
    private String mGetConcernListURL = Const.KaHO_URL + "student/GetConcernsList";
    private String mGetConcernSharedListURL = Const.KaHO_URL + "student/GetConcernShareList";
    private String mGetConcernStudentListURL = Const.KaHO_URL + "student/GetConcernStudents";
    private String mUpdateConcernURL = Const.KaHO_URL + "student/UpdateConcern";
    private String mAddSharedCommentURL = Const.KaHO_URL + "student/AddSharedUserComment";
    private String mConcernFlowIRL = Const.KaHO_URL + "student/GetConcernFlow";
    private boolean mNoTable = false;
    
    private String mMyInputListURL = Const.KaHO_URL + "student/getMyInputsList";
    private String mGetAssessmentListByClassURL = Const.KaHO_URL + "student/getAssessmentListByClass";

    public ContentValues mContentValues = new ContentValues();

    /**
     * Private constructor wouldn't allow object creation of the class
     */
    private KaHObStudent(Context context) {
        // Keeps the application context rather than the caller's, although each request method
        // then replaces curContext with the context passed to it.
        curContext = context.getApplicationContext();
    }

    /**
     * Get the singleton class object
     */
    public static KaHObStudent getKaHObStudentInstance(Context context) {
        // Only the first call's context reaches the constructor; later calls return the existing
        // instance and ignore their argument.
        if (mBStudent == null) {
            mBStudent = new KaHObStudent(context);
        }
        return mBStudent;
    }

    /**
     * getStudentList() is used to get the student list. It returns the cached
     * copy if available, otherwise the stored transaction data, and only calls
     * the server when neither exists.
     */
    public void getStudentList(HashMap params, String pageJSONIden, Context context,
            final KaHOViewInterface kaHOViewInterface) {

        try {
            // Set before the lookups below, replacing whatever context the previous caller left on
            // the shared instance.
            curContext = context;
            final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
            String url = mStudentsBySectionURL;

            // The key is built from the endpoint URL, the logged-in user's code and params;
            // pageJSONIden plays no part in it.
            mMemoryKeys = KaHOUtility.getCacheKey(url, KaHOAppController.getLoggedInUserCode(), params);
            // First stop: a non-null result from getFromCache goes straight to the view, with no
            // network call.
            Object respObj = getFromCache(true, mMemoryKeys);
            if(respObj != null) {
                mKaHOViewInterfaces.viewHandler(respObj);
            } else {
                // Second stop: stored transaction data under the same key; the server is reached
                // only when this lookup is also null.
                respObj = getTransactionData(mMemoryKeys);
                if(respObj == null) {

                    // The only path that contacts the server; this method does not write the reply
                    // to the cache or to transaction storage.
                    callWS(Method_POST, url, params, "GET", new KaHOInterface() {

                        @Override
                        public void responseHandler(Object response) {
                            
                            // Passes the raw reply text to writeDebug, tagged with the endpoint
                            // URL, before any parsing.
                            KaHOUtility.writeDebug(mStudentsBySectionURL, response.toString());
                            JSONObject studentsObject = (JSONObject) response;
                            try {

                                // Both keys must be present before the response is passed on
                                studentsObject.getString("msg");
                                // A missing key throws into the catch below, which logs it and
                                // passes the raw reply on, so the caller is not left waiting.
                                studentsObject.getString("code");

                                mKaHOViewInterfaces.viewHandler(studentsObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // The response forwarded here is the same object as
                                // studentsObject, so the caller receives identical data whether or
                                // not the msg and code checks passed.
                                mKaHOViewInterfaces.viewHandler(response);
                            } catch (Exception e) {

                            }
                        }
                    });
                } else {

                    mKaHOViewInterfaces.viewHandler(respObj);
                }
            }
        } catch (Exception e) {
            // Catches anything thrown while building the key, reading the stores, starting the
            // call or running viewHandler on a stored result, and only prints it.
            e.printStackTrace();
        }
    }

    /**
     * Posts to the student my-inputs endpoint on every call and forwards the cast reply.
     */
    public void getMyInputsListByPage(HashMap params, String pageJSONIden, Context context,
            final KaHOViewInterface kaHOViewInterface) {

        curContext = context;
        mJsonRespKey = pageJSONIden; // Dynamic Key
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        KaHOAppController.getLoggedInUserCode();
        // Unlike the keys in getStudentList and getStudentProfile, this key is built from a fixed
        // label and params only, without the user code.
        mMemoryKeys = KaHOUtility.getCacheKey("getMyInputsListByPage", params);
        String url = mStudentMyInputListURL;

        callWS(Method_POST, url, params, "GET", new KaHOInterface() {

            @Override
            public void responseHandler(Object response) {

                try {

                    JSONObject jsonResponse = (JSONObject) response;
                    mKaHOViewInterfaces.viewHandler(jsonResponse);

                } catch (Exception e) {

                    // An exception here, such as a reply that is not a JSONObject or one thrown by
                    // viewHandler, is logged only when Const.__DEBUG is set; otherwise nothing is
                    // reported.
                    if (Const.__DEBUG)
                        Log.d("WS Exception :", e.getMessage());

                }

            }
        });

    }
    
    /**
     * Fetches from the student homework endpoint on every call, with no lookup for a stored
     * result; any exception in the callback is printed.
     */
    public void getStudentHomeworkByPage(HashMap params, String pageJSONIden, Context context,
            final KaHOViewInterface kaHOViewInterface) {

        curContext = context;
        mJsonRespKey = pageJSONIden; // Dynamic Key
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        mContentResolver = null;
        String url = mGetStudentHomeworkURL;
        callWS(Method_POST, url, params, "GET", new KaHOInterface() {

            @Override
            public void responseHandler(Object response) {

                try {
                    
                    KaHOUtility.writeDebug(mGetStudentHomeworkURL, response.toString());
                    JSONObject jsonResponse = (JSONObject) response;
                    mKaHOViewInterfaces.viewHandler(jsonResponse);
                } catch (Exception exp) {

                    exp.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads the student profile and answers from memory when a stored copy exists for the current
     * user and params.
     */
    public void getStudentProfile(HashMap params, String pageJSONIden, Context context,
            final KaHOViewInterface kaHOViewInterface) {

        curContext = context;
        mJsonRespKey = pageJSONIden; // Dynamic Key
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        mContentResolver = null;
        // Uses the same key recipe as getStudentList, but the lookup below calls getFromMemory and
        // has no transaction-data fallback.
        mMemoryKeys = KaHOUtility.getCacheKey(mStudentProfileURL, KaHOAppController.getLoggedInUserCode(), params);
        Object respObj = getFromMemory(true, mMemoryKeys);
        if (respObj != null) {
            mKaHOViewInterfaces.viewHandler(respObj);
        } else {
            String url = mStudentProfileURL;

            // Reached only on a memory miss; the fresh reply goes to the view and is not stored in
            // memory by this method.
            callWS(Method_POST, url, params, "GET", new KaHOInterface() {

                @Override
                public void responseHandler(Object response) {

                    try {

                        JSONObject jsonResponse = (JSONObject) response;
                        // Both keys must be present before the response is passed on
                        jsonResponse.getString("msg");
                        jsonResponse.getString("code");

                        mKaHOViewInterfaces.viewHandler(jsonResponse);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Forwards the same object the cast produced, so a reply lacking msg or
                        // code still reaches the view.
                        mKaHOViewInterfaces.viewHandler(response);
                    } catch (Exception e) {

                    }

                }
            });
        }
    }

    /**
     * Submits an observation with the CREATE tag and forwards the reply without checking msg or
     * code; composeConcern and composeCompliment follow the same pattern with their own endpoints.
     */
    public void composeObservation(HashMap params, String pageJSONIden, Context context,
            final KaHOViewInterface kaHOViewInterface) {

        curContext = context;
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        String url = mComposeObsURL;
        callWS(Method_POST, url, params, "CREATE", new KaHOInterface() {

            @Override
            public void responseHandler(Object response) {

                JSONObject observationObject = (JSONObject) response;
                mKaHOViewInterfaces.viewHandler(observationObject);
                
            }
        });
    }

    public void composeConcern(HashMap params, String pageJSONIden, Context context,
            final KaHOViewInterface kaHOViewInterface) {

        curContext = context;
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        String url = mComposeConcernURL;
        callWS(Method_POST, url, params, "CREATE", new KaHOInterface() {

            @Override
            public void responseHandler(Object response) {

                JSONObject concernObject = (JSONObject) response;
                mKaHOViewInterfaces.viewHandler(concernObject);

            }
        });
    }
    
    public void composeCompliment(HashMap params, String pageJSONIden, Context context,
            final KaHOViewInterface kaHOViewInterface) {

        curContext = context;
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        String url = mComposeComplimentURL;
        callWS(Method_POST, url, params, "CREATE", new KaHOInterface() {

            @Override
            public void responseHandler(Object response) {

                JSONObject complimentObject = (JSONObject) response;
                mKaHOViewInterfaces.viewHandler(complimentObject);

            }
        });
    }
    
    /**
     * getConcernList, getConcernSharedList, getConcernStudentList and getConcernFlow each use the
     * GET tag, write the raw reply to writeDebug under their endpoint, and then forward it
     * unchecked.
     */
    public void getConcernList(HashMap params, String pageJSONIden, Context context,
            final KaHOViewInterface kaHOViewInterface) {

        curContext = context;
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        callWS(Method_POST, mGetConcernListURL, params, "GET", new KaHOInterface() {

            @Override
            public void responseHandler(Object response) {

                KaHOUtility.writeDebug(mGetConcernListURL, response.toString());
                JSONObject updateObject = (JSONObject) response;
                mKaHOViewInterfaces.viewHandler(updateObject);

            }
        });
    }
    
    public void getConcernSharedList(HashMap params, String pageJSONIden, Context context,
            final KaHOViewInterface kaHOViewInterface) {

        curContext = context;
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        callWS(Method_POST, mGetConcernSharedListURL, params, "GET", new KaHOInterface() {

            @Override
            public void responseHandler(Object response) {

                KaHOUtility.writeDebug(mGetConcernSharedListURL, response.toString());
                JSONObject updateObject = (JSONObject) response;
                mKaHOViewInterfaces.viewHandler(updateObject);

            }
        });
    }
    
    public void getConcernStudentList(HashMap params, String pageJSONIden, Context context,
            final KaHOViewInterface kaHOViewInterface) {

        curContext = context;
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        callWS(Method_POST, mGetConcernStudentListURL, params, "GET", new KaHOInterface() {

            @Override
            public void responseHandler(Object response) {

                KaHOUtility.writeDebug(mGetConcernStudentListURL, response.toString());
                JSONObject updateObject = (JSONObject) response;
                mKaHOViewInterfaces.viewHandler(updateObject);

            }
        });
    }
    
    /**
     * Sends a concern change with the UPDATE tag; the reply is forwarded without inspecting msg or
     * code, leaving success or failure for the caller to read.
     */
    public void updateConcern(HashMap params, String pageJSONIden, Context context,
            final KaHOViewInterface kaHOViewInterface) {

        curContext = context;
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        callWS(Method_POST, mUpdateConcernURL, params, "UPDATE", new KaHOInterface() {

            @Override
            public void responseHandler(Object response) {

                KaHOUtility.writeDebug(mUpdateConcernURL, response.toString());
                JSONObject updateObject = (JSONObject) response;
                mKaHOViewInterfaces.viewHandler(updateObject);

            }
        });
    }
    
    /**
     * Adds a shared-user comment with the CREATE tag and forwards the reply as received.
     */
    public void addSharedUserComment(HashMap params, String pageJSONIden, Context context,
            final KaHOViewInterface kaHOViewInterface) {

        curContext = context;
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        callWS(Method_POST, mAddSharedCommentURL, params, "CREATE", new KaHOInterface() {

            @Override
            public void responseHandler(Object response) {

                KaHOUtility.writeDebug(mAddSharedCommentURL, response.toString());
                JSONObject updateObject = (JSONObject) response;
                mKaHOViewInterfaces.viewHandler(updateObject);

            }
        });
    }
    
    /**
     * Reads from the endpoint held in mConcernFlowIRL.
     */
    public void getConcernFlow(HashMap params, String pageJSONIden, Context context,
            final KaHOViewInterface kaHOViewInterface) {

        curContext = context;
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        callWS(Method_POST, mConcernFlowIRL, params, "GET", new KaHOInterface() {

            @Override
            public void responseHandler(Object response) {

                KaHOUtility.writeDebug(mConcernFlowIRL, response.toString());
                JSONObject updateObject = (JSONObject) response;
                mKaHOViewInterfaces.viewHandler(updateObject);

            }
        });
    }
    
    /**
     * Reads from mMyInputListURL, which is a different endpoint from the one getMyInputsListByPage
     * uses.
     */
    public void getClassMyInputsList(HashMap params, Context context,
            final KaHOViewInterface kaHOViewInterface) {

        curContext = context;
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        callWS(Method_POST, mMyInputListURL, params, "GET", new KaHOInterface() {

            @Override
            public void responseHandler(Object response) {

                KaHOUtility.writeDebug(mMyInputListURL, response.toString());
                JSONObject updateObject = (JSONObject) response;
                mKaHOViewInterfaces.viewHandler(updateObject);

            }
        });
    }
    
    /**
     * Sends profile changes to the update endpoint with the UPDATE tag and forwards the reply as
     * received.
     */
    public void updateStudentProfile(HashMap params, Context context,
            final KaHOViewInterface kaHOViewInterface) {

        curContext = context;
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        callWS(Method_POST, mUpdateStudentProfileURL, params, "UPDATE", new KaHOInterface() {

            @Override
            public void responseHandler(Object response) {

                KaHOUtility.writeDebug(mUpdateStudentProfileURL, response.toString());
                JSONObject updateObject = (JSONObject) response;
                mKaHOViewInterfaces.viewHandler(updateObject);

            }
        });
    }
	
    /**
     * Reads from the class assessment endpoint with the GET tag; like the other plain calls, it
     * has no lookup for a stored result and no exception handling in its callback.
     */
    public void getAssessmentListByClass(HashMap params, Context context,
            final KaHOViewInterface kaHOViewInterface) {

        curContext = context;
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        callWS(Method_POST, mGetAssessmentListByClassURL, params, "GET", new KaHOInterface() {

            @Override
            public void responseHandler(Object response) {

                KaHOUtility.writeDebug(mGetAssessmentListByClassURL, response.toString());
                JSONObject updateObject = (JSONObject) response;
                mKaHOViewInterfaces.viewHandler(updateObject);

            }
        });
    }
}
