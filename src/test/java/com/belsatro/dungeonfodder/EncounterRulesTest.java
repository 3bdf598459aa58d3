/*
 * Checks the encounter rules: the adjusted XP of many equal monsters for different party sizes,
 * the difficulty label the encounter dialog shows against the party's summed thresholds, and
 * loading a saved encounter with the current players kept or the saved ones restored. setSummons
 * puts monsters straight into hashMapSummons, so each case controls the challenge and count
 * exactly. The dialog tests open a new DialogEncounter on each read, so every value reflects the
 * encounter as it stands.
 */
package com.belsatro.dungeonfodder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.belsatro.dungeonfodder.data.Encounter;
import com.belsatro.dungeonfodder.data.holders.ActiveDetails;
import com.belsatro.dungeonfodder.data.holders.CreatureInformation;
import com.belsatro.dungeonfodder.data.holders.PlayerDetails;
import com.belsatro.dungeonfodder.filemanagement.EncounterFile;
import com.belsatro.dungeonfodder.navigation.dialogs.DialogEncounter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * The rules behind the encounter dialog: adjusted XP, the difficulty it reads, and loading a saved
 * encounter with or without its players.
 */
@RunWith(RobolectricTestRunner.class)
public class EncounterRulesTest {

	/**
	 * Replaces all summons with count creatures that share one CreatureInformation; the ids m0, m1
	 * and so on keep the map keys distinct, and each index is passed as the last constructor
	 * argument.
	 */
	static void setSummons(Encounter encounter, double challenge, int count) {
		CreatureInformation creature = new CreatureInformation();
		creature.challenge = challenge;
		encounter.hashMapSummons.clear();
		for (int i = 0; i < count; i++) {
			encounter.hashMapSummons.put("m" + i, new ActiveDetails("m" + i, "m", creature, i));
		}
	}

	@Test
	public void xpMultiplierByPartySizeAndMonsterCount() {
		// {players, monsters, adjusted XP of that many CR 1 (200 XP) monsters}
		int[][] cases = {
				{1, 0, 0}, {1, 1, 300}, {2, 2, 800}, {1, 3, 1500}, {1, 6, 3000}, {1, 7, 4200}, {1, 10, 6000},
				{1, 11, 8800}, {1, 14, 11200}, {1, 15, 15000},
				{3, 1, 200}, {5, 2, 600}, {4, 3, 1200}, {4, 7, 3500}, {4, 11, 6600}, {4, 15, 12000},
				{6, 1, 100}, {6, 2, 400}, {6, 6, 1800}, {6, 7, 2800}, {6, 11, 5500}, {6, 15, 9000},
		};
		// Worked cases: two players facing two monsters give 400 XP times 2 = 800. One player
		// raises the multiplier a step, so one monster's 200 becomes 300. Six players lower it a
		// step, so one monster's 200 becomes 100.
		for (int[] c : cases) {
			Encounter encounter = new Encounter();
			for (int i = 0; i < c[0]; i++) {
				encounter.createNewPlayer();
			}
			setSummons(encounter, 1, c[1]);
			// getXPTotal already applies the multiplier, and zero monsters give 0.
			assertEquals(c[0] + " players, " + c[1] + " monsters", c[2], encounter.getXPTotal());
		}
	}

	@Test
	public void difficultyAgainstThePartyThresholds() throws Exception {
		MainActivity activity = Screen.launch().get();
		PlayerDetails first = activity.encounter.createNewPlayer();
		activity.encounter.createNewPlayer();
		// Two level 1 players: 50 / 100 / 150 / 200; their XP counts 1.5 times for one monster, twice for two.
		String[][] cases = {{"0", "1", "15 (Easy)"}, {"0.25", "1", "75 (Easy)"}, {"0.125", "2", "100 (Medium)"},
				{"0.5", "1", "150 (Hard)"}, {"0.25", "2", "200 (Deadly)"}};
		for (String[] c : cases) {
			setSummons(activity.encounter, Double.parseDouble(c[0]), Integer.parseInt(c[1]));
			// The label is the highest threshold the adjusted XP reaches. For example, two CR 1/8
			// monsters give 25 + 25 = 50, doubled to 100, which meets Medium's 100 exactly, so
			// reaching a threshold counts.
			assertEquals("Adjusted Encounter XP " + c[2], open(activity, R.id.textview_xp_total));
		}
		assertEquals("200", open(activity, R.id.xp_deadly));
		// Each open() reads the party anew, so the level change shows: easy is 2800 + 25 = 2825
		// and deadly is 12700 + 100 = 12800.
		first.playerLevel = 20;
		assertEquals("2825", open(activity, R.id.xp_easy));
		assertEquals("12800", open(activity, R.id.xp_deadly));
	}

