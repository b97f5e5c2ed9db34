/*
 * Part of the backend stand-in (see BackendServer): the news endpoints. A campus's news columns ("newsColumns"),
 * its headlines ("headlines": newsIds), the paged news of a column, the comments of a news item with their
 * replies, commenting and replying, liking ("newsLikes") and the caller's liked news; and the news pages
 * themselves (a news row's contentUrl, under /news/ on the same port).
 * News rows ("news") hold the fields the app's News reads plus columnId and campusId; the caller's likeStatus is
 * added when a row is sent. Comment rows ("newsComments") hold parentId 0 for a comment on the news item, else
 * the commentId they answer.
 */
package com.veldavio.campus.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class NewsRoutes {

    private NewsRoutes() {
    }

    static void register(final BackendServer server, HttpServer http) {
        http.createContext("/news/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String id = exchange.getRequestURI().getPath().replaceAll("\\D", "");
                ObjectNode news = server.find("news", "newsId", id);
                if (news == null) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                String html = "<html><head><meta charset=\"utf-8\"></head><body><h3>" + news.path("newsTitle").asText()
                        + "</h3><p>" + news.path("newsContent").asText() + "</p></body></html>";
                BackendServer.send(exchange, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            }
        });
        server.route("/v2/news/column", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                request.me();
                ArrayNode columns = BackendServer.NODES.arrayNode();
                for (JsonNode column : server.table("newsColumns")) {
                    if (column.path("campusId").asText().equals(request.param("campusId"))) {
                        columns.add(column);
                    }
                }
                return columns;
            }
        });
        server.route("/v2/headline/list", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                ObjectNode me = request.me();
                ArrayNode headlines = BackendServer.NODES.arrayNode();
                for (JsonNode headline : server.table("headlines")) {
                    ObjectNode news = server.find("news", "newsId", headline.path("newsId").asText());
                    if (news != null && news.path("campusId").asText().equals(request.param("campusId"))) {
                        headlines.add(asSeenBy(server, news, me));
                    }
                }
                return headlines;
            }
        });
        server.route("/v2/news/list", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                ObjectNode me = request.me();
                List<JsonNode> rows = new ArrayList<>();
                for (JsonNode news : server.table("news")) {
                    if (news.path("campusId").asText().equals(request.param("campusId"))
                            && news.path("columnId").asText().equals(request.param("columnId"))) {
                        rows.add(news);
                    }
                }
                ArrayNode newest = BackendServer.NODES.arrayNode();
                for (JsonNode news : BackendServer.newestFirst(rows, "publishTime")) {
                    newest.add(asSeenBy(server, (ObjectNode) news, me));
                }
                return BackendServer.page(newest, request);
            }
        });
        server.route("/v2/news/comment/list", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                request.me();
                return Comments.threads(server, "newsComments", "newsId", request.intParam("newsId", 0), request);
            }
        });
        server.route("/v2/news/comment", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                ObjectNode news = newsOf(server, request);
                String id = Comments.add(server, "newsComments", "newsId", news.get("newsId").asInt(), request);
                news.put("commentCount", news.path("commentCount").asInt() + 1);
                return id;
            }
        });
        server.route("/v2/news/like", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                ObjectNode me = request.me();
                int newsId = newsOf(server, request).get("newsId").asInt();
                ObjectNode like = likeOf(server, newsId, me);
                if ("true".equals(request.param("likeStatus"))) {
                    if (like == null) {
                        like = server.table("newsLikes").addObject();
                        like.put("newsId", newsId);
                        like.put("accountId", me.get("accountId").asInt());
                        like.put("likeTime", BackendServer.now());
                    }
                } else if (like != null) {
                    ArrayNode likes = server.table("newsLikes");
                    for (int i = likes.size() - 1; i >= 0; i--) {
                        if (likes.get(i) == like) {
                            likes.remove(i);
                        }
                    }
                }
                return null;
            }
        });
        server.route("/v2/like/mine", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                ObjectNode me = request.me();
                List<JsonNode> likes = new ArrayList<>();
                for (JsonNode like : server.table("newsLikes")) {
                    if (like.path("accountId").asInt() == me.get("accountId").asInt()) {
                        likes.add(like);
                    }
                }
                ArrayNode rows = BackendServer.NODES.arrayNode();
                for (JsonNode like : BackendServer.newestFirst(likes, "likeTime")) {
                    ObjectNode news = server.find("news", "newsId", like.path("newsId").asText());
                    if (news != null) {
                        rows.add(asSeenBy(server, news, me));
                    }
                }
                return BackendServer.page(rows, request);
            }
        });
    }

    /** The news row the request names by newsId; refuses an unknown one. */
    private static ObjectNode newsOf(BackendServer server, BackendServer.Request request) throws BackendServer.Refusal {
        ObjectNode news = server.find("news", "newsId", String.valueOf(request.intParam("newsId", 0)));
        if (news == null) {
            throw new BackendServer.Refusal("NEWS_UNKNOWN", "该新闻不存在");
        }
        return news;
    }

    private static ObjectNode likeOf(BackendServer server, int newsId, ObjectNode account) {
        for (JsonNode like : server.table("newsLikes")) {
            if (like.path("newsId").asInt() == newsId
                    && like.path("accountId").asInt() == account.get("accountId").asInt()) {
                return (ObjectNode) like;
            }
        }
        return null;
    }

    /** A copy of the news row with the caller's likeStatus. */
    private static ObjectNode asSeenBy(BackendServer server, ObjectNode news, ObjectNode account) {
        ObjectNode row = news.deepCopy();
        row.put("likeStatus", likeOf(server, news.get("newsId").asInt(), account) != null);
        return row;
    }
}
