/*
 * Lets the user pick an organization icon from two grids: icons already owned and icons that can
 * be bought with score points. The selection is kept as iconId-to-checked maps for each grid, and
 * isSelectOwn says which grid holds it. Adapters read these maps when binding rows. Tapping an
 * owned icon returns at once. Tapping a buyable icon checks the score, asks for confirmation,
 * sends exchangeOrgIcon, and only a successful showResult marks that icon and returns. Every exit
 * passes resultCode 1 with isSelectOwn and, where set, selectPos, the index within the chosen
 * list.
 */
package com.veldavio.campus.android.module.index.view.org;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldavio.campus.android.R;
import com.veldavio.campus.android.base.activity.BaseActivity;
import com.veldavio.campus.android.base.adapter.BaseListAdapter;
import com.veldavio.campus.android.base.adapter.ViewHolder;
import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.index.model.entity.OrgIcon;
import com.veldavio.campus.android.module.index.presenter.CommonResultPresenter;
import com.veldavio.campus.android.module.index.view.callback.ResultNotifyView;
import com.veldavio.campus.android.module.user.model.entity.UserProfile;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.widget.ImageCacheView;
import com.veldavio.campus.android.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 组织图标选择界面
 */

public class SelectOrgIconActivity extends BaseActivity implements AdapterView.OnItemClickListener, ResultNotifyView{
    private TitleBar titleBar;
    private ImageView backView;
    private Dialog buyConfirmDialog;//购买图标确定窗口
    private GridView ownIconGrid, buyIconGrid;
    private BaseListAdapter<OrgIcon> ownIconAdapter, buyIconAdapter;
    private List<OrgIcon> ownIconList = new ArrayList<>(), buyIconList = new ArrayList<>();
    /**
     * Maps iconId to checked. An id missing from a map is drawn as unchecked. After any selection
     * change only one of the two maps has entries.
     */
    private Map<Integer, Boolean> ownCheckedMap = new HashMap<>(), buyCheckedMap = new HashMap<>();
    /**
     * Reassigned for each bound row, so these hold only the check view of whichever row was bound
     * last.
     */
    private ImageView ownCheckView, buyCheckView;
    /**
     * The selected positions index into ownIconList and buyIconList, with -1 meaning none.
     * pendingBuyPos is the buy-grid index awaiting confirmation, set before the dialog opens and
     * read when saving and in showResult.
     */
    private int ownSelectedPos = -1, buySelectedPos = -1, pendingBuyPos = -1, resultCode = 1;
    private int initialPos = -1;//初始化（默认）选中图标位置
    private boolean isSelectOwn;
    private RelativeLayout rootLayout;
    private UserProfile userProfile;

    @Override
    protected BasePresenter createPresenter() {
        return createCommonResultPresenter();
    }

    protected CommonResultPresenter createCommonResultPresenter() {
        return new CommonResultPresenter(this);
    }

    @Override
    protected void initView() {
        //设置标题行
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setBackClickListener(this, null);
        titleBar.setTitle("添加头像");

        backView = (ImageView) findViewById(R.id.ivBack);
        ownIconGrid = (GridView) findViewById(R.id.gvOwnIcon);
        buyIconGrid = (GridView) findViewById(R.id.gvBuyIcon);

        backView.setOnClickListener(this);
        ownIconGrid.setOnItemClickListener(this);
        buyIconGrid.setOnItemClickListener(this);

        initBuyConfirmDialog();
    }

