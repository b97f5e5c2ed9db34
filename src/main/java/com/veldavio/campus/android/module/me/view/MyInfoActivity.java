/*
 * Shows the signed-in user's stored profile and lets the user change it: name, phone and address
 * open ModifyInfoActivity, the state row opens VerifyActivity, and sex is chosen in a picker that
 * sends the change through ProfilePresenter. A new avatar comes from the camera or the gallery,
 * goes through the system crop screen into a cache file, and is uploaded as multipart form data.
 * The upload callback stores the returned image URL in avatarUrl and posts message 2 to uiHandler,
 * which asks the presenter to save it. The presenter answers in showResult, which uses sexChanged
 * to tell a sex update from an avatar update and then saves the profile back to preferences. The
 * filePath field carries the working image path from one activity result to the next, so the calls
 * must run in the order camera or gallery, then crop, then upload.
 */
package com.veldavio.campus.android.module.me.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldavio.campus.android.CampusApplication;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.base.activity.BaseActivity;
import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.entity.UploadPicResponse;
import com.veldavio.campus.android.base.http.HttpUtil;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.me.presenter.ProfilePresenter;
import com.veldavio.campus.android.module.me.view.contract.ResultView;
import com.veldavio.campus.android.module.user.model.entity.UserProfile;
import com.veldavio.campus.android.module.user.view.VerifyActivity;
import com.veldavio.campus.android.util.BitmapUtil;
import com.veldavio.campus.android.util.CollectionUtils;
import com.veldavio.campus.android.util.JsonUtil;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;
import com.veldavio.campus.android.util.ToastUtils;
import com.veldavio.campus.android.widget.CircleImageView;
import com.veldavio.campus.android.widget.TitleBar;
import com.veldavio.campus.android.widget.pickerview.OptionsPickerView;
import com.yongchun.library.view.ImageSelectorActivity;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoActivity extends BaseActivity implements ResultView {
    private static final String TAG = MyInfoActivity.class.getSimpleName();

    @Override
    protected BasePresenter createPresenter() {
        return createProfilePresenter();
    }

    protected ProfilePresenter createProfilePresenter() {
        return new ProfilePresenter(this);
    }


    private LinearLayout avatarLayout;
    private LinearLayout nameLayout;
    private LinearLayout phoneLayout;
    private LinearLayout stateLayout;
    private LinearLayout sexLayout;
    private LinearLayout addressLayout;
    private TitleBar titleBar;

    private TextView nameText;
    private TextView sexText;
    private TextView phoneText;
    private TextView stateText;
    private TextView addressText;
    private CircleImageView avatarImage;

    private String avatarUrl;
    private OptionsPickerView pickerView;
    private String selectedSex;
    private String sexCode;
    private UserProfile userProfile;

    @Override
    protected void afterContentSet() {
        // The picker looks up this list by index, so option1 values 0, 1 and 2 map to these three
        // entries in this order; onOptionsSelect turns the entry's text into the sex code.
        sexOptions.add("未知");
        sexOptions.add("男");
        sexOptions.add("女");
    }

    @Override
    protected void initView() {
        // This may be null when no profile was saved; then the rows are left as laid out, the
        // picker is never built, and onClick lets only the avatar and state rows through.
        userProfile = PreferenceUtil.getInstance().getObject("userProfile", UserProfile.class);
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setBackClickListener(this, null);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在上传数据");
        avatarLayout = (LinearLayout) findViewById(R.id.llAvatar);
        nameLayout = (LinearLayout) findViewById(R.id.llName);
        phoneLayout = (LinearLayout) findViewById(R.id.llPhone);
        sexLayout = (LinearLayout) findViewById(R.id.llSex);
        addressLayout = (LinearLayout) findViewById(R.id.llAddress);
        stateLayout = (LinearLayout) findViewById(R.id.llState);
        addressText = (TextView) findViewById(R.id.tvAddress);
        nameText = (TextView) findViewById(R.id.tvName);
        sexText = (TextView) findViewById(R.id.tvSex);
        phoneText = (TextView) findViewById(R.id.tvPhone);
        stateText = (TextView) findViewById(R.id.tvState);
        avatarImage = (CircleImageView) findViewById(R.id.ivAvatar);
        registerForContextMenu(avatarLayout);
        avatarLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        stateLayout.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);


        if (userProfile == null) {
            showToastShort("缺少个人资料，请重新登录");
        } else {
            // Concatenating with an empty string turns a null nickname into the text "null"
            // instead of passing null to setText.
            nameText.setText(userProfile.getNickname() + "");
            avatarImage.setImageUrl(userProfile.getAvatar());
            if (StringUtils.isEmpty(userProfile.getContact())) {
                phoneText.setText("未填写");
            } else {
                phoneText.setText(userProfile.getContact());
                phoneText.setTextColor(getResources().getColor(R.color.deep_black));
            }
            // Stored codes "M" and "F" map to their labels and any other non-empty code shows the
            // unknown label; the darker text colour is used only when a value is present, so
            // placeholders keep the layout's colour.
            if (StringUtils.isEmpty(userProfile.getSex())) {
                sexText.setText("未填写");
            } else {
                if (userProfile.getSex().equals("M")) {
                    sexText.setText("男");
                } else {
                    if (userProfile.getSex().equals("F")) {
                        sexText.setText("女");
                    } else {
                        sexText.setText("未知");
                    }
                }
                sexText.setTextColor(getResources().getColor(R.color.deep_black));
            }

            if (StringUtils.isEmpty(userProfile.getAddress())) {
                addressText.setText("未填写");
            } else {
                addressText.setText(userProfile.getAddress());
                addressText.setTextColor(getResources().getColor(R.color.deep_black));
            }
            // The constant comes first in the comparison, so a null role does not throw and shows
            // as verified; only the exact role "GUEST" shows as unverified in red.
            if ("GUEST".equals(userProfile.getRole())) {
                stateText.setText("未验证");
                stateText.setTextColor(getResources().getColor(R.color.red));
            } else {
                stateText.setText("已验证");
                stateText.setTextColor(getResources().getColor(R.color.main_color));
            }
            // The picker is built only on this branch, so pickerView stays null without a profile;
            // onClick's guard stops the sex row before pickerView.show() can be reached.
            initSexPicker();
        }
    }

    private void initSexPicker() {
        pickerView = new OptionsPickerView(this);
        pickerView.setCyclic(true);
        pickerView.setPicker(sexOptions);
        pickerView.setCancelable(false);
        pickerView.setSelectOptions(1);
        pickerView.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int option1, int option2,
                                        int option3) {
                // sexChanged tells showResult that the next presenter result belongs to this sex
                // update; uploadAvatar sets it back to false.
                sexChanged = true;
                selectedSex = sexOptions.get(option1);
                // The code comes from the label text: picking index 1 gives "M", index 2 gives
                // "F", and index 0 (the unknown label) gives "N", which initView later shows as
                // unknown because it is neither "M" nor "F".
                if (selectedSex.equals("男")) {
                    sexCode = "M";
                } else if (selectedSex.equals("女")) {
                    sexCode = "F";
                } else {
                    sexCode = "N";
                }

                ((ProfilePresenter) presenter).updateProfile("sex", sexCode);
            }
        });
    }

    @Override
    protected void initData() {
        titleBar.setTitle("用户资料", null);
    }

    /**
     * selectedImages is handed to the image selector and cleared when it returns; filePath holds
     * the camera output, then the gallery pick, then the crop output; fileName is used only for
     * the camera file.
     */
    private List<String> selectedImages = new ArrayList<>();
    private String filePath;
    private String fileName;
    /**
     * Created in initView, shown by uploadAvatar, and dismissed by message 1 or by showResult.
     */
    private ProgressDialog progressDialog;
    private ArrayList<String> sexOptions = new ArrayList<>();
    private boolean sexChanged = false;

    /**
     * The field is static, so code holding only the class can post to the latest instance's
     * handler; each onCreate replaces it, and the upload callbacks post through it.
     */
    public static Handler uiHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info);
        // A Handler built with no Looper argument binds to the thread that creates it; onCreate
        // runs on the main thread, so handleMessage can touch views directly.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Message 1 is the failure path for every upload step: bad HTTP status, JSON
                    // error, empty response list or network failure.
                    case 1:
                        ToastUtils.showShort(MyInfoActivity.this, "修改头像失败");
                        progressDialog.dismiss();
                        break;
                    // Sent only after the upload callback has set avatarUrl; the presenter's
                    // answer arrives in showResult.
                    case 2:
                        ((ProfilePresenter) presenter).updateProfile("avatar", avatarUrl);
                        break;
                    // Message 3 reloads the saved profile from preferences and refreshes name,
                    // address and contact, as it expects a profile to be saved there.
                    case 3:
                        userProfile = PreferenceUtil.getInstance().getObject("userProfile", UserProfile.class);
                        nameText.setText(userProfile.getNickname());
                        addressText.setText(userProfile.getAddress());
                        phoneText.setText(userProfile.getContact());
                        phoneText.setTextColor(getResources().getColor(R.color.deep_black));
                        nameText.setTextColor(getResources().getColor(R.color.deep_black));
                        addressText.setTextColor(getResources().getColor(R.color.deep_black));
                        break;
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Avatar and state are the two rows that do not read userProfile, so they stay usable
        // without a profile; every other row needs it and stops here with a toast.
        if (userProfile == null && v.getId() != R.id.llAvatar && v.getId() != R.id.llState) {
            showToastShort("缺少个人资料，请重新登录");
            return;
        }
        switch (v.getId()) {

            case R.id.llAvatar:
                // This opens the menu enabled by registerForContextMenu in initView, which
                // onCreateContextMenu fills.
                avatarLayout.showContextMenu();
                break;
            case R.id.llName:
                intent = new Intent(this, ModifyInfoActivity.class);
                // The modifyWhich extra picks the field to edit (1 name, 2 phone, 3 address) and
                // "info" carries its current value for the editor.
                intent.putExtra(ModifyInfoActivity.modifyWhich, 1);
                intent.putExtra("info", userProfile.getNickname());
                startActivity(intent);
                break;
            case R.id.llPhone:
                intent = new Intent(this, ModifyInfoActivity.class);
                intent.putExtra(ModifyInfoActivity.modifyWhich, 2);
                intent.putExtra("info", userProfile.getContact());
                startActivity(intent);
                break;
            case R.id.llState:
                intent = new Intent(this, VerifyActivity.class);
                intent.putExtra("isFromRegister", false);

                startActivity(intent);
                break;
            case R.id.llSex:
                pickerView.show();
                break;
            case R.id.llAddress:
                intent = new Intent(this, ModifyInfoActivity.class);
                intent.putExtra(ModifyInfoActivity.modifyWhich, 3);
                intent.putExtra("info", userProfile.getAddress());
                startActivity(intent);
                break;
        }
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle("上传图片");
        // Item ids 1 and 2 are the keys onContextItemSelected matches, for camera and gallery.
        menu.add(0, 1, 0, "拍照上传");
        menu.add(0, 2, 0, "本地上传");
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                /**
                 * 拍照上传
                 */
                fileName = UUID.randomUUID().toString().replace("-", "") + ".jpg";
                // The camera result carries only a status code, so the output path is kept in this
                // field for the request-code-10000 branch; the name is a random UUID with dashes
                // removed plus ".jpg", inside the application cache directory.
                filePath = CampusApplication.cacheDir + File.separator + fileName;
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // 指定调用相机拍照后照片的储存路径
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filePath)));
                cameraIntent.putExtra(
                        android.provider.MediaStore.EXTRA_VIDEO_QUALITY, 1);
                // Request code 10000 is matched in onActivityResult, which checks the file and
                // starts cropping.
                startActivityForResult(cameraIntent, 10000);
                break;
            case 2:
                /**
                 * 从本地选择图片
                 */
                Intent intent = new Intent(this, ImageSelectorActivity.class);
                // Single-select mode with a maximum of one, so only the first path in the returned
                // list is used.
                intent.putExtra("MaxSelectNum", 1);
                intent.putExtra("selectedImages", (Serializable) selectedImages);
                intent.putExtra("SelectMode", ImageSelectorActivity.MODE_SINGLE);
                // Request code 66 is matched in onActivityResult, which validates the picked file
                // and starts cropping.
                startActivityForResult(intent, 66);
                break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 66:
                /**
                 * 用户选择图片之后调用,剪裁图片
                 */

                if (resultCode == RESULT_OK) {
                    data.getData();
                    if (selectedImages != null) {
                        selectedImages.clear();
                    }
                    // The selector returns its paths in this serializable extra; when the list is
                    // null or empty nothing happens and no message is shown.
                    ArrayList outputList = (ArrayList) data.getSerializableExtra("outputList");
                    if (!CollectionUtils.isEmpty(outputList)) {
                        // From here filePath is the gallery file, until it is pointed at a new
                        // cache file that applyCropExtras uses as the crop output.
                        filePath = (String) outputList.get(0);
                        // （有时候会选择到非图片的文件，过滤掉）
                        if (!BitmapUtil.isImage(filePath)) {
                            // Non-image files get a dialog and a log entry and never reach
                            // cropping or upload.
                            showInvalidImageDialog();
                            Log.e(TAG, "The selected file is not a valid image.");
                        } else {
                            try {
                                // 调用本地图片库照相机，剪裁图片
                                Intent intent = new Intent("com.android.camera.action.CROP");
                                // The source Uri is built from the gallery path here, before the
                                // next line overwrites filePath with the crop target.
                                intent.setDataAndType(Uri.fromFile(new File(filePath)), "image/*");
                                filePath = CampusApplication.cacheDir + File.separator + UUID.randomUUID().toString().replace("-", "") + ".jpg";
                                applyCropExtras(intent);
                                startActivityForResult(intent, 10003);
                            } catch (Exception e) {
                                // If setup fails after the overwrite, the logged path is the new
                                // cache path and not the gallery file.
                                Log.e(TAG, "Can not crop file:" + filePath, e);
                                ToastUtils.showShort(MyInfoActivity.this, "修改头像失败");
                            }
                        }
                    }
                }
                break;
            case 10000:
                // 调用相机拍照完毕之后，剪裁图片
                if (resultCode == RESULT_OK) {
                    Log.e(TAG, "uploadFilePath:" + filePath);
                    Intent cropIntent = new Intent("com.android.camera.action.CROP");
                    File photoFile = new File(filePath);
                    // When the camera reported success but wrote no file at filePath, the user
                    // sees a toast and cropping is skipped.
                    if (!photoFile.exists()) {
                        ToastUtils.showShort(MyInfoActivity.this, "图片不存在");
                    } else {
                        cropIntent.setDataAndType(Uri.fromFile(photoFile), "image/*");
                        applyCropExtras(cropIntent);
                        // Both the gallery and the camera branch end here with request code 10003,
                        // so the upload path is shared.
                        startActivityForResult(cropIntent, 10003);
                    }
                }
                break;
            case 10003:
                if (RESULT_OK == resultCode) {
                    try {
                        // filePath now names the crop output that applyCropExtras set as
                        // EXTRA_OUTPUT; errors are only logged, with no message to the user.
                        uploadAvatar(filePath);
                    } catch (Exception e) {
                        Log.e(TAG, "Can not find file:" + filePath, e);
                    }
                }

                break;
        }

    }

    /**
     * Asks the crop screen for a square (2:2 aspect) 150x150 JPEG; with return-data false the
     * cropped image is written to the EXTRA_OUTPUT file instead of being returned in the result
     * intent, so filePath must already point at the target before this call.
     */
    private void applyCropExtras(Intent intent) {
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 2);
        intent.putExtra("aspectY", 2);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("noFaceDetection", false);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filePath)));
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
    }

    /**
     * An empty path makes this a no-op: no dialog and no request. Otherwise the file is sent under
     * the form part name "file" with a fresh random ".jpg" name, and the call is enqueued so the
     * response arrives off the main thread.
     */
    private void uploadAvatar(String filePath) {
        if (!StringUtils.isEmpty(filePath)) {
            // Cleared before uploading so that showResult treats the next presenter result as an
            // avatar change.
            sexChanged = false;
            progressDialog.show();
            PreferenceUtil.getInstance().getString("accessToken", "");
            final MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
            multipartBuilder.setType(MultipartBody.FORM);
            File uploadFile = new File(filePath);
            String fileType = "application/octet-stream";
            RequestBody fileBody = RequestBody.create(MediaType.parse(fileType), uploadFile);
            String fileName = UUID.randomUUID().toString().replace("-", "") + ".jpg";
            multipartBuilder.addFormDataPart("file", fileName, fileBody);
            String baseUrl = "http://upload.example:21310/v2/common/upload";
            Request.Builder requestBuilder = new Request.Builder().url(baseUrl);
            Request request = requestBuilder.post(multipartBuilder.build()).build();
            Call call = HttpUtil.getClient().newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read here on the OkHttp callback thread, and only the string and
                    // the status are passed to the main thread.
                    final String body = response.body().string();
                    final boolean successful = response.isSuccessful();
                    MyInfoActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (successful) {
                                Log.e(TAG, "bodyStr:" + body);
                                try {
                                    JSONObject jsonObject = new JSONObject(body);
                                    // "resultData" holds a JSON array string of upload results; an
                                    // empty parsed list is treated as failure.
                                    String data = jsonObject.getString("resultData");
                                    List<UploadPicResponse> responses = JsonUtil.parseList(data, UploadPicResponse.class);
                                    if (CollectionUtils.isEmpty(responses)) {
                                        progressDialog.dismiss();
                                        uiHandler.sendEmptyMessage(1);
                                    } else {
                                        StringBuilder sb = new StringBuilder();
                                        if (!CollectionUtils.isEmpty(responses)) {
                                            // Each result's small image URL is joined with ";" and
                                            // no trailing separator: results "a" and "b" give
                                            // "a;b", while a single result gives just its URL.
                                            for (int i = 0; i < responses.size(); i++) {
                                                sb.append(responses.get(i).getImageSmall());
                                                if (i != responses.size() - 1) {
                                                    sb.append(";");
                                                }
                                            }
                                        }
                                        avatarUrl = sb.toString();
                                        uiHandler.sendEmptyMessage(2);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    uiHandler.sendEmptyMessage(1);
                                }
                            } else {
                                uiHandler.sendEmptyMessage(1);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    MyInfoActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Network failures also end in message 1, which shows the failure
                            // toast and dismisses the progress dialog.
                            uiHandler.sendEmptyMessage(1);
                        }
                    });
                }
            });
        }
    }

    /**
     * 展示错误提醒
     */
    private void showInvalidImageDialog() {
        // The button listener is empty, so the button only closes the dialog.
        new AlertDialog.Builder(this).setTitle("提示").setMessage("您选择的不是有效的图片").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).create().show();
    }

    @Override
    public void showResult(CommonResult result) {
        // The progress dialog may already be gone, since message 1 dismisses it and a sex update
        // never shows it, hence the check.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (result != null) {
            if (result.isResultStatus()) {
                String reminder;
                // A sex update can only start once the picker exists, so userProfile is non-null
                // here; the avatar path can run without a profile, which is why that branch and
                // the save below check for null.
                if (sexChanged) {
                    reminder = "性别修改成功";
                    sexText.setText(selectedSex);
                    userProfile.setSex(sexCode);
                } else {
                    reminder = "头像修改成功";
                    if (userProfile != null) {
                        userProfile.setAvatar(avatarUrl);
                    }
                    avatarImage.setImageUrl(avatarUrl);
                }
                showToastShort(reminder);
                if (userProfile != null) {
                    // Writing the changed profile back keeps later reads from preferences, such as
                    // message 3, in line with what the screen now shows.
                    PreferenceUtil.getInstance().putObject("userProfile", userProfile);
                }
            } else {
                // A null result only dismisses the dialog, while a failed result shows the
                // server's error message.
                showToastShort(result.getErrorMessage());
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (uiHandler != null) {
            // Drops any pending messages for this instance; the static field itself keeps pointing
            // at this handler until the next onCreate replaces it.
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open sex picker and finishes the activity only when no picker is
        // showing.
        if (pickerView != null && pickerView.isShowing()) {
            pickerView.dismiss();
        } else {
            finish();
        }
    }
}
