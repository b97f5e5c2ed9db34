// Stand-in for the Hyphenate chat SDK's EMChatManager (no registry serves the Hyphenate SDK): conversations kept
// in memory, keyed by the id messages are sent to (user, group or chat room id). sendMessage stores a message in
// the conversation of its receiver; a message whose sender is not the logged-in user counts as received:
// it is unread and the message listeners get onMessageReceived (this is how incoming messages enter the stand-in).
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final EMClient client;
    private final Map<String, EMConversation> conversations = new ConcurrentHashMap<String, EMConversation>();
    private final List<EMMessageListener> messageListeners = new CopyOnWriteArrayList<EMMessageListener>();

    EMChatManager(EMClient client) {
        this.client = client;
    }

    /** Conversations are already in memory; nothing is stored elsewhere. */
    public void loadAllConversations() {
    }

    public Map<String, EMConversation> getAllConversations() {
        return conversations;
    }

    public EMConversation getConversation(String conversationId) {
        EMConversation conversation = conversations.get(conversationId);
        if (conversation == null) {
            conversation = new EMConversation(conversationId);
            conversations.put(conversationId, conversation);
        }
        return conversation;
    }

    public void sendMessage(EMMessage message) {
        boolean received = message.getFrom() != null && !message.getFrom().equals(client.getCurrentUser());
        message.setUnread(received);
        getConversation(message.getTo()).appendMessage(message);
        if (received) {
            for (EMMessageListener listener : messageListeners) {
                listener.onMessageReceived(Collections.singletonList(message));
            }
        }
    }

    public void addMessageListener(EMMessageListener listener) {
        if (listener != null && !messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        messageListeners.remove(listener);
    }

    void clear() {
        conversations.clear();
    }
}
