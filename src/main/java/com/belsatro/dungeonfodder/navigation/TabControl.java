/*
 * Connects a tab strip and a swipeable pager so that both always show the same one of three pages:
 * Summon, Active and Options. initialiseControl must run once the activity's views exist, because
 * it looks up both widgets, builds the tabs and attaches the pager adapter. After that, a tab tap
 * moves the pager through onTabChanged, and a swipe moves the tab through onPageScrolled. The
 * typed getters return the page fragments by index through the pager's adapter, so the order in
 * which tabs are added has to match the adapter's page order.
 */
package com.belsatro.dungeonfodder.navigation;

import android.graphics.Color;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.belsatro.dungeonfodder.MainActivity;
import com.belsatro.dungeonfodder.R;
import com.belsatro.dungeonfodder.Utils;

public class TabControl implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {

	private TabHost mTabHost;
	private ViewPager mViewPager;
	private MainActivityTabsPagerAdapter mAdapter;
	private MainActivity mainActivity;
	
	public TabControl(MainActivity mainActivity)
	{
		this.mainActivity = mainActivity;
	}

	/**
	 * Call order matters: the tab host must be built before initTabsAppearance styles its tab
	 * views, and the adapter must be set before any page is selected.
	 */
	public void initialiseControl() {
		mViewPager = (ViewPager) mainActivity.findViewById(R.id.viewpager);
		initialiseTabHost();
		mAdapter = new MainActivityTabsPagerAdapter(mainActivity.getSupportFragmentManager());

		mViewPager.setAdapter(mAdapter);
		
		//needed to prevent from removing un-visited pages
		mViewPager.setOffscreenPageLimit(2);
		// With three pages and an offscreen limit of 2, pages 0 to 2 all stay attached from any
		// position.
		mViewPager.setCurrentItem(0);
		mViewPager.setOnPageChangeListener(this);

		initTabsAppearance();
	}
	
	public void setActivePage(int pageIndex)
	{
		mViewPager.setCurrentItem(pageIndex);
	}
	
	/**
	 * Swaps each tab's background for the app drawable; this only works after initialiseTabHost
	 * has added the tabs.
	 */
	private void initTabsAppearance() 
	{
		for(int i=0;i<mTabHost.getTabWidget().getTabCount();i++)
		{
			mTabHost.getTabWidget().getChildTabViewAt(i).setBackgroundResource(R.drawable.tab_bg);
		}
	}

	public ViewPager getMViewPager() {
		return mViewPager;
	}
	
	/**
	 * Runs on every scroll frame and copies the pager's current item into the tab host, so the tab
	 * highlight follows a swipe.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		int pos = mViewPager.getCurrentItem();
		mTabHost.setCurrentTab(pos);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageSelected(int pos) {
	}

	/**
	 * The tabs get indices 0, 1 and 2 in the order they are added here, and getFragmentSummon,
	 * getFragmentActive and getFragmentOptions rely on that order.
	 */
	private void initialiseTabHost() {
		mTabHost = (TabHost) mainActivity.findViewById(android.R.id.tabhost);
		mTabHost.setup();
		AddTab(mainActivity, mTabHost, mTabHost.newTabSpec("SummonTab").setIndicator("Summon", null));
		AddTab(mainActivity, mTabHost, mTabHost.newTabSpec("ActiveTab").setIndicator("Active", null));
		AddTab(mainActivity, mTabHost, mTabHost.newTabSpec("OptionsTab").setIndicator("Options", null));
		mTabHost.setOnTabChangedListener(this);
		for(int i=0; i < mTabHost.getTabWidget().getChildCount(); i++) {
			TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
			tv.setTextColor(Color.WHITE);
			// Each tab is 30 dp high, converted to pixels for the current screen density.
			mTabHost.getTabWidget().getChildAt(i).getLayoutParams().height = Utils.getPxFromDP(mainActivity,30);
			tv.setPadding(0, 0, 0, 0);
			tv.setShadowLayer(2, 2, 2, Color.BLACK);
		}
	}

	/**
	 * Mirrors onPageScrolled in the other direction: a tapped tab becomes the pager's current
	 * page.
	 */
	@Override
	public void onTabChanged(String tabId) {
		int selectedItem = mTabHost.getCurrentTab();
		mViewPager.setCurrentItem(selectedItem);
	}

	/**
	 * Each TabSpec needs content before addTab accepts it, so MyTabFactory supplies that content;
	 * the visible page itself comes from the ViewPager.
	 */
	private static void AddTab(MainActivity activity, TabHost tabHost, TabHost.TabSpec tabSpec) {
		tabSpec.setContent(new MyTabFactory(activity)); 
		tabHost.addTab(tabSpec);
	}

	public FragmentActive getFragmentActive() {
		return ((FragmentActive) getFragment(1));
	}

	public FragmentSummon getFragmentSummon() {
		return ((FragmentSummon) getFragment(0));
	}

	public FragmentOptions getFragmentOptions() {
		return ((FragmentOptions) getFragment(2));
	}

	/**
	 * Returns null until initialiseControl has set the pager. Otherwise it asks the adapter,
	 * through instantiateItem, for the fragment at that page position, and the typed getters cast
	 * the result.
	 */
	private Fragment getFragment(int id)
	{
		Fragment current = null;
		if ( mViewPager == null )
			return null;
		current = (Fragment) mAdapter.instantiateItem(mViewPager, id);
		return current;
	}
}
