/*
 * Shows a paged list of student-created events for the user's campus, with a filter bar that can
 * sort by applicant count, filter by activity type or filter by sex. Every query goes through
 * ActivityPresenter.loadStudentEvents with the current campusId, sexFilter, actTypeId,
 * sortDirection, page and a page size of 20. Results come back through showStudentEvents, which
 * replaces the list on page 1 and appends on later pages. The type and sex filters share one
 * sliding selection panel and one adapter, and filterByType decides which list and selected index
 * apply. Panel, arrow and mask animators live in static fields that buildAnimators rebuilds before
 * panels open or close, and a static Handler lets code holding it trigger a reload or swap in an
 * updated event.
 */
package com.veldavio.campus.android.module.discovery.view.event;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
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
import com.veldavio.campus.android.module.discovery.model.entity.ActType;
import com.veldavio.campus.android.module.discovery.model.entity.StudentEvent;
import com.veldavio.campus.android.module.discovery.presenter.ActivityPresenter;
import com.veldavio.campus.android.module.discovery.view.contract.ActivityView;
import com.veldavio.campus.android.module.user.model.entity.UserProfile;
import com.veldavio.campus.android.util.CollectionUtils;
import com.veldavio.campus.android.util.DateUtil;
import com.veldavio.campus.android.util.DensityUtil;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.widget.ImageCacheView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StudentEventListFragment extends BaseFragment implements SwipyRefreshLayout.OnRefreshListener, ActivityView {

	/**
	 * Negative, so it cannot clash with the list positions that the other messages carry in what,
	 * which are zero or more.
	 */
	public static final int REFRESH_WHAT = -100;
	private RecyclerView eventList;
	private SwipyRefreshLayout refreshLayout;
	private CommonRecyclerAdapter<StudentEvent> eventAdapter;
	private ViewStub noDataStub;
	private LinearLayout filterBar;
	private LinearLayout numLayout;
	private LinearLayout inviteLayout;
	private LinearLayout typeLayout;
	/**
	 * Toggles between 1 and 2. While it is 1, the next tap on the count header asks for ascending
	 * order.
	 */
	private int sortState = 1;
	public static ImageView numArrow;
	public static ImageView inviteArrow;
	public static ImageView typeArrow;
	private TextView typeText;
	private TextView sexText;
	private List<StudentEvent> events = new ArrayList<>();
	/**
	 * The index of the chosen row in actTypes or sexTypes. A value of -1 means no row is
	 * highlighted until the user picks one.
	 */
	private int typeIndex = -1;
	private int sexIndex = -1;
	/**
	 * These views and animators are static so that the static buildAnimators and hidePanel can
	 * reach them. Each call to onCreateView overwrites them.
	 */
	public static View selectPanel;
	private RecyclerView orgSelectList;
	private CommonRecyclerAdapter<ActType> orgSelectAdapter;
	/**
	 * Filled by showActTypes with an extra "不限" entry at index 0, so row indexes in the panel
	 * match indexes in this list.
	 */
	public static List<ActType> actTypes = new ArrayList<>();
	public static View placeholderView;
	public static View mask;
	private static ObjectAnimator slideInAnimator;
	private static ObjectAnimator slideOutAnimator;
	private static ObjectAnimator arrowDownAnimator;
	private static ObjectAnimator arrowUpAnimator;
	public static ImageView currentArrow;
	public static Handler handler;
	private static ObjectAnimator fadeInAnimator;
	private static ObjectAnimator fadeOutAnimator;
	/**
	 * One-based page number. showStudentEvents uses it to choose between replacing and appending,
	 * and moves it back when a later page comes back empty.
	 */
	private int page;
	/**
	 * Stays -1 until loadData finds an identity in the stored profile. onRefresh refuses to query
	 * while it is -1.
	 */
	private int campusId = -1;
	private boolean filterByType;
	private List<ActType> sexTypes;
	private String sexFilter = "不限";
	private String sortDirection = "asc";
	/**
	 * 0 matches the id given to the "不限" entry in showActTypes, so the first load applies no type
	 * filter.
	 */
	private int actTypeId = 0;

	@Override
	protected BasePresenter createPresenter() {
		return createActivityPresenter();
	}

	/**
	 * Every presenter call in this class casts to ActivityPresenter, so an override must return
	 * that type.
	 */
	protected ActivityPresenter createActivityPresenter() {
		return new ActivityPresenter(this);
	}

	@Override
	public void loadData() {
		// Without a profile and an identity there is no campus to query, so no load is started and
		// only a toast is shown.
		UserProfile profile = PreferenceUtil.getInstance().getObject("userProfile", UserProfile.class);
		if (profile != null && profile.getIdentity() != null) {
			campusId = profile.getIdentity().getCampusId(); //学校id
			//获取活动类型
			((ActivityPresenter) presenter).loadActTypes();
			showProgress("正在加载数据");
			page = 1;
			((ActivityPresenter) presenter).loadStudentEvents(campusId,sexFilter,actTypeId,sortDirection,page,20);
		}else {
			showToastShort("缺少个人资料，请重新登录");
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_student_event, null);
		setForceLoad(true);
		initViews(view);
		setupAdapters();
		initSexTypes();
		// REFRESH_WHAT reloads the list; any other what is the position of an updated event in msg.obj
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == REFRESH_WHAT){
					page = 1;
					((ActivityPresenter) presenter).loadStudentEvents(campusId,sexFilter,actTypeId,sortDirection,page,20);
				}else {
					int pos = msg.what;
					StudentEvent obj = (StudentEvent) msg.obj;
					// The old entry is removed and the new one inserted at the same index, which
					// keeps the order. For what = 2, only row 2 changes and only row 2 is rebound.
					events.remove(pos);
					events.add(pos,obj);
					eventAdapter.replaceData(events);
					eventAdapter.notifyItemChanged(pos);
				}
			}
		};
		return view;
	}


	private void initViews(View view) {
		eventList = (RecyclerView) view.findViewById(R.id.rvStudentEvent);
		refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipyRefreshLayout);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));
		noDataStub = (ViewStub) view.findViewById(R.id.vsNoData);
		numLayout = (LinearLayout) view.findViewById(R.id.llNum);
		inviteLayout = (LinearLayout) view.findViewById(R.id.llInvite);
		typeLayout = (LinearLayout) view.findViewById(R.id.llType);
		numArrow = (ImageView) view.findViewById(R.id.ivNumArrow);
		inviteArrow = (ImageView) view.findViewById(R.id.ivInviteArrow);
		typeArrow = (ImageView) view.findViewById(R.id.ivTypeArrow);
		typeText = (TextView) view.findViewById(R.id.tvType);
		sexText = (TextView) view.findViewById(R.id.tvSex);
		selectPanel = view.findViewById(R.id.selectView);
		orgSelectList = (RecyclerView) selectPanel.findViewById(R.id.rvOrgSelect);
		mask = view.findViewById(R.id.vMask);
		mask.setOnClickListener(this);
		numLayout.setOnClickListener(this);
		inviteLayout.setOnClickListener(this);
		typeLayout.setOnClickListener(this);
	}

	private void setupAdapters() {
		// The adapter starts empty. The events field holds the list, and each update passes it in
		// through replaceData.
		eventAdapter = new CommonRecyclerAdapter<StudentEvent>(getActivity(), R.layout.rv_student_event, new ArrayList<StudentEvent>()) {
			@Override
			protected void convert(CommonViewHolder holder, StudentEvent studentEvent, int position) {
				((ImageCacheView)holder.findView(R.id.ivAvatar)).setImageUrl(studentEvent.getIcon());
				holder.setText(R.id.tvCreator,"发起人："+studentEvent.getCreator());
				holder.setText(R.id.tvEventTitle,studentEvent.getTitle());
				holder.setText(R.id.tvNum,"已报名 "+studentEvent.getApplyCount());
				// Marks an event as ended once the current time is past its end time. The label
				// shows the apply deadline converted from a full timestamp to a dotted date, with
				// the ended tag added after it.
				boolean isEnd = new Date().after(DateUtil.parseDate(studentEvent.getEndTime()));
				String end = isEnd ? "(已结束)" : "";
				holder.setText(R.id.tvTime,"截止报名 "+DateUtil.getInstance().convertFormat("yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd", studentEvent.getApplyDeadline()) + end);
			}
		};

		eventList.setLayoutManager(new LinearLayoutManager(getActivity()));
		eventList.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL, getActivity().getResources().getColor(R.color.global_bg), 1));
		eventList.setAdapter(eventAdapter);
		eventAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View itemView, RecyclerView.ViewHolder holder, Object item, int position) {
				Intent intent = new Intent(getActivity(), StudentEventDetailActivity.class);
				// The position is sent along with the event, which lets a later handler message
				// with what equal to that position replace the right row.
				intent.putExtra("studentEvent",events.get(position));
				intent.putExtra(StudentEventDetailActivity.FROM_WHICH_KEY,3);
				intent.putExtra("position",position);
				startActivity(intent);
			}

			@Override
			public boolean onItemLongClick(View itemView, RecyclerView.ViewHolder holder, Object item, int position) {
				return false;
			}
		});

		// One adapter serves both filter lists. onClick fills it with actTypes or sexTypes before
		// the panel opens.
		orgSelectAdapter = new CommonRecyclerAdapter<ActType>(getActivity(),R.layout.rv_org_select_condition,new ArrayList<ActType>()) {
			@Override
			protected void convert(CommonViewHolder holder, ActType orgType, int position) {
			    holder.setText(R.id.tvType, orgType.getTypeName());
				TextView text = (TextView) holder.findView(R.id.tvType);
				ImageView selectImg = (ImageView) holder.findView(R.id.ivSelect);
				// Highlights only the row whose position equals the selected index of the list
				// being shown. All other rows are reset, because rows are recycled.
				if(filterByType){
					if(position == typeIndex){
						selectImg.setVisibility(View.VISIBLE);
						text.setTextColor(getResources().getColor(R.color.main_color));
					}else {
						selectImg.setVisibility(View.INVISIBLE);
						text.setTextColor(getResources().getColor(R.color.deep_black));
					}
				}else {
					if(position == sexIndex){
						selectImg.setVisibility(View.VISIBLE);
						text.setTextColor(getResources().getColor(R.color.main_color));
					}else {
						selectImg.setVisibility(View.INVISIBLE);
						text.setTextColor(getResources().getColor(R.color.deep_black));
					}
				}
			}
		};
		orgSelectList.setLayoutManager(new LinearLayoutManager(getActivity()));
		orgSelectList.setAdapter(orgSelectAdapter);
		orgSelectAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View itemView, RecyclerView.ViewHolder holder, Object item,
			                        int position) {
				// For a type choice the numeric id becomes actTypeId. For a sex choice the label
				// text itself, such as "男生", becomes sexFilter.
				if (filterByType) {
					typeIndex = position;
					showProgress("正在按类型查询");
					typeText.setText(""+actTypes.get(typeIndex).getTypeName());
					actTypeId = actTypes.get(typeIndex).getActTypeId();
				}else {
					showProgress("正在按性别查询");
					sexIndex = position;
					sexText.setText(""+sexTypes.get(sexIndex).getTypeName());
					sexFilter = sexTypes.get(sexIndex).getTypeName();
				}
				// Rebinds every row so that the tick moves to the new choice before the panel
				// closes.
				orgSelectAdapter.notifyDataSetChanged();
				hidePanel(selectPanel);
				// A new filter always starts again from the first page, so showStudentEvents
				// replaces the list instead of appending to it.
				page = 1;
				((ActivityPresenter) presenter).loadStudentEvents(campusId,sexFilter,actTypeId,sortDirection,page,20);
			}

			@Override
			public boolean onItemLongClick(View itemView, RecyclerView.ViewHolder holder, Object item,
			                               int position) {
				return false;
			}
		});
	}

	/**
	 * Builds the six animators for the given panel, arrow and mask. The slide distance is read
	 * from panelHeight when they are built, so they must be built again after panelHeight changes.
	 * With a height of 352 dp in pixels, the panel slides from minus that height to 0.
	 */
	public static void buildAnimators(final View panel, View arrow, final View mask) {
		if(panel != null){
			slideInAnimator = ObjectAnimator.ofPropertyValuesHolder(panel,
					PropertyValuesHolder.ofFloat("translationY", -panelHeight, 0));
			slideInAnimator.setDuration(300);
			slideInAnimator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					// The panel is made visible at the start so the slide can be seen. Visibility
					// is what showPanel and onClick test to tell whether the panel is open.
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

			slideOutAnimator = ObjectAnimator.ofPropertyValuesHolder(panel,
					PropertyValuesHolder.ofFloat("translationY", 0, -panelHeight));
			slideOutAnimator.setDuration(300);
			slideOutAnimator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// Set to GONE only at the end, so hidePanel's check and onClick see the panel
					// as closed once the slide finishes.
					panel.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			});
		}
		// Turns the arrow half a turn when a panel opens. arrowUpAnimator turns it back.
		arrowDownAnimator = ObjectAnimator.ofFloat(arrow, "rotation", 0f, -180f);
		arrowDownAnimator.setDuration(300);

		arrowUpAnimator = ObjectAnimator.ofFloat(arrow, "rotation", -180f, 0f);
		arrowUpAnimator.setDuration(300);

		// Dims the content behind the panel up to 40% opacity. The mask is shown at the start so
		// that taps on it reach onClick.
		fadeInAnimator = ObjectAnimator.ofFloat(mask, "alpha", 0f, 0.4f);
		fadeInAnimator.addListener(new Animator.AnimatorListener() {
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
		fadeInAnimator.setDuration(300);

		fadeOutAnimator = ObjectAnimator.ofFloat(mask, "alpha", 0.4f, 0);
		fadeOutAnimator.setDuration(300);
		fadeOutAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Hiding the mask at the end stops it from catching taps once the panel is closed.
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

		/**
		 * Starts the open animations only when the panel is not already visible and no slide-in is
		 * running, so a double tap does not restart them.
		 */
		private void showPanel(final View panel){
		if (panel != null && panel.getVisibility() != View.VISIBLE) {
			if (slideInAnimator != null && !slideInAnimator.isRunning()) {
				slideInAnimator.start();
				arrowDownAnimator.start();
				fadeInAnimator.start();
			}
		}
	}

	/**
	 * 0 until a type or sex header sets it, so animators built before that have no slide distance.
	 */
	private static int panelHeight = 0;

	/**
	 * Starts the close animations only when the panel is not already GONE, together with the arrow
	 * rotation back and the mask fade-out.
	 */
	public static void hidePanel(final View panel){
		if (panel != null && panel.getVisibility() != View.GONE) {
			if (slideInAnimator != null && !slideOutAnimator.isRunning()) {
				slideOutAnimator.start();
				arrowUpAnimator.start();
				fadeOutAnimator.start();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.llNum:
				// When the panel is open, a tap on the count header only closes it. Otherwise it
				// flips the sort and reloads. From sortState 1 the request is "asc" and the state
				// becomes 2; the next tap sends "desc" and sets it back to 1.
				if(selectPanel.getVisibility() == View.VISIBLE){
					hidePanel(selectPanel);
				}else{
					currentArrow = numArrow;
					buildAnimators(selectPanel,currentArrow,mask);
					if(sortState == 1){
						sortDirection = "asc";
						arrowDownAnimator.start();
						sortState = 2;
					}else {
						sortDirection = "desc";
						arrowUpAnimator.start();
						sortState = 1;
					}
					page = 1;
					showProgress("正在按人数排序");
					((ActivityPresenter) presenter).loadStudentEvents(campusId,sexFilter,actTypeId,sortDirection,page,20);
				}
				break;
			case R.id.llType:
				filterByType = true;
				// Rebuilding with the previous currentArrow before a possible hide means the arrow
				// that was turned down is the one that turns back.
				buildAnimators(selectPanel,currentArrow,mask);
				if (selectPanel.getVisibility() == View.VISIBLE){
					hidePanel(selectPanel);
				} else {
					orgSelectAdapter.replaceData(actTypes);
					orgSelectAdapter.notifyDataSetChanged();
					currentArrow = typeArrow;
					// The type list gets a 352 dp panel, while the three sex options below get 132
					// dp. The height is set before the animators are rebuilt so that the slide
					// uses it.
					panelHeight = DensityUtil.dip2px(getActivity(), 352);
					selectPanel.getLayoutParams().height = panelHeight;
					buildAnimators(selectPanel,currentArrow,mask);
					showPanel(selectPanel);
				}
				break;
			case R.id.llInvite:
				filterByType = false;
				buildAnimators(selectPanel,currentArrow,mask);
				if (selectPanel.getVisibility()==View.VISIBLE){
					hidePanel(selectPanel);
				}else{
					orgSelectAdapter.replaceData(sexTypes);
					orgSelectAdapter.notifyDataSetChanged();
					currentArrow = inviteArrow;
					panelHeight = DensityUtil.dip2px(getActivity(), 132);
					selectPanel.getLayoutParams().height = panelHeight;
					buildAnimators(selectPanel,currentArrow,mask);
					showPanel(selectPanel);
				}
				break;
			// A tap on the dim mask closes the open panel, using the arrow of whichever header
			// opened it.
			case R.id.vMask:
				if(selectPanel.getVisibility() == View.VISIBLE){
					buildAnimators(selectPanel,currentArrow,mask);
					hidePanel(selectPanel);
				}
				break;
			default:
				break;
		}
	}
	/**
	 * Three fixed options. Index 0, "不限", means no sex filter, and each name is sent to the
	 * presenter unchanged as sexFilter.
	 */
	private void initSexTypes() {
		sexTypes = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			ActType type = new ActType();
			if(i == 0){
				type.setTypeName("不限");;
			}else if(i == 1){
				type.setTypeName("男生");;
			}else {
				type.setTypeName("女生");;
			}
			sexTypes.add(type);
		}
	}

	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		// Pulling at the top reloads from page 1. Pulling at the bottom asks for the next page.
		if (direction.equals(SwipyRefreshLayoutDirection.TOP)) {
			page = 1;
		} else {
			page ++;
		}
		if(campusId!=-1){
			((ActivityPresenter) presenter).loadStudentEvents(campusId,sexFilter,actTypeId,sortDirection,page,20);
		}else {
			showToastShort("缺少个人资料，请重新登录");
		}
		// The spinner is stopped right away, without waiting for the response. The result arrives
		// later through showStudentEvents.
		refreshLayout.setRefreshing(false);
	}

	@Override
	public void showStudentEvents(List<StudentEvent> studentEvents) {
		dismissProgress();
		if (events == null) {
			events = new ArrayList<>();
		}
		// When the result is not empty, the list is cleared first on page 1; on later pages the
		// results are appended to what is already loaded.
		if (!CollectionUtils.isEmpty(studentEvents)) {
			noDataStub.setVisibility(View.GONE);
			if(page == 1){
				events.clear();
				events.addAll(studentEvents);
			}else {
				events.addAll(studentEvents);
			}
			eventAdapter.replaceData(events);
			eventAdapter.notifyDataSetChanged();
		} else {
			// An empty later page undoes the increment from onRefresh, so the next pull asks for
			// the same page again. For example, an empty page 3 puts page back to 2.
			if(page != 1){
				page--;
				showToastShort("没有更多个人活动了");
			}else{
				// An empty first page empties the list and shows the no-data stub.
				if(events == null){
					events = new ArrayList<>();
				}
				events.clear();
				eventAdapter.replaceData(events);
				eventAdapter.notifyDataSetChanged();
				noDataStub.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void showActTypes(List<ActType> types) {
		// Reuses the shared static list when it exists, so the panel adapter keeps the same list
		// object.
		if (actTypes==null){
			actTypes = new ArrayList<>();
		} else {
			actTypes.clear();
		}
		// If no types come back, actTypes stays empty and the adapter is not refreshed.
		if(!CollectionUtils.isEmpty(types)){
			actTypes.addAll(types);
			ActType type = new ActType();
			type.setTypeName("不限");
			type.setActTypeId(0);
			actTypes.add(0,type);
			orgSelectAdapter.replaceData(actTypes);
			orgSelectAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	    // Pending messages are dropped so that none of them reloads or edits the list after the
	    // fragment is destroyed.
	    if(handler != null){
			handler.removeCallbacksAndMessages(null);
		}
	}


}
