// Stand-in for EaseUI's EaseCustomChatRowProvider (no registry serves EaseUI). The app's helpers only return
// null for it, and this stand-in shows every message as a text row, so it declares nothing.
package com.hyphenate.easeui.widget.chatrow;

public interface EaseCustomChatRowProvider {
}
