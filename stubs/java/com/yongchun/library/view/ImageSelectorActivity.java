// Stand-in for yongchun's ImageSelectorActivity (no registry serves the image selector library): a plain picker
// that lists the image files under one folder (extra "folder", default the DCIM folder). The app starts it for a
// result with the extras "MaxSelectNum", "selectedImages" and "SelectMode" (1 = several, 2 = one); the picked
// paths come back as an ArrayList<String> under "outputList" with RESULT_OK. Back returns RESULT_CANCELED.
package com.yongchun.library.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageSelectorActivity extends Activity {
    public static final String EXTRA_MAX_SELECT_NUM = "MaxSelectNum";
    public static final String EXTRA_SELECT_MODE = "SelectMode";
    public static final String EXTRA_SELECTED_IMAGES = "selectedImages";
    public static final String EXTRA_FOLDER = "folder";
    public static final String REQUEST_OUTPUT = "outputList";
    public static final int MODE_MULTIPLE = 1;
    public static final int MODE_SINGLE = 2;

    private final ArrayList<String> paths = new ArrayList<String>();
    private ListView listView;
    private int maxSelectNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        maxSelectNum = intent.getIntExtra(EXTRA_MAX_SELECT_NUM, 9);
        final boolean single = intent.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTIPLE) == MODE_SINGLE;
        List<?> selected = (List<?>) intent.getSerializableExtra(EXTRA_SELECTED_IMAGES);
        if (selected != null) {
            for (Object path : selected) {
                paths.add(String.valueOf(path));
            }
        }
        String folder = intent.getStringExtra(EXTRA_FOLDER);
        // Looks for image files in the given folder and in at most three levels of subfolders
        // below it, unlike the library, which lists the device's images from the media store.
        collectImages(folder != null ? new File(folder)
                : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), 3);

        // Shows a plain text list of file paths with no thumbnails, camera shot, preview or crop
        // step, which the library offers.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = new TextView(this);
        title.setText(paths.isEmpty() ? "没有图片" : "选择图片");
        bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button done = new Button(this);
        done.setText("完成");
        done.setVisibility(single ? View.GONE : View.VISIBLE);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(checkedPaths());
            }
        });
        bar.addView(done);
        root.addView(bar);

        listView = new ListView(this);
        listView.setChoiceMode(single ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<String>(this, single ? android.R.layout.simple_list_item_single_choice
                : android.R.layout.simple_list_item_multiple_choice, paths));
        if (!single && selected != null) {
            for (int i = 0; i < selected.size() && i < paths.size(); i++) {
                listView.setItemChecked(i, true);
            }
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (single) {
                    ArrayList<String> picked = new ArrayList<String>();
                    picked.add(paths.get(position));
                    finishWith(picked);
                } else if (listView.isItemChecked(position) && checkedPaths().size() > maxSelectNum) {
                    listView.setItemChecked(position, false);
                    Toast.makeText(ImageSelectorActivity.this, "你最多可以选择" + maxSelectNum + "张图片",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    private void collectImages(File dir, int depth) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                if (depth > 0) {
                    collectImages(file, depth - 1);
                }
            } else if ((name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                    || name.endsWith(".gif") || name.endsWith(".webp") || name.endsWith(".bmp"))
                    && !paths.contains(file.getAbsolutePath())) {
                paths.add(file.getAbsolutePath());
            }
        }
    }

    private ArrayList<String> checkedPaths() {
        ArrayList<String> picked = new ArrayList<String>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < paths.size(); i++) {
            if (checked != null && checked.get(i)) {
                picked.add(paths.get(i));
            }
        }
        return picked;
    }

    private void finishWith(ArrayList<String> picked) {
        Intent data = new Intent();
        data.putExtra(REQUEST_OUTPUT, picked);
        setResult(RESULT_OK, data);
        finish();
    }
}
