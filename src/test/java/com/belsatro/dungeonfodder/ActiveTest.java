/*
 * Drives the Active tab end to end under Robolectric. Each test launches MainActivity, summons
 * creatures through the Summon tab's list and stat-block dialog, then taps cards and dialogs and
 * checks texts, colours, encounter state and what a relaunch restores. Dice come either from the
 * dice WebView or from random rolls when the no-dice option is on. With the WebView, the test
 * reads the last createRoll URL and answers through the page's JavaScript bridge with chosen
 * values. Helpers find cards by their name text and dialogs by fragment tag, and they move
 * WheelViews with real touch events.
 */
package com.belsatro.dungeonfodder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.belsatro.dungeonfodder.data.holders.ActiveDetails;
import com.belsatro.dungeonfodder.data.holders.AttackExtraInformation;
import com.belsatro.dungeonfodder.navigation.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What the Active tab does, from a summon made on the Summon tab.
 */
@RunWith(RobolectricTestRunner.class)
public class ActiveTest {

	/**
	 * start() replaces this on every launch, so views fetched before a restart belong to the
	 * previous activity.
	 */
	private MainActivity a;

	@Test
	public void cardsExpandAndTurnsAreKept() throws Exception {
		start();
		summon("Beast", "Black Bear");
		summon("Elemental", "Earth Elemental");
		// Adding a player gives a third card, named Unnamed Player.
		Screen.tap(active(), "Players");
		Screen.tap(dialog("dialogPlayers"), "Add Player");
		Screen.tap(dialog("dialogPlayers"), "Done");
		// The second summon collapses the first, and that is kept
		restart();
		assertFalse(detail(card("Black Bear")));
		card("Earth Elemental").performClick();

		String texts = Screen.texts(active());
		// The expected strings are card texts joined by newlines, with the HP line as current over
		// maximum directly after the name.
		assertTrue(texts, texts.contains("Black Bear\nHP 19/19\n"));
		assertTrue(texts, texts.contains("Earth Elemental\nHP 126/126\nAC \n17\nSpeed: 30 ft., burrow 30 ft.\n"
				+ "Senses: darkvision 60 ft., tremorsense 60 ft., passive Perception 10\n"));
		assertTrue(texts, texts.contains("Unnamed Player"));
		// Two summons plus one player make three cards.
		assertEquals(3, cards().size());

		// Tapping a card opens or closes it, and that is kept
		card("Black Bear").performClick();
		card("Earth Elemental").performClick();
		assertTrue(detail(card("Black Bear")));
		assertFalse(detail(card("Earth Elemental")));
		restart();
		assertTrue(detail(card("Black Bear")));
		assertFalse(detail(card("Earth Elemental")));

		// Next and Previous wrap at the ends; the turn is kept
		List<String> order = names();
		// This steps forward until the third card in display order has the turn, so the next Next
		// has to wrap to the first card.
		while (!current().equals(order.get(2))) {
			Screen.tap(active(), "Next");
		}
		Screen.tap(active(), "Next");
		assertEquals(order.get(0), current());
		Screen.tap(active(), "Previous");
		assertEquals(order.get(2), current());
		Screen.tap(active(), "Previous");
		assertEquals(order.get(1), current());
		// Exactly one card carries the current-turn background, and highlighted() also asserts
		// that this card is the one current() names.
		assertEquals(1, highlighted());
		restart();
		assertEquals(order.get(1), current());
		assertEquals(1, highlighted());
	}

