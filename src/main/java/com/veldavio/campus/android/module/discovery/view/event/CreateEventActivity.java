/*
 * Collects an event's title, description, address, three times, audience, category, head count,
 * cost type and photos, then submits them through the presenter in two stages. submit checks the
 * form, locks the finish button and shows the progress dialog. If any image path lacks an "http"
 * prefix, uploadImages posts the files and joins the returned small-image URLs into imageUrls.
 * Either branch ends with message 2 on uiHandler, which calls submitActivity. One time picker and
 * one option picker are shared, and pickTarget and isInvitedPicker decide which field a choice
 * lands in. onActivityResult feeds photos and the chosen category back into the form, failures
 * re-enable it through message 1 or unlockForm, and a successful showResult asks one list screen
 * to refresh before closing.
 */
package com.veldavio.campus.android.module.discovery.view.event;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.veldavio.campus.android.module.discovery.model.entity.ActType;
import com.veldavio.campus.android.module.discovery.presenter.ActTypePresenter;
import com.veldavio.campus.android.module.discovery.view.contract.ActTypeView;
import com.veldavio.campus.android.module.index.model.entity.OrgTag;
import com.veldavio.campus.android.module.index.view.org.OrgEventFragment;
import com.veldavio.campus.android.module.index.view.org.SelectOrgTagActivity;
import com.veldavio.campus.android.module.me.view.MyStudentEventFragment;
import com.veldavio.campus.android.util.BitmapFileUtils;
import com.veldavio.campus.android.util.BitmapUtil;
import com.veldavio.campus.android.util.CollectionUtils;
import com.veldavio.campus.android.util.DateUtil;
import com.veldavio.campus.android.util.DensityUtil;
import com.veldavio.campus.android.util.JsonUtil;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.StringUtils;
import com.veldavio.campus.android.util.ToastUtils;
import com.veldavio.campus.android.widget.TitleBar;
import com.veldavio.campus.android.widget.pickerview.OptionsPickerView;
import com.veldavio.campus.android.widget.pickerview.TimePickerView;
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
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for creating an event. It validates the form, uploads any local images first, then
 * submits through ActTypePresenter. The outcome arrives in showResult or in the show*
 * callbacks.
 */
public class CreateEventActivity extends BaseActivity implements ActTypeView {

    private static final String TAG = CreateEventActivity.class.getSimpleName();
    private TitleBar titleBar;

    /**Title**/
    private EditText titleEdit;
    /**内容**/
    private EditText commentEdit;
    /**地点**/
    private EditText addressEdit;

    /**活动开始时间选择**/
    private LinearLayout startTimeLayout;
    private TextView startTimeText;
    /**活动结束时间选择**/
    private LinearLayout endTimeLayout;
    private TextView endTimeText;
    /**报名结束时间选择**/
    private LinearLayout joinEndTimeLayout;
    private TextView joinEndTimeText;
    /**活动对象**/
    private LinearLayout invitedTypeLayout;
    private EditText eventNumEdit;
    private TextView invitedTypeText;
    /**活动分类**/
    private LinearLayout eventTypeLayout;
    private TextView eventTypeText;
    /**费用类型**/
    private LinearLayout costTypeLayout;
    private TextView costTypeText;

    /**完成**/
    private TextView finishText;

    private InputMethodManager inputMethodManager;

    /**创建活动选择图片**/
    private LinearLayout uploadImageLayout;
    private ImageView uploadImageView;
    /**
     * Absolute paths of the local image files now shown in uploadImageLayout, kept in display
     * order. Each path is also the tag of its preview view, so a close tap can remove the matching
     * entry. uploadImages sends every entry.
     */
    private List<String> imagePaths = new ArrayList<String>();
    private int pickTarget = 1; //1,活动开始时间选择 2,活动结束时间选择 3,报名结束时间选择
    private TimePickerView datePicker;
    private OptionsPickerView optionPicker;
    /**
     * Decides where the shared option picker's choice goes: true writes into invitedTypeText,
     * false into costTypeText. It is set on each open because both lists share one picker.
     */
    private boolean isInvitedPicker = true;
    private ArrayList<String> invitedTypes = new ArrayList<String>();
    private ArrayList<String> costTypes = new ArrayList<String>();
    private LayoutInflater layoutInflater;
    /**
     * Camera output location, chosen in onContextItemSelected before the camera starts. It must
     * still hold the same value when result 10000 arrives, because that branch reads and rewrites
     * this file.
     */
    private String imageFileName;
    private String imagePath;

