/*
 * Drives the revelation screens end to end under Robolectric, against the shared fake backend
 * inherited from GossipHelpTestCase. Each test logs a phone in and launches an activity. It takes
 * the intent that activity starts from waitForNext and launches that in turn. It then asserts on
 * both the views and the backend's revelations rows. Rows seeded through addRevelation are kept as
 * live ObjectNodes, so later assertions read the same node the app's requests change. Seeded
 * content strings double as keys for finding list rows.
 */
package com.veldavio.campus.android.module.discovery.gossip;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.module.MainActivity;
import com.veldavio.campus.android.module.PreviewPictureActivity;
import com.veldavio.campus.android.module.discovery.GossipHelpTestCase;
import com.veldavio.campus.android.module.discovery.view.gossip.CreateGossipActivity;
import com.veldavio.campus.android.module.discovery.view.gossip.GossipDetailActivity;
import com.veldavio.campus.android.module.discovery.view.gossip.MyGossipActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** GOSSIP-01..06: the revelation list, posting, detail, review, editing a rejected one and dialling the reporter. */
public class GossipTest extends GossipHelpTestCase {

    /**
     * Content of a seeded revelation of STUDENT_PHONE that is still waiting; the teacher's dial
     * test uses it to reach that student's phone.
     */
    private static final String WAITING = "东区操场晚上路灯不亮，跑步很危险";
    /**
     * Content of the same student's seeded rejected revelation, whose stored reason the detail
     * shows.
     */
    private static final String REJECTED = "图书馆门口的自行车停得太乱";

    /**
     * Logs the phone in before launching, so the list shows that account's view: a student's own
     * revelations, or the review list for TEACHER_PHONE.
     */
    private static MyGossipActivity openList(String phone) {
        loginAs(phone);
        return launch(new Intent(), MyGossipActivity.class);
    }

    /**
     * Taps the row showing content and launches the intent the list started, so the detail gets
     * whatever extras the list put on it.
     */
    private static GossipDetailActivity openDetail(MyGossipActivity list, String content) throws Exception {
        tapRow(list, content);
        return launch(waitForNext(list, GossipDetailActivity.class), GossipDetailActivity.class);
    }

    /**
     * Reads the state label of the row found by its content, as the list renders it.
     */
    private static String stateOf(MyGossipActivity list, String content) {
        return textOf(rowOf(list, content), R.id.tvState);
    }

    /**
     * Inserts a revelation with no picture straight into the fake backend for phone's account, and
     * returns the live row so a test can see what the app later writes to it.
     */
    private static ObjectNode addRevelation(String phone, String content, String status, String reason) {
        // Holding backend's monitor keeps the append, id allocation and field writes together
        // against other code that locks the same object.
        synchronized (backend) {
            ObjectNode row = backend.table("revelations").addObject();
            row.put("feedbackId", backend.nextId("revelations", "feedbackId"));
            row.put("accountId", accountId(phone));
            row.put("content", content);
            row.put("picture", "");
            row.put("createTime", "2026-12-10 10:00:00");
            // status is stored as given, so callers pass the backend's codes such as WAIT or
            // REJECT.
            row.put("adoptStatus", status);
            row.put("adoptReason", reason);
            return row;
        }
    }

    /**
     * The most recently appended revelation, which after a submit is the one just created; it
     * assumes the table is not empty.
     */
    private static ObjectNode lastRevelation() {
        synchronized (backend) {
            return (ObjectNode) backend.table("revelations").get(backend.table("revelations").size() - 1);
        }
    }

