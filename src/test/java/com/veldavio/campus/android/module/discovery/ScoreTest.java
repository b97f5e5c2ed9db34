/*
 * Checks the score pages against the backend's tables and its scoreRules values. Most tests sign
 * in a new guest, either editing its accounts row or, through scoredGuest, inserting scoreHistory
 * rows dated today or yesterday. They then launch one page and read its views. The home test
 * instead signs in as STUDENT_PHONE, opens the score home from the main tabs, and checks where
 * each entry row leads. TODAY and YESTERDAY are computed once when the class loads, and both the
 * inserted rows and the expected texts use them.
 */
package com.veldavio.campus.android.module.discovery;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.module.discovery.view.shop.GradeRuleActivity;
import com.veldavio.campus.android.module.discovery.view.shop.ScoreDetailActivity;
import com.veldavio.campus.android.module.discovery.view.shop.ScoreMainActivity;
import com.veldavio.campus.android.module.discovery.view.shop.ScoreRuleActivity;
import com.veldavio.campus.android.module.discovery.view.shop.ScoreShopActivity;
import com.veldavio.campus.android.module.discovery.view.shop.ScoreTaskActivity;
import com.veldavio.campus.android.module.me.view.MyInfoActivity;
import com.veldavio.campus.android.module.user.model.entity.UserProfile;
import com.veldavio.campus.android.module.user.view.VerifyActivity;
import com.veldavio.campus.android.util.PreferenceUtil;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** SCORE-01 score home, SCORE-02 score history, SCORE-03 daily tasks, SCORE-05 how to earn, SCORE-06 grade rules. */
public class ScoreTest extends RollScoreTestCase {

