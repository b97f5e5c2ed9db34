/*
 * Part of the backend stand-in (see BackendServer): revelations (爆料) under /v2/revelation/* — a user's own list
 * (a newsgroup reviewer sees everyone's), posting and editing, and the reviewer's adopt/reject — and the help
 * questions (帮帮) under /v2/help/* — a campus's questions, search, the caller's asked and answered questions,
 * asking, comments and replies, and the 帮帮 reminder switch. Tables: revelations, helpQuestions, helpComments
 * (seeded from stubs/backend-seed/gossip-help.json); author name, avatar and phone are read from accounts.
 */
package com.veldavio.campus.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

final class RevelationHelpRoutes {

    private RevelationHelpRoutes() {
    }

    static void register(final BackendServer server) {
        server.route("/v2/revelation/list", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                ObjectNode me = request.me();
                boolean reviewer = me.path("newsgroup").asBoolean();
                ArrayNode rows = BackendServer.NODES.arrayNode();
                for (JsonNode row : newestFirst(server.table("revelations"))) {
                    if (reviewer || row.path("accountId").asInt() == me.path("accountId").asInt()) {
                        rows.add(withAuthor(server, row));
                    }
                }
                return BackendServer.page(rows, request);
            }
        });
        server.route("/v2/revelation/edit", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                ObjectNode me = request.me();
                String content = AccountRoutes.nonEmpty(request, "content", "请填写爆料详情");
                int feedbackId = request.intParam("feedbackId", 0);
                ObjectNode row;
                if (feedbackId == 0) {
                    row = server.table("revelations").addObject();
                    row.put("feedbackId", server.nextId("revelations", "feedbackId"));
                    row.put("accountId", me.path("accountId").asInt());
                } else {
                    row = server.find("revelations", "feedbackId", String.valueOf(feedbackId));
                    if (row == null || row.path("accountId").asInt() != me.path("accountId").asInt()) {
                        throw new BackendServer.Refusal("NOT_FOUND", "爆料不存在");
                    }
                    if ("ADOPT".equals(row.path("adoptStatus").asText())) {
                        throw new BackendServer.Refusal("ADOPTED", "该爆料已被采纳，不能修改");
                    }
                }
                row.put("content", content);
                row.put("picture", request.param("picture") == null ? "" : request.param("picture"));
                row.put("createTime", BackendServer.now());
                row.put("adoptStatus", "WAIT");
                row.put("adoptReason", "");
                return row.get("feedbackId").asInt();
            }
        });
        server.route("/v2/revelation/adopt", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                if (!request.me().path("newsgroup").asBoolean()) {
                    throw new BackendServer.Refusal("NOT_ALLOWED", "您没有审核爆料的权限");
                }
                ObjectNode row = server.find("revelations", "feedbackId", String.valueOf(request.intParam("feedbackId", 0)));
                if (row == null) {
                    throw new BackendServer.Refusal("NOT_FOUND", "爆料不存在");
                }
                if (!"WAIT".equals(row.path("adoptStatus").asText())) {
                    throw new BackendServer.Refusal("DONE", "已经处理过该条爆料");
                }
                String status = request.param("adoptStatus");
                if (!"ADOPT".equals(status) && !"REJECT".equals(status)) {
                    throw new BackendServer.Refusal("BAD_STATUS", "审核状态不正确");
                }
                row.put("adoptStatus", status);
                row.put("adoptReason", request.param("adoptReason") == null ? "" : request.param("adoptReason"));
                return null;
            }
        });

        server.route("/v2/help/question/list", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                request.me();
                int campusId = request.intParam("campusId", 0);
                ArrayNode rows = BackendServer.NODES.arrayNode();
                for (JsonNode row : newestFirst(server.table("helpQuestions"))) {
                    if (row.path("campusId").asInt() == campusId) {
                        rows.add(question(server, row));
                    }
                }
                return BackendServer.page(rows, request);
            }
        });
        server.route("/v2/help/search", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                request.me();
                String word = AccountRoutes.nonEmpty(request, "word", "请输入搜索内容");
                ArrayNode rows = BackendServer.NODES.arrayNode();
                for (JsonNode row : newestFirst(server.table("helpQuestions"))) {
                    if (row.path("title").asText().contains(word) || row.path("description").asText().contains(word)) {
                        rows.add(question(server, row));
                    }
                }
                return rows;
            }
        });
        server.route("/v2/help/question/mine", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                int me = request.me().path("accountId").asInt();
                ArrayNode asked = BackendServer.NODES.arrayNode();
                ArrayNode answered = BackendServer.NODES.arrayNode();
                for (JsonNode row : newestFirst(server.table("helpQuestions"))) {
                    if (row.path("accountId").asInt() == me) {
                        asked.add(question(server, row));
                    }
                    for (JsonNode comment : server.table("helpComments")) {
                        if (comment.path("questionId").asInt() == row.path("questionId").asInt()
                                && comment.path("accountId").asInt() == me) {
                            answered.add(question(server, row));
                            break;
                        }
                    }
                }
                ObjectNode mine = BackendServer.NODES.objectNode();
                mine.set("askList", asked);
                mine.set("replyList", answered);
                return mine;
            }
        });
        server.route("/v2/help/question/post", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                ObjectNode me = request.me();
                if ("GUEST".equals(me.path("role").asText())) {
                    throw new BackendServer.Refusal("GUEST", "游客不能发布帮帮，请先验证身份");
                }
                String title = AccountRoutes.nonEmpty(request, "title", "请填写问题标题");
                String description = AccountRoutes.nonEmpty(request, "description", "请填写问题描述");
                ObjectNode row = server.table("helpQuestions").addObject();
                row.put("questionId", server.nextId("helpQuestions", "questionId"));
                row.put("accountId", me.path("accountId").asInt());
                row.put("campusId", me.path("identity").path("campusId").asInt());
                row.put("title", title);
                row.put("description", description);
                row.put("picture", request.param("picture") == null ? "" : request.param("picture"));
                row.put("createTime", BackendServer.now());
                return row.get("questionId").asInt();
            }
        });
        server.route("/v2/help/comment/list", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                request.me();
                return Comments.threads(server, "helpComments", "questionId", request.intParam("questionId", 0), request);
            }
        });
        server.route("/v2/help/comment", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                int questionId = request.intParam("questionId", 0);
                if (server.find("helpQuestions", "questionId", String.valueOf(questionId)) == null) {
                    throw new BackendServer.Refusal("NOT_FOUND", "问题不存在");
                }
                return Comments.add(server, "helpComments", "questionId", questionId, request);
            }
        });
        server.route("/v2/help/status", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                ObjectNode me = request.me();
                String remind = request.param("bangbangRemind");
                if (!"true".equals(remind) && !"false".equals(remind)) {
                    throw new BackendServer.Refusal("BAD_STATUS", "提醒状态不正确");
                }
                me.put("bangbangRemind", Boolean.parseBoolean(remind));
                return null;
            }
        });
    }

    /** The rows from the last added to the first. */
    private static ArrayNode newestFirst(ArrayNode table) {
        ArrayNode rows = BackendServer.NODES.arrayNode();
        for (int i = table.size() - 1; i >= 0; i--) {
            rows.add(table.get(i));
        }
        return rows;
    }

    /** A copy of the row with its author's nickname, avatar and phone number. */
    private static ObjectNode withAuthor(BackendServer server, JsonNode row) {
        ObjectNode copy = Comments.withAuthor(server, row);
        ObjectNode author = server.find("accounts", "accountId", row.path("accountId").asText());
        copy.put("phoneNumber", author == null ? "" : author.path("phoneNumber").asText());
        return copy;
    }

    /** A question with its author and its number of comments (replies included). */
    private static ObjectNode question(BackendServer server, JsonNode row) {
        ObjectNode question = Comments.withAuthor(server, row);
        int count = 0;
        for (JsonNode comment : server.table("helpComments")) {
            count += comment.path("questionId").asInt() == row.path("questionId").asInt() ? 1 : 0;
        }
        question.put("commentCount", count);
        return question;
    }
}
