// Stand-in for the site's server (the Squeaks HTTP API the app talks to), which can't be had here.
// It keeps what the app sends and answers from what it holds. Content that only the server creates
// (accounts, teams, data sources, metrics, dashboards, boards, TV clients, workflows, short codes...)
// comes from the classpath resource /stubserver-seed.json.
//
// Wire conventions (as the app reads them): GETs answer raw JSON; POST/PATCH/DELETE answer the envelope
// {success, failed, hasErrors, errors, hasWarnings, warnings, adminRightsRequired, result}; paths match
// without regard to case (an "/api" prefix is ignored); auth is "Authorization: SQUEAKS-01 <token>", and a
// missing or unknown token gets 401 with 05042004 in the body's "Message".
// Short-code directory: GET /directory/{code} answers the site record with both endpoints set to getUrl().
// Microsoft sign-in: POST /login/azure/validate with "Authorization: Bearer msal-token-for:<accountName>".
package com.telnoria.squeaks.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class StubServer {
    static final String EMPTY_ID = "00000000-0000-0000-0000-000000000000";
    static final String AZURE_PREFIX = "msal-token-for:";
    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    // What the server holds, keyed by lower-case id. Tests may read it.
    public final Map<String, JsonObject> users = new LinkedHashMap<>();
    public final Map<String, JsonObject> teams = new LinkedHashMap<>();
    public final Map<String, JsonObject> dataSources = new LinkedHashMap<>();
    public final Map<String, JsonObject> squeaks = new LinkedHashMap<>();
    public final Map<String, JsonObject> metrics = new LinkedHashMap<>();
    public final Map<String, JsonObject> templates = new LinkedHashMap<>();
    public final Map<String, JsonObject> workflows = new LinkedHashMap<>();
    public final Map<String, JsonObject> escalations = new LinkedHashMap<>();
    public final Map<String, JsonObject> dashboards = new LinkedHashMap<>();
    public final Map<String, JsonObject> dataSets = new LinkedHashMap<>();
    public final Map<String, JsonObject> boards = new LinkedHashMap<>();
    public final Map<String, JsonObject> boardSources = new LinkedHashMap<>();
    public final Map<String, JsonObject> notes = new LinkedHashMap<>();
    public final Map<String, JsonObject> activities = new LinkedHashMap<>();
    public final Map<String, JsonObject> tasks = new LinkedHashMap<>();
    public final Map<String, JsonObject> reactions = new LinkedHashMap<>();
    public final Map<String, JsonObject> media = new LinkedHashMap<>();
    public final Map<String, byte[]> mediaBytes = new HashMap<>();
    public final Map<String, JsonObject> clients = new LinkedHashMap<>();
    public final Map<String, JsonObject> channels = new LinkedHashMap<>();
    public final Map<String, JsonObject> shortCodes = new LinkedHashMap<>();
    /** token -> user id */
    public final Map<String, String> tokens = new HashMap<>();
    public final JsonObject weather;
    /** Each request as "METHOD /path" (no query), in the order it came. */
    public final List<String> requests = new ArrayList<>();
    /** What GET /about/version answers; a test may set an older one. */
    public String version;

    private final HttpServer _http;
    private final ExecutorService _executor;

    private StubServer(int port) throws IOException {
        JsonObject seed;
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver-seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        version = str(seed, "version");
        weather = seed.getAsJsonObject("weather");
        load(seed, "users", "id", users);
        load(seed, "teams", "id", teams);
        load(seed, "dataSources", "id", dataSources);
        load(seed, "workflows", "id", workflows);
        load(seed, "escalations", "id", escalations);
        load(seed, "dashboards", "id", dashboards);
        load(seed, "dataSets", "dataSetID", dataSets);
        load(seed, "boards", "id", boards);
        load(seed, "boardSources", "id", boardSources);
        load(seed, "notes", "id", notes);
        load(seed, "activities", "id", activities);
        load(seed, "tasks", "id", tasks);
        load(seed, "reactions", "id", reactions);
        load(seed, "multiviewClients", "id", clients);
        load(seed, "multiviewChannels", "id", channels);
        load(seed, "shortCodes", "code", shortCodes);
        load(seed, "media", "referenceId", media);
        load(seed, "squeaks", "id", squeaks);
        load(seed, "metrics", "id", metrics);
        load(seed, "templates", "id", templates);
        for (JsonObject u : users.values()) {
            if (u.has("token")) tokens.put(str(u, "token"), key(str(u, "id")));
            JsonObject p = obj(u, "preferences");
            arr(p, "pinnedMessages"); arr(p, "muteList"); arr(p, "follows");
            if (!p.has("activeSource")) p.add("activeSource", idObject(EMPTY_ID));
            if (!p.has("metricOrderType")) p.addProperty("metricOrderType", 1);
            if (!p.has("displayChangeType")) p.addProperty("displayChangeType", 2);
        }
        for (JsonObject m : media.values()) {
            byte[] bytes = generate(m);
            mediaBytes.put(key(str(m, "referenceId")), bytes);
            fillReference(m, bytes.length, null);
        }
        for (JsonObject s : squeaks.values()) complete(s, 1);
        for (JsonObject s : metrics.values()) complete(s, 8);
        for (JsonObject t : templates.values()) completeTemplate(t);

        _http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        _executor = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; });
        _http.setExecutor(_executor);
        _http.createContext("/", this::handle);
        _http.start();
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() { return _http.getAddress().getPort(); }

    public String getUrl() { return "http://127.0.0.1:" + getPort(); }

    public void stop() {
        _http.stop(0);
        _executor.shutdownNow();
    }

    public static void main(String[] args) {
        StubServer server = start(Integer.parseInt(args[0]));
        System.out.println(server.getUrl());
    }

    // region HTTP plumbing

    private static final class Reply {
        final int status; final String type; final byte[] bytes;
        Reply(int status, String type, byte[] bytes) { this.status = status; this.type = type; this.bytes = bytes; }
    }

    private static final class Call {
        final String method;
        final List<String> segs = new ArrayList<>();
        final Map<String, String> query = new HashMap<>();
        final List<String> args = new ArrayList<>();
        final byte[] body;
        final HttpExchange ex;
        JsonObject user;

        Call(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            // read from the raw target, so "//squeaks" is not taken for a host name
            String target = ex.getRequestURI().toString().split("[?#]", 2)[0];
            for (String s : target.split("/"))
                if (!s.isEmpty()) segs.add(URLDecoder.decode(s, StandardCharsets.UTF_8));
            if (segs.size() > 1 && segs.get(0).equalsIgnoreCase("api")) segs.remove(0);
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null)
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
                    query.put(URLDecoder.decode(k, StandardCharsets.UTF_8).toLowerCase(Locale.ROOT), URLDecoder.decode(v, StandardCharsets.UTF_8));
                }
            try (InputStream in = ex.getRequestBody()) { body = in.readAllBytes(); }
        }

        /** Matches a pattern such as "squeaks/{*}/gotit" ("*" for a segment) without regard to case; "*" segments land in args. */
        boolean is(String m, String pattern) {
            String[] p = pattern.split("/");
            if (!method.equals(m) || p.length != segs.size()) return false;
            args.clear();
            for (int i = 0; i < p.length; i++) {
                if (p[i].equals("*")) args.add(segs.get(i));
                else if (!p[i].equalsIgnoreCase(segs.get(i))) return false;
            }
            return true;
        }

        String arg(int i) { return args.get(i); }

        String header(String name) { return ex.getRequestHeaders().getFirst(name); }

        /** The body as JSON; an empty or unparsable body (e.g. a single 0x00 byte) gives JsonNull. */
        JsonElement json() {
            String s = new String(body, StandardCharsets.UTF_8).trim();
            if (s.isEmpty()) return JsonNull.INSTANCE;
            try { return JsonParser.parseString(s); } catch (RuntimeException e) { return JsonNull.INSTANCE; }
        }

        JsonObject jsonObject() {
            JsonElement e = json();
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Call call = new Call(ex);
            synchronized (this) {
                requests.add(call.method + " " + ex.getRequestURI().getPath());
                reply = route(call);
            }
        } catch (RuntimeException e) {
            JsonObject err = new JsonObject();
            err.addProperty("Message", e.toString());
            reply = new Reply(500, "application/json", GSON.toJson(err).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.bytes.length == 0 ? -1 : reply.bytes.length);
        if (reply.bytes.length > 0)
            try (OutputStream out = ex.getResponseBody()) { out.write(reply.bytes); }
        ex.close();
    }

    private static Reply json(int status, JsonElement e) {
        return new Reply(status, "application/json; charset=utf-8", GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply raw(JsonElement e) { return json(200, e); }

    private static Reply env(JsonElement result) { return json(200, envelope(true, result, null, false)); }

    private static Reply fail(String error, boolean adminRightsRequired) {
        return json(200, envelope(false, JsonNull.INSTANCE, error, adminRightsRequired));
    }

    private static JsonObject envelope(boolean ok, JsonElement result, String error, boolean admin) {
        JsonObject o = new JsonObject();
        o.addProperty("success", ok);
        o.addProperty("failed", !ok);
        o.addProperty("hasErrors", error != null);
        JsonArray errors = new JsonArray();
        if (error != null) errors.add(error);
        o.add("errors", errors);
        o.addProperty("hasWarnings", false);
        o.add("warnings", new JsonArray());
        o.addProperty("adminRightsRequired", admin);
        o.add("result", result);
        return o;
    }

    private static Reply message(int status, String text) {
        JsonObject o = new JsonObject();
        o.addProperty("Message", text);
        return json(status, o);
    }

    private static Reply notFound() { return message(404, "No matching resource was found."); }

    private static Reply unauthorized() { return message(401, "Authorization has been denied for this request. (05042004)"); }

    // endregion

    // region Routes

    private Reply route(Call c) {
        if (c.is("GET", "about/version")) return new Reply(200, "text/plain; charset=utf-8", version.getBytes(StandardCharsets.UTF_8));
        if (c.is("GET", "directory/*")) return directory(c.arg(0));
        if (c.is("POST", "login")) return login(c.jsonObject());
        if (c.is("POST", "login/azure/validate")) return azureLogin(c.header("Authorization"));

        String auth = c.header("Authorization");
        String token = auth != null && auth.regionMatches(true, 0, "SQUEAKS-01 ", 0, 11) ? auth.substring(11).trim() : null;
        c.user = token == null ? null : get(users, tokens.get(token));
        if (c.user == null) return unauthorized();
        JsonObject u = c.user;

        // user preferences
        if (c.is("GET", "userPreferences/*")) return users.containsKey(key(c.arg(0))) ? raw(prefs(get(users, c.arg(0)))) : notFound();
        if (c.is("POST", "userPreferences/changeFollowing")) {
            JsonObject body = c.jsonObject();
            setMember(arr(prefsOf(u), "follows"), str(body, "sourceID"), body.has("isFollowing") && body.get("isFollowing").getAsBoolean());
            return env(prefs(u));
        }
        if (c.is("POST", "userPreferences/*/acknowledgeeula")) return prefAction(c, "acknowledgeeula", null);
        if (c.is("POST", "userPreferences/*/*/*")) return prefAction(c, c.arg(1), c.arg(2));

        // sources, teams, mentions
        if (c.is("GET", "sources")) return raw(sources(u, id -> true));
        if (c.is("GET", "sources/bytype/*")) {
            String t = c.arg(0).toLowerCase(Locale.ROOT);
            Map<String, JsonObject> from = t.equals("people") ? users : t.equals("teams") ? teams : t.equals("datasources") ? dataSources : null;
            return from == null ? notFound() : raw(sources(u, id -> from.containsKey(key(id))));
        }
        if (c.is("GET", "teams")) return raw(sources(u, id -> teams.containsKey(key(id))));
        if (c.is("GET", "teams/filterKeywords")) return raw(filterKeywords());
        if (c.is("POST", "teams/*/join/*") || c.is("POST", "teams/*/leave/*")) {
            JsonObject team = get(teams, c.arg(0));
            if (team == null || get(users, c.arg(1)) == null) return notFound();
            setMember(arr(team, "members"), c.arg(1), c.segs.get(2).equalsIgnoreCase("join"));
            return env(source(str(team, "id"), get(users, c.arg(1))));
        }
        if (c.is("GET", "mentions")) {
            JsonArray out = new JsonArray();
            boolean includeMe = "true".equalsIgnoreCase(c.query.get("includeauthenticateduser"));
            for (JsonObject other : users.values())
                if (includeMe || other != u) {
                    JsonObject p = principal(str(other, "id"));
                    p.remove("type");
                    p.remove("isPublic");
                    out.add(p);
                }
            return raw(out);
        }

        // squeaks
        if (c.is("GET", "squeaks")) return raw(page(listSqueaks(u, c.query), c.query));
        if (c.is("GET", "search")) {
            String text = c.query.getOrDefault("text", "").toLowerCase(Locale.ROOT);
            return raw(page(sorted(squeaks.values(), s -> (nz(str(s, "title")) + " " + nz(str(s, "body")) + " " + nz(str(s, "name"))).toLowerCase(Locale.ROOT).contains(text)), c.query));
        }
        if (c.is("POST", "squeaks")) return readOnly(u) ? readOnlyFail() : env(postSqueak(c.jsonObject(), u));
        if (c.is("PATCH", "squeaks")) return readOnly(u) ? readOnlyFail() : editSqueak(c.jsonObject(), u);
        if (c.is("POST", "squeaks/templates")) {
            if (!isAdmin(u)) return fail("Only an administrator can create a call for.", true);
            return env(saveTemplate(c.jsonObject(), u, UUID.randomUUID().toString()));
        }
        if (c.is("PATCH", "squeaks/templates")) {
            JsonObject body = c.jsonObject(), t = get(templates, str(body, "id"));
            if (t == null) return notFound();
            if (!isAdmin(u) && !contains(arr(t, "originators"), str(u, "id"))) return fail("Only an originator or an administrator can change this call for.", true);
            return env(saveTemplate(body, u, str(t, "id")));
        }
        if (c.is("POST", "squeaks/changestate")) return readOnly(u) ? readOnlyFail() : changeState(c.jsonObject(), u);
        if (c.is("GET", "squeaks/templates/byuser")) {
            String userID = c.query.getOrDefault("userid", str(u, "id"));
            JsonArray out = new JsonArray();
            for (JsonObject t : templates.values())
                if (t.has("isGlobal") && t.get("isGlobal").getAsBoolean() || contains(arr(t, "originators"), userID)) out.add(t.get("template"));
            return raw(out);
        }
        if (c.is("GET", "squeaks/templates/ui/*")) {
            JsonObject t = get(templates, c.arg(0));
            if (t == null) return notFound();
            JsonObject o = new JsonObject();
            o.addProperty("id", str(t, "id"));
            o.addProperty("name", str(t, "name"));
            o.addProperty("description", str(t, "description"));
            JsonArray originators = new JsonArray();
            for (JsonElement id : arr(t, "originators")) originators.add(userJson(get(users, id.getAsString()), null));
            o.add("originators", originators);
            o.add("template", t.get("template"));
            return raw(o);
        }
        if (c.is("DELETE", "squeaks/templates/*")) {
            JsonObject t = get(templates, c.arg(0));
            if (t == null) return notFound();
            if (!isAdmin(u) && !contains(arr(t, "originators"), str(u, "id"))) return fail("Only an originator or an administrator can delete this call for.", true);
            templates.remove(key(c.arg(0)));
            return env(new JsonObject());
        }
        if (c.is("POST", "squeaks/fromTemplate/*")) {
            JsonObject t = get(templates, c.arg(0));
            if (t == null) return notFound();
            return readOnly(u) ? readOnlyFail() : env(fromTemplate(t, u));
        }
        if (c.is("GET", "squeaks/*")) return message(c.arg(0)) == null ? notFound() : raw(message(c.arg(0)));
        if (c.is("DELETE", "squeaks/*")) {
            JsonObject s = get(squeaks, c.arg(0));
            if (s == null) return notFound();
            if (!isAdmin(u) && !str(s.getAsJsonObject("originator"), "id").equalsIgnoreCase(str(u, "id")))
                return fail("Only the originator or an administrator can delete this squeak.", true);
            squeaks.remove(key(c.arg(0)));
            return env(new JsonObject());
        }
        if (c.is("POST", "squeaks/*/comment")) {
            JsonObject s = message(c.arg(0));
            if (s == null) return notFound();
            if (readOnly(u)) return readOnlyFail();
            JsonObject body = c.jsonObject();
            addComment(s, u, body.has("comment") ? str(body, "comment") : nz(str(body, "body")), body.get("references"));
            return env(s);
        }
        if (c.is("POST", "squeaks/*/*")) return squeakAction(c, u, "/squeaks");

        // metrics
        if (c.is("GET", "metrics")) return raw(page(listMetrics(c.query), c.query));
        if (c.is("GET", "metrics/*")) return get(metrics, c.arg(0)) == null ? notFound() : raw(get(metrics, c.arg(0)));
        if (c.is("POST", "metrics/*/*")) return squeakAction(c, u, "/metrics");

        // workflows and escalations
        if (c.is("GET", "workflows")) {
            JsonArray out = new JsonArray();
            if ("true".equalsIgnoreCase(c.query.get("includenone"))) {
                JsonObject none = idObject(EMPTY_ID);
                none.addProperty("name", "(none)");
                out.add(none);
            }
            boolean includeDefault = !"false".equalsIgnoreCase(c.query.get("includedefault"));
            for (JsonObject w : workflows.values())
                if (includeDefault || !(w.has("isDefault") && w.get("isDefault").getAsBoolean())) out.add(w);
            return raw(out);
        }
        if (c.is("GET", "escalations")) return raw(array(escalations.values()));

        // dashboards, data sets, weather
        if (c.is("GET", "dashboards")) {
            JsonArray out = new JsonArray();
            for (JsonObject d : dashboards.values()) out.add(dashboardJson(d, u));
            return raw(out);
        }
        if (c.is("GET", "dashboards/*")) return get(dashboards, c.arg(0)) == null ? notFound() : raw(dashboardJson(get(dashboards, c.arg(0)), u));
        if (c.is("POST", "dashboards/*/tunein") || c.is("POST", "dashboards/*/tuneout")) {
            JsonObject d = get(dashboards, c.arg(0));
            if (d == null) return notFound();
            if (readOnly(u)) return readOnlyFail();
            setMember(arr(d, "members"), str(u, "id"), c.segs.get(2).equalsIgnoreCase("tunein"));
            return env(dashboardJson(d, u));
        }
        if (c.is("GET", "dataSets/*")) return get(dataSets, c.arg(0)) == null ? notFound() : raw(get(dataSets, c.arg(0)));
        if (c.is("GET", "weather/FiveDayForecast")) return raw(weather);

        // boards
        if (c.is("GET", "boards")) return raw(boardList(b -> true));
        if (c.is("GET", "boards/myboards")) return raw(boardList(b -> contains(arr(b, "members"), str(u, "id"))));
        if (c.is("GET", "boards/*/data")) return get(boards, c.arg(0)) == null ? notFound() : raw(boardData(get(boards, c.arg(0))));
        if (c.is("GET", "boardsources/activities/tasks")) return raw(array(filter(tasks.values(), t -> !bool(t, "isDeleted"))));
        if (c.is("PATCH", "boardsources/activities/tasks")) {
            JsonObject body = c.jsonObject();
            JsonObject t = get(tasks, str(body, "id"));
            if (t == null) return notFound();
            if (body.has("isCompleted")) t.addProperty("isCompleted", body.get("isCompleted").getAsBoolean());
            t.addProperty("version", t.has("version") ? t.get("version").getAsInt() + 1 : 1);
            t.addProperty("recordTimestamp", Instant.now().toString());
            return env(t);
        }
        if (c.is("GET", "boardsources/*")) return get(boardSources, c.arg(0)) == null ? notFound() : raw(get(boardSources, c.arg(0)));
        if (c.is("GET", "boardsources/*/notes")) return raw(array(filter(notes.values(), n -> eq(str(n, "sourceId"), c.arg(0)) && !bool(n, "isDeleted"))));
        if (c.is("GET", "boardsources/*/activities")) return raw(array(filter(activities.values(), a -> eq(str(a, "sourceId"), c.arg(0)) && !bool(a, "isDeleted"))));
        if (c.is("GET", "reactions/byentity/*")) return raw(array(filter(reactions.values(), r -> eq(str(r, "entityId"), c.arg(0)) && !bool(r, "isDeleted"))));

        // media and users
        if (c.is("GET", "media")) return raw(array(media.values()));
        if (c.is("GET", "media/*") || c.is("GET", "media/*/thumbnail")) {
            JsonObject owner = get(users, c.arg(0));
            String id = owner != null && owner.has("portraitMediaId") ? str(owner, "portraitMediaId") : c.arg(0);
            byte[] bytes = mediaBytes.get(key(id));
            return bytes == null ? notFound() : new Reply(200, nz(str(get(media, id), "type")), bytes);
        }
        if (c.is("POST", "UploadFile/*")) return upload(c, u, c.arg(0));
        if (c.is("POST", "UploadFile")) return upload(c, u, null);
        if (c.is("PATCH", "users")) {
            JsonObject body = c.jsonObject();
            JsonObject target = get(users, str(body, "id"));
            return target == null ? notFound() : env(userJson(target, null));
        }

        // SQUEAKS TV clients and channels
        if (c.is("GET", "multiview/channels")) return raw(array(channels.values()));
        if (c.is("GET", "multiview/clients")) {
            JsonArray out = new JsonArray();
            for (JsonObject cl : clients.values()) out.add(clientJson(cl));
            return raw(out);
        }
        if (c.is("GET", "multiview/clients/*")) return get(clients, c.arg(0)) == null ? notFound() : raw(clientJson(get(clients, c.arg(0))));
        if (c.is("POST", "multiview/clients/*/*")) return clientAction(get(clients, c.arg(0)), c.arg(1).toLowerCase(Locale.ROOT), null);
        if (c.is("POST", "multiview/clients/*/setchannel/*")) return clientAction(get(clients, c.arg(0)), "setchannel", c.arg(1));

        return notFound();
    }

    private Reply directory(String code) {
        JsonObject entry = get(shortCodes, code);
        if (entry == null) return message(404, "Unknown short code.");
        JsonObject site = entry.getAsJsonObject("site").deepCopy();
        site.addProperty("localEndpointUrl", getUrl());
        site.addProperty("remoteEndpointUrl", getUrl());
        site.addProperty("version", version);
        return raw(site);
    }

    private Reply login(JsonObject body) {
        for (JsonObject u : users.values())
            if (nz(str(u, "accountName")).equalsIgnoreCase(str(body, "accountName")) && nz(str(u, "password")).equals(str(body, "password")))
                return env(userJson(u, newToken(u)));
        JsonObject o = new JsonObject();
        o.addProperty("Message", "The account name or password is incorrect. (05042004)");
        JsonArray errors = new JsonArray();
        errors.add("The account name or password is incorrect.");
        o.add("errors", errors);
        return json(401, o);
    }

    /** "Bearer msal-token-for:&lt;accountName&gt;" signs in that account; anything else is refused. */
    private Reply azureLogin(String header) {
        String token = header == null ? "" : header.replaceFirst("(?i)^Bearer\\s+", "").trim();
        if (token.startsWith(AZURE_PREFIX)) {
            String account = token.substring(AZURE_PREFIX.length());
            for (JsonObject u : users.values())
                if (nz(str(u, "accountName")).equalsIgnoreCase(account)) return env(userJson(u, newToken(u)));
        }
        return unauthorized();
    }

    private String newToken(JsonObject u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, key(str(u, "id")));
        return token;
    }

    private Reply prefAction(Call c, String action, String value) {
        JsonObject target = get(users, c.arg(0));
        if (target == null) return notFound();
        JsonObject p = prefsOf(target);
        switch (action.toLowerCase(Locale.ROOT)) {
            case "acknowledgeeula": p.addProperty("isEulaAcknowledged", true); break;
            case "setactivesource": {
                JsonObject active = idObject(value);
                if (c.query.containsKey("subsource")) active.addProperty("subSource", c.query.get("subsource"));
                p.add("activeSource", active);
                break;
            }
            case "pinmessage": setMember(arr(p, "pinnedMessages"), value, true); break;
            case "unpinmessage": setMember(arr(p, "pinnedMessages"), value, false); break;
            case "allowemailnotification": p.addProperty("allowEmailNotifications", Boolean.parseBoolean(value)); break;
            case "allowpushnotification": p.addProperty("allowPushNotifications", Boolean.parseBoolean(value)); break;
            case "follow": setMember(arr(p, "follows"), value, true); break;
            case "unfollow": setMember(arr(p, "follows"), value, false); break;
            case "mute": setMember(arr(p, "muteList"), value, true); break;
            case "unmute": setMember(arr(p, "muteList"), value, false); break;
            default: return notFound();
        }
        return env(prefs(target));
    }

    private Reply squeakAction(Call c, JsonObject u, String base) {
        JsonObject s = base.equals("/metrics") ? get(metrics, c.arg(0)) : message(c.arg(0));
        if (s == null) return notFound();
        if (readOnly(u)) return readOnlyFail();
        String uid = str(u, "id");
        JsonObject acl = obj(s, "acl");
        Integer flags = acl.has(uid) ? acl.get(uid).getAsInt() : null;
        int bits = flags == null ? 0 : flags;
        String action = c.arg(1).toLowerCase(Locale.ROOT);
        switch (action) {
            case "tunein": acl.addProperty(uid, bits & ~0x100); return env(s);
            case "tuneout": acl.addProperty(uid, bits | 0x100); return env(s);
            case "mute": acl.addProperty(uid, bits | 0x80); return env(s);
            case "unmute": acl.addProperty(uid, bits & ~0x80); return env(s);
        }
        if (base.equals("/metrics")) return notFound();
        JsonElement body = c.json();
        String notes = body.isJsonPrimitive() ? body.getAsString() : body.isJsonObject() ? nz(str(body.getAsJsonObject(), "notes")) : "";
        switch (action) {
            case "gotit": s.add("gotItDetail", detail(u, notes)); history(s, u, "got it"); break;
            case "releaseit": s.remove("gotItDetail"); history(s, u, "released it"); break;
            case "snooze": s.add("snoozeDetail", detail(u, notes)); history(s, u, "snoozed it"); break;
            case "complete": s.add("completedDetail", detail(u, notes)); history(s, u, "completed it"); break;
            case "like": {
                JsonObject likes = obj(s, "likes");
                if (likes.has(uid)) likes.remove(uid);
                else likes.add(uid, principal(uid));
                break;
            }
            default: return notFound();
        }
        return env(s);
    }

    private Reply changeState(JsonObject body, JsonObject u) {
        JsonObject s = get(squeaks, str(body, "id"));
        if (s == null) return notFound();
        JsonObject action = null;
        for (JsonElement a : arr(s, "actions"))
            if (a.getAsJsonObject().get("name").getAsString().equalsIgnoreCase(str(body, "action"))) action = a.getAsJsonObject();
        if (action == null) return fail("The action '" + str(body, "action") + "' is not available in state '" + str(s, "state") + "'.", false);
        s.addProperty("state", str(action, "destinationState"));
        applyWorkflow(s);
        history(s, u, "changed the state to " + str(s, "state"));
        String notes = str(body, "notes");
        if (notes != null && !notes.trim().isEmpty()) addComment(s, u, notes, null);
        return env(s);
    }

    private Reply upload(Call c, JsonObject u, String forId) {
        String type = nz(c.header("Content-Type"));
        int at = type.indexOf("boundary=");
        if (at < 0) return fail("Expected a multipart/form-data body.", false);
        String boundary = type.substring(at + 9).replace("\"", "").trim();
        byte[] b = c.body;
        int start = indexOf(b, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), 0);
        int headEnd = start < 0 ? -1 : indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
        int end = headEnd < 0 ? -1 : indexOf(b, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headEnd + 4);
        if (end < 0) return fail("The multipart body could not be read.", false);
        String head = new String(b, start, headEnd - start, StandardCharsets.ISO_8859_1);
        byte[] data = java.util.Arrays.copyOfRange(b, headEnd + 4, end);
        String name = headerParam(head, "filename=\"", "\"", "upload");
        String mime = headerParam(head, "Content-Type:", "\r\n", "application/octet-stream").trim();

        String id = UUID.randomUUID().toString();
        JsonObject ref = new JsonObject();
        ref.addProperty("referenceId", id);
        ref.addProperty("name", name);
        ref.addProperty("type", mime);
        fillReference(ref, data.length, principal(str(u, "id")));
        media.put(id, ref);
        mediaBytes.put(id, data);
        JsonObject owner = get(users, forId);
        if (owner != null) owner.addProperty("portraitMediaId", id);
        return env(ref);
    }

    private Reply clientAction(JsonObject client, String action, String channelId) {
        if (client == null) return notFound();
        JsonObject info = obj(client, "info");
        JsonObject channel = get(channels, str(client, "channelID"));
        int size = channel == null ? 0 : arr(channel, "lineup").size();
        int index = client.has("lineupIndex") ? client.get("lineupIndex").getAsInt() : 0;
        switch (action) {
            case "play": info.addProperty("isPaused", false); break;
            case "pause": info.addProperty("isPaused", true); break;
            case "next": client.addProperty("lineupIndex", size == 0 ? 0 : (index + 1) % size); break;
            case "previous": client.addProperty("lineupIndex", size == 0 ? 0 : (index + size - 1) % size); break;
            case "setchannel":
                if (get(channels, channelId) == null) return notFound();
                client.addProperty("channelID", str(get(channels, channelId), "id"));
                client.addProperty("lineupIndex", 0);
                break;
            default: return notFound();
        }
        client.addProperty("lastMessage", action);
        info.addProperty("timestamp", Instant.now().toString());
        return env(clientJson(client));
    }

    // endregion

    // region Building answers from what is held

    /** A squeak, metric or call-for template by id. */
    private JsonObject message(String id) {
        JsonObject s = get(squeaks, id);
        if (s == null) s = get(metrics, id);
        if (s == null && get(templates, id) != null) s = get(templates, id).getAsJsonObject("template");
        return s;
    }

    private JsonObject principal(String id) {
        JsonObject p = new JsonObject();
        p.addProperty("id", id);
        JsonObject u = get(users, id), t = get(teams, id), d = get(dataSources, id);
        if (u != null) {
            p.addProperty("name", str(u, "accountName"));
            p.addProperty("friendlyName", str(u, "friendlyName"));
            p.addProperty("type", 1);
            p.addProperty("profileImage", "/media/" + str(u, "id"));
            p.addProperty("isPublic", true);
        } else if (t != null) {
            p.addProperty("name", str(t, "name"));
            p.addProperty("friendlyName", str(t, "name"));
            p.addProperty("type", 3);
            p.addProperty("isPublic", bool(t, "isPublic"));
        } else if (d != null) {
            p.addProperty("name", str(d, "name"));
            p.addProperty("friendlyName", str(d, "friendlyName"));
            p.addProperty("type", 2);
            p.addProperty("deviceName", str(d, "deviceName"));
            p.addProperty("isPublic", true);
        } else if (EMPTY_ID.equals(id)) {
            p.addProperty("name", "Everything");
            p.addProperty("friendlyName", "Everything");
            p.addProperty("type", -1);
        } else {
            p.addProperty("name", "Unknown");
            p.addProperty("type", 0);
        }
        return p;
    }

    /** A principal as the viewer sees it as a source: following, membership and followers. */
    private JsonObject source(String id, JsonObject viewer) {
        JsonObject s = principal(id);
        s.addProperty("isFollowing", contains(arr(prefsOf(viewer), "follows"), id));
        JsonObject t = get(teams, id);
        if (t != null) {
            s.addProperty("description", str(t, "description"));
            s.addProperty("isMember", contains(arr(t, "members"), str(viewer, "id")));
            s.addProperty("isManager", contains(arr(t, "managers"), str(viewer, "id")));
            s.addProperty("canChangeMembership", bool(t, "canChangeMembership"));
        }
        JsonArray followers = new JsonArray();
        for (JsonObject other : users.values())
            if (contains(arr(prefsOf(other), "follows"), id)) followers.add(principal(str(other, "id")));
        s.add("followers", followers);
        return s;
    }

    private JsonArray sources(JsonObject viewer, Predicate<String> which) {
        JsonArray out = new JsonArray();
        for (Map<String, JsonObject> from : List.of(users, teams, dataSources))
            for (JsonObject o : from.values())
                if (which.test(str(o, "id"))) out.add(source(str(o, "id"), viewer));
        return out;
    }

    private JsonArray filterKeywords() {
        Map<String, JsonArray> byKeyword = new LinkedHashMap<>();
        for (JsonObject t : teams.values())
            for (JsonElement k : arr(t, "keywords"))
                byKeyword.computeIfAbsent(k.getAsString(), x -> new JsonArray()).add(str(t, "id"));
        JsonArray out = new JsonArray();
        byKeyword.forEach((k, ids) -> {
            JsonObject o = new JsonObject();
            o.addProperty("keyword", k);
            o.add("teams", ids);
            out.add(o);
        });
        return out;
    }

    private JsonObject prefsOf(JsonObject user) { return obj(user, "preferences"); }

    /** The preferences as the app reads them: teams come from team membership, the active source is expanded. */
    private JsonObject prefs(JsonObject user) {
        JsonObject p = prefsOf(user).deepCopy();
        String uid = str(user, "id");
        p.addProperty("id", uid);
        JsonArray myTeams = new JsonArray();
        for (JsonObject t : teams.values())
            if (contains(arr(t, "members"), uid)) {
                JsonObject ref = idObject(str(t, "id"));
                ref.addProperty("name", str(t, "name"));
                myTeams.add(ref);
            }
        p.add("teams", myTeams);
        JsonObject active = p.getAsJsonObject("activeSource");
        JsonObject src = principal(str(active, "id"));
        if (active.has("subSource")) src.addProperty("subSource", str(active, "subSource"));
        p.add("activeSource", src);
        return p;
    }

    private JsonObject userJson(JsonObject u, String token) {
        JsonObject o = new JsonObject();
        for (String f : new String[]{"id", "accountName", "friendlyName", "email"}) o.addProperty(f, str(u, f));
        o.addProperty("isAdmin", bool(u, "isAdmin"));
        o.addProperty("isReadOnly", bool(u, "isReadOnly"));
        if (token != null) o.addProperty("token", token);
        o.addProperty("profileImage", "/media/" + str(u, "id"));
        o.add("userPreferences", prefs(u));
        return o;
    }

    private List<JsonObject> listSqueaks(JsonObject u, Map<String, String> q) {
        String source = q.getOrDefault("sources", EMPTY_ID);
        String types = q.get("types");
        return sorted(squeaks.values(), s -> {
            if (types != null) {
                boolean callFor = s.has("templateID");
                boolean wanted = false;
                for (String t : types.split(","))
                    wanted |= t.trim().equalsIgnoreCase("squeak") ? !callFor : t.replace(" ", "").matches("(?i)call(ed)?for") && callFor;
                if (!wanted) return false;
            }
            for (String id : source.split(","))
                if (visibleIn(s, id.trim(), u)) return true;
            return false;
        });
    }

    /** Whether a squeak belongs in the list of the given source as the viewer sees it. */
    private boolean visibleIn(JsonObject s, String sourceId, JsonObject viewer) {
        if (sourceId.isEmpty() || EMPTY_ID.equals(sourceId)) return true;
        String originator = str(s.getAsJsonObject("originator"), "id");
        boolean targeted = contains(arr(s, "targets"), sourceId);
        if (eq(originator, sourceId) || targeted) return true;
        if (get(teams, sourceId) != null) return teamAclHas(s, sourceId);
        if (!eq(sourceId, str(viewer, "id"))) return false;
        // the viewer's own list: what the viewer is tuned in to
        JsonObject acl = obj(s, "acl");
        if (acl.has(sourceId)) return (acl.get(sourceId).getAsInt() & 0x100) == 0;
        if (contains(arr(prefsOf(viewer), "follows"), originator)) return true;
        for (JsonObject t : teams.values())
            if (contains(arr(t, "members"), sourceId) && (teamAclHas(s, str(t, "id")) || contains(arr(s, "targets"), str(t, "id"))))
                return true;
        return false;
    }

    private boolean teamAclHas(JsonObject s, String teamId) {
        JsonObject teamAcl = obj(s, "teamACL");
        for (String k : teamAcl.keySet())
            if (eq(k, teamId) && (teamAcl.get(k).getAsInt() & 0x10) == 0) return true;
        return false;
    }

    private List<JsonObject> listMetrics(Map<String, String> q) {
        String source = q.getOrDefault("sources", EMPTY_ID);
        List<JsonObject> out = filter(metrics.values(), m -> {
            if (EMPTY_ID.equals(source)) return true;
            if (get(teams, source) != null) return teamAclHas(m, source);
            if (get(users, source) != null) {
                JsonObject acl = obj(m, "acl");
                return acl.has(key(source)) && (acl.get(key(source)).getAsInt() & 0x100) == 0;
            }
            return eq(str(m.getAsJsonObject("originator"), "id"), source);
        });
        out.sort(Comparator.comparing(m -> nz(str(m, "name"))));
        return out;
    }

    private JsonObject postSqueak(JsonObject sent, JsonObject u) {
        JsonObject s = new JsonObject();
        for (String f : new String[]{"title", "body", "bodyHtml", "targets", "labels", "references", "tags", "mentions",
                "options", "workflow", "escalationWorkflow", "isEscalated", "isGlobal", "groups", "pushNotificationMessage"})
            if (sent.has(f) && !sent.get(f).isJsonNull()) s.add(f, sent.get(f));
        if (sent.has("type") && sent.get("type").getAsInt() != 0) s.add("type", sent.get("type"));
        s.addProperty("originatorId", str(u, "id"));
        complete(s, 1);
        history(s, u, "created it");
        squeaks.put(key(str(s, "id")), s);
        return s;
    }

    /** An edit of a squeak, by its id: the fields the app lets the user change; the squeak is marked edited. */
    private Reply editSqueak(JsonObject sent, JsonObject u) {
        JsonObject s = get(squeaks, str(sent, "id"));
        if (s == null) return notFound();
        for (String f : new String[]{"title", "body", "labels", "references", "options", "pushNotificationMessage"})
            if (sent.has(f) && !sent.get(f).isJsonNull()) s.add(f, sent.get(f));
        s.remove("bodyHtml");
        s.addProperty("edited", true);
        s.add("editedBy", principal(str(u, "id")));
        complete(s, 1);
        history(s, u, "edited it");
        return env(s);
    }

    /** A call for as the app sends it (originators as user objects, read by id), kept under the given id. */
    private JsonObject saveTemplate(JsonObject sent, JsonObject u, String id) {
        JsonObject from = obj(sent, "template"), tpl = new JsonObject(), t = new JsonObject();
        for (String f : new String[]{"title", "body", "pushNotificationMessage", "targets", "labels", "references", "options", "workflow", "escalationWorkflow"})
            if (from.has(f) && !from.get(f).isJsonNull()) tpl.add(f, from.get(f));
        JsonArray originators = new JsonArray();
        for (JsonElement o : arr(sent, "originators")) originators.add(str(o.getAsJsonObject(), "id"));
        if (originators.size() == 0) originators.add(str(u, "id"));
        t.addProperty("id", id);
        t.addProperty("name", str(sent, "name"));
        t.addProperty("description", str(sent, "description"));
        t.addProperty("isGlobal", bool(from, "isGlobal"));
        t.add("originators", originators);
        t.add("template", tpl);
        completeTemplate(t);
        templates.put(key(id), t);
        return t;
    }

    /** The template squeak of a call for carries the call for's id, name, description and first originator. */
    private void completeTemplate(JsonObject t) {
        JsonObject tpl = obj(t, "template");
        tpl.addProperty("id", str(t, "id"));
        tpl.addProperty("name", str(t, "name"));
        tpl.addProperty("description", str(t, "description"));
        tpl.addProperty("isGlobal", t.has("isGlobal") && t.get("isGlobal").getAsBoolean());
        if (!tpl.has("originatorId")) tpl.addProperty("originatorId", arr(t, "originators").get(0).getAsString());
        complete(tpl, 10);
    }

    private JsonObject fromTemplate(JsonObject t, JsonObject u) {
        JsonObject tpl = t.getAsJsonObject("template");
        JsonObject s = new JsonObject();
        for (String f : new String[]{"title", "body", "bodyHtml", "targets", "labels", "tags", "options", "workflow"})
            if (tpl.has(f) && !tpl.get(f).isJsonNull()) s.add(f, tpl.get(f).deepCopy());
        s.addProperty("templateID", str(t, "id"));
        s.addProperty("originatorId", str(u, "id"));
        complete(s, 1);
        history(s, u, "called for " + str(t, "name"));
        squeaks.put(key(str(s, "id")), s);
        return s;
    }

    private void addComment(JsonObject s, JsonObject u, String text, JsonElement references) {
        JsonObject comment = new JsonObject();
        comment.addProperty("body", text);
        if (references != null && references.isJsonArray()) comment.add("references", references);
        comment.addProperty("originatorId", str(u, "id"));
        complete(comment, 6);
        obj(s, "comments").add(str(comment, "id"), comment);
    }

    private static JsonObject detail(JsonObject u, String notes) {
        JsonObject d = new JsonObject();
        long now = System.currentTimeMillis();
        d.addProperty("displayTimestamp", display(now));
        d.addProperty("timestamp", Instant.ofEpochMilli(now).toString());
        JsonObject user = new JsonObject();
        user.addProperty("id", str(u, "id"));
        user.addProperty("name", str(u, "accountName"));
        user.addProperty("friendlyName", str(u, "friendlyName"));
        user.addProperty("type", 1);
        d.add("user", user);
        d.addProperty("notes", notes);
        return d;
    }

    private void history(JsonObject s, JsonObject u, String change) {
        long now = System.currentTimeMillis();
        JsonObject h = new JsonObject();
        h.add("initiator", principal(str(u, "id")));
        h.addProperty("change", change);
        h.addProperty("ticks", ticks(now));
        h.addProperty("displayTimestamp", display(now));
        arr(s, "history").add(h);
    }

    /**
     * Fills in everything the app needs on a message (squeak 1, comment 6, metric 8, template 10): a UUID id,
     * an originator (from "originatorId"), ticks (now, less "minutesAgo"), options, the collections, and for
     * squeaks the workflow state and its actions. Seed shorthands: "originatorId", "minutesAgo", "likedBy",
     * and "comments" given as an array.
     */
    private void complete(JsonObject m, int type) {
        if (!m.has("id")) m.addProperty("id", UUID.randomUUID().toString());
        if (!m.has("type") || m.get("type").getAsInt() == 0) m.addProperty("type", type);
        if (m.has("originatorId")) m.add("originator", principal(m.remove("originatorId").getAsString()));
        long millis = System.currentTimeMillis() - (m.has("minutesAgo") ? m.remove("minutesAgo").getAsLong() * 60000L : 0);
        if (!m.has("ticks")) m.addProperty("ticks", ticks(millis));
        if (!m.has("displayTimestamp")) m.addProperty("displayTimestamp", display(millis));
        if (!m.has("body")) m.addProperty("body", "");
        if (!m.has("bodyHtml") || str(m, "bodyHtml").isEmpty())
            m.addProperty("bodyHtml", "<p>" + str(m, "body").replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</p>");
        JsonObject options = obj(m, "options");
        for (String f : new String[]{"commentsAllowed", "allowUsersToClaim", "showEditedBy", "showFooterStatistics"})
            if (!options.has(f)) options.addProperty(f, true);
        for (String f : new String[]{"enableEmails", "enablePushNotifications"})
            if (!options.has(f)) options.addProperty(f, false);
        if (!options.has("priority")) options.addProperty("priority", 0);
        for (String f : new String[]{"labels", "references", "targets", "tags", "mentions", "history", "groups"}) arr(m, f);
        for (String f : new String[]{"acl", "teamACL"}) obj(m, f);
        JsonObject likes = obj(m, "likes");
        if (m.has("likedBy")) for (JsonElement id : m.remove("likedBy").getAsJsonArray()) likes.add(id.getAsString(), principal(id.getAsString()));
        JsonObject comments = new JsonObject();
        if (m.has("comments") && m.get("comments").isJsonArray()) {
            for (JsonElement e : m.get("comments").getAsJsonArray()) {
                JsonObject c = e.getAsJsonObject();
                complete(c, 6);
                comments.add(str(c, "id"), c);
            }
            m.add("comments", comments);
        }
        obj(m, "comments");
        for (JsonElement r : arr(m, "references")) fillReference(r.getAsJsonObject(), -1, null);
        if (!m.has("edited")) m.addProperty("edited", false);
        if (type == 6) return;
        if (!m.has("isEscalated")) m.addProperty("isEscalated", false);
        m.addProperty("totalAttachments", arr(m, "references").size());
        if (type == 8) {
            m.add("actions", new JsonArray());
            m.add("workflow", JsonNull.INSTANCE);
        } else {
            applyWorkflow(m);
        }
    }

    /** Sets the workflow reference, the state (the start state if none yet) and the actions open from it. */
    private void applyWorkflow(JsonObject s) {
        JsonObject wf = s.has("workflow") && s.get("workflow").isJsonObject() ? get(workflows, str(s.getAsJsonObject("workflow"), "id")) : null;
        JsonArray actions = new JsonArray();
        if (wf == null) {
            s.add("workflow", JsonNull.INSTANCE);
            s.addProperty("state", "(none)");
        } else {
            JsonObject ref = idObject(str(wf, "id"));
            ref.addProperty("name", str(wf, "name"));
            s.add("workflow", ref);
            String state = str(s, "state");
            if (state == null || state.isEmpty() || state.equals("(none)"))
                for (JsonElement st : arr(wf, "states"))
                    if (bool(st.getAsJsonObject(), "isStart")) state = str(st.getAsJsonObject(), "name");
            s.addProperty("state", state);
            for (JsonElement a : arr(wf, "actions"))
                if (nz(str(a.getAsJsonObject(), "initialState")).equalsIgnoreCase(state)) actions.add(a.deepCopy());
        }
        s.add("actions", actions);
    }

    private void fillReference(JsonObject ref, int size, JsonObject originator) {
        String id = str(ref, "referenceId");
        JsonObject held = get(media, id);
        if (held != null && held != ref) {
            for (String k : held.keySet()) if (!ref.has(k)) ref.add(k, held.get(k));
            return;
        }
        String type = nz(str(ref, "type"));
        ref.addProperty("route", "/media/" + id);
        if (size >= 0) ref.addProperty("size", size);
        if (!ref.has("state")) ref.addProperty("state", "Ready");
        ref.addProperty("isImage", type.startsWith("image/"));
        ref.addProperty("isVideo", type.startsWith("video/"));
        if (originator != null) ref.add("originator", originator);
        ref.remove("generate");
        ref.remove("text");
        ref.remove("color");
    }

    private JsonObject dashboardJson(JsonObject d, JsonObject u) {
        JsonObject o = d.deepCopy();
        o.addProperty("canManage", isAdmin(u) || contains(arr(d, "managers"), str(u, "id")));
        return o;
    }

    private JsonArray boardList(Predicate<JsonObject> which) {
        JsonArray out = new JsonArray();
        for (JsonObject b : boards.values())
            if (which.test(b)) {
                JsonObject o = b.deepCopy();
                o.remove("cells");
                o.remove("announcements");
                out.add(o);
            }
        return out;
    }

    private JsonObject boardData(JsonObject b) {
        JsonArray sources = new JsonArray();
        for (JsonElement e : arr(b, "cells")) {
            JsonObject cell = e.getAsJsonObject(), item = new JsonObject();
            JsonObject src = get(boardSources, str(cell, "sourceId"));
            item.add("boardSource", cell);
            item.add("source", src == null ? new JsonObject() : src);
            item.addProperty("lastUpdate", src != null && src.has("recordTimestamp") ? str(src, "recordTimestamp") : "");
            sources.add(item);
        }
        JsonObject o = new JsonObject();
        o.add("sources", sources);
        o.add("announcements", arr(b, "announcements"));
        return o;
    }

    private JsonObject clientJson(JsonObject client) {
        JsonObject o = client.deepCopy();
        JsonObject channel = get(channels, str(client, "channelID"));
        o.addProperty("channelName", channel == null ? "" : str(channel, "name"));
        return o;
    }

    // endregion

    // region Small helpers

    private void load(JsonObject seed, String name, String idKey, Map<String, JsonObject> into) {
        if (seed.has(name))
            for (JsonElement e : seed.getAsJsonArray(name)) into.put(key(str(e.getAsJsonObject(), idKey)), e.getAsJsonObject());
    }

    private static String key(String id) { return id == null ? "" : id.toLowerCase(Locale.ROOT); }

    private static JsonObject get(Map<String, JsonObject> map, String id) { return map.get(key(id)); }

    private static String str(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : null;
    }

    private static String nz(String s) { return s == null ? "" : s; }

    private static boolean eq(String a, String b) { return a != null && a.equalsIgnoreCase(b); }

    private static boolean bool(JsonObject o, String k) { return o.has(k) && o.get(k).isJsonPrimitive() && o.get(k).getAsBoolean(); }

    private static boolean isAdmin(JsonObject u) { return bool(u, "isAdmin"); }

    private static boolean readOnly(JsonObject u) { return bool(u, "isReadOnly"); }

    private static Reply readOnlyFail() { return fail("The user is read-only.", false); }

    private static JsonArray arr(JsonObject o, String k) {
        if (!o.has(k) || !o.get(k).isJsonArray()) o.add(k, new JsonArray());
        return o.getAsJsonArray(k);
    }

    private static JsonObject obj(JsonObject o, String k) {
        if (!o.has(k) || !o.get(k).isJsonObject()) o.add(k, new JsonObject());
        return o.getAsJsonObject(k);
    }

    private static JsonObject idObject(String id) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        return o;
    }

    private static boolean contains(JsonArray a, String s) {
        for (JsonElement e : a) if (e.isJsonPrimitive() && e.getAsString().equalsIgnoreCase(s)) return true;
        return false;
    }

    private static void setMember(JsonArray a, String s, boolean present) {
        if (s == null) return;
        if (present && !contains(a, s)) a.add(s);
        if (!present) for (int i = a.size() - 1; i >= 0; i--) if (a.get(i).getAsString().equalsIgnoreCase(s)) a.remove(i);
    }

    private static List<JsonObject> filter(java.util.Collection<JsonObject> all, Predicate<JsonObject> which) {
        return all.stream().filter(which).collect(Collectors.toList());
    }

    /** Newest first by ticks. */
    private static List<JsonObject> sorted(java.util.Collection<JsonObject> all, Predicate<JsonObject> which) {
        List<JsonObject> out = filter(all, which);
        out.sort(Comparator.comparingLong((JsonObject s) -> s.get("ticks").getAsLong()).reversed());
        return out;
    }

    private static JsonArray array(java.util.Collection<JsonObject> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    /** pageSize -1 means everything on page 1; a page past the end is an empty array. */
    private static JsonArray page(List<JsonObject> all, Map<String, String> q) {
        int size = Integer.parseInt(q.getOrDefault("pagesize", "-1"));
        int number = Integer.parseInt(q.getOrDefault("pagenumber", "1"));
        if (size < 0) return array(number <= 1 ? all : List.of());
        int from = Math.max(0, (number - 1) * size);
        return array(from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + size)));
    }

    private static long ticks(long millis) { return millis * 10000L + 621355968000000000L; }

    private static String display(long millis) {
        return DateTimeFormatter.ofPattern("MMM d, yyyy h:mm a", Locale.US).withZone(ZoneOffset.UTC).format(Instant.ofEpochMilli(millis));
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static String headerParam(String head, String start, String end, String fallback) {
        int i = head.toLowerCase(Locale.ROOT).indexOf(start.toLowerCase(Locale.ROOT));
        if (i < 0) return fallback;
        int j = head.indexOf(end, i + start.length());
        return head.substring(i + start.length(), j < 0 ? head.length() : j);
    }

    /** Seed media carry no bytes: "generate" is "png" (a small square of "color"), "pdf" (of "pages" pages) or "text" (showing "text"). */
    private static byte[] generate(JsonObject m) {
        String kind = nz(str(m, "generate")), text = nz(str(m, "text"));
        if (kind.equals("png")) {
            int w = m.has("width") ? m.get("width").getAsInt() : 16, h = m.has("height") ? m.get("height").getAsInt() : 16;
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = img.createGraphics();
            g.setColor(Color.decode(m.has("color") ? str(m, "color") : "#1976D2"));
            g.fillRect(0, 0, w, h);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try { ImageIO.write(img, "png", out); } catch (IOException e) { throw new UncheckedIOException(e); }
            return out.toByteArray();
        }
        if (kind.equals("pdf")) {
            int pages = m.has("pages") ? m.get("pages").getAsInt() : 1;
            List<String> objects = new ArrayList<>(List.of("<< /Type /Catalog /Pages 2 0 R >>", "",
                    "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"));
            StringBuilder kids = new StringBuilder();
            for (int p = 1; p <= pages; p++) {
                String content = "BT /F1 12 Tf 20 50 Td (" + text.replace("(", "\\(").replace(")", "\\)") + (pages > 1 ? " - page " + p : "") + ") Tj ET";
                kids.append(objects.size() + 1).append(" 0 R ");
                objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 100] /Contents " + (objects.size() + 2)
                        + " 0 R /Resources << /Font << /F1 3 0 R >> >> >>");
                objects.add("<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream");
            }
            objects.set(1, "<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
            StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
            List<Integer> offsets = new ArrayList<>();
            for (int i = 0; i < objects.size(); i++) {
                offsets.add(pdf.length());
                pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
            }
            int xref = pdf.length();
            pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
            for (int o : offsets) pdf.append(String.format("%010d 00000 n \n", o));
            pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
            return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
        }
        return text.getBytes(StandardCharsets.UTF_8);
    }

    // endregion
}
