/*
 * Shows a list of volunteer organizations loaded through OrgPresenter. Three header controls
 * reload the list sorted by time or by member count, or filter it by a tag chosen from a
 * slide-down panel. The presenter reports back through showOrgs and showOrgTags, and the fragment
 * keeps sortField, sortOrder and selectedTagIndex so that later reloads (tag pick, pull refresh)
 * reuse the current sort and filter. The panel, its dim mask and the active header arrow are
 * animated by static ObjectAnimators that exist only once prepareAnimations has built them.
 * messageHandler replaces or drops one org at a given position, and onDestroy nulls the static
 * views, animators and handler.
 */
package com.veldavio.campus.android.module.index.view.org;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.base.activity.BaseFragment;
import com.veldavio.campus.android.base.adapter.CommonRecyclerAdapter;
import com.veldavio.campus.android.base.adapter.CommonViewHolder;
import com.veldavio.campus.android.base.adapter.RecyclerAdapter;
import com.veldavio.campus.android.base.decoration.DividerItemDecoration;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.index.model.entity.Org;
import com.veldavio.campus.android.module.index.model.entity.OrgTag;
import com.veldavio.campus.android.module.index.presenter.OrgPresenter;
import com.veldavio.campus.android.module.index.view.callback.OrgView;
import com.veldavio.campus.android.util.CollectionUtils;
import com.veldavio.campus.android.util.DateUtil;
import com.veldavio.campus.android.util.DensityUtil;
import com.veldavio.campus.android.widget.ImageCacheView;

import java.util.ArrayList;
import java.util.List;

/**
 * Description : 志愿组织页面
 */
public class VolOrgFragment extends BaseFragment implements SwipyRefreshLayout.OnRefreshListener, OrgView {
    private static final String TAG = VolOrgFragment.class.getSimpleName();
    private LinearLayout volOrgLayout;
    private List<Org> orgs = new ArrayList<>();
    public static ImageView timeArrow;
    public static ImageView typeArrow, currentArrow, numArrow;
    public static View contentView, maskView;
    /**
     * Sort toggles: timeSortState 1 means the next time click sorts ascending and 2 descending;
     * numSortState 2 means the next count click sorts ascending and 1 descending, so the first
     * click on either header sorts ascending.
     */
    private int timeSortState = 1, numSortState = 2;
    private TextView typeText;
    /**
     * After showOrgTags, index 0 holds an added catch-all tag with labelId 0, so positions in
     * tagAdapter match indices here.
     */
    public static List<OrgTag> orgTags = new ArrayList<>();
    /**
     * Stays -1 until a tag is picked; while -1 every reload sends tag id 0.
     */
    private int selectedTagIndex = -1;
    private LinearLayout timeLayout, typeLayout, numLayout;
    private List<String> labels = new ArrayList<>();
    private static ObjectAnimator slideUpAnimator, slideDownAnimator, arrowRotateUp, arrowRotateDown, maskFadeIn, maskFadeOut;
    /**
     * Slide distance in pixels for the panel, read when prepareAnimations builds the animators; it
     * stays 0 until the type header first opens the panel.
     */
    private static int dropdownHeight = 0;
    public static View selectView;
    private LinearLayout noDataLayout;
    private RecyclerView orgRecycler, selectRecycler;
    private CommonRecyclerAdapter<Org> orgAdapter;
    private CommonRecyclerAdapter<OrgTag> tagAdapter;
    public static Handler messageHandler;
    private int pageIndex;

    private SwipyRefreshLayout refreshLayout;
    /**
     * The sort in use, reused by tag picks and refreshes; loadData seeds them with "time" and
     * "desc".
     */
    private String sortField, sortOrder;



    /**
     * The presenter is cast to OrgPresenter everywhere else, so subclasses swap it by overriding
     * createOrgPresenter.
     */
    @Override
    protected BasePresenter createPresenter() {
        return createOrgPresenter();
    }

