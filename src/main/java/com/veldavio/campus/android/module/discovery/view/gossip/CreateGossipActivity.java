/*
 * Screen for writing a new gossip post or editing an existing one, made of text and up to three
 * pictures, which it submits through ActivitySubmitPresenter. Pictures come from the camera or a
 * multi-select picker. Local files are downscaled, turned upright and saved to cache files, while
 * entries starting with "http" are shown as they are; imagePaths holds both kinds in display
 * order. On submit, any local pictures go up first in one multipart request, and handler message 2
 * then joins the returned URLs with the kept remote ones and calls editRevelation. A global-layout
 * listener, added in onStart and removed in onStop, resizes the content area as the soft keyboard
 * height changes.
 */
package com.veldavio.campus.android.module.discovery.view.gossip;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Selection;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.veldavio.campus.android.CampusApplication;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.base.activity.BaseActivity;
import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.entity.UploadPicResponse;
import com.veldavio.campus.android.base.http.HttpUtil;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.discovery.model.entity.Gossip;
import com.veldavio.campus.android.module.discovery.presenter.ActivitySubmitPresenter;
import com.veldavio.campus.android.module.discovery.view.contract.ActivitySubmitView;
import com.veldavio.campus.android.util.BitmapFileUtils;
import com.veldavio.campus.android.util.BitmapUtil;
import com.veldavio.campus.android.util.CollectionUtils;
import com.veldavio.campus.android.util.DensityUtil;
import com.veldavio.campus.android.util.JsonUtil;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;
import com.veldavio.campus.android.util.ToastUtils;
import com.veldavio.campus.android.widget.TitleBar;
import com.yongchun.library.view.ImageSelectorActivity;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 爆料
 */
public class CreateGossipActivity extends BaseActivity implements ActivitySubmitView {

    /**
     * Sent to MyGossipActivity's static handler after a successful submit, so that screen can
     * react to the new or changed post.
     */
    public static final int REFRESH_MESSAGE = -26214;
    private static final String TAG = CreateGossipActivity.class.getSimpleName();
    private TitleBar titleBar;
    /**
     * 任务图片列表
     */
    private List<String> imagePaths = new ArrayList<>();
    /**
     * 本地拍照的图片绝对路径
     */
    private String imageFilePath;
    /**
     * Built in initView and used to inflate one item_week_task_upload_image row per picture.
     */
    private LayoutInflater inflater;
    /**
     * 图片展示容器
     */
    private LinearLayout imageContainer;
    /**
     * 上传图片按钮
     */
    private ImageView uploadButton;
    /**
     * 本地拍照的图片文件
     */
    private String imageFileName;
    /**
     * 上传图片返回的URL
     */
    private String uploadedImageUrls;
    /**
     * 提交数据结果提示框
     */
    private ProgressDialog progressDialog;
    /**
     * 任务编号
     */
    private int feedbackId;
    /**
     * 任务完成描述
     */
    private EditText contentEdit;
    /**
     * true : 创建爆料    false :编辑爆料
     */
    private boolean isCreate;
    /**
     * 编辑爆料对象
     */
    private Gossip gossip;
    /**
     * 提交按钮
     */
    private TextView submitButton;

    /**
     * Content area whose height the keyboard listener and handler message 3 change.
     */
    private LinearLayout contentLayout;

    /**
     * These are the live layout params of contentLayout, so writing their height and then calling
     * requestLayout resizes the view.
     */
    private LinearLayout.LayoutParams contentLayoutParams;

    /**
     * Set in initView, which must run before onStart because onStart registers the listener on
     * this view's tree observer.
     */
    private View decorView;
    // 最大键盘高度
    private int maxKeyboardHeight = 0;
    // 标题栏高度
    private int toolbarHeight = 0;
    /**
     * Filled once in initView; heightPixels is the screen height the keyboard threshold is
     * measured against.
     */
    private DisplayMetrics displayMetrics = new DisplayMetrics();

