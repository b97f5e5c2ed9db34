/*
 * Shows one notice passed in the launching intent (its text, sender, send time, receivers and
 * attached pictures) and lets the user act on it in one of two modes. In review mode (isFromCheck)
 * the bottom buttons approve or reject the notice through a reason dialog and verifyNotice.
 * Otherwise they reply to it as attend or absent through replyNotice. Opening the screen marks the
 * notice read, and each successful presenter callback updates the in-memory notice and posts it,
 * with its list position, to the handler of the screen that opened it. The approving and replyType
 * fields carry the user's choice from the click to the matching result callback.
 */
package com.veldavio.campus.android.module.me.view.inform;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldavio.campus.android.R;
import com.veldavio.campus.android.base.activity.BaseActivity;
import com.veldavio.campus.android.base.adapter.CommonRecyclerAdapter;
import com.veldavio.campus.android.base.adapter.CommonViewHolder;
import com.veldavio.campus.android.base.adapter.RecyclerAdapter;
import com.veldavio.campus.android.base.decoration.DividerItemDecoration;
import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.PreviewPictureActivity;
import com.veldavio.campus.android.module.index.view.IndexFragment;
import com.veldavio.campus.android.module.me.model.entity.Inform;
import com.veldavio.campus.android.module.me.presenter.SettingsPresenter;
import com.veldavio.campus.android.module.me.view.contract.ResultActionsView;
import com.veldavio.campus.android.util.DateUtil;
import com.veldavio.campus.android.util.DensityUtil;
import com.veldavio.campus.android.util.StringUtils;
import com.veldavio.campus.android.util.ToastUtils;
import com.veldavio.campus.android.widget.CircleImageView;
import com.veldavio.campus.android.widget.ImageCacheView;
import com.veldavio.campus.android.widget.TitleBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InformDetailActivity extends BaseActivity implements ResultActionsView {
    private View lineView;
    private TextView senderText;
    private TitleBar titleBar;
    private TextView placeholderText;
    private TextView sendTimeText;
    private TextView receiversText;
    private TextView contentText;
    private RecyclerView pictureList;
    private LinearLayout checkLayout;
    private TextView cancelText;
    private TextView saveText;
    private Dialog replyDialog;
    private EditText reasonEdit;
    private TextView dialogTitleText;
    private CircleImageView avatarView;

    private Inform inform;
    /**
     * True when opened from the review list; it switches the button labels, the read-mark type and
     * which fragment handler receives updates.
     */
    private boolean fromCheck;
    /**
     * True when opened from the index screen; results then only send an empty message 1 to
     * IndexFragment.uiHandler instead of a per-row update.
     */
    private boolean fromIndex;
    /**
     * Set by the button that opens the review dialog and read twice afterwards: when the dialog is
     * confirmed, to pick PASS or REJECT, and in showVerifyResult, to record the same status on the
     * notice.
     */
    private boolean approving = false;

    /**
     * Row index from the launching intent, defaulting to 0; it is sent back as Message.what
     * alongside the updated notice.
     */
    private int position;
    /**
     * Recorded before the reply request is sent, so showReplyResult can store the same value on
     * the notice when it succeeds.
     */
    private String replyType;

    @Override
    protected BasePresenter createPresenter() {
        // The presenter built here is cast back to SettingsPresenter wherever requests are sent,
        // so this must keep returning that type.
        return createSettingsPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_detail);

        // Uses inform and pictureList, which are assigned in afterContentSet and initView, so it
        // must only run once both have been set.
        showPictures();
    }

    protected SettingsPresenter createSettingsPresenter() {
        return new SettingsPresenter(this);
    }

    @Override
    protected void afterContentSet() {
        // inform must be supplied by the caller, since it is dereferenced right away below and
        // throughout initView.
        inform = (Inform) getIntent().getSerializableExtra("inform");
        fromCheck = getIntent().getBooleanExtra("isFromCheck", false);
        fromIndex=getIntent().getBooleanExtra("isFromIndexFragment",false);
        position = getIntent().getIntExtra("position", 0);

        // The read mark is sent as CHECK for the review list and RECEIVE otherwise; showReadResult
        // handles the answer.
        if (fromCheck) {
            ((SettingsPresenter) presenter).markNoticeRead("CHECK", inform.getNoticeId());
        } else {
            ((SettingsPresenter) presenter).markNoticeRead("RECEIVE", inform.getNoticeId());
        }
    }

    @Override
    protected void initView() {
        setStatusBarColor(R.color.global_bg);
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitle("通知详情");
        titleBar.setBackClickListener(this, null);
        cancelText = (TextView) findViewById(R.id.tvCancle);
        saveText = (TextView) findViewById(R.id.tvSave);
        // In review mode both buttons get width 0 and weight 1 so they split the row equally, and
        // are relabelled for reject and approve; one params object is shared by both views.
        if (fromCheck) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            saveText.setLayoutParams(params);
            cancelText.setLayoutParams(params);
            cancelText.setText("驳回");
            saveText.setText("批准");

        }

        pictureList = (RecyclerView) findViewById(R.id.rvPic);
        // Three columns, matching the one-third-width cells that showPictures sizes.
        pictureList.setLayoutManager(new GridLayoutManager(this, 3));
        pictureList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL,
                getResources().getColor(R.color.white), DensityUtil.dip2px(this, 5f)));

        contentText = (TextView) findViewById(R.id.tvInform);
        senderText = (TextView) findViewById(R.id.tvSender);
        receiversText = (TextView) findViewById(R.id.tvReceive);
        receiversText.setMovementMethod(ScrollingMovementMethod.getInstance());
        sendTimeText = (TextView) findViewById(R.id.tvSendTime);
        avatarView = (CircleImageView) findViewById(R.id.cvAvatar);
        contentText.setText(inform.getNotice());
        if (inform.getSendBy() != null) {
            senderText.setText("发件人：" + inform.getSendBy().getNickname());
            avatarView.setImageUrl(inform.getSendBy().getAvatar());
        }
        // The send time is shown as elapsed time relative to the current moment rather than as an
        // absolute date.
        sendTimeText.setText(DateUtil.getInstance().formatTimeAgo(DateUtil.parseDate(inform.getSendTime()), new Date()));

        receiversText.setText("收件人：" + inform.getReceivers());
        checkLayout = (LinearLayout) findViewById(R.id.llCheck);
        lineView = findViewById(R.id.viewLine);
        // The action bar stays visible only in review mode or when the notice asks for a reply;
        // otherwise the buttons and their divider line are removed from layout.
        if (fromCheck || inform.isAskReply()) {

        } else {
            checkLayout.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        }

        // Both buttons route to onClick, which picks review or reply behaviour from fromCheck.
        cancelText.setOnClickListener(this);
        saveText.setOnClickListener(this);
        initReviewDialog();
    }

    /**
     * 初始化审核意见对话框
     */
    private void initReviewDialog() {
        // The reason dialog is built once and reused for both approve and reject; onClick sets its
        // title and default reason before each show.
        replyDialog = new Dialog(this, R.style.customDialog);
        replyDialog.setContentView(R.layout.dialog_gossip_verify);
        // Touching outside does not close it, so it closes through its own save or cancel layout,
        // both handled in onClick.
        replyDialog.setCanceledOnTouchOutside(false);
        replyDialog.getWindow().setGravity(Gravity.CENTER);

        LinearLayout saveLayout = (LinearLayout) replyDialog.findViewById(R.id.llSave);
        LinearLayout cancelLayout = (LinearLayout) replyDialog.findViewById(R.id.llCancle);
        dialogTitleText = (TextView) replyDialog.findViewById(R.id.tvTitle);
        reasonEdit = (EditText) replyDialog.findViewById(R.id.etReason);
        cancelLayout.setOnClickListener(this);

        saveLayout.setOnClickListener(this);
    }

    /**
     * Sends replyNotice with the given action only on the positive button; the negative button
     * just closes the dialog and sends nothing.
     */
    private void showConfirmDialog(final String action, String title) {
        new AlertDialog.Builder(this)
                .setTitle("提醒")
                .setMessage(title)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ((SettingsPresenter) presenter).replyNotice(action, inform.getNoticeId());
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * 显示通知附带的图片
     */
    private void showPictures() {
        // A null or empty pictures string leaves pictureArray null and hides the list; otherwise
        // it is split on semicolons, so "a.jpg;b.jpg" gives two URLs, and a string of only
        // semicolons gives an empty array, leaving the list visible with no items.
        String[] pictureArray = null;
        final List<String> pictureUrls = new ArrayList<>();
        if (!StringUtils.isEmpty(inform.getPictures())) {
            pictureArray = inform.getPictures().split(";");
        }

        if (pictureArray != null) {
            pictureList.setVisibility(View.VISIBLE);
            for (int i = 0; i < pictureArray.length; i++) {
                pictureUrls.add(pictureArray[i]);
            }

            CommonRecyclerAdapter<String> pictureAdapter = new CommonRecyclerAdapter<String>(this, R.layout.rv_picture, pictureUrls) {
                @Override
                protected void convert(CommonViewHolder holder, String item, int position) {
                    ImageCacheView pictureView = (ImageCacheView) holder.findView(R.id.ivPicCommon);
                    LinearLayout.LayoutParams pictureParams = (LinearLayout.LayoutParams) pictureView.getLayoutParams();
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    // Each cell is a square one third of the screen width minus 44 dp; on a 1080
                    // px wide screen where 44 dp converts to 132 px, the side is (1080 - 132) / 3
                    // = 316 px.
                    pictureParams.width = (displayMetrics.widthPixels - DensityUtil.dip2px(InformDetailActivity.this, 44)) / 3;
                    pictureParams.height = (displayMetrics.widthPixels - DensityUtil.dip2px(InformDetailActivity.this, 44)) / 3;
                    pictureView.setImageUrl(item);
                }
            };

            pictureAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View itemView, RecyclerView.ViewHolder viewHolder, Object item, int position) {
                    Intent pictureIntent = new Intent(InformDetailActivity.this, PreviewPictureActivity.class);
                    // The whole URL list and the tapped index are both passed to the preview
                    // screen.
                    pictureIntent.putExtra("imagePaths", (Serializable) pictureUrls);
                    pictureIntent.putExtra("position", position);
                    startActivity(pictureIntent);
                }

                @Override
                public boolean onItemLongClick(View itemView, RecyclerView.ViewHolder viewHolder, Object item, int position) {
                    return false;
                }
            });

            pictureList.setAdapter(pictureAdapter);
        } else {
            pictureList.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCancle:
                if (fromCheck) {
                    // Review actions are allowed only while the check status is WAIT; any other
                    // status just shows a toast.
                    if (inform.getCheckStatus().equals("WAIT")) {
                        // The choice is recorded before the dialog opens, and the reason field is
                        // prefilled with an editable default.
                        approving = false;
                        dialogTitleText.setText("驳回");
                        reasonEdit.setText("您的通知内容描述不准确");
                        replyDialog.show();
                    } else {
                        ToastUtils.showShort(this, "已经审核过这条通知");
                    }
                } else {
                    // An absence reply must be confirmed first, whereas the attend reply on the
                    // save button is sent straight away.
                    replyType = "ABSENT";
                    showConfirmDialog("ABSENT", "您确定要请假吗？");
                }
                break;
            case R.id.tvSave:
                if (fromCheck) {
                    if (inform.getCheckStatus().equals("WAIT")) {
                        approving = true;
                        dialogTitleText.setText("批准");
                        reasonEdit.setText("您的通知内容允许发送");
                        replyDialog.show();
                    } else {
                        ToastUtils.showShort(this, "已经审核过这条通知");
                    }
                } else {
                    replyType = "ATTEND";
                    ((SettingsPresenter) presenter).replyNotice("ATTEND", inform.getNoticeId());
                }
                break;
            case R.id.llCancle:
                replyDialog.dismiss();
                break;
            case R.id.llSave:
                // The dialog closes before the request; approving, set when it was opened, picks
                // PASS or REJECT, and the edited text is sent as the reason.
                replyDialog.dismiss();
                if (approving)
                    ((SettingsPresenter) presenter).verifyNotice("PASS", reasonEdit.getText().toString(),
                            inform.getNoticeId());
                else
                    ((SettingsPresenter) presenter).verifyNotice("REJECT", reasonEdit.getText().toString(),
                            inform.getNoticeId());
                break;
        }
    }

    @Override
    public void showVerifyResult(CommonResult result) {
        if (result != null) {
            if (result.isResultStatus()) {
                showToastShort("审核成功");

                // The local status changes only after the server reports success, using the same
                // approving flag that chose the request.
                if (approving)
                    inform.setCheckStatus("PASS");
                else
                    inform.setCheckStatus("REJECT");

                // Only the review list is notified here; the message carries the row position and
                // the updated notice.
                if (fromCheck && InformCheckFragment.handler != null) {
                    Message message = InformCheckFragment.handler.obtainMessage();
                    message.what = position;
                    message.obj = inform;
                    InformCheckFragment.handler.sendMessage(message);
                }

            } else showToastShort(result.getErrorMessage());
        }
    }

    @Override
    public void showReplyResult(CommonResult result) {
        if (result != null) {
            if (result.isResultStatus()) {
                showToastShort("回执处理成功");
                inform.setReply(replyType);

                // From the index screen only an empty message 1 is sent; otherwise, outside review
                // mode and when the received-list handler exists, the updated notice goes back
                // with its row position.
                if (fromIndex){
                    IndexFragment.uiHandler.sendEmptyMessage(1);
                }else if (!fromCheck && ReceivedInformFragment.messageHandler != null) {
                    Message message = ReceivedInformFragment.messageHandler.obtainMessage();
                    message.what = position;
                    message.obj = inform;
                    ReceivedInformFragment.messageHandler.sendMessage(message);
                }
            } else
                showToastShort(result.getErrorMessage());
        }
    }

    @Override
    public void showReadResult(CommonResult result) {
        // A null or failed result leaves the notice marked unread and sends nothing.
        if (result != null && result.isResultStatus()) {
            inform.setReadStatus(true);
            if (fromIndex){
                IndexFragment.uiHandler.sendEmptyMessage(1);
            }else {
                Handler handler;
                // The target list depends on the mode: the received list normally, the review list
                // when fromCheck; if that fragment has no handler the update is dropped.
                if (!fromCheck) {
                    handler = ReceivedInformFragment.messageHandler;
                } else handler = InformCheckFragment.handler;
                if (handler == null) {
                    return;
                }
                Message message = handler.obtainMessage();
                message.what = position;
                message.obj = inform;
                handler.sendMessage(message);
            }
        }
    }


}