    private ProgressDialog progressDialog;

    private List<ActType> actTypes = new ArrayList<ActType>();
    /**
     * Index of the chosen category in the list handed to SelectOrgTagActivity, or -1 before any
     * choice. It is sent back as "selectPosTag" so the picker can preselect it.
     */
    private int selectedTagPos = -1;
    private OrgTag selectedOrgTag;
    /**
     * Category id passed to submitActivity. It stays 0 until a category result comes back.
     */
    private int selectedTagId;
    private int tagRequestCode;

    /**
     * Semicolon-joined URLs from the last successful upload. It keeps its previous value,
     * initially null, when submit finds nothing to upload.
     */
    private String imageUrls;

    /**
     * Filled only by the time picker. submit checks that the matching text is non-empty before
     * comparing these, and the text is set together with the Date, so the comparisons see non-null
     * values.
     */
    private Date startDate;
    private Date endDate;
    private Date joinEndDate;

    /**
     * Sent as the first argument of submitActivity. It stays 0 when the launching intent carries
     * no "orgId".
     */
    private int orgId = 0;
    private boolean isFromOrg;
    private boolean isFromMyStudent;

    @Override
    protected BasePresenter createPresenter() {
        // The result is kept as the base presenter field, and the rest of this class casts it to
        // ActTypePresenter. An override of newPresenter must therefore still return that type.
        return newPresenter();
    }

    protected ActTypePresenter newPresenter() {
        return new ActTypePresenter(this);
    }

    @Override
    protected void initView() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setBackClickListener(this,null);
        titleBar.setTitle("创建活动");
        titleBar.setFinishButton("创建",this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在上传数据");
        // Back can dismiss the dialog, but a touch outside it cannot.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);

        // This is the view whose id onClick routes to submit. submit disables it so a second tap
        // cannot start another request while one is running.
        finishText = (TextView) findViewById(R.id.tvFinish);

        startTimeLayout = (LinearLayout) findViewById(R.id.llStartTime);
        endTimeLayout = (LinearLayout) findViewById(R.id.llEndTime);
        joinEndTimeLayout = (LinearLayout) findViewById(R.id.llJoinEndTime);
        invitedTypeLayout = (LinearLayout) findViewById(R.id.llInvitedType);
        eventTypeLayout = (LinearLayout) findViewById(R.id.llType);
        costTypeLayout = (LinearLayout) findViewById(R.id.llCostType);

        endTimeText = (TextView) findViewById(R.id.tv_end_time);
        startTimeText = (TextView) findViewById(R.id.tv_start_time);
        joinEndTimeText = (TextView) findViewById(R.id.tv_join_end_time);
        invitedTypeText = (TextView) findViewById(R.id.tvInvitedType);
        eventTypeText = (TextView) findViewById(R.id.tv_event_type);
        costTypeText = (TextView) findViewById(R.id.tvCostType);

        titleEdit = (EditText) findViewById(R.id.et_event_title);
        addressEdit = (EditText) findViewById(R.id.et_event_address);
        commentEdit = (EditText) findViewById(R.id.et_event_comment);
        eventNumEdit = (EditText) findViewById(R.id.et_event_num);

        initDatePicker();
        initOptionPicker();

        //创建活动
        uploadImageLayout = (LinearLayout) findViewById(R.id.lyUploadImage);
        uploadImageView = (ImageView) findViewById(R.id.ivUpload);
        // A long press opens the upload menu through the context-menu registration. The click
        // listener opens the same menu on a plain tap.
        registerForContextMenu(uploadImageView);
        uploadImageView.setOnClickListener(this);

    }

