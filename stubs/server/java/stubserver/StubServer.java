/*
 * Stand-in for the app's backend server (no real backend can be had here): plain JDK HTTP on this
 * machine, real logic on in-memory data seeded from stubs/server/data.json. Each part of the app
 * registers its endpoints in its own *Api class; /api/<URLManager constant's name> is an endpoint,
 * /images/<path> serves seeded and uploaded images.
 */
package stubserver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StubServer {

    /** One endpoint: answers a JSON object (a Map), or a String sent as an HTML page. */
    public interface Endpoint {
        Object handle(Request request) throws Exception;
    }

    /** Query and form parameters by name, and uploaded files by part name. */
    public static class Request {
        public final Map<String, String> params = new HashMap<String, String>();
        public final Map<String, byte[]> files = new HashMap<String, byte[]>();
        /** The link's own query, as sent. */
        public String query;

        /** The parameter, or "" when it is absent. */
        public String get(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    private static final ObjectMapper JSON = new ObjectMapper();

    public final Db db;
    /** Images by relative path: the seeded ones in stubs/server/images, then the uploads. */
    public final Map<String, byte[]> images = new ConcurrentHashMap<String, byte[]>();
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<String, Endpoint>();
    private final File imageDir;
    private HttpServer http;

    public StubServer(File dataFile) throws IOException {
        db = new Db(dataFile);
        imageDir = new File(dataFile.getParentFile(), "images");
        reset();
    }

    /** Starts a server on port (0 takes a free one) with the data of dataFile. */
    public static StubServer start(int port, File dataFile) throws IOException {
        StubServer server = new StubServer(dataFile);
        server.http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.http.createContext("/", exchange -> server.serve(exchange));
        server.http.setExecutor(Executors.newFixedThreadPool(4));
        server.http.start();
        return server;
    }

    /** The data file named by the system property calrinor.data, else stubs/server/data.json. */
    public static File dataFile() {
        return new File(System.getProperty("calrinor.data", "stubs/server/data.json"));
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Back to the seed data: tables, images, endpoints and everything the parts keep. */
    public synchronized void reset() throws IOException {
        db.reset();
        LaunchApi.register(this);
        ImagesApi.register(this);
        AccountsApi.register(this);
        NewsApi.register(this);
        QaApi.register(this);
        CircleApi.register(this);
        OrdersApi.register(this);
        WalletApi.register(this);
        BankApi.register(this);
        ProfileApi.register(this);
        images.clear();
        File[] files = imageDir.listFiles();
        if (files != null) {
            for (File file : files) {
                images.put(file.getName(), Files.readAllBytes(file.toPath()));
            }
        }
    }

    /** A path of this server ("/...") as a full address; other values as they are. */
    public String absolute(String url) {
        return url != null && url.startsWith("/") ? "http://localhost:" + port() + url : url;
    }

    public Endpoint endpoint(String name) {
        return endpoints.get(name);
    }

    public void on(String name, Endpoint endpoint) {
        endpoints.put(name, endpoint);
    }

    /** A reply with return_status 1. */
    public static Map<String, Object> ok() {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("return_status", 1);
        return reply;
    }

    /** A reply with return_status 1 and info. */
    public static Map<String, Object> ok(String info) {
        Map<String, Object> reply = ok();
        reply.put("info", info);
        return reply;
    }

    /** A failed reply with its error code (see the app's ErrorCodeUtils). */
    public static Map<String, Object> error(String code) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("return_status", 0);
        reply.put("error_code", code);
        return reply;
    }

    /** Page "page" (from 1) of "per_page" rows, 20 when absent. */
    public static <T> List<T> page(List<T> rows, Request request) {
        int page = request.get("page").isEmpty() ? 1 : Integer.parseInt(request.get("page"));
        int perPage = request.get("per_page").isEmpty() ? 20 : Integer.parseInt(request.get("per_page"));
        int from = Math.min(rows.size(), Math.max(0, (page - 1) * perPage));
        return rows.subList(from, Math.min(rows.size(), from + perPage));
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/images/")) {
                byte[] image = images.get(path.substring("/images/".length()));
                send(exchange, image == null ? 404 : 200, "image/png", image == null ? new byte[0] : image);
                return;
            }
            if (path.startsWith("/download/")) {
                send(exchange, 200, "application/octet-stream", "update".getBytes("UTF-8"));
                return;
            }
            Endpoint endpoint = path.startsWith("/api/") ? endpoints.get(path.substring(5)) : null;
            if (endpoint == null) {
                send(exchange, 404, "text/plain", ("no endpoint " + path).getBytes("UTF-8"));
                return;
            }
            Request request = new Request();
            request.query = exchange.getRequestURI().getRawQuery();
            parseQuery(request.query, request);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] body = readAll(exchange.getRequestBody());
            if (type != null && type.startsWith("multipart/form-data")) {
                Multipart.parse(body, type.substring(type.indexOf("boundary=") + 9), request);
            } else if (body.length > 0) {
                parseQuery(new String(body, "UTF-8"), request);
            }
            Object reply;
            synchronized (this) {
                reply = endpoint.handle(request);
            }
            if (reply instanceof String) {
                send(exchange, 200, "text/html; charset=utf-8", ((String) reply).getBytes("UTF-8"));
            } else {
                send(exchange, 200, "application/json; charset=utf-8", JSON.writeValueAsBytes(reply));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        }
    }

    private static void parseQuery(String query, Request request) throws IOException {
        if (query == null) {
            return;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            request.params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Runs the server on the port of the system property calrinor.port (8080) until stopped. */
    public static void main(String[] args) throws IOException {
        StubServer server = start(Integer.getInteger("calrinor.port", 8080), dataFile());
        System.out.println("stand-in server on http://localhost:" + server.port() + "/");
    }
}
