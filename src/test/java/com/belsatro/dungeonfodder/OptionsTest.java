/*
 * Exercises the Options tab of a launched MainActivity, checking each change on the Summon and
 * Active tabs and again after a relaunch to prove it was stored. It covers the type and source
 * check boxes, the sound, animation, Mighty Summoner and encounter-control boxes, the licence
 * dialog, the upgrade dialog for unpaid users, and database export and import for paid users.
 * Export is checked through the share chooser it starts, and import through a picker result fed
 * back with Robolectric, first from a content stream that fails partway and then from a small
 * SQLite file built in the test.
 */
package com.belsatro.dungeonfodder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import com.belsatro.dungeonfodder.data.DataControl;
import com.belsatro.dungeonfodder.filemanagement.CreatureFile;
import com.belsatro.dungeonfodder.filemanagement.EncounterFile;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

/** The Options tab: type and setting boxes, licence, upgrade, database export and import. */
@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

	/**
	 * Active tab buttons that Hide encounter controls must remove.
	 */
	private static final String[] ENCOUNTER_BUTTONS = {"Previous", "Next", "Players", "Encounter"};

	@Test
	public void boxesChangeTheAppAndAreKeptAfterRestart() throws Exception {
		MainActivity activity = Screen.launch().get();
		View options = activity.tabControl.getFragmentOptions().getView();
		View summon = activity.tabControl.getFragmentSummon().getView();
		View active = activity.tabControl.getFragmentActive().getView();

		// After Next the first card wears the current-turn background, and hiding the controls
		// must drop that highlight too.
		summonRow(activity, "Earth Elemental");
		Screen.tap(active, "Next");
		assertEquals(R.drawable.active_summon_background_current_init, firstCardBackground(active));
		Screen.tap(options, "Hide encounter controls");
		for (String button : ENCOUNTER_BUTTONS) {
			assertNull(Screen.find(active, button));
		}
		assertEquals(R.drawable.active_summon_background, firstCardBackground(active));

		Screen.tap(options, "Mute sound");
		Screen.tap(options, "Mighty Summoner");
		Screen.tap(options, "No dice animation (quick rolls)");
		// The animation box is tapped three times, ending with the dice web view holder hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.layout_webview_holder).getVisibility());
		Screen.tap(options, "No dice animation (quick rolls)");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_webview_holder).getVisibility());
		Screen.tap(options, "No dice animation (quick rolls)");
		assertTrue(activity.dataControl.typeFlags.noSound && activity.dataControl.typeFlags.mightySummoner);

		Screen.tap(options, "Beast");
		// Unchecking Beast removes its filter button from the Summon tab.
		assertNull(Screen.find(summon, "Beast"));
		// Unchecking each type in turn is refused at the last one with a toast, and All ends up
		// checked, so Summon offers only the All filter.
		for (String type : DataControl.ARRAY_TYPES) {
			CheckBox box = (CheckBox) Screen.find(options, Utils.capitalise(type));
			if (box.isChecked()) {
				Screen.tap(options, box.getText().toString());
			}
		}
		assertEquals("There must be at least one active monster type!", ShadowToast.getTextOfLatestToast());
		assertTrue(((CheckBox) Screen.find(options, "All")).isChecked());
		assertNotNull(Screen.find(summon, "All"));
		assertNull(Screen.find(summon, "Elemental"));

		((EditText) summon.findViewById(R.id.edittext_search)).setText("mo");
		Screen.idle();
		assertNotNull(Screen.find(summon, "Mossback Toad"));
		assertNotNull(Screen.find(summon, "Cinder Moth"));
		Screen.tap(options, "Creature Codex OGL");
		Screen.tap(options, "Tome of Beasts OGL");
		assertNull(Screen.find(summon, "Mossback Toad"));
		assertNull(Screen.find(summon, "Cinder Moth"));
		assertNotNull(Screen.find(summon, "Shambling Mound"));

		activity = Screen.launch().get();
		options = activity.tabControl.getFragmentOptions().getView();
		for (String type : DataControl.ARRAY_TYPES) {
			// Only All must be checked among the types after relaunch, together with the four
			// setting boxes, both sources off and their effects on the tabs.
			assertEquals(type, type.equals(DataControl.TYPE_ALL), ((CheckBox) Screen.find(options, Utils.capitalise(type))).isChecked());
		}
		for (String box : new String[]{"Mute sound", "No dice animation (quick rolls)", "Mighty Summoner", "Hide encounter controls"}) {
			assertTrue(box, ((CheckBox) Screen.find(options, box)).isChecked());
		}
		assertFalse(((CheckBox) Screen.find(options, "Creature Codex OGL")).isChecked());
		assertFalse(((CheckBox) Screen.find(options, "Tome of Beasts OGL")).isChecked());
		assertEquals(View.GONE, activity.findViewById(R.id.layout_webview_holder).getVisibility());
		assertNull(Screen.find(activity.tabControl.getFragmentSummon().getView(), "Beast"));
		assertNull(Screen.find(activity.tabControl.getFragmentActive().getView(), "Next"));
	}

	@Test
	public void licenceOpensAndCloses() throws Exception {
		MainActivity activity = Screen.launch().get();
		Screen.tap(activity.tabControl.getFragmentOptions().getView(), "Licence");
		Dialog licence = Screen.dialog(activity, "dialogLicense");
		assertTrue(Screen.texts(licence.getWindow().getDecorView()).contains("Open Game License 1.0a"));
		Screen.tap(licence.getWindow().getDecorView(), "OK");
		assertNull(Screen.dialog(activity, "dialogLicense"));
	}

	@Test
	public void notUpgradedOpensTheUpgradeDialog() throws Exception {
		MainActivity activity = Screen.launch().get();
		View options = activity.tabControl.getFragmentOptions().getView();
		// Unpaid, the import entry shows the unavailable text.
		assertNotNull(Screen.find(options, activity.getString(R.string.db_import_unavailable)));

		Screen.tap(options, "Remove ads");
		// Purchasing can't be reached in the test, so Buy toasts the failure and closes the
		// dialog.
		Screen.dialog(activity, "dialogUpgrade").findViewById(R.id.button_buy).performClick();
		Screen.idle();
		assertEquals("Unable to reach googe purchasing services. Please try later", ShadowToast.getTextOfLatestToast());
		assertNull(Screen.dialog(activity, "dialogUpgrade"));

		Screen.tap(options, "Remove ads");
		View upgrade = Screen.dialog(activity, "dialogUpgrade").getWindow().getDecorView();
		// Asking to restore a purchase only toasts; the app stays unpaid and the dialog stays
		// open.
		Screen.tap(upgrade, "Already bought on a different device?");
		assertEquals("Checking Purchase History", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.dataControl.fullAppEnabled);
		assertTrue(Screen.dialog(activity, "dialogUpgrade").isShowing());
		Screen.tap(upgrade, "Cancel");
		assertNull(Screen.dialog(activity, "dialogUpgrade"));

		// Export and import also only open the upgrade dialog, so no activity is started.
		for (String button : new String[]{"Export database", "Import database"}) {
			Screen.tap(options, button);
			Dialog dialog = Screen.dialog(activity, "dialogUpgrade");
			assertTrue(button, dialog.isShowing());
			Screen.tap(dialog.getWindow().getDecorView(), "Cancel");
		}
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void upgradedExportsAndImportsTheDatabase() throws Exception {
		MainActivity activity = Screen.launch().get();
		Screen.makePaid(activity);
		View options = activity.tabControl.getFragmentOptions().getView();
		View summon = activity.tabControl.getFragmentSummon().getView();
		// Paid, the import entry shows the available text and Remove ads is gone.
		assertNotNull(Screen.find(options, activity.getString(R.string.db_import_available)));
		assertNull(Screen.find(options, "Remove ads"));

		// FileProvider keeps path strategies in a static cache; clearing it makes the content URI
		// be built for this test's files, not one cached by an earlier test.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
		Screen.tap(options, "Export database");
		// Export starts a chooser wrapping a share intent whose stream is the database file served
		// through the app's provider.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("content://com.belsatro.dungeonfodder.provider/databases/dungeonfodder.db",
				share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
		// With the database file deleted, export toasts instead of sharing.
		assertTrue(activity.getDatabasePath("dungeonfodder.db").delete());
		Screen.tap(options, "Export database");
		assertEquals("You have not imported any custom creatures yet!  No database was found.", ShadowToast.getTextOfLatestToast());

		// Confirming the import warning clears the current summons before the file picker opens.
		summonRow(activity, "Earth Elemental");
		assertEquals(1, activity.encounter.hashMapSummons.size());
		Screen.tap(options, "Import database");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screen.idle();
		assertTrue(activity.encounter.hashMapSummons.isEmpty());
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

		// A copy that fails partway is reported as an error, not as a successful import
		Uri broken = Uri.parse("content://picker/broken.db");
		shadowOf(activity.getContentResolver()).registerInputStream(broken, new InputStream() {
			// The stream gives 5000 zero bytes and then throws, so the copy fails midway.
			private int left = 5000;

			@Override
			public int read() throws IOException {
				if (left-- <= 0) {
					throw new IOException("Card removed");
				}
				return 0;
			}
		});
		shadowOf(activity).receiveResult(pick.intent, MainActivity.RESULT_OK, new Intent().setData(broken));
		Screen.idle();
		assertEquals("Error importing database file.", ShadowToast.getTextOfLatestToast());
		// The newest alert must not be the success report.
		assertFalse("Successful Import".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));

		Screen.tap(options, "Import database");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screen.idle();
		pick = shadowOf(activity).getNextStartedActivityForResult();
		// Builds an importable file: both tables from the app's own CREATE_TABLE, one creature row
		// from a server sample renamed Bog Zombie, and its version set to 2.
		File picked = new File(activity.getCacheDir(), "picked.db");
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(picked, null);
		db.execSQL(CreatureFile.CREATE_TABLE);
		db.execSQL(EncounterFile.CREATE_TABLE);
		JSONObject creature = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/creatures/1002.json"))));
		creature.put("name", "Bog Zombie").put("uniqueID", "bog-zombie");
		ContentValues values = new ContentValues();
		values.put(CreatureFile.COLUMN_CREATURE_NAME, "Bog Zombie");
		values.put(CreatureFile.COLUMN_CREATURE_DATA, creature.toString());
		db.insert(CreatureFile.TABLE_NAME, null, values);
		db.setVersion(2);
		db.close();
		shadowOf(activity).receiveResult(pick.intent, MainActivity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Screen.idle();
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		// The report counts the one creature, which then shows under Undead.
		assertEquals("Successful Import", shadowOf(done).getTitle().toString());
		assertEquals("Successfully imported database containing 1 custom creature(s)!", shadowOf(done).getMessage().toString());
		Screen.tap(summon, "Undead");
		((EditText) summon.findViewById(R.id.edittext_search)).setText("bog");
		Screen.idle();
		assertNotNull(Screen.find(summon, "Bog Zombie"));
	}

	/** Taps the creature's row on the Summon tab, then Summon in its dialog. */
	private static void summonRow(MainActivity activity, String name) {
		Screen.tapRow(activity, name);
		Screen.tap(Screen.dialog(activity, "dialogStatBlockSummon").getWindow().getDecorView(), "Summon");
	}


	/**
	 * Resource id of the first card's background drawable, read through its Robolectric shadow;
	 * the Active tab must hold at least one card.
	 */
	private static int firstCardBackground(View active) {
		ViewGroup cards = active.findViewById(R.id.layout_parent);
		return shadowOf(cards.getChildAt(0).getBackground()).getCreatedFromResId();
	}
}
