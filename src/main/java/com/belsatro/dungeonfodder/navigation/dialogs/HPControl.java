/*
 * Abstract dialog for editing a character's hit points. Subclasses supply starting values in
 * setInitialValues and receive the result in acceptChange, while this class works on its own
 * copies of max HP, temporary HP and damage taken. A wheel of offsets and the Damage and Heal
 * buttons all feed adjustLocalHP, which applies the damage rules and refreshes the labels. The
 * Temp HP button instead replaces temporaryHP outright. Typed entries are committed at once, while
 * wheel changes wait for OK.
 */
package com.belsatro.dungeonfodder.navigation.dialogs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belsatro.dungeonfodder.AdditionalInfoReturn;
import com.belsatro.dungeonfodder.R;
import com.belsatro.dungeonfodder.navigation.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * Control damage, temporary HP, and healing of current character
 */

public abstract class HPControl extends DialogTemplate {

    /**
     * Working copies loaded by setInitialValues; current HP is not stored but derived as maxHP +
     * temporaryHP - damageTaken.
     */
    protected int maxHP;
    protected int temporaryHP;
    protected int damageTaken;
    /**
     * Offset last picked on the wheel, e.g. 12 for index 162.
     */
    protected int currentAdjustment;
    /**
     * A Boolean rather than a boolean so it can hold three states: true below zero, false above,
     * null at zero.
     */
    protected Boolean negative;

    protected TextView textViewTemp;
    protected TextView textViewNewHP;

    @Override
    public View getRootView(LayoutInflater inflater, ViewGroup container) {
        return  inflater.inflate(R.layout.dialog_fragment_hp, container, false);
    }

