/*
 * Stand-in for the device SDK's server, the endpoint given to Heartbeat.start (path /heartbeat/):
 * serves the configuration files from data/heartbeat with an ETag, answering 304 to a matching
 * If-None-Match; takes beats (POST beat), answering with a sync id made from the beat's machine id
 * and number; takes events (POST event), keeping them in memory (events()).
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class HeartbeatRoutes implements StubServer.Routes {

    private static final String PATH = "/heartbeat/";
    private static final List<JsonObject> EVENTS = new CopyOnWriteArrayList<>();

    /** The events taken since this process started. */
    public static List<JsonObject> events() {
        return new ArrayList<>(EVENTS);
    }

    @Override
    public void register(StubServer server) {
        server.handle(PATH, this::serve);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(PATH.length());
        String method = exchange.getRequestMethod();
        if (method.equals("GET")) {
            file(exchange, new File(new File(StubServer.dataDir(), "heartbeat"), name));
        } else if (method.equals("POST") && name.equals("beat")) {
            beat(exchange, JsonParser.parseString(StubServer.body(exchange)).getAsJsonObject());
        } else if (method.equals("POST") && name.equals("event")) {
            event(exchange, JsonParser.parseString(StubServer.body(exchange)).getAsJsonObject());
        } else {
            StubServer.reply(exchange, 404, "text/plain", "not found");
        }
    }

    private void file(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile()) {
            StubServer.reply(exchange, 404, "text/plain", "not found");
            return;
        }
        byte[] content = Files.readAllBytes(file.toPath());
        String etag = "\"" + sha256(content).substring(0, 16) + "\"";
        exchange.getResponseHeaders().set("ETag", etag);
        if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
            StubServer.reply(exchange, 304, null, new byte[0]);
        } else {
            StubServer.reply(exchange, 200, "application/json", content);
        }
    }

    private void beat(HttpExchange exchange, JsonObject beat) throws IOException {
        if (!beat.has("machineId") || !beat.has("sequence")) {
            StubServer.reply(exchange, 400, "text/plain", "machineId and sequence are required");
            return;
        }
        String machineId = beat.get("machineId").getAsString();
        String seed = machineId + ":" + beat.get("sequence").getAsInt();
        JsonObject answer = new JsonObject();
        answer.addProperty("machineId", machineId);
        answer.addProperty("syncId", UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString());
        StubServer.reply(exchange, 200, "application/json", answer.toString());
    }

    private void event(HttpExchange exchange, JsonObject event) throws IOException {
        if (!event.has("machineId") || !event.has("parameters")) {
            StubServer.reply(exchange, 400, "text/plain", "machineId and parameters are required");
            return;
        }
        EVENTS.add(event);
        JsonObject answer = new JsonObject();
        answer.addProperty("received", EVENTS.size());
        StubServer.reply(exchange, 200, "application/json", answer.toString());
    }

    private static String sha256(byte[] content) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(content)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
