/*
 * Edits the hit points of one summon, looked up by the id passed in the dialog arguments. Max,
 * damage taken and temporary HP are copied into fields, and all changes are worked out on those
 * copies. A wheel gives changes from -100 to +100, with each selection starting again from the
 * stored values. The buttons ask for a damage, heal or temporary HP amount and commit at once.
 * acceptChange writes the copies back to the summon, refreshes the active fragment, saves and
 * closes the dialog.
 */
package com.belsatro.dungeonfodder.navigation.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belsatro.dungeonfodder.AdditionalInfoReturn;
import com.belsatro.dungeonfodder.R;
import com.belsatro.dungeonfodder.data.holders.ActiveDetails;
import com.belsatro.dungeonfodder.navigation.FragmentActive;
import com.belsatro.dungeonfodder.navigation.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

public class DialogHP extends DialogTemplate {

    /**
     * The summon being edited. It is only written to by acceptChange.
     */
    private ActiveDetails activeDetails;
    public static final String ARGUMENT_SUMMON_ID = "argumentSummonID";

    /**
     * These are working copies of the summon's values, and the dialog changes only these until
     * acceptChange. currentAdjustment records the last wheel change.
     */
    protected int maxHP, damageTaken, temporaryHP, currentAdjustment;
    protected TextView textViewNewHP, textViewTemp;
    /**
     * Tracks the wheel's highlight colour: true for damage, false for healing, and null at zero.
     */
    protected Boolean negative;

    @Override
    public View getRootView(final LayoutInflater inflater, final ViewGroup container) {
        return inflater.inflate(R.layout.dialog_fragment_hp, container, false);
    }

