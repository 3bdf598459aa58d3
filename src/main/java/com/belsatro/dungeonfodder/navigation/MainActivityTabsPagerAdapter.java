/*
 * Supplies the pager with the fragment for each of its three pages, making a new fragment each
 * time a page is asked for.
 */
package com.belsatro.dungeonfodder.navigation;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * The pages behind the tabs, in tab order: 0 Summon, 1 Active, 2 Options.
 */
public class MainActivityTabsPagerAdapter extends FragmentPagerAdapter {

	public MainActivityTabsPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int index) {
		// Any index other than 1 or 2 falls to the default, so index 0, and any unexpected index,
		// gets a Summon page rather than null.
		switch (index) {
			case 1:
				return new FragmentActive();
			case 2:
				return new FragmentOptions();
			default:
				return new FragmentSummon();
		}
	}

	@Override
	public int getCount() {
		// Must match the cases above: with a count of 3 the pager asks only for indexes 0, 1 and
		// 2.
		return 3;
	}
}
