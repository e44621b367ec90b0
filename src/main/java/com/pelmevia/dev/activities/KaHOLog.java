/*
 * Wraps Android logging behind switches. Debug output needs both Const.__DEBUG and the debug flag.
 * The tagged error method checks only the error-reporting flag. The untagged error method also
 * needs Const.__DEBUG. The untagged variants build their tag from a stack frame.
 */
package com.pelmevia.dev.activities;

import android.util.Log;

import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.helpers.KaHOUtility;

public class KaHOLog {

    /**
     * Fixed at true, so isDebugEnabled never blocks output. Const.__DEBUG is the switch that
     * decides.
     */
    private static final boolean isDebug = true;

    /**
     * Fixed at true, so writeErrorLog(tag, message) always logs.
     */
    private static final boolean isErrorReporting = true;

    public static boolean isDebugEnabled() {
        return isDebug;
    }

    public static boolean isErrorReportingEnabled() {
        return isErrorReporting;
    }

    public static void writeDebug(String tag, String message) {
        if (Const.__DEBUG && isDebugEnabled()) {
            Log.d(tag, message);
        }
    }

    public static void writeDebug(String message) {
        if (Const.__DEBUG){
            try {
                if (isDebugEnabled()) {
                    // The tag is made from the class and method names of element 4 of this array,
                    // joined by a space.
                    StackTraceElement[]  lstStackTraceElement = KaHOUtility.getCallingStackTrace();
                    Log.d(lstStackTraceElement[4].getClassName() + " " + lstStackTraceElement[4].getMethodName(), message);
                }
            } catch (Exception e) {
                // A failure while building the tag, such as an array with fewer than five
                // elements, is printed and the message is dropped.
                e.printStackTrace();
            }
        }
    }

    /**
     * Does not check Const.__DEBUG, so these errors are logged whatever that flag is set to.
     */
    public static void writeErrorLog(String tag, String message) {
        if (isErrorReportingEnabled()) {
            Log.e(tag, message);
        }
    }

    public static void writeErrorLog(String message) {
        if (Const.__DEBUG){
            if (isErrorReportingEnabled()) {
                // Reads element 4 like writeDebug does, but without a try block, so an exception
                // here reaches the caller.
                StackTraceElement[]  lstStackTraceElement = KaHOUtility.getCallingStackTrace();
                Log.e(lstStackTraceElement[4].getClassName() + " " + lstStackTraceElement[4].getMethodName(), message);
            }
        }
    }
}
