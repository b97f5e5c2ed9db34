/*
 * Part of the backend stand-in (see BackendServer): the comments of news, events and help questions, a table each
 * ("newsComments", "eventComments", "helpComments"). A row holds commentId, the item's id (newsId, actId or
 * questionId), accountId, comment, commentTime and parentId: 0 for a comment on the item, else the commentId it
 * answers. A list shows the comments on the item, newest first, each with every reply of its thread in replyList.
 */
package com.veldavio.campus.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;

final class Comments {

    private Comments() {
    }

    /** One page of the item's comments with their threads. */
    static ArrayNode threads(BackendServer server, String table, String itemField, int itemId,
                             BackendServer.Request request) {
        List<JsonNode> comments = new ArrayList<>();
        for (JsonNode comment : server.table(table)) {
            if (comment.path(itemField).asInt() == itemId) {
                comments.add(comment);
            }
        }
        comments = BackendServer.newestFirst(comments, "commentTime");
        ArrayNode rows = BackendServer.NODES.arrayNode();
        for (JsonNode comment : comments) {
            if (comment.path("parentId").asInt() == 0) {
                ObjectNode row = withAuthor(server, comment);
                ArrayNode replies = row.putArray("replyList");
                for (JsonNode reply : comments) {
                    if (reply.path("parentId").asInt() != 0
                            && topOf(server, table, reply) == comment.path("commentId").asInt()) {
                        replies.add(withAuthor(server, reply));
                    }
                }
                rows.add(row);
            }
        }
        return BackendServer.page(rows, request);
    }

    /**
     * Adds the caller's comment on the item, a reply when commentId names one of the item's comments; guests are
     * refused. The day's first comment earns the comment score. Returns the new comment's id.
     */
    static String add(BackendServer server, String table, String itemField, int itemId, BackendServer.Request request)
            throws BackendServer.Refusal {
        ObjectNode me = request.me();
        if ("GUEST".equals(me.path("role").asText())) {
            throw new BackendServer.Refusal("GUEST", "游客不能发布评论，请先验证身份");
        }
        String text = AccountRoutes.nonEmpty(request, "comment", "评论内容不能为空");
        int parentId = request.intParam("commentId", 0);
        if (parentId != 0) {
            ObjectNode parent = server.find(table, "commentId", String.valueOf(parentId));
            if (parent == null || parent.path(itemField).asInt() != itemId) {
                throw new BackendServer.Refusal("COMMENT_UNKNOWN", "该评论不存在");
            }
        }
        int id = server.nextId(table, "commentId");
        ObjectNode row = server.table(table).addObject();
        row.put("commentId", id);
        row.put(itemField, itemId);
        row.put("accountId", me.get("accountId").asInt());
        row.put("comment", text);
        row.put("commentTime", BackendServer.now());
        row.put("parentId", parentId);
        AccountRoutes.addScore(server, me, "comment");
        return String.valueOf(id);
    }

    /** A copy of the row with its author's nickname and avatar. */
    static ObjectNode withAuthor(BackendServer server, JsonNode row) {
        ObjectNode copy = row.deepCopy();
        ObjectNode author = server.find("accounts", "accountId", row.path("accountId").asText());
        copy.put("nickname", author == null ? "" : author.path("nickname").asText());
        copy.put("avatar", author == null ? "" : author.path("avatar").asText());
        return copy;
    }

    /** The commentId of the comment on the item that a reply's thread starts from. */
    private static int topOf(BackendServer server, String table, JsonNode comment) {
        while (comment != null && comment.path("parentId").asInt() != 0) {
            comment = server.find(table, "commentId", comment.path("parentId").asText());
        }
        return comment == null ? 0 : comment.path("commentId").asInt();
    }
}