    protected OrgPresenter createOrgPresenter(){
        return new OrgPresenter(this);
    }

    /**
     * Requests the tags and the org list (time, descending, tag id 0); the progress shown here is
     * dismissed in showOrgs.
     */
    @Override
    public void loadData() {
        ((OrgPresenter)presenter).loadOrgTags();
        sortField = "time";
        sortOrder = "desc";
        ((OrgPresenter)presenter).loadOrgs("INDIVIDUAL","time","desc",0);
        showProgress("正在加载数据");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root the layout's own root layout params are not applied.
        View view = inflater.inflate(R.layout.fragment_vol_org, null);
        // 加载数据
        setForceLoad(true);
        // 绑定视图
        bindViews(view);
        // 初始化适配器
        initAdapters();
        // Created in onCreateView, so messages run on the main thread; msg.what is a list position
        // and msg.obj the updated Org.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int index = msg.what;
                Org org = (Org) msg.obj;
                // The row is removed first and put back at the same index only when its status is
                // still APPLYED or NOTIN; any other status drops it, e.g. position 3 with NOTIN is
                // reinserted at 3 and only row 3 is redrawn.
                orgs.remove(index);
                if ("APPLYED".equals(org.getJoinStatus()) || "NOTIN".equals(org.getJoinStatus())) {
                    orgs.add(index, org);
                    orgAdapter.replaceData(orgs);
                    orgAdapter.notifyItemChanged(index);
                } else {
                    // Removing shifts every later row up by one, so the whole list is redrawn.
                    orgAdapter.replaceData(orgs);
                    orgAdapter.notifyDataSetChanged();
                }
            }
        };
        return view;
    }


    private void bindViews(View contentView) {
        volOrgLayout = (LinearLayout) contentView.findViewById(R.id.llVolOrg);

        maskView = contentView.findViewById(R.id.vMask);
        // Mask and header taps all go to onClick, which switches on the view id.
        maskView.setOnClickListener(this);

        orgRecycler = (RecyclerView)contentView.findViewById(R.id.rvVolOrg);

        typeText = (TextView) contentView.findViewById(R.id.tvType);

        refreshLayout = (SwipyRefreshLayout) contentView.findViewById(R.id.swipyRefreshLayout);
        // Pulls from either edge arrive in onRefresh.
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));


        noDataLayout = (LinearLayout) contentView.findViewById(R.id.llNodata);
        timeArrow = (ImageView) contentView.findViewById(R.id.ivTimeArrow);
        typeArrow = (ImageView) contentView.findViewById(R.id.ivTypeArrow);
        numArrow = (ImageView) contentView.findViewById(R.id.ivNumArrow);
        selectView = contentView.findViewById(R.id.selectView);
        selectRecycler = (RecyclerView) selectView.findViewById(R.id.rvOrgSelect);

        timeLayout = (LinearLayout) contentView.findViewById(R.id.llTime);
        typeLayout = (LinearLayout) contentView.findViewById(R.id.llType);
        numLayout = (LinearLayout) contentView.findViewById(R.id.llNum);

        timeLayout.setOnClickListener(this);
        typeLayout.setOnClickListener(this);
        numLayout.setOnClickListener(this);
    }

    private void initAdapters() {
        // Starts empty; rows arrive through replaceData from showOrgs and messageHandler.
        orgAdapter = new CommonRecyclerAdapter<Org>(getActivity(),R.layout.rv_org,new ArrayList<Org>()) {
            @Override
            protected void convert(CommonViewHolder holder, Org org, int position) {
                ((ImageCacheView)holder.findView(R.id.ivOrg)).setImageUrl(org.getOrgIcon());

                holder.setText(R.id.tvTitle,org.getOrgName());
                holder.setText(R.id.etAnnounce,org.getDesc());
                holder.setText(R.id.tvPerson,"成员人数 "+org.getMemberCount());
                // createTime is parsed with the pattern yyyy-MM-dd HH:mm:ss and shown as year and
                // month only, separated by a dot.
                holder.setText(R.id.tvTime, "" + DateUtil.getInstance().convertFormat("yyyy-MM-dd HH:mm:ss","yyyy.MM", org.getCreateTime()));
            }
        };

        orgRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        DividerItemDecoration decoration = new DividerItemDecoration(getActivity(),DividerItemDecoration.VERTICAL, getActivity().getResources().getColor(R.color.global_bg),1);
        orgRecycler.addItemDecoration(decoration);
        orgRecycler.setAdapter(orgAdapter);
        orgAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, Object item, int position) {
                // Reads from orgs instead of item, which holds because every replaceData call
                // passes this same list.
                Org org = orgs.get(position);
                Intent intent = null;
                // APPLYED or NOTIN orgs open the no-join detail with their position, which matches
                // msg.what in messageHandler; any other status opens the joined detail with only
                // the org. Putting org in the intent requires Org to be Serializable or
                // Parcelable.
                if ("APPLYED".equals(org.getJoinStatus())||"NOTIN".equals(org.getJoinStatus())) {
                    intent = new Intent(getContext(), OrgDetailNoJoinActivity.class);
                    intent.putExtra("org",org);
                    intent.putExtra("position",position);
                    intent.putExtra("fromWhichFragment",1);
                }else {
                    intent = new Intent(getContext(), OrgDetailJoinActivity.class);
                    intent.putExtra("org",org);
                }
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, Object item, int position) {
                // Returning false leaves long presses unconsumed.
                return false;
            }
        });

        tagAdapter = new CommonRecyclerAdapter<OrgTag>(getActivity(),R.layout.rv_org_select_condition,new ArrayList<OrgTag>()) {
            @Override
            protected void convert(CommonViewHolder holder,OrgTag data, int position) {
                holder.setText(R.id.tvType,data.getLabel());
                TextView tvType = (TextView) holder.findView(R.id.tvType);
                ImageView ivSelect = (ImageView) holder.findView(R.id.ivSelect);
                // INVISIBLE, not GONE, keeps the check mark's space so labels stay aligned whether
                // or not a row is selected.
                if (position == selectedTagIndex) {
                    ivSelect.setVisibility(View.VISIBLE);
                    tvType.setTextColor(getResources().getColor(R.color.main_color));
                }else {
                    ivSelect.setVisibility(View.INVISIBLE);
                    tvType.setTextColor(getResources().getColor(R.color.deep_black));
                }
            }
        };

        selectRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        selectRecycler.setAdapter(tagAdapter);
        tagAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, Object item, int position) {
                selectedTagIndex = position;
                // Full redraw so the previously selected row loses its check mark and colour.
                tagAdapter.notifyDataSetChanged();
                // Uses the animators last built by prepareAnimations, which the type header built
                // with typeArrow, so that arrow turns back.
                hideDropdown(selectView);
                typeText.setText(orgTags.get(selectedTagIndex).getLabel()+"");

                // The filter reload keeps the current sort; picking position 0 sends the catch-all
                // id 0.
                showProgress("正在按分类查询");

                ((OrgPresenter)presenter).loadOrgs("INDIVIDUAL",sortField,sortOrder,orgTags.get(position).getLabelId());
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, Object item, int position) {
                return false;
            }
        });
    }

    // 准备动画
    public static void prepareAnimations(final View panel, View arrow, final View mask) {
        // Rebuilds all six static animators for the given panel, arrow and mask, replacing the
        // previous ones. Since dropdownHeight is read here, it must be set before the call, as the
        // type header does. Slide down moves the panel from -dropdownHeight to 0 and slide up does
        // the reverse.
        slideDownAnimator = ObjectAnimator.ofPropertyValuesHolder(
                panel,
                PropertyValuesHolder.ofFloat("translationY", -dropdownHeight, 0)
        );
        slideDownAnimator.setDuration(300);
        slideDownAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.e(TAG, "onAnimationStart---"+dropdownHeight);
                // Shown at start so the panel is visible while it slides in.
                panel.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });


        slideUpAnimator = ObjectAnimator.ofPropertyValuesHolder(
                panel,
                PropertyValuesHolder.ofFloat("translationY", 0, -dropdownHeight)
        );
        slideUpAnimator.setDuration(300);
        slideUpAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The panel becomes GONE only when the slide ends, so visibility checks during the
                // slide still see VISIBLE.
                panel.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // Absolute angles: up turns the arrow from 0 to -180 degrees, down from -180 back to 0.
        arrowRotateUp = ObjectAnimator.ofFloat(arrow, "rotation", 0, -180);
        arrowRotateUp.setDuration(300);
        arrowRotateDown = ObjectAnimator.ofFloat(arrow, "rotation", -180, 0);
        arrowRotateDown.setDuration(300);

        // The mask dims to 40 percent opacity and becomes visible as the fade starts.
        maskFadeIn = ObjectAnimator.ofFloat(mask, "alpha", 0, 0.4f);
        maskFadeIn.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mask.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        maskFadeIn.setDuration(300);
        maskFadeOut = ObjectAnimator.ofFloat(mask, "alpha", 0.4f, 0);
        maskFadeOut.setDuration(300);
        maskFadeOut.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A GONE mask no longer receives taps, so the page below is usable again.
                mask.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llTime:
                // While the panel is open a time tap only closes it; otherwise it flips the time
                // sort and turns timeArrow as a direction mark without opening the panel.
                if (selectView.getVisibility() == View.VISIBLE) {
                    hideDropdown(selectView);
                }else {
                    currentArrow = timeArrow;
                    prepareAnimations(selectView,currentArrow,maskView);
                    showProgress("正在按时间排序");

                    // Trace: state 1 rotates the arrow up, loads ascending and sets 2; the next
                    // tap rotates down, loads descending and sets 1.
                    if (timeSortState == 1) {
                        arrowRotateUp.start();
                        sortField = "time";
                        sortOrder = "asc";
                        ((OrgPresenter)presenter).loadOrgs("INDIVIDUAL","time","asc",selectedTagIndex == -1?0:orgTags.get(selectedTagIndex).getLabelId());
                        timeSortState = 2;
                    }else {
                        arrowRotateDown.start();
                        sortField = "time";
                        sortOrder = "desc";
                        ((OrgPresenter)presenter).loadOrgs("INDIVIDUAL","time","desc",selectedTagIndex == -1?0:orgTags.get(selectedTagIndex).getLabelId());
                        timeSortState = 1;
                    }
                }
                break;
            case R.id.llType:
                // Rebuilt first with the arrow that opened the panel, so a closing tap turns that
                // arrow back.
                prepareAnimations(selectView,currentArrow,maskView);
                if (selectView.getVisibility() == View.VISIBLE) {
                    hideDropdown(selectView);
                }else {
                    currentArrow = typeArrow;
                    // 352dp converted to pixels by DensityUtil is the slide distance, set before
                    // prepareAnimations reads it.
                    dropdownHeight =  DensityUtil.dip2px(getActivity(),352);
                    prepareAnimations(selectView,typeArrow,maskView);
                    showDropdown(selectView);
                }

                break;
            case R.id.vMask:
                // A mask tap does nothing unless the panel is open.
                if (selectView.getVisibility() == View.VISIBLE) {
                    prepareAnimations(selectView,currentArrow,maskView);
                    hideDropdown(selectView);
                }
                break;
            case R.id.llNum:
                if (selectView.getVisibility() == View.VISIBLE) {
                    hideDropdown(selectView);
                }else {
                    currentArrow = numArrow;
                    prepareAnimations(selectView,currentArrow,maskView);
                    showProgress("正在按人数排序");
                    // Trace: state 2 rotates up, loads by member count ascending and sets 1; the
                    // next tap loads descending and sets 2.
                    if (numSortState == 2) {
                        arrowRotateUp.start();
                        sortField = "count";
                        sortOrder = "asc";
                        ((OrgPresenter)presenter).loadOrgs("INDIVIDUAL","count","asc",selectedTagIndex != -1?orgTags.get(selectedTagIndex).getLabelId():0);
                        numSortState = 1;
                    }else {
                        arrowRotateDown.start();
                        sortField = "count";
                        sortOrder = "desc";
                        ((OrgPresenter)presenter).loadOrgs("INDIVIDUAL","count","desc",selectedTagIndex != -1?orgTags.get(selectedTagIndex).getLabelId():0);
                        numSortState = 2;
                    }
                }
            default:
                break;
        }
    }

    /**
     * Skips when the panel is already visible or sliding in, so repeated taps do not restart it;
     * slide, arrow and mask start together.
     */
    private void showDropdown(final View dropdown) {
        Log.e(TAG, "showFolder---" );
        if (dropdown.getVisibility() != View.VISIBLE && !slideDownAnimator.isRunning()) {
            slideDownAnimator.start();
            arrowRotateUp.start();
            maskFadeIn.start();
        }
    }

    /**
     * Skips when the panel is already GONE or sliding out; the panel only turns GONE at the end of
     * the slide, so the running check is what stops a second start.
     */
    public static void hideDropdown(final View dropdown) {
        if (dropdown.getVisibility() != View.GONE && !slideUpAnimator.isRunning()) {
            slideUpAnimator.start();
            arrowRotateDown.start();
            maskFadeOut.start();
        }
    }

    @Override
    public void showOrgs(List<Org> orgs) {
        dismissProgress();
        if (!CollectionUtils.isEmpty(orgs)) {
            Log.e(TAG, "orgList--------" +orgs.size());
            noDataLayout.setVisibility(View.GONE);
            this.orgs = orgs;
            orgAdapter.replaceData(orgs);
            orgAdapter.notifyDataSetChanged();
        }else {
            // Guards clear() if orgs was ever null; the emptied list is shown together with the
            // no-data layout.
            if (this.orgs == null ) {
                this.orgs = new ArrayList<Org>();
            }
            this.orgs.clear();
            orgAdapter.replaceData(this.orgs);
            orgAdapter.notifyDataSetChanged();
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showOrgTags(List<OrgTag> tags) {
        if (orgTags == null) {
            orgTags = new ArrayList<OrgTag>();
        }else {
            orgTags.clear();
        }
        if (!CollectionUtils.isEmpty(tags)) {
            orgTags.addAll(tags);
            OrgTag orgTag = new OrgTag();
            orgTag.setLabel("不限");
            orgTag.setLabelId(0);
            // Inserted at index 0 after the server tags, so that position means no filter and
            // sends tag id 0.
            orgTags.add(0,orgTag);
            
            tagAdapter.replaceData(orgTags);
            tagAdapter.notifyDataSetChanged();
        }
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        messageHandler = null;
        timeArrow = null;
        typeArrow = null;
        currentArrow = null;
        numArrow = null;
        contentView = null;
        maskView = null;
        selectView = null;
        slideUpAnimator = null;
        slideDownAnimator = null;
        arrowRotateUp = null;
        arrowRotateDown = null;
        maskFadeIn = null;
        maskFadeOut = null;
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        if (direction.equals(SwipyRefreshLayoutDirection.TOP)) {
            pageIndex = 1;
        }else {
            pageIndex++;
        }

        ((OrgPresenter)presenter).loadOrgs("INDIVIDUAL",sortField,sortOrder,selectedTagIndex == -1?0:orgTags.get(selectedTagIndex).getLabelId());
        // The spinner is stopped right after the request, without waiting for showOrgs.
        refreshLayout.setRefreshing(false);
    }
}
