/*
 * Part of the backend stand-in (see BackendServer): /v2/common/upload takes the multipart form the app sends (one
 * part "file" per picture), keeps each file in memory and answers a list of {image, imageSmall} with the address
 * it serves the file back at, under /files/ on the same port.
 */
package com.veldavio.campus.stub;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class UploadRoutes {

    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();

    private UploadRoutes() {
    }

    static void register(BackendServer server, HttpServer http) {
        http.createContext("/files/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = exchange.getRequestURI().getPath().substring("/files/".length());
                byte[] file = FILES.get(name);
                if (file == null) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                } else {
                    BackendServer.send(exchange, "application/octet-stream", file);
                }
            }
        });
        server.route("/v2/common/upload", new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Request request) throws BackendServer.Refusal {
                String type = request.contentType == null ? "" : request.contentType;
                int at = type.indexOf("boundary=");
                if (at < 0) {
                    throw new BackendServer.Refusal("NOT_MULTIPART", "请选择要上传的文件");
                }
                ArrayNode uploaded = BackendServer.NODES.arrayNode();
                // ISO-8859-1 keeps every byte as one char, so the parts can be cut as text and turned back into bytes.
                String body = new String(request.raw, StandardCharsets.ISO_8859_1);
                String delimiter = "--" + type.substring(at + "boundary=".length()).replace("\"", "");
                for (String part : body.split(java.util.regex.Pattern.quote(delimiter))) {
                    int headersEnd = part.indexOf("\r\n\r\n");
                    if (headersEnd < 0 || !part.substring(0, headersEnd).contains("name=\"file\"")) {
                        continue;
                    }
                    String content = part.substring(headersEnd + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
                    String name = UUID.randomUUID().toString().replace("-", "") + ".jpg";
                    FILES.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
                    ObjectNode row = uploaded.addObject();
                    row.put("image", "http://upload.example:" + BackendServer.PORT + "/files/" + name);
                    row.put("imageSmall", row.get("image").asText());
                }
                if (uploaded.size() == 0) {
                    throw new BackendServer.Refusal("NO_FILE", "请选择要上传的文件");
                }
                return uploaded;
            }
        });
    }
}
