/*
 * Shows the signed-in user's help posts in two collapsible lists, one for posts they asked and one
 * for posts they replied to. loadData asks MyHelpPresenter for both lists and opens a progress
 * dialog. The presenter answers through showMyHelp, which closes the dialog and swaps each list
 * into its adapter. Tapping a section header hides or shows its list and turns its arrow, and
 * tapping a row opens HelpDetailActivity with that post. The add controls open CreateHelpActivity
 * unless the stored profile is a guest, and a static Handler lets any message trigger the same
 * reload until onDestroy clears it.
 */
package com.veldavio.campus.android.module.discovery.view.help;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.veldavio.campus.android.R;
import com.veldavio.campus.android.base.activity.BaseFragment;
import com.veldavio.campus.android.base.adapter.BaseListAdapter;
import com.veldavio.campus.android.base.adapter.ViewHolder;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.discovery.model.entity.Help;
import com.veldavio.campus.android.module.discovery.model.entity.MyHelpModel;
import com.veldavio.campus.android.module.discovery.presenter.MyHelpPresenter;
import com.veldavio.campus.android.module.discovery.view.contract.MyHelpView;
import com.veldavio.campus.android.module.user.model.entity.UserProfile;
import com.veldavio.campus.android.util.CollectionUtils;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的帮帮首页
 */
public class MyHelpFragment extends BaseFragment implements MyHelpView {

    private LinearLayout askHelpLayout, replyHelpLayout;
    private TextView addText;
    private ListView askHelpList, replyHelpList;
    private LinearLayout emptyView;
    private ImageButton addButton;
    private ImageView askArrow, replyArrow;

    /**
     * Static, so every instance shares them; initAnimators rebuilds both for the arrow just
     * tapped, so they always target the most recently tapped arrow.
     */
    private static ObjectAnimator hideAnimator, showAnimator;

    /**
     * Read from preferences in onCreateView; onClick uses only its role, and a null profile is not
     * treated as a guest.
     */
    private UserProfile userProfile;
    private BaseListAdapter<Help> askAdapter;
    private BaseListAdapter<Help> replyAdapter;
    /**
     * Row clicks index these by position, so each must hold the same list its adapter shows;
     * showMyHelp keeps that true by passing each list to replaceData.
     */
    private List<Help> askHelps = new ArrayList<>();
    private List<Help> replyHelps = new ArrayList<>();

    /**
     * Both sections start expanded; onClick flips each flag together with its list's visibility
     * and its arrow.
     */
    private boolean askExpanded = true, replyExpanded = true;

    /**
     * Public and static, so code outside this instance can post any message to trigger a reload;
     * it is null before onCreateView and after onDestroy, so senders must check it first.
     */
    public static Handler refreshHandler;

    @Override
    protected BasePresenter createPresenter() {
        return createMyHelpPresenter();
    }

    /**
     * Kept apart from createPresenter so a subclass can supply its own MyHelpPresenter; loadData
     * and the handler both cast presenter to this type.
     */
    protected MyHelpPresenter createMyHelpPresenter(){
        return new MyHelpPresenter(this);
    }

    @Override
    public void loadData() {
        ((MyHelpPresenter) presenter).loadMyHelp();
        // The dialog opened here is closed in showMyHelp.
        showProgress("正在加载数据");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_help, null);
        // Read once per view creation, so a later role change is not seen until the view is
        // rebuilt.
        userProfile = PreferenceUtil.getInstance().getObject("userProfile", UserProfile.class);
        setForceLoad(true);
        initViews(view);
        setupAdapters();

