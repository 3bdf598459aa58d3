/*
 * Drives MainActivity the way a user would, using Screen's helpers to tap views by their text. The
 * tests select spinner positions and read back the Summon list's rows, toasts, and the texts of
 * tabs and dialogs. Most tests start from Screen.launch, which waits for loading. The first test
 * builds the activity itself so it can catch the progress dialog while loading runs. A restart is
 * played by destroying one controller and launching again, and the asserts after that compare what
 * the new activity shows with what the old one held. The private helpers read Summon rows from the
 * adapter rather than from laid-out children, so items not on screen still count.
 */
package com.belsatro.dungeonfodder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;

import androidx.viewpager.widget.ViewPager;

import com.belsatro.dungeonfodder.data.holders.CreatureInformation;
import com.belsatro.dungeonfodder.navigation.dialogs.DialogProgress;
import com.belsatro.dungeonfodder.navigation.dialogs.DialogReceiveCreature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start, the Summon tab, the creature dialog and a restart, through MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class SummonTest {

	@Test
	public void startShowsProgressTabsWelcomeOnceAndAdsAndKeepsTabsAndPagerInStep() throws Exception {
		// The executor is captured as in Screen.launch, but here the loading runs by hand on the
		// test thread, so the progress dialog can be checked before loading completes.
		List<Runnable> loads = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		ShadowPausedAsyncTask.overrideExecutor(null);
		MainActivity a = first.get();
		// This takes the first task setup queued and runs it synchronously.
		loads.get(0).run();
		// Commits the pending fragment transaction, so findFragmentByTag can see the progress
		// dialog.
		a.getSupportFragmentManager().executePendingTransactions();
		DialogProgress progress = (DialogProgress) a.getSupportFragmentManager().findFragmentByTag("dialogProgress");
		assertTrue(Screen.texts(progress.getDialog().getWindow().getDecorView()).contains("Loading Data"));
		// Running the main thread's queued work completes the start-up, and afterwards the
		// progress dialog is gone.
		Screen.idle();
		assertNull(a.getSupportFragmentManager().findFragmentByTag("dialogProgress"));

		View screen = a.getWindow().getDecorView();
		for (String tab : new String[]{"Summon", "Active", "Options", "Advertisement"}) {
			assertNotNull(tab, Screen.find(screen, tab));
		}
		// The welcome dialog shows on the first start and must be dismissed before the tabs can be
		// tapped.
		assertTrue(Screen.dialog(a, "dialogHello").isShowing());
		Screen.tap(Screen.dialog(a, "dialogHello").getWindow().getDecorView(), "OK");

		TabHost tabHost = a.findViewById(android.R.id.tabhost);
		ViewPager pager = a.tabControl.getMViewPager();
		Screen.tap(tabHost.getTabWidget(), "Options");
		// Tapping the third tab moves the pager to page 2, so tab index and page index match.
		assertEquals(2, pager.getCurrentItem());
		pager.setCurrentItem(1, false); // where a swipe settles (a smooth scroll moves only when drawn)
		// The tab host follows the pager only after the main thread runs, which is why idle comes
		// before the check.
		Screen.idle();
		assertEquals(1, tabHost.getCurrentTab());

		first.pause().stop().destroy();
		MainActivity again = Screen.launch().get();
		// On the second start the welcome dialog is not shown again.
		assertNull(Screen.dialog(again, "dialogHello"));
		assertNotNull(Screen.find(again.getWindow().getDecorView(), "Advertisement"));
		Screen.makePaid(again);
		// The Advertisement tab disappears as soon as the purchase is reported, with no restart.
		assertNull(Screen.find(again.getWindow().getDecorView(), "Advertisement"));
	}

	@Test
	public void summonTabListsTypesFiltersByCrSortsSearchesAndShowsIcons() throws Exception {
		MainActivity a = Screen.launch().get();
		View tab = a.tabControl.getFragmentSummon().getView();
		// The list opens on the two elementals in the adapter's CR order, the reverse of the order
		// getListSummon returns them in.
		assertEquals(Arrays.asList("Cinder Moth", "Earth Elemental"), rows(a));
		for (String type : new String[]{"Beast", "Celestial", "Elemental", "Fey", "Plant", "Undead", "Favourites", "All"}) {
			assertNotNull(type, Screen.find(tab, type));
		}
		// No Dragon type button is offered, although a dragon is in the full list.
		assertNull(Screen.find(tab, "Dragon"));
		Screen.tap(tab, "Beast");
		// These are the same five beasts, in the same CR order, as in SummonRulesTest.
		assertEquals(Arrays.asList("Jackal", "Mossback Toad", "Black Bear", "Reef Shark", "Giant Spider"), rows(a));

		Screen.tap(tab, "All");
		select(tab, R.id.spinner_min_cr, 6); // CR 2
		// Every creature of CR 2 or more is listed, in CR order.
		assertEquals(Arrays.asList("Bandit Captain", "Ogre", "Pegasus", "Owlbear", "Earth Elemental", "Shambling Mound",
				"Unicorn", "Deva", "Adult Black Dragon"), rows(a));
		select(tab, R.id.spinner_max_cr, 4); // CR 1/2, below the min: the min goes back to Any
		// Choosing a maximum below the minimum resets the minimum spinner to position 0 (Any).
		assertEquals(0, ((Spinner) tab.findViewById(R.id.spinner_min_cr)).getSelectedItemPosition());
		assertEquals(Arrays.asList("Awakened Shrub", "Jackal", "Kobold", "Mossback Toad", "Cinder Moth", "Skeleton",
				"Black Bear", "Reef Shark"), rows(a));
		select(tab, R.id.spinner_min_cr, 16); // CR 12, above the max: the max goes back to Any
		assertEquals(0, ((Spinner) tab.findViewById(R.id.spinner_max_cr)).getSelectedItemPosition());
		assertEquals(Arrays.asList("Adult Black Dragon"), rows(a));
		// Resetting the minimum lets the checks below see all 19 creatures.
		select(tab, R.id.spinner_min_cr, 0);

		select(tab, R.id.spinner_order, 1);
		// With order position 1 the head changes from the lowest-CR creature to Adult Black
		// Dragon.
		assertEquals("Adult Black Dragon", rows(a).get(0));
		((EditText) tab.findViewById(R.id.edittext_search)).setText("DR");
		// Setting the text alone filters the list, with no tap or idle, and the match ignores
		// case.
		assertEquals(Arrays.asList("Adult Black Dragon", "Dryad"), rows(a));
		Screen.tap(tab, "Clear");
		assertEquals("", ((EditText) tab.findViewById(R.id.edittext_search)).getText().toString());
		// Clear empties the field, and the full list returns.
		assertEquals(19, rows(a).size());

		// The row view is built from the adapter, so the icon checks work even if the ListView has
		// not laid this row out.
		View moth = row(a, "Cinder Moth");
		assertEquals(View.VISIBLE, moth.findViewById(R.id.icon_fly).getVisibility());
		assertEquals(View.VISIBLE, moth.findViewById(R.id.icon_ranged).getVisibility());
		for (int icon : new int[]{R.id.icon_swim, R.id.icon_burrow, R.id.icon_climb, R.id.icon_spells, R.id.icon_custom}) {
			// Unused icons are GONE, not INVISIBLE, so they take no space in the row.
			assertEquals(View.GONE, moth.findViewById(icon).getVisibility());
		}
	}

	@Test
	public void creatureDialogShowsStatBlockTogglesFavouriteSummonsAndRemovesCustom() throws Exception {
		MainActivity a = Screen.launch().get();
		View tab = a.tabControl.getFragmentSummon().getView();
		// This class's own tapRow, which finds the row through the adapter rather than among shown
		// children.
		tapRow(a, "Earth Elemental");
		View dialog = Screen.dialog(a, "dialogStatBlockSummon").getWindow().getDecorView();
		// Reads the HTML last handed to the WebView through Robolectric's shadow, because the page
		// itself is not rendered.
		String html = shadowOf((WebView) dialog.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("style.css") && html.contains("Earth Elemental"));
		Screen.tap(dialog, "Favourite");
		Screen.tap(dialog, "Cancel");
		Screen.tap(tab, "Favourites");
		// The favourite tapped before Cancel is kept.
		assertEquals(Arrays.asList("Earth Elemental"), rows(a));
		tapRow(a, "Earth Elemental");
		Screen.tap(Screen.dialog(a, "dialogStatBlockSummon").getWindow().getDecorView(), "Favourite");
		// Tapping Favourite again removes the favourite, and the Favourites list empties while the
		// dialog is still open.
		assertEquals(0, rows(a).size());

		Screen.tap(a.tabControl.getFragmentOptions().getView(), "Mighty Summoner");
		Screen.tap(tab, "Elemental");
		tapRow(a, "Earth Elemental");
		dialog = Screen.dialog(a, "dialogStatBlockSummon").getWindow().getDecorView();
		((Spinner) dialog.findViewById(R.id.spinner_amount)).setSelection(2);
		// Amount position 2 summons three copies, labelled (a) to (c) below.
		Screen.tap(dialog, "Summon");
		// After a summon the pager moves to page 1, the Active tab.
		assertEquals(1, a.tabControl.getMViewPager().getCurrentItem());
		assertEquals("Mighty Summon: Earth Elemental summoned with 24 extra HP", ShadowToast.getTextOfLatestToast());
		String active = Screen.texts(a.tabControl.getFragmentActive().getView());
		for (String label : new String[]{"Earth Elemental (a)", "Earth Elemental (b)", "Earth Elemental (c)"}) {
			assertTrue(label, active.contains(label));
		}
		// Splitting with limit -1 gives one more piece than there are matches, so this counts
		// exactly three copies at full "HP 150/150".
		assertEquals(3, active.split("HP 150/150", -1).length - 1);

		addCustomWolf(a);
		Screen.tap(tab, "Beast");
		// A received creature is listed under its type with the custom icon shown.
		assertEquals(View.VISIBLE, row(a, "Wolf").findViewById(R.id.icon_custom).getVisibility());
		tapRow(a, "Wolf");
		Screen.tap(Screen.dialog(a, "dialogStatBlockSummon").getWindow().getDecorView(), "Remove Custom Creature");
		((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screen.idle();
		assertFalse(rows(a).contains("Wolf"));
	}

	@Test
	public void restartKeepsSummonsPlayersInitiativeTurnNameFavouritesAndOptions() throws Exception {
		ActivityController<MainActivity> first = Screen.launch();
		MainActivity a = first.get();
		View tab = a.tabControl.getFragmentSummon().getView();
		addCustomWolf(a);
		Screen.tap(tab, "Beast");
		tapRow(a, "Wolf");
		// One Wolf is summoned, with the default amount.
		Screen.tap(Screen.dialog(a, "dialogStatBlockSummon").getWindow().getDecorView(), "Summon");

		View active = a.tabControl.getFragmentActive().getView();
		Screen.tap(active, "Players");
		View players = Screen.dialog(a, "dialogPlayers").getWindow().getDecorView();
		Screen.tap(players, "Add Player");
		// The initiative button is clicked through its id and opens dialogAdditionalInfo, which
		// answer then fills with 17.
		players.findViewById(R.id.button_init).performClick();
		Screen.idle();
		answer(a, "17");
		Screen.tap(players, "Done");
		Screen.tap(active, "Encounter");
		// Tapping the encounter's current name asks for a new one.
		Screen.tap(Screen.dialog(a, "dialogEncounter").getWindow().getDecorView(), "Unnamed Encounter");
		answer(a, "Cave");
		Screen.tap(Screen.dialog(a, "dialogEncounter").getWindow().getDecorView(), "Done");
		Screen.tap(active, "Next"); // the player's turn, which expands its card

		Screen.tap(a.tabControl.getFragmentOptions().getView(), "Mighty Summoner");
		Screen.tap(tab, "Elemental");
		tapRow(a, "Earth Elemental");
		View dialog = Screen.dialog(a, "dialogStatBlockSummon").getWindow().getDecorView();
		Screen.tap(dialog, "Favourite");
		((Spinner) dialog.findViewById(R.id.spinner_amount)).setSelection(1);
		Screen.tap(dialog, "Summon");
		String before = Screen.texts(active);
		String turn = a.encounter.currentInitReference;
		// The player, with initiative 17, is listed above the Wolf.
		assertTrue(before, before.indexOf("Unnamed Player") < before.indexOf("Wolf") && before.contains("Earth Elemental (b)"));

		first.pause().stop().destroy();
		MainActivity b = Screen.launch().get();
		// After a restart the Active tab shows exactly the same text, including the expanded card,
		// copy labels and order.
		assertEquals(before, Screen.texts(b.tabControl.getFragmentActive().getView()));
		assertEquals(turn, b.encounter.currentInitReference);
		assertEquals("Cave", b.encounter.encounterName);
		assertTrue(((CheckBox) Screen.find(b.tabControl.getFragmentOptions().getView(), "Mighty Summoner")).isChecked());
		Screen.tap(b.tabControl.getFragmentSummon().getView(), "Favourites");
		assertEquals(Arrays.asList("Earth Elemental"), rows(b));
	}

	/** Accepts the stand-in web service's creature 1001 (Wolf) as DialogReceiveCreature's Accept does. */
	private static void addCustomWolf(MainActivity a) throws Exception {
		// The JSON is read from a file path relative to the directory the tests run in, and the
		// import number 1001 goes along with it.
		DialogReceiveCreature receive = new DialogReceiveCreature();
		Bundle args = new Bundle();
		args.putString(DialogReceiveCreature.ARGUMENT_JSON, new String(Files.readAllBytes(Paths.get("stubs/server/creatures/1001.json"))));
		args.putString(DialogReceiveCreature.ARGUMENT_IMPORT_NUMBER, "1001");
		receive.setArguments(args);
		a.openDialogFragment(receive, "dialogReceiveCreature");
		Screen.idle();
		// Tapping Add in the dialog saves the creature, and the test assumes this, as the Wolf
		// rows checked afterwards show.
		Screen.tap(Screen.dialog(a, "dialogReceiveCreature").getWindow().getDecorView(), "Add");
	}

	private static void answer(MainActivity a, String text) {
		// Fills the one text field of the follow-up question dialog and confirms it.
		View dialog = Screen.dialog(a, "dialogAdditionalInfo").getWindow().getDecorView();
		((EditText) dialog.findViewById(R.id.edittext)).setText(text);
		Screen.tap(dialog, "OK");
	}

	private static void select(View root, int spinner, int position) {
		((Spinner) root.findViewById(spinner)).setSelection(position);
		// Idling lets the spinner's selection reach its listener before the test reads the list.
		Screen.idle();
	}

	private static List<String> rows(MainActivity a) {
		ListView list = a.tabControl.getFragmentSummon().getView().findViewById(R.id.listview);
		List<String> names = new ArrayList<>();
		// Reads every adapter item, shown or not, so the counts cover the whole filtered list.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((CreatureInformation) list.getAdapter().getItem(i)).name);
		}
		return names;
	}

	private static View row(MainActivity a, String name) {
		ListView list = a.tabControl.getFragmentSummon().getView().findViewById(R.id.listview);
		// This builds a fresh row view for the item's position, and the name must be in the list.
		return list.getAdapter().getView(rows(a).indexOf(name), null, list);
	}

	private static void tapRow(MainActivity a, String name) {
		ListView list = a.tabControl.getFragmentSummon().getView().findViewById(R.id.listview);
		// Clicks at the adapter position of the name, with the freshly built row as the clicked
		// view.
		list.performItemClick(row(a, name), rows(a).indexOf(name), 0);
		Screen.idle();
	}
}