	/**
	 * Opens a new DialogEncounter, reads one text view and dismisses the dialog, so each call
	 * reflects the encounter's current state.
	 */
	static String open(MainActivity activity, int id) {
		DialogEncounter dialog = new DialogEncounter();
		activity.openDialogFragment(dialog, "dialogEncounter");
		Screen.idle();
		String text = ((TextView) dialog.getDialog().getWindow().getDecorView().findViewById(id)).getText().toString();
		dialog.dismiss();
		Screen.idle();
		return text;
	}

	@Test
	public void loadWithAndWithoutTheSavedPlayers() throws Exception {
		MainActivity activity = Screen.launch().get();
		PlayerDetails saved = activity.encounter.createNewPlayer();
		// savePlayerDetails stores the player in the prefPlayerDetails preferences, whose keys are
		// checked after the second load.
		activity.savePlayerDetails(saved);
		activity.encounter.summonMonster(activity, activity.dataControl.hashMapCreaturesByName.get("Earth Elemental"), 1);
		activity.encounter.encounterName = "Saved";
		activity.saveEncounter();
		// Only one encounter has been saved at this point, so index 0 is 'Saved'.
		EncounterFile file = activity.combinedHelper.getAllEncounterFiles().get(0);

		// A new party and a second saved encounter become the current ones.
		activity.encounter.hashMapPlayers.clear();
		// The saved player is removed from the players map, the initiative order and the
		// preferences, leaving only the new Current player.
		activity.encounter.removeFromInit(saved.init, saved.id);
		activity.removePlayerSave(saved.id);
		PlayerDetails current = activity.encounter.createNewPlayer();
		current.playerName = "Current";
		activity.savePlayerDetails(current);
		activity.encounter.hashMapSummons.clear();
		activity.encounter.encounterName = "Other";
		// With databaseID reset to -1, this save stores a second encounter, 'Other', and
		// saveEncounterName records it as the current one.
		activity.encounter.databaseID = -1;
		activity.saveEncounter();
		activity.saveEncounterName();

		// Loading with false keeps the current party: Current stays in the players and the
		// initiative order, while the summon comes from the file.
		activity.loadEncounter(file, false);
		assertEquals(Collections.singleton(current.id), activity.encounter.hashMapPlayers.keySet());
		assertTrue(activity.encounter.hasInitReference(0, current.id));
		assertFalse(activity.encounter.hasInitReference(0, saved.id));
		assertEquals(1, activity.encounter.hashMapSummons.size());
		String cards = Screen.texts(activity.tabControl.getFragmentActive().getView().findViewById(R.id.layout_parent));
		assertTrue(cards.contains("Current") && cards.contains("Earth Elemental"));

		// Loading with true restores the saved player and replaces Current in the players, the
		// initiative order and the player preferences.
		activity.loadEncounter(file, true);
		assertEquals(Collections.singleton(saved.id), activity.encounter.hashMapPlayers.keySet());
		assertTrue(activity.encounter.hasInitReference(0, saved.id));
		assertFalse(activity.encounter.hasInitReference(0, current.id));
		assertEquals(Collections.singleton(saved.id), activity.getSharedPreferences("prefPlayerDetails", 0).getAll().keySet());

		// A relaunch restores the loaded encounter, not 'Other', together with its database id,
		// its player and its one summon.
		MainActivity restarted = Screen.launch().get();
		assertEquals("Saved", restarted.encounter.encounterName);
		assertEquals(file.getId(), restarted.encounter.databaseID);
		assertEquals(Collections.singleton(saved.id), restarted.encounter.hashMapPlayers.keySet());
		assertEquals(1, restarted.encounter.hashMapSummons.size());
	}
}