    @Override
    public void onCreate() {
        // Must come first so the labels set below show the subclass's values rather than zeros.
        setInitialValues(); //from dialog fragment

        textViewNewHP = rootView.findViewById(R.id.textview_new_hp);
        setHealWheel();
        setManualButtons();

        TextView maxHealth = rootView.findViewById(R.id.textview_max_hp);
        maxHealth.setText(Integer.toString(maxHP));
        TextView currentHealth = rootView.findViewById(R.id.textview_current_hp);
        // For example, max 30, temp 5 and damage 10 show 25.
        currentHealth.setText(Integer.toString(maxHP + temporaryHP - damageTaken));
        textViewTemp = rootView.findViewById(R.id.textview_temporary_hp);
        textViewTemp.setText(Integer.toString(temporaryHP));

        LinearLayout buttonOK = rootView.findViewById(R.id.button_finished);
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The OK button hands the working values to the subclass; dismissing is left to
                // acceptChange.
                acceptChange();
            }
        });
        LinearLayout buttonCancel = rootView.findViewById(R.id.button_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        setTextViews();
    }

    /**
     * Each button labels its first child, which is cast to TextView, and on click asks
     * MainActivity for a number; the callback then applies and commits it.
     */
    private void setManualButtons() {
        LinearLayout damageButton = rootView.findViewById(R.id.button_take_damage);
        TextView damageText = (TextView)damageButton.getChildAt(0);
        damageText.setText("Damage");
        damageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdditionalInfoReturn infoReturn = new AdditionalInfoReturn() {
                    @Override
                    public void additionalInfo(String info) {
                        try {
                            // Math.abs means an entry of -7 still deals 7 damage; text that is not
                            // a number lands in the catch, so nothing changes.
                            int amount = Math.abs(Integer.parseInt(info));

                            adjustLocalHP(-amount);
                            // This commits at once without waiting for OK, and unlike Temp HP it
                            // leaves the dialog open.
                            acceptChange();
                        } catch (Exception e) {
                            Toast.makeText(mainActivity, "Unable to parse damage!", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                };
                mainActivity.getAdditionalInfoNumeric("Set Damage Amount", "0", infoReturn);
            }
        });

        LinearLayout tempButton = rootView.findViewById(R.id.button_temp_hp);
        TextView tempText = (TextView)tempButton.getChildAt(0);
        tempText.setText("Temp HP");
        tempButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdditionalInfoReturn infoReturn = new AdditionalInfoReturn() {
                    @Override
                    public void additionalInfo(String info) {
                        try {
                            int amount = Integer.parseInt(info);

                            // Temp HP is replaced, not added, so entering 8 while holding 5 leaves
                            // 8; this path skips adjustLocalHP, so neither the damage cap nor the
                            // label refresh runs.
                            temporaryHP = Math.abs(amount);
                            acceptChange();
                            dismiss();
                        } catch (Exception e) {
                            Toast.makeText(mainActivity, "Unable to parse temporary hp!", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                };
                mainActivity.getAdditionalInfoNumeric("Set Temporary HP", "0", infoReturn);
            }
        });

        LinearLayout healButton = rootView.findViewById(R.id.button_heal);
        TextView healText = (TextView)healButton.getChildAt(0);
        healText.setText("Heal");
        healButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdditionalInfoReturn infoReturn = new AdditionalInfoReturn() {
                    @Override
                    public void additionalInfo(String info) {
                        try {
                            // The sign is dropped here too, so -4 heals 4.
                            int amount = Math.abs(Integer.parseInt(info));

                            adjustLocalHP(amount);
                            acceptChange();
                        } catch (Exception e) {
                            Toast.makeText(mainActivity, "Unable to parse heal!", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                };
                mainActivity.getAdditionalInfoNumeric("Enter Heal Amount", "0", infoReturn);
            }
        });
    }


    /**
     * The labels run from -150 to 149, so index i shows i - 150 and index 150 shows 0; the
     * selectable bounds 50 to 250 limit picks to -100 through +100.
     */
    private void setHealWheel() { //Set up slider
        WheelView wheel = rootView.findViewById(R.id.wheelview);
        List<String> items = new ArrayList<>();
        for (int i = -150; i < 150; i++) {
            items.add(Integer.toString(i));
        }
        wheel.setItems(items);
        wheel.setMaxSelectableIndex(250);
        wheel.setMinSelectableIndex(50);
        // Starts on the zero offset, before the listener is attached.
        wheel.selectIndex(150);
        wheel.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onWheelItemSelected(WheelView view, int index) {
                // The working values are reset before each pick, so moving from +5 to +8 applies
                // +8 to the starting values rather than +13 in total.
                setInitialValues();

                // Index 140 gives -10 (damage) and index 165 gives +15 (heal).
                int adjustmentAmount = index - 150;
                adjustLocalHP(adjustmentAmount);

                currentAdjustment = adjustmentAmount;
            }

            @Override
            public void onWheelItemChanged(WheelView view, int index) {
                // The flag (null at zero) means the colour is set only when the side of zero
                // changes, not on every step.
                if (index < 150 && !Boolean.TRUE.equals(negative)) {
                    negative = true;
                    view.setHighlightColor(getResources().getColor(R.color.red));
                } else if (index > 150 && !Boolean.FALSE.equals(negative)) {
                    negative = false;
                    view.setHighlightColor(getResources().getColor(R.color.green));
                } else if (index == 150) {
                    negative = null;
                    view.setHighlightColor(getResources().getColor(R.color.grey_1));
                }
            }

        });
    }

    /**
     * Positive amounts reduce damage taken and never push it below 0; zero or negative amounts are
     * damage, which temporary HP absorbs first.
     */
    private void adjustLocalHP(int adjustmentAmount) {
        if (adjustmentAmount > 0) { //Heal this much damage
            damageTaken = damageTaken - adjustmentAmount;
            if (damageTaken < 0) {
                damageTaken = 0;
            }
        } else { //Take damage from temp health first, the rest from normal health
            // Example: temp 5, damage 10 and an amount of -8 leave temp at -3, so 3 spills into
            // damage (13) and temp becomes 0.
            temporaryHP = temporaryHP + adjustmentAmount;
            if (temporaryHP < 0) {
                damageTaken = damageTaken + Math.abs(temporaryHP);
                temporaryHP = 0;
            }
        }
        //Caps damage at max hp plus temp hp
        if (damageTaken > maxHP + temporaryHP) {
            // This keeps the shown HP at 0 or above; with max 30 and no temp HP, damage of 35 is
            // cut to 30.
            damageTaken = maxHP + temporaryHP;
        }

        setTextViews(); //finally we update the textviews to display all changes.
    }

    /**
     * Only the new-HP and temporary-HP labels change; the max and current labels set in onCreate
     * stay as they were.
     */
    private void setTextViews() {
        int newHP = maxHP + temporaryHP - damageTaken;
        textViewNewHP.setText(Integer.toString(newHP));
        textViewTemp.setText(Integer.toString(temporaryHP));
    }

    /**
     * Called at the start of onCreate and again on every wheel pick, so it has to reload maxHP,
     * temporaryHP and damageTaken each time.
     */
    public abstract void setInitialValues();

    /**
     * Called with the working values after OK, a typed damage or heal, or a temp HP entry.
     */
    public abstract void acceptChange();

}
