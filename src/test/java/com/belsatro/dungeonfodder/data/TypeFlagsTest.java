/*
 * Checks that TypeFlags.isLastTypeRemaining is true only when exactly one entry of hashMapFlags is
 * on. A fresh set returns false, Favourites alone returns true, and Favourites plus All, or no
 * entry on, both return false.
 */
package com.belsatro.dungeonfodder.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TypeFlagsTest {

	@Test
	public void lastTypeRemainingOnlyWhenExactlyOneFlagIsOn() {
		TypeFlags flags = new TypeFlags();
		assertFalse(flags.isLastTypeRemaining());
		// Switches off every key except Favourites, whatever keys the map holds.
		for (String type : flags.hashMapFlags.keySet()) {
			flags.hashMapFlags.put(type, type.equals(DataControl.TYPE_FAVOURITES));
		}
		assertTrue(flags.isLastTypeRemaining());
		flags.hashMapFlags.put(DataControl.TYPE_ALL, true);
		assertFalse(flags.isLastTypeRemaining());
		flags.hashMapFlags.put(DataControl.TYPE_ALL, false);
		flags.hashMapFlags.put(DataControl.TYPE_FAVOURITES, false);
		assertFalse(flags.isLastTypeRemaining());
	}
}
