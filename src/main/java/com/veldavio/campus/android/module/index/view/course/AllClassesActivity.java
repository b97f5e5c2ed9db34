/*
 * Lists every course grouped by day and lets the user switch a per-course class reminder on or
 * off. initView builds an outer list of day cards, each binding its own inner list of courses. It
 * then builds both reminder dialogs and asks CoursePresenter for the days, which arrive through
 * showDayCourses. Tapping a course's reminder label stores that day and course in selectedDay and
 * selectedCourse and opens either the lead-time dialog or the cancel dialog, and both call
 * remindCourse with those fields. showResult reports the outcome and reloads the days so the
 * labels show the new state.
 */
package com.veldavio.campus.android.module.index.view.course;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldavio.campus.android.R;
import com.veldavio.campus.android.base.activity.BaseActivity;
import com.veldavio.campus.android.base.adapter.CommonRecyclerAdapter;
import com.veldavio.campus.android.base.adapter.CommonViewHolder;
import com.veldavio.campus.android.base.adapter.RecyclerAdapter;
import com.veldavio.campus.android.base.decoration.DashedItemDecoration;
import com.veldavio.campus.android.base.decoration.DividerItemDecoration;
import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.index.model.entity.Course;
import com.veldavio.campus.android.module.index.model.entity.DayCourse;
import com.veldavio.campus.android.module.index.model.entity.ReminCourseTime;
import com.veldavio.campus.android.module.index.presenter.CoursePresenter;
import com.veldavio.campus.android.module.index.view.callback.DayCourseView;
import com.veldavio.campus.android.util.CollectionUtils;
import com.veldavio.campus.android.util.DateUtil;
import com.veldavio.campus.android.util.DensityUtil;
import com.veldavio.campus.android.util.ToastUtils;
import com.veldavio.campus.android.widget.TitleBar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 全部课程
 */
public class AllClassesActivity extends BaseActivity implements DayCourseView {
    private TitleBar titleBar;
    private RecyclerView recyclerView;
    private CommonRecyclerAdapter<DayCourse> courseAdapter;
    /**
     * Both are built once in initView; every course row's reminder click shows one of these two.
     */
    private Dialog remindDialog;
    private Dialog cancelRemindDialog;
    private LinearLayout noDataLayout;

    /**
     * Filled only by initRemindDialog and shared with the dialog's list adapter, so list order is
     * display order and selectedRemindIndex indexes straight into it.
     */
    List<ReminCourseTime> remindTimes = new ArrayList<ReminCourseTime>();
    /**
     * Index into remindTimes of the chosen lead time, or -1 before any row has been tapped.
     */
    private int selectedRemindIndex = -1;

    /**
     * Set on each reminder-label click and read by both dialogs' save handlers and by showResult.
     * Neither dialog can be opened before a click has set them.
     */
    private DayCourse selectedDay;
    private Course selectedCourse;

