/*
 * Loads the creature catalogue from a bundled JSON resource, indexes it by name and by type, and
 * filters it into summon lists by type, challenge range and enabled source books. The constructor
 * first restores the per-type and option flags from the options SharedPreferences into typeFlags.
 * It then builds the challenge-rating labels and calls refreshData, which rebuilds both maps and
 * the favourites list from scratch. getListSummon reads only those maps, so its results reflect
 * the data as of the last refresh, with each candidate passed through okSource, okMinSummon and
 * okMaxSummon.
 */
package com.belsatro.dungeonfodder.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.belsatro.dungeonfodder.MainActivity;
import com.belsatro.dungeonfodder.R;
import com.belsatro.dungeonfodder.data.holders.AllCreatures;
import com.belsatro.dungeonfodder.data.holders.CreatureInformation;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataControl {
    private static final String TAG = "datacontrol";

    public static final String OPTION_SOUND = "sound";
    public static final String OPTION_DICE = "dice";
    public static final String OPTION_CREATURE_CODEX = "creatureCodex";
    public static final String OPTION_TOME_BEASTS = "tomeBeasts";
    public static final String OPTION_MIGHTY_SUMMONER = "mightySummoner";
    public static final String OPTION_HIDE_ENCOUNTER = "hideEncounter";

    /**
     * Source strings are compared exactly against each creature's source field in okSource, so
     * they must match the JSON text character for character.
     */
    public static final String SOURCE_SRD = "Systems Reference Document";
    public static final String SOURCE_CREATURE_CODEX = "Creature Codex OGL";
    public static final String SOURCE_TOME_BEASTS = "Tome of Beasts OGL";

    public static final String TYPE_ABERRATION = "aberration";
    public static final String TYPE_BEAST = "beast";
    public static final String TYPE_CELESTIAL = "celestial";
    public static final String TYPE_CONSTRUCT = "construct";
    public static final String TYPE_DRAGON = "dragon";
    public static final String TYPE_ELEMENTAL = "elemental";
    public static final String TYPE_FEY = "fey";
    public static final String TYPE_FIEND = "fiend";
    public static final String TYPE_GIANT = "giant";
    public static final String TYPE_HUMANOID = "humanoid";
    public static final String TYPE_MONSTROSITY = "monstrosity";
    public static final String TYPE_OOZE = "ooze";
    public static final String TYPE_PLANT = "plant";
    public static final String TYPE_UNDEAD = "undead";
    public static final String TYPE_FAVOURITES = "favourites";
    public static final String TYPE_ALL = "all";
    public static final String[] ARRAY_ABILITIES = {"Strength", "Dexterity", "Constitution", "Intelligence", "Wisdom", "Charisma"};
    public static final String[] ARRAY_ABILITIES_SHORT = {"Str", "Dex", "Con", "Int", "Wis", "Cha"};
    /**
     * Keys of the per-type name lists and of TypeFlags; favourites and all are pseudo-types that
     * getListSummon handles separately rather than through those lists.
     */
    public static final String[] ARRAY_TYPES = {TYPE_ABERRATION, TYPE_BEAST, TYPE_CELESTIAL, TYPE_CONSTRUCT, TYPE_DRAGON, TYPE_ELEMENTAL, TYPE_FEY, TYPE_FIEND,
            TYPE_GIANT, TYPE_HUMANOID, TYPE_MONSTROSITY, TYPE_OOZE, TYPE_PLANT, TYPE_UNDEAD, TYPE_FAVOURITES, TYPE_ALL};
    /**
     * The fourteen real creature types, without the favourites and all pseudo-types.
     */
    public static final String[] ARRAY_TYPES_STRICT = {TYPE_ABERRATION, TYPE_BEAST, TYPE_CELESTIAL, TYPE_CONSTRUCT, TYPE_DRAGON, TYPE_ELEMENTAL, TYPE_FEY, TYPE_FIEND,
            TYPE_GIANT, TYPE_HUMANOID, TYPE_MONSTROSITY, TYPE_OOZE, TYPE_PLANT, TYPE_UNDEAD};
    public static String[] SIZES = {"Tiny", "Small", "Medium", "Large", "Huge", "Gargantuan"};

    public static final String PREFERENCES_OPTIONS = "prefOptions";
    public static final String PREFERENCE_PREVIOUS_IMPORT_NUMBER = "previousImportNumber";

    /**
     * Type string to the names of creatures of that type, in JSON order; rebuilt by refreshData
     * with one list for every entry of ARRAY_TYPES.
     */
    public HashMap<String, List<String>> hashMapCreatureNamesByType = new HashMap<>();
    /**
     * Creature name to its record; a later entry with the same name replaces an earlier one.
     */
    public HashMap<String, CreatureInformation> hashMapCreaturesByName = new HashMap<>();

    public List<String> listCRs = new ArrayList<>();
    public List<String> listFavourites = new ArrayList<>();

    public boolean fullAppEnabled = false;
    public TypeFlags typeFlags = new TypeFlags();
    public SkillNames skillNames = new SkillNames();

    public DataControl(MainActivity ma) {
        SharedPreferences sharedPreferences = ma.getSharedPreferences(PREFERENCES_OPTIONS, Context.MODE_PRIVATE);
        // Each stored flag overrides the TypeFlags default, and the current value is used when no
        // preference exists; replacing values of existing keys does not change the key set being
        // iterated.
        for (String type : typeFlags.hashMapFlags.keySet()) {
            typeFlags.hashMapFlags.put(type, sharedPreferences.getBoolean(type, typeFlags.hashMapFlags.get(type)));
        }

        typeFlags.noSound = sharedPreferences.getBoolean(OPTION_SOUND, false);
        typeFlags.noDice = sharedPreferences.getBoolean(OPTION_DICE, false);
        // These two default to true here, so the false initial values in TypeFlags only apply
        // before this constructor runs.
        typeFlags.creatureCodex = sharedPreferences.getBoolean(OPTION_CREATURE_CODEX, true);
        typeFlags.tomeBeasts = sharedPreferences.getBoolean(OPTION_TOME_BEASTS, true);
        typeFlags.mightySummoner = sharedPreferences.getBoolean(OPTION_MIGHTY_SUMMONER, false);
        typeFlags.hideEncounter = sharedPreferences.getBoolean(OPTION_HIDE_ENCOUNTER, false);

        // Labels in order: Any, CR 0, CR 1/8, CR 1/4, CR 1/2, then CR 1 to CR 30, giving 35
        // entries.
        listCRs.add("Any");
        listCRs.add("CR 0");
        listCRs.add("CR 1/8");
        listCRs.add("CR 1/4");
        listCRs.add("CR 1/2");
        for (int i = 1; i <= 30; i++) {
            listCRs.add("CR " + i);
        }

        refreshData(ma);
    }

    /**
     * Clears and repopulates both maps from the raw resource, then re-filters the saved
     * favourites, so it can be called again to reload everything.
     */
    public void refreshData(MainActivity ma) {
        hashMapCreaturesByName.clear();
        hashMapCreatureNamesByType.clear();
        // Pre-creating a list per type lets the loop below test membership with containsKey; the
        // favourites and all lists stay empty unless a creature's type happens to equal them.
        for (String type : ARRAY_TYPES) {
            hashMapCreatureNamesByType.put(type, new ArrayList<>());
        }
        Gson gson = new Gson();

        InputStream inputStream = ma.getResources().openRawResource(R.raw.combined_multi);
        String s = inputStreamToString(inputStream);
        AllCreatures allCreatures = gson.fromJson(s, AllCreatures.class);
        for (CreatureInformation ci : allCreatures.all) {
            // The creature name doubles as its unique ID, which
            // Encounter.removeSummonsWithCreatureID matches against.
            ci.uniqueID = ci.name;
            hashMapCreaturesByName.put(ci.name, ci);
            // A creature whose type is not in ARRAY_TYPES is still reachable by name and through
            // the all type, but appears in no per-type list.
            if (hashMapCreatureNamesByType.containsKey(ci.type)) {
                hashMapCreatureNamesByType.get(ci.type).add(ci.name);
            } else {
                Log.e("TAG", "no type " + ci.type);
            }
        }
        listFavourites.clear();
        // Saved favourites whose names no longer exist in the loaded data are dropped, so
        // listFavourites only holds resolvable names.
        for (String name : ma.loadFavourites()) {
            if (hashMapCreaturesByName.containsKey(name)) {
                listFavourites.add(name);
            }
        }
    }
    /**
     * Returns the creatures of the given type whose source is enabled and whose challenge lies
     * within min and max inclusive; a null type yields an empty list. For example, min 0.25 and
     * max 2 keep challenges 0.25 through 2, while min -1 removes the lower bound.
     */
    public List<CreatureInformation> getListSummon(String type, double min, double max) {
        List<CreatureInformation> listSummons = new ArrayList<>();
        if (type == null) {
            return listSummons;
        }
        CreatureInformation ci;
        Log.e("TAG", "GETTING SUMMONS min " + min + " max " + max);
        if (type.equals(TYPE_FAVOURITES)) {
            // Favourites keep their saved order, and a null lookup is skipped.
            for (String name : listFavourites) {
                ci = hashMapCreaturesByName.get(name);
                if (ci != null && okSource(ci) && okMinSummon(ci, min) && okMaxSummon(ci, max)) {
                    listSummons.add(ci);
                }
            }
        } else if (type.equals(TYPE_ALL)) {
            // The all type scans every loaded creature; the order follows HashMap iteration, not
            // the JSON order.
            for (CreatureInformation creatureInformation : hashMapCreaturesByName.values()) {
                if (okSource(creatureInformation) && okMinSummon(creatureInformation, min) && okMaxSummon(creatureInformation, max)) {
                    listSummons.add(creatureInformation);
                }
            }
        } else {
            // Any other type reads the per-type name list built by refreshData, in JSON order.
            for (String name : hashMapCreatureNamesByType.get(type)) {
                ci = hashMapCreaturesByName.get(name);
                if (okSource(ci) && okMinSummon(ci, min) && okMaxSummon(ci, max)) {
                    listSummons.add(ci);
                }
            }
        }
        return listSummons;
    }


    // A negative limit means no lower bound
    private boolean okMinSummon(CreatureInformation ci, double min) {
        if (min < 0) {
            return true;
        } else if (ci.challenge >= min) {
            return true;
        }
        return false;

    }

    // A negative limit means no upper bound
    private boolean okMaxSummon(CreatureInformation ci, double max) {
        if (max < 0) {
            return true;
        } else if (ci.challenge <= max) {
            return true;
        }
        return false;
    }

    /**
     * SRD creatures always pass, and so does any creature with a databaseRef of zero or more,
     * whatever its source. The two supplement sources pass only when their flag is on, and any
     * other source is rejected.
     */
    private boolean okSource(CreatureInformation ci) {
        if (ci.source.equals(SOURCE_SRD)) {
            return true;
        }
        if (ci.databaseRef > -1) {
            return true;
        }
        if (ci.source.equals(SOURCE_CREATURE_CODEX) && typeFlags.creatureCodex) {
            return true;
        }
        if (ci.source.equals(SOURCE_TOME_BEASTS) && typeFlags.tomeBeasts) {
            return true;
        }
        return false;
    }

    /**
     * Returns the position of the type in ARRAY_TYPES, for example 4 for dragon. An unknown type
     * returns 0, the same as aberration.
     */
    public static int getIndexOfType(String type) {
        for (int i = 0; i < ARRAY_TYPES.length; i++) {
            if (type.equals(ARRAY_TYPES[i])) {
                return i;
            }
        }
        return 0;
    }


    /**
     * Reads the number of bytes reported by available() in a single read and decodes them with the
     * platform default charset, then closes the stream. Returns null on IOException.
     */
    public String inputStreamToString(InputStream inputStream) {
        try {
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer, 0, size);

            String text = new String(buffer);
            inputStream.close();

            return text;
        } catch (IOException e) {
            return null;
        }
    }


}
