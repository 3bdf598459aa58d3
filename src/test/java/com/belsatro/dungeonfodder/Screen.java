package com.belsatro.dungeonfodder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Starts MainActivity as Android would and reads what the screen shows.
 */
public final class Screen {

	private Screen() {
	}

	/**
	 * Creates, starts and resumes MainActivity, then waits until AsyncDataControlLoader has handed
	 * over its data. As on a device, the screen is laid out before the loading finishes.
	 */
	public static ActivityController<MainActivity> launch() throws InterruptedException {
		List<Runnable> loads = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		ShadowPausedAsyncTask.overrideExecutor(null);
		for (Runnable load : loads) {
			new Thread(load).start();
		}
		MainActivity activity = controller.get();
		long end = System.currentTimeMillis() + 30000;
		while ((activity.dataControl == null || activity.tabControl == null) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/** Runs what is due on the main thread. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first shown TextView (or Button) under root whose text is text, or null. */
	public static TextView find(View root, String text) {
		if (!root.isShown()) {
			return null;
		}
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the shown view with this text under root (or its clickable parent), as a user would, and lets the main thread run. */
	public static void tap(View root, String text) {
		TextView view = find(root, text);
		if (view == null) {
			throw new AssertionError("Nothing shows \"" + text + "\" in:\n" + texts(root));
		}
		View target = view;
		while (!target.isClickable() && target.getParent() instanceof View) {
			target = (View) target.getParent();
		}
		target.performClick();
		idle();
	}

	/** Taps the creature's shown row on the Summon tab. */
	public static void tapRow(MainActivity activity, String name) {
		ListView list = activity.tabControl.getFragmentSummon().getView().findViewById(R.id.listview);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (find(list.getChildAt(i), name) != null) {
				list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
			}
		}
		idle();
	}

	/** Test code alone makes the billing stand-in report the upgrade as bought. */
	public static void makePaid(MainActivity activity) throws Exception {
		activity.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK, ""),
				Collections.singletonList(new Purchase("{\"sku\":\"remove_ads\",\"purchaseState\":1,\"purchaseToken\":\"t\"}")));
		idle();
	}

	/** The texts of the shown views under root, one a line. */
	public static String texts(View root) {
		StringBuilder sb = new StringBuilder();
		collect(root, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}

	/** The dialog that a DialogFragment shows under this tag, or null. */
	public static Dialog dialog(MainActivity activity, String tag) {
		Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
		return fragment instanceof DialogFragment ? ((DialogFragment) fragment).getDialog() : null;
	}

	/** What the screen shows: the activity, then each dialog fragment that is showing. */
	public static String describe(MainActivity activity) {
		StringBuilder sb = new StringBuilder("== Screen\n").append(texts(activity.getWindow().getDecorView()));
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
					&& ((DialogFragment) fragment).getDialog().isShowing()) {
				sb.append("== Dialog ").append(fragment.getTag()).append('\n')
						.append(texts(((DialogFragment) fragment).getDialog().getWindow().getDecorView()));
			}
		}
		return sb.toString();
	}

	/** The activity's screen with the showing dialogs drawn over its middle. */
	public static Bitmap snapshot(MainActivity activity) {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
					&& ((DialogFragment) fragment).getDialog().isShowing()) {
				View dialogView = ((DialogFragment) fragment).getDialog().getWindow().getDecorView();
				canvas.save();
				canvas.translate((decor.getWidth() - dialogView.getWidth()) / 2f, (decor.getHeight() - dialogView.getHeight()) / 2f);
				dialogView.draw(canvas);
				canvas.restore();
			}
		}
		return bitmap;
	}
}
