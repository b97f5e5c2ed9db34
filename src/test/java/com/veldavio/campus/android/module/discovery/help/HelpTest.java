/*
 * Exercises the question-and-answer screens under Robolectric against the shared fake backend from
 * GossipHelpTestCase. It covers the campus question list, the lists of asked and answered
 * questions, search, question detail with nested replies, commenting, asking, guest limits and
 * reminder settings. Tests log a phone in, launch an activity, and capture the intent it starts to
 * launch or inspect, then assert on views and on backend rows. The detail receives its question as
 * a serialized Help under the help extra. Network loss and an expired access token are simulated
 * by changing the shadow connectivity manager and the stored preference, then restoring them.
 */
package com.veldavio.campus.android.module.discovery.help;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.module.PreviewPictureActivity;
import com.veldavio.campus.android.module.discovery.GossipHelpTestCase;
import com.veldavio.campus.android.module.discovery.model.entity.Help;
import com.veldavio.campus.android.module.discovery.view.help.CreateHelpActivity;
import com.veldavio.campus.android.module.discovery.view.help.HelpActivity;
import com.veldavio.campus.android.module.discovery.view.help.HelpDetailActivity;
import com.veldavio.campus.android.module.discovery.view.help.SearchHelpActivity;
import com.veldavio.campus.android.module.me.view.SettingsActivity;
import com.veldavio.campus.android.module.user.model.entity.UserProfile;
import com.veldavio.campus.android.util.JsonUtil;
import com.veldavio.campus.android.util.PreferenceUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** HELP-01..07: the campus's questions, my help, search, a question's comments, commenting, asking, reminders. */
public class HelpTest extends GossipHelpTestCase {

    /**
     * Title of seeded question 1, which has three comments, one of them by STUDENT_PHONE.
     */
    private static final String LIBRARY = "图书馆几点闭馆？";
    /**
     * Title of seeded question 2, asked by STUDENT_PHONE.
     */
    private static final String PRINTING = "哪里可以打印论文？";

    /** 帮帮, as Discovery opens it (on the 我的帮帮 tab). */
    private static HelpActivity openHelp(String phone) {
        loginAs(phone);
        return launch(new Intent(), HelpActivity.class);
    }

    /** 帮帮 with its first tab, the campus's questions, tapped. */
    private static HelpActivity openQuestions(String phone) {
        // The clickable tab is the parent of the label text view that findText returns.
        HelpActivity help = openHelp(phone);
        ((View) findText(help.findViewById(R.id.tabLayout), "帮帮").getParent()).performClick();
        return help;
    }

    /**
     * Taps the row with this title and launches the detail intent the list started, keeping its
     * help extra.
     */
    private static HelpDetailActivity openDetail(HelpActivity help, String title) throws Exception {
        tapRow(help, title);
        return launch(waitForNext(help, HelpDetailActivity.class), HelpDetailActivity.class);
    }

    /**
     * Reads the question id back from the Help the list put in the detail intent; the cast fails
     * if the extra is not a Help.
     */
    private static int questionIdOf(Intent detail) {
        return ((Help) detail.getSerializableExtra("help")).getQuestionId();
    }

    /** The id of the list a row is in. */
    private static int listOf(View row) {
        // Rows sit directly in their list, so the parent's id tells lvMyHelp apart from
        // lvReplyHelp.
        return ((View) row.getParent()).getId();
    }

    /**
     * Newest row of a backend table, read under the backend lock; the table must not be empty.
     */
    private static ObjectNode last(String table) {
        synchronized (backend) {
            ArrayNode rows = backend.table(table);
            return (ObjectNode) rows.get(rows.size() - 1);
        }
    }

    @Test
    public void questionsOfMyCampusAreListedAndOpenTheirDetail() throws Exception {
        // A new student sees the campus's questions, not only their own, while the third seeded
        // title must not be listed.
        HelpActivity help = openQuestions(newStudent());
        waitFor("questions", () -> rowOf(help, LIBRARY) != null);
        View row = rowOf(help, LIBRARY);
        // Each row shows the description under the title and the comment count, here 3.
        assertEquals("期末想去自习，不知道晚上开到几点", textOf(row, R.id.tvAnswer));
        assertEquals("3", textOf(row, R.id.tvCommentNum));
        assertTrue(rowOf(help, PRINTING) != null);
        assertNull(rowOf(help, "西湖理工的校车时刻表"));
        tapRow(help, LIBRARY);
        // Tapping the row passes question 1 to the detail.
        assertEquals(1, questionIdOf(waitForNext(help, HelpDetailActivity.class)));
    }

