/*
 * Static helpers shared across the app, covering both game rules and Android views. The game-rule
 * helpers look up XP by challenge rating and the next larger damage die, compute ability
 * modifiers, parse and display challenge ratings, and format signed numbers. The view helpers
 * scroll a ScrollView to a nested child and convert between dp and pixels. The two lookup tables
 * are filled once in static initialisers and wrapped unmodifiable, and the methods keep no other
 * state.
 */
package com.belsatro.dungeonfodder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ScrollView;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Utils {
       /**
        * Keys are Double, so a lookup needs the exact value; 0.125, 0.25 and 0.5 are exactly
        * representable, which lets getCRFromText results match.
        */
       public static final Map<Double, Integer> MAP_XP_BY_CR;
    static {
        Map<Double, Integer> aMap = new HashMap<>();
        aMap.put(0d, 10);
        aMap.put(0.125, 25);
        aMap.put(0.25, 50);
        aMap.put(0.5, 100);
        aMap.put(1d, 200);
        aMap.put(2d, 450);
        aMap.put(3d, 700);
        aMap.put(4d, 1100);
        aMap.put(5d, 1800);
        aMap.put(6d, 2300);
        aMap.put(7d, 2900);
        aMap.put(8d, 3900);
        aMap.put(9d, 5000);
        aMap.put(10d, 5900);
        aMap.put(11d, 7200);
        aMap.put(12d, 8400);
        aMap.put(13d, 10000);
        aMap.put(14d, 11500);
        aMap.put(15d, 13000);
        aMap.put(16d, 15000);
        aMap.put(17d, 18000);
        aMap.put(18d, 20000);
        aMap.put(19d, 22000);
        aMap.put(20d, 25000);
        aMap.put(21d, 33000);
        aMap.put(22d, 41000);
        aMap.put(23d, 50000);
        aMap.put(24d, 62000);
        aMap.put(25d, 75000);
        aMap.put(26d, 90000);
        aMap.put(27d, 105000);
        aMap.put(28d, 120000);
        aMap.put(29d, 135000);
        aMap.put(30d, 155000);
        MAP_XP_BY_CR = Collections.unmodifiableMap(aMap);
    }

    /**
     * Maps a die size to the next size up; sizes not listed, such as 12 or 20, have no entry.
     */
    private static final Map<Integer, Integer> DAMAGE_DICE_INCREASES;
    static {
        Map<Integer, Integer> aMap = new HashMap<>();
        aMap.put(2,3);
        aMap.put(3,4);
        aMap.put(4,6);
        aMap.put(6,8);
        aMap.put(8,10);
        aMap.put(10,12);
        DAMAGE_DICE_INCREASES = Collections.unmodifiableMap(aMap);
    }
    public Utils() {

    }

    public static void scrollToView(ScrollView scrollViewParent, View view) {
        // Get deepChild Offset
        Point childOffset = new Point();
        // Starts from the view's own parent and sums each level's left and top offsets up to the
        // ScrollView, so views nested in several layouts scroll to their true position.
        getDeepChildOffset(scrollViewParent, view.getParent(), view, childOffset);
        // Scroll to child.
        scrollViewParent.smoothScrollTo(0, childOffset.y);
    }

    private static void getDeepChildOffset(final ViewGroup mainParent, final ViewParent parent, final View child, final Point accumulatedOffset) {
        ViewGroup parentGroup = (ViewGroup) parent;
        accumulatedOffset.x += child.getLeft();
        accumulatedOffset.y += child.getTop();
        // Stops once the current parent is the ScrollView; the view must descend from it, since
        // each step casts its parent to ViewGroup.
        if (parentGroup.equals(mainParent)) {
            return;
        }
        getDeepChildOffset(mainParent, parentGroup.getParent(), parentGroup, accumulatedOffset);
    }

    public static String getFormattedXP(double cr) {
        int intXP;
        // Unknown ratings fall back to 10 XP, and results use US grouping, so CR 30 gives
        // '155,000' and CR 1.5 gives '10'.
        if (MAP_XP_BY_CR.containsKey(cr)) {
            intXP = MAP_XP_BY_CR.get(cr);
        } else {
            intXP = 10;
        }
        return NumberFormat.getNumberInstance(Locale.US).format(intXP);
    }

    public static String getDateTime() {
        // Formatted in the device's default locale and time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * A d6 becomes a d8 and a d10 a d12, while a d12 or d20 comes back unchanged.
     */
    public static int getIncreasedDiceSize(int diceSize) {
        if (DAMAGE_DICE_INCREASES.containsKey(diceSize)) {
            return DAMAGE_DICE_INCREASES.get(diceSize);
        } else {
            return diceSize;
        }
    }

    public static int getPixelFromDP(Resources r, int dp) {
        // The cast truncates: density 1.5 with 3 dp gives 4.5, returned as 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, r.getDisplayMetrics());
    }

    /**
     * This method converts device specific pixels to density independent pixels.
     *
     * @param px      A value in px (pixels) unit. Which we need to convert into db
     * @param context Context to get resources and device specific display metrics
     * @return A float value to represent dp equivalent to px value
     */
    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // A densityDpi of 320 means two pixels per dp, so 100 px gives 50 dp.
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }


    public static String capitalise(String myString) {
        // Only the first character changes; an empty string makes substring(0, 1) throw.
        return (myString.substring(0, 1).toUpperCase() + myString.substring(1));
    }

    public static int getPxFromDP(Context context, int dp) {
        Resources r = context.getResources();
        int px = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()
        );
        return px;
    }

    public static double getCRFromText(String chalString) {
        // Removes the 'CR ' prefix first, so 'CR 1/4' and '1/4' both give 0.25.
        chalString = chalString.replace("CR ", "");
        Double challenge;
        switch (chalString) {
            case "Any":
                return -1d;
            case "1/4":
                challenge = 0.25d;
                break;
            case "1/8":
                challenge = 0.125d;
                break;
            case "1/2":
                challenge = 0.5d;
                break;
            default:
                challenge = -1d;
        }

        // Fractions are handled by the switch, and anything else is parsed as a number, so '5'
        // gives 5.0. Text that fails to parse prints its stack trace and yields -1, the same value
        // as 'Any'.
        if (challenge == -1) {
            try {
                challenge = Double.parseDouble(chalString);
            } catch (Exception e) {
                e.printStackTrace();
                challenge = -1d;
            }
        }
        return challenge;
    }

    public static String getSymbolAndAmount(int amount) {
        String amountSym;
        // Zero counts as non-negative: 0 gives '+0', while -2 gives '-2' with the sign from
        // Integer.toString.
        if (amount >= 0) {
            amountSym = "+" + Integer.toString(amount);
        } else {
            amountSym = Integer.toString(amount);
        }

        return amountSym;
    }

    public static int getAbilityBonus(int score) {
        // Rounding (score - 11) / 2 up equals floor((score - 10) / 2): 10 and 11 give 0, 12 gives
        // ceil(0.5) = 1, and 8 gives ceil(-1.5) = -1.
        return (int) Math.ceil((score - 11d) / 2d);
    }

    public static String getDisplayCR(double CR, String originalChal) {
        String returnChal;
        // Exact comparisons pick a single-character escape for the three ratings below 1; any
        // other rating returns originalChal unchanged.
        if (CR == 0.125) {
            returnChal = "\u215B";
        } else if (CR == 0.25) {
            returnChal = "\u00BC";
        } else if (CR == 0.5) {
            returnChal = "\u00BD";
        } else {
            returnChal = originalChal;
        }

        return returnChal;
    }

    public static String getSymbol(int amount) {
        String amountSym;
        // Non-negative amounts get only a plus; negatives get an empty string, because their digit
        // text already starts with a minus.
        if (amount >= 0) {
            amountSym = "+";
        } else {
            amountSym = "";
        }

        return amountSym;
    }
}
