/*
 * Tests of the notice-handler side: sent notices and their replies, the review list with
 * approving, a notice already reviewed elsewhere, choosing the organisation, writing and sending,
 * and a failed picture upload. Accounts, organisations and notices are written straight into the
 * backend tables while holding the `backend` lock. The tests then open tabs of
 * `InformMainActivity`: 0 leads to editing, 1 to sent notices, 2 to review. Each child screen is
 * caught and launched by hand, and results from the member picker or camera are fed back with
 * `receiveResult`. Outcomes are checked on screen and in the same backend nodes the tests created.
 */
package com.veldavio.campus.android.module.me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.base.http.HttpUtil;
import com.veldavio.campus.android.module.me.view.inform.EditInformActivity;
import com.veldavio.campus.android.module.me.view.inform.InformCheckFragment;
import com.veldavio.campus.android.module.me.view.inform.InformDetailActivity;
import com.veldavio.campus.android.module.me.view.inform.InformMainActivity;
import com.veldavio.campus.android.module.me.view.inform.SelectMemberActivity;
import com.veldavio.campus.android.module.me.view.inform.SelectOrgActivity;
import com.veldavio.campus.android.module.me.view.inform.SendedInformFragment;
import com.veldavio.campus.android.module.me.view.inform.SendedInformDetailActivity;
import com.veldavio.campus.stub.BackendServer;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * NOTICE-04 sent notices and replies, NOTICE-05 notices to review, NOTICE-06 approve (and a notice reviewed
 * elsewhere), NOTICE-07 pick the organisation, NOTICE-08 write and send (and a failed picture upload),
 * NOTICE-09 pick receivers and reviewers.
 */
public class NoticeHandlerTest extends NoticeTestCase {

    /** The notice tabs of a handler, on this tab. */
    private static InformMainActivity openTab(ObjectNode handler, int tab, boolean checkDot) {
        // The extra key is spelled "hasCheckInfrom", matching what is passed to the activity; with
        // true the review tab's dot is expected to start visible.
        loginAs(phone(handler));
        InformMainActivity main = launch(new Intent().putExtra("hasCheckInfrom", checkDot), InformMainActivity.class);
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(tab);
        return main;
    }

    /** The message dot of the 待审通知 tab. */
    private static View checkDot(InformMainActivity main) {
        // The dot is taken to be the second child of the parent that holds the "待审通知" label.
        return ((ViewGroup) findText(main.findViewById(R.id.tabLayout), "待审通知").getParent()).getChildAt(1);
    }

    @Test
    public void sentNoticeShowsEachReceiversReply() throws Exception {
        ObjectNode teacher = account("TEACHER", true);
        ObjectNode coming = account("STUDENT", false);
        ObjectNode away = account("STUDENT", false);
        ObjectNode silent = account("STUDENT", false);
        // PASS makes receiver rows for all three students, and askReply is true; teacher is both
        // sender and reviewer.
        ObjectNode notice = notice(teacher, "班会改到周四", "PASS", true, teacher, coming, away, silent);
        ((ObjectNode) receiverRow(notice, coming)).put("reply", "ATTEND");
        ((ObjectNode) receiverRow(notice, away)).put("reply", "ABSENT");
        InformMainActivity main = openTab(teacher, 1, false);
        // Rows load asynchronously, so the test waits for the first one before clicking.
        waitFor("sent row", () -> row(main, "班会改到周四") != null);

        row(main, "班会改到周四").performClick();
        SendedInformDetailActivity detail = launch(waitForNext(main, SendedInformDetailActivity.class), SendedInformDetailActivity.class);
        // The last receiver's row appearing means the list has loaded; silent keeps its null reply
        // and shows "未操作".
        waitFor("receivers", () -> row(detail, silent.get("nickname").asText()) != null);
        assertEquals("同意", rowText(row(detail, coming.get("nickname").asText()), R.id.tvState));
        assertEquals("请假", rowText(row(detail, away.get("nickname").asText()), R.id.tvState));
        assertEquals("未操作", rowText(row(detail, silent.get("nickname").asText()), R.id.tvState));
        // Each list test ends by checking that a pull-to-refresh without network stops the
        // spinner.
        pullOffline(main, SendedInformFragment.class);
    }

