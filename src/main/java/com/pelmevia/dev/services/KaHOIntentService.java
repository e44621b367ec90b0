/*
 * Runs background jobs on the IntentService worker thread, one intent at a time, chosen by the
 * "Service_Name" extra. One job asks KaHObCommon for the reason list with the posted map. The
 * other drains the offline transaction table through KaHObTransaction. In that job, each
 * successful post deletes its row and calls postTransactionData again for the next row, until the
 * table has no flag-0 rows or a post is refused.
 */
package com.pelmevia.dev.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.pelmevia.dev.data.KaHODBHelper;
import com.pelmevia.dev.data.tOfflineTransaction;
import com.pelmevia.dev.interfaces.KaHOViewInterface;
import com.pelmevia.dev.managerclasses.KaHObCommon;
import com.pelmevia.dev.managerclasses.KaHObTransaction;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class KaHOIntentService extends IntentService {

    private Context mContext;

    /**
     * The system uses this no-argument constructor. Intent redelivery is only switched on in the
     * other constructor.
     */
    public KaHOIntentService() {
        super("KaHOIntentService");
    }

    public KaHOIntentService(String name) {
        super(KaHOIntentService.class.getName());
        // With redelivery on, if the process dies inside onHandleIntent, the system delivers the
        // intent again.
        setIntentRedelivery(true);
    }


    @SuppressWarnings("unchecked")
    @Override
    protected void onHandleIntent(Intent intent) {
        mContext = getBaseContext();

        String serviceName = intent.getStringExtra("Service_Name");

        try {
            // A missing Service_Name gives a null string, which throws here; the catch below only
            // logs it. Unknown names do nothing.
            switch (serviceName) {

                case "getMDMReasonList":
                    // The map arrives as a Serializable extra, so it must be cast back. This is
                    // why the unchecked warning is suppressed.
                    HashMap<String, String> postMap = (HashMap<String, String>) intent.getSerializableExtra("postMap");
                    getMDMReasons(postMap);
                    break;
                case "postTransactionData":
                    postTransactionData();
                    break;
                default:
                    break;
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    private void getMDMReasons(HashMap<String, String> postMap) {
        try {

            // The callback is empty, so this service makes no use of the response.
            KaHObCommon.getKaHObCommonInstance(mContext).getReasonList(postMap, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {

                }
            });

        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Sends the oldest write queued offline (tOfflineTransaction, flag 0) and, once the backend
     * accepts it, deletes it and sends the next. A write not accepted stays queued with its
     * attempt counted, and the writes after it wait for the next time the network is back.
     */
    private void postTransactionData() {
        Cursor cur = KaHODBHelper.getInstance().getTransactionData(0);
        try {
            if (cur == null || !cur.moveToFirst()) {
                return;
            }
            final int id = cur.getInt(cur.getColumnIndex(tOfflineTransaction.COLUMN_ID));
            // The stored count plus one is written back if the post fails. For example, a row with
            // 2 attempts is saved with 3.
            final int attempts = cur.getInt(cur.getColumnIndex(tOfflineTransaction.COLUMN_NO_OF_ATTEMPTS)) + 1;
            // The stored JSON object is flattened into a string map. getString turns non-string
            // values into text, so {"qty":3} gives "3".
            JSONObject stored = new JSONObject(cur.getString(cur.getColumnIndex(tOfflineTransaction.COLUMN_PARAMS)));
            HashMap<String, String> params = new HashMap<>();
            for (Iterator<String> names = stored.keys(); names.hasNext(); ) {
                String name = names.next();
                params.put(name, stored.getString(name));
            }
            // The callback may run after the finally block has closed the cursor. That is why id
            // and attempts are read into final locals first, instead of being read from the cursor
            // inside it.
            new KaHObTransaction().postTransactionData(cur.getString(cur.getColumnIndex(tOfflineTransaction.COLUMN_URL)), params, mContext, new KaHOViewInterface() {
                @Override
                public void viewHandler(Object viewResponse) {
                    // Only a msg value of exactly "Success" counts as accepted.
                    if (((JSONObject) viewResponse).optString("msg").equals("Success")) {
                        KaHODBHelper.getInstance().deleteTransaction(id);
                        // Each recursive call queries again, and the row deleted just before is no
                        // longer returned.
                        postTransactionData();
                    } else {
                        KaHODBHelper.getInstance().updateTransactionFlag(id, 0, attempts);
                    }
                }
            });
        } catch (Exception exp) {
            exp.printStackTrace();
        } finally {
            // Closes the cursor on every path, including the early return for an empty result.
            if (cur != null) {
                cur.close();
            }
        }
    }
}
