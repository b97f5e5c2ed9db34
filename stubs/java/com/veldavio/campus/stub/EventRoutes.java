/*
 * Part of the backend stand-in (see BackendServer): events. Official (school) events with their votes, student
 * and organisation events, enrolment and the members' review, comments and replies, the event types, an
 * organisation's events with each reader's read mark, and "my events". Tables: eventTypes, officialEvents,
 * eventVoteItems, eventVotes, studentEvents (readBy: the accounts that opened it from the organisation), eventMembers
 * ({actId, accountId, joinStatus CREATOR/MEMBER/APPLYED, message}) and eventComments (parentId 0 = top level).
 * Official and student events share one actId space, since comments, enrolment and members take just an actId.
 */
package com.veldavio.campus.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Registers the event routes on the server. list copies a table, reverses it so later-added rows
 * come first, and passes each kept row through view. view adds the caller's joinStatus, with NOTIN
 * when there is no eventMembers row, and the commentCount. For rows that carry a creatorId it also
 * adds the creator's nickname and avatar, applyCount and readStatus, and drops readBy. The student
 * list re-sorts by applyCount with Collections.sort, which is stable, so rows with equal counts
 * stay newest first. Enrolment, review and deletion read and change eventMembers rows found by
 * actId and accountId. existingEvent searches officialEvents before studentEvents.
 */
final class EventRoutes {

    private EventRoutes() {
    }

    private interface Filter {
        boolean keep(JsonNode event);
    }

