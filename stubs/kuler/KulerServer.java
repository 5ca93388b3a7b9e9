// Stand-in for the theme web service (not reachable here): profile, search by asset id, themes, tags and migration, kept in memory.
package kuler;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Serves the endpoints of com.adobe.kuler.AdobeKulerEndpointModel under /api/v2/. */
public class KulerServer {
    private static final String BASE = "/api/v2/";
    private static final Pattern ASSET_ID = Pattern.compile("\"asset_?id\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
    private static final Pattern TAG_VALUE = Pattern.compile("\"value\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    private static class Theme {
        String body;          // the POSTed JSON object, as sent
        String assetId;
        String editedAt;
        final List<String> tags = new ArrayList<>();
    }

    private final HttpServer server;
    private final Map<String, Theme> themes = new LinkedHashMap<>();
    private int nextId = 1;
    private boolean migrationPending;
    private int unmigratedCount;

    public KulerServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(BASE, this::handle);
    }

    public KulerServer start() {
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The value for the system property kuler.base.uri. */
    public String baseUri() {
        return "http://127.0.0.1:" + port() + BASE;
    }

    /** pending: the profile answers migration 0 (themes still to migrate) with this count. */
    public synchronized void setMigration(boolean pending, int count) {
        migrationPending = pending;
        unmigratedCount = count;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String[] seg = ex.getRequestURI().getRawPath().substring(BASE.length()).split("/");
            for (int i = 0; i < seg.length; i++) {
                seg[i] = URLDecoder.decode(seg[i].replace("+", "%2B"), "UTF-8");
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            Theme theme = seg.length > 1 && seg[0].equals("themes") ? themes.get(seg[1]) : null;

            if (seg.length == 1 && seg[0].equals("profile") && method.equals("GET")) {
                reply(ex, 200, profile());
            } else if (seg.length == 1 && seg[0].equals("search") && method.equals("GET")) {
                String q = ex.getRequestURI().getQuery();
                Matcher m = ASSET_ID.matcher(q == null ? "" : q);
                if (!m.find()) {
                    reply(ex, 400, "{\"error\":\"q needs asset_id\"}");
                    return;
                }
                StringBuilder list = new StringBuilder();
                int n = 0;
                for (Map.Entry<String, Theme> e : themes.entrySet()) {
                    if (m.group(1).equals(e.getValue().assetId)) {
                        list.append(n++ > 0 ? "," : "").append(json(e.getKey(), e.getValue()));
                    }
                }
                reply(ex, 200, "{\"totalCount\":\"" + n + "\",\"themes\":[" + list + "]}");
            } else if (seg.length == 1 && seg[0].equals("themes") && method.equals("POST")) {
                if (!body.startsWith("{") || !body.endsWith("}")) {
                    reply(ex, 400, "{\"error\":\"theme must be a JSON object\"}");
                    return;
                }
                Theme t = new Theme();
                t.body = body;
                Matcher m = ASSET_ID.matcher(body);
                t.assetId = m.find() ? m.group(1) : null;
                t.editedAt = now();
                String id = String.valueOf(nextId++);
                themes.put(id, t);
                ex.getResponseHeaders().set("Location", baseUri() + "themes/" + id);
                reply(ex, 201, json(id, t));
            } else if (seg.length >= 2 && seg[0].equals("themes") && theme == null) {
                reply(ex, 404, "{\"error\":\"no theme " + seg[1] + "\"}");
            } else if (seg.length == 2 && seg[0].equals("themes") && method.equals("GET")) {
                reply(ex, 200, json(seg[1], theme));
            } else if (seg.length == 2 && seg[0].equals("themes") && method.equals("DELETE")) {
                themes.remove(seg[1]);
                reply(ex, 204, null);
            } else if (seg.length == 3 && seg[2].equals("tags") && method.equals("GET")) {
                reply(ex, 200, tags(theme));
            } else if (seg.length == 3 && seg[2].equals("tags") && method.equals("POST")) {
                Matcher m = TAG_VALUE.matcher(body);
                while (m.find()) {
                    if (!theme.tags.contains(m.group(1))) {
                        theme.tags.add(m.group(1));
                    }
                }
                theme.editedAt = now();
                reply(ex, 200, tags(theme));
            } else if (seg.length == 4 && seg[2].equals("tags") && method.equals("DELETE")) {
                if (!theme.tags.remove(seg[3])) {
                    reply(ex, 404, "{\"error\":\"no tag " + seg[3] + "\"}");
                    return;
                }
                theme.editedAt = now();
                reply(ex, 204, null);
            } else if (seg.length == 2 && seg[0].equals("migrate") && method.equals("POST")) {
                migrationPending = false;
                unmigratedCount = 0;
                reply(ex, 200, profile());
            } else {
                reply(ex, 404, "{\"error\":\"no endpoint " + method + " " + ex.getRequestURI().getPath() + "\"}");
            }
        } finally {
            ex.close();
        }
    }

    private String profile() {
        return "{\"migration\":\"" + (migrationPending ? 0 : 1) + "\",\"unmigratedCount\":\"" + unmigratedCount + "\"}";
    }

    private String json(String id, Theme t) {
        String rest = t.body.substring(1).trim();
        return "{\"id\":\"" + id + "\",\"href\":\"" + baseUri() + "themes/" + id + "\",\"editedAt\":\"" + t.editedAt
                + "\",\"tags\":" + tags(t) + (rest.equals("}") ? "" : ",") + rest;
    }

    private static String tags(Theme t) {
        StringBuilder sb = new StringBuilder("[");
        for (String tag : t.tags) {
            sb.append(sb.length() > 1 ? "," : "").append("{\"value\":\"").append(tag).append("\"}");
        }
        return sb.append("]").toString();
    }

    private static String now() {
        return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
    }

    private static void reply(HttpExchange ex, int status, String json) throws IOException {
        if (json == null) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        byte[] data = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    /** java stubs/kuler/KulerServer.java [port] [unmigratedCount]: a count makes the profile report migration pending. */
    public static void main(String[] args) throws IOException {
        KulerServer s = new KulerServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        if (args.length > 1) {
            s.setMigration(true, Integer.parseInt(args[1]));
        }
        s.start();
        System.out.println("theme service at " + s.baseUri());
    }
}
