package com.belsatro.dungeonfodder.data;

import com.belsatro.dungeonfodder.data.holders.ActiveDetails;
import com.belsatro.dungeonfodder.data.holders.PlayerDetails;

import java.util.List;

/**
 * Encounter difficulty thresholds of a party, from the per-level XP table.
 */
public class XpCalculator {

    // Easy, medium, hard and deadly XP per character of levels 1 to 20
    private static final int[][] XP_THRESHOLDS = {
            {25, 50, 75, 100},
            {50, 100, 150, 200},
            {75, 150, 225, 400},
            {125, 250, 375, 500},
            {250, 500, 750, 1100},
            {300, 600, 900, 1400},
            {350, 750, 1100, 1700},
            {450, 900, 1400, 2100},
            {550, 1100, 1600, 2400},
            {600, 1200, 1900, 2800},
            {800, 1600, 2400, 3600},
            {1000, 2000, 3000, 4500},
            {1100, 2200, 3400, 5100},
            {1250, 2500, 3800, 5700},
            {1400, 2800, 4300, 6400},
            {1600, 3200, 4800, 7200},
            {2000, 3900, 5900, 8800},
            {2100, 4200, 6300, 9500},
            {2400, 4900, 7300, 10900},
            {2800, 5700, 8500, 12700},
    };

    /**
     * Sums the thresholds of every player. Returns {easy, medium, hard, deadly}.
     */
    public static int[] getXPLimits(List<ActiveDetails> players){
        int[] limits = new int[4];
        for (ActiveDetails player : players){
            int level = ((PlayerDetails) player).playerLevel;
            for (int i = 0; i < 4; i++){
                limits[i] += XP_THRESHOLDS[level - 1][i];
            }
        }
        return limits;
    }
}
