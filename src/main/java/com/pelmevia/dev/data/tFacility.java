/*
 * Stores facility records keyed by a facility id string and read back as a whole table. insert
 * checks isCheckDataExist first, then either calls updateData or adds a new row, so a second
 * insert with the same id overwrites the first rather than duplicating it. Both write paths
 * convert the incoming date with DateUtility.changeToDBDateFormatDDMMYY and run through
 * executeStatement, which wraps each bound statement in a non-exclusive transaction on the shared
 * KaHODBHelper database. onUpgrade drops and recreates the table.
 */
package com.pelmevia.dev.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelmevia.dev.helpers.DateUtility;
import com.pelmevia.dev.helpers.KaHOUtility;

/**
 * @purpose Data table for Facility
 */
public class tFacility {
    
    public static final String TABLE_NAME = "tFacility";
    public static final String _ID = "_ID";                /* Integer */
    public static final String FACILITY_ID = "Facility_Id";    /* Text */
    public static final String FACILTY_NAME = "Facility_Name";  /* Text */
    /**
     * The constant is named IS_ENABLE, but the column it names is Is_Available.
     */
    public static final String IS_ENABLE = "Is_Available";       /* Text */
    public static final String REMARKS = "Remarks";           /* Text */
    public static final String UPDATE_BY = "Update_By";         /* Text */
    public static final String UPDATED_DATE = "Updated_Date";      /* Text */
    
    private static final String CREATE_MASTER_DB =
            "CREATE TABLE " + TABLE_NAME + "(" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + FACILITY_ID + " TEXT DEFAULT NULL," + FACILTY_NAME + " TEXT DEFAULT NULL," + IS_ENABLE + " TEXT DEFAULT '',"
                    + REMARKS + " TEXT DEFAULT ''," + UPDATE_BY + " TEXT DEFAULT ''," + UPDATED_DATE + " TEXT DEFAULT '');";
    
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(CREATE_MASTER_DB);
    }
    
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }
    
    public static void insert(String facilityName, String facilityId, String isEnable, String remarks, String updatedDate, String updateBy) {
        try {
            // A failed existence check reports false, so an error there leads to the insert path
            // rather than the update path.
            if (isCheckDataExist(facilityId)) {
                updateData(facilityName, facilityId, isEnable, remarks, updatedDate, updateBy);
            } else {
                String dbUpdateDate = DateUtility.changeToDBDateFormatDDMMYY(updatedDate);
                String
                        statement =
                        "INSERT INTO " + tFacility.TABLE_NAME + "(" + tFacility.FACILITY_ID + "," + tFacility.FACILTY_NAME + "," + tFacility.IS_ENABLE + "," + tFacility.REMARKS + "," + tFacility.UPDATE_BY + "," + tFacility.UPDATED_DATE + ")" + "values(?,?,?,?,?,?)";
                // The bind array follows the column list order (id, name, enable, remarks, updated
                // by, date), not the method's parameter order, which starts with the name.
                executeStatement(statement, new Object[]{facilityId, facilityName, isEnable, remarks, updateBy, dbUpdateDate});
                KaHOUtility.writeDebug("ad", "ds");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void updateData(String facilityName, String facilityId, String isEnable, String remarks, String updatedDate, String updateBy) {
        try {
            String dbUpdateDate = DateUtility.changeToDBDateFormatDDMMYY(updatedDate);
            // The facility id is the last bind value because it fills the WHERE placeholder. Every
            // row holding that id is updated.
            String
                    updateStatemnt =
                    "UPDATE " + TABLE_NAME + " SET " + FACILTY_NAME + "=?,"
                            + IS_ENABLE + "=?,"
                            + REMARKS + "=?,"
                            + UPDATE_BY + "=?,"
                            + UPDATED_DATE + "=?"
                            + "  WHERE " + FACILITY_ID + " = ?";
            executeStatement(updateStatemnt, new Object[]{facilityName, isEnable, remarks, updateBy, dbUpdateDate, facilityId});
            KaHOUtility.writeDebug("ad", "ds");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static boolean isCheckDataExist(String facilityId) {
        boolean isExist = false;
        try {
            String selectQuery = "SELECT * FROM " + tFacility.TABLE_NAME + " WHERE " + FACILITY_ID + "=?";
            // The id is bound, and a null id is sent as the text "null". The cursor is only
            // counted and closed here, and exceptions yield false.
            Cursor cursor = KaHODBHelper.getInstance().getReadableDatabase().rawQuery(selectQuery, new String[]{String.valueOf(facilityId)});
            if (cursor != null && cursor.getCount() > 0) {
                isExist = true;
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isExist;
    }
    
    private static boolean executeStatement(String statement, Object[] bindArgs) {
        // Returns true once the statement commits. An exception rolls back through endTransaction
        // and returns false without printing.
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
            return false;
        }
    }
    
    public static Cursor getFacility() {
        // Returns every facility row, or null on error. The caller must close the cursor.
        Cursor cursor = null;
        try {
            String selectQuery = "SELECT * FROM " + tFacility.TABLE_NAME;
            cursor = KaHODBHelper.getInstance().getReadableDatabase().rawQuery(selectQuery, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }
    
}
