/*
 * Chat screen built on the base chat fragment, which registers itself as its own helper so the
 * base class calls back into it. The "isAnonymous" argument, read when the view is created,
 * decides whether tapping an avatar with a numeric user id opens that user's profile. Every other
 * callback does nothing or returns false or null.
 */
package com.veldavio.campus.android.module;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.veldavio.campus.android.module.user.view.OtherUserInfoActivity;

public class ChatFragment extends EaseChatFragment implements EaseChatFragment.EaseChatFragmentHelper {
    private boolean isAnonymous;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //设置EaseChatFragmentHelper的接口
        setChatFragmentListener(this);
        // getArguments() must not be null here, so this fragment has to be created with an
        // arguments bundle; a bundle without the "isAnonymous" key reads as false.
        fragmentArgs=getArguments();
        isAnonymous = fragmentArgs.getBoolean("isAnonymous");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSetMessageAttributes(EMMessage message) {
    }

    @Override
    public void onEnterToChatDetails() {
    }

    @Override
    public void onAvatarClick(String username) {
        //头像点击
    }

    @Override
    public void onAvatarClick(int userId) {
        //头像点击
        Log.e("onAvatarClick","userId----"+userId);
        // In anonymous chats avatar taps are ignored entirely, so no profile can be opened from
        // them.
        if(!isAnonymous){
            // Ids of zero or below have no profile to open, so a short notice is shown instead;
            // for example, userId 0 shows the toast and userId 15 opens the profile.
            if(userId<=0){
                Toast.makeText(getActivity(),"暂无该用户资料",Toast.LENGTH_SHORT).show();
            }else{
                Intent intent = new Intent(getActivity(), OtherUserInfoActivity.class);
                // The profile screen receives the id under the "accountId" extra.
                intent.putExtra("accountId",userId);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onAvatarLongClick(String username) {
        //头像长按
    }

    @Override
    public boolean onMessageBubbleClick(EMMessage message) {
        return false;
    }

    @Override
    public void onMessageBubbleLongClick(EMMessage message) {
        //消息框长按
    }

    @Override
    public boolean onExtendMenuItemClick(int itemId, View view) {
        return false;
    }

    @Override
    public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
        return null;
    }

}
