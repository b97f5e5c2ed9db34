/*
 * Part of the backend stand-in (see BackendServer): chat rooms and organisations. It serves the chat room list
 * (/v2/chatroom/list), the organisation tags, lists and search, creating an organisation and editing its
 * announcement, its members (join, approve or reject, remove, quit) and the organisation icons, owned and bought
 * with score (/v2/organization/icon, icon/exchange). Tables: chatRooms, orgTags, orgIcons, orgIconOwners
 * (stubs/backend-seed/org.json) and organizations (seeded in stubs/backend-seed.json), whose rows keep their
 * members as [{accountId, joinStatus CREATOR | MEMBER | APPLYED}]; an organisation's watchword never leaves here.
 */
package com.veldavio.campus.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class OrgRoutes {

    private OrgRoutes() {
    }

    static void register(final BackendServer server) {
        server.route("/v2/chatroom/list", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                request.me();
                String word = request.param("word") == null ? "" : request.param("word").trim();
                ArrayNode rooms = BackendServer.NODES.arrayNode();
                for (JsonNode room : server.table("chatRooms")) {
                    if (room.path("chatroomName").asText().contains(word)) {
                        rooms.add(room);
                    }
                }
                return rooms;
            }
        });
        server.route("/v2/organization/tags", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                request.me();
                return server.table("orgTags");
            }
        });
        server.route("/v2/organization/discovery", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                ObjectNode me = request.me();
                String orgType = request.param("orgType");
                int labelId = request.intParam("labelId", 0);
                List<ObjectNode> rows = new ArrayList<>();
                for (JsonNode org : server.table("organizations")) {
                    if (sameCampus(org, me.path("identity").path("campusId").asInt(0))
                            && org.path("orgType").asText().equals(orgType)
                            && (labelId == 0 || org.path("labelId").asInt() == labelId)) {
                        rows.add(view(org, me));
                    }
                }
                final boolean byCount = "count".equals(request.param("sort"));
                Collections.sort(rows, new Comparator<ObjectNode>() {
                    @Override
                    public int compare(ObjectNode a, ObjectNode b) {
                        return byCount ? Integer.compare(a.path("memberCount").asInt(), b.path("memberCount").asInt())
                                : a.path("createTime").asText().compareTo(b.path("createTime").asText());
                    }
                });
                if (!"asc".equals(request.param("order"))) {
                    Collections.reverse(rows);
                }
                return rows;
            }
        });
        server.route("/v2/organization/search", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                ObjectNode me = request.me();
                String word = AccountRoutes.nonEmpty(request, "word", "请输入搜索内容");
                ArrayNode rows = BackendServer.NODES.arrayNode();
                for (JsonNode org : server.table("organizations")) {
                    if (sameCampus(org, request.intParam("campusId", 0)) && org.path("orgName").asText().contains(word)) {
                        rows.add(view(org, me));
                    }
                }
                return rows;
            }
        });
        server.route("/v2/organization/apply", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                ObjectNode me = request.me();
                String name = AccountRoutes.nonEmpty(request, "orgName", "组织名称为必填项").trim();
                JsonNode tag = server.find("orgTags", "labelId", String.valueOf(request.intParam("labelId", 0)));
                if (tag == null) {
                    throw new BackendServer.Refusal("PARAM_MISSING", "组织标签为必选项");
                }
                String icon = AccountRoutes.nonEmpty(request, "orgIcon", "组织图标为必选项");
                String desc = AccountRoutes.nonEmpty(request, "desc", "组织描述为必填项");
                boolean owned = false;
                for (JsonNode row : icons(server, me, true)) {
                    owned |= row.path("icon").asText().equals(icon);
                }
                if (!owned) {
                    throw new BackendServer.Refusal("ICON_NOT_OWNED", "请先购买该组织图标");
                }
                if (server.find("organizations", "orgName", name) != null) {
                    throw new BackendServer.Refusal("ORG_EXISTS", "该组织名称已存在");
                }
                ObjectNode org = server.table("organizations").addObject();
                int orgId = server.nextId("organizations", "orgId");
                org.put("orgId", orgId);
                org.put("orgName", name);
                org.put("orgIcon", icon);
                org.put("orgType", "INDIVIDUAL");
                org.put("labelId", tag.path("labelId").asInt());
                org.put("label", tag.path("label").asText());
                org.put("desc", desc);
                org.put("announcement", request.param("announcement") == null ? desc : request.param("announcement"));
                org.put("watchword", request.param("watchword") == null ? "" : request.param("watchword"));
                org.put("campusId", me.path("identity").path("campusId").asInt());
                org.put("hxGroupId", "hxgroup" + orgId);
                org.put("createTime", BackendServer.now());
                ObjectNode creator = org.putArray("members").addObject();
                creator.put("accountId", me.get("accountId").asInt());
                creator.put("joinStatus", "CREATOR");
                return null;
            }
        });
        server.route("/v2/organization/edit", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                ObjectNode org = orgAsCreator(server, request);
                org.put("announcement", AccountRoutes.nonEmpty(request, "announcement", "组织公告不能为空"));
                return null;
            }
        });
        server.route("/v2/organization/member", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                ObjectNode me = request.me();
                ObjectNode org = org(server, request);
                String myStatus = statusOf(org, me);
                if (!"CREATOR".equals(myStatus) && !"MEMBER".equals(myStatus)) {
                    throw new BackendServer.Refusal("NOT_MEMBER", "您不是该组织成员");
                }
                ObjectNode result = BackendServer.NODES.objectNode();
                ArrayNode creator = result.putArray("creator");
                ArrayNode waitCheck = result.putArray("waitCheck");
                ArrayNode member = result.putArray("member");
                for (JsonNode row : org.path("members")) {
                    String status = row.path("joinStatus").asText();
                    ArrayNode list = "CREATOR".equals(status) ? creator : "MEMBER".equals(status) ? member
                            : "CREATOR".equals(myStatus) ? waitCheck : null;
                    ObjectNode account = server.find("accounts", "accountId", row.path("accountId").asText());
                    if (list != null && account != null) {
                        ObjectNode entry = list.addObject();
                        entry.put("memberId", account.get("accountId").asInt());
                        entry.put("nickname", account.path("nickname").asText());
                        entry.put("avatar", account.path("avatar").asText());
                    }
                }
                return result;
            }
        });
        server.route("/v2/organization/member/join", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                ObjectNode me = request.me();
                ObjectNode org = org(server, request);
                String status = statusOf(org, me);
                if ("APPLYED".equals(status)) {
                    throw new BackendServer.Refusal("APPLYED", "审核中，请等待");
                }
                if (status != null) {
                    throw new BackendServer.Refusal("JOINED", "您已是该组织成员");
                }
                String watchword = request.param("watchword") == null ? "" : request.param("watchword");
                if (!watchword.isEmpty() && !watchword.equals(org.path("watchword").asText())) {
                    throw new BackendServer.Refusal("WATCHWORD_WRONG", "口令错误");
                }
                ObjectNode row = ((ArrayNode) org.get("members")).addObject();
                row.put("accountId", me.get("accountId").asInt());
                row.put("joinStatus", watchword.isEmpty() ? "APPLYED" : "MEMBER");
                return null;
            }
        });
        server.route("/v2/organization/member/check", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                ObjectNode org = orgAsCreator(server, request);
                ObjectNode row = memberRow(org, request.intParam("memberId", 0));
                if (row == null || !"APPLYED".equals(row.path("joinStatus").asText())) {
                    throw new BackendServer.Refusal("NOT_APPLYED", "该成员不在待审核列表中");
                }
                if ("PASS".equals(request.param("opinion"))) {
                    row.put("joinStatus", "MEMBER");
                } else {
                    removeMembers(org, Collections.singletonList(request.intParam("memberId", 0)));
                }
                return null;
            }
        });
        server.route("/v2/organization/member/remove", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                ObjectNode org = orgAsCreator(server, request);
                List<Integer> ids = new ArrayList<>();
                for (String id : AccountRoutes.nonEmpty(request, "memberId", "请选择要删除的成员").split(",")) {
                    ObjectNode row = memberRow(org, Integer.parseInt(id.trim()));
                    if (row == null || !"MEMBER".equals(row.path("joinStatus").asText())) {
                        throw new BackendServer.Refusal("NOT_MEMBER", "只能删除组织成员");
                    }
                    ids.add(Integer.parseInt(id.trim()));
                }
                removeMembers(org, ids);
                return null;
            }
        });
        server.route("/v2/organization/member/quit", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                ObjectNode me = request.me();
                ObjectNode org = org(server, request);
                String status = statusOf(org, me);
                if ("CREATOR".equals(status)) {
                    throw new BackendServer.Refusal("CREATOR", "创建者不能退出组织");
                }
                if (!"MEMBER".equals(status)) {
                    throw new BackendServer.Refusal("NOT_MEMBER", "您不是该组织成员");
                }
                removeMembers(org, Collections.singletonList(me.get("accountId").asInt()));
                return null;
            }
        });
        server.route("/v2/organization/icon", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                ObjectNode me = request.me();
                ObjectNode result = BackendServer.NODES.objectNode();
                result.set("own", icons(server, me, true));
                result.set("none", icons(server, me, false));
                return result;
            }
        });
        server.route("/v2/organization/icon/exchange", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                ObjectNode me = request.me();
                JsonNode icon = server.find("orgIcons", "iconId", String.valueOf(request.intParam("iconId", 0)));
                if (icon == null) {
                    throw new BackendServer.Refusal("ICON_UNKNOWN", "该图标不存在");
                }
                for (JsonNode owned : icons(server, me, true)) {
                    if (owned.path("iconId").asInt() == icon.path("iconId").asInt()) {
                        throw new BackendServer.Refusal("ICON_OWNED", "您已拥有该图标");
                    }
                }
                int cost = icon.path("scoreCost").asInt();
                if (me.path("score").asInt() < cost) {
                    throw new BackendServer.Refusal("SCORE_LOW", "积分不够");
                }
                me.put("score", me.path("score").asInt() - cost);
                ObjectNode history = server.table("scoreHistory").addObject();
                history.put("accountId", me.get("accountId").asInt());
                history.put("actionType", "orgicon");
                history.put("score", -cost);
                history.put("time", BackendServer.now());
                ObjectNode owner = server.table("orgIconOwners").addObject();
                owner.put("accountId", me.get("accountId").asInt());
                owner.put("iconId", icon.path("iconId").asInt());
                return null;
            }
        });
    }

    /** An organisation as the app's Org entity reads it, seen by this account. */
    static ObjectNode view(JsonNode org, ObjectNode account) {
        ObjectNode copy = ((ObjectNode) org).deepCopy();
        copy.remove("members");
        copy.remove("watchword");
        copy.put("hasWatchword", !org.path("watchword").asText("").isEmpty());
        String status = statusOf(org, account);
        copy.put("joinStatus", status == null ? "NOTIN" : status);
        int count = 0;
        for (JsonNode member : org.path("members")) {
            count += "APPLYED".equals(member.path("joinStatus").asText()) ? 0 : 1;
        }
        copy.put("memberCount", count);
        return copy;
    }

    private static boolean sameCampus(JsonNode org, int campusId) {
        return campusId == 0 || org.path("campusId").asInt() == campusId;
    }

    private static String statusOf(JsonNode org, ObjectNode account) {
        ObjectNode row = memberRow(org, account.get("accountId").asInt());
        return row == null ? null : row.path("joinStatus").asText();
    }

    private static ObjectNode memberRow(JsonNode org, int accountId) {
        for (JsonNode member : org.path("members")) {
            if (member.path("accountId").asInt() == accountId) {
                return (ObjectNode) member;
            }
        }
        return null;
    }

    private static void removeMembers(ObjectNode org, List<Integer> accountIds) {
        ArrayNode members = (ArrayNode) org.get("members");
        for (int i = members.size() - 1; i >= 0; i--) {
            if (accountIds.contains(members.get(i).path("accountId").asInt())) {
                members.remove(i);
            }
        }
    }

    private static ObjectNode org(BackendServer server, BackendServer.Request request) throws BackendServer.Refusal {
        ObjectNode org = server.find("organizations", "orgId", String.valueOf(request.intParam("orgId", 0)));
        if (org == null) {
            throw new BackendServer.Refusal("ORG_UNKNOWN", "该组织不存在");
        }
        return org;
    }

    private static ObjectNode orgAsCreator(BackendServer server, BackendServer.Request request)
            throws BackendServer.Refusal {
        ObjectNode me = request.me();
        ObjectNode org = org(server, request);
        if (!"CREATOR".equals(statusOf(org, me))) {
            throw new BackendServer.Refusal("NOT_CREATOR", "只有组织创建者可以这样做");
        }
        return org;
    }

    /** The icons this account owns (free ones and those bought), or those it can still buy. */
    private static ArrayNode icons(BackendServer server, ObjectNode account, boolean owned) {
        ArrayNode rows = BackendServer.NODES.arrayNode();
        for (JsonNode icon : server.table("orgIcons")) {
            boolean own = !icon.path("chargeStatus").asBoolean();
            for (JsonNode row : server.table("orgIconOwners")) {
                own |= row.path("accountId").asInt() == account.get("accountId").asInt()
                        && row.path("iconId").asInt() == icon.path("iconId").asInt();
            }
            if (own == owned) {
                ObjectNode copy = ((ObjectNode) icon).deepCopy();
                copy.put("ownStatus", own);
                rows.add(copy);
            }
        }
        return rows;
    }
}
