/*
 * Runs on the AsyncTask background thread and fetches the version endpoint under Const.KaHO_URL,
 * reading the whole body. When the JSON "msg" is "Success", it joins the first entry's
 * Version_Name and Whats_New with "~~". The params passed to execute are not read.
 */
package com.pelmevia.dev.customclasses;

import android.os.AsyncTask;

import com.pelmevia.dev.helpers.Const;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/*
    Asks the backend for the latest app version. The result is "<version name>~~<what's new>",
    or "" when it cannot be had.
 */
public class KaHOAppVersionChecker extends AsyncTask<String, Void, String> {

    private static final String mGetLatestVersionURL = Const.KaHO_URL + "kahocommon/getLatestAppVersion";

    @Override
    protected String doInBackground(String... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(mGetLatestVersionURL).openConnection();
            StringBuilder response = new StringBuilder();
            try {
                // Both connect and read timeouts are 15 seconds; a slower server ends in the catch
                // below and yields "".
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                try {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                } finally {
                    // The nested finally blocks close the reader and then disconnect, even when
                    // reading fails.
                    reader.close();
                }
            } finally {
                connection.disconnect();
            }

            JSONObject jsonObject = new JSONObject(response.toString());
            // Any other msg value falls through to the empty result, as do a missing key,
            // malformed JSON or an empty array.
            if (jsonObject.getString("msg").equals("Success")) {
                JSONObject version = jsonObject.getJSONArray("GetLatestAppVersion").getJSONObject(0);
                // optString gives "" when Whats_New is absent, so a result like "2.1~~" still
                // splits on "~~". A missing Version_Name throws and leads to "".
                return version.getString("Version_Name") + "~~" + version.optString("Whats_New");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
