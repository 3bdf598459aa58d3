package com.belsatro.dungeonfodder.data;

import com.google.gson.annotations.Expose;
import com.belsatro.dungeonfodder.MainActivity;
import com.belsatro.dungeonfodder.Utils;
import com.belsatro.dungeonfodder.data.holders.ActiveDetails;
import com.belsatro.dungeonfodder.data.holders.CreatureInformation;
import com.belsatro.dungeonfodder.data.holders.PlayerDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class Encounter {
    @Expose public String encounterName = "Unnamed Encounter";
    /**
     * Maps an initiative value to the ids at that value, in turn order. The add and remove methods
     * keep a key only while its list is non-empty.
     */
    @Expose public HashMap<Integer, List<String>> hashMapInitiatives = new HashMap<>();
    @Expose public HashMap<String, ActiveDetails> hashMapSummons = new HashMap<>();
    @Expose public HashMap<String, PlayerDetails> hashMapPlayers = new HashMap<>();
    @Expose public String currentInitReference;
    public int databaseID = -1;

    public Encounter() {
        //Empty constructor
    }

    /**
     * Numbering continues from the highest multipleRef already present for this name. For example,
     * with refs 1 and 2 present, summoning 3 gives refs 3, 4 and 5, labelled (c), (d) and (e).
     */
    public void summonMonster(MainActivity ma, CreatureInformation creatureInformation, int number) {
        int multipleRef = getCurrentMultipleRef(creatureInformation.name);
        for (int i = 0; i < number; i++) {
            String id = UUID.randomUUID().toString();
            int multipleRefTemp = multipleRef + 1 + i;
            ActiveDetails activeDetails = new ActiveDetails(id, creatureInformation.name, creatureInformation, multipleRefTemp);

            // && binds tighter than ||. A batch of more than one always gets a letter, even past
            // 26. A single summon gets one only if others of its name exist, up to ref 26.
            if (number > 1 || multipleRef > 0 && multipleRefTemp > 0 && multipleRefTemp <= 26) {
                activeDetails.addendum = " (" + getCharForNumber(multipleRefTemp) + ")";
            }
            if (ma.dataControl.typeFlags.mightySummoner) {
                activeDetails.extraHP = creatureInformation.hitDiceInt * 2;
            }

            // Only a lone summon into an empty encounter starts maximised. Otherwise every
            // existing summon is collapsed.
            if (number == 1 && hashMapSummons.size() == 0) {
                activeDetails.maximised = true;
            } else {
                for (ActiveDetails details : hashMapSummons.values()) {
                    details.maximised = false;
                    ma.saveActiveDetails(details);
                }
            }
            hashMapSummons.put(id, activeDetails);
            ma.saveActiveDetails(activeDetails);
            addToInit(activeDetails.init, activeDetails.id);
        }
        // After summoning, the view switches to tab index 1.
        ma.tabControl.getMViewPager().setCurrentItem(1, true);
        ma.tabControl.getFragmentActive().updateSummons();
    }

    public PlayerDetails createNewPlayer() {
        String id = UUID.randomUUID().toString();
        PlayerDetails playerDetails = new PlayerDetails(id);
        playerDetails.playerObject = true;
        hashMapPlayers.put(id, playerDetails);
        addToInit(playerDetails.init, playerDetails.id);
        return playerDetails;
    }


    public void removeAllActiveSummons(MainActivity ma) {
        for (String key : hashMapSummons.keySet()) {
            ma.removeSummonSave(key);
        }
        hashMapSummons.clear();
    }

    public void changeInitiative(String id, int previousInit, int newInit) {
        if (hashMapInitiatives.containsKey(previousInit)) {
            hashMapInitiatives.get(previousInit).remove(id);
            if (hashMapInitiatives.get(previousInit).isEmpty()) {
                hashMapInitiatives.remove(previousInit);
            }
        }
        if (!hashMapInitiatives.containsKey(newInit)) {
            hashMapInitiatives.put(newInit, new ArrayList<>());
        }
        // A changed id goes to the front of its new initiative list, whereas addToInit appends to
        // the end.
        hashMapInitiatives.get(newInit).add(0, id);
    }

    /**
     * Swaps with the neighbour inside one initiative list. It does nothing at the top or when the
     * id is absent.
     */
    public void moveInitOrderUp(int init, String id) {
        List<String> listToMove = hashMapInitiatives.get(init);
        if (listToMove != null && listToMove.contains(id)) {
            int index = listToMove.indexOf(id);
            if (index > 0) {
                listToMove.remove(id);
                listToMove.add(index - 1, id);
            }
        }
    }

    public void moveInitOrderDown(int init, String id) {
        List<String> listToMove = hashMapInitiatives.get(init);
        if (listToMove != null && listToMove.contains(id)) {
            int index = listToMove.indexOf(id);
            if (index < listToMove.size() - 1) {
                listToMove.remove(id);
                listToMove.add(index + 1, id);
            }
        }
    }


    public void removeFromInit(int init, String id) {
        if (hashMapInitiatives.containsKey(init)) {
            hashMapInitiatives.get(init).remove(id);
            if (hashMapInitiatives.get(init).isEmpty()) {
                hashMapInitiatives.remove(init);
            }
        }
    }

    public boolean hasInitReference(int init, String id) {
        if (hashMapInitiatives.containsKey(init)) {
            return hashMapInitiatives.get(init).contains(id);
        }
        return false;
    }

    public void addToInit(int init, String id) {
        if (!hashMapInitiatives.containsKey(init)) {
            hashMapInitiatives.put(init, new ArrayList<>());
        }
        hashMapInitiatives.get(init).add(id);
    }

    /**
     * Matching keys are collected first, because removing entries while iterating the key set
     * would throw ConcurrentModificationException. An entry with missing fields is logged and
     * skipped.
     */
    public void removeSummonsWithCreatureID(MainActivity ma, String id) {
        List<String> listToDelete = new ArrayList<>();
        for (String s : hashMapSummons.keySet()) {

            try {
                if (hashMapSummons.get(s).creatureInformation.uniqueID.equals(id)) {
                    listToDelete.add(s);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (String s : listToDelete) {
            hashMapSummons.remove(s);
            ma.removeSummonSave(s);
        }
    }

    /**
     * The index must be 1 or more. 1 gives "a", 26 gives "z", 27 gives "a-a" and 52 gives "a-z".
     * Above 52 it returns index minus 26 as digits, so 60 gives "34".
     */
    private String getCharForNumber(int index) {
        String result = null;
        if (index <= 26) {
            result = index > 0 && index < 27 ? String.valueOf((char) (index + 64)) : result;
            return result.toLowerCase();
        } else {
            index = index - 26;
            if (index <= 26) {
                result = index > 0 && index < 27 ? String.valueOf((char) (index + 64)) : result;
                return "a-" + result.toLowerCase();
            }
        }
        return Integer.toString(index);
    }

    /**
     * Returns 0 when no summon of that name is present.
     */
    private int getCurrentMultipleRef(String name) {
        int highestCount = 0;
        for (ActiveDetails activeDetails : hashMapSummons.values()) {
            if (activeDetails.creatureInformation.name.equals(name) && activeDetails.multipleRef > highestCount) {
                highestCount = activeDetails.multipleRef;
            }
        }
        return highestCount;
    }

    // Total XP scaled by a multiplier based on the number of monsters and the party size
    public int getXPTotal() {
        int totalNumber = 0;
        int totalXP = 0;
        for (ActiveDetails activeDetails : hashMapSummons.values()) {
            if (Utils.MAP_XP_BY_CR.containsKey(activeDetails.creatureInformation.challenge)) {
                totalXP += Utils.MAP_XP_BY_CR.get(activeDetails.creatureInformation.challenge);
            }
            totalNumber++;
        }
        int numberPlayers = hashMapPlayers.size();
        if (numberPlayers <= 2) {
            if (totalNumber == 1) {
                return (int)Math.round(totalXP * 1.5);
            } else if (totalNumber == 2) {
                return (int)Math.round(totalXP * 2.0);
            } else if (totalNumber >= 3 && totalNumber <= 6) {
                return (int)Math.round(totalXP * 2.5);
            } else if (totalNumber >= 7 && totalNumber <= 10) {
                return (int)Math.round(totalXP * 3.0);
            } else if (totalNumber >= 11 && totalNumber <= 14) {
                return (int)Math.round(totalXP * 4.0);
            } else if (totalNumber >= 15) {
                return (int)Math.round(totalXP * 5.0);
            }
        } else if (numberPlayers >= 6) {
            if (totalNumber == 1) {
                return (int)Math.round(totalXP * 0.5);
            } else if (totalNumber == 2) {
                return totalXP;
            } else if (totalNumber >= 3 && totalNumber <= 6) {
                return (int)Math.round(totalXP * 1.5);
            } else if (totalNumber >= 7 && totalNumber <= 10) {
                return (int)Math.round(totalXP * 2.0);
            } else if (totalNumber >= 11 && totalNumber <= 14) {
                return (int)Math.round(totalXP * 2.5);
            } else if (totalNumber >= 15) {
                return (int)Math.round(totalXP * 3.0);
            }
        } else {
            if (totalNumber == 2) {
                return (int)Math.round(totalXP * 1.5);
            } else if (totalNumber >= 3 && totalNumber <= 6) {
                return (int)Math.round(totalXP * 2.0);
            } else if (totalNumber >= 7 && totalNumber <= 10) {
                return (int)Math.round(totalXP * 2.5);
            } else if (totalNumber >= 11 && totalNumber <= 14) {
                return (int)Math.round(totalXP * 3.0);
            } else if (totalNumber >= 15) {
                return (int)Math.round(totalXP * 4.0);
            }
        }
        return totalXP;
    }
}
