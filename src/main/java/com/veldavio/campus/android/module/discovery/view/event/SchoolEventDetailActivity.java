/*
 * Shows one school event: its page in a WebView, a paged comment list with replies, and either a
 * join flow or a voting card, chosen by the event's allowVote flag. afterContentSet reads the
 * event, the list position and the user from the intent and preferences, then asks VotePresenter
 * for the first 20 comments and, for voting events, the vote list. The presenter answers through
 * the SchoolEventDetailView callbacks. Click handlers set the shared reply state (replying,
 * replyIndex, parentCommentId, replyComment) that showResult later reads. A successful comment or
 * enrollment sends the changed event to the opening list's static Handler, with the list row as
 * what.
 */
package com.veldavio.campus.android.module.discovery.view.event;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.veldavio.campus.android.CampusApplication;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.base.adapter.BaseListAdapter;
import com.veldavio.campus.android.base.adapter.CommonRecyclerAdapter;
import com.veldavio.campus.android.base.adapter.CommonViewHolder;
import com.veldavio.campus.android.base.adapter.ViewHolder;
import com.veldavio.campus.android.base.activity.BaseActivity;
import com.veldavio.campus.android.base.decoration.DividerItemDecoration;
import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.discovery.model.entity.SchoolEvent;
import com.veldavio.campus.android.module.discovery.model.entity.Vote;
import com.veldavio.campus.android.module.discovery.model.entity.VoteModel;
import com.veldavio.campus.android.module.discovery.presenter.VotePresenter;
import com.veldavio.campus.android.module.discovery.view.contract.SchoolEventDetailView;
import com.veldavio.campus.android.module.index.view.ChatRoomActivity;
import com.veldavio.campus.android.module.me.view.MySchoolEventFragment;
import com.veldavio.campus.android.module.news.model.entity.Comment;
import com.veldavio.campus.android.module.news.view.ShareSelectActivity;
import com.veldavio.campus.android.module.user.model.entity.UserProfile;
import com.veldavio.campus.android.util.CollectionUtils;
import com.veldavio.campus.android.util.DateUtil;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;
import com.veldavio.campus.android.util.ToastUtils;
import com.veldavio.campus.android.widget.CircleImageView;
import com.veldavio.campus.android.widget.FullyLinearLayoutManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SchoolEventDetailActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener, SchoolEventDetailView {
    private InputMethodManager inputMethodManager;
    private WebView webView;
    private ProgressDialog loadingDialog;
    private TextView stateText, commentCountText, sendText, voteTitle;
    private Button commentButton;
    private CircleImageView avatarView, dialogAvatar;
    private ImageView memberIcon, chatIcon, shareIcon;
    private LinearLayout backLayout, emptyView, inputLayout;
    private RecyclerView commentRecycler, voteRecycler;
    /**
     * Holds all comment pages loaded so far and backs commentAdapter. showComments replaces or
     * appends to it, and showResult inserts new top-level comments at index 0.
     */
    private List<Comment> comments = new ArrayList<>();
    private DisplayMetrics displayMetrics = new DisplayMetrics();
    private EditText commentInput, reasonInput;
    private SwipyRefreshLayout refreshLayout;
    private Dialog commentDialog, joinDialog;
    private CommonRecyclerAdapter<Comment> commentAdapter;
    private CommonRecyclerAdapter<Vote> voteAdapter;
    private SchoolEvent schoolEvent;
    /**
     * page is 1-based and changes only in afterContentSet, onRefresh and showComments. position is
     * the caller's row index, sent back as Message.what. parentCommentId is 0 for a top-level
     * comment and otherwise the id of the comment being answered. replyIndex is that comment's
     * adapter position.
     */
    private int page, position, parentCommentId = 0, replyIndex;
    private String role, phoneNumber;
    private UserProfile userProfile;
    /**
     * keyboardHidden is written by layoutListener and read by the comment dialog's dismiss
     * runnable. replying tells showResult whether to nest the new comment or put it at the top.
     * fromMySchoolEvent decides which list's Handler gets updates.
     */
    private boolean keyboardHidden, replying, fromMySchoolEvent;
    private View decorView;
    private LinearLayout contentLayout;
    private ViewGroup.LayoutParams contentLayoutParams;
    private Comment replyComment;
    private CardView voteCard;
    /**
     * votes mirrors voteModel.getVoteList() as set by showVote. selectedVote remembers the row
     * whose badge was tapped, so showSubmitResult can mark it.
     */
    private List<Vote> votes;
    private VoteModel voteModel;
    private Vote selectedVote;


    /**
     * Every ((VotePresenter) presenter) cast in this class depends on createPresenter returning
     * this object.
     */
    protected VotePresenter createVotePresenter() {
        return new VotePresenter(this);
    }

    @Override
    protected BasePresenter createPresenter() {
        return createVotePresenter();
    }

    /**
     * Needs userProfile and schoolEvent to be filled by afterContentSet first. It finds the views,
     * sets the status label and icons from the join status and the event dates, and then builds
     * the WebView and both dialogs.
     */
    @Override
    protected void initView() {
        webView = (WebView) findViewById(R.id.webView);
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("正在加载数据");
        stateText = (TextView) findViewById(R.id.tvState);
        commentCountText = (TextView) findViewById(R.id.tvCommentNum);
        memberIcon = (ImageView) findViewById(R.id.ivMember);
        chatIcon = (ImageView) findViewById(R.id.ivChat);
        shareIcon = (ImageView) findViewById(R.id.ivShare);
        backLayout = (LinearLayout) findViewById(R.id.llBack);
        emptyView = (LinearLayout) findViewById(R.id.llNodata);
        commentButton = (Button) findViewById(R.id.btnComment);
        avatarView = (CircleImageView) findViewById(R.id.myAvatar);//头像
        commentRecycler = (RecyclerView) findViewById(R.id.lvComment);
        // FullyLinearLayoutManager is used on both recyclers, which sit inside the refresh
        // layout's scroll content.
        commentRecycler.setLayoutManager(new FullyLinearLayoutManager(this));
        inputLayout = (LinearLayout) findViewById(R.id.llInput);
        inputLayout.setBackgroundColor(getResources().getColor(R.color.white));
        commentCountText.setBackgroundColor(getResources().getColor(R.color.white));
        voteCard = (CardView) findViewById(R.id.cvVote);
        voteRecycler = (RecyclerView) findViewById(R.id.rvVote);
        voteTitle = (TextView) findViewById(R.id.tvVoteTitle);
        voteRecycler.setLayoutManager(new FullyLinearLayoutManager(this));
        voteRecycler.addItemDecoration(new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL, getResources().getColor(R.color.line_split_color), 1));
        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipyRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));
        // With no stored profile it returns early. Everything below stays unset in that case,
        // including the web page, both dialogs and decorView, and onStart checks decorView for
        // null for this reason.
        if (userProfile == null) {
            showToastShort("缺少个人资料，请重新登录");
            return;
        }
        // role is read by every guest check in the click handlers, and "GUEST" blocks joining,
        // commenting and voting.
        role = userProfile.getRole();
        //头像
        avatarView.setImageUrl(userProfile.getAvatar());
        // A voting event has no join label, member list or chat. The end time only changes the
        // vote card's title.
        if (schoolEvent.isAllowVote()) {
            stateText.setVisibility(View.GONE);
            memberIcon.setVisibility(View.GONE);
            chatIcon.setVisibility(View.GONE);
            refreshLayout.setBackgroundColor(getResources().getColor(R.color.global_bg));
            // The end time is parsed by DateUtil.parseDate and compared with the current time.
            // Once now is after the end, the event counts as finished.
            if (new Date().after(DateUtil.parseDate(schoolEvent.getEndTime()))) {
                //已经结束
                voteTitle.setText("活动已结束");
            }
        } else {
            refreshLayout.setBackgroundColor(getResources().getColor(R.color.white));
            voteCard.setVisibility(View.GONE);
            // Ends the join flow once the event is over. The label turns grey and disabled, and
            // chat is hidden. The member icon stays only for join statuses other than NOTIN and
            // APPLYED, such as MEMBER.
            if (new Date().after(DateUtil.parseDate(schoolEvent.getEndTime()))) {
                stateText.setText("已结束");
                stateText.setTextColor(getResources().getColor(R.color.hint_color));
                chatIcon.setVisibility(View.GONE);
                stateText.setEnabled(false);
                if ("NOTIN".equals(schoolEvent.getJoinStatus()) ||
                        "APPLYED".equals(schoolEvent.getJoinStatus())) {
                    memberIcon.setVisibility(View.GONE);
                }
            } else {
                // The join status is matched against three literal values. Any other value keeps
                // the label as the layout defines it and leaves the icons visible.
                if ("APPLYED".equals(schoolEvent.getJoinStatus())) {
                    //审核中
                    stateText.setText("审核中...");
                    memberIcon.setVisibility(View.GONE);
                    chatIcon.setVisibility(View.GONE);
                    stateText.setTextColor(getResources().getColor(R.color.hint_color));
                    stateText.setEnabled(false);
                } else if ("MEMBER".equals(schoolEvent.getJoinStatus())) {
                    stateText.setText("已报名");
                    stateText.setTextColor(getResources().getColor(R.color.hint_color));
                    stateText.setEnabled(false);
                } else if ("NOTIN".equals(schoolEvent.getJoinStatus())) {
                    //显示是否截止
                    memberIcon.setVisibility(View.GONE);
                    chatIcon.setVisibility(View.GONE);
                    // The apply deadline is checked only for users who have not applied. The
                    // event's end date decides the other cases above.
                    if (new Date().after(DateUtil.parseDate(schoolEvent.getApplyDeadline()))) {
                        stateText.setText("已截止报名");
                        stateText.setTextColor(getResources().getColor(R.color.hint_color));
                        stateText.setEnabled(false);
                    } else {
                        // Only this branch leaves the label enabled, so only here can a tap open
                        // the join dialog.
                        stateText.setText("我要报名");
                        stateText.setTextColor(getResources().getColor(R.color.white));
                        stateText.setBackgroundResource(R.drawable.bg_corner);
                    }
                }
            }
        }
        // The count shown comes from the passed-in event. showResult raises it by one after each
        // successful post.
        commentCountText.setText("评论(" + schoolEvent.getCommentCount() + ")");
        // initWebView loads schoolEvent's link, and initCommentDialog reads the user's avatar.
        // Both therefore rely on the null check above.
        initWebView();
        initCommentDialog();
        setupJoinDialog();
        contentLayout = (LinearLayout) findViewById(R.id.lyContent);
        // Fills displayMetrics and keeps the content layout's params. decorView is the view
        // layoutListener measures.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        contentLayoutParams = contentLayout.getLayoutParams();
        decorView = getWindow().getDecorView();
    }

    /**
     * Points every button and icon at onClick, which dispatches on the view id.
     */
    @Override
    protected void initData() {
        memberIcon.setOnClickListener(this);
        chatIcon.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
        stateText.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        commentButton.setOnClickListener(this);
    }

    /**
     * Reads everything initView needs: the event, the caller's list position, the stored phone
     * number and profile. It then starts the first load of 20 comments and, only for voting
     * events, the vote list.
     */
    @Override
    protected void afterContentSet() {
        fromMySchoolEvent = getIntent().getBooleanExtra("isFromMySchoolEvent", false);
        phoneNumber = PreferenceUtil.getInstance().getString("phoneNumber", "");
        userProfile = PreferenceUtil.getInstance().getObject("userProfile", UserProfile.class);
        schoolEvent = (SchoolEvent) getIntent().getSerializableExtra("schoolEvent");
        position = getIntent().getIntExtra("position", 0);
        // Starting at page 1 makes showComments replace the list rather than append to it.
        page = 1;
        ((VotePresenter) presenter).loadComments(schoolEvent.getActId(), page, 20);
        if (schoolEvent.isAllowVote()) {
            ((VotePresenter) presenter).loadVote(schoolEvent.getActId());
        }
    }

    /**
     * setupAdapters attaches adapters to commentRecycler and voteRecycler, so it relies on
     * initView having already assigned them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_event_detail);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        setupAdapters();
    }

    /**
     * Enables JavaScript and DOM storage for the event page. A wide viewport with overview mode
     * fits the page to the screen width, and LOAD_CACHE_ELSE_NETWORK serves a cached copy when one
     * exists.
     */
    private void initWebView() {
        webView.getSettings().setJavaScriptEnabled(true);// 支持js
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(false);
        //优先使用缓存
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.loadUrl(schoolEvent.getLink());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
    }

    /**
     * Builds the bottom comment box once. Both the reply icon and the comment button reuse it,
     * changing only the hint and the reply state.
     */
    private void initCommentDialog() {
        commentDialog = new Dialog(this, R.style.customDialog);
        View inputView = LayoutInflater.from(this).inflate(R.layout.dialog_comment_input, null);
        dialogAvatar = (CircleImageView) inputView.findViewById(R.id.cvAvatar);
        dialogAvatar.setImageUrl(userProfile.getAvatar());
        commentDialog.setContentView(inputView);
        // A touch outside closes the dialog, and the dismiss listener below then checks whether
        // the keyboard must be closed too.
        commentDialog.setCanceledOnTouchOutside(true);
        commentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The 50 ms delay lets the layout listener update keyboardHidden first. If it is
                // still false after dismissal, toggleSoftInput flips the keyboard closed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!keyboardHidden) {
                            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                        }
                    }
                }, 50L);
            }
        });
        commentDialog.getWindow().setGravity(Gravity.BOTTOM);
        commentInput = (EditText) inputView.findViewById(R.id.etInput);
        sendText = (TextView) inputView.findViewById(R.id.tvSend);
        sendText.setOnClickListener(this);
        // This local llInput belongs to the dialog layout and shadows the field of the same name.
        // Setting its params to the screen width makes the inflated view span the full width at
        // the bottom.
        LinearLayout inputLayout = (LinearLayout) inputView.findViewById(R.id.llInput);
        ViewGroup.LayoutParams inputParams = inputLayout.getLayoutParams();
        inputParams.width = (int) CampusApplication.screenWidth;
        inputView.setLayoutParams(inputParams);
    }

    /**
     * Opens centred, and an outside touch cannot dismiss it. The save and cancel rows both go
     * through onClick as llSave and llCancle.
     */
    private void setupJoinDialog() {
        joinDialog = new Dialog(this, R.style.customDialog);
        joinDialog.setContentView(R.layout.dialog_join_org);
        joinDialog.setCanceledOnTouchOutside(false);
        joinDialog.getWindow().setGravity(Gravity.CENTER);
        LinearLayout saveLayout = (LinearLayout) joinDialog.findViewById(R.id.llSave);
        LinearLayout cancleLayout = (LinearLayout) joinDialog.findViewById(R.id.llCancle);
        reasonInput = (EditText) joinDialog.findViewById(R.id.etReason);
        TextView dialogTitle = (TextView) joinDialog.findViewById(R.id.tvTitle);
        TextView dialogTips = (TextView) joinDialog.findViewById(R.id.tvTips);
        dialogTitle.setText("报名留言");
        dialogTips.setText("关键的留言能让您获取参加活动的机会倍增");
        reasonInput.setHint("输入想说的");

        cancleLayout.setOnClickListener(this);
        saveLayout.setOnClickListener(this);
    }

    /**
     * Both adapters start with empty lists. showComments and showVote fill them later through
     * replaceData.
     */
    private void setupAdapters() {
        commentAdapter = new CommonRecyclerAdapter<Comment>(this, R.layout.rv_item_comment, new ArrayList<Comment>()) {
            @Override
            protected void convert(CommonViewHolder holder, final Comment item, final int position) {
                CircleImageView logo = holder.findView(R.id.ivAvatar);
                logo.setImageUrl(item.getAvatar());
                holder.setText(R.id.tvComment, item.getComment());
                holder.setText(R.id.tvName, item.getNickname());
                Date now = new Date();
                // The time label is computed against the current time at bind time, so it changes
                // only when the row is bound again.
                Date commentDate = DateUtil.parseDate(item.getCommentTime());
                holder.setText(R.id.tvTime, DateUtil.getInstance().formatTimeAgo(commentDate, now));
                final ListView replyListView = holder.findView(R.id.lvCommentItem);
                // Replies are shown in a nested ListView, and each bind builds a new
                // BaseListAdapter over the comment's own reply list. Rows without replies hide it,
                // so recycled views do not show old replies.
                if (!CollectionUtils.isEmpty(item.getReplyList())) {
                    replyListView.setVisibility(View.VISIBLE);
                    BaseListAdapter<Comment> basicAdapter = new BaseListAdapter<Comment>(SchoolEventDetailActivity.this, item.getReplyList(), R.layout.rv_item_comment_item) {
                        @Override
                        public void convert(ViewHolder holder, final Comment comment) {
                            holder.setText(R.id.tvName, comment.getNickname() + ":");
                            holder.setText(R.id.tvComment, comment.getComment());
                        }
                    };
                    replyListView.setAdapter(basicAdapter);
                } else {
                    replyListView.setVisibility(View.GONE);
                }
                ImageView replyIcon = holder.findView(R.id.ivComment);
                replyIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The guest check runs before any reply state changes, so a blocked tap
                        // leaves an earlier reply target untouched.
                        if ("GUEST".equals(role)) {
                            showToastShort("游客不能发布评论，请先验证身份");
                            return;
                        }
                        //回复，弹出键盘，打开评论框
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                inputMethodManager.showSoftInput(commentInput, InputMethodManager.SHOW_FORCED);
                            }
                        }, 200L);
                        // showResult reads this reply state. replyIndex is the adapter
                        // position used to rebind just this row, and parentCommentId ties the new
                        // comment to its parent.
                        replying = true;
                        replyIndex = position;
                        replyComment = item;
                        parentCommentId = item.getCommentId();
                        // The hint names the comment's author so the user can see whom the dialog
                        // will answer.
                        commentInput.setHint("回复 " + item.getNickname());
                        commentDialog.show();
                    }
                });
            }
        };
        commentRecycler.setAdapter(commentAdapter);
        //投票
        voteAdapter = new CommonRecyclerAdapter<Vote>(this, R.layout.rv_school_event_vote, new ArrayList<Vote>()) {
            @Override
            protected void convert(CommonViewHolder holder, final Vote item, final int position) {
                CircleImageView logo = holder.findView(R.id.ivAvatar);
                logo.setImageUrl(item.getAvatar());
                holder.setText(R.id.tvName, item.getName());
                holder.setText(R.id.tvDep, item.getDptName());
                final TextView voteNumIcon = holder.findView(R.id.tvNum);
                TextView stateIcon = holder.findView(R.id.tvState);
                // Each row's own hasVote flag picks the grey badge and the voted label. The count
                // on the badge comes from the server's value for that item.
                if (item.isHasVote()) {
                    voteNumIcon.setBackgroundResource(R.drawable.bg_round_corner_grey_vote);
                    stateIcon.setText("已投票");
                } else {
                    voteNumIcon.setBackgroundResource(R.drawable.bg_round_corner);
                    stateIcon.setText("为他投票");
                }
                voteNumIcon.setText(item.getCount() + "");
                // Binding re-enables the badge, which undoes the disable a tap applies below.
                voteNumIcon.setEnabled(true);
                voteNumIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ("GUEST".equals(role)) {
                            showToastShort("游客不能参与投票，请先验证身份");
                            return;
                        } else if (voteModel.isHasVote()) {
                            showToastShort("已投票，不能再投");
                        } else {
                            // The button stays disabled until the row is bound again (convert
                            // re-enables it), so a double tap cannot submit twice. selectedVote is
                            // kept for showSubmitResult.
                            voteNumIcon.setEnabled(false);
                            selectedVote = item;
                            ((VotePresenter) presenter).submitVote(schoolEvent.getActId(), item.getItemId(), item.getName());
                        }
                    }
                });
            }
        };
        voteRecycler.setAdapter(voteAdapter);
    }

    /**
     * One dispatcher serves the activity's views, the join dialog's rows and the comment dialog's
     * send button, because each registers this as its listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Guests get a toast here, while other users get the join dialog. A disabled label
            // does not deliver clicks, so this case only runs while joining is still open.
            case R.id.tvState:
                if ("GUEST".equals(role)) {
                    showToastShort("游客不能参加活动，请先验证身份");
                    return;
                }
                joinDialog.show();
                break;
            // The dialog is closed before the request, and whatever is typed, even an empty
            // string, goes as the enrollment message. showEnrollResult handles the answer.
            case R.id.llSave:
                joinDialog.dismiss();
                ((VotePresenter) presenter).enroll(schoolEvent.getActId(), reasonInput.getText().toString());
                break;
            case R.id.llCancle:
                joinDialog.dismiss();
                break;
            case R.id.btnComment:
                if ("GUEST".equals(role)) {
                    showToastShort("游客不能发布评论，请先验证身份");
                    return;
                }
                // 0 marks a top-level comment. replying is cleared so showResult inserts into
                // the main list.
                parentCommentId = 0;
                commentInput.setHint("我来聊一句");
                commentDialog.show();
                replying = false;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        inputMethodManager.showSoftInput(commentInput, InputMethodManager.SHOW_FORCED);
                    }
                }, 200L);
                break;
            case R.id.llBack:
                finish();
                break;
            // The join status is passed under the key "role", so the member screen receives it in
            // place of the user's account role.
            case R.id.ivMember:
                Intent memberIntent = new Intent(this, EventMemberActivity.class);
                memberIntent.putExtra("isSchoolEvent", true);
                memberIntent.putExtra("actId", schoolEvent.getActId());
                memberIntent.putExtra("role", schoolEvent.getJoinStatus());
                startActivity(memberIntent);
                break;
            // The chat opens only when the event has a group id. If the chat client is not
            // connected, it logs in first and starts ChatRoomActivity from onSuccess, and the
            // return below keeps the direct start from also running.
            case R.id.ivChat:
                //聊天界面
                if (StringUtils.isEmpty(schoolEvent.getHxGroupId())) {
                    showToastShort("聊天初始化失败，请稍后重试");
                    return;
                }
                if (!EMClient.getInstance().isConnected()) {
                    //重新连接聊天。登录
                    EMClient.getInstance().login(userProfile.getHxChat(), "HX_PASSWORD_PLACEHOLDER", new EMCallBack() {
                        @Override
                        public void onSuccess() {
                            Intent intent = new Intent(SchoolEventDetailActivity.this, ChatRoomActivity.class);
                            intent.putExtra("userId", schoolEvent.getHxGroupId());
                            intent.putExtra("chatType", 2);
                            intent.putExtra("isFromFragment", false);
                            intent.putExtra("receiverNickName", schoolEvent.getTitle());
                            intent.putExtra("isAnonymous", false);
                            intent.putExtra("senderNikeName", userProfile.getNickname());
                            intent.putExtra("senderAvatar", userProfile.getAvatar());
                            intent.putExtra("accountId", userProfile.getAccountId());
                            startActivity(intent);
                        }

                        @Override
                        public void onError(int code, String message) {
                            // The login failure toast goes through runOnUiThread and does not
                            // touch the views directly.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(SchoolEventDetailActivity.this, "聊天初始化失败，请稍后重试", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        @Override
                        public void onProgress(int progress, String status) {
                        }
                    });
                    return;
                }
                //跳转到聊天页面
                Intent intent = new Intent(this, ChatRoomActivity.class);
                intent.putExtra("userId", schoolEvent.getHxGroupId());
                intent.putExtra("chatType", 2);
                intent.putExtra("isFromFragment", false);
                intent.putExtra("receiverNickName", schoolEvent.getTitle());
                intent.putExtra("isAnonymous", false);
                intent.putExtra("senderNikeName", userProfile.getNickname());
                intent.putExtra("senderAvatar", userProfile.getAvatar());
                intent.putExtra("accountId", userProfile.getAccountId());
                startActivity(intent);
                break;
            // The icon stays disabled until onActivityResult sees request 40001, so repeated taps
            // cannot open the share picker more than once.
            case R.id.ivShare:
                shareIcon.setEnabled(false);
                Intent shareIntent = new Intent(this, ShareSelectActivity.class);
                shareIntent.putExtra("title", schoolEvent.getTitle());
                // The link is formatted with the event's actId, and the same id goes along as
                // shareId.
                String shareUrl = String.format("http://share-host.example:21330/sharingactivity.html?id=%s", schoolEvent.getActId());
                Log.e("Share", "shareUrl" + shareUrl);
                shareIntent.putExtra("shareLink", shareUrl);
                shareIntent.putExtra("shareId", schoolEvent.getActId());
                startActivityForResult(shareIntent, 40001);
                break;
            // An empty text only shows a toast. The request carries parentCommentId, which is 0
            // for a new comment and the parent id for a reply.
            case R.id.tvSend:
                if (commentInput.getText().toString().isEmpty()) {
                    ToastUtils.showShort(this, "评论内容不能为空");
                    return;
                }
                // The button stays disabled until showResult, showError, showWarning or
                // showMessage re-enables it, so one tap sends once.
                sendText.setEnabled(false);
                ((VotePresenter) presenter).addComment(schoolEvent.getActId(), parentCommentId, commentInput.getText().toString());
                break;
        }
    }


    /**
     * Only request code 40001 is handled, and the share icon is re-enabled whatever result code
     * comes back.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 40001:
                shareIcon.setEnabled(true);
                break;
        }
    }

    /**
     * On page 1 the data replaces the list, and on later pages it is appended, after which the
     * adapter is given the whole list each time. An empty later page undoes the increment, so page
     * 3 returning nothing leaves page at 2 and the next upward pull asks for 3 again. An empty
     * first page shows the empty view.
     */
    @Override
    public void showComments(List<Comment> data) {
        refreshLayout.setRefreshing(false);
        if (!CollectionUtils.isEmpty(data)) {
            emptyView.setVisibility(View.GONE);
            if (page == 1) {
                this.comments.clear();
                this.comments.addAll(data);
            } else {
                this.comments.addAll(data);
            }
            commentAdapter.replaceData(this.comments);
            commentAdapter.notifyDataSetChanged();
        } else {
            if (page != 1) {
                page--;
                showToastShort("没有更多评论了");
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Re-enables send and closes the dialog first, even for a null result. On success it builds
     * the new comment locally instead of reloading. The id is resultData parsed as an int, the
     * author is the stored profile and the text is the input, which is read before it is cleared.
     */
    @Override
    public void showResult(CommonResult result) {
        sendText.setEnabled(true);
        commentDialog.dismiss();
        if (result == null) {
            return;
        }
        if (result.isResultStatus()) {
            schoolEvent.setCommentCount(schoolEvent.getCommentCount() + 1);
            commentCountText.setText("评论(" + schoolEvent.getCommentCount() + ")");
            //返回评论成功，更新评论id
            Comment commentItem = new Comment();
            commentItem.setCommentId(Integer.parseInt(result.getResultData()));
            commentItem.setAccountId(userProfile.getAccountId());
            commentItem.setNickname(userProfile.getNickname());
            commentItem.setAvatar(userProfile.getAvatar());
            commentItem.setComment(commentInput.getText().toString());
            commentItem.setCommentTime(DateUtil.getInstance().format(new Date(), "yyyy-MM-dd HH:mm:ss"));
            //回复
            if (replying) {
                //添加到replyComment中
                List<Comment> comments = replyComment.getReplyList();
                if (CollectionUtils.isEmpty(comments)) {
                    comments = new ArrayList<Comment>();
                }
                comments.add(0, commentItem);
                replyComment.setReplyList(comments);
                commentAdapter.replaceData(this.comments);
                commentAdapter.notifyItemChanged(replyIndex);
            } else {
                emptyView.setVisibility(View.GONE);
                // this.comments exists from the start, so this step does not need a comment load
                // to have returned first.
                this.comments.add(0, commentItem);
                commentAdapter.replaceData(this.comments);
                commentAdapter.notifyDataSetChanged();
            }
            //清空评论
            commentInput.setText("");
            //通知刷新评论列表
            Handler handler;
            // The list that opened this screen gets the updated event, with Message.what set to
            // its row, so it can show the new comment count. A null Handler means that list is not
            // available, and no message is sent.
            if (fromMySchoolEvent) {
                handler = MySchoolEventFragment.eventHandler;
            } else {
                handler = SchoolEventFragment.updateHandler;
            }
            if (handler != null) {
                Message message = handler.obtainMessage();
                message.what = position;
                message.obj = schoolEvent;
                handler.sendMessage(message);
            }
        } else {
            showToastShort(result.getErrorMessage());
        }
    }

    /**
     * The base class shows the message, and the send button and comment dialog are then reset as
     * well.
     */
    @Override
    public void showError(String message) {
        super.showError(message);
        unlockSend();
    }

    @Override
    public void showWarning(String message) {
        super.showWarning(message);
        unlockSend();
    }

    @Override
    public void showMessage(String message) {
        super.showMessage(message);
        unlockSend();
    }

    /**
     * The presenters report errors from their worker thread, while the send button and the dialog
     * belong to the main thread.
     */
    private void unlockSend() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendText.setEnabled(true);
                commentDialog.dismiss();
            }
        });
    }

    /**
     * After a successful enrollment the label changes to pending without a reload, and joinStatus
     * becomes APPLYED. The list that opened this screen then gets the same row update as in
     * showResult.
     */
    @Override
    public void showEnrollResult(CommonResult result) {
        if (result == null) {
            return;
        }
        if (result.isResultStatus()) {
            showToastShort("成功报名，审核中，请等待");
            stateText.setText("审核中...");
            stateText.setBackgroundResource(R.drawable.bg_search_course);
            stateText.setTextColor(getResources().getColor(R.color.hint_color));
            stateText.setEnabled(false);
            schoolEvent.setJoinStatus("APPLYED");
            // Same list choice as showResult: the screen that opened this one gets the row.
            Handler handler = fromMySchoolEvent ? MySchoolEventFragment.eventHandler : SchoolEventFragment.updateHandler;
            if (handler != null) {
                Message message = handler.obtainMessage();
                message.what = position;
                message.obj = schoolEvent;
                handler.sendMessage(message);
            }
        } else {
            showToastShort(result.getErrorMessage());
        }
    }

    /**
     * This callback is empty, so its result is ignored here.
     */
    @Override
    public void showReadResult(CommonResult result) {

    }

    /**
     * A pull from the top reloads page 1, which replaces the list. A pull from the bottom asks for
     * the next page, which showComments appends or rolls back. The spinner stops right away, and
     * showComments stops it again when data arrives.
     */
    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        if (direction.equals(SwipyRefreshLayoutDirection.TOP)) {
            page = 1;
            ((VotePresenter) presenter).loadComments(schoolEvent.getActId(), page, 20);
        } else {
            page++;
            ((VotePresenter) presenter).loadComments(schoolEvent.getActId(), page, 20);
        }
        refreshLayout.setRefreshing(false);
    }

    /**
     * 根据可见区域高度判断软键盘状态，必要时关闭评论框
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // Holds the covered height from the previous layout pass, so the check below runs only
        // when that height changes.
        int lastKeyboardHeight = -1;

        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            decorView.getWindowVisibleDisplayFrame(r);
            // visibleHeight is the visible frame height, and heightDiff is the part of the decor view
            // that the frame leaves uncovered.
            int visibleHeight = r.bottom - r.top;
            int rootViewHeight = decorView.getHeight();
            int heightDiff = rootViewHeight - visibleHeight;
            // The check runs only when the covered height changes. lastKeyboardHeight starts at -1, so
            // the first layout pass always runs it. Once the covered area is gone, the comment
            // dialog is dismissed along with the keyboard.
            if (lastKeyboardHeight != heightDiff) {
                // A visible share above 80 percent counts as no keyboard. For example, a
                // 1920-pixel decor view with 1800 visible gives 0.94, so the keyboard counts as
                // hidden. With 1000 visible it gives 0.52, so the keyboard counts as open and the
                // dialog stays.
                keyboardHidden = (double) visibleHeight / rootViewHeight > 0.8;
                if (keyboardHidden) {
                    commentDialog.dismiss();
                }
            }
            lastKeyboardHeight = heightDiff;
        }
    };

    /**
     * The listener is added in onStart and removed in onStop, so it is active only while the
     * screen is visible. decorView is null when initView returned early.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (decorView != null) {
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (decorView != null) {
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }

    /**
     * A null model only shows a toast, and voteModel keeps its earlier value. An empty vote list
     * leaves the adapter unchanged but still stores the model, so the voted check works.
     */
    @Override
    public void showVote(VoteModel model) {
        if (model == null) {
            showToastShort("服务器异常，请稍后重试");
        } else {
            voteModel = model;
            votes = model.getVoteList();
            if (!CollectionUtils.isEmpty(votes)) {
                voteAdapter.replaceData(votes);
                voteAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Marks the whole vote as done and the chosen row as voted. The row is removed and put back at
     * the index it had, so [A, B, C] with B chosen keeps B at index 1. The shown counts are not
     * changed here. Rebinding redraws the badge grey and re-enables it.
     */
    @Override
    public void showSubmitResult(CommonResult result) {
        if (result == null) {
            return;
        }
        if (result.isResultStatus()) {
            showToastShort("成功投票，谢谢您的参与");
            voteModel.setHasVote(true);
            //刷新列表
            List<Vote> votes = voteModel.getVoteList();
            int index = votes.indexOf(selectedVote);
            votes.remove(selectedVote);
            selectedVote.setHasVote(true);
            votes.add(index, selectedVote);
            voteAdapter.replaceData(votes);
            voteAdapter.notifyDataSetChanged();
        } else {
            showToastShort(result.getErrorMessage());
        }
    }

}
