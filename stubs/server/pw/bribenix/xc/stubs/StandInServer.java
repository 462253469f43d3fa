// Stand-in for the three servers the app names, none of which can be had here: the IPTV middleware
// panel (player_api.php, its media and images; port 25461), the settings file (HTTPS; port 443) and
// the portal API (stalker_portal/api/api_v2.php, radio and archive links; HTTPS on 443, its media on
// port 80). It answers from
// the data file given as -Dstub.data (default stubs/data.json) and the files in media/ beside it, on
// the loopback address; the hosts file beside it points the named hosts here.
package pw.bribenix.xc.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves JSON and media from one data file over three loopback servers that share the static data
 * and dir, so start must run before any handler, and later changes to data show in the next reply.
 * Panel actions and media need a username and password found in the users list; without an action
 * the logon object comes back, with auth 0 for an unknown login. Schedules are rebuilt on each
 * request from a UTC midnight seven days back to two days ahead, so ids move with the clock.
 * Archive links find their channel as programme id / 100000. Unlike HTTP servers, suffix ranges
 * such as bytes=-500 are not read.
 */
public class StandInServer {
    static final String STORE_PASSWORD = "standin";
    static final long DAY = 86400;
    static final Pattern MEDIA = Pattern.compile("/(live|movie|series)/([^/]+)/([^/]+)/(\\d+)\\.(\\w+)");
    static final Pattern EPG_LINK = Pattern.compile("/?users/(\\d+)/epg/(\\d+)/link");
    static final Pattern RADIO = Pattern.compile("/?radio/(\\d+)/radio-channels");

