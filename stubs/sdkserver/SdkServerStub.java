/*
 * Stand-in (stubs/): the SDK's server, which can't be had here. A small HTTP server (the JDK's
 * com.sun.net.httpserver) on a port of this machine: /sdk/init answers a game's settings from
 * stubs/sdk_server_games.json by game id, with the current time, or an error for an unknown game;
 * /sdk/analytics counts each event per game.
 */
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SdkServerStub {
    public static final String DATA_FILE = "stubs/sdk_server_games.json";

    private final HttpServer server;
    private final JSONObject games;
    private final Map<String, Integer> events = new ConcurrentHashMap<>();

    /**
     * Starts the server on this machine's loopback address; port 0 takes a free one.
     */
    public SdkServerStub(int port, File dataFile) throws IOException, JSONException {
        games = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/sdk/init", this::init);
        server.createContext("/sdk/analytics", this::analytics);
        server.start();
    }

    public static SdkServerStub start(int port) throws IOException, JSONException {
        return new SdkServerStub(port, new File(DATA_FILE));
    }

    public String baseUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public int eventCount(String gameId, String event) {
        return events.getOrDefault(gameId + "/" + event, 0);
    }

    public void stop() {
        server.stop(0);
    }

    private void init(HttpExchange exchange) throws IOException {
        String gameId = query(exchange).get("gameid");
        JSONObject game = gameId == null ? null : games.optJSONObject(gameId);
        try {
            if (game == null) {
                answer(exchange, new JSONObject().put("state", "error").put("msg", "游戏不存在"));
                return;
            }
            JSONObject data = new JSONObject(game.toString());
            data.put("time", String.valueOf(System.currentTimeMillis() / 1000));
            answer(exchange, new JSONObject().put("state", "ok").put("data", data));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private void analytics(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        String gameId = query.get("gameid");
        String event = query.get("event");
        try {
            if (gameId == null || !games.has(gameId) || event == null) {
                answer(exchange, new JSONObject().put("state", "error").put("msg", "参数错误"));
                return;
            }
            events.merge(gameId + "/" + event, 1, Integer::sum);
            answer(exchange, new JSONObject().put("state", "ok"));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> map = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static void answer(HttpExchange exchange, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