    @Test
    public void myHelpListsWhatIAskedAndWhatIAnswered() throws Exception {
        // STUDENT_PHONE asked PRINTING and answered LIBRARY, so each appears in a different list.
        HelpActivity help = openHelp(STUDENT_PHONE);
        waitFor("my questions", () -> rowOf(help, PRINTING) != null && rowOf(help, LIBRARY) != null);
        assertEquals(R.id.lvMyHelp, listOf(rowOf(help, PRINTING)));
        assertEquals(R.id.lvReplyHelp, listOf(rowOf(help, LIBRARY)));
        // Successive clicks on llMyHelp collapse and expand lvMyHelp.
        click(help, R.id.llMyHelp);
        assertEquals(View.GONE, help.findViewById(R.id.lvMyHelp).getVisibility());
        click(help, R.id.llMyHelp);
        assertEquals(View.VISIBLE, help.findViewById(R.id.lvMyHelp).getVisibility());
        tapRow(help, LIBRARY);
        assertEquals(1, questionIdOf(waitForNext(help, HelpDetailActivity.class)));
    }

    @Test
    public void searchFindsQuestionsByWordOrShowsNoResult() throws Exception {
        HelpActivity help = openHelp(newStudent());
        // The search box works as a button: clicking it opens SearchHelpActivity instead of
        // accepting text.
        click(help, R.id.etSearchKey);
        SearchHelpActivity search = launch(waitForNext(help, SearchHelpActivity.class), SearchHelpActivity.class);
        EditText word = (EditText) search.findViewById(R.id.tvKeyword);
        // Search runs on the IME search action; with an empty keyword it is refused with a toast.
        word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForToast("聊天室名称不能为空");

        // This keyword matches only the printing question, id 2.
        word.setText("打印");
        word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("result", () -> rowOf(search, PRINTING) != null);
        assertNull(rowOf(search, LIBRARY));
        tapRow(search, PRINTING);
        assertEquals(2, questionIdOf(waitForNext(search, HelpDetailActivity.class)));

        // A word that no question contains shows lyNoResult and hides the result list.
        word.setText("游泳馆");
        word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("no result", () -> search.findViewById(R.id.lyNoResult).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, search.findViewById(R.id.rvOrg).getVisibility());
    }

    @Test
    public void questionDetailShowsTheQuestionAndItsCommentsWithReplies() throws Exception {
        // Opened from the campus list by a new student, so the detail shows question 1 as any
        // reader sees it.
        HelpDetailActivity detail = openDetail(openQuestions(newStudent()), LIBRARY);
        assertEquals(LIBRARY, textOf(detail, R.id.tvHelpTitle));
        assertEquals("期末想去自习，不知道晚上开到几点", textOf(detail, R.id.tvDes));
        assertEquals("李老师", textOf(detail, R.id.tvName));
        // The header count reads 评论(3), matching the list row.
        assertEquals("评论(3)", textOf(detail, R.id.tvCommentNum));
        waitFor("comments", () -> rowOf(detail, "工作日晚上十点") != null);
        View comment = rowOf(detail, "工作日晚上十点");
        assertEquals("小明", textOf(comment, R.id.tvName));
        // Replies to a comment render inside its lvCommentItem, each prefixed by the replier's
        // name and a colon.
        View replies = comment.findViewById(R.id.lvCommentItem);
        assertTrue(findText(replies, "李老师:") != null);
        assertTrue(findText(replies, "谢谢！") != null);
        assertTrue(findText(replies, "周末开到晚上九点") != null);
        assertEquals(View.GONE, detail.findViewById(R.id.llNodata).getVisibility());
    }

