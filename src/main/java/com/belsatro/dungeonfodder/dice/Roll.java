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
        // The dice page has no d2 or d3 (the roll command asks for a d4 or d6), so these roll
        // twice the size and count half
        halfResult = diceSize == 2 || diceSize == 3;
        this.diceSize = halfResult ? diceSize * 2 : diceSize;
    }
}
