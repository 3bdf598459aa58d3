/*
 * Plain JUnit tests, without Robolectric, of the rules behind rolls: parsing attack text into a
 * hit bonus and damage parts, building the dice request and totals for an attack with custom
 * bonuses, and keeping initiative order. AttackResults is used in two steps: createAttackRoll
 * gives the dice string and colour list, then parseAttackResults takes the rolled values in that
 * same dice order. Encounter's initiative map goes from a value to an ordered list of ids, and the
 * tests check moves within one value and moves between values.
 */
package com.belsatro.dungeonfodder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belsatro.dungeonfodder.data.Encounter;
import com.belsatro.dungeonfodder.data.holders.ActiveDetails;
import com.belsatro.dungeonfodder.data.holders.AttackExtraInformation;
import com.belsatro.dungeonfodder.data.holders.AttackInformation;
import com.belsatro.dungeonfodder.data.holders.CreatureInformation;
import com.belsatro.dungeonfodder.dice.AttackResults;

import org.junit.Test;

import java.util.Arrays;

/**
 * The rules under the Active tab's rolls: attack lines, attack totals and the initiative order.
 */
public class RollRulesTest {

	/**
	 * Two damage parts, one with a flat bonus and one without, so each must be split into count,
	 * size and bonus.
	 */
	private static final String MACE = "Mace. Melee Weapon Attack: +8 to hit, reach 5 ft., one target. Hit: 7 (1d6 + 4) bludgeoning damage plus 18 (4d8) radiant damage.";
	/**
	 * Has a hit bonus but no damage roll.
	 */
	private static final String WEB = "Web (Recharge 5-6). Ranged Weapon Attack: +5 to hit, range 30/60 ft., one creature. Hit: The target is restrained by webbing.";

	@Test
	public void attackLinesAreParsed() {
		AttackInformation mace = new AttackInformation(MACE);
		assertEquals("Mace", mace.name);
		assertEquals(8, mace.hit);
		assertEquals(2, mace.listDamage.size());
		AttackInformation.DamageInformation blunt = mace.listDamage.get(0);
		assertEquals(Arrays.asList(7, 1, 6, 4), Arrays.asList(blunt.standardDamage, blunt.numDice, blunt.diceSize, blunt.bonusDamage));
		assertEquals("bludgeoning", blunt.damageType);
		AttackInformation.DamageInformation radiant = mace.listDamage.get(1);
		assertEquals(Arrays.asList(18, 4, 8, 0), Arrays.asList(radiant.standardDamage, radiant.numDice, radiant.diceSize, radiant.bonusDamage));
		assertEquals("radiant", radiant.damageType);

		// The parser must cope with a space after the sign, a bonus written as " - 1", and the
		// letter O in 1d1O read as a d10; text after the damage type adds no part.
		AttackInformation club = new AttackInformation("Club. Melee Weapon Attack: + 2 to hit, reach 5 ft., one target. Hit: 2 (1d4 - 1) bludgeoning damage, and it is pushed.");
		assertEquals(2, club.hit);
		assertEquals(-1, club.listDamage.get(0).bonusDamage);
		assertEquals(1, club.listDamage.size());
		assertEquals(10, new AttackInformation("Bolt. Ranged Spell Attack: +4 to hit, range 120 ft., one target. Hit: 5 (1d1O) fire damage.").listDamage.get(0).diceSize);
		assertTrue(new AttackInformation(WEB).listDamage.isEmpty());
	}

