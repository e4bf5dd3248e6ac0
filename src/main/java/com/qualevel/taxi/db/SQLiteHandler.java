/*
 * Wraps the local "taksi" database, which holds two tables: the signed-in user and the device's
 * last location. Each writer keeps a single row by deleting all rows before it inserts. updateUser
 * and both readers use no WHERE clause and rely on that rule. The methods close their cursors but
 * leave the database itself open through the helper.
 */
package com.qualevel.taxi.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qualevel.taxi.obj.DeviceLocation;
import com.qualevel.taxi.obj.User;

/**
 * Keeps the signed-in user and the device's last location, one row each.
 */
public class SQLiteHandler extends SQLiteOpenHelper {
    /**
     * Raising this makes onUpgrade drop both tables and create them again, which loses the stored
     * user and location.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "taksi";
    private static final String TABLE_USER = "user";
    private static final String TABLE_LOCATION = "device_location";

    public SQLiteHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_USER + " (id INTEGER PRIMARY KEY, full_name TEXT, "
                + "email TEXT, phone TEXT, photo TEXT)");
        // The coordinates are TEXT because LocationService stores them as the strings from
        // String.valueOf.
        db.execSQL("CREATE TABLE " + TABLE_LOCATION + " (lat TEXT, lng TEXT, jalan TEXT, "
                + "kecamatan TEXT, kabupaten TEXT, provinsi TEXT, negara TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCATION);
        onCreate(db);
    }

    /**
     * Delete then insert keeps at most one user row; id holds the server's user id.
     */
    public void addUser(int id, String full_name, String email, String phone, String photo) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_USER, null, null);
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("full_name", full_name);
        values.put("email", email);
        values.put("phone", phone);
        values.put("photo", photo);
        db.insert(TABLE_USER, null, values);
    }

    /**
     * With no WHERE clause every row is changed, which is the one user row; with no stored user
     * nothing changes and the call still returns normally.
     */
    public void updateUser(String full_name, String email, String phone) {
        ContentValues values = new ContentValues();
        values.put("full_name", full_name);
        values.put("email", email);
        values.put("phone", phone);
        getWritableDatabase().update(TABLE_USER, values, null, null);
    }

    /**
     * The stored user, or one with id 0 and empty strings when nobody is signed in.
     */
    public User getUserDetails() {
        Cursor cursor = getReadableDatabase().query(TABLE_USER,
                new String[]{"id", "full_name", "email", "phone", "photo"}, null, null, null, null, null);
        // Used when the table is empty, so callers never get null; getUserID then returns 0.
        User user = new User(0, "", "", "", "");
        // moveToFirst is false on an empty result; only the first row is read, which is the single
        // row addUser keeps.
        if (cursor.moveToFirst()) {
            user = new User(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4));
        }
        cursor.close();
        return user;
    }

    public int getUserID() {
        return getUserDetails().getId();
    }

    public void deleteUsers() {
        getWritableDatabase().delete(TABLE_USER, null, null);
    }

    public void setDeviceLocation(DeviceLocation location) {
        SQLiteDatabase db = getWritableDatabase();
        // Same rule as addUser: the old fix is deleted so that only the newest remains.
        db.delete(TABLE_LOCATION, null, null);
        ContentValues values = new ContentValues();
        values.put("lat", location.getLat());
        values.put("lng", location.getLng());
        values.put("jalan", location.getJalan());
        values.put("kecamatan", location.getKecamatan());
        values.put("kabupaten", location.getKabupaten());
        values.put("provinsi", location.getProvinsi());
        values.put("negara", location.getNegara());
        db.insert(TABLE_LOCATION, null, values);
    }

    /**
     * The one stored location, or null when no fix has come yet.
     */
    public DeviceLocation getDeviceLocation() {
        Cursor cursor = getReadableDatabase().query(TABLE_LOCATION, new String[]{"lat", "lng",
                "jalan", "kecamatan", "kabupaten", "provinsi", "negara"}, null, null, null, null, null);
        // Stays null on an empty table, unlike getUserDetails, so callers must check for it.
        DeviceLocation location = null;
        if (cursor.moveToFirst()) {
            location = new DeviceLocation(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6));
        }
        cursor.close();
        return location;
    }

    /**
     * Returns 0 before any fix and 1 afterwards, given the delete-then-insert in
     * setDeviceLocation.
     */
    public int getDeviceLocationCount() {
        Cursor cursor = getReadableDatabase().query(TABLE_LOCATION, null, null, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
