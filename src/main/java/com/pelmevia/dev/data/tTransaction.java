/*
 * Defines the SQLite table that stores key and object text pairs with a last-sync timestamp, and
 * supplies the create and upgrade steps a database helper calls. onCreate runs the CREATE
 * statement, and onUpgrade drops the table, losing every stored row, then recreates it empty.
 */
package com.pelmevia.dev.data;

import android.database.sqlite.SQLiteDatabase;

public class tTransaction {

    public static final String TABLE_NAME            =  "tTransaction";
    public static final String COLUMN_ID             =  "_ID";
    public static final String COLUMN_KEY            =  "User_Key";
    public static final String COLUMN_OBJECT         =  "User_Object";
    public static final String COLUMN_SYNC_TIME      =  "Last_Sync_Time";

    private static final String CREATE_MASTER_DB = "CREATE TABLE "+ TABLE_NAME +
            "(" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_KEY + " TEXT DEFAULT NULL,"+
            COLUMN_OBJECT + " TEXT DEFAULT NULL,"+
            COLUMN_SYNC_TIME + " TIMESTAMP  DEFAULT CURRENT_TIMESTAMP);";

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_MASTER_DB);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
}
