/*
 * Drives the campus home screen: a pull-to-refresh list whose data comes from
 * IndexPresenter.loadIndex and returns through showIndex, which stores the model and pushes it
 * into IndexAdapter. onCreateView builds the views, shows a progress dialog, starts the first
 * load, registers a chat message listener and creates uiHandler. When a received chat message is
 * unread and addressed to the group of a joined organization, the listener posts -100 to
 * uiHandler, which re-binds the last stored model without a network call. Guest users see an empty
 * view with a verify button instead of the list.
 */
package com.veldavio.campus.android.module.index.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.base.ActivityStack;
import com.veldavio.campus.android.base.activity.BaseFragment;
import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.index.adapter.IndexAdapter;
import com.veldavio.campus.android.module.index.model.entity.IndexModel;
import com.veldavio.campus.android.module.index.model.entity.Org;
import com.veldavio.campus.android.module.index.presenter.IndexPresenter;
import com.veldavio.campus.android.module.index.view.callback.IndexView;
import com.veldavio.campus.android.module.user.model.entity.UserProfile;
import com.veldavio.campus.android.module.user.view.VerifyActivity;
import com.veldavio.campus.android.util.CollectionUtils;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;
import com.veldavio.campus.android.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class IndexFragment extends BaseFragment implements SwipyRefreshLayout.OnRefreshListener, IndexView {

    private static final String TAG = IndexFragment.class.getSimpleName();

    /**
     * Replaced on every onCreateView; message -100 re-binds the cached indexModel, any other
     * message code triggers a fresh loadIndex.
     */
    public static Handler uiHandler;
    private Dialog remindDialog;

    /**
     * Wraps courseAdapter; wrappedAdapter is what the RecyclerView actually holds, so updates to
     * courseAdapter reach the list through it. All three stay null when no user profile is stored.
     */
    private RecyclerViewSwipeManager expandableManager;
    private RecyclerView.Adapter wrappedAdapter;
    private IndexAdapter courseAdapter;
    private SwipyRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ProgressDialog progressDialog;
    private TextView validateButton;
    private View emptyView;
    private UserProfile userProfile;
    /**
     * Last non-null model delivered to showIndex, reused by the -100 handler path to redraw
     * without reloading.
     */
    private IndexModel indexModel;
    /**
     * Holds only organizations the user created or belongs to; volatile so the message listener
     * sees the latest list written by showIndex.
     */
    private volatile List<Org> organizations;

    @Override
    protected BasePresenter createPresenter() {
        // Routed through createIndexPresenter so a subclass can supply its own IndexPresenter.
        return createIndexPresenter();
    }

    protected IndexPresenter createIndexPresenter() {
        return new IndexPresenter(this);
    }

    /**
     * Left empty because the first load is started directly in onCreateView.
     */
    @Override
    public void loadData() {
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_index, null);
        setForceLoad(true);
        //创建视图
        initViews(rootView);
        // The progress dialog is dismissed in showIndex once the presenter answers.
        showProgress("正在加载数据");
        ((IndexPresenter) presenter).loadIndex();
        // Registered per view and removed in onDestroyView, so the listener lives only as long as
        // the view.
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        // The no-argument Handler binds to the calling thread's Looper, here the main thread, so
        // handleMessage may touch views.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // -100 is what messageListener sends; courseAdapter is null when initViews found
                // no profile, so nothing is redrawn then.
                if (msg.what == -100) {
                    if (courseAdapter != null) {
                        courseAdapter.updateIndexModel(indexModel);
                        recyclerView.setAdapter(wrappedAdapter);
                    }
                } else {
                    ((IndexPresenter) presenter).loadIndex();
                }
            }
        };
        return rootView;
    }

    private void initViews(View rootView) {
        // With no stored profile only a toast is shown: the adapter, swipe manager, refresh
        // listener and dialog are never created.
        userProfile = PreferenceUtil.getInstance().getObject("userProfile", UserProfile.class);
        TitleBar titleBar = (TitleBar) rootView.findViewById(R.id.titleBar);
        titleBar.setTitle(R.string.campus_index);
        emptyView = rootView.findViewById(R.id.llEmptyView);
        validateButton = (TextView) emptyView.findViewById(R.id.tvValidate);
        validateButton.setOnClickListener(IndexFragment.this);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        refreshLayout = (SwipyRefreshLayout) rootView.findViewById(R.id.swipyRefreshLayout);

        if (userProfile == null) {
            showToastShort("缺少个人资料，请重新登录");
        } else {
            Log.e(TAG, "userProfile.getRole()" + userProfile.getRole());
            // A GUEST still gets a fully configured adapter; only visibility differs, with the
            // empty view shown and list and refresh layout hidden.
            if ("GUEST".equals(userProfile.getRole())) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.VISIBLE);
            }
            expandableManager = new RecyclerViewSwipeManager();
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            //创建课程视图适配器
            courseAdapter = new IndexAdapter(getActivity(), new IndexModel(), (IndexPresenter) presenter);
            wrappedAdapter = expandableManager.createWrappedAdapter(courseAdapter);
            recyclerView.setAdapter(wrappedAdapter);
            expandableManager.attachRecyclerView(recyclerView);
            // Zero change duration plus disabled change animations stop rows from flashing each
            // time the model is rebound.
            recyclerView.getItemAnimator().setChangeDuration(0L);
            // 关闭默认的动画效果
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            refreshLayout.setOnRefreshListener(this);
            refreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));
            // 课程提醒对话框
            initRemindDialog();
        }
    }

    private void initRemindDialog() {
        // Centred and not dismissed by touching outside; it is built here but shown elsewhere.
        remindDialog = new Dialog(getActivity(), R.style.customDialog);
        remindDialog.setContentView(R.layout.dialog_course_remind);
        remindDialog.setCanceledOnTouchOutside(false);
        Window window = remindDialog.getWindow();
        window.setGravity(Gravity.CENTER);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The verify button inside the guest empty view opens VerifyActivity, flagged as not
            // coming from registration.
            case R.id.tvValidate:
                Intent intent = new Intent(getActivity(), VerifyActivity.class);
                intent.putExtra("isFromRegister", false);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void showIndex(IndexModel model) {
        dismissProgress();
        // Both the progress dialog and the refresh spinner stop even when model is null.
        refreshLayout.setRefreshing(false);
        if (model != null) {
            indexModel = model;
            final List<Org> allOrgs = indexModel.getOrganization();
            // A null or empty list leaves organizations at its previous value rather than clearing
            // it.
            if (!CollectionUtils.isEmpty(allOrgs)) {
                List<Org> joined = new ArrayList<Org>();
                for (Org org : allOrgs) {
                    // Example: three orgs with statuses CREATOR, MEMBER and some other value give
                    // a joined list of two.
                    if (org.getJoinStatus().equals("CREATOR") || org.getJoinStatus().equals("MEMBER")) {
                        joined.add(org);
                    }
                }
                organizations = joined;
            }
            if (courseAdapter != null) {
                // A null notice removes adapter position 1 before the new model is applied.
                if(model.getNotice() ==null) {
                    courseAdapter.notifyItemRemoved(1);
                }
                courseAdapter.updateIndexModel(model);
                // Setting the same wrapped adapter again forces every row to rebind.
                recyclerView.setAdapter(wrappedAdapter);
            }
        }
    }

    @Override
    public void showResult(CommonResult commonResult) {
        if (commonResult != null) {
            if (commonResult.isResultStatus()) {
                // The toast reads the selected course's remindStatus as held before the reload:
                // true means a reminder was just cancelled, false that one was set.
                if (courseAdapter.getSelectedCourse() != null) {
                    if (courseAdapter.getSelectedCourse().isRemindStatus()) {
                        showToastShort("取消课程提醒成功");
                    } else {
                        showToastShort("设置课程提醒成功");
                    }
                }
                ((IndexPresenter) presenter).loadIndex();
            } else {
                showToastShort(commonResult.getErrorMessage());
            }
        }
    }

    @Override
    public void showMessage(String message) {
        super.showMessage(message);
        // A detached fragment has no activity, so the spinner reset is skipped; runOnUiThread lets
        // this run whatever thread calls it.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            });
        }
    }

    @Override
    public void showWarning(String warning) {
        super.showWarning(warning);
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            });
        }
    }

    @Override
    public void showError(String error) {
        super.showError(error);
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistered before the view goes so incoming messages no longer reach this fragment's
        // listener.
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any queued -100 or reload message so nothing runs on a destroyed fragment.
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Only a pull from the top reloads; a bottom pull is ignored and its spinner is not reset
     * here.
     */
    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // 刷新首页
        if (direction.equals(SwipyRefreshLayoutDirection.TOP)) {
            ((IndexPresenter) presenter).loadIndex();
        }
    }

    /**
     * 消息监听
     */
    EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            Log.e(TAG, "onMessageReceived---");
            // Skipped entirely while ActivityStack holds no activities.
            if (ActivityStack.getActivities().size() > 0) {
                boolean flag = false;
                for (EMMessage message : messages) {
                    if (!CollectionUtils.isEmpty(organizations)) {
                        Log.e(TAG, "CollectionUtil");
                        for (Org org : organizations) {
                            // One match anywhere in the batch is enough. Example: two messages
                            // where only the second is unread and sent to a joined group's id
                            // still produce a single -100.
                            if (!StringUtils.isEmpty(message.getTo()) && message.getTo().equals(org.getHxGroupId()) && message.isUnread()) {
                                flag =  true;
                            }
                        }
                    }
                }
                if (flag) {
                    // Posts to the main-thread handler, so the redraw happens on the UI thread,
                    // once per batch.
                    uiHandler.sendEmptyMessage(-100);
                }
            }
        }

        // The remaining listener callbacks are no-ops; only ordinary received messages trigger a
        // redraw.
        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {

        }

        @Override
        public void onMessageReadAckReceived(List<EMMessage> messages) {

        }

        @Override
        public void onMessageDeliveryAckReceived(List<EMMessage> messages) {

        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {

        }
    };
}
