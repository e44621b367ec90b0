/*
 * Defines the queue table for requests stored while offline. Each row holds the request URL, HTTP
 * type as an integer, a params text, an object type, and sync bookkeeping: a flag, an attempt
 * count and the last sync date. KaHODBHelper writes and reads these columns through the public
 * constants. onUpgrade drops and recreates the table, clearing the queue.
 */
package com.pelmevia.dev.data;

import android.database.sqlite.SQLiteDatabase;

public class tOfflineTransaction {
    public static final String TABLE_NAME = "tOfflineTransaction";
    public static final String COLUMN_ID = "_ID";
    public static final String COLUMN_OBJECT_TYPE = "Transaction_Object_Type";
    public static final String COLUMN_URL = "Transaction_URL";
    public static final String COLUMN_HTTP_TYPE = "Transaction_HTTP_Type";
    public static final String COLUMN_PARAMS = "Transaction_Params";
    public static final String COLUMN_TIMESTAMP = "Transaction_Time";
    public static final String COLUMN_FLAG = "Transaction_Flag";
    public static final String COLUMN_NO_OF_ATTEMPTS = "Transaction_No_Of_Attempts";
    public static final String COLUMN_LAST_SYNC_DATE = "Transaction_Last_Sync_Date";
    private static final String CREATE_TRANSACTION_DB =
            "CREATE TABLE " + TABLE_NAME + "(" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_TIMESTAMP + " TIMESTAMP  DEFAULT CURRENT_TIMESTAMP," + COLUMN_OBJECT_TYPE + " TEXT DEFAULT NULL," + COLUMN_URL + " TEXT NOT NULL," + COLUMN_HTTP_TYPE + " INTEGER NOT NULL," + COLUMN_PARAMS + " TEXT DEFAULT NULL," + COLUMN_FLAG + " INTEGER DEFAULT 0," + COLUMN_NO_OF_ATTEMPTS + " INTEGER DEFAULT 0," + COLUMN_LAST_SYNC_DATE + " TEXT DEFAULT NULL" + " );";
    
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(CREATE_TRANSACTION_DB);
    }
    
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }
    
}