	@Test
	public void initiativeTypedAndRolled() throws Exception {
		start();
		summon("Beast", "Black Bear");
		summon("Elemental", "Earth Elemental");
		// Before any initiative is set, the cards keep summon order, with Black Bear first.
		assertEquals("Black Bear", names().get(0));

		// Typing a value re-sorts the cards
		card("Earth Elemental").findViewById(R.id.button_init).performClick();
		Screen.idle();
		((EditText) dialog("dialogInitiative").findViewById(R.id.edittext_init)).setText("15");
		// The typed 15 still applies after Cancel: the card moves to the top and shows 15.
		Screen.tap(dialog("dialogInitiative"), "Cancel");
		assertEquals("Earth Elemental", names().get(0));
		assertEquals("15", text(card("Earth Elemental"), R.id.textview_init));

		// A player's card takes a typed value the same way
		Screen.tap(active(), "Players");
		Screen.tap(dialog("dialogPlayers"), "Add Player");
		Screen.tap(dialog("dialogPlayers"), "Done");
		card("Unnamed Player").findViewById(R.id.button_init).performClick();
		Screen.idle();
		((EditText) dialog("dialogAdditionalInfo").findViewById(R.id.edittext)).setText("20");
		Screen.tap(dialog("dialogAdditionalInfo"), "OK");
		// The player's 20 outranks the Elemental's 15, and Black Bear, with no value set, stays
		// last.
		assertEquals(java.util.Arrays.asList("Unnamed Player", "Earth Elemental", "Black Bear"), names());

		// Roll: 1d20 + Dex (-1) + wheel bonus 3, with advantage keeping the higher die
		card("Earth Elemental").findViewById(R.id.button_init).performClick();
		Screen.idle();
		drag((WheelView) dialog("dialogInitiative").findViewById(R.id.wheelview_attack_bonus), 3);
		Screen.tap(dialog("dialogInitiative"), "Advantage");
		Screen.tap(dialog("dialogInitiative"), "Roll d20");
		// Advantage sends two d20s to the page in a single createRoll call.
		assertTrue(lastJs().startsWith("javascript:createRoll('1d20+1d20', "));
		// With dice 4 and 9, advantage keeps 9, and 9 - 1 + 3 = 11.
		page("[4,9]");
		assertEquals("11", text(a.getWindow().getDecorView(), R.id.textview_hit_total));
		// The tray shows the combined modifier, -1 + 3 = +2, after the kept die.
		assertTrue(tray().contains("Roll 1d20 + 2 = (9) + 2"));
		assertEquals("11", text(card("Earth Elemental"), R.id.textview_init));
		// At 11 the Elemental sits between the player's 20 and Black Bear.
		assertEquals("Earth Elemental", names().get(1));

		// Disadvantage keeps the lower die: 1 - 1 moves the card back to 0
		card("Earth Elemental").findViewById(R.id.button_init).performClick();
		Screen.idle();
		Screen.tap(dialog("dialogInitiative"), "Disadvantage");
		Screen.tap(dialog("dialogInitiative"), "Roll d20");
		page("[4,1]");
		assertEquals("0", text(card("Earth Elemental"), R.id.textview_init));
		// hashMapInitiatives is keyed by initiative value: the Elemental and Black Bear now share
		// key 0, and key 11 is gone because its only card left it.
		assertEquals(2, a.encounter.hashMapInitiatives.get(0).size());
		assertFalse(a.encounter.hashMapInitiatives.containsKey(11));
	}

