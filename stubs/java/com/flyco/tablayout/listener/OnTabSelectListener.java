// Stand-in for FlycoTabLayout's OnTabSelectListener (no registry serves FlycoTabLayout): tab selection callbacks.
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