    @Test
    public void approvedNoticeLeavesTheReviewListAndReachesItsReceivers() throws Exception {
        ObjectNode reviewer = account("TEACHER", true);
        ObjectNode student = account("STUDENT", false);
        // WAIT means no receiver rows exist yet; the check at `readStatus` later shows that
        // approval created the student's row, unread.
        ObjectNode notice = notice(account("TEACHER", true), "期末考试安排", "WAIT", false, reviewer, student);
        InformMainActivity main = openTab(reviewer, 2, true);
        // The dot is visible because `openTab` passed true.
        assertEquals(View.VISIBLE, checkDot(main).getVisibility());
        waitFor("review row", () -> row(main, "期末考试安排") != null);
        assertEquals("待审核", rowText(row(main, "期末考试安排"), R.id.tvState));

        row(main, "期末考试安排").performClick();
        Intent next = waitForNext(main, InformDetailActivity.class);
        assertTrue(next.getBooleanExtra("isFromCheck", false));
        InformDetailActivity detail = launch(next, InformDetailActivity.class);
        // Opening the notice as reviewer is expected to add one entry to the server's
        // `checkReadBy`.
        waitFor("opened by the reviewer", () -> notice.get("checkReadBy").size() == 1);
        assertEquals("批准", textOf(detail, R.id.tvSave));
        click(detail, R.id.tvSave);
        // The approve dialog opens with this reason already filled in.
        assertEquals("您的通知内容允许发送", ((TextView) alertlessDialog().findViewById(R.id.etReason)).getText().toString());
        alertlessDialog().findViewById(R.id.llSave).performClick();
        waitForToast("审核成功");
        assertEquals("PASS", notice.get("checkStatus").asText());
        assertEquals(false, receiverRow(notice, student).get("readStatus").asBoolean());
        waitFor("row gone", () -> row(main, "期末考试安排") == null);
        // Once the last pending row has left the list, the dot is hidden.
        assertEquals(View.GONE, checkDot(main).getVisibility());
        pullOffline(main, InformCheckFragment.class);
    }

    @Test
    public void noticeReviewedByAnotherReviewerMeanwhileIsRefused() throws Exception {
        ObjectNode reviewer = account("TEACHER", true);
        ObjectNode notice = notice(account("TEACHER", true), "运动会报名", "WAIT", false, reviewer, account("STUDENT", false));
        InformMainActivity main = openTab(reviewer, 2, false);
        waitFor("review row", () -> row(main, "运动会报名") != null);
        row(main, "运动会报名").performClick();
        InformDetailActivity detail = launch(waitForNext(main, InformDetailActivity.class), InformDetailActivity.class);
        // Setting PASS under the backend lock acts as another reviewer deciding after this one
        // opened the notice, so the server refuses this reviewer's decision and the status stays
        // PASS.
        synchronized (backend) {
            notice.put("checkStatus", "PASS");
        }
        click(detail, R.id.tvCancle);
        alertlessDialog().findViewById(R.id.llSave).performClick();
        waitForToast("已经审核过这条通知");
        assertEquals("PASS", notice.get("checkStatus").asText());
    }