    @Test
    public void aCommentAndAReplyAreAddedAndCounted() throws Exception {
        // Seeds a comment-free question in campus 1 from a different new student, so it appears in
        // the reader's campus list.
        synchronized (backend) {
            ObjectNode question = backend.table("helpQuestions").addObject();
            question.put("questionId", backend.nextId("helpQuestions", "questionId"));
            question.put("accountId", accountId(newStudent()));
            question.put("campusId", 1);
            question.put("title", "食堂几点开门？");
            question.put("description", "想早点去吃早饭");
            question.put("createTime", "2026-12-15 07:00:00");
        }
        // The commenter is another new student, so the new comment's accountId identifies them.
        String phone = newStudent();
        HelpDetailActivity detail = openDetail(openQuestions(phone), "食堂几点开门？");
        // With no comments the detail shows its no-data view and 评论(0).
        waitFor("no comments", () -> detail.findViewById(R.id.llNodata).getVisibility() == View.VISIBLE);
        assertEquals("评论(0)", textOf(detail, R.id.tvCommentNum));

        click(detail, R.id.btnComment);
        // btnComment opens a dialog whose etInput and tvSend post a top-level comment.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etInput)).setText("早上六点半");
        dialog.findViewById(R.id.tvSend).performClick();
        waitFor("comment", () -> "评论(1)".equals(textOf(detail, R.id.tvCommentNum)));
        // The comment is the newest helpComments row; parentId 0 marks it as top-level.
        ObjectNode comment = last("helpComments");
        assertEquals("早上六点半", comment.get("comment").asText());
        assertEquals(accountId(phone), comment.get("accountId").asInt());
        assertEquals(0, comment.get("parentId").asInt());

        // ivComment on the comment's row reopens the same dialog instance aimed at that comment,
        // which is why dialog is reused.
        rowOf(detail, "早上六点半").findViewById(R.id.ivComment).performClick();
        ((EditText) dialog.findViewById(R.id.etInput)).setText("周末是七点");
        dialog.findViewById(R.id.tvSend).performClick();
        // Replies count toward the header total, so it becomes 评论(2).
        waitFor("reply", () -> "评论(2)".equals(textOf(detail, R.id.tvCommentNum)));
        // The reply's parentId is the commentId of the comment it answers.
        assertEquals(comment.get("commentId").asInt(), last("helpComments").get("parentId").asInt());
        waitFor("reply row", () -> findText(rowOf(detail, "早上六点半").findViewById(R.id.lvCommentItem), "周末是七点") != null);
    }