	@Test
	public void attackTotalsWithUpgradesAndCustomBonuses() {
		AttackInformation mace = new AttackInformation(MACE);
		// Extras are keyed by attack name: +2 to hit, +3 damage, and a dice upgrade for damage
		// part 1, the radiant d8s.
		ActiveDetails deva = new ActiveDetails("id", "Deva", new CreatureInformation(), 1);
		AttackExtraInformation extra = new AttackExtraInformation();
		extra.attackBonus = 2;
		extra.damageBonus = 3;
		extra.listDamageDiceUpgrades.add(1);
		deva.hashMapAttackExtraInformation.put("Mace", extra);

		// Advantage keeps the higher d20; the radiant d8s are upgraded to d10s
		AttackResults results = new AttackResults(deva, mace, AttackInformation.STATE_ADVANTAGE);
		// One colour per die, in roll order.
		assertEquals("1d20+1d20+1d6+4d10", results.createAttackRoll());
		assertEquals(Arrays.asList("#5F0000", "#5F0000", "#b38f00", "#5674b9", "#5674b9", "#5674b9", "#5674b9"), results.listDiceColors);
		// Values follow that order: d20s 5 and 12, d6 3, d10s 1 to 4. The higher d20, 12, plus 8
		// plus the custom 2 gives 22; damage is 3+4 bludgeoning, 1+2+3+4 radiant and the custom 3,
		// so 20.
		results.parseAttackResults(new int[]{5, 12, 3, 1, 2, 3, 4});
		assertEquals(22, results.hitTotal);
		assertEquals("Attack Roll 1d20 + 8 = (12) + 8 +2", results.hitResult);
		assertEquals(20, results.totalDam);
		assertEquals("Upgraded damage dice from d8 to d10", results.listDamageResults.get(0));
		assertEquals("Damage: 1d6 +4 (bludgeoning) +4d10 (radiant)= (3) + (1) + (2) + (3) + (4) +3", results.listDamageResults.get(1));
		assertTrue(results.listDamageResults.containsAll(Arrays.asList("Custom: : 3", "Bludgeoning: 7", "Radiant: 10")));
		assertFalse(results.isCriticalHit() || results.isCriticalMiss());

		// A natural 20 adds a second set of damage dice; the flat bonuses count once
		results = new AttackResults(deva, mace, AttackInformation.STATE_ADVANTAGE);
		// createAttackRoll is not repeated; getCriticalDiceRoll gives the extra dice and the
		// colour list now holds one entry for each of those 5, and the second parse takes the
		// first seven values plus the five extra.
		results.createAttackRoll();
		results.parseAttackResults(new int[]{1, 20, 6, 1, 1, 1, 1});
		assertTrue(results.isCriticalHit());
		assertEquals("+1d6+4d10", results.getCriticalDiceRoll());
		assertEquals(5, results.listDiceColors.size());
		results.parseAttackResults(new int[]{1, 20, 6, 1, 1, 1, 1, 5, 2, 2, 2, 2});
		// 20+8+2 = 30 to hit; damage is 6+5+4 bludgeoning, 1+1+1+1+2+2+2+2 radiant and the custom
		// 3, so 30.
		assertEquals(30, results.hitTotal);
		assertEquals(30, results.totalDam);
		assertTrue(results.listDamageResults.get(1).startsWith("Damage: 2d6 +4 (bludgeoning) +8d10 (radiant)= (6) + (1)"));

		// Disadvantage keeps the lower d20, so a 20 and a 1 is a critical miss
		results = new AttackResults(deva, mace, AttackInformation.STATE_DISADVANTAGE);
		results.createAttackRoll();
		results.parseAttackResults(new int[]{20, 1, 1, 1, 1, 1, 1});
		assertTrue(results.isCriticalMiss());
		assertFalse(results.isCriticalHit());
		// The kept d20 is 1, so 1+8+2 = 11.
		assertEquals(11, results.hitTotal);

		// No damage dice: no damage, even with a custom damage bonus
		AttackInformation web = new AttackInformation(WEB);
		deva.hashMapAttackExtraInformation.put(web.name, extra);
		results = new AttackResults(deva, web, AttackInformation.STATE_NONE);
		assertEquals("1d20", results.createAttackRoll());
		results.parseAttackResults(new int[]{10});
		// 10+5+2 = 17 to hit, with the custom +2 still applied.
		assertEquals(17, results.hitTotal);
		assertEquals(0, results.totalDam);
		assertTrue(results.listDamageResults.isEmpty());

		// A d2 is asked of the dice page as a d4 and counts half, rounded up
		AttackInformation peck = new AttackInformation("Peck. Melee Weapon Attack: +1 to hit, reach 5 ft., one target. Hit: 1 (1d2) piercing damage.");
		results = new AttackResults(deva, peck, AttackInformation.STATE_NONE);
		assertEquals("1d20+1d4", results.createAttackRoll());
		assertEquals(4, results.listDiceAndRolls.get(1).diceSize);
		// The d4 rolls 3, which halves to 2 when rounded up.
		results.parseAttackResults(new int[]{10, 3});
		assertEquals(2, results.totalDam);
	}

	@Test
	public void initiativeMovesAndChanges() {
		Encounter encounter = new Encounter();
		// Value 5 holds a, b, c in insertion order and 3 holds d.
		encounter.addToInit(5, "a");
		encounter.addToInit(5, "b");
		encounter.addToInit(5, "c");
		encounter.addToInit(3, "d");

		// a is already first, so moving it up changes nothing; c moves above b.
		encounter.moveInitOrderUp(5, "a");
		encounter.moveInitOrderUp(5, "c");
		assertEquals(Arrays.asList("a", "c", "b"), encounter.hashMapInitiatives.get(5));
		// b is already last, so moving it down changes nothing; a moves below c.
		encounter.moveInitOrderDown(5, "b");
		encounter.moveInitOrderDown(5, "a");
		assertEquals(Arrays.asList("c", "a", "b"), encounter.hashMapInitiatives.get(5));

		// A changed id leaves its old value (dropped when empty) and goes first at the new one
		encounter.changeInitiative("d", 3, 5);
		assertFalse(encounter.hashMapInitiatives.containsKey(3));
		assertEquals(Arrays.asList("d", "c", "a", "b"), encounter.hashMapInitiatives.get(5));
		encounter.changeInitiative("c", 5, 9);
		assertTrue(encounter.hasInitReference(9, "c"));
		assertFalse(encounter.hasInitReference(5, "c"));

		encounter.removeFromInit(9, "c");
		// Removing the only id at 9 drops that value, leaving just 5.
		assertEquals(1, encounter.hashMapInitiatives.size());
	}
}
