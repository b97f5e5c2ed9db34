/*
 * Hosts an EaseChatFragment for one chat room or group, whose id arrives in the userId extra. All
 * intent extras are forwarded to the fragment as its arguments, and the activity listens to the
 * fragment's events. Only avatar clicks do anything: they open a user profile unless the room is
 * anonymous. A static currentInstance points at the live screen. onNewIntent keeps a single chat
 * screen by restarting it when a different room is requested.
 */
package com.veldavio.campus.android.module.index.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.ui.EaseBaseActivity;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.module.user.view.OtherUserInfoActivity;
import com.veldavio.campus.android.util.StatusBarUtil;

/**
 * <p>
 * 功能描述：聊天室
 */
public class ChatRoomActivity extends EaseBaseActivity implements EaseChatFragment.EaseChatFragmentHelper {

    /**
     * Set in onCreate and cleared in onDestroy, but only if it still points at this instance.
     */
    public static ChatRoomActivity currentInstance;
    /**
     * The room or group id from the userId extra. onNewIntent compares it with the new intent's
     * id.
     */
    String userId;
    private EaseChatFragment chatFragment;
    /**
     * Taken from the isAnonymous extra. It defaults to false when the extra is absent, which lets
     * avatar clicks open profiles.
     */
    private boolean anonymous = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatroom);
        //修改顶部状态栏颜色
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && !StatusBarUtil.isFlyme() && !StatusBarUtil.isMiui()) {
            StatusBarUtil.setStatusBarColor(this, Color.WHITE);
        } else {
            StatusBarUtil.setLightStatusBarMode(this);
            StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.title_bar_bg), 0f);
        }
        // Assigned before the fragment is added, so anything that checks currentInstance during
        // fragment setup already sees this screen.
        currentInstance = this;
        // The intent must carry extras; both list screens put userId and isAnonymous.
        userId = getIntent().getExtras().getString("userId");
        anonymous = getIntent().getExtras().getBoolean("isAnonymous");
        chatFragment = new EaseChatFragment();
        chatFragment.setChatFragmentListener(this);
        // The fragment receives every extra, including chatType 3 and the sender name, avatar and
        // account id.
        chatFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment).commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("ChatRoomActivity", "onDestroy----------------");
        // A newer instance may already have replaced currentInstance, for example after
        // onNewIntent finishes this screen and starts another. Clearing it unconditionally would
        // drop that newer reference.
        if (currentInstance == this) {
            currentInstance = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // make sure only one chat activity is opened
        String conversationId = intent.getStringExtra("userId");
        // Same room: normal handling. A different room finishes this screen and starts a fresh
        // one, so only one chat screen is open at a time.
        if (userId.equals(conversationId))
            super.onNewIntent(intent);
        else {
            finish();
            startActivity(intent);
        }

    }

    @Override
    public void onBackPressed() {
        Log.e("ChatRoomActivity", "onBackPressed----------------");
        // super is not called, so back handling is left entirely to the fragment.
        chatFragment.onBackPressed();
    }

    /**
     * 得到聊天室id或者群组id
     *
     * @return
     */
    public String getChatUserId() {
        // Returns the room or group id this screen was opened with.
        return userId;
    }

    @Override
    public void onSetMessageAttributes(EMMessage message) {
    }

    @Override
    public void onEnterToChatDetails() {
    }

    @Override
    public void onAvatarClick(String username) {
    }

    @Override
    public void onAvatarClick(int accountId) {
        //头像点击事件
        Log.e("onAvatarClick", "userId----" + accountId);
        //匿名不显示详情
        if (!anonymous) {
            // For example, accountId 0 or -1 shows "no profile" and opens nothing, while 42 opens
            // OtherUserInfoActivity with accountId 42. In an anonymous room, every click is
            // ignored.
            if (accountId <= 0) {
                Toast.makeText(this, "暂无该用户资料", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(this, OtherUserInfoActivity.class);
                intent.putExtra("accountId", accountId);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onAvatarLongClick(String username) {

    }

    /**
     * Returning false leaves the click unhandled here.
     */
    @Override
    public boolean onMessageBubbleClick(EMMessage message) {
        //消息框点击事件
        return false;
    }

    @Override
    public void onMessageBubbleLongClick(EMMessage message) {
        //消息框长按
    }

    @Override
    public boolean onExtendMenuItemClick(int itemId, View view) {
        //扩展菜单点击事件
        return false;
    }

    /**
     * Null means no custom chat row provider is supplied.
     */
    @Override
    public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
        //设置自定义chatrow提供者
        return null;
    }
}
