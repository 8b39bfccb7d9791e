package com.fennotix.arbook.widget.tabpageindic;

/**
 * Interface for a {@link PagerAdapter} to be able to show an icon on the tab
 * instead of the title string.
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    int getIconResId(int index);

    // From PagerAdapter
    int getCount();
}
