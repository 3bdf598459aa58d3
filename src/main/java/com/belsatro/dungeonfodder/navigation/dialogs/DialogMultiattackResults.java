/*
 * Shows the rolled results of a summoned creature's multiattack, looked up by id in the current
 * encounter. For every entry in the creature's attack list it rolls that attack the number of
 * times `getMultiAttackAmount` reports. Each roll writes a step-by-step log into one layout and
 * adds a card with the hit and damage totals to another. `roll()` empties both layouts before
 * rebuilding them, so the reroll button replaces the results instead of adding to them. Advantage
 * and the custom bonuses come from the summon's `multiAttackExtraInformation` on every roll.
 */
package com.belsatro.dungeonfodder.navigation.dialogs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsatro.dungeonfodder.R;
import com.belsatro.dungeonfodder.Utils;
import com.belsatro.dungeonfodder.data.holders.ActiveDetails;
import com.belsatro.dungeonfodder.data.holders.AttackInformation;

import java.util.Random;

public class DialogMultiattackResults extends DialogTemplate {
    private static final String TAG = "Dialog Attack";

    /**
     * Bundle key under which the caller must supply the summon id that `onCreate` looks up.
     */
    public static final String ARGUMENT_SUMMON_ID = "argumentSummonID";

    private String id;
    /**
     * Looked up once in `onCreate`; the title, every roll and every bonus read go through this
     * object.
     */
    private ActiveDetails activeDetails;
    /**
     * Receives the text log lines from `addResult`; emptied at the start of each roll.
     */
    private LinearLayout layoutParentResults;