	@Test
	public void hitPoints() throws Exception {
		start();
		summon("Beast", "Black Bear");
		// hp() opens the HP dialog, picks a mode and types the amount; 5 temporary HP raise the
		// shown total from 19/19 to 24/24.
		hp("Temp HP", "5");
		assertEquals("HP 24/24", text(card("Black Bear"), R.id.textview_hp));

		card("Black Bear").findViewById(R.id.button_hp).performClick();
		Screen.idle();
		// A wheel value of -8 against 24 total (19 plus 5 temporary) previews 16.
		drag((WheelView) dialog("dialogHP").findViewById(R.id.wheelview), -8);
		assertEquals("16", text(dialog("dialogHP"), R.id.textview_new_hp));
		Screen.tap(dialog("dialogHP"), "OK");
		ActiveDetails bear = a.encounter.hashMapSummons.values().iterator().next();
		// Temporary HP absorbs damage first: of the 8 points, 5 use up the temporary HP, leaving
		// damageTaken at 3 and HP at 16/19.
		assertEquals(0, bear.temporaryHP);
		assertEquals(3, bear.damageTaken);
		assertEquals("HP 16/19", text(card("Black Bear"), R.id.textview_hp));
		assertEquals(16, ((ProgressBar) card("Black Bear").findViewById(R.id.progress_bar_current_hp)).getProgress());

		hp("Damage", "4");
		assertEquals("HP 12/19", text(card("Black Bear"), R.id.textview_hp));
		hp("Heal", "2");
		assertEquals("HP 14/19", text(card("Black Bear"), R.id.textview_hp));
		// After 4 damage and 2 healing the HP is 14/19; with no temporary HP left, the
		// temporary-HP bar also reads 14.
		assertEquals(14, ((ProgressBar) card("Black Bear").findViewById(R.id.progress_bar_temporary_hp)).getProgress());

		// Caps: the wheel stops at -100 and the new HP at 0; healing stops at full; Temp HP replaces
		card("Black Bear").findViewById(R.id.button_hp).performClick();
		Screen.idle();
		drag((WheelView) dialog("dialogHP").findViewById(R.id.wheelview), -150);
		assertEquals("0", text(dialog("dialogHP"), R.id.textview_new_hp));
		Screen.tap(dialog("dialogHP"), "OK");
		assertEquals("HP 0/19", text(card("Black Bear"), R.id.textview_hp));
		hp("Heal", "50");
		assertEquals("HP 19/19", text(card("Black Bear"), R.id.textview_hp));
		hp("Temp HP", "4");
		hp("Temp HP", "3");
		// Temporary HP of 4 and then 3 leave 3, not 7, so the total is 19 + 3 = 22.
		assertEquals("HP 22/22", text(card("Black Bear"), R.id.textview_hp));
	}

	@Test
	public void attackWithTheDicePage() throws Exception {
		start();
		summon("Beast", "Black Bear");
		Screen.tap(card("Black Bear"), "Bite");
		// Dialogs open at a readable width, not shrunk to their weighted content
		assertTrue(dialog("dialogBeginAttack").getWidth() > a.getWindow().getDecorView().getWidth() * 0.9);
		// The attack handed to the dialog, damage parts included, can be kept in the app's saved state
		a.getSupportFragmentManager().findFragmentByTag("dialogBeginAttack").getArguments().writeToParcel(Parcel.obtain(), 0);
		// Upgrading damage part 0 turns Bite's d6 into a d8, so the dialog reads 1d8+2.
		dialog("dialogBeginAttack").findViewById(R.id.button_upgrade).performClick();
		assertTrue(Screen.texts(dialog("dialogBeginAttack")).contains("piercing 1d8+2"));
		Screen.tap(dialog("dialogBeginAttack"), "Advantage");
		// The wheels add +1 to hit and +2 to damage; these, the advantage and the upgrade are read
		// back from the summon after the relaunch at the end.
		drag((WheelView) dialog("dialogBeginAttack").findViewById(R.id.wheelview_attack_bonus), 1);
		drag((WheelView) dialog("dialogBeginAttack").findViewById(R.id.wheelview_damage_bonus), 2);
		Screen.tap(dialog("dialogBeginAttack"), "Roll");

		// One createRoll call carries both d20s and the d8, with a background colour and a text
		// colour list per die: the two d20s share one pair and the piercing d8 has its own.
		assertTrue(lastJs().startsWith("javascript:createRoll('1d20+1d20+1d8', '[\"#5F0000\",\"#5F0000\",\"#b38f00\"]', '[\"#FFFFFF\",\"#FFFFFF\",\"#000000\"]'"));
		// With values 15, 8 and 5, advantage keeps 15, so the hit is 15 + 3 + 1 = 19 and the
		// damage is 5 + 2 + 2 = 9.
		page("[15,8,5]");
		assertEquals("19", text(roller(), R.id.textview_hit_total));
		assertEquals("9", text(roller(), R.id.textview_damage_total));
		String tray = tray();
		assertTrue(tray, tray.startsWith("Bite. Melee Weapon Attack: +3 to hit, reach 5 ft., one target. Hit: 6 (1d6 + 2) piercing damage.\n"
				+ "Advantage\nCustom Attack Bonus +1\nCustom Damage Bonus +2\nAttack Roll 1d20 + 3 = (15) + 3 +1\n"
				+ "Upgraded damage dice from d6 to d8\nDamage: 1d8 +2 (piercing)= (5) +2\n"));

		// A natural 1 shows red
		Screen.tap(roller(), "Reroll");
		page("[1,1,2]");
		// Both d20s are 1, so advantage still keeps a 1, and the damage total turns red.
		assertEquals(a.getResources().getColor(R.color.red), ((TextView) roller().findViewById(R.id.textview_damage_total)).getCurrentTextColor());

		// A natural 20 asks the page for the damage dice again and totals both sets, in green
		Screen.tap(roller(), "Reroll");
		assertTrue(lastJs().startsWith("javascript:createRoll('1d20+1d20+1d8', "));
		page("[3,20,5]");
		// The first answer holds a 20, so the app asks the page for one more d8 on its own, with a
		// leading '+' and only the damage colour.
		assertTrue(lastJs().startsWith("javascript:createRoll('+1d8', '[\"#b38f00\"]'"));
		// The second answer repeats the earlier dice and adds the new d8: the hit is 20 + 3 + 1 =
		// 24 and the damage is 5 + 7 + 2 + 2 = 16.
		page("[3,20,5,7]");
		assertEquals("24", text(roller(), R.id.textview_hit_total));
		assertEquals("16", text(roller(), R.id.textview_damage_total));
		assertEquals(a.getResources().getColor(R.color.green), ((TextView) roller().findViewById(R.id.textview_hit_total)).getCurrentTextColor());
		assertEquals(View.VISIBLE, roller().findViewById(R.id.imageview_crit1).getVisibility());
		assertTrue(tray().contains("Damage: 2d8 +2 (piercing)= (5) + (7) +2"));

		// A save rolled next is no critical: white, without the crit icons
		Screen.tap(roller(), "Close");
		Screen.tap(card("Black Bear"), "Saves");
		Screen.tap(dialog("dialogOtherRolls"), "Strength +2");
		page("[12]");
		assertEquals(a.getResources().getColor(R.color.white), ((TextView) roller().findViewById(R.id.textview_hit_total)).getCurrentTextColor());
		assertEquals(View.INVISIBLE, roller().findViewById(R.id.imageview_crit1).getVisibility());

		Screen.tap(roller(), "Close");
		// Close hides the roller by making it invisible; it stays in the layout.
		assertEquals(View.INVISIBLE, roller().getVisibility());

		restart();
		// After the relaunch, Bite's saved settings show advantageState 1 (advantage), both wheel
		// bonuses and an upgrade on damage part 0.
		AttackExtraInformation kept = a.encounter.hashMapSummons.values().iterator().next().hashMapAttackExtraInformation.get("Bite");
		assertEquals(1, kept.advantageState);
		assertEquals(1, kept.attackBonus);
		assertEquals(2, kept.damageBonus);
		assertEquals(0, (int) kept.listDamageDiceUpgrades.get(0));
	}

