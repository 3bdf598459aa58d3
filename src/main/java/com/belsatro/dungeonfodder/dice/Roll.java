package com.belsatro.dungeonfodder.dice;

/**
 * One die of a roll. rollResult is filled in afterwards, from Random or from the dice page.
 */
public class Roll {

    public int diceSize;
    public int rollResult;
    // Damage type of the die, null for a d20
    public String element;
    // A halved die counts half its result, rounded up
    public boolean halfResult = false;

    public Roll(int diceSize){
        this.diceSize = diceSize;
    }
}
