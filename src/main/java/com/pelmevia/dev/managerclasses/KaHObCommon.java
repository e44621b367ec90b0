/*
 * Sends requests to a set of web-service endpoints under Const.KaHO_URL and hands each JSON reply
 * to the caller's KaHOViewInterface. Most read methods first build a cache key from the endpoint
 * URL, the logged-in user's code and the request parameters. On a hit they pass the stored object
 * to the view before returning; on a miss they call the inherited callWS with an HTTP method, an
 * operation label and a response handler. Write-style methods skip the cache and go straight to
 * callWS, while uploads and downloads start their own tasks instead. One shared instance serves
 * every caller, and each call overwrites curContext and mMemoryKeys, so those fields always
 * reflect the most recent call.
 */
package com.pelmevia.dev.managerclasses;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.interfaces.KaHOInterface;
import com.pelmevia.dev.interfaces.KaHOViewInterface;

import java.util.HashMap;

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is for used for make request connectire with WS
 *
 */
public class KaHObCommon extends KaHOBManager {
    /**
     * Set once by getKaHObCommonInstance and returned to every later caller; being public and
     * static, it can also be read or replaced directly by other code.
     */
    public static KaHObCommon mBCommon;

    public ContentResolver mContentResolver;
    private JSONObject mJsonObjectResponse;

    String mJsonRespKey;

    /**
     * Each endpoint is Const.KaHO_URL plus a fixed path; the private static final ones are fixed
     * when the class loads, while the instance fields below are built per instance and can be
     * reassigned.
     */
    private static final String mGetConfig = Const.KaHO_URL + "kahocommon/GetConfig";

    private static final String mGetTags = Const.KaHO_URL + "kahocommon/GetTags";

    /**
     * Public so other code can reach the registration address; registerDeviceId also uses it as
     * the tag for its debug output.
     */
    public static final String mREGISTER_DEVICE_URL = Const.KaHO_URL + "notification/registerDeviceId";

    /**
     * Public and not final, so a holder of the instance can point getAllUsersWithGroupList at
     * another address; the cache key follows whatever value the field holds at call time.
     */
    public String GET_All_USERS_LIST_WITH_GROUP_URL = Const.KaHO_URL + "kahocommon/GetAllUserListWithGroup";

    public String GET_All_USERS_LIST_URL = Const.KaHO_URL + "kahocommon/getUserList";
    public String GET_TEACHERS_WITH_GROUP_URL = Const.KaHO_URL + "kahocommon/GetTeachersWithGroup";

    private static final String mGetMonthsURL = Const.KaHO_URL + "kahocommon/GetMonths";

    /**
     * The acknowledgement endpoints use their own path segment, and neither acknowledgement method
     * reads from the cache.
     */
    private static final String mGetACKDetailURL = Const.KaHO_URL + "acknowledgement/GetAcknowledgementDetail";
    private static final String mAddACKURL = Const.KaHO_URL + "acknowledgement/AddAcknowledgement";

    private static final String mDeleteFileURL = Const.KaHO_URL + "kahocommon/deleteAttachment";
    private static final String mGetAYURL = Const.KaHO_URL + "kahocommon/getAcademicYearList";
    private static final String mChangeAYURL = Const.KaHO_URL + "kahocommon/changeAYCode";

    private String mGetRatingsURL = Const.KaHO_URL + "kahocommon/GetCharacteristicsList";

    private static final String mTest = Const.KaHO_URL + "kahocommon/Test";
    private static final String mFollowUpURL = Const.KaHO_URL + "kahocommon/addUserFollowUp";
    private static final String mStudentInfoSetURL = Const.KaHO_URL + "kahocommon/switchStudentInSession";
    private static final String mGetGradesURL = Const.KaHO_URL + "kahocommon/getGrades";
    private String mMDMGetReasonListURL = Const.KaHO_URL + "kahocommon/getMDMReasons";


    public ContentValues mContentValues = new ContentValues();

    private String mUserCode;

    private boolean mNoTable = false;

    /**
     * Key of the latest cache lookup, overwritten by each caching method just before it reads the
     * cache; because the key mixes URL, user code and parameters, the same parameters under
     * another logged-in user give a different key.
     */
    private String mMemoryKeys;

    /**
     * Private so instances come only from the factory; the context stored here lasts only until
     * the next public method replaces curContext with its own argument.
     */
    private KaHObCommon(Context context) {
        curContext = context;
    }

