/*
 * Wraps Volley requests for one URL and Context. Each getJsonObjectResponse overload builds a
 * CustomJSONObjectRequest, attaches a retry policy and adds it to the request queue obtained from
 * KaHOAppController. A successful response passes through KaHOUtility.processResponse and debug
 * logging before reaching the stored KaHOInterface callback. A network error is turned into an
 * error object and handed to that same callback, so callers handle both outcomes in one place. The
 * overload taking a request type and key also stores a successful GET response as a string under
 * that key.
 */
package com.pelmevia.dev.managerclasses;

import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.customclasses.CustomJSONObjectRequest;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.interfaces.KaHOInterface;

import java.util.HashMap;

import org.json.JSONObject;

public class VolleyNetworkManager {
    private String url;
    private CustomJSONObjectRequest customJSONObjectRequest;
    private StringRequest stringRequest;
    private JsonArrayRequest jsonArrayRequest;
    Context curContext;
    /**
     * Held in a field and read when Volley answers, so calling an overload again on the same
     * instance before the reply arrives replaces the callback for both requests.
     */
    KaHOInterface callback;
    ProgressDialog progressDialog;
    String responseKey;
    /**
     * Set only by the three-argument constructor; the two-argument one leaves it at 0, which is
     * Volley's Request.Method.GET.
     */
    private int restMethodType;

    public VolleyNetworkManager(int httpReqType, String url, Context context) {
        this.url = url;
        curContext = context;
        restMethodType = httpReqType;
    }

    public VolleyNetworkManager(String url, Context context) {
        this.url = url;
        curContext = context;
    }

    public void getJsonObjectResponse(final KaHOInterface callbackFunction, HashMap postParams) {
        callback = callbackFunction;
        customJSONObjectRequest = new CustomJSONObjectRequest(restMethodType, url, postParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // If processResponse or logging throws, the catch only prints the
                            // trace and the callback is never called for this response.
                            KaHOUtility.processResponse(response);
                            KaHOUtility.writeDebug(url, response.toString());
                            callback.responseHandler(response);
                        } catch (Exception jsonExp) {
                            jsonExp.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        KaHOUtility.writeDebug("Volley Error ", volleyError.toString());
                        String errMsg = KaHOUtility.getVolleyErrorMsg(curContext, volleyError.toString());
                        // The error path calls the same callback as success. It passes an object
                        // built from the message getVolleyErrorMsg derives and the raw error text;
                        // this overload never writes to the cache.
                        callback.responseHandler(KaHOUtility.addResponseErrorObject(errMsg, volleyError.toString()));

                    }
                });

        // The first timeout is 5000 ms, with up to 3 retries and a backoff multiplier of 1.
        // Volley's DefaultRetryPolicy adds timeout × multiplier on each retry, so the attempts
        // wait 5000, 10000, 20000 and 40000 ms, about 75 s before the error listener runs.
        customJSONObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        KaHOAppController.getInstance(curContext).addToRequestQueue(customJSONObjectRequest);
    }

    public void getJsonObjectResponse(final KaHOInterface callbackFunction, HashMap postParams,final String WSType,final String key) {
        callback = callbackFunction;
        customJSONObjectRequest = new CustomJSONObjectRequest(restMethodType, url, postParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            KaHOUtility.processResponse(response);
                            KaHOUtility.writeDebug(url, response.toString());
                            // getString throws when "msg" is missing; the catch then still passes
                            // the response to the callback, only without caching it.
                            String msg = response.getString("msg");
                            // Caching needs both conditions. For example, a "GET" whose msg is
                            // "Failed", or any "CREATE" or "UPDATE" request, is passed on but not
                            // stored. The write happens before the callback runs.
                            if(WSType.equals("GET") && msg.equals("Success")){
                                String strResponse = response.toString();
                                KaHOAppController.insertTransData(key,strResponse);
                            }
                            callback.responseHandler(response);
                        } catch (Exception jsonExp) {
                            // Unlike the other two overloads, a failure in this listener still
                            // delivers the response to the caller.
                            callback.responseHandler(response);
                            jsonExp.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        KaHOUtility.writeDebug("Volley Error ", volleyError.toString());
                        String errMsg = KaHOUtility.getVolleyErrorMsg(curContext, volleyError.toString());
                        callback.responseHandler(KaHOUtility.addResponseErrorObject(errMsg, volleyError.toString()));

                    }
                });

        customJSONObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        KaHOAppController.getInstance(curContext).addToRequestQueue(customJSONObjectRequest);
    }

    public void getJsonObjectResponse(final KaHOInterface callbackFunction) {
        callback = callbackFunction;
        // Uses the URL-and-body constructor with a null body and no restMethodType, so the request
        // type is whatever CustomJSONObjectRequest picks for that form.
        customJSONObjectRequest = new CustomJSONObjectRequest(url,null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            KaHOUtility.processResponse(response);
                            KaHOUtility.writeDebug(url, response.toString());
                            callback.responseHandler(response);
                        } catch (Exception jsonExp) {
                            jsonExp.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        KaHOUtility.writeDebug("Volley Error ", volleyError.toString());
                        String errMsg = KaHOUtility.getVolleyErrorMsg(curContext, volleyError.toString());
                        callback.responseHandler(KaHOUtility.addResponseErrorObject(errMsg, volleyError.toString()));

                    }
                });
        customJSONObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        KaHOAppController.getInstance(curContext).addToRequestQueue(customJSONObjectRequest);
    }

    public void getStringResponse() {
        stringRequest = new StringRequest(restMethodType, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        KaHOAppController.getInstance(curContext).addToRequestQueue(stringRequest);
    }
}
