/*
 * Shows one question passed in the launching intent under "help" (author, relative time, title,
 * description, comment count and a three-column grid of its pictures), and pages its comments from
 * HelpCommentPresenter 20 at a time. The presenter answers through showComments, showResult or the
 * showError, showWarning and showMessage callbacks. showComments merges pages into the shared
 * comments list, while showResult inserts a locally built comment either at the top of that list
 * or into the reply list of the comment being answered. One bottom-anchored dialog takes input for
 * both new comments and replies: replyMode, targetCommentId, replyPosition and replyTarget are set
 * when it opens and read when the post result arrives. A global layout listener, added in onStart
 * and removed in onStop, estimates whether the keyboard is up from the visible share of the window
 * and closes the dialog when the keyboard goes away.
 */
package com.veldavio.campus.android.module.discovery.view.help;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.veldavio.campus.android.CampusApplication;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.base.activity.BaseActivity;
import com.veldavio.campus.android.base.adapter.BaseListAdapter;
import com.veldavio.campus.android.base.adapter.CommonRecyclerAdapter;
import com.veldavio.campus.android.base.adapter.CommonViewHolder;
import com.veldavio.campus.android.base.adapter.RecyclerAdapter;
import com.veldavio.campus.android.base.adapter.ViewHolder;
import com.veldavio.campus.android.base.decoration.DividerItemDecoration;
import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.PreviewPictureActivity;
import com.veldavio.campus.android.module.discovery.model.entity.Help;
import com.veldavio.campus.android.module.discovery.presenter.HelpCommentPresenter;
import com.veldavio.campus.android.module.discovery.view.contract.HelpCommentView;
import com.veldavio.campus.android.module.news.model.entity.Comment;
import com.veldavio.campus.android.module.user.model.entity.UserProfile;
import com.veldavio.campus.android.util.CollectionUtils;
import com.veldavio.campus.android.util.DateUtil;
import com.veldavio.campus.android.util.DensityUtil;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;
import com.veldavio.campus.android.util.ToastUtils;
import com.veldavio.campus.android.widget.CircleImageView;
import com.veldavio.campus.android.widget.FullyLinearLayoutManager;
import com.veldavio.campus.android.widget.ImageCacheView;
import com.veldavio.campus.android.widget.TitleBar;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * @description：提问详情界面
 **/
public class HelpDetailActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener, HelpCommentView {
    private TitleBar titleBar;
    private JCVideoPlayerStandard videoPlayer;
    private RecyclerView picturesList;
    private TextView nameView;
    private TextView titleView;
    private TextView timeView;
    private CircleImageView avatarView;
    private TextView commentCountView;
    private CircleImageView myAvatar;
    private TextView descView;
    private RecyclerView commentList;
    private LinearLayout emptyLayout;
    private SwipyRefreshLayout refreshLayout;
    private Button commentButton;

    private Help help;
    /**
     * Current comment page, counted from 1: set to 1 on first load and on a top pull, raised on a
     * bottom pull, and stepped back by showComments when that page comes back empty.
     */
    private int pageIndex;
    /**
     * Comments gathered across all loaded pages; the adapter is handed this same list, and
     * showResult inserts new top-level comments into it.
     */
    private List<Comment> comments = new ArrayList<Comment>();
    private CommonRecyclerAdapter<Comment> commentAdapter;

    //评论弹窗
    private Dialog commentDialog;
    private EditText inputEdit;
    private TextView sendView;
    private InputMethodManager inputMethodManager;
    private CircleImageView dialogAvatar;
    private UserProfile userProfile;
    /**
     * True when the dialog was opened from a comment's reply button; showResult uses it to choose
     * between replyTarget's reply list and the top of comments.
     */
    private boolean replyMode;
    /**
     * Parent id sent with postComment; 0 marks a top-level comment.
     */
    private int targetCommentId = 0;
    /**
     * Adapter position of the comment being answered, so that only that row is redrawn after a
     * reply succeeds.
     */
    private int replyPosition;
    private Comment replyTarget;
    private LinearLayout contentLayout;
    private ViewGroup.LayoutParams contentLayoutParams;
    private DisplayMetrics displayMetrics = new DisplayMetrics();
    /**
     * Written by layoutListener on each height change: true when more than 80% of the decor height
     * is visible.
     */
    private boolean keyboardHidden;
    /**
     * Stays null when no profile was found, because initView then skips its assignment; onStart
     * and onStop check it before touching the listener.
     */
    private View decorView;