    /**
     * Lazy creation: the first call builds the instance with its context, and later calls return
     * that same object and ignore their context argument.
     */
    public static KaHObCommon getKaHObCommonInstance(Context context) {
        if (mBCommon == null) {
            mBCommon = new KaHObCommon(context);
        }
        return mBCommon;
    }

    /**
     * Posts the device id with the platform fixed to "android" under the "CREATE" label; there is
     * no view callback, so the outcome is visible only in the debug log.
     */
    public void registerDeviceId(String deviceId) {
        final String mURL = mREGISTER_DEVICE_URL;
        HashMap map = new HashMap<>();
        map.put("Device_ID", deviceId);
        map.put("Platform_Type", "android");

        callWS(Method_POST, mURL, map, "CREATE", new KaHOInterface() {
            @Override
            public void responseHandler(Object response) {
                try {
                    JSONObject respObj = (JSONObject) response;
                    // The endpoint URL serves as the log tag, both for the reply and for the
                    // message of any exception, such as a reply that is not a JSONObject.
                    KaHOUtility.writeDebug(mREGISTER_DEVICE_URL, respObj.toString());
                } catch (Exception e) {
                    KaHOUtility.writeDebug(mREGISTER_DEVICE_URL, e.getMessage());
                }
            }
        });
    }

