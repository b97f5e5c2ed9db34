/*
 * Shows an event's creator, members awaiting approval and approved members, loaded once through
 * EventMemberPresenter, which reports back to showMembers, showDeleteResult and showResult. The
 * role and isSchoolEvent intent extras decide which sections show; only a CREATOR gets the
 * wait-check list and can enter edit mode. Approve and reject taps each send one request and
 * record the tapped member for showResult. Removals in edit mode happen locally at once and are
 * sent as one comma-separated id list when editing ends, with originalMembers as the snapshot
 * restored if the server refuses.
 */
package com.veldavio.campus.android.module.discovery.view.event;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.base.activity.BaseActivity;
import com.veldavio.campus.android.base.adapter.BaseListAdapter;
import com.veldavio.campus.android.base.adapter.ViewHolder;
import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.discovery.model.entity.EventMember;
import com.veldavio.campus.android.module.discovery.model.entity.EventMemberModel;
import com.veldavio.campus.android.module.discovery.presenter.EventMemberPresenter;
import com.veldavio.campus.android.module.discovery.view.contract.EventMemberView;
import com.veldavio.campus.android.module.user.view.OtherUserInfoActivity;
import com.veldavio.campus.android.util.CollectionUtils;
import com.veldavio.campus.android.widget.CircleImageView;
import com.veldavio.campus.android.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 活动成员
 */
public class EventMemberActivity extends BaseActivity implements EventMemberView {
    private TitleBar titleBar;//标题栏
    private ListView waitCheckList;//待审核的成员列表listview
    private GridView memberGrid;//成员的网格view
    private LinearLayout waitCheckLayout;//待审核成员的layout
    private TextView editButton;//编辑
    private LinearLayout editLayout;
    private LinearLayout creatorLayout;//组织创建者布局
    private CircleImageView creatorAvatar;
    private TextView creatorName;

    private LinearLayout creatorTitleLayout;
    private TextView creatorLabel;

    private BaseListAdapter<EventMember> waitCheckAdapter;//待审核成员
    private BaseListAdapter<EventMember> memberAdapter;//组织成员
    private List<EventMember> waitCheckMembers = new ArrayList<>();
    private List<EventMember> members = new ArrayList<>();
    /**
     * Reset to the current members after a successful delete, extended on each approval, and
     * copied back into members when a delete fails.
     */
    private List<EventMember> originalMembers = new ArrayList<>();//编辑之前的成员列表
    /**
     * Only the first entry is shown and opened; any further creators are ignored.
     */
    private List<EventMember> creators = new ArrayList<>();

    /**
     * Members tapped for removal in the current edit session; emptied each time edit mode starts.
     */
    private List<EventMember> selectedMembers = new ArrayList<>();
    /**
     * selectedMember and isPass hold only the most recent approve or reject tap. showResult
     * applies the result to whichever member was tapped last.
     */
    private EventMember selectedMember;//选中的成员

    private TextView placeholderView;
    private SwipyRefreshLayout refreshLayout;

    /**
     * Taken from the "actId" extra, 0 when absent, and passed to every presenter call.
     */
    private int actId;
    /**
     * Toggled by the edit row; the member grid's convert reads it to show or hide the remove icon
     * on each cell.
     */
    private boolean editMode = false;
    private boolean isPass;
    /**
     * initView calls role.equals, so this must already be non-null there.
     */
    private String role;//当前用户的角色
    /**
     * When true the creator section is hidden entirely.
     */
    private boolean isSchoolEvent = false;

    @Override
    protected BasePresenter createPresenter() {
        return createEventMemberPresenter();
    }