	@Test
	public void attackWithoutDiceRollsAtRandom() throws Exception {
		start();
		summon("Beast", "Black Bear");
		// Page 2 is the Options tab, where the no-dice option sets typeFlags.noDice; page 1
		// returns to the Active tab.
		a.tabControl.getMViewPager().setCurrentItem(2);
		Screen.idle();
		Screen.tap(a.tabControl.getFragmentOptions().getView(), "No dice animation (quick rolls)");
		assertTrue(a.dataControl.typeFlags.noDice);
		a.tabControl.getMViewPager().setCurrentItem(1);
		Screen.idle();

		Screen.tap(card("Black Bear"), "Claws");
		Screen.tap(dialog("dialogBeginAttack"), "Roll");
		// No createRoll URL is loaded, so the dice never go to the page.
		assertNull(lastJs());
		for (int i = 0; i < 2; i++) {
			String tray = tray();
			// The kept d20 is read from the tray, and the hit total must equal it plus Claws' +3.
			Matcher roll = Pattern.compile("Attack Roll 1d20 \\+ 3 = \\((\\d+)\\) \\+ 3\n").matcher(tray);
			assertTrue(tray, roll.find());
			assertEquals(Integer.parseInt(roll.group(1)) + 3, Integer.parseInt(text(roller(), R.id.textview_hit_total)));
			// The sum check is skipped on a 20, where a critical adds dice beyond the two this
			// pattern reads.
			Matcher dice = Pattern.compile("Damage: (\\d)d4 \\+2 \\(slashing\\)= \\((\\d)\\) \\+ \\((\\d)\\)").matcher(tray);
			assertTrue(tray, dice.find());
			if (!roll.group(1).equals("20")) {
				assertEquals(Integer.parseInt(dice.group(2)) + Integer.parseInt(dice.group(3)) + 2, Integer.parseInt(text(roller(), R.id.textview_damage_total)));
			}
			// A reroll also rolls at random, and the second pass of the loop checks it the same
			// way.
			Screen.tap(roller(), "Reroll");
		}
		Screen.tap(roller(), "Close");
		assertEquals(View.INVISIBLE, roller().getVisibility());
	}

