/*
 * Sends a teacher's mail requests to the server and hands each reply to the caller's
 * KaHOViewInterface. Every request method first stores its context argument in the inherited
 * curContext, then calls the inherited callWS with Method_POST, an endpoint URL, the caller's map
 * and a tag, and receives the reply in an anonymous KaHOInterface callback. The callbacks differ
 * in what they check: some pass the reply on only if it casts to JSONObject, the inbox and
 * conversation ones read "msg" and "code", and the recipients request is looked up in a cache
 * first. One instance is shared through a lazily filled static field.
 */
package com.pelmevia.dev.managerclasses;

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

public class KaHObCommunication extends KaHOBManager {
    private String mJsonRespKey;
    /**
     * Besides being the request URL for recipients, this is the first input to the cache key built
     * in getMailRecipients.
     */
    private String mGetReceipentsListURL = Const.KaHO_URL + "teachercommunication/getMailRecipients";
    /**
     * Cache key of the most recent getMailRecipients call; each call overwrites it.
     */
    private String mMemoryKeys;

    /**
     * Does not set curContext; every request method assigns it before calling callWS.
     */
    public KaHObCommunication() {
    }

    /**
     * The first call builds the shared instance with its context; later calls return that instance
     * and ignore their argument, which the request methods make up for by setting curContext
     * themselves.
     */
    public static KaHObCommunication getKaHObCommunicationInstance(Context _context) {
        if (bCommunication == null) {
            bCommunication = new KaHObCommunication(_context);
        }
        return bCommunication;
    }

    public KaHObCommunication(Context _context) {
        curContext = _context;
    }

    protected static KaHObCommunication bCommunication;
    protected Context context;

    /**
     * The view is called only when the reply casts to JSONObject; a failed cast, or an exception
     * thrown by viewHandler, goes to debug output and the view hears nothing.
     */
    public void getCommunicationSentMail(final HashMap params, Context _context, KaHOViewInterface kaHOViewInterface) {
        curContext = _context;
        final KaHOViewInterface kaHOViewInterfaces = kaHOViewInterface;
        final String url = Const.GET_SENT_MAIl_URL;
        // Only ComposeMail and replyMail pass "CREATE" as the tag; the reading requests pass
        // "GET".
        callWS(Method_POST, url, params, "GET", new KaHOInterface() {
            @Override
            public void responseHandler(Object response) {
                KaHOUtility.writeDebug(url, response.toString());
                try {
                    JSONObject jsonObject = (JSONObject) response;
                    kaHOViewInterfaces.viewHandler(jsonObject);
                } catch (Exception exp) {
                    KaHOUtility.writeDebug(url, exp.toString());

                }
            }
        });
    }

    /**
     * Unlike the sent-mail request, a reply missing "msg" or "code" still reaches the view: the
     * JSONException is logged and the same reply is passed on unchecked, so the view must cope
     * with a reply lacking those keys.
     */
    public void getCommunicationInboxMail(final HashMap params, Context _context, KaHOViewInterface kaHOViewInterface) {
        curContext = _context;
        final KaHOViewInterface kaHOViewInterfaces = kaHOViewInterface;
        final String url = Const.GET_INBOX_MAIl_URL;
        callWS(Method_POST, url, params, "GET", new KaHOInterface() {
            @Override
            public void responseHandler(Object response) {
                KaHOUtility.writeDebug(url, response.toString());
                try {
                    JSONObject jsonObject = (JSONObject) response;
                    // throws when the response lacks "msg" or "code"
                    jsonObject.getString("msg");
                    jsonObject.getString("code");
                    kaHOViewInterfaces.viewHandler(jsonObject);
                } catch (JSONException exp) {
                    KaHOUtility.writeDebug(url, exp.toString());
                    kaHOViewInterfaces.viewHandler(response);
                }
            }
        });
    }