    /**
     * 初始化对话框
     */
    private void initBuyConfirmDialog() {
        buyConfirmDialog = new Dialog(this, R.style.customDialog);
        buyConfirmDialog.setContentView(R.layout.dialog_cancle_course_remind);
        buyConfirmDialog.setCanceledOnTouchOutside(false);
        TextView dialogTip = (TextView) buyConfirmDialog.findViewById(R.id.tvTip);
        dialogTip.setText("您确定要购买该组织图标？");
        buyConfirmDialog.getWindow().setGravity(Gravity.CENTER);

        LinearLayout save = (LinearLayout) buyConfirmDialog.findViewById(R.id.llSave);
        LinearLayout cancle = (LinearLayout) buyConfirmDialog.findViewById(R.id.llCancle);

        // Both dialog buttons go to onClick, which tells them apart by view id.
        cancle.setOnClickListener(this);
        save.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_org_icon);
        // The adapters are built on whatever lists the fields hold when this runs. refreshAdapters
        // later hands them the current field values through replaceData.
        initIconAdapters();
    }

    @Override
    protected void afterContentSet() {
        userProfile = PreferenceUtil.getInstance().getObject("userProfile", UserProfile.class);
        buyIconList = (List<OrgIcon>) getIntent().getSerializableExtra("buyOrgIconList");//购买的组织图标列表
        ownIconList = (List<OrgIcon>) getIntent().getSerializableExtra("ownOrgIconList");//拥有的组织图标列表
        // Defaults to 0, and the same index seeds both the own and the buy positions; isSelectOwn
        // decides which list it really refers to.
        initialPos = getIntent().getIntExtra("selectPosIcon", 0);
        ownSelectedPos = initialPos;
        buySelectedPos = initialPos;
        isSelectOwn = getIntent().getBooleanExtra("isSelectOwn", true);
        // Only the map of the grid named by isSelectOwn gets an entry. For example,
        // selectPosIcon=2 with isSelectOwn=false gives buyCheckedMap {id of buyIconList[2]: true}.
        // The index must be within that list when it is non-empty.
        if (isSelectOwn) {//拥有则显示
            if (ownIconList != null && ownIconList.size() > 0) {
                ownCheckedMap.put(ownIconList.get(initialPos).getIconId(), true);
            }
        } else {
            if (buyIconList != null && buyIconList.size() > 0) {
                buyCheckedMap.put(buyIconList.get(initialPos).getIconId(), true);
            }
        }
    }

    private void initIconAdapters() {
        ownIconAdapter = new BaseListAdapter<OrgIcon>(this, ownIconList, R.layout.rv_org_icon_own) {
            @Override
            public void convert(ViewHolder holder, OrgIcon orgIcon) {
                ImageCacheView imageCacheView = (ImageCacheView) holder.getView(R.id.iv_team_icon);
                imageCacheView.setImageUrl(orgIcon.getIcon());
                ownCheckView = (ImageView) holder.getView(R.id.iv_team_icon_select);
                // An owned icon shows its check only while the selection is in the owned grid and
                // the map marks its id true. The buy grid below mirrors this with the flag
                // inverted.
                if (isSelectOwn) {//拥有的组织图标被选中状态判断
                    if (ownCheckedMap.get(orgIcon.getIconId()) != null) {
                        if (ownCheckedMap.get(orgIcon.getIconId())) {
                            ownCheckView.setVisibility(View.VISIBLE);
                        } else {
                            ownCheckView.setVisibility(View.GONE);
                        }
                    } else {
                        ownCheckView.setVisibility(View.GONE);
                    }
                } else {
                    ownCheckView.setVisibility(View.GONE);
                }

            }
        };
        ownIconGrid.setAdapter(ownIconAdapter);
        buyIconAdapter = new BaseListAdapter<OrgIcon>(this, buyIconList, R.layout.rv_org_icon_buy) {
            @Override
            public void convert(ViewHolder holder, OrgIcon orgIcon) {
                // The point cost is joined to an empty string so it is passed as text.
                holder.setText(R.id.tv_team_icon_score, "" + orgIcon.getScoreCost());//设置图标价格
                ImageCacheView imageCacheView = (ImageCacheView) holder.getView(R.id.iv_team_icon);
                imageCacheView.setImageUrl(orgIcon.getIcon());
                buyCheckView = (ImageView) holder.getView(R.id.iv_team_icon_select);
                if (isSelectOwn) {//买的的组织图标被选中状态判断
                    buyCheckView.setVisibility(View.GONE);
                } else {
                    if (buyCheckedMap.get(orgIcon.getIconId()) != null) {
                        if (buyCheckedMap.get(orgIcon.getIconId())) {
                            buyCheckView.setVisibility(View.VISIBLE);
                        } else {
                            buyCheckView.setVisibility(View.GONE);
                        }
                    } else {
                        buyCheckView.setVisibility(View.GONE);
                    }
                }
            }
        };
        buyIconGrid.setAdapter(buyIconAdapter);
    }

    private void refreshAdapters() {
        // Both grids are redrawn together because a change of selection clears the checks in the
        // other grid as well.
        ownIconAdapter.replaceData(ownIconList);
        ownIconAdapter.notifyDataSetChanged();
        buyIconAdapter.replaceData(buyIconList);
        buyIconAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back returns the current selection without any change. selectPos is added only when
            // the active grid has a position other than -1.
            case R.id.ivBack://返回键
                Intent intent = new Intent();
                intent.putExtra("isSelectOwn", isSelectOwn);
                if (isSelectOwn) {
                    if (ownSelectedPos != -1) {
                        intent.putExtra("selectPos", ownSelectedPos);
                    }
                } else {
                    if (buySelectedPos != -1) {
                        intent.putExtra("selectPos", buySelectedPos);
                    }
                }
                setResult(resultCode, intent);
                finish();
                break;
            case R.id.llSave:
                buyConfirmDialog.dismiss();
                ((CommonResultPresenter) presenter).exchangeOrgIcon(buyIconList.get(pendingBuyPos).getIconId());
                break;
            case R.id.llCancle:
                buyConfirmDialog.dismiss();
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        switch (adapterView.getId()) {
            case R.id.gvOwnIcon:
                isSelectOwn = true;
                // A tap on a different icon clears both maps, then marks every owned icon false
                // except those whose id matches the tapped one. A repeat tap leaves the maps as
                // they were.
                if (ownSelectedPos != position) {//当前点的位置与保存上一次选中位置不同
                    if (ownCheckedMap != null) {
                        ownCheckedMap.clear();
                    }
                    if (buyCheckedMap != null) {
                        buyCheckedMap.clear();
                    }
                    for (OrgIcon orgIcon : ownIconList) {
                        if (orgIcon.getIconId() != ownIconList.get(position).getIconId()) {
                            ownCheckedMap.put(orgIcon.getIconId(), false);//不是当前点击的设置为false
                        } else {
                            ownCheckedMap.put(orgIcon.getIconId(), true);//只设置当前点击的为true
                        }

                    }
                }
                ownSelectedPos = position;//保存上一次选中位置
                refreshAdapters();
                // isSelectOwn was set true above, so the first branch builds the result:
                // isSelectOwn=true and selectPos=position.
                Intent intent = new Intent();
                if (isSelectOwn) {
                    if (ownSelectedPos != -1) {
                        intent.putExtra("isSelectOwn", isSelectOwn);
                    }
                    intent.putExtra("selectPos", ownSelectedPos);
                } else {
                    if (buySelectedPos != -1) {
                        intent.putExtra("isSelectOwn", isSelectOwn);
                    }
                    intent.putExtra("selectPos", buySelectedPos);
                }
                setResult(resultCode, intent);
                finish();
                break;
            case R.id.gvBuyIcon:
                // The check runs only when a profile was loaded. For example, with a score of 30
                // and a cost of 50 the toast shows and nothing is stored. With no profile the
                // dialog opens without a check.
                if (userProfile != null && userProfile.getScore() < buyIconList.get(position).getScoreCost()) {
                    showToastShort("积分不够");
                    return;
                }
                pendingBuyPos = position;
                buyConfirmDialog.show();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Builds the same result as the back image before finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("isSelectOwn", isSelectOwn);
            if (isSelectOwn) {
                if (ownSelectedPos != -1) {
                    intent.putExtra("selectPos", ownSelectedPos);
                }
            } else {
                if (buySelectedPos != -1) {
                    intent.putExtra("selectPos", buySelectedPos);
                }
            }
            setResult(resultCode, intent);
            finish();
        }
        return false;
    }

    @Override
    public void showResult(CommonResult result) {
        // A null reply is ignored. A failed one shows the server message and stays on the screen
        // with the selection unchanged.
        if (result != null) {
            if (result.isResultStatus()) {
                // After a successful purchase the selection moves to the buy grid: both maps are
                // reset so only the bought icon's id is true. The result returns isSelectOwn=false
                // with selectPos=pendingBuyPos.
                isSelectOwn = false;
                if (buySelectedPos != pendingBuyPos) {//当前点的位置与保存上一次选中位置不同
                    if (ownCheckedMap != null) {
                        ownCheckedMap.clear();
                    }
                    if (buyCheckedMap != null) {
                        buyCheckedMap.clear();
                    }
                    for (OrgIcon orgIcon : buyIconList) {
                        if (orgIcon.getIconId() != buyIconList.get(pendingBuyPos).getIconId()) {
                            buyCheckedMap.put(orgIcon.getIconId(), false);//不是当前点击的设置为false
                        } else {
                            buyCheckedMap.put(orgIcon.getIconId(), true);//只设置当前点击的为true
                        }
                    }
                }
                buySelectedPos = pendingBuyPos;//保存上一次选中位置
                refreshAdapters();
                Intent intent = new Intent();
                if (isSelectOwn) {
                    if (ownSelectedPos != -1) {
                        intent.putExtra("isSelectOwn", isSelectOwn);
                    }
                    intent.putExtra("selectPos", ownSelectedPos);
                } else {
                    if (buySelectedPos != -1) {
                        intent.putExtra("isSelectOwn", isSelectOwn);
                    }
                    intent.putExtra("selectPos", buySelectedPos);
                }
                setResult(resultCode, intent);
                showToastShort("图标购买成功");
                finish();
            } else {
                showToastShort(result.getErrorMessage());
            }
        }
    }
}
