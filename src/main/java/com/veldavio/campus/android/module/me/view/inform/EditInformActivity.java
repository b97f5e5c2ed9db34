/*
 * Screen for editing a notice and sending it for review: the user writes a description, picks
 * receivers and checkers on a member-selection screen, and attaches images from the camera or an
 * image selector. Attached images live in selectedImagePaths as remote URLs or local file paths,
 * each mirrored by a thumbnail whose close button removes both. Sending runs validation in
 * onClick, then a receipt-choice dialog, then submit, which uploads any local images over OkHttp
 * and posts message 2 so the presenter's editNotice receives the joined image URLs. Presenter
 * callbacks either finish the screen or re-enable the send button and dismiss the progress dialog.
 * A global layout listener, attached from onStart to onStop, resizes the content area when the
 * soft keyboard changes the visible window.
 */
package com.veldavio.campus.android.module.me.view.inform;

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
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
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
import com.veldavio.campus.android.base.entity.User;
import com.veldavio.campus.android.base.http.HttpUtil;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.me.model.entity.AddInformModel;
import com.veldavio.campus.android.module.me.presenter.UserListPresenter;
import com.veldavio.campus.android.module.me.view.contract.ActionResultView;
import com.veldavio.campus.android.util.BitmapFileUtils;
import com.veldavio.campus.android.util.BitmapUtil;
import com.veldavio.campus.android.util.CollectionUtils;
import com.veldavio.campus.android.util.DensityUtil;
import com.veldavio.campus.android.util.JsonUtil;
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

public class EditInformActivity extends BaseActivity implements ActionResultView {

    private TitleBar titleBar;
    private LayoutInflater inflater;

    private EditText descriptionEdit;
    private TextView checkText;
    private TextView receiveText;
    private TextView tipText;
    private ImageView checkImage;
    private ImageView receiveImage;
    private ImageView uploadImage;

    private LinearLayout uploadImageLayout;

    private TextView finishButton;

    private ProgressDialog progressDialog;

    private String photoPath;
    private String photoFileName;

    private List<String> selectedImagePaths = new ArrayList<>();

    /**
     * Replaced wholesale by the selection screen results for requests 30001 and 30000; both are
     * passed back in as "selectList" so that screen starts from the current choice.
     */
    private List<User> checkers = new ArrayList<>();
    private List<User> receivers = new ArrayList<>();

    /**
     * Semicolon-joined image URLs handed to editNotice; submit resets it to the remote entries,
     * and a successful upload appends the newly returned URLs.
     */
    private String uploadedImageUrls;

    private boolean needReceipt;

    private boolean receiveAll;

    /**
     * Read from the launching intent; supplies the candidate lists for the receiver and checker
     * pickers, so those clicks need it to be non-null.
     */
    private AddInformModel informModel;

    private LinearLayout.LayoutParams contentLayoutParams;

    private LinearLayout contentLayout;

    private View decorView;

    /**
     * Target height in px for the content area when the keyboard leaves enough room; set from 380
     * dp in initView.
     */
    private int maxHeight = 0;

    /**
     * Status bar height plus 44 dp, in px; used both to shrink the visible height and in the
     * keyboard threshold.
     */
    private int statusBarOffset = 0;

    private DisplayMetrics displayMetrics = new DisplayMetrics();

