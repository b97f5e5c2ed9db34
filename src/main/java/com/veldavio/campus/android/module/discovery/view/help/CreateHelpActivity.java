/*
 * Runs the screen for posting a question with a title, a description and up to three images.
 * Tapping the add button opens a context menu. The camera choice writes a new file (request 10000)
 * and the picker choice returns a list (request 66). onActivityResult shrinks and rotates each
 * image, shows it as a removable thumbnail and records its path in imagePaths. The finish button
 * checks the text, disables itself and shows a progress dialog, then uploads any local images;
 * handler message 2 hands title, description and the joined image links to the presenter, whose
 * callbacks close the dialog and re-enable the button. While the screen is started, a global
 * layout listener resizes the content area to follow the soft keyboard.
 */
package com.veldavio.campus.android.module.discovery.view.help;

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

import com.makeramen.roundedimageview.RoundedImageView;
import com.veldavio.campus.android.CampusApplication;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.base.activity.BaseActivity;
import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.entity.UploadPicResponse;
import com.veldavio.campus.android.base.http.HttpUtil;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.discovery.presenter.ActivityActionPresenter;
import com.veldavio.campus.android.module.discovery.view.contract.ActivityActionView;
import com.veldavio.campus.android.util.BitmapFileUtils;
import com.veldavio.campus.android.util.BitmapUtil;
import com.veldavio.campus.android.util.CollectionUtils;
import com.veldavio.campus.android.util.DensityUtil;
import com.veldavio.campus.android.util.JsonUtil;
import com.veldavio.campus.android.util.PreferenceUtil;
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
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ActivityActionView so that ActivityActionPresenter reports the outcome of
 * postQuestion through showResult or one of the show* methods.
 */
public class CreateHelpActivity extends BaseActivity implements ActivityActionView {

    // 日志TAG
    private static final String TAG = CreateHelpActivity.class.getSimpleName();

    @Override
    protected BasePresenter createPresenter() {
        // Delegates to an overridable factory; handler message 2 casts presenter to
        // ActivityActionPresenter, so any replacement must still be of that type.
        return createActivityActionPresenter();
    }

    protected ActivityActionPresenter createActivityActionPresenter() {
        return new ActivityActionPresenter(this);
    }

    private TitleBar titleBar;// 标题栏
    private LayoutInflater inflater;
    private ProgressDialog progressDialog;
    private TextView tvFinish;
    private EditText etTitle;
    private EditText etDes;
    private ImageView ivUpload;// 添加照片按钮
    private LinearLayout lyContent;// 文字布局
    /**
     * Absolute paths of the images shown as thumbnails, in display order. It is also passed to the
     * picker as the current selection, and entries beginning with "http" are not counted as new
     * images when submitting.
     */
    private List<String> imagePaths = new ArrayList<String>();// 问题图片路径列表
    private LinearLayout lyUploadImage;// 加载图片的LinearLayout

    /**
     * 以下图片上传使用
     */
    private String imageFileName;// 图片名称
    /**
     * Set on each menu choice; the camera writes to this path and the 10000 result reads it back,
     * so it must still hold the same value when the result arrives.
     */
    private String imageFilePath;// 图片路径
    /**
     * Stays null when no upload ran; otherwise it holds the small-image links joined by ";". It is
     * passed as-is to postQuestion.
     */
    private String uploadedImageUrls;// 上传后的图片链接（分号分隔）

