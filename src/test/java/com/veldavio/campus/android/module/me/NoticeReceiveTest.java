/*
 * Receiver-side tests: the Me tab's notice dot leads to the received list, opening a notice marks
 * it read, an absent reply is stored, and the home card opens the latest notice. Each test seeds
 * its own teacher, student and notices, logs in as the student and opens either `MainActivity`,
 * fully set up by `Robolectric.buildActivity`, or `InformMainActivity`. Only PASS notices have
 * receiver rows, so only those are expected in the lists. Server changes are checked on the
 * receiver row from `receiverRow`.
 */
package com.veldavio.campus.android.module.me;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.module.MainActivity;
import com.veldavio.campus.android.module.PreviewPictureActivity;
import com.veldavio.campus.android.module.me.view.inform.InformDetailActivity;
import com.veldavio.campus.android.module.me.view.inform.InformMainActivity;
import com.veldavio.campus.android.module.me.view.inform.ReceivedInformFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** NOTICE-01 received notices (and the Me tab's notice dot), NOTICE-02 read one, NOTICE-03 reply, HOME-07 the home card. */
public class NoticeReceiveTest extends NoticeTestCase {

    @Test
    public void meTabDotLeadsToTheReceivedNotices() throws Exception {
        ObjectNode teacher = account("TEACHER", true);
        ObjectNode student = account("STUDENT", false);
        notice(teacher, "明早八点操场集合", "PASS", true, teacher, student);
        notice(teacher, "这条还在审核中", "WAIT", false, teacher, student);
        loginAs(phone(student));
        // `setup()` takes the activity through create, start and resume, so its pages load as on a
        // real start.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(3);
        // The dot depends on a server reply, so the test polls for it.
        waitFor("notice dot", () -> main.findViewById(R.id.ivNewInform).getVisibility() == View.VISIBLE);

        click(main, R.id.llInform);
        InformMainActivity inform = launch(waitForNext(main, InformMainActivity.class), InformMainActivity.class);
        waitFor("notice row", () -> row(inform, "明早八点操场集合") != null);
        View row = row(inform, "明早八点操场集合");
        assertEquals(teacher.get("nickname").asText(), rowText(row, R.id.tvSend));
        // The seeded receiver row is unread, so the row shows "未读".
        assertEquals("未读", rowText(row, R.id.tvReadState));
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvState).getVisibility());
        // The WAIT notice has no receiver rows and is not listed.
        assertNull(row(inform, "这条还在审核中"));
        // For this non-handler account the tab bar is hidden and only received notices show.
        assertEquals(View.GONE, inform.findViewById(R.id.tabLayout).getVisibility());
        pullOffline(inform, ReceivedInformFragment.class);
    }

    @Test
    public void openingANoticeMarksItReadAndAnAbsentReplyIsStored() throws Exception {
        ObjectNode teacher = account("TEACHER", true);
        ObjectNode student = account("STUDENT", false);
        ObjectNode notice = notice(teacher, "周六义务植树", "PASS", true, teacher, student);
        // Sets a picture URL after creation, so the detail screen has exactly one picture to show.
        notice.put("pictures", "http://upload.example:21310/files/tree.jpg");
        loginAs(phone(student));
        InformMainActivity inform = launch(new Intent(), InformMainActivity.class);
        waitFor("notice row", () -> row(inform, "周六义务植树") != null);

        row(inform, "周六义务植树").performClick();
        InformDetailActivity detail = launch(waitForNext(inform, InformDetailActivity.class), InformDetailActivity.class);
        assertEquals("周六义务植树", textOf(detail, R.id.tvInform));
        assertEquals("发件人：" + teacher.get("nickname").asText(), textOf(detail, R.id.tvSender));
        // Opening the notice is expected to set `readStatus` on the server, and then to update the
        // list row behind it to "已读".
        waitFor("read", () -> receiverRow(notice, student).get("readStatus").asBoolean());
        waitFor("row read", () -> "已读".equals(rowText(row(inform, "周六义务植树"), R.id.tvReadState)));

        RecyclerView pictures = (RecyclerView) detail.findViewById(R.id.rvPic);
        waitFor("picture", () -> pictures.getChildCount() == 1);
        pictures.getChildAt(0).performClick();
        Intent preview = waitForNext(detail, PreviewPictureActivity.class);
        // The preview receives the picture URLs as a serialized list under "imagePaths".
        assertEquals("http://upload.example:21310/files/tree.jpg", ((List<?>) preview.getSerializableExtra("imagePaths")).get(0));

        // `tvCancle` asks to take leave; YES stores ABSENT on the server and the list row then
        // shows "请假".
        click(detail, R.id.tvCancle);
        assertEquals("您确定要请假吗？", alertMessage());
        tap(alert(), YES);
        waitForToast("回执处理成功");
        assertEquals("ABSENT", receiverRow(notice, student).get("reply").asText());
        waitFor("row absent", () -> "请假".equals(rowText(row(inform, "周六义务植树"), R.id.tvState)));
    }

    @Test
    public void homeCardOpensTheLatestNoticeAndLeavesOnceRead() throws Exception {
        ObjectNode teacher = account("TEACHER", true);
        ObjectNode student = account("STUDENT", false);
        // askReply is false for this notice.
        ObjectNode notice = notice(teacher, "今晚九点宿舍熄灯检查", "PASS", false, teacher, student);
        loginAs(phone(student));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("notice card", () -> row(main, "今晚九点宿舍熄灯检查") != null);

        row(main, "今晚九点宿舍熄灯检查").performClick();
        Intent next = waitForNext(main, InformDetailActivity.class);
        // The detail screen is told it came from the home card, and it hides the `llCheck` area.
        assertTrue(next.getBooleanExtra("isFromIndexFragment", false));
        InformDetailActivity detail = launch(next, InformDetailActivity.class);
        assertEquals("今晚九点宿舍熄灯检查", textOf(detail, R.id.tvInform));
        assertEquals(View.GONE, detail.findViewById(R.id.llCheck).getVisibility());
        waitFor("read", () -> receiverRow(notice, student).get("readStatus").asBoolean());
        // Once the notice is read, the reloaded home feed no longer shows its card.
        waitFor("home feed reloaded without the card", () -> row(main, "今晚九点宿舍熄灯检查") == null);
    }
}
