/*
 * SQLiteOpenHelper for a second database file, "dungeonfodder2.db", that holds only the creatures
 * table. It creates that table on first open and has no upgrade steps, and getDB keeps the last
 * handle so closeDB can close it.
 */
package com.belsatro.dungeonfodder.filemanagement;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.belsatro.dungeonfodder.MainActivity;

public class DatabaseTester extends SQLiteOpenHelper {

    private static final String TAG = "databasetester";

    public static final String DATABASE_NAME = "dungeonfodder2.db";
    private static final int DATABASE_VERSION = 1;

    private SQLiteDatabase db;

    public DatabaseTester(MainActivity mainActivity) {
        super(mainActivity, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Called when no database exists in disk and the helper class needs
    // to create a new one.
    @Override
    public void onCreate(SQLiteDatabase db){
        Log.e(TAG, "ON CREATE CALLED IN DATABASE HELPER");
        db.execSQL(CreatureFile.CREATE_TABLE);
    }

    /**
     * At version 1 there is no older schema, so no upgrade steps are defined.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public SQLiteDatabase getDB(){
        db = this.getWritableDatabase();
        return db;
    }

    public void closeDB(){
        // The null check and reset let closeDB run before getDB or run twice without touching a
        // closed handle.
        if(db != null){
            db.close();
            db = null;
        }
    }

}
