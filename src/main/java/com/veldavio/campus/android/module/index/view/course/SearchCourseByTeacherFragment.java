/*
 * Searches teachers by name and shows the courses of the chosen teacher for one date. A search
 * click sends the keyword to TeacherPresenter, whose showTeachers fills one RecyclerView with
 * names. Clicking a name swaps in a day course adapter, stores the teacher and asks for courses,
 * which arrive in showCourseList. The same RecyclerView alternates between the two adapters and
 * between a plain and a dashed divider. The static refreshHandler reloads the selected teacher's
 * courses for the activity's first selected day whenever a message reaches it.
 */
package com.veldavio.campus.android.module.index.view.course;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Selection;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldavio.campus.android.R;
import com.veldavio.campus.android.base.adapter.CommonRecyclerAdapter;
import com.veldavio.campus.android.base.adapter.CommonViewHolder;
import com.veldavio.campus.android.base.adapter.RecyclerAdapter;
import com.veldavio.campus.android.base.decoration.DashedItemDecoration;
import com.veldavio.campus.android.base.decoration.DividerItemDecoration;
import com.veldavio.campus.android.base.activity.BaseFragment;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.index.model.entity.Course;
import com.veldavio.campus.android.module.index.model.entity.DayCourse;
import com.veldavio.campus.android.module.index.model.entity.Teacher;
import com.veldavio.campus.android.module.index.presenter.TeacherPresenter;
import com.veldavio.campus.android.module.index.view.callback.TeacherView;
import com.veldavio.campus.android.util.CollectionUtils;
import com.veldavio.campus.android.util.DateUtil;
import com.veldavio.campus.android.util.DensityUtil;
import com.veldavio.campus.android.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SearchCourseByTeacherFragment extends BaseFragment
        implements TeacherView {
    private static final String TAG = SearchCourseByTeacherFragment.class.getSimpleName();

    /**
     * Search label whose text color shows state: main color after a teacher is picked, hint color
     * after a new search or clear.
     */
    private TextView searchButton;
    private EditText keyWordEdit;
    private CommonRecyclerAdapter<DayCourse> dayCourseAdapter;
    private LinearLayout noClassLayout;
    private CommonRecyclerAdapter<Teacher> teacherAdapter;
    /**
     * Teacher whose courses are shown; cleared on each new search, so refreshHandler sends no
     * request until a teacher is picked again.
     */
    private Teacher selectedTeacher;
    /**
     * Static so other classes can post to it; cleared in onDestroy only while it still refers to
     * this fragment's handler.
     */
    public static Handler refreshHandler;
    private Handler ownHandler;
    /**
     * Last non-empty search result, in the same order as teacherAdapter's data, so a click
     * position indexes it.
     */
    private List<Teacher> teachers;
    private RecyclerView teacherList;
    /**
     * Plain divider for the name list; created in initViews but first attached by a search.
     */
    private DividerItemDecoration divider;
    /**
     * Dashed divider for the course view; a new instance replaces it on each teacher click.
     */
    private DashedItemDecoration dashDivider;
    private ImageView clearView;

    @Override
    protected BasePresenter createPresenter() {
        return createTeacherPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_course_by_teacher, null);
        initViews(view);
        setupAdapters();
        // Reloads the courses of the selected teacher for the date chosen in the activity
        refreshHandler = ownHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Formats the date as yyyy-MM-dd; the teacher number is the key sent to the
                // presenter.
                Date date = SearchCourseActivity.selectedDays.getFirst().getDate();
                if (selectedTeacher != null) {
                    ((TeacherPresenter) presenter).loadDayCourses("TEACHER", DateUtil.getInstance().format(date, "yyyy-MM-dd"), selectedTeacher.getTeacherNumber());
                }
            }
        };
        return view;
    }

    private void setupAdapters() {
        // Shows one teacher name per row.
        teacherAdapter = new CommonRecyclerAdapter<Teacher>(getActivity(),
                R.layout.rv_search_course_condition_item, new ArrayList<Teacher>()) {
            @Override
            protected void convert(CommonViewHolder holder, Teacher item, int position) {
                holder.setText(R.id.tvTitle, item.getName());
            }
        };
        teacherList.setAdapter(teacherAdapter);
        teacherAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, Object item, int position) {
                // A new course adapter is built for each teacher click; each DayCourse row holds a
                // nested list of courses.
                dayCourseAdapter = new CommonRecyclerAdapter<DayCourse>(getActivity(), R.layout.rv_all_class_item, new ArrayList<DayCourse>()) {
                    @Override
                    protected void convert(CommonViewHolder holder, DayCourse item, final int position) {
                        holder.findView(R.id.tvTime).setVisibility(View.GONE);
                        holder.findView(R.id.lineView).setVisibility(View.GONE);
                        RecyclerView recyclerView = (RecyclerView) holder.findView(R.id.rvClass);
                        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.getItemView().getLayoutParams();
                        // 10 dp side margins on every row; only the first row also gets a 10 dp
                        // top margin.
                        layoutParams.setMargins(DensityUtil.dp2px(10.0F), position == 0 ? DensityUtil.dp2px(10.0F) : 0, DensityUtil.dp2px(10.0F), 0);

                        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                        FrameLayout.LayoutParams listLayoutParams = (FrameLayout.LayoutParams) recyclerView.getLayoutParams();
                        listLayoutParams.setMargins(DensityUtil.dp2px(10.0F), 0, DensityUtil.dp2px(10.0F), 0);
                        // The tag marks a nested list that already has its dashed decoration, so
                        // recycled rows don't stack another one.
                        if (recyclerView.getTag(R.id.rvClass) == null) {
                            DashedItemDecoration dashedItemDecoration = new DashedItemDecoration();
                            dashedItemDecoration.setColor(getActivity().getResources().getColor(R.color.dash_color));
                            dashedItemDecoration.setLeftOffset(DensityUtil.dp2px(15.0F));
                            dashedItemDecoration.setRightOffset(DensityUtil.dp2px(15.0F));
                            recyclerView.addItemDecoration(dashedItemDecoration);
                            recyclerView.setTag(R.id.rvClass, dashedItemDecoration);
                        }
                        if (!CollectionUtils.isEmpty(item.getClassList())) {
                            CommonRecyclerAdapter adapter = new CommonRecyclerAdapter<Course>(getActivity(), R.layout.rv_search_course, item.getClassList()) {
                                @Override
                                protected void convert(CommonViewHolder holder, Course item, int coursePosition) {
                                    holder.setText(R.id.tvCourseCount, item.getPeriod());
                                    holder.setText(R.id.tvCourseName, item.getCourseName());
                                    holder.setText(R.id.tvTeacher, item.getTeacherName());
                                    holder.setText(R.id.tvCourseTime, item.getClassTime() + "-" + item.getRestTime());
                                    holder.setText(R.id.tvCoursePlace, item.getClassroom());
                                }
                            };
                            recyclerView.setAdapter(adapter);
                        } else {
                            // Detaches the adapter of a recycled row so a day without courses
                            // shows none left from an earlier bind.
                            recyclerView.setAdapter(null);
                        }
                    }
                };
                teacherList.setAdapter(dayCourseAdapter);
                // Swaps the plain divider for a dashed one inset 35 dp on each side while courses
                // are shown.
                dashDivider = new DashedItemDecoration();
                dashDivider.setColor(getActivity().getResources().getColor(R.color.dash_color));
                dashDivider.setLeftOffset(DensityUtil.dp2px(35.0F));
                dashDivider.setRightOffset(DensityUtil.dp2px(35.0F));

                teacherList.removeItemDecoration(divider);
                teacherList.addItemDecoration(dashDivider);
                Date date = SearchCourseActivity.selectedDays.getFirst().getDate();
                Log.e(TAG, "searchCourseList.get(position).getCode()" + teachers.get(position).getTeacherNumber());
                // position indexes teachers because teacherAdapter was filled from the same list
                // in showTeachers.
                selectedTeacher = teachers.get(position);
                keyWordEdit.setText("" + selectedTeacher.getName());
                // Puts the cursor after the inserted name.
                Selection.setSelection(keyWordEdit.getText(), keyWordEdit.getText().toString().length());

                clearView.setVisibility(View.VISIBLE);
                // Shows the clear button and marks the search label with the main color while a
                // teacher is selected.
                searchButton.setTextColor(getResources().getColor(R.color.main_color));

                showProgress("正在搜索课程");
                ((TeacherPresenter) presenter).loadDayCourses("TEACHER", DateUtil.getInstance().format(date, "yyyy-MM-dd"), teachers.get(position).getTeacherNumber());
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Object item, int position) {
                return false;
            }
        });
    }

    protected TeacherPresenter createTeacherPresenter() {
        return new TeacherPresenter(this);
    }

    /**
     * Nothing is loaded up front; teachers come only after the user searches.
     */
    @Override
    public void loadData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Search: shows the list again and checks the keyword; an empty keyword only shows a
            // toast and sends no request.
            case R.id.tvSearch:
                teacherList.setVisibility(View.VISIBLE);
                noClassLayout.setVisibility(View.GONE);
                String keyWord = keyWordEdit.getText().toString();
                if (StringUtils.isEmpty(keyWord)) {
                    showToastShort("老师名字不能为空");
                    return;
                }
                // Removes the course view's dashed divider and leaves exactly one plain divider
                // for the name list.
                teacherList.removeItemDecoration(dashDivider);
                teacherList.removeItemDecoration(divider);
                teacherList.addItemDecoration(divider);
                // Clearing the selection keeps refreshHandler from reloading an old teacher while
                // names are listed.
                selectedTeacher = null;
                searchButton.setTextColor(getResources().getColor(R.color.hint_color));
                showProgress("正在搜索老师");
                ((TeacherPresenter) presenter).loadTeachers(keyWord);
                break;
            // Clear: only empties the keyword, hides the button and resets the label color; the
            // list and the selected teacher stay as they are.
            case R.id.ivClear:
                keyWordEdit.setText("");
                clearView.setVisibility(View.GONE);
                searchButton.setTextColor(getResources().getColor(R.color.hint_color));
                break;
        }
    }

    private void initViews(View view) {
        searchButton = (TextView) view.findViewById(R.id.tvSearch);
        keyWordEdit = (EditText) view.findViewById(R.id.etKeyWord);
        noClassLayout = (LinearLayout) view.findViewById(R.id.llNoClass);
        clearView = (ImageView) view.findViewById(R.id.ivClear);
        clearView.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        teacherList = (RecyclerView) view.findViewById(R.id.rvTeacher);
        divider = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL,
                getResources().getColor(R.color.line_split_color), 1);
        teacherList.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    /**
     * Result of loadTeachers. A null or empty result keeps the previous list and teachers field
     * and shows a toast asking for another name.
     */
    @Override
    public void showTeachers(List<Teacher> teachers) {
        dismissProgress();
        if (!CollectionUtils.isEmpty(teachers)) {
            this.teachers = teachers;
            teacherList.setAdapter(teacherAdapter);
            teacherAdapter.replaceData(teachers);
            teacherAdapter.notifyDataSetChanged();
        } else {
            showToastShort("没有查到有关老师，请重新输入");
        }
    }

    /**
     * Result of loadDayCourses, from a click or from refreshHandler. The list is shown only when
     * the first DayCourse has courses; otherwise noClassLayout takes its place.
     */
    @Override
    public void showCourseList(List<DayCourse> clazzList) {
        dismissProgress();
        if (!CollectionUtils.isEmpty(clazzList) && clazzList.size() > 0 && !CollectionUtils.isEmpty(clazzList.get(0).getClassList())) {
            teacherList.setVisibility(View.VISIBLE);
            noClassLayout.setVisibility(View.GONE);
            teacherList.setAdapter(dayCourseAdapter);
            dayCourseAdapter.replaceData(clazzList);
            dayCourseAdapter.notifyDataSetChanged();
        } else {
            teacherList.setVisibility(View.GONE);
            noClassLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued messages so none is handled after destroy, then clears the static field if
        // it still refers to this handler.
        if (ownHandler != null) {
            ownHandler.removeCallbacksAndMessages(null);
            if (refreshHandler == ownHandler) {
                refreshHandler = null;
            }
        }
    }
}
