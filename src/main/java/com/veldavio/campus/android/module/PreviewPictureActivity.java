/*
 * Full-screen image viewer. onCreate reads the address list and start index from the Intent and
 * gives them to a ViewPager whose adapter creates one ImageCacheView per page. A "current/total"
 * label is kept in step with the selected page, and tapping any image closes the screen.
 */
package com.veldavio.campus.android.module;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldavio.campus.android.R;
import com.veldavio.campus.android.widget.ImageCacheView;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览: extras "imagePaths" (图片地址列表) 与 "position" (起始下标), 左右滑动翻页, 点击图片关闭
 */
public class PreviewPictureActivity extends Activity {
    private List<String> imagePaths;
    private TextView indexText;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_picture);
        // A missing extra gives an empty list, so the pager has no pages and the label stays
        // empty.
        imagePaths = (List<String>) getIntent().getSerializableExtra("imagePaths");
        if (imagePaths == null) {
            imagePaths = new ArrayList<>();
        }
        int position = getIntent().getIntExtra("position", 0);

        indexText = (TextView) findViewById(R.id.tvIndex);
        ViewPager viewPager = (ViewPager) findViewById(R.id.vpPicture);
        // Pages are created and removed by the pager as it scrolls and are never reused.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imagePaths.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key, so an identity
                // comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageCacheView imageView = new ImageCacheView(PreviewPictureActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setImageUrl(imagePaths.get(position));
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                // The view must be in the container before it is returned, as PagerAdapter
                // expects.
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // Jumps without animation. The listener is added first so this jump can update the label.
        // When the index is 0 the current item does not change and onPageSelected is not called,
        // so the explicit call below covers that case.
        viewPager.setCurrentItem(position, false);
        showIndex(position);
    }

    private void showIndex(int position) {
        // Example: index 2 of 5 images shows "3/5"; an empty list shows no text.
        indexText.setText(imagePaths.isEmpty() ? "" : (position + 1) + "/" + imagePaths.size());
    }
}
