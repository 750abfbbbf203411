/*
 * Each call opens npay.sqlite, creates both tables if they are absent, runs its statement and
 * closes the database before returning, so no connection is kept between calls. Column order is
 * fixed by CREDENTIAL_COLUMNS and PURCHASE_COLUMNS. Inserts bind values in that order and reads
 * take cursor indexes from it, so the constants, bind arrays and index numbers must change
 * together. Values are passed as bound parameters rather than joined into the SQL.
 */
package com.elvetix.npay.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvetix.npay.models.checkout.NPayItemCheckout;
import com.elvetix.npay.models.credentials.NPayCredential;

/** The customer's credential and the charges left pending for lack of balance, in npay.sqlite. */
public class Queries {
    /**
     * The limit that isPurchaseTableFull checks; 10 stored rows already count as full.
     */
    private static final int MAX_PENDING_PURCHASES = 10;
    /**
     * The columns are declared without types, so SQLite keeps each bound value with its own type.
     */
    private static final String CREDENTIAL_COLUMNS = "msisdn, mobile_account_token, id_customer, uuid, country_code, id_carrier, register";
    private static final String PURCHASE_COLUMNS = "id_item, description, item_name, id_rate, language_code, sku, item_type, "
            + "sdk_key, id_customer, msisdn, mobile_account_token, uuid, profile, subtotal";

    /**
     * Runs both CREATE TABLE IF NOT EXISTS statements on every open, so every method also works on
     * a fresh install. The caller must close the database it receives.
     */
    static private SQLiteDatabase open(Context c) {
        SQLiteDatabase sampleDB = c.openOrCreateDatabase("npay.sqlite", Context.MODE_PRIVATE, null);
        sampleDB.execSQL("CREATE TABLE IF NOT EXISTS tbl_credentials (" + CREDENTIAL_COLUMNS + ")");
        sampleDB.execSQL("CREATE TABLE IF NOT EXISTS tbl_item_purchase (" + PURCHASE_COLUMNS + ")");
        return sampleDB;
    }

    /**
     * Keeps one credential: the new one replaces any stored before.
     */
    static public void addCredentials(Context c, NPayCredential credential) {
        SQLiteDatabase sampleDB = open(c);
        // Clearing the table first keeps it to a single row, so getCredentials reads back the
        // credential written just after.
        sampleDB.execSQL("DELETE FROM tbl_credentials");
        // Binds the getters in CREDENTIAL_COLUMNS order, and a null field is stored as NULL.
        sampleDB.execSQL("INSERT INTO tbl_credentials (" + CREDENTIAL_COLUMNS + ") VALUES (?, ?, ?, ?, ?, ?, ?)",
                new Object[]{credential.getMsisdn(), credential.getMobile_account_token(), credential.getId_customer(),
                        credential.getUuid(), credential.getCountry_code(), credential.getId_carrier(), credential.getRegister()});
        sampleDB.close();
    }

    /**
     * Returns the stored credential, or null when the customer is not identified yet.
     */
    static public NPayCredential getCredentials(Context c) {
        SQLiteDatabase sampleDB = open(c);
        // Reads only the first row, which is enough because addCredentials keeps one.
        Cursor cursor = sampleDB.rawQuery("SELECT " + CREDENTIAL_COLUMNS + " FROM tbl_credentials", null);
        try {
            // An empty table returns null. NPay.build() and purchase both treat null as "not
            // identified yet".
            if (!cursor.moveToFirst()) {
                return null;
            }
            return new NPayCredential(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                    cursor.getString(4), cursor.getString(5), cursor.getString(6));
        } finally {
            cursor.close();
            sampleDB.close();
        }
    }

    /**
     * Adds a new row even when that id_item is already stored, and the MAX_PENDING_PURCHASES limit
     * is not checked here.
     */
    static public void addItemPurchase(Context c, NPayItemCheckout item) {
        SQLiteDatabase sampleDB = open(c);
        // Fourteen placeholders, one per column of PURCHASE_COLUMNS; subtotal is bound as an
        // Integer.
        sampleDB.execSQL("INSERT INTO tbl_item_purchase (" + PURCHASE_COLUMNS + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{item.getId_item(), item.getDescription(), item.getItem_name(), item.getId_rate(),
                        item.getLanguage_code(), item.getSku(), item.getItem_type(), item.getSdk_key(), item.getId_customer(),
                        item.getMsisdn(), item.getMobile_account_token(), item.getUuid(), item.getProfile(), item.getSubtotal()});
        sampleDB.close();
    }

    /**
     * Returns the pending charge of that item, or null when none is stored.
     */
    static public NPayItemCheckout getItemPurchases(Context c, String id_item) {
        SQLiteDatabase sampleDB = open(c);
        // id_item is bound as a parameter. When several rows share it, only the first one the
        // cursor returns is used.
        Cursor cursor = sampleDB.rawQuery("SELECT " + PURCHASE_COLUMNS + " FROM tbl_item_purchase WHERE id_item = ?",
                new String[]{id_item});
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            NPayItemCheckout item = new NPayItemCheckout();
            // Indexes 0 to 13 follow PURCHASE_COLUMNS, and subtotal at index 13 is read as an int.
            item.setId_item(cursor.getString(0));
            item.setDescription(cursor.getString(1));
            item.setItem_name(cursor.getString(2));
            item.setId_rate(cursor.getString(3));
            item.setLanguage_code(cursor.getString(4));
            item.setSku(cursor.getString(5));
            item.setItem_type(cursor.getString(6));
            item.setSdk_key(cursor.getString(7));
            item.setId_customer(cursor.getString(8));
            item.setMsisdn(cursor.getString(9));
            item.setMobile_account_token(cursor.getString(10));
            item.setUuid(cursor.getString(11));
            item.setProfile(cursor.getString(12));
            item.setSubtotal(cursor.getInt(13));
            return item;
        } finally {
            cursor.close();
            sampleDB.close();
        }
    }

    static public boolean isPurchaseTableFull(Context c) {
        SQLiteDatabase sampleDB = open(c);
        Cursor cursor = sampleDB.rawQuery("SELECT COUNT(*) FROM tbl_item_purchase", null);
        try {
            // COUNT(*) always yields one row. With 10 rows the test 10 >= 10 returns true, and
            // with 9 rows it returns false.
            return cursor.moveToFirst() && cursor.getInt(0) >= MAX_PENDING_PURCHASES;
        } finally {
            cursor.close();
            sampleDB.close();
        }
    }
}
