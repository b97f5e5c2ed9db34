/*
 * Part of the backend stand-in (see BackendServer): the home feed /v2/app/index. It holds what the home list's
 * cards read: the caller's courses of today (IndexModel.course, from CourseRoutes), the caller's organisations with
 * their join status (IndexModel.organization), the chat rooms (IndexModel.chatroom, the rows of "chatRooms") and the
 * latest unread notice (IndexModel.notice, from NoticeRoutes).
 */
package com.veldavio.campus.stub;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDate;

final class HomeRoutes {

    private HomeRoutes() {
    }

    static void register(final BackendServer server) {
        server.route("/v2/app/index", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                ObjectNode index = BackendServer.NODES.objectNode();
                index.set("course", CourseRoutes.dayOf(server, request.me(), LocalDate.now(BackendServer.clock)));
                index.set("organization", AccountRoutes.orgsOf(server, request.me()));
                index.set("chatroom", server.table("chatRooms"));
                index.set("notice", NoticeRoutes.latestUnread(server, request.me().get("accountId").asInt()));
                return index;
            }
        });
    }
}
