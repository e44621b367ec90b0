/*
 * An AsyncTask that makes one HTTP call off the main thread and hands the response text to a
 * KaHOInterface callback on the main thread. The constructors set the URL, a method code and,
 * optionally, the callback and a multipart entity. doInBackground passes the method code, URL and
 * entity to KaHOUtility.makeHTTPCall and KaHOUtility.processHttpResponse, and onPostExecute
 * forwards the resulting string. getCacheConfiguration is a separate synchronous GET with its own
 * client and cookie store, and it returns the body only on status 200.
 */
package com.pelmevia.dev.managerclasses;

import android.content.Context;
import android.os.AsyncTask;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.interfaces.KaHOInterface;
import com.pelmevia.dev.interfaces.KaHOViewInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * This class for http request.
 */
public class KaHOAsyncTask extends AsyncTask<Void, Void, String> {
    private int mHttpMethod;
    private String mHTTPURL = null;
    private boolean mIsNetworkCall = true;
    private KaHOInterface mKaHOInterface;
    private KaHOViewInterface mKaHOViewInterface;
    private HashMap<String, String> mPostParams;
    private Context mContext;
    private MultipartEntity mEntity = null;

    public KaHOAsyncTask(Context mContext1, String HTTPURL) {
        mHTTPURL = HTTPURL;
        mContext = mContext1;
        // Method code 1 is the default here and in the next constructor; only the four-argument
        // constructor lets the caller choose it.
        mHttpMethod = 1;
    }

    public KaHOAsyncTask(Context mContext1, String HTTPURL, KaHOInterface kaHOInterface) {
        mKaHOInterface = kaHOInterface;
        mHTTPURL = HTTPURL;
        mContext = mContext1;
        mHttpMethod = 1;
    }

    public KaHOAsyncTask(Context mContext1, String HTTPURL, KaHOInterface kaHOInterface, int httpMethodType) {
        mKaHOInterface = kaHOInterface;
        mHTTPURL = HTTPURL;
        mContext = mContext1;
        mHttpMethod = httpMethodType;
    }

    public KaHOAsyncTask(Context mContext1, String HTTPURL, HashMap postParams, MultipartEntity entity, KaHOInterface kaHOInterface) {
        mKaHOInterface = kaHOInterface;
        mHTTPURL = HTTPURL;
        mPostParams = postParams;
        mContext = mContext1;
        // Code 2 is fixed together with the multipart entity, which doInBackground hands to
        // makeHTTPCall.
        mHttpMethod = 2;
        mEntity = entity;
    }

    @Override
    protected String doInBackground(Void... params) {
        // Starts empty, so if either utility call throws, the result is "" rather than null, and
        // onPostExecute still delivers it.
        String serverResponse = "";
        try {
            serverResponse = KaHOUtility.processHttpResponse(KaHOUtility.makeHTTPCall(mHttpMethod, mHTTPURL, mEntity));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serverResponse;
    }

    protected String getCacheConfiguration() {
        String httpResp = null;
        // Checks the controller's network flag first; with "NoNetwork" a toast is shown and null
        // is returned without any request.
        if (!KaHOAppController.mNetworkType.equals("NoNetwork")) {
            DefaultHttpClient client = new DefaultHttpClient();
            CookieStore cookieStore = new BasicCookieStore();
            HttpContext httpContext = new BasicHttpContext();
            // The cookie store is new for each call, so no cookies carry over from earlier
            // requests.
            httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
            client.setCookieStore(cookieStore);

            HttpGet httpGet = new HttpGet(mHTTPURL);
            try {
                HttpResponse response = client.execute(httpGet, httpContext);

                // Only a 200 status fills httpResp; any other status, or an IOException, leaves it
                // null.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    httpResp = out.toString();
                }
            } catch (IOException e) {
            } finally {
                // Runs in finally, so this call's client is released whether or not the request
                // succeeded.
                client.getConnectionManager().shutdown();
            }
        } else {
            KaHOUtility.showToast(mContext, R.string.no_network_message);
        }
        return httpResp;
    }

    @Override
    protected void onPostExecute(String httpResponse) {
        super.onPostExecute(httpResponse);

        // Tasks built with the two-argument constructor have no callback, so their response is
        // dropped here.
        if (mKaHOInterface != null
        ) {
            mKaHOInterface.responseHandler(httpResponse);
        }

    }

}
