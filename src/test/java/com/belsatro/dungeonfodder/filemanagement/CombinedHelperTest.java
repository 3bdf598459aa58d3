/*
 * Checks CombinedHelper's saves for creatures and encounters. The first save inserts a row and
 * fills the object's databaseRef or databaseID. A later save of the same object updates that row.
 * A save whose id matches no row adds nothing. The helper comes from a launched MainActivity, and
 * the count asserts expect exactly one creature row and one encounter row after these saves.
 */
package com.belsatro.dungeonfodder.filemanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belsatro.dungeonfodder.Screen;
import com.belsatro.dungeonfodder.data.Encounter;
import com.belsatro.dungeonfodder.data.holders.CreatureInformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CombinedHelperTest {

	@Test
	public void savesInsertThenUpdateTheirRowAndSkipAMissingRow() throws Exception {
		CombinedHelper helper = Screen.launch().get().combinedHelper;

		CreatureInformation creature = new CreatureInformation();
		creature.name = "Gnoll Pup";
		helper.saveFile(creature);
		int ref = creature.databaseRef;
		// A non-negative reference shows the first save inserted a row and wrote its id back into
		// the object.
		assertTrue(ref >= 0);
		creature.name = "Gnoll Runt";
		helper.saveFile(creature);
		CreatureInformation missing = new CreatureInformation();
		// A reference 100 past the real one matches no row.
		missing.databaseRef = ref + 100;
		helper.saveFile(missing);
		List<CreatureInformation> creatures = helper.getAllCreatureInformations();
		// Only one row exists, so the second save updated instead of inserting and the missing
		// reference added nothing.
		assertEquals(1, creatures.size());
		assertEquals("Gnoll Runt", creatures.get(0).name);
		assertEquals(ref, creatures.get(0).databaseRef);

		Encounter encounter = new Encounter();
		encounter.encounterName = "Ambush";
		helper.saveEncounter(encounter, "{}");
		int id = encounter.databaseID;
		assertTrue(id >= 0);
		encounter.encounterName = "Ambush at dusk";
		helper.saveEncounter(encounter, "{\"turn\":2}");
		Encounter gone = new Encounter();
		gone.databaseID = id + 100;
		helper.saveEncounter(gone, "{}");
		List<EncounterFile> encounters = helper.getAllEncounterFiles();
		assertEquals(1, encounters.size());
		assertEquals("Ambush at dusk", encounters.get(0).getEncounterName());
		// The encounter's data string is replaced on update along with its name.
		assertEquals("{\"turn\":2}", encounters.get(0).getEncounterData());
		assertEquals(id, encounters.get(0).getId());
	}
}
