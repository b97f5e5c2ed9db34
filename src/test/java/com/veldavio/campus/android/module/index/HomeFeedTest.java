/*
 * Checks the home feed for a logged-in student and for a guest. The first test adds a chat room
 * and an organisation the student has applied to. It then checks today's course card against the
 * backend's CS1601 rows, the state label on each org card and the chat-room card. Finally it
 * checks that a refresh picks up a course added later. The second test checks the guest's verify
 * prompt, and that the home tab on its own, with preferences cleared, toasts about the missing
 * profile; HomeHost hosts IndexFragment for that case.
 */
package com.veldavio.campus.android.module.index;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.base.activity.BaseActivity;
import com.veldavio.campus.android.base.presenter.BasePresenter;
import com.veldavio.campus.android.module.MainActivity;
import com.veldavio.campus.android.module.index.view.IndexFragment;
import com.veldavio.campus.android.module.user.view.VerifyActivity;
import com.veldavio.campus.stub.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** HOME-01 the home feed. */
public class HomeFeedTest extends HomeTestCase {

    @Test
    public void homeShowsTodaysCoursesMyOrgsAndChatRoomsAndReloadsOnPull() throws Exception {
        ObjectNode room = BackendServer.NODES.objectNode();
        room.put("chatroomId", "room-home-1");
        room.put("chatroomName", "考研交流室");
        room.put("chatroomIcon", "");
        room.put("description", "一起上岸");
        room.put("anonymous", false);
        // Added through addRow, so the shared teardown removes it again.
        addRow("chatRooms", room);
        ObjectNode applied = BackendServer.NODES.objectNode();
        applied.put("orgId", 990);
        applied.put("orgName", "天文社");
        applied.put("orgIcon", "");
        applied.put("desc", "仰望星空");
        // Account 1 is listed with status APPLYED, which the checks below expect to show a state
        // label on this org's card.
        applied.putArray("members").addObject().put("accountId", 1).put("joinStatus", "APPLYED");
        addRow("organizations", applied);
        final MainActivity main = startMain(STUDENT_PHONE);
        final View root = main.getWindow().getDecorView();
        final LocalDate today = LocalDate.now();
        // The course card's title is today's dayTitle followed by "课程".
        waitFor("course card", () -> findText(root, dayTitle(today) + "课程") != null);
        // Every CS1601 course on today's weekday that the table holds must appear on the card.
        for (JsonNode course : backend.table("courses")) {
            if (course.get("dayOfWeek").asInt() == today.getDayOfWeek().getValue()
                    && "CS1601".equals(course.get("classCode").asText())) {
                assertNotNull(course.get("courseName").asText(), findText(root, course.get("courseName").asText()));
            }
        }

        RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerView);
        // Scrolls so the org card gets bound, since RecyclerView only lays out items near the
        // visible area.
        list.scrollToPosition(1);
        waitFor("org card", () -> findText(root, "天文社") != null && findText(root, "摄影协会") != null);
        // 摄影协会 shows no state label, while 天文社, where the student has only applied, does.
        assertEquals(View.GONE, itemOf(findText(root, "摄影协会")).findViewById(R.id.tvState).getVisibility());
        assertEquals(View.VISIBLE, itemOf(findText(root, "天文社")).findViewById(R.id.tvState).getVisibility());
        // The chat-room card is the last item, so the list scrolls to the end to bind it.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor("chat room card", () -> findText(root, "考研交流室") != null);
        assertNotNull(findText(root, "聊天室"));
        assertNotNull(findText(root, "一起上岸"));

        // a class added to today's timetable shows after a pull down
        addCourseToday("23:58", "创新创业讲座");
        // The home tab is the first fragment of MainActivity's manager; calling onRefresh with TOP
        // reloads it without a touch gesture.
        IndexFragment home = (IndexFragment) main.getSupportFragmentManager().getFragments().get(0);
        home.onRefresh(SwipyRefreshLayoutDirection.TOP);
        // Back to the top so the reloaded course card is bound again.
        list.scrollToPosition(0);
        waitFor("reloaded course card", () -> findText(root, "创新创业讲座") != null);
    }

    @Test
    public void guestSeesTheVerifyPromptAndNoProfileGetsAToast() throws Exception {
        MainActivity main = startMain(newGuest());
        // A guest gets the empty view instead of the list.
        assertEquals(View.VISIBLE, main.findViewById(R.id.llEmptyView).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.recyclerView).getVisibility());
        click(main, R.id.tvValidate);
        Intent verify = waitForNext(main, VerifyActivity.class);
        // The default of true makes a missing extra fail this check, so the extra must be present
        // and false.
        assertFalse(verify.getBooleanExtra("isFromRegister", true));

        // (MainActivity's "me" tab needs a profile too, so the home tab is opened alone here)
        clearPreferences();
        Robolectric.buildActivity(HomeHost.class).setup();
        waitForToast("缺少个人资料，请重新登录");
    }

    /** A screen that holds the home tab alone. */
    public static class HomeHost extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Gives the fragment a container with the id R.id.container, and adds it with
            // commitNow so it is attached before setup returns.
            super.onCreate(savedInstanceState);
            FrameLayout frame = new FrameLayout(this);
            frame.setId(R.id.container);
            setContentView(frame);
            getSupportFragmentManager().beginTransaction().add(R.id.container, new IndexFragment()).commitNow();
        }

        @Override
        protected BasePresenter createPresenter() {
            // The host only holds the fragment and needs no presenter.
            return null;
        }

        @Override
        protected void initView() {
        }

        @Override
        protected void initData() {
        }
    }
}
