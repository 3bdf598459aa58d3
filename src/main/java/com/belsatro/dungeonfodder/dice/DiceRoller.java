package com.belsatro.dungeonfodder.dice;

import com.belsatro.dungeonfodder.MainActivity;
import com.belsatro.dungeonfodder.Utils;
import com.belsatro.dungeonfodder.data.holders.ActiveDetails;
import com.belsatro.dungeonfodder.data.holders.AttackExtraInformation;
import com.belsatro.dungeonfodder.data.holders.AttackInformation;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A class that wraps the Controller and UI for making a dice roll. 
 * Deals with back end calculation to work out the dice to be rolls, and what happens to the roll when it's complete
 * 
 * In practise there are 2 ways a roll can work, 
 * 1. via an attack roll which calculates the damage from a roll 
 * 2. via a simple d20 roll. Generally a skill/saving throw.
 * 
 * The input from the dice is passed to an ATTACK UI and D20 UI. These are 2 sides to what is essentially the same code.
 * Done this way to break up ATTACK and D20 code.
 * 
 * When attack roll this does some validation, reports any messages, works out the coded and colors for each number for dice to be rolled
 * and sends this through to the UI.
 * 
 * Once the user says to roll the roll is processed and this class deals with what to do with the roll and the UI shows the results.  
 *
 */
public class DiceRoller 
{
    /**
     * Supplies the noDice flag, which switches between on-screen dice and Random, and
     * runOnUiThread for results arriving from the web page bridge.
     */
    private MainActivity mainActivity;
	
	private DiceUI diceUI;
	
	//Classes to handle the complicated stuff with calculating results of attacks and managing the dice rolls returned. To refine to just contain information could be
	//done to refactor into just 1 or to cut out
	private AttackResults attackResults;
	
