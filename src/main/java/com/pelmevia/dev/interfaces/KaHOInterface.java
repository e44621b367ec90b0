package com.pelmevia.dev.interfaces;

/**
 * The payload type depends on the caller: KaHOAsyncTask passes a String, and KaHOBClassSection
 * callbacks cast it to JSONObject.
 */
public interface KaHOInterface {


    //To handle success msg and fail msg.
    public void responseHandler(Object obj);
}
