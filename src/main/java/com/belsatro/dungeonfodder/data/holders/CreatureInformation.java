/*
 * Plain stat-block record for one creature: identity, defences, ability scores, text traits,
 * parsed attacks, skills, saves and spells, with movement and role flags. ActiveDetails reads it
 * for display and for hit point and attack values. The copy constructor copies every field by
 * assignment, so lists and arrays are shared with the source and changes made through one object
 * are seen through the other.
 */
package com.belsatro.dungeonfodder.data.holders;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CreatureInformation implements Serializable{

    public String name = "";
    /**
     * Numeric challenge value; challengeString holds the text form separately.
     */
    public double challenge = 1;
    public String challengeString = "";
    public String source = "";
    public String alignment = "";
    public String size = "";
    public String type = "";
    public String subtype = "";
    public int armorClass = 10;
    public String armorDesc = "";
    public int hitPoints = 0;
    public String hitDiceFull = "";
    public int hitDiceInt = 0;
    public String speed = "";
    /**
     * Six ability scores; ActiveDetails reads index 1 for the initiative bonus.
     */
    public int abilityScores[] = new int[6];

    public String damageVulnerabilities = "";
    public String damageResistances = "";
    public String damageImmunities = "";
    public String conditionImmunities = "";
    /**
     * Must stay non-null, because ActiveDetails.getSensesString calls length on it.
     */
    public String senses = "";
    public String languages = "";

    //legendary
    public String legendaryDesc = "";

    /**
     * ActiveDetails.getMultiAttack searches this list for an entry named Multiattack.
     */
    public List<Trait> listActions = new ArrayList<>();
    public List<Trait> listReactions = new ArrayList<>();
    public List<Trait> listLegendary = new ArrayList<>();
    public List<Trait> listTraits = new ArrayList<>();

    /**
     * Parsed attacks, whose damage parts are indexed by ActiveDetails for dice upgrades.
     */
    public List<AttackInformation> listAttacks = new ArrayList<>();


    public List<D20Roll> listSkills = new ArrayList<>();
    /**
     * Six saving throw bonuses, parallel to abilityScores.
     */
    public int[] saves = new int[6];

    public List<String> listSpells = new ArrayList<>();


    //meta
    public boolean fly = false;
    public boolean climb = false;
    public boolean burrow = false;
    public boolean swim = false;

    public boolean ranged = false;
    public boolean caster = false;

    /**
     * Stays -1 unless set by code that loads the record.
     */
    public int databaseRef = -1;
    public String uniqueID;

    public CreatureInformation(){

    }

    //copy constructer
    public CreatureInformation(CreatureInformation creo){
        this.name = creo.name;
        this.challenge  = creo.challenge;
        this.challengeString = creo.challengeString;
        this.source = creo.source;
        this.alignment  = creo.alignment;
        this.size  = creo.size ;
        this.type = creo.type;
        this.subtype  = creo.subtype;
        this.armorClass  = creo.armorClass;
        this.armorDesc  = creo.armorDesc;
        this.hitPoints  = creo.hitPoints;
        this.hitDiceFull  = creo.hitDiceFull;
        this.hitDiceInt  = creo.hitDiceInt;
        this.speed  = creo.speed;
        this.abilityScores  = creo.abilityScores;

        this.damageVulnerabilities  = creo.damageVulnerabilities;
        this.damageResistances = creo.damageResistances;
        this.damageImmunities  = creo.damageImmunities;
        this.conditionImmunities = creo.conditionImmunities;
        this.senses  = creo.senses;
        this.languages = creo.languages;

        this.legendaryDesc = creo.legendaryDesc;

        this.listActions  = creo.listActions;
        this.listReactions  = creo.listReactions;
        this.listLegendary = creo.listLegendary;
        this.listTraits  = creo.listTraits;
        this.listAttacks  = creo.listAttacks;
        this.listSkills  = creo.listSkills;

        this.saves  = creo.saves;

        this.listSpells  = creo.listSpells;

        this.fly  = creo.fly;
        this.climb  = creo.climb;
        this.burrow  = creo.burrow;
        this.swim  = creo.swim;

        this.ranged  = creo.ranged;
        this.caster  = creo.caster;
        this.databaseRef = creo.databaseRef;
        this.uniqueID = creo.uniqueID;
    }
}
