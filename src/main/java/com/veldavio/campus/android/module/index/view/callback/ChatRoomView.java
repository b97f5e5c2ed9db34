/*
 * Callback for a screen listing chat rooms: the presenter delivers the list through showChatRooms,
 * other feedback through ToastView methods.
 */
package com.veldavio.campus.android.module.index.view.callback;

import com.veldavio.campus.android.base.activity.ToastView;
import com.veldavio.campus.android.module.index.model.entity.ChatRoom;

import java.util.List;

public interface ChatRoomView extends ToastView {

    void showChatRooms(List<ChatRoom> chatRooms);
}
