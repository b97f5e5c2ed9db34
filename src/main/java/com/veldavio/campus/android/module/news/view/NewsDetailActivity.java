/*
 * Shows one news item taken from the launching Intent: its title, time, optional video, web page
 * body, and a paged comment list, with a bottom dialog for posting comments or replies.
 * CommentPresenter loads comments 20 per page, submits comments and like toggles, and answers
 * through showComments, showCommentResult, showLikeResult or the error callbacks. Fields such as
 * page, replyTargetId, isReplying, replyPosition and replyComment carry state from the click
 * handlers to those callbacks. A global layout listener, active between onStart and onStop, infers
 * whether the keyboard is up and closes the dialog when it goes down. After a successful like or
 * comment, the updated News goes back to the opening screen, chosen by fromWhich, through a
 * broadcast or a static Handler.
 */
package com.veldavio.campus.android.module.news.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.BounceInterpolator;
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

import com.bumptech.glide.Glide;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.veldavio.campus.android.CampusApplication;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.base.activity.BaseActivity;
import com.veldavio.campus.android.base.adapter.BaseListAdapter;
import com.veldavio.campus.android.base.adapter.CommonRecyclerAdapter;
import com.veldavio.campus.android.base.adapter.CommonViewHolder;
import com.veldavio.campus.android.base.adapter.ViewHolder;
import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.me.view.MyLikeActivity;
import com.veldavio.campus.android.module.news.model.entity.Comment;
import com.veldavio.campus.android.module.news.model.entity.News;
import com.veldavio.campus.android.module.news.presenter.CommentPresenter;
import com.veldavio.campus.android.module.news.view.contract.CommentView;
import com.veldavio.campus.android.module.user.model.entity.UserProfile;
import com.veldavio.campus.android.module.user.view.OtherUserInfoActivity;
import com.veldavio.campus.android.util.CollectionUtils;
import com.veldavio.campus.android.util.DateUtil;
import com.veldavio.campus.android.util.DensityUtil;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;
import com.veldavio.campus.android.util.ToastUtils;
import com.veldavio.campus.android.widget.CircleImageView;
import com.veldavio.campus.android.widget.FullyLinearLayoutManager;
import com.veldavio.campus.android.widget.TitleBar;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

//新闻详情界面
public class NewsDetailActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener, CommentView {

    /**
     * Intent extra key read in afterContentSet. Value 1 sends results as an "updateUI" broadcast,
     * 2 sends them to MyLikeActivity.uiHandler, and any other value sends them to
     * OtherUserInfoActivity.messageHandler.
     */
    public static String KEY_FROM_WHICH = "fromWhich";
    /**
     * Comes from the "news" Serializable extra. Its like status and comment count are changed here
     * after successful requests, and the changed object is sent back to the opener.
     */
    private News news;
    /**
     * Index of this item in the opener's list. It is sent back as the broadcast "what" extra or as
     * Message.what so the opener can update that row.
     */
    private int position;
    private TextView timeView;
    private TextView titleView;
    private TextView commentCountView;
    private TextView sendView;
    private View decorView;
    private CircleImageView myAvatar;
    private ImageView addIcon;
    private ImageView searchIcon;
    private WebView webView;
    private EditText commentInput;
    private InputMethodManager inputMethodManager;
    private Dialog commentDialog;
    private SwipyRefreshLayout refreshLayout;
    private Button commentButton;
    private UserProfile userProfile;
    private RecyclerView commentRecyclerView;
    private String userRole;
    private LinearLayout emptyView;
    private CircleImageView dialogAvatar;
    //当前页码
    private int page;
    private boolean isRefreshing;
    private int fromWhich; // 打开来源，决定关注或评论后通知哪个页面刷新
    private TitleBar titleBar;
    private LinearLayout contentLayout;
    private DisplayMetrics displayMetrics = new DisplayMetrics();
    private ViewGroup.LayoutParams contentLayoutParams;
    /**
     * Written by globalLayoutListener and read by the comment dialog's dismiss listener. It is
     * true when the visible window is more than 80% of the decor view's height.
     */
    private boolean keyboardHidden;
    private JCVideoPlayerStandard videoPlayer;
    private List<Comment> commentList = new ArrayList<>();
    private CommonRecyclerAdapter<Comment> commentAdapter;
    /**
     * Request code for ShareSelectActivity. onActivityResult matches it to re-enable the share
     * icon.
     */
    private static final int REQUEST_SHARE = 40000;
    /**
     * Passed to submitComment. It is 0 for a top-level comment, or the id of the comment being
     * replied to.
     */
    private int replyTargetId = 0;
    private String savedString;
    /**
     * Set when a row's reply icon is tapped and cleared by the main comment button.
     * showCommentResult uses it to choose between attaching a reply and prepending a new comment.
     */
    private boolean isReplying;
    /**
     * Adapter position of replyComment, used for notifyItemChanged after a successful reply.
     */
    private int replyPosition;
    private Comment replyComment;

