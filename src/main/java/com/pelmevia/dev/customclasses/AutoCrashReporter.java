/*
 * Writes an uncaught exception to a file in the app's private files directory, and offers that
 * stored report through a mail chooser on the next call to start(). A caller builds the reporter
 * with get(), sets the addresses and subject, then calls start(). The setters must come first
 * because start() sends any stored report at once using them. start() also remembers the previous
 * default handler; after writing the report, uncaughtException passes the same thread and
 * throwable to it, so the usual crash handling still runs.
 */
package com.pelmevia.dev.customclasses;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.pelmevia.dev.helpers.KaHOUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/*
    Application-wide crash reporter: an uncaught exception is written to a file (then the former
    handler runs), and on the next start that report is offered by e-mail to the given addresses.
 */
public class AutoCrashReporter implements Thread.UncaughtExceptionHandler {

    private static final String REPORT_FILE = "crash_report.txt";

    private Context mContext;
    private String[] mEmailAddresses = new String[0];
    private String mEmailSubject = "";
    private Thread.UncaughtExceptionHandler mPreviousHandler;

    private AutoCrashReporter(Context context) {
        // The application context is kept when there is one, so the reporter, installed
        // process-wide, does not hold on to an Activity. Otherwise the given context is used as
        // is.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static AutoCrashReporter get(Context context) {
        return new AutoCrashReporter(context);
    }

    public AutoCrashReporter setEmailAddresses(String... emailAddresses) {
        mEmailAddresses = emailAddresses;
        return this;
    }

    public AutoCrashReporter setEmailSubject(String emailSubject) {
        mEmailSubject = emailSubject;
        return this;
    }

    public void start() {
        sendStoredReport();
        // The earlier default handler is saved before it is replaced so it can still be called. It
        // may be null, which uncaughtException checks.
        mPreviousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        try {
            StringWriter stackTrace = new StringWriter();
            exception.printStackTrace(new PrintWriter(stackTrace));
            // The report is two header lines, for example "Model: …" and "SDK: 23", then a blank
            // line and the full stack trace.
            String report = "Model: " + Build.MODEL + "\nSDK: " + Build.VERSION.SDK_INT + "\n\n" + stackTrace;
            // FileOutputStream without append replaces any older report, so only the latest crash
            // is kept.
            FileOutputStream out = new FileOutputStream(new File(mContext.getFilesDir(), REPORT_FILE));
            out.write(report.getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mPreviousHandler != null) {
            mPreviousHandler.uncaughtException(thread, exception);
        }
    }

    /*
        A report left by the last run goes to a mail chooser once, then the file is removed.
     */
    private void sendStoredReport() {
        File file = new File(mContext.getFilesDir(), REPORT_FILE);
        if (!file.exists()) {
            return;
        }
        try {
            // The whole file is read into one buffer sized by its length. read returns the count
            // filled, or -1 at end of stream, and Math.max below turns -1 into an empty body.
            byte[] data = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            int read = in.read(data);
            in.close();
            // The file is removed before the mail is built, so an exception further down does not
            // cause the same report to be offered again on the next start.
            file.delete();

            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("*/*");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, mEmailAddresses);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, mEmailSubject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, new String(data, 0, Math.max(read, 0), "UTF-8"));
            Intent chooser = KaHOUtility.createEmailOnlyChooserIntent(mContext, emailIntent, mEmailSubject);
            // FLAG_ACTIVITY_NEW_TASK is needed because mContext is normally the application
            // context, not an Activity.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(chooser);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
