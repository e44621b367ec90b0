package com.pelmevia.dev.interfaces;

/**
 * KaHOBClassSection passes either a cached object or a fresh JSONObject here.
 */
public interface KaHOViewInterface {


    //To handle success msg and fail msg.
    public void viewHandler(Object obj);
}
