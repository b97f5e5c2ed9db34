/*
 * Hosts two course-search pages, by college and by teacher, in swipeable tabs under a title bar
 * that shows the chosen date. Tapping the title slides a calendar panel down from above and
 * rotates the title arrow; a second tap or back slides it away. The calendar reports picks through
 * onDateRangeSelected into the static selectedDays. Save puts the first selected day into the
 * title and sends message 1 to the static refreshHandler of the fragment on the current tab.
 */
package com.veldavio.campus.android.module.index.view.course;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andexert.calendarlistview.library.DayPickerView;
import com.andexert.calendarlistview.library.DatePickerController;
import com.andexert.calendarlistview.library.SimpleMonthAdapter;
import com.flyco.tablayout.SlidingTabLayout;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.base.activity.BaseActivity;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.util.DateUtil;
import com.veldavio.campus.android.util.DensityUtil;
import com.veldavio.campus.android.widget.TitleBar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 课程查询  页面
 */
public class SearchCourseActivity extends BaseActivity implements DatePickerController {

    final private static String TAG = SearchCourseActivity.class.getSimpleName();

    private TitleBar titleBar;
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private String[] tabTitles = new String[]{"按学院查找", "按老师查找"};
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private LinearLayout searchLayout;
    private ImageView arrowView;

    private TextView saveView;

    private View timeLayout;
    private DayPickerView dayPicker;

    /**
     * Static, so it holds the selection last assigned by initDatePicker or by the
     * onDateRangeSelected callback. Save reads the chosen date from it.
     */
    public static SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> selectedDays;

    /**
     * Stays 0 until initDatePicker sets it. initFolderAnimators reads it for the slide
     * distance, so initDatePicker must run first.
     */
    private int folderHeight = 0;

    /**
     * currentPage is the tab index that Save uses to choose which fragment to refresh.
     * currentMonth is the 0-based month that Date.getMonth gives for the initial day.
     */
    private int currentPage, currentMonth;

    private ObjectAnimator showAnimator, hideAnimator, arrowDownAnimator, arrowUpAnimator;