        // Every message, whatever its what or arguments, triggers the same loadMyHelp call,
        // without the progress dialog that loadData shows.
        refreshHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                ((MyHelpPresenter) presenter).loadMyHelp();
            }
        };

        return view;
    }

    /**
     * Registers the fragment itself as click listener for both headers and both add controls;
     * onClick tells them apart by view id.
     */
    private void initViews(View view){
        askHelpList = (ListView) view.findViewById(R.id.lvMyHelp);
        replyHelpList = (ListView) view.findViewById(R.id.lvReplyHelp);
        addButton = (ImageButton) view.findViewById(R.id.fbAdd);
        addText = (TextView) view.findViewById(R.id.tvAdd);
        emptyView = (LinearLayout) view.findViewById(R.id.llEmptyView);
        askHelpLayout = (LinearLayout) view.findViewById(R.id.llMyHelp);
        replyHelpLayout = (LinearLayout) view.findViewById(R.id.llReplyHelp);
        askArrow = (ImageView) view.findViewById(R.id.ivMyHelpArrow);
        replyArrow = (ImageView) view.findViewById(R.id.ivReplyArrow);

        addText.setOnClickListener(this);
        addButton.setOnClickListener(this);
        askHelpLayout.setOnClickListener(this);
        replyHelpLayout.setOnClickListener(this);
    }

    private void setupAdapters(){
        // Starts on an empty list and showMyHelp supplies the rows; each row shows the avatar, the
        // comment count as text, the title and the description.
        askAdapter = new BaseListAdapter<Help>(getActivity(), new ArrayList<Help>(), R.layout.rv_help) {
            @Override
            public void convert(ViewHolder holder, Help help) {
                CircleImageView avatarView = (CircleImageView) holder.getView(R.id.cvAvatar);
                avatarView.setImageUrl(help.getAvatar());
                holder.setText(R.id.tvCommentNum, "" + help.getCommentCount());
                holder.setText(R.id.tvQuestion, help.getTitle());
                holder.setText(R.id.tvAnswer, help.getDescription());
            }
        };
        askHelpList.setAdapter(askAdapter);
        askHelpList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), HelpDetailActivity.class);
                // position indexes askHelps, which matches the adapter only while both hold the
                // same list.
                intent.putExtra("help", askHelps.get(position));
                startActivity(intent);
            }
        });
        // Same row layout and binding as the asked list.
        replyAdapter = new BaseListAdapter<Help>(getActivity(), new ArrayList<Help>(), R.layout.rv_help) {
            @Override
            public void convert(ViewHolder holder, Help help) {
                CircleImageView avatarView = (CircleImageView) holder.getView(R.id.cvAvatar);
                avatarView.setImageUrl(help.getAvatar());
                holder.setText(R.id.tvCommentNum, "" + help.getCommentCount());
                holder.setText(R.id.tvQuestion, help.getTitle());
                holder.setText(R.id.tvAnswer, help.getDescription());
            }
        };
        replyHelpList.setAdapter(replyAdapter);
        replyHelpList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), HelpDetailActivity.class);
                intent.putExtra("help", replyHelps.get(position));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.llMyHelp:
                // The shared animators are rebuilt for this arrow before either one starts.
                initAnimators(askArrow);
                // Collapsing hides the list at once and turns the arrow from 0 to -180 degrees
                // over 300 ms; expanding shows the list and turns the arrow back to 0.
                if(askExpanded){
                    askExpanded = false;
                    askHelpList.setVisibility(View.GONE);
                    hideAnimator.start();
                }else{
                    askExpanded = true;
                    askHelpList.setVisibility(View.VISIBLE);
                    showAnimator.start();
                }
                break;
            case R.id.llReplyHelp:
                initAnimators(replyArrow);
                if(replyExpanded){
                    replyExpanded = false;
                    replyHelpList.setVisibility(View.GONE);
                    hideAnimator.start();
                }else{
                    replyExpanded = true;
                    replyHelpList.setVisibility(View.VISIBLE);
                    showAnimator.start();
                }
                break;
            case R.id.tvAdd:
            case R.id.fbAdd:
                // Only a non-null profile whose role equals GUEST is blocked with a toast; any
                // other role, or a missing profile, opens the create screen.
                if(userProfile != null && "GUEST".equals(userProfile.getRole())){
                    showToastShort("游客不能发布帮帮，请先验证身份");
                }else{
                    startActivity(new Intent(getActivity(),CreateHelpActivity.class));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Both animators drive the rotation property of the given arrow; their start values assume it
     * sits at 0 when expanded and at -180 when collapsed.
     */
    private void initAnimators(View arrow){
        hideAnimator = ObjectAnimator.ofFloat(arrow, "rotation", 0, -180);
        hideAnimator.setDuration(300);
        showAnimator = ObjectAnimator.ofFloat(arrow, "rotation", -180, 0);
        showAnimator.setDuration(300);
    }

    @Override
    public void onDestroy() {
        if(refreshHandler != null){
            // Passing null removes every pending message and callback, so a reload queued before
            // destruction never reaches the presenter.
            refreshHandler.removeCallbacksAndMessages(null);
            refreshHandler = null;
        }
        super.onDestroy();
    }

    @Override
    public void showMyHelp(MyHelpModel myHelpModel) {
        // Dismissing comes first, so the dialog closes even when the model is null.
        dismissProgress();
        if(myHelpModel != null){
            // Both lists are swapped for the model's lists. A null or empty list empties its
            // adapter, and a null model changes nothing.
            askHelps = myHelpModel.getAskHelp();
            if(CollectionUtils.isEmpty(askHelps)){
                askHelps = new ArrayList<>();
            }
            askAdapter.replaceData(askHelps);
            askAdapter.notifyDataSetChanged();
            replyHelps = myHelpModel.getReplyHelp();
            if(CollectionUtils.isEmpty(replyHelps)){
                replyHelps = new ArrayList<>();
            }
            replyAdapter.replaceData(replyHelps);
            replyAdapter.notifyDataSetChanged();
        }
    }
}