    /**
     * Runs on every global layout pass but only resizes when the keyboard height has changed since
     * the previous pass, which keeps requestLayout from triggering endless relayouts.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // Starts at -1, so the first measured height (unless it is also -1) counts as a change and
        // sets an initial height.
        int lastKeyboardHeight = -1;

        @Override
        public void onGlobalLayout() {
            Rect rect = new Rect();
            // The visible frame is the part of the window not covered by the soft keyboard or
            // system bars; its bottom edge rises when the keyboard opens.
            decorView.getWindowVisibleDisplayFrame(rect);

            int displayHeight;
            // A top of 0 means the frame includes the status bar area, so toolbarHeight (status
            // bar plus the 44dp title bar) is subtracted. Otherwise the frame already starts below
            // the status bar and only the 44dp title bar is removed.
            if (rect.top == 0) {
                //可见区域从屏幕顶部开始
                displayHeight = rect.bottom - toolbarHeight;
            } else {
                displayHeight = rect.bottom - rect.top - DensityUtil.dip2px(CreateGossipActivity.this,
                        44.0F);
            }
            //键盘高度
            int keyboardHeight = decorView.getHeight() - rect.bottom;
            if (lastKeyboardHeight != keyboardHeight) {
                Log.e(TAG, "keyboardHeight:" + keyboardHeight);
                Log.e(TAG, "displayHeight:" + (displayMetrics.heightPixels -
                        maxKeyboardHeight - toolbarHeight));
                // Example: with heightPixels 1920, maxKeyboardHeight 960 px and toolbarHeight 204
                // px the threshold is 756. A keyboard height of 800 sets the content to the
                // visible displayHeight, while a height of 0 (keyboard closed) sets it to
                // maxKeyboardHeight.
                if (keyboardHeight > displayMetrics.heightPixels -
                        maxKeyboardHeight - toolbarHeight) {
                    contentLayoutParams.height = displayHeight;
                    Log.e(TAG, "lp.height:" + contentLayoutParams.height);
                } else {
                    contentLayoutParams.height = maxKeyboardHeight;
                }

                // Changing the params alone does not move the view; requestLayout makes the new
                // height take effect.
                contentLayout.requestLayout();
                contentLayout.invalidate();
            }
            lastKeyboardHeight = keyboardHeight;
        }
    };

    @Override
    protected BasePresenter createPresenter() {
        return createSubmitPresenter();
    }

    /**
     * Kept separate from createPresenter so the handler can cast the base presenter field back to
     * ActivitySubmitPresenter for editRevelation.
     */
    protected ActivitySubmitPresenter createSubmitPresenter() {
        return new ActivitySubmitPresenter(this);
    }


    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        // The activity is the click listener for the title bar buttons, the upload button and each
        // picture's close icon, all routed through onClick by view id.
        titleBar.setBackClickListener(this, null);
        titleBar.setFinishButton("提交", this);
        titleBar.setTitle("我要爆料");

