/*
 * Part of the backend stand-in (see BackendServer): the home feed /v2/app/index. So far it holds what the home
 * list's organisation card reads: the caller's organisations with their join status (IndexModel.organization);
 * the course, notice and chat room cards stay empty until the home part's issue adds them.
 */
package com.veldavio.campus.stub;

import com.fasterxml.jackson.databind.node.ObjectNode;

final class HomeRoutes {

    private HomeRoutes() {
    }

    static void register(final BackendServer server) {
        server.route("/v2/app/index", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                ObjectNode index = BackendServer.NODES.objectNode();
                index.set("organization", AccountRoutes.orgsOf(server, request.me()));
                index.set("notice", NoticeRoutes.latestUnread(server, request.me().get("accountId").asInt()));
                return index;
            }
        });
    }
}