    @Test
    public void discoveryOpensMyRevelationsWithTheirStates() throws Exception {
        // Reaches the list the way a user does: the Discovery tab of MainActivity, then the gossip
        // entry.
        loginAs(STUDENT_PHONE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((View) findText(main.findViewById(R.id.tabs), "发现").getParent().getParent()).performClick();
        // Drains the main looper so the tab switch completes and llGossip is on screen before it
        // is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        click(main, R.id.llGossip);
        MyGossipActivity list = launch(waitForNext(main, MyGossipActivity.class), MyGossipActivity.class);
        // Rows load asynchronously; once the rejected row exists, the assertions below expect the
        // other rows from the same load.
        waitFor("rows", () -> rowOf(list, REJECTED) != null);
        // The state label turns each backend status into text: waiting, rejected and adopted each
        // get their own label.
        assertEquals("审核中", stateOf(list, WAITING));
        assertEquals("被驳回", stateOf(list, REJECTED));
        assertEquals("已采纳", stateOf(list, "北苑食堂二楼的空调坏了一周还没人修"));
        // Each row also shows the reporter's name, here the seeded student's.
        assertEquals("小明", textOf(rowOf(list, WAITING), R.id.tvName));
        assertEquals(View.GONE, list.findViewById(R.id.llNodata).getVisibility());

        // A fresh student has no revelations, so the list switches to its no-data view with the
        // empty message.
        MyGossipActivity empty = openList(newStudent());
        waitFor("empty list", () -> empty.findViewById(R.id.llNodata).getVisibility() == View.VISIBLE);
        assertEquals("暂无爆料", textOf(empty, R.id.tvDes));
    }

    @Test
    public void postingARevelationWithAPhotoUploadsItAndReloadsTheList() throws Exception {
        String phone = newStudent();
        MyGossipActivity list = openList(phone);
        click(list, R.id.ivAdd);
        CreateGossipActivity create = launch(waitForNext(list, CreateGossipActivity.class), CreateGossipActivity.class);
        // Submitting with no description is refused with a toast, and the screen stays open.
        click(create, R.id.tvFinish);
        waitForToast("请填写爆料详情");

        // takePhoto adds one picture, which appears as a single child of the upload strip.
        takePhoto(create);
        assertEquals(1, ((ViewGroup) create.findViewById(R.id.lyUploadImage)).getChildCount());
        type(create, R.id.tvTaskDesc, "宿舍楼热水只在晚上供应");
        click(create, R.id.tvFinish);
        waitForToast("爆料提交成功");
        assertTrue(create.isFinishing());

        // The submitted post is the newest row; its picture field holds the uploaded file's URL,
        // not a local path.
        ObjectNode row = lastRevelation();
        assertEquals(accountId(phone), row.get("accountId").asInt());
        assertEquals("宿舍楼热水只在晚上供应", row.get("content").asText());
        // A new post is stored as WAIT.
        assertEquals("WAIT", row.get("adoptStatus").asText());
        assertTrue(row.get("picture").asText().startsWith("http://upload.example:21310/files/"));
        // After submit the list reloads by itself, so the new row appearing confirms the reload.
        waitFor("new row", () -> rowOf(list, "宿舍楼热水只在晚上供应") != null);
        assertEquals("审核中", stateOf(list, "宿舍楼热水只在晚上供应"));
        // The row's picture strip fills asynchronously; tapping its single thumbnail must open the
        // preview with the stored URL as the first imagePaths entry.
        RecyclerView pictures = (RecyclerView) rowOf(list, "宿舍楼热水只在晚上供应").findViewById(R.id.rvOrgIcon);
        waitFor("picture", () -> pictures.getChildCount() == 1);
        pictures.getChildAt(0).performClick();
        Intent preview = waitForNext(list, PreviewPictureActivity.class);
        assertEquals(row.get("picture").asText(), ((List<?>) preview.getSerializableExtra("imagePaths")).get(0));
    }

    @Test
    public void detailShowsTheReporterTheReasonAndTheNewsgroupTheReview() throws Exception {
        // The reporter's own rejected post shows the detail title, the reason and the edit button,
        // while the review panel and phone stay hidden.
        GossipDetailActivity mine = openDetail(openList(STUDENT_PHONE), REJECTED);
        assertTrue(findText(mine.getWindow().getDecorView(), "爆料详情") != null);
        assertEquals("驳回原因: 情况不属实", textOf(mine, R.id.tvReason));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.tvEdit).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.llAdopt).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.tvPhone).getVisibility());

        // The teacher account acts as the newsgroup: it has no add button, and the same post opens
        // as a review with the adopt panel and the reporter's phone.
        MyGossipActivity reviewList = openList(TEACHER_PHONE);
        // assertNotEquals accepts either GONE or INVISIBLE.
        assertNotEquals(View.VISIBLE, reviewList.findViewById(R.id.ivAdd).getVisibility());
        GossipDetailActivity review = openDetail(reviewList, REJECTED);
        assertTrue(findText(review.getWindow().getDecorView(), "爆料审核") != null);
        assertEquals(View.VISIBLE, review.findViewById(R.id.llAdopt).getVisibility());
        assertEquals(STUDENT_PHONE, textOf(review, R.id.tvPhone));
        assertNotEquals(View.VISIBLE, review.findViewById(R.id.tvEdit).getVisibility());
    }

    @Test
    public void newsgroupRejectsAWaitingRevelationOnceWithAReason() throws Exception {
        // Seeds a waiting post from a new student, so this decision does not change the shared
        // fixture rows other tests read.
        ObjectNode row = addRevelation(newStudent(), "实验楼三楼的灭火器过期了", "WAIT", "");
        MyGossipActivity list = openList(TEACHER_PHONE);
        GossipDetailActivity detail = openDetail(list, "实验楼三楼的灭火器过期了");
        assertEquals("审核中", textOf(detail, R.id.tvState));

        // tvCancle opens the reject dialog, whose reason text becomes adoptReason.
        click(detail, R.id.tvCancle);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("驳回", textOf(dialog.getWindow().getDecorView(), R.id.tvTitle));
        ((EditText) dialog.findViewById(R.id.etReason)).setText("已核实，灭火器在有效期内");
        dialog.findViewById(R.id.llSave).performClick();
        waitForToast("成功处理该条爆料");
        // After the toast the detail updates in place, and the live row shows the backend change.
        assertEquals("被驳回", textOf(detail, R.id.tvState));
        assertEquals("驳回原因: 已核实，灭火器在有效期内", textOf(detail, R.id.tvReason));
        assertEquals("REJECT", row.get("adoptStatus").asText());
        assertEquals("已核实，灭火器在有效期内", row.get("adoptReason").asText());
        // The list row updates too, without reopening the list.
        waitFor("list row updated", () -> "被驳回".equals(stateOf(list, "实验楼三楼的灭火器过期了")));

        // only a waiting one can be decided
        click(detail, R.id.tvSave);
        // tvSave opens the adopt dialog; confirming it on a rejected post is refused and the
        // status stays REJECT.
        ShadowDialog.getLatestDialog().findViewById(R.id.llSave).performClick();
        waitForToast("已经处理过该条爆料");
        assertEquals("REJECT", row.get("adoptStatus").asText());
    }

    @Test
    public void aRejectedRevelationIsEditedAndWaitsAgain() throws Exception {
        String phone = newStudent();
        // A rejected post of a new student, with the reviewer's request stored as its reason.
        ObjectNode row = addRevelation(phone, "篮球场的篮筐歪了", "REJECT", "请补充照片");
        // Row count before editing; an edit has to update the row in place, not append a new one.
        int rows = backend.table("revelations").size();
        MyGossipActivity list = openList(phone);
        GossipDetailActivity detail = openDetail(list, "篮球场的篮筐歪了");
        click(detail, R.id.tvEdit);
        CreateGossipActivity edit = launch(waitForNext(detail, CreateGossipActivity.class), CreateGossipActivity.class);
        // The detail finishes as the editor opens.
        assertTrue(detail.isFinishing());
        // The editor is prefilled with the current content.
        assertEquals("篮球场的篮筐歪了", textOf(edit, R.id.tvTaskDesc));

        type(edit, R.id.tvTaskDesc, "篮球场东侧的篮筐歪了，附照片");
        click(edit, R.id.tvFinish);
        waitForToast("爆料提交成功");

        // The unchanged count and the new content on the same live row show the edit updated this
        // revelation; it goes back to WAIT for review.
        assertEquals(rows, backend.table("revelations").size());
        assertEquals("篮球场东侧的篮筐歪了，附照片", row.get("content").asText());
        assertEquals("WAIT", row.get("adoptStatus").asText());
        waitFor("edited row", () -> rowOf(list, "篮球场东侧的篮筐歪了，附照片") != null);
        assertEquals("审核中", stateOf(list, "篮球场东侧的篮筐歪了，附照片"));
    }

    @Test
    public void newsgroupDialsTheReporter() throws Exception {
        // The teacher opens the student's waiting post; tapping the phone starts an ACTION_DIAL
        // intent with a tel: URI of the reporter's number, which opens the dialer rather than
        // placing a call.
        GossipDetailActivity detail = openDetail(openList(TEACHER_PHONE), WAITING);
        click(detail, R.id.tvPhone);
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + STUDENT_PHONE, dial.getDataString());
    }
}
