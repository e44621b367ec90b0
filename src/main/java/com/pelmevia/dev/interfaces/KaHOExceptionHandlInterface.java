package com.pelmevia.dev.interfaces;

/**
 * Implementations receive an untyped object and must check its type before using it.
 */
public interface KaHOExceptionHandlInterface {
    //To handle success message and error message
    public void viewHandler(Object obj);
}