    /**
     * Chooses the content height after every layout pass: the space left above the keyboard when
     * the keyboard is tall, otherwise the fixed maxHeight.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        // Starts at -1 so the very first layout pass always applies a height, since no real
        // keyboard height is negative.
        int previousHeight = -1;

        @Override
        public void onGlobalLayout() {
            Rect visibleRect = new Rect();
            decorView.getWindowVisibleDisplayFrame(visibleRect);

            final int visibleHeight;
            // A frame starting at the top of the screen has not excluded the status bar, so
            // statusBarOffset is taken off; otherwise only 44 dp is taken off the frame's own
            // height.
            if (visibleRect.top == 0) {
                visibleHeight = visibleRect.bottom - statusBarOffset;
            } else {
                visibleHeight = visibleRect.bottom - visibleRect.top - DensityUtil.dip2px(EditInformActivity.this, 44);
            }

            // Whatever the decor view extends below the visible frame is treated as the keyboard
            // height; it is 0 with the keyboard hidden.
            int keyboardH = decorView.getHeight() - visibleRect.bottom;

            // Only relayouts when the keyboard height changed, avoiding a requestLayout on every
            // layout pass, which would itself trigger this listener again.
            if (previousHeight != keyboardH) {

                // Example: a 1920 px screen, maxHeight 1140 px and statusBarOffset 204 px give a
                // threshold of 576 px; an 800 px keyboard switches to the visible height, while a
                // hidden keyboard (0) keeps maxHeight.
                if (keyboardH > displayMetrics.heightPixels - maxHeight - statusBarOffset) {
                    contentLayoutParams.height = visibleHeight;
                } else {
                    contentLayoutParams.height = maxHeight;
                }

                contentLayout.requestLayout();
                contentLayout.invalidate();
            }

            previousHeight = keyboardH;
        }
    };

    /**
     * Both messages are sent from the main thread (submit, or the upload callbacks after
     * runOnUiThread), so the views touched here are updated on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Upload failure: re-enables the send button that submit disabled and closes the
                // progress dialog it opened.
                case 1:
                    ToastUtils.showShort(EditInformActivity.this, "上传图片失败");
                    finishButton.setEnabled(true);
                    progressDialog.dismiss();
                    break;
                // The cast relies on createPresenter returning a UserListPresenter.
                // uploadedImageUrls holds the remote images set by submit(), plus any images from
                // a successful upload.
                case 2:
                    ((UserListPresenter) presenter)
                            .editNotice(descriptionEdit.getText().toString(), uploadedImageUrls, needReceipt, receiveAll, checkers, receivers);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected BasePresenter createPresenter() {
        return createUserListPresenter();
    }

    /**
     * Kept separate from createPresenter so a subclass can supply its own UserListPresenter while
     * the handler's cast still holds.
     */
    protected UserListPresenter createUserListPresenter() {
        return new UserListPresenter(this);
    }

    @Override
    protected void afterContentSet() {
        // Key must match what the launching screen puts in; the cast fails if a different
        // Serializable is stored under it.
        informModel = (AddInformModel) getIntent().getSerializableExtra("addInformModel");
    }

    @Override
    protected void initView() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setBackClickListener(this, null);
        titleBar.setTitle("编辑");
        // The same click listener serves all clickable views; onClick dispatches on view id.
        titleBar.setFinishButton("发送审核", this);

        checkImage = (ImageView) findViewById(R.id.ivCheck);
        receiveImage = (ImageView) findViewById(R.id.ivReceive);
        descriptionEdit = (EditText) findViewById(R.id.etDes);
        checkText = (TextView) findViewById(R.id.tvCheck);
        // Lets long comma-joined name lists scroll inside the text view instead of being cut off.
        checkText.setMovementMethod(ScrollingMovementMethod.getInstance());

        receiveText = (TextView) findViewById(R.id.tvReceive);
        receiveText.setMovementMethod(ScrollingMovementMethod.getInstance());

        checkImage.setOnClickListener(this);
        receiveImage.setOnClickListener(this);

