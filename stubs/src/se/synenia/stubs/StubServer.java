/*
 * StubServer: a small stand-in for the reader app's server, so that the app and its tests have
 * something to talk to here. It is not the real server: it runs on the JDK's HttpServer over the
 * sample data in stubs/data (titles, issues with their articles and replica spreads, placeholder
 * images, a short audio clip, users), and computes every answer from the request and that data.
 * Sign-in, push registrations and device reports live in memory while it runs.
 *
 * Alone:   mvn -q test-compile && mvn -q exec:java -Dexec.classpathScope=test \
 *              -Dexec.mainClass=se.synenia.stubs.StubServer -Dexec.args=8089
 * In tests: StubServer server = StubServer.start(0); ... server.baseUrl(); ... server.stop();
 */
package se.synenia.stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class StubServer {
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final String DATA = "stub-data/";

    private final HttpServer server;
    private volatile String appConfig;
    private final JsonNode titles;
    private final JsonNode titleGroups;
    private final JsonNode users;
    private final JsonNode templates;
    private final Map<String, JsonNode> issues = new LinkedHashMap<>();
    private final Map<String, String[]> codes = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, ObjectNode> pushRegistrations = new ConcurrentHashMap<>();
    private final Map<String, JsonNode> deviceReports = new ConcurrentHashMap<>();

    private StubServer(int port) throws IOException {
        JsonNode index = JSON.readTree(read("titles.json"));
        titles = index.get("titles");
        titleGroups = index.get("title_groups");
        for (JsonNode id : index.get("issues")) {
            issues.put(id.asText(), JSON.readTree(read("issues/" + id.asText() + ".json")));
        }
        appConfig = new String(read("app-config.json"), StandardCharsets.UTF_8);
        users = JSON.readTree(read("users.json"));
        templates = JSON.readTree(read("templates.json"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static StubServer start(int port) throws IOException {
        StubServer stub = new StubServer(port);
        stub.server.start();
        return stub;
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Stand-in server at " + stub.baseUrl());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Serves this app config from now on instead of data/app-config.json. */
    public void setAppConfig(String json) {
        appConfig = json;
    }

    private static byte[] read(String path) throws IOException {
        try (InputStream in = StubServer.class.getClassLoader().getResourceAsStream(DATA + path)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    // Routing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String[] p = ex.getRequestURI().getPath().substring(1).split("/");
            boolean get = ex.getRequestMethod().equals("GET");
            switch (p[0]) {
                case "api":
                    api(ex, p, get);
                    break;
                case "auth":
                    auth(ex, p[p.length - 1]);
                    break;
                case "media":
                    media(ex, p[p.length - 1]);
                    break;
                case "web":
                    html(ex, 200, p[p.length - 1], "A page of the stand-in server: " + p[p.length - 1] + ".");
                    break;
                case "share":
                    sharePage(ex, p);
                    break;
                default:
                    error(ex, 404, "not_found");
            }
        } catch (RuntimeException e) {
            error(ex, 400, "bad_request");
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String[] p, boolean get) throws IOException {
        String route = p.length > 1 ? p[1] : "";
        if (route.equals("app-config")) {
            json(ex, 200, JSON.readTree(appConfig.replace("{base}", base(ex))));
        } else if (route.equals("titles") && p.length == 2) {
            json(ex, 200, titles);
        } else if (route.equals("title-groups")) {
            json(ex, 200, titleGroups);
        } else if (route.equals("titles") && p.length == 4 && p[3].equals("issues")) {
            json(ex, 200, issueInfos(Integer.parseInt(p[2]), intParam(ex, "max", Integer.MAX_VALUE)));
        } else if (route.equals("titles") && p.length == 4 && p[3].equals("templates")) {
            JsonNode list = templates.get(p[2]);
            json(ex, 200, list == null ? JSON.createArrayNode() : list);
        } else if (route.equals("issues") && p.length == 3 && p[2].equals("latest")) {
            json(ex, 200, issueInfos(-1, intParam(ex, "max", 10)));
        } else if (route.equals("issues") && p.length >= 3) {
            issueRoute(ex, p);
        } else if (route.equals("start-page")) {
            startPage(ex);
        } else if (route.equals("archive")) {
            archiveSearch(ex, query(ex).getOrDefault("q", ""));
        } else if (route.equals("favorites")) {
            JsonNode user = signedInUser(ex);
            if (user == null) {
                error(ex, 401, "unauthorized");
            } else {
                json(ex, 200, JSON.createObjectNode().set("title_ids", user.get("favorite_title_ids")));
            }
        } else if (route.equals("user")) {
            JsonNode user = signedInUser(ex);
            if (user == null) {
                error(ex, 401, "unauthorized");
            } else {
                json(ex, 200, user.get("user"));
            }
        } else if (route.equals("schemas") && p.length == 3) {
            byte[] schema = read("schemas/" + safe(p[2]) + ".json");
            if (schema == null) {
                error(ex, 404, "not_found");
            } else {
                send(ex, 200, "application/json", schema);
            }
        } else if (route.equals("support-code") && !get) {
            supportCode(ex);
        } else if (route.equals("device-report") && !get) {
            JsonNode report = JSON.readTree(body(ex));
            deviceReports.put(report.path("device_id").asText(), report);
            json(ex, 200, JSON.createObjectNode());
        } else if (route.equals("push")) {
            push(ex, p, get);
        } else {
            error(ex, 404, "not_found");
        }
    }

    // Titles and issues

    private ObjectNode issueInfo(JsonNode issue) {
        ObjectNode info = JSON.createObjectNode();
        info.set("title_id", issue.get("title_id"));
        info.set("issue_id", issue.get("id"));
        info.set("name", issue.get("name"));
        info.set("publication_date", issue.get("publication_date"));
        info.set("cover", issue.get("cover"));
        info.set("free", issue.get("free"));
        return info;
    }

    /** The issue infos of one title (or of all when titleId is -1), newest first, at most max. */
    private ArrayNode issueInfos(int titleId, int max) {
        List<JsonNode> list = new ArrayList<>();
        for (JsonNode issue : issues.values()) {
            if (titleId == -1 || issue.get("title_id").asInt() == titleId) {
                list.add(issue);
            }
        }
        list.sort(Comparator.comparing((JsonNode i) -> i.get("publication_date").asText()).reversed());
        ArrayNode out = JSON.createArrayNode();
        for (JsonNode issue : list.subList(0, Math.min(max, list.size()))) {
            out.add(issueInfo(issue));
        }
        return out;
    }

    private JsonNode title(int id) {
        for (JsonNode title : titles) {
            if (title.get("id").asInt() == id) {
                return title;
            }
        }
        return null;
    }

    private static JsonNode article(JsonNode issue, int id) {
        for (JsonNode article : issue.get("articles")) {
            if (article.get("id").asInt() == id) {
                return article;
            }
        }
        return null;
    }

    private void issueRoute(HttpExchange ex, String[] p) throws IOException {
        JsonNode issue = issues.get(p[2]);
        JsonNode article = issue != null && p.length == 6 ? article(issue, Integer.parseInt(p[4])) : null;
        if (issue == null || (p.length > 3 && article == null)) {
            error(ex, 404, "not_found");
        } else if (p.length == 6 && p[5].equals("share")) {
            if (!title(issue.get("title_id").asInt()).get("article_sharing_allowed").asBoolean()) {
                error(ex, 403, "sharing_not_allowed");
            } else {
                json(ex, 200, JSON.createObjectNode().put("url", base(ex) + "share/" + p[2] + "/" + p[4]));
            }
        } else if (!issue.get("free").asBoolean() && signedInUser(ex) == null) {
            error(ex, 403, "access_denied");
        } else if (p.length == 3) {
            ObjectNode content = issue.deepCopy();
            for (JsonNode a : content.get("articles")) {
                if (a.has("audio")) {
                    absoluteAudioUrl(ex, (ObjectNode) a.get("audio"));
                }
            }
            json(ex, 200, content);
        } else if (p.length == 6 && p[5].equals("audio") && article.has("audio")) {
            json(ex, 200, absoluteAudioUrl(ex, article.get("audio").deepCopy()));
        } else {
            error(ex, 404, "not_found");
        }
    }

    private ObjectNode absoluteAudioUrl(HttpExchange ex, ObjectNode audio) {
        return audio.put("url", base(ex) + audio.get("url").asText().substring(1));
    }

    private void startPage(HttpExchange ex) throws IOException {
        ArrayNode latest = JSON.createArrayNode();
        for (JsonNode title : titles) {
            latest.addAll(issueInfos(title.get("id").asInt(), 1));
        }
        ObjectNode page = JSON.createObjectNode();
        page.put("checksum", sha(JSON.writeValueAsString(latest), 40));
        page.set("issues", latest);
        json(ex, 200, page);
    }

    /** Articles whose text holds the word, newest issue first, shaped as ArchiveSearchResult. */
    private void archiveSearch(HttpExchange ex, String word) throws IOException {
        ArrayNode hits = JSON.createArrayNode();
        String needle = word.toLowerCase(Locale.ROOT).trim();
        List<JsonNode> newestFirst = new ArrayList<>(issues.values());
        newestFirst.sort(Comparator.comparing((JsonNode i) -> i.get("publication_date").asText()).reversed());
        for (JsonNode issue : newestFirst) {
            for (JsonNode article : issue.get("articles")) {
                String excerpt = needle.isEmpty() ? null : paragraphWith(article.get("document"), needle);
                if (excerpt != null) {
                    hits.add(searchEntry(issue, article, excerpt));
                }
            }
        }
        ObjectNode result = JSON.createObjectNode();
        result.set("searchResults", hits);
        result.put("totalCount", hits.size());
        json(ex, 200, result);
    }

    private static String paragraphWith(JsonNode fragmentHolder, String needle) {
        for (JsonNode fragment : fragmentHolder.path("fragments")) {
            String text = fragment.path("data").path("text").asText("");
            if (text.toLowerCase(Locale.ROOT).matches("(?s).*\\b" + java.util.regex.Pattern.quote(needle) + "\\b.*")) {
                return text;
            }
            String inner = paragraphWith(fragment, needle);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    private ObjectNode searchEntry(JsonNode issue, JsonNode article, String excerpt) {
        JsonNode title = title(issue.get("title_id").asInt());
        ObjectNode entry = JSON.createObjectNode();
        entry.put("headline", article.get("name").asText());
        entry.put("excerpt", excerpt);
        entry.put("description", issue.get("name").asText());
        entry.put("type", "article");
        entry.putObject("issue").put("id", issue.get("id").asText()).put("name", issue.get("name").asText());
        entry.putObject("title").put("id", title.get("id").asInt()).put("name", title.get("name").asText());
        entry.putObject("article").put("id", article.get("id").asText()).put("name", article.get("name").asText());
        for (JsonNode section : issue.get("sections")) {
            if (section.get("slug").equals(article.get("section_slug"))) {
                entry.putObject("section").put("id", section.get("slug").asText()).put("name", section.get("name").asText());
            }
        }
        for (JsonNode spread : issue.get("replica_spreads")) {
            for (JsonNode id : spread.get("article_ids")) {
                if (id.asInt() == article.get("id").asInt() && !entry.has("replica")) {
                    entry.putObject("replica").set("page_number", spread.get("pages").get(0).get("page_number"));
                }
            }
        }
        entry.putArray("hitBoxes");
        return entry;
    }

    private void sharePage(HttpExchange ex, String[] p) throws IOException {
        JsonNode issue = p.length == 3 ? issues.get(p[1]) : null;
        JsonNode article = issue == null ? null : article(issue, Integer.parseInt(p[2]));
        if (article == null) {
            error(ex, 404, "not_found");
        } else {
            html(ex, 200, article.get("name").asText(), "From " + issue.get("name").asText() + ".");
        }
    }

    // Device services

    private void supportCode(HttpExchange ex) throws IOException {
        JsonNode info = JSON.readTree(body(ex));
        if (!info.has("user_id")) {
            error(ex, 400, "user_id_missing");
            return;
        }
        json(ex, 200, JSON.createObjectNode().put("code", sha(JSON.writeValueAsString(info), 8).toUpperCase(Locale.ROOT)));
    }

    private void push(HttpExchange ex, String[] p, boolean get) throws IOException {
        if (get && p.length == 3) {
            ObjectNode registration = pushRegistrations.get(p[2]);
            if (registration == null) {
                error(ex, 404, "not_found");
            } else {
                json(ex, 200, registration);
            }
            return;
        }
        JsonNode request = JSON.readTree(body(ex));
        String deviceId = request.path("device_id").asText("");
        if (deviceId.isEmpty() || p.length != 3 || !(p[2].equals("register") || p[2].equals("unregister"))) {
            error(ex, 400, "bad_request");
            return;
        }
        ObjectNode registration = JSON.createObjectNode().put("device_id", deviceId)
                .put("registered", p[2].equals("register"))
                .put("token", request.path("token").asText(""));
        pushRegistrations.put(deviceId, registration);
        json(ex, 200, registration);
    }

    // Sign-in: the authorization code flow, with codes and tokens held in memory

    private void auth(HttpExchange ex, String step) throws IOException {
        Map<String, String> q = query(ex);
        if (step.equals("authorize")) {
            String redirect = q.get("redirect_uri");
            if (redirect == null) {
                error(ex, 400, "redirect_uri_missing");
                return;
            }
            // The authorize step signs a user in without asking for any credentials: login_hint
            // chooses the user, and without it the first entry of users.json is used.
            // response_type and client_id are never read, whereas the OAuth authorization code
            // flow requires both on this request.
            String username = q.getOrDefault("login_hint", users.get(0).get("username").asText());
            String answer;
            if (user(username) == null) {
                answer = "error=access_denied";
            } else {
                String code = UUID.randomUUID().toString().replace("-", "");
                codes.put(code, new String[]{username, redirect});
                answer = "code=" + code;
            }
            String state = q.get("state") == null ? "" : "&state=" + URLEncoder.encode(q.get("state"), StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + answer + state);
            send(ex, 302, "text/plain", new byte[0]);
        } else if (step.equals("token")) {
            Map<String, String> form = parseQuery(new String(body(ex), StandardCharsets.UTF_8));
            // grant_type is never read; only the code and an exact match of redirect_uri are
            // checked, while the OAuth flow requires grant_type=authorization_code on the token
            // request.
            String[] grant = form.get("code") == null ? null : codes.remove(form.get("code"));
            if (grant == null || !grant[1].equals(form.get("redirect_uri"))) {
                error(ex, 400, "invalid_grant");
                return;
            }
            String token = UUID.randomUUID().toString();
            tokens.put(token, grant[0]);
            // expires_in promises 3600 seconds, but nothing here removes a token on time. It stays
            // valid until revoke is called or the server stops.
            json(ex, 200, JSON.createObjectNode().put("access_token", token).put("token_type", "Bearer").put("expires_in", 3600));
        } else if (step.equals("revoke")) {
            String token = bearer(ex);
            if (token != null) {
                tokens.remove(token);
            }
            json(ex, 200, JSON.createObjectNode());
        } else {
            error(ex, 404, "not_found");
        }
    }

    private JsonNode user(String username) {
        for (JsonNode user : users) {
            if (user.get("username").asText().equals(username)) {
                return user;
            }
        }
        return null;
    }

    private static String bearer(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("Bearer ") ? header.substring(7) : null;
    }

    private JsonNode signedInUser(HttpExchange ex) {
        String token = bearer(ex);
        String username = token == null ? null : tokens.get(token);
        return username == null ? null : user(username);
    }

    // Files and pages

    private void media(HttpExchange ex, String name) throws IOException {
        byte[] data = read("media/" + safe(name));
        if (data == null) {
            error(ex, 404, "not_found");
            return;
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".wav") ? "audio/wav" : "application/octet-stream";
        send(ex, 200, type, data);
    }

    private static void html(HttpExchange ex, int status, String heading, String text) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(heading) + "</title></head>"
                + "<body><h1>" + escape(heading) + "</h1><p>" + escape(text) + "</p></body></html>";
        send(ex, status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    // Helpers

    private static String safe(String name) {
        if (name.startsWith(".") || name.contains("/")) {
            throw new IllegalArgumentException(name);
        }
        return name;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The server's own address as the client used it, so answers name URLs the client reaches. */
    private String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host == null ? "127.0.0.1:" + port() : host) + "/";
    }

    private static byte[] body(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ex.getRequestBody().transferTo(out);
        return out.toByteArray();
    }

    private static Map<String, String> query(HttpExchange ex) {
        String raw = ex.getRequestURI().getRawQuery();
        return raw == null ? new HashMap<>() : parseQuery(raw);
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new HashMap<>();
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static int intParam(HttpExchange ex, String name, int fallback) {
        String value = query(ex).get(name);
        return value == null ? fallback : Integer.parseInt(value);
    }

    private static String sha(String text, int length) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.substring(0, length);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void json(HttpExchange ex, int status, JsonNode node) throws IOException {
        send(ex, status, "application/json", JSON.writeValueAsBytes(node));
    }

    private static void error(HttpExchange ex, int status, String code) throws IOException {
        json(ex, status, JSON.createObjectNode().put("error", code));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
