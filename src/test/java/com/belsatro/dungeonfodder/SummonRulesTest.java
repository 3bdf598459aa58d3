/*
 * Checks the Summon tab's rules by calling DataControl, Utils and ListViewAdapterSummonList
 * directly instead of tapping through the screen. Only the copy-label test launches MainActivity
 * through Screen.launch, because summonMonster works on a loaded activity. The other tests each
 * build their own DataControl, so favourites and type flags changed in one test do not reach
 * another. The counts of 19 and 17 creatures depend on the creature data that DataControl loads.
 */
package com.belsatro.dungeonfodder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belsatro.dungeonfodder.data.DataControl;
import com.belsatro.dungeonfodder.data.holders.ActiveDetails;
import com.belsatro.dungeonfodder.data.holders.CreatureInformation;
import com.belsatro.dungeonfodder.navigation.adapters.ListViewAdapterSummonList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules under the Summon tab: the catalogue's filters, CR texts, ability bonus, the list's
 * search and sort, and the labels of summoned copies.
 */
@RunWith(RobolectricTestRunner.class)
public class SummonRulesTest {

	@Test
	public void getListSummonFiltersByTypeCrAndSource() {
		// The activity is only constructed, never created or shown, and that is enough here for
		// DataControl to load the creatures counted below.
		DataControl data = new DataControl(Robolectric.buildActivity(MainActivity.class).get());
		// The two trailing -1 arguments leave the minimum and maximum CR open, and the expected
		// order is the one getListSummon returns.
		assertEquals(Arrays.asList("Earth Elemental", "Cinder Moth"), names(data.getListSummon("elemental", -1, -1)));
		assertEquals(19, data.getListSummon(DataControl.TYPE_ALL, -1, -1).size());
		// A null type matches no creature and yields an empty list, not an exception.
		assertEquals(0, data.getListSummon(null, -1, -1).size());
		// Favourites are stored as names, and "Nobody" names no creature, so the Favourites list
		// leaves it out instead of failing.
		data.listFavourites.addAll(Arrays.asList("Ogre", "Nobody"));
		assertEquals(Arrays.asList("Ogre"), names(data.getListSummon(DataControl.TYPE_FAVOURITES, -1, -1)));

		// both bounds are inclusive
		assertEquals(Arrays.asList("Black Bear", "Reef Shark", "Mossback Toad"), names(data.getListSummon("beast", 0.125, 0.5)));
		// Mossback Toad appears both here and in the 1/8 to 1/2 range above, so its CR is exactly
		// 1/8. Jackal appears only here, so its CR is below 1/8.
		assertEquals(Arrays.asList("Jackal", "Mossback Toad"), names(data.getListSummon("beast", -1, 0.125)));
		// A minimum of 5 with no maximum keeps only one of the two elementals.
		assertEquals(Arrays.asList("Earth Elemental"), names(data.getListSummon("elemental", 5, -1)));

		// Switching off these two source flags drops Cinder Moth from the elementals and two
		// creatures from the full count (19 to 17).
		data.typeFlags.tomeBeasts = false;
		data.typeFlags.creatureCodex = false;
		assertEquals(Arrays.asList("Earth Elemental"), names(data.getListSummon("elemental", -1, -1)));
		assertEquals(17, data.getListSummon(DataControl.TYPE_ALL, -1, -1).size());
		CreatureInformation custom = data.hashMapCreaturesByName.get("Cinder Moth");
		// Marking the creature Custom is not enough to bring it back under the disabled source
		// flags.
		custom.source = "Custom";
		assertEquals(0, data.getListSummon("elemental", 0, 1).size());
		// Once it also has a database reference, the creature is listed again even though both
		// source flags are still off.
		custom.databaseRef = 3;
		assertEquals(Arrays.asList("Cinder Moth"), names(data.getListSummon("elemental", 0, 1)));
	}

	@Test
	public void crTextsAndAbilityBonus() {
		// "Any" parses to -1, the same value getListSummon reads as an open bound.
		assertEquals(-1d, Utils.getCRFromText("Any"), 0);
		assertEquals(0d, Utils.getCRFromText("CR 0"), 0);
		assertEquals(0.125d, Utils.getCRFromText("CR 1/8"), 0);
		assertEquals(0.25d, Utils.getCRFromText("CR 1/4"), 0);
		assertEquals(0.5d, Utils.getCRFromText("CR 1/2"), 0);
		assertEquals(17d, Utils.getCRFromText("CR 17"), 0);
		// getDisplayCR gets both the number and its text. For 1/8, 1/4 and 1/2 it gives a single
		// fraction character, and for a whole number the text unchanged.
		assertEquals("\u215B", Utils.getDisplayCR(0.125, "1/8"));
		assertEquals("\u00BC", Utils.getDisplayCR(0.25, "1/4"));
		assertEquals("\u00BD", Utils.getDisplayCR(0.5, "1/2"));
		assertEquals("3", Utils.getDisplayCR(3, "3"));

		// The pairs follow floor((score - 10) / 2). For example, 9 gives -1 (floor of -0.5), 11
		// gives 0, 1 gives -5 and 30 gives 10.
		int[] scores = {1, 8, 9, 10, 11, 12, 15, 30};
		int[] bonuses = {-5, -1, -1, 0, 0, 1, 2, 10};
		for (int i = 0; i < scores.length; i++) {
			// The message carries the score, so a failure names the row that broke.
			assertEquals("score " + scores[i], bonuses[i], Utils.getAbilityBonus(scores[i]));
		}
	}

