package com.ixdaro.xiaoviedeochat.adapter;

/**
 * Pager adapter that also supplies an icon resource for each page.
 */
public interface IconPagerAdapter {
	/**
	 * Get icon representing the page at {@code index} in the adapter.
	 */
	int getIconResId(int index);

	/**
	 * @return Number of pages the IconPagerAdapter will present.
	 */
	int getCount();
}
