/*
 * Defines the tEventLog table: an auto-increment id, event type and event object text, and a
 * Last_Sync_Time that SQLite fills with the insert time. onCreate runs the CREATE statement, and
 * onUpgrade drops the table and builds it again, discarding its rows.
 */
package com.pelmevia.dev.data;

import android.database.sqlite.SQLiteDatabase;

public class tEventLog {
    public static final String TABLE_NAME = "tEventLog";
    public static final String _ID = "_ID";
    public static final String EVENT_TYPE = "Event_Type";
    public static final String EVENT_OBJECT = "Event_Object";
    public static final String EVENT_SYNC_TIME = "Last_Sync_Time";
    private static final String CREATE_MASTER_DB =
            "CREATE TABLE " + TABLE_NAME + "(" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + EVENT_TYPE + " TEXT DEFAULT NULL," + EVENT_OBJECT + " TEXT DEFAULT NULL," + EVENT_SYNC_TIME + " TIMESTAMP  DEFAULT CURRENT_TIMESTAMP);";
    
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(CREATE_MASTER_DB);
    }
    
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }
}
