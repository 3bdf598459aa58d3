/*
 * Keeps creature and encounter records in one local SQLite database with a "creatures" table and
 * an "encounters" table. Creatures come in as CreatureInformation objects and are stored as Gson
 * JSON. Encounters are stored as whatever string the caller passes in. Both save methods insert
 * when the object's id is negative and write the new row id back onto the object; otherwise they
 * read the existing row, change it and update it, and insert instead if that path throws. Every
 * query goes through getDB, which also records the handle that closeDB later closes.
 */
package com.belsatro.dungeonfodder.filemanagement;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.belsatro.dungeonfodder.MainActivity;
import com.belsatro.dungeonfodder.data.Encounter;
import com.belsatro.dungeonfodder.data.holders.CreatureInformation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CombinedHelper extends SQLiteOpenHelper{

    private static final String TAG = "combinedhelper";

    public static final String DATABASE_NAME = "dungeonfodder.db";
    /**
     * Schema version: version 1 databases only had the creatures table, so any install older than
     * 2 is routed through onUpgrade below.
     */
    private static final int DATABASE_VERSION = 2;

    /**
     * Last handle returned by getDB; closeDB closes this one, so getDB must have run first (the
     * constructor guarantees that).
     */
    private SQLiteDatabase db;

    public String databasePath = "";
    /**
     * One Gson instance, used by saveFile to write CreatureInformation JSON and by
     * getAllCreatureInformations to read it back.
     */
    private Gson mGson;
    private MainActivity mainActivity;

    public CombinedHelper(MainActivity mainActivity) {
        super(mainActivity, DATABASE_NAME, null, DATABASE_VERSION);
        this.mainActivity = mainActivity;
        this.mGson = new GsonBuilder().create();
        // Opening the database here creates or upgrades the file during construction, so
        // onCreate/onUpgrade run now rather than at the first query.
        databasePath = getDB().getPath();
    }

    @Override
    public void onCreate(SQLiteDatabase db){
        // A fresh install gets both tables at once; onUpgrade is not called in that case.
        Log.e(TAG, "ON CREATE CALLED IN DATABASE HELPER");
        db.execSQL(CreatureFile.CREATE_TABLE);
        db.execSQL(EncounterFile.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version 1 file already has creatures, so only encounters is added; e.g. oldVersion 1
        // -> newVersion 2 runs this one statement.
        if(oldVersion < 2){
            db.execSQL(EncounterFile.CREATE_TABLE);
        }
    }

    public SQLiteDatabase getDB(){
        // SQLiteOpenHelper returns the same open database on repeated calls, so calling this
        // before every query does not reopen the file each time.
        db = this.getWritableDatabase();
        return db;
    }

    public Gson getGson(){
        return this.mGson;
    }

    //---CREATURE DATA---
    public List<CreatureInformation> getAllCreatureInformations(){
        List<CreatureInformation> creatureFiles = new ArrayList<>();
        CreatureFile creatureFile;
        CreatureInformation temp;

        try{
            Cursor cursor = getDB().rawQuery("SELECT  * FROM " + CreatureFile.TABLE_NAME, null);

            if(cursor.moveToFirst()){
                do{
                    // Column positions are looked up by name, so the row is read the same way
                    // whatever the column order in the table.
                    creatureFile = new CreatureFile(cursor.getInt(cursor.getColumnIndex(CreatureFile.COLUMN_ID)),
                            cursor.getString(cursor.getColumnIndex(CreatureFile.COLUMN_CREATURE_NAME)),
                            cursor.getString(cursor.getColumnIndex(CreatureFile.COLUMN_CREATURE_DATA)),
                            cursor.getString(cursor.getColumnIndex(CreatureFile.COLUMN_TIMESTAMP)));

                    temp = mGson.fromJson(creatureFile.getCreatureData(), CreatureInformation.class);
                    // The row id is copied onto the parsed object so that passing it back to
                    // saveFile updates this row instead of inserting a duplicate.
                    temp.databaseRef = creatureFile.getId();
                    creatureFiles.add(temp);
                }while(cursor.moveToNext());
            }
            cursor.close();
        }
        catch(Exception e){
            e.printStackTrace();
        }

        // Any failure, such as unparseable JSON in one row, ends the loop early and returns only
        // the rows read before it; an empty table gives an empty list.
        return creatureFiles;
    }

    /**
     * Returns raw rows; unlike creatures, the encounter data stays an unparsed string for the
     * caller to interpret.
     */
    public List<EncounterFile> getAllEncounterFiles(){
        List<EncounterFile> encounterFiles = new ArrayList<>();

        try{
            Cursor cursor = getDB().rawQuery("SELECT  * FROM " + EncounterFile.TABLE_NAME, null);

            if(cursor.moveToFirst()){
                do{
                    EncounterFile encounterFile = new EncounterFile(cursor.getInt(cursor.getColumnIndex(EncounterFile.COLUMN_ID)),
                            cursor.getString(cursor.getColumnIndex(EncounterFile.COLUMN_ENCOUNTER_NAME)),
                            cursor.getString(cursor.getColumnIndex(EncounterFile.COLUMN_ENCOUNTER_DATA)),
                            cursor.getString(cursor.getColumnIndex(EncounterFile.COLUMN_TIMESTAMP)));

                    encounterFiles.add(encounterFile);
                }while(cursor.moveToNext());
            }
            cursor.close();
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return encounterFiles;
    }

    public void deleteCreatureFile(int id){
        try{
            // The id is passed as a bound argument; an id with no matching row deletes nothing and
            // raises no error.
            getDB().delete(CreatureFile.TABLE_NAME, CreatureFile.COLUMN_ID + " = ?",new String[]{String.valueOf(id)});
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    public void saveFile(CreatureInformation data){
        String json = getGson().toJson(data);

        // A negative databaseRef marks an object never stored; any value from 0 up is taken as an
        // existing row id.
        if(data.databaseRef < 0){
            Log.w(TAG, "INSERTING BEW FILE");
            ContentValues values = new ContentValues();
            values.put(CreatureFile.COLUMN_CREATURE_NAME, data.name);
            values.put(CreatureFile.COLUMN_CREATURE_DATA, json);
            values.put(CreatureFile.COLUMN_TIMESTAMP, getDateTime());
            // insert returns the new row id, or -1 on failure, in which case databaseRef stays
            // negative and the next save tries to insert again.
            data.databaseRef = (int) getDB().insert(CreatureFile.TABLE_NAME, null, values);
        }
        else{
            try{
                Log.w(TAG, "SAVING FILE " + data.databaseRef);
                // If no row has this id, getFile returns null and nothing is written at all,
                // neither update nor insert.
                CreatureFile model = getFile(data.databaseRef);

                if (model != null){
                    model.setCreatureName(data.name);
                    model.setCreatureData(json);
                    updateFile(model);
                }
            }
            catch(Exception e){
                // Reached only when the lookup or update throws; the object is then stored as a
                // new row and takes the new id.
                e.printStackTrace();
                Log.w(TAG, "Exception caught INSERTING BEW FILE");
                ContentValues values = new ContentValues();
                values.put(CreatureFile.COLUMN_CREATURE_NAME, data.name);
                values.put(CreatureFile.COLUMN_CREATURE_DATA, json);
                values.put(CreatureFile.COLUMN_TIMESTAMP, getDateTime());
                data.databaseRef = (int) getDB().insert(CreatureFile.TABLE_NAME, null, values);
            }

        }
    }

    private CreatureFile getFile(long id) {
        Cursor cursor = getDB().query(CreatureFile.TABLE_NAME,
                new String[]{CreatureFile.COLUMN_ID, CreatureFile.COLUMN_CREATURE_NAME, CreatureFile.COLUMN_CREATURE_DATA, CreatureFile.COLUMN_TIMESTAMP},
                CreatureFile.COLUMN_ID + "=?",
                new String[]{String.valueOf(id)}, null, null, null, null);

        // With no matching row moveToFirst fails, and the getInt below then throws; the catch
        // turns that into a null result.
        if (cursor != null)
            cursor.moveToFirst();

        CreatureFile creatureFile;

        try{
            creatureFile = new CreatureFile(cursor.getInt(cursor.getColumnIndex(CreatureFile.COLUMN_ID)),
                cursor.getString(cursor.getColumnIndex(CreatureFile.COLUMN_CREATURE_NAME)),
                cursor.getString(cursor.getColumnIndex(CreatureFile.COLUMN_CREATURE_DATA)),
                cursor.getString(cursor.getColumnIndex(CreatureFile.COLUMN_TIMESTAMP)));
        cursor.close();
        return creatureFile;
        }
        catch(Exception e){
            e.printStackTrace();
            cursor.close();
        }
        return null;
    }

    private int updateFile(CreatureFile creatureFile) {
        ContentValues values = new ContentValues();
        values.put(CreatureFile.COLUMN_CREATURE_NAME, creatureFile.getCreatureName());
        values.put(CreatureFile.COLUMN_CREATURE_DATA, creatureFile.getCreatureData());
        // Every update refreshes the timestamp; the row id and creation are otherwise left alone.
        // Returns the count of rows changed, 0 if the id no longer exists.
        values.put(CreatureFile.COLUMN_TIMESTAMP, getDateTime());

        return getDB().update(CreatureFile.TABLE_NAME, values, CreatureFile.COLUMN_ID + " = ?", new String[]{String.valueOf(creatureFile.getId())});
    }

    public void saveEncounter(Encounter encounter, String encounterString){
        // Same negative-means-new rule as saveFile, applied to databaseID; encounterString is
        // stored as given, this class does not serialize the Encounter.
        if(encounter.databaseID < 0) {
            Log.w(TAG, "INSERTING BEW FILE");
            ContentValues values = new ContentValues();
            values.put(EncounterFile.COLUMN_ENCOUNTER_NAME, encounter.encounterName);
            values.put(EncounterFile.COLUMN_ENCOUNTER_DATA, encounterString);
            values.put(EncounterFile.COLUMN_TIMESTAMP, getDateTime());
            // The new row id, or -1 if insert failed, is written back so later saves update this
            // row.
            encounter.databaseID = (int) getDB().insert(EncounterFile.TABLE_NAME, null, values);
        }
        else {
            try{
                Log.w(TAG, "SAVING FILE " + encounter.databaseID);
                EncounterFile model = getEncounterFile(encounter.databaseID);

                if (model != null){//no stored row for this id: nothing to update
                    model.setEncounterName(encounter.encounterName);
                    model.setEncounterData(encounterString);
                    updateEncounterFile(model);
                }
            }
            catch(Exception e){
                e.printStackTrace();
                Log.w(TAG, "Exception caught INSERTING BEW FILE");
                ContentValues values = new ContentValues();
                values.put(EncounterFile.COLUMN_ENCOUNTER_NAME, encounter.encounterName);
                values.put(EncounterFile.COLUMN_ENCOUNTER_DATA, encounterString);
                values.put(EncounterFile.COLUMN_TIMESTAMP, getDateTime());
                // Fallback insert after an exception in the update path; the encounter then points
                // at the new row.
                encounter.databaseID = (int) getDB().insert(EncounterFile.TABLE_NAME, null, values);
            }

        }
    }

    /**
     * Removes the encounter row with this id; failures are printed and otherwise ignored.
     */
    public void deleteEncounter(int id){
        try{
            getDB().delete(EncounterFile.TABLE_NAME, EncounterFile.COLUMN_ID + " = ?",new String[]{String.valueOf(id)});
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Mirrors getFile for the encounters table: null when the id has no row or the read throws.
     */
    private EncounterFile getEncounterFile(long id) {
        Cursor cursor = getDB().query(EncounterFile.TABLE_NAME,
                new String[]{EncounterFile.COLUMN_ID, EncounterFile.COLUMN_ENCOUNTER_NAME, EncounterFile.COLUMN_ENCOUNTER_DATA, EncounterFile.COLUMN_TIMESTAMP},
                EncounterFile.COLUMN_ID + "=?",
                new String[]{String.valueOf(id)}, null, null, null, null);

        if (cursor != null)
            cursor.moveToFirst();

        EncounterFile encounterFile;

        try{
            encounterFile = new EncounterFile(cursor.getInt(cursor.getColumnIndex(EncounterFile.COLUMN_ID)),
                    cursor.getString(cursor.getColumnIndex(EncounterFile.COLUMN_ENCOUNTER_NAME)),
                    cursor.getString(cursor.getColumnIndex(EncounterFile.COLUMN_ENCOUNTER_DATA)),
                    cursor.getString(cursor.getColumnIndex(EncounterFile.COLUMN_TIMESTAMP)));
            cursor.close();
            return encounterFile;
        }
        catch(Exception e){
            e.printStackTrace();
            cursor.close();
        }
        return null;
    }

    private int updateEncounterFile(EncounterFile encounterFile) {
        ContentValues values = new ContentValues();
        values.put(EncounterFile.COLUMN_ENCOUNTER_NAME, encounterFile.getEncounterName());
        values.put(EncounterFile.COLUMN_ENCOUNTER_DATA, encounterFile.getEncounterData());
        values.put(EncounterFile.COLUMN_TIMESTAMP, getDateTime());

        // Only name, data and timestamp change; the where clause binds the model's id.
        return getDB().update(EncounterFile.TABLE_NAME, values, EncounterFile.COLUMN_ID + " = ?", new String[]{String.valueOf(encounterFile.getId())});
    }



    public static String getDateTime() {
        // Local time in the default locale, e.g. "yyyy-MM-dd HH:mm:ss"; written explicitly on
        // insert and update, so the column's CURRENT_TIMESTAMP default (UTC in SQLite) is not used
        // by these writes.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }

    public void closeDB(){
        db.close();
    }

}