	@Test
	public void multiattack() throws Exception {
		start();
		summon("Beast", "Black Bear");
		Screen.tap(card("Black Bear"), "Multiattack");
		View setup = dialog("dialogMultiattack");
		// The count spinner sits in the same row as the 'Claws:' label; selection 2 gives two
		// Claws attacks, which makes three attacks with Bite.
		Spinner claws = (Spinner) ((ViewGroup) Screen.find(setup, "Claws:").getParent()).findViewById(R.id.spinner_num);
		claws.setSelection(2);
		Screen.idle();
		Screen.tap(setup, "Advantage");
		drag((WheelView) setup.findViewById(R.id.wheelview_attack_bonus), 1);
		drag((WheelView) setup.findViewById(R.id.wheelview_damage_bonus), -1);
		Screen.tap(setup, "Roll");

		View results = dialog("dialogMultiattackResults");
		String lines = Screen.texts(results.findViewById(R.id.layout_parent_results));
		// Bonuses for a multiattack apply to every attack and are listed once, before the attacks.
		assertTrue(lines, lines.startsWith("Advantage\nCustom Attack Bonus for all attacks +1\nCustom Damage Bonus for all attacks -1\nAttack 1: Bite\n"));
		assertTrue(lines, lines.contains("Attack 2: Claws\n") && lines.contains("Attack 3: Claws\n"));
		boolean seen20 = false;
		// The loop rerolls up to 100 times until some row's kept d20 is a 20, so the green colour
		// gets checked; each pass also checks every row's total and colour.
		for (int i = 0; i < 100 && !seen20; i++) {
			ViewGroup rows = results.findViewById(R.id.layout_parent);
			assertEquals(3, rows.getChildCount());
			// Under advantage each row shows two d20 values in order; the hit total is the higher
			// value plus 4, which is the +3 attack bonus plus the custom +1.
			Matcher kept = Pattern.compile("Attack Roll 1d20\\+4 = \\[(\\d+)\\]\\+4\n").matcher(Screen.texts(results.findViewById(R.id.layout_parent_results)));
			for (int row = 0; row < 3; row++) {
				assertTrue(kept.find());
				int first = Integer.parseInt(kept.group(1));
				assertTrue(kept.find());
				int d20 = Math.max(first, Integer.parseInt(kept.group(1)));
				TextView hit = rows.getChildAt(row).findViewById(R.id.textview_hit_total);
				assertEquals(d20 + 4, Integer.parseInt(hit.getText().toString()));
				// The colour rule is green on a 20, red on a 1 and white otherwise.
				int colour = d20 == 20 ? R.color.green : d20 == 1 ? R.color.red : R.color.white;
				assertEquals(a.getResources().getColor(colour), hit.getCurrentTextColor());
				seen20 |= d20 == 20;
			}
			Screen.tap(results, "Reroll");
		}
		// With three rows rolled with advantage, a hundred rerolls make missing a 20 very
		// unlikely.
		assertTrue(seen20);
	}

