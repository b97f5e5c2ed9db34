/*
 * Shared helpers for the notice tests: create accounts and notices directly in the backend tables,
 * find receiver rows, find list rows and dialogs on screen, and trigger an offline
 * pull-to-refresh. Every table read and write is done while holding the `backend` lock. Notices
 * are built as the server would hold them, with `sendBy`, `sendTo`, `checkBy` and an empty
 * `checkReadBy`. Receiver rows in "noticeReceivers" are created only for PASS notices, so a WAIT
 * notice has none until it is approved.
 */
package com.veldavio.campus.android.module.me;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.veldavio.campus.android.AppTestCase;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.module.me.view.inform.InformMainActivity;
import com.veldavio.campus.stub.BackendServer;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.fail;

/** What the notice tests share: accounts and notices of their own in the stand-in, and list rows on screen. */
abstract class NoticeTestCase extends AppTestCase {

    /** A new account (password 123456) with this role, a notice handler or not, on campus 1. */
    static ObjectNode account(String role, boolean handler) {
        // Starts from a fresh guest account and overwrites its role and handler flag. The nickname
        // is built from the lowercased role and the id, so account 17 as STUDENT becomes
        // "student17". The identity is taken from the `STUDENT_PHONE` account.
        synchronized (backend) {
            ObjectNode account = backend.find("accounts", "phoneNumber", newGuest());
            account.put("role", role);
            account.put("noticeHandler", handler);
            account.put("nickname", role.toLowerCase() + account.get("accountId").asInt());
            account.set("identity", backend.find("accounts", "phoneNumber", STUDENT_PHONE).get("identity"));
            return account;
        }
    }

    static String phone(ObjectNode account) {
        return account.get("phoneNumber").asText();
    }

    static ObjectNode user(ObjectNode account) {
        // A small user object (id, nickname, empty avatar) in the form used for `sendBy`, `sendTo`
        // and `checkBy`.
        ObjectNode user = BackendServer.NODES.objectNode();
        user.put("accountId", account.get("accountId").asInt());
        user.put("nickname", account.get("nickname").asText());
        user.put("avatar", "");
        return user;
    }

    /** A notice as the sender wrote it; once passed, each receiver has an unread row. */
    static ObjectNode notice(ObjectNode sender, String text, String status, boolean askReply, ObjectNode checker,
                             ObjectNode... receivers) {
        synchronized (backend) {
            ObjectNode notice = BackendServer.NODES.objectNode();
            // The id comes from the backend's next free id in "notices".
            notice.put("noticeId", backend.nextId("notices", "noticeId"));
            notice.put("notice", text);
            notice.put("pictures", "");
            notice.put("askReply", askReply);
            notice.put("whole", false);
            notice.put("checkStatus", status);
            notice.put("sendTime", BackendServer.now());
            notice.set("sendBy", user(sender));
            ArrayNode sendTo = notice.putArray("sendTo");
            StringBuilder names = new StringBuilder();
            for (ObjectNode receiver : receivers) {
                sendTo.add(user(receiver));
                // A comma goes in only before the second and later names; receivers "teacher5" and
                // "student6" give "teacher5,student6".
                names.append(names.length() == 0 ? "" : ",").append(receiver.get("nickname").asText());
                // Receiver rows exist only for PASS notices; each starts unread with a null reply,
                // which the screens show as "未操作".
                if ("PASS".equals(status)) {
                    ObjectNode row = backend.table("noticeReceivers").addObject();
                    row.put("noticeId", notice.get("noticeId").asInt());
                    row.put("accountId", receiver.get("accountId").asInt());
                    row.put("readStatus", false);
                    row.putNull("reply");
                }
            }
            notice.put("receivers", names.toString());
            notice.putArray("checkBy").add(user(checker));
            notice.putArray("checkReadBy");
            // The notice is added to the table only after every field is set, still inside the
            // lock.
            backend.table("notices").add(notice);
            return notice;
        }
    }

    /** The receiver's row of this notice: readStatus and reply. */
    static JsonNode receiverRow(ObjectNode notice, ObjectNode account) {
        synchronized (backend) {
            // Linear scan matching both ids; gives null when there is no row, as for a WAIT notice
            // before approval.
            for (JsonNode row : backend.table("noticeReceivers")) {
                if (row.get("noticeId").asInt() == notice.get("noticeId").asInt()
                        && row.get("accountId").asInt() == account.get("accountId").asInt()) {
                    return row;
                }
            }
            return null;
        }
    }

    /** The list row (item view of a RecyclerView) that shows this text, or null. */
    static View row(Activity activity, String text) {
        // Finds the first view showing this text, then walks up its parents until it reaches the
        // one whose parent is a RecyclerView. The result is null if the text is missing or is not
        // inside a list, because the walk leaves the view tree at a parent that is not a View.
        View view = findText(activity.getWindow().getDecorView(), text);
        while (view != null && !(view.getParent() instanceof RecyclerView)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view;
    }

    static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The latest alert dialog shown, as the user sees it. */
    static AlertDialog alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives null when the latest dialog is a plain Dialog, as the review dialog is.
        return dialog instanceof AlertDialog ? (AlertDialog) dialog : null;
    }

    static String alertMessage() {
        // Reads the message of the latest `AlertDialog` through its shadow.
        return Shadows.shadowOf(alert()).getMessage().toString();
    }

    static void tap(AlertDialog dialog, int which) {
        // `which` is `YES` or `NO` as defined below.
        dialog.getButton(which).performClick();
    }

    /** Pulls the list of this tab down with no network: the spinner stops with the failure. */
    static void pullOffline(InformMainActivity main, Class<? extends Fragment> tab) throws Exception {
        // Looks for the tab's fragment among those attached to the activity, and fails the test
        // when none matches.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
                // With no active network the app is expected to see itself as offline.
                Shadows.shadowOf(network).setActiveNetworkInfo(null);
                SwipyRefreshLayout pull = (SwipyRefreshLayout) fragment.getView().findViewById(R.id.swipyRefreshLayout);
                // Does what a downward pull does: turns the spinner on and calls the fragment's
                // listener with TOP, since no gesture is performed.
                pull.setRefreshing(true);
                ((SwipyRefreshLayout.OnRefreshListener) fragment).onRefresh(SwipyRefreshLayoutDirection.TOP);
                // Passes only once the failure path has turned the spinner off.
                waitFor("the pull stopped", () -> !pull.isRefreshing());
                return;
            }
        }
        fail("no " + tab.getSimpleName());
    }

    /**
     * Shorthand for the positive and negative buttons of an `AlertDialog`.
     */
    static final int YES = DialogInterface.BUTTON_POSITIVE;
    static final int NO = DialogInterface.BUTTON_NEGATIVE;
}
