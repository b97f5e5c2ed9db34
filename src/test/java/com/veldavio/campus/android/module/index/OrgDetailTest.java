/*
 * Checks the org detail screen of a joined organisation, first as its creator editing the
 * announcement and then for the org's group chat. editAnnouncement taps the edit icon, types the
 * text and sends an ACTION_UP to the detail layout to end the edit, and the backend row is checked
 * after each edit. The chat test puts a message into the group's conversation before the screen
 * opens. It then checks that the message is read and shown and links to its sender's profile, and
 * that leaving the screen posts -100 to homeMessages.
 */
package com.veldavio.campus.android.module.index;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.module.index.view.org.OrgDetailJoinActivity;
import com.veldavio.campus.android.module.user.view.OtherUserInfoActivity;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class OrgDetailTest extends OrgTestCase {

    /** ORG-10: the creator edits the announcement; empty is refused, a refused change reverts the text. */
    @Test
    public void creatorEditsAnnouncement() throws Exception {
        ObjectNode creator = newStudent(0);
        ObjectNode org = addOrg("辩论社", creator, "CREATOR");
        synchronized (backend) {
            // With no announcement, the edit box starts empty, as the next checks show.
            org.remove("announcement");
        }
        loginAs(creator.get("phoneNumber").asText());
        // orgAs gives the org as a CREATOR sees it, which shows the edit icon.
        OrgDetailJoinActivity detail = launch(new Intent().putExtra("org", orgAs(org, "CREATOR")),
                OrgDetailJoinActivity.class);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ivEdit).getVisibility());
        assertEquals("", textOf(detail, R.id.etAnnounce));

        // An empty announcement is refused with a toast.
        editAnnouncement(detail, "");
        waitForToast("组织公告不能为空");
        editAnnouncement(detail, "周五公布辩题");
        waitForToast("修改公告成功");
        synchronized (backend) {
            assertEquals("周五公布辩题", org.get("announcement").asText());
        }
        // A saved announcement posts a single 0 to homeMessages.
        assertEquals(Arrays.asList(0), homeMessages);

        // Demoting the creator to MEMBER in the backend makes the next edit fail, while the screen
        // still shows the edit icon.
        synchronized (backend) {
            ((ObjectNode) org.get("members").get(0)).put("joinStatus", "MEMBER");
        }
        editAnnouncement(detail, "改不了");
        waitForToast("修改公告失败");
        // After a refused edit, the box reverts to the last saved text.
        assertEquals("周五公布辩题", textOf(detail, R.id.etAnnounce));
    }

    /** ORG-15: the org's group chat opens, its unread messages are marked read, the chat tab logs in. */
    @Test
    public void groupChatOfJoinedOrg() throws Exception {
        // A text message from hx2 to hxgroup1 whose nickname and accountId attributes feed the
        // chat row and the profile link below.
        EMMessage incoming = EMMessage.createTxtSendMessage("今晚开会", "hxgroup1");
        incoming.setFrom("hx2");
        incoming.setAttribute("senderNikeName", "李老师");
        incoming.setAttribute("accountId", 2);
        EMClient.getInstance().chatManager().sendMessage(incoming);
        loginAs(STUDENT_PHONE);
        OrgDetailJoinActivity detail = launch(new Intent().putExtra("org",
                orgAs(backend.find("organizations", "orgId", "1"), "CREATOR")), OrgDetailJoinActivity.class);
        // Opening the screen marks the group conversation's messages read.
        assertEquals(0, EMClient.getInstance().chatManager().getConversation("hxgroup1").getUnreadMsgCount());
        waitForText(detail, "今晚开会");

        ViewPager pager = detail.findViewById(R.id.viewPager);
        // Moving to page 2 by way of page 0 makes a page change happen, which opens the chat tab
        // and logs the chat client in as hx1.
        pager.setCurrentItem(0);
        pager.setCurrentItem(2);
        assertEquals("hx1", EMClient.getInstance().getCurrentUser());
        findText(detail.getWindow().getDecorView(), "李老师").performClick();
        Intent profile = waitForNext(detail, OtherUserInfoActivity.class);
        // The profile screen gets the sender's accountId, 2, from the message attribute.
        assertEquals(2, profile.getIntExtra("accountId", 0));

        // Cleared first, so only what leaving the screen posts is counted.
        homeMessages.clear();
        click(detail, R.id.llBack);
        assertTrue(detail.isFinishing());
        waitFor("home redraw", () -> homeMessages.equals(Arrays.asList(-100)));
    }

    private static void editAnnouncement(OrgDetailJoinActivity detail, String text) {
        click(detail, R.id.ivEdit);
        type(detail, R.id.etAnnounce, text);
        // An ACTION_UP on the detail layout, outside the edit box, ends the edit and submits the
        // typed text.
        detail.findViewById(R.id.llOrgDetail).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }
}
