/*
 * Turns an uncaught exception into a plain-text report and hands it to the
 * KaHOExceptionHandlInterface given at construction. The report holds the stack trace, the device
 * and firmware Build fields, the app version and the current time, in that order and under banner
 * lines.
 */
package com.pelmevia.dev.customclasses;

import android.app.Activity;
import android.os.Build;

import com.pelmevia.dev.helpers.DateUtility;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.interfaces.KaHOExceptionHandlInterface;

import java.io.PrintWriter;
import java.io.StringWriter;

public class KaHOExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Activity myContext;
    private final String LINE_SEPARATOR = "\n";
    private KaHOExceptionHandlInterface mExcepInterface;


    public KaHOExceptionHandler(Activity context, KaHOExceptionHandlInterface kaHOExceptionHandlInterface) {

        myContext = context;
        mExcepInterface = kaHOExceptionHandlInterface;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {

        // printStackTrace writes the full trace, causes included, into the StringWriter so it can
        // be embedded in the report as text.
        StringWriter stackTrace = new StringWriter();
        exception.printStackTrace(new PrintWriter(stackTrace));
        String errorReport = stackTrace.toString();


        String deviceDetails = "";
        String strBrand = Build.BRAND;
        String strDevice = Build.DEVICE;
        String strModel = Build.MODEL;
        String strId = Build.ID;
        String strProduct = Build.PRODUCT;
        String sdkVersion = Build.VERSION.SDK;
        String strRelease = Build.VERSION.RELEASE;
        String strIncremental = Build.VERSION.INCREMENTAL;
        String appInfo = "App Version :" + KaHOUtility.getVersionAppName(myContext);
        String strTime = "Time :" + DateUtility.getCurrentDateTime(myContext);

        //Device information
        deviceDetails = "************ CAUSE OF ERROR ************\n\n";
        deviceDetails += errorReport;
        deviceDetails += "\n************ DEVICE INFORMATION ***********\n";
        deviceDetails += "Brand: ";
        deviceDetails += strBrand;
        deviceDetails += "\nDevice: ";
        deviceDetails += strDevice;
        deviceDetails += "\nModel: ";
        deviceDetails += strModel;
        deviceDetails += "\nId: ";
        deviceDetails += strId;
        deviceDetails += "\nProduct: ";
        deviceDetails += strProduct;
        deviceDetails += "\n\n************ FIRMWARE ************\n";
        deviceDetails += "SDK: ";
        deviceDetails += sdkVersion;
        deviceDetails += "\nRelease: ";
        deviceDetails += strRelease;
        deviceDetails += "\nIncremental: ";
        deviceDetails += strIncremental;
        deviceDetails += "\n";
        deviceDetails += appInfo;
        deviceDetails += "\n";
        deviceDetails += strTime;
        deviceDetails += "\n";

        // The report goes only to the interface; after that call this handler returns normally.
        sendEmail(deviceDetails);
    }

    /**
     * Sends nothing by itself: it forwards the report to viewHandler, and any exception thrown
     * there is printed and dropped so it cannot escape from the crash handler.
     */
    public void sendEmail(String errorReport) {

        try {
            mExcepInterface.viewHandler(errorReport);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
