/*
 * Row model and schema for the creatures table: the constants name the table and columns and give
 * its CREATE statement, and an instance carries one row as read from a cursor. CombinedHelper
 * builds these from query results and copies the name and data back into ContentValues when
 * updating.
 */
package com.belsatro.dungeonfodder.filemanagement;

public class CreatureFile {

    public static final String TABLE_NAME = "creatures";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_CREATURE_NAME = "creature_name";
    public static final String COLUMN_CREATURE_DATA = "creature_data";
    public static final String COLUMN_TIMESTAMP = "timestamp";
    private int id;
    private String creatureName;
    private String creatureData;
    private String timestamp;
    private String googleFileID;

    /**
     * AUTOINCREMENT means SQLite does not reuse the ids of deleted rows; the timestamp default
     * applies only when an insert leaves that column out.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + "("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + COLUMN_CREATURE_NAME + " TEXT,"
            + COLUMN_CREATURE_DATA + " TEXT,"
            + COLUMN_TIMESTAMP + " DATETIME DEFAULT CURRENT_TIMESTAMP"
            + ")";

    /**
     * Leaves id at 0 and every string field null.
     */
    public CreatureFile() {

    }

    /**
     * Field order matches the column reads in CombinedHelper: id, name, JSON data, timestamp.
     */
    public CreatureFile(int id, String creatureName, String creatureData, String timestamp) {
        this.id = id;
        this.creatureName = creatureName;
        this.creatureData = creatureData;
        this.timestamp = timestamp;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Holds the creature serialized as JSON text, which CombinedHelper parses with Gson.
     */
    public String getCreatureData() {
        return creatureData;
    }

    public void setCreatureData(String creatureData) {
        this.creatureData = creatureData;
    }

    public String getCreatureName() {
        return creatureName;
    }

    public void setCreatureName(String creatureName) {
        this.creatureName = creatureName;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getGoogleFileID() {
        return googleFileID;
    }

    public void setGoogleFileID(String googleFileID) {
        this.googleFileID = googleFileID;
    }
}
