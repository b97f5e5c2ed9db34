// Stand-in for the Hyphenate chat SDK's EMGroupManager (no registry serves the Hyphenate SDK). Groups are known
// here only by the conversations their id names, so loading them has nothing to read.
package com.hyphenate.chat;

public class EMGroupManager {
    EMGroupManager() {
    }

    public void loadAllGroups() {
    }
}