	@Test
	public void savesAndSkills() throws Exception {
		start();
		summon("Beast", "Black Bear");
		Screen.tap(card("Black Bear"), "Saves");
		String saves = Screen.texts(dialog("dialogOtherRolls"));
		assertTrue(saves, saves.contains("Strength +2\nDexterity +0\nConstitution +2\nIntelligence -4\nWisdom +1\nCharisma -2\n"));
		drag((WheelView) dialog("dialogOtherRolls").findViewById(R.id.wheelview_attack_bonus), 1);
		Screen.tap(dialog("dialogOtherRolls"), "Strength +2");
		assertTrue(lastJs().startsWith("javascript:createRoll('1d20', "));
		page("[12]");
		assertEquals("Strength Saving Throw +2", text(roller(), R.id.textview_title));
		// The total is 12 + 2 + the wheel's +1 = 15.
		assertEquals("15", text(roller(), R.id.textview_hit_total));

		Screen.tap(card("Black Bear"), "Skills");
		View skills = dialog("dialogOtherRolls");
		String list = Screen.texts(skills.findViewById(R.id.layout_parent));
		// There are 18 skill rows, one text line each.
		assertEquals(18, list.split("\n").length);
		assertTrue(list, list.contains("Perception +3") && list.contains("Athletics +2") && list.contains("Deception -2"));
		Screen.tap(skills, "Disadvantage");
		Screen.tap(skills, "Perception +3");
		page("[12,7]");
		// Disadvantage keeps 7, and 7 + 3 = 10; the +1 set in the saves dialog does not carry over
		// to this dialog.
		assertEquals("10", text(roller(), R.id.textview_hit_total));
	}

	@Test
	public void statBlockAndRemove() throws Exception {
		start();
		summon("Celestial", "Unicorn");
		Screen.tap(card("Unicorn"), "Stat Block");
		WebView page = dialog("dialogStatBlock").findViewById(R.id.webview);
		// The stat block is loaded into the WebView as HTML data, which Robolectric's shadow
		// returns as the last loaded string.
		String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("Unicorn"));
		// Legendary actions stand beside the closed Actions section: only stat-block and their own two divs are open
		String beforeLegendary = html.substring(0, html.indexOf("<h3>Legendary Actions"));
		// split with limit -1 keeps trailing empty pieces, so each count is occurrences plus one,
		// and the difference is open divs minus closed divs.
		assertEquals(3, beforeLegendary.split("<div", -1).length - beforeLegendary.split("</div>", -1).length);
		Screen.tap(dialog("dialogStatBlock"), "Close");

