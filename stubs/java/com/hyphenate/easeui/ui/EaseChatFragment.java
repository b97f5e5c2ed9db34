// Stand-in for EaseUI's EaseChatFragment (no registry serves EaseUI): a support Fragment that shows the messages
// of one conversation (argument "userId") from the in-memory EMClient stand-in and sends what is typed.
// Arguments read: userId, chatType, isFromFragment, receiverNickName, isAnonymous, senderNikeName, senderAvatar,
// accountId; sent messages carry senderNikeName, senderAvatar and accountId as attributes. A tap on a sender's
// name goes to the helper's onAvatarClick(int accountId), a long press to onAvatarLongClick(String user).
package com.hyphenate.easeui.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Only a title line, a message list and a text input are built in this stub, unlike EaseUI, whose
 * chat screen also has voice, emoji and an extend menu; the helper's onExtendMenuItemClick,
 * onSetCustomChatRowProvider and onAvatarClick(String) are never called here.
 */
public class EaseChatFragment extends Fragment {
    protected Bundle fragmentArgs;
    private EaseChatFragmentHelper chatFragmentHelper;
    private EMConversation conversation;
    private List<EMMessage> messages = new ArrayList<EMMessage>();
    private BaseAdapter adapter;
    private ListView listView;
    private boolean anonymous;

    public interface EaseChatFragmentHelper {
        void onSetMessageAttributes(EMMessage message);

        void onEnterToChatDetails();

        void onAvatarClick(String username);

        void onAvatarClick(int accountId);

        void onAvatarLongClick(String username);

        boolean onMessageBubbleClick(EMMessage message);

        void onMessageBubbleLongClick(EMMessage message);

        boolean onExtendMenuItemClick(int itemId, View view);

        EaseCustomChatRowProvider onSetCustomChatRowProvider();
    }

    public void setChatFragmentListener(EaseChatFragmentHelper chatFragmentHelper) {
        this.chatFragmentHelper = chatFragmentHelper;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentArgs = getArguments() != null ? getArguments() : new Bundle();
        anonymous = fragmentArgs.getBoolean("isAnonymous");
        conversation = EMClient.getInstance().chatManager().getConversation(fragmentArgs.getString("userId"));
        conversation.markAllMessagesAsRead();

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFF2F2F2);
        if (!fragmentArgs.getBoolean("isFromFragment")) {
            TextView title = new TextView(getActivity());
            title.setText(fragmentArgs.getString("receiverNickName", ""));
            title.setGravity(Gravity.CENTER);
            title.setTextSize(18);
            title.setTextColor(0xFF333333);
            title.setBackgroundColor(Color.WHITE);
            title.setPadding(0, dp(12), 0, dp(12));
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (chatFragmentHelper != null) {
                        chatFragmentHelper.onEnterToChatDetails();
                    }
                }
            });
            root.addView(title);
        }

        listView = new ListView(getActivity());
        listView.setDivider(null);
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout inputBar = new LinearLayout(getActivity());
        inputBar.setBackgroundColor(Color.WHITE);
        inputBar.setGravity(Gravity.CENTER_VERTICAL);
        final EditText input = new EditText(getActivity());
        inputBar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(getActivity());
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = input.getText().toString().trim();
                if (content.length() > 0) {
                    input.setText("");
                    sendTextMessage(content);
                }
            }
        });
        inputBar.addView(send);
        root.addView(inputBar);

        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        refresh();
        return root;
    }

    @Override
    public void onDestroyView() {
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        super.onDestroyView();
    }

    /** Back leaves the chat screen. */
    public void onBackPressed() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private void sendTextMessage(String content) {
        EMMessage message = EMMessage.createTxtSendMessage(content, conversation.conversationId());
        message.setAttribute("senderNikeName", fragmentArgs.getString("senderNikeName", ""));
        message.setAttribute("senderAvatar", fragmentArgs.getString("senderAvatar", ""));
        message.setAttribute("accountId", fragmentArgs.getInt("accountId", 0));
        if (chatFragmentHelper != null) {
            chatFragmentHelper.onSetMessageAttributes(message);
        }
        EMClient.getInstance().chatManager().sendMessage(message);
        refresh();
    }

    private void refresh() {
        messages = conversation.getAllMessages();
        adapter.notifyDataSetChanged();
        listView.setSelection(messages.size() - 1);
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private final EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> received) {
            // Every received message triggers this, whatever its conversation, in this stub,
            // unlike EaseUI, which refreshes only for messages of the open conversation; the
            // refresh still shows only this conversation's messages.
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isResumed()) {
                        conversation.markAllMessagesAsRead();
                    }
                    if (getView() != null) {
                        refresh();
                    }
                }
            });
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageReadAckReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageDeliveryAckReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }
    };

    /** One row per message: the sender's name above the text; own messages on the right. */
    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = new LinearLayout(getActivity());
                row.setOrientation(LinearLayout.VERTICAL);
                row.setPadding(dp(12), dp(6), dp(12), dp(6));
                TextView name = new TextView(getActivity());
                name.setTextColor(0xFF999999);
                name.setTextSize(12);
                row.addView(name);
                TextView text = new TextView(getActivity());
                text.setTextColor(0xFF333333);
                text.setBackgroundColor(Color.WHITE);
                text.setPadding(dp(10), dp(8), dp(10), dp(8));
                row.addView(text);
            }
            final EMMessage message = messages.get(position);
            boolean own = message.getFrom() != null && message.getFrom().equals(EMClient.getInstance().getCurrentUser());
            row.setGravity(own ? Gravity.END : Gravity.START);
            TextView name = (TextView) row.getChildAt(0);
            TextView text = (TextView) row.getChildAt(1);
            name.setText(anonymous ? "匿名用户" : message.getStringAttribute("senderNikeName", message.getFrom()));
            text.setText(message.getText());
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (chatFragmentHelper != null) {
                        chatFragmentHelper.onAvatarClick(message.getIntAttribute("accountId", 0));
                    }
                }
            });
            name.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (chatFragmentHelper != null) {
                        chatFragmentHelper.onAvatarLongClick(message.getFrom());
                    }
                    return true;
                }
            });
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (chatFragmentHelper != null) {
                        // The helper's return value is ignored in this stub; EaseUI skips its own
                        // bubble handling when the helper returns true.
                        chatFragmentHelper.onMessageBubbleClick(message);
                    }
                }
            });
            text.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (chatFragmentHelper != null) {
                        chatFragmentHelper.onMessageBubbleLongClick(message);
                    }
                    return true;
                }
            });
            return row;
        }
    }
}
