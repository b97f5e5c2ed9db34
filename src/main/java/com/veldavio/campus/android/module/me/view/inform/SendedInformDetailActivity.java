/*
 * Shows a sent notice passed in as the "inform" extra, with its text, sender, time, receiver
 * string and a three-column picture grid. It also shows a per-receiver reply list that
 * UserPresenter.loadUsers fills through showUsers. setupAdapters, called right after
 * setContentView, reads both inform and picList, which are assigned only in afterContentSet and
 * initView. Those must therefore have run inside setContentView, with afterContentSet before
 * initView, because initView also reads inform.
 */
package com.veldavio.campus.android.module.me.view.inform;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldavio.campus.android.R;
import com.veldavio.campus.android.base.activity.BaseActivity;
import com.veldavio.campus.android.base.adapter.CommonRecyclerAdapter;
import com.veldavio.campus.android.base.adapter.CommonViewHolder;
import com.veldavio.campus.android.base.adapter.RecyclerAdapter;
import com.veldavio.campus.android.base.decoration.DividerItemDecoration;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.base.entity.User;
import com.veldavio.campus.android.module.PreviewPictureActivity;
import com.veldavio.campus.android.module.me.model.entity.Inform;
import com.veldavio.campus.android.module.me.presenter.UserPresenter;
import com.veldavio.campus.android.module.me.view.contract.UserListView;
import com.veldavio.campus.android.util.CollectionUtils;
import com.veldavio.campus.android.util.DateUtil;
import com.veldavio.campus.android.util.DensityUtil;
import com.veldavio.campus.android.util.StringUtils;
import com.veldavio.campus.android.widget.CircleImageView;
import com.veldavio.campus.android.widget.ImageCacheView;
import com.veldavio.campus.android.widget.TitleBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 通知详情
 */
public class SendedInformDetailActivity extends BaseActivity implements UserListView {
    private RecyclerView receiverList, picList;
    private TextView senderText, receiverText, informText, sendTimeText, extraText;
    private CircleImageView avatarView;
    private CommonRecyclerAdapter<User> receiverAdapter;
    private LinearLayout detailLayout;
    private TitleBar titleBar;

    /**
     * The notice being shown; it must be present in the intent, since every later step
     * dereferences it.
     */
    private Inform inform;

