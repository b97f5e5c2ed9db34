/*
 * Drives MainActivity after loginAs has put a token and profile into preferences. It covers tab
 * switching with a pager that ignores touches, and the double back-press exit with its two-second
 * window. It checks that the daily login score is recorded once per account, and that the version
 * dialog shows at most once a day unless the backend marks the update as forced. It also checks
 * the Home tab dot that follows unread group chat. Tests read and change the backend's shared JSON
 * state directly to set up and to verify what the app sent.
 */
package com.veldavio.campus.android.module;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.veldavio.campus.android.AppTestCase;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.module.index.view.IndexFragment;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ACC-14 main tabs and exit, ACC-15 daily login score, ACC-16 version check, ACC-18 unread-chat dot. */
public class MainActivityTest extends AppTestCase {

    private static final String EXIT_TIP = "再按一次退出校园小蜜蜂";

    /**
     * loginAs must run first, because MainActivity is built right after and reads the stored
     * sign-in during setup.
     */
    private static MainActivity startMain(String phone) {
        loginAs(phone);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The tab button with this title. */
    private static View tab(MainActivity main, String title) {
        // findText gives the title's TextView, and its grandparent is taken as the tab button, so
        // this depends on the title sitting two levels inside the tab.
        return (View) findText(main.findViewById(R.id.tabs), title).getParent().getParent();
    }

    /** The message dot of the Home tab. */
    private static View homeDot(MainActivity main) {
        // Child index 1 of the Home tab button is taken as the dot, so reordering the tab's
        // children breaks this lookup.
        return ((ViewGroup) tab(main, "首页")).getChildAt(1);
    }

    @Test
    public void tabsSwitchOnTapAndBackTwiceWithinTwoSecondsExits() throws Exception {
        MainActivity main = startMain(STUDENT_PHONE);
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        String[] titles = {"首页", "新闻", "发现", "我的"};
        // The order 1, 2, 3, 0 makes every tap change the page, including the last one back to the
        // first, so a tab that fails to switch can't pass by staying where it was.
        for (int page : new int[]{1, 2, 3, 0}) {
            tab(main, titles[page]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(page, pager.getCurrentItem());
        }
        // A false result for ACTION_DOWN at (100, 100) shows the pager ignores touches, so pages
        // change only through the tabs.
        assertFalse(pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0)));

        main.onBackPressed();
        assertEquals(EXIT_TIP, ShadowToast.getTextOfLatestToast());
        // Sleeping 2.1 s lets the first press expire, so the next press again only shows the tip;
        // the third press, within two seconds of the second, finishes the activity.
        Thread.sleep(2100);
        ShadowToast.reset();
        main.onBackPressed();
        assertEquals(EXIT_TIP, ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void startingAddsTheDailyLoginScoreOnce() throws Exception {
        // A freshly registered account keeps the score and history rows separate from the seeded
        // accounts the other tests use.
        final ObjectNode account = backend.find("accounts", "phoneNumber", newGuest());
        startMain(account.get("phoneNumber").asText());
        waitFor("login score", () -> account.get("score").asInt() == 2);
        // A second start on the same day must add nothing. It is given 2 s of looper time and half
        // a second of real time for any request to arrive before the score is checked.
        startMain(account.get("phoneNumber").asText());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(500);
        assertEquals(2, account.get("score").asInt());
        // Counts this account's scoreHistory rows; exactly one means only the first start was
        // awarded.
        int rows = 0;
        for (JsonNode row : backend.table("scoreHistory")) {
            rows += row.get("accountId").asInt() == account.get("accountId").asInt() ? 1 : 0;
        }
        assertEquals(1, rows);
    }

    /** The update dialogs shown so far. */
    private static List<Dialog> updateDialogs() {
        List<Dialog> found = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // isShowing drops dismissed dialogs from Robolectric's shown-dialog history, and the
            // tvUpdateLog view tells the update dialog apart from any other dialog.
            if (dialog.isShowing() && dialog.findViewById(R.id.tvUpdateLog) != null) {
                found.add(dialog);
            }
        }
        return found;
    }

    @Test
    public void updateDialogShowsOncePerDayUnlessForced() throws Exception {
        // A last check 25 hours ago is past the one-day limit, so the first start is due to check
        // the version.
        PreferenceUtil.getInstance().putLong("last_check_version_time", System.currentTimeMillis() - 25 * 3600 * 1000L);
        MainActivity main = startMain(STUDENT_PHONE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor("update dialog", () -> updateDialogs().size() == 1);
        Dialog dialog = updateDialogs().get(0);
        assertEquals(backend.state.path("latestVersion").path("updateLog").asText(),
                ((android.widget.TextView) dialog.findViewById(R.id.tvUpdateLog)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.llCancle).getVisibility());
        // Confirming must open the market page through an ACTION_VIEW intent; cancel is clicked
        // afterwards to check that the dialog closes.
        dialog.findViewById(R.id.llSave).performClick();
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("http://a.app.qq.com/o/simple.jsp?pkgname=com.veldavio.campus.android", market.getDataString());
        dialog.findViewById(R.id.llCancle).performClick();
        assertFalse(dialog.isShowing());

        // shown less than a day ago: not again
        startMain(STUDENT_PHONE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The real-time sleep gives the version request time to return on a worker thread, and
        // idle() then runs whatever it posted. No dialog means the time stored by the first check
        // counts as less than a day ago.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, updateDialogs().size());

        // a forced update shows at once and can't be put off
        ObjectNode latest = (ObjectNode) backend.state.get("latestVersion");
        // The flag is set on the backend's live state, so the finally block resets it to keep
        // later tests from seeing a forced update.
        latest.put("forceUpdate", true);
        try {
            startMain(STUDENT_PHONE);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            waitFor("forced update dialog", () -> updateDialogs().size() == 1);
        } finally {
            latest.put("forceUpdate", false);
        }
        // With a forced update the cancel area is GONE, so the dialog offers no way to put the
        // update off.
        assertEquals(View.GONE, updateDialogs().get(0).findViewById(R.id.llCancle).getVisibility());
    }

    @Test
    public void unreadGroupChatOfAJoinedOrgMarksTheHomeTab() throws Exception {
        final MainActivity main = startMain(STUDENT_PHONE);
        // The joined organisation's card appearing shows the Home page has loaded, so the dot's
        // starting GONE state is checked after a full load.
        waitFor("org card", () -> findText(main.getWindow().getDecorView(), "摄影协会") != null);
        assertEquals(View.GONE, homeDot(main).getVisibility());

        // A text to group hxgroup1 from user hx2 is expected to leave the joined group with an
        // unread message, which should show the Home tab's dot.
        EMMessage message = EMMessage.createTxtSendMessage("今晚一起拍星空", "hxgroup1");
        message.setFrom("hx2");
        EMClient.getInstance().chatManager().sendMessage(message);
        waitFor("home tab dot", () -> homeDot(main).getVisibility() == View.VISIBLE);

        // read in the group chat, the next reload clears it
        EMClient.getInstance().chatManager().getConversation("hxgroup1").markAllMessagesAsRead();
        // Fragment index 0 is taken as the Home page; calling onRefresh with TOP reloads it as a
        // pull-down would, and the dot is then expected to clear.
        IndexFragment home = (IndexFragment) main.getSupportFragmentManager().getFragments().get(0);
        home.onRefresh(SwipyRefreshLayoutDirection.TOP);
        waitFor("dot cleared", () -> homeDot(main).getVisibility() == View.GONE);
    }
}