    static void register(final BackendServer server) {
        server.route("/v2/activity/type", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                request.me();
                return server.table("eventTypes");
            }
        });
        server.route("/v2/activity/official/list", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                final ObjectNode me = request.me();
                final int campusId = request.intParam("campusId", 0);
                return BackendServer.page(list(server, "officialEvents", me, new Filter() {
                    @Override
                    public boolean keep(JsonNode event) {
                        return event.path("campusId").asInt() == campusId;
                    }
                }), request);
            }
        });
        server.route("/v2/activity/official/mine", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                final ObjectNode me = request.me();
                return BackendServer.page(list(server, "officialEvents", me, new Filter() {
                    @Override
                    public boolean keep(JsonNode event) {
                        return membership(server, event.path("actId").asInt(), me) != null;
                    }
                }), request);
            }
        });
        server.route("/v2/activity/student/list", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                ObjectNode me = request.me();
                final int campusId = request.intParam("campusId", 0);
                final int actTypeId = request.intParam("actTypeId", 0);
                final String sex = request.param("sex");
                ArrayNode rows = list(server, "studentEvents", me, new Filter() {
                    @Override
                    public boolean keep(JsonNode event) {
                        return event.path("campusId").asInt() == campusId
                                && (actTypeId == 0 || event.path("actTypeId").asInt() == actTypeId)
                                && (sex == null || sex.isEmpty() || "不限".equals(sex)
                                || sex.equals(event.path("sex").asText()));
                    }
                });
                final int sign = "desc".equals(request.param("order")) ? -1 : 1;
                List<JsonNode> sorted = new ArrayList<>();
                for (JsonNode row : rows) {
                    sorted.add(row);
                }
                Collections.sort(sorted, new Comparator<JsonNode>() {
                    @Override
                    public int compare(JsonNode a, JsonNode b) {
                        return sign * Integer.compare(a.path("applyCount").asInt(), b.path("applyCount").asInt());
                    }
                });
                ArrayNode ordered = BackendServer.NODES.arrayNode();
                ordered.addAll(sorted);
                return BackendServer.page(ordered, request);
            }
        });
        server.route("/v2/organization/activity", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                ObjectNode me = request.me();
                final int orgId = request.intParam("orgId", 0);
                if (server.find("organizations", "orgId", String.valueOf(orgId)) == null) {
                    throw new BackendServer.Refusal("ORG_UNKNOWN", "该组织不存在");
                }
                return BackendServer.page(list(server, "studentEvents", me, new Filter() {
                    @Override
                    public boolean keep(JsonNode event) {
                        return event.path("orgId").asInt() == orgId;
                    }
                }), request);
            }
        });
        server.route("/v2/organization/activity/post", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                ObjectNode me = request.me();
                ObjectNode event = server.find("studentEvents", "actId", request.param("actId"));
                if (event == null || event.path("orgId").asInt() == 0) {
                    throw new BackendServer.Refusal("ACT_UNKNOWN", "该组织活动不存在");
                }
                ArrayNode readBy = event.has("readBy") ? (ArrayNode) event.get("readBy") : event.putArray("readBy");
                if (!contains(readBy, me.get("accountId").asInt())) {
                    readBy.add(me.get("accountId").asInt());
                }
                return null;
            }
        });
        server.route("/v2/activity/my/publish", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                final ObjectNode me = request.me();
                return list(server, "studentEvents", me, new Filter() {
                    @Override
                    public boolean keep(JsonNode event) {
                        return event.path("creatorId").asInt() == me.get("accountId").asInt();
                    }
                });
            }
        });
        server.route("/v2/activity/my/join", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                final ObjectNode me = request.me();
                return BackendServer.page(list(server, "studentEvents", me, new Filter() {
                    @Override
                    public boolean keep(JsonNode event) {
                        JsonNode row = membership(server, event.path("actId").asInt(), me);
                        return row != null && !"CREATOR".equals(row.path("joinStatus").asText());
                    }
                }), request);
            }
        });
        server.route("/v2/activity/create", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                ObjectNode me = request.me();
                if ("GUEST".equals(me.path("role").asText())) {
                    throw new BackendServer.Refusal("GUEST", "游客不能发布活动，请先验证身份");
                }
                String title = AccountRoutes.nonEmpty(request, "title", "活动标题为必填项");
                int orgId = request.intParam("orgId", 0);
                int campusId = me.path("identity").path("campusId").asInt();
                if (orgId != 0) {
                    ObjectNode org = server.find("organizations", "orgId", String.valueOf(orgId));
                    if (org == null || !isOrgMember(org, me)) {
                        throw new BackendServer.Refusal("NOT_MEMBER", "只有组织成员才能发布组织活动");
                    }
                    campusId = org.path("campusId").asInt(campusId);
                }
                int limit = request.intParam("limit", 0);
                if (limit <= 0 || limit > 2000) {
                    throw new BackendServer.Refusal("LIMIT", "活动人数限制为0-2000人");
                }
                String start = AccountRoutes.nonEmpty(request, "startTime", "活动开始时间为必选项");
                String end = AccountRoutes.nonEmpty(request, "endTime", "活动结束时间为必选项");
                String deadline = AccountRoutes.nonEmpty(request, "applyDeadline", "报名截止时间为必选项");
                if (start.compareTo(end) >= 0) {
                    throw new BackendServer.Refusal("TIME", "活动开始时间不能晚于或等于活动结束时间");
                }
                if (end.compareTo(deadline) < 0) {
                    throw new BackendServer.Refusal("TIME", "报名截止时间不能晚于活动结束时间");
                }
                int actId = nextActId(server);
                ObjectNode event = server.table("studentEvents").addObject();
                event.put("actId", actId);
                event.put("campusId", campusId);
                event.put("orgId", orgId);
                event.put("creatorId", me.get("accountId").asInt());
                event.put("title", title);
                event.put("description", AccountRoutes.nonEmpty(request, "description", "活动描述为必填项"));
                event.put("picture", request.param("picture") == null ? "" : request.param("picture"));
                event.put("startTime", start);
                event.put("endTime", end);
                event.put("applyDeadline", deadline);
                event.put("place", AccountRoutes.nonEmpty(request, "place", "活动地址为必选项"));
                event.put("sex", AccountRoutes.nonEmpty(request, "sex", "活动邀请对象为必选项"));
                event.put("actTypeId", request.intParam("actTypeId", 0));
                event.put("budgetType", AccountRoutes.nonEmpty(request, "budgetType", "活动费用为必选项"));
                event.put("limit", limit);
                event.put("hxGroupId", "hxact" + actId);
                event.put("createTime", BackendServer.now());
                event.putArray("readBy");
                ObjectNode creator = server.table("eventMembers").addObject();
                creator.put("actId", actId);
                creator.put("accountId", me.get("accountId").asInt());
                creator.put("joinStatus", "CREATOR");
                AccountRoutes.addScore(server, me, "createevent");
                return String.valueOf(actId);
            }
        });
        server.route("/v2/activity/comment/list", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                request.me();
                int actId = existingEvent(server, request).path("actId").asInt();
                return Comments.threads(server, "eventComments", "actId", actId, request);
            }
        });
        server.route("/v2/activity/comment", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                int actId = existingEvent(server, request).path("actId").asInt();
                return Comments.add(server, "eventComments", "actId", actId, request);
            }
        });
        server.route("/v2/activity/enroll", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                ObjectNode me = request.me();
                if ("GUEST".equals(me.path("role").asText())) {
                    throw new BackendServer.Refusal("GUEST", "游客不能参加活动，请先验证身份");
                }
                JsonNode event = existingEvent(server, request);
                int actId = event.path("actId").asInt();
                if (membership(server, actId, me) != null) {
                    throw new BackendServer.Refusal("JOINED", "您已报名该活动");
                }
                if (BackendServer.now().compareTo(event.path("applyDeadline").asText()) > 0) {
                    throw new BackendServer.Refusal("DEADLINE", "已截止报名");
                }
                if (event.has("limit") && applyCount(server, actId) >= event.path("limit").asInt()) {
                    throw new BackendServer.Refusal("FULL", "报名人数已满");
                }
                ObjectNode row = server.table("eventMembers").addObject();
                row.put("actId", actId);
                row.put("accountId", me.get("accountId").asInt());
                row.put("joinStatus", "APPLYED");
                row.put("message", request.param("message") == null ? "" : request.param("message"));
                AccountRoutes.addScore(server, me, "joinevent");
                return null;
            }
        });
        server.route("/v2/activity/official/vote", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                ObjectNode me = request.me();
                ObjectNode event = server.find("officialEvents", "actId", request.param("actId"));
                if (event == null || !event.path("allowVote").asBoolean()) {
                    throw new BackendServer.Refusal("ACT_UNKNOWN", "该活动没有投票");
                }
                int actId = event.path("actId").asInt();
                Integer voted = votedItem(server, actId, me);
                if (request.body.has("itemId")) {
                    if ("GUEST".equals(me.path("role").asText())) {
                        throw new BackendServer.Refusal("GUEST", "游客不能参与投票，请先验证身份");
                    }
                    if (voted != null) {
                        throw new BackendServer.Refusal("VOTED", "已投票，不能再投");
                    }
                    if (BackendServer.now().compareTo(event.path("endTime").asText()) > 0) {
                        throw new BackendServer.Refusal("ENDED", "活动已结束");
                    }
                    ObjectNode item = server.find("eventVoteItems", "itemId", request.param("itemId"));
                    if (item == null || item.path("actId").asInt() != actId) {
                        throw new BackendServer.Refusal("ITEM_UNKNOWN", "该投票项不存在");
                    }
                    ObjectNode vote = server.table("eventVotes").addObject();
                    vote.put("actId", actId);
                    vote.put("itemId", item.get("itemId").asInt());
                    vote.put("accountId", me.get("accountId").asInt());
                    vote.put("voteTime", BackendServer.now());
                    return null;
                }
                ObjectNode data = BackendServer.NODES.objectNode();
                data.put("hasVote", voted != null);
                ArrayNode items = data.putArray("voteList");
                for (JsonNode item : server.table("eventVoteItems")) {
                    if (item.path("actId").asInt() == actId) {
                        ObjectNode row = ((ObjectNode) item).deepCopy();
                        int count = 0;
                        for (JsonNode vote : server.table("eventVotes")) {
                            if (vote.path("itemId").asInt() == item.path("itemId").asInt()) {
                                count++;
                            }
                        }
                        row.put("count", count);
                        row.put("hasVote", voted != null && voted == item.path("itemId").asInt());
                        items.add(row);
                    }
                }
                return data;
            }
        });
        server.route("/v2/activity/member/list", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                ObjectNode me = request.me();
                int actId = existingEvent(server, request).path("actId").asInt();
                JsonNode mine = membership(server, actId, me);
                boolean creator = mine != null && "CREATOR".equals(mine.path("joinStatus").asText());
                ObjectNode data = BackendServer.NODES.objectNode();
                ArrayNode creators = data.putArray("creator");
                ArrayNode members = data.putArray("member");
                ArrayNode waiting = data.putArray("waitCheck");
                for (JsonNode row : server.table("eventMembers")) {
                    if (row.path("actId").asInt() != actId) {
                        continue;
                    }
                    ObjectNode account = server.find("accounts", "accountId", row.path("accountId").asText());
                    ObjectNode member = BackendServer.NODES.objectNode();
                    member.put("memberId", row.path("accountId").asInt());
                    member.put("nickname", account == null ? "" : account.path("nickname").asText());
                    member.put("avatar", account == null ? "" : account.path("avatar").asText());
                    String status = row.path("joinStatus").asText();
                    if ("CREATOR".equals(status)) {
                        creators.add(member);
                    } else if ("MEMBER".equals(status)) {
                        members.add(member);
                    } else if (creator) {
                        waiting.add(member);
                    }
                }
                return data;
            }
        });
        server.route("/v2/activity/member/verify", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                int actId = requireCreator(server, request);
                ObjectNode row = null;
                for (JsonNode member : server.table("eventMembers")) {
                    if (member.path("actId").asInt() == actId
                            && member.path("accountId").asInt() == request.intParam("accountId", 0)
                            && "APPLYED".equals(member.path("joinStatus").asText())) {
                        row = (ObjectNode) member;
                    }
                }
                if (row == null) {
                    throw new BackendServer.Refusal("NOT_APPLYED", "该用户没有报名此活动");
                }
                if ("PASS".equals(request.param("opinion"))) {
                    row.put("joinStatus", "MEMBER");
                } else if ("REJECT".equals(request.param("opinion"))) {
                    remove(server.table("eventMembers"), row);
                } else {
                    throw new BackendServer.Refusal("OPINION", "缺少审核意见");
                }
                return null;
            }
        });
        server.route("/v2/activity/member/delete", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                int actId = requireCreator(server, request);
                Set<Integer> ids = new HashSet<>();
                for (String id : AccountRoutes.nonEmpty(request, "memberId", "请选择要删除的成员").split(",")) {
                    try {
                        ids.add(Integer.parseInt(id.trim()));
                    } catch (NumberFormatException e) {
                        throw new BackendServer.Refusal("MEMBER_UNKNOWN", "该成员不存在");
                    }
                }
                List<JsonNode> gone = new ArrayList<>();
                for (JsonNode member : server.table("eventMembers")) {
                    if (member.path("actId").asInt() == actId && ids.contains(member.path("accountId").asInt())
                            && "MEMBER".equals(member.path("joinStatus").asText())) {
                        gone.add(member);
                    }
                }
                if (gone.size() != ids.size()) {
                    throw new BackendServer.Refusal("MEMBER_UNKNOWN", "只能删除活动成员");
                }
                for (JsonNode member : gone) {
                    remove(server.table("eventMembers"), member);
                }
                return null;
            }
        });
    }

    /** The rows of an event table that pass the filter, newest first, each as the caller sees it. */
    private static ArrayNode list(BackendServer server, String table, ObjectNode me, Filter filter) {
        ArrayNode rows = BackendServer.NODES.arrayNode();
        List<JsonNode> events = new ArrayList<>();
        for (JsonNode event : server.table(table)) {
            events.add(event);
        }
        Collections.reverse(events);
        for (JsonNode event : events) {
            if (filter.keep(event)) {
                rows.add(view(server, event, me));
            }
        }
        return rows;
    }

    /** An event with what depends on the caller and the other tables: join status, counts, creator, read mark. */
    static ObjectNode view(BackendServer server, JsonNode event, ObjectNode me) {
        ObjectNode row = ((ObjectNode) event).deepCopy();
        int actId = event.path("actId").asInt();
        JsonNode mine = membership(server, actId, me);
        row.put("joinStatus", mine == null ? "NOTIN" : mine.path("joinStatus").asText());
        int comments = 0;
        for (JsonNode comment : server.table("eventComments")) {
            if (comment.path("actId").asInt() == actId) {
                comments++;
            }
        }
        row.put("commentCount", comments);
        if (event.has("creatorId")) {
            ObjectNode creator = server.find("accounts", "accountId", event.path("creatorId").asText());
            row.put("creator", creator == null ? "" : creator.path("nickname").asText());
            row.put("icon", creator == null ? "" : creator.path("avatar").asText());
            row.put("applyCount", applyCount(server, actId));
            row.put("readStatus", contains(event.path("readBy"), me.get("accountId").asInt()));
            row.remove("readBy");
        }
        return row;
    }

    /** The caller's row in eventMembers for this event, or null. */
    static JsonNode membership(BackendServer server, int actId, ObjectNode me) {
        for (JsonNode row : server.table("eventMembers")) {
            if (row.path("actId").asInt() == actId && row.path("accountId").asInt() == me.get("accountId").asInt()) {
                return row;
            }
        }
        return null;
    }

    /** Who has signed up: members and those awaiting review, the creator not counted. */
    private static int applyCount(BackendServer server, int actId) {
        int count = 0;
        for (JsonNode row : server.table("eventMembers")) {
            if (row.path("actId").asInt() == actId && !"CREATOR".equals(row.path("joinStatus").asText())) {
                count++;
            }
        }
        return count;
    }

    private static JsonNode existingEvent(BackendServer server, BackendServer.Request request)
            throws BackendServer.Refusal {
        String actId = request.param("actId");
        JsonNode event = server.find("officialEvents", "actId", actId);
        if (event == null) {
            event = server.find("studentEvents", "actId", actId);
        }
        if (event == null) {
            throw new BackendServer.Refusal("ACT_UNKNOWN", "该活动不存在");
        }
        return event;
    }

    /** The event's id, when the caller created it; refuses anyone else. */
    private static int requireCreator(BackendServer server, BackendServer.Request request)
            throws BackendServer.Refusal {
        ObjectNode me = request.me();
        int actId = existingEvent(server, request).path("actId").asInt();
        JsonNode mine = membership(server, actId, me);
        if (mine == null || !"CREATOR".equals(mine.path("joinStatus").asText())) {
            throw new BackendServer.Refusal("NOT_CREATOR", "只有活动发起人才能管理成员");
        }
        return actId;
    }

    private static Integer votedItem(BackendServer server, int actId, ObjectNode me) {
        for (JsonNode vote : server.table("eventVotes")) {
            if (vote.path("actId").asInt() == actId && vote.path("accountId").asInt() == me.get("accountId").asInt()) {
                return vote.path("itemId").asInt();
            }
        }
        return null;
    }

    private static boolean isOrgMember(JsonNode org, ObjectNode me) {
        for (JsonNode member : org.path("members")) {
            String status = member.path("joinStatus").asText();
            if (member.path("accountId").asInt() == me.get("accountId").asInt()
                    && ("CREATOR".equals(status) || "MEMBER".equals(status))) {
                return true;
            }
        }
        return false;
    }

    private static int nextActId(BackendServer server) {
        return Math.max(server.nextId("officialEvents", "actId"), server.nextId("studentEvents", "actId"));
    }

    private static boolean contains(JsonNode array, int id) {
        for (JsonNode value : array) {
            if (value.asInt() == id) {
                return true;
            }
        }
        return false;
    }

    private static void remove(ArrayNode table, JsonNode row) {
        for (int i = 0; i < table.size(); i++) {
            if (table.get(i) == row) {
                table.remove(i);
                return;
            }
        }
    }
}