        inflater = LayoutInflater.from(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在上传数据");

        finishButton = (TextView) findViewById(R.id.tvFinish);
        finishButton.setOnClickListener(this);

        uploadImageLayout = (LinearLayout) findViewById(R.id.lyUploadImage);

        uploadImage = (ImageView) findViewById(R.id.ivUpload);
        // Registering the add-image view lets onClick open its context menu with showContextMenu.
        registerForContextMenu(uploadImage);
        uploadImage.setOnClickListener(this);

        contentLayout = (LinearLayout) findViewById(R.id.lyContent);

        // Fills displayMetrics with the screen size used by the layout listener's keyboard
        // threshold.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // The listener edits this same params object and then requests a layout, so the change
        // takes effect without setting it again.
        contentLayoutParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();

        decorView = getWindow().getDecorView();

        // These values must be set before the listener's first pass, which is only attached from
        // onStart.
        maxHeight = DensityUtil.dip2px(EditInformActivity.this, 380);
        statusBarOffset = DensityUtil.getStatusBarHeight(EditInformActivity.this) + DensityUtil.dip2px(EditInformActivity.this, 44);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView's findViewById lookups need this layout to be set before they run.
        setContentView(R.layout.activity_edit_inform);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle("上传图片");
        // Item ids 1 and 2 are the cases handled in onContextItemSelected: camera capture and
        // picking from the image selector.
        menu.add(0, 1, 0, "拍照上传");
        menu.add(0, 2, 0, "本地上传");
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case 1:
                // A random UUID without hyphens gives a unique file name in the cache directory,
                // so each capture gets its own file.
                String uuid = UUID.randomUUID().toString();
                photoFileName = uuid.replace("-", "") + ".jpg";
                photoPath = CampusApplication.cacheDir + File.separator + photoFileName;

                // 所有只拍照的，拍出来都要显示在页面上
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the full photo to this file; the result handler for request
                // 10000 reads it back from photoPath.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);

                startActivityForResult(intent, 10000);
                break;
            case 2:
                // photoPath is also set here because the request 66 handler saves each decoded
                // bitmap to it.
                uuid = UUID.randomUUID().toString();
                photoFileName = uuid.replace("-", "") + ".jpg";
                photoPath = CampusApplication.cacheDir + File.separator + photoFileName;

                Intent selectorIntent = new Intent(this, ImageSelectorActivity.class);
                // Passing the current selection lets the selector show it as chosen; its returned
                // list replaces the whole selection.
                selectorIntent.putExtra("MaxSelectNum", 3);
                selectorIntent.putExtra("selectedImages", (Serializable) selectedImagePaths);
                selectorIntent.putExtra("SelectMode", ImageSelectorActivity.MODE_MULTIPLE);
                startActivityForResult(selectorIntent, 66);
                break;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 10000 camera, 66 image selector, 30000 receivers, 30001 checkers, each
        // matching the startActivityForResult call that launched it.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 10000:

                if (resultCode != RESULT_OK) {
                    return;
                }

                File file = new File(photoPath);
                if (!file.exists()) {
                    ToastUtils.showShort(this, "图片不存在");
                    return;
                }

                Bitmap bitmap = null;
                try {
                    // Decoded with 480 by 800 as the size arguments, turned upright by the
                    // rotation read from the file, and saved back over the same file, so the later
                    // upload sends the reduced, rotated image.
                    bitmap = BitmapUtil.decodeBitmap(new FileInputStream(new File(photoPath)), 480, 800);
                    int degree = BitmapUtil.getRotateDegree(photoPath);
                    if (degree > 0) {
                        bitmap = BitmapUtil.rotateBitmap(bitmap, degree);
                    }

                    BitmapFileUtils.saveBitmap(bitmap, photoPath);
                } catch (Exception e) {
                    ToastUtils.showShort(this, "加载图片失败");
                    return;
                }

                if (bitmap == null) {
                    ToastUtils.showShort(this, "加载图片失败");
                }

                // The item view carries its file path and the close button carries the item view;
                // onClick's ivClose case follows these tags to remove both view and list entry.
                View itemView = inflater.inflate(R.layout.item_week_task_upload_image, null);
                itemView.setTag(file.getAbsolutePath());

                ImageView imageView = (com.makeramen.roundedimageview.RoundedImageView) itemView.findViewById(R.id.ivImage);
                imageView.setImageBitmap(bitmap);
                ImageView imageClose = (ImageView) itemView.findViewById(R.id.ivClose);
                imageClose.setTag(itemView);
                imageClose.setOnClickListener(this);

                uploadImageLayout.addView(itemView, new RelativeLayout.LayoutParams(DensityUtil.dip2px(this, 70), DensityUtil.dip2px(this, 70)));

                String absolutePath = file.getAbsolutePath();
                selectedImagePaths.add(absolutePath);

                // With three images attached the add button is hidden; removing any image in
                // onClick shows it again.
                if (selectedImagePaths.size() > 2) {
                    uploadImage.setVisibility(View.GONE);
                }
                break;
            case 66:
                if (resultCode != RESULT_OK) {
                    return;
                }

                // The selector result replaces rather than extends the selection, so the old list
                // and every thumbnail are cleared before the result is rebuilt.
                Uri uri = data.getData();
                if (selectedImagePaths != null) {
                    selectedImagePaths.clear();
                    uploadImageLayout.removeAllViews();
                }

                ArrayList<String> resultList = (ArrayList<String>) data.getSerializableExtra("outputList");
                if (!CollectionUtils.isEmpty(resultList)) {
                    for (String result : resultList) {

                        // Entries already on the server are kept as URLs, shown with Glide, and
                        // skipped later by the upload.
                        if (result.startsWith("http://")) {

                            selectedImagePaths.add(result);

                            View remoteItemView = inflater.inflate(R.layout.item_week_task_upload_image, null);
                            remoteItemView.setTag(result);
                            ImageView remoteImageView = (ImageView) remoteItemView.findViewById(R.id.ivImage);

                            Glide.with(this).load(result).into(remoteImageView);

                            ImageView remoteImageClose = (ImageView) remoteItemView.findViewById(R.id.ivClose);
                            remoteImageClose.setTag(remoteItemView);
                            remoteImageClose.setOnClickListener(this);

                            uploadImageLayout.addView(remoteItemView, new RelativeLayout.LayoutParams(DensityUtil.dip2px(this, 70), DensityUtil.dip2px(this, 70)));
                            continue;
                        }

                        file = new File(result);
                        // A non-image entry stops processing the rest of the result after the
                        // dialog; entries handled before it stay attached.
                        boolean ok = BitmapUtil.isImage(result);
                        if (!ok) {
                            showInvalidImageDialog();
                            return;
                        }

                        FileInputStream in = null;
                        try {
                            in = new FileInputStream(new File(result));
                            // Same decode, rotate and save steps as the camera case, but the
                            // bitmap is written to photoPath while the thumbnail and list keep the
                            // selected file's own path.
                            bitmap = BitmapUtil.decodeBitmap(in, 480, 800);
                            int degree = BitmapUtil.getRotateDegree(result);
                            if (degree > 0) {
                                bitmap = BitmapUtil.rotateBitmap(bitmap, degree);
                            }

                            BitmapFileUtils.saveBitmap(bitmap, photoPath);
                        } catch (FileNotFoundException e) {
                            ToastUtils.showShort(this, "加载图片失败");
                            return;
                        }
                        if (bitmap == null) {
                            ToastUtils.showShort(this, "加载图片失败");
                            return;
                        }

                        itemView = inflater.inflate(R.layout.item_week_task_upload_image, null);
                        itemView.setTag(file.getAbsolutePath());

                        RoundedImageView localImageView = (RoundedImageView) itemView.findViewById(R.id.ivImage);
                        localImageView.setImageBitmap(bitmap);
                        ImageView localImageClose = (ImageView) itemView.findViewById(R.id.ivClose);
                        localImageClose.setTag(itemView);
                        localImageClose.setOnClickListener(this);

                        uploadImageLayout.addView(itemView, new RelativeLayout.LayoutParams(DensityUtil.dip2px(this, 70), DensityUtil.dip2px(this, 70)));
                        String path = file.getAbsolutePath();
                        selectedImagePaths.add(path);
                    }
                }

                // Checked once after the loop because the selector can return several images at a
                // time.
                if (selectedImagePaths.size() > 2) {
                    uploadImage.setVisibility(View.GONE);
                }
                break;
            case 30000:
                // With no result data the previous receivers and receiveAll are kept, and the text
                // below is rebuilt from them.
                if (data != null) {
                    receivers = (List<User>) data.getSerializableExtra("selectList");
                    receiveAll = data.getBooleanExtra("isWhole", false);
                }

                // Joins nicknames with commas, e.g. A, B, C gives "A,B,C"; an empty list gives "",
                // which the send validation rejects.
                StringBuilder receiveBuilder = new StringBuilder();
                if (!CollectionUtils.isEmpty(receivers)) {
                    for (int i = 0; i < receivers.size(); i++) {
                        receiveBuilder.append(receivers.get(i).getNickname());
                        if (i != receivers.size() - 1) {
                            receiveBuilder.append(",");
                        }
                    }
                }

                receiveText.setText(receiveBuilder.toString());
                break;
            case 30001:
                if (data != null) {
                    // Same handling as receivers, without an all-members flag.
                    checkers = (List<User>) data.getSerializableExtra("selectList");
                }

                StringBuilder checkBuilder = new StringBuilder();
                if (!CollectionUtils.isEmpty(checkers)) {
                    for (int i = 0; i < checkers.size(); i++) {
                        checkBuilder.append(checkers.get(i).getNickname());
                        if (i != checkers.size() - 1) {
                            checkBuilder.append(",");
                        }
                    }
                }
                checkText.setText(checkBuilder.toString());
                break;
        }
    }

    /**
     * Takes the paths as a parameter but always runs asynchronously; its only outcome is a handler
     * message, 2 on success and 1 on any failure.
     */
    private void uploadImages(List<String> selectedImagePaths) {

        MultipartBody.Builder builder = new MultipartBody.Builder();
        // Form encoding sends every local image as its own part named "file" in one request.
        builder.setType(MultipartBody.FORM);

        // 加入图片
        for (String selectedImagePath : selectedImagePaths) {

            if (selectedImagePath.startsWith("http://")) {
                continue;
            }

            final File file = new File(selectedImagePath);
            // Each part gets a fresh random .jpg name, so the server does not see local file
            // names.
            RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
            builder.addFormDataPart("file", UUID.randomUUID().toString().replace("-", "") + ".jpg", fileBody);
        }

        Request request = new Request.Builder()
                .url("http://school.example:21310/v2/common/upload")
                .post(builder.build())
                .build();
        HttpUtil.getClient()
                .newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // OkHttp calls back on its own worker thread, so the handler message is
                        // posted from the main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handler.sendEmptyMessage(1);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read here, on the callback thread, before switching threads;
                        // the Runnable only sees the captured string and status.
                        final String responseBody = response.body().string();
                        final boolean isSuccessful = response.isSuccessful();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isSuccessful) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(responseBody);
                                        // The server's "resultData" field must hold a list of
                                        // upload results; an empty or missing list counts as a
                                        // failure.
                                        List<UploadPicResponse> responseList = JsonUtil.parseList(jsonObject.getString("resultData"), UploadPicResponse.class);
                                        if (CollectionUtils.isEmpty(responseList)) {
                                            progressDialog.dismiss();
                                            handler.sendEmptyMessage(1);
                                            return;
                                        }

                                        // Example: remote entries "r1" already in
                                        // uploadedImageUrls and returned images u1, u2 give
                                        // "r1;u1;u2".
                                        StringBuilder builder = new StringBuilder();
                                        if (!CollectionUtils.isEmpty(responseList)) {
                                            for (int i = 0; i < responseList.size(); i++) {
                                                builder.append(responseList.get(i).getImage());
                                                if (i != responseList.size() - 1) {
                                                    builder.append(";");
                                                }
                                            }
                                        }
                                        if (!TextUtils.isEmpty(uploadedImageUrls)) {
                                            builder.insert(0, uploadedImageUrls + ";");
                                        }
                                        uploadedImageUrls = builder.toString();
                                        handler.sendEmptyMessage(2);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        handler.sendEmptyMessage(1);
                                    }
                                } else {
                                    handler.sendEmptyMessage(1);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Only used by the selector result handler; the button just closes the dialog.
     */
    private void showInvalidImageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog dialog = builder.setTitle("提示").setMessage("您选择的不是有效的图片").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).create();
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ivUpload:
                uploadImage.showContextMenu();
                break;
            case R.id.ivReceive:
                Intent intent = new Intent(this, SelectMemberActivity.class);
                intent.putExtra("userList", (Serializable) informModel.getMembers());
                intent.putExtra("selectList", (Serializable) receivers);
                intent.putExtra("isReceive", true);
                startActivityForResult(intent, 30000);
                break;
            case R.id.ivCheck:
                intent = new Intent(this, SelectMemberActivity.class);
                intent.putExtra("userList", (Serializable) informModel.getCheckers());
                intent.putExtra("selectList", (Serializable) checkers);
                intent.putExtra("isReceive", false);
                startActivityForResult(intent, 30001);
                break;
            case R.id.tvFinish:
                // The three checks run in this order and stop at the first empty field with its
                // own toast; the receiver and checker texts stand in for the selected lists.
                if (TextUtils.isEmpty(receiveText.getText().toString())) {
                    ToastUtils.showShort(this, "请选择收件人");
                    return;
                }

                if (TextUtils.isEmpty(checkText.getText().toString())) {
                    ToastUtils.showShort(this, "请选择审核人");
                    return;
                }

                if (TextUtils.isEmpty(descriptionEdit.getText().toString())) {
                    ToastUtils.showShort(this, "请填写通知详情");
                    return;
                }

                // Sending continues only from the dialog buttons, which set needReceipt before
                // calling submit.
                showReceiptDialog();
                break;
            case R.id.ivClose:
                // Reads back the tags set when the thumbnail was created: the close button points
                // to its item view, which holds the list entry.
                View itemView = (View) v.getTag();
                String path = (String) itemView.getTag();
                uploadImageLayout.removeView(itemView);
                selectedImagePaths.remove(path);
                // Removing one image always leaves fewer than three, so adding is allowed again.
                uploadImage.setVisibility(View.VISIBLE);
                break;
        }
    }


    /**
     * Both answers dismiss the dialog, store the choice in needReceipt and call submit, so
     * editNotice always gets an explicit answer.
     */
    private void showReceiptDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("是否需要通知回执");
        builder.setTitle("提示");
        builder.setPositiveButton("需要", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                needReceipt = true;
                submit();
            }
        });
        builder.setNegativeButton("不需要",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        needReceipt = false;
                        submit();
                    }
                });
        builder.show();
    }

    /**
     * Example: a remote entry R and a local path set uploadedImageUrls to R and trigger an upload;
     * only remote entries skip the upload and send message 2 at once.
     */
    private void submit() {
        boolean needUpLoadImage = false;
        StringBuilder remoteBuilder = new StringBuilder();
        for (String imagePath : selectedImagePaths) {
            if (imagePath.startsWith("http://")) {
                if (remoteBuilder.length() > 0) {
                    remoteBuilder.append(";");
                }
                remoteBuilder.append(imagePath);
            }
            if (!imagePath.startsWith("http")) {
                needUpLoadImage = true;
            }
        }
        // null rather than an empty string when there are no remote images, so the upload callback
        // adds no leading separator.
        uploadedImageUrls = remoteBuilder.length() > 0 ? remoteBuilder.toString() : null;

        // Disabled until the presenter or a handler failure re-enables it, blocking repeated sends
        // while a request is running.
        finishButton.setEnabled(false);

        progressDialog.show();

        if (needUpLoadImage) {
            uploadImages(selectedImagePaths);
        } else {
            handler.sendEmptyMessage(2);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // decorView is assigned in initView, so this registration relies on that having run first;
        // onStop removes the same listener instance.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        decorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void showActionResult(CommonResult commonResult) {
        // A null result is ignored; success finishes the screen, failure only shows the server's
        // error text.
        if (commonResult != null) {
            if (commonResult.isResultStatus()) {
                showToastShort("发布通知成功，请等待审核");
                finish();
            } else {
                showToastShort(commonResult.getErrorMessage());
            }
        }
    }

    @Override
    public void showWarning(String warning) {
        // Each failure callback re-enables sending so the user can retry after the message.
        super.showWarning(warning);
        enableFinishButton();
    }

    @Override
    public void showMessage(String message) {
        super.showMessage(message);
        enableFinishButton();
    }

    @Override
    public void showError(String error) {
        super.showError(error);
        enableFinishButton();
    }

    /**
     * The presenter reports failures from its worker thread, so the button and the upload dialog are
     * handled on the main thread.
     */
    private void enableFinishButton() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finishButton.setEnabled(true);
                progressDialog.dismiss();
            }
        });
    }
}
