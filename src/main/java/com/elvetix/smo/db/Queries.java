/*
 * Keeps a phone number in a private SQLite table. Each method opens the database through open,
 * which creates the table on first use, and closes it before returning. Inserts add rows, removal
 * deletes all rows, and the read returns an empty string when the table is empty.
 */
package com.elvetix.smo.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class Queries {

    static private SQLiteDatabase open(Context c) {
        SQLiteDatabase sampleDB = c.openOrCreateDatabase("smo.sqlite", c.MODE_PRIVATE, null);
        sampleDB.execSQL("CREATE TABLE IF NOT EXISTS tbl_msisdn (msisdn TEXT)");
        return sampleDB;
    }

    static public void addMsisdn(Context c, String msisdn) {
        SQLiteDatabase sampleDB = open(c);
        sampleDB.execSQL("INSERT INTO tbl_msisdn VALUES (?)", new Object[]{msisdn});
        sampleDB.close();
    }

    static public void removeMsisdn(Context c) {
        SQLiteDatabase sampleDB = open(c);
        sampleDB.execSQL("DELETE FROM tbl_msisdn");
        sampleDB.close();
    }

    static public String getMsisdn(Context context) {
        SQLiteDatabase sampleDB = open(context);
        String query = "SELECT DISTINCT msisdn FROM tbl_msisdn";
        String msisdn = "";
        Cursor c = sampleDB.rawQuery(query, null);
        if (c != null && c.moveToFirst()) {
            do {
                // With several distinct rows, each pass overwrites msisdn, so the last row the
                // cursor yields is returned.
                msisdn = c.getString(0);
            } while (c.moveToNext());
        }
        c.close();
        sampleDB.close();
        return msisdn;
    }


}
