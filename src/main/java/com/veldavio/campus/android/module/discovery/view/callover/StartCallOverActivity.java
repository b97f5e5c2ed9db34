/*
 * Runs a roll call for one class session. It loads the class members and the session record
 * through the presenter, and lets each member be marked present, on leave or absent by tapping one
 * of three icons. The finish control submits the marked list. members is the shared state:
 * showCallOver fills it, the icon taps rewrite entries in place, and submitCallOver sends it.
 * history supplies the roll-call id and stays null until a load delivers one. initView reads
 * classInfo and initAdapter uses memberRecycler, so the extras must be read and the views found
 * before those steps run. While a submit is in flight the finish button is disabled and a dialog
 * is shown, and every result or failure callback reverses both.
 */
package com.veldavio.campus.android.module.discovery.view.callover;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.base.activity.BaseActivity;
import com.veldavio.campus.android.base.adapter.CommonRecyclerAdapter;
import com.veldavio.campus.android.base.adapter.CommonViewHolder;
import com.veldavio.campus.android.base.decoration.DividerItemDecoration;
import com.veldavio.campus.android.base.entity.CommonResult;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.discovery.model.entity.CallOverHistory;
import com.veldavio.campus.android.module.discovery.model.entity.CallOverMember;
import com.veldavio.campus.android.module.discovery.model.entity.CallOverModel;
import com.veldavio.campus.android.module.discovery.presenter.CallOverPresenter;
import com.veldavio.campus.android.module.discovery.view.contract.StartCallOverView;
import com.veldavio.campus.android.module.index.model.entity.Clazz;
import com.veldavio.campus.android.module.index.model.entity.Course;
import com.veldavio.campus.android.module.index.model.entity.DayCourse;
import com.veldavio.campus.android.util.CollectionUtils;
import com.veldavio.campus.android.widget.FullyLinearLayoutManager;
import com.veldavio.campus.android.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class StartCallOverActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener
        , StartCallOverView {

    private TitleBar titleBar;
    private RecyclerView memberRecycler;
    private SwipyRefreshLayout refreshLayout;
    private CommonRecyclerAdapter<CallOverMember> memberAdapter;
    private int page;
    private List<CallOverMember> members = new ArrayList<>();
    private Clazz classInfo;
    private Course course;
    private TextView timeText, courseNameText, numText, courseCountText, finishButton;
    private DayCourse dayCourse;
    private CallOverHistory history;
    private ProgressDialog uploadDialog;

    @Override
    protected BasePresenter createPresenter() {
        return createCallOverPresenter();
    }

    /**
     * createPresenter delegates here; the casts in afterContentSet and onClick require a
     * CallOverPresenter.
     */
    protected CallOverPresenter createCallOverPresenter() {
        return new CallOverPresenter(this);
    }

    @Override
    protected void afterContentSet() {
        // The class and course extras must be present, because both are dereferenced a few lines
        // below to start the load.
        classInfo = (Clazz)getIntent().getSerializableExtra("clazz");
        course = (Course) getIntent().getSerializableExtra("course");
        dayCourse = (DayCourse) getIntent().getSerializableExtra("dayCourse");

        showProgress("正在加载数据");

        ((CallOverPresenter)presenter).
                loadCallOver(course.getCourseCode(),classInfo.getClassCode(),"");
    }

    @Override
    protected void initView() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setBackClickListener(this, null);
        titleBar.setFinishButton("完成", this);
        // classInfo must already be set, so this depends on afterContentSet having read the intent
        // before initView runs.
        titleBar.setTitle(classInfo.getClassName());

        finishButton = (TextView) findViewById(R.id.tvFinish);
        // This activity is the click target, and onClick routes tvFinish to the submit path.
        finishButton.setOnClickListener(this);

        memberRecycler = (RecyclerView) findViewById(R.id.rvMember);
        memberRecycler.setLayoutManager(new FullyLinearLayoutManager(this));
        // The divider uses the global background colour, with 8 passed as its size.
        memberRecycler.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL,
                getResources().getColor(R.color.global_bg),8));

        courseCountText = (TextView) findViewById(R.id.tvCourseCount);
        timeText = (TextView) findViewById(R.id.tvTime);
        courseNameText = (TextView) findViewById(R.id.tvCourseName);
        numText = (TextView) findViewById(R.id.tvNum);

        // The dialog stays up for the whole submit. showSubmitResult, showWarning, showMessage and
        // showError close it. Back can cancel it, but a touch outside cannot.
        uploadDialog = new ProgressDialog(this);
        uploadDialog.setMessage("正在上传数据");
        uploadDialog.setCancelable(true);
        uploadDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_call_over);
        // initAdapter attaches the adapter to memberRecycler, so initView must already have
        // assigned that view by the time this line runs.
        initAdapter();
    }

    private void initAdapter(){
        memberAdapter = new CommonRecyclerAdapter<CallOverMember>(this,
                        R.layout.rv_call_over_member, new ArrayList<CallOverMember>()) {

            @Override
            protected void convert(CommonViewHolder holder, final CallOverMember member, final int position) {
                Log.e("StartCallOverActivity", "convert" + member.getName());
                holder.setText(R.id.tvName, member.getName());
                final ImageView lackIcon = (ImageView) holder.findView(R.id.ivLack);
                final ImageView vacateIcon = (ImageView) holder.findView(R.id.ivVacate);
                final ImageView inIcon = (ImageView) holder.findView(R.id.ivIn);

                // The status string picks which of the three icons gets its selected drawable:
                // PRESENT selects the in icon, LEAVE the vacate icon and ABSENT the lack icon. Any
                // other value leaves all three icons as they were.
                if(member.getPresentStatus().equals("PRESENT")){
                    inIcon.setImageResource(R.drawable.icon_dao_dianming_select);
                    lackIcon.setImageResource(R.drawable.icon_que_dianming);
                    vacateIcon.setImageResource(R.drawable.icon_jia_dianming);
                }else if(member.getPresentStatus().equals("LEAVE")){
                    inIcon.setImageResource(R.drawable.icon_dao_dianming);
                    lackIcon.setImageResource(R.drawable.icon_que_dianming);
                    vacateIcon.setImageResource(R.drawable.icon_jia_dianming_select);
                }else if(member.getPresentStatus().equals("ABSENT")){
                    inIcon.setImageResource(R.drawable.icon_dao_dianming);
                    lackIcon.setImageResource(R.drawable.icon_que_dianming_select);
                    vacateIcon.setImageResource(R.drawable.icon_jia_dianming);
                }

                // Each tap sets the new status on the bound member, puts the member back at the
                // same index in members, and rebinds only that row. The rebind redraws the icons
                // through the branches above; for example, tapping the lack icon on row 3 marks
                // ABSENT and row 3 shows the selected lack drawable.
                inIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        member.setPresentStatus("PRESENT");
                        members.remove(position);
                        members.add(position, member);
                        memberAdapter.notifyItemChanged(position);
                    }
                });

                lackIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        member.setPresentStatus("ABSENT");
                        members.remove(position);
                        members.add(position, member);
                        memberAdapter.notifyItemChanged(position);
                    }
                });

                vacateIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        member.setPresentStatus("LEAVE");
                        members.remove(position);
                        members.add(position, member);
                        memberAdapter.notifyItemChanged(position);
                    }
                });
            }
        };
        memberRecycler.setAdapter(memberAdapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvFinish:
                // Until showCallOver has delivered a session record there is no roll-call id to
                // submit, so the tap does nothing.
                if (history == null) {
                    break;
                }
                // Disabling the button before the request starts stops repeated taps from sending
                // the list again while it is in flight. showSubmitResult or any failure callback
                // enables it again.
                finishButton.setEnabled(false);
                uploadDialog.show();
                ((CallOverPresenter)presenter).submitCallOver(history.getRollcallId(),
                        course.getCourseCode(), classInfo.getClassCode(), members);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // A top pull resets page to 1, and any other direction adds one.
        if (direction.equals(SwipyRefreshLayoutDirection.TOP)) {
            //下拉刷新
            page = 1;
        } else {
            //上拉加载
            page++;
        }
    }

    @Override
    public void showCallOver(CallOverModel model) {
        dismissProgress();
        // A null model only dismisses the progress; the list and the header stay unchanged.
        if(model == null) return;
        // An empty member list keeps the earlier members and rows, but the session header below is
        // still updated.
        if(!CollectionUtils.isEmpty(model.getCallOverMemberList())){
            members = model.getCallOverMemberList();
            Log.e("StartCallOverActivity" , "listMember" + members.size());
            memberAdapter.replaceData(members);
            memberAdapter.notifyDataSetChanged();
        }

        // history is overwritten even with null, and a null value makes the finish tap do nothing
        // again.
        history = model.getCallOverHistory();
        if(history != null ){
            timeText.setText(history.getDate());
            courseCountText.setText(history.getPeriod());
            courseNameText.setText(history.getCourseName());
            // The header uses leave/present/total; for example 0, 30 and 30 shows "0/30/30".
            numText.setText(history.getLeaveNum() + "/" + history.getPresentNum() + "/" + history.getTotalNum());
        }
    }

    @Override
    public void showWarning(String message) {
        // The warning, message and error paths each delegate to the base class and then restore
        // the finish button and close the dialog, so a failed submit can be retried.
        super.showWarning(message);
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

    // The presenter reports failures from its worker thread, so the views are touched on the UI
    // thread.
    private void enableFinishButton() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finishButton.setEnabled(true);
                uploadDialog.dismiss();
            }
        });
    }

    @Override
    public void showSubmitResult(CommonResult result) {
        // The dialog and button are restored before the result is checked, so a null result also
        // leaves the screen usable.
        uploadDialog.dismiss();
        finishButton.setEnabled(true);
        if(result == null){
            return;
        }else if(result.isResultStatus()){
            showToastShort("点名完成");
            finish();
        }else{
            showToastShort(result.getErrorMessage());
        }
    }
}