    protected EventMemberPresenter createEventMemberPresenter() {
        return new EventMemberPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_member);
        // setupAdapters attaches adapters to waitCheckList and memberGrid, so initView must have
        // assigned those views before this line runs.
        setupAdapters();
    }

    /**
     * @Description :初始化视图
     */
    @Override
    protected void initView() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);

        titleBar.setTitle("成员", null);
        titleBar.setBackClickListener(this, null);
        waitCheckList = (ListView) findViewById(R.id.lvOrgWaitCheck);
        waitCheckLayout = (LinearLayout) findViewById(R.id.llWaitCheck);
        editButton = (TextView) findViewById(R.id.tvEdit);
        editLayout = (LinearLayout) findViewById(R.id.llEdit);

        creatorLayout = (LinearLayout) findViewById(R.id.llCreater);
        creatorTitleLayout = (LinearLayout) findViewById(R.id.llCreaterTitle);
        creatorLabel = (TextView) findViewById(R.id.tvCreator);

        editLayout.setOnClickListener(this);
        creatorLayout.setOnClickListener(this);

        // Reads isSchoolEvent and role, so afterContentSet must have copied them from the intent
        // first.
        if (isSchoolEvent) {
            creatorLayout.setVisibility(View.GONE);
            creatorTitleLayout.setVisibility(View.GONE);
            creatorLabel.setVisibility(View.GONE);
            // For school events, focus goes to the edit row for non-creators, who have no
            // wait-check section, and to the wait-check section for creators.
            if (!role.equals("CREATOR")) {//获取屏幕焦点
                editLayout.setFocusable(true);
                editLayout.setFocusableInTouchMode(true);
                editLayout.requestFocus();
                editLayout.findFocus();
            } else {//获取屏幕焦点
                waitCheckLayout.setFocusable(true);
                waitCheckLayout.setFocusableInTouchMode(true);
                waitCheckLayout.requestFocus();
                waitCheckLayout.findFocus();
            }
        }

        // Non-creators never see the wait-check section; creators get the edit label in the main
        // color.
        if (!role.equals("CREATOR")) {
            waitCheckList.setVisibility(View.GONE);
            waitCheckLayout.setVisibility(View.GONE);
        } else {
            editButton.setText("编辑");
            editButton.setTextColor(getResources().getColor(R.color.main_color));
        }
        memberGrid = (GridView) findViewById(R.id.gvOrgMember);
        creatorName = (TextView) findViewById(R.id.tvName);
        creatorAvatar = (CircleImageView) findViewById(R.id.ivCreator);
    }

    @Override
    protected void afterContentSet() {
        // 0 when the extra is missing.
        actId = getIntent().getIntExtra("actId", 0);
        role = getIntent().getStringExtra("role");
        isSchoolEvent = getIntent().getBooleanExtra("isSchoolEvent", false);
        // dismissProgress in showMembers closes this dialog.
        showProgress("正在加载数据");
        ((EventMemberPresenter) presenter).loadEventMembers(actId, role);
    }

    @Override
    protected void initData() {
    }

    /**
     * @Description 初始化待审核成员列表和成员列表的adapter
     */
    private void setupAdapters() {
        // 待审核成员列表的adapter
        waitCheckAdapter = new BaseListAdapter<EventMember>(this, new ArrayList<EventMember>(), R.layout.lv_org_waitcheck_member) {

            @Override
            public void convert(ViewHolder holder, final EventMember member) {
                CircleImageView avatar = (CircleImageView) holder.getView(R.id.ivAvatar);
                avatar.setImageUrl(member.getAvatar());
                holder.setText(R.id.tvName, member.getNickname());

                View rejectView = holder.getView(R.id.tvReject);
                // Both buttons set isPass and selectedMember before calling setMemberStatus,
                // because showResult gets only a CommonResult and reads these fields to decide
                // which row moved and where.
                rejectView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 拒绝
                        isPass = false;
                        selectedMember = member;
                        ((EventMemberPresenter) presenter).setMemberStatus(actId, member.getMemberId(), isPass);
                    }
                });

                View passView = holder.getView(R.id.tvPass);
                passView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 通过
                        isPass = true;
                        selectedMember = member;
                        ((EventMemberPresenter) presenter).setMemberStatus(actId, member.getMemberId(), isPass);
                    }
                });

            }
        };
        waitCheckList.setAdapter(waitCheckAdapter);
        waitCheckList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes waitCheckMembers directly, which lines up with the rows because
                // showMembers and showResult give this same list to the adapter. A memberId of 0
                // or less is treated as having no profile.
                if (waitCheckMembers.get(position).getMemberId() > 0) {
                    Intent intent = new Intent(EventMemberActivity.this, OtherUserInfoActivity.class);
                    intent.putExtra("accountId", waitCheckMembers.get(position).getMemberId());
                    startActivity(intent);
                } else {
                    showToastShort("暂无该用户资料");
                }
            }
        });

        // 成员的adapter
        memberAdapter = new BaseListAdapter<EventMember>(this, new ArrayList<EventMember>(), R.layout.gv_org_member) {

            @Override
            public void convert(ViewHolder holder, final EventMember member) {
                // Grid cells use a different CircleImageView than the wait-check rows, and load
                // the avatar through Glide with a placeholder image.
                de.hdodenhof.circleimageview.CircleImageView avatar = (de.hdodenhof.circleimageview.CircleImageView) holder.getView(R.id.ivAvatar);
                Glide.with(EventMemberActivity.this)
                        .load(member.getAvatar())
                        .placeholder(R.drawable.bg_xiaomorentu)
                        .into(avatar);

                holder.setText(R.id.tvName, member.getNickname());
                ImageView selectIcon = (ImageView) holder.getView(R.id.ivSelect);

                // editMode is read on each bind, so flipping it and calling notifyDataSetChanged
                // shows or hides the icon on every cell.
                if (editMode) {
                    selectIcon.setVisibility(View.VISIBLE);
                } else {
                    selectIcon.setVisibility(View.GONE);
                }
                selectIcon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Removal is local only: the member leaves members at once and joins
                        // selectedMembers, and nothing is sent until the edit row is tapped again.
                        // notifyDataSetChanged here is the adapter's own method.
                        members.remove(member);
                        memberAdapter.replaceData(members);
                        notifyDataSetChanged();
                        selectedMembers.add(member);
                    }
                });

            }
        };
        memberGrid.setAdapter(memberAdapter);
        memberGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same positional lookup and id rule as the wait-check list, but against members.
                if (members.get(position).getMemberId() > 0) {
                    Intent intent = new Intent(EventMemberActivity.this, OtherUserInfoActivity.class);
                    intent.putExtra("accountId", members.get(position).getMemberId());
                    startActivity(intent);
                } else {
                    showToastShort("该用户暂无注册");
                }

            }
        });
    }

    /**
     * @param view 需要进行处理的控件
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llCreater: //点击组织的创建者头像进行跳转
                // Opens only the first creator, and needs a non-empty list, a non-null first entry
                // and a positive id.
                if (!CollectionUtils.isEmpty(creators) && creators.get(0) != null && creators.get(0).getMemberId() > 0) {
                    Intent intent = new Intent(EventMemberActivity.this, OtherUserInfoActivity.class);
                    intent.putExtra("accountId", creators.get(0).getMemberId());
                    startActivity(intent);
                } else {
                    showToastShort("该用户暂无注册");
                }
                break;
            case R.id.llEdit:
                // Editing needs the CREATOR role and a non-empty snapshot; the constant-first
                // equals also tolerates a null role.
                if ("CREATOR".equals(role) && !CollectionUtils.isEmpty(originalMembers) && originalMembers.size() > 0) {
                    if (!editMode) {
                        // Starting a session drops any selections from an earlier one.
                        if (selectedMembers != null) {
                            selectedMembers.clear();
                        } else {
                            selectedMembers = new ArrayList<>();
                        }
                        editButton.setText("完成");
                        editMode = true;
                        memberAdapter.notifyDataSetChanged();
                    } else {
                        editButton.setText("编辑");
                        editMode = false;
                        // With nothing removed, the grid is only redrawn to hide the icons and no
                        // request is sent.
                        if (CollectionUtils.isEmpty(selectedMembers)) {
                            memberAdapter.notifyDataSetChanged();
                        } else {
                            // Ids are joined with commas and no trailing comma: ids 12, 7 and 30
                            // give "12,7,30", a single id 12 gives "12".
                            StringBuilder builder = new StringBuilder();
                            for (int i = 0; i < selectedMembers.size(); i++) {
                                builder.append(selectedMembers.get(i).getMemberId());
                                if (i != selectedMembers.size() - 1) {
                                    builder.append(",");
                                }
                            }
                            // The outcome arrives in showDeleteResult, which also redraws the
                            // grid.
                            String deleteIds = builder.toString();
                            ((EventMemberPresenter) presenter).deleteMembers(actId, deleteIds);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * @Description 显示成员info
     */
    @Override
    public void showMembers(EventMemberModel eventMemberModel) {
        // The progress dialog closes even when the model is null, and a null model leaves every
        // section as it was.
        dismissProgress();
        if (eventMemberModel != null) {

            // The activity keeps the model's own lists, and later taps, approvals and deletes
            // change them in place.
            creators = eventMemberModel.getCreator();
            if (!CollectionUtils.isEmpty(creators) && creators.size() > 0) {
                creatorName.setText(creators.get(0).getNickname());
                creatorAvatar.setImageUrl(creators.get(0).getAvatar());
            }
            waitCheckMembers = eventMemberModel.getWaitCheck();
            // The wait-check section is shown only while someone is waiting.
            if (!CollectionUtils.isEmpty(waitCheckMembers) && waitCheckMembers.size() > 0) {
                waitCheckLayout.setVisibility(View.VISIBLE);
                waitCheckAdapter.replaceData(waitCheckMembers);
                waitCheckAdapter.notifyDataSetChanged();
            } else {
                waitCheckLayout.setVisibility(View.GONE);
            }

            members = eventMemberModel.getMember();
            if (!CollectionUtils.isEmpty(members) && members.size() > 0) {
                editLayout.setVisibility(View.VISIBLE);
                // Appends the loaded members to the rollback snapshot used when a delete fails.
                originalMembers.addAll(members);
                memberAdapter.replaceData(members);
                memberAdapter.notifyDataSetChanged();
            } else {
                editLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * @Description 删除成员的结果，失败时恢复编辑之前的成员列表
     */
    @Override
    public void showDeleteResult(CommonResult commonResult) {
        // A null result changes nothing. On success, members already lacks the removed entries, so
        // the snapshot is reset to match, and the edit row hides once no member is left.
        if (commonResult != null) {
            if (commonResult.isResultStatus()) {
                showToastShort("成功删除活动成员");
                if (!CollectionUtils.isEmpty(members) && members.size() > 0) {
                    editLayout.setVisibility(View.VISIBLE);
                    if (originalMembers != null) {
                        originalMembers.clear();
                        originalMembers.addAll(members);
                    }
                    memberAdapter.replaceData(members);
                    memberAdapter.notifyDataSetChanged();
                } else {
                    editLayout.setVisibility(View.GONE);
                }
            } else {
                showToastShort(commonResult.getErrorMessage());
                // A new copy of the snapshot brings the removed members back, and because it is a
                // copy, later local removals leave the snapshot intact.
                members = new ArrayList<>(originalMembers);
                memberAdapter.replaceData(members);
                memberAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * @Description 审核结果
     */
    @Override
    public void showResult(CommonResult commonResult) {
        // A null result changes nothing. An approval moves selectedMember from the wait list into
        // both members and the snapshot, so a later failed delete still keeps it; a rejection only
        // drops it from the wait list.
        if (commonResult != null) {
            if (commonResult.isResultStatus()) {
                if (isPass) {
                    showToastShort("通过其加入组织");
                    waitCheckMembers.remove(selectedMember);
                    waitCheckAdapter.replaceData(waitCheckMembers);
                    waitCheckAdapter.notifyDataSetChanged();
                    if (members != null) {
                        members.add(selectedMember);
                        originalMembers.add(selectedMember);
                    } else {
                        // When members is null both lists are recreated, so the snapshot then
                        // holds only the approved member.
                        members = new ArrayList<>();
                        originalMembers = new ArrayList<>();
                        originalMembers.add(selectedMember);
                        members.add(selectedMember);

                    }
                    memberAdapter.replaceData(members);
                    memberAdapter.notifyDataSetChanged();
                } else {
                    showToastShort("拒绝其加入组织");
                    waitCheckMembers.remove(selectedMember);
                    waitCheckAdapter.replaceData(waitCheckMembers);
                    waitCheckAdapter.notifyDataSetChanged();
                }

                // Hides the wait-check section once the last pending member is handled, and shows
                // the edit row as soon as there is at least one member.
                if (CollectionUtils.isEmpty(waitCheckMembers) || waitCheckMembers.size() <= 0) {
                    waitCheckLayout.setVisibility(View.GONE);
                    waitCheckList.setVisibility(View.GONE);
                }
                if (!CollectionUtils.isEmpty(members) && members.size() > 0) {
                    editLayout.setVisibility(View.VISIBLE);
                }
            } else {
                // On failure both lists stay unchanged and the member remains in the wait list.
                showToastShort(commonResult.getErrorMessage());
            }
        }
    }
}
