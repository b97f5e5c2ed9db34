/*
 * Shows an organization the user has joined, passed in as the "org" extra. It shows the icon, the
 * name, an editable announcement and tabs for events, members and group chat. initView reads org,
 * so afterContentSet must have read the extras first. initView builds the screen only when a
 * stored UserProfile exists. The announcement is edited in place. The edit icon, shown only to a
 * creator, enables the field, and a touch released on the content layout submits the text through
 * OrgIconEditPresenter. showResult applies the outcome and sends it to a list screen's Handler.
 * onResume marks the group chat's unread messages as read and sets chatRead, which makes leaving
 * the screen send message -100 to IndexFragment's handler.
 */
package com.veldavio.campus.android.module.index.view.org;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flyco.tablayout.SlidingTabLayout;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.base.activity.BaseActivity;
import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.ChatFragment;
import com.veldavio.campus.android.module.discovery.view.event.CreateEventActivity;
import com.veldavio.campus.android.module.index.model.entity.Org;
import com.veldavio.campus.android.module.index.presenter.OrgIconEditPresenter;
import com.veldavio.campus.android.module.index.view.IndexFragment;
import com.veldavio.campus.android.module.index.view.callback.ResultView;
import com.veldavio.campus.android.module.user.model.entity.UserProfile;
import com.veldavio.campus.android.module.user.view.OtherUserInfoActivity;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;
import com.veldavio.campus.android.util.ToastUtils;
import com.veldavio.campus.android.widget.ImageCacheView;
import com.veldavio.campus.android.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 组织详情页面（已加入）
 *
 */
public class OrgDetailJoinActivity extends BaseActivity implements View.OnTouchListener,ResultView {
    private static final String TAG = OrgDetailJoinActivity.class.getSimpleName();
    /**
     * Read from the intent. A successful announcement update changes it and sends it back as the
     * message object.
     */
    private Org org;
    private TitleBar titleBar;
    private ViewPager viewPager;
    private ImageCacheView avatarView;
    private TextView nameView;
    private ImageView editButton;
    private EditText announceEdit;
    private LinearLayout contentLayout;
    private SlidingTabLayout tabLayout;
    private OrgDetailPagerAdapter pagerAdapter;
    private com.andexert.calendarlistview.library.SimpleMonthAdapter.CalendarDay calendarAdapter;
    private String[] tabTitles = new String[]{"活动", "成员", "聊天"};
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Only checked for emptiness. When empty, no chat login is attempted.
     */
    private String phoneNumber;
    private UserProfile userProfile;
    private boolean isEditing;// 区分是编辑状态还是查看状态，默认是查看状态
    /**
     * The last saved announcement text. It is restored after a failed update and compared on
     * submit so unchanged text is not sent.
     */
    private String originalAnnouncement;
    /**
     * A value of 4 selects OtherUserInfoActivity's handler for result messages; any other value
     * selects IndexFragment's.
     */
    private int fromWhichFragment = 0;// 记录来自哪个Fragment
    /**
     * Sent as message.what so the receiving screen knows which row to update.
     */
    private int position;// 所选组织的列表位置
    /**
     * Once set in onResume, it stays true for the rest of this activity's life.
     */
    private boolean chatRead = false;// 是否读过聊天消息

