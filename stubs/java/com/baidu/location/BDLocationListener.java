// Stand-in for Baidu location's BDLocationListener (no registry serves the Baidu location SDK).
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
