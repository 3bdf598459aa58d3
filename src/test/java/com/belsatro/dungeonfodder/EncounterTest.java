/*
 * Drives the players and encounter dialogs through Robolectric the way a user would, using the
 * shared Screen helpers to tap labelled views, find open dialogs by field name and let the main
 * looper idle. Each test starts from start(), which launches MainActivity and closes its greeting
 * dialog, and most then summon Earth Elementals so the encounter has creatures. Assertions read
 * dialog text, the Active tab's cards, the activity's encounter maps, stored preferences and saved
 * encounter files, so after each step both what is shown and what is kept are checked.
 */
package com.belsatro.dungeonfodder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belsatro.dungeonfodder.data.holders.ActiveDetails;
import com.belsatro.dungeonfodder.data.holders.PlayerDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/**
 * The players and encounter dialogs, as a user reaches them from the Active tab.
 */
@RunWith(RobolectricTestRunner.class)
public class EncounterTest {

	/**
	 * Dialog content is searched through the window's decor view, which every dialog helper here
	 * goes through; a null dialog fails at this call.
	 */
	static View root(Dialog dialog) {
		return dialog.getWindow().getDecorView();
	}

	/** Types text into the open number/text prompt and presses OK. */
	static void enter(MainActivity activity, String text) {
		// The prompt is looked up afresh on each call, so this works after earlier prompts have
		// closed; if none is open, Screen.dialog gives null and root throws.
		View prompt = root(Screen.dialog(activity, "dialogAdditionalInfo"));
		((EditText) prompt.findViewById(R.id.edittext)).setText(text);
		Screen.tap(prompt, "OK");
	}

