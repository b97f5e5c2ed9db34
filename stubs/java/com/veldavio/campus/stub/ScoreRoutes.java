/*
 * Part of the backend stand-in (see BackendServer): the score endpoints besides /v2/score/total (AccountRoutes):
 * the caller's score history by day and today's check-in tasks, both read from "scoreHistory" (rows {accountId,
 * actionType, score, time} that AccountRoutes.addScore writes), and the score shop: the goods list, exchanging one
 * (its score is taken from the account, one fewer is left) and the caller's exchanged goods.
 * Tables: "goods" (goodsId, goodsName, description, picture, scorePrice, left) and "exchanges" (exchangeId,
 * accountId, goodsId, goodsName, description, picture, scoreCost, exchangeTime).
 */
package com.veldavio.campus.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

final class ScoreRoutes {

    /** Today's tasks in the order the check-in screen shows them: mission, and the actions that fulfil it. */
    private static final String[][] TASKS = {
            {"评论", "comment"}, {"分享", "sharenews", "shareact"}, {"阅读新闻", "readnews"},
            {"发起活动", "createevent"}, {"参加活动", "joinevent"}, {"登录", "login"}};

    private ScoreRoutes() {
    }

    static void register(final BackendServer server) {
        server.route("/v2/score/history", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                int me = request.me().path("accountId").asInt();
                Map<String, ObjectNode> days = new TreeMap<>(Collections.<String>reverseOrder());
                for (JsonNode row : server.table("scoreHistory")) {
                    if (row.path("accountId").asInt() != me) {
                        continue;
                    }
                    String date = row.path("time").asText().substring(0, 10);
                    ObjectNode day = days.get(date);
                    if (day == null) {
                        day = BackendServer.NODES.objectNode();
                        day.put("date", date);
                        day.put("times", 0);
                        day.put("total", 0);
                        days.put(date, day);
                    }
                    day.put("times", day.path("times").asInt() + 1);
                    day.put("total", day.path("total").asInt() + row.path("score").asInt());
                }
                return BackendServer.page(BackendServer.NODES.arrayNode().addAll(days.values()), request);
            }
        });
        server.route("/v2/score/daily", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                int me = request.me().path("accountId").asInt();
                String today = BackendServer.now().substring(0, 10);
                ObjectNode daily = BackendServer.NODES.objectNode();
                ArrayNode tasks = daily.putArray("taskList");
                int remain = 0;
                for (String[] task : TASKS) {
                    boolean finished = false;
                    for (JsonNode row : server.table("scoreHistory")) {
                        for (int i = 1; i < task.length; i++) {
                            finished |= row.path("accountId").asInt() == me
                                    && row.path("actionType").asText().equals(task[i])
                                    && row.path("time").asText().startsWith(today);
                        }
                    }
                    ObjectNode row = tasks.addObject();
                    row.put("mission", task[0]);
                    row.put("scoreCost", server.state.path("scoreRules").path(task[1]).asInt());
                    row.put("finished", finished);
                    remain += finished ? 0 : 1;
                }
                daily.put("total", TASKS.length);
                daily.put("remain", remain);
                return daily;
            }
        });
        server.route("/v2/score/exchange/list", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                request.me();
                return BackendServer.page(server.table("goods"), request);
            }
        });
        server.route("/v2/score/exchange", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                ObjectNode account = request.me();
                ObjectNode goods = server.find("goods", "goodsId", String.valueOf(request.param("goodsId")));
                if (goods == null) {
                    throw new BackendServer.Refusal("GOODS_UNKNOWN", "该商品不存在");
                }
                if (goods.path("left").asInt() <= 0) {
                    throw new BackendServer.Refusal("SOLD_OUT", "该商品已经被兑换完了");
                }
                int price = goods.path("scorePrice").asInt();
                if (account.path("score").asInt() < price) {
                    throw new BackendServer.Refusal("SCORE_SHORT", "积分不够，先多多赚取积分吧");
                }
                if (account.path("address").asText().isEmpty() || account.path("contact").asText().isEmpty()) {
                    throw new BackendServer.Refusal("PROFILE_INCOMPLETE", "亲，先完善个人资料吧");
                }
                goods.put("left", goods.path("left").asInt() - 1);
                account.put("score", account.path("score").asInt() - price);
                ObjectNode exchange = BackendServer.NODES.objectNode();
                exchange.put("exchangeId", server.nextId("exchanges", "exchangeId"));
                exchange.put("accountId", account.path("accountId").asInt());
                exchange.put("goodsId", goods.path("goodsId").asInt());
                exchange.put("goodsName", goods.path("goodsName").asText());
                exchange.put("description", goods.path("description").asText());
                exchange.put("picture", goods.path("picture").asText());
                exchange.put("scoreCost", price);
                exchange.put("exchangeTime", BackendServer.now());
                server.table("exchanges").add(exchange);
                return null;
            }
        });
        server.route("/v2/score/exchange/mine", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                int me = request.me().path("accountId").asInt();
                ArrayNode rows = BackendServer.NODES.arrayNode();
                JsonNode exchanges = server.table("exchanges");
                for (int i = exchanges.size() - 1; i >= 0; i--) {
                    if (exchanges.get(i).path("accountId").asInt() == me) {
                        rows.add(exchanges.get(i));
                    }
                }
                return BackendServer.page(rows, request);
            }
        });
    }
}