	@Test
	public void adapterSearchesByNameAndSortsByCrOrName() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
		DataControl data = new DataControl(activity);
		// The adapter starts in CR order, and creatures with equal CR are ordered by name.
		ListViewAdapterSummonList adapter = new ListViewAdapterSummonList(activity, data.getListSummon("beast", -1, -1));
		// by CR, equal CRs by name
		assertEquals(Arrays.asList("Jackal", "Mossback Toad", "Black Bear", "Reef Shark", "Giant Spider"), names(adapter));
		// Changing the order re-sorts the same items in place. Nothing is filtered out.
		adapter.setOrder(ListViewAdapterSummonList.ORDER_ALPHABETICALLY);
		assertEquals(Arrays.asList("Black Bear", "Giant Spider", "Jackal", "Mossback Toad", "Reef Shark"), names(adapter));

		// The search matches any part of the name regardless of case: "aR" finds the "ar" in Black
		// Bear and Reef Shark but nothing in the other three beasts.
		adapter.searchContent("aR");
		assertEquals(Arrays.asList("Black Bear", "Reef Shark"), names(adapter));
		// a new list keeps the search and the order
		adapter.setList(data.getListSummon(DataControl.TYPE_ALL, -1, -1));
		// The full list is filtered by the kept search "aR" and kept alphabetical order, which
		// adds Earth Elemental and Owlbear.
		assertEquals(Arrays.asList("Black Bear", "Earth Elemental", "Owlbear", "Reef Shark"), names(adapter));
		adapter.setOrder(ListViewAdapterSummonList.ORDER_CR);
		// In CR order Black Bear precedes Reef Shark, which is the tie-break by name from the
		// first assert.
		assertEquals(Arrays.asList("Black Bear", "Reef Shark", "Owlbear", "Earth Elemental"), names(adapter));
		adapter.searchContent("");
		// An empty search shows the whole list again.
		assertEquals(19, adapter.getCount());
	}

	@Test
	public void summonMonsterLabelsCopiesPerCreature() throws Exception {
		// Screen.launch waits until dataControl and the tabs exist, which summonMonster relies on.
		MainActivity activity = Screen.launch().get();
		CreatureInformation ogre = activity.dataControl.hashMapCreaturesByName.get("Ogre");
		activity.encounter.summonMonster(activity, ogre, 1);
		// A single copy keeps the creature's bare name.
		assertEquals(Arrays.asList("Ogre"), labels(activity));
		activity.encounter.summonMonster(activity, ogre, 1);
		activity.encounter.summonMonster(activity, ogre, 3);
		// Five ogres in total (1 + 1 + 3). The first keeps the bare name and each later copy takes
		// the next letter, from (b) to (e).
		assertEquals(Arrays.asList("Ogre", "Ogre (b)", "Ogre (c)", "Ogre (d)", "Ogre (e)"), labels(activity));

		activity.encounter.summonMonster(activity, activity.dataControl.hashMapCreaturesByName.get("Jackal"), 28);
		List<String> all = labels(activity);
		// Twenty-eight jackals run past the alphabet: 26 take (a) to (z), and the 27th and 28th
		// become (a-a) and (a-b).
		assertTrue(all.toString(), all.containsAll(Arrays.asList("Jackal (a)", "Jackal (z)", "Jackal (a-a)", "Jackal (a-b)")));
		// Each copy is a separate entry of hashMapSummons: 5 ogres plus 28 jackals.
		assertEquals(5 + 28, all.size());
	}

	private static List<String> labels(MainActivity activity) {
		List<String> labels = new ArrayList<>();
		for (ActiveDetails summon : activity.encounter.hashMapSummons.values()) {
			labels.add(summon.getDisplayName());
		}
		// The labels are sorted naturally, so the asserts do not depend on the map's iteration
		// order.
		labels.sort(null);
		return labels;
	}

	private static List<String> names(List<CreatureInformation> list) {
		List<String> names = new ArrayList<>();
		for (CreatureInformation creature : list) {
			names.add(creature.name);
		}
		return names;
	}

	private static List<String> names(ListViewAdapterSummonList adapter) {
		List<String> names = new ArrayList<>();
		// This reads through getCount and getItem, so it sees what the adapter shows after search
		// and order, not the list it was given.
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(((CreatureInformation) adapter.getItem(i)).name);
		}
		return names;
	}
}
