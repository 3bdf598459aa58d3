/*
 * Supplies display colors for dice and their labels, in lists that line up with the dice
 * AttackResults creates. d20s get DICE_COLOR_BURGANCY, with a second entry whenever the state is
 * not STATE_NONE. Damage dice take a color from a five-entry palette by damage-entry index.
 */
package com.belsatro.dungeonfodder.dice;

import com.belsatro.dungeonfodder.data.holders.AttackInformation;

import java.util.ArrayList;
import java.util.List;

public class DiceColors {
    private static final String DICE_COLOR_BLUE = "#5674b9";
    private static final String DICE_COLOR_BURGANCY = "#5F0000";
    private static final String DICE_COLOR_YELLOW = "#b38f00";
    private static final String DICE_COLOR_GREEN = "#406618";
    private static final String DICE_COLOR_ORANGE = "#b35217";
    private static final String DICE_COLOR_PINK = "#ae488b";

    private static final String LABEL_COLOR_WHITE = "#FFFFFF";
    private static final String LABEL_COLOR_BLACK = "#000000";

    private final static String[] ARRAY_DICE_COLORS = {
            DICE_COLOR_YELLOW,
            DICE_COLOR_BLUE,
            DICE_COLOR_GREEN,
            DICE_COLOR_ORANGE,
            DICE_COLOR_PINK,

    };

    /**
     * num must not be negative. Indexes past the palette fall back to the first entry, so num 5
     * gives DICE_COLOR_YELLOW.
     */
    public static String getDamageDiceColor(int num){
        String s = ARRAY_DICE_COLORS[0];
        if (num < ARRAY_DICE_COLORS.length){
            s = ARRAY_DICE_COLORS[num];
        }
        return s;
    }

    public static List<String> getD20DiceColor(int advantageState){
        List<String> diceColors = new ArrayList<>();

        diceColors.add(DICE_COLOR_BURGANCY);

        if (advantageState != AttackInformation.STATE_NONE){
            diceColors.add(DICE_COLOR_BURGANCY);
        }

        return diceColors;
    }

    public static List<String> getD20LabelColor(int advantageState){
        List<String> labelColors = new ArrayList<>();

        labelColors.add(LABEL_COLOR_WHITE);

        if (advantageState != AttackInformation.STATE_NONE){
            labelColors.add(LABEL_COLOR_WHITE);
        }
        return labelColors;
    }

    /**
     * num is ignored; every damage die gets LABEL_COLOR_BLACK.
     */
    public static String getDamageLabelColor(int num){
        return LABEL_COLOR_BLACK;
    }
}