    @Override
    protected BasePresenter createPresenter() {
        return createCoursePresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_classes);
    }

    /**
     * Every presenter call in this class casts presenter to CoursePresenter, which holds because
     * createPresenter returns this.
     */
    protected CoursePresenter createCoursePresenter() {
        return new CoursePresenter(this);
    }

    @Override
    protected void initView() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setBackClickListener(AllClassesActivity.this, null);
        noDataLayout = (LinearLayout) findViewById(R.id.llNodata);
        titleBar.setTitle("全部课程");
        recyclerView = (RecyclerView) findViewById(R.id.rvClass);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, getResources().getColor(R.color.global_bg), 10));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The outer adapter starts empty, and showDayCourses later swaps in the loaded days. Each
        // bound day card gets a header with its date reformatted from yyyy-MM-dd to MM.dd,
        // followed by the weekday.
        courseAdapter = new CommonRecyclerAdapter<DayCourse>(this, R.layout.rv_all_class_item, new ArrayList<DayCourse>()) {
            @Override
            protected void convert(final CommonViewHolder holder, final DayCourse day, final int position) {
                holder.setText(R.id.tvTime, DateUtil.getInstance().convertFormat("yyyy-MM-dd", "MM.dd", day.getCurDate()) + day.getWeekday());
                RecyclerView recyclerView = (RecyclerView) holder.findView(R.id.rvClass);
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.getItemView().getLayoutParams();
                // Only the first day card gets a 10dp top margin; every card gets 10dp on the left
                // and right.
                layoutParams.setMargins(DensityUtil.dp2px(10), position == 0 ? DensityUtil.dp2px(10) : 0, DensityUtil.dp2px(10), 0);
                recyclerView.setLayoutManager(new LinearLayoutManager(AllClassesActivity.this));
                DashedItemDecoration decoration = new DashedItemDecoration();
                decoration.setColor(getResources().getColor(R.color.dash_color));
                decoration.setLeftOffset(DensityUtil.dp2px(15));
                decoration.setRightOffset(DensityUtil.dp2px(15));
                // Row views are recycled and item decorations accumulate on a RecyclerView, so the
                // tag marks that the dashed divider was already added. Without it, every rebind of
                // a recycled card would stack another divider.
                if (recyclerView.getTag(R.id.rvClass) == null) {
                    recyclerView.addItemDecoration(decoration);
                    recyclerView.setTag(R.id.rvClass, decoration);
                }
                // A new inner adapter is created on every bind, so the course rows always match
                // this day's class list.
                recyclerView.setAdapter(new CommonRecyclerAdapter<Course>(AllClassesActivity.this, R.layout.rv_index_course_item, day.getClassList()) {
                    @Override
                    protected void convert(CommonViewHolder holder, final Course course, int position) {

                        TextView tvCourseCount = (TextView) holder.findView(R.id.tvCourseCount);
                        TextView tvCourseName = (TextView) holder.findView(R.id.tvCourseName);
                        TextView tvTeacher = (TextView) holder.findView(R.id.tvTeacher);
                        TextView tvCourseTime = (TextView) holder.findView(R.id.tvCourseTime);
                        TextView tvCoursePlace = (TextView) holder.findView(R.id.tvCoursePlace);

                        tvCourseCount.setText(course.getPeriod());
                        tvCourseName.setText(course.getCourseName());
                        tvTeacher.setText(course.getTeacherName());
                        tvCourseTime.setText(course.getClassTime() + "-" + course.getRestTime());
                        tvCoursePlace.setText(course.getClassroom());

                        final TextView tvRemind = (TextView) holder.findView(R.id.tvRemind);
                        // The class start is rebuilt as curDate, a space, classTime and ":00", so
                        // classTime 08:00 gives a time part of 08:00:00, which is then compared
                        // with the current time.
                        Date nowDiff = DateUtil.parseDate(day.getCurDate() + " " + course.getClassTime() + ":00");
                        Date nowDate = new Date();
                        // Courses that have already started lose the reminder label and are greyed
                        // out; upcoming ones show the label styled by remindStatus.
                        if (nowDate.after(nowDiff)) {//当前时间在上课之后
                            tvRemind.setVisibility(View.GONE);
                            tvCourseCount.setTextColor(getResources().getColor(R.color.hint_color));
                            tvCourseName.setTextColor(getResources().getColor(R.color.hint_color));
                            tvTeacher.setTextColor(getResources().getColor(R.color.hint_color));
                            tvCourseTime.setTextColor(getResources().getColor(R.color.hint_color));
                            tvCoursePlace.setTextColor(getResources().getColor(R.color.hint_color));
                        } else {
                            if (course.isRemindStatus()) {
                                Drawable drawable = getResources().getDrawable(R.drawable.icon_remind_select_home);
                                // setCompoundDrawables draws nothing useful without bounds, so the
                                // icon is sized to its minimum width and height.
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                tvRemind.setCompoundDrawables(drawable, null, null, null);
                                tvRemind.setBackgroundResource(R.drawable.bg_corner);
                                tvRemind.setText("已开启");
                                tvRemind.setTextColor(getResources().getColor(R.color.white));
                            } else {
                                Drawable drawable = getResources().getDrawable(R.drawable.icon_remind_home);
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                tvRemind.setCompoundDrawables(drawable, null, null, null);
                                tvRemind.setBackgroundResource(R.drawable.bg_course_unremind);
                                tvRemind.setText("未开启");
                                tvRemind.setTextColor(getResources().getColor(R.color.light_black));
                            }
                        }

                        // The click records the day and course for the dialogs. It opens the
                        // cancel dialog when a reminder is already on, and otherwise the lead-time
                        // picker.
                        tvRemind.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                selectedDay = day;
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

            }
        };
        recyclerView.setAdapter(courseAdapter);
        // Both dialogs must exist before any row click can fire. initRemindDialog appends to
        // remindTimes, so a second call would list every option twice.
        initRemindDialog(AllClassesActivity.this);
        initCancelRemindDialog(AllClassesActivity.this);
        // The progress indicator shown here is dismissed in showDayCourses once the presenter
        // answers.
        showProgress("正在加载数据");
        ((CoursePresenter) presenter).loadDayCourses();
    }

    @Override
    protected void initData() {
        titleBar.setSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AllClassesActivity.this, SearchCourseActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Builds the lead-time picker once: a list of fixed options where a tap marks one row, plus a
     * save button that checks the choice against the class start before calling remindCourse.
     */
    private void initRemindDialog(Context context) {
        remindDialog = new Dialog(context, R.style.customDialog);
        remindDialog.setContentView(R.layout.dialog_course_remind);
        remindDialog.setCanceledOnTouchOutside(false);

        Window window = remindDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        LinearLayout save = (LinearLayout) remindDialog.findViewById(R.id.llSave);
        LinearLayout cancle = (LinearLayout) remindDialog.findViewById(R.id.llCancle);
        RecyclerView rvSelect = (RecyclerView) remindDialog.findViewById(R.id.rvSelect);
        rvSelect.setLayoutManager(new LinearLayoutManager(this));
        rvSelect.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, getResources().getColor(R.color.line_split_color), 1));

        // Four options of 10, 15, 20 and 30 minutes are added in this order, so
        // selectedRemindIndex 0 means 10 minutes and 3 means 30.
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

        final CommonRecyclerAdapter<ReminCourseTime> timeAdapter = new CommonRecyclerAdapter<ReminCourseTime>(context, R.layout.rv_remind_course, remindTimes) {
            @Override
            protected void convert(CommonViewHolder holder, ReminCourseTime remindTime, int position) {
                TextView textView = (TextView) holder.findView(R.id.tvTime);
                textView.setText(remindTime.getTime());
                ImageView imageView = (ImageView) holder.findView(R.id.ivSelect);
                // Only the row at selectedRemindIndex shows the check mark in the main color; with
                // -1, no row does.
                if (selectedRemindIndex == position) {
                    imageView.setVisibility(View.VISIBLE);
                    textView.setTextColor(getResources().getColor(R.color.main_color));
                } else {
                    imageView.setVisibility(View.INVISIBLE);
                    textView.setTextColor(getResources().getColor(R.color.light_black));
                }
            }
        };
        rvSelect.setAdapter(timeAdapter);

        timeAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Object item, int position) {
                return false;
            }

            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, Object item, int position) {
                // The pick lives in the field and is not reset on dismiss, so reopening the
                // dialog, even for another course, shows the last choice.
                selectedRemindIndex = position;
                timeAdapter.notifyDataSetChanged();
            }
        });

        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                remindDialog.dismiss();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // -1 means no row has been tapped yet, so nothing is sent.
                if (selectedRemindIndex == -1) {
                    showToastShort("请先选择时间");
                } else {
                    remindDialog.dismiss();
                    long systemMillis = System.currentTimeMillis();
                    // The reminder moment is now plus the lead time; with 15 minutes, 15 * 60 *
                    // 1000 = 900000 ms is added. If it is 09:40 and class starts at 10:00, then
                    // 09:55 is before 10:00 and the request is sent. At 09:50 the result is 10:05,
                    // which is not before the start, so only a toast appears.
                    long timeMillis = remindTimes.get(selectedRemindIndex).getMinutes() * 60 * 1000 + systemMillis;
                    Log.e("TAG", "cue.getClassTime()" + selectedDay.getCurDate() + selectedCourse.getClassTime());
                    //判断设置的时间间隔在上课时间之前则提交提醒
                    boolean before = new Date(timeMillis).before(DateUtil.parseDate(selectedDay.getCurDate() + " " + selectedCourse.getClassTime() + ":00"));
                    if (before) {
                        ((CoursePresenter) presenter).remindCourse(selectedDay.getCurDate(), remindTimes.get(selectedRemindIndex).getMinutes(), selectedCourse);
                    } else {
                        ToastUtils.showShort(AllClassesActivity.this, "马上要上课了，不需要提醒啦");
                    }
                }
            }
        });

    }


    /**
     * Builds the confirmation dialog for turning a reminder off. It offers no options, only
     * confirm and dismiss.
     */
    private void initCancelRemindDialog(Context context) {
        cancelRemindDialog = new Dialog(context, R.style.customDialog);
        cancelRemindDialog.setContentView(R.layout.dialog_cancle_course_remind);
        cancelRemindDialog.setCanceledOnTouchOutside(false);

        Window window = cancelRemindDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        LinearLayout save = (LinearLayout) cancelRemindDialog.findViewById(R.id.llSave);
        LinearLayout cancle = (LinearLayout) cancelRemindDialog.findViewById(R.id.llCancle);

        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelRemindDialog.dismiss();
            }
        });

        // Cancel reuses remindCourse. The dialog closes right after the request is issued, and the
        // outcome arrives in showResult.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((CoursePresenter) presenter).remindCourse(selectedDay.getCurDate(), 0, selectedCourse);//0表示取消提醒
                cancelRemindDialog.dismiss();
            }
        });
    }

    /**
     * Presenter callback for loadDayCourses, reached from initView and again after each successful
     * reminder change. The progress indicator is dismissed in both branches. An empty list only
     * shows the no-data layout and leaves the adapter's earlier rows in place.
     */
    @Override
    public void showDayCourses(List<DayCourse> dayCourses) {
        dismissProgress();
        if (CollectionUtils.isEmpty(dayCourses)) {
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            noDataLayout.setVisibility(View.GONE);
            courseAdapter.replaceData(dayCourses);
            courseAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Presenter callback for remindCourse; a null result is ignored. On success, the toast text is
     * chosen from selectedCourse's remind status, with true giving the cancel message, and the
     * days are reloaded so every label is redrawn. On failure, the result's error message is
     * shown.
     */
    @Override
    public void showResult(CommonResult commonResult) {
        if (commonResult != null) {
            if (commonResult.isResultStatus()) {
                if (selectedCourse.isRemindStatus()) {
                    showToastShort("取消课程提醒成功");
                } else {
                    showToastShort("设置课程提醒成功");
                }
                //重新获取信息
                ((CoursePresenter) presenter).loadDayCourses();
            } else {
                showToastShort(commonResult.getErrorMessage());
            }
        }
    }

    private class TimeViewHolder extends RecyclerView.ViewHolder {
        private TextView timeText;

        public TimeViewHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.tvTime);
        }
    }
}