    @Override
    protected void afterContentSet() {
        isFromOrg = getIntent().getBooleanExtra("isFromOrg",false);
        isFromMyStudent = getIntent().getBooleanExtra("isFromMyStudent",false);
        // Without the extra, orgId stays 0.
        orgId = getIntent().getIntExtra("orgId",0);


        ((ActTypePresenter) presenter).loadActTypes();

        // These lists are filled after initOptionPicker has already given the picker invitedTypes.
        // Each open in onClick passes the list again, so the picker always shows the current
        // contents.
        invitedTypes.add("不限");
        invitedTypes.add("男生");
        invitedTypes.add("女生");

        costTypes.add("免费");
        costTypes.add("AA制");
        costTypes.add("有人请客");

    }

    private void initDatePicker(){
        //活动开始时间
        datePicker = new TimePickerView(this, TimePickerView.TimePickerType.MONTH_DAY_HOUR_MIN);

        // The picker opens on the current time, and the same picker serves all three time fields.
        datePicker.setTime(new Date());
        //是否循环滚动
        datePicker.setCyclic(false);
        datePicker.setCancelable(true);
        //设置滚轮时间选择器监听
        datePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // The Date and its display text are stored together. submit validates the text but
                // compares the Date fields, so both must stay in step.
                if(pickTarget==1){
                    startDate = date;
                    startTimeText.setText(DateUtil.getInstance().format(date, "yyyy年MM月dd日(E) HH:mm"));
                }else if(pickTarget==2){
                    endDate = date;
                    endTimeText.setText(DateUtil.getInstance().format(date, "yyyy年MM月dd日(E) HH:mm"));
                } else if(pickTarget==3){
                    joinEndDate = date;
                    joinEndTimeText.setText(DateUtil.getInstance().format(date, "yyyy年MM月dd日(E) HH:mm"));
                }
            }
        });

    }

    private void initOptionPicker(){
        optionPicker = new OptionsPickerView<String>(this);
        optionPicker.setCancelable(true);
        optionPicker.setPicker(invitedTypes);
        optionPicker.setCyclic(false);
        // The picker starts on the second entry of whichever list it holds.
        optionPicker.setSelectOptions(1);
        optionPicker.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                if(isInvitedPicker){
                    // options1 indexes the list most recently passed to setPicker, which onClick
                    // keeps matched to isInvitedPicker.
                    String invitedType =  invitedTypes.get(options1);
                    invitedTypeText.setText(invitedType);
                }else{
                    String costType =  costTypes.get(options1);
                    costTypeText.setText(costType);
                }
            }
        });
    }

    @Override
    protected void initData() {

        startTimeLayout.setOnClickListener(this);
        endTimeLayout.setOnClickListener(this);
        joinEndTimeLayout.setOnClickListener(this);
        invitedTypeLayout.setOnClickListener(this);
        costTypeLayout.setOnClickListener(this);
        eventTypeLayout.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_event);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        layoutInflater = LayoutInflater.from(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.tvFinish:
                submit();
                break;
            case R.id.ivUpload:
                uploadImageView.showContextMenu();
                break;
            case R.id.llStartTime:
                // Moving focus onto the label and hiding the soft keyboard keeps an open keyboard
                // from an EditText over the picker. The same steps come before every picker in
                // this switch.
                startTimeText.setFocusable(true);
                startTimeText.setFocusableInTouchMode(true);
                startTimeText.requestFocus();
                startTimeText.findFocus();
                inputMethodManager.hideSoftInputFromWindow(startTimeText.getWindowToken(), 0);
                // The target is set before show, so the shared listener writes the chosen time
                // into the start fields.
                pickTarget = 1;
                datePicker.show();
                break;
            case R.id.llEndTime:
                endTimeText.setFocusable(true);
                endTimeText.setFocusableInTouchMode(true);
                endTimeText.requestFocus();
                endTimeText.findFocus();
                inputMethodManager.hideSoftInputFromWindow(endTimeText.getWindowToken(), 0);
                pickTarget = 2;
                datePicker.show();
                break;
            case R.id.llJoinEndTime:
                joinEndTimeText.setFocusable(true);
                joinEndTimeText.setFocusableInTouchMode(true);
                joinEndTimeText.requestFocus();
                joinEndTimeText.findFocus();
                inputMethodManager.hideSoftInputFromWindow(joinEndTimeText.getWindowToken(), 0);
                pickTarget = 3;
                datePicker.show();
                break;
            case R.id.llInvitedType:
                invitedTypeText.setFocusable(true);
                invitedTypeText.setFocusableInTouchMode(true);
                invitedTypeText.requestFocus();
                invitedTypeText.findFocus();
                inputMethodManager.hideSoftInputFromWindow(invitedTypeText.getWindowToken(), 0);
                //邀请对象选择
                isInvitedPicker = true;
                optionPicker.setTitle("邀请对象");
                optionPicker.setPicker(invitedTypes);
                optionPicker.show();
                break;
            case R.id.llCostType:
                costTypeText.setFocusable(true);
                costTypeText.setFocusableInTouchMode(true);
                costTypeText.requestFocus();
                costTypeText.findFocus();
                inputMethodManager.hideSoftInputFromWindow(costTypeText.getWindowToken(), 0);
                //费用类型选择
                isInvitedPicker = false;
                optionPicker.setTitle("费用类型");
                optionPicker.setPicker(costTypes);
                optionPicker.show();
                break;
            case R.id.llType:
                // The category screen is reused by turning each ActType into an OrgTag: the type
                // id becomes labelId and the type name becomes the label.
                Intent intent = new Intent(this, SelectOrgTagActivity.class);
                List<OrgTag> newTags = new ArrayList<OrgTag>();
                if(!CollectionUtils.isEmpty(actTypes)){
                    // Every type is offered, so the picker's positions are those of actTypes.
                    for(int i =0;i<actTypes.size();i++){
                        ActType actType = actTypes.get(i);
                        OrgTag tag = new OrgTag();
                        tag.setLabelId(actType.getActTypeId());
                        tag.setLabel(actType.getTypeName());
                        newTags.add(tag);
                    }
                }
                intent.putExtra("tag",(Serializable)newTags);
                if(selectedTagPos!=-1){
                    intent.putExtra("selectPosTag",selectedTagPos); //选中指定类型
                }
                // Request code 0 is matched by the first case of onActivityResult.
                tagRequestCode = 0;
                startActivityForResult(intent,tagRequestCode);
                break;
            case R.id.ivClose:
                // Two tags link the views: the close icon's tag is its preview item, and the
                // item's tag is the file path. Removing both, then showing the add button again,
                // brings the view and imagePaths back in step.
                View parentImage = (View) view.getTag();
                String filePath = (String)parentImage.getTag();
                uploadImageLayout.removeView(parentImage);
                imagePaths.remove(filePath);
                uploadImageView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 提交任务请求
     */
    private void submit(){
        // Checks run in form order, and the first empty field shows its toast and stops the
        // submit. The order is title, address, category, the three times, audience, head count,
        // cost and description.
        if(StringUtils.isEmpty(titleEdit.getText().toString())){
            ToastUtils.showShort(this,"活动标题为必填项");
            return;
        }
        if(StringUtils.isEmpty(addressEdit.getText().toString())){
            ToastUtils.showShort(this,"活动地址为必选项");
            return;
        }
        if(StringUtils.isEmpty(eventTypeText.getText().toString())){
            ToastUtils.showShort(this,"活动分类为必选项");
            return;
        }
        if(StringUtils.isEmpty(startTimeText.getText().toString())){
            ToastUtils.showShort(this,"活动开始时间为必选项");
            return;
        }
        if(StringUtils.isEmpty(endTimeText.getText().toString())){
            ToastUtils.showShort(this,"活动结束时间为必选项");
            return;
        }
        if(StringUtils.isEmpty(joinEndTimeText.getText().toString())){
            ToastUtils.showShort(this,"报名截止时间为必选项");
            return;
        }
        if(StringUtils.isEmpty(invitedTypeText.getText().toString())){
            ToastUtils.showShort(this,"活动邀请对象为必选项");
            return;
        }
        if(StringUtils.isEmpty(eventNumEdit.getText().toString())){
            ToastUtils.showShort(this,"活动人数为必填项");
            return;
        }else{
            // The accepted range is 1 to 2000 inclusive. For example, 0 and 2001 are rejected,
            // while 1 and 2000 pass.
            int eventNum = Integer.parseInt(eventNumEdit.getText().toString());
            if(eventNum>2000||eventNum<=0){
                ToastUtils.showShort(this,"活动人数限制为0-2000人");
                return;
            }
        }
        if(StringUtils.isEmpty(costTypeText.getText().toString())){
            ToastUtils.showShort(this,"活动费用为必选项");
            return;
        }
        if(StringUtils.isEmpty(commentEdit.getText().toString())){
            ToastUtils.showShort(this,"活动描述为必填项");
            return;
        }

        // Start must be strictly earlier than end, so equal times are rejected.
        if(!startDate.before(endDate)){
            showToastShort("活动开始时间不能晚于或等于活动结束时间");
            return;
        }

        //报名截止时间不能晚于活动结束时间
        if(endDate.before(joinEndDate)){
            showToastShort("报名截止时间不能晚于活动结束时间");
            return;
        }

        boolean needUpload = false;
        //判断是否需要上传图片
        for(String path:imagePaths){
            if(!path.startsWith("http")){
                needUpload = true;
            }
        }

        // The button is disabled and the dialog shown before any network work, so a second tap
        // cannot start a second submit. Message 1, a failed showResult and showWarning,
        // showMessage and showError are the paths that turn it back on.
        finishText.setEnabled(false);
        progressDialog.show();
        if(needUpload){
            //上传全部图片
            uploadImages(imagePaths);
        }else{
            uiHandler.sendEmptyMessage(2);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle("上传图片");
        menu.add(0, 1, 0, "拍照上传");
        menu.add(0, 2, 0, "本地上传");
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                // Each menu choice builds a fresh random file name, so a new capture never
                // overwrites an earlier photo.
                imageFileName = UUID.randomUUID().toString().replace("-","") + ".jpg";
                imagePath = CampusApplication.cacheDir + File.separator + imageFileName;

                Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the full image to imagePath rather than returning it in the
                // result intent. That is why result 10000 reads from imagePath.
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imagePath)));
                openCameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                startActivityForResult(openCameraIntent, 10000);
                break;
            case 2:
                imageFileName = UUID.randomUUID().toString().replace("-","") + ".jpg";
                imagePath = CampusApplication.cacheDir + File.separator + imageFileName;

                Intent intent = new Intent(this, ImageSelectorActivity.class);
                // The gallery screen receives the current paths as its starting selection, with a
                // cap of 3. Its result replaces the whole list.
                intent.putExtra("MaxSelectNum", 3);// 最大图片选择数量
                intent.putExtra("selectedImages", (Serializable) imagePaths);// 初始图片
                intent.putExtra("SelectMode", ImageSelectorActivity.MODE_MULTIPLE);// 选择模式
                startActivityForResult(intent, 66);
                break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                // When no data comes back, the previous selection stays. The label is written only
                // when the tag carries non-empty text, and submit needs that text.
                if (data != null) {
                    selectedTagPos = data.getIntExtra("selectPos", 0);
                    selectedOrgTag = (OrgTag) data.getSerializableExtra("orgTag");
                    selectedTagId = selectedOrgTag.getLabelId();
                }
                if (selectedOrgTag != null && !StringUtils.isEmpty(selectedOrgTag.getLabel())) {
                    eventTypeText.setText(selectedOrgTag.getLabel());
                }
                break;
            case 66:
                if (resultCode == Activity.RESULT_OK) {
                    data.getData();
                    if(imagePaths!=null){
                        // A gallery result clears every existing preview and path, camera shots
                        // included, and then rebuilds both from the returned list.
                        imagePaths.clear();
                        uploadImageLayout.removeAllViews();
                    }
                    ArrayList<String> filePathList = (ArrayList<String>) data.getSerializableExtra("outputList");

                    if (!CollectionUtils.isEmpty(filePathList)) {
                        for (String filePath : filePathList) {
                            Log.e(TAG, "filePath:" + filePath);
                            // Processing stops at the first file that is not an image. Files
                            // before it stay added, and files after it are skipped.
                            if (!BitmapUtil.isImage(filePath)) {
                                showInvalidImageDialog();
                                Log.e(TAG, "The selected file is not a valid image.");
                                return;
                            }
                            Bitmap bitmap = null;
                            File file = new File(filePath);
                            try {
                                // Decoding is sampled to about 480x800 to bound memory. A rotation
                                // is applied only when the reported degree is positive, and the
                                // result is written to its own cache file, which is the path kept.
                                bitmap = BitmapUtil.decodeBitmap(new FileInputStream(new File(filePath)), 480, 800);
                                int rotate = BitmapUtil.getRotateDegree(filePath);
                                if (rotate > 0) {
                                    bitmap = BitmapUtil.rotateBitmap(bitmap, rotate);
                                }
                                String savePath = CampusApplication.cacheDir + File.separator + UUID.randomUUID().toString().replace("-","") + ".jpg";
                                BitmapFileUtils.saveBitmap(bitmap, savePath);
                                // From here on, the saved copy's path is used for the tag and for
                                // imagePaths, not the original gallery file.
                                file = new File(savePath);
                            } catch (FileNotFoundException fer) {
                                Log.e(TAG, "Can not find file:" + file.getAbsolutePath(), fer);
                                ToastUtils.showShort(this, "加载图片失败");
                                return;
                            }
                            if (bitmap == null) {
                                ToastUtils.showShort(this, "加载图片失败");
                                return;
                            }

                            View parent = layoutInflater.inflate(R.layout.item_week_task_upload_image, null);
                            // Tagging the item with its path and the close icon with its item is
                            // the chain that the ivClose case in onClick follows.
                            parent.setTag(file.getAbsolutePath());
                            RoundedImageView img = (RoundedImageView) parent.findViewById(R.id.ivImage);
                            img.setImageBitmap(bitmap);
                            ImageView close = (ImageView) parent.findViewById(R.id.ivClose);
                            close.setTag(parent);

                            close.setOnClickListener(this);
                            // Each preview is a 70dp square, converted to pixels for this screen's
                            // density.
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtil.dip2px(this, 70), DensityUtil.dip2px(this, 70));
                            uploadImageLayout.addView(parent, params);
                            imagePaths.add(file.getAbsolutePath());
                        }
                    }
                    // The add button is hidden once three or more images are shown, and a close
                    // tap brings it back.
                    if(imagePaths.size()>2){
                        uploadImageView.setVisibility(View.GONE);
                    }
                }
                break;
            case 10000:
                if (resultCode == Activity.RESULT_OK) {
                    Log.e(TAG, "uploadFilePath:" + imagePath);
                    Bitmap bitmap = null;
                    File file = new File(imagePath);
                    // A missing output file means the camera wrote nothing, so no preview is
                    // added.
                    if (!file.exists()) {
                        ToastUtils.showShort(this, "图片不存在");
                        return;
                    }
                    try {
                        bitmap = BitmapUtil.decodeBitmap(new FileInputStream(new File(imagePath)), 480, 800);
                        int rotate = BitmapUtil.getRotateDegree(imagePath);
                        Log.d(TAG, "Image rorate:" + rotate);
                        if (rotate > 0) {
                            bitmap = BitmapUtil.rotateBitmap(bitmap, rotate);
                        }
                        // The camera file is overwritten in place with the sampled and rotated
                        // bitmap. The gallery branch writes a new file instead.
                        BitmapFileUtils.saveBitmap(bitmap, imagePath);
                    } catch (Exception e) {
                        Log.e(TAG, "Progress image failed." + e.toString(), e);
                        ToastUtils.showShort(this, "加载图片失败");
                        return;
                    }
                    if (bitmap == null) {
                        ToastUtils.showShort(this, "加载图片失败");
                        return;
                    }
                    View parent = layoutInflater.inflate(R.layout.item_week_task_upload_image, null);
                    parent.setTag(file.getAbsolutePath());
                    RoundedImageView img = (RoundedImageView) parent.findViewById(R.id.ivImage);
                    img.setImageBitmap(bitmap);
                    ImageView close = (ImageView) parent.findViewById(R.id.ivClose);
                    close.setTag(parent);

                    close.setOnClickListener(this);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtil.dip2px(this, 70), DensityUtil.dip2px(this, 70));
                    uploadImageLayout.addView(parent, params);
                    imagePaths.add(file.getAbsolutePath());
                    if(imagePaths.size()>2){
                        uploadImageView.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    /**
     * The handler is created together with the activity on the main thread, so both messages run
     * there. Message 1 reports an upload failure and unlocks the form. Message 2 performs the
     * actual submit.
     */
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    ToastUtils.showShort(CreateEventActivity.this,"上传图片失败");
                    finishText.setEnabled(true);
                    progressDialog.dismiss();
                    break;
                case 2:
                    ((ActTypePresenter)presenter).submitActivity(orgId,titleEdit.getText().toString(),commentEdit.getText().toString(), imageUrls,
                            DateUtil.getInstance().format(startDate, "yyyy-MM-dd HH:mm:ss"),
                            DateUtil.getInstance().format(endDate, "yyyy-MM-dd HH:mm:ss"),
                            DateUtil.getInstance().format(joinEndDate, "yyyy-MM-dd HH:mm:ss"),
                            addressEdit.getText().toString(),invitedTypeText.getText().toString(),selectedTagId,
                            costTypeText.getText().toString(),
                            Integer.parseInt(eventNumEdit.getText().toString()));
                    break;
            }
        }
    };

    /**
     * 上传文件
     *
     * @param files
     */
    private void uploadImages(List<String> files) {
        PreferenceUtil.getInstance().getString("accessToken", "");
        // Every file becomes its own part named "file", sent as octet-stream under a fresh random
        // .jpg name. For example, two paths give two parts in list order.
        MediaType MEDIA_TYPE_JPG = MediaType.parse("application/octet-stream");
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        for (String path : files) {
            File file = new File(path);
            RequestBody responseBody = RequestBody.create(MEDIA_TYPE_JPG, file);
            builder.addFormDataPart("file", UUID.randomUUID().toString().replace("-", "") + ".jpg", responseBody);
        }
        MultipartBody requestBody = builder.build();
        Request request = new Request.Builder()
                .url("http://api.example:21310/v2/common/upload")
                .post(requestBody)
                .build();
        Call call = HttpUtil.getClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read on OkHttp's callback thread, before the hop to the main thread.
                // Only the string and the success flag cross over.
                final String bodyStr = response.body().string();
                final boolean success = response.isSuccessful();
                CreateEventActivity.this.runOnUiThread(new Runnable() {                                             //更新UI，必须在主线程中进行
                    @Override
                    public void run() {
                        if (success) {
                            Log.e(TAG,"bodyStr:"+bodyStr);
                            try {
                                JSONObject jsonObj = new JSONObject(bodyStr);
                                // The "resultData" field must be a JSON array string of
                                // UploadPicResponse. A missing field or bad JSON lands in the
                                // catch and sends message 1.
                                String jsonData = jsonObj.getString("resultData");
                                List<UploadPicResponse> uploadPicResponses = JsonUtil.parseList(jsonData, UploadPicResponse.class);
                                if(CollectionUtils.isEmpty(uploadPicResponses)){
                                    progressDialog.dismiss();
                                    uiHandler.sendEmptyMessage(1);
                                    return;
                                }
                                // The small-image URLs are joined in response order with ";"
                                // between them and none at the end. For example, responses "a" and
                                // "b" give "a;b", and a single response gives just "a".
                                StringBuilder sb = new StringBuilder();
                                if(!CollectionUtils.isEmpty(uploadPicResponses)){
                                    for(int i=0;i<uploadPicResponses.size();i++){
                                        UploadPicResponse response = uploadPicResponses.get(i);
                                        sb.append(response.getImageSmall());
                                        if(i!=uploadPicResponses.size()-1){
                                            sb.append(";");
                                        }
                                    }
                                }
                                imageUrls = sb.toString();
                                uiHandler.sendEmptyMessage(2); //发送信息提交请求
                            } catch (JSONException e) {
                                e.printStackTrace();
                                uiHandler.sendEmptyMessage(1);
                            }
                        } else {
                            // A response that is not a success status takes the same failure path
                            // as a network error.
                            uiHandler.sendEmptyMessage(1); //失败
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                CreateEventActivity.this.runOnUiThread(new Runnable() {                                             //更新UI，必须在主线程中进行
                    @Override
                    public void run() {
                        uiHandler.sendEmptyMessage(1); //失败
                    }
                });
            }
        });
    }

    private void showInvalidImageDialog(){
        // The dialog only informs the user. Its button just closes it, and the form is left as
        // onActivityResult left it.
        new AlertDialog.Builder(this).setTitle("提示")
                .setMessage("您选择的不是有效的图片")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create().show();
    }

    @Override
    public void showResult(CommonResult result) {
        // A null result is ignored. A failed one dismisses the dialog, re-enables the finish
        // button and shows the server's message.
        if(result!=null){
            if(result.isResultStatus()){
                showToastShort("活动创建成功");
                // Only one list screen gets the refresh message. isFromMyStudent is checked
                // before isFromOrg, and the general list is the fallback.
                if(isFromMyStudent){
                    if (MyStudentEventFragment.handler != null) {
                        MyStudentEventFragment.handler.sendEmptyMessage(MyStudentEventFragment.REFRESH_WHAT);
                    }
                } else if(isFromOrg) {
                    if (OrgEventFragment.refreshHandler != null) {
                        OrgEventFragment.refreshHandler.sendEmptyMessage(OrgEventFragment.MSG_REFRESH);
                    }
                } else{
                    //刷新任务列表页面数据
                    if (StudentEventListFragment.handler != null) {
                        StudentEventListFragment.handler.sendEmptyMessage(StudentEventListFragment.REFRESH_WHAT);
                    }
                }

                // The activity is closed only after a refresh message has gone to the chosen list
                // screen, if that screen's handler exists.
                finish();
            }else{
                progressDialog.dismiss();
                finishText.setEnabled(true);
                showToastShort(result.getErrorMessage());
            }
        }
    }

    @Override
    public void showActTypes(List<ActType> actTypes) {
        // A null or empty list leaves the earlier category list in place, so a later empty load
        // cannot wipe categories the user could already pick.
        if(!CollectionUtils.isEmpty(actTypes)){
            this.actTypes = actTypes;
        }
    }

    @Override
    public void showWarning(String msg) {
        // Warnings, messages and errors each reopen the form through unlockForm after the base
        // class handles the text. Any of them ends a running submit.
        super.showWarning(msg);
        unlockForm();
    }

    @Override
    public void showMessage(String msg) {
        super.showMessage(msg);
        unlockForm();
    }

    @Override
    public void showError(String errorMsg) {
        super.showError(errorMsg);
        unlockForm();
    }

    /**
     * The presenter reports errors from its worker thread, while the button and the dialog belong
     * to the main thread.
     */
    private void unlockForm() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                finishText.setEnabled(true);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first closes any open picker and keeps the screen. The activity finishes only when
        // neither picker is showing.
        if(optionPicker.isShowing()||datePicker.isShowing()){
            if(optionPicker.isShowing()){
                optionPicker.dismiss();
            }
            if(datePicker.isShowing()){
                datePicker.dismiss();
            }
            return;
        }
        finish();
    }
}