        inflater = LayoutInflater.from(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在上传数据");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        submitButton = (TextView) findViewById(R.id.tvFinish);
        submitButton.setOnClickListener(this);

        imageContainer = (LinearLayout) findViewById(R.id.lyUploadImage);
        contentEdit = (EditText) findViewById(R.id.tvTaskDesc);
        uploadButton = (ImageView) findViewById(R.id.ivUpload);
        contentLayout = (LinearLayout) findViewById(R.id.lyContent);
        registerForContextMenu(uploadButton);
        uploadButton.setOnClickListener(this);

        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        contentLayoutParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
        decorView = getWindow().getDecorView();
        // Height used for the content area whenever the keyboard is taller than the threshold
        // below.
        maxKeyboardHeight = DensityUtil.dip2px(this, 320.0F);
        // Status bar height plus the 44dp title bar; used both for the threshold and for the
        // displayHeight when the visible frame starts at the top.
        toolbarHeight = DensityUtil.getStatusBarHeight(this) + DensityUtil.dip2px(this, 44.0F);

        // gossip is only set by afterContentSet when editing, so the prefill below only happens if
        // that ran first.
        if (gossip != null) {
            contentEdit.setText(gossip.getContent());
            // Moves the cursor to the end of the prefilled text.
            Selection.setSelection(contentEdit.getText(), contentEdit.getText().length());
            String pictureUrls = gossip.getPicture();
            if (!TextUtils.isEmpty(pictureUrls)) {
                // The stored picture field is a ';'-separated URL list, the same format handler
                // message 2 builds, so each part is a remote URL.
                String[] pictures = pictureUrls.split(";");
                for (int i = 0; i < pictures.length; i++) {
                    imagePaths.add(pictures[i]);
                    View imageView = inflater.inflate(R.layout
                            .item_week_task_upload_image, null);
                    // Each row's tag is its path, and the close icon's tag is the row, so onClick
                    // can get from the icon to both the view and the list entry it must remove.
                    imageView.setTag(pictures[i]);
                    ImageView ivImage = (ImageView) imageView.findViewById(R
                            .id.ivImage);
                    Glide.with(this).load(pictures[i]).into(ivImage);
                    ImageView ivClose = (ImageView) imageView.findViewById(R
                            .id.ivClose);
                    ivClose.setTag(imageView);
                    ivClose.setOnClickListener(this);

                    imageContainer.addView(imageView, new RelativeLayout
                            .LayoutParams(DensityUtil.dip2px
                            (this, 70.0F), DensityUtil
                            .dip2px(this, 70.0F)));
                }
                // More than two pictures means the limit of three is reached, so the add button is
                // hidden.
                if (imagePaths.size() > 2) {
                    uploadButton.setVisibility(View.GONE);
                }
            }

        }

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivUpload:
                uploadButton.showContextMenu();
                break;
            case R.id.tvFinish:
                // Text is required; pictures are optional.
                if (TextUtils.isEmpty(contentEdit.getText().toString())) {
                    ToastUtils.showShort(this, "请填写爆料详情");
                    return;
                }
                boolean hasNotUploadImage = false;
                // Any entry without the "http" prefix is a local file that still has to be
                // uploaded.
                for (String imagePath : imagePaths) {
                    if (!imagePath.startsWith("http")) {
                        hasNotUploadImage = true;
                    }
                }
                // Disabled to block double submits; handler message 1 and each presenter callback
                // enable it again.
                submitButton.setEnabled(false);
                progressDialog.show();
                // Cleared so URLs from an earlier attempt are not joined into this one.
                uploadedImageUrls = null;
                if (hasNotUploadImage) {
                    //还有图片没有上传到服务器
                    uploadImages(imagePaths);
                } else {
                    //所有图片已经上传到服务器
                    handler.sendEmptyMessage(2);
                }
                break;
            case R.id.ivClose:
                // The close icon carries its row view, and the row carries the path string stored
                // in imagePaths.
                View closedView = (View) view.getTag();
                String url = (String) closedView.getTag();
                imageContainer.removeView(closedView);
                // Removes the first entry equal to the row's path; the add button shows again
                // because the count is now below three.
                imagePaths.remove(url);
                uploadButton.setVisibility(View.VISIBLE);
            default:
                break;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu
            .ContextMenuInfo menuInfo) {
        menu.setHeaderTitle("上传图片");
        // Item ids 1 and 2 are the cases handled in onContextItemSelected.
        menu.add(0, 1, 0, "拍照上传");
        menu.add(0, 2, 0, "本地上传");
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                // A random hex name with the dashes removed gives each capture a unique cache
                // file.
                imageFileName = UUID.randomUUID().toString()
                        .replace("-", "") + ".jpg";
                imageFilePath = CampusApplication.cacheDir + File
                        .separator + imageFileName;
                Intent intent = new Intent("android.media.action" +
                        ".IMAGE_CAPTURE");
                // The camera writes the full-size photo to imageFilePath, and the 10000 branch of
                // onActivityResult reads that same field, so it must not change while the camera
                // is open.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile
                        (new File(imageFilePath)));
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                // Request code 10000 selects the camera branch in onActivityResult.
                startActivityForResult(intent, 10000);
                break;
            case 2:
                imageFileName = UUID.randomUUID().toString()
                        .replace("-", "") + ".jpg";
                imageFilePath = CampusApplication.cacheDir + File
                        .separator + imageFileName;
                Intent openAlbumIntent = new Intent(this,
                        ImageSelectorActivity.class);
                // The picker is capped at three, matching the limit that hides the add button.
                openAlbumIntent.putExtra("MaxSelectNum", 3);
                // The current list is handed over as the preselection; the picker's result
                // replaces the whole list rather than adding to it.
                openAlbumIntent.putExtra("selectedImages", (Serializable)
                        imagePaths);
                openAlbumIntent.putExtra("SelectMode", ImageSelectorActivity.MODE_MULTIPLE);
                // Request code 66 selects the picker branch in onActivityResult.
                startActivityForResult(openAlbumIntent, 66);
                break;

