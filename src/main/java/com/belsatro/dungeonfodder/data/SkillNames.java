/*
 * Builds the fixed list of eighteen skills, each paired with an integer abilityRef, and sorts it
 * alphabetically by skill name once in the constructor. The constants give each skill's display
 * name.
 */
package com.belsatro.dungeonfodder.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SkillNames {
    public static final String ACROBATICS = "Acrobatics";
    public static final String ANIMAL_HANDLING = "Animal Handling";
    public static final String ARCANA = "Arcana";
    public static final String ATHLETICS = "Athletics";
    public static final String DECEPTION = "Deception";
    public static final String HISTORY = "History";
    public static final String INSIGHT = "Insight";
    public static final String INTIMIDATION = "Intimidation";
    public static final String INVESTIGATION = "Investigation";
    public static final String MEDICINE = "Medicine";
    public static final String NATURE = "Nature";
    public static final String PERCEPTION = "Perception";
    public static final String PERFORMANCE = "Performance";
    public static final String PERSUASION = "Persuasion";
    public static final String RELIGION = "Religion";
    public static final String SLEIGHT_OF_HAND = "Sleight of Hand";
    public static final String STEALTH = "Stealth";
    public static final String SURVIVAL = "Survival";


    public List<SkillInformation> listSkills;

    /**
     * Skills are added grouped by abilityRef, but the sort afterwards makes the insertion order
     * irrelevant to callers.
     */
    public SkillNames() {
        listSkills = new ArrayList<>();
        listSkills.add(new SkillInformation(ATHLETICS, 0));
        listSkills.add(new SkillInformation(ACROBATICS, 1));
        listSkills.add(new SkillInformation(SLEIGHT_OF_HAND, 1));
        listSkills.add(new SkillInformation(STEALTH, 1));
        listSkills.add(new SkillInformation(ARCANA, 2));
        listSkills.add(new SkillInformation(HISTORY, 2));
        listSkills.add(new SkillInformation(INVESTIGATION, 2));
        listSkills.add(new SkillInformation(NATURE, 2));
        listSkills.add(new SkillInformation(RELIGION, 2));
        listSkills.add(new SkillInformation(ANIMAL_HANDLING, 4));
        listSkills.add(new SkillInformation(INSIGHT, 4));
        listSkills.add(new SkillInformation(MEDICINE, 4));
        listSkills.add(new SkillInformation(PERCEPTION, 4));
        listSkills.add(new SkillInformation(SURVIVAL, 4));
        listSkills.add(new SkillInformation(DECEPTION, 5));
        listSkills.add(new SkillInformation(INTIMIDATION, 5));
        listSkills.add(new SkillInformation(PERFORMANCE, 5));
        listSkills.add(new SkillInformation(PERSUASION, 5));
        // String.compareTo is case-sensitive and character by character, so the list starts
        // Acrobatics, Animal Handling, Arcana, Athletics, and Sleight of Hand sorts before
        // Stealth.
        Collections.sort(listSkills, new Comparator<SkillInformation>() {
            @Override
            public int compare(SkillInformation o1, SkillInformation o2) {
                return o1.skillName.compareTo(o2.skillName);
            }
        });
    }


    /**
     * As a non-static inner class, each instance holds a reference to its enclosing SkillNames and
     * can only be created through one.
     */
    public class SkillInformation {
        public String skillName;
        public int abilityRef;

        public SkillInformation(String skillName, int abilityRef) {
            this.skillName = skillName;
            this.abilityRef = abilityRef;
        }
    }
}