    /** The served data; tests may change it while the servers run. */
    public static JsonObject data;
    static File dir;
    static final List<HttpServer> servers = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        start(new File(System.getProperty("stub.data", "stubs/data.json")));
        System.out.println("Stand-ins listening: panel on 25461, settings and portal on 443, portal media on 80");
    }

    /** Starts the three servers once; later calls do nothing. */
    public static synchronized void start(File dataFile) throws Exception {
        if (!servers.isEmpty()) return;
        dir = dataFile.getAbsoluteFile().getParentFile();
        try (Reader reader = new FileReader(dataFile)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        HttpServer panel = HttpServer.create(new InetSocketAddress(loopback, 25461), 0);
        panel.createContext("/", StandInServer::panel);
        HttpServer portal = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        portal.createContext("/", StandInServer::portal);
        HttpsServer settings = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        settings.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        settings.createContext("/", StandInServer::settings);
        settings.createContext("/stalker_portal/", StandInServer::portal);
        for (HttpServer server : new HttpServer[]{panel, portal, settings}) {
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            servers.add(server);
        }
    }

    static SSLContext sslContext() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(new File(dir, "stand-in.p12"))) {
            store.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, STORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    // ---- settings file

    static void settings(HttpExchange ex) throws IOException {
        if (ex.getRequestURI().getPath().equals("/app/xc/clients/subscription/client.json")) {
            json(ex, 200, data.get("settings"));
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- panel

    static void panel(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        if (path.equals("/player_api.php")) {
            JsonObject user = user(query.get("username"), query.get("password"));
            String action = query.get("action");
            if (action == null) {
                json(ex, 200, user == null ? object("auth", 0) : logon(user));
            } else if (user == null) {
                send(ex, 401, "text/plain", "unauthorized".getBytes(StandardCharsets.UTF_8));
            } else {
                json(ex, 200, action(action, query));
            }
            return;
        }
        Matcher media = MEDIA.matcher(path);
        if (media.matches()) {
            if (user(media.group(2), media.group(3)) == null) {
                send(ex, 401, "text/plain", "unauthorized".getBytes(StandardCharsets.UTF_8));
            } else {
                file(ex, streamMedia(media.group(1), Integer.parseInt(media.group(4)), media.group(5)));
            }
        } else if (path.startsWith("/images/")) {
            file(ex, path.substring("/images/".length()));
        } else if (path.startsWith("/direct/")) {
            JsonElement name = data.getAsJsonObject("direct").get(path.substring("/direct/".length()));
            file(ex, name == null ? null : name.getAsString());
        } else {
            file(ex, null);
        }
    }

    static JsonObject user(String username, String password) {
        for (JsonElement u : data.getAsJsonArray("users")) {
            JsonObject user = u.getAsJsonObject();
            if (user.get("username").getAsString().equals(username) && user.get("password").getAsString().equals(password)) {
                return user;
            }
        }
        return null;
    }

    static JsonObject logon(JsonObject user) {
        JsonObject info = user.deepCopy();
        info.addProperty("auth", 1);
        JsonObject server = data.getAsJsonObject("server_info").deepCopy();
        long now = System.currentTimeMillis() / 1000;
        server.addProperty("timestamp_now", now);
        server.addProperty("time_now", format(now));
        JsonObject reply = new JsonObject();
        reply.add("user_info", info);
        reply.add("server_info", server);
        return reply;
    }

    static JsonElement action(String action, Map<String, String> query) {
        String category = query.get("category_id");
        switch (action) {
            case "get_live_categories":
                return data.get("live_categories");
            case "get_vod_categories":
                return data.get("vod_categories");
            case "get_series_categories":
                return data.get("series_categories");
            case "get_live_streams":
                return list("live_streams", category);
            case "get_vod_streams":
                return list("vod_streams", category, "info");
            case "get_series":
                return list("series", category, "seasons", "episodes");
            case "get_vod_info":
                return vodInfo(number(query.get("vod_id")));
            case "get_series_info":
                return seriesInfo(number(query.get("series_id")));
            case "get_short_epg": {
                long now = System.currentTimeMillis() / 1000;
                int limit = query.containsKey("limit") ? number(query.get("limit")) : 4;
                JsonArray listings = new JsonArray();
                for (JsonObject programme : programmes(number(query.get("stream_id")))) {
                    if (programme.get("stop_timestamp").getAsLong() > now && listings.size() < limit) {
                        listings.add(programme);
                    }
                }
                return object("epg_listings", listings);
            }
            case "get_simple_data_table": {
                JsonArray listings = new JsonArray();
                programmes(number(query.get("stream_id"))).forEach(listings::add);
                return object("epg_listings", listings);
            }
            default:
                return new JsonObject();
        }
    }

    /** The entries of a list, those of one category when it is given, without the fields left out. */
    static JsonArray list(String name, String category, String... leftOut) {
        JsonArray result = new JsonArray();
        for (JsonElement e : data.getAsJsonArray(name)) {
            JsonObject entry = e.getAsJsonObject().deepCopy();
            if (category == null || category.isEmpty() || entry.get("category_id").getAsString().equals(category)) {
                for (String field : leftOut) entry.remove(field);
                result.add(entry);
            }
        }
        return result;
    }

    static JsonObject find(String list, String idField, int id) {
        for (JsonElement e : data.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get(idField).getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    static JsonObject vodInfo(int id) {
        JsonObject movie = find("vod_streams", "stream_id", id);
        JsonObject reply = new JsonObject();
        if (movie == null) return reply;
        JsonObject movieData = new JsonObject();
        for (String field : new String[]{"stream_id", "name", "added", "category_id", "container_extension", "custom_sid", "direct_source"}) {
            movieData.add(field, movie.get(field));
        }
        reply.add("info", movie.get("info"));
        reply.add("movie_data", movieData);
        return reply;
    }

    static JsonObject seriesInfo(int id) {
        JsonObject series = find("series", "series_id", id);
        JsonObject reply = new JsonObject();
        if (series == null) return reply;
        JsonObject info = series.deepCopy();
        info.remove("seasons");
        info.remove("episodes");
        reply.add("seasons", series.get("seasons"));
        reply.add("info", info);
        reply.add("episodes", series.get("episodes"));
        return reply;
    }

    /** The media file of a stream of that kind and container, or null when there is none. */
    static String streamMedia(String kind, int id, String extension) {
        boolean known = false;
        if (kind.equals("live")) {
            known = find("live_streams", "stream_id", id) != null;
        } else if (kind.equals("movie")) {
            JsonObject movie = find("vod_streams", "stream_id", id);
            known = movie != null && movie.get("container_extension").getAsString().equals(extension);
        } else {
            for (JsonElement series : data.getAsJsonArray("series")) {
                for (Map.Entry<String, JsonElement> season : series.getAsJsonObject().getAsJsonObject("episodes").entrySet()) {
                    for (JsonElement episode : season.getValue().getAsJsonArray()) {
                        JsonObject e = episode.getAsJsonObject();
                        known |= e.get("id").getAsInt() == id && e.get("container_extension").getAsString().equals(extension);
                    }
                }
            }
        }
        JsonElement file = data.getAsJsonObject("media").get(extension);
        return known && file != null ? file.getAsString() : null;
    }

    /**
     * A channel's schedule repeated from midnight (UTC) a week ago to two days ahead. Ids are
     * stream id * 100000 + the programme's index; past programmes of archived channels have archive.
     */
    static List<JsonObject> programmes(int streamId) {
        List<JsonObject> result = new ArrayList<>();
        JsonObject channel = find("live_streams", "stream_id", streamId);
        JsonElement schedule = data.getAsJsonObject("schedules").get(String.valueOf(streamId));
        if (channel == null || schedule == null) return result;
        boolean archived = channel.get("tv_archive").getAsInt() == 1;
        JsonArray shows = schedule.getAsJsonArray();
        long now = System.currentTimeMillis() / 1000;
        long start = (now / DAY - 7) * DAY;
        long end = (now / DAY + 2) * DAY;
        for (int i = 0; start < end; i++) {
            JsonObject show = shows.get(i % shows.size()).getAsJsonObject();
            long stop = start + show.get("minutes").getAsLong() * 60;
            JsonObject p = new JsonObject();
            p.addProperty("id", String.valueOf(streamId * 100000L + i));
            p.addProperty("epg_id", String.valueOf(streamId));
            p.addProperty("title", base64(show.get("title").getAsString()));
            p.addProperty("lang", "en");
            p.addProperty("start", format(start));
            p.addProperty("end", format(stop));
            p.addProperty("description", base64(show.get("description").getAsString()));
            p.addProperty("channel_id", channel.get("epg_channel_id").getAsString());
            p.addProperty("start_timestamp", String.valueOf(start));
            p.addProperty("stop_timestamp", String.valueOf(stop));
            p.addProperty("now_playing", start <= now && now < stop ? 1 : 0);
            p.addProperty("has_archive", archived && stop <= now ? 1 : 0);
            result.add(p);
            start = stop;
        }
        return result;
    }

    // ---- portal

    static void portal(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/media/")) {
            file(ex, path.substring("/media/".length()));
            return;
        }
        String resource = query(ex.getRequestURI().getRawQuery()).get("_resource");
        if (!(ex instanceof HttpsExchange) || !path.equals("/stalker_portal/api/api_v2.php") || resource == null) {
            file(ex, null);
            return;
        }
        Matcher link = EPG_LINK.matcher(resource);
        Matcher radio = RADIO.matcher(resource);
        JsonObject reply = new JsonObject();
        if (link.matches() && link.group(1).equals("0")) {
            long id = Long.parseLong(link.group(2));
            for (JsonObject programme : programmes((int) (id / 100000))) {
                if (programme.get("id").getAsLong() == id && programme.get("has_archive").getAsInt() == 1) {
                    reply.addProperty("status", "OK");
                    reply.addProperty("results", "http://portal.example/media/" + data.get("archive").getAsString());
                }
            }
        } else if (radio.matches() && radio.group(1).equals("0")) {
            reply.addProperty("status", "OK");
            reply.add("results", data.get("radio"));
        }
        if (!reply.has("status")) {
            reply.addProperty("status", "ERROR");
            reply.addProperty("error", "not found");
        }
        json(ex, 200, reply);
    }

    // ---- helpers

    static Map<String, String> query(String raw) {
        Map<String, String> result = new HashMap<>();
        if (raw == null) return result;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                result.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return result;
    }

    static int number(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static JsonObject object(String name, Object value) {
        JsonObject o = new JsonObject();
        if (value instanceof JsonElement) o.add(name, (JsonElement) value);
        else o.addProperty(name, (Number) value);
        return o;
    }

    static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    static String format(long epochSeconds) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(epochSeconds * 1000);
    }

    static void json(HttpExchange ex, int code, JsonElement body) throws IOException {
        send(ex, code, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A file from media/, honouring a byte range as players ask when they seek; 404 without one. */
    static void file(HttpExchange ex, String name) throws IOException {
        File f = name == null || name.contains("/") ? null : new File(new File(dir, "media"), name);
        if (f == null || !f.isFile()) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] bytes = Files.readAllBytes(f.toPath());
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".wav") ? "audio/wav"
                : name.endsWith(".ts") ? "video/mp2t" : "video/x-matroska";
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring(6).split("-", -1);
            int from = Integer.parseInt(bounds[0]);
            int to = bounds[1].isEmpty() ? bytes.length - 1 : Math.min(Integer.parseInt(bounds[1]), bytes.length - 1);
            if (from >= bytes.length) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                send(ex, 416, type, new byte[0]);
                return;
            }
            byte[] part = new byte[to - from + 1];
            System.arraycopy(bytes, from, part, 0, part.length);
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
            send(ex, 206, type, part);
            return;
        }
        send(ex, 200, type, bytes);
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
