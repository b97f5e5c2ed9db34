/*
 * Part of the backend stand-in (see BackendServer): the Me tab's endpoints. /v2/account/edit changes one field of
 * the caller's profile (sex, nickname, contact, address or avatar); /v2/message/interaction lists the replies others
 * wrote to the caller's comments on news, events and help questions (read from the comment tables of those parts);
 * /v2/message/system lists the caller's rows of the "systemMessages" table (seeded in stubs/backend-seed/me.json).
 */
package com.veldavio.campus.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class MeRoutes {

    private MeRoutes() {
    }

    static void register(final BackendServer server) {
        server.route("/v2/account/edit", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                ObjectNode account = request.me();
                String[][] fields = {{"sex", "性别不能为空"}, {"nickname", "昵称不能为空"}, {"contact", "手机号码不能为空"},
                        {"address", "地址不能为空"}, {"avatar", "头像不能为空"}};
                for (String[] field : fields) {
                    if (request.body.has(field[0])) {
                        String value = AccountRoutes.nonEmpty(request, field[0], field[1]);
                        if ("sex".equals(field[0]) && !value.matches("[MFN]")) {
                            throw new BackendServer.Refusal("PARAM_INVALID", "性别只能是男、女或未知");
                        }
                        if ("contact".equals(field[0]) && !value.matches("1\\d{10}")) {
                            throw new BackendServer.Refusal("PARAM_INVALID", "请输入有效手机号码");
                        }
                        account.put(field[0], value);
                        return null;
                    }
                }
                throw new BackendServer.Refusal("PARAM_MISSING", "没有要修改的资料");
            }
        });
        server.route("/v2/message/interaction", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                int me = request.me().get("accountId").asInt();
                List<ObjectNode> replies = new ArrayList<>();
                replies(server, me, "newsComments", "newsId", "NEWS", replies, "news");
                replies(server, me, "eventComments", "actId", "ACTIVITY", replies, "officialEvents", "studentEvents");
                replies(server, me, "helpComments", "questionId", "HELP", replies, "helpQuestions");
                replies.sort(new Comparator<ObjectNode>() {
                    @Override
                    public int compare(ObjectNode a, ObjectNode b) {
                        return b.path("replyTime").asText().compareTo(a.path("replyTime").asText());
                    }
                });
                ArrayNode rows = BackendServer.NODES.arrayNode();
                rows.addAll(replies);
                return BackendServer.page(rows, request);
            }
        });
        server.route("/v2/message/system", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                int me = request.me().get("accountId").asInt();
                List<JsonNode> mine = new ArrayList<>();
                for (JsonNode message : server.table("systemMessages")) {
                    if (message.path("accountId").asInt() == me) {
                        mine.add(message);
                    }
                }
                mine.sort(new Comparator<JsonNode>() {
                    @Override
                    public int compare(JsonNode a, JsonNode b) {
                        return b.path("date").asText().compareTo(a.path("date").asText());
                    }
                });
                ArrayNode rows = BackendServer.NODES.arrayNode();
                rows.addAll(mine);
                return BackendServer.page(rows, request);
            }
        });
    }

    /**
     * Adds a ReplyMsg row for each comment of this table that answers one of the caller's comments, written by
     * someone else: who replied, the reply, the item's type and title, and the caller's comment.
     */
    private static void replies(BackendServer server, int me, String table, String itemField, String type,
                                List<ObjectNode> out, String... itemTables) {
        ArrayNode comments = server.table(table);
        for (JsonNode reply : comments) {
            int parentId = reply.path("parentId").asInt();
            if (parentId == 0 || reply.path("accountId").asInt() == me) {
                continue;
            }
            ObjectNode mine = server.find(table, "commentId", String.valueOf(parentId));
            if (mine == null || mine.path("accountId").asInt() != me) {
                continue;
            }
            ObjectNode row = BackendServer.NODES.objectNode();
            ObjectNode author = server.find("accounts", "accountId", reply.path("accountId").asText());
            row.put("avatar", author == null ? "" : author.path("avatar").asText());
            row.put("nickname", author == null ? "" : author.path("nickname").asText());
            row.put("replyContent", reply.path("comment").asText());
            row.put("replyTime", reply.path("commentTime").asText());
            row.put("targetType", type);
            row.put("title", titleOf(server, itemTables, itemField, reply.path(itemField).asText()));
            row.put("comment", mine.path("comment").asText());
            out.add(row);
        }
    }

    /** The title of the item the comment belongs to: newsTitle for news, title for events and help questions. */
    private static String titleOf(BackendServer server, String[] itemTables, String itemField, String id) {
        for (String itemTable : itemTables) {
            ObjectNode item = server.find(itemTable, itemField, id);
            if (item != null) {
                return item.has("newsTitle") ? item.path("newsTitle").asText() : item.path("title").asText();
            }
        }
        return "";
    }
}
