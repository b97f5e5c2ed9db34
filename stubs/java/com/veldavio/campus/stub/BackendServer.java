/*
 * Stand-in for the app's backend server (an HTTP + JSON service that can't be had here): a small working
 * replacement on 127.0.0.1:21310 (-Dbackend.host names another loopback address) with real in-memory state, seeded from stubs/backend-seed.json at start
 * and from each part's tables in the files of stubs/backend-seed/.
 * It routes by path (the host name is ignored) and answers whatever verb the app sends. Every answer is the
 * envelope the app reads: {"resultStatus", "errorCode", "errorMessage", "resultData"}; a refused request is
 * HTTP 200 with resultStatus false and a message. The accessToken header names the account.
 */
package com.veldavio.campus.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class BackendServer {

    public static final int PORT = 21310;
    public static final ObjectMapper MAPPER = new ObjectMapper();
    public static final JsonNodeFactory NODES = JsonNodeFactory.instance;
    /** The day and time the timetable goes by: the system clock, unless a test fixes it. */
    public static volatile java.time.Clock clock = java.time.Clock.systemDefaultZone();

    /** One endpoint: returns the envelope's resultData (a JsonNode, a String, a Number, a Boolean or null). */
    public interface Route {
        Object handle(Request request) throws Refusal;
    }

    /** Thrown by a route to answer resultStatus false with this message. */
    public static class Refusal extends Exception {
        final String code;

        public Refusal(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** What the app sent: verb, path, query, JSON body, and the account its token names. */
    public static class Request {
        public String method;
        public String path;
        public final Map<String, String> query = new HashMap<>();
        public JsonNode body = NODES.objectNode();
        public byte[] raw = new byte[0];
        public String contentType;
        public String token;
        public ObjectNode account;

        public String param(String name) {
            if (query.containsKey(name)) {
                return query.get(name);
            }
            JsonNode value = body.get(name);
            return value == null || value.isNull() ? null : value.asText();
        }

        public int intParam(String name, int fallback) {
            String value = param(name);
            try {
                return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        /** The caller's account; refuses when the token names none. */
        public ObjectNode me() throws Refusal {
            if (account == null) {
                throw new Refusal("TOKEN_INVALID", "登录已失效，请重新登录");
            }
            return account;
        }
    }

    private static BackendServer running;

    public final ObjectNode state;
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final HttpServer server;

    public BackendServer(int port, File seed) throws IOException {
        state = (ObjectNode) MAPPER.readTree(seed);
        File[] parts = new File(seed.getParentFile(), "backend-seed").listFiles();
        if (parts != null) {
            java.util.Arrays.sort(parts);
            for (File part : parts) {
                state.setAll((ObjectNode) MAPPER.readTree(part));
            }
        }
        server = HttpServer.create(new InetSocketAddress(System.getProperty("backend.host", "127.0.0.1"), port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        UploadRoutes.register(this, server);
        AccountRoutes.register(this);
        HomeRoutes.register(this);
        RollCallRoutes.register(this);
        ScoreRoutes.register(this);
        RevelationHelpRoutes.register(this);
        CourseRoutes.register(this);
        NewsRoutes.register(this, server);
        MeRoutes.register(this);
        NoticeRoutes.register(this);
        OrgRoutes.register(this);
        EventRoutes.register(this);
    }

    /** Starts the stand-in once per JVM (tests and the start command share it). */
    public static synchronized BackendServer start() throws IOException {
        if (running == null) {
            running = new BackendServer(PORT, seedFile());
            running.server.start();
        }
        return running;
    }

    public static BackendServer get() {
        return running;
    }

    static File seedFile() {
        String dir = System.getProperty("backend.seed", "stubs/backend-seed.json");
        return new File(dir);
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Backend stand-in listening on 127.0.0.1:" + PORT);
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    // ---- state helpers shared by the route classes ----

    public synchronized ArrayNode table(String name) {
        JsonNode table = state.get(name);
        if (table == null || !table.isArray()) {
            table = state.putArray(name);
        }
        return (ArrayNode) table;
    }

    public synchronized ObjectNode find(String table, String field, String value) {
        for (JsonNode row : table(table)) {
            if (row.has(field) && row.get(field).asText().equals(value)) {
                return (ObjectNode) row;
            }
        }
        return null;
    }

    /** The state's object under this name, made when absent. */
    public synchronized ObjectNode object(String name) {
        JsonNode node = state.get(name);
        if (node == null || !node.isObject()) {
            node = state.putObject(name);
        }
        return (ObjectNode) node;
    }

    public synchronized int nextId(String table, String field) {
        int max = 0;
        for (JsonNode row : table(table)) {
            max = Math.max(max, row.path(field).asInt());
        }
        return max + 1;
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** One page of rows: pageNo from 1, pageSize rows. */
    public static ArrayNode page(ArrayNode rows, Request request) {
        int pageNo = Math.max(1, request.intParam("pageNo", 1));
        int pageSize = Math.max(1, request.intParam("pageSize", 20));
        ArrayNode page = NODES.arrayNode();
        for (int i = (pageNo - 1) * pageSize; i < rows.size() && i < pageNo * pageSize; i++) {
            page.add(rows.get(i));
        }
        return page;
    }

    /** The rows ordered by a "yyyy-MM-dd HH:mm:ss" field, latest first (rows of the same time: last added first). */
    public static List<JsonNode> newestFirst(List<JsonNode> rows, final String timeField) {
        List<JsonNode> sorted = new ArrayList<>(rows);
        Collections.reverse(sorted);
        Collections.sort(sorted, new Comparator<JsonNode>() {
            @Override
            public int compare(JsonNode a, JsonNode b) {
                return b.path(timeField).asText().compareTo(a.path(timeField).asText());
            }
        });
        return sorted;
    }

    public synchronized String issueToken(ObjectNode account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        object("tokens").put(token, account.get("accountId").asInt());
        return token;
    }

    synchronized ObjectNode accountOf(String token) {
        JsonNode id = object("tokens").get(token == null ? "" : token);
        return id == null ? null : find("accounts", "accountId", id.asText());
    }

    // ---- HTTP ----

    static void send(HttpExchange exchange, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private void serve(HttpExchange exchange) throws IOException {
        ObjectNode envelope = NODES.objectNode();
        try {
            Request request = parse(exchange);
            Route route = routes.get(request.path);
            if (route == null) {
                throw new Refusal("NOT_FOUND", "接口不存在: " + request.path);
            }
            Object data;
            synchronized (this) {
                data = route.handle(request);
            }
            envelope.put("resultStatus", true);
            envelope.put("errorCode", "");
            envelope.put("errorMessage", "");
            envelope.set("resultData", MAPPER.valueToTree(data));
        } catch (Refusal refusal) {
            envelope.put("resultStatus", false);
            envelope.put("errorCode", refusal.code);
            envelope.put("errorMessage", refusal.getMessage());
            envelope.putNull("resultData");
        } catch (RuntimeException e) {
            e.printStackTrace();
            envelope.put("resultStatus", false);
            envelope.put("errorCode", "SERVER_ERROR");
            envelope.put("errorMessage", "服务器异常");
            envelope.putNull("resultData");
        }
        send(exchange, "application/json; charset=utf-8", MAPPER.writeValueAsBytes(envelope));
    }

    private Request parse(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().getPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                request.query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        byte[] raw = readAll(exchange.getRequestBody());
        request.raw = raw;
        request.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (raw.length > 0) {
            String text = new String(raw, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{") || text.startsWith("[")) {
                request.body = MAPPER.readTree(text);
            }
        }
        request.token = exchange.getRequestHeaders().getFirst("accessToken");
        request.account = accountOf(request.token);
        return request;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