    @Override
    protected void initView() {
        // 标题栏
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setBackClickListener(this, null);
        titleBar.setFinishButton("完成", this);
        titleBar.setTitle("我要提问");
        this.inflater = LayoutInflater.from(this);
        // ProgressDialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在上传数据");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        // 完成
        tvFinish = (TextView) findViewById(R.id.tvFinish);
        tvFinish.setOnClickListener(this);
        lyUploadImage = (LinearLayout) findViewById(R.id.lyUploadImage);
        etDes = (EditText) findViewById(R.id.etDes);
        etTitle = (EditText) findViewById(R.id.etTitle);
        ivUpload = (ImageView) findViewById(R.id.ivUpload);
        lyContent = (LinearLayout) findViewById(R.id.lyContent);
        // Registering the context menu and also calling showContextMenu from onClick makes a plain
        // tap open the upload menu as well as a long press.
        registerForContextMenu(ivUpload);
        ivUpload.setOnClickListener(this);
        // Get layoutParams of content layout.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        contentLayoutParams = (LinearLayout.LayoutParams) lyContent.getLayoutParams();
        decorView = getWindow().getDecorView();
        // 370dp serves two purposes: it is the fixed content height when no large keyboard is up,
        // and it is part of the threshold the listener compares keyboard height against.
        maxKeyboardHeight = DensityUtil.dip2px(this, 370.0F);
        // Status bar height plus 44dp; the listener subtracts it from the visible bottom when the
        // visible frame starts at the top of the screen.
        toolbarHeight = DensityUtil.getStatusBarHeight(this) + DensityUtil.dip2px(this, 44.0F);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivUpload: {
                ivUpload.showContextMenu();
                break;
            }
            case R.id.tvFinish: {
                // 标题
                String title = etTitle.getText().toString();
                if (TextUtils.isEmpty(title)) {
                    ToastUtils.showShort(this, "请填写问题标题");
                    return;
                }
                // 描述
                String des = etDes.getText().toString();
                if (TextUtils.isEmpty(des)) {
                    ToastUtils.showShort(this, "请填写问题描述");
                    return;
                }
                // Ends true if any path is not an "http" link; in that case the whole list, remote
                // entries included, goes to uploadImages.
                boolean hasNewImg = false;
                for (String ip : imagePaths) {
                    if (!ip.startsWith("http")) {
                        hasNewImg = true;
                    }
                }
                // Stays disabled until handler message 1, showResult or one of the show*
                // callbacks re-enables it, which blocks a double submit.
                tvFinish.setEnabled(false);
                // 提交服务器
                progressDialog.show();
                // Both branches finish through the handler: message 2 submits, and message 1
                // (upload failure) re-enables the button and closes the dialog.
                if (hasNewImg) {
                    uploadImages(imagePaths);
                } else {
                    // With no local image, submits at once with no uploaded image links.
                    uploadedImageUrls = null;
                    handler.sendEmptyMessage(2);
                }
                break;
            }
            // Tags form a chain: the close icon's tag is its thumbnail row, and the row's tag is
            // the image path. The row and path are removed together, and the add button is shown
            // again because fewer than three images now remain.
            case R.id.ivClose: {
                // 清除图片
                View up = (View) v.getTag();
                String imgUrl = (String) up.getTag();
                // 从视图移除
                lyUploadImage.removeView(up);
                // 从集合移除
                imagePaths.remove(imgUrl);
                ivUpload.setVisibility(View.VISIBLE);
                break;
            }

        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle("上传图片");
        // Item ids 1 and 2 are the cases handled in onContextItemSelected.
        menu.add(0, 1, 0, "拍照上传");
        menu.add(0, 2, 0, "本地上传");
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1: {
                // 创建图片上传文件路径
                imageFileName = UUID.randomUUID().toString().replace("-", "") + ".jpg";
                imageFilePath = CampusApplication.imagesDir + File.separator + imageFileName;
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // EXTRA_OUTPUT tells the camera app to write the full-size picture to
                // imageFilePath rather than return a thumbnail in the result intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imageFilePath)));
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                startActivityForResult(intent, 10000);
                break;
            }
            case 2: {
                // 创建图片上传文件路径
                imageFileName = UUID.randomUUID().toString().replace("-", "") + ".jpg";
                imageFilePath = CampusApplication.imagesDir + File.separator + imageFileName;
                Intent i = new Intent(this, ImageSelectorActivity.class);
                // The picker is capped at 3, matching the limit at which the add button is hidden,
                // and it is seeded with the current paths so earlier choices start selected.
                i.putExtra("MaxSelectNum", 3);
                i.putExtra("selectedImages", (Serializable)imagePaths);
                i.putExtra("SelectMode", ImageSelectorActivity.MODE_MULTIPLE);
                this.startActivityForResult(i, 66);
                break;
            }
        }
        return super.onContextItemSelected(item);
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The picker result replaces the whole selection: the list and thumbnails are cleared
            // first and then rebuilt from "outputList".
            case 66: {
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    if (imagePaths != null) {
                        imagePaths.clear();
                        lyUploadImage.removeAllViews();
                    }
                    ArrayList<String> images = (ArrayList<String>) data.getSerializableExtra("outputList");
                    if (!CollectionUtils.isEmpty(images)) {
                        for (String filePath : images) {
                            Log.e(TAG, "filePath:" + filePath);
                            // Stops at the first file that is not an image; thumbnails already
                            // added for earlier files in this loop stay.
                            if (!BitmapUtil.isImage(filePath)) {
                                showInvalidImageDialog();
                                Log.e(TAG, "The selected file is not a valid image.");
                                return;
                            }
                            File file = new File(filePath);
                            Bitmap bitmap = null;
                            try {
                                // Decodes to at most 480x800 and rotates when a positive angle is
                                // reported, so previews stay small and upright. The result is
                                // written to its own cache file, which is the path kept.
                                bitmap = BitmapUtil.decodeBitmap(new FileInputStream(new File(filePath)), 480, 800);
                                int angle = BitmapUtil.getRotateDegree(filePath);
                                if (angle > 0) {
                                    bitmap = BitmapUtil.rotateBitmap(bitmap, angle);
                                }
                                // The shrunk, rotated copy is saved under cacheDir with a random
                                // name, and that copy's path, not the picked file's, is what gets
                                // stored and later uploaded.
                                String savePath = CampusApplication.cacheDir + File.separator + UUID.randomUUID().toString().replace("-","") + ".jpg";
                                BitmapFileUtils.saveBitmap(bitmap, savePath);
                                file = new File(savePath);
                            } catch (FileNotFoundException e) {
                                Log.e(TAG, "Can not find file:" + file.getAbsolutePath(), e);
                                ToastUtils.showShort(this, "加载图片失败");
                                return;
                            }
                            if (bitmap == null) {
                                ToastUtils.showShort(this, "加载图片失败");
                                return;
                            }
                            // Row tag holds the path and close-icon tag holds the row; the ivClose
                            // case in onClick relies on this pairing.
                            final View up = inflater.inflate(R.layout.item_week_task_upload_image, null);
                            up.setTag(file.getAbsolutePath());
                            RoundedImageView ivImage = (RoundedImageView) up.findViewById(R.id.ivImage);
                            ivImage.setImageBitmap(bitmap);
                            ImageView ivClose = (ImageView) up.findViewById(R.id.ivClose);
                            ivClose.setTag(up);
                            ivClose.setOnClickListener(this);
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DensityUtil.dip2px(this, 70.0F), DensityUtil.dip2px(this, 70.0F));
                            lyUploadImage.addView(up, layoutParams);
                            // 添加到集合
                            imagePaths.add(file.getAbsolutePath());
                        }
                    }
                    // With three or more images the add button is hidden; for example, picking 3
                    // hides it and removing one shows it again.
                    if (imagePaths.size() > 2) {
                        ivUpload.setVisibility(View.GONE);
                    }
                }
                break;
            }
            case 10000: {
                if (resultCode == RESULT_OK) {
                    Log.e(TAG, "uploadFilePath:" + imageFilePath);
                    File file = new File(imageFilePath);
                    // The camera can return RESULT_OK without writing the file, so its existence
                    // is checked before decoding.
                    if (!file.exists()) {
                        ToastUtils.showShort(this, "图片不存在");
                        break;
                    }
                    Bitmap bitmap = null;
                    try {
                        bitmap = BitmapUtil.decodeBitmap(new FileInputStream(new File(imageFilePath)), 480, 800);
                        int angle = BitmapUtil.getRotateDegree(imageFilePath);
                        Log.d(TAG, "Image rorate:" + angle);
                        if (angle > 0) {
                            bitmap = BitmapUtil.rotateBitmap(bitmap, angle);
                        }
                        // Unlike the picker path, the processed bitmap overwrites the captured
                        // file itself, so the stored path is imageFilePath.
                        BitmapFileUtils.saveBitmap(bitmap, imageFilePath);
                    } catch (Exception e) {
                        Log.e(TAG, "Progress image failed." + e.toString(), e);
                        ToastUtils.showShort(this, "加载图片失败");
                        return;
                    }
                    if (bitmap == null) {
                        ToastUtils.showShort(this, "加载图片失败");
                        return;
                    }
                    final View up = inflater.inflate(R.layout.item_week_task_upload_image, null);
                    up.setTag(file.getAbsolutePath());
                    RoundedImageView ivImage = (RoundedImageView) up.findViewById(R.id.ivImage);
                    ivImage.setImageBitmap(bitmap);
                    ImageView ivClose = (ImageView) up.findViewById(R.id.ivClose);
                    ivClose.setTag(up);
                    ivClose.setOnClickListener(this);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DensityUtil.dip2px(this, 70.0F), DensityUtil.dip2px(this, 70.0F));
                    lyUploadImage.addView(up, layoutParams);
                    // 添加到集合
                    imagePaths.add(file.getAbsolutePath());
                    // The capture appends to the list rather than replacing it, so it counts
                    // toward the same three-image limit.
                    if (imagePaths.size() > 2) {
                        ivUpload.setVisibility(View.GONE);
                    }
                }
                break;
            }
            default:
                break;
        }
    }


    /**
     * 上传图片
     *
     * @param filePaths
     */
    private void uploadImages(List<String> filePaths) {
        String accessToken = PreferenceUtil.getInstance().getString("accessToken", "");
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        for (String filePath : filePaths) {
            File file = new File(filePath);
            RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
            builder.addFormDataPart("file", UUID.randomUUID().toString().replace("-", "") + ".jpg", fileBody);
        }
        final Request request = new Request.Builder()
                .url("http://api.example:21310/v2/common/upload")
                .post(builder.build()).build();
        HttpUtil.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                // The body is read on the callback thread, before switching threads, because
                // reading it is blocking network I/O.
                final String bodyStr = response.body().string();
                final boolean success = response.isSuccessful();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            Log.e(TAG, "bodyStr:" + bodyStr);
                            try {
                                // Expects a JSON object whose "resultData" string is a list of
                                // UploadPicResponse; a missing key or bad JSON throws
                                // JSONException and is reported as an upload failure.
                                JSONObject rs = new JSONObject(bodyStr);
                                String resultData = rs.getString("resultData");
                                List<UploadPicResponse> uploadPics = JsonUtil.parseList(resultData, UploadPicResponse.class);
                                // 提交数据
                                if (CollectionUtils.isEmpty(uploadPics)) {
                                    progressDialog.dismiss();
                                    handler.sendEmptyMessage(1);
                                } else {
                                    StringBuilder sb = new StringBuilder();
                                    if (!CollectionUtils.isEmpty(uploadPics)) {
                                        // Joins the imageSmall values with ";" and no trailing
                                        // separator; for example, links a, b and c give "a;b;c".
                                        for (int i = 0; i < uploadPics.size(); i++) {
                                            sb.append(uploadPics.get(i).getImageSmall());
                                            if (i != uploadPics.size() - 1) {
                                                sb.append(";");
                                            }
                                        }
                                    }
                                    // 已上传的图片链接
                                    uploadedImageUrls = sb.toString();
                                    handler.sendEmptyMessage(2);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(1);
                            }
                        } else {
                            // A non-2xx status is reported as an upload failure without parsing
                            // the body.
                            handler.sendEmptyMessage(1);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(1);
                    }
                });
            }
        });
    }

    private void showInvalidImageDialog() {
        // The positive button's listener is empty; the dialog closes on its own when the button is
        // pressed.
        new AlertDialog.Builder(this).setTitle("提示").setMessage("您选择的不是有效的图片").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        }).create().show();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void afterContentSet() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_help);
    }

    private int maxKeyboardHeight = 0;
    private int toolbarHeight = 0;
    private LinearLayout.LayoutParams contentLayoutParams;
    private View decorView;
    private DisplayMetrics displayMetrics = new DisplayMetrics();

    /**
     * 根据键盘高度调整内容布局的高度
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // Starts at -1, which no real keyboard height equals, so the first layout pass always sets
        // the height.
        int lastKeyboardHeight = -1;

        @Override
        public void onGlobalLayout() {
            // display window size for the app layout
            Rect rect = new Rect();
            decorView.getWindowVisibleDisplayFrame(rect);
            // When the visible frame begins at 0, the status bar lies inside it, so the full
            // toolbarHeight is subtracted. Otherwise the frame already excludes the status bar and
            // only the 44dp bar is removed. Example: top 72, bottom 1100 gives 1028 minus 44dp.
            int usableHeightNow = rect.top == 0 ? rect.bottom - toolbarHeight
                    : rect.bottom - rect.top - DensityUtil.dip2px(CreateHelpActivity.this, 44.0F);
            // 键盘高度
            int keyboardHeight = decorView.getHeight() - rect.bottom;
            // Acting only on a change matters because requestLayout triggers another global
            // layout, and an unconditional resize would repeat on every pass.
            if (lastKeyboardHeight != keyboardHeight) {
                Log.e(TAG, "keyboardHeight:" + keyboardHeight);
                Log.e(TAG, "displayHeight:" + (displayMetrics.heightPixels - maxKeyboardHeight - toolbarHeight));
                // e.g. heightPixels 1920, maxKeyboardHeight 1110 and toolbarHeight 204 give a
                // threshold of 606; a keyboard of 820 fits the content to the usable height, while
                // a smaller one restores the fixed height.
                if (keyboardHeight > displayMetrics.heightPixels - maxKeyboardHeight - toolbarHeight) {
                    contentLayoutParams.height = usableHeightNow;
                    Log.e(TAG, "lp.height:" + contentLayoutParams.height);
                } else {
                    contentLayoutParams.height = maxKeyboardHeight;
                }
                lyContent.requestLayout();
                lyContent.invalidate();
            }
            lastKeyboardHeight = keyboardHeight;
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Adding in onStart and removing in onStop keeps the listener active only while the screen
        // is visible; the two calls must stay paired so it is never registered twice.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    @Override
    protected void onStop() {
        Log.e(TAG, "onStop");
        super.onStop();
        decorView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
    }

    /**
     * 处理消息
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ToastUtils.showShort(CreateHelpActivity.this, "上传图片失败");
                    tvFinish.setEnabled(true);
                    progressDialog.dismiss();
                    break;
                // The dialog stays open until the presenter answers through showResult or one
                // of the show* methods.
                case 2:
                    ((ActivityActionPresenter) presenter).postQuestion(etTitle.getText().toString(), etDes.getText().toString(), uploadedImageUrls);
                    break;
                case 3: {
                    // 修改布局高度
                    int height = (int) msg.obj;
                    // Changes only the layout params; no layout is requested here, so the new
                    // height takes effect on the next layout pass.
                    lyContent.getLayoutParams().height = height;
                    lyContent.getLayoutParams().height = height;
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void showResult(CommonResult result) {
        progressDialog.dismiss();
        if (result != null) {
            if (result.isResultStatus()) {
                showToastShort("问题提交成功");
                if (MyHelpFragment.refreshHandler != null) {
                    MyHelpFragment.refreshHandler.sendEmptyMessage(1);
                }
                finish();
            } else {
                showToastShort(result.getErrorMessage());
            }
        }
        tvFinish.setEnabled(true);
    }

    @Override
    public void showWarning(String msg) {
        super.showWarning(msg);
        progressDialog.dismiss();
        tvFinish.setEnabled(true);
    }

    @Override
    public void showMessage(String msg) {
        super.showMessage(msg);
        progressDialog.dismiss();
        tvFinish.setEnabled(true);
    }

    @Override
    public void showError(String msg) {
        super.showError(msg);
        progressDialog.dismiss();
        tvFinish.setEnabled(true);
    }
}
