/*
 * Downloads one URL in an AsyncTask: doInBackground streams the response into a file in the app's
 * private files directory and builds a result object, and onPostExecute hands that object to the
 * interface on the main thread. Success and failure both arrive through the same responseHandler
 * call, told apart by the object's fields. An instance runs once, as every AsyncTask does.
 */
package com.pelmevia.dev.managerclasses;

import android.content.Context;
import android.os.AsyncTask;

import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.interfaces.KaHOInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;

/**
 * Downloads url into the app's files folder as fileName and answers the interface with
 * {msg "Success", code "SUC001", cusmsg, File_Path}, or with KaHOUtility's error object.
 */
public class DownloadFileFromURL extends AsyncTask<Void, Void, JSONObject> {
    private Context mContext;
    private String mURL;
    private String mFileName;
    private KaHOInterface mKaHOInterface;

    public DownloadFileFromURL(Context context, String url, String fileName, KaHOInterface kaHOInterface) {
        mContext = context;
        mURL = url;
        mFileName = fileName;
        mKaHOInterface = kaHOInterface;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        JSONObject result = new JSONObject();
        try {
            // Only the last path segment of mFileName is kept, so the file always lands directly
            // in the files directory; an existing file of that name is overwritten.
            File file = new File(mContext.getFilesDir(), new File(mFileName).getName());
            InputStream in = new URL(mURL).openStream();
            try {
                FileOutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int count;
                    // read returns -1 at end of stream; each chunk is written with its actual
                    // count.
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    // The nested finally blocks close the output, then the input, even when the
                    // copy throws.
                    out.close();
                }
            } finally {
                in.close();
            }
            result.put("msg", "Success");
            result.put("code", "SUC001");
            result.put("cusmsg", "");
            result.put("File_Path", file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a bad URL or a network error, replaces the partly built
            // result with the error object.
            result = KaHOUtility.addResponseErrorObject("Fail", e.toString());
        }
        return result;
    }

    @Override
    protected void onPostExecute(JSONObject response) {
        super.onPostExecute(response);
        // With no interface set, the result is dropped.
        if (mKaHOInterface != null) {
            mKaHOInterface.responseHandler(response);
        }
    }
}