    /** The review dialog (a plain Dialog, not an AlertDialog). */
    private static android.app.Dialog alertlessDialog() {
        // The last dialog shown of any kind; the base class's `alert()` would give null here
        // because this dialog is not an `AlertDialog`.
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /** A new organisation of this handler (creator) with these members and one applicant. */
    private static String org(ObjectNode handler, ObjectNode applicant, ObjectNode... members) {
        // Builds the organisation row under the lock with the next id; the name "通知社" plus the id
        // keeps names distinct across tests.
        synchronized (backend) {
            ObjectNode org = backend.table("organizations").addObject();
            org.put("orgId", backend.nextId("organizations", "orgId"));
            org.put("orgName", "通知社" + org.get("orgId").asInt());
            org.put("orgIcon", "");
            org.put("campusId", 1);
            // Members are stored creator first, then members in argument order, then the
            // applicant; the expected receiver text "handler,first,second" depends on this order
            // and leaves out the applicant.
            org.putArray("members").addObject().put("accountId", handler.get("accountId").asInt()).put("joinStatus", "CREATOR");
            for (ObjectNode member : members) {
                ((ArrayNode) org.get("members")).addObject().put("accountId", member.get("accountId").asInt()).put("joinStatus", "MEMBER");
            }
            ((ArrayNode) org.get("members")).addObject().put("accountId", applicant.get("accountId").asInt()).put("joinStatus", "APPLY");
            return org.get("orgName").asText();
        }
    }

    /** Takes a photo through the upload button's "拍照上传": the camera writes a small PNG where it is asked to. */
    private static String takePhoto(EditInformActivity edit) throws Exception {
        // Menu item 1 is the camera, which is started here as a plain activity, not for a result.
        edit.onContextItemSelected(new RoboMenuItem(1));
        Intent camera = shadowOf(edit).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File file = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Hands the camera result back with an empty data intent; the photo is in the file the app
        // named.
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, new Intent());
        // Returns the file's path so a test can delete it before sending.
        return file.getAbsolutePath();
    }

    /** The members screen started by this button, where the user taps these rows (or 全选) and 完成. */
    private static void pickMembers(EditInformActivity edit, int button, String... names) throws Exception {
        // The button chooses which list is being filled: `ivReceive` for receivers, `ivCheck` for
        // reviewers.
        click(edit, button);
        Intent request = waitForNext(edit, SelectMemberActivity.class);
        SelectMemberActivity select = launch(request, SelectMemberActivity.class);
        // Waits until the member list has bound at least one row.
        waitFor("members", () -> select.findViewById(R.id.rvMember) != null && ((ViewGroup) select.findViewById(R.id.rvMember)).getChildCount() > 0);
        // With no names given the test uses 全选 instead of tapping rows.
        if (names.length == 0) {
            click(select, R.id.tvAllSelect);
        }
        for (String name : names) {
            row(select, name).performClick();
        }
        click(select, R.id.tvFinish);
        assertTrue(select.isFinishing());
        ShadowActivity shadow = shadowOf(select);
        // The picker and the edit screen are unrelated in the test, so the picker's result code
        // and intent are passed to the edit screen against the original request.
        shadowOf(edit).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
    }

    /** The notice tabs' edit icon → the organisation picker → the edit screen of this organisation. */
    private static EditInformActivity startEditing(ObjectNode handler, String orgName) throws Exception {
        InformMainActivity main = openTab(handler, 0, false);
        click(main, R.id.ivAdd);
        SelectOrgActivity select = launch(waitForNext(main, SelectOrgActivity.class), SelectOrgActivity.class);
        waitFor("org grid", () -> row(select, orgName) != null);
        // Finishing with nothing ticked must show "请先选择组织" and leave the picker open.
        click(select, R.id.tvFinish);
        waitForToast("请先选择组织");
        row(select, orgName).performClick();
        // The tick icon becoming visible confirms the selection before finishing.
        waitFor("ticked", () -> row(select, orgName).findViewById(R.id.iv_team_icon_select).getVisibility() == View.VISIBLE);
        click(select, R.id.tvFinish);
        Intent next = waitForNext(select, EditInformActivity.class);
        assertTrue(select.isFinishing());
        return launch(next, EditInformActivity.class);
    }

    private static JsonNode noticeWithText(String text) {
        synchronized (backend) {
            // Looks the notice up by its text under the lock; gives null when none was stored.
            return backend.find("notices", "notice", text);
        }
    }

