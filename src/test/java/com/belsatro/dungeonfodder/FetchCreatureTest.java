/*
 * Starts a local creature server as a separate java process and drives Options' add-by-number flow
 * against it. The fetch helper opens the prompt, records the number it offers, enters a new one
 * and polls the looper until the result dialog appears; the test then checks the preview, the
 * warning, the failure toast and number validation. It ends by relaunching the activity to check
 * that the added creature is kept in the database and listed on the Summon tab as a custom
 * creature.
 */
package com.belsatro.dungeonfodder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.belsatro.dungeonfodder.data.holders.CreatureInformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/** Options > Add creature by number, against the creature web-service stand-in on loopback port 8765. */
@RunWith(RobolectricTestRunner.class)
public class FetchCreatureTest {

	@Test
	public void fetchedCreatureIsPreviewedAddedAndKept() throws Exception {
		// Error output is merged into standard output, so the first line read below can come from
		// either.
		Process server = new ProcessBuilder("java", "stubs/server/CreatureServer.java").redirectErrorStream(true).start();
		try {
			// Blocks until the server prints its first line, so no fetch starts before it is up.
			new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
			MainActivity activity = Screen.launch().get();

			// The prompt is blank the first time; later it offers the last number fetched, as the
			// 1001 and 1003 returns below show.
			assertEquals("", fetch(activity, "1001"));
			Dialog received = Screen.dialog(activity, "dialogReceiveCreature");
			assertTrue(shadowOf((WebView) received.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("Wolf"));
			assertEquals(View.GONE, received.findViewById(R.id.textview_warning).getVisibility());
			Screen.tap(received.getWindow().getDecorView(), "Add");
			assertTrue(showsInSummon(activity, "Beast", "wolf", "Wolf"));
			CreatureInformation stored = activity.combinedHelper.getAllCreatureInformations().get(0);
			assertEquals("Wolf", stored.name);

			// Unlike 1001, the dialog for 1003 shows its warning.
			assertEquals("1001", fetch(activity, "1003"));
			received = Screen.dialog(activity, "dialogReceiveCreature");
			assertEquals(View.VISIBLE, received.findViewById(R.id.textview_warning).getVisibility());
			Screen.tap(received.getWindow().getDecorView(), "Cancel");

			// An unknown number still opens the result dialog, which must be cancelled, and
			// reports the failure by toast.
			assertEquals("1003", fetch(activity, "9999"));
			assertEquals("Unable to fetch this data. Please check the details carefully and/or try again later", ShadowToast.getTextOfLatestToast());
			Screen.tap(Screen.dialog(activity, "dialogReceiveCreature").getWindow().getDecorView(), "Cancel");

			// Text that is not a number is refused before any fetch.
			Screen.tap(activity.tabControl.getFragmentOptions().getView(), "Add creature by number");
			Dialog ask = Screen.dialog(activity, "dialogFetchCreature");
			((EditText) ask.findViewById(R.id.edittext_id)).setText("abc");
			Screen.tap(ask.getWindow().getDecorView(), "Fetch");
			assertEquals("Please enter a valid number in the box!", ShadowToast.getTextOfLatestToast());

			// After relaunch the wolf is still listed and its dialog offers removal as a custom
			// creature.
			activity = Screen.launch().get();
			assertTrue(showsInSummon(activity, "Beast", "wolf", "Wolf"));
			Screen.tapRow(activity, "Wolf");
			assertNotNull(Screen.find(Screen.dialog(activity, "dialogStatBlockSummon").getWindow().getDecorView(), "Remove Custom Creature"));
		} finally {
			// Stopping the process in finally ends the server even when an assertion fails.
			server.destroy();
		}
	}

	/** Opens Add creature by number, returns the number offered, fetches number and waits for the answer's dialog. */
	private static String fetch(MainActivity activity, String number) throws InterruptedException {
		Screen.tap(activity.tabControl.getFragmentOptions().getView(), "Add creature by number");
		Dialog ask = Screen.dialog(activity, "dialogFetchCreature");
		EditText editText = ask.findViewById(R.id.edittext_id);
		String offered = editText.getText().toString();
		editText.setText(number);
		Screen.tap(ask.getWindow().getDecorView(), "Fetch");
		// Waits up to 20 seconds, idling the main looper every 20 ms so the reply's callback can
		// run; on timeout it returns anyway and the caller's Screen.dialog gives null.
		long end = System.currentTimeMillis() + 20000;
		while (Screen.dialog(activity, "dialogReceiveCreature") == null && System.currentTimeMillis() < end) {
			Screen.idle();
			Thread.sleep(20);
		}
		return offered;
	}

	private static boolean showsInSummon(MainActivity activity, String type, String search, String name) {
		View summon = activity.tabControl.getFragmentSummon().getView();
		// Picks the type filter, sets the search text and idles so the list refreshes before the
		// name is looked up.
		Screen.tap(summon, type);
		((EditText) summon.findViewById(R.id.edittext_search)).setText(search);
		Screen.idle();
		return Screen.find(summon, name) != null;
	}
}
