/*
 * Row model and schema for the encounters table, built the same way as CreatureFile.
 * CombinedHelper fills instances from cursor rows and reads the name and data back out for
 * updates, with encounterData holding the string given to saveEncounter as is.
 */
package com.belsatro.dungeonfodder.filemanagement;

public class EncounterFile {

    public static final String TABLE_NAME = "encounters";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ENCOUNTER_NAME = "encounter_name";
    public static final String COLUMN_ENCOUNTER_DATA = "encounter_data";
    public static final String COLUMN_TIMESTAMP = "timestamp";
    private int id;
    private String encounterName;
    private String encounterData;
    private String timestamp;
    private String googleFileID;

    /**
     * Same layout as the creatures table, but with encounter columns; CombinedHelper runs this
     * from onCreate and from the version 1 to 2 upgrade.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + "("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + COLUMN_ENCOUNTER_NAME + " TEXT,"
                    + COLUMN_ENCOUNTER_DATA + " TEXT,"
                    + COLUMN_TIMESTAMP + " DATETIME DEFAULT CURRENT_TIMESTAMP"
                    + ")";

    /**
     * Leaves id at 0 and every string field null.
     */
    public EncounterFile(){

    }

    /**
     * Arguments follow the column order CombinedHelper reads: id, name, data, timestamp.
     */
    public EncounterFile(int id, String encounterName, String encounterData, String timestamp){
        this.id = id;
        this.encounterName = encounterName;
        this.encounterData = encounterData;
        this.timestamp = timestamp;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    /**
     * Raw encounter text stored in the data column; this class does not parse it.
     */
    public String getEncounterData() {
        return encounterData;
    }

    public void setEncounterData(String encounterData) {
        this.encounterData = encounterData;
    }

    public String getEncounterName() {
        return encounterName;
    }

    public void setEncounterName(String encounterName) {
        this.encounterName = encounterName;
    }
}