    @Override
    protected BasePresenter createPresenter() {
        // No presenter is created; nothing in this class calls one.
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_class);
        setStatusBarColor(R.color.global_bg);
    }

    @Override
    protected void initView() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.showTitleArrow();
        titleBar.setBackClickListener(SearchCourseActivity.this, SearchCourseActivity.this);
        tabLayout = (SlidingTabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        fragments.add(new SearchCourseByCollegeFragment());
        fragments.add(new SearchCourseByTeacherFragment());
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), fragments, tabTitles));
        // currentPage is updated both while dragging and on selection, so it tracks the page the
        // pager reports. Save treats 0 as the college page and any other value as the teacher
        // page.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPage = position;
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabLayout.setViewPager(viewPager);
        searchLayout = (LinearLayout) findViewById(R.id.llSearch);
        arrowView = (ImageView) findViewById(R.id.ivTitleArrow);

        saveView = (TextView) findViewById(R.id.tvSave);
        saveView.setOnClickListener(this);

        // Order matters: initDatePicker sets timeLayout and folderHeight, which the animators built
        // next depend on.
        initDatePicker();
        initFolderAnimators();
    }


    @Override
    protected void initData() {

    }

    private void initDatePicker() {
        timeLayout = findViewById(R.id.llTime);
        dayPicker = (DayPickerView) timeLayout.findViewById(R.id.pickerView);
        dayPicker.setController(this);
        // The initial selection is a one-day range whose first and last are the same CalendarDay.
        // That day's date also becomes the title.
        SimpleMonthAdapter.CalendarDay calendarDay = new SimpleMonthAdapter.CalendarDay();
        currentMonth = calendarDay.getDate().getMonth();
        SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> selectedDays = new SimpleMonthAdapter.SelectedDays<>();
        selectedDays.setFirst(calendarDay);
        selectedDays.setLast(calendarDay);
        SearchCourseActivity.selectedDays = selectedDays;

        titleBar.setTitle(DateUtil.getInstance().format(calendarDay.getDate(), "yyyy年MM月dd日"), this);
        dayPicker.getMonthAdapter().setSelectedDays(selectedDays);
        dayPicker.getMonthLayoutManager().scrollToMonth(currentMonth);

        ViewGroup.LayoutParams layoutParams = dayPicker.getLayoutParams();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The picker fills the screen minus 91dp and the status bar. For example, with a 1920 px
        // screen, 91dp at density 3 (273 px) and a 72 px status bar, the height is 1575 px.
        layoutParams.height = dm.heightPixels - DensityUtil.dip2px(SearchCourseActivity.this, 91) - DensityUtil.getStatusBarHeight(SearchCourseActivity.this);
        layoutParams.width = dm.widthPixels;

        // The full screen height is used as the slide distance, so the panel starts completely
        // above the visible area.
        folderHeight = dm.heightPixels;
        Log.e(TAG, "folderHeight:" + folderHeight);
    }

    private void initFolderAnimators() {

        // Showing moves translationY from -folderHeight to 0 over 300 ms. The panel is made
        // visible at the start so it can be seen sliding in.
        PropertyValuesHolder showHolder = PropertyValuesHolder.ofFloat("translationY", -folderHeight, 0);
        showAnimator = ObjectAnimator.ofPropertyValuesHolder(timeLayout, showHolder);
        showAnimator.setDuration(300);
        showAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                Log.e(TAG, "onAnimationStart---" + folderHeight);
                timeLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        // Hiding runs the reverse slide. GONE is set only at the end, so the panel stays visible
        // while it moves out.
        PropertyValuesHolder hideHolder = PropertyValuesHolder.ofFloat("translationY", 0, -folderHeight);
        hideAnimator = ObjectAnimator.ofPropertyValuesHolder(timeLayout, hideHolder);
        hideAnimator.setDuration(300);
        hideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                timeLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        // The arrow turns to -180 degrees while the panel is open and back to 0 when it closes, in
        // step with the slide.
        arrowDownAnimator = ObjectAnimator.ofFloat(arrowView, "rotation", new float[]{0f, -180f});
        arrowDownAnimator.setDuration(300);
        arrowUpAnimator = ObjectAnimator.ofFloat(arrowView, "rotation", new float[]{-180f, 0f});
        arrowUpAnimator.setDuration(300);
    }

    private void showFolder() {
        Log.e(TAG, "showFolder---");
        // Starts only when the panel is not already visible and no show is running, so repeated
        // taps cannot restart the slide.
        if (timeLayout.getVisibility() != View.VISIBLE && !showAnimator.isRunning()) {
            showAnimator.start();
            arrowDownAnimator.start();
        }
    }

    private void hideFolder() {
        // Likewise skipped when the panel is already gone or a hide is in progress.
        if (timeLayout.getVisibility() != View.GONE && !hideAnimator.isRunning()) {
            hideAnimator.start();
            arrowUpAnimator.start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llBack://返回
                // Back closes an open panel first and leaves the screen only when the panel is
                // closed.
                if (timeLayout.getVisibility() == View.VISIBLE) {
                    hideFolder();
                } else {
                    finish();
                }
                break;
            case R.id.tvTitle:
                // Focus moves to the title bar and the soft keyboard is hidden before the panel
                // toggles.
                titleBar.setFocusable(true);
                titleBar.setFocusableInTouchMode(true);
                titleBar.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) titleBar.getContext().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(titleBar.getWindowToken(), 0);
                if (timeLayout.getVisibility() == View.VISIBLE) {
                    hideFolder();
                } else {
                    showFolder();
                }
                break;
            case R.id.tvSave:
                hideFolder();
                // The date comes from whichever selection was stored last.
                Date date = selectedDays.getFirst().getDate();
                // Date stores the year as an offset from 1900 and the month from 0, so 1900 and 1
                // are added for a readable log.
                Log.e(TAG, "year:" + (selectedDays.getFirst().getDate().getYear() + 1900) + "month:" + (selectedDays.getFirst().getDate().getMonth() + 1) + "day:" + selectedDays.getFirst().getDate().getDate());
                titleBar.setTitle(DateUtil.getInstance().format(date, "yyyy年MM月dd日"));
                // A fragment's static handler may not be set yet, in which case no refresh message
                // is sent.
                if (currentPage == 0) {
                    if (SearchCourseByCollegeFragment.refreshHandler != null) {
                        SearchCourseByCollegeFragment.refreshHandler.sendEmptyMessage(1);
                    }
                } else {
                    if (SearchCourseByTeacherFragment.refreshHandler != null) {
                        SearchCourseByTeacherFragment.refreshHandler.sendEmptyMessage(1);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Mirrors the back button: close an open panel, otherwise finish.
        if (timeLayout.getVisibility() == View.VISIBLE) {
            hideFolder();
        } else {
            finish();
        }
    }

    @Override
    public int getMaxYear() {
        // Caps the calendar at the year after the current one, reckoned in GMT+8.
        Time time = new Time("GMT+8");
        time.setToNow();
        return time.year + 1;
    }

    @Override
    public void onDayOfMonthSelected(int year, int month, int day) {

    }

    @Override
    public void onDateRangeSelected(SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> selectedDays) {
        SearchCourseActivity.selectedDays = selectedDays;
    }

    /**
     * Maps page index to fragment and tab title by position, so fragments and tabTitles must hold
     * the same number of entries in the same order, or getPageTitle runs past the array.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments = new ArrayList<Fragment>();
        private String[] titles;

        public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments, String[] t) {
            super(fm);
            this.fragments = fragments;
            this.titles = t;
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
