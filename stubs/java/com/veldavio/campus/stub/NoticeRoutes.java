/*
 * Part of the backend stand-in (see BackendServer): the notices of the "me" tab, /v2/notice/* (list, read,
 * feedback, receiver, verify, target, edit, new), and the latest unread notice of the home feed.
 * A notice handler writes a notice for the members of one of his organisations and names its reviewers; it waits
 * (checkStatus WAIT) until a reviewer passes or rejects it. A passed notice reaches its receivers, each of whom has
 * a row in "noticeReceivers" (readStatus, and reply ATTEND/ABSENT when the notice asks for one).
 * Tables: "notices" (rows as the app's Inform reads them, plus orgId and checkReadBy: the reviewers who opened it,
 * and checkContent: the reviewer's reason) and "noticeReceivers" {noticeId, accountId, readStatus, reply}.
 * Organisations and accounts are read only.
 */
package com.veldavio.campus.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

final class NoticeRoutes {

    private NoticeRoutes() {
    }

    static void register(final BackendServer server) {
        server.route("/v2/notice/list", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                int me = request.me().get("accountId").asInt();
                String type = request.param("type");
                ArrayNode rows = BackendServer.NODES.arrayNode();
                ArrayNode notices = server.table("notices");
                for (int i = notices.size() - 1; i >= 0; i--) {
                    ObjectNode notice = (ObjectNode) notices.get(i);
                    String status = notice.path("checkStatus").asText();
                    if ("RECEIVE".equals(type)) {
                        ObjectNode receiver = receiverRow(server, notice, me);
                        if ("PASS".equals(status) && receiver != null) {
                            ObjectNode row = notice.deepCopy();
                            row.put("readStatus", receiver.path("readStatus").asBoolean());
                            row.set("reply", receiver.get("reply"));
                            rows.add(row);
                        }
                    } else if ("SEND".equals(type)) {
                        if (notice.path("sendBy").path("accountId").asInt() == me) {
                            rows.add(notice);
                        }
                    } else if ("CHECK".equals(type)) {
                        if ("WAIT".equals(status) && contains(notice.path("checkBy"), me)) {
                            ObjectNode row = notice.deepCopy();
                            row.put("readStatus", contains(notice.path("checkReadBy"), me));
                            rows.add(row);
                        }
                    } else {
                        throw new BackendServer.Refusal("BAD_TYPE", "通知类型错误");
                    }
                }
                return BackendServer.page(rows, request);
            }
        });
        server.route("/v2/notice/new", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                int me = request.me().get("accountId").asInt();
                ObjectNode news = BackendServer.NODES.objectNode();
                news.put("receive", latestUnread(server, me) != null);
                boolean check = false;
                for (JsonNode notice : server.table("notices")) {
                    check |= "WAIT".equals(notice.path("checkStatus").asText()) && contains(notice.path("checkBy"), me)
                            && !contains(notice.path("checkReadBy"), me);
                }
                news.put("check", check);
                return news;
            }
        });
        server.route("/v2/notice/read", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                int me = request.me().get("accountId").asInt();
                ObjectNode notice = notice(server, request);
                if ("CHECK".equals(request.param("type"))) {
                    if (!contains(notice.path("checkBy"), me)) {
                        throw new BackendServer.Refusal("NOT_CHECKER", "您不是这条通知的审核人");
                    }
                    if (!contains(notice.path("checkReadBy"), me)) {
                        ArrayNode readBy = notice.has("checkReadBy") ? (ArrayNode) notice.get("checkReadBy") : notice.putArray("checkReadBy");
                        readBy.addObject().put("accountId", me);
                    }
                } else {
                    receiverOf(server, notice, me).put("readStatus", true);
                }
                return null;
            }
        });
        server.route("/v2/notice/feedback", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                int me = request.me().get("accountId").asInt();
                ObjectNode notice = notice(server, request);
                String reply = request.param("content");
                if (!"ATTEND".equals(reply) && !"ABSENT".equals(reply)) {
                    throw new BackendServer.Refusal("BAD_REPLY", "回执内容错误");
                }
                if (!notice.path("askReply").asBoolean()) {
                    throw new BackendServer.Refusal("NO_REPLY", "这条通知不需要回执");
                }
                receiverOf(server, notice, me).put("reply", reply);
                return null;
            }
        });
        server.route("/v2/notice/receiver", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                request.me();
                ObjectNode notice = notice(server, request);
                ArrayNode users = BackendServer.NODES.arrayNode();
                for (JsonNode to : notice.path("sendTo")) {
                    ObjectNode user = userOf(server, to.path("accountId").asInt());
                    ObjectNode receiver = receiverRow(server, notice, to.path("accountId").asInt());
                    if (user != null) {
                        user.put("reply", receiver == null ? "" : receiver.path("reply").asText(""));
                        users.add(user);
                    }
                }
                return users;
            }
        });
        server.route("/v2/notice/verify", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                int me = request.me().get("accountId").asInt();
                ObjectNode notice = notice(server, request);
                String opinion = request.param("checkOpinion");
                if (!contains(notice.path("checkBy"), me)) {
                    throw new BackendServer.Refusal("NOT_CHECKER", "您不是这条通知的审核人");
                }
                if (!"WAIT".equals(notice.path("checkStatus").asText())) {
                    throw new BackendServer.Refusal("CHECKED", "已经审核过这条通知");
                }
                if (!"PASS".equals(opinion) && !"REJECT".equals(opinion)) {
                    throw new BackendServer.Refusal("BAD_OPINION", "审核意见错误");
                }
                notice.put("checkStatus", opinion);
                notice.put("checkContent", request.param("content"));
                if ("PASS".equals(opinion)) {
                    notice.put("releaseTime", BackendServer.now());
                    for (JsonNode to : notice.path("sendTo")) {
                        ObjectNode receiver = server.table("noticeReceivers").addObject();
                        receiver.put("noticeId", notice.get("noticeId").asInt());
                        receiver.put("accountId", to.path("accountId").asInt());
                        receiver.put("readStatus", false);
                        receiver.putNull("reply");
                    }
                }
                return null;
            }
        });
        server.route("/v2/notice/target", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                int me = request.me().get("accountId").asInt();
                ArrayNode targets = BackendServer.NODES.arrayNode();
                for (JsonNode org : server.table("organizations")) {
                    if (!isMember(org, me)) {
                        continue;
                    }
                    ObjectNode target = targets.addObject();
                    target.put("orgId", org.path("orgId").asInt());
                    target.put("orgName", org.path("orgName").asText());
                    target.put("orgIcon", org.path("orgIcon").asText());
                    ArrayNode members = target.putArray("members");
                    for (JsonNode member : org.path("members")) {
                        if (isMember(org, member.path("accountId").asInt())) {
                            ObjectNode user = userOf(server, member.path("accountId").asInt());
                            if (user != null) {
                                members.add(user);
                            }
                        }
                    }
                    ArrayNode checkers = target.putArray("checkers");
                    for (JsonNode account : server.table("accounts")) {
                        if (account.path("noticeHandler").asBoolean()
                                && account.path("identity").path("campusId").asInt() == org.path("campusId").asInt()) {
                            checkers.add(userOf(server, account.get("accountId").asInt()));
                        }
                    }
                }
                return targets;
            }
        });
        server.route("/v2/notice/edit", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                ObjectNode me = request.me();
                if (!me.path("noticeHandler").asBoolean()) {
                    throw new BackendServer.Refusal("NOT_HANDLER", "您没有发布通知的权限");
                }
                JsonNode sendTo = request.body.path("sendTo");
                JsonNode checkBy = request.body.path("checkBy");
                if (sendTo.size() == 0) {
                    throw new BackendServer.Refusal("NO_RECEIVER", "请选择收件人");
                }
                if (checkBy.size() == 0) {
                    throw new BackendServer.Refusal("NO_CHECKER", "请选择审核人");
                }
                String text = request.param("notice");
                if (text == null || text.trim().isEmpty()) {
                    throw new BackendServer.Refusal("NO_TEXT", "请填写通知详情");
                }
                ObjectNode notice = BackendServer.NODES.objectNode();
                notice.put("noticeId", server.nextId("notices", "noticeId"));
                notice.put("notice", text);
                notice.put("pictures", request.param("pictures") == null ? "" : request.param("pictures"));
                notice.put("askReply", request.body.path("askReply").asBoolean());
                notice.put("whole", request.body.path("whole").asBoolean());
                notice.put("checkStatus", "WAIT");
                notice.put("sendTime", BackendServer.now());
                notice.put("releaseTime", "");
                notice.set("sendBy", userOf(server, me.get("accountId").asInt()));
                StringBuilder names = new StringBuilder();
                ArrayNode to = notice.putArray("sendTo");
                for (JsonNode user : sendTo) {
                    ObjectNode receiver = userOf(server, user.path("accountId").asInt());
                    if (receiver == null) {
                        throw new BackendServer.Refusal("NO_ACCOUNT", "收件人不存在");
                    }
                    to.add(receiver);
                    names.append(names.length() == 0 ? "" : ",").append(receiver.path("nickname").asText());
                }
                notice.put("receivers", names.toString());
                ArrayNode checkers = notice.putArray("checkBy");
                for (JsonNode user : checkBy) {
                    ObjectNode checker = userOf(server, user.path("accountId").asInt());
                    if (checker == null) {
                        throw new BackendServer.Refusal("NO_ACCOUNT", "审核人不存在");
                    }
                    checkers.add(checker);
                }
                notice.putArray("checkReadBy");
                server.table("notices").add(notice);
                return null;
            }
        });
    }

    /** The home feed's notice card: the caller's latest unread notice, or null. */
    static JsonNode latestUnread(BackendServer server, int accountId) {
        ArrayNode notices = server.table("notices");
        for (int i = notices.size() - 1; i >= 0; i--) {
            ObjectNode notice = (ObjectNode) notices.get(i);
            ObjectNode receiver = receiverRow(server, notice, accountId);
            if ("PASS".equals(notice.path("checkStatus").asText()) && receiver != null
                    && !receiver.path("readStatus").asBoolean()) {
                ObjectNode row = notice.deepCopy();
                row.put("readStatus", false);
                row.set("reply", receiver.get("reply"));
                return row;
            }
        }
        return null;
    }

    private static ObjectNode notice(BackendServer server, BackendServer.Request request) throws BackendServer.Refusal {
        ObjectNode notice = server.find("notices", "noticeId", String.valueOf(request.intParam("noticeId", 0)));
        if (notice == null) {
            throw new BackendServer.Refusal("NO_NOTICE", "通知不存在");
        }
        return notice;
    }

    private static ObjectNode receiverRow(BackendServer server, JsonNode notice, int accountId) {
        for (JsonNode row : server.table("noticeReceivers")) {
            if (row.path("noticeId").asInt() == notice.path("noticeId").asInt() && row.path("accountId").asInt() == accountId) {
                return (ObjectNode) row;
            }
        }
        return null;
    }

    private static ObjectNode receiverOf(BackendServer server, ObjectNode notice, int accountId) throws BackendServer.Refusal {
        ObjectNode row = "PASS".equals(notice.path("checkStatus").asText()) ? receiverRow(server, notice, accountId) : null;
        if (row == null) {
            throw new BackendServer.Refusal("NOT_RECEIVER", "您不是这条通知的收件人");
        }
        return row;
    }

    /** The account as the app's User reads it: accountId, nickname, avatar. */
    private static ObjectNode userOf(BackendServer server, int accountId) {
        ObjectNode account = server.find("accounts", "accountId", String.valueOf(accountId));
        if (account == null) {
            return null;
        }
        ObjectNode user = BackendServer.NODES.objectNode();
        user.put("accountId", accountId);
        user.put("nickname", account.path("nickname").asText());
        user.put("avatar", account.path("avatar").asText());
        return user;
    }

    private static boolean contains(JsonNode users, int accountId) {
        for (JsonNode user : users) {
            if (user.path("accountId").asInt() == accountId) {
                return true;
            }
        }
        return false;
    }

    private static boolean isMember(JsonNode org, int accountId) {
        for (JsonNode member : org.path("members")) {
            String status = member.path("joinStatus").asText();
            if (member.path("accountId").asInt() == accountId && ("CREATOR".equals(status) || "MEMBER".equals(status))) {
                return true;
            }
        }
        return false;
    }
}
