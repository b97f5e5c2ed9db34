// Stand-in for Baidu location's BDLocation (no registry serves the Baidu location SDK): the stand-in never has a
// fix, so every location it reports is of type TypeNone.
package com.baidu.location;

public class BDLocation {
    public static final int TypeNone = 0;

    public int getLocType() {
        return TypeNone;
    }
}