    @Override
    public void onCreate() {

        Bundle arguments = getArguments();
        String id = arguments.getString(ARGUMENT_SUMMON_ID);

        // An unknown id closes the dialog, and the return stops any view setup for a missing
        // summon.
        activeDetails = mainActivity.encounter.hashMapSummons.get(id);
        if (activeDetails == null) {
            dismiss();
            return;
        }

        setInitialValues();

        // This must be set before setHealWheel and setTextViews, because adjustLocalHP writes to
        // it.
        textViewNewHP = (TextView)rootView.findViewById(R.id.textview_new_hp);

        setHealWheel();

        setManualButtons();

        ((TextView)rootView.findViewById(R.id.textview_max_hp)).setText(Integer.toString(maxHP));
        ((TextView)rootView.findViewById(R.id.textview_current_hp)).setText(Integer.toString(maxHP + temporaryHP - damageTaken));
        textViewTemp = (TextView)rootView.findViewById(R.id.textview_temporary_hp);
        textViewTemp.setText(Integer.toString(temporaryHP));

        ((Button)rootView.findViewById(R.id.button_finished)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                acceptChange();
            }
        });

        ((Button)rootView.findViewById(R.id.button_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Called last, once both textViewNewHP and textViewTemp are assigned.
        setTextViews();


    }

    private void setManualButtons() {
        ((Button)rootView.findViewById(R.id.button_take_damage)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdditionalInfoReturn additionalInfoReturn = new AdditionalInfoReturn() {
                    @Override
                    public void additionalInfo(String info) {
                        try {
                            // The sign is forced negative, so entering 7 or -7 both deal 7 damage.
                            // The damage is applied to the local values, which may already include
                            // a wheel change, and is then committed.
                            int negativeChange = 0 - Math.abs(Integer.parseInt(info));

                            adjustLocalHP(negativeChange);

                            acceptChange();
                        } catch (Exception e) {
                            Toast.makeText(mainActivity, "Unable to parse damage!", Toast.LENGTH_LONG).show();

                            e.printStackTrace();
                        }
                    }
                };

                // Each manual button commits straight away through its callback, without waiting
                // for Finished.
                mainActivity.getAdditionalInfoNumeric("Set Damage Amount", "0", additionalInfoReturn);
            }
        });

        ((Button)rootView.findViewById(R.id.button_temp_hp)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdditionalInfoReturn additionalInfoReturn = new AdditionalInfoReturn() {
                    @Override
                    public void additionalInfo(String info) {
                        try {
                            // The entered value replaces the temporary HP rather than adding to
                            // it, and a negative entry is treated as positive.
                            int returnInt = Integer.parseInt(info);
                            returnInt = Math.abs(returnInt);

                            temporaryHP = returnInt;

                            acceptChange();

                            mainActivity.saveActiveDetails(activeDetails);

                            dismiss();

                        } catch (Exception e) {
                            Toast.makeText(mainActivity, "Unable to parse temporary hp!", Toast.LENGTH_LONG).show();

                            e.printStackTrace();
                        }
                    }
                };

                mainActivity.getAdditionalInfoNumeric("Set Temporary HP", "0", additionalInfoReturn);
            }
        });

        ((Button)rootView.findViewById(R.id.button_heal)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdditionalInfoReturn additionalInfoReturn = new AdditionalInfoReturn() {
                    @Override
                    public void additionalInfo(String info) {
                        try {
                            // Heals always use a positive amount, so adjustLocalHP takes the
                            // healing branch for any non-zero entry.
                            int healAmount = Math.abs(Integer.parseInt(info));

                            adjustLocalHP(healAmount);

                            acceptChange();
                        } catch (Exception e) {
                            Toast.makeText(mainActivity, "Unable to parse heal!", Toast.LENGTH_LONG).show();

                            e.printStackTrace();
                        }
                    }
                };

                mainActivity.getAdditionalInfoNumeric("Enter Heal Amount", "0", additionalInfoReturn);
            }
        });
    }

    private void setHealWheel() {
        //set up the wheel view which changes taken damage and temp hp
        WheelView wheelView = (WheelView)rootView.findViewById(R.id.wheelview);
        List<String> items = new ArrayList<String>();
        // 300 labels from -150 to 149, so index i shows i - 150 and index 150 shows 0.
        for (int i=-150; i<150; i++)
            items.add(Integer.toString(i));
        wheelView.setItems(items);
        // Only indexes 50 to 250 can be selected, which limits a wheel change to -100 to +100.
        wheelView.setMaxSelectableIndex(250);
        wheelView.setMinSelectableIndex(50);
        wheelView.selectIndex(150);
        wheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onWheelItemSelected(WheelView parent, int position) {
                // The values are reset before each selection, so wheel changes do not add up.
                // Scrolling to +5 and then to +8 applies 8, not 13.
                setInitialValues();

                int changeBy = position - 150;
                adjustLocalHP(changeBy);
                currentAdjustment = changeBy;
            }

            @Override
            public void onWheelItemChanged(WheelView view, int position) {
                // The negative flag (null at zero) stops the colour being set again on every tick,
                // and position 150 means no change.
                if (position < 150 && !Boolean.TRUE.equals(negative)) {
                    negative = true;
                    view.setHighlightColor(getResources().getColor(R.color.red));
                } else if (position > 150 && !Boolean.FALSE.equals(negative)) {
                    negative = false;
                    view.setHighlightColor(getResources().getColor(R.color.green));
                } else if (position == 150) {
                    negative = null;
                    view.setHighlightColor(getResources().getColor(R.color.grey_1));
                }
            }
        });
    }

    /**
     * Healing lowers damage taken, but not below 0. Damage, including a change of 0, uses up
     * temporary HP first, and any excess becomes damage. For example, with max 20, temp 5 and
     * damage 3, a change of -8 leaves temp at -3. That gives damage 6 and temp 0, for a new HP of
     * 14.
     */
    private void adjustLocalHP(int changeBy) {

        if (changeBy > 0) {
            //healing
            damageTaken = damageTaken - changeBy;
            if (damageTaken < 0)
                damageTaken = 0;
        } else {
            //taking damage
            temporaryHP = temporaryHP + changeBy;
            if (temporaryHP < 0) {
                damageTaken = damageTaken + Math.abs(temporaryHP);
                temporaryHP = 0;
            }
        }
        // Damage is capped at max plus temporary HP, so the HP shown never drops below 0.
        if (damageTaken > maxHP + temporaryHP)
            damageTaken = maxHP + temporaryHP;

        setTextViews();
    }

    private void setTextViews() {
        // The same formula as the current HP line, here applied to the edited values.
        int newHP = maxHP + temporaryHP - damageTaken;
        textViewNewHP.setText(Integer.toString(newHP));
        textViewTemp.setText(Integer.toString(temporaryHP));
    }

    /**
     * Copies the local values back to the summon, refreshes the fragment's summons if it exists,
     * saves the summon and closes the dialog.
     */
    public void acceptChange() {
        activeDetails.damageTaken = damageTaken;
        activeDetails.temporaryHP = temporaryHP;

        FragmentActive fragmentActive = mainActivity.tabControl.getFragmentActive();
        if (fragmentActive != null)
            fragmentActive.updateSummons();

        mainActivity.saveActiveDetails(activeDetails);

        dismiss();
    }

    public void setInitialValues() {
        // The local copies are reloaded from the summon. The wheel calls this on every selection,
        // so each wheel value is applied to the stored state.
        this.maxHP = activeDetails.getActiveMaxHP();
        this.damageTaken = activeDetails.damageTaken;
        this.temporaryHP = activeDetails.temporaryHP;

        //negative damage taken is treated as temporary hp
        if (damageTaken < 0) {
            // The negative damage replaces the stored temporary HP rather than adding to it. For
            // example, damage -4 with temp 2 becomes temp 4 and damage 0.
            temporaryHP = Math.abs(damageTaken);
            damageTaken = 0;
        }

    }
}
