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

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.belsatro.dungeonfodder.data.holders.ActiveDetails;
import com.belsatro.dungeonfodder.data.holders.PlayerDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/**
 * The players and encounter dialogs, as a user reaches them from the Active tab.
 */
@RunWith(RobolectricTestRunner.class)
public class EncounterTest {

	static View root(Dialog dialog) {
		return dialog.getWindow().getDecorView();
	}

	/** Types text into the open number/text prompt and presses OK. */
	static void enter(MainActivity activity, String text) {
		View prompt = root(Screen.dialog(activity, "dialogAdditionalInfo"));
		((EditText) prompt.findViewById(R.id.edittext)).setText(text);
		Screen.tap(prompt, "OK");
	}

	static void confirm() {
		((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screen.idle();
	}

	/** What the Active tab's cards show. */
	static String active(MainActivity activity) {
		return Screen.texts(activity.tabControl.getFragmentActive().getView().findViewById(R.id.layout_parent));
	}

	static void summon(MainActivity activity, int copies) {
		View row = Screen.find(activity.getWindow().getDecorView(), "Earth Elemental");
		while (!(row.getParent() instanceof android.widget.ListView)) {
			row = (View) row.getParent();
		}
		android.widget.ListView list = (android.widget.ListView) row.getParent();
		list.performItemClick(row, list.getPositionForView(row), 0);
		Screen.idle();
		Dialog dialog = Screen.dialog(activity, "dialogStatBlockSummon");
		((android.widget.Spinner) root(dialog).findViewById(R.id.spinner_amount)).setSelection(copies - 1);
		Screen.tap(root(dialog), "Summon");
	}

	static MainActivity start() throws InterruptedException {
		MainActivity activity = Screen.launch().get();
		Screen.dialog(activity, "dialogHello").dismiss();
		Screen.idle();
		return activity;
	}

	static void makePaid(MainActivity activity) throws Exception {
		activity.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK, ""),
				Collections.singletonList(new Purchase("{\"sku\":\"remove_ads\",\"purchaseState\":1,\"purchaseToken\":\"t\"}")));
		Screen.idle();
	}

	@Test
	public void players() throws Exception {
		MainActivity activity = start();
		View screen = activity.getWindow().getDecorView();
		summon(activity, 1);
		Screen.tap(screen, "Players");
		View players = root(Screen.dialog(activity, "dialogPlayers"));
		Screen.tap(players, "Add Player");
		assertTrue(Screen.texts(players).contains("Unnamed Player\nDelete\nLevel\n1\nAC\n10\nInit\n0\n"));
		assertTrue(active(activity).contains("Unnamed Player"));

		Screen.tap(players, "Unnamed Player");
		enter(activity, "Aria");
		Screen.tap(players, "Level");
		enter(activity, "21");
		assertEquals("Level must be between 1 and 20", ShadowToast.getTextOfLatestToast());
		Screen.tap(players, "Level");
		enter(activity, "");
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
		Screen.tap(activity.tabControl.getFragmentActive().getView(), "Aria");
		String cards = active(activity);
		assertTrue(cards, cards.startsWith("Init\n12\nAria\nPlayer\nAC \n15\n"));
		assertTrue(cards.contains("Earth Elemental"));

		Screen.tap(players, "Delete");
		confirm();
		assertNull(Screen.find(players, "Aria"));
		assertFalse(active(activity).contains("Aria"));
		assertTrue(activity.encounter.hashMapPlayers.isEmpty());
		assertEquals(0, activity.getSharedPreferences("prefPlayerDetails", 0).getAll().size());
	}
}