    @Override
    protected BasePresenter createPresenter() {
        return createOrgIconEditPresenter();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_detail_join);
    }

    /**
     * Scans every conversation for one whose last message was sent to this organization's group id
     * and that has unread messages. It marks the first match as read and stops. If none match,
     * chatRead keeps its value.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Map<String,EMConversation> conversationMap = EMClient.getInstance().chatManager().getAllConversations();
        for(EMConversation singleConversation:conversationMap.values()){
            // 未读消息大于0时标记已读
            if(singleConversation.getLastMessage() != null && !StringUtils.isEmpty(singleConversation.getLastMessage().getTo()) && singleConversation.getLastMessage().getTo().equals(org.getHxGroupId())
                    && singleConversation.getUnreadMsgCount() > 0) {
                chatRead = true;
                singleConversation.markAllMessagesAsRead();
                break;
            }
        }
    }

    protected OrgIconEditPresenter createOrgIconEditPresenter() {
        return new OrgIconEditPresenter(this);
    }

    /**
     * Missing int extras default to 0, so a caller that omits fromWhichFragment gets
     * IndexFragment's handler.
     */
    @Override
    protected void afterContentSet() {
        org = (Org) getIntent().getSerializableExtra("org");
        phoneNumber = PreferenceUtil.getInstance().getString("phoneNumber", "");
        fromWhichFragment = getIntent().getIntExtra("fromWhichFragment",0);
        position = getIntent().getIntExtra("position",0);
    }
    /**
     * Without a stored profile only a toast is shown and no view, tab or listener is set up.
     */
    @Override
    protected void initView() {
        userProfile = PreferenceUtil.getInstance().getObject("userProfile", UserProfile.class);
        if (userProfile == null) {
            showToastShort("缺少个人资料，请重新登录");
        } else {
            titleBar = (TitleBar) findViewById(R.id.titleBar);
            titleBar.setBackClickListener(this, this);
            titleBar.setAddClickListener(this);
            tabLayout = (SlidingTabLayout) findViewById(R.id.tabLayout);
            viewPager = (ViewPager) findViewById(R.id.viewPager);
            announceEdit = (EditText) findViewById(R.id.etAnnounce);
            nameView = (TextView) findViewById(R.id.tvOrgTitle);
            avatarView = (ImageCacheView) findViewById(R.id.ivOrg);
            editButton = (ImageView) findViewById(R.id.ivEdit);
            contentLayout = (LinearLayout) findViewById(R.id.llOrgDetail);
            contentLayout.setOnTouchListener(this);
            // Only a "CREATOR" join status shows the edit icon.
            if ("CREATOR".equals(org.getJoinStatus())) {
                editButton.setVisibility(View.VISIBLE);
            } else {
                editButton.setVisibility(View.GONE);
            }
            editButton.setOnClickListener(this);
            originalAnnouncement = org.getAnnouncement();
            // A null announcement is shown as empty text.
            announceEdit.setText(org.getAnnouncement() == null ? "" : org.getAnnouncement());
            announceEdit.setHorizontalScrollBarEnabled(false);
            Selection.setSelection(announceEdit.getText(), announceEdit.getText().toString().length());
            // Same 30-character cap as the create screen. Truncating fires the watcher once more
            // with exactly 30 characters, which passes.
            announceEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String temp = s.toString();
                    if (temp.length() > 30) {
                        showToastShort("字数限制在30字以内");
                        s = temp.substring(0, 30);
                        announceEdit.setText(s);
                        //设置新的光标所在位置
                        announceEdit.setSelection(s.length());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            avatarView.setImageUrl(org.getOrgIcon());
            nameView.setText(org.getOrgName());
            fragments.add(new OrgEventFragment(org));
            fragments.add(new OrgMemberFragment(org));
            // The chat tab is added only when the organization has a group id. Without one the
            // adapter has two pages, and the third title is never requested.
            if (!StringUtils.isEmpty(org.getHxGroupId())) {
                ChatFragment chatFragment = new ChatFragment();
                Bundle bundle = new Bundle();
                bundle.putString("userId", org.getHxGroupId());
                bundle.putInt("chatType", 2);
                bundle.putBoolean("isFromFragment",true);
                bundle.putString("senderNikeName", userProfile.getNickname());
                bundle.putString("senderAvatar", userProfile.getAvatar());
                bundle.putInt("accountId", userProfile.getAccountId());
                chatFragment.setArguments(bundle);
                fragments.add(chatFragment);
            } else {
                showToastShort("聊天初始化失败，请稍后重试");
            }
            pagerAdapter = new OrgDetailPagerAdapter(getSupportFragmentManager(), fragments, tabTitles);
            viewPager.setAdapter(pagerAdapter);
            // A limit of 3 covers every other page, so all of them stay created while swiping.
            viewPager.setOffscreenPageLimit(3);
            // Opens on the chat tab. The listener is attached after this call, so this first jump
            // does not reach onPageSelected and does not start a login.
            viewPager.setCurrentItem(2);
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // When the chat tab is selected while chat is disconnected, a missing stored
                    // phone number (no login) leads only to a toast. Otherwise a login with the
                    // profile's chat account is attempted, and only failure is reported.
                    if(position==2){
                        if(!EMClient.getInstance().isConnected()) {
                            if (StringUtils.isEmpty(phoneNumber)) {
                                Toast.makeText(OrgDetailJoinActivity.this, "聊天初始化失败，请稍后重试", Toast.LENGTH_SHORT).show();
                            } else {
                                // The success callback does nothing; only a failed login is
                                // reported to the user.
                                EMClient.getInstance().login(userProfile.getHxChat(), "HX_CHAT_PASSWORD", new EMCallBack() {
                                    @Override
                                    public void onSuccess() {

                                    }

                                    @Override
                                    public void onProgress(int i, String s) {

                                    }

                                    @Override
                                    public void onError(int i, String s) {
                                        Toast.makeText(OrgDetailJoinActivity.this, "聊天初始化失败，请稍后重试", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // The tab layout is linked last, after the adapter and the current page are in place.
            pagerAdapter.notifyDataSetChanged();
            tabLayout.setViewPager(viewPager);
        }
    }
    @Override
    protected void initData() {

    }
    /**
     * ivAdd opens CreateEventActivity with "isFromOrg" and this orgId. llBack sends -100 to
     * IndexFragment's handler when chatRead is set, then finishes. ivEdit enters editing mode.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivAdd:
                Intent createIntent = new Intent(this, CreateEventActivity.class);
                createIntent.putExtra("isFromOrg", true);
                createIntent.putExtra("orgId", org.getOrgId());
                startActivity(createIntent);
                break;
            case R.id.llBack:
                if(chatRead && IndexFragment.uiHandler != null){
                    IndexFragment.uiHandler.sendEmptyMessage(-100);
                }
                finish();
                break;
            case R.id.ivEdit:
                // Enables and focuses the field and opens the keyboard with the cursor at the end.
                // Editing then lasts until submitAnnouncement or showResult ends it.
                announceEdit.setEnabled(true);
                announceEdit.setMaxLines(Integer.MAX_VALUE);
                isEditing = true;
                // 获取焦点并弹出键盘
                announceEdit.setFocusable(true);
                announceEdit.setFocusableInTouchMode(true);
                announceEdit.requestFocus();
                announceEdit.requestLayout();
                announceEdit.postInvalidate();
                InputMethodManager imm = (InputMethodManager) announceEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(announceEdit, 0);
                Selection.setSelection(announceEdit.getText(),
                        announceEdit.getText().length());
                break;
            default:
                break;
        }
    }

    /**
     * Same shared-list adapter as on the all-organizations screen. Here tabTitles has three
     * entries, so it also covers the case with only two fragments.
     */
    private class OrgDetailPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments = new ArrayList<>();
        private String[] titles;

        public OrgDetailPagerAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
    /**
     * Does nothing unless editing. Empty text shows a toast and keeps editing mode on. Text equal
     * to the saved announcement leaves editing mode without a request. Changed text is sent, and
     * editing mode ends in showResult. For example, with a null original and the text "Meeting at
     * 5", the comparison is against "" and the update is sent.
     */
    private void submitAnnouncement() {
        if (isEditing) {
            if (StringUtils.isEmpty(originalAnnouncement)) {
                originalAnnouncement = "";
            }
            if (!StringUtils.isEmpty(announceEdit.getText().toString())) {
                if (!originalAnnouncement.equals(announceEdit.getText().toString())) {
                    ((OrgIconEditPresenter) presenter).updateOrgAnnouncement(org.getOrgId(),announceEdit.getText().toString());
                } else {
                    announceEdit.setText(originalAnnouncement);
                    announceEdit.setEnabled(false);
                    isEditing = false;
                }

            } else {
                ToastUtils.showShort(OrgDetailJoinActivity.this, "组织公告不能为空");
            }
        }
    }

    /**
     * On success the new text is stored in org and originalAnnouncement. The handler is chosen by
     * fromWhichFragment and receives what = position, arg1 = 1 and obj = org. On failure the saved
     * text is restored, and a null result only shows a toast. In every case the field is disabled
     * and editing mode ends.
     */
    @Override
    public void showResult(CommonResult result) {
        if (result != null) {
            if (result.isResultStatus()) {
                showToastShort("修改公告成功");
                org.setAnnouncement(announceEdit.getText().toString());
                originalAnnouncement = org.getAnnouncement();
                Handler uiHandler;
                // 来自他人资料页
                if (fromWhichFragment == 4) {
                    uiHandler = OtherUserInfoActivity.messageHandler;
                } else {
                    uiHandler = IndexFragment.uiHandler;
                }
                if (uiHandler != null) {
                    Message message = uiHandler.obtainMessage();
                    message.what = position;
                    message.arg1 = 1;
                    message.obj = org;
                    uiHandler.sendMessage(message);
                }
            } else {
                announceEdit.setText(originalAnnouncement);
                showToastShort("修改公告失败");
            }
        } else {
            showToastShort("服务器异常，请稍后重试");
        }
        announceEdit.setEnabled(false);
        announceEdit.setMaxLines(Integer.MAX_VALUE);
        isEditing = false;
    }

    // 点击非输入区域时，若为编辑状态，提交公告修改
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Submits only on ACTION_UP, so one gesture gives at most one submit. Returning true
        // consumes every touch on the content layout.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            submitAnnouncement();
        }
        return true;
    }

    /**
     * The -100 message is sent after super.onBackPressed(), so chatRead still notifies the index
     * screen when back is pressed.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(chatRead && IndexFragment.uiHandler != null){
            IndexFragment.uiHandler.sendEmptyMessage(-100);
        }
    }
}
