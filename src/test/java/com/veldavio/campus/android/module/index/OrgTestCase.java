package com.veldavio.campus.android.module.index;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.hyphenate.chat.EMClient;
import com.veldavio.campus.android.AppTestCase;
import com.veldavio.campus.android.module.index.model.entity.Org;
import com.veldavio.campus.android.module.index.view.IndexFragment;
import com.veldavio.campus.android.util.JsonUtil;

import org.junit.After;
import org.junit.Before;

import java.util.ArrayList;
import java.util.List;

/** What the chat room and organisation tests share: accounts and organisations of their own, rows, home reloads. */
abstract class OrgTestCase extends AppTestCase {

    /** What the home list was told (IndexFragment.uiHandler messages), as the home screen behind would get it. */
    protected final List<Integer> homeMessages = new ArrayList<>();

    @Before
    public void watchHome() {
        EMClient.getInstance().logout(false);
        IndexFragment.uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                homeMessages.add(msg.what);
            }
        };
    }

    @After
    public void forgetHome() {
        IndexFragment.uiHandler = null;
    }

    /** A new verified student of campus 1 with this score; returns its account row. */
    protected static ObjectNode newStudent(int score) {
        synchronized (backend) {
            ObjectNode account = backend.find("accounts", "accountId", "1").deepCopy();
            int id = backend.nextId("accounts", "accountId");
            account.put("accountId", id);
            account.put("phoneNumber", freshPhone());
            account.put("nickname", "同学" + id);
            account.put("hxChat", "hx" + id);
            account.put("score", score);
            backend.table("accounts").add(account);
            return account;
        }
    }

    /**
     * A new self-organised organisation, kept out of the seeded campus's lists (campus 2); members as account,
     * joinStatus pairs (creator first).
     */
    protected static ObjectNode addOrg(String name, Object... members) {
        synchronized (backend) {
            ObjectNode org = backend.find("organizations", "orgId", "1").deepCopy();
            org.put("orgId", backend.nextId("organizations", "orgId"));
            org.put("orgName", name);
            org.put("hxGroupId", "");
            org.put("campusId", 2);
            org.put("createTime", "2026-01-01 08:00:00");
            org.put("labelId", 3);
            org.put("label", "学术");
            org.putArray("members");
            for (int i = 0; i < members.length; i += 2) {
                ObjectNode member = ((com.fasterxml.jackson.databind.node.ArrayNode) org.get("members")).addObject();
                member.put("accountId", ((JsonNode) members[i]).get("accountId").asInt());
                member.put("joinStatus", (String) members[i + 1]);
            }
            backend.table("organizations").add(org);
            return org;
        }
    }

    /** The organisation as a list row hands it on to its detail screen. */
    protected static Org orgAs(ObjectNode row, String joinStatus) {
        Org org = JsonUtil.parseObject(row.toString(), Org.class);
        org.setJoinStatus(joinStatus);
        org.setHasWatchword(!row.path("watchword").asText().isEmpty());
        return org;
    }

    /** The account's joinStatus in the organisation (null when not in it). */
    protected static String statusIn(ObjectNode org, ObjectNode account) {
        synchronized (backend) {
            for (JsonNode member : org.path("members")) {
                if (member.path("accountId").asInt() == account.get("accountId").asInt()) {
                    return member.path("joinStatus").asText();
                }
            }
            return null;
        }
    }

    /** Taps the list row that shows this text. */
    protected static void clickRow(Activity activity, String text) throws Exception {
        waitForText(activity, text);
        View view = findText(activity.getWindow().getDecorView(), text);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    protected static void waitForText(final Activity activity, final String text) throws Exception {
        waitFor("text " + text, () -> findText(activity.getWindow().getDecorView(), text) != null);
    }

    /** The texts of this view id in the rows of the list, top to bottom. */
    protected static List<String> rowTexts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(textOf(list.getChildAt(i), id));
        }
        return texts;
    }
}
