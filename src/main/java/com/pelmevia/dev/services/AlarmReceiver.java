/*
 * Schedules itself as an alarm target and handles the alarm when it fires. Instances built with a
 * context, and optionally a bundle, get the AlarmManager and a PendingIntent aimed back at this
 * class, which scheduleAlarmRequest hands to the system. When the alarm fires, the system delivers
 * the broadcast to onReceive. onReceive keeps the CPU awake while ReceiverHandler acts on the
 * intent's extras.
 */
package com.pelmevia.dev.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import com.pelmevia.dev.helpers.Const;

public class AlarmReceiver extends BroadcastReceiver {

	private AlarmManager mAlarmManager;
	private PendingIntent mPendingIntent;
	private Intent mIntent;
	private Context mContext;
	private Bundle mBundle;

	@Override
	public void onReceive(Context context, Intent intent) {
		try {

			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "KAHO");
			// A partial wake lock keeps the CPU running while the handler works, even if the
			// screen is off.
			wl.acquire();
			try {

			mBundle = intent.getExtras();

			if (Const.__DEBUG) {
				Log.d("alarm services", "receiving the alarm services " + mBundle.getString("event_type"));
			}
			ReceiverHandler receiverHandler = new ReceiverHandler(context, mBundle);
			receiverHandler.handleAlarmService();
			} finally {
				// Released in finally so that an exception from the handler does not leave the
				// wake lock held.
				wl.release();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public AlarmReceiver(Context context, Bundle bundle) {
		try {
			mContext = context;
			mBundle = bundle;
			mAlarmManager = (AlarmManager) mContext
					.getSystemService(Context.ALARM_SERVICE);
			initPendingIntent();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public AlarmReceiver(Context context) {
		try {
			mContext = context;
			mAlarmManager = (AlarmManager) mContext
					.getSystemService(Context.ALARM_SERVICE);
			initPendingIntent();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The system creates the receiver through this constructor when a broadcast arrives. All
	 * fields stay null, so only onReceive is meant to be used on such an instance.
	 */
	public AlarmReceiver() {
		
	}

	/**
	 * RTC_WAKEUP takes a wall-clock time in epoch milliseconds and wakes the device when that time
	 * is reached.
	 */
	public void scheduleAlarmRequest(long timeinMillis) {

		try {
			mAlarmManager.set(AlarmManager.RTC_WAKEUP, timeinMillis,
					mPendingIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void scheduleAlarmRequest(long timeinMillis, long durationInMillis) {

		try {
			// First fires at timeinMillis, then again every durationInMillis.
			mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, timeinMillis, durationInMillis , mPendingIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void cancelAlarmRequest() {
		try {
			mAlarmManager.cancel(mPendingIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initPendingIntent() {
		try {
			// An explicit intent to this class makes the fired broadcast reach onReceive, and the
			// copied bundle comes back there as its extras.
			mIntent = new Intent(mContext, AlarmReceiver.class);
			if (mBundle != null) {
				mIntent.putExtras(mBundle);
			}
			// Request code 0 makes all instances share one PendingIntent. Its extras are updated
			// to the latest ones, and each new schedule replaces the earlier alarm.
			mPendingIntent = PendingIntent.getBroadcast(mContext, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