    @Override
    protected BasePresenter createPresenter() {
        // The base class keeps this object as presenter, and every presenter call below casts it
        // back to CommentPresenter.
        return createCommentPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);//输入法框架
        // initCommentAdapter needs commentRecyclerView, which initView assigns only when a profile
        // exists. So the adapter is built only if userProfile is already loaded when this line
        // runs.
        if (userProfile != null) {
            initCommentAdapter();
        }
    }

    @Override
    protected void afterContentSet() {
        news = (News) getIntent().getSerializableExtra("news");
        position = getIntent().getIntExtra("position", 0); //点击第几条新闻 方便回来刷新对应的数据
        fromWhich = getIntent().getIntExtra(KEY_FROM_WHICH, 0);
        // Each visit starts from the first page. onRefresh changes page from here on.
        page = 1;
        ((CommentPresenter) presenter).loadComments(news.getNewsId(), page, 20);
        ((CommentPresenter) presenter).addScore("readnews", news.getNewsId());
    }

    protected CommentPresenter createCommentPresenter() {
        return new CommentPresenter(this);
    }

    @Override
    protected void initView() {
        // Read from stored preferences. When it is null, the screen closes further down.
        userProfile = PreferenceUtil.getInstance().getObject("userProfile", UserProfile.class);
        titleBar = ((TitleBar) findViewById(R.id.titleBar));
        // In this title bar the add slot works as the share button and the search slot as the like
        // button. Both are resized here for the new icons.
        addIcon = (ImageView) titleBar.findViewById(R.id.ivAdd);
        searchIcon = (ImageView) titleBar.findViewById(R.id.ivSearch);
        ViewGroup.LayoutParams addIconLayoutParmas = addIcon.getLayoutParams();
        addIconLayoutParmas.width = DensityUtil.dip2px(this, 20);

        ViewGroup.LayoutParams searchIconLayoutParmas = searchIcon.getLayoutParams();
        searchIcon.setPadding(DensityUtil.dip2px(this, 10), 0, 0, 0);
        searchIconLayoutParmas.width = DensityUtil.dip2px(this, 30);
        addIcon.setLayoutParams(addIconLayoutParmas);
        titleBar.setTitle("新闻详情");
        titleBar.setBackClickListener(this, null);
        titleBar.setSearchClickListener(this);
        titleBar.setAddClickListener(this);
        // The like icon goes in the search slot and the share icon in the add slot.
        updateLikeIcon();
        titleBar.setAddImageResource(R.drawable.icon_share_news);
        commentButton = (Button) findViewById(R.id.btnComment);
        timeView = (TextView) findViewById(R.id.tvTime);
        titleView = (TextView) findViewById(R.id.tvNewsTitle);
        commentCountView = (TextView) findViewById(R.id.tvCommentNum);

        webView = (WebView) findViewById(R.id.webView);
        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipyRefreshLayout);
        myAvatar = (CircleImageView) findViewById(R.id.myAvatar);

        // Only when a stored profile exists are the video, comment list, comment dialog, web view
        // and decor view set up; without one the screen closes.
        if (userProfile == null) {
            showToastShort("缺少个人资料，请重新登录");
            finish();
        } else {
            userRole = userProfile.getRole();
            myAvatar.setImageUrl(userProfile.getAvatar());
            titleView.setText(news.getNewsTitle());
            timeView.setText(news.getPublishTime());
            commentCountView.setText("评论(" + news.getCommentCount() + ")");
            videoPlayer = (JCVideoPlayerStandard) findViewById(R.id.videoPlayer);
            if (StringUtils.isEmpty(news.getVideoUrl())) {
                videoPlayer.setVisibility(View.GONE);
            } else {
                videoPlayer.setVisibility(View.VISIBLE);
                // Keeps a 16:9 player on the screen width less 24dp. Example: screenWidth 1080 at
                // density 3 gives 1080 − 72 = 1008, and 1008 / 16 × 9 = 567 px.
                videoPlayer.getLayoutParams().height = (int) ((CampusApplication.screenWidth - DensityUtil.dip2px(this, 24)) / 16.0f * 9.0f);
                videoPlayer.setUp(news.getVideoUrl(), 1, "");
                videoPlayer.fullscreenButton.setImageResource(R.drawable.icon_fullscreen_news);
                videoPlayer.thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide.with(this).load(news.getVideoPoster()).into(videoPlayer.thumbImageView);
            }
            commentRecyclerView = (RecyclerView) findViewById(R.id.lvNewsComment);
            commentRecyclerView.setLayoutManager(new FullyLinearLayoutManager(this));
            emptyView = ((LinearLayout) findViewById(R.id.llNodata));
            initWebView();
            initCommentDialog();
            contentLayout = (LinearLayout) findViewById(R.id.lyContent);
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            contentLayoutParams = contentLayout.getLayoutParams();
            // decorView is set only on this branch, so onStart and onStop skip the keyboard
            // listener when the profile is missing.
            decorView = getWindow().getDecorView();
        }
    }

    private void updateLikeIcon() {
        // Shows the filled icon when liked and the outline otherwise. It runs in initView and
        // after each successful like toggle.
        if (news.isLikeStatus()) {
            titleBar.setSearchImageResource(R.drawable.icon_shoucang_news_select);
        } else {
            titleBar.setSearchImageResource(R.drawable.icon_shoucang_news);
        }
    }

    private void initCommentDialog() {
        //评论对话框
        commentDialog = new Dialog(this, R.style.customDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_comment_input, null);
        dialogAvatar = (CircleImageView) view.findViewById(R.id.cvAvatar);
        dialogAvatar.setImageUrl(userProfile.getAvatar());
        commentDialog.setContentView(view);
        // A touch outside dismisses the dialog, which also runs the dismiss listener below.
        commentDialog.setCanceledOnTouchOutside(true);
        commentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                //取消对话框的时候，收起输入框
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // toggleSoftInput flips the keyboard, so it is only called while
                        // keyboardHidden is false, meaning the keyboard is still up. Calling it
                        // with the keyboard already hidden would open it. The 50 ms delay lets the
                        // layout listener update keyboardHidden first.
                        if (!keyboardHidden) {
                            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                        }
                    }
                }, 50);
            }
        });
        // Anchors the dialog window at the bottom of the screen, where it sits above the keyboard.
        commentDialog.getWindow().setGravity(Gravity.BOTTOM);
        commentInput = (EditText) view.findViewById(R.id.etInput);
        sendView = (TextView) view.findViewById(R.id.tvSend);
        sendView.setOnClickListener(this);
        LinearLayout inputLayout = (LinearLayout) view.findViewById(R.id.llInput);//输入栏宽度占满屏幕
        ViewGroup.LayoutParams lp = inputLayout.getLayoutParams();
        // Gives the inflated root the full screen width so the input bar spans the dialog.
        lp.width = (int) CampusApplication.screenWidth;
        view.setLayoutParams(lp);
    }

    private Dialog shareDialog;
    private View shareCloseButton;
    private ImageView weixinIcon;
    private ImageView friendIcon;
    private ImageView qqIcon;
    private ImageView qqZoneIcon;
    private ImageView sinaIcon;

    /**
     * Builds a centered share dialog with a slide animation that an outside touch cannot dismiss,
     * and looks up its close button and five platform icons.
     */
    private void initShareDialog() {
        shareDialog = new Dialog(this, R.style.customDialog);
        shareDialog.setContentView(R.layout.dialog_share_news);
        shareDialog.setCanceledOnTouchOutside(false);
        //得到当前窗体
        final Window wd = shareDialog.getWindow();
        wd.setGravity(Gravity.CENTER);
        wd.setWindowAnimations(R.style.dialog_slide_top_in_out_right);
        shareCloseButton = shareDialog.findViewById(R.id.ivClose);
        weixinIcon = (ImageView) shareDialog.findViewById(R.id.ivWeiXin);
        friendIcon = (ImageView) shareDialog.findViewById(R.id.ivFriend);
        qqIcon = (ImageView) shareDialog.findViewById(R.id.ivQQ);
        qqZoneIcon = (ImageView) shareDialog.findViewById(R.id.ivQQZone);
        sinaIcon = (ImageView) shareDialog.findViewById(R.id.ivSina);
    }

    private void initWebView() {
        // JavaScript and DOM storage are on for page scripts. Wide viewport with overview mode
        // scales the page to the view width, and zoom is off.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setJavaScriptEnabled(true);
        //优先从缓存加载
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        // Links tapped in the page load in this same WebView. Returning true tells WebView the app
        // has handled the URL itself.
        webView.setWebViewClient(new WebViewClient() {
            // 如果目标网站的话要继续用这个webview打开
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

        });
        // The body loads only after the client is set, so links are intercepted from the first
        // page on.
        webView.loadUrl(news.getContentUrl());
    }

    @Override
    protected void initData() {
        // The comment button, the dialog's send view and the title bar icons all route their
        // clicks to onClick in this class.
        commentButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));
    }


    @Override
    public void onClick(View v) {
        // Dispatches on view id. The listeners set in initView, initData and initCommentDialog all
        // land here.
        switch (v.getId()) {
            case R.id.ivAdd:
                // The share button stays disabled until onActivityResult sees REQUEST_SHARE,
                // so a second share screen cannot be opened while one is pending.
                addIcon.setEnabled(false);
                //点击添加按钮，开启选择界面
                Intent intent = new Intent(this, ShareSelectActivity.class);
                intent.putExtra("title", news.getNewsTitle());
                intent.putExtra("isShareNews", true);
                intent.putExtra("shareLink", news.getShareLink());
                intent.putExtra("shareId", news.getNewsId());
                startActivityForResult(intent, REQUEST_SHARE);
                break;
            case R.id.btnComment:
                //跳出评论界面
                if ("GUEST".equals(userRole)) {
                    showToastShort("游客不能发布评论，请先验证身份");
                } else {
                    // Clears any reply target left by an earlier row reply, so this dialog posts a
                    // top-level comment.
                    replyTargetId = 0;
                    isReplying = false;
                    commentInput.setHint("我来聊一句");
                    commentDialog.show();
                    //延时弹出软件盘
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            inputMethodManager.showSoftInput(commentInput, InputMethodManager.SHOW_FORCED);
                        }
                    }, 200);
                }
                break;
            case R.id.tvSend:
                //发表评论
                String comment = commentInput.getText().toString();
                // Only an exactly empty string is rejected. Text made only of spaces is sent.
                if (comment.isEmpty()) {
                    ToastUtils.showShort(this, "评论内容不能为空");
                } else {
                    // Send stays disabled until a result or error arrives. showCommentResult,
                    // showError, showWarning and showMessage all re-enable it and dismiss the
                    // dialog.
                    sendView.setEnabled(false);
                    //发表新闻评论或者回复评论
                    ((CommentPresenter) presenter).submitComment(news.getNewsId(), replyTargetId, commentInput.getText().toString());
                }
                break;
            case R.id.ivSearch:
                // The animation plays at once. The icon and the stored status change only when
                // showLikeResult reports success.
                playWithAfter(searchIcon);
                ((CommentPresenter) presenter).likeNews(news.getNewsId(), !news.isLikeStatus());
                break;
            default:
                break;
        }
    }

    //点赞按钮缩放动画效果
    public void playWithAfter(View target) {
        // Scales the view from 1 to 2 and back to 1 on both axes together, over 1000 ms with a
        // bounce interpolator.
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(target, "scaleX", 1.0f, 2.0f, 1.0f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(target, "scaleY", 1.0f, 2.0f, 1.0f);
        AnimatorSet set = new AnimatorSet();
        set.play(scaleXAnimator).with(scaleYAnimator);
        set.setDuration(1000);
        set.setInterpolator(new BounceInterpolator());
        set.start();
    }

    private void initCommentAdapter() {
        // The adapter starts empty. showComments and showCommentResult later feed it commentList
        // through replaceData.
        commentAdapter = new CommonRecyclerAdapter<Comment>(this, R.layout.rv_item_comment, new ArrayList<Comment>()) {
            @Override
            public void convert(CommonViewHolder holder, final Comment comment, final int position) {
                CircleImageView ivAvatar = holder.findView(R.id.ivAvatar);//头像
                ivAvatar.setImageUrl(comment.getAvatar());
                holder.setText(R.id.tvComment, comment.getComment());//内容
                holder.setText(R.id.tvName, comment.getNickname());//名字
                // The comment time string is parsed, then shown as time elapsed relative to the
                // current date.
                holder.setText(R.id.tvTime, DateUtil.getInstance().formatTimeAgo(DateUtil.parseDate(comment.getCommentTime()), new Date()));//时间

                ListView listView = holder.findView(R.id.lvCommentItem);
                //判断是否有回复子项
                if (!CollectionUtils.isEmpty(comment.getReplyList())) {
                    listView.setVisibility(View.VISIBLE);
                    // A new list adapter is made on each bind. Each reply shows as "nickname:"
                    // followed by its text.
                    listView.setAdapter(new BaseListAdapter<Comment>(NewsDetailActivity.this, comment.getReplyList(), R.layout.rv_item_comment_item) {
                        @Override
                        public void convert(ViewHolder holder, Comment object) {
                            holder.setText(R.id.tvName, object.getNickname() + ":");
                            holder.setText(R.id.tvComment, object.getComment());
                        }
                    });
                } else {
                    listView.setVisibility(View.GONE);
                }
                // The reply listener is set again on each bind, so it always captures this row's
                // comment and position.
                holder.findView(R.id.ivComment).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The same guest rule as the main comment button applies to replies.
                        if ("GUEST".equals(userRole)) {
                            showToastShort("游客不能发布评论，请先验证身份");
                        } else {
                            // Delays the keyboard in the same way as the main comment button.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    inputMethodManager.showSoftInput(commentInput, InputMethodManager.SHOW_FORCED);
                                }
                            }, 200);
                            // Position and comment are captured at bind time. showCommentResult uses
                            // them to attach the reply and refresh that one row.
                            isReplying = true;
                            replyPosition = position;
                            replyComment = comment;
                            replyTargetId = comment.getCommentId();
                            commentInput.setHint("回复 " + comment.getNickname());
                            commentDialog.show();
                        }
                    }
                });

            }
        };
        commentRecyclerView.setAdapter(commentAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_SHARE:
                // Re-enabled whatever the resultCode, so cancelling the share screen also frees
                // the button. The case then falls into default, which only breaks.
                addIcon.setEnabled(true);
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press goes first to the video player, for example to leave fullscreen. If the
        // player does not take it, an open dialog is dismissed; otherwise the activity finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (JCVideoPlayer.backPress()) {
                return true;
            } else {
                if (commentDialog.isShowing()) {
                    commentDialog.dismiss();
                } else {
                    finish();
                }
            }
        }
        // After a dismiss or finish, the key event still goes to the base handler.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // decorView is null when no profile was found, and then no listener is added.
        if (decorView != null) {
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        }
    }

    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // Starts at −1 so the first layout pass always runs the check.
        private int previousHeightDiff = -1;

        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            decorView.getWindowVisibleDisplayFrame(r);
            int visibleHeight = r.bottom - r.top;
            int totalHeight = decorView.getHeight();
            int heightDiff = totalHeight - visibleHeight;

            // The check runs only when the height difference changes. Repeated layouts with the
            // same difference neither recompute nor dismiss.
            if (previousHeightDiff != heightDiff) {
                // Example: with a total of 1920 and a visible height of 1000, the ratio is 0.52,
                // so the keyboard is up. With a visible height of 1800, the ratio is 0.94, so it
                // is hidden.
                keyboardHidden = ((double) visibleHeight / totalHeight) > 0.8;//如果visible的高度占全部的高度的80%，说明没有键盘，反之则有
                //键盘隐藏
                if (keyboardHidden) {
                    // Closing the keyboard by back or by the IME also closes the dialog. The
                    // dismiss listener then sees keyboardHidden true and does not toggle the
                    // keyboard.
                    commentDialog.dismiss();//自动隐藏评论对话框
                }
            }
            previousHeightDiff = heightDiff;
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Stops and releases the video player whenever the screen leaves the foreground.
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (decorView != null) {
            // Pairs with onStart, so the listener is not added twice across stop and restart.
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        }
    }

    @Override
    public void showComments(List<Comment> comments) {
        // Stops the spinner whatever the response holds.
        refreshLayout.setRefreshing(false);
        // Recreates the list if it is null, so the addAll calls below always have a list.
        if (commentList == null) {
            commentList = new ArrayList<>();
        }
        if (!CollectionUtils.isEmpty(comments)) {
            emptyView.setVisibility(View.GONE);
            // Page 1 replaces the list and later pages append to it. An empty page 1 shows the
            // empty view, and an empty later page steps page back and shows a toast.
            if (page == 1) {
                commentList.clear();
                commentList.addAll(comments);
            } else {
                commentList.addAll(comments);
            }
            commentAdapter.replaceData(commentList);
            commentAdapter.notifyDataSetChanged();
        } else {
            // Example: page 3 comes back empty, so page drops back to 2 and the next pull-up asks
            // for page 3 again.
            if (page != 1) {
                page--;
                showToastShort("没有更多评论了");
            } else {
                //显示没有评论，请说点什么
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void showLikeResult(CommonResult result) {
        // A null result is ignored without any message.
        if (result != null) {
            if (result.isResultStatus()) {
                // Flips the local status from its previous value, since the request asked for the
                // opposite of that value.
                if (news.isLikeStatus()) {
                    showToastShort("成功取消新闻关注");
                    news.setLikeStatus(false);
                } else {
                    showToastShort("成功关注新闻");
                    news.setLikeStatus(true);
                }
                updateLikeIcon();
                //也需要动态刷新listview
                Handler handler = null;
                if (fromWhich == 2) {
                    handler = MyLikeActivity.uiHandler;
                } else if (fromWhich == 1) {
                    // The broadcast carries the row index as "what" and the updated News as
                    // "news", under the action "updateUI".
                    Intent intent = new Intent();
                    intent.putExtra("what", position);
                    intent.putExtra("news", news);
                    intent.setAction("updateUI");
                    sendBroadcast(intent);
                } else {
                    handler = OtherUserInfoActivity.messageHandler;

                }
                if (handler != null) {
                    // The Message carries the updated News in obj and the row index in what.
                    Message message = handler.obtainMessage();
                    message.obj = news;
                    message.arg1 = 2;
                    message.what = position;
                    handler.sendMessage(message);
                    Log.e("NewsDetailActivity", "handler!=null");
                    Log.e("NewsDetailActivity", "news!=null" + news.isLikeStatus());
                }
            } else {
                showToastShort(result.getErrorMessage());
            }
        }
    }

    @Override
    public void showCommentResult(CommonResult result) {
        // Runs before the result is checked, so a null or failed result still unlocks send and
        // closes the dialog.
        sendView.setEnabled(true);
        commentDialog.dismiss();
        if (result != null) {
            if (result.isResultStatus()) {
                // The count goes up for replies as well as top-level comments.
                news.setCommentCount(news.getCommentCount() + 1);
                commentCountView.setText("评论(" + news.getCommentCount() + ")");
                Comment comment = new Comment();
                // The result data is parsed as the new comment's id. Non-numeric data throws
                // NumberFormatException.
                comment.setCommentId(Integer.parseInt(result.getResultData()));
                comment.setAccountId(userProfile.getAccountId());
                comment.setNickname(userProfile.getNickname());
                comment.setAvatar(userProfile.getAvatar());
                // Reads the input text here, before it is cleared further down.
                comment.setComment(commentInput.getText().toString());
                comment.setCommentTime(DateUtil.getInstance().format(new Date(), "yyyy-MM-dd HH:mm:ss"));//时间可以展示准确时间
                if (isReplying) {
                    //刷新某以项
                    List<Comment> children = replyComment.getReplyList();
                    if (CollectionUtils.isEmpty(children)) {
                        children = new ArrayList<>();
                    }
                    children.add(0, comment);
                    replyComment.setReplyList(children);
                    commentAdapter.replaceData(commentList);
                    // Only the replied row is rebound, so its nested reply list redraws.
                    commentAdapter.notifyItemChanged(replyPosition);
                } else {
                    //刷新全部
                    emptyView.setVisibility(View.GONE);
                    commentList.add(0, comment);
                    commentAdapter.replaceData(commentList);
                    commentAdapter.notifyDataSetChanged();
                }

                // Cleared only after both branches have read the text.
                commentInput.setText("");
                Handler handler = null;
                if (fromWhich == 2) {
                    // MyLikeActivity's handler adds or removes a row by like status, so a comment is not sent there.
                } else if (fromWhich == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("what", position);
                    intent.putExtra("news", news);
                    intent.setAction("updateUI");
                    sendBroadcast(intent);
                } else {
                    handler = OtherUserInfoActivity.messageHandler;

                }
                if (handler != null) {
                    Message message = handler.obtainMessage();
                    message.obj = news;
                    message.arg1 = 2;
                    message.what = position;
                    handler.sendMessage(message);
                }
            } else {
                showToastShort(result.getErrorMessage());
            }
        }
    }

    // Presenters report failures from their worker thread, so the views are touched on the UI thread.
    private void closeCommentInput() {
        // Applies the same reset that showCommentResult does at its start.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendView.setEnabled(true);
                commentDialog.dismiss();
            }
        });
    }

    /**
     * Each failure callback keeps the base class's display and then unlocks send and closes the
     * dialog, even when no comment was being sent.
     */
    @Override
    public void showError(String errorMessage) {
        super.showError(errorMessage);
        closeCommentInput();
    }

    @Override
    public void showWarning(String errorMessage) {
        super.showWarning(errorMessage);
        closeCommentInput();
    }

    @Override
    public void showMessage(String message) {
        super.showMessage(message);
        closeCommentInput();
    }

    //动态刷新数据
    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // A top pull reloads page 1, which showComments uses to replace the list. A bottom pull
        // asks for the next page, which is appended or, when empty, rolled back.
        if (direction.equals(SwipyRefreshLayoutDirection.TOP)) {
            page = 1;
        } else {
            page++;
        }
        ((CommentPresenter) presenter).loadComments(news.getNewsId(), page, 20);
        // The spinner is cleared at once, and showComments clears it again when the response
        // arrives.
        refreshLayout.setRefreshing(false);
    }

    /**
     * Callbacks for a share action: a result does nothing, and an error or a cancel shows a toast
     * with the platform name.
     */
    UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtils.showShort(NewsDetailActivity.this, platform + " 分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtils.showShort(NewsDetailActivity.this, platform + " 分享取消");
        }
    };
}
