/*
 * Manages the app's single SQLite database "KaHODb". getInstance lazily builds one helper from
 * KaHOAppController's application context, and the constructor opens the writable database
 * straight away, so the first call on a fresh install creates the tables through the per-table
 * classes. Offline requests are queued in tOfflineTransaction: insertOfflineTransactionData adds a
 * row, getTransactionData(int) reads rows by flag, updateTransactionFlag records a send attempt
 * and deleteTransaction(int) removes the row. A generic group of methods assembles SELECT, INSERT,
 * UPDATE, DELETE, CREATE and DROP text from caller-supplied names and values and hands it to
 * runSQLQuery. tTransaction rows are read and deleted by their User_Key.
 */
package com.pelmevia.dev.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.helpers.DateUtility;
import com.pelmevia.dev.helpers.KaHOUtility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class KaHODBHelper extends SQLiteOpenHelper {
    /**
     * Raising this above 1 makes SQLiteOpenHelper call onUpgrade on existing installs. The shown
     * table classes handle that by dropping and recreating their table, so their stored rows are
     * lost.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "KaHODb";
    /**
     * Set once by getInstance and then returned to every caller, including the static methods of
     * tFacility and tMiddayMeal.
     */
    private static KaHODBHelper helperInstanse = null;
    private static SQLiteDatabase database = null;
    
    /**
     * Calling getWritableDatabase here opens or creates the file immediately, which runs onCreate
     * or onUpgrade during the first getInstance call rather than on a later query.
     */
    private KaHODBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        database = this.getWritableDatabase();
    }
    
    /**
     * KaHOAppController.mApplicationContext must already be set before the first call, because it
     * is read only when the instance is built.
     */
    public static KaHODBHelper getInstance() {
        if (helperInstanse == null) {
            helperInstanse = new KaHODBHelper(KaHOAppController.mApplicationContext);
        }
        return helperInstanse;
    }
    
    @Override
    public void onCreate(SQLiteDatabase database) {
        // The tables are created in this order inside one try. If one of them throws, the later
        // ones are skipped, and the exception is only printed, so opening the database still
        // completes.
        try {
            tOfflineTransaction.onCreate(database);
            tTransaction.onCreate(database);
            tMiddayMeal.onCreate(database);
            tFacility.onCreate(database);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Unlike onCreate, nothing is caught here, so an exception from any table's upgrade
        // propagates out of the database open.
        tOfflineTransaction.onUpgrade(database, oldVersion, newVersion);
        tTransaction.onUpgrade(database, oldVersion, newVersion);
        tMiddayMeal.onUpgrade(database, oldVersion, newVersion);
        tFacility.onUpgrade(database, oldVersion, newVersion);
    }
    
    @Override
    public SQLiteDatabase getWritableDatabase() {
        return super.getWritableDatabase();
    }
    
    @Override
    public SQLiteDatabase getReadableDatabase() {
        return super.getReadableDatabase();
    }
    
    @Override
    public synchronized void close() {
        super.close();
    }
    
    @Override
    public String getDatabaseName() {
        return super.getDatabaseName();
    }
    
    public Cursor getTransactionData(String key) {
        Cursor cursor = null;
        try {
            // The key is bound as an argument rather than spliced into the SQL. A null key becomes
            // the text "null" through String.valueOf. The result is null if the query throws, and
            // the caller must close a returned cursor.
            cursor = this.getReadableDatabase().rawQuery("select User_Object from tTransaction where User_Key = ?", new String[]{String.valueOf(key)});
        } catch (Exception e) {
        }
        return cursor;
    }
    
    public boolean executeTransactionDataQuery(String key, Object data, String statement) {
        // Runs the raw statement inside a non-exclusive transaction and reports false for any
        // Throwable, errors included. The finally block ends the transaction, which rolls back
        // when setTransactionSuccessful was not reached.
        SQLiteDatabase database = this.getWritableDatabase();
        try {
            database.beginTransactionNonExclusive();
            try {
                this.getWritableDatabase().execSQL(statement);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } catch (Throwable e) {
            return false;
        }
        return true;
    }
    
    public boolean executeTransactionDataQuery(String statement) {
        boolean isSuccess = false;
        // Returns true only when execSQL completed. The inner catch ends the transaction without
        // marking it successful, so the statement is rolled back. The outer catch covers a failure
        // of beginTransactionNonExclusive itself.
        SQLiteDatabase database = this.getWritableDatabase();
        try {
            database.beginTransactionNonExclusive();
            try {
                database.execSQL(statement);
                database.setTransactionSuccessful();
                database.endTransaction();
                isSuccess = true;
                return isSuccess;
            } catch (Exception ex) {
                isSuccess = false;
                database.endTransaction();
                return isSuccess;
            }
        } catch (Exception ex) {
            isSuccess = false;
            return isSuccess;
        }
    }
    
    public boolean insertOfflineTransactionData(String url, HashMap params, int httpType, String objectType) {
        // Returns false without writing when KaHOAppController.mIsSchoolSessionSet is true.
        // Otherwise the row gets the table defaults: flag 0, attempts 0 and the current timestamp.
        // An execSQL failure propagates to the caller after endTransaction rolls back.
        boolean isAdded = false;
        if (!KaHOAppController.mIsSchoolSessionSet) {
            SQLiteDatabase database = this.getWritableDatabase();
            // The params map is stored as the string form of the JSONObject built by
            // KaHOUtility.hashmapToJSONObject.
            JSONObject objHashmap = KaHOUtility.hashmapToJSONObject(params);
            DateUtility.getCurrentDateTime(KaHOAppController.mApplicationContext);
            database.beginTransactionNonExclusive();
            try {
                String
                        statment =
                        "INSERT INTO " + tOfflineTransaction.TABLE_NAME + "(" + tOfflineTransaction.COLUMN_OBJECT_TYPE + "," + tOfflineTransaction.COLUMN_URL + "," + tOfflineTransaction.COLUMN_HTTP_TYPE + "," + tOfflineTransaction.COLUMN_PARAMS + ")" + "values(?,?,?,?)";
                this.getWritableDatabase().execSQL(statment, new Object[]{objectType, url, httpType, objHashmap.toString()});
                database.setTransactionSuccessful();
                isAdded = true;
                
            } finally {
                database.endTransaction();
                
            }
            
        }
        return isAdded;
    }
    
    public boolean updateTransactionFlag(int id, int flag, int cnt) {
        // Skipped while the school-session flag is set. Otherwise the row's flag and attempt count
        // are overwritten and its last sync date is set to now.
        boolean isAdded = false;
        if (!KaHOAppController.mIsSchoolSessionSet) {
            SQLiteDatabase database = this.getWritableDatabase();
            database.beginTransactionNonExclusive();
            try {
                String synCTime = DateUtility.getCurrentDateTime(KaHOAppController.mApplicationContext);
                String
                        statment =
                        "Update " + tOfflineTransaction.TABLE_NAME + " SET " + tOfflineTransaction.COLUMN_FLAG + " = " + flag + " , " + tOfflineTransaction.COLUMN_NO_OF_ATTEMPTS + " = " + cnt + " , " + tOfflineTransaction.COLUMN_LAST_SYNC_DATE + " = '" + synCTime + "' " + "WHERE " + tOfflineTransaction.COLUMN_ID + " = " + id;
                this.getWritableDatabase().execSQL(statment);
                database.setTransactionSuccessful();
                isAdded = true;
                
            } finally {
                database.endTransaction();
                
            }
            
        }
        return isAdded;
    }
    
    public Cursor getTransactionData(int flag) {
        // Rows start with flag 0, so getTransactionData(0) returns those never updated, or those
        // set back to 0. The result is null while the school-session flag is set, or on error.
        Cursor cursor = null;
        try {
            if (!KaHOAppController.mIsSchoolSessionSet) {
                String
                        query =
                        "SELECT * FROM " + tOfflineTransaction.TABLE_NAME + " WHERE " + tOfflineTransaction.COLUMN_FLAG + " = " + flag;
                cursor = this.getReadableDatabase().rawQuery(query, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            
        }
        return cursor;
        
    }
    
    public Cursor getTransactionData() {
        // Returns every queued row whatever its flag. Unlike the flag lookup, it ignores the
        // school-session flag.
        Cursor cursor = null;
        try {
            String query = "SELECT * FROM " + tOfflineTransaction.TABLE_NAME;
            cursor = this.getReadableDatabase().rawQuery(query, null);
        } catch (Exception e) {
            e.printStackTrace();
            
        }
        return cursor;
    }
    
    public Cursor runSQLQuery(String queryString) {
        // Goes through KaHODBProvider.rawQ rather than this helper's own database handle. Every
        // generic builder below executes its text through this method, and any exception yields
        // null.
        Cursor cursor = null;
        try {
            cursor = KaHODBProvider.rawQ(queryString);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return cursor;
    }
    
    public Cursor runGet(String query) {
        // Runs the caller's SELECT text on this helper's readable database. The result is null on
        // error.
        Cursor cursor = null;
        try {
            cursor = this.getReadableDatabase().rawQuery(query, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return cursor;
    }
    
    /**
     * To create table
     */
    public Cursor createTable(String[] table) {
        Cursor cursor = null;
        // table[0] is the table name and the remaining entries are column definitions. For
        // {"tA","id INTEGER","name TEXT"} the text is "CREATE TABLE  tA (  id INTEGER , name TEXT
        // )". A name containing a space or a one-element array returns null without running
        // anything, and an empty array throws inside the try, so it also returns null.
        String queryString = "CREATE TABLE ";
        try {
            String tableName = table[0];
            if (tableName.contains(" ")) {
                return cursor;
            }
            if (table.length > 1) {
                queryString += " " + tableName + " ( ";
                for (int i = 1; i < table.length; i++) {
                    if (i == 1) {
                        queryString += " " + table[i] + " ";
                    } else {
                        queryString += ", " + table[i] + " ";
                    }
                }
                queryString += ")";
                cursor = this.runSQLQuery(queryString);
            }
        } catch (Exception e) {
        }
        return cursor;
    }
    
    /**
     * To drop table
     */
    
    public Cursor dropTable(String tableName) {
        Cursor cursor = null;
        // An empty name returns null without running anything. Otherwise the text "DROP TABLE
        // name" is passed to runSQLQuery.
        String queryString = "DROP TABLE ";
        try {
            if (!tableName.equals("") && tableName != null) {
                queryString += " " + tableName;
                cursor = this.runSQLQuery(queryString);
            }
        } catch (Exception e) {
        }
        return cursor;
    }
    
    /**
     * To get records from database
     */
    public Cursor getRecord(String tableName, String[] columnNames) {
        Cursor cursor = null;
        // A null or empty column array selects "*". Otherwise the names are joined by
        // buildColumnNames, so ("tA", {"id","name"}) gives "SELECT id,name FROM tA". An empty
        // table name returns null.
        String buildColumnNames = "";
        String queryString = "SELECT ";
        try {
            if (columnNames == null || columnNames.length == 0) {
                queryString += " * ";
            } else {
                buildColumnNames = this.buildColumnNames(columnNames);
                queryString += buildColumnNames;
            }
            if (!tableName.equals("") && tableName != null) {
                queryString += " FROM " + tableName;
                cursor = this.runSQLQuery(queryString);
            }
        } catch (Exception e) {
        }
        return cursor;
    }
    
    /**
     * To delete records from database
     */
    public Cursor deleteRecord(String tableName, String filterString, String[] filterValues) {
        Cursor cursor = null;
        // Each "?" in the filter is replaced by a quoted value through buildFilter, so ("tA", "id
        // = ?", {"a'b"}) gives "DELETE FROM  tA  WHERE id = 'a''b'". With no filter the WHERE
        // clause is omitted and every row of the table is deleted.
        String queryString = "DELETE FROM ";
        try {
            if (!tableName.equals("") && tableName != null) {
                queryString += " " + tableName + " ";
                if (filterString != null && !filterString.equals("")) {
                    String filter = this.buildFilter(filterString, filterValues);
                    queryString += " WHERE " + filter;
                }
                cursor = this.runSQLQuery(queryString);
            }
        } catch (Exception e) {
        }
        return cursor;
    }
    
    /**
     * To update records in database
     */
    public Cursor updateRecord(String tableName, String[] columnNames, String[] updateValues) {
        Cursor cursor = null;
        // The statement gets no WHERE clause, so the new values are written to every row of the
        // table. The SET part comes from buildUpdateQueryString.
        String queryString = "UPDATE ";
        try {
            if (!tableName.equals("") && tableName != null) {
                queryString += " " + tableName + " ";
                String updateQueryString = buildUpdateQueryString(columnNames, updateValues);
                queryString += updateQueryString;
                cursor = this.runSQLQuery(queryString);
            }
        } catch (Exception e) {
        }
        return cursor;
    }
    
    /**
     * To insert records into database
     */
    
    public Cursor insertRecord(String tableName, String[] columnNames, ArrayList<String[]> insertValues) {
        Cursor cursor = null;
        // Each value row becomes its own INSERT, run one after another without a surrounding
        // transaction. The cursor from the previous row is closed before the next runs, and the
        // last one is returned.
        String queryString = "INSERT INTO ";
        String[] insertValue;
        // Only the first value row's length is compared with the column count. An empty list gives
        // 0, so nothing is inserted and null is returned.
        int noOfcolValue = insertValues.isEmpty() ? 0 : insertValues.get(0).length;
        try {
            if (!tableName.equals("") && tableName != null) {
                queryString += " " + tableName + " ";
                for (int j = 0; j < columnNames.length; j++) {
                    if (j == 0) {
                        queryString += "(" + columnNames[j];
                    } else {
                        queryString += "," + columnNames[j];
                    }
                }
                queryString += ") VALUES ";
                if (noOfcolValue == columnNames.length) {
                    String tempQueryString;
                    for (int i = 0; i < insertValues.size(); i++) {
                        tempQueryString = queryString;
                        insertValue = insertValues.get(i);
                        for (int k = 0; k < insertValue.length; k++) {
                            if (k == 0) {
                                // Values are single-quoted with embedded quotes doubled, and a
                                // null value becomes the text 'null'. Columns {"id","name"} with
                                // row {"1","x"} produce "INSERT INTO  tA (id,name) VALUES  ('1'
                                // ,'x' )".
                                tempQueryString += " ('" + String.valueOf(insertValue[k]).replace("'", "''") + "' ";
                            } else {
                                tempQueryString += " ," + "'" + String.valueOf(insertValue[k]).replace("'", "''") + "' ";
                            }
                        }
                        tempQueryString += ")";
                        if (cursor != null) {
                            cursor.close();
                        }
                        cursor = this.runSQLQuery(tempQueryString);
                    }
                    
                }
            }
        } catch (Exception e) {
        }
        return cursor;
    }
    
    private String buildColumnNames(String[] columnNames) {
        // Joins the names with commas and skips empty entries. A null entry throws, which falls
        // back to " * ".
        String names = "";
        try {
            for (int i = 0; i < columnNames.length; i++) {
                if (!columnNames[i].equals("")) {
                    if (i == 0) {
                        names += columnNames[i];
                    } else {
                        names += "," + columnNames[i];
                    }
                }
            }
        } catch (Exception e) {
            names = " * ";
        }
        return names;
    }
    
    private String buildFilter(String filterString, String filterValue[]) {
        // Placeholders are filled left to right, and only when the number of "?" characters
        // counted by KaHOUtility.characterCount equals the number of values. Otherwise the filter
        // is returned unchanged. quoteReplacement keeps "$" and "\" in a value literal during
        // replaceFirst. Any exception returns an empty string.
        String filter = "";
        try {
            filter = filterString;
            int count = KaHOUtility.characterCount(filterString, '?');
            if (count == filterValue.length) {
                for (int i = 0; i < filterValue.length; i++) {
                    filter = filter.replaceFirst("\\?", java.util.regex.Matcher.quoteReplacement("'" + String.valueOf(filterValue[i]).replace("'", "''") + "'"));
                }
            }
        } catch (Exception e) {
            filter = "";
        }
        
        return filter;
    }
    
    private String buildUpdateQueryString(String[] columnNames, String[] updateValues) {
        // For ({"a","b"}, {"1","x'y"}) this returns "SET a = '1',b = 'x''y'". When the two arrays
        // differ in length, only "SET " is returned.
        String updateString = "SET ";
        try {
            if (columnNames.length == updateValues.length) {
                for (int i = 0; i < columnNames.length; i++) {
                    if (i == 0) {
                        updateString += columnNames[i] + " = '" + String.valueOf(updateValues[i]).replace("'", "''") + "'";
                    } else {
                        updateString += "," + columnNames[i] + " = '" + String.valueOf(updateValues[i]).replace("'", "''") + "'";
                    }
                }
            }
        } catch (Exception ex) {
        
        }
        return updateString;
    }
    
    public void deleteTransaction(int transactionId) {
        // Uses an exclusive beginTransaction, unlike the other writes here. An execSQL failure
        // rolls back and propagates, since nothing is caught.
        SQLiteDatabase database = this.getWritableDatabase();
        database.beginTransaction();
        try {
            String statment = "DELETE FROM " + tOfflineTransaction.TABLE_NAME + " WHERE " + tOfflineTransaction.COLUMN_ID + " = " + transactionId;
            this.getWritableDatabase().execSQL(statment);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
    
    public void clearSQLiteTransactionData() {
        // Empties tTransaction through executeTransactionDataQuery. The debug line is written
        // whether that call returned true or false.
        try {
            String statement = "Delete  from tTransaction";
            this.executeTransactionDataQuery(statement);
            KaHOUtility.writeDebug("deleted", "delete");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public boolean deleteTransaction(String key) {
        // Returns the success flag from executeTransactionDataQuery. A null key becomes the
        // literal 'null' through String.valueOf.
        boolean isDelete = false;
        try {
            // Quotes in the key are doubled so it stays a single SQL literal
            String statement = "DELETE " + " FROM tTransaction WHERE User_Key = '" + String.valueOf(key).replace("'", "''") + "'";
            isDelete = this.executeTransactionDataQuery(statement);
        } catch (Exception ex) {
            isDelete = false;
            ex.printStackTrace();
            
        }
        
        return isDelete;
    }
    
}
