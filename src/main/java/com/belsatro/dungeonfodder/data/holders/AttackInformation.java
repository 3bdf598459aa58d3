/*
 * Parses one attack line from a stat block into a name, a to-hit bonus and a list of damage parts.
 * The constructor splits the text on fixed markers: the first period, " Attack:", " to hit",
 * "Hit:", " plus ", commas and parentheses. Text that lacks these markers makes the constructor
 * throw.
 */
package com.belsatro.dungeonfodder.data.holders;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AttackInformation implements Serializable{

    public final static int STATE_NONE = 0;
    public final static int STATE_ADVANTAGE = 1;
    public final static int STATE_DISADVANTAGE = 2;


    public String name;
    public String fullText;
    public int hit;

    public int multi = 0;

    public List<DamageInformation> listDamage = new ArrayList<>();

    public AttackInformation(String text){
        //Bite. Melee Weapon Attack: +5 to hit, reach 5 ft., one target. Hit: 7 (1d8 + 3) piercing damage. If the target is a creature, it must succeed on a DC 11 Strength saving throw or be knocked prone.
        //Tail Attack: +3 to hit, reach 15 ft., one target. Hit: 7 (1d8 + 3) piercing damage.
        this.fullText = text;

        // For the Bite example above, name is "Bite", s2 is "+5" and hit is 5.
        name = text.split("\\.")[0];

        //+ 6 to hit, reach 5ft., one target. Hit:
        String s2 = text.split(" Attack:")[1].split(" to hit")[0].trim().replace("+ " , "+");
        hit = Integer.parseInt(s2);

        String toHits = text.split("Hit:")[1];
        // Each " plus " clause becomes its own damage part, in order; ActiveDetails indexes
        // upgrades by this order.
        String[] arrayToHits = toHits.split (" plus ");


        for (String s : arrayToHits){
            // Cuts at the first comma and skips any clause that does not start with a digit.
            s = s.split(",")[0].trim();
            String first = s.substring(0,1);
            if (isInteger(first)){
                DamageInformation dam = new DamageInformation();
                listDamage.add(dam);

                dam.standardDamage = Integer.parseInt(s.split(" ")[0]);
                if (s.contains("(")){
                    // "1d8 + 3" becomes "1d8+3", giving dice "1d8" and bonus 3; "1d4 - 1" gives
                    // bonus -1.
                    String diceString = s.split ("\\(")[1].split ("\\)")[0].trim().replace(" + " , "+").replace(" - ", "-");
                    String dice= diceString.split ("\\+|\\-")[0].trim();

                    if (diceString.contains("+")){
                        dam.bonusDamage = Integer.parseInt(diceString.split("\\+")[1]);
                    }
                    else {
                        if (diceString.contains("-")) {
                            dam.bonusDamage = -Integer.parseInt(diceString.split("\\-")[1]);
                        }

                    }

                    if (dice.contains("d")){
                        dam.numDice = Integer.parseInt(dice.split("d")[0].trim());
                        // A letter O typed after a 1 is read as zero, so "1O" parses as 10.
                        dam.diceSize = Integer.parseInt(dice.split("d")[1].replace("1O", "10"));
                    }

                    // The word after the closing parenthesis, "piercing" in the example, is the
                    // type. A clause with no parenthesis keeps numDice and diceSize at -1 and
                    // damageType null.
                    dam.damageType = s.split("\\) ")[1].split(" ")[0];
                }
            }
        }
    }


    public class DamageInformation implements Serializable {
        public int standardDamage = 0;

        public String damageType;
        public String damageText;

        public int numDice = -1;
        public int diceSize = -1;
        public int bonusDamage = 0;
    }

    /**
     * Returns false for text that is not a number and for null.
     */
    public static boolean isInteger(String input) {
        try {
            Integer.parseInt(input);

            return true;

        }

        catch(NumberFormatException e) {
            return false;
        }
        catch(NullPointerException e) {
            return false;
        }
    }
}
