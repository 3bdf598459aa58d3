package com.belsatro.dungeonfodder.data.holders;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's own settings for one attack (or for a whole multiattack), saved with the summon.
 */
public class AttackExtraInformation {

    // 0 = normal, 1 = advantage, 2 = disadvantage
    @Expose
    public int advantageState = 0;
    @Expose
    public int attackBonus = 0;
    @Expose
    public int damageBonus = 0;

    // Indexes into the attack's listDamage whose dice are upgraded one size
    @Expose
    public List<Integer> listDamageDiceUpgrades = new ArrayList<>();
}
