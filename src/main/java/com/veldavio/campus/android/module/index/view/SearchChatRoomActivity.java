/*
 * Searches chat rooms by name and opens the one the user taps. Pressing search or Enter in the
 * keyword box sends a non-empty keyword to ChatRoomPresenter.loadChatRooms and shows a spinner.
 * Results come back through showChatRooms, which either fills the list or shows the no-result
 * layout. A tap on a room logs in through EMClient first when it is not connected, then launches
 * ChatRoomActivity with the same extras the full list screen uses. The cancel text closes the
 * screen.
 */
package com.veldavio.campus.android.module.index.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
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

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 功能描述：搜索
 */
public class SearchChatRoomActivity extends BaseActivity implements ChatRoomView {

    private TextView cancelView;
    private EditText keywordEdit;
    private RecyclerView recyclerView;
    private CommonRecyclerAdapter<ChatRoom> adapter;
    private RelativeLayout noResultLayout;
    /**
     * Null until the first result arrives. After that it is the list that click positions index
     * into.
     */
    private List<ChatRoom> chatRooms;

    private String phoneNumber;
    /**
     * Loaded from preferences in afterContentSet. The click handler uses it for the login account
     * and the sender extras without a null check.
     */
    private UserProfile userProfile;

    @Override
    protected BasePresenter createPresenter() {
        return createChatRoomPresenter();
    }

    /**
     * Builds a ChatRoomPresenter, so the cast in the search listener holds.
     */
    protected ChatRoomPresenter createChatRoomPresenter() {
        return new ChatRoomPresenter(this);
    }

    @Override
    protected void initView() {
        cancelView = (TextView) findViewById(R.id.tvCancle);
        keywordEdit = (EditText) findViewById(R.id.tvKeyword);
        noResultLayout = (RelativeLayout) findViewById(R.id.lyNoResult);
        // Starts a search from the soft keyboard's search, send or done action, or from a hardware
        // Enter key.
        keywordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // event is null for soft-keyboard actions. The ACTION_DOWN check lets one Enter
                // press trigger only one search instead of two.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    String keyword = keywordEdit.getText().toString();
                    // An empty keyword only shows a toast, and returning false leaves the action
                    // unconsumed.
                    if (StringUtils.isEmpty(keyword)) {
                        showToastShort("聊天室名称不能为空");
                        return false;
                    }
                    showProgress("正在搜索聊天室");
                    ((ChatRoomPresenter) presenter).loadChatRooms(keyword);
                }

                // true is returned for every other path, so even actions that start no search are
                // consumed.
                return true;
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.rvOrg);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL, getResources().getColor(R.color.line_split_color), 1));
    }

    @Override
    protected void initData() {
        // Cancel clicks are routed to onClick, which finishes the screen.
        cancelView.setOnClickListener(this);
    }

    @Override
    protected void afterContentSet() {
        phoneNumber = PreferenceUtil.getInstance().getString("phoneNumber", "");
        userProfile = PreferenceUtil.getInstance().getObject("userProfile", UserProfile.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_org);
        // initChatRoomList dereferences recyclerView, which initView assigns.
        initChatRoomList();
    }

    private void initChatRoomList() {
        // Rows reuse the full list screen's item layout and bindings. The list starts empty until
        // showChatRooms supplies results.
        adapter = new CommonRecyclerAdapter<ChatRoom>(this, R.layout.rv_index_chat_item, new ArrayList<>()) {
            @Override
            protected void convert(CommonViewHolder holder, ChatRoom chatRoom, int position) {
                holder.setText(R.id.tvOrgName, chatRoom.getChatroomName());
                ImageCacheView ivOrg = (ImageCacheView) holder.findView(R.id.ivOrg);
                ivOrg.setImageUrl(chatRoom.getChatroomIcon());
                holder.setText(R.id.tvOrgDes, chatRoom.getDescription());
            }
        };

        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, Object o, final int position) {
                Log.e("onItemClick:", "onItemClick--------");
                // The room is looked up by position in chatRooms, which showChatRooms sets to the
                // same list the adapter shows. A room with an empty id only shows a toast.
                if (StringUtils.isEmpty(chatRooms.get(position).getChatroomId())) {
                    showToastShort("聊天初始化失败，请稍后重试");
                } else {
                    // Not connected: log in with the profile's hxChat account first, and open the
                    // room only in onSuccess.
                    if (!EMClient.getInstance().isConnected()) {
                        EMClient.getInstance().login(userProfile.getHxChat(), "HX_PASSWORD_PLACEHOLDER", new EMCallBack() {
                            @Override
                            public void onSuccess() {
                                Intent intent = new Intent(SearchChatRoomActivity.this, ChatRoomActivity.class);
                                // The same eight extras as the connected branch. ChatRoomActivity
                                // forwards them all to its chat fragment, so the keys must stay as
                                // spelled.
                                intent.putExtra("userId", chatRooms.get(position).getChatroomId());
                                intent.putExtra("chatType", 3);
                                intent.putExtra("isFromFragment", false);
                                intent.putExtra("receiverNickName", chatRooms.get(position).getChatroomName());
                                intent.putExtra("isAnonymous", chatRooms.get(position).isAnonymous());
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
                                // The toast is posted to the UI thread because the callback is not
                                // assumed to run on the main thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(SearchChatRoomActivity.this, "聊天初始化失败，请稍后重试", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        });
                    } else {
                        // Already connected: the room opens straight away without logging in.
                        Intent intent = new Intent(SearchChatRoomActivity.this, ChatRoomActivity.class);
                        intent.putExtra("userId", chatRooms.get(position).getChatroomId());
                        intent.putExtra("chatType", 3);
                        intent.putExtra("isFromFragment", false);
                        intent.putExtra("receiverNickName", chatRooms.get(position).getChatroomName());
                        intent.putExtra("isAnonymous", chatRooms.get(position).isAnonymous());
                        intent.putExtra("senderNikeName", userProfile.getNickname());
                        intent.putExtra("senderAvatar", userProfile.getAvatar());
                        intent.putExtra("accountId", userProfile.getAccountId());

                        startActivity(intent);
                    }
                }


            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, Object o, int position) {
                // Long clicks are left unconsumed.
                return false;
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Only the cancel text is handled; it closes the screen.
        switch (v.getId()) {
            case R.id.tvCancle:
                finish();
                break;
        }
    }

    @Override
    public void showChatRooms(List<ChatRoom> chatRoomList) {
        // Dismisses the spinner, then shows either the results or the no-result layout.
        dismissProgress();
        // The previous result list is emptied before the new one replaces it. On the first search
        // chatRooms is still null, hence the check.
        if (chatRooms != null)
            chatRooms.clear();
        if (!CollectionUtils.isEmpty(chatRoomList)) {
            chatRooms = chatRoomList;
            recyclerView.setVisibility(View.VISIBLE);
            noResultLayout.setVisibility(View.GONE);
            // The adapter is attached again before its data is replaced with the new results.
            recyclerView.setAdapter(adapter);
            adapter.replaceData(chatRoomList);
            adapter.notifyDataSetChanged();
        } else {
            // With no results, the list is hidden. That also leaves no rows to tap while chatRooms
            // is empty or null.
            noResultLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }
}
