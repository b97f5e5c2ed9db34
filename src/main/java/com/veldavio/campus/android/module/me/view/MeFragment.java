/*
 * Shows the signed-in user's profile header and a menu of rows that open other screens, plus a
 * badge driven by InformStatusPresenter. The profile is read from PreferenceUtil under
 * "userProfile" when the view is built and again on each resume. If no profile is stored at build
 * time, only the title is set and no row gets a click listener. Each resume, and each time the
 * fragment becomes visible, asks the presenter to check for new notices. The answer arrives in
 * showHasNewInform, which sets the badge and the flag later passed to the notices screen.
 */
package com.veldavio.campus.android.module.me.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldavio.campus.android.R;
import com.veldavio.campus.android.base.activity.BaseFragment;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.me.model.entity.HasNewInform;
import com.veldavio.campus.android.module.me.presenter.InformStatusPresenter;
import com.veldavio.campus.android.module.me.view.contract.HasNewInformView;
import com.veldavio.campus.android.module.me.view.inform.InformMainActivity;
import com.veldavio.campus.android.module.me.view.message.MessageActivity;
import com.veldavio.campus.android.module.user.model.entity.UserProfile;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.widget.CircleImageView;
import com.veldavio.campus.android.widget.TitleBar;

public class MeFragment extends BaseFragment implements HasNewInformView {

    private LinearLayout myEventLayout, informLayout, myMsgLayout, exchangedLayout, settingLayout,
            myLikeLayout, myInfoLayout;
    private TextView nameView, gradeView;
    private UserProfile userProfile;
    private CircleImageView avatarView;
    private ImageView newInformIcon;
    /**
     * Last isCheck() value seen in showHasNewInform, sent to InformMainActivity under
     * "hasCheckInfrom" when the notices row is clicked; it stays false until a non-null result
     * arrives.
     */
    private boolean hasCheckedInform = false;

    @Override
    protected BasePresenter createPresenter() {
        // Routed through the protected createInformStatusPresenter so it can be overridden;
        // onResume and setUserVisibleHint cast the presenter field back to InformStatusPresenter.
        return createInformStatusPresenter();
    }

    protected InformStatusPresenter createInformStatusPresenter() {
        return new InformStatusPresenter(this);
    }

    /**
     * Empty because this screen reads its data in initViews and onResume instead.
     */
    @Override
    public void loadData() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the layout root's XML layout params are not resolved
        // against a parent.
        View view = inflater.inflate(R.layout.fragment_me, null);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The profile is re-read on every resume so edits made in other screens show up. The
        // header is refreshed only when a profile exists and initViews bound its views.
        userProfile = PreferenceUtil.getInstance().getObject("userProfile", UserProfile.class);
        if (userProfile != null && avatarView != null) {
            avatarView.setImageUrl(userProfile.getAvatar());
            nameView.setText(userProfile.getNickname());
            // Level and score are joined around a fixed label, e.g. level "3" and score 120 give
            // "3/积分120".
            gradeView.setText(userProfile.getScoreLevel() + "/积分"
                    + userProfile.getScore());
        }
        ((InformStatusPresenter)presenter).checkNewInform();
    }

    @Override
    public boolean getUserVisibleHint() {
        return super.getUserVisibleHint();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only a change to visible starts a check; it can come before the view exists, which
        // showHasNewInform tolerates by returning while the badge view is null.
        if(isVisibleToUser) {
            ((InformStatusPresenter)presenter).checkNewInform();
        }
    }

    private void initViews(View view) {
        userProfile = PreferenceUtil.getInstance().getObject("userProfile", UserProfile.class);
        TitleBar mTitlebar = (TitleBar) view.findViewById(R.id.titleBar);
        mTitlebar.setTitle(R.string.campus_me);
        // With no stored profile only a toast is shown; the header and row fields stay null, so
        // onResume skips its header refresh and showHasNewInform returns early.
        if (userProfile == null) {
            showToastShort("缺少个人资料，请重新登录");
        } else {
            avatarView = (CircleImageView) view.findViewById(R.id.ivAvatar);
            nameView = (TextView) view.findViewById(R.id.tvName);
            gradeView = (TextView) view.findViewById(R.id.tvGrade);
            avatarView.setImageUrl(userProfile.getAvatar());
            nameView.setText(userProfile.getNickname());
            gradeView.setText(userProfile.getScoreLevel() + "/积分"
                    + userProfile.getScore());

            myEventLayout = (LinearLayout) view
                    .findViewById(R.id.llMyEvent);
            informLayout = (LinearLayout) view.findViewById(R.id.llInform);
            myMsgLayout = (LinearLayout) view.findViewById(R.id.llMyMsg);
            exchangedLayout = (LinearLayout) view.findViewById(R.id.llExchanged);
            settingLayout = (LinearLayout) view.findViewById(R.id.llSetting);
            myInfoLayout = (LinearLayout) view.findViewById(R.id.llMyInfo);
            newInformIcon = (ImageView) view.findViewById(R.id.ivNewInform);
            myLikeLayout = (LinearLayout) view.findViewById(R.id.llMyLike);

            // All rows share this fragment as listener, and onClick tells them apart by view id.
            myEventLayout.setOnClickListener(this);
            informLayout.setOnClickListener(this);
            myMsgLayout.setOnClickListener(this);
            exchangedLayout.setOnClickListener(this);
            settingLayout.setOnClickListener(this);
            myLikeLayout.setOnClickListener(this);
            myInfoLayout.setOnClickListener(this);

        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.llMyInfo:
                intent = new Intent(getActivity(), MyInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.llMyEvent:
                intent = new Intent(getActivity(), MyEventActivity.class);
                startActivity(intent);
                break;
            case R.id.llInform:
                 intent = new Intent(getActivity(), InformMainActivity.class);
                // Carries the last isCheck() result from showHasNewInform, or false if no result
                // has arrived yet.
                intent.putExtra("hasCheckInfrom", hasCheckedInform);
                startActivity(intent);
                break;
            case R.id.llMyMsg:
                intent = new Intent(getActivity(), MessageActivity.class);
                startActivity(intent);
                break;
            case R.id.llExchanged:
                intent = new Intent(getActivity(), ExchangedActivity.class);
                startActivity(intent);
                break;
            case R.id.llMyLike:
                intent = new Intent(getActivity(), MyLikeActivity.class);
                startActivity(intent);
                break;
            case R.id.llSetting:
                intent = new Intent(getActivity(), SettingsActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void showHasNewInform(HasNewInform result) {
        // Null until initViews has found a profile; results before then are dropped.
        if (newInformIcon == null) {
            return;
        }
        if(result != null) {
            // The badge shows when either flag is set, so isReceive true with isCheck false still
            // shows it; a null result hides it and leaves hasCheckedInform unchanged.
            if(result.isReceive() || result.isCheck()) {
                newInformIcon.setVisibility(View.VISIBLE);
            } else {
                newInformIcon.setVisibility(View.GONE);
            }
            hasCheckedInform = result.isCheck();
        } else {
            newInformIcon.setVisibility(View.GONE);
        }
    }
}
