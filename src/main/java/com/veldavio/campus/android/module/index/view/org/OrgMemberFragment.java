/*
 * Shows the members of one organization and lets the viewer act on them, depending on the org's
 * type and the viewer's join status. loadData asks OrgMemberPresenter for the member data, and
 * showOrgMembers splits the reply into the creator header, the pending list and the member grid. A
 * creator can approve or reject pending members one at a time, and can enter edit mode to pick
 * members for removal. Other viewers get a quit button that goes through a confirmation dialog.
 * Each request's reply comes back through one of the show callbacks, which update the shared lists
 * and which sections are visible.
 */
package com.veldavio.campus.android.module.index.view.org;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.base.activity.BaseFragment;
import com.veldavio.campus.android.base.adapter.BaseListAdapter;
import com.veldavio.campus.android.base.adapter.ViewHolder;
import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.index.model.entity.Org;
import com.veldavio.campus.android.module.index.model.entity.OrgMember;
import com.veldavio.campus.android.module.index.model.entity.OrgMemberModel;
import com.veldavio.campus.android.module.index.presenter.OrgMemberPresenter;
import com.veldavio.campus.android.module.index.view.IndexFragment;
import com.veldavio.campus.android.module.index.view.callback.OrgMemberView;
import com.veldavio.campus.android.module.user.view.OtherUserInfoActivity;
import com.veldavio.campus.android.util.CollectionUtils;
import com.veldavio.campus.android.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class OrgMemberFragment extends BaseFragment implements OrgMemberView {

    private Org org;

    private GridView memberGrid;

    private ListView waitCheckList;

    private LinearLayout creatorLayout;

    private LinearLayout editLayout;

    private LinearLayout waitCheckLayout;

    private LinearLayout creatorTitleLayout;

    private TextView quitText;

    private TextView editText;

    private CircleImageView creatorAvatar;

    private TextView titleView;

    private TextView creatorNameView;

    private Dialog quitDialog;

    private BaseListAdapter<OrgMember> waitCheckAdapter;

    /**
     * Pending members as last loaded; the same list is given to waitCheckAdapter, so a row
     * position in the pending list indexes it directly.
     */
    private List<OrgMember> waitCheckMembers = new ArrayList<>();

    private BaseListAdapter<OrgMember> memberAdapter;

    /**
     * Members the grid currently shows. In edit mode, entries are taken out of it as they are
     * selected, before the server confirms the removal.
     */
    private List<OrgMember> members = new ArrayList<>();

    /**
     * Copy of the member list as last confirmed. It is used to rebuild members when a removal
     * fails, and to decide whether edit mode may start.
     */
    private List<OrgMember> memberBackup = new ArrayList<>();

    /**
     * Creator entries from the last load; only the first one is shown and opened.
     */
    private List<OrgMember> creators = new ArrayList<>();

    private TextView nameView;

    /**
     * Members picked for removal during the current edit session; their ids are sent together when
     * edit mode ends.
     */
    private List<OrgMember> selectedMembers = new ArrayList<>();

    // 是否是编辑模式
    private boolean editMode = false;

    // 待审核成员选中的成员
    private OrgMember selectedMember;

    // 待审核成员是否通过
    private boolean pendingPass;

    /**
     * Every request and every visibility choice reads this org. initViews calls equals on its join
     * status directly, so that status must not be null. It is also kept in the arguments, from
     * which onCreateView takes it back when the framework recreates the fragment through the
     * empty constructor.
     */
    public OrgMemberFragment(Org org) {
        this.org = org;
        Bundle bundle = new Bundle();
        bundle.putSerializable("org", org);
        setArguments(bundle);
    }

    public OrgMemberFragment() {
    }

    protected OrgMemberPresenter createOrgMemberPresenter() {
        return new OrgMemberPresenter(this);
    }

    @Override protected BasePresenter createPresenter() {
        return createOrgMemberPresenter();
    }

    /**
     * Progress is shown after the request is sent and is dismissed in showOrgMembers.
     */
    @Override public void loadData() {
        //获取组织成员信息
        ((OrgMemberPresenter) presenter).loadOrgMember(org.getOrgType(), org.getJoinStatus(),
                org.getOrgId());
        showProgress("正在加载数据");
    }

    @Override @Nullable public View onCreateView(LayoutInflater inflater,
                                       ViewGroup container, Bundle savedInstanceState) {
        org = (Org) getArguments().getSerializable("org");
        View view = inflater.inflate(R.layout.fragment_org_member, null);
        setForceLoad(true);
        initViews(view);
        initAdapters();
        return view;
    }

    /**
     * 初始化控件
     */
    private void initViews(View view) {
        // 待审核成员
        waitCheckList = (ListView) view.findViewById(R.id.lvOrgWaitCheck);
        waitCheckLayout = (LinearLayout) view.findViewById(R.id.llWaitCheck);

        // 组织成员
        editText = (TextView) view.findViewById(R.id.tvEdit);
        editLayout = (LinearLayout) view.findViewById(R.id.llEdit);
        quitText = (TextView) view.findViewById(R.id.tvQuitOrg);
        // Clicks on the edit header, the quit text, the creator header and the dialog buttons all
        // go to onClick, which tells them apart by view id.
        editLayout.setOnClickListener(this);

        // 创始人成员
        creatorTitleLayout = (LinearLayout) view.findViewById(R.id.llCreaterTitle);
        creatorLayout = (LinearLayout) view.findViewById(R.id.llCreater);
        creatorNameView = (TextView) view.findViewById(R.id.tvCreator);

        // For any typed org other than INDIVIDUAL, the creator header is hidden. Focus then goes
        // to the pending-members header for the creator and to the member header for everyone
        // else. A null type skips this block, so the creator header stays visible.
        if (org.getOrgType() != null && !org.getOrgType().equals("INDIVIDUAL")) {
            creatorLayout.setVisibility(View.GONE);
            creatorTitleLayout.setVisibility(View.GONE);
            creatorNameView.setVisibility(View.GONE);
            if (!org.getJoinStatus().equals("CREATOR")) {
                editLayout.setFocusable(true);
                editLayout.setFocusableInTouchMode(true);
                editLayout.requestFocus();
                editLayout.findFocus();
            } else {
                waitCheckLayout.setFocusable(true);
                waitCheckLayout.setFocusableInTouchMode(true);
                waitCheckLayout.requestFocus();
                waitCheckLayout.findFocus();
            }
        }

        // Only the creator sees pending members. The creator cannot quit, and the edit header's
        // label becomes an edit action in the main color.
        if (!org.getJoinStatus().equals("CREATOR")) {
            waitCheckList.setVisibility(View.GONE);
            waitCheckLayout.setVisibility(View.GONE);
        } else {
            quitText.setVisibility(View.GONE);
            editText.setText("编辑");
            editText.setTextColor(getActivity().getResources().getColor(R.color.main_color));
        }
        memberGrid = (GridView) view.findViewById(R.id.gvOrgMember);
        nameView = (TextView) view.findViewById(R.id.tvName);
        creatorAvatar = (CircleImageView) view.findViewById(R.id.ivCreator);

        // 监听退出按钮
        quitText.setOnClickListener(this);
        // 创始人监听
        creatorLayout.setOnClickListener(this);

        // 初始化dialog
        initDialog();
    }

    /**
     * 初始化Dialog
     */
    private void initDialog() {
        // Built once per view and reused each time quit is tapped. It does not close on outside
        // taps, so the user must pick one of its two buttons, both routed to onClick.
        quitDialog = new Dialog(getActivity(), R.style.customDialog);
        quitDialog.setContentView(R.layout.dialog_cancle_course_remind);
        quitDialog.setCanceledOnTouchOutside(false);
        ((TextView) quitDialog.findViewById(R.id.tvTip)).setText("您确定要退出该组织？");
        Window window = quitDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        LinearLayout confirmBtn = (LinearLayout) quitDialog.findViewById(R.id.llSave);
        LinearLayout cancleBtn = (LinearLayout) quitDialog.findViewById(R.id.llCancle);
        cancleBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
    }

    /**
     * 初始化适配器
     */
    private void initAdapters() {
        // 待审核成员
        waitCheckAdapter = new BaseListAdapter<OrgMember>(getActivity(), new ArrayList<OrgMember>(),
                R.layout.lv_org_waitcheck_member) {
            // Each pending row gets reject and pass handlers bound to that row's member.
            @Override public void convert(ViewHolder holder, final OrgMember member) {
                // 绑定成员数据
                CircleImageView avatarView = (CircleImageView) holder.getView(R.id.ivAvatar);
                avatarView.setImageUrl(member.getAvatar());
                holder.setText(R.id.tvName, member.getNickname());
                // 拒绝按钮
                holder.getView(R.id.tvReject).setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // The choice and member are stored before the request because
                        // showMemberCheckResult reads them to decide which lists to update. Further taps
                        // are ignored until the reply or an error arrives.
                        if (selectedMember != null) {
                            return;
                        }
                        pendingPass = false;
                        selectedMember = member;
                        ((OrgMemberPresenter) presenter).checkOrgMember(org.getOrgId(), member.getMemberId(),
                                member.getNickname(), pendingPass);
                    }
                });
                // 通过按钮
                holder.getView(R.id.tvPass).setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        if (selectedMember != null) {
                            return;
                        }
                        pendingPass = true;
                        selectedMember = member;
                        ((OrgMemberPresenter) presenter).checkOrgMember(org.getOrgId(), member.getMemberId(),
                                member.getNickname(), pendingPass);
                    }
                });
            }
        };
        waitCheckList.setAdapter(waitCheckAdapter);
        waitCheckList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Position indexes waitCheckMembers, the list last handed to this adapter. An id
                // of zero or below means there is no profile to open.
                if (waitCheckMembers.get(position).getMemberId() <= 0) {
                    showToastShort("暂无该用户资料");
                } else {
                    Intent intent = new Intent(getActivity(), OtherUserInfoActivity.class);
                    intent.putExtra("accountId", waitCheckMembers.get(position).getMemberId());
                    startActivity(intent);
                }
            }
        });
        // 组织成员
        memberAdapter = new BaseListAdapter<OrgMember>(getActivity(), new ArrayList<OrgMember>(),
                R.layout.gv_org_member) {
            @Override public void convert(ViewHolder holder, final OrgMember member) {
                // 绑定成员数据
                de.hdodenhof.circleimageview.CircleImageView avatarView =
                        (de.hdodenhof.circleimageview.CircleImageView) holder.getView(
                                R.id.ivAvatar);
                // Glide loads the avatar asynchronously and shows the placeholder until it
                // arrives.
                Glide
                        .with(getActivity())
                        .load(member.getAvatar())
                        .placeholder(R.drawable.bg_xiaomorentu)
                        .into(avatarView);
                holder.setText(R.id.tvName, member.getNickname());
                ImageView ivSelect = (ImageView) holder.getView(R.id.ivSelect);
                // 是否是编辑模式
                if (editMode) {
                    ivSelect.setVisibility(View.VISIBLE);
                } else {
                    ivSelect.setVisibility(View.GONE);
                }
                // 选中
                ivSelect.setOnClickListener(new View.OnClickListener() {
                    // Removal is local at first: the member leaves the grid at once and is only
                    // recorded, and nothing is sent until edit mode is closed. A failed removal
                    // later restores the grid from memberBackup.
                    @Override public void onClick(View v) {
                        members.remove(member);
                        memberAdapter.replaceData(members);
                        // Called on the enclosing adapter, which is memberAdapter itself.
                        notifyDataSetChanged();
                        selectedMembers.add(member);
                    }
                });
                holder.getView(R.id.llMember).setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // Same profile rule as the pending list: only positive ids lead to a
                        // profile.
                        if (member.getMemberId() <= 0) {
                            showToastShort("该用户暂无注册");
                        } else {
                            Intent intent = new Intent(getActivity(), OtherUserInfoActivity.class);
                            intent.putExtra("accountId", member.getMemberId());
                            startActivity(intent);
                        }
                    }
                });
            }
        };
        memberGrid.setAdapter(memberAdapter);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llCreater:
                // Opens the first creator's profile only when one was loaded and its id is
                // positive; otherwise a toast says there is no profile.
                if (!CollectionUtils.isEmpty(creators) && creators.get(0) != null &&
                        creators.get(0).getMemberId() > 0) {
                    Intent intent = new Intent(getActivity(), OtherUserInfoActivity.class);
                    intent.putExtra("accountId", creators.get(0).getMemberId());
                    startActivity(intent);
                } else {
                    showToastShort("暂无该用户资料");
                }
                break;

            case R.id.llEdit:
                // Edit mode is available only to the creator, and only when the last confirmed
                // member list is non-empty; any other tap does nothing.
                if ("CREATOR".equals(org.getJoinStatus()) && !CollectionUtils.isEmpty(memberBackup) &&
                        memberBackup.size() > 0) {
                    // The first tap starts a session: earlier selections are dropped, the label
                    // becomes a done action, and the grid is redrawn to show the markers.
                    if (!editMode) {
                        if (selectedMembers != null) {
                            selectedMembers.clear();
                        } else {
                            selectedMembers = new ArrayList<>();
                        }
                        editText.setText("完成");
                        editMode = true;
                        memberAdapter.notifyDataSetChanged();
                    } else {
                        editText.setText("编辑");
                        editMode = false;
                        // 提交
                        if (!CollectionUtils.isEmpty(selectedMembers)) {
                            // Ids are joined with commas and no trailing comma, since the
                            // separator is skipped after the last entry; for selected ids 12, 7
                            // and 30 the request carries "12,7,30".
                            StringBuilder selectedIds = new StringBuilder();
                            for (int i = 0; i < selectedMembers.size(); i++) {
                                selectedIds.append(selectedMembers.get(i).getMemberId());
                                if (i != selectedMembers.size() - 1) {
                                    selectedIds.append(",");
                                }
                            }
                            ((OrgMemberPresenter) presenter).removeOrgMembers(org.getOrgId(), selectedIds.toString());
                        } else {
                            // Nothing was selected, so only the markers need hiding.
                            memberAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            case R.id.tvQuitOrg:
                quitDialog.show();
                break;
            case R.id.llCancle:// DIALOG取消
                quitDialog.dismiss();
                break;
            case R.id.llSave:// DIALOG确认
                // The quit request's reply arrives in showQuitOrgResult.
                quitDialog.dismiss();
                ((OrgMemberPresenter) presenter).quitOrg(org.getOrgId());
                break;
            default:
                break;
        }
    }

    /**
     * Progress is dismissed even when the model is null, in which case the views keep their
     * earlier state.
     */
    @Override public void showOrgMembers(OrgMemberModel orgMemberModel) {
        dismissProgress();
        if (orgMemberModel == null) {
            return;
        }
        // 创建者
        creators = orgMemberModel.getCreater();
        // The creator header shows the first creator's nickname and avatar; if none came back, the
        // header keeps what it showed before.
        if (!CollectionUtils.isEmpty(creators) && creators.size() > 0) {
            nameView.setText(creators.get(0).getNickname());
            creatorAvatar.setImageUrl(creators.get(0).getAvatar());
        }
        // 待审核成员
        waitCheckMembers = orgMemberModel.getWaitCheck();
        // The pending section is shown only when the reply has pending members.
        if (!CollectionUtils.isEmpty(waitCheckMembers) && waitCheckMembers.size() > 0) {
            waitCheckLayout.setVisibility(View.VISIBLE);
            waitCheckAdapter.replaceData(waitCheckMembers);
            waitCheckAdapter.notifyDataSetChanged();
        } else {
            waitCheckLayout.setVisibility(View.GONE);
        }
        // 组织成员
        members = orgMemberModel.getMembers();
        if (!CollectionUtils.isEmpty(members) && members.size() > 0) {
            editLayout.setVisibility(View.VISIBLE);
            // Elements are added to memberBackup, a separate list from members, so later local
            // removals from members leave the backup as it was.
            memberBackup.addAll(members);
            memberAdapter.replaceData(members);
            memberAdapter.notifyDataSetChanged();
        } else {
            editLayout.setVisibility(View.GONE);
        }
    }

    /**
     * On success, the already trimmed members list is kept and memberBackup is resynced to it; the
     * edit header is hidden when no member is left. On failure, members is rebuilt from
     * memberBackup, so removed members return: with a backup of A, B, C and B removed locally, the
     * grid goes from A, C back to A, B, C.
     */
    @Override public void showResult(CommonResult commonResult) {
        if (commonResult != null) {
            if (commonResult.isResultStatus()) {
                // 删除成功
                showToastShort("成功删除组织成员");
                if (!CollectionUtils.isEmpty(members) && members.size() > 0) {
                    editLayout.setVisibility(View.VISIBLE);
                    if (memberBackup != null) {
                        memberBackup.clear();
                        memberBackup.addAll(members);
                    }
                    // 显示组织成员
                    memberAdapter.replaceData(members);
                    memberAdapter.notifyDataSetChanged();
                } else {
                    editLayout.setVisibility(View.GONE);
                }
            } else {
                showToastShort(commonResult.getErrorMessage());
                members = new ArrayList<>(memberBackup);
                memberAdapter.replaceData(members);
                memberAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * On success, the hosting activity is closed and message 1 is sent to IndexFragment's handler;
     * both steps are skipped if the fragment has no activity.
     */
    @Override public void showQuitOrgResult(CommonResult commonResult) {
        if (commonResult != null) {
            if (commonResult.isResultStatus()) {
                showToastShort("成功退出组织");
                if (getActivity() != null) {
                    getActivity().finish();
                    IndexFragment.uiHandler.sendEmptyMessage(1);
                }
            } else {
                showToastShort(commonResult.getErrorMessage());
            }
        }
    }

    /**
     * Replies to a pass or reject request started from a pending row; pendingPass and
     * selectedMember still hold that choice here.
     */
    @Override public void showMemberCheckResult(CommonResult commonResult) {
        if (commonResult != null) {
            if (commonResult.isResultStatus()) {
                // 对待审核成员已通过或拒绝
                if (pendingPass) {
                    showToastShort("待审核成员成功加入组织");
                    waitCheckMembers.remove(selectedMember);
                    waitCheckAdapter.replaceData(waitCheckMembers);
                    waitCheckAdapter.notifyDataSetChanged();
                    if (members != null) {
                        // An approved member joins both members and memberBackup, so a later
                        // failed removal restores it too.
                        members.add(selectedMember);
                        memberBackup.add(selectedMember);
                    } else {
                        // With no member list yet, both lists are created fresh, each holding only
                        // the new member.
                        members = new ArrayList<>();
                        memberBackup = new ArrayList<>();
                        memberBackup.add(selectedMember);
                        members.add(selectedMember);
                    }
                    memberAdapter.replaceData(members);
                    memberAdapter.notifyDataSetChanged();
                } else {
                    showToastShort("拒绝待审核成员加入组织");
                    waitCheckMembers.remove(selectedMember);
                    waitCheckAdapter.replaceData(waitCheckMembers);
                    waitCheckAdapter.notifyDataSetChanged();
                }
                // The pending section is hidden once its last member is handled.
                if (CollectionUtils.isEmpty(waitCheckMembers) || (waitCheckMembers.size() <= 0)) {
                    waitCheckLayout.setVisibility(View.GONE);
                    waitCheckList.setVisibility(View.GONE);
                }
                if (!CollectionUtils.isEmpty(members) && members.size() > 0) {
                    editLayout.setVisibility(View.VISIBLE);
                }
            } else {
                showToastShort(commonResult.getErrorMessage());
            }
        }
        // Cleared on every reply, including a null or failed one, which unlocks the pass and
        // reject buttons.
        selectedMember = null;
    }

    /**
     * This and the next two overrides clear selectedMember before the base handling. A check
     * request that ends in a message, warning or error therefore does not keep the pending buttons
     * locked.
     */
    @Override public void showMessage(String msg) {
        selectedMember = null;
        super.showMessage(msg);
    }

    @Override public void showWarning(String msg) {
        selectedMember = null;
        super.showWarning(msg);
    }

    @Override public void showError(String msg) {
        selectedMember = null;
        super.showError(msg);
    }
}
