package com.pelmevia.dev.data;

import android.database.Cursor;

/**
 * Runs a statement built by KaHODBHelper on the app database. The cursor is stepped once, so
 * statements that return no rows (CREATE, DROP, INSERT, UPDATE, DELETE) are executed too.
 */
public class KaHODBProvider {

    public static Cursor rawQ(String query) {
        Cursor cursor = null;
        try {
            cursor = KaHODBHelper.getInstance().getWritableDatabase().rawQuery(query, null);
            cursor.getCount();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            throw new RuntimeException(e);
        }
        return cursor;
    }
}
