/*
 * Stand-in for the servers the app talks to, which can't be had here: the bank's REST API and
 * pages (api.bank.example, www.bank.example, ...) and the device SDK's server. One small HTTP
 * server on this machine's loopback; each area adds its routes (a Routes in ROUTES) and answers
 * by doing the work on what it is sent and on its own data folder (stubs/stubserver/data).
 *
 * The setting: the system property nelmobile.server (e.g. http://127.0.0.1:8089) points the
 * app's hosts at it; start() sets it. Run alone: java ... stubserver.StubServer [port].
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

public final class StubServer {

    /** The system property that points the app's hosts at this server. */
    public static final String SETTING = "nelmobile.server";
    /** The system property naming the data folder; stubs/stubserver/data by default. */
    public static final String DATA_SETTING = "nelmobile.server.data";

    /** A group of routes of one area (device SDK, bank API, ...). */
    public interface Routes {
        void register(StubServer server);
    }

    private static final Routes[] ROUTES = {
            new HeartbeatRoutes(),
            new BankRoutes(),
            new CaptureRoutes(),
    };

    private final HttpServer http;

    private StubServer(HttpServer http) {
        this.http = http;
    }

    /** Starts on 127.0.0.1 at port (0: any free port) and sets the setting to its address. */
    public static StubServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        StubServer server = new StubServer(http);
        for (Routes routes : ROUTES) {
            routes.register(server);
        }
        http.start();
        System.setProperty(SETTING, server.url());
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        System.clearProperty(SETTING);
    }

    public void handle(String path, HttpHandler handler) {
        http.createContext(path, exchange -> {
            try {
                handler.handle(exchange);
            } catch (RuntimeException e) {
                reply(exchange, 500, "text/plain", String.valueOf(e));
            } finally {
                exchange.close();
            }
        });
    }

    public static File dataDir() {
        return new File(System.getProperty(DATA_SETTING, "stubs/stubserver/data"));
    }

    public static String body(HttpExchange exchange) throws IOException {
        return new String(bytes(exchange.getRequestBody()), StandardCharsets.UTF_8);
    }

    public static byte[] bytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    public static void reply(HttpExchange exchange, int code, String contentType, String body) throws IOException {
        reply(exchange, code, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    public static void reply(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("stub server at " + server.url() + ", data in " + dataDir().getAbsolutePath());
    }
}