    @Override
    protected BasePresenter createPresenter() {
        return createUserPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sended_inform_detail);
        setupAdapters();
    }

    protected UserPresenter createUserPresenter() {
        return new UserPresenter(this);
    }

    @Override
    protected void afterContentSet() {
        inform = (Inform) getIntent().getSerializableExtra("inform");
        ((UserPresenter) presenter).loadUsers(inform.getNoticeId());
    }

    @Override
    protected void initView() {
        setStatusBarColor(R.color.global_bg);
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitle("通知详情");
        titleBar.setBackClickListener(this, null);

        receiverList = (RecyclerView) findViewById(R.id.rvReceiver);
        receiverList.setLayoutManager(new LinearLayoutManager(this));

        detailLayout = (LinearLayout) findViewById(R.id.llInformDetail);
        // The reply list area is hidden when the notice did not ask for replies.
        if (!inform.isAskReply()) {
            detailLayout.setVisibility(View.GONE);
        }

        picList = (RecyclerView) findViewById(R.id.rvPic);
        picList.setLayoutManager(new GridLayoutManager(this, 3));
        // The grid uses white horizontal dividers 5 dp wide between pictures.
        picList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL, getResources().getColor(R.color.white), DensityUtil.dip2px(this, 5)));

        informText = (TextView) findViewById(R.id.tvInform);
        senderText = (TextView) findViewById(R.id.tvSender);
        receiverText = (TextView) findViewById(R.id.tvReceive);
        // The receiver line scrolls instead of being cut off when it is long.
        receiverText.setMovementMethod(ScrollingMovementMethod.getInstance());
        sendTimeText = (TextView) findViewById(R.id.tvSendTime);
        avatarView = (CircleImageView) findViewById(R.id.cvAvatar);
        informText.setText(inform.getNotice());
        // Sender text and avatar stay unset when the notice has no sender.
        if (inform.getSendBy() != null) {
            senderText.setText("发件人：" + inform.getSendBy().getNickname());
            avatarView.setImageUrl(inform.getSendBy().getAvatar());
        }
        sendTimeText.setText(DateUtil.getInstance().formatTimeAgo(DateUtil.parseDate(inform.getSendTime()), new Date()));
        receiverText.setText("收件人：" + inform.getReceivers());
    }

    private void setupAdapters() {
        String[] images = null;
        final List<String> imagePaths = new ArrayList<String>();
        // Pictures are one ';'-separated string. For example, "a.jpg;b.jpg" gives two paths, and
        // "a.jpg;b.jpg;" also gives two, since String.split drops trailing empty strings. An empty
        // string leaves images null, and the grid is hidden.
        if (!StringUtils.isEmpty(inform.getPictures())) {
            images = inform.getPictures().split(";");
        }
        if (images != null) {
            picList.setVisibility(View.VISIBLE);
            for (int i = 0; i < images.length; i++) {
                imagePaths.add(images[i]);
            }
            CommonRecyclerAdapter<String> picAdapter = new CommonRecyclerAdapter<String>(
                    this, R.layout.rv_picture, imagePaths) {
                @Override
                protected void convert(CommonViewHolder holder, String imagePath, int position) {
                    ImageCacheView picView = (ImageCacheView) holder
                            .findView(R.id.ivPicCommon);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) picView
                            .getLayoutParams();
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    // Each cell is a square one third of the screen width minus dip2px(44). For
                    // example, a 1080 px screen where dip2px returns 132 gives (1080 - 132) / 3 =
                    // 316 px. The display is measured on every bind.
                    params.width = (dm.widthPixels - DensityUtil.dip2px(SendedInformDetailActivity.this, 44)) / 3;
                    params.height = (dm.widthPixels - DensityUtil.dip2px(SendedInformDetailActivity.this, 44)) / 3;
                    picView.setImageUrl(imagePath);
                }
            };
            picAdapter
                    .setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, RecyclerView.ViewHolder holder, Object item, int position) {
                            Intent intent = new Intent(SendedInformDetailActivity.this, PreviewPictureActivity.class);
                            // The preview gets the full path list plus the tapped index, so it can
                            // open at that picture.
                            intent.putExtra("imagePaths", (Serializable) imagePaths);
                            intent.putExtra("position", position);
                            startActivity(intent);
                        }

                        @Override
                        public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Object item, int position) {
                            return false;
                        }
                    });
            picList.setAdapter(picAdapter);

        } else {
            picList.setVisibility(View.GONE);
        }

        receiverAdapter = new CommonRecyclerAdapter<User>(this, R.layout.rv_item_inform_receiver,
                new ArrayList<User>()) {
            @Override
            protected void convert(CommonViewHolder holder, User item, int position) {
                LinearLayout llTop = (LinearLayout) holder.findView(R.id.llTop);
                holder.setText(R.id.tvName, item.getNickname());
                ImageView ivState = (ImageView) holder.findView(R.id.ivState);
                TextView tvState = (TextView) holder.findView(R.id.tvState);
                // An empty reply, or any value other than ATTEND or ABSENT, shows as not acted on
                // in grey. ATTEND shows as agreed in green, and ABSENT shows as on leave in red.
                if (StringUtils.isEmpty(item.getReply())) {
                    ivState.setImageResource(R.drawable.icon_tips_organization);
                    tvState.setText("未操作");
                    tvState.setTextColor(getResources().getColor(R.color.grey));
                } else if (item.getReply().equals("ATTEND")) {
                    ivState.setImageResource(R.drawable.icon_join);
                    tvState.setText("同意");
                    tvState.setTextColor(getResources().getColor(R.color.green));
                } else if (item.getReply().equals("ABSENT")) {
                    ivState.setImageResource(R.drawable.icon_cancle);
                    tvState.setText("请假");
                    tvState.setTextColor(getResources().getColor(R.color.red));
                } else {
                    ivState.setImageResource(R.drawable.icon_tips_organization);
                    tvState.setText("未操作");
                    tvState.setTextColor(getResources().getColor(R.color.grey));
                }

                // Rows alternate colour by adapter position: even rows use the split-line colour
                // and odd rows white.
                if (holder.getPosition() % 2 == 0) {
                    llTop.setBackgroundColor(getResources().getColor(R.color.line_split_color));
                } else {
                    llTop.setBackgroundColor(getResources().getColor(R.color.white));
                }
            }
        };
        receiverList.setAdapter(receiverAdapter);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void showUsers(List<User> receivers) {
        // A null or empty result leaves the receiver list as it was.
        if (CollectionUtils.isEmpty(receivers)) {
            return;
        }
        receiverAdapter.replaceData(receivers);
        receiverAdapter.notifyDataSetChanged();
    }
}
