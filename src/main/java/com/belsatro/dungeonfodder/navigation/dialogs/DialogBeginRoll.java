/*
 * Prepares a single d20 roll described by a serialized D20Roll. A wheel picks an extra bonus, two
 * toggles pick advantage or disadvantage, and the title shows the roll name with the combined
 * bonus. Roll passes the label, the total bonus, the extra bonus and the advantage state to
 * diceRoller.rollD20. All choices live only in this fragment's fields and are not saved anywhere.
 */
package com.belsatro.dungeonfodder.navigation.dialogs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belsatro.dungeonfodder.R;
import com.belsatro.dungeonfodder.Utils;
import com.belsatro.dungeonfodder.data.holders.D20Roll;
import com.belsatro.dungeonfodder.navigation.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

public class DialogBeginRoll extends DialogTemplate {

    public static final String ARGUMENT_D20ROLL = "argumentD20Roll";

    private D20Roll d20Roll;

    /**
     * Offset picked on the wheel. It is kept apart from d20Roll.bonus because rollD20 receives
     * both the total and the extra part.
     */
    private int extraBonus;

    private Button buttonAdvantage;
    private Button buttonDisadvantage;

    // 0 = normal, 1 = advantage, 2 = disadvantage
    private int advantageState = 0;
    // Wheel index that corresponds to a bonus of zero
    private static final int CENTREPOINT = 50;

    @Override
    public View getRootView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        return layoutInflater.inflate(R.layout.dialog_fragment_begin_roll, viewGroup, false);
    }

    @Override
    public void onCreate() {
        // A missing roll closes the dialog, and the return keeps setTitle from reading a null
        // d20Roll.
        d20Roll = (D20Roll) getArguments().getSerializable(ARGUMENT_D20ROLL);
        if (d20Roll == null) {
            dismiss();
            return;
        }

        setTitle();

        final WheelView mWheelViewAttack = (WheelView) rootView.findViewById(R.id.wheelview_attack_bonus);
        List<String> itemsAttack = new ArrayList<>();
        // Same 100 labels as the attack dialog: index i shows i - 50, covering -50 to 49.
        for (int i = -CENTREPOINT; i < CENTREPOINT; i++) {
            itemsAttack.add(Integer.toString(i));
        }
        mWheelViewAttack.setItems(itemsAttack);
        // Always starts at index 50, a bonus of 0; no earlier choice is restored.
        mWheelViewAttack.selectIndex(CENTREPOINT);

        setWheelViewColor(mWheelViewAttack, CENTREPOINT);

        mWheelViewAttack.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onWheelItemSelected(WheelView view, int selected) {
                // Index 55 gives an extraBonus of 5, and the title is rebuilt to show the new
                // total.
                extraBonus = (selected - CENTREPOINT);
                setTitle();
            }

            @Override
            public void onWheelItemChanged(WheelView view, int position) {
                setWheelViewColor(view, position);
            }
        });

        buttonAdvantage = (Button) rootView.findViewById(R.id.button_advantage);
        buttonDisadvantage = (Button) rootView.findViewById(R.id.button_disadvantage);
        if (advantageState == 2) {
            buttonDisadvantage.setBackground(getResources().getDrawable(R.drawable.toggle_on));
        } else if (advantageState == 1) {
            buttonAdvantage.setBackground(getResources().getDrawable(R.drawable.toggle_on));
        }

        buttonAdvantage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selects advantage unless it is already on, in which case it returns to normal
                // (0); the disadvantage listener mirrors this with state 2.
                if (advantageState != 1) {
                    buttonAdvantage.setBackground(getResources().getDrawable(R.drawable.toggle_on));
                    buttonDisadvantage.setBackground(getResources().getDrawable(R.drawable.toggle_off));
                    advantageState = 1;
                } else {
                    buttonAdvantage.setBackground(getResources().getDrawable(R.drawable.toggle_off));
                    buttonDisadvantage.setBackground(getResources().getDrawable(R.drawable.toggle_off));
                    advantageState = 0;
                }
            }
        });

        buttonDisadvantage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (advantageState != 2) {
                    buttonAdvantage.setBackground(getResources().getDrawable(R.drawable.toggle_off));
                    buttonDisadvantage.setBackground(getResources().getDrawable(R.drawable.toggle_on));
                    advantageState = 2;
                } else {
                    buttonAdvantage.setBackground(getResources().getDrawable(R.drawable.toggle_off));
                    buttonDisadvantage.setBackground(getResources().getDrawable(R.drawable.toggle_off));
                    advantageState = 0;
                }
            }
        });

        Button buttonResetAttack = (Button) rootView.findViewById(R.id.button_reset);
        buttonResetAttack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Animates the wheel back to 0 and zeroes extraBonus directly, so the title and
                // the next roll use 0 at once.
                mWheelViewAttack.smoothSelectIndex(CENTREPOINT);
                extraBonus = 0;
                setTitle();
                buttonAdvantage.setBackground(getResources().getDrawable(R.drawable.toggle_off));
                buttonDisadvantage.setBackground(getResources().getDrawable(R.drawable.toggle_off));
                advantageState = 0;
            }
        });

        Button buttonRoll = (Button) rootView.findViewById(R.id.button_roll);
        buttonRoll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // With a base bonus of 3 and an extra of 2, this passes a total of 5 and an extra
                // of 2; the label is built from the same total.
                mainActivity.diceRoller.rollD20(getFullLabel(), d20Roll.bonus + extraBonus, extraBonus, advantageState, null);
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
        textViewTitle.setText(getFullLabel());
    }

    /**
     * Roll name, a space, then Utils.getSymbolAndAmount of the combined bonus; the title and the
     * roll both use it, so they always agree.
     */
    private String getFullLabel() {
        return d20Roll.rollName + " " + Utils.getSymbolAndAmount(d20Roll.bonus + extraBonus);
    }


}
