/*
 * Keeps at most one meal record per date by checking before each insert, since the schema has no
 * unique constraint on Date. Every path converts the caller's date with
 * DateUtility.changeToDBDateFormatDDMMYY, so writes, lookups and deletes compare the same stored
 * form. insertMidDayMealData either updates or inserts depending on isCheckDataExist, which counts
 * the rows from getMidDayMeals. Writes share executeStatement, a non-exclusive transaction on the
 * KaHODBHelper database that prints and returns false on failure.
 */
package com.pelmevia.dev.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelmevia.dev.helpers.DateUtility;
import com.pelmevia.dev.helpers.KaHOUtility;

public class tMiddayMeal {
    
    public static final String TABLE_NAME = "tMiddayMeal";
    
    public static final String _ID = "_ID";
    public static final String OBJECT = "Object";
    public static final String DATE = "Date";
    /**
     * Filled with the insert time by the column default. updateMidDayMealData does not change it,
     * so it keeps the first insert's time.
     */
    public static final String SYNC_TIME = "Last_Sync_Time";
    
    private static final String CREATE_MASTER_DB =
            "CREATE TABLE " + TABLE_NAME + "(" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + OBJECT + " TEXT DEFAULT NULL," + DATE + " TEXT DEFAULT NULL," + SYNC_TIME + " TIMESTAMP  DEFAULT CURRENT_TIMESTAMP);";
    
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(CREATE_MASTER_DB);
    }
    
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }
    
    public static void insertMidDayMealData(String object, String date) {
        try {
            // An existing row for the date has only its Object replaced, and no second row is
            // added.
            if (isCheckDataExist(date)) {
                updateMidDayMealData(object, date);
            } else {
                String fromDate = DateUtility.changeToDBDateFormatDDMMYY(date);
                String statement = "INSERT INTO " + tMiddayMeal.TABLE_NAME + "(" + tMiddayMeal.OBJECT + "," + tMiddayMeal.DATE + ")" + "values(?,?)";
                executeStatement(statement, new Object[]{object, fromDate});
                KaHOUtility.writeDebug("ad", "ds");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void updateMidDayMealData(String object, String date) {
        try {
            String fromDate = DateUtility.changeToDBDateFormatDDMMYY(date);
            // The update matches on the converted date. If no row holds it, nothing changes and no
            // row is added.
            String updateStatemnt = "UPDATE " + TABLE_NAME + " SET " + OBJECT + "=? WHERE " + DATE + " = ?";
            executeStatement(updateStatemnt, new Object[]{object, fromDate});
            KaHOUtility.writeDebug("ad", "ds");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void deleteMDMData(String date) {
        try {
            String fromDate = DateUtility.changeToDBDateFormatDDMMYY(date);
            // Removes every row stored under the converted date.
            String updateStatemnt = "DELETE FROM " + TABLE_NAME + " WHERE " + DATE + " = ?";
            executeStatement(updateStatemnt, new Object[]{fromDate});
            KaHOUtility.writeDebug("ad", "ds");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private static boolean executeStatement(String statement, Object[] bindArgs) {
        SQLiteDatabase database = KaHODBHelper.getInstance().getWritableDatabase();
        try {
            database.beginTransactionNonExclusive();
            try {
                database.execSQL(statement, bindArgs);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
    
    public static boolean isCheckDataExist(String date) {
        boolean isExist = false;
        // The cursor is closed in finally even when getCount throws. A null cursor from an error
        // counts as no data.
        try {
            Cursor cursor = getMidDayMeals(date);
            try {
                if (cursor != null && cursor.getCount() > 0) {
                    isExist = true;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isExist;
    }
    
    public static Cursor getMidDayMeals(String date) {
        Cursor cursor = null;
        try {
            String selectQuery;
            String[] selectionArgs = null;
            // A non-empty date selects at most one matching row. An empty date returns all rows
            // ordered by the stored Date text, descending. A null date throws here, so the method
            // returns null.
            if (date.length() > 0) {
                String fromDate = DateUtility.changeToDBDateFormatDDMMYY(date);
                selectQuery = "SELECT * FROM " + TABLE_NAME + " WHERE " + DATE + " = ?  LIMIT 1";
                selectionArgs = new String[]{String.valueOf(fromDate)};
            } else {
                selectQuery = "SELECT * FROM " + TABLE_NAME + " ORDER BY " + DATE + " DESC";
            }
            cursor = KaHODBHelper.getInstance().getReadableDatabase().rawQuery(selectQuery, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }
}
