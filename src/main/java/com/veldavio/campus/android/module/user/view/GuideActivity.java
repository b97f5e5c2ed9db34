/*
 * First-run guide that shows six fixed pages in a ViewPager, with a row of six dot images marking
 * the current page. All page views are inflated up front and held in one list, and the adapter
 * simply attaches and detaches them by position. Tapping the sixth page clears the "needGuide"
 * preference and opens StartActivity. The analytics agent is told about resume and pause so it can
 * track the screen.
 */
package com.veldavio.campus.android.module.user.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.veldavio.campus.android.R;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class GuideActivity extends Activity {
    private ViewPager viewPager;
    private static final String TAG = "GuideActivity";
    /**
     * Dot images, one per page, in page order; onPageSelected switches which one shows the
     * current-page drawable.
     */
    private ImageView pageDot1, pageDot2, pageDot3, pageDot4, pageDot5, pageDot6;
    private int currentPage;
    private float startX, startY, endX, endY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        pageDot1 = (ImageView) findViewById(R.id.page1);
        pageDot2 = (ImageView) findViewById(R.id.page2);
        pageDot3 = (ImageView) findViewById(R.id.page3);
        pageDot4 = (ImageView) findViewById(R.id.page4);
        pageDot5 = (ImageView) findViewById(R.id.page5);
        pageDot6 = (ImageView) findViewById(R.id.page6);
        // Full-screen is applied after the content view is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initViewPager();
    }

    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.vp_welcome);
        viewPager.setOnPageChangeListener(new PageChangeListener());
        LayoutInflater inflater = LayoutInflater.from(this);
        View view1 = inflater.inflate(R.layout.view_guide_one, null);
        View view2 = inflater.inflate(R.layout.view_guide_two, null);
        View view3 = inflater.inflate(R.layout.view_guide_three, null);
        View view4 = inflater.inflate(R.layout.view_guide_four, null);
        View view5 = inflater.inflate(R.layout.view_guide_five, null);
        View view6 = inflater.inflate(R.layout.view_guide_six, null);
        // Only the last page is clickable. Storing needGuide as false lets the app skip this guide
        // next time, and CLEAR_TOP removes activities above an existing StartActivity before this
        // one finishes.
        view6.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PreferenceUtil.getInstance().putBoolean("needGuide", false);
                Intent intent = new Intent(GuideActivity.this, StartActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
        // The list order is the page order; the adapter and the dot switch both index into it by
        // position.
        final ArrayList<View> views = new ArrayList<View>();
        views.add(view1);
        views.add(view2);
        views.add(view3);
        views.add(view4);
        views.add(view5);
        views.add(view6);
        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object o) {
                // The object returned by instantiateItem is the page view itself, so plain
                // identity matches a view to its page.
                return view == o;
            }

            @Override
            public int getCount() {
                // Page count comes from the list, six here; adding a page also needs a new dot and
                // a new case in onPageSelected.
                return views.size();
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView(views.get(position));
            }

            @Override
            public Object instantiateItem(View container, int position) {
                ((ViewPager) container).addView(views.get(position));
                // The same View instance is reused whenever a page comes back, since views are
                // never re-inflated.
                return views.get(position);
            }

        };
        viewPager.setOnPageChangeListener(new PageChangeListener());
        viewPager.setAdapter(pagerAdapter);
    }

    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            Log.e(TAG, "index:" + currentPage + "arg2:" + arg2);
        }

        @Override
        public void onPageSelected(int index) {
            // Each case highlights the selected dot and resets only its immediate neighbours. For
            // example, moving from page 2 to page 3 (index 2) highlights the third dot and resets
            // the second and fourth. The first and last pages have only one neighbour to reset.
            switch (index) {
                case 0:
                    pageDot1.setImageDrawable(getResources().getDrawable(R.drawable.page_now));
                    pageDot2.setImageDrawable(getResources().getDrawable(R.drawable.page));
                    break;
                case 1:
                    pageDot2.setImageDrawable(getResources().getDrawable(R.drawable.page_now));
                    pageDot1.setImageDrawable(getResources().getDrawable(R.drawable.page));
                    pageDot3.setImageDrawable(getResources().getDrawable(R.drawable.page));
                    break;
                case 2:
                    pageDot3.setImageDrawable(getResources().getDrawable(R.drawable.page_now));
                    pageDot2.setImageDrawable(getResources().getDrawable(R.drawable.page));
                    pageDot4.setImageDrawable(getResources().getDrawable(R.drawable.page));
                    break;
                case 3:
                    pageDot4.setImageDrawable(getResources().getDrawable(R.drawable.page_now));
                    pageDot3.setImageDrawable(getResources().getDrawable(R.drawable.page));
                    pageDot5.setImageDrawable(getResources().getDrawable(R.drawable.page));
                    break;
                case 4:
                    pageDot5.setImageDrawable(getResources().getDrawable(R.drawable.page_now));
                    pageDot4.setImageDrawable(getResources().getDrawable(R.drawable.page));
                    pageDot6.setImageDrawable(getResources().getDrawable(R.drawable.page));
                    break;
                case 5:
                    pageDot6.setImageDrawable(getResources().getDrawable(R.drawable.page_now));
                    pageDot5.setImageDrawable(getResources().getDrawable(R.drawable.page));
                    break;
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The analytics agent's resume and pause calls are paired with the activity's own
        // lifecycle calls.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
