/*
 * Shows one gossip report received as an Intent extra and, for newsgroup users, lets them adopt or
 * reject it through one shared dialog. initView reads the extras, fills the header, the status and
 * a three-column picture grid, and builds the dialog. onClick routes the edit, phone, adopt,
 * reject and dialog buttons. A confirmed dialog sends the feedback id, the isAdopt choice and the
 * dialog text to GossipStatePresenter, whose reply arrives in showResult. On success the local
 * Gossip is updated, its status is redrawn, and it is posted to MyGossipActivity's static handler
 * with the list position it was opened from.
 */
package com.veldavio.campus.android.module.discovery.view.gossip;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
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
import com.veldavio.campus.android.module.discovery.model.entity.Gossip;
import com.veldavio.campus.android.module.discovery.presenter.GossipStatePresenter;
import com.veldavio.campus.android.module.discovery.view.contract.GossipDetailView;
import com.veldavio.campus.android.module.user.model.entity.UserProfile;
import com.veldavio.campus.android.util.DateUtil;
import com.veldavio.campus.android.util.DensityUtil;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;
import com.veldavio.campus.android.util.ToastUtils;
import com.veldavio.campus.android.widget.CircleImageView;
import com.veldavio.campus.android.widget.ImageCacheView;
import com.veldavio.campus.android.widget.TitleBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GossipDetailActivity extends BaseActivity implements GossipDetailView {

    private TitleBar titleBar;
    private TextView tvSave;
    private TextView tvCancel;
    private TextView tvName;
    private TextView tvTime;
    private TextView tvPhone;
    private TextView tvState;
    private TextView tvGossipTitle;
    private LinearLayout llAdopt;
    private View lineView;
    private RecyclerView rvOrgIcon;
    private TextView tvMiddle, tvReason, tvBottom, tvEdit;
    /**
     * adoptDialog, tvDialogTitle and etReason are created only in initAdoptDialog. The
     * adopt, reject and dialog click cases assume it has already run.
     */
    private Dialog adoptDialog;
    //变量
    private boolean isAdopt;
    private TextView tvDialogTitle;
    private EditText etReason;
    /**
     * The Gossip read from the "gossip" extra. Its adopt status decides both what showAdoptStatus
     * draws and whether the dialog's confirm button may submit.
     */
    private Gossip gossip;
    private UserProfile userProfile;
    /**
     * The item's index in MyGossipActivity's list, from the "position" extra (0 when absent).
     * showResult sends it back as Message.what so the list replaces the right row.
     */
    private int position;

    @Override
    protected BasePresenter createPresenter() {
        // BaseActivity gets the presenter here; the llSave case later casts this.presenter back to
        // GossipStatePresenter, so the two must stay of the same type.
        return createGossipStatePresenter();
    }

    //绑定presenter
    protected GossipStatePresenter createGossipStatePresenter() {
        return new GossipStatePresenter(this);
    }


    @Override
    protected void initView() {
        // userProfile is only assigned in afterContentSet. When it is null, the method returns
        // before reading extras or finding views, so gossip, tvSave and the dialog stay unset.
        // initData checks the same field and skips its listeners.
        if (userProfile == null) {
            showToastShort("缺少个人资料，请重新登录");
            return;
        }
        //获取传递的参数
        gossip = (Gossip) getIntent().getSerializableExtra("gossip");
        position = getIntent().getIntExtra("position", 0);

        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setBackClickListener(this, null);

        tvSave = (TextView) findViewById(R.id.tvSave);
        tvCancel = (TextView) findViewById(R.id.tvCancle);

        CircleImageView avatar = (CircleImageView) findViewById(R.id.ivAvatar);
        tvName = (TextView) findViewById(R.id.tvName);
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvPhone = (TextView) findViewById(R.id.tvPhone);
        tvPhone.setOnClickListener(this);
        tvState = (TextView) findViewById(R.id.tvState);
        tvGossipTitle = (TextView) findViewById(R.id.tvGossipTitle);
        llAdopt = (LinearLayout) findViewById(R.id.llAdopt);    //采纳驳回状态
        lineView = findViewById(R.id.lineView);
        tvMiddle = (TextView) findViewById(R.id.tvMiddle);
        tvReason = (TextView) findViewById(R.id.tvReason);
        tvBottom = (TextView) findViewById(R.id.tvBottom);
        tvEdit = (TextView) findViewById(R.id.tvEdit);
        tvEdit.setOnClickListener(this);
        rvOrgIcon = (RecyclerView) findViewById(R.id.rvOrgIcon);
        rvOrgIcon.setLayoutManager(new GridLayoutManager(GossipDetailActivity.this, 3));
        // Adds a 10dp white horizontal divider between picture cells. This matches the 45dp
        // subtracted when each cell's size is computed below.
        rvOrgIcon.addItemDecoration(new DividerItemDecoration(GossipDetailActivity.this, DividerItemDecoration.HORIZONTAL, getResources().getColor(R.color.white), DensityUtil.dip2px(GossipDetailActivity.this, 10)));
        initAdoptDialog();//初始化dialog


        avatar.setImageUrl(gossip.getAvatar());
        tvName.setText(gossip.getNickname());
        tvGossipTitle.setText(gossip.getContent());
        // Shows the creation time relative to now, for example as a "time ago" text, after parsing
        // the stored string with DateUtil.
        tvTime.setText(DateUtil.getInstance().formatTimeAgo(DateUtil.parseDate(gossip.getCreateTime()), new Date()));

        // Newsgroup users review reports: they get the review title, the adopt/reject bar, its
        // divider and the phone number. Other users see only the detail view.
        if (userProfile.isNewsgroup()) {
            titleBar.setTitle("爆料审核");
            llAdopt.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
            tvPhone.setVisibility(View.VISIBLE);
        } else {
            titleBar.setTitle("爆料详情");
            llAdopt.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
            tvPhone.setVisibility(View.GONE);
        }

        //加载事物爆料采纳状态
        showAdoptStatus();
        tvPhone.setText(gossip.getPhoneNumber());
        //显示图片資訊
        String picId[];
        // The picture field holds image URLs joined by ';'. An empty value hides the grid. For
        // example, "a.jpg;b.jpg" gives two cells and a one-row grid.
        if (StringUtils.isEmpty(gossip.getPicture())) {
            picId = null;
        } else {
            picId = gossip.getPicture().split(";");
        }
        final List<String> pictures = new ArrayList<>();
        if (picId != null) {
            rvOrgIcon.setVisibility(View.VISIBLE);
            for (int i = 0; i < picId.length; i++) {
                pictures.add(picId[i]);
            }
            //设置图片
            CommonRecyclerAdapter<String> adapter = new CommonRecyclerAdapter<String>
                    (GossipDetailActivity.this, R.layout.rv_picture, pictures) {
                @Override
                protected void convert(CommonViewHolder holder, String item, int position) {
                    ImageCacheView imageView = (ImageCacheView) holder.findView(R.id.ivPicCommon);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    // Cell width and height are one third of the screen width minus 45dp, so three
                    // square cells fit in a row. If 45dp converts to 135px on a 1080px-wide
                    // screen, each cell is (1080 - 135) / 3 = 315px.
                    params.width = (dm.widthPixels - DensityUtil.dip2px(GossipDetailActivity.this, 45)) / 3;
                    params.height = (dm.widthPixels - DensityUtil.dip2px(GossipDetailActivity.this, 45)) / 3;
                    imageView.setImageUrl(item);
                }
            };
            adapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, Object o, int position) {
                    Intent intent = new Intent(GossipDetailActivity.this, PreviewPictureActivity.class);
                    // The preview screen gets the whole URL list plus the tapped index, so it can
                    // open on that picture and page through the others.
                    intent.putExtra("imagePaths", (Serializable) pictures);
                    intent.putExtra("position", position);
                    startActivity(intent);
                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Object o, int position) {
                    return false;
                }
            });
            rvOrgIcon.setAdapter(adapter);
        } else {
            rvOrgIcon.setVisibility(View.GONE);
        }
    }

    /**
     * 加载事物爆料采纳状态
     */
    private void showAdoptStatus() {
        // Status strings are compared constant-first, so a null status matches none of the cases
        // and leaves tvState as laid out. showResult calls this method again after changing the
        // status locally.
        if ("WAIT".equals(gossip.getAdoptStatus())) {
            //审核中
            tvState.setText("审核中");
            tvState.setTextColor(getResources().getColor(R.color.light_black));

        } else if ("REJECT".equals(gossip.getAdoptStatus())) {
            //被驳回
            tvState.setText("被驳回");
            tvState.setTextColor(getResources().getColor(R.color.red));
            tvReason.setVisibility(View.VISIBLE);
            tvMiddle.setVisibility(View.VISIBLE);
            tvReason.setText("驳回原因: " + gossip.getAdoptReason());
            // A rejected report shows its reason to everyone. Only the non-newsgroup user also
            // gets the edit link, to revise and resubmit.
            if (!userProfile.isNewsgroup()) {
                tvBottom.setVisibility(View.VISIBLE);
                tvEdit.setVisibility(View.VISIBLE);
            }
        } else if ("ADOPT".equals(gossip.getAdoptStatus())) {
            //已采纳
            tvState.setText("已采纳");
            tvState.setTextColor(getResources().getColor(R.color.main_color));
        }
    }

    @Override
    protected void initData() {
        if (userProfile == null) {
            return;
        }
        // The adopt and reject buttons are wired here rather than in initView. Both clicks use the
        // dialog that initAdoptDialog creates.
        tvSave.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gossip_detail);
    }

    @Override
    protected void afterContentSet() {
        // Loads the saved profile once. initView and showAdoptStatus read isNewsgroup() from it to
        // choose between the review and detail layouts.
        userProfile = PreferenceUtil.getInstance().getObject("userProfile", UserProfile.class);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvEdit:
                //跳转到编辑界面
                Intent editIntent = new Intent(this, CreateGossipActivity.class);
                // Opens the editor with the current gossip and isCreate=false, then finishes this
                // screen, so returning from the editor does not land on the stale detail view.
                editIntent.putExtra("gossip", gossip);
                editIntent.putExtra("isCreate", false);
                startActivity(editIntent);
                finish();
                break;
            case R.id.tvPhone:
                if (StringUtils.isEmpty(gossip.getPhoneNumber())) {
                    ToastUtils.showShort(this, "没有对应的电话号码");
                    return;
                } else {
                    // matches() must cover the whole string, so only an all-digit number dials.
                    // For example, "13812345678" passes, while "138-1234" or "+8613812345678"
                    // shows the wrong-number toast.
                    Pattern p = Pattern.compile("\\d+?");
                    Matcher m = p.matcher(gossip.getPhoneNumber());
                    if (m.matches()) {

                        try {
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + gossip.getPhoneNumber()));
                            // ACTION_DIAL only opens the dialer with the number filled in. If no
                            // app can handle the request, startActivity throws, and the catch
                            // shows the no-dialing toast.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (Exception e) {
                            ToastUtils.showShort(this, "手机不支持拨号功能");
                        }
                    } else {
                        //是否为正确的手机号
                        ToastUtils.showShort(this, "号码不正确");
                    }
                }
                break;
            case R.id.tvCancle:
                // isAdopt records which button opened the shared dialog. llSave and
                // showResult both read it.
                isAdopt = false;
                tvDialogTitle.setText("驳回");
                etReason.setText("");
                etReason.setHint("请写明驳回原因，例：情况不属实");
                adoptDialog.show();
                break;
            case R.id.tvSave:
                isAdopt = true;
                tvDialogTitle.setText("采纳");
                etReason.setText("");
                // Unlike the reject case, the adopt case pre-fills etReason with a thank-you
                // message instead of a hint. Whatever text is left in the field is sent as the
                // reason.
                etReason.setText("非常感谢您的热心爆料，您的精彩爆料已被采纳，一个工作日内会有工作人员联系您获取奖励，希望您继续提供这么精彩的爆料内容。");
                adoptDialog.show();
                break;
            case R.id.llCancle:
                adoptDialog.dismiss();
                break;
            case R.id.llSave:
                // The dialog closes before the status check. A report that is no longer WAIT only
                // gets a toast and is not sent again.
                adoptDialog.dismiss();
                //判断是否为已经被处理状态
                if (!"WAIT".equals(gossip.getAdoptStatus())) {
                    showToastShort("已经处理过该条爆料");
                    return;
                }
                //进行采纳操作
                GossipStatePresenter presenter = (GossipStatePresenter) this.presenter;
                // The presenter answers through showResult. isAdopt and etReason keep their values
                // until then, and showResult reads both to update the local copy.
                presenter.updateGossipState(gossip.getFeedbackId(), isAdopt, etReason.getText().toString());
                break;
        }
    }

    /**
     * 初始化采纳对话框
     */
    private void initAdoptDialog() {
        //创建布局
        adoptDialog = new Dialog(this, R.style.customDialog);
        adoptDialog.setContentView(R.layout.dialog_gossip_verify);
        // Outside taps do not close the dialog. It is dismissed only through the llCancle or
        // llSave buttons that onClick handles.
        adoptDialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = adoptDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        //设置控件
        LinearLayout llSubmit = (LinearLayout) adoptDialog.findViewById(R.id.llSave);
        LinearLayout llCancel = (LinearLayout) adoptDialog.findViewById(R.id.llCancle);
        tvDialogTitle = (TextView) adoptDialog.findViewById(R.id.tvTitle);
        etReason = (EditText) adoptDialog.findViewById(R.id.etReason);
        // Both dialog buttons report to this activity's onClick, told apart by their ids llCancle
        // and llSave.
        llCancel.setOnClickListener(this);
        llSubmit.setOnClickListener(this);
    }

    @Override
    public void showResult(CommonResult ret) {
        // A null result is ignored silently. A failed result only shows the server's error message
        // and leaves the local gossip unchanged.
        if (ret != null) {
            boolean result = ret.isResultStatus();
            if (result) {
                //提交成功,更新图标文字
                showToastShort("成功处理该条爆料");
                // isAdopt still holds the choice made when the dialog opened, which decides
                // between ADOPT and REJECT. The dialog text becomes the stored reason in both
                // cases.
                if (isAdopt) {
                    //已采纳
                    gossip.setAdoptStatus("ADOPT");
                    // Mirrors the server change locally, so showAdoptStatus and the list show the new
                    // status without reloading.
                    gossip.setAdoptReason(etReason.getText().toString());
                } else {
                    //驳回
                    gossip.setAdoptStatus("REJECT");
                    gossip.setAdoptReason(etReason.getText().toString());
                }
                // Redraws the status label. On REJECT it also shows the reason line and, for a
                // non-newsgroup user, the edit link.
                showAdoptStatus();
                //发通知回去MyGossipActivity
                if (MyGossipActivity.handler != null) {
                    // The handler is static and set to null in MyGossipActivity.onDestroy, so the
                    // update is only posted while the list screen exists. what carries the row
                    // index and obj the updated gossip.
                    Message message = MyGossipActivity.handler.obtainMessage();
                    message.obj = gossip;
                    message.what = position;
                    MyGossipActivity.handler.sendMessage(message);
                }
            } else {
                showToastShort(ret.getErrorMessage());
            }
        }
    }
}
