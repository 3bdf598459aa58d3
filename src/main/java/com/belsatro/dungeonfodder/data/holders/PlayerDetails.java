/*
 * Player-side encounter entry with no stat block. Every getter that would read creatureInformation
 * is overridden to return a constant or a player field, so the null link is never dereferenced.
 */
package com.belsatro.dungeonfodder.data.holders;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class PlayerDetails extends ActiveDetails {

    @Expose
    public int playerAC = 10;
    @Expose
    public String playerName = "Unnamed Player";
    @Expose
    public int playerLevel = 1;

    public PlayerDetails(String id){
        // Passes null as the creature name and stat block, and 0 as multipleRef.
        super(id,null,null, 0 );
    }

    @Override
    public int getCurrentHP(){
        // Because getActiveMaxHP returns 0, this gives minus damageTaken, e.g. -4 after 4 damage.
        return getActiveMaxHP() - damageTaken;
    }

    @Override
    public String getDisplayName(){
        return playerName;
    }

    @Override
    public String getACString(){
        return Integer.toString(playerAC);
    }

    @Override
    public String getSpeedString(){
        return "";
    }

    @Override
    public int getActiveMaxHP(){
        return 0;
    }

    @Override
    public List<AttackInformation> getListAttacks(){
        return new ArrayList<AttackInformation>();
    }

    @Override
    public String getMultiAttack(){
        return null;
    }

    @Override
    public int getInitiativeBonus(){
        return 0;
    }

    @Override
    public int getMultiAttackAmount(AttackInformation attack){
        return 0;
    }

    @Override
    public String getSensesString(){
        return "";
    }

    @Override
    public String getAttackDamage(AttackInformation attack, AttackInformation.DamageInformation dam, int damIndex){
        return "";
    }

    @Override
    public int getDamageDiceSize(AttackInformation attack, AttackInformation.DamageInformation dam, int damIndex){
        // Returns the base size, ignoring any upgrades.
        return dam.diceSize;
    }
}
