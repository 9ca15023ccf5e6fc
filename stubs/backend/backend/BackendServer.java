/*
 * Stand-in for the game's backend at Constant.URL_HOST (a game server and sign-in service that
 * cannot be had here): a small HTTP server on this machine. The app reaches it through the JVM's
 * proxy setting, which start() points at it, so no host name or address is written into the app.
 *   auth/endpoint_url.php      the config JSON from backend.properties
 *   external/mime_logincs.php  checks the Base64 user and password against the accounts there:
 *                              "0" on a mismatch, else the lobby URL with a new session id
 *   external/mime_device.php   records each device post
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import id.mime.pro.unovegas.Constant;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {
    private final Properties settings = new Properties();
    private final HttpServer server;
    /** The bodies of the device posts, in the order they came. */
    public final List<JSONObject> devicePosts = new CopyOnWriteArrayList<JSONObject>();

    public BackendServer() throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("backend.properties")) {
            settings.load(in);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/auth/endpoint_url.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JSONObject config = new JSONObject();
                try {
                    config.put("livechat_license", settings.getProperty("livechat_license"));
                    config.put("register", settings.getProperty("register"));
                    config.put("forgetpass", settings.getProperty("forgetpass"));
                } catch (JSONException e) {
                    throw new IOException(e);
                }
                answer(exchange, config.toString());
            }
        });
        server.createContext("/external/mime_logincs.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JSONObject login = body(exchange);
                String user = decode(login.optString("usid"));
                String password = settings.getProperty("account." + user);
                boolean match = password != null && password.equals(decode(login.optString("paid")));
                System.out.println("backend: sign-in of " + user + (match ? " accepted" : " refused"));
                answer(exchange, match ? Constant.URL_INDEX + UUID.randomUUID() : "0");
            }
        });
        server.createContext("/external/mime_device.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JSONObject post = body(exchange);
                devicePosts.add(post);
                System.out.println("backend: device post " + post);
                answer(exchange, "1");
            }
        });
    }

    /** Starts serving and points the JVM's HTTP proxy setting at this server. */
    public void start() {
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    /** Stops serving; the proxy setting stays, so the app finds its backend down. */
    public void stop() {
        server.stop(0);
    }

    private static String decode(String base64) {
        return new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8);
    }

    private static JSONObject body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        try {
            return new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void answer(HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
