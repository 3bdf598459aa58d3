/*
 * Holds the on/off state of each creature type, keyed by the DataControl type strings, plus the
 * option flags. DataControl fills these from SharedPreferences, using the values set here as
 * defaults for the type flags.
 */
package com.belsatro.dungeonfodder.data;

import java.util.HashMap;

public class TypeFlags {
    public HashMap<String, Boolean> hashMapFlags;
    public boolean noSound;
    public boolean noDice;
    public boolean tomeBeasts = false;
    public boolean creatureCodex = false;
    public boolean mightySummoner = false;
    public boolean hideEncounter = false;

    public TypeFlags() {
        // Initial enabled state per type. The favourites and all pseudo-types are included and
        // start enabled.
        hashMapFlags = new HashMap<>();
        hashMapFlags.put(DataControl.TYPE_ABERRATION, false);
        hashMapFlags.put(DataControl.TYPE_BEAST, true);
        hashMapFlags.put(DataControl.TYPE_CELESTIAL, true);
        hashMapFlags.put(DataControl.TYPE_CONSTRUCT, false);
        hashMapFlags.put(DataControl.TYPE_DRAGON, false);
        hashMapFlags.put(DataControl.TYPE_ELEMENTAL, true);
        hashMapFlags.put(DataControl.TYPE_FEY, true);
        hashMapFlags.put(DataControl.TYPE_FIEND, false);
        hashMapFlags.put(DataControl.TYPE_GIANT, false);
        hashMapFlags.put(DataControl.TYPE_HUMANOID, false);
        hashMapFlags.put(DataControl.TYPE_MONSTROSITY, false);
        hashMapFlags.put(DataControl.TYPE_OOZE, false);
        hashMapFlags.put(DataControl.TYPE_PLANT, true);
        hashMapFlags.put(DataControl.TYPE_UNDEAD, true);
        hashMapFlags.put(DataControl.TYPE_FAVOURITES, true);
        hashMapFlags.put(DataControl.TYPE_ALL, true);

    }

    /**
     * True only when exactly one flag in the map is set; the favourites and all entries count like
     * any other type.
     */
    public boolean isLastTypeRemaining() {
        int count = 0;
        for (boolean trueFalse : hashMapFlags.values()) {
            if (trueFalse) {
                count++;
            }
        }
        if (count == 1) {
            return true;
        }
        return false;
    }
}
