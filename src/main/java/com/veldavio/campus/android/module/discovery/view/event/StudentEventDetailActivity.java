/*
 * Shows one student event passed in through the intent, with its status, schedule, pictures and a
 * paged comment list, and lets the user enroll, open the member list, open the group chat, and
 * post comments or replies. The intent and stored preferences are read in afterContentSet,
 * initView fills the views, and CommentPresenter answers through showComments, showResult,
 * showEnrollResult and showReadResult. Successful comment, enroll and read results change the
 * shared event object and send it, with its list position, to a static Handler chosen by
 * fromWhich. A global-layout listener follows the window's visible height to track the soft
 * keyboard and closes the comment dialog when the keyboard hides.
 */
package com.veldavio.campus.android.module.discovery.view.event;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.veldavio.campus.android.CampusApplication;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.base.activity.BaseActivity;
import com.veldavio.campus.android.base.adapter.BaseListAdapter;
import com.veldavio.campus.android.base.adapter.CommonRecyclerAdapter;
import com.veldavio.campus.android.base.adapter.CommonViewHolder;
import com.veldavio.campus.android.base.adapter.RecyclerAdapter;
import com.veldavio.campus.android.base.decoration.DividerItemDecoration;
import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.PreviewPictureActivity;
import com.veldavio.campus.android.module.discovery.model.entity.StudentEvent;
import com.veldavio.campus.android.module.discovery.presenter.CommentPresenter;
import com.veldavio.campus.android.module.discovery.view.contract.CommentView;
import com.veldavio.campus.android.module.index.view.org.OrgDetailNoJoinActivity;
import com.veldavio.campus.android.module.index.view.org.OrgEventFragment;
import com.veldavio.campus.android.module.me.view.MyStudentEventFragment;
import com.veldavio.campus.android.module.index.view.ChatRoomActivity;
import com.veldavio.campus.android.module.news.model.entity.Comment;
import com.veldavio.campus.android.module.user.model.entity.UserProfile;
import com.veldavio.campus.android.util.CollectionUtils;
import com.veldavio.campus.android.util.DateUtil;
import com.veldavio.campus.android.util.DensityUtil;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;
import com.veldavio.campus.android.util.ToastUtils;
import com.veldavio.campus.android.widget.CircleImageView;
import com.veldavio.campus.android.widget.FullyLinearLayoutManager;
import com.veldavio.campus.android.widget.ImageCacheView;
import com.veldavio.campus.android.widget.TitleBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StudentEventDetailActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener, CommentView {
	
	/**
	 * Intent extra key that defaults to 1 when absent. Its value picks which static Handler gets
	 * updates: 1 and 2 pick the two org screens and also trigger markActivityRead, 3 picks
	 * StudentEventListFragment, and anything else picks MyStudentEventFragment.
	 */
	public static String FROM_WHICH_KEY = "fromWhich";
	
	private TitleBar titleBar;
	private ImageView searchIcon;
	private ImageView addIcon;
	private TextView stateView;
	private TextView commentNumView;
	private LinearLayout noDataLayout;
	private Button commentButton;
	private TextView titleView;
	private TextView creatorName;
	private ImageCacheView creatorAvatar;
	private TextView timeView;
	private TextView endTimeView;
	private TextView addressView;
	private TextView invitedTypeView;
	private TextView costView;
	private TextView numView;
	private TextView descView;
	private CircleImageView myAvatar;
	private RecyclerView commentRecyclerView;
	private RecyclerView picRecyclerView;
	private SwipyRefreshLayout refreshLayout;
	
	private Dialog commentDialog;
	private CircleImageView dialogAvatar;
	private Dialog joinDialog;
	private EditText reasonInput;
	private TextView sendView;
	private EditText inputEdit;
	
	private CommonRecyclerAdapter<Comment> commentAdapter;
	
	/**
	 * Backing list for commentAdapter. A page-1 load replaces it, later pages append to it, and a
	 * newly posted top-level comment is inserted at index 0.
	 */
	private List<Comment> comments = new ArrayList<Comment>();
	
	private String phoneNumber;
	private UserProfile userProfile;
	private String role;
	
	private StudentEvent event;
	private int itemPosition;
	/**
	 * 1-based page number passed to loadComments with a page size of 20. A bottom pull increments
	 * it, and it is rolled back when that page comes back empty.
	 */
	private int page;
	
	/**
	 * Set to 0 for a top-level comment and to the target's id for a reply. Together with isReply,
	 * replyTarget and replyPosition it decides where showResult places the new comment.
	 */
	private int replyToCommentId = 0;
	private boolean isReply;
	private Comment replyTarget;
	private int replyPosition;
	
	private LinearLayout contentLayout;
	private ViewGroup.LayoutParams contentLayoutParams;
	private DisplayMetrics displayMetrics = new DisplayMetrics();
	
	private int fromWhich;
	
	private View decorView ;
	private InputMethodManager inputMethodManager ;
	/**
	 * Written by layoutListener and read by the comment dialog's dismiss listener to decide
	 * whether the keyboard still needs closing.
	 */
	private boolean keyboardHidden ;
	
	@Override
	protected BasePresenter createPresenter() {
		// Because this always returns a CommentPresenter, the casts of presenter to
		// CommentPresenter elsewhere in this class hold unless createCommentPresenter is
		// overridden with an incompatible type.
		return createCommentPresenter();
	}
	
	protected CommentPresenter createCommentPresenter() {
		return new CommentPresenter(this);
	}
	
	/**
	 * Reads event and userProfile, so afterContentSet must have set both before this runs. In the
	 * title bar the search icon opens the member list and the add icon opens the group chat, both
	 * through onClick.
	 */
	@Override
	protected void initView() {
		titleBar = (TitleBar) findViewById(R.id.titleBar);
		titleBar.setTitle("活动详情", null);
		titleBar.setAddClickListener(this);
		titleBar.setSearchClickListener(this);
		titleBar.setBackClickListener(this, null);
		ImageView ivAdd = (ImageView) titleBar.findViewById(R.id.ivAdd);
		ViewGroup.LayoutParams l = ivAdd.getLayoutParams();
		// Narrows the chat icon to 20dp, converted to pixels for this screen.
		l.width = DensityUtil.dip2px(this, 20);
		ivAdd.setLayoutParams(l);
		titleBar.setSearchImageResource(R.drawable.icon_member_organization);
		titleBar.setAddImageResource(R.drawable.icon_chat_organization);
		
		addIcon = (ImageView) findViewById(R.id.ivAdd);
		searchIcon = (ImageView) findViewById(R.id.ivSearch);
		stateView = (TextView) findViewById(R.id.tvState);
		commentNumView = (TextView) findViewById(R.id.tvCommentNum);
		noDataLayout = (LinearLayout) findViewById(R.id.llNodata);
		commentButton = (Button) findViewById(R.id.btnComment);
		myAvatar = (CircleImageView) findViewById(R.id.myAvatar);
		commentRecyclerView = (RecyclerView) findViewById(R.id.rvComment);
		picRecyclerView = (RecyclerView) findViewById(R.id.rvPic);
		creatorName = (TextView) findViewById(R.id.tvName);
		creatorAvatar = (ImageCacheView) findViewById(R.id.ivCreatorAvatar);
		
		// Pictures are laid out three per row, separated by a white 5dp divider.
		picRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
		picRecyclerView.addItemDecoration(new DividerItemDecoration(this,
				DividerItemDecoration.HORIZONTAL, getResources().getColor(R.color.white), 
				DensityUtil.dip2px(this, 5)));
		commentRecyclerView.setLayoutManager(new FullyLinearLayoutManager(this));
		
		titleView = (TextView) findViewById(R.id.tvEventTitle);
		timeView = (TextView) findViewById(R.id.tvTime);
		endTimeView = (TextView) findViewById(R.id.tvEndTime);
		addressView = (TextView) findViewById(R.id.tvAddress);
		invitedTypeView = (TextView) findViewById(R.id.tvInvitedType);
		costView = (TextView) findViewById(R.id.tvCost);
		numView = (TextView) findViewById(R.id.tvNum);
		descView = (TextView) findViewById(R.id.tvDes);
		
		refreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipyRefreshLayout);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));
		
		// Both dialogs are built here once and reused. initCommentDialog reads userProfile's
		// avatar, so userProfile must be non-null at this point.
		initCommentDialog();
		initJoinDialog();
		
		contentLayout = (LinearLayout) findViewById(R.id.lyContent);
		
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		contentLayoutParams = contentLayout.getLayoutParams();
		
		decorView = getWindow().getDecorView();
		
		// Compares the current time with the parsed end time. An ended event disables the state
		// button and hides the chat icon. The member icon is also hidden when the user is NOTIN or
		// APPLYED.
		boolean isEnd = new Date().after(DateUtil.parseDate(event.getEndTime()));
		
		if(isEnd) {
			stateView.setText("已结束");
			stateView.setTextColor(getResources().getColor(R.color.hint_color));
			stateView.setEnabled(false);
			addIcon.setVisibility(View.GONE);
			
			if("NOTIN".equals(event.getJoinStatus())||
					"APPLYED".equals(event.getJoinStatus())) {
				searchIcon.setVisibility(View.GONE);
			}
			
		}else {
			// For events still running, APPLYED and NOTIN hide both icons, while MEMBER and
			// CREATOR keep them. The matched branches disable the state button, except NOTIN
			// before the deadline, which keeps it enabled on a highlighted background so a tap
			// opens joinDialog.
			if("APPLYED".equals(event.getJoinStatus())) {
				stateView.setText("审核中...");
				searchIcon.setVisibility(View.GONE);
				addIcon.setVisibility(View.GONE);
				stateView.setTextColor(getResources().getColor(R.color.hint_color));
				stateView.setEnabled(false);
			}else if("MEMBER".equals(event.getJoinStatus())) {
				stateView.setText("已报名");
				stateView.setTextColor(getResources().getColor(R.color.hint_color));
				stateView.setEnabled(false);
			}else if("CREATOR".equals(event.getJoinStatus())) {
				stateView.setText("进行中");
				stateView.setTextColor(getResources().getColor(R.color.hint_color));
				stateView.setEnabled(false);
			}else if("NOTIN".equals(event.getJoinStatus())) {
				searchIcon.setVisibility(View.GONE);
				addIcon.setVisibility(View.GONE);
				// This branch is decided by the apply deadline, not the event's end time.
				boolean isDead = new Date().after(DateUtil.parseDate(event.getApplyDeadline()));
				if (isDead) {
					stateView.setText("已截止报名");
					stateView.setTextColor(getResources().getColor(R.color.hint_color));
					stateView.setEnabled(false);
				}else {
					stateView.setText("我要报名");
					stateView.setTextColor(getResources().getColor(R.color.white));
					stateView.setBackgroundResource(R.drawable.bg_corner);
				}
			}
		}
		
		// Shows the comment count as text. showResult later rewrites it from the incremented
		// count.
		commentNumView.setText("评论("+ event.getCommentCount() +")");
		
		titleView.setText(event.getTitle());
		String isEndStr = "";
		if(isEnd) {
			isEndStr = "(已结束)";
		}
		// Both ends of the event are reparsed from yyyy-MM-dd HH:mm:ss into MM/dd(E) HH:mm and
		// joined with "~". The ended suffix is appended only when isEnd is true.
		timeView.setText(DateUtil.getInstance().convertFormat("yyyy-MM-dd HH:mm:ss", 
				"MM/dd(E) HH:mm", event.getStartTime()) + "~" +
			DateUtil.getInstance().convertFormat("yyyy-MM-dd HH:mm:ss", 
							"MM/dd(E) HH:mm", event.getEndTime()) + isEndStr);
		
		// isEnd is reused for the apply deadline, so from here on it no longer means the event has
		// ended.
		isEnd = new Date().after(DateUtil.parseDate(event.getApplyDeadline()));
		isEndStr = "";
		if (isEnd) {
			isEndStr = "(已截止)";
		}
		
		creatorAvatar.setImageUrl(event.getIcon());
		creatorName.setText("发起人：" + event.getCreator());
		endTimeView.setText(DateUtil.getInstance().convertFormat("yyyy-MM-dd HH:mm:ss", 
				"MM/dd(E) HH:mm", event.getApplyDeadline()) + isEndStr);
		addressView.setText(event.getPlace());
		invitedTypeView.setText(event.getSex());
		costView.setText(event.getBudgetType());
		// Concatenating with "" yields a String, so the CharSequence overload of setText is used
		// rather than the resource-id one.
		numView.setText(event.getLimit() + "");
		descView.setText(event.getDescription());
		
		myAvatar.setImageUrl(userProfile.getAvatar());
	}

	/**
	 * Builds the bottom-anchored comment input dialog once. Its send button routes to the tvSend
	 * case of onClick, and a tap outside the dialog closes it.
	 */
	private void initCommentDialog() {
		commentDialog = new Dialog(this, R.style.customDialog);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_comment_input, null);
		dialogAvatar = (CircleImageView) view.findViewById(R.id.cvAvatar);
		dialogAvatar.setImageUrl(userProfile.getAvatar());
		commentDialog.setContentView(view);
		commentDialog.setCanceledOnTouchOutside(true);
		commentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// The 50 ms delay lets the layout settle first. If the keyboard is still reported
				// as showing, toggling the soft input closes it along with the dialog.
				new Handler().postDelayed(new Runnable() {
		            @Override
		            public void run() {
		            	if (!keyboardHidden) {  
		            		inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);  
			            } 
		            }
		        }, 50); 
			}
		});
		Window window = commentDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		
		inputEdit = (EditText) view.findViewById(R.id.etInput);
		sendView = (TextView) view.findViewById(R.id.tvSend);
		sendView.setOnClickListener(this);
		
		// The input row's width is set to CampusApplication.screenWidth and the params are applied
		// to the inflated root, so the dialog content spans the screen.
		LinearLayout search = (LinearLayout) view.findViewById(R.id.llInput);
		ViewGroup.LayoutParams layoutParams = search.getLayoutParams();
		layoutParams.width = (int) CampusApplication.screenWidth;
		view.setLayoutParams(layoutParams);
	}
	
	/**
	 * Builds the enroll-message dialog. A tap outside does not close it, so the user leaves only
	 * through save, which enrolls with the message, or cancel. Both route through onClick.
	 */
	private void initJoinDialog() {
		joinDialog = new Dialog(this, R.style.customDialog);
		joinDialog.setContentView(R.layout.dialog_join_org);
		joinDialog.setCanceledOnTouchOutside(false);
		Window window = joinDialog.getWindow();
		window.setGravity(Gravity.CENTER);
		
		LinearLayout saveLayout = (LinearLayout) joinDialog.findViewById(R.id.llSave);
		LinearLayout cancleLayout = (LinearLayout) joinDialog.findViewById(R.id.llCancle);
		reasonInput = (EditText) joinDialog.findViewById(R.id.etReason);
		((TextView)joinDialog.findViewById(R.id.tvTitle)).setText("报名留言");
		((TextView)joinDialog.findViewById(R.id.tvTips)).setText("关键的留言能让您获取参加活动的机会倍增");
		reasonInput.setHint("输入想说的");
		
		cancleLayout.setOnClickListener(this);
		saveLayout.setOnClickListener(this);
	}
	
	/**
	 * Wires the remaining clickable views to this activity. Every click ends up in the single
	 * onClick switch.
	 */
	@Override
	protected void initData() {
		searchIcon.setOnClickListener(this);
		addIcon.setOnClickListener(this);
		stateView.setOnClickListener(this);
		commentButton.setOnClickListener(this);
	}
	
	/**
	 * Loads the caller's choice of refresh target, the stored profile and the event. If the
	 * profile is missing it shows a toast and returns before the event is read or any comments are
	 * requested.
	 */
	@Override
	protected void afterContentSet() {
		fromWhich = getIntent().getIntExtra(FROM_WHICH_KEY, 1);
		
		phoneNumber = PreferenceUtil.getInstance().getString("phoneNumber", "");
		userProfile = PreferenceUtil.getInstance().getObject("userProfile", UserProfile.class);
		
		if(userProfile == null) {
			showToastShort("缺少个人资料，请重新登录");
			return;
		}
		
		role = userProfile.getRole();
		
		event = (StudentEvent) getIntent().getSerializableExtra("studentEvent");
		// Index of the event's row in the calling list. It is sent back as Message.what so that
		// screen can update that row.
		itemPosition = getIntent().getIntExtra("position", 0);
		
		page = 1;
		
		((CommentPresenter)presenter).loadComments(event.getActId(), page, 20);
		
		// 来自组织详情页面，设置已读
		if(fromWhich == 1 || fromWhich == 2) {
			((CommentPresenter)presenter).markActivityRead(event.getActId());
		}
	}

	/**
	 * setupCommentAdapter reads commentRecyclerView, picRecyclerView and event, so these must
	 * already be set when it runs after setContentView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_person_event_detail);
		
		// Must be set before the comment dialog, reply clicks or the dismiss listener use it.
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		setupCommentAdapter();
	}

	/**
	 * Builds the comment adapter over an empty list, which showComments and showResult later fill
	 * through replaceData. It also builds the picture grid from the event's picture string.
	 */
	private void setupCommentAdapter() {
		commentAdapter = new CommonRecyclerAdapter<Comment>(this, R.layout.rv_item_comment, 
				new ArrayList<Comment>()) {
			
			@Override
			protected void convert(CommonViewHolder holder, final Comment comment, final int position) {
				
				// Each comment row shows the avatar, text, nickname and a relative time computed
				// from the comment time and the current time.
				CircleImageView avatar = (CircleImageView) holder.findView(R.id.ivAvatar);
				avatar.setImageUrl(comment.getAvatar());
				holder.setText(R.id.tvComment, comment.getComment());
				holder.setText(R.id.tvName, comment.getNickname());
				holder.setText(R.id.tvTime, DateUtil.getInstance().formatTimeAgo(
						DateUtil.parseDate(comment.getCommentTime()), new Date()));
				
				ListView replyListView = (ListView) holder.findView(R.id.lvCommentItem);
				// Replies are shown in a nested ListView as "nickname:" followed by the text. The
				// list is set to GONE when there are no replies, so a recycled row does not keep
				// the previous comment's visibility.
				if (!CollectionUtils.isEmpty(comment.getReplyList())) {
					replyListView.setVisibility(View.VISIBLE);
					replyListView.setAdapter(new BaseListAdapter<Comment>(StudentEventDetailActivity.this, 
							comment.getReplyList(),
							R.layout.rv_item_comment_item) {

						@Override
						public void convert(com.veldavio.campus.android.base.adapter.ViewHolder holder,
								Comment temp) {
							holder.setText(R.id.tvName, 
									temp.getNickname() + ":");
							holder.setText(R.id.tvComment, temp.getComment());
						}
					});
				} else {
					replyListView.setVisibility(View.GONE);
				}
				
				// Guests are blocked from replying. Otherwise the target comment, its position and
				// its id are recorded for showResult, the hint names the author, and the keyboard
				// is forced open after 200 ms so the dialog window is showing first.
				holder.findView(R.id.ivComment).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if("GUEST".equals(role)) {
							showToastShort("游客不能发布评论，请先验证身份");
							return;
						}
						
						isReply = true;
						new Handler().postDelayed(new Runnable() {
				            @Override
				            public void run() {
				            	inputMethodManager.showSoftInput(inputEdit, InputMethodManager.SHOW_FORCED);
				            }
				        }, 200);  
						
						replyPosition = position;
						replyTarget = comment;
						replyToCommentId = comment.getCommentId();
						inputEdit.setHint("回复 " + comment.getNickname());
						commentDialog.show();
					}
				});
			}
		};
		
		commentRecyclerView.setAdapter(commentAdapter);
		
		// Pictures arrive as one string separated by ";". For example, "a.jpg;b.jpg" gives two
		// grid cells, while a null or empty string hides the grid.
		String[] array = null;
		final List<String> list = new ArrayList<String>();
		if (!StringUtils.isEmpty(event.getPicture())) {
			array = event.getPicture().split(";");
		}
		
		if(array != null) {
			picRecyclerView.setVisibility(View.VISIBLE);
			for (int i = 0; i < array.length; i++) {
				list.add(array[i]);
			}
			
			CommonRecyclerAdapter<String> adapter = new CommonRecyclerAdapter<String>(this, R.layout.rv_picture, 
					list) {
				
				@Override
				protected void convert(CommonViewHolder holder, String data, final int position) {
					ImageCacheView ivPicCommon = (ImageCacheView) holder.findView(R.id.ivPicCommon);
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ivPicCommon.getLayoutParams();
					alignPic(params);
					ivPicCommon.setImageUrl(data);
				}
			};
			
			// A tap opens the preview with the full path list and the tapped index. A long click
			// returns false, so it is not consumed.
			adapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
				
				@Override
				public void onItemClick(View parent, RecyclerView.ViewHolder holder, Object data, int position) {
					Intent intent = new Intent(StudentEventDetailActivity.this, PreviewPictureActivity.class);
					intent.putExtra("imagePaths", (Serializable)list);
					intent.putExtra("position", position);
					startActivity(intent);
				}
				
				@Override
				public boolean onItemLongClick(View parent, RecyclerView.ViewHolder holder, Object data, int position) {
					return false;
				}
			});
			
			picRecyclerView.setAdapter(adapter);
		}else {
			picRecyclerView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 设置每张图片比例
	 */
	private void alignPic(LinearLayout.LayoutParams params) {
		// Makes every cell square, with a side of (screen width − 37dp) / 3. For example, on a
		// 1080 px screen where 37dp converts to 111 px, each side is (1080 − 111) / 3 = 323 px.
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		params.width = (dm.widthPixels - DensityUtil.dip2px(this, 37)) / 3;
		params.height = (dm.widthPixels - DensityUtil.dip2px(this, 37)) / 3;;
	}

	/**
	 * Single click dispatcher for the title icons, state button, join dialog buttons, comment
	 * button and send button.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			
		case R.id.ivSearch: {
			Intent intent = new Intent(StudentEventDetailActivity.this, EventMemberActivity.class);
			intent.putExtra("actId", event.getActId());
			intent.putExtra("role", event.getJoinStatus());
			startActivity(intent);
			break;
		}
	
		case R.id.ivAdd:
            // Without a chat group id no chat screen is opened and only a toast is shown.
            if(StringUtils.isEmpty(event.getHxGroupId())) {
            	showToastShort("聊天初始化失败，请稍后重试");
            	return;
            }
			
			// When the chat client is not connected, it logs in with the user's chat id first and
			// opens ChatRoomActivity only on success. On failure the toast is posted through
			// runOnUiThread. Both paths send the same extras.
			if(!EMClient.getInstance().isConnected()) {
            	String userName = userProfile.getHxChat(); // 聊天id
            	String pwd = "HX_CHAT_PASSWORD";
            	EMClient.getInstance().login(userName, pwd, new EMCallBack() {
					
					@Override
					public void onSuccess() {
						Intent intent = new Intent(StudentEventDetailActivity.this, ChatRoomActivity.class);
						intent.putExtra("userId", event.getHxGroupId());
						intent.putExtra("chatType", 2);
						intent.putExtra("isFromFragment", false);
						intent.putExtra("receiverNickName", event.getTitle());
						intent.putExtra("isAnonymous", false);
						intent.putExtra("senderNikeName", userProfile.getNickname());
						intent.putExtra("senderAvatar", userProfile.getAvatar());
						intent.putExtra("accountId", userProfile.getAccountId());
						StudentEventDetailActivity.this.startActivity(intent);
					}
					
					@Override
					public void onProgress(int arg0, String arg1) {
					}
					
					@Override
					public void onError(int arg0, String arg1) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(StudentEventDetailActivity.this, "聊天初始化失败，请稍后重试", Toast.LENGTH_SHORT).show();
							}
						});
					}
				});
            }else {
            	Intent intent = new Intent(this, ChatRoomActivity.class);
				intent.putExtra("userId", event.getHxGroupId());
				intent.putExtra("chatType", 2);
				intent.putExtra("isFromFragment", false);
				intent.putExtra("receiverNickName", event.getTitle());
				intent.putExtra("isAnonymous", false);
				intent.putExtra("senderNikeName", userProfile.getNickname());
				intent.putExtra("senderAvatar", userProfile.getAvatar());
				intent.putExtra("accountId", userProfile.getAccountId());
				startActivity(intent);
            }
			break;
			
		// Only reachable while stateView is enabled, which initView leaves enabled for NOTIN users
		// before the apply deadline. Guests get a toast instead of the dialog.
		case R.id.tvState:
			if ("GUEST".equals(role)) {
				showToastShort("游客不能参加活动，请先验证身份");
				return;
			}
			
			joinDialog.show();
			break;
			
		// Closes the dialog first, then enrolls with the typed message, which may be empty. The
		// answer arrives in showEnrollResult.
		case R.id.llSave:
			joinDialog.dismiss();
			((CommentPresenter)presenter).enroll(event.getActId(), reasonInput.getText().toString());
			break;

		case R.id.llCancle:
			joinDialog.dismiss();
			break;
			
		case R.id.btnComment:
			if("GUEST".equals(role)) {
				showToastShort("游客不能发布评论，请先验证身份");
				return;
			}
			
			// Resets the reply state so showResult treats the post as a top-level comment inserted
			// at the head of the list.
			replyToCommentId = 0;
			isReply = false;
			inputEdit.setHint("我来聊一句");
			commentDialog.show();
            new Handler().postDelayed(new Runnable() {   
            	@Override
                public void run() {
            		inputMethodManager.showSoftInput(inputEdit, InputMethodManager.SHOW_FORCED);
                }   
            }, 200);  
			break;
		case R.id.tvSend:
			// Only fully empty text is rejected, so whitespace-only input is still sent. Send
			// stays disabled until showResult or unlockSend re-enables it, which blocks duplicate
			// submissions.
			if(inputEdit.getText().toString().isEmpty()) {
				ToastUtils.showShort(this, "评论内容不能为空");
				return;
			}
			sendView.setEnabled(false);
			((CommentPresenter)presenter).addComment(event.getActId(), replyToCommentId, inputEdit.getText().toString());
			break;
		}
	}
	
	/**
	 * Page 1 replaces the list and later pages append to it. An empty later page decrements page
	 * and shows a toast, so a bottom pull at page 3 that finds nothing leaves page at 2 and the
	 * next pull asks for 3 again. An empty page 1 shows the no-data layout.
	 */
	@Override
	public void showComments(List<Comment> list) {
		refreshLayout.setRefreshing(false);
		if (!CollectionUtils.isEmpty(list)) {
			noDataLayout.setVisibility(View.GONE);
			if (page == 1) {
				comments.clear();
				comments.addAll(list);
			}else {
				comments.addAll(list);
			}
			commentAdapter.replaceData(comments);
			commentAdapter.notifyDataSetChanged();
		}else {
			if (page != 1) {
				page--;
				showToastShort("没有更多评论了");
			}else {
				noDataLayout.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Re-enables send and closes the dialog whatever the outcome. On success it bumps the comment
	 * count and builds a local Comment from the returned id and the typed text, so no reload is
	 * needed.
	 */
	@Override
	public void showResult(CommonResult commentResult) {
		sendView.setEnabled(true);
		commentDialog.dismiss();
		if (commentResult != null) {
			if (commentResult.isResultStatus()) {
				event.setCommentCount(event.getCommentCount() + 1);
				commentNumView.setText("评论("+ event.getCommentCount() +")");
				Comment comment = new Comment();
				// The result data must be a numeric string. Anything else makes parseInt throw
				// NumberFormatException.
				comment.setCommentId(Integer.parseInt(commentResult.getResultData()));
				comment.setAccountId(userProfile.getAccountId());
				comment.setNickname(userProfile.getNickname());
				comment.setAvatar(userProfile.getAvatar());
				// Reads the input before the field is cleared further down, so the local comment
				// keeps the posted text.
				comment.setComment(inputEdit.getText().toString());
				comment.setCommentTime(DateUtil.getInstance().format(new Date(), "yyyy-MM-dd HH:mm:ss"));
				
				// A reply is prepended to the target's reply list, which is created if empty, and
				// only the target's row is refreshed. A top-level comment is prepended to the list
				// and the whole list is refreshed.
				if (isReply) {
					List<Comment> replyList = replyTarget.getReplyList();
					if(CollectionUtils.isEmpty(replyList)) {
				    	replyList = new ArrayList<Comment>();
				    }
					replyList.add(0, comment);
					replyTarget.setReplyList(replyList);
					commentAdapter.replaceData(comments);
					commentAdapter.notifyItemChanged(replyPosition);
				}else {
					noDataLayout.setVisibility(View.GONE);
					comments.add(0, comment);
					commentAdapter.replaceData(comments);
					commentAdapter.notifyDataSetChanged();
				}
				
				inputEdit.setText("");
				// Picks the caller's static Handler from fromWhich. If that field is null, nothing
				// is sent.
				Handler handler = null;
				if(fromWhich == 1) {
					handler = OrgDetailNoJoinActivity.updateHandler;
				}else if(fromWhich == 2) {
					handler = OrgEventFragment.refreshHandler;
				}else if(fromWhich == 3) {
					handler = StudentEventListFragment.handler;
				}else {
					handler = MyStudentEventFragment.handler;
				}
				
				if (handler == null) {
					return;
				}
				// what carries the row index and obj carries the updated event, including the new
				// comment count.
				Message message = handler.obtainMessage();
				message.what = itemPosition;
				message.obj = event;
				handler.sendMessage(message);
			}else {
				showToastShort(commentResult.getErrorMessage());
			}
		}
	}
	
	/**
	 * Error, warning and message callbacks each re-enable send and close the dialog, so a failed
	 * post does not leave the button disabled.
	 */
	@Override
	public void showError(String errorMsg) {
		super.showError(errorMsg);
		unlockSend();
	}
	
	@Override
	public void showWarning(String warningMsg) {
		super.showWarning(warningMsg);
		unlockSend();
	}
	
	@Override
	public void showMessage(String msg) {
		super.showMessage(msg);
		unlockSend();
	}

	/**
	 * The presenters report errors from their worker thread, while the send button and the dialog
	 * belong to the main thread.
	 */
	private void unlockSend() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				sendView.setEnabled(true);
				commentDialog.dismiss();
			}
		});
	}

	/**
	 * On success the state button switches to the under-review look and is disabled. The join
	 * status becomes APPLYED, and the event is sent to the same Handler chosen by fromWhich.
	 */
	@Override
	public void showEnrollResult(CommonResult joinResult) {
		if (joinResult != null) {
			if (joinResult.isResultStatus()) {
				showToastShort("成功报名，审核中，请等待");
				stateView.setText("审核中...");
				stateView.setTextColor(getResources().getColor(R.color.hint_color));
				stateView.setBackgroundResource(R.drawable.bg_search_course);
				stateView.setEnabled(false);
				event.setJoinStatus("APPLYED");
				Handler handler = null;
				if(fromWhich == 1) {
					handler = OrgDetailNoJoinActivity.updateHandler;
				}else if(fromWhich == 2) {
					handler = OrgEventFragment.refreshHandler;
				}else if(fromWhich == 3) {
					handler = StudentEventListFragment.handler;
				}else {
					handler = MyStudentEventFragment.handler;
				}
				
				if (handler == null) {
					return;
				}
				Message message = handler.obtainMessage();
				message.what = itemPosition;
				message.obj = event;
				handler.sendMessage(message);
			}else {
				showToastShort(joinResult.getErrorMessage());
			}
		}
	}

	/**
	 * Only fromWhich 1 or 2 have a Handler here, matching afterContentSet, which requests
	 * markActivityRead only for those values. Otherwise the read flag is set locally and nothing
	 * is sent.
	 */
	@Override
	public void showReadResult(CommonResult readResult) {
		if(readResult != null) {
			if (readResult.isResultStatus()) {
				event.setReadStatus(true);
				Handler handler = null;
				if(fromWhich == 1) {
					handler = OrgDetailNoJoinActivity.updateHandler;
				}else if(fromWhich == 2) {
					handler = OrgEventFragment.refreshHandler;
				}
				
				if (handler == null) {
					return;
				}
				Message message = handler.obtainMessage();
				message.what = itemPosition;
				message.obj = event;
				handler.sendMessage(message);
			}
		}
	}

	/**
	 * A top pull reloads page 1 and a bottom pull asks for the next page. The spinner is stopped
	 * here at once, and again in showComments.
	 */
	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		if (direction.equals(SwipyRefreshLayoutDirection.TOP)) {
			page = 1;
			((CommentPresenter)presenter).loadComments(event.getActId(), page, 20);
		} else {
			page++;
			((CommentPresenter)presenter).loadComments(event.getActId(), page, 20);
		}
		refreshLayout.setRefreshing(false);
	}
	
	/**
	 * The listener is added in onStart and removed in onStop, so keyboard tracking runs only while
	 * the activity is visible.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		/**为activity绑定监听器*/  
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);  
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		/**为activity移除监听器*/  
        decorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);  
	}
	
	/** 
     * 获取activity的根视图，以此获取activity的可视区域高度 
     */  
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		// Starts at -1 so the first layout pass always evaluates the keyboard state.
		int lastKeyboardHeight = -1 ;
		
		@Override
		public void onGlobalLayout() {
			 /**获取activity可视区域高度*/  
            Rect r = new Rect() ;  
            decorView.getWindowVisibleDisplayFrame(r);  
            // Height of the window's visible frame, which shrinks while the soft keyboard covers
            // part of the window.
            int visibleHeight = r.bottom - r.top ;
            
            /**获取activity根视图高度*/  
            int rootViewHeight = decorView.getHeight() ;
            
            /**高度差*/  
            int heightDiff = rootViewHeight - visibleHeight ;
            
            // The state is recomputed only when the height difference changes. For example, a root
            // height of 1920 with 1200 visible gives a ratio of 0.625, so the keyboard is shown,
            // while 1800 visible gives 0.9375, so it is hidden.
            if(lastKeyboardHeight != heightDiff) {
            	// 可视区域超过根视图高度的0.8时视为键盘已收起
				keyboardHidden = ((double) visibleHeight / rootViewHeight > 0.8d);  
				
				if(keyboardHidden) {
					// Closing the dialog when the keyboard hides makes its dismiss listener see
					// keyboardHidden as true, so it skips toggling the soft input.
					commentDialog.dismiss(); 
				}
            }
          
            lastKeyboardHeight = heightDiff ;
		}
	};
}
