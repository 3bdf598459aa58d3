/*
 * Holds one pending roll in either of two forms: an attack, set by the first constructor, or a
 * named d20 check with ability bonus, extra bonus, advantage state and roller return, set by the
 * second. isAttackRoll needs all three attack fields non-null. hasD20Roll checks only label, so an
 * attack-form object reports false.
 */
package com.belsatro.dungeonfodder.dice;

import com.belsatro.dungeonfodder.data.holders.ActiveDetails;
import com.belsatro.dungeonfodder.data.holders.AttackExtraInformation;
import com.belsatro.dungeonfodder.data.holders.AttackInformation;

public class CurrentRoll {


    public CurrentRoll(ActiveDetails activeDetails, AttackInformation attack, AttackExtraInformation aei){
        this.activeDetails = activeDetails;
        this.attack = attack;
        this.attackExtraInformation = aei;
    }

    public CurrentRoll(String name, int abilityBonus, int miscBonus, int advantage, DiceRoller.RollReturn r){
        this.label = name;
        this.bonus = abilityBonus;
        this.customBonus = miscBonus;
        this.advantageState = advantage;
        this.rollReturn = r;
    }

    public ActiveDetails activeDetails;
    public AttackInformation attack;
    public AttackExtraInformation attackExtraInformation;


    public String label;
    public int bonus;
    public int customBonus;
    public int advantageState;
    public DiceRoller.RollReturn rollReturn;

    public boolean isAttackRoll(){
        return activeDetails != null && attack != null && attackExtraInformation != null;
    }

    public boolean hasD20Roll(){
        return label != null;
    }


}
