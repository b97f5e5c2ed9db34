/*
 * Collects the fields for a new organization and submits them through OrgIconPresenter: a name, a
 * cipher, a description capped at 30 characters, a tag and an icon. The presenter loads the icon
 * lists right after the content is set, and they arrive in showOrgIcons; the tag choices are
 * copied from VolOrgFragment's static orgTags. Tags and icons are picked in SelectOrgTagActivity
 * and SelectOrgIconActivity, started for result with request codes 0 and 1. onActivityResult turns
 * the returned position into the selected tag or icon URL. submitOrg disables the finish button,
 * and each presenter callback (showResult, showMessage, showWarning, showError) enables it again.
 */
package com.veldavio.campus.android.module.index.view.org;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.base.activity.BaseActivity;
import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.index.model.entity.OrgIcon;
import com.veldavio.campus.android.module.index.model.entity.OrgIconModel;
import com.veldavio.campus.android.module.index.model.entity.OrgTag;
import com.veldavio.campus.android.module.index.presenter.OrgIconPresenter;
import com.veldavio.campus.android.module.index.view.IndexFragment;
import com.veldavio.campus.android.module.index.view.callback.OrgIconView;
import com.veldavio.campus.android.util.CollectionUtils;
import com.veldavio.campus.android.util.StringUtils;
import com.veldavio.campus.android.util.ToastUtils;
import com.veldavio.campus.android.widget.TitleBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 创建组织页面
 *
 */