	/**
	 * Presses the positive button of the newest dialog, which must be an AppCompat AlertDialog
	 * such as the delete and remove-all confirmations, then idles so the confirmed change reaches
	 * the views before any assertion.
	 */
	static void confirm() {
		((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screen.idle();
	}

	/** What the Active tab's cards show. */
	static String active(MainActivity activity) {
		// All texts of the Active fragment's card container come back as one newline-separated
		// string, so tests check cards by substring and by position in it.
		return Screen.texts(activity.tabControl.getFragmentActive().getView().findViewById(R.id.layout_parent));
	}

	/**
	 * The amount spinner is zero-based, so copies 2 selects position 1.
	 */
	static void summon(MainActivity activity, int copies) {
		Screen.tapRow(activity, "Earth Elemental");
		Dialog dialog = Screen.dialog(activity, "dialogStatBlockSummon");
		((android.widget.Spinner) root(dialog).findViewById(R.id.spinner_amount)).setSelection(copies - 1);
		Screen.tap(root(dialog), "Summon");
	}

	static MainActivity start() throws InterruptedException {
		// Later tests call Screen.launch again for a fresh activity that must rebuild its state
		// from what was stored.
		MainActivity activity = Screen.launch().get();
		// The greeting dialog is closed so later taps reach the main screen, and idle lets the
		// dismissal settle.
		Screen.dialog(activity, "dialogHello").dismiss();
		Screen.idle();
		return activity;
	}


	@Test
	public void players() throws Exception {
		MainActivity activity = start();
		View screen = activity.getWindow().getDecorView();
		summon(activity, 1);
		Screen.tap(screen, "Players");
		View players = root(Screen.dialog(activity, "dialogPlayers"));
		Screen.tap(players, "Add Player");
		// A new player shows level 1, AC 10 and init 0, and its card appears on the Active tab at
		// once.
		assertTrue(Screen.texts(players).contains("Unnamed Player\nDelete\nLevel\n1\nAC\n10\nInit\n0\n"));
		assertTrue(active(activity).contains("Unnamed Player"));

		Screen.tap(players, "Unnamed Player");
		enter(activity, "Aria");
		Screen.tap(players, "Level");
		enter(activity, "21");
		// 21 is outside the 1 to 20 range, so it is refused with a toast.
		assertEquals("Level must be between 1 and 20", ShadowToast.getTextOfLatestToast());
		Screen.tap(players, "Level");
		enter(activity, "");
		// The prompt is closed by hand here; after both the out-of-range and the empty entry the
		// stored level must still be 1.
		Screen.dialog(activity, "dialogAdditionalInfo").dismiss();
		assertNotNull(Screen.find(players, "Aria"));
		assertEquals(1, activity.encounter.hashMapPlayers.values().iterator().next().playerLevel);
		Screen.tap(players, "Level");
		enter(activity, "3");
		Screen.tap(players, "AC");
		enter(activity, "15");
		Screen.tap(players, "Init");
		enter(activity, "12");
		assertTrue(Screen.texts(players).contains("Aria\nDelete\nLevel\n3\nAC\n15\nInit\n12\n"));
		// After this tap Aria, at initiative 12, must be the first card, ahead of the elemental.
		Screen.tap(activity.tabControl.getFragmentActive().getView(), "Aria");
		String cards = active(activity);
		assertTrue(cards, cards.startsWith("Init\n12\nAria\nPlayer\nAC \n15\n"));
		assertTrue(cards.contains("Earth Elemental"));

		// Deleting asks for confirmation; afterwards the player is gone from the dialog, the
		// Active tab, the encounter map and the prefPlayerDetails store.
		Screen.tap(players, "Delete");
		confirm();
		assertNull(Screen.find(players, "Aria"));
		assertFalse(active(activity).contains("Aria"));
		assertTrue(activity.encounter.hashMapPlayers.isEmpty());
		assertEquals(0, activity.getSharedPreferences("prefPlayerDetails", 0).getAll().size());
	}

	@Test
	public void encounter() throws Exception {
		MainActivity activity = start();
		View screen = activity.getWindow().getDecorView();
		// Two copies are told apart by the letters (a) and (b) in the encounter rows.
		summon(activity, 2);
		Screen.tap(screen, "Encounter");
		View encounter = root(Screen.dialog(activity, "dialogEncounter"));
		// With no player yet, the dialog shows no adjusted XP line.
		assertFalse(Screen.texts(encounter).contains("Adjusted Encounter XP"));
		Screen.tap(encounter, "Done");
		Screen.tap(screen, "Players");
		Screen.tap(root(Screen.dialog(activity, "dialogPlayers")), "Add Player");
		Screen.tap(root(Screen.dialog(activity, "dialogPlayers")), "Done");

		Screen.tap(screen, "Encounter");
		encounter = root(Screen.dialog(activity, "dialogEncounter"));
		// With one level-1 player the thresholds read 25, 50, 75 and 100; 7200 is above 100, so it
		// is rated Deadly.
		assertTrue(Screen.texts(encounter).contains("Adjusted Encounter XP 7200 (Deadly)\nEasy\n25\nMedium\n50\nHard\n75\nDeadly\n100\n"));
		ViewGroup rows = encounter.findViewById(R.id.layout_parent_creatures);
		// Each row shows its initiative, all 0 here, then the name.
		assertTrue(Screen.texts(rows).equals("0\nEarth Elemental (a)\n0\nEarth Elemental (b)\n0\nUnnamed Player\n"));
		// The first row's Up and the last (third) row's Down have no listener, as there is nowhere
		// to move.
		assertFalse(rows.getChildAt(0).findViewById(R.id.button_up).hasOnClickListeners());
		assertFalse(rows.getChildAt(2).findViewById(R.id.button_down).hasOnClickListeners());
		// Moving (a) down swaps it with (b) in the dialog, and the Active cards follow the same
		// order.
		rows.getChildAt(0).findViewById(R.id.button_down).performClick();
		assertTrue(Screen.texts(rows).startsWith("0\nEarth Elemental (b)\n0\nEarth Elemental (a)\n"));
		assertTrue(active(activity).indexOf("Earth Elemental (b)") < active(activity).indexOf("Earth Elemental (a)"));

		Screen.tap(encounter, "Roll All Initiatives");
		// Both copies must end with the same initiative after one Roll All.
		int[] inits = activity.encounter.hashMapSummons.values().stream().mapToInt(a -> a.init).toArray();
		assertEquals(inits[0], inits[1]);
		assertTrue(Screen.texts(rows).contains(inits[0] + "\nEarth Elemental (a)\n"));

		// After confirmation the elementals leave the map, the rows and the cards, while the
		// player stays.
		Screen.tap(encounter, "Remove All Summons");
		confirm();
		assertTrue(activity.encounter.hashMapSummons.isEmpty());
		assertEquals("0\nUnnamed Player\n", Screen.texts(rows));
		assertFalse(active(activity).contains("Earth Elemental"));

		Screen.tap(encounter, "Unnamed Encounter");
		enter(activity, "Cave");
		assertNotNull(Screen.find(encounter, "Cave"));
		// A newly launched activity reads back Cave, so the rename is stored and not only shown.
		assertEquals("Cave", Screen.launch().get().encounter.encounterName);
	}

	@Test
	public void saveAndLoadNeedTheUpgrade() throws Exception {
		MainActivity activity = start();
		Screen.tap(activity.getWindow().getDecorView(), "Encounter");
		View encounter = root(Screen.dialog(activity, "dialogEncounter"));
		// Unpaid, there is no Update button, and both Save New and Load wear the disabled
		// background and only open the upgrade dialog; no file is saved.
		assertNull(Screen.find(encounter, "Update"));
		for (String button : new String[]{"Save New", "Load"}) {
			assertEquals(R.drawable.button_disabled, org.robolectric.Shadows.shadowOf(Screen.find(encounter, button).getBackground()).getCreatedFromResId());
			Screen.tap(encounter, button);
			assertTrue(Screen.dialog(activity, "dialogUpgrade").isShowing());
			Screen.dialog(activity, "dialogUpgrade").dismiss();
			Screen.idle();
		}
		assertTrue(activity.combinedHelper.getAllEncounterFiles().isEmpty());
	}

	/** Taps the saved encounter row that shows this name in the load dialog. */
	static void pick(View load, String name) {
		// Climbs from the matched text view to the row that is a direct ListView child, because
		// performItemClick needs that row and its adapter position; the name must be shown inside
		// a ListView.
		View row = Screen.find(load, name);
		while (!(row.getParent() instanceof android.widget.ListView)) {
			row = (View) row.getParent();
		}
		android.widget.ListView list = (android.widget.ListView) row.getParent();
		list.performItemClick(row, list.getPositionForView(row), 0);
		Screen.idle();
	}

	@Test
	public void saveUpdateLoadDelete() throws Exception {
		MainActivity activity = start();
		// makePaid unlocks saving, so Save New and Load act instead of opening the upgrade dialog.
		Screen.makePaid(activity);
		View screen = activity.getWindow().getDecorView();
		summon(activity, 1);
		Screen.tap(screen, "Encounter");
		View encounter = root(Screen.dialog(activity, "dialogEncounter"));
		// Update only appears once the encounter has been saved.
		assertNull(Screen.find(encounter, "Update"));
		Screen.tap(encounter, "Save New");
		assertEquals("Encounter saved successfully", ShadowToast.getTextOfLatestToast());
		Screen.tap(encounter, "Unnamed Encounter");
		enter(activity, "Cave");
		// Update overwrites the same saved file, so there is still one file, now named Cave.
		Screen.tap(encounter, "Update");
		assertEquals("Encounter updated successfully", ShadowToast.getTextOfLatestToast());
		assertEquals(1, activity.combinedHelper.getAllEncounterFiles().size());
		assertEquals("Cave", activity.combinedHelper.getAllEncounterFiles().get(0).getEncounterName());

		// The pause separates the two saves in time; the load list below must show the later save,
		// Crypt, above Cave.
		Thread.sleep(1100);
		Screen.tap(encounter, "Cave");
		enter(activity, "Crypt");
		// Save New stores Crypt as a second file and leaves Cave as it was.
		Screen.tap(encounter, "Save New");
		// Clearing the summons first shows that loading Cave brings the elemental back.
		Screen.tap(encounter, "Remove All Summons");
		confirm();
		Screen.tap(encounter, "Load");
		View load = root(Screen.dialog(activity, "dialogLoadEncounter"));
		assertTrue(Screen.texts(load).matches("(?s)Load Encounter\nCrypt\n.*\nCave\n.*"));
		pick(load, "Cave");
		Screen.tap(load, "Load");
		assertEquals("Cave", activity.encounter.encounterName);
		assertTrue(active(activity).contains("Earth Elemental"));

		Screen.tap(screen, "Encounter");
		Screen.tap(root(Screen.dialog(activity, "dialogEncounter")), "Load");
		load = root(Screen.dialog(activity, "dialogLoadEncounter"));
		pick(load, "Crypt");
		// Deleting Crypt after confirmation removes its row and its file, leaving only Cave.
		Screen.tap(load, "Delete");
		confirm();
		assertNull(Screen.find(load, "Crypt"));
		assertEquals(1, activity.combinedHelper.getAllEncounterFiles().size());
		assertEquals("Cave", activity.combinedHelper.getAllEncounterFiles().get(0).getEncounterName());
	}
}
