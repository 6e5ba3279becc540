/*
 * Stand-in for the app's server, for development and tests: in memory, seeded from seed.json;
 * not the real server. It speaks the protocol of the app's NetworkAPI: every call is a POST with
 * URL-encoded query parameters, answers are JSON, uploads are raw JPEG bodies, and
 * GET /images/<name> serves stored images.
 *
 * Use: SafetyServer s = SafetyServer.start(0); ... "http://127.0.0.1:" + s.port() ...; s.stop();
 * or from the command line: java standin.SafetyServer [port]   (default: -Dport, else 8080).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SafetyServer {
    /**
     * The whole in-memory state, as loaded from seed.json and then changed by the calls:
     * <pre>
     * enterprises: [{id, name, image (image name), managers:[{name, email, phone}]}]
     * places:      [place tree, all enterprises: {id, name, level, enterpriseId, parent ("" at the
     *               top), children:[...]}]
     * users:       [{id, enterpriseId, name, job, email, password, rut, role, phone, image,
     *               placeFirst, placeSecond, placeThird (place ids)}]   (seed order = ranking ties)
     * reports:     [{id, correlativeId, enterpriseId, userId, name, status, createdAt, solvedAt?,
     *               closedAt?, probability, consequence, assessment, placeFirst, placeSecond,
     *               placeThird, image, solvedImage?, comments:[{user:{name}, text, createdAt}],
     *               likes:[user ids], evaluation?}]
     * </pre>
     * Images are stored by name (see {@link #images}); URLs are built per request. In the seed,
     * reports have no enterpriseId (taken from the user) and give createdDaysAgo / solvedDaysAgo /
     * closedDaysAgo (comments: daysAgo) instead of dates; start() turns them into dates.
     */
    public final JSONObject db;
    /** Image name -> JPEG bytes, served at /images/<name>. */
    public final Map<String, byte[]> images = new HashMap<>();

    private final Map<String, String> tokens = new HashMap<>(); // token -> user id
    private final Map<String, JSONObject> places = new HashMap<>(); // place id -> node in db tree
    private final HttpServer http;

    private static final DateTimeFormatter DATE =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final Set<String> PATHS = Set.of("/login", "/user", "/places", "/enterprise",
            "/ranking", "/reports/create", "/reports/comment", "/reports/like", "/reports/info",
            "/reports/close", "/reports/eval", "/reports/open", "/reports/closed", "/reports/mine",
            "/reports/solved", "/user/update", "/user/photo");
    /** Stored report fields that are not part of the protocol's report. */
    private static final Set<String> INTERNAL = Set.of("userId", "enterpriseId", "image", "solvedImage");
    private static final String[][] PLACE_KEYS =
            {{"placeFirst", "_placeFirst"}, {"placeSecond", "_placeSecond"}, {"placeThird", "_placeThird"}};

    /** A failure answer: HTTP code and a Spanish message. */
    @SuppressWarnings("serial")
    private static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String message) { super(message, null, false, false); this.code = code; }
    }

    private SafetyServer(HttpServer http) throws IOException, JSONException {
        this.http = http;
        db = new JSONObject(new String(resource("seed.json"), StandardCharsets.UTF_8));
        Instant now = Instant.now();
        JSONArray top = db.getJSONArray("places");
        for (int i = 0; i < top.length(); i++) {
            JSONObject p = top.getJSONObject(i);
            indexPlace(p, 1, "", p.getString("enterpriseId"));
        }
        for (JSONObject e : each("enterprises")) loadImage(e.getString("image"));
        for (JSONObject u : each("users")) loadImage(u.getString("image"));
        for (JSONObject r : each("reports")) {
            r.put("enterpriseId", byId("users", r.getString("userId")).getString("enterpriseId"));
            for (String k : new String[] {"created", "solved", "closed"}) {
                if (r.has(k + "DaysAgo")) {
                    r.put(k + "At", DATE.format(now.minus(Duration.ofDays(r.getInt(k + "DaysAgo")))));
                    r.remove(k + "DaysAgo");
                }
            }
            JSONArray comments = r.getJSONArray("comments");
            for (int i = 0; i < comments.length(); i++) {
                JSONObject c = comments.getJSONObject(i);
                c.put("createdAt", DATE.format(now.minus(Duration.ofDays(c.optInt("daysAgo")))));
                c.remove("daysAgo");
            }
            loadImage(r.getString("image"));
            if (r.has("solvedImage")) loadImage(r.getString("solvedImage"));
        }
    }

    /** Starts a server on the loopback address; port 0 picks a free port. */
    public static SafetyServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            SafetyServer server = new SafetyServer(http);
            http.createContext("/", server::handle);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalStateException("bad seed.json", e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("port", 8080);
        SafetyServer server = start(port);
        System.out.println("Safety stand-in server at http://"
                + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.port() + "/");
        Thread.currentThread().join(); // runs until killed
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/images/")) {
                if (!ex.getRequestMethod().equals("GET")) throw new Fail(405, "Método no permitido");
                synchronized (this) { out = images.get(path.substring("/images/".length())); }
                if (out == null) throw new Fail(404, "Imagen no encontrada");
                type = "image/jpeg";
            } else {
                if (!PATHS.contains(path)) throw new Fail(404, "Ruta desconocida");
                if (!ex.getRequestMethod().equals("POST")) throw new Fail(405, "Método no permitido");
                String host = ex.getRequestHeaders().getFirst("Host");
                String base = "http://" + (host != null ? host
                        : InetAddress.getLoopbackAddress().getHostAddress() + ":" + port()) + "/images/";
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                synchronized (this) { out = call(path, q, body, base).toString().getBytes(StandardCharsets.UTF_8); }
            }
        } catch (Fail f) {
            code = f.code;
            out = error(f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            out = error("Error interno del servidor");
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static byte[] error(String message) {
        return ("{\"success\":0,\"error\":" + JSONObject.quote(message) + "}").getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        try {
            for (String kv : raw.split("&")) {
                if (kv.isEmpty()) continue;
                int i = kv.indexOf('=');
                q.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                        i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        } catch (IllegalArgumentException e) {
            throw new Fail(400, "Parámetros mal codificados");
        }
        return q;
    }

    // ---- the protocol ----

    private JSONObject call(String path, Map<String, String> q, byte[] body, String base) throws JSONException {
        if (path.equals("/login")) {
            String email = need(q, "email"), password = need(q, "password");
            for (JSONObject u : each("users")) {
                if (u.getString("email").equalsIgnoreCase(email) && u.getString("password").equals(password)) {
                    String token = UUID.randomUUID().toString();
                    tokens.put(token, u.getString("id"));
                    return new JSONObject().put("token", token);
                }
            }
            throw new Fail(401, "Email o contraseña incorrectos");
        }
        String userId = tokens.get(q.get("token"));
        if (userId == null) throw new Fail(401, "Sesión inválida");
        JSONObject me = byId("users", userId);
        String ent = me.getString("enterpriseId");
        switch (path) {
            case "/user":
                return userInfo(me, base);
            case "/places": {
                JSONArray list = new JSONArray();
                for (JSONObject p : each("places")) if (p.getString("enterpriseId").equals(ent)) list.put(p);
                return new JSONObject().put("success", 1).put("places", list);
            }
            case "/enterprise": {
                JSONObject e = byId("enterprises", ent);
                return new JSONObject().put("name", e.getString("name"))
                        .put("image", base + e.getString("image")).put("managers", e.getJSONArray("managers"));
            }
            case "/ranking": {
                int mine = reportCount(userId), count = 0, index = 1;
                boolean before = true; // users before me in seed order win ties
                for (JSONObject u : each("users")) {
                    if (!u.getString("enterpriseId").equals(ent)) continue;
                    count++;
                    if (u.getString("id").equals(userId)) { before = false; continue; }
                    int theirs = reportCount(u.getString("id"));
                    if (theirs > mine || (theirs == mine && before)) index++;
                }
                return new JSONObject().put("count", count).put("index", index);
            }
            case "/reports/create": {
                String title = need(q, "title");
                Number probability = num(q, "probability"), consequence = num(q, "consequence"),
                        assessment = num(q, "assessment");
                String[] p = checkPlaces(q, ent);
                String image = storeImage(body);
                int correlative = 0;
                for (JSONObject r : each("reports")) {
                    if (r.getString("enterpriseId").equals(ent)) correlative = Math.max(correlative, r.getInt("correlativeId"));
                }
                String id = "r" + (db.getJSONArray("reports").length() + 1);
                db.getJSONArray("reports").put(new JSONObject().put("id", id).put("correlativeId", correlative + 1)
                        .put("enterpriseId", ent).put("userId", userId).put("name", title).put("status", "open")
                        .put("description", q.get("description"))
                        .put("createdAt", now()).put("probability", probability).put("consequence", consequence)
                        .put("assessment", assessment).put("placeFirst", p[0]).put("placeSecond", p[1])
                        .put("placeThird", p[2]).put("image", image)
                        .put("comments", new JSONArray()).put("likes", new JSONArray()));
                return new JSONObject().put("reportId", id);
            }
            case "/reports/comment": {
                JSONObject r = report(q, ent);
                r.getJSONArray("comments").put(new JSONObject().put("user", new JSONObject().put("name", me.getString("name")))
                        .put("text", need(q, "text")).put("createdAt", now()));
                return new JSONObject().put("report", reportOut(r, base));
            }
            case "/reports/like": {
                JSONObject r = report(q, ent);
                if (!liked(r, userId)) r.getJSONArray("likes").put(userId);
                return new JSONObject().put("report", reportOut(r, base));
            }
            case "/reports/info": {
                JSONObject r = report(q, ent);
                return new JSONObject().put("liked", liked(r, userId) ? 1 : 0).put("report", reportOut(r, base));
            }
            case "/reports/close": {
                JSONObject r = report(q, ent);
                String now = now();
                // Normally a solved report is closed; an open one is taken as solved and closed at once.
                if (!r.has("solvedAt")) r.put("solvedAt", now);
                if (!r.has("solvedImage")) r.put("solvedImage", r.getString("image"));
                r.put("status", "closed").put("closedAt", now);
                return new JSONObject().put("report", reportOut(r, base));
            }
            case "/reports/eval": {
                JSONObject r = report(q, ent);
                r.put("evaluation", new JSONObject().put("comment", need(q, "comment"))
                        .put("quality", num(q, "quality")).put("responseTime", num(q, "responseTime"))
                        .put("satisfaction", num(q, "satisfaction")));
                return new JSONObject().put("report", reportOut(r, base));
            }
            case "/reports/open":   return reports(ent, null, "open", base);
            case "/reports/closed": return reports(ent, null, "closed", base);
            case "/reports/mine":   return reports(ent, userId, null, base);
            case "/reports/solved": return reports(ent, userId, "solved", base);
            case "/user/update": {
                String[] fields = {"name", "rut", "job", "phone", "email", "role"};
                for (String f : fields) need(q, f);
                String[] p = checkPlaces(q, ent);
                for (String f : fields) me.put(f, q.get(f));
                me.put("placeFirst", p[0]).put("placeSecond", p[1]).put("placeThird", p[2]);
                return userInfo(me, base);
            }
            case "/user/photo":
                me.put("image", storeImage(body));
                return userInfo(me, base);
            default:
                throw new Fail(404, "Ruta desconocida");
        }
    }

    /** {reports, count, selected} over the enterprise's reports, or only this user's if userId is set. */
    private JSONObject reports(String ent, String userId, String status, String base) throws JSONException {
        JSONArray list = new JSONArray();
        int count = 0;
        for (JSONObject r : each("reports")) {
            if (!r.getString("enterpriseId").equals(ent)) continue;
            if (userId != null && !r.getString("userId").equals(userId)) continue;
            count++;
            if (status == null || r.getString("status").equals(status)) list.put(reportOut(r, base));
        }
        return new JSONObject().put("reports", list).put("count", count).put("selected", list.length());
    }

    /** A stored report in the protocol's shape. */
    private JSONObject reportOut(JSONObject r, String base) throws JSONException {
        JSONObject o = new JSONObject();
        for (Iterator<String> it = r.keys(); it.hasNext(); ) {
            String k = it.next();
            if (!INTERNAL.contains(k)) o.put(k, r.get(k));
        }
        o.put("user", new JSONObject().put("name", byId("users", r.getString("userId")).getString("name")));
        String url = base + r.getString("image");
        o.put("images", new JSONObject().put("thumbnail", url).put("mobile", url).put("original", url));
        if (r.has("solvedImage")) {
            String solved = base + r.getString("solvedImage");
            o.put("solved", new JSONObject().put("images", new JSONObject().put("thumbnail", solved).put("mobile", solved)));
        }
        for (String[] k : PLACE_KEYS) {
            o.put(k[1], new JSONObject().put("name", places.get(r.getString(k[0])).getString("name")));
        }
        return o;
    }

    private JSONObject userInfo(JSONObject u, String base) throws JSONException {
        String url = base + u.getString("image");
        JSONObject o = new JSONObject();
        for (String k : new String[] {"id", "name", "job", "email", "rut", "role", "phone"}) o.put(k, u.getString(k));
        o.put("images", new JSONObject().put("mobile", url).put("thumbnail", url));
        for (String[] k : PLACE_KEYS) {
            JSONObject p = places.get(u.getString(k[0]));
            o.put(k[1], new JSONObject().put("_id", p.getString("id")).put("name", p.getString("name")));
        }
        return o;
    }

    // ---- helpers ----

    private static String need(Map<String, String> q, String name) {
        String v = q.get(name);
        if (v == null) throw new Fail(400, "Falta el parámetro " + name);
        return v;
    }

    /** A numeric parameter: an Integer when it is a whole number ("4" or "4.0"), else a Double. */
    private static Number num(Map<String, String> q, String name) {
        try {
            double d = Double.parseDouble(need(q, name).trim());
            if (Double.isNaN(d) || Double.isInfinite(d)) throw new NumberFormatException();
            return d == Math.rint(d) && Math.abs(d) < 1e9 ? (Number) (int) d : (Number) d;
        } catch (NumberFormatException e) {
            throw new Fail(400, "Parámetro inválido: " + name);
        }
    }

    /** placeFirst/Second/Third must be a level 1 > 2 > 3 chain of the enterprise. */
    private String[] checkPlaces(Map<String, String> q, String ent) throws JSONException {
        String[] ids = {need(q, "placeFirst"), need(q, "placeSecond"), need(q, "placeThird")};
        String parent = "";
        for (int level = 1; level <= 3; level++) {
            JSONObject p = places.get(ids[level - 1]);
            if (p == null || p.getInt("level") != level || !p.getString("enterpriseId").equals(ent)
                    || !p.getString("parent").equals(parent)) {
                throw new Fail(400, "Lugar inválido: " + ids[level - 1]);
            }
            parent = p.getString("id");
        }
        return ids;
    }

    private JSONObject report(Map<String, String> q, String ent) throws JSONException {
        String id = need(q, "id");
        for (JSONObject r : each("reports")) {
            if (r.getString("id").equals(id) && r.getString("enterpriseId").equals(ent)) return r;
        }
        throw new Fail(404, "Reporte no encontrado");
    }

    private static boolean liked(JSONObject r, String userId) throws JSONException {
        JSONArray likes = r.getJSONArray("likes");
        for (int i = 0; i < likes.length(); i++) if (likes.getString(i).equals(userId)) return true;
        return false;
    }

    private int reportCount(String userId) throws JSONException {
        int n = 0;
        for (JSONObject r : each("reports")) if (r.getString("userId").equals(userId)) n++;
        return n;
    }

    private String storeImage(byte[] body) {
        if (body.length == 0) throw new Fail(400, "Falta la imagen");
        String name = UUID.randomUUID() + ".jpg";
        images.put(name, body);
        return name;
    }

    private void indexPlace(JSONObject p, int level, String parent, String ent) throws JSONException {
        p.put("level", level).put("parent", parent).put("enterpriseId", ent);
        if (p.optJSONArray("children") == null) p.put("children", new JSONArray());
        if (places.put(p.getString("id"), p) != null) throw new IllegalStateException("duplicate place " + p.getString("id"));
        JSONArray children = p.getJSONArray("children");
        for (int i = 0; i < children.length(); i++) indexPlace(children.getJSONObject(i), level + 1, p.getString("id"), ent);
    }

    private JSONObject byId(String table, String id) throws JSONException {
        for (JSONObject o : each(table)) if (o.getString("id").equals(id)) return o;
        throw new IllegalStateException("no " + table + " " + id);
    }

    /** The objects of one of db's arrays, as a list to loop over. */
    private List<JSONObject> each(String table) throws JSONException {
        JSONArray a = db.getJSONArray(table);
        List<JSONObject> list = new ArrayList<>(a.length());
        for (int i = 0; i < a.length(); i++) list.add(a.getJSONObject(i));
        return list;
    }

    private void loadImage(String name) throws IOException {
        if (!images.containsKey(name)) images.put(name, resource("images/" + name));
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = SafetyServer.class.getResourceAsStream("/standin/" + name)) {
            if (in == null) throw new IOException("missing classpath resource /standin/" + name);
            return in.readAllBytes();
        }
    }

    private static String now() { return DATE.format(Instant.now()); }
}