    /**
     * If the reply does not cast to JSONObject, or viewHandler throws, this only hides the
     * progress dialog, so the view gets no call for this request.
     */
    public void ComposeMail(final HashMap params, Context _context, KaHOViewInterface kaHOViewInterface) {
        String url = Const.COMPOSE_MAIL_URL;
        curContext = _context;
        final KaHOViewInterface kaHOViewInterfaces = kaHOViewInterface;
        callWS(Method_POST, url, params, "CREATE", new KaHOInterface() {
            @Override
            public void responseHandler(Object response) {
                try {
                    JSONObject jsonObject = (JSONObject) response;
                    kaHOViewInterfaces.viewHandler(jsonObject);
                } catch (Exception exception) {
                    KaHOUtility.hideProgressDialog();
                }
            }
        });
    }

    /**
     * Same flow as ComposeMail against Const.REPLY_MAIL_URL, including hiding the progress dialog
     * on failure instead of calling the view.
     */
    public void replyMail(final HashMap params, Context _context, KaHOViewInterface kaHOViewInterface) {
        String url = Const.REPLY_MAIL_URL;
        curContext = _context;
        final KaHOViewInterface kaHOViewInterfaces = kaHOViewInterface;
        callWS(Method_POST, url, params, "CREATE", new KaHOInterface() {
            @Override
            public void responseHandler(Object response) {
                try {
                    JSONObject jsonObject = (JSONObject) response;
                    kaHOViewInterfaces.viewHandler(jsonObject);
                } catch (Exception exception) {
                    KaHOUtility.hideProgressDialog();
                }
            }
        });
    }

    /**
     * The cast is outside the try, and a missing "msg" or "code" only logs when Const.__DEBUG is
     * set, so the view receives the reply whether or not those keys are present.
     */
    public void getConversationMail(final HashMap params, Context _context, KaHOViewInterface kaHOViewInterface) {
        curContext = _context;
        final KaHOViewInterface kaHOViewInterfaces = kaHOViewInterface;
        final String url = Const.GET_CONVERSATION_MAIL_URL;
        callWS(Method_POST, url, params, "GET", new KaHOInterface() {
            @Override
            public void responseHandler(Object response) {
                if (Const.__DEBUG) {
                    Log.d("mail thread response", response.toString());
                }
                JSONObject jsonObject = (JSONObject) response;
                try {
                    jsonObject.getString("msg");
                    jsonObject.getString("code");
                } catch (JSONException jsonExp) {
                    if (Const.__DEBUG) {
                        Log.d("before calling http req", jsonExp.toString());
                    }
                }
                kaHOViewInterfaces.viewHandler(jsonObject);
            }
        });
    }


    /**
     * A cache hit calls viewHandler straight away with the stored object and sends no request; on
     * a miss the reply is handed to the view without any cast, so it may be of any type.
     */
    public void getMailRecipients(final HashMap passparams, Context _context, KaHOViewInterface kaHOViewInterface) {
        curContext = _context;

        final KaHOViewInterface mKaHOViewInterfaces = kaHOViewInterface;
        mMemoryKeys = KaHOUtility.getCacheKey(mGetReceipentsListURL, KaHOAppController.getLoggedInUserCode(), passparams);
        // serve the cached recipients if present, otherwise fetch them
        Object obj = getFromCache(true, mMemoryKeys);
        if (obj != null) {
            mKaHOViewInterfaces.viewHandler(obj);
        } else {

            final String mURL = mGetReceipentsListURL;
            callWS(Method_POST, mURL, passparams, "GET", new KaHOInterface() {
                @Override
                public void responseHandler(Object response) {
                    try {

                        mKaHOViewInterfaces.viewHandler(response);
                    } catch (Exception exp) {
                        // The only call inside this try is viewHandler, so this catches exceptions
                        // thrown by the view itself and logs just their message.
                        KaHOUtility.writeDebug(mGetReceipentsListURL, exp.getMessage());
                    }

                }
            });
        }

    }
}
