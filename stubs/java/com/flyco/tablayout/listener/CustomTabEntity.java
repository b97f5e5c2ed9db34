// Stand-in for FlycoTabLayout's CustomTabEntity (no registry serves FlycoTabLayout): the data of one CommonTabLayout tab.
package com.flyco.tablayout.listener;

public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
