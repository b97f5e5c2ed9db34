package com.veldavio.campus.android.module.discovery.event;

import android.view.View;
import android.view.ViewGroup;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.veldavio.campus.android.AppTestCase;

import java.util.concurrent.Callable;

/** What the event tests share: fresh verified students, and the rows of a list as the user sees them. */
public abstract class EventTestCase extends AppTestCase {

    /** A new verified student of 东山大学 (password 123456), nickname "同学<id>". */
    protected static String newStudent() {
        synchronized (backend) {
            String phone = newGuest();
            ObjectNode account = backend.find("accounts", "phoneNumber", phone);
            account.put("role", "STUDENT");
            account.put("nickname", "同学" + account.get("accountId").asInt());
            ObjectNode identity = account.putObject("identity");
            identity.put("campus", "东山大学");
            identity.put("campusId", 1);
            identity.put("name", "同学" + account.get("accountId").asInt());
            identity.put("accountNumber", "S" + account.get("accountId").asInt());
            return phone;
        }
    }

    protected static int idOf(String phone) {
        synchronized (backend) {
            return backend.find("accounts", "phoneNumber", phone).get("accountId").asInt();
        }
    }

    /** The account's row in eventMembers for this event, or null. */
    /** Whether the account has earned the score of this action. */
    protected static boolean earned(String phone, String actionType) {
        synchronized (backend) {
            for (JsonNode row : backend.table("scoreHistory")) {
                if (row.path("accountId").asInt() == idOf(phone) && actionType.equals(row.path("actionType").asText())) {
                    return true;
                }
            }
            return false;
        }
    }

    protected static JsonNode membership(int actId, String phone) {
        synchronized (backend) {
            for (JsonNode row : backend.table("eventMembers")) {
                if (row.path("actId").asInt() == actId && row.path("accountId").asInt() == idOf(phone)) {
                    return row;
                }
            }
            return null;
        }
    }

    protected static void addMember(int actId, String phone, String joinStatus) {
        synchronized (backend) {
            ObjectNode row = backend.table("eventMembers").addObject();
            row.put("actId", actId);
            row.put("accountId", idOf(phone));
            row.put("joinStatus", joinStatus);
            row.put("message", "");
        }
    }

    /** An open official event of 东山大学 (campus 1), the newest, so it heads the list; returns its actId. */
    protected static int addOfficialEvent(String title, boolean allowVote, String hxGroupId) {
        synchronized (backend) {
            int actId = nextActId();
            ObjectNode event = backend.table("officialEvents").addObject();
            event.put("actId", actId);
            event.put("campusId", 1);
            event.put("title", title);
            event.put("picture", "");
            event.put("startTime", "2030-07-01 09:00:00");
            event.put("endTime", "2030-07-02 17:00:00");
            event.put("applyDeadline", "2030-06-30 18:00:00");
            event.put("link", "http://school.example:21310/act/" + actId + ".html");
            event.put("hxGroupId", hxGroupId);
            event.put("allowVote", allowVote);
            return actId;
        }
    }

    /** An open personal (orgId 0) or organisation event of campus 1 that this account created. */
    protected static int addStudentEvent(String title, String creatorPhone, int orgId, String hxGroupId) {
        synchronized (backend) {
            int actId = nextActId();
            ObjectNode event = backend.table("studentEvents").addObject();
            event.put("actId", actId);
            event.put("campusId", 1);
            event.put("orgId", orgId);
            event.put("creatorId", idOf(creatorPhone));
            event.put("title", title);
            event.put("description", title + "，欢迎参加");
            event.put("picture", "");
            event.put("startTime", "2030-07-01 09:00:00");
            event.put("endTime", "2030-07-01 17:00:00");
            event.put("applyDeadline", "2030-06-30 18:00:00");
            event.put("place", "图书馆");
            event.put("sex", "不限");
            event.put("actTypeId", 2);
            event.put("budgetType", "免费");
            event.put("limit", 10);
            event.put("hxGroupId", hxGroupId);
            event.put("createTime", "2026-10-01 10:00:00");
            event.putArray("readBy");
            addMember(actId, creatorPhone, "CREATOR");
            return actId;
        }
    }

    private static int nextActId() {
        return Math.max(backend.nextId("officialEvents", "actId"), backend.nextId("studentEvents", "actId"));
    }

    /** Waits until the list shows a row with this text, and returns that row. */
    protected static View waitForRow(final ViewGroup list, final String text) throws Exception {
        final View[] found = new View[1];
        waitFor("row " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                found[0] = rowWith(list, text);
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** The list's row that shows this text, or null; the list is first laid out tall enough for all its rows. */
    protected static View rowWith(ViewGroup list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (findText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