    @Test
    public void handlerWritesANoticeWithAPictureForReview() throws Exception {
        ObjectNode handler = account("TEACHER", true);
        ObjectNode first = account("STUDENT", false);
        ObjectNode second = account("STUDENT", false);
        ObjectNode applicant = account("STUDENT", false);
        EditInformActivity edit = startEditing(handler, org(handler, applicant, first, second));

        // Each finish shows the next missing item in turn: receivers, then reviewers, then the
        // text.
        click(edit, R.id.tvFinish);
        waitForToast("请选择收件人");
        // 全选 is expected to pick the handler and both members, but not the applicant.
        pickMembers(edit, R.id.ivReceive);
        assertEquals(handler.get("nickname").asText() + "," + first.get("nickname").asText() + ","
                + second.get("nickname").asText(), textOf(edit, R.id.tvReceive));
        click(edit, R.id.tvFinish);
        waitForToast("请选择审核人");
        // "李老师" is a member expected in the reviewer list; the later check ties this choice to
        // accountId 2.
        pickMembers(edit, R.id.ivCheck, "李老师");
        assertEquals("李老师", textOf(edit, R.id.tvCheck));
        click(edit, R.id.tvFinish);
        waitForToast("请填写通知详情");
        type(edit, R.id.etDes, "下周三社团招新");
        takePhoto(edit);
        // One thumbnail for the one attached photo.
        assertEquals(1, ((ViewGroup) edit.findViewById(R.id.lyUploadImage)).getChildCount());

        click(edit, R.id.tvFinish);
        assertEquals("是否需要通知回执", alertMessage());
        // YES answers "是否需要通知回执", which is stored as askReply true.
        tap(alert(), YES);
        waitForToast("发布通知成功，请等待审核");
        assertTrue(edit.isFinishing());
        JsonNode notice = noticeWithText("下周三社团招新");
        assertEquals("WAIT", notice.get("checkStatus").asText());
        assertTrue(notice.get("askReply").asBoolean());
        // `whole` is true here, where the receivers were picked with 全选.
        assertTrue(notice.get("whole").asBoolean());
        assertEquals(3, notice.get("sendTo").size());
        assertEquals(2, notice.get("checkBy").get(0).get("accountId").asInt());
        // The picture was uploaded to the backend's file URL before the notice was stored.
        assertTrue(notice.get("pictures").asText().startsWith("http://upload.example:" + BackendServer.PORT + "/files/"));
        assertEquals(handler.get("accountId").asInt(), notice.get("sendBy").get("accountId").asInt());
    }

    @Test
    public void aPictureThatCannotBeUploadedStopsTheNotice() throws Exception {
        ObjectNode handler = account("TEACHER", true);
        ObjectNode member = account("STUDENT", false);
        EditInformActivity edit = startEditing(handler, org(handler, account("STUDENT", false), member));
        pickMembers(edit, R.id.ivReceive, member.get("nickname").asText());
        pickMembers(edit, R.id.ivCheck, "李老师");
        type(edit, R.id.etDes, "图书馆闭馆通知");
        String picture = takePhoto(edit);
        // Deletes the photo after it is attached, so the upload cannot read it.
        assertTrue(new File(picture).delete());

        click(edit, R.id.tvFinish);
        // NO means no reply is asked; the send then fails on the missing picture.
        tap(alert(), NO);
        waitForToast("上传图片失败");
        // After the failure the finish button can be pressed again, the screen stays open, and no
        // notice exists on the server.
        assertTrue(edit.findViewById(R.id.tvFinish).isEnabled());
        assertFalse(edit.isFinishing());
        assertNull(noticeWithText("图书馆闭馆通知"));
        // OkHttp pools the connection that carried the half-written upload; later requests must not read its answer.
        HttpUtil.getClient().connectionPool().evictAll();
    }
}
