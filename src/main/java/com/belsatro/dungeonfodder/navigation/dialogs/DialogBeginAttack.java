/*
 * Lets the user adjust one summoned creature's attack before rolling it. The summon's
 * ActiveDetails is looked up from the encounter by id, and the per-attack AttackExtraInformation
 * is fetched or created under the attack's name. The advantage toggles, the attack and damage
 * bonus wheels and the per-damage-entry upgrade toggles all write into that shared object. Roll
 * saves the details through mainActivity and passes them to the dice roller. Reset zeroes the
 * bonuses and advantage. Cancel only dismisses, and edits already written to the shared object
 * remain in memory.
 */
package com.belsatro.dungeonfodder.navigation.dialogs;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belsatro.dungeonfodder.R;
import com.belsatro.dungeonfodder.data.holders.ActiveDetails;
import com.belsatro.dungeonfodder.data.holders.AttackExtraInformation;
import com.belsatro.dungeonfodder.data.holders.AttackInformation;
import com.belsatro.dungeonfodder.data.holders.CreatureInformation;
import com.belsatro.dungeonfodder.navigation.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

public class DialogBeginAttack extends DialogTemplate {

    /**
     * Argument keys: the summon id used to look up the encounter's ActiveDetails, and the
     * serialized AttackInformation.
     */
    public static final String ARGUMENT_SUMMON_ID = "argumentSummonID";
    public static final String ARGUMENT_ATTACK = "argumentAttack";

    private static final String TAG = "Dialog Attack";

    private CreatureInformation creatureInformation;
    /**
     * Taken from mainActivity.encounter.hashMapSummons; the object it holds is the same one later
     * saved and rolled.
     */
    private ActiveDetails activeDetails;
    private String id;
    private AttackInformation attack;
    /**
     * The same instance that is stored in activeDetails.hashMapAttackExtraInformation, so edits
     * made through this field and edits made through the map lookups below change one object.
     */
    private AttackExtraInformation attackExtraInformation;

    // Wheel index that corresponds to a bonus of zero
    private static final int CENTREPOINT = 50;

    /**
     * Kept as fields because each listener repaints both buttons.
     */
    private Button buttonAdvantage;
    private Button buttonDisadvantage;

