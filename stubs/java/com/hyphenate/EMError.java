// Stand-in for the Hyphenate chat SDK's EMError codes (no registry serves the Hyphenate SDK): the codes the app
// compares against and the one this stand-in reports for a login without a user name.
package com.hyphenate;

public class EMError {
    public static final int INVALID_USER_NAME = 101;
    public static final int USER_LOGIN_ANOTHER_DEVICE = 206;
    public static final int USER_REMOVED = 207;
}