public class CreateOrgActivity extends BaseActivity implements OrgIconView {
    private TitleBar titleBar;
    private LinearLayout orgTagLayout;
    private TextView orgTagValue;
    private ImageView orgIconView;
    private LinearLayout orgIconLayout;
    private EditText orgNameEdit;
    private EditText orgContentEdit,orgCipherEdit;
    private TextView finishButton;
    /**
     * Replaced as a whole by showOrgIcons. Choosing a purchasable icon moves it from buyIcons into
     * this list.
     */
    private List<OrgIcon> ownIcons = new ArrayList<>();
    private List<OrgIcon> buyIcons = new ArrayList<>();
    /**
     * -1 means no tag chosen yet; only a chosen position is passed back to the tag picker.
     */
    private int selectedTagPos = -1;
    private int selectedIconPos = -1;
    /**
     * Tells which list selectedIconPos indexes into.
     */
    private boolean isSelectOwn;// 区别是自己的icon还是可购买的icon
    private String selectedIconUrl;
    private OrgTag selectedTag;
    /**
     * Only records the code last used; onActivityResult switches on its own requestCode parameter,
     * not on this field.
     */
    private int requestCode;// 请求码区分是来自标签返回还是icon返回
    /**
     * Other methods cast presenter to OrgIconPresenter, so the object returned here must be one.
     */
    @Override
    protected BasePresenter createPresenter() {
        return createOrgIconPresenter();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_org);
    }
    protected OrgIconPresenter createOrgIconPresenter() {
        return new OrgIconPresenter(this);
    }
    /**
     * Requests the icon lists early. If the icon picker is opened before showOrgIcons arrives, it
     * receives the initial empty lists.
     */
    @Override
    protected void afterContentSet() {
        ((OrgIconPresenter) presenter).loadOrgIcons();
    }
    @Override
    protected void initView() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setBackClickListener(this, null);
        titleBar.setTitle("创建组织");
        titleBar.setFinishButton("完成", this);
        orgTagLayout = (LinearLayout) findViewById(R.id.llOrgTag);
        orgIconLayout = (LinearLayout) findViewById(R.id.llOrgIcon);
        orgNameEdit = (EditText) findViewById(R.id.etOrgName);
        orgCipherEdit = (EditText) findViewById(R.id.etOrgCipher);
        orgContentEdit = (EditText) findViewById(R.id.etOrgContent);
        // Caps the description at 30 characters. Pasting 35 characters shows the toast, keeps the
        // first 30 and moves the cursor to the end. The setText call fires this watcher again with
        // 30 characters, which passes the check, so it does not loop.
        orgContentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String temp = s.toString();
                if (temp.length()>30) {
                    showToastShort("字数限制在30字以内");
                    s = temp.substring(0, 30);
                    orgContentEdit.setText(s);
                    //设置新的光标所在位置
                    orgContentEdit.setSelection(s.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        orgTagValue = (TextView) findViewById(R.id.tvOrgTagValue);
        orgIconView = (ImageView) findViewById(R.id.iv_organization_icon);
        finishButton = (TextView)findViewById(R.id.tvFinish);
        finishButton.setOnClickListener(this);
        // Puts the cursor at the end of any prefilled text in each field.
        Selection.setSelection(orgNameEdit.getText(), orgNameEdit.getText().toString().length());
        Selection.setSelection(orgCipherEdit.getText(), orgCipherEdit.getText().toString().length());
        Selection.setSelection(orgContentEdit.getText(), orgContentEdit.getText().toString().length());
    }

    @Override
    protected void initData() {
        orgIconLayout.setOnClickListener(this);
        orgTagLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 完成按钮
            case R.id.tvFinish:
                submitOrg();
                break;
            // 组织图标
            case R.id.llOrgIcon:
                // Both icon lists go to the picker. A previous choice and the list it belongs to
                // are passed only once an icon has been picked.
                Intent iconIntent = new Intent(this, SelectOrgIconActivity.class);
                iconIntent.putExtra("ownOrgIconList", (Serializable) ownIcons);
                iconIntent.putExtra("buyOrgIconList", (Serializable) buyIcons);
                if (selectedIconPos != -1) {
                    iconIntent.putExtra("isSelectOwn",isSelectOwn);
                    iconIntent.putExtra("selectPosIcon", selectedIconPos);
                }
                requestCode = 1;
                startActivityForResult(iconIntent, requestCode);
                break;
            // 组织标签
            case R.id.llOrgTag:
                Intent tagIntent = new Intent(this, SelectOrgTagActivity.class);
                // Copies the shared tag list and drops its first entry, so the picker is never
                // offered that entry. For example, [A, B, C] becomes [B, C], and the returned
                // positions index the trimmed list.
                List<OrgTag> tags = new ArrayList<>();
                if (!CollectionUtils.isEmpty(VolOrgFragment.orgTags)) {
                    tags.addAll(VolOrgFragment.orgTags);
                    if (tags.size() > 0) {
                        tags.remove(0);
                    }
                }
                tagIntent.putExtra("tag", (Serializable) tags);
                if (selectedTagPos != -1) {
                    tagIntent.putExtra("selectPosTag", selectedTagPos);
                }
                requestCode = 0;
                startActivityForResult(tagIntent, requestCode);
                break;
            default:
                break;
        }
    }
    /**
     * Checks the name, the tag label text, the icon URL and the description, in that order. The
     * first one missing shows a toast and stops. The tag is checked through orgTagValue's text,
     * which onActivityResult sets only when selectedTag has a non-empty label. So selectedTag is
     * non-null whenever the request is sent. The cipher is not checked.
     */
    private void submitOrg() {
        if (orgNameEdit.getText().toString().isEmpty()) {
            ToastUtils.showShort(CreateOrgActivity.this, "组织名称为必填项");
        } else if (orgTagValue.getText().toString().isEmpty()) {
            ToastUtils.showShort(CreateOrgActivity.this, "组织标签为必选项");
        } else if (selectedIconUrl == null || selectedIconUrl.isEmpty()) {
            ToastUtils.showShort(CreateOrgActivity.this, "组织图标为必选项");
        } else if (orgContentEdit.getText().toString().isEmpty()) {
            ToastUtils.showShort(CreateOrgActivity.this, "组织描述为必填项");
        } else {
            // Blocks repeat taps until a presenter callback enables the button again.
            finishButton.setEnabled(false);
            ((OrgIconPresenter) presenter).applyOrg(0, orgNameEdit.getText().toString(), selectedIconUrl,selectedTag.getLabelId(), selectedTag.getLabel(), orgContentEdit.getText().toString(),orgCipherEdit.getText().toString(),orgContentEdit.getText().toString());
        }
    }
    /**
     * With null data the previous selection is kept. A missing "selectPos" extra defaults to 0.
     * Picking a purchasable icon moves it to the own list and rewrites the index. For example,
     * with 2 own and 3 buy icons, picking buy index 1 loads buy[1]'s URL and appends that icon to
     * the own list, which then has 3 entries. The icon is removed from the buy list, isSelectOwn
     * becomes true and selectedIconPos becomes 2, so reopening the picker marks it in the own
     * list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
                if (data != null) {
                    selectedTagPos = data.getIntExtra("selectPos", 0);
                    selectedTag = (OrgTag) data.getSerializableExtra("orgTag");
                }
                if (selectedTag != null && !StringUtils.isEmpty(selectedTag.getLabel())) {
                    orgTagValue.setText(selectedTag.getLabel());
                }
                break;
            case 1:
                if (data != null) {
                    selectedIconPos = data.getIntExtra("selectPos", 0);
                    isSelectOwn = data.getBooleanExtra("isSelectOwn", true);
                }
                if (isSelectOwn) {
                    // With an empty list or no position the previous URL and image stay as they
                    // were.
                    if (ownIcons != null && ownIcons.size() > 0 && selectedIconPos != -1) {
                        selectedIconUrl = ownIcons.get(selectedIconPos).getIcon();
                        Glide.with(this).load(selectedIconUrl).into(orgIconView);
                    }
                } else {
                    if (buyIcons != null && buyIcons.size() > 0 && selectedIconPos != -1) {
                        selectedIconUrl = buyIcons.get(selectedIconPos).getIcon();
                        Glide.with(this).load(selectedIconUrl).into(orgIconView);
                        ownIcons.add(buyIcons.get(selectedIconPos));
                        buyIcons.remove(selectedIconPos);
                        isSelectOwn = true;
                        selectedIconPos = ownIcons.size() -1;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * On success it shows a toast, sends message 1 to IndexFragment's handler when one exists, and
     * closes the activity. On failure it shows the server's error message. A null result only
     * enables the button again.
     */
    @Override
    public void showResult(CommonResult result) {
        finishButton.setEnabled(true);
        if(result != null) {
            if (result.isResultStatus()) {
                showToastShort("创建成功");
                // 通知首页
                if (IndexFragment.uiHandler != null) {
                    IndexFragment.uiHandler.sendEmptyMessage(1);
                }
                finish();
            } else {
                showToastShort(result.getErrorMessage());
            }

        }
    }

    @Override
    public void showOrgIcons(OrgIconModel orgIconModel) {
        // A null model leaves the current lists unchanged.
        if (orgIconModel != null) {
            ownIcons =orgIconModel.getOwnOrgIconList();
            buyIcons = orgIconModel.getBuyOrgIconList();
        }
    }

    /**
     * Shows the message as the base class does, then enables the button again so the user can
     * retry.
     */
    @Override
    public void showMessage(String message) {
        super.showMessage(message);
        finishButton.setEnabled(true);
    }

    @Override
    public void showWarning(String message) {
        super.showWarning(message);
        finishButton.setEnabled(true);
    }

    @Override
    public void showError(String message) {
        super.showError(message);
        finishButton.setEnabled(true);
    }
}