    @Override
    public View getRootView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        return layoutInflater.inflate(R.layout.dialog_fragment_begin_attack, viewGroup, false);
    }

    @Override
    public void onCreate() {
        // Reads the arguments before touching any view that depends on the attack.
        id = getArguments().getString(ARGUMENT_SUMMON_ID);
        attack = (AttackInformation) getArguments().getSerializable(ARGUMENT_ATTACK);
        // The return is needed because every later step dereferences attack.
        if (attack == null) {
            Toast.makeText(mainActivity, "Attack not found!", Toast.LENGTH_LONG).show();
            dismiss();
            return;
        }

        TextView textViewAttackDesc = (TextView) rootView.findViewById(R.id.textview_attack_desc);
        textViewAttackDesc.setText(attack.fullText);

        // If the summon id is not in the encounter, the dialog closes without a message.
        activeDetails = mainActivity.encounter.hashMapSummons.get(id);
        if (activeDetails == null || attack == null) {
            dismiss();
            return;
        }

        // Get-or-create keyed by attack name; once the entry is stored here, the later map lookups
        // for the wheels and reset always find it.
        if (!activeDetails.hashMapAttackExtraInformation.containsKey(attack.name)) {
            attackExtraInformation = new AttackExtraInformation();
            activeDetails.hashMapAttackExtraInformation.put(attack.name, attackExtraInformation);
        } else {
            attackExtraInformation = activeDetails.hashMapAttackExtraInformation.get(attack.name);
        }

        // advantageState: 0 = normal, 1 = advantage, 2 = disadvantage
        buttonAdvantage = (Button) rootView.findViewById(R.id.button_advantage);
        buttonDisadvantage = (Button) rootView.findViewById(R.id.button_disadvantage);
        // Restores the saved toggle highlight; with state 0 both buttons keep their layout
        // background.
        if (attackExtraInformation.advantageState == 2) {
            buttonDisadvantage.setBackground(getResources().getDrawable(R.drawable.toggle_on));
        } else if (attackExtraInformation.advantageState == 1) {
            buttonAdvantage.setBackground(getResources().getDrawable(R.drawable.toggle_on));
        }

        buttonAdvantage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping advantage while it is not active selects it and clears disadvantage, and
                // tapping it again returns to normal; the disadvantage listener mirrors this with
                // state 2.
                if (attackExtraInformation.advantageState != 1) {
                    buttonAdvantage.setBackground(getResources().getDrawable(R.drawable.toggle_on));
                    buttonDisadvantage.setBackground(getResources().getDrawable(R.drawable.toggle_off));
                    attackExtraInformation.advantageState = 1;
                } else {
                    buttonAdvantage.setBackground(getResources().getDrawable(R.drawable.toggle_off));
                    buttonDisadvantage.setBackground(getResources().getDrawable(R.drawable.toggle_off));
                    attackExtraInformation.advantageState = 0;
                }
            }
        });

        buttonDisadvantage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (attackExtraInformation.advantageState != 2) {
                    buttonAdvantage.setBackground(getResources().getDrawable(R.drawable.toggle_off));
                    buttonDisadvantage.setBackground(getResources().getDrawable(R.drawable.toggle_on));
                    attackExtraInformation.advantageState = 2;
                } else {
                    buttonAdvantage.setBackground(getResources().getDrawable(R.drawable.toggle_off));
                    buttonDisadvantage.setBackground(getResources().getDrawable(R.drawable.toggle_off));
                    attackExtraInformation.advantageState = 0;
                }
            }
        });

        // The title shows only the attack name, so the later calls after wheel changes set the
        // same text again.
        setTitle();

        final WheelView mWheelViewAttack = (WheelView) rootView.findViewById(R.id.wheelview_attack_bonus);
        List<String> itemsAttack = new ArrayList<>();
        // Builds 100 labels from -50 to 49, so index i shows the bonus i - 50: index 0 is -50,
        // index 50 is 0 and index 99 is 49.
        for (int i = -CENTREPOINT; i < CENTREPOINT; i++) {
            itemsAttack.add(Integer.toString(i));
        }
        mWheelViewAttack.setItems(itemsAttack);
        // Converts the stored bonus to a wheel index, so an attack bonus of +3 selects index 53.
        int currentBonus = CENTREPOINT + activeDetails.hashMapAttackExtraInformation.get(attack.name).attackBonus;
        mWheelViewAttack.selectIndex(currentBonus);

        // Colours the starting position: red below index 50, green above it, grey at 50.
        setWheelViewColor(mWheelViewAttack, currentBonus);

        mWheelViewAttack.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onWheelItemSelected(WheelView view, int selected) {
                Log.w(TAG, "SELECTED: " + selected);
                // Turns the chosen index back into a bonus, so index 47 stores -3; the value is
                // written straight into the shared entry.
                activeDetails.hashMapAttackExtraInformation.get(attack.name).attackBonus = (selected - CENTREPOINT);
                setTitle();
            }

            @Override
            public void onWheelItemChanged(WheelView view, int position) {
                // A change event only recolours the wheel, while the selected event is the one
                // that commits the value.
                setWheelViewColor(view, position);
            }
        });


        final WheelView mWheelViewDamage = (WheelView) rootView.findViewById(R.id.wheelview_damage_bonus);
        // Reuses the same -50..49 labels, so the damage wheel maps indices to bonuses in the same
        // way.
        mWheelViewDamage.setItems(itemsAttack);
        currentBonus = CENTREPOINT + activeDetails.hashMapAttackExtraInformation.get(attack.name).damageBonus;
        mWheelViewDamage.selectIndex(currentBonus);

        setWheelViewColor(mWheelViewDamage, currentBonus);

        mWheelViewDamage.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onWheelItemSelected(WheelView view, int selected) {
                Log.w(TAG, "SELECTED: " + selected);
                activeDetails.hashMapAttackExtraInformation.get(attack.name).damageBonus = (selected - CENTREPOINT);
                setTitle();
            }

            @Override
            public void onWheelItemChanged(WheelView view, int position) {
                Log.w(TAG, "ON CHANGE: " + position);
                setWheelViewColor(view, position);
            }
        });

        setAttackDiceOverride();

        Button buttonResetAttack = (Button) rootView.findViewById(R.id.button_reset);
        buttonResetAttack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Animates both wheels back to 0 and also zeroes the stored bonuses directly, so
                // the values are reset even before any selection event arrives. Damage dice
                // upgrades are left unchanged.
                mWheelViewAttack.smoothSelectIndex(CENTREPOINT);
                mWheelViewDamage.smoothSelectIndex(CENTREPOINT);
                activeDetails.hashMapAttackExtraInformation.get(attack.name).attackBonus = 0;
                activeDetails.hashMapAttackExtraInformation.get(attack.name).damageBonus = 0;
                setTitle();
                buttonAdvantage.setBackground(getResources().getDrawable(R.drawable.toggle_off));
                buttonDisadvantage.setBackground(getResources().getDrawable(R.drawable.toggle_off));
                attackExtraInformation.advantageState = 0;
            }
        });

        Button buttonRoll = (Button) rootView.findViewById(R.id.button_roll);
        buttonRoll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the details and then passes the summon, the attack and its extra
                // information to the dice roller.
                dismiss();
                mainActivity.saveActiveDetails(activeDetails);
                mainActivity.diceRoller.rollAttackDice(activeDetails, attack, attackExtraInformation);
            }
        });

        Button buttonCancel = (Button) rootView.findViewById(R.id.button_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Adds one row per entry in attack.listDamage under layout_parent_attack_dice, labelled with
     * the damage type and activeDetails.getAttackDamage. Each row's toggle adds its position to
     * listDamageDiceUpgrades or removes it.
     */
    private void setAttackDiceOverride() {
        final LinearLayout parentLayout = (LinearLayout) rootView.findViewById(R.id.layout_parent_attack_dice);
        for (int i=0; i<attack.listDamage.size();i++) {
            final AttackInformation.DamageInformation damageInfo = attack.listDamage.get(i);

            // Final copy of the loop position so the click listener can capture it.
            final int index = i;

            // Inflated with no parent and then added by hand, so each row is attached to the
            // parent layout once.
            LinearLayout layoutDiceSize = (LinearLayout) mainActivity.getLayoutInflater().inflate(R.layout.layout_attack_dice_size, null);
            parentLayout.addView(layoutDiceSize);

            final TextView textViewAttackName = (TextView) layoutDiceSize.findViewById(R.id.textview_attack_name);
            textViewAttackName.setText(damageInfo.damageType + " " + activeDetails.getAttackDamage(attack, damageInfo, i));

            final LinearLayout buttonUpgrade = (LinearLayout) layoutDiceSize.findViewById(R.id.button_upgrade);
            buttonUpgrade.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (attackExtraInformation.listDamageDiceUpgrades.contains(index)) {
                        // The Integer cast picks remove(Object), which removes the value;
                        // remove(int) would remove by list position instead. For example, with the
                        // list [2] and index 2, remove(int) would go past the end of the list.
                        attackExtraInformation.listDamageDiceUpgrades.remove((Integer) index);
                        buttonUpgrade.setBackground(getResources().getDrawable(R.drawable.toggle_off));
                    } else {
                        attackExtraInformation.listDamageDiceUpgrades.add(index);
                        buttonUpgrade.setBackground(getResources().getDrawable(R.drawable.toggle_on));
                    }
                    // Refreshes the label from getAttackDamage with the updated upgrade list. The
                    // details are saved at once here, whereas wheel and advantage edits are saved
                    // only on Roll.
                    textViewAttackName.setText(damageInfo.damageType + " " + activeDetails.getAttackDamage(attack, damageInfo, index));
                    mainActivity.saveActiveDetails(activeDetails);
                }
            });

            // Lights the toggle for positions already in the upgrade list when the dialog opens.
            if (attackExtraInformation.listDamageDiceUpgrades.contains(i)) {
                buttonUpgrade.setBackground(getResources().getDrawable(R.drawable.toggle_on));
            }
        }
    }

    private void setButtonTextColor(CompoundButton compoundButton, boolean selected) {
        if (selected) {
            compoundButton.setTextColor(getResources().getColor(R.color.green));
        } else {
            compoundButton.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Highlights by index relative to 50, the index for zero: negative bonuses are red, positive
     * ones green and zero grey.
     */
    private void setWheelViewColor(WheelView view, int position) {
        if (position < CENTREPOINT) {
            view.setHighlightColor(getResources().getColor(R.color.red));
        } else if (position > CENTREPOINT) {
            view.setHighlightColor(getResources().getColor(R.color.green));
        } else {
            view.setHighlightColor(getResources().getColor(R.color.grey_1));
        }
    }

    private void setTitle() {
        TextView textViewTitle = (TextView) rootView.findViewById(R.id.textview_title);
        textViewTitle.setText(attack.name);
    }


}
