/*
 * Dialog that offers d20 buttons for either a summon's six saving throws or every known skill,
 * together with a bonus wheel and advantage/disadvantage toggles. The roll type from the arguments
 * picks the title and which buttons `setButtons` builds. The wheel, toggles and reset button write
 * the shared fields `extraBonus` and `advantageState`, and each d20 button reads them only when
 * tapped, so settings changed after the buttons are built still apply. Tapping a button dismisses
 * the dialog and passes the label, base bonus, extra bonus and advantage state to
 * `mainActivity.diceRoller.rollD20`.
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
import com.belsatro.dungeonfodder.data.DataControl;
import com.belsatro.dungeonfodder.data.SkillNames;
import com.belsatro.dungeonfodder.data.holders.ActiveDetails;
import com.belsatro.dungeonfodder.data.holders.D20Roll;
import com.belsatro.dungeonfodder.navigation.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

public class DialogOtherRolls extends DialogTemplate {
    /**
     * Integer argument; a missing value reads as 0 and means saves. Any value other than the two
     * constants keeps the "Saving Throws" title and builds no buttons.
     */
    public static final String ARGUMENT_ROLL_TYPE = "argumentRollType";
    public static final int ROLL_TYPE_SAVES = 0;
    public static final int ROLL_TYPE_SKILLS = 1;

    public static final String ARGUMENT_SUMMON_ID = "argumentSummonID";

    /**
     * The wheel has 100 entries from -50 to 49, so index 50 shows 0.
     */
    private final static int CENTREPOINT = 50;

    private int rollType;

    private String id;
    private ActiveDetails activeDetails;

    /**
     * 0 means neither, 1 advantage, 2 disadvantage; it is passed unchanged to `rollD20`.
     */
    private int advantageState = 0;
    /**
     * The wheel index minus `CENTREPOINT`; read at tap time by each d20 button.
     */
    private int extraBonus;

    private Button buttonAdvantage;
    private Button buttonDisadvantage;

    private String title = "Saving Throws";


    @Override
    public View getRootView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.dialog_other_rolls, parent, false);
    }

    @Override
    public void onCreate() {
        //Check for roll type
        rollType = getArguments().getInt(ARGUMENT_ROLL_TYPE);
        id = getArguments().getString(ARGUMENT_SUMMON_ID);

        // Only the skills type changes the title; every other value keeps the field's default.
        if(rollType == ROLL_TYPE_SKILLS){
            title = "Skills";
        }

        activeDetails = mainActivity.encounter.hashMapSummons.get(id);

        // Closes before the title or buttons touch a null summon.
        if(activeDetails == null){
            //Something bad happened close dialog
            dismiss();
            return;
        }

        setTitle();

        WheelView attackBonus = rootView.findViewById(R.id.wheelview_attack_bonus);

        //Set 100 items centred on 0
        List<String> items = new ArrayList<>();
        //Populate list of numbers
        for(int i=CENTREPOINT*-1;i<CENTREPOINT;i++){
            items.add(Integer.toString(i));
        }
        attackBonus.setItems(items);
        // Starting on index 50 matches `extraBonus`'s default of 0.
        attackBonus.selectIndex(CENTREPOINT);
        setWheelViewColor(attackBonus, CENTREPOINT);

        attackBonus.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onWheelItemSelected(WheelView view, int position) {
                // The bonus changes only when the wheel settles on an item; scrolling past items
                // changes only the colour.
                extraBonus = position - CENTREPOINT;
                setTitle();
            }

            @Override
            public void onWheelItemChanged(WheelView view, int position) {
                setWheelViewColor(view, position);
            }
        });

        buttonAdvantage = rootView.findViewById(R.id.button_advantage);
        buttonDisadvantage = rootView.findViewById(R.id.button_disadvantage);

        //Set default colours (1 = advantage, 2 = disadvantage)
        if(advantageState == 2){
            buttonDisadvantage.setBackground(getResources().getDrawable(R.drawable.toggle_on));
        }else if(advantageState == 1){
            buttonAdvantage.setBackground(getResources().getDrawable(R.drawable.toggle_on));
        }

        buttonAdvantage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the active toggle clears it to 0; otherwise it turns on and switches the
                // other off, so at most one is ever on.
                if(advantageState != 1){
                    buttonAdvantage.setBackground(getResources().getDrawable(R.drawable.toggle_on));
                    buttonDisadvantage.setBackground(getResources().getDrawable(R.drawable.toggle_off));
                    advantageState = 1;
                }else{
                    buttonAdvantage.setBackground(getResources().getDrawable(R.drawable.toggle_off));
                    buttonDisadvantage.setBackground(getResources().getDrawable(R.drawable.toggle_off));
                    advantageState = 0;
                }
            }
        });
        buttonDisadvantage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirror of the advantage toggle with state 2.
                if(advantageState != 2){
                    buttonAdvantage.setBackground(getResources().getDrawable(R.drawable.toggle_off));
                    buttonDisadvantage.setBackground(getResources().getDrawable(R.drawable.toggle_on));
                    advantageState = 2;
                }else{
                    buttonAdvantage.setBackground(getResources().getDrawable(R.drawable.toggle_off));
                    buttonDisadvantage.setBackground(getResources().getDrawable(R.drawable.toggle_off));
                    advantageState = 0;
                }
            }
        });


        Button buttonReset = rootView.findViewById(R.id.button_reset);
        buttonReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // `extraBonus` is zeroed directly, so it is already 0 even while the wheel is
                // still animating back to centre.
                attackBonus.smoothSelectIndex(CENTREPOINT);
                extraBonus = 0;
                setTitle();

                //Set default colours
                buttonAdvantage.setBackground(getResources().getDrawable(R.drawable.toggle_off));
                buttonDisadvantage.setBackground(getResources().getDrawable(R.drawable.toggle_off));
                advantageState = 0;
            }
        });

        // Buttons are built after the controls because their handlers only read the shared fields
        // when tapped.
        setButtons();

        //Cancel button
        Button buttonCancel = rootView.findViewById(R.id.button_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });


    }

    /**
     * Lays buttons out two to a row: a new row starts whenever `count` is 0, and the second button
     * in a row gets a left margin.
     */
    private void setButtons(){

        LinearLayout layoutParent = rootView.findViewById(R.id.layout_parent);

        if(rollType == ROLL_TYPE_SAVES){
            LinearLayout layoutColumn = null;
            int count = 0;

            // Six abilities, so `ARRAY_ABILITIES` and `saves` each need at least six entries.
            for(int i=0;i<6;i++){

                if (count == 0){
                    layoutColumn = (LinearLayout)mainActivity.getLayoutInflater().inflate(R.layout.layout_column, null);
                    layoutParent.addView(layoutColumn);
                }

                LinearLayout buttonD20 = (LinearLayout) mainActivity.getLayoutInflater().inflate(R.layout.button_d20, null);
                TextView text = buttonD20.findViewById(R.id.text_view);
                text.setText(DataControl.ARRAY_ABILITIES[i]+" "+Utils.getSymbolAndAmount(activeDetails.creatureInformation.saves[i]));

                // Copied into an effectively final local so the click listener can capture this
                // index.
                final int ability = i;

                buttonD20.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The save bonus is read from the creature when tapped; the wheel bonus
                        // and advantage state are passed as they are at that moment.
                        dismiss();
                        //Roll d20
                        int bonus = activeDetails.creatureInformation.saves[ability];

                        mainActivity.diceRoller.rollD20(DataControl.ARRAY_ABILITIES[ability]+" Saving Throw "+ Utils.getSymbolAndAmount(bonus), bonus, extraBonus, advantageState, null);
                    }
                });

                //Set to split row
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,1);
                //margin
                int margin = Utils.getPxFromDP(mainActivity,5);
                // Width 0 with weight 1 splits each row evenly between its buttons; only the
                // second button gets a left gap.
                if(count == 1){
                    params.setMargins(margin,margin,0,0);
                }else{
                    params.setMargins(0,margin,0,0);
                }
                buttonD20.setLayoutParams(params);

                layoutColumn.addView(buttonD20);

                // `count` cycles 0, 1, so six saves make three rows, and an odd number of skills
                // leaves one button alone in the last row.
                count++;
                if(count>1){
                    count=0;
                }

            }

        }else if(rollType == ROLL_TYPE_SKILLS){

            LinearLayout layoutColumn = null;
            int count = 0;

            for(final SkillNames.SkillInformation skillInformation : dataControl.skillNames.listSkills){

                //Check if a proficiency exists in creature stats
                int bonus = -999; //marker for no proficiency found

                // Names are compared ignoring case; if several entries match, the last one wins.
                for(D20Roll proficiencySkill : activeDetails.creatureInformation.listSkills) {
                    if (proficiencySkill.rollName.toLowerCase().equals(skillInformation.skillName.toLowerCase())) {
                        //Match
                        bonus = proficiencySkill.bonus;
                    }
                }

                // -999 marks that no skill entry matched, so the ability modifier from the skill's
                // `abilityRef` score is used instead.
                if(bonus == -999){
                    //No proficiency, use ability score
                    bonus = Utils.getAbilityBonus(activeDetails.creatureInformation.abilityScores[skillInformation.abilityRef]);
                }

                if (count == 0){
                    layoutColumn = (LinearLayout)mainActivity.getLayoutInflater().inflate(R.layout.layout_column, null);
                    layoutParent.addView(layoutColumn);
                }

                LinearLayout buttonD20 = (LinearLayout) mainActivity.getLayoutInflater().inflate(R.layout.button_d20, null);
                TextView text = buttonD20.findViewById(R.id.text_view);
                text.setText(Utils.capitalise(skillInformation.skillName)+" "+Utils.getSymbolAndAmount(bonus));

                // The bonus is fixed when the button is built, while `extraBonus` and
                // `advantageState` are still read when it is tapped.
                final int finalBonus = bonus; //To make it final for inner method

                buttonD20.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog is dismissed before the roll, the same as for saves.
                        dismiss();
                        //Roll d20


                        mainActivity.diceRoller.rollD20(skillInformation.skillName+" "+ Utils.getSymbolAndAmount(finalBonus), finalBonus, extraBonus, advantageState, null);
                    }
                });

                //Set to split row
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,1);
                //margin
                int margin = Utils.getPxFromDP(mainActivity,5);
                if(count == 1){
                    params.setMargins(margin,margin,0,0);
                }else{
                    params.setMargins(0,margin,0,0);
                }
                buttonD20.setLayoutParams(params);

                layoutColumn.addView(buttonD20);

                count++;
                if(count>1){
                    count=0;
                }
            }

        }
    }


    /**
     * The highlight is red below the centre (negative), green above it (positive) and grey at the
     * centre (0).
     */
    private void setWheelViewColor(WheelView attackBonus, int position){
        if(position < CENTREPOINT){
            //negative
            attackBonus.setHighlightColor(getResources().getColor(R.color.red));
        }else if(position > CENTREPOINT){
            //positive
            attackBonus.setHighlightColor(getResources().getColor(R.color.green));
        }else{
            //0
            attackBonus.setHighlightColor(getResources().getColor(R.color.grey_1));
        }
    }

    /**
     * Shows the fixed title chosen in `onCreate`; the bonus is not part of it.
     */
    private void setTitle() {
        TextView title = rootView.findViewById(R.id.textview_title);

        title.setText(this.title);
    }
}