    @Override
    public View getRootView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.dialog_fragment_multiattack_results, parent, false);
    }

    @Override
    public void onCreate() {
        id = getArguments().getString(ARGUMENT_SUMMON_ID);

        //Get details of the attack
        activeDetails = mainActivity.encounter.hashMapSummons.get(id);

        // With no summon for this id the dialog closes and returns early, so nothing below runs
        // against a null.
        if(activeDetails == null){
            //Something bad happened close dialog
            dismiss();
            return;
        }

        // Must be found before `roll()`, because `addResult` writes into this layout.
        layoutParentResults = rootView.findViewById(R.id.layout_parent_results);

        setTitle();
        roll();

        Button buttonReroll = rootView.findViewById(R.id.button_reroll);
        buttonReroll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // `roll` empties both result layouts first, so a reroll replaces the previous
                // output.
                roll();
            }
        });

        Button buttonFinished = rootView.findViewById(R.id.button_finished);
        buttonFinished.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });



    }


    /**
     * Inflated with no parent, so the root's layout_ attributes are ignored and the view takes the
     * parent's default layout params.
     */
    private void addResult(String result){
        TextView text = (TextView)mainActivity.getLayoutInflater().inflate(R.layout.textview_slim, null);
        text.setText(result);
        layoutParentResults.addView(text);

    }

    private void roll(){
        //Clear results
        layoutParentResults.removeAllViews();

        // Holds one card per individual attack; emptied alongside the log so cards never pile up
        // across rerolls.
        LinearLayout layoutParent =rootView.findViewById(R.id.layout_parent);
        layoutParent.removeAllViews();

        //Advantage (1) and disadvantage (2) keep the highest or lowest roll
        if(activeDetails.multiAttackExtraInformation.advantageState == 1){
            addResult("Advantage");
        }else if(activeDetails.multiAttackExtraInformation.advantageState == 2){
            addResult("Disadvantage");
        }

        if(activeDetails.multiAttackExtraInformation.attackBonus != 0){
            addResult("Custom Attack Bonus for all attacks "+Utils.getSymbolAndAmount(activeDetails.multiAttackExtraInformation.attackBonus));
        }
        if(activeDetails.multiAttackExtraInformation.damageBonus != 0){
            addResult("Custom Damage Bonus for all attacks "+Utils.getSymbolAndAmount(activeDetails.multiAttackExtraInformation.damageBonus));
        }

        // One params object is shared by every card and gives each a 10dp bottom margin.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0,0,0, Utils.getPxFromDP(mainActivity, 10));

        // Numbering runs across all attack types, e.g. two claws then one bite log as Attack 1,
        // Attack 2, Attack 3.
        int index = 1;
        for(AttackInformation information : activeDetails.creatureInformation.listAttacks){

            // An attack whose multiattack amount is zero or less gets no card and no log lines.
            for (int attackCount=0;attackCount<activeDetails.getMultiAttackAmount(information);attackCount++){
                addResult("Attack " + (index)+ ": "+information.name);

                LinearLayout layoutAttack = (LinearLayout)mainActivity.getLayoutInflater().inflate(R.layout.layout_multi_attack_results, null);
                layoutAttack.setLayoutParams(params);
                layoutParent.addView(layoutAttack);

                //attack name
                TextView attackName = layoutAttack.findViewById(R.id.textview_attack_name);
                attackName.setText(information.name);

                //Get attack info first
                AttackRollResult attackRollResult = parseAttackRoll(information);
                //get damage
                int damageTotal = parseDamageRolls(information, attackRollResult);

                //Set to layout
                TextView hit = layoutAttack.findViewById(R.id.textview_hit_total);
                hit.setText(Integer.toString(attackRollResult.total));
                // Colour follows the natural die, not the total: a natural 20 is green and a
                // natural 1 is red whatever the bonus.
                if(attackRollResult.roll == 20){
                    hit.setTextColor(getResources().getColor(R.color.green));
                }else if(attackRollResult.roll == 1){
                    hit.setTextColor(getResources().getColor(R.color.red));
                }else{
                    hit.setTextColor(getResources().getColor(R.color.white));
                }

                TextView damage = layoutAttack.findViewById(R.id.textview_damage_total);
                damage.setText(Integer.toString(damageTotal));

                index++;

                // A blank log line separates one attack's output from the next.
                addResult("");
            }
        }
    }

    /**
     * Rolls a d20, plus a second d20 under advantage (keep the higher) or disadvantage (keep the
     * lower), and adds the bonus. Example: custom bonus 2 plus hit 5 gives 7; with advantage,
     * rolls 4 and 15 keep 15, so total is 22.
     */
    private AttackRollResult parseAttackRoll(AttackInformation information){
        AttackRollResult result = new AttackRollResult();

        Random rand = new Random();

        // The custom bonus applies to every attack and is added to this attack's own hit value.
        int attackBonus = activeDetails.multiAttackExtraInformation.attackBonus + information.hit;

        // `nextInt(20)` gives 0–19, so adding 1 gives 1–20.
        int attackRoll = rand.nextInt(20) +1;
        addResult(getBullet()+"Attack Roll 1d20"+Utils.getSymbolAndAmount(attackBonus)+" = ["+attackRoll+"]"+Utils.getSymbolAndAmount(attackBonus));

        if(activeDetails.multiAttackExtraInformation.advantageState == 1){
            int advantageRoll = rand.nextInt(20) +1;
            addResult(getBullet()+"Advantage Attack Roll 1d20"+Utils.getSymbolAndAmount(attackBonus)+" = ["+advantageRoll+"]"+Utils.getSymbolAndAmount(attackBonus));

            // On a tie the first roll is kept, which gives the same value either way.
            if(advantageRoll >attackRoll){
                result.total = attackBonus+advantageRoll;
                result.roll = advantageRoll;
            }else{
                result.total = attackBonus+attackRoll;
                result.roll = attackRoll;
            }

        }else if(activeDetails.multiAttackExtraInformation.advantageState == 2){
            int advantageRoll = rand.nextInt(20) +1;
            addResult(getBullet()+" - Disadvantage Attack Roll 1d20"+Utils.getSymbolAndAmount(attackBonus)+" = ["+advantageRoll+"]"+Utils.getSymbolAndAmount(attackBonus));

            if(advantageRoll < attackRoll){
                result.total = attackBonus+advantageRoll;
                result.roll = advantageRoll;
            }else{
                result.total = attackBonus+attackRoll;
                result.roll = attackRoll;
            }

        }else{
            result.total = attackRoll+attackBonus;
            result.roll = attackRoll;
        }

        // The critical check uses the kept roll, so under disadvantage a 20 only counts when both
        // dice show 20.
        if(result.roll == 20){
            addResult(getBullet()+"Critical Hit!");
        }

        return result;
    }

    /**
     * Returns full damage
     * @param information
     * @param attackRollResult -will be a critical hit?
     */
    private int parseDamageRolls(AttackInformation information, AttackRollResult attackRollResult){
        // Adds up every damage entry of one attack. The custom damage bonus is added once per
        // attack, so an empty damage list returns just that bonus.
        Random rand = new Random();

        int damageTotal = activeDetails.multiAttackExtraInformation.damageBonus;

        for(int i=0;i<information.listDamage.size();i++){
            AttackInformation.DamageInformation damageInformation = information.listDamage.get(i);

            //Get Dice roll upgrade
            int diceSize = activeDetails.getDamageDiceSize(information, damageInformation, i);

            if(diceSize != damageInformation.diceSize){
                //Show upgrade roll
                addResult(getBullet()+"Upgraded damage dice from d"+damageInformation.diceSize+" to d"+diceSize);
            }

            int diceNumber = damageInformation.numDice;

            // Only the dice count doubles on a critical; the flat bonus stays, e.g. 2d6 plus 3
            // becomes 4d6 plus 3.
            if(attackRollResult.roll == 20){
                //Critical hit doubles amount of dice
                diceNumber *=2;
            }

            //set up output string
            String damageString = damageInformation.damageType+" damage "+diceNumber+"d"+diceSize;

            if(damageInformation.bonusDamage != 0){
                damageString = damageString+Utils.getSymbolAndAmount(damageInformation.bonusDamage);
            }

            // The subtotal starts at the flat bonus and adds each die, e.g. 1d8 plus 2 rolling 5
            // gives 7.
            int damageResult = 0 +damageInformation.bonusDamage;

            damageString = damageString+" = ";

            for(int i1=0;i1<diceNumber;i1++){
                // `nextInt` throws `IllegalArgumentException` unless `diceSize` is positive, so
                // every dice size must be at least 1.
                int diceRoll = rand.nextInt(diceSize) +1;
                damageResult += diceRoll;
                damageString = damageString +" ["+diceRoll+"]";
            }

            if(damageInformation.bonusDamage != 0){
                damageString = damageString+Utils.getSymbolAndAmount(damageInformation.bonusDamage);
            }

            //Total damage row
            addResult(getBullet()+damageResult+" "+damageString);

            damageTotal+=damageResult;

        }
        return damageTotal;
    }

    /**
     * `total` is the kept roll plus the attack bonus; `roll` is the kept natural die, used for
     * critical checks and colouring.
     */
    private class AttackRollResult{
        public int total;
        public int roll;
    }

    /**
     * Sets the title of the dialog
     */
    private void setTitle() {
        TextView title = rootView.findViewById(R.id.textview_title);

        title.setText("Multiattack "+activeDetails.getDisplayName());
    }

    /**
     * Prefix for sub-lines in the log, set apart by spaces.
     */
    private String getBullet(){
        return " \u2022 ";
    }
}
