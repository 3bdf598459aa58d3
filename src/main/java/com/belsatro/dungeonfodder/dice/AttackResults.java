/*
 * Handles one attack from dice creation to result text. createAttackRoll builds Roll objects and a
 * dice expression for an outside roller; the rolled faces come back as an int array in the same
 * order as listDiceAndRolls. parseAttackResults then picks the d20 face, totals the hit and runs
 * parseDamageResults. On a critical hit, getCriticalDiceRoll appends extra damage dice after the
 * first ones, and the longer result array is fed to parseDamageResults. Index alignment between
 * listDiceAndRolls and the result array is the invariant every step relies on.
 */
package com.belsatro.dungeonfodder.dice;

import com.belsatro.dungeonfodder.Utils;
import com.belsatro.dungeonfodder.data.holders.ActiveDetails;
import com.belsatro.dungeonfodder.data.holders.AttackInformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AttackResults {

    /**
     * Every die in roll order: the d20, the optional second d20, then damage dice by entry and
     * then any critical dice. setResults writes results[i] into element i.
     */
    public List<Roll> listDiceAndRolls = new ArrayList<>();
    /**
     * Damage dice only, including critical dice once they are added; parseDamageResults sums
     * exactly these.
     */
    public List<Roll> listDamageDice = new ArrayList<>();
    public List<Roll> listCriticalDice = new ArrayList<>();
    /**
     * Damage type to summed amount, rebuilt on each parseDamageResults call.
     */
    HashMap<String, Integer> hashMapDamageBreakdown = new HashMap<>();

    //results
    public List<String> listDamageResults = new ArrayList<>();
    /**
     * Parallel to the dice most recently created; getCriticalDiceRoll clears it so that it then
     * describes only the critical dice.
     */
    public List<String> listDiceColors = new ArrayList<>();
    public List<String> listLabelColors = new ArrayList<>();

    public Roll attackRoll;
    public Roll advantageRoll;
    /**
     * The d20 face kept after advantage or disadvantage, before any bonuses.
     */
    public int attackRollResult;
    public int hitTotal;
    public int totalDam;
    public String hitResult;

    private int advantageState;

    private ActiveDetails activeDetails;
    public AttackInformation attack;

    public AttackResults(ActiveDetails activeDetails, AttackInformation attack, int advantageState){
        this.activeDetails = activeDetails;
        this.attack = attack;
        this.advantageState = advantageState;
    }


    /**
     * Example: no advantage, with damage entries 2d6 and 1d8, gives "1d20+2d6+1d8" and dice d20,
     * d6, d6, d8. dieNum counts damage entries rather than dice, so all dice of one entry share a
     * color. Sizes 2 and 3 are written as d4 and d6, and any other size as d plus the size.
     */
    public String createAttackRoll(){
        String s = "";
        attackRoll = new Roll(20);
        listDiceAndRolls.add(attackRoll);
        listDiceColors.addAll(DiceColors.getD20DiceColor(advantageState));
        listLabelColors.addAll(DiceColors.getD20LabelColor(advantageState));

        s = "1d20";
        int diceSize = 0;
        int dieNum = 0;

        // Any state other than STATE_NONE adds a second d20 directly after the first, matching the
        // two colors from DiceColors.
        if (advantageState != AttackInformation.STATE_NONE){
            s += "+1d20";
            advantageRoll = new Roll(20);
            listDiceAndRolls.add(advantageRoll);
        }

        for (int i = 0; i < attack.listDamage.size(); i++) {
            AttackInformation.DamageInformation dam = attack.listDamage.get(i);
            diceSize = activeDetails.getDamageDiceSize(attack,dam,i);
            for (int j = 0; j < dam.numDice; j++) {
                Roll roll = new Roll (diceSize);
                roll.element = dam.damageType;

                listDiceAndRolls.add(roll);
                listDamageDice.add(roll);

                listDiceColors.add(DiceColors.getDamageDiceColor(dieNum));
                listLabelColors.add(DiceColors.getDamageLabelColor(dieNum));

            }

            if (diceSize == 2){
                //d4
                s += "+"+dam.numDice+"d4";
            }
            else if (diceSize == 3){
                //d6
                s += "+"+dam.numDice+"d6";
            }
            else{
                //d5 and >d6
                s += "+" + Integer.toString(dam.numDice)+"d"+Integer.toString(diceSize);
            }


            dieNum++;
        }
        return s;
    }

    /**
     * Uses the chosen face, so under disadvantage both d20s must show 20.
     */
    public boolean isCriticalHit(){
        return attackRollResult >= 20;
    }

    public boolean isCriticalMiss(){
        return attackRollResult <= 1;
    }

    /**
     * The returned expression starts with "+", e.g. "+2d6", and has no d20. The new dice are
     * appended, so the next result array must cover the original dice and then these.
     */
    public String getCriticalDiceRoll(){
        listDiceColors.clear();
        listLabelColors.clear();
        String s = "";
        int diceSize = 0;
        int dieNum = 0;

        for (int i = 0; i < attack.listDamage.size(); i++) {
            AttackInformation.DamageInformation dam = attack.listDamage.get(i);
            diceSize = activeDetails.getDamageDiceSize(attack, dam, i);

            for (int j = 0; j < dam.numDice; j++) {
                Roll roll = new Roll (diceSize);
                roll.element = dam.damageType;

                listDiceAndRolls.add(roll);

                listDamageDice.add(roll);
                listCriticalDice.add(roll);

                listDiceColors.add(DiceColors.getDamageDiceColor(dieNum));
                listLabelColors.add(DiceColors.getDamageLabelColor(dieNum));
            }

            if (diceSize == 2){
                //d4
                s += "+"+dam.numDice+"d4";
            }
            else if (diceSize == 3){
                //d6
                s += "+"+dam.numDice+"d6";
            }
            else{
                //d5 and >d6
                s += "+" + Integer.toString(dam.numDice)+"d"+Integer.toString(diceSize);
            }


            dieNum++;
        }

        for (AttackInformation.DamageInformation dam : attack.listDamage){

        }

        return s;
    }

    /**
     * Results beyond the number of dice raise an index exception that is printed before the loop
     * continues. With fewer results, later dice keep their previous values.
     */
    public void setResults(int[] results){
        for (int i = 0; i < results.length; i++) {
            try{
                listDiceAndRolls.get(i).rollResult = results[i];
            } catch (ArrayIndexOutOfBoundsException e){
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (IndexOutOfBoundsException e){
                e.printStackTrace();
            }

        }
    }

    /**
     * Requires createAttackRoll first. Example: advantage with faces 7 and 15 keeps 15; with hit 5
     * and a custom bonus of 1, hitTotal is 21. Ties keep attackRoll, and an unknown state leaves
     * attackRollResult unchanged.
     */
    public void parseAttackResults(int[] results){
        setResults(results);

        if (advantageState == AttackInformation.STATE_NONE){
            attackRollResult = attackRoll.rollResult;
        }
        else if (advantageState == AttackInformation.STATE_ADVANTAGE){
            if (advantageRoll.rollResult > attackRoll.rollResult){
                attackRollResult = advantageRoll.rollResult;
            }
            else{
                attackRollResult = attackRoll.rollResult;
            }
        }
        else if (advantageState == AttackInformation.STATE_DISADVANTAGE){
            if (advantageRoll.rollResult < attackRoll.rollResult){
                attackRollResult = advantageRoll.rollResult;
            }
            else{
                attackRollResult = attackRoll.rollResult;
            }
        }

        hitTotal = attackRollResult;
        hitTotal += attack.hit;
        int customHitBonus = 0;

        if (activeDetails.hashMapAttackExtraInformation.containsKey(attack.name)){
            customHitBonus = activeDetails.hashMapAttackExtraInformation.get(attack.name).attackBonus;
        }
        hitTotal += customHitBonus;

        hitResult = "Attack Roll "+"1d20" + " + " + attack.hit + " = (" + attackRollResult + ") + " + attack.hit;
        if (customHitBonus != 0){
            hitResult += " " + Utils.getSymbolAndAmount(customHitBonus);
        }

        parseDamageResults(results);
    }

    private void addToDamageBreakdown(String type, int num){
        if (!hashMapDamageBreakdown.containsKey(type)){
            hashMapDamageBreakdown.put(type, num);
        }
        else{
            int previous = hashMapDamageBreakdown.get(type);
            hashMapDamageBreakdown.put(type, previous + num);
        }
    }

    public void parseDamageResults(int[] results){
        // Rewrites the same faces again, so the call works both alone and after
        // parseAttackResults.
        setResults(results);

        int count = 0;
        totalDam = 0;

        hashMapDamageBreakdown.clear();

        listDamageResults.clear();

        int customDamageBonus = 0;

        if (activeDetails.hashMapAttackExtraInformation.containsKey(attack.name)){
            customDamageBonus = activeDetails.hashMapAttackExtraInformation.get(attack.name).damageBonus;
            if (customDamageBonus != 0){
                // The custom bonus is listed under the key "Custom: ".
                addToDamageBreakdown("Custom: ", customDamageBonus);
            }
        }

        totalDam += customDamageBonus;

        // With no damage entries, totalDam is 0 even when a custom bonus exists, and no text is
        // produced.
        if (attack.listDamage.isEmpty()){
            totalDam = 0;
        }
        else{
            String damString = "";
            for (int i = 0; i < attack.listDamage.size(); i++) {
                AttackInformation.DamageInformation dam = attack.listDamage.get(i);

                int dice = activeDetails.getDamageDiceSize(attack, dam, i);
                if (dice != dam.diceSize){
                    listDamageResults.add("Upgraded damage dice from d" + dam.diceSize + " to d" + dice);
                }

                int numDice = dam.numDice;
                // Only the shown dice count doubles here. The sum comes from listDamageDice, so
                // extra dice count only after getCriticalDiceRoll has added them.
                if (isCriticalHit()){
                    numDice = dam.numDice *2;
                }

                if (damString.length() > 0){
                    damString += " +";
                }
                damString += Integer.toString(numDice) + "d" + Integer.toString(dice);

                // Each entry's flat bonus goes to the total and to its damage type. For 1d8+3
                // piercing with a face of 6, totalDam is 9 and the breakdown shows Piercing: 9.
                if (dam.bonusDamage != 0){
                    totalDam += dam.bonusDamage;

                    addToDamageBreakdown(dam.damageType, dam.bonusDamage);

                    damString += " " + Utils.getSymbolAndAmount(dam.bonusDamage);
                }

                damString += " ("+dam.damageType+")";
            }


            String s2 = "Damage: " + damString + "= ";
            for (Roll r : listDamageDice){
                if (r.halfResult){
                    // Halved dice round up, so a face of 5 counts as 3.
                    int val = (int)Math.ceil(r.rollResult/2.0);
                    addToDamageBreakdown(r.element, val);
                    totalDam += val;
                    s2 += bracketNum(val);
                }
                else{
                    addToDamageBreakdown(r.element, r.rollResult);
                    totalDam += r.rollResult;
                    s2 += bracketNum(r.rollResult);
                }
                count++;
                if (count < listDamageDice.size()){
                    s2 += " + ";
                }
            }

            if (customDamageBonus != 0){
                s2 += " " + Utils.getSymbolAndAmount(customDamageBonus);
            }

            listDamageResults.add(s2);

            // HashMap key order is not defined, so the per-type lines may appear in any order.
            for (String s : hashMapDamageBreakdown.keySet()){
                int num = hashMapDamageBreakdown.get(s);
                listDamageResults.add(Utils.capitalise(s) + ": " + num) ;
            }
        }
    }

    private String bracketNum(int num){
        return "(" + Integer.toString(num) + ")";
    }



}
