// Stand-in for EaseUI's EaseBaseActivity (no registry serves EaseUI): the base activity of chat screens, a plain
// support FragmentActivity so chat screens can host EaseChatFragment.
package com.hyphenate.easeui.ui;

import android.support.v4.app.FragmentActivity;

public class EaseBaseActivity extends FragmentActivity {
}
