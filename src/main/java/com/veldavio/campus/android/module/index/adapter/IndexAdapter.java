/*
 * Drives the home screen's list of four swipeable cards: today's courses, the latest notice, the
 * user's organizations and the chat rooms. Each card's id lives in itemTypes, maps to a view type,
 * and has its own view holder that fills itself from indexModel when it is constructed, so binding
 * does nothing. A swipe removes a card's id from itemTypes, and updateIndexModel rebuilds the list
 * only when a different model object arrives. A course row's remind button stores the chosen day
 * and course in shared fields and then opens one of two dialogs, built once in the constructor,
 * whose buttons send the request to the presenter.
 */
package com.veldavio.campus.android.module.index.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.base.adapter.CommonRecyclerAdapter;
import com.veldavio.campus.android.base.adapter.CommonViewHolder;
import com.veldavio.campus.android.base.adapter.RecyclerAdapter;
import com.veldavio.campus.android.base.decoration.DashedItemDecoration;
import com.veldavio.campus.android.base.decoration.DividerItemDecoration;
import com.veldavio.campus.android.module.MainActivity;
import com.veldavio.campus.android.module.index.model.entity.ChatRoom;
import com.veldavio.campus.android.module.index.model.entity.Course;
import com.veldavio.campus.android.module.index.model.entity.DayCourse;
import com.veldavio.campus.android.module.index.model.entity.IndexModel;
import com.veldavio.campus.android.module.index.model.entity.Org;
import com.veldavio.campus.android.module.index.model.entity.ReminCourseTime;
import com.veldavio.campus.android.module.index.presenter.IndexPresenter;
import com.veldavio.campus.android.module.index.view.AllChatRoomActivity;
import com.veldavio.campus.android.module.index.view.ChatRoomActivity;
import com.veldavio.campus.android.module.index.view.course.AllClassesActivity;
import com.veldavio.campus.android.module.index.view.org.AllOrgActivity;
import com.veldavio.campus.android.module.index.view.org.OrgDetailJoinActivity;
import com.veldavio.campus.android.module.index.view.org.OrgDetailNoJoinActivity;
import com.veldavio.campus.android.module.me.model.entity.Inform;
import com.veldavio.campus.android.module.me.view.inform.InformDetailActivity;
import com.veldavio.campus.android.module.user.model.entity.UserProfile;
import com.veldavio.campus.android.util.CollectionUtils;
import com.veldavio.campus.android.util.DateUtil;
import com.veldavio.campus.android.util.DensityUtil;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;
import com.veldavio.campus.android.util.ToastUtils;
import com.veldavio.campus.android.widget.ImageCacheView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * @desc 首页课程, 通知, 群聊适配器
 */
public class IndexAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SwipeableItemAdapter<RecyclerView.ViewHolder> {


    /**
     * View types returned by getItemViewType and switched on in onCreateViewHolder; each of the
     * four card ids 0–3 maps to exactly one of them.
     */
    public static final int TYPE_COURSE = 1;
    public static final int TYPE_NOTICE = 2;
    public static final int TYPE_ORG = 3;
    public static final int TYPE_CHAT_ROOM = 4;

    private Context context;
    private IndexModel indexModel;
    private IndexPresenter presenter;

    private LayoutInflater inflater;

    /**
     * 提醒dialog
     */
    private Dialog remindDialog;

    /**
     * 取消提醒dialog
     */
    private Dialog cancelRemindDialog;

    /**
     * 当前选中的课程
     */
    private Course selectedCourse;

    /**
     * 当前选中的天
     */
    private DayCourse selectedDay;

    /**
     * Only sizes the initial loop in the constructor; the swipe action decrements it, but the list
     * size comes from itemTypes.
     */
    private int itemCount = 4;
    /**
     * Card ids still shown, in display order; the value at a position is both the stable item id
     * and the key for the view type, so removing an entry hides that card without renumbering the
     * others.
     */
    private List<Integer> itemTypes = new ArrayList<>();