	//Holds the results of the current roll. This is in place of creating constructor interfaces on all the data objects held around
	private CurrentRoll currentRoll;
	
	
	/**
	 * DiceUI must exist before showHideRollTray, which delegates to it. With noDice the dice tray
	 * is hidden and every roll uses Random instead.
	 */
	public DiceRoller(MainActivity mainActivity)
	{
	    this.mainActivity = mainActivity;
	    
	    diceUI = new DiceUI(mainActivity);
	    
	    if (mainActivity.dataControl.typeFlags.noDice)
	    {
	        showHideRollTray(false);
	    }
	}//END constructor
	

	
	public void showHideRollTray(boolean show)
	{
	    diceUI.showHideDiceTray(show); 
	}//END showHideRollTray
	
	
	//============On demand rolls==============
	/**
	 * Creates a new roll that is not part of the attack roll. This is built to be passed to a class implementing RollReturn which returns the 
	 * 	result of an entire roll as a single roll. 
	 * @param label
	 * @param bonus
	 * @param customBonus
	 * @param advantageState
	 * @param rollReturn
	 */
	public void rollD20(String label, final int bonus, final int customBonus, final int advantageState, RollReturn rollReturn)
	{
	    // Stored before rolling so reroll() can replay these arguments and parseD20Results can
	    // report to rollReturn.
	    currentRoll = new CurrentRoll(label, bonus, customBonus, advantageState, rollReturn);
	    diceUI.initialiseD20Roll(label, bonus, customBonus, advantageState);

        if (mainActivity.dataControl.typeFlags.noDice)
        {
            //Roll dice randomly
            Random rand = new Random();
            // nextInt(20) gives 0 to 19, so adding 1 yields a face from 1 to 20.
            int d20 = rand.nextInt( 20 ) + 1;
            
            int[] d20Rolls;
            // advantageState 0 means a single die. Any other value rolls two, and parseD20Results
            // keeps the higher for 1 and the lower for 2.
            if (advantageState == 0)
            {
                d20Rolls = new int[]{d20}; 
            }
            else
            {
                int d20Second = rand.nextInt( 20 ) + 1;
                
                d20Rolls = new int[]{d20, d20Second}; 
            }
            
            // The two bonuses are summed once here. With bonus 3 and customBonus 2, a roll of 14
            // totals 19.
            parseD20Results(d20Rolls, bonus + customBonus, advantageState);
        }
        else
        {
            //======Registered callback for results of roll======
            RollCallback rc = new RollCallback()
            {
                @Override
                public void rollResults(final int[] allRolls)
                {
                    // The callback is invoked from the web page bridge, which does not run on the
                    // UI thread, so parsing and view updates are posted back to it.
                    mainActivity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            //Parse the results once a rolls complete 
                            parseD20Results(allRolls, bonus + customBonus, advantageState);
                        }
                    });
                }
            };
            
            //======Only 1 die is rolled unless advantage/disadvantage applies
            String rollCommand = "1d20";
            
            if (advantageState != 0)
            {
                //Advantage/disadvantage rolls 2 separately colored d20s
                rollCommand += "+1d20";
            }
        
            //======Create the die roll======
            diceUI.createRoll(rc, rollCommand, DiceColors.getD20DiceColor( advantageState), DiceColors.getD20LabelColor(advantageState));
        }
        
	}//END rollD20
	
    /**
     * Deals with re-running any previous dice calls. The previous it will run is determined by what is stored locally by the last roll initiated.
     * A roll can either be an AttackRoll or a Roll
     */
    public void reroll()
    {
        // currentRoll is null until something has been rolled, so the button does nothing then.
        if (currentRoll != null)
        {
            //Disable reroll button
            diceUI.setRerollButtonEnabled( false);
            
            //Clear dice
            diceUI.clear();
            
            // Attack is checked first. An attack replays in full, including its to-hit d20.
            if (currentRoll.isAttackRoll())
            {
                rollAttackDice(currentRoll.activeDetails, currentRoll.attack, currentRoll.attackExtraInformation);
            }
            else if (currentRoll.hasD20Roll())
            {
                rollD20(currentRoll.label, currentRoll.bonus, currentRoll.customBonus, currentRoll.advantageState, currentRoll.rollReturn);
            }
        }
    }
    
	/**
	 * This itself handles the nuts and volts of rolling attacks. It makes sure everything is prepped, and then it rolls the d20, all then rolls relating to damage and bonuses.
	 * The UI then does the rolling for all the dice together.
	 * 
	 * The actual UI for the dice rolling is handled seperatley by DiceUI
	 * 
     * @param activeDetails
     * @param attack
     * @param extraInformation
	 */
	public void rollAttackDice(ActiveDetails activeDetails, final AttackInformation attack, final AttackExtraInformation extraInformation)
	{
        //Reset the current roll
        currentRoll = new CurrentRoll(activeDetails, attack, extraInformation);
	    
        final int advantageState = extraInformation.advantageState; 
        
		//Set labels of list etc
        diceUI.initialiseAttack(attack, advantageState);
		
        //Add some custom messages
        if (extraInformation.attackBonus != 0)
        {
            // Messages are added after initialiseAttack because that call clears the results list.
            diceUI.addMessage("Custom Attack Bonus " + Utils.getSymbolAndAmount(extraInformation.attackBonus) );
        }
        if (extraInformation.damageBonus != 0)
        {
            diceUI.addMessage("Custom Damage Bonus " + Utils.getSymbolAndAmount(extraInformation.damageBonus) );
        }
        
        
        //=====CREATE DICE & ROLL+
        attackResults = new AttackResults(activeDetails, attack, advantageState);
        
        //Create roll of dice
    
        if (mainActivity.dataControl.typeFlags.noDice)
        {
            //Roll dice randomly
            Random rand = new Random();
            
            //Creating the roll will work out the colored labels, so that actually need to be done
            attackResults.createAttackRoll();
            
            // createAttackRoll above fills listDiceAndRolls, which sizes this array. There is one
            // value per entry, kept in the same order.
            int[] allRolls = new int[attackResults.listDiceAndRolls.size()];
            
            for (int index = 0; index < attackResults.listDiceAndRolls.size(); index++)
            {
                // Gives 1 to diceSize. Random.nextInt throws IllegalArgumentException if diceSize
                // is zero or negative.
                allRolls[index] = rand.nextInt( attackResults.listDiceAndRolls.get(index).diceSize) + 1;
            }
            
            
            // Called directly on this thread since no web page callback is involved.
            parseAttackResults(attack, allRolls);
            
        }
        else
        {
            //======Registered callback for results of roll======
            RollCallback rc = new RollCallback()
            {
                @Override
                public void rollResults(final int[] allRolls)
                {
                    mainActivity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            //Parse the results once a rolls complete 
                            parseAttackResults(attack, allRolls);
                        }
                    });
                }
            };
            
            //Create roll of dice
            String rollCommand = attackResults.createAttackRoll();
            
            diceUI.createRoll(rc, rollCommand, attackResults.listDiceColors, attackResults.listLabelColors);
        }
	}//END rollAttackDice
	
	private void parseD20Results(int[] rolls, int bonus, final int advantageState)
	{
	    //======Work out the details of the roll in the case of an d20======
        int d20;
        // An empty result falls back to a random d20 so a total is still shown.
        if (rolls.length < 1)
        {
            Random rand = new Random();
            d20 = rand.nextInt( 20 ) + 1;
        }
        else
        {
            d20 = rolls[0];
            
            try
            {
                // && short-circuits, so rolls[1] is read only for advantage (1) or disadvantage
                // (2). If the second value is missing, the index exception is caught and the first
                // die stands. With rolls {8, 15}, advantage keeps 15 and disadvantage keeps 8.
                if (advantageState == 1 && rolls[1] > d20)
                {
                    d20 = rolls[1];
                }
                else if (advantageState == 2 && rolls[1] < d20)
                {
                    d20 = rolls[1];
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }//END d20 if
        
        //Work out results of roll
        int total = d20 + bonus;

        //Output text of roll
        String split = "Roll 1d20 + " + Integer.toString( bonus) + " = " + bracketNum(d20) + " + " + Integer.toString( bonus);
        
        // bonus here already includes customBonus. A d20 of 14 with bonus 5 shows "Roll 1d20 + 5 =
        // (14) + 5" and a total of 19. The display is updated before rollReturn is told.
        diceUI.updateD20Roll(total, split);
        
        //Enable reroll button
        diceUI.setRerollButtonEnabled( true);
        
        //Report the result to the caller if it's implemented
        if (currentRoll != null && currentRoll.rollReturn != null)
        {
            // rollReturn may be null for rolls that only display their result.
            currentRoll.rollReturn.onRollResult( total);
        }
	}//END parseD20Results
	
	private String bracketNum(int num)
	{
	    return "(" + Integer.toString( num) + ")";
	}//END bracketNum
	
	
    /**
     * Parses all the outcomes of a roll of all dice involved in an attack, even if modified to be minus
     * 
     * @param attack
     * @param allRolls
     */
    private void parseAttackResults(AttackInformation attack, int[] allRolls)
    {
        // The first parse sets hitResult and decides whether the hit is critical. Its damage list
        // is not shown when critical dice follow.
        attackResults.parseAttackResults(allRolls);
        diceUI.addMessage(attackResults.hitResult);
        
        //======Roll critical dice if more required======
        if (attackResults.isCriticalHit())
        {
            // On a critical hit the totals are shown, and the reroll button re-enabled, only after
            // the critical dice are parsed.
            if (mainActivity.dataControl.typeFlags.noDice)
            {
                //Create Critical Dice
                attackResults.getCriticalDiceRoll();
                
                //Get all the rolls together
                List<Integer> rolls = new ArrayList<Integer>();
                // Original rolls come first and critical dice are appended after them, so the
                // combined array keeps the first parse's positions.
                for (int i : allRolls)
                {
                    rolls.add(i);
                }//END for loop
                
                //Simulate rolling dice
                Random rand = new Random();
                // getCriticalDiceRoll() above is called for its effect of filling
                // listCriticalDice. Its returned command is not needed without on-screen dice.
                for(Roll thisRoll: attackResults.listCriticalDice)
                {
                    int newRoll = rand.nextInt( thisRoll.diceSize) + 1;
                    
                    rolls.add(newRoll);
                }//END for loop
                
                //Convert everything into normal intArray
                int[] fullRolls = new int[rolls.size()];
                for (int i = 0; i < fullRolls.length; i++)
                {
                    fullRolls[i] = rolls.get(i);
                }//END for loop
                
                //=====PARSE RESULTS======
                attackResults.parseAttackResults(fullRolls);
                
                diceUI.updateHitAndDamage( attackResults.hitTotal, attackResults.totalDam,  attackResults.listDamageResults);
                diceUI.setRerollButtonEnabled( true);
            }//END noDice if
            else
            {
                //======Registered callback for results of the crit dice roll======
                RollCallback rc = new RollCallback()
                {
                    @Override
                    public void rollResults(final int[] allRolls)
                    {
                        mainActivity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                //=====PARSE RESULTS======
                                attackResults.parseAttackResults(allRolls);
                                
                                diceUI.updateHitAndDamage( attackResults.hitTotal, attackResults.totalDam,  attackResults.listDamageResults);
                                diceUI.setRerollButtonEnabled( true);
                            }
                        });
                    }
                };
                // Java evaluates arguments left to right, so getCriticalDiceRoll() runs before
                // listDiceColors and listLabelColors are read.
                diceUI.createRoll(rc, attackResults.getCriticalDiceRoll(), attackResults.listDiceColors, attackResults.listLabelColors);
            }//END noDice else
            
            //Adjust UI for critical hit
            diceUI.criticalHit();
        }
        else
        {
            // A critical miss only recolors the totals; no extra dice are rolled.
            if (attackResults.isCriticalMiss())
            {
                //Adjust UI for critical miss
                diceUI.criticalMiss();
            }
            
            //Report outcome of roll
            diceUI.updateHitAndDamage( attackResults.hitTotal, attackResults.totalDam,  attackResults.listDamageResults);
            
            //Enable reroll button
            diceUI.setRerollButtonEnabled( true);
        }
    }//END parseAttackResults
	
	/**
	 * Receives the final d20 total: the die kept after advantage or disadvantage, plus bonus and
	 * custom bonus.
	 */
	public interface RollReturn
	{
	    /**
	     * Called back on a single roll's completion
	     * @param result The result of the roll and any modifiers (Advantage etc added)
	     */
	    public void onRollResult(int result);
	}//END RollReturn
	
}//end  Class