		String id = a.encounter.hashMapSummons.keySet().iterator().next();
		Screen.tap(card("Unicorn"), "Remove");
		((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
		Screen.idle();
		assertNull(Screen.find(active(), "Unicorn"));
		assertTrue(a.encounter.hashMapInitiatives.isEmpty());
		restart();
		// After a relaunch, the removed summon is not restored.
		assertTrue(a.encounter.hashMapSummons.isEmpty() && !a.encounter.hashMapSummons.containsKey(id));
	}

	// ---- helpers ----

	private void start() throws Exception {
		// Launches a new MainActivity and dismisses the welcome dialog when it shows, so later
		// taps reach the tabs.
		a = Screen.launch().get();
		Dialog hello = Screen.dialog(a, "dialogHello");
		if (hello != null && hello.isShowing()) {
			Screen.tap(hello.getWindow().getDecorView(), "OK");
		}
	}

	/**
	 * Relaunching through start() means the checks that follow read only the state the app
	 * restores on a new launch.
	 */
	private void restart() throws Exception {
		start();
	}

	/**
	 * Fails, naming the tag, when no dialog is found; it returns the decor view so texts and ids
	 * can be searched inside it.
	 */
	private View dialog(String tag) {
		Dialog dialog = Screen.dialog(a, tag);
		assertNotNull(tag, dialog);
		return dialog.getWindow().getDecorView();
	}

	private View active() {
		return a.tabControl.getFragmentActive().getView();
	}

	private View roller() {
		return a.findViewById(R.id.layout_roller);
	}

	/**
	 * Switches to page 0, opens the creature type and clicks the creature's row as the list itself
	 * would, then confirms in the stat-block dialog.
	 */
	private void summon(String type, String name) {
		a.tabControl.getMViewPager().setCurrentItem(0);
		Screen.idle();
		View summon = a.tabControl.getFragmentSummon().getView();
		Screen.tap(summon, type);
		View row = Screen.find(summon, name);
		// The name text sits inside the row, so the loop climbs until it reaches the ListView's
		// direct child, which getPositionForView needs.
		while (!(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}
		ListView list = (ListView) row.getParent();
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		Screen.idle();
		Screen.tap(dialog("dialogStatBlockSummon"), "Summon");
	}

	/**
	 * The cards are the direct children of the Active tab's layout_parent, in display order.
	 */
	private List<View> cards() {
		ViewGroup parent = active().findViewById(R.id.layout_parent);
		List<View> cards = new ArrayList<>();
		for (int i = 0; i < parent.getChildCount(); i++) {
			cards.add(parent.getChildAt(i));
		}
		return cards;
	}

	private List<String> names() {
		List<String> names = new ArrayList<>();
		for (View card : cards()) {
			names.add(text(card, R.id.textview_name));
		}
		return names;
	}

	private View card(String name) {
		for (View card : cards()) {
			if (text(card, R.id.textview_name).equals(name)) {
				return card;
			}
		}
		// Failing when no card has exactly that name stops a test before it acts on the wrong
		// view.
		throw new AssertionError("No card " + name);
	}

	private String current() {
		String id = a.encounter.currentInitReference;
		// currentInitReference is an id that can name a summon or a player, so the summons are
		// checked first.
		ActiveDetails details = a.encounter.hashMapSummons.containsKey(id) ? a.encounter.hashMapSummons.get(id) : a.encounter.hashMapPlayers.get(id);
		return details.getDisplayName();
	}

	private int highlighted() {
		int count = 0;
		for (View card : cards()) {
			// The shadow reports which drawable resource built the background, which is how the
			// current-turn card is told apart.
			if (shadowOf(card.getBackground()).getCreatedFromResId() == R.drawable.active_summon_background_current_init) {
				assertEquals(current(), text(card, R.id.textview_name));
				count++;
			}
		}
		return count;
	}

	private static boolean detail(View card) {
		return card.findViewById(R.id.layout_detail).getVisibility() == View.VISIBLE;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private void hp(String button, String amount) {
		card("Black Bear").findViewById(R.id.button_hp).performClick();
		Screen.idle();
		Screen.tap(dialog("dialogHP"), button);
		((EditText) dialog("dialogAdditionalInfo").findViewById(R.id.edittext)).setText(amount);
		Screen.tap(dialog("dialogAdditionalInfo"), "OK");
	}

	/** Drags the wheel by steps labels (positive: to higher labels) with touch events, as a finger would. */
	private static void drag(WheelView wheel, int steps) {
		float x = 600;
		// The finger moves left by steps item widths of 56 dp each, and WheelView subtracts the
		// rounded distance, so the index rises by steps. For example, steps 3 at density 1 moves
		// from 600 to 432.
		float to = x - steps * 56 * wheel.getResources().getDisplayMetrics().density;
		long now = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
		// A midpoint move comes first, so the wheel passes through an intermediate index before
		// reaching the final one.
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, (x + to) / 2, 10, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, to, 10, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, to, 10, 0));
		Screen.idle();
	}

	private String lastJs() {
		String url = shadowOf((WebView) a.findViewById(R.id.webview_roller)).getLastLoadedUrl();
		// Only createRoll URLs count; anything else gives null, so the no-dice test can assert
		// that nothing was sent.
		return url != null && url.startsWith("javascript:createRoll") ? url : null;
	}

	/** Reports dice values through the registered bridge, as the dice page does. */
	private void page(String values) throws Exception {
		// The bridge is registered under the name 'Interface', and its callFromJS method is found
		// by reflection.
		Object bridge = shadowOf((WebView) a.findViewById(R.id.webview_roller)).getJavascriptInterface("Interface");
		Method call = bridge.getClass().getMethod("callFromJS", String.class, String.class);
		call.setAccessible(true);
		// The values are die results in the order of the dice in the last createRoll call, as the
		// attack test's numbers show.
		call.invoke(bridge, "createRoll", values);
		Screen.idle();
	}

	private String tray() {
		// The tray is the results ListView, and each adapter item becomes one line.
		ListView list = a.findViewById(R.id.listview_results);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			sb.append(list.getAdapter().getItem(i)).append('\n');
		}
		return sb.toString();
	}
}