    /**
     * The two dialogs are created here once and reused for every course row, so their listeners
     * read selectedDay and selectedCourse at click time rather than capturing a course.
     */
    public IndexAdapter(Context context, IndexModel indexModel, IndexPresenter presenter) {
        super();
        this.indexModel = indexModel;
        this.presenter = presenter;
        // Stable ids work because each card keeps its slot number as id after other cards are
        // removed, letting RecyclerView match holders across notifyItemRemoved and
        // notifyDataSetChanged.
        setHasStableIds(true);
        unreadCount = 0;
        hasUnread = false;
        this.context = context;
        // Starts with all four ids 0..3, including the notice card, which then hides itself if the
        // model has no notice.
        for (int i = 0; i < itemCount; i++) {
            itemTypes.add(i);
        }
        inflater = LayoutInflater.from(context);
        // setupRemindDialog fills remindTimes, which is already an empty list here because field
        // initializers run before the constructor body.
        setupRemindDialog(context);
        setupCancelRemindDialog(context);
        // Profile cached under the "userProfile" key; the chat room card uses it for the chat
        // login and for the sender extras passed to the chat screen.
        userProfile = PreferenceUtil.getInstance().getObject("userProfile", UserProfile.class);
    }

    /**
     * Declared below the constructor but initialized before its body runs, which setupRemindDialog
     * relies on when it adds the four options.
     */
    List<ReminCourseTime> remindTimes = new ArrayList<>();
    /**
     * Index into remindTimes of the option ticked in the remind dialog, -1 while none is ticked;
     * it is not reset after save or cancel, so the last choice stays ticked when the dialog opens
     * again.
     */
    private int selectedRemindIndex = -1;

    /**
     * Inflates the card for the view type; the organization and chat room cards share one layout,
     * and the chat room holder overwrites its title.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_COURSE:
                holder = new CourseViewHolder(inflater.inflate(R.layout.layout_index_course, parent, false));
                break;
            case TYPE_NOTICE:
                holder = new NoticeViewHolder(inflater.inflate(R.layout.layout_index_notification, parent, false));
                break;
            case TYPE_ORG:
                holder = new OrgViewHolder(inflater.inflate(R.layout.layout_index_chat, parent, false));
                break;
            case TYPE_CHAT_ROOM:
                holder = new ChatRoomViewHolder(inflater.inflate(R.layout.layout_index_chat, parent, false));
                break;
        }
        return holder;
    }

    /**
     * Intentionally empty: every holder reads indexModel in its constructor, so a card shows the
     * model that was current when its holder was created.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    /**
     * Returns the card's slot number (0–3), not its position; after the notice card is swiped
     * away, position 1 reports id 2.
     */
    @Override
    public long getItemId(int position) {
        return itemTypes.get(position);
    }

    @Override
    public int getItemCount() {
        return itemTypes.size();
    }

    /**
     * Ids in itemTypes come only from the constructor and updateIndexModel, which add values 0–3,
     * so one of the four cases always matches.
     */
    @Override
    public int getItemViewType(int position) {
        switch (itemTypes.get(position)) {
            case 0:
                return TYPE_COURSE;
            case 1:
                return TYPE_NOTICE;
            case 2:
                return TYPE_ORG;
            case 3:
                return TYPE_CHAT_ROOM;
        }
        return super.getItemViewType(position);
    }

    /**
     * A cancelled swipe snaps the card back through the library's default action; any completed
     * swipe, in either direction, removes the card at that position.
     */
    @Override
    public com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction onSwipeItem(RecyclerView.ViewHolder holder, int position, int result) {
        if (result == SwipeableItemConstants.RESULT_CANCELED) {
            return new com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionDefault();
        } else {
            return new SwipeRemoveAction(this, position);
        }
    }

    /**
     * Every card, whatever its position, may be swiped to the left or to the right.
     */
    @Override
    public int onGetSwipeReactionType(RecyclerView.ViewHolder holder, int position, int x, int y) {
        // 滑动反应类型
        return SwipeableItemConstants.REACTION_CAN_SWIPE_BOTH_H;
    }

    @Override
    public void onSetSwipeBackground(RecyclerView.ViewHolder holder, int position, int type) {

    }

    @Override
    public void onSwipeItemStarted(RecyclerView.ViewHolder holder, int position) {

    }

