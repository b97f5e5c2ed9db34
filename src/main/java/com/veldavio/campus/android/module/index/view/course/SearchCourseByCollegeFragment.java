/*
 * Lets the user drill down from a list of departments to majors to classes, then shows the courses
 * of the chosen class for one date. One RecyclerView first shows SearchCourse rows through
 * searchCourseAdapter. Each click raises level and rebuilds courseItems from the departments or
 * majors kept from the step before. The third click swaps in dayCourseAdapter and asks
 * DepartmentPresenter for the courses, which come back through showCourseList, as departments come
 * back through showDepartments. The clear button returns to the department list, and the static
 * refreshHandler reloads the chosen class for the activity's first selected day whenever a message
 * reaches it.
 */
package com.veldavio.campus.android.module.index.view.course;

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
import com.veldavio.campus.android.module.index.model.entity.Clazz;
import com.veldavio.campus.android.module.index.model.entity.Course;
import com.veldavio.campus.android.module.index.model.entity.DayCourse;
import com.veldavio.campus.android.module.index.model.entity.Department;
import com.veldavio.campus.android.module.index.model.entity.Major;
import com.veldavio.campus.android.module.index.model.entity.SearchCourse;
import com.veldavio.campus.android.module.index.presenter.DepartmentPresenter;
import com.veldavio.campus.android.module.index.view.callback.DepartmentView;
import com.veldavio.campus.android.util.CollectionUtils;
import com.veldavio.campus.android.util.DateUtil;
import com.veldavio.campus.android.util.DensityUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SearchCourseByCollegeFragment extends BaseFragment
        implements DepartmentView {
    private static final String TAG = SearchCourseByCollegeFragment.class.getSimpleName();

    /**
     * titleLayout holds the breadcrumb path and is shown once the user goes below the department
     * list; noClassLayout takes the list's place when a class has no courses for the date.
     */
    private LinearLayout titleLayout, noClassLayout;
    private RecyclerView collegeList;
    private CommonRecyclerAdapter<SearchCourse> searchCourseAdapter;
    private CommonRecyclerAdapter<DayCourse> dayCourseAdapter;
    /**
     * Static so other classes can post to it; it points at the ownHandler of the most recently
     * created view and is cleared in onDestroy only while it still points at this fragment's
     * handler.
     */
    public static Handler refreshHandler;
    private Handler ownHandler;
    private ImageView clearView;
    private TextView titleView;
    /**
     * Rows currently shown by searchCourseAdapter; their order matches departments, majors or the
     * class list of the current level, so a click position indexes those lists directly.
     */
    private List<SearchCourse> courseItems = new ArrayList<>();
    private List<SearchCourse> courses, pendingCourses;
    /**
     * Kept in a field so it can be detached for the course view and attached again on clear.
     */
    private DividerItemDecoration dividerDecoration;

    /**
     * Drill-down depth: 0 shows departments, 1 majors, 2 classes and 3 the courses of one class.
     */
    private int level = 0;
    private Major selectedMajor;
    /**
     * Class whose courses are shown; null before level 3 and again after clear, so refreshHandler
     * sends no request then.
     */
    private SearchCourse selectedCourse;
    /**
     * Breadcrumb built from the clicked titles, each followed by '>'; null until the first click
     * and reset to null on clear.
     */
    private StringBuilder pathBuilder;
    /**
     * Stored by showDepartments, which turns a null result into an empty list.
     */
    private List<Department> departments;
    /**
     * Majors of the department clicked at level 1, read again at level 2 to find the clicked
     * major's classes.
     */
    private List<Major> majors;


    @Override
    protected BasePresenter createPresenter() {
        return createDepartmentPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_course_by_college, null);
        setForceLoad(true);
        initViews(view);
        setupAdapters();
        // Reloads the courses of the selected class for the date chosen in the activity
        refreshHandler = ownHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Uses the first day in the activity's selectedDays and formats it as yyyy-MM-dd,
                // the form the presenter takes.
                Date date = SearchCourseActivity.selectedDays.getFirst().getDate();
                if (selectedCourse != null) {
                    ((DepartmentPresenter) presenter).loadDayCourses("DEPARTMENT", DateUtil.getInstance().format(date, "yyyy-MM-dd"), selectedCourse.getCode());
                }
            }
        };
        return view;
    }

    protected DepartmentPresenter createDepartmentPresenter() {
        return new DepartmentPresenter(this);
    }

    /**
     * Requests the department tree; the progress dialog shown here is closed in showDepartments.
     */
    @Override
    public void loadData() {
        ((DepartmentPresenter) presenter).loadDepartments();
        showProgress("正在加载数据");
    }

    private void initViews(View view) {
        titleLayout = (LinearLayout) view.findViewById(R.id.llTitle);
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        clearView = (ImageView) view.findViewById(R.id.ivClear);
        noClassLayout = (LinearLayout) view.findViewById(R.id.llNoClass);
        // Clicks go to this fragment's onClick, which handles the clear case.
        clearView.setOnClickListener(this);
        collegeList = (RecyclerView) view.findViewById(R.id.rvCollege);
        // One-pixel vertical divider in the split-line color, used only while titles are listed.
        dividerDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL,
                getResources().getColor(R.color.line_split_color), 1);
        collegeList.addItemDecoration(dividerDecoration);
        collegeList.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    private void setupAdapters() {
        // One title-only adapter serves levels 0 to 2; its data is replaced with courseItems at
        // each step.
        searchCourseAdapter = new CommonRecyclerAdapter<SearchCourse>(getActivity(), R.layout.rv_search_course_condition_item, new ArrayList<SearchCourse>()) {
            @Override
            protected void convert(CommonViewHolder holder, SearchCourse item, int position) {
                holder.setText(R.id.tvTitle, item.getTitle());
            }
        };
        collegeList.setAdapter(searchCourseAdapter);
        searchCourseAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, Object item, int position) {
                // Created on the first click after start or after clear.
                if (pathBuilder == null) {
                    pathBuilder = new StringBuilder();
                }

                titleLayout.setVisibility(View.VISIBLE);
                // Level 1 picks a department, level 2 a major, level 3 a class whose courses are loaded
                level++;
                if (level == 1) {
                    pathBuilder.append(courseItems.get(position).getTitle()).append(">");
                    // Drops the trailing '>' for display, e.g. 'Science>' shows as 'Science' and
                    // 'Science>Physics>' as 'Science>Physics'.
                    titleView.setText(pathBuilder.toString().substring(0, pathBuilder.toString().length() - 1));
                    // Cleared only after the clicked title was read, since position refers to the
                    // old rows.
                    courseItems.clear();
                    if (!CollectionUtils.isEmpty(departments)) {
                        // position indexes departments because courseItems was built from them in
                        // the same order; if departments is empty, no major rows are added.
                        majors = departments.get(position).getMajorList();
                        if (!CollectionUtils.isEmpty(majors)) {
                            for (Major major : majors) {
                                SearchCourse searchCourse = new SearchCourse();
                                searchCourse.setTitle(major.getMajorName());
                                courseItems.add(searchCourse);
                            }
                        }
                    }
                    searchCourseAdapter.replaceData(courseItems);
                    searchCourseAdapter.notifyDataSetChanged();
                    return;
                }

                if (level == 2) {
                    pathBuilder.append(courseItems.get(position).getTitle()).append(">");
                    titleView.setText(pathBuilder.toString().substring(0, pathBuilder.toString().length() - 1));
                    courseItems.clear();
                    // majors is the list kept at level 1, in the order of the rows shown, so
                    // position picks the clicked major.
                    List<Clazz> clazzList = majors.get(position).getClassList();
                    if (!CollectionUtils.isEmpty(clazzList)) {
                        for (Clazz clazz : clazzList) {
                            SearchCourse searchCourse = new SearchCourse();
                            searchCourse.setTitle(clazz.getClassName());
                            // The class code is kept on the row because level 3 sends it to the
                            // presenter.
                            searchCourse.setCode(clazz.getClassCode());
                            courseItems.add(searchCourse);
                        }
                    }
                    searchCourseAdapter.replaceData(courseItems);
                    searchCourseAdapter.notifyDataSetChanged();
                } else if (level == 3) {
                    // courseItems is not cleared at this level, so position still refers to the
                    // clicked class in the lines below.
                    pathBuilder.append(courseItems.get(position).getTitle()).append(">");
                    titleView.setText(pathBuilder.toString().substring(0, pathBuilder.toString().length() - 1));
                    // Built anew for each class chosen; each DayCourse row holds a nested list of
                    // its courses.
                    dayCourseAdapter = new CommonRecyclerAdapter<DayCourse>(getActivity(), R.layout.rv_all_class_item, new ArrayList<DayCourse>()) {
                        @Override
                        protected void convert(CommonViewHolder holder, DayCourse item, final int position) {
                            holder.findView(R.id.tvTime).setVisibility(View.GONE);
                            holder.findView(R.id.lineView).setVisibility(View.GONE);
                            RecyclerView recyclerView = (RecyclerView) holder.findView(R.id.rvClass);
                            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.getItemView().getLayoutParams();
                            // 10 dp side margins on every row; only the first row also gets a 10
                            // dp top margin.
                            layoutParams.setMargins(DensityUtil.dp2px(10.0F), position == 0 ? DensityUtil.dp2px(10.0F) : 0, DensityUtil.dp2px(10.0F), 0);

                            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                            FrameLayout.LayoutParams listLayoutParams = (FrameLayout.LayoutParams) recyclerView.getLayoutParams();
                            listLayoutParams.setMargins(DensityUtil.dp2px(10.0F), 0, DensityUtil.dp2px(10.0F), 0);
                            // The tag marks a nested RecyclerView that already has its dashed
                            // decoration, so recycled rows don't add another one on each bind.
                            if (recyclerView.getTag(R.id.rvClass) == null) {
                                DashedItemDecoration dashedItemDecoration = new DashedItemDecoration();
                                dashedItemDecoration.setColor(getActivity().getResources().getColor(R.color.dash_color));
                                dashedItemDecoration.setLeftOffset(DensityUtil.dp2px(15.0F));
                                dashedItemDecoration.setRightOffset(DensityUtil.dp2px(15.0F));
                                recyclerView.addItemDecoration(dashedItemDecoration);
                                recyclerView.setTag(R.id.rvClass, dashedItemDecoration);
                            }
                            // A fresh inner adapter per bind shows the courses of this DayCourse's
                            // class list.
                            CommonRecyclerAdapter adapter = new CommonRecyclerAdapter<Course>(getActivity(), R.layout.rv_search_course, item.getClassList()) {
                                @Override
                                protected void convert(CommonViewHolder holder, Course item, int coursePosition) {
                                    holder.setText(R.id.tvCourseCount, item.getPeriod());
                                    holder.setText(R.id.tvCourseName, item.getCourseName());
                                    holder.setText(R.id.tvTeacher, item.getTeacherName());
                                    // Shows the time span as classTime-restTime.
                                    holder.setText(R.id.tvCourseTime, item.getClassTime() + "-" + item.getRestTime());
                                    holder.setText(R.id.tvCoursePlace, item.getClassroom());
                                }
                            };
                            recyclerView.setAdapter(adapter);
                        }
                    };

                    collegeList.setAdapter(dayCourseAdapter);
                    // The course view relies on the nested dashed lines instead of this divider.
                    collegeList.removeItemDecoration(dividerDecoration);

                    Date date = SearchCourseActivity.selectedDays.getFirst().getDate();
                    Log.e(TAG, "searchCourseList.get(position).getCode()" + courseItems.get(position).getCode());
                    showProgress("正在搜索课程");
                    // Saved so refreshHandler can reload the same class when the date changes.
                    selectedCourse = courseItems.get(position);
                    ((DepartmentPresenter) presenter).loadDayCourses("DEPARTMENT", DateUtil.getInstance().format(date, "yyyy-MM-dd"), courseItems.get(position).getCode());
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Object item, int position) {
                return false;
            }
        });
    }

    /**
     * Clear button: resets level, breadcrumb and selected class, then rebuilds the department rows
     * from the kept departments; if departments is empty or not loaded yet, only the state and
     * visibility are reset and the list keeps its rows.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivClear:
                level = 0;
                pathBuilder = null;
                titleLayout.setVisibility(View.GONE);
                collegeList.setVisibility(View.VISIBLE);
                noClassLayout.setVisibility(View.GONE);
                selectedCourse = null;
                if (!CollectionUtils.isEmpty(departments)) {
                    courseItems.clear();
                    for (Department department : departments) {
                        SearchCourse searchCourse = new SearchCourse();
                        searchCourse.setTitle(department.getDptName());
                        courseItems.add(searchCourse);
                        Log.e(TAG, "department.getDptName()" + department.getDptName());
                    }
                    collegeList.setAdapter(searchCourseAdapter);
                    // Removing before adding leaves exactly one divider, whether or not level 3
                    // had removed it.
                    collegeList.removeItemDecoration(dividerDecoration);
                    collegeList.addItemDecoration(dividerDecoration);
                    searchCourseAdapter.replaceData(courseItems);
                    searchCourseAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Presenter callback for loadData: closes the progress dialog, stores the departments and
     * shows one row per department name.
     */
    @Override
    public void showDepartments(List<Department> departments) {
        dismissProgress();
        this.departments = departments;
        if (this.departments == null) {
            this.departments = new ArrayList<>();
        }

        if (courses == null) {
            courses = new ArrayList<>();
        }

        if (pendingCourses == null) {
            pendingCourses = new ArrayList<>();
        }

        courseItems.clear();
        if (!CollectionUtils.isEmpty(departments)) {
            for (Department department : departments) {
                SearchCourse searchCourse = new SearchCourse();
                searchCourse.setTitle(department.getDptName());
                courseItems.add(searchCourse);
                Log.e(TAG, "department.getDptName()" + department.getDptName());
            }
        }
        // Attaches the title adapter again in case the course adapter is attached.
        collegeList.setAdapter(searchCourseAdapter);
        searchCourseAdapter.replaceData(courseItems);
        searchCourseAdapter.notifyDataSetChanged();
    }

    /**
     * Presenter callback for loadDayCourses, used after a class click and from refreshHandler. The
     * list is shown only when the first DayCourse has courses; otherwise, e.g. for an empty
     * result, noClassLayout is shown in its place.
     */
    @Override
    public void showCourseList(List<DayCourse> clazzList) {
        dismissProgress();
        Log.e(TAG, "clazzList size" + clazzList.size());
        if (!CollectionUtils.isEmpty(clazzList) && clazzList.size() > 0 && !CollectionUtils.isEmpty(clazzList.get(0).getClassList())) {
            collegeList.setVisibility(View.VISIBLE);
            noClassLayout.setVisibility(View.GONE);
            collegeList.setAdapter(dayCourseAdapter);
            dayCourseAdapter.replaceData(clazzList);
            dayCourseAdapter.notifyDataSetChanged();
        } else {
            collegeList.setVisibility(View.GONE);
            noClassLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued messages so none is handled after destroy, and clears the static field if
        // it still refers to this handler.
        if (ownHandler != null) {
            ownHandler.removeCallbacksAndMessages(null);
            if (refreshHandler == ownHandler) {
                refreshHandler = null;
            }
        }
    }
}
