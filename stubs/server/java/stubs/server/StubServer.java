/*
 * Stand-in for the guide's three outside servers, on 127.0.0.1 only: the content server (settings,
 * navigation tree, POI manifest and chunks, CDN files), the TCI card-validation server and the push
 * gateway. Everything is read from a data folder (default stubs/data) at request time.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {

    private static final String JSON = "application/json; charset=utf-8";
    private static final Pattern CHUNK_FILE = Pattern.compile("(\\d{1,9})\\.json");
    private static final Pattern TOKEN_PATH = Pattern.compile("/pngw/v1/apps/([^/]+)/token");
    private static final Pattern NAV_TREE = Pattern.compile("(\"navigation_tree\"\\s*:\\s*)\"(?:[^\"\\\\]|\\\\.)*\"");
    private static final Pattern FLAT_OBJECT = Pattern.compile("\\{[^{}]*\\}");
    private static final Pattern STRING_PAIR = Pattern.compile("\"([^\"]+)\"\\s*:\\s*\"([^\"]*)\"");

    private final HttpServer server;
    private final File dataDir;
    // Push tokens in arrival order, each with the app id it was sent for.
    private final Map<String, String> appByToken = new LinkedHashMap<>();

    private StubServer(HttpServer server, File dataDir) {
        this.server = server;
        this.dataDir = dataDir;
    }

    public static StubServer start(int port, File dataDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        StubServer stub = new StubServer(server, dataDir);
        server.createContext("/", stub::handle);
        server.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
    }

    public List<String> tokens() {
        synchronized (appByToken) {
            return new ArrayList<>(appByToken.keySet());
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/data");
        start(port, dataDir);
        System.out.println("StubServer on http://127.0.0.1:" + port + "/ serving " + dataDir);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String host = exchange.getRequestHeaders().getFirst("Host");
            // Absolute URLs in replies point back at whatever address the client used.
            String base = "http://" + (host != null ? host : "127.0.0.1:" + server.getAddress().getPort());
            Map<String, String> q = query(exchange);
            File chunk = path.matches("/api/chunks/\\d{1,9}") ? chunks().get(Integer.valueOf(path.substring(12))) : null;
            Matcher token = TOKEN_PATH.matcher(path);

            if (path.equals("/api/settings")) {
                String settings = read(new File(dataDir, "settings.json"));
                send(exchange, 200, JSON, NAV_TREE.matcher(settings)
                        .replaceFirst("$1\"" + Matcher.quoteReplacement(base + "/api/navigationTree") + "\""));
            } else if (path.equals("/api/navigationTree")) {
                send(exchange, 200, JSON, read(new File(dataDir, "navigationTree.json")));
            } else if (path.equals("/api/manifest")) {
                send(exchange, 200, JSON, manifest(base));
            } else if (chunk != null) {
                send(exchange, 200, JSON, withChecksum(read(chunk), sha1(Files.readAllBytes(chunk.toPath()))));
            } else if (path.startsWith("/cdn/")) {
                sendCdnFile(exchange, path.substring(5));
            } else if (path.equals("/card/validate")) {
                send(exchange, 200, JSON, validateCard(q));
            } else if (token.matches() && q.get("token") != null) {
                String t = q.get("token");
                synchronized (appByToken) {
                    appByToken.put(t, token.group(1));
                }
                send(exchange, 200, JSON, "{\"deviceid\":\"android-" + sha1((token.group(1) + ":" + t)
                        .getBytes(StandardCharsets.UTF_8)).substring(0, 16) + "\"}");
            } else {
                send(exchange, 404, "text/plain; charset=utf-8", "Not found");
            }
        } finally {
            exchange.close();
        }
    }

    // Chunk files by number, e.g. 2 -> chunks/2.json, in numeric order.
    private Map<Integer, File> chunks() {
        Map<Integer, File> out = new TreeMap<>();
        File[] files = new File(dataDir, "chunks").listFiles();
        if (files != null)
            for (File f : files) {
                Matcher m = CHUNK_FILE.matcher(f.getName());
                if (m.matches())
                    out.put(Integer.valueOf(m.group(1)), f);
            }
        return out;
    }

    private String manifest(String base) throws IOException {
        Map<Integer, File> chunks = chunks();
        StringBuilder items = new StringBuilder();
        for (Map.Entry<Integer, File> e : chunks.entrySet()) {
            if (items.length() > 0)
                items.append(',');
            items.append("{\"ID\":").append(e.getKey()).append(",\"order\":").append(e.getKey())
                    .append(",\"checksum\":\"").append(sha1(Files.readAllBytes(e.getValue().toPath())))
                    .append("\",\"resource\":\"").append(base).append("/api/chunks/").append(e.getKey()).append("\"}");
        }
        return "{\"status\":200,\"count\":" + chunks.size() + ",\"response\":[" + items + "]}";
    }

    // Puts "checksum":"<sum>" first into every object directly inside the top-level array.
    private static String withChecksum(String array, String checksum) {
        StringBuilder out = new StringBuilder(array.length() + 64);
        int depth = 0;
        boolean inString = false;
        for (int i = 0; i < array.length(); i++) {
            char c = array.charAt(i);
            out.append(c);
            if (inString) {
                if (c == '\\')
                    out.append(array.charAt(++i));
                else if (c == '"')
                    inString = false;
            } else if (c == '"') {
                inString = true;
            } else if (c == '[' || c == '{') {
                if (c == '{' && depth == 1)
                    out.append("\"checksum\":\"").append(checksum).append("\",");
                depth++;
            } else if (c == ']' || c == '}') {
                depth--;
            }
        }
        return out.toString();
    }

    // Answers the card check from members.json, a list of flat objects with string values.
    private String validateCard(Map<String, String> q) throws IOException {
        Matcher member = FLAT_OBJECT.matcher(read(new File(dataDir, "members.json")));
        while (member.find()) {
            Map<String, String> m = new HashMap<>();
            Matcher pair = STRING_PAIR.matcher(member.group());
            while (pair.find())
                m.put(pair.group(1), pair.group(2));
            if (m.get("username").equals(q.get("username")) && m.get("password").equals(q.get("password"))
                    && m.get("card").equals(q.get("card")) && m.get("cin").equals(q.get("cin")))
                return "{\"status\":\"200\",\"RoleID\":\"" + m.get("RoleID") + "\",\"DaRinnovare\":\""
                        + m.get("DaRinnovare") + "\"}";
        }
        return "{\"status\":\"404\"}";
    }

    private void sendCdnFile(HttpExchange exchange, String relative) throws IOException {
        File root = new File(dataDir, "cdn").getCanonicalFile();
        File file = new File(root, relative).getCanonicalFile();
        if (!file.isFile() || !file.getPath().startsWith(root.getPath() + File.separator)) {
            send(exchange, 404, "text/plain; charset=utf-8", "Not found");
            return;
        }
        String name = file.getName();
        String type = name.endsWith(".png") ? "image/png"
                : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                : name.endsWith(".html") ? "text/html; charset=utf-8"
                : name.endsWith(".json") ? JSON : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> out = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null)
            for (String part : raw.split("&")) {
                int eq = part.indexOf('=');
                out.put(URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
            }
        return out;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static String sha1(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