    /**
     * 设置提醒dialog
     *
     * @param context
     */
    private void setupRemindDialog(Context context) {
        remindDialog = new Dialog(context, R.style.customDialog);
        remindDialog.setContentView(R.layout.dialog_course_remind);
        // Tapping outside the dialog does not close it; only the cancel or save button does.
        remindDialog.setCanceledOnTouchOutside(false);
        remindDialog.getWindow().setGravity(Gravity.CENTER);
        LinearLayout btnSave = (LinearLayout) remindDialog.findViewById(R.id.llSave);
        LinearLayout btnCancel = (LinearLayout) remindDialog.findViewById(R.id.llCancle);
        RecyclerView rvSelect = (RecyclerView) remindDialog.findViewById(R.id.rvSelect);
        rvSelect.setLayoutManager(new LinearLayoutManager(context));
        rvSelect.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL,
                context.getResources().getColor(R.color.line_split_color), 1));

        // The four fixed lead times; the display text and the minutes value must agree, because
        // only getMinutes() is used in calculations.
        ReminCourseTime ten = new ReminCourseTime();
        ten.setTime("开课前10分钟");
        ten.setMinutes(10);

        ReminCourseTime fifteen = new ReminCourseTime();
        fifteen.setTime("开课前15分钟");
        fifteen.setMinutes(15);

        ReminCourseTime twenty = new ReminCourseTime();
        twenty.setTime("开课前20分钟");
        twenty.setMinutes(20);

        ReminCourseTime thirty = new ReminCourseTime();
        thirty.setTime("开课前30分钟");
        thirty.setMinutes(30);

        remindTimes.add(ten);
        remindTimes.add(fifteen);
        remindTimes.add(twenty);
        remindTimes.add(thirty);


        // The option list reads selectedRemindIndex on each convert call, so a full refresh after
        // a click moves the tick mark and colour to the new row.
        CommonRecyclerAdapter adapter = new CommonRecyclerAdapter<ReminCourseTime>(context, R.layout.rv_remind_course, remindTimes) {
            @Override
            protected void convert(CommonViewHolder holder, ReminCourseTime reminCourseTime, int pos) {
                TextView tvTime = holder.findView(R.id.tvTime);
                tvTime.setText(reminCourseTime.getTime());
                ImageView ivSelect = holder.findView(R.id.ivSelect);
                // The ticked row shows the check icon in the main colour; all the others keep the
                // icon's space (INVISIBLE, not GONE) so the row layouts stay aligned.
                if (selectedRemindIndex == pos) {

                    ivSelect.setVisibility(View.VISIBLE);
                    tvTime.setTextColor(context.getResources().getColor(R.color.main_color));
                } else {

                    ivSelect.setVisibility(View.INVISIBLE);
                    tvTime.setTextColor(context.getResources().getColor(R.color.light_black));
                }
            }
        };
        rvSelect.setAdapter(adapter);
        adapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, RecyclerView.ViewHolder viewHolder, Object o, int pos) {
                // Records only the choice; nothing is sent until save is pressed.
                selectedRemindIndex = pos;
                adapter.notifyDataSetChanged();
            }

            @Override
            public boolean onItemLongClick(View v, RecyclerView.ViewHolder viewHolder, Object o, int pos) {
                return false;
            }
        });


        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remindDialog.dismiss();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving with nothing ticked shows a toast and leaves the dialog open.
                if (selectedRemindIndex == -1) {
                    Toast.makeText(context, "请先选择时间", Toast.LENGTH_SHORT).show();
                } else {
                    // The dialog is closed before the time check, so the "class is about to start"
                    // toast appears after it has gone.
                    remindDialog.dismiss();
                    Long curTime = System.currentTimeMillis();
                    // The reminder would fire now plus the lead time, e.g. 15 minutes gives now +
                    // 15*60*1000 = now + 900000 ms.
                    Long remindTime = curTime + remindTimes.get(selectedRemindIndex).getMinutes() * 60 * 1000;
                    final Date remind = new Date(remindTime);
                    Log.e("TAG", "cue.getClassTime()" + selectedDay.getCurDate() + selectedCourse.getClassTime());
                    // The class start is built from the selected day's date, a space, the course's
                    // start time and ":00" for seconds, so classTime is expected as hours and
                    // minutes only.
                    Date cuClassTime = DateUtil.parseDate(selectedDay.getCurDate() + " " + selectedCourse.getClassTime() + ":00");
                    // If the reminder would not fall strictly before the start, nothing is sent:
                    // now 8:40, class at 9:00 and 30 minutes gives 9:10, rejected; 15 minutes
                    // gives 8:55, accepted.
                    if (!remind.before(cuClassTime)) {
                        ToastUtils.showShort(context, "马上要上课了，不需要提醒啦");
                        return;
                    }
                    // Sends the day, the chosen minutes and the course; selectedDay and
                    // selectedCourse were set by the remind button just before the dialog opened.
                    presenter.remindCourse(selectedDay.getCurDate(), remindTimes.get(selectedRemindIndex).getMinutes(), selectedCourse);
                }
            }
        });
    }

    /**
     * 设置取消提醒dialog
     *
     * @param context
     */
    private void setupCancelRemindDialog(Context context) {
        // Confirmation dialog, shown instead of the remind dialog when the selected course already
        // has a reminder on.
        cancelRemindDialog = new Dialog(context, R.style.customDialog);
        cancelRemindDialog.setContentView(R.layout.dialog_cancle_course_remind);
        cancelRemindDialog.setCanceledOnTouchOutside(false);
        cancelRemindDialog.getWindow().setGravity(Gravity.CENTER);
        LinearLayout btnSave = (LinearLayout) cancelRemindDialog.findViewById(R.id.llSave);
        LinearLayout btnCancel = (LinearLayout) cancelRemindDialog.findViewById(R.id.llCancle);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelRemindDialog.dismiss();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same presenter call as the remind dialog, but with 0 minutes for the
                // confirm button of this cancel dialog.
                presenter.remindCourse(selectedDay.getCurDate(), 0, selectedCourse);
                cancelRemindDialog.dismiss();
            }
        });
    }

    /**
     * Runs once the swipe library completes a removal swipe, dropping the card at the swiped
     * position.
     */
    class SwipeRemoveAction extends com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionRemoveItem {
        private IndexAdapter adapter;
        private int position;

        public SwipeRemoveAction(IndexAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        protected void onPerformAction() {
            itemCount--;
            // With an int argument List<Integer>.remove removes by index, not by value: [0,1,2,3]
            // with position 1 becomes [0,2,3], so the notice card goes and the others keep their
            // ids.
            adapter.itemTypes.remove(position);
            adapter.notifyItemRemoved(position);
        }
    }

    /**
     * Nothing happens while no model has been set yet; otherwise the new model replaces the old
     * one and every card is redrawn.
     */
    public void updateIndexModel(IndexModel model) {
        if (indexModel != null) {
            // A newly loaded model shows every card again (the notice card only with a notice), also those
            // swiped away; a redraw of the same model keeps swiped cards away.
            if (model != indexModel) {
                itemTypes.clear();
                for (int i = 0; i < 4; i++) {
                    if (i != 1 || model.getNotice() != null) {
                        itemTypes.add(i);
                    }
                }
            }
            this.indexModel = model;
            // A full refresh, because the set of cards and their order may both have changed when
            // itemTypes was rebuilt.
            notifyDataSetChanged();
        }
    }


    /**
     * 课程
     */
    private class CourseViewHolder extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractSwipeableItemViewHolder {

        private View itemView;
        private View emptyView;
        private RecyclerView courseRecyclerView;
        private TextView titleView;
        private View allClassView;

        /**
         * Reads the course data once; a later model change shows only through a new holder, since
         * binding does nothing.
         */
        public CourseViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            emptyView = this.itemView.findViewById(R.id.llNoClass);
            courseRecyclerView = this.itemView.findViewById(R.id.rvCourse);
            allClassView = this.itemView.findViewById(R.id.tvAllClass);
            courseRecyclerView.setLayoutManager(new LinearLayoutManager(context));

            // With no DayCourse, or one without classes, the list is hidden and the "no class"
            // view is shown instead.
            final DayCourse dayCourse = indexModel.getCourse();
            if (dayCourse != null) {
                titleView = this.itemView.findViewById(R.id.tvTitle);
                // The title is the day's date reformatted from yyyy-MM-dd to MM.dd, followed by
                // the weekday text and "课程".
                titleView.setText(DateUtil.getInstance().convertFormat("yyyy-MM-dd", "MM.dd", dayCourse.getCurDate()) + dayCourse.getWeekday() + "课程");
                if (!CollectionUtils.isEmpty(indexModel.getCourse().getClassList())) {
                    courseRecyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    courseRecyclerView.setAdapter(new CommonRecyclerAdapter<Course>(context, R.layout.rv_index_course_item, indexModel.getCourse().getClassList()) {
                        @Override
                        protected void convert(CommonViewHolder viewHolder, final Course course, int pos) {
                            TextView tvCourseCount = viewHolder.findView(R.id.tvCourseCount);
                            TextView tvCourseName = viewHolder.findView(R.id.tvCourseName);
                            TextView tvTeacher = viewHolder.findView(R.id.tvTeacher);
                            TextView tvCourseTime = viewHolder.findView(R.id.tvCourseTime);
                            TextView tvCoursePlace = viewHolder.findView(R.id.tvCoursePlace);

                            tvCourseCount.setText(course.getPeriod());
                            tvCourseName.setText(course.getCourseName());
                            tvTeacher.setText(course.getTeacherName());
                            tvCourseTime.setText(course.getClassTime() + "-" + course.getRestTime());
                            tvCoursePlace.setText(course.getClassroom());
                            final TextView tvRemind = viewHolder.findView(R.id.tvRemind);
                            // The class start is rebuilt the same way as in the remind dialog, so
                            // both agree on when a class counts as started.
                            Date cuClassTime = DateUtil.parseDate(dayCourse.getCurDate() + " " + course.getClassTime() + ":00");
                            // A class that has already started loses its remind button and is
                            // greyed out, since a reminder can no longer fire before it.
                            if (new Date().after(cuClassTime)) {
                                tvRemind.setVisibility(View.GONE);
                                tvCourseCount.setTextColor(context.getResources().getColor(R.color.hint_color));
                                tvCourseName.setTextColor(context.getResources().getColor(R.color.hint_color));
                                tvTeacher.setTextColor(context.getResources().getColor(R.color.hint_color));
                                tvCourseTime.setTextColor(context.getResources().getColor(R.color.hint_color));
                                tvCoursePlace.setTextColor(context.getResources().getColor(R.color.hint_color));
                            } else {
                                // For upcoming classes the button mirrors the course's reminder
                                // flag: "已开启" with the selected icon when on, "未开启" otherwise.
                                if (course.isRemindStatus()) {
                                    Drawable dwLeft = context.getResources().getDrawable(R.drawable.icon_remind_select_home);
                                    dwLeft.setBounds(0, 0, dwLeft.getMinimumWidth(), dwLeft.getMinimumHeight());
                                    tvRemind.setCompoundDrawables(dwLeft, null, null, null);
                                    tvRemind.setBackgroundResource(R.drawable.bg_corner);
                                    tvRemind.setText("已开启");
                                    tvRemind.setTextColor(context.getResources().getColor(R.color.white));
                                } else {
                                    Drawable dwLeft = context.getResources().getDrawable(R.drawable.icon_remind_home);
                                    dwLeft.setBounds(0, 0, dwLeft.getMinimumWidth(), dwLeft.getMinimumHeight());
                                    tvRemind.setCompoundDrawables(dwLeft, null, null, null);
                                    tvRemind.setText("未开启");
                                    tvRemind.setBackgroundResource(R.drawable.bg_course_unremind);
                                    tvRemind.setTextColor(context.getResources().getColor(R.color.light_black));
                                }
                            }
                            // Stores the row's day and course in the shared fields first, because
                            // both dialogs' buttons read them; the current flag decides whether
                            // the cancel or the set dialog opens.
                            tvRemind.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    selectedDay = dayCourse;
                                    selectedCourse = course;
                                    if (selectedCourse.isRemindStatus()) {
                                        cancelRemindDialog.show();
                                    } else {
                                        remindDialog.show();
                                    }
                                }
                            });
                        }
                    });
                } else {
                    courseRecyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                courseRecyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
            // Dashed separators between course rows, inset 15dp from each side.
            DashedItemDecoration dashedItemDecoration = new DashedItemDecoration();
            dashedItemDecoration.setColor(context.getResources().getColor(R.color.dash_color));
            dashedItemDecoration.setLeftOffset(DensityUtil.dp2px(15.0F));
            dashedItemDecoration.setRightOffset(DensityUtil.dp2px(15.0F));
            courseRecyclerView.addItemDecoration(dashedItemDecoration);

            // Opens the full class list screen, whether or not today has classes.
            allClassView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AllClassesActivity.class);
                    context.startActivity(intent);
                }
            });
        }

        @Override
        public View getSwipeableContainerView() {
            // The inner container is the part the swipe library moves; the rest of the card stays
            // in place.
            return itemView.findViewById(R.id.llSwipeContainer);
        }

        @Override
        public boolean isProportionalSwipeAmountModeEnabled() {
            return false;
        }
    }


    /**
     * 通知
     */
    private class NoticeViewHolder extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractSwipeableItemViewHolder {

        private View itemView;
        private TextView senderView;
        private TextView descView;
        private TextView timeView;

        /**
         * Shows the single notice from the model, or collapses the card when there is none.
         */
        public NoticeViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            // The click reads the notice from indexModel when tapped, so it passes whatever notice
            // the adapter holds at that moment.
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, InformDetailActivity.class);
                    intent.putExtra("inform", indexModel.getNotice());
                    intent.putExtra("isFromIndexFragment", true);
                    context.startActivity(intent);
                }
            });
            // Hides the card rather than removing it; updateIndexModel is what leaves this slot
            // out when a new model has no notice.
            if (indexModel != null && indexModel.getNotice() != null) {
                this.itemView.setVisibility(View.VISIBLE);
                final Inform inform = indexModel.getNotice();
                if (inform != null) {
                    senderView = this.itemView.findViewById(R.id.tvSender);
                    descView = this.itemView.findViewById(R.id.tvDes);
                    timeView = this.itemView.findViewById(R.id.tvTime);
                    senderView.setText(inform.getSendBy().getNickname());
                    timeView.setText(inform.getSendTime());
                    descView.setText(inform.getNotice());
                }
            } else {
                this.itemView.setVisibility(View.GONE);
            }
        }

        @Override
        public View getSwipeableContainerView() {
            return itemView.findViewById(R.id.llSwipeContainer);
        }
    }

    //班级群聊的未读消息数量
    private int unreadCount;
    /**
     * Reset alongside unreadCount in the constructor and when an organization card is created.
     */
    private boolean hasUnread;
    /**
     * Assigned in the adapter's constructor from preferences; read only by the chat room card.
     */
    private UserProfile userProfile;

    /**
     * 班级组织
     */
    private class OrgViewHolder extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractSwipeableItemViewHolder {

        private View itemView;
        private RecyclerView recyclerView;
        private TextView moreView;
        private Map<String, EMConversation> conversations;

        /**
         * Resets the shared unread total and takes one snapshot of the chat conversations, which
         * every row then uses for its unread count.
         */
        public OrgViewHolder(View itemView) {
            super(itemView);
            Log.e("Test", "init GroupViewHolder");
            unreadCount = 0;
            hasUnread = false;
            this.itemView = itemView;
            recyclerView = this.itemView.findViewById(R.id.rvChat);
            moreView = this.itemView.findViewById(R.id.tvMore);
            // The map is read once here, so messages that arrive later are counted only when a new
            // holder is created.
            conversations = EMClient.getInstance().chatManager().getAllConversations();
            if (indexModel != null && !CollectionUtils.isEmpty(indexModel.getOrganization())) {
                CommonRecyclerAdapter<Org> orgAdapter = new CommonRecyclerAdapter<Org>(context, R.layout.rv_index_chat_item, indexModel.getOrganization()) {
                    @Override
                    protected void convert(CommonViewHolder viewHolder, Org org, int pos) {
                        Log.e("GroupViewHolder", "convert----------");
                        Log.e("convert", "conversations" + conversations.size());
                        ImageView ivUnRead = viewHolder.findView(R.id.ivUnRead);
                        viewHolder.setText(R.id.tvOrgName, org.getOrgName());
                        ImageCacheView ivOrg = viewHolder.findView(R.id.ivOrg);
                        ivOrg.setImageUrl(org.getOrgIcon());
                        viewHolder.setText(R.id.tvOrgDes, org.getDesc());
                        TextView tvState = viewHolder.findView(R.id.tvState);
                        // Organizations whose join status is "APPLYED" show the state label and
                        // never an unread dot; only the others are counted.
                        if ("APPLYED".equals(org.getJoinStatus())) {
                            tvState.setVisibility(View.VISIBLE);
                            ivUnRead.setVisibility(View.GONE);
                        } else {
                            tvState.setVisibility(View.GONE);
                            // A row shows the dot when any conversation aimed at its group has
                            // unread messages.
                            if (unreadCountOf(org) > 0) {
                                ivUnRead.setVisibility(View.VISIBLE);
                            } else {
                                ivUnRead.setVisibility(View.GONE);
                            }
                            // Recomputes the total over all joined organizations on each row's
                            // convert, then shows or hides the home tab dot to match; with unread
                            // counts 0 and 4, the tab dot shows.
                            unreadCount = countOrgUnread();
                            if (unreadCount > 0) {
                                MainActivity.showIndexTabDot();
                            } else {
                                MainActivity.hideIndexTabDot();
                            }
                        }
                    }
                };
                recyclerView.setAdapter(orgAdapter);
                orgAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View v, RecyclerView.ViewHolder viewHolder, Object o, int pos) {
                        Intent intent =null;
                        // The join status of the tapped organization decides which detail screen
                        // opens; either screen gets the organization in the "org" extra.
                        if ("APPLYED".equals(indexModel.getOrganization().get(pos).getJoinStatus())){
                            intent =new Intent(context, OrgDetailNoJoinActivity.class);
                        }else {
                            intent =new Intent(context, OrgDetailJoinActivity.class);
                        }
                        intent.putExtra("org", indexModel.getOrganization().get(pos));
                        context.startActivity(intent);
                    }

                    @Override
                    public boolean onItemLongClick(View v, RecyclerView.ViewHolder viewHolder, Object o, int pos) {
                        return false;
                    }
                });
            }


            // The layout manager and divider are set even when no adapter was attached, so an
            // empty list still lays out.
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL, context.getResources().
                    getColor(R.color.line_split_color), 1));
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AllOrgActivity.class);
                    context.startActivity(intent);
                }
            });
        }

        /**
         * Sums unreadCountOf over organizations whose status is not "APPLYED": joined groups with
         * 3 and 2 unread plus an applied one with 5 gives 5.
         */
        private int countOrgUnread() {
            int count = 0;
            for (Org org : indexModel.getOrganization()) {
                if (!"APPLYED".equals(org.getJoinStatus())) {
                    count += unreadCountOf(org);
                }
            }
            return count;
        }

        /** Unread messages of the conversations whose last message went to the org's group. */
        private int unreadCountOf(Org org) {
            // Conversations without a last message, or whose last message has an empty recipient,
            // are skipped; two matching conversations with 3 and 2 unread give 5.
            int count = 0;
            for (EMConversation emConversation : conversations.values()) {
                if (emConversation.getLastMessage() != null
                        && !StringUtils.isEmpty(emConversation.getLastMessage().getTo())
                        && emConversation.getLastMessage().getTo().equals(org.getHxGroupId())) {
                    count += emConversation.getUnreadMsgCount();
                }
            }
            return count;
        }

        @Override
        public View getSwipeableContainerView() {
            return itemView.findViewById(R.id.llSwipeContainer);
        }

        @Override
        public boolean isProportionalSwipeAmountModeEnabled() {
            return false;
        }
    }

    /**
     * 聊天室
     */
    private class ChatRoomViewHolder extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractSwipeableItemViewHolder {

        private View itemView;
        private RecyclerView recyclerView;
        private TextView titleView;
        private TextView moreView;

        /**
         * Shows the model's chat rooms with the organization row layout, reusing its name, icon
         * and description views.
         */
        public ChatRoomViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            recyclerView = this.itemView.findViewById(R.id.rvChat);
            titleView = this.itemView.findViewById(R.id.tvTitle);
            titleView.setText("聊天室");
            if (indexModel != null && !CollectionUtils.isEmpty(indexModel.getChatroom())) {
                CommonRecyclerAdapter<ChatRoom> chatRoomAdapter = new CommonRecyclerAdapter<ChatRoom>(context, R.layout.rv_index_chat_item, indexModel.getChatroom()) {
                    @Override
                    protected void convert(CommonViewHolder viewHolder, ChatRoom chatRoom, int pos) {
                        viewHolder.setText(R.id.tvOrgName, chatRoom.getChatroomName());
                        ImageCacheView ivOrg = viewHolder.findView(R.id.ivOrg);
                        ivOrg.setImageUrl(chatRoom.getChatroomIcon());
                        viewHolder.setText(R.id.tvOrgDes, chatRoom.getDescription());
                    }
                };
                recyclerView.setAdapter(chatRoomAdapter);
                chatRoomAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View v, RecyclerView.ViewHolder viewHolder, Object o, int pos) {
                        Log.e("onItemClick:", "onItemClick--------");
                        final ChatRoom chatRoom = indexModel.getChatroom().get(pos);
                        // When the chat client is not connected, it logs in first and opens the
                        // room only after the login succeeds.
                        if (!EMClient.getInstance().isConnected()) {

                            // Logs in with the stored profile's chat account; both branches pass
                            // the same room extras, with chat type 3.
                            EMClient.getInstance().login(userProfile.getHxChat(), "HX_PASSWORD", new EMCallBack() {
                                @Override
                                public void onSuccess() {
                                    Intent intent = new Intent(context, ChatRoomActivity.class);
                                    intent.putExtra("userId", chatRoom.getChatroomId());
                                    intent.putExtra("chatType", 3);
                                    intent.putExtra("isFromFragment", false);
                                    intent.putExtra("receiverNickName", chatRoom.getChatroomName());
                                    intent.putExtra("isAnonymous", chatRoom.isAnonymous());
                                    intent.putExtra("senderNikeName", userProfile.getNickname());
                                    intent.putExtra("senderAvatar", userProfile.getAvatar());
                                    intent.putExtra("accountId", userProfile.getAccountId());
                                    context.startActivity(intent);
                                }

                                @Override
                                public void onProgress(int i, String s) {

                                }

                                @Override
                                public void onError(int i, String s) {
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        // The error callback posts its toast through
                                        // runOnUiThread, which needs the adapter's context to be
                                        // an Activity.
                                        @Override
                                        public void run() {
                                            Toast.makeText(context, "聊天初始化失败，请稍后重试", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            });
                        } else {
                            // Already connected: opens the chat room at once with the same extras
                            // as after a login.
                            Intent intent = new Intent(context, ChatRoomActivity.class);
                            intent.putExtra("userId", chatRoom.getChatroomId());
                            intent.putExtra("chatType", 3);
                            intent.putExtra("receiverNickName", chatRoom.getChatroomName());
                            intent.putExtra("isFromFragment", false);
                            intent.putExtra("isAnonymous", chatRoom.isAnonymous());
                            intent.putExtra("senderNikeName", userProfile.getNickname());
                            intent.putExtra("senderAvatar", userProfile.getAvatar());
                            intent.putExtra("accountId", userProfile.getAccountId());
                            context.startActivity(intent);
                        }

                    }

                    @Override
                    public boolean onItemLongClick(View v, RecyclerView.ViewHolder viewHolder, Object o, int pos) {
                        return false;
                    }
                });
            }
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL, context.getResources().
                    getColor(R.color.line_split_color), 1));
            moreView = this.itemView.findViewById(R.id.tvMore);
            // Opens the screen that lists all chat rooms.
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AllChatRoomActivity.class);
                    context.startActivity(intent);
                }
            });
        }

        @Override
        public View getSwipeableContainerView() {
            return itemView.findViewById(R.id.llSwipeContainer);
        }

        @Override
        public boolean isProportionalSwipeAmountModeEnabled() {
            return false;
        }
    }

    /**
     * Declares nothing of its own; it only inherits the swipe constants.
     */
    interface ReorderableMarker extends SwipeableItemConstants {
    }

    /**
     * Returns the course whose remind button was tapped last, or null before any tap.
     */
    public Course getSelectedCourse() {
        return selectedCourse;
    }
}
