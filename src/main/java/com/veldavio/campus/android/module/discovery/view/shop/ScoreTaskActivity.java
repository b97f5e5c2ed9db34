/*
 * Shows today's check-in tasks and marks the ones already finished. afterContentSet asks
 * DailyTaskPresenter for the tasks, and the presenter replies through showDailyTask, which ignores
 * null and otherwise updates the views. The screen shows the finished count over the total, and
 * each finished entry switches one icon to the selected drawable according to its index in the
 * task list.
 */
package com.veldavio.campus.android.module.discovery.view.shop;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldavio.campus.android.R;
import com.veldavio.campus.android.base.activity.BaseActivity;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.discovery.model.entity.DailyTask;
import com.veldavio.campus.android.module.discovery.presenter.DailyTaskPresenter;
import com.veldavio.campus.android.module.discovery.view.contract.DailyTaskView;
import com.veldavio.campus.android.widget.TitleBar;

/**
 * 获取每日打卡积分的界面
 *
 */

public class ScoreTaskActivity extends BaseActivity implements DailyTaskView {

    private TitleBar titleBar;
    private ImageView createEventIcon,loginIcon,joinEventIcon,commentIcon,readNewsIcon,shareIcon;
    /**
     * todayFinishText shows the finished count, and taskNumText shows the slash-and-total suffix
     * next to it.
     */
    private TextView todayFinishText,taskNumText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_daily);
    }

    @Override
    protected BasePresenter createPresenter() {
        return newTaskPresenter();
    }

    /**
     * Separate factory hook so a subclass can supply a different DailyTaskPresenter.
     */
    protected DailyTaskPresenter newTaskPresenter() {
        return new DailyTaskPresenter(this);
    }

    @Override
    protected void initView() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitle("今日打卡");
        titleBar.setBackClickListener(this, null);
        createEventIcon = (ImageView) findViewById(R.id.ivCreateEvent);
        commentIcon = (ImageView) findViewById(R.id.ivComment);
        joinEventIcon = (ImageView) findViewById(R.id.ivJoinEvent);
        loginIcon = (ImageView) findViewById(R.id.ivLogin);
        readNewsIcon = (ImageView) findViewById(R.id.ivReadNews);
        shareIcon = (ImageView) findViewById(R.id.ivShare);

        taskNumText = (TextView) findViewById(R.id.tvTaskNum);
        todayFinishText = (TextView) findViewById(R.id.tvTodayFinish);
    }

    @Override
    protected void afterContentSet() {
        ((DailyTaskPresenter) presenter).loadDailyTask();
    }

    @Override
    protected void initData() {

    }

    @Override
    public void showDailyTask(DailyTask dailyTask) {
        if (dailyTask != null) {
            updateTaskViews(dailyTask);
        }
    }

    private void updateTaskViews(DailyTask task) {
        taskNumText.setText("/"+task.getTotal());
        // The finished count is total minus remaining. For example, 6 tasks with 2 remaining shows
        // 4 beside "/6".
        todayFinishText.setText(""+(task.getTotal() - task.getRemain()));
        // The position in the task list decides the icon: 0 comment, 1 share, 2 read news, 3
        // create event, 4 join event, 5 login. Indexes above 5 are ignored, and unfinished tasks
        // keep their current icon.
        for (int i = 0; i < task.getTaskList().size(); i++) {
            if (task.getTaskList().get(i).isFinished()) {
                if (i == 0) {
                    commentIcon.setImageResource(R.drawable.icon_select_organization);
                } else if (i == 1) {
                    shareIcon.setImageResource(R.drawable.icon_select_organization);
                } else if (i == 2) {
                    readNewsIcon.setImageResource(R.drawable.icon_select_organization);
                } else if (i == 3) {
                    createEventIcon.setImageResource(R.drawable.icon_select_organization);
                } else if (i == 4) {
                    joinEventIcon.setImageResource(R.drawable.icon_select_organization);
                } else if (i == 5) {
                    loginIcon.setImageResource(R.drawable.icon_select_organization);
                }
            }
        }
    }
}