    /**
     * Dates as yyyy-MM-dd, the form the history rows are written with and the history page is
     * expected to show.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    /**
     * 24 × 60 × 60 × 1000 = 86400000 ms before now, formatted the same way.
     */
    private static final String YESTERDAY =
            new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));

    /**
     * The level and score expected in tvGrade come from the profile stored at login, while the
     * activity count is expected to read 0.
     */
    @Test
    public void scoreHomeShowsTheProfileAndOpensEachPage() throws Exception {
        Intent intent = tapOnMain(STUDENT_PHONE, R.id.llScoreShop);
        ScoreMainActivity home = launch(intent, ScoreMainActivity.class);
        UserProfile profile = PreferenceUtil.getInstance().getObject("userProfile", UserProfile.class);
        assertEquals("小明", textOf(home, R.id.tvName));
        assertEquals("等级 " + profile.getScoreLevel() + "/活跃次数 0/积分 " + profile.getScore(),
                textOf(home, R.id.tvGrade));
        // entries[i] must open pages[i]. Each click's started intent is taken from the shadow, so
        // the next click sees only its own.
        int[] entries = {R.id.llMyScoreDetail, R.id.llTask, R.id.llShop, R.id.llRule, R.id.llGradeRule};
        Class<?>[] pages = {ScoreDetailActivity.class, ScoreTaskActivity.class, ScoreShopActivity.class,
                ScoreRuleActivity.class, GradeRuleActivity.class};
        for (int i = 0; i < entries.length; i++) {
            click(home, entries[i]);
            assertEquals(pages[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /**
     * Yesterday has one login, and today has a login plus a readnews. The expected +2 for
     * yesterday and +3 for today mean scoreRules gives login 2 and readnews 1.
     */
    @Test
    public void historyShowsEachDayNewestFirstWithTodaysTotals() throws Exception {
        String phone = scoredGuest(new String[]{"login", YESTERDAY}, new String[]{"login", TODAY},
                new String[]{"readnews", TODAY});
        loginAs(phone);
        ScoreDetailActivity detail = launch(new Intent(), ScoreDetailActivity.class);
        RecyclerView days = rows(detail.getWindow().getDecorView(), R.id.rvScore, 2);
        // Newest day first: row 0 is today with 2 actions, and row 1 is yesterday.
        assertEquals(TODAY, textOf(row(days, 0), R.id.tv_time));
        assertEquals("2次", textOf(row(days, 0), R.id.tv_active_num));
        assertEquals("+3分", textOf(row(days, 0), R.id.tv_get_score));
        assertEquals(YESTERDAY, textOf(row(days, 1), R.id.tv_time));
        assertEquals("+2分", textOf(row(days, 1), R.id.tv_get_score));
        // tvToday and tvScore show today's count and today's points, 2 and 3.
        assertEquals("2", textOf(detail, R.id.tvToday));
        assertEquals("3", textOf(detail, R.id.tvScore));

        // Calls the bottom pull directly as a load-more; with only three rows, the next page is
        // empty and the toast follows.
        detail.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        waitForToast("没有更多积分日常了");
    }

    /**
     * The comment is dated yesterday and does not count, so only login and sharenews make today's
     * finished count 2.
     */
    @Test
    public void dailyTasksTickWhatWasDoneToday() throws Exception {
        loginAs(scoredGuest(new String[]{"comment", YESTERDAY}, new String[]{"login", TODAY},
                new String[]{"sharenews", TODAY}));
        final ScoreTaskActivity tasks = launch(new Intent(), ScoreTaskActivity.class);
        // Waits until tvTaskNum reads /6, the sign that the task data has been shown.
        waitFor("tasks", () -> "/6".equals(textOf(tasks, R.id.tvTaskNum)));
        assertEquals("2", textOf(tasks, R.id.tvTodayFinish));
        // Icons are compared by the resource each drawable was created from; only login and share
        // carry the ticked one.
        assertEquals(R.drawable.icon_select_organization, iconOf(tasks, R.id.ivLogin));
        assertEquals(R.drawable.icon_select_organization, iconOf(tasks, R.id.ivShare));
        assertNotEquals(R.drawable.icon_select_organization, iconOf(tasks, R.id.ivComment));
        assertNotEquals(R.drawable.icon_select_organization, iconOf(tasks, R.id.ivReadNews));
    }

    /**
     * A new guest is expected to be neither verified nor profile-complete, while STUDENT_PHONE is
     * expected to be both.
     */
    @Test
    public void earningPageMarksWhatIsDoneAndLeadsToProfileAndVerify() throws Exception {
        loginAs(newGuest());
        ScoreRuleActivity rule = launch(new Intent(), ScoreRuleActivity.class);
        assertEquals("未验证", textOf(rule, R.id.tvVerify));
        assertEquals("未完成", textOf(rule, R.id.tvFinishInfo));
        click(rule, R.id.llMyInfo);
        waitForNext(rule, MyInfoActivity.class);
        click(rule, R.id.llVerify);
        // Defaulting to true makes a missing isFromRegister extra fail, so this passes only if the
        // screen sends false.
        assertFalse(waitForNext(rule, VerifyActivity.class).getBooleanExtra("isFromRegister", true));

        loginAs(STUDENT_PHONE);
        rule = launch(new Intent(), ScoreRuleActivity.class);
        assertEquals("已验证", textOf(rule, R.id.tvVerify));
        assertEquals("已完成", textOf(rule, R.id.tvFinishInfo));
    }

    /**
     * The grade name is stored on the accounts row before login, so the profile carries it. Only
     * the third grade's marker should be visible.
     */
    @Test
    public void gradeRulesMarkTheUsersGrade() throws Exception {
        String phone = newGuest();
        backend.find("accounts", "phoneNumber", phone).put("scoreLevel", "五道杠队长");
        loginAs(phone);
        GradeRuleActivity grades = launch(new Intent(), GradeRuleActivity.class);
        assertEquals(View.VISIBLE, grades.findViewById(R.id.iv_grade_three).getVisibility());
        assertNotEquals(View.VISIBLE, grades.findViewById(R.id.iv_grade_one).getVisibility());
        assertNotEquals(View.VISIBLE, grades.findViewById(R.id.iv_grade_four).getVisibility());
    }

    /** A new account with these {actionType, date} score rows, as earned on those days. */
    private static String scoredGuest(String[]... actions) {
        String phone = newGuest();
        // Holds the backend's lock while reading the account id and appending to scoreHistory.
        synchronized (backend) {
            int id = backend.find("accounts", "phoneNumber", phone).path("accountId").asInt();
            for (String[] action : actions) {
                ObjectNode row = backend.table("scoreHistory").addObject();
                row.put("accountId", id);
                row.put("actionType", action[0]);
                // Points are looked up in scoreRules by action type, so they match the backend's
                // rules, and each row is stamped 08:00:00 on its given date.
                row.put("score", backend.state.path("scoreRules").path(action[0]).asInt());
                row.put("time", action[1] + " 08:00:00");
            }
        }
        return phone;
    }

    /**
     * Uses the resource id Robolectric recorded when the ImageView's drawable was created.
     */
    private static int iconOf(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