    /**
     * Cache-first fetch of the configuration: a hit reaches the view synchronously, while a miss
     * sends a GET and passes the raw reply on without checking for "msg" or "code".
     */
    public void getConfig(HashMap passparams, Context context, KaHOViewInterface kaHOViewInterface) {
        curContext = context;
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        mMemoryKeys = KaHOUtility.getCacheKey(mGetConfig, KaHOAppController.getLoggedInUserCode(), passparams);
        // Any non-null result counts as a hit, and no network call is made.
        Object obj = getFromCache(true, mMemoryKeys);
        if (obj != null) {
            mKaHOViewInterfaces.viewHandler(obj);
        } else {
            String mURL = mGetConfig;
            callWS(Method_GET, mURL, passparams, "GET", new KaHOInterface() {
                @Override
                public void responseHandler(Object response) {
                    try {
                        // The try here also catches exceptions thrown by the view's own handler,
                        // which are logged under the config URL rather than propagated.
                        mKaHOViewInterfaces.viewHandler(response);
                    } catch (Exception e) {
                        KaHOUtility.writeDebug(mGetConfig, e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Fetches the tags of one type, named by the "TagKey" entry of passparams; jsonKey is kept in
     * mJsonRespKey, and the logged-in user's code is stored in mUserCode.
     */
    public void getTags(HashMap passparams, String jsonKey, Context context, KaHOViewInterface kaHOViewInterface) {
        curContext = context;
        mJsonRespKey = jsonKey;
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        // "TagKey" must be present and non-null. Otherwise calling toString on the null from
        // HashMap.get throws NullPointerException before any cache lookup or request.
        String tagType = passparams.get("TagKey").toString();
        // For example, a TagKey of "Subject" gives the URL mGetTags + "/Subject", so each tag type
        // has its own address.
        String url = mGetTags + "/" + tagType;

        mUserCode = KaHOAppController.getLoggedInUserCode();

        // The key uses the per-tag URL, so each tag type is cached separately; this lookup goes
        // through getFromMemory, where the other methods use getFromCache.
        mMemoryKeys = KaHOUtility.getCacheKey(url, KaHOAppController.getLoggedInUserCode(), passparams);
        Object obj = getFromMemory(true, mMemoryKeys);

        if(obj != null) {
            mKaHOViewInterfaces.viewHandler(obj);
        } else {
            callWS(Method_GET, url, passparams, "GET", new KaHOInterface() {
                @Override
                public void responseHandler(Object response) {
                    try {
                        // The view is called only when the response is a JSONObject holding both
                        // "msg" and "code". Otherwise the exception is logged and the caller
                        // never gets a callback.
                        JSONObject tagObject = (JSONObject) response;
                        String msg = tagObject.getString("msg");
                        String code = tagObject.getString("code");
                        mKaHOViewInterfaces.viewHandler(response);
                    } catch (Exception e) {
                        KaHOUtility.writeDebug(mGetTags, e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Posts a multipart entity to a caller-given URL through KaHOAsyncTask, bypassing callWS and
     * the cache. If building or starting the task throws, the outer catch hides the progress
     * dialog and prints the trace, and the view is never called.
     */
    public void uploadFileToServer(Context context, String url, HashMap map, MultipartEntity entity,
                                   KaHOViewInterface kaHOViewInterface) {
        try {
            curContext = context;
            final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;

            new KaHOAsyncTask(curContext, url, map, entity, new KaHOInterface() {
                @Override
                public void responseHandler(Object response) {
                    JSONObject jsonObject = null;
                    try {
                        // Parsing from toString accepts a response given either as a String or as
                        // a JSONObject. processResponse runs before the view sees the object. Any
                        // failure hides the progress dialog; a reply that cannot be read reaches
                        // the view as an error object, once.
                        jsonObject = new JSONObject(response.toString());
                        KaHOUtility.processResponse(jsonObject);
                        mKaHOViewInterfaces.viewHandler(jsonObject);
                    } catch (Exception e) {
                        KaHOUtility.hideProgressDialog();
                        KaHOUtility.writeDebug("uploadFileToServer", e.getMessage());
                        // If parsing succeeded but processResponse or the view then threw,
                        // jsonObject is non-null and no error object is sent, so a processResponse
                        // failure leaves the view with no callback at all.
                        if (jsonObject == null) {
                            // The error text is resolved through curContext, which holds whichever
                            // context the latest call on the shared instance set, not necessarily
                            // this call's.
                            mKaHOViewInterfaces.viewHandler(KaHOUtility.addResponseErrorObject(curContext.getString(R.string.internal_error)));
                        }
                    }
                }
            }).execute();
        } catch (Exception e) {
            KaHOUtility.hideProgressDialog();
            e.printStackTrace();
        }
    }

    /**
     * Downloads from url into fileName through DownloadFileFromURL, also bypassing callWS and the
     * cache. The reply must already be a JSONObject; it goes through processResponse before the
     * view sees it.
     */
    public void downloadFileToLocal(Context context, String url, String fileName,
                                    KaHOViewInterface kaHOViewInterface) {
        curContext = context;
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        new DownloadFileFromURL(curContext, url, fileName, new KaHOInterface() {
            @Override
            public void responseHandler(Object response) {
                try {
                    JSONObject jsonObject = (JSONObject) response;
                    KaHOUtility.processResponse(jsonObject);
                    mKaHOViewInterfaces.viewHandler(jsonObject);
                } catch (Exception jsonExp) {
                    KaHOUtility.hideProgressDialog();
                    if (Const.__DEBUG) {
                        Log.d("response log", jsonExp.toString());
                    }
                }
            }
        }).execute();
    }


    /**
     * Cache-first fetch of the month list, requested by GET on a miss.
     */
    public void getMonths(HashMap params, String jsonKey, Context context,
                          KaHOViewInterface kaHOViewInterface) {
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        curContext = context;
        mMemoryKeys = KaHOUtility.getCacheKey(mGetMonthsURL, KaHOAppController.getLoggedInUserCode(), params);
        Object obj = getFromCache(true, mMemoryKeys);

        if (obj != null) {
            mKaHOViewInterfaces.viewHandler(obj);
        } else {
            callWS(Method_GET, mGetMonthsURL, params, "GET", new KaHOInterface() {
                @Override
                public void responseHandler(Object response) {
                    try {
                        // The whole reply is logged before it is cast. Because this happens inside
                        // the try, a null reply ends up as a logged exception rather than an
                        // uncaught one.
                        KaHOUtility.writeDebug(mGetMonthsURL, response.toString());
                        JSONObject jsonObject = (JSONObject) response;
                        // getString throws JSONException when "msg" is missing, so a reply without
                        // it never reaches the view.
                        String strMsg = jsonObject.getString("msg");
                        mKaHOViewInterfaces.viewHandler(jsonObject);
                    } catch (Exception e) {
                        KaHOUtility.writeDebug(mGetMonthsURL, e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Cache-first fetch of users with their groups; on a miss the request is sent as POST while
     * still labelled "GET" for callWS.
     */
    public void getAllUsersWithGroupList(HashMap params, String from, Context context,
                                         KaHOViewInterface kaHOViewInterface) {

        curContext = context;
        mMemoryKeys = KaHOUtility.getCacheKey(GET_All_USERS_LIST_WITH_GROUP_URL, KaHOAppController.getLoggedInUserCode(), params);
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        Object groupObj = getFromCache(true, mMemoryKeys);

        if (groupObj != null) {
            mKaHOViewInterfaces.viewHandler(groupObj);
        } else {
            final String url = GET_All_USERS_LIST_WITH_GROUP_URL;
            callWS(Method_POST, url, params, "GET", new KaHOInterface() {
                @Override
                public void responseHandler(Object response) {
                    // These two steps run outside the try, and the catch handles only
                    // JSONException, so a null reply or one that is not a JSONObject throws out of
                    // responseHandler instead of being logged.
                    KaHOUtility.writeDebug(url, response.toString());
                    JSONObject jsonObject = (JSONObject) response;

                    try {
                        // Both "msg" and "code" must exist for the view to be called; a missing
                        // key is logged with " jsonExp" appended to the URL tag.
                        String strMsg = jsonObject.getString("msg");
                        String strCode = jsonObject.getString("code");
                        mKaHOViewInterfaces.viewHandler(jsonObject);
                    } catch (JSONException jsonExp) {
                        KaHOUtility.writeDebug(url + " jsonExp", jsonExp.toString());
                    }
                }
            });
        }
    }

    /**
     * Same flow as getAllUsersWithGroupList, but on a miss it uses GET against the plain user-list
     * endpoint.
     */
    public void getAllUserList(HashMap params, Context context,
                               KaHOViewInterface kaHOViewInterface) {

        curContext = context;
        mMemoryKeys = KaHOUtility.getCacheKey(GET_All_USERS_LIST_URL, KaHOAppController.getLoggedInUserCode(), params);
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        Object groupObj = getFromCache(true, mMemoryKeys);

        if (groupObj != null) {
            mKaHOViewInterfaces.viewHandler(groupObj);
        } else {
            final String url = GET_All_USERS_LIST_URL;
            callWS(Method_GET, url, params, "GET", new KaHOInterface() {
                @Override
                public void responseHandler(Object response) {
                    // As in the group list, the cast and the log call sit outside the try, so only
                    // a missing "msg" or "code" is caught.
                    KaHOUtility.writeDebug(url, response.toString());
                    JSONObject jsonObject = (JSONObject) response;

                    try {
                        String strMsg = jsonObject.getString("msg");
                        String strCode = jsonObject.getString("code");
                        mKaHOViewInterfaces.viewHandler(jsonObject);
                    } catch (JSONException jsonExp) {
                        KaHOUtility.writeDebug(url + " jsonExp", jsonExp.toString());
                    }
                }
            });
        }
    }


    /**
     * Cache-first fetch of teachers with groups, sent by GET on a miss, with the same msg/code
     * check and the same catch limited to JSONException.
     */
    public void getTeachersWithGroup(HashMap params, Context context,
                                     KaHOViewInterface kaHOViewInterface) {

        curContext = context;
        mMemoryKeys = KaHOUtility.getCacheKey(GET_TEACHERS_WITH_GROUP_URL, KaHOAppController.getLoggedInUserCode(), params);
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        // This lookup passes false, where every other getFromCache call in the class passes true;
        // what the flag selects is decided inside getFromCache.
        Object groupObj = getFromCache(false, mMemoryKeys);

        if (groupObj != null) {
            mKaHOViewInterfaces.viewHandler(groupObj);
        } else {
            final String url = GET_TEACHERS_WITH_GROUP_URL;
            callWS(Method_GET, url, params, "GET", new KaHOInterface() {
                @Override
                public void responseHandler(Object response) {
                    KaHOUtility.writeDebug(url, response.toString());
                    JSONObject jsonObject = (JSONObject) response;

                    try {
                        String strMsg = jsonObject.getString("msg");
                        String strCode = jsonObject.getString("code");
                        mKaHOViewInterfaces.viewHandler(jsonObject);
                    } catch (JSONException jsonExp) {
                        KaHOUtility.writeDebug(url + " jsonExp", jsonExp.toString());
                    }
                }
            });
        }
    }

    /**
     * No cache and no msg/code check: the reply of a POST labelled "GET" is cast and given to the
     * view, so a reply that is not a JSONObject throws ClassCastException from the handler.
     */
    public void getAcknowledgementDetail(HashMap params, Context context, KaHOViewInterface kaHOViewInterface) {

        curContext = context;
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        String url = mGetACKDetailURL;

        callWS(Method_POST, url, params, "GET", new KaHOInterface() {
            @Override
            public void responseHandler(Object response) {
                JSONObject successObject = (JSONObject) response;
                mKaHOViewInterfaces.viewHandler(successObject);
            }
        });
    }

    /**
     * Posts under the "CREATE" label and passes the reply to the view unchecked, with the same
     * cast behaviour as getAcknowledgementDetail.
     */
    public void addAcknowledgement(HashMap params, Context context, KaHOViewInterface kaHOViewInterface) {

        curContext = context;
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        String url = mAddACKURL;

        callWS(Method_POST, url, params, "CREATE", new KaHOInterface() {
            @Override
            public void responseHandler(Object response) {
                JSONObject successObject = (JSONObject) response;
                mKaHOViewInterfaces.viewHandler(successObject);
            }
        });
    }


    /**
     * The attachment to delete is identified only by params. The request goes as POST under the
     * "DELETE" label, and the reply is cast and handed over unchecked.
     */
    public void deleteFileFromDir(HashMap params, Context context, KaHOViewInterface kaHOViewInterface) {

        curContext = context;
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        String url = mDeleteFileURL;

        callWS(Method_POST, url, params, "DELETE", new KaHOInterface() {
            @Override
            public void responseHandler(Object response) {
                JSONObject successObject = (JSONObject) response;
                mKaHOViewInterfaces.viewHandler(successObject);
            }
        });
    }

    /**
     * Cache-first fetch of the characteristics list from a non-final URL field, so the key and the
     * request both use the field's value at call time.
     */
    public void getRatings(HashMap params, Context context, KaHOViewInterface kaHOViewInterface) {
        curContext = context;
        final KaHOViewInterface mViewInterface = kaHOViewInterface;
        mMemoryKeys = KaHOUtility.getCacheKey(mGetRatingsURL, KaHOAppController.getLoggedInUserCode(), params);
        Object obj = getFromCache(true, mMemoryKeys);
        if (obj != null) {
            mViewInterface.viewHandler(obj);
        } else {
            callWS(Method_GET, mGetRatingsURL, params, "GET", new KaHOInterface() {
                @Override
                public void responseHandler(Object response) {
                    try {
                        // This log runs whether or not Const.__DEBUG is set. Unlike most handlers
                        // here, a reply without "msg" also prints a stack trace.
                        Log.d("Response from ws", response.toString());
                        JSONObject jsonResponse = (JSONObject) response;
                        String msg = jsonResponse.getString("msg");
                        mViewInterface.viewHandler(jsonResponse);
                    } catch (Exception exp) {
                        if (Const.__DEBUG) {
                            Log.d("Exception", exp.toString());
                        }
                        exp.printStackTrace();
                    }
                }
            });
        }

    }

    /**
     * Cache-first fetch of the academic year list. On a miss a GET is sent, and a reply without
     * "msg" is logged and dropped.
     */
    public void getAcademicYearList(HashMap params, Context context, KaHOViewInterface kaHOViewInterface) {
        curContext = context;
        final KaHOViewInterface mViewInterface = kaHOViewInterface;
        mMemoryKeys = KaHOUtility.getCacheKey(mGetAYURL, KaHOAppController.getLoggedInUserCode(), params);
        Object obj = getFromCache(true, mMemoryKeys);
        if (obj != null) {
            mViewInterface.viewHandler(obj);
        } else {
            callWS(Method_GET, mGetAYURL, params, "GET", new KaHOInterface() {
                @Override
                public void responseHandler(Object response) {
                    try {
                        JSONObject jsonResponse = (JSONObject) response;
                        String msg = jsonResponse.getString("msg");
                        mViewInterface.viewHandler(jsonResponse);
                    } catch (Exception exp) {
                        if (Const.__DEBUG) {
                            Log.d("Exception", exp.toString());
                        }
                        exp.printStackTrace();
                    }
                }
            });
        }

    }

    /**
     * Posts the academic-year change under the "UPDATE" label with no cache lookup; the view gets
     * the reply only if it contains "msg".
     */
    public void changeAY(HashMap params, Context context, KaHOViewInterface kaHOViewInterface) {
        curContext = context;
        final KaHOViewInterface mViewInterface = kaHOViewInterface;
        callWS(Method_POST, mChangeAYURL, params, "UPDATE", new KaHOInterface() {
            @Override
            public void responseHandler(Object response) {
                try {
                    JSONObject jsonResponse = (JSONObject) response;
                    String msg = jsonResponse.getString("msg");
                    mViewInterface.viewHandler(jsonResponse);
                } catch (Exception exp) {
                    if (Const.__DEBUG) {
                        Log.d("Exception", exp.toString());
                    }
                    exp.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts to the test endpoint under the "GET" label, with no cache lookup.
     */
    public void test(HashMap passparams, Context context, KaHOViewInterface kaHOViewInterface) {
        curContext = context;
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        callWS(Method_POST, mTest, passparams, "GET", new KaHOInterface() {
            @Override
            public void responseHandler(Object response) {
                try {
                    JSONObject tagObject = (JSONObject) response;
                    // Both "msg" and "code" must be present for the view to be called. Any
                    // exception is only logged.
                    String msg = tagObject.getString("msg");
                    String code = tagObject.getString("code");
                    mKaHOViewInterfaces.viewHandler(response);
                } catch (Exception e) {
                    KaHOUtility.writeDebug(mTest, e.getMessage());
                }
            }
        });
    }

    /**
     * Posts a follow-up under the "CREATE" label, with no cache lookup.
     */
    public void addUserFollowUp(HashMap passparams, Context context, KaHOViewInterface kaHOViewInterface) {
        curContext = context;
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        callWS(Method_POST, mFollowUpURL, passparams, "CREATE", new KaHOInterface() {
            @Override
            public void responseHandler(Object response) {
                try {
                    // As in test, a response missing "msg" or "code" produces no callback and is
                    // only logged.
                    JSONObject tagObject = (JSONObject) response;
                    String msg = tagObject.getString("msg");
                    String code = tagObject.getString("code");
                    mKaHOViewInterfaces.viewHandler(response);
                } catch (Exception e) {
                    KaHOUtility.writeDebug(mFollowUpURL, e.getMessage());
                }
            }
        });
    }

    /**
     * Posts under the "GET" label with no cache lookup; the view receives the original response
     * object, not a copy parsed from it.
     */
    public void setStudentInfoToSession(HashMap passparams, Context context, KaHOViewInterface kaHOViewInterface) {
        curContext = context;
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        callWS(Method_POST, mStudentInfoSetURL, passparams, "GET", new KaHOInterface() {
            @Override
            public void responseHandler(Object response) {
                try {
                    // As in test, a response missing "msg" or "code" produces no callback and is
                    // only logged.
                    JSONObject tagObject = (JSONObject) response;
                    String msg = tagObject.getString("msg");
                    String code = tagObject.getString("code");
                    mKaHOViewInterfaces.viewHandler(response);
                } catch (Exception e) {
                    KaHOUtility.writeDebug(mStudentInfoSetURL, e.getMessage());
                }
            }
        });

    }

    /**
     * Cache-first fetch of grades. The network reply goes to the view without a msg/code check,
     * and a failed cast is logged only under Const.__DEBUG.
     */
    public void getGrades(HashMap params, Context context, KaHOViewInterface kaHOViewInterface) {
        curContext = context;
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        mMemoryKeys = KaHOUtility.getCacheKey(mGetGradesURL, KaHOAppController.getLoggedInUserCode(), params);
        Object obj = getFromCache(true, mMemoryKeys);
        if (obj != null) {
            mKaHOViewInterfaces.viewHandler(obj);
        } else {
            String url = mGetGradesURL;
            callWS(Method_GET, url, params, "GET", new KaHOInterface() {
                @Override
                public void responseHandler(Object response) {
                    try {
                        JSONObject jsonObject = (JSONObject) response;
                        mKaHOViewInterfaces.viewHandler(jsonObject);
                    } catch (Exception e) {
                        if (Const.__DEBUG) {
                            Log.d("Exception: ", e.getMessage());
                        }
                    }
                }
            });
        }
    }

    /**
     * Cache-first fetch of the reason list, with the same unchecked hand-off and debug-only
     * logging as getGrades.
     */
    public void getReasonList(HashMap params, Context context, KaHOViewInterface kaHOViewInterface) {
        curContext = context;
        // Copying the non-final field into a final local makes the cache key and the request use
        // one value, even if the field is reassigned in between.
        final String url = mMDMGetReasonListURL;
        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        mMemoryKeys = KaHOUtility.getCacheKey(url, KaHOAppController.getLoggedInUserCode(), params);
        Object obj = getFromCache(true, mMemoryKeys);
        if (obj != null) {
            mKaHOViewInterfaces.viewHandler(obj);
        } else {
            callWS(Method_GET, url, params, "GET", new KaHOInterface() {
                @Override
                public void responseHandler(Object response) {
                    try {
                        JSONObject jsonObject = (JSONObject) response;
                        mKaHOViewInterfaces.viewHandler(jsonObject);
                    } catch (Exception e) {
                        if (Const.__DEBUG) {
                            Log.d("Exception: ", e.getMessage());
                        }
                    }
                }
            });
        }
    }
}
