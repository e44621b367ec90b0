/*
 * Receives GCM callbacks for registration, messages and errors. On registration, the device ID is
 * sent to the backend through KaHObCommon and kept in KaHOAppController; unregistration clears it
 * there. Each incoming message goes to handleNotificationData. For the "buzz" type, it builds a
 * small bundle and passes it to ReceiverHandler. For an "add_meeting_request" event with its
 * reminder on, it also schedules an alarm with the same bundle. Error callbacks show a formatted
 * string resource through KaHOUtility.displayMessage.
 */
package com.pelmevia.dev.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.helpers.DateUtility;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.managerclasses.KaHObCommon;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {

    private static final String TAG = "GCMIntentService";

    public GCMIntentService() {
        // The base class registers and receives messages for this sender ID.
        super(KaHOAppController.SENDER_ID);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        try {

            Log.i(TAG, "Device registered: regId = " + registrationId);

            // Send the regID to your server
            KaHObCommon kaHObCommon = KaHObCommon.getKaHObCommonInstance(context);
            kaHObCommon.registerDeviceId(registrationId);
            // The ID is stored both on the backend and in the app controller, so later calls in
            // the app can read it.
            KaHOAppController.setUserDeviceID(registrationId);

        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        try {
            Log.i(TAG, "Device unregistered" + registrationId);
            // An empty string marks the device as not registered.
            KaHOAppController.setUserDeviceID("");
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.i(TAG, "Received message");
        try {
            Bundle receivedBundle = intent.getExtras();
            handleNotificationData(context, receivedBundle);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    public void handleNotificationData(Context context, Bundle receivedBundle) {

        try {
            String pushNotficationType = receivedBundle.getString("push_notification_type");

            // Messages of any other type are ignored. A message without this key throws here, and
            // the catch at the end of the method drops it.
            if (pushNotficationType.equals("buzz")) {

                String eventType = receivedBundle.getString("event_type");
                // Only title, message and event_type are carried over. The rest of the received
                // extras are not forwarded to the handler or the alarm.
                Bundle bundle = new Bundle();
                String eventSpecificData = receivedBundle.getString("event_specific_data");
                bundle.putString("title", receivedBundle.getString("title"));
                bundle.putString("message", receivedBundle.getString("message"));
                bundle.putString("event_type", eventType);

                ReceiverHandler receiverHandler = new ReceiverHandler(context, bundle);
                // The handler is called before reminder_message is added to the bundle.
                receiverHandler.handleGCMReceiver();

                if (eventType.equals("add_meeting_request")) {

                    // An empty event_specific_data string means no reminder data, so no alarm is
                    // set.
                    if (!eventSpecificData.equals("")) {

                        // Each getString below throws if its key is missing. The catch then skips
                        // the reminder after the handler has already run.
                        JSONObject jsonObject = new JSONObject(eventSpecificData);
                        String alarmMsg = jsonObject.getString("reminder_message");
                        String alarmStatus = jsonObject.getString("reminder");
                        String reminderTime = jsonObject.getString("reminder_time");

                        bundle.putString("reminder_message", alarmMsg);

                        // Only the exact text "true" turns the reminder on.
                        if (alarmStatus != null && alarmStatus.equals("true")) {
                            Date eventDate = DateUtility.convertStringToDatePredefinedFormat(reminderTime);
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(eventDate);
                            int year = cal.get(Calendar.YEAR);
                            cal.set(Calendar.YEAR, year);
                            // The parsed reminder time, as epoch milliseconds, becomes the alarm
                            // trigger time.
                            long scheduleTime = cal.getTimeInMillis();
                            // The alarm carries the bundle, now including reminder_message, and
                            // gets it back when it fires.
                            KaHOUtility.initAlarmReceiver(context, bundle, scheduleTime);
                        }

                    }

                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
        Log.i(TAG, "Received deleted messages notification");
        // total is the number of messages the server discarded. It fills the placeholder in the
        // gcm_deleted string.
        String message = getString(R.string.gcm_deleted, total);
        KaHOUtility.displayMessage(context, message);
    }

    @Override
    public void onError(Context context, String errorId) {
        Log.i(TAG, "Received error: " + errorId);
        KaHOUtility.displayMessage(context, getString(R.string.gcm_error, errorId));
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        // log message
        Log.i(TAG, "Received recoverable error: " + errorId);
        KaHOUtility.displayMessage(context, getString(R.string.gcm_recoverable_error, errorId));
        // The base class result decides whether the operation is retried.
        return super.onRecoverableError(context, errorId);
    }

}