    @Override
    protected BasePresenter createPresenter() {
        return createHelpCommentPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initCommentAdapter needs commentList, and loadFirstCommentPage needs help; both are assigned in
        // initView, so initView must already have run by this point.
        setContentView(R.layout.activity_help_detail);
        // Fetched here because the click handlers and the dialog's dismiss listener call it to
        // show or toggle the keyboard.
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        initCommentAdapter();
        loadFirstCommentPage();
    }

    /**
     * Asks for page 1 with 20 rows for this question; because pageIndex is 1, showComments
     * replaces the list rather than appending to it.
     */
    private void loadFirstCommentPage() {
        pageIndex=1;
        ((HelpCommentPresenter) presenter).loadComments(help.getQuestionId(),pageIndex, 20);
    }
    /**
     * The presenter is built as a HelpCommentPresenter, and every cast of presenter in this class
     * depends on that.
     */
    protected HelpCommentPresenter createHelpCommentPresenter() {
        return new HelpCommentPresenter(this);
    }

    @Override
    protected void initView() {
        // The Help arrives as a Serializable extra under "help", which SearchHelpActivity puts
        // there on an item tap.
        help = (Help) getIntent().getSerializableExtra("help");
        // The stored profile may be null; then only a toast is shown, and the question views, the
        // refresh listener, the dialog and decorView are all left unset.
        userProfile = PreferenceUtil.getInstance().getObject("userProfile", UserProfile.class);
        titleBar = (TitleBar)findViewById(R.id.titleBar);
        titleBar.setBackClickListener(this,null);
        commentList = (RecyclerView)findViewById(R.id.lvNewsComment);
        commentList.setLayoutManager(new FullyLinearLayoutManager(this));
        emptyLayout = (LinearLayout)findViewById(R.id.llNodata);
        avatarView =(CircleImageView) findViewById(R.id.ivAvatar);
        nameView = (TextView)findViewById(R.id.tvName);
        timeView = (TextView)findViewById(R.id.tvTime);
        titleView = (TextView)findViewById(R.id.tvHelpTitle);
        commentButton = (Button)findViewById(R.id.btnComment);
        commentButton.setOnClickListener(this);
        descView = (TextView)findViewById(R.id.tvDes);
        myAvatar=(CircleImageView) findViewById(R.id.myAvatar);
        commentCountView=(TextView)findViewById(R.id.tvCommentNum);
        picturesList= (RecyclerView) findViewById(R.id.rvOrgIcon);
        // Three columns; the cell size set in convert below divides the spare screen width by the
        // same 3.
        picturesList.setLayoutManager(new GridLayoutManager(this, 3));
        picturesList.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.HORIZONTAL, getResources().getColor(R.color.white), DensityUtil.dip2px(this, 10.0F)));
        if (userProfile==null) {
            showToastShort("缺少个人资料，请重新登录");
        }else{
            myAvatar.setImageUrl(userProfile.getAvatar());
            avatarView.setImageUrl(help.getAvatar());
            nameView.setText(help.getNickname());
            // The server's creation-time string is parsed and shown relative to the current time.
            timeView.setText(DateUtil.getInstance().formatTimeAgo(DateUtil.parseDate(help.getCreateTime()),new Date()));
            titleView.setText(help.getTitle());
            descView.setText(help.getDescription());
            commentCountView.setText("评论("+help.getCommentCount()+")");
            //监听刷新
            refreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipyRefreshLayout);
            refreshLayout.setOnRefreshListener(this);
            refreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));
            //初始化评论弹窗
            initCommentDialog();
            contentLayout = (LinearLayout) findViewById(R.id.lyContent);
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            contentLayoutParams = contentLayout.getLayoutParams();
            decorView = getWindow().getDecorView();
            //添加图片
            final List<String> imagePaths = new ArrayList<>();
            String[] imageUrls = null;
            // The picture field holds URLs joined by ';', so "a.jpg;b.jpg" gives two grid cells;
            // an empty value leaves imageUrls null and hides the grid.
            if (!StringUtils.isEmpty(help.getPicture())) {
                imageUrls = help.getPicture().split(";");
            }
            if (imageUrls!=null) {
                picturesList.setVisibility(View.VISIBLE);
                for (int i = 0; i < imageUrls.length; i++) {
                    imagePaths.add(imageUrls[i]);
                }
                // The adapter takes imagePaths as its data, and convert sizes each ImageCacheView
                // as a square before loading its URL.
                CommonRecyclerAdapter mSelectPicAdapter = new CommonRecyclerAdapter<String>(this, R.layout.rv_picture, imagePaths) {
                    @Override
                    protected void convert(CommonViewHolder holder, String path, int position) {
                        //初始化图片控件
                        final ImageCacheView ivPicCommon = (ImageCacheView) holder.findView(R.id.ivPicCommon);
                        LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) ivPicCommon.getLayoutParams();
                        DisplayMetrics dm = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(dm);
                        // Each cell is (screen width minus 45dp) / 3 on both sides; on a 1080px
                        // screen where 45dp comes to 135px, that gives (1080 - 135) / 3 = 315px.
                        layoutParam.width = (dm.widthPixels - DensityUtil.dip2px(HelpDetailActivity.this, 45.0F)) / 3;
                        layoutParam.height = (dm.widthPixels - DensityUtil.dip2px(HelpDetailActivity.this, 45.0F)) / 3;
                        ivPicCommon.setImageUrl(path);
                    }
                };
                mSelectPicAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, Object o, int position) {
                        // Opens the preview at the tapped index, carrying every path so the viewer
                        // can move between pictures.
                        Intent intent = new Intent(HelpDetailActivity.this, PreviewPictureActivity.class);
                        intent.putExtra("imagePaths", (Serializable) imagePaths);
                        intent.putExtra("position", position);
                        startActivity(intent);
                    }

                    @Override
                    public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, Object o, int position) {
                        return false;
                    }
                });
                picturesList.setAdapter(mSelectPicAdapter);
            }else{
                picturesList.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the input dialog once and reuses it for new comments and replies; it reads
     * userProfile, so it runs only in initView's branch where a profile was found.
     */
    private void initCommentDialog() {
        commentDialog = new Dialog(this, R.style.customDialog);
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_comment_input, null);
        dialogAvatar = (CircleImageView) contentView.findViewById(R.id.cvAvatar);
        dialogAvatar.setImageUrl(userProfile.getAvatar());
        commentDialog.setContentView(contentView);
        commentDialog.setCanceledOnTouchOutside(true);
        commentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The toggle runs 50 ms after dismissal, and only while keyboardHidden is false,
                // meaning the last layout pass saw 80% or less of the window visible.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(!keyboardHidden){
                            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
                        }
                    }
                }, 50);
            }
        });
        // 设置显示在底部
        Window dialogWindow = commentDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        inputEdit = (EditText) contentView.findViewById(R.id.etInput);
        sendView = (TextView) contentView.findViewById(R.id.tvSend);
        sendView.setOnClickListener(this);
        LinearLayout lyInput = (LinearLayout) contentView.findViewById(R.id.llInput);
        ViewGroup.LayoutParams layoutParam = lyInput.getLayoutParams();
        // The input row is stretched to the full screen width, so the bottom-anchored dialog spans
        // the screen.
        layoutParam.width = (int)CampusApplication.screenWidth;
        contentView.setLayoutParams(layoutParam);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnComment:
                // Clears reply state, so postComment gets parent id 0 and showResult puts the new
                // comment at the top of the list.
                replyMode =false;
                targetCommentId = 0;
                inputEdit.setHint("我来聊一句");
                commentDialog.show();
                //强制显示键盘
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        inputMethodManager.showSoftInput(inputEdit, InputMethodManager.SHOW_FORCED);
                    }
                }, 200);
                break;
            case R.id.tvSend:
                // Users with role "GUEST" are refused; a null profile falls through to the send
                // branch.
                if(userProfile!=null && "GUEST".equals(userProfile.getRole())){
                    showToastShort("游客不能发布评论，请先验证身份");
                }else{
                    // Only the empty string is rejected; text made only of spaces is still posted.
                    if(!inputEdit.getText().toString().isEmpty()){
                        //发送时不能编辑
                        sendView.setEnabled(false);
                        ((HelpCommentPresenter) presenter).postComment(help.getQuestionId(),targetCommentId,inputEdit.getText().toString());
                    }else{
                        ToastUtils.showShort(this,"评论内容不能为空");
                    }
                }
                break;
        }
    }

    @Override
    protected void initData() {

    }

    /**
     * Binds each comment row (avatar, text, name, relative time), a nested ListView of replies
     * when the reply list has entries, and a reply button. It starts with an empty list;
     * showComments later hands it the activity's comments list.
     */
    private void initCommentAdapter() {
        commentAdapter = new CommonRecyclerAdapter<Comment>(this,R.layout.rv_item_comment,new ArrayList<Comment>()) {
            @Override
            public void convert(CommonViewHolder holder, final Comment item, final int position) {
                CircleImageView cvAvatar = (CircleImageView) holder.findView(R.id.ivAvatar);
                cvAvatar.setImageUrl(item.getAvatar());
                holder.setText(R.id.tvComment,item.getComment());
                holder.setText(R.id.tvName,item.getNickname());
                holder.setText(R.id.tvTime, DateUtil.getInstance().formatTimeAgo(DateUtil.parseDate(item.getCommentTime()),new Date()));
                ListView lvCommentItem = (ListView) holder.findView(R.id.lvCommentItem);
                // Rows are recycled, so an empty reply list hides the nested ListView explicitly;
                // without that, a previous row's replies would stay visible.
                if(!CollectionUtils.isEmpty(item.getReplyList())){
                    lvCommentItem.setVisibility(View.VISIBLE);
                    lvCommentItem.setAdapter(new BaseListAdapter<Comment>(HelpDetailActivity.this,item.getReplyList(),R.layout.rv_item_comment_item) {
                        @Override
                        public void convert(ViewHolder holder, Comment comment) {
                            holder.setText(R.id.tvName,comment.getNickname()+":");
                            holder.setText(R.id.tvComment,comment.getComment()
                            );
                        }
                    });
                }else{
                    lvCommentItem.setVisibility(View.GONE);
                }
                //回复评论按钮
                holder.findView(R.id.ivComment).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //强制显示键盘
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                inputMethodManager.showSoftInput(inputEdit, InputMethodManager.SHOW_FORCED);
                            }
                        }, 200);
                        // Records which comment and row are being answered; showResult reads these
                        // fields when the post succeeds.
                        replyMode=true;
                        replyPosition = position;
                        replyTarget = item;
                        targetCommentId = item.getCommentId();
                        inputEdit.setHint("回复 "+item.getNickname());
                        commentDialog.show();
                    }
                });
            }
        };
        commentList.setAdapter(commentAdapter);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Pulling from the top resets to page 1; pulling from the bottom asks for the next page.
        // An empty later page steps pageIndex back, so the next bottom pull asks for it again.
        if (direction.equals(SwipyRefreshLayoutDirection.TOP)) {
            pageIndex=1;
            ((HelpCommentPresenter) presenter).loadComments(help.getQuestionId(),pageIndex, 20);
        } else {
            pageIndex++;
            ((HelpCommentPresenter) presenter).loadComments(help.getQuestionId(),pageIndex, 20);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        //注册监听软键盘弹出
        if (decorView != null) {
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }

    }
    @Override
    protected void onStop() {
        super.onStop();
        //移除软键盘弹出监听
        if (decorView != null) {
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }

    /**
     * Judges the keyboard from how much of the window stays visible. With a 1920px decor height, a
     * visible frame of 1200px gives 0.625, so keyboardHidden is false. A frame of 1800px gives
     * 0.94, so it is true and the dialog is dismissed.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // Hidden height seen on the previous pass; starting at -1 makes the first pass always
        // count as a change.
        int previousHeight = -1;
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            decorView.getWindowVisibleDisplayFrame(r);
            int visibleHeight = r.bottom - r.top;
            int totalHeight = decorView.getHeight();
            // Height hidden from the window, mostly by the keyboard; only a change in it
            // re-evaluates keyboardHidden, so relayouts at the same size leave the state alone.
            int nextHeight = totalHeight - visibleHeight;
            if (previousHeight != nextHeight) {
                //软键盘显示或者隐藏操作
                double d = (double) visibleHeight /totalHeight;
                keyboardHidden = d > 0.8;
                if(keyboardHidden){
                    //可见区域超过八成时关闭弹窗
                    commentDialog.dismiss();
                }
            }
            previousHeight = nextHeight;
        }
    };

    @Override
    public void showComments(List<Comment> comments) {
        refreshLayout.setRefreshing(false);
        // For a non-empty page, page 1 replaces the list (first load or top pull) and later pages
        // append; the adapter then gets the whole list again.
        if(!CollectionUtils.isEmpty(comments)){
            emptyLayout.setVisibility(View.GONE);
            if(pageIndex == 1){
                this.comments.clear();
                this.comments.addAll(comments);
            }else{
                this.comments.addAll(comments);
            }
            commentAdapter.replaceData(this.comments);
            commentAdapter.notifyDataSetChanged();
        }else{
            // An empty later page undoes onRefresh's increment, so pageIndex 3 with no rows goes
            // back to 2; an empty page 1 only shows the empty layout.
            if(pageIndex != 1){
                pageIndex--;
                showToastShort("没有更多评论了");
            }else{
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void showResult(CommonResult result) {
        // Runs for both kinds of post: the dialog closes and send is re-enabled whether or not the
        // post succeeded.
        sendView.setEnabled(true);
        commentDialog.dismiss();
        if(result!=null){
            if(result.isResultStatus()){
                //更新评论数
                help.setCommentCount(help.getCommentCount()+1);
                commentCountView.setText("评论("+help.getCommentCount()+")");
                //返回数据为新评论的主键
                Comment comment = new Comment();
                // resultData carries the new comment's id as a decimal string; Integer.parseInt
                // throws NumberFormatException if it is not one.
                comment.setCommentId(Integer.parseInt(result.getResultData()));
                comment.setAccountId(userProfile.getAccountId());
                comment.setNickname(userProfile.getNickname());
                comment.setAvatar(userProfile.getAvatar());
                // inputEdit is cleared only at the end of this branch, so it still holds the text
                // that was posted.
                comment.setComment(inputEdit.getText().toString());
                comment.setCommentTime(DateUtil.getInstance().format(new Date(),"yyyy-MM-dd HH:mm:ss"));
                if (replyMode) {
                    // A reply is put first in replyTarget's reply list, which is created when null
                    // or empty, and only the row at replyPosition is redrawn.
                    List<Comment> replyList = replyTarget.getReplyList();
                    if (CollectionUtils.isEmpty(replyList)) {
                        replyList = new ArrayList<>();
                    }
                    replyList.add(0, comment);
                    replyTarget.setReplyList(replyList);
                    commentAdapter.replaceData(comments);
                    commentAdapter.notifyItemChanged(replyPosition);
                }else{
                    // A top-level comment goes first in the list and hides the empty layout, which
                    // an empty page 1 may have shown.
                    emptyLayout.setVisibility(View.GONE);
                    comments.add(0,comment);
                    commentAdapter.replaceData(comments);
                    commentAdapter.notifyDataSetChanged();
                }
                // Cleared only on success, so a failed post keeps the typed text for another try.
                inputEdit.setText("");
            }else{
                showToastShort(result.getErrorMessage());
            }
        }
    }

    @Override
    public void showError(String message) {
        // Every failure path re-enables send and closes the dialog, so the button is not left
        // disabled after a failed post, and stops a pull that was waiting for comments.
        super.showError(message);
        sendView.setEnabled(true);
        commentDialog.dismiss();
        stopRefreshing();
    }

    @Override
    public void showWarning(String message) {
        // Same steps as showError: re-enable send, close the dialog and stop the refresh spinner.
        super.showWarning(message);
        sendView.setEnabled(true);
        commentDialog.dismiss();
        stopRefreshing();
    }

    @Override
    public void showMessage(String message) {
        // Same steps as showError, applied to plain messages from the presenter.
        super.showMessage(message);
        sendView.setEnabled(true);
        commentDialog.dismiss();
        stopRefreshing();
    }

    /** The presenter reports failures from its worker thread, so the spinner is stopped on the main thread. */
    private void stopRefreshing() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        });
    }
}
