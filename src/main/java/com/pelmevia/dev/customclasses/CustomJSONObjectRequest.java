/*
 * Sends a Volley request with the given params and passes the response body to the listener as a
 * JSONObject; the method is GET unless another is given. While parsing, it also stores the
 * Set-Cookie header in a static field of KaHOAppController whenever the response body mentions
 * GetLoggedIn, so that value is shared across the app.
 */
package com.pelmevia.dev.customclasses;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.KaHOUtility;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
    This class was used for received response & send request to the server with the given method (GET by default)
 */
public class CustomJSONObjectRequest extends Request<JSONObject> {
    private Response.Listener<JSONObject> listener;
    private Map<String, String> params;
    private static Map httpHeaders;

    public CustomJSONObjectRequest(String url, Map<String, String> params, Response.Listener<JSONObject> reponseListener, Response.ErrorListener errorListener) {
        super(com.android.volley.Request.Method.GET, url, errorListener);
        this.listener = reponseListener;
        this.params = params;
    }

    /**
     * Builds new headers on each call: a fixed User-Agent, plus, when Const.__DEBUG is set and
     * Const.debug_method_name is non-empty, a header with that name set to "true".
     */
    @Override
    public Map getHeaders() throws AuthFailureError {
        HashMap<String, String> headersParam = new HashMap<String, String>();
        headersParam.put("User-Agent", "android_unique_request");
        if(Const.__DEBUG) {
            if(Const.debug_method_name.length() > 0){
                headersParam.put(Const.debug_method_name, "true");
            }
        }
        return headersParam;
    }

    public CustomJSONObjectRequest(int requestMethod, String url, Map<String, String> params, Response.Listener<JSONObject> reponseListener, Response.ErrorListener errorListener) {
        super(requestMethod, url, errorListener);
        this.listener = reponseListener;
        this.params = params;
    }

    /**
     * Volley reads this map to build the body for methods that carry one, such as POST.
     */
    @Override
    protected Map getParams() throws com.android.volley.AuthFailureError {
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response result;
        try {
            // Decodes with the charset from the response headers; the cookie is saved before JSON
            // parsing, so it is kept even when the body then fails to parse and the error listener
            // gets a ParseError.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            KaHOUtility.writeDebug("response", jsonString);

            setCookie(response.headers, jsonString);

            // The response's cache headers decide how long Volley may serve this entry from its
            // cache.
            result = Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JSONException je) {
            result = Response.error(new ParseError(je));
        }
        return result;
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }

    /**
     * Matches "GetLoggedIn" anywhere in the body text, and replaces the stored cookie only when
     * the header map has a Set-Cookie entry.
     */
    private static void setCookie (Map headers, String jsonStr) {
        if(jsonStr.contains("GetLoggedIn")) {
            if (!headers.isEmpty()) {
                if(headers.containsKey("Set-Cookie")) {
                    KaHOAppController.mHttpCookie = headers.get("Set-Cookie").toString();
                }
            }
        }
    }
}