    @Test
    public void aFailedCommentLoadStopsThePullAndACommentIsStillAdded() throws Exception {
        // Opens question 1's detail directly, with a Help parsed from the backend row, without
        // going through the list.
        loginAs(newStudent());
        Help question = JsonUtil.parseObject(backend.find("helpQuestions", "questionId", "1").toString(), Help.class);
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network info for restoring; setting it to null makes the app see no
        // connection.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        HelpDetailActivity detail = launch(new Intent().putExtra("help", question), HelpDetailActivity.class);
        // The initial comment load fails with the no-network toast.
        waitForToast("当前无可用网络连接, 请检查网络设置");
        SwipyRefreshLayout pull = (SwipyRefreshLayout) detail.findViewById(R.id.swipyRefreshLayout);
        pull.setRefreshing(true); // the user pulls down
        // onRefresh is called directly because no swipe happens; the test then expects the failed
        // load to end the refresh.
        detail.onRefresh(SwipyRefreshLayoutDirection.TOP);
        waitForToast("当前无可用网络连接, 请检查网络设置");
        waitFor("the pull stopped", () -> !pull.isRefreshing());

        // Back online, posting a comment still works and its row appears despite the earlier
        // failed loads.
        shadowOf(network).setActiveNetworkInfo(online);
        click(detail, R.id.btnComment);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etInput)).setText("考试周开到十二点");
        dialog.findViewById(R.id.tvSend).performClick();
        waitFor("comment row", () -> rowOf(detail, "考试周开到十二点") != null);
    }

    @Test
    public void askingAQuestionWithAPhotoShowsItUnderMyQuestions() throws Exception {
        String phone = newStudent();
        HelpActivity help = openHelp(phone);
        click(help, R.id.tvAdd);
        CreateHelpActivity create = launch(waitForNext(help, CreateHelpActivity.class), CreateHelpActivity.class);
        // Empty fields are checked in order: the title first, then the description.
        click(create, R.id.tvFinish);
        waitForToast("请填写问题标题");
        type(create, R.id.etTitle, "自习室哪里有插座？");
        click(create, R.id.tvFinish);
        waitForToast("请填写问题描述");

        type(create, R.id.etDes, "想找个能给电脑充电的座位");
        // The photo is uploaded along with the question.
        takePhoto(create);
        click(create, R.id.tvFinish);
        waitForToast("问题提交成功");
        assertTrue(create.isFinishing());
        // The question is stored for the asker in campus 1 with the uploaded picture URL.
        ObjectNode question = last("helpQuestions");
        assertEquals(accountId(phone), question.get("accountId").asInt());
        assertEquals(1, question.get("campusId").asInt());
        assertEquals("想找个能给电脑充电的座位", question.get("description").asText());
        assertTrue(question.get("picture").asText().startsWith("http://upload.example:21310/files/"));
        // Help reloads after submit, and the new question lands in the asked list.
        waitFor("my question", () -> rowOf(help, "自习室哪里有插座？") != null);
        assertEquals(R.id.lvMyHelp, listOf(rowOf(help, "自习室哪里有插座？")));
        HelpDetailActivity detail = openDetail(help, "自习室哪里有插座？");
        // The detail shows the picture; tapping it previews the same URL.
        RecyclerView pictures = (RecyclerView) detail.findViewById(R.id.rvOrgIcon);
        waitFor("picture", () -> pictures.getChildCount() == 1);
        pictures.getChildAt(0).performClick();
        Intent preview = waitForNext(detail, PreviewPictureActivity.class);
        assertEquals(question.get("picture").asText(), ((List<?>) preview.getSerializableExtra("imagePaths")).get(0));
    }

    @Test
    public void guestsCanNeitherAskNorComment() throws Exception {
        // A guest tapping add gets a toast, and no CreateHelpActivity is started.
        HelpActivity help = openHelp(newGuest());
        click(help, R.id.tvAdd);
        waitForToast("游客不能发布帮帮，请先验证身份");
        assertNull(shadowOf(help).getNextStartedActivity());

        Help question = JsonUtil.parseObject(backend.find("helpQuestions", "questionId", "1").toString(), Help.class);
        // Guests can still open a detail and its comment dialog.
        HelpDetailActivity detail = launch(new Intent().putExtra("help", question), HelpDetailActivity.class);
        // Comment count before sending, to show the guest's comment is not stored.
        int comments = backend.table("helpComments").size();
        click(detail, R.id.btnComment);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etInput)).setText("我也想知道");
        dialog.findViewById(R.id.tvSend).performClick();
        waitForToast("游客不能发布评论，请先验证身份");
        assertEquals(comments, backend.table("helpComments").size());
    }

    @Test
    public void remindersAreSwitchedOnFromTheBannerAndOffAndOnInSettings() throws Exception {
        String phone = newStudent();
        // Live account row, read later to see the reminder flag the app writes.
        ObjectNode account = backend.find("accounts", "phoneNumber", phone);
        HelpActivity help = openHelp(phone);
        // A new student starts with reminders off, so the banner offering them is shown.
        assertEquals(View.VISIBLE, help.findViewById(R.id.llHelpStart).getVisibility());
        // Keeps the real token and stores a bad one, so enabling reminders fails with the
        // expired-login toast and the banner stays.
        String token = PreferenceUtil.getInstance().getString("accessToken", "");
        PreferenceUtil.getInstance().putString("accessToken", "expired");
        click(help, R.id.tvHelpStart);
        waitForToast("登录已失效，请重新登录");
        assertEquals(View.VISIBLE, help.findViewById(R.id.llHelpStart).getVisibility());

        // With the token restored the request succeeds: the banner hides, the tips show, and both
        // the backend flag and the cached profile are set.
        PreferenceUtil.getInstance().putString("accessToken", token);
        click(help, R.id.tvHelpStart);
        waitFor("banner hidden", () -> help.findViewById(R.id.llHelpStart).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, help.findViewById(R.id.llHelpTips).getVisibility());
        assertTrue(account.get("bangbangRemind").asBoolean());
        assertTrue(PreferenceUtil.getInstance().getObject("userProfile", UserProfile.class).isBangbangRemind());
        // A newly launched HelpActivity reads the cached profile and no longer shows the banner.
        assertEquals(View.GONE, launch(new Intent(), HelpActivity.class).findViewById(R.id.llHelpStart).getVisibility());

        SettingsActivity settings = launch(new Intent(), SettingsActivity.class);
        // Turning reminders off asks for confirmation; the positive button clears both copies of
        // the flag.
        click(settings, R.id.toggleHelp);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("reminders off", () -> !account.get("bangbangRemind").asBoolean()
                && !PreferenceUtil.getInstance().getObject("userProfile", UserProfile.class).isBangbangRemind());
        // Turning them back on needs no confirmation, since the latest alert dialog is still the
        // earlier one.
        click(settings, R.id.toggleHelp);
        waitFor("reminders on", () -> account.get("bangbangRemind").asBoolean());
        assertSame(confirm, ShadowAlertDialog.getLatestAlertDialog());
    }
}
