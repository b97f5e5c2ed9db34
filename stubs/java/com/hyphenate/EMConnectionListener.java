// Stand-in for the Hyphenate chat SDK's EMConnectionListener (no registry serves the Hyphenate SDK).
package com.hyphenate;

public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int error);
}
