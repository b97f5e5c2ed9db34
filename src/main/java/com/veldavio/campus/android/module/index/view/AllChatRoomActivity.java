/*
 * Lists every chat room and opens the one the user taps. afterContentSet asks ChatRoomPresenter
 * for rooms with an empty keyword and shows a spinner. The presenter answers through
 * showChatRooms, which stores the list and hands it to the adapter. A tap looks the room up by
 * position in that stored list. If the EMClient chat connection is down, the tap first logs in
 * with the saved profile's hxChat account and launches ChatRoomActivity only on success. The title
 * bar's search icon opens SearchChatRoomActivity.
 */
package com.veldavio.campus.android.module.index.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.base.activity.BaseActivity;
import com.veldavio.campus.android.base.adapter.CommonRecyclerAdapter;
import com.veldavio.campus.android.base.adapter.CommonViewHolder;
import com.veldavio.campus.android.base.adapter.RecyclerAdapter;
import com.veldavio.campus.android.base.decoration.DividerItemDecoration;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.index.model.entity.ChatRoom;
import com.veldavio.campus.android.module.index.presenter.ChatRoomPresenter;
import com.veldavio.campus.android.module.index.view.callback.ChatRoomView;
import com.veldavio.campus.android.module.user.model.entity.UserProfile;
import com.veldavio.campus.android.util.CollectionUtils;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;
import com.veldavio.campus.android.widget.ImageCacheView;
import com.veldavio.campus.android.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class AllChatRoomActivity extends BaseActivity implements ChatRoomView {

    private RecyclerView rvChatRoom;
    private TitleBar titleBar;

    /**
     * The list that click positions index into. It starts empty and is replaced only by a
     * non-empty result in showChatRooms, which gives the same list to the adapter so the positions
     * line up.
     */
    private List<ChatRoom> chatRooms = new ArrayList<>();

    private CommonRecyclerAdapter<ChatRoom> adapter;

    private String phoneNumber;
    /**
     * Read from preferences in afterContentSet. The click handler reads it without a null check to
     * get the login account and the sender extras.
     */
    private UserProfile userProfile;


    @Override
    protected BasePresenter createPresenter() {
        return createChatRoomPresenter();
    }

    /**
     * Builds a ChatRoomPresenter, so the casts of presenter to ChatRoomPresenter elsewhere in this
     * class hold.
     */
    protected ChatRoomPresenter createChatRoomPresenter() {
        return new ChatRoomPresenter(this);
    }


    @Override
    protected void initView() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setBackClickListener(this, null);
        // Search clicks reach onClick below, which acts only on the ivSearch id.
        titleBar.setSearchClickListener(this);
        titleBar.setTitle("聊天室");
        rvChatRoom = (RecyclerView) findViewById(R.id.rvChatRoom);
        rvChatRoom.setLayoutManager(new LinearLayoutManager(this));
        rvChatRoom.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL, getResources().getColor(R.color.line_split_color), 1));

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_chatroom);
        // initChatRoomList dereferences rvChatRoom, so it must run only after initView has
        // assigned it.
        initChatRoomList();
    }

    @Override
    public void onClick(View view) {
        // Any view id other than ivSearch is ignored.
        switch (view.getId()) {
            case R.id.ivSearch:
                startActivity(new Intent(this, SearchChatRoomActivity.class));
                break;
        }
    }

    @Override
    protected void afterContentSet() {
        ((ChatRoomPresenter) presenter).loadChatRooms("");
        showProgress("正在加载数据");
        phoneNumber = PreferenceUtil.getInstance().getString("phoneNumber", "");
        userProfile = PreferenceUtil.getInstance().getObject("userProfile", UserProfile.class);
    }

    private void initChatRoomList() {
        // Starts with an empty list; rows appear only when showChatRooms calls replaceData.
        adapter = new CommonRecyclerAdapter<ChatRoom>(this, R.layout.rv_index_chat_item, new ArrayList<>()) {
            @Override
            protected void convert(CommonViewHolder holder, ChatRoom chatRoom, int position) {
                holder.setText(R.id.tvOrgName, chatRoom.getChatroomName());
                ImageCacheView ivOrg = (ImageCacheView) holder.findView(R.id.ivOrg);
                ivOrg.setImageUrl(chatRoom.getChatroomIcon());
                holder.setText(R.id.tvOrgDes, chatRoom.getDescription());
            }
        };
        rvChatRoom.setAdapter(adapter);
        adapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, Object o, final int position) {
                // The position is valid only while chatRooms and the adapter hold the same list in
                // the same order.
                final ChatRoom chatRoom = chatRooms.get(position);
                // A room with an empty id cannot be opened, so the user only gets a toast.
                if (StringUtils.isEmpty(chatRoom.getChatroomId())) {
                    showToastShort("聊天初始化失败，请稍后重试");
                } else {
                    // When the chat client is not connected, it logs in first and opens the room
                    // only in onSuccess. On failure nothing opens.
                    if (!EMClient.getInstance().isConnected()) {
                        EMClient.getInstance().login(userProfile.getHxChat(), "HX_PASSWORD_PLACEHOLDER", new EMCallBack() {
                            @Override
                            public void onSuccess() {
                                // The same eight extras are set in both branches. ChatRoomActivity
                                // reads userId and isAnonymous and hands all of them to
                                // EaseChatFragment, so the key spellings, including
                                // senderNikeName, must match what the reader expects.
                                Intent intent = new Intent(AllChatRoomActivity.this, ChatRoomActivity.class);
                                intent.putExtra("userId", chatRoom.getChatroomId());
                                intent.putExtra("chatType", 3);
                                intent.putExtra("isFromFragment", false);
                                intent.putExtra("receiverNickName", chatRoom.getChatroomName());
                                intent.putExtra("isAnonymous", chatRoom.isAnonymous());
                                intent.putExtra("senderNikeName", userProfile.getNickname());
                                intent.putExtra("senderAvatar", userProfile.getAvatar());
                                intent.putExtra("accountId", userProfile.getAccountId());
                                startActivity(intent);
                            }

                            @Override
                            public void onProgress(int i, String s) {

                            }

                            @Override
                            public void onError(int i, String s) {
                                // The callback is not assumed to run on the main thread, so the
                                // toast is posted to the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(AllChatRoomActivity.this, "聊天初始化失败，请稍后重试", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        });
                    } else {
                        // Already connected: the room opens straight away with the same extras,
                        // without logging in.
                        Log.e("AllChatRoomActivity", "userProfile.getNickname()" + userProfile.getNickname());
                        Intent intent = new Intent(AllChatRoomActivity.this, ChatRoomActivity.class);
                        intent.putExtra("userId", chatRoom.getChatroomId());
                        intent.putExtra("chatType", 3);
                        intent.putExtra("receiverNickName", chatRoom.getChatroomName());
                        intent.putExtra("senderNikeName", userProfile.getNickname());
                        intent.putExtra("senderAvatar", userProfile.getAvatar());
                        intent.putExtra("accountId", userProfile.getAccountId());
                        intent.putExtra("isFromFragment", false);
                        intent.putExtra("isAnonymous", chatRoom.isAnonymous());
                        startActivity(intent);
                    }
                }

            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, Object o, int position) {
                // Returning false leaves long clicks unconsumed.
                return false;
            }
        });

    }

    @Override
    public void showChatRooms(List<ChatRoom> chatRoomList) {
        dismissProgress();
        if (!CollectionUtils.isEmpty(chatRoomList)) {
            chatRooms = chatRoomList;
            adapter.replaceData(chatRoomList);
            adapter.notifyDataSetChanged();
        }
    }
}