            default:
                break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 66:
                if (resultCode == RESULT_OK) {
                    data.getData();
                    Bitmap bitmap = null;
                    View imageView = null;
                    // The picker returns the full chosen set, including kept entries, so the list
                    // and container are rebuilt from scratch.
                    if (imagePaths != null) {
                        imagePaths.clear();
                        imageContainer.removeAllViews();
                    }
                    ArrayList<String> imagePathList = (ArrayList<String>)
                            data.getSerializableExtra("outputList");
                    if (!CollectionUtils.isEmpty(imagePathList)) {
                        for (String filePath : imagePathList) {
                            //网络图片直接展示，无需处理
                            if (filePath.startsWith("http")) {
                                imagePaths.add(filePath);
                                imageView = inflater.inflate(R.layout
                                        .item_week_task_upload_image, null);
                                imageView.setTag(filePath);
                                ImageView ivImage = (ImageView) imageView
                                        .findViewById(R.id
                                                .ivImage);
                                Glide.with(this).load(filePath).into(ivImage);
                                ImageView ivClose = (ImageView) imageView
                                        .findViewById(R.id
                                                .ivClose);
                                ivClose.setTag(imageView);
                                ivClose.setOnClickListener(this);
                                imageContainer.addView(imageView,
                                        new RelativeLayout
                                                .LayoutParams(DensityUtil
                                                .dip2px(this, 70.0F),
                                                DensityUtil.dip2px
                                                        (this, 70.0F)));
                            } else {
                                Log.e(TAG, "filePath:" + filePath);
                                // A non-image stops the loop with a dialog. Rows already added
                                // above stay, and the size check at the end is skipped.
                                if (!BitmapUtil.isImage(filePath)) {
                                    showInvalidImageDialog();
                                    Log.e(TAG, "The selected file is not " +
                                            "a valid image.");
                                    return;
                                }
                                File filePicture = new File(filePath);
                                try {
                                    InputStream is = new FileInputStream(new File
                                            (filePath));
                                    // The image is decoded with bounds of 480 by 800, turned by
                                    // its stored rotation when that is positive, and written to
                                    // its own cache file, which is the path kept.
                                    bitmap = BitmapUtil.decodeBitmap(is, 480, 800);
                                    int rotate = BitmapUtil.getRotateDegree(filePath);
                                    if (rotate > 0) {
                                        bitmap = BitmapUtil.rotateBitmap(bitmap,
                                                rotate);
                                    }
                                    String savePath = CampusApplication.cacheDir + File.separator + UUID.randomUUID().toString().replace("-","") + ".jpg";
                                    // The processed copy is saved to a new cache file, leaving the
                                    // picked original untouched, and that copy's path is the one
                                    // stored and uploaded.
                                    BitmapFileUtils.saveBitmap(bitmap, savePath);
                                    filePicture = new File(savePath);
                                } catch (FileNotFoundException e) {
                                    Log.e(TAG, "Can not find file:" +
                                            filePicture.getAbsolutePath(), e);
                                    ToastUtils.showShort(this, "加载图片失败");
                                    return;
                                }
                                // A null decode result shows a toast and stops processing the rest
                                // of the selection.
                                if (bitmap != null) {
                                    imageView = inflater.inflate(R.layout
                                            .item_week_task_upload_image, null);
                                    // Tagged with the processed copy's path so removal matches the
                                    // entry added to imagePaths below.
                                    imageView.setTag(filePicture
                                            .getAbsolutePath());
                                    RoundedImageView ivImage =
                                            (RoundedImageView)
                                                    imageView.findViewById(R
                                                            .id.ivImage);
                                    ivImage.setImageBitmap(bitmap);
                                    ImageView ivClose = (ImageView) imageView.findViewById(R
                                            .id.ivClose);
                                    ivClose.setTag(imageView);
                                    ivClose.setOnClickListener(this);

                                    imageContainer.addView(imageView,
                                            new RelativeLayout
                                                    .LayoutParams(
                                                    DensityUtil
                                                            .dip2px(this, 70.0F),
                                                    DensityUtil.dip2px(this,
                                                            70.0F)));
                                    imagePaths.add(filePicture.getAbsolutePath
                                            ());
                                } else {
                                    ToastUtils.showShort(this, "加载图片失败");
                                    return;
                                }
                            }

                        }
                    }
                    // Hides the add button once three pictures are shown.
                    if (imagePaths.size() > 2) {
                        uploadButton.setVisibility(View.GONE);
                    }
                }
                break;
            case 10000:
                if (resultCode == RESULT_OK) {
                    Log.e(TAG, "uploadFilePath:" + imageFilePath);
                    File filePicture = new File(imageFilePath);
                    // Cancelling or failing the capture can leave no file at the path.
                    if (!filePicture.exists()) {
                        ToastUtils.showShort(this, "图片不存在");
                        return;
                    }
                    Bitmap bitmap;
                    try {
                        InputStream is = new FileInputStream(new File
                                (imageFilePath));
                        // Same 480 by 800 decode and rotation as picker images, so camera photos
                        // are uploaded at the same reduced size.
                        bitmap = BitmapUtil.decodeBitmap(is, 480, 800);
                        int rotate = BitmapUtil.getRotateDegree(imageFilePath);
                        Log.d(TAG, "Image rorate:" + rotate);
                        if (rotate > 0) {
                            bitmap = BitmapUtil.rotateBitmap(bitmap, rotate);
                        }
                        // Overwrites the captured file in place, so the stored path now points at
                        // the reduced, upright image.
                        BitmapFileUtils.saveBitmap(bitmap, imageFilePath);
                    } catch (Exception e) {
                        Log.e(TAG, "Progress image failed." + e
                                .toString(), e);
                        ToastUtils.showShort(this, "加载图片失败");
                        return;
                    }
                    if (bitmap == null) {
                        ToastUtils.showShort(this, "加载图片失败");
                        return;
                    }
                    View imageView = inflater.inflate(R.layout
                            .item_week_task_upload_image, null);
                    imageView.setTag(filePicture.getAbsolutePath());
                    RoundedImageView ivImage = (RoundedImageView)
                            imageView.findViewById(R.id.ivImage);
                    ivImage.setImageBitmap(bitmap);
                    ImageView ivClose = (ImageView) imageView.findViewById(R.id
                            .ivClose);
                    ivClose.setTag(imageView);
                    ivClose.setOnClickListener(this);

                    imageContainer.addView(imageView, new RelativeLayout
                            .LayoutParams(DensityUtil.dip2px(this,
                            70.0F), DensityUtil.dip2px(this, 70.0F)));
                    // Camera pictures are appended to the current list, unlike picker results,
                    // which replace it.
                    imagePaths.add(filePicture.getAbsolutePath());
                    if (imagePaths.size() > 2) {
                        uploadButton.setVisibility(View.GONE);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 上传图片到服务器
     *
     * @param uploadFileList 上传图片列表
     */
    private void uploadImages(List<String> uploadFileList) {
        PreferenceUtil.getInstance().getString("accessToken", "");
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
        multipartBuilder.setType(MultipartBody.FORM);
        // Only local paths become parts; remote URLs are skipped here and rejoined in handler
        // message 2.
        for (String filePath : uploadFileList) {
            //已经上传到服务器的图片不用重复上传
            if (filePath.startsWith("http")) {
                continue;
            }
            File file = new File(filePath);
            RequestBody fileBody = RequestBody.create(MediaType
                    .parse("application/octet-stream"), file);
            // Each part gets a fresh random name under the same form field "file", so the server
            // receives several files under one key.
            String fileName = UUID.randomUUID().toString()
                    .replace("-", "") + ".jpg";
            multipartBuilder.addFormDataPart("file", fileName, fileBody);
        }
        Request request = new Request.Builder().url("http://api.example:21310/v2/common/upload")
                .post(multipartBuilder.build()).build();
        // enqueue runs the request off the main thread, and both callbacks arrive on an OkHttp
        // worker thread.
        HttpUtil.getClient().newCall(request)
                .enqueue(new Callback() {

                    @Override
                    public void onResponse(Call call, Response response)
                            throws IOException {
                        // The body is read on the worker thread, because reading it does network
                        // I/O; only the parsed result is handled on the UI thread.
                        final String bodyStr = response.body().string();
                        final boolean successful = response
                                .isSuccessful();
                        CreateGossipActivity.this
                                .runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (successful) {
                                            Log.e(TAG, "bodyStr:" +
                                                    bodyStr);
                                            try {
                                                JSONObject jo =
                                                        new JSONObject(bodyStr);
                                                // The reply must be a JSON object whose "resultData"
                                                // string holds a JSON array of UploadPicResponse; a
                                                // missing key or bad JSON ends in message 1.
                                                String resultData =
                                                        jo.getString
                                                                ("resultData");
                                                List<UploadPicResponse>
                                                        uploadPicResponses =
                                                        JsonUtil
                                                                .parseList
                                                                        (resultData,
                                                                                UploadPicResponse
                                                                                        .class);
                                                // An empty result list is treated as a failed
                                                // upload.
                                                if (CollectionUtils.isEmpty(uploadPicResponses)) {
                                                    progressDialog.dismiss();
                                                    handler
                                                            .sendEmptyMessage(1);
                                                } else {
                                                    StringBuilder
                                                            uploadPictures =
                                                            new StringBuilder();
                                                    if (!CollectionUtils
                                                            .isEmpty(uploadPicResponses)) {
                                                        // Joins the small-image URLs with ';' and no
                                                        // trailing separator, e.g. responses A and B give
                                                        // "A;B".
                                                        for (int i =
                                                             0;
                                                             i <
                                                                     uploadPicResponses
                                                                             .size(); i++) {
                                                            uploadPictures
                                                                    .append
                                                                            (uploadPicResponses
                                                                                    .get(i)
                                                                                    .getImageSmall
                                                                                            ());
                                                            if (i !=
                                                                    uploadPicResponses
                                                                            .size
                                                                                    () -
                                                                            1) {
                                                                uploadPictures
                                                                        .append
                                                                                (";");
                                                            }
                                                        }
                                                    }
                                                    // Read by handler message 2, which runs later on the
                                                    // same thread through the message queue.
                                                    uploadedImageUrls =
                                                            uploadPictures
                                                                    .toString();
                                                    handler
                                                            .sendEmptyMessage(2);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                handler.sendEmptyMessage(1);
                                            }
                                        } else {
                                            handler
                                                    .sendEmptyMessage(1);
                                        }

                                    }
                                });
                    }

                    @Override
                    public void onFailure(Call call,
                                          IOException e) {
                        CreateGossipActivity.this
                                .runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // A network failure shows the same upload failure message
                                        // as a bad reply.
                                        handler.sendEmptyMessage(1);
                                    }
                                });
                    }
                });
    }

    /**
     * Created with the no-argument constructor during field initialisation, so it handles messages
     * on the thread that builds the activity. Message 1 reports a failed upload, 2 submits the
     * post, and 3 sets the content height from msg.obj.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Re-enables submit and hides the progress dialog so the user can try again.
                    ToastUtils.showShort(CreateGossipActivity.this, "上传图片失败");
                    submitButton.setEnabled(true);
                    progressDialog.dismiss();
                    break;
                case 2:
                    //所有图片上传成功
                    StringBuilder pictureUrlBuilder = new StringBuilder();
                    // Remote URLs come first, each followed by ';'. Local paths are skipped
                    // because their uploaded URLs are in uploadedImageUrls.
                    for (String path : imagePaths) {
                        if (path.startsWith("http")) {
                            pictureUrlBuilder.append(path).append
                                    (";");
                        }
                    }
                    // Example: with paths "httpA", "/cache/x.jpg" and uploadedImageUrls "U1", temp
                    // becomes "httpA;U1". With no uploads it is "httpA;", and the trailing ';' is
                    // cut below.
                    if (!StringUtils.isEmpty(uploadedImageUrls) && uploadedImageUrls.length() > 0) {
                        pictureUrlBuilder.append(uploadedImageUrls);
                    }
                    String temp = pictureUrlBuilder.toString();
                    // Stays empty when there are no pictures, so the post is sent with an empty
                    // picture field.
                    String suitablePictureUrls = "";
                    if (!StringUtils.isEmpty(temp) && temp.length() > 0) {
                        // Only the remote-only string ends with ';', because the uploaded part is
                        // joined without a trailing separator.
                        if (uploadedImageUrls == null || !(uploadedImageUrls.length() > 0)) {
                            suitablePictureUrls = temp.substring(0, temp.length() - 1);
                        } else {
                            suitablePictureUrls = temp;
                        }
                    }
                    ((ActivitySubmitPresenter) presenter)
                            .editRevelation(feedbackId, contentEdit
                                    .getText().toString(), suitablePictureUrls);
                    break;
                case 3:
                    // The sender must put an Integer height in pixels into msg.obj, or the cast
                    // fails.
                    int height = (Integer) msg.obj;
                    contentLayout.getLayoutParams().height = height;
                    contentLayout.getLayoutParams().height = height;
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * The OK button does nothing beyond the dialog's own dismissal.
     */
    private void showInvalidImageDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("您选择的不是有效的图片")
                .setPositiveButton("确定", new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface
                                                        dialogInterface, int i) {
                            }
                        }).create();
        alertDialog.show();
    }

    @Override
    protected void afterContentSet() {
        // Defaults to creating when the extra is missing.
        isCreate = getIntent().getBooleanExtra("isCreate", true);
        if (!isCreate) {
            // Editing requires a Gossip extra; its id is used for the submit and its content
            // prefills the form in initView.
            gossip = (Gossip) getIntent().getSerializableExtra
                    ("gossip");
            feedbackId = gossip.getFeedbackId();
        } else {
            feedbackId = 0;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_gossip);
    }


    /**
     * on show activity submit result.
     *
     * @param result the result of submit activity.
     */
    @Override
    public void showResult(CommonResult result) {
        // Dismissed in every case, including a null result, which only re-enables the submit
        // button.
        progressDialog.dismiss();
        if (result != null) {
            if (result.isResultStatus()) {
                showToastShort("爆料提交成功");
                // MyGossipActivity.handler is static and may be null when that screen is not
                // present, hence the check.
                if (MyGossipActivity.handler != null) {
                    MyGossipActivity.handler.sendEmptyMessage(REFRESH_MESSAGE);
                }
                // The screen only closes on a successful submit; a failure shows the server's
                // message and leaves the form for editing.
                finish();
            } else {
                showToastShort(result.getErrorMessage());
            }
        }
        submitButton.setEnabled(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onStop so the listener only runs while the screen is visible and is not left
        // attached to the decor view.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener
                (layoutListener);
    }

    @Override
    protected void onStop() {
        Log.e(TAG, "onStop");
        super.onStop();
        decorView.getViewTreeObserver().removeOnGlobalLayoutListener
                (layoutListener);
    }


    @Override
    public void showWarning(String message) {
        // Each presenter failure path does the same reset as handler message 1: dismiss the dialog
        // and re-enable submit.
        super.showWarning(message);
        progressDialog.dismiss();
        submitButton.setEnabled(true);
    }


    @Override
    public void showMessage(String message) {
        super.showMessage(message);
        // A plain message after submit also ends the pending state, so the user can submit again.
        progressDialog.dismiss();
        submitButton.setEnabled(true);
    }


    @Override
    public void showError(String errorMessage) {
        super.showError(errorMessage);
        // Resets the dialog and button so an error does not leave the form locked.
        progressDialog.dismiss();
        submitButton.setEnabled(true);
    }
}
