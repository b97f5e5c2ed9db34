/*
 * Covers the chat room list, entering a room and room search under Robolectric, using helpers
 * inherited from OrgTestCase. Entering a room is checked through the started intent's extras and
 * the EMClient session. A sent message is checked both on screen and as the conversation's last
 * message. findInput finds the room's text box by its type instead of by id.
 */
package com.veldavio.campus.android.module.index;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.hyphenate.chat.EMClient;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.module.index.view.AllChatRoomActivity;
import com.veldavio.campus.android.module.index.view.ChatRoomActivity;
import com.veldavio.campus.android.module.index.view.SearchChatRoomActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ChatRoomTest extends OrgTestCase {

    /** ORG-01 and ORG-03: the list shows the rooms; a tap logs the offline user in to chat and enters the room. */
    @Test
    public void chatRoomListShowsRoomsAndEntersOne() throws Exception {
        loginAs(STUDENT_PHONE);
        AllChatRoomActivity list = launch(new Intent(), AllChatRoomActivity.class);
        waitForText(list, "匿名树洞");
        assertTrue(findText(list.getWindow().getDecorView(), "说出你的心事") != null);
        click(list, R.id.ivSearch);
        waitForNext(list, SearchChatRoomActivity.class);

        // Tapping a room logs the user in to EMClient before starting ChatRoomActivity, so the
        // current user is already set when the intent is caught.
        clickRow(list, "校园闲聊");
        Intent next = waitForNext(list, ChatRoomActivity.class);
        assertEquals("hx1", EMClient.getInstance().getCurrentUser());
        // The room id travels as userId, together with the account id and a non-anonymous flag;
        // getBooleanExtra defaults to true here, so a missing flag fails the check.
        assertEquals("room1", next.getStringExtra("userId"));
        assertEquals(1, next.getIntExtra("accountId", 0));
        assertFalse(next.getBooleanExtra("isAnonymous", true));

        ChatRoomActivity room = launch(next, ChatRoomActivity.class);
        assertTrue(findText(room.getWindow().getDecorView(), "校园闲聊") != null);
        // Types into the first EditText in the room and taps the view showing 发送.
        findInput(room.getWindow().getDecorView()).setText("大家好");
        findText(room.getWindow().getDecorView(), "发送").performClick();
        waitForText(room, "大家好");
        assertEquals("大家好", EMClient.getInstance().chatManager().getConversation("room1").getLastMessage().getText());
    }

    /** ORG-02: search by name; an empty keyword is refused, no match shows the empty view. */
    @Test
    public void searchChatRooms() throws Exception {
        loginAs(STUDENT_PHONE);
        SearchChatRoomActivity search = launch(new Intent(), SearchChatRoomActivity.class);
        EditText keyword = search.findViewById(R.id.tvKeyword);
        // With an empty keyword the search action is refused with a toast.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForToast("聊天室名称不能为空");

        keyword.setText("考研");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // This keyword matches only its own room, and 校园闲聊 must not appear.
        waitForText(search, "考研交流");
        assertNull(findText(search.getWindow().getDecorView(), "校园闲聊"));

        keyword.setText("没有这个");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("no result", () -> search.findViewById(R.id.lyNoResult).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, search.findViewById(R.id.rvOrg).getVisibility());
    }

    /**
     * Depth-first, pre-order: returns root if it is an EditText, else the first match among its
     * children in order, or null when there is none.
     */
    private static EditText findInput(View root) {
        if (root instanceof EditText) {
            return (EditText) root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                EditText found = findInput(((android.view.ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
