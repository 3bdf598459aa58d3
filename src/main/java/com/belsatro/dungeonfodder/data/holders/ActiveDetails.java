/*
 * Tracks one creature or player in an encounter. It holds the saved per-encounter state (damage,
 * extra HP, initiative and attack tweaks) and a link to the stat block, from which the getters
 * derive display text, hit points and attack values. The tweaks live in two maps keyed by attack
 * name, which the dice code also reads directly. creatureInformation is not an @Expose field, so
 * after a load initialiseAfterEncounterLoad must set it before any getter that reads it runs.
 */
package com.belsatro.dungeonfodder.data.holders;

import com.google.gson.annotations.Expose;
import com.belsatro.dungeonfodder.Utils;

import java.util.HashMap;
import java.util.List;

public class ActiveDetails {

    public final static String MULTIATTACK = "Multiattack";

    @Expose
    public String id;
    @Expose
    public String creatureName;
    @Expose
    public String addendum = "";

    /**
     * Damage taken is stored instead of current HP, and getCurrentHP subtracts it from the active
     * maximum.
     */
    @Expose
    public int damageTaken = 0;
    @Expose
    public int temporaryHP = 0;
    @Expose
    public int extraHP = 0;



    /**
     * Keyed by attack name; each entry supplies dice upgrades, a hit bonus and a damage bonus for
     * that attack.
     */
    @Expose
    public HashMap<String, AttackExtraInformation> hashMapAttackExtraInformation = new HashMap<>();

    /**
     * Keyed by attack name; each entry replaces AttackInformation.multi in getMultiAttackAmount.
     */
    @Expose
    public HashMap<String, Integer> hashMapMultiAttackOverride = new HashMap<>();

    @Expose
    public int multipleRef;
    @Expose
    public int init = 0;
    @Expose
    public boolean maximised = false;
    @Expose
    public boolean playerObject = false;
    @Expose
    public boolean activated;

    @Expose
    public AttackExtraInformation multiAttackExtraInformation;

    public CreatureInformation creatureInformation;


    public ActiveDetails(){

    }

    public ActiveDetails(String id, String creatureName, CreatureInformation creatureDB, int multipleRef){
        this.id = id;
        this.creatureName = creatureName;
        this.creatureInformation = creatureDB;
        this.multipleRef = multipleRef;


    }

    /**
     * Replaces maps left null, for example by deserialisation, with empty ones so that later
     * containsKey lookups cannot throw.
     */
    public void initialise(){
        if (hashMapAttackExtraInformation == null){
            hashMapAttackExtraInformation = new HashMap<>();
        }
        if (hashMapMultiAttackOverride == null){
            hashMapMultiAttackOverride = new HashMap<>();
        }
    }

    public void initialiseAfterEncounterLoad(CreatureInformation creatureDB){
        this.creatureInformation = creatureDB;
        if (hashMapAttackExtraInformation == null){
            hashMapAttackExtraInformation = new HashMap<>();
        }
        if (hashMapMultiAttackOverride == null){
            hashMapMultiAttackOverride = new HashMap<>();
        }
    }

    /**
     * Example: hitPoints 30, extraHP 5 and damageTaken 12 give 23; temporaryHP is not counted.
     */
    public int getCurrentHP(){
        return getActiveMaxHP() - damageTaken;
    }

    /**
     * addendum is appended with no separator, so any spacing must be part of it.
     */
    public String getDisplayName(){
        return creatureInformation.name + addendum;
    }

    public String getACString(){
        return Integer.toString(creatureInformation.armorClass);
    }

    public String getSpeedString(){
        return "<b>Speed:</b> " + creatureInformation.speed;
    }

    public String getSensesString(){
        String text = "";
        // Returns an empty string when senses is empty; senses must not be null.
        if (creatureInformation.senses.length() > 0){
            text = "<b>Senses:</b> " + creatureInformation.senses;
        }
        return text;
    }

    public int getActiveMaxHP(){
        return creatureInformation.hitPoints + extraHP;
    }

    public List<AttackInformation> getListAttacks(){
        return creatureInformation.listAttacks;
    }

    /**
     * Returns the description of the first action whose name equals Multiattack exactly, or null
     * if none does.
     */
    public String getMultiAttack(){
        String multiAttack = null;
        for (Trait t : creatureInformation.listActions){
            if (t.name.equals(MULTIATTACK)){
                multiAttack = t.desc;
                break;
            }
        }
        return  multiAttack;
    }

    public int getInitiativeBonus(){
        int index = 1; //dex
        return Utils.getAbilityBonus(creatureInformation.abilityScores[index]);
    }

    /**
     * An override keyed by the attack's name wins: multi 2 with an override of 3 yields 3.
     */
    public int getMultiAttackAmount(AttackInformation attack){
        int multiAmount = attack.multi;
        if (hashMapMultiAttackOverride.containsKey(attack.name)){
            multiAmount = hashMapMultiAttackOverride.get(attack.name);
        }
        return multiAmount;
    }

    /**
     * Example: 1 die of size 8 with bonus 3 gives 1d8 followed by Utils.getSymbolAndAmount(3), and
     * bonus 0 adds nothing. Any exception is printed, and the text built so far, possibly empty,
     * is returned.
     */
    public String getAttackDamage(AttackInformation attack, AttackInformation.DamageInformation dam, int damIndex){
        String damage = "";
        try{
            int diceNum = dam.numDice;
            int diceSize = getDamageDiceSize(attack, dam, damIndex);
            damage = diceNum + "d" + diceSize;
            if (dam.bonusDamage != 0){
                damage += Utils.getSymbolAndAmount(dam.bonusDamage);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return  damage;
    }


    /**
     * damIndex is the position of dam in attack.listDamage. Only indexes listed in that attack's
     * listDamageDiceUpgrades go through Utils.getIncreasedDiceSize.
     */
    public int getDamageDiceSize(AttackInformation attack, AttackInformation.DamageInformation dam, int damIndex){
        int diceSize = dam.diceSize;
        if (hashMapAttackExtraInformation.containsKey(attack.name)){
            AttackExtraInformation aei = hashMapAttackExtraInformation.get(attack.name);
            if (aei.listDamageDiceUpgrades.contains(damIndex)){
                diceSize = Utils.getIncreasedDiceSize(diceSize);
            }
        }
        return diceSize;
    }
}
