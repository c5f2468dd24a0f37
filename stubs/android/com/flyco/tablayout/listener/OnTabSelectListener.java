// Stand-in for FlycoTabLayout's OnTabSelectListener (no package registry serves that library).
package com.flyco.tablayout.listener;

/** A tap on a tab of SlidingTabLayout: a new tab, or the one already selected. */
public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
