// Replacement for the app's catalogue server (every *.php path the app calls, its media files and static pages), written for tests and the start command.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

import stubs.server.State.Artist;
import stubs.server.State.Comment;
import stubs.server.State.Invoice;
import stubs.server.State.Movie;
import stubs.server.State.Ost;
import stubs.server.State.Price;
import stubs.server.State.Rating;
import stubs.server.State.User;

/**
 * A small HTTP server on 127.0.0.1 answering the app's calls from {@link State}. Paths are read with "//" as "/",
 * parameters come from the query and from a form-urlencoded body. It checks no key, hs or powder.
 */
public final class StubServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String[] QUALITIES = {"360p", "480p", "720p"};
    private static final Pattern STREAM = Pattern.compile("([vgf])(\\d+)(?:e(\\d+))?");

    private final ServerSocket socket;
    private final State state;
    private final String base;

    private StubServer(ServerSocket socket, State state) {
        this.socket = socket;
        this.state = state;
        this.base = "http://127.0.0.1:" + socket.getLocalPort() + "/";
    }

    /** Starts the server on 127.0.0.1; port 0 takes any free port. */
    public static StubServer start(int port) throws IOException {
        final StubServer s = new StubServer(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()), State.load());
        daemon(new Runnable() {
            public void run() { s.accept(); }
        });
        return s;
    }

    public String baseUrl() { return base; }

    public State state() { return state; }

    public void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    /** Starts the server on the given port (default 8091) and runs until the process ends. */
    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8091);
        System.out.println("Catalogue server stand-in listening at " + s.baseUrl());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP plumbing
    // A plain HTTP/1.1 reader: one request per connection, body by Content-Length. (The JDK's own HttpServer takes a
    // request line "//x.php", which the app sends as base + "/x.php", for an authority and refuses it.)

    private static final class Reply {
        final int code; final String type; final byte[] body;
        Reply(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "catalogue-server");
        t.setDaemon(true);
        t.start();
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                final Socket c = socket.accept();
                daemon(new Runnable() {
                    public void run() { serve(c); }
                });
            } catch (IOException e) {
                return;
            }
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int ch; (ch = in.read()) != '\n'; ) {
            if (ch < 0) return null;
            if (ch != '\r') b.write(ch);
        }
        return b.toString("ISO-8859-1");
    }

    private void serve(Socket c) {
        try (Socket conn = c) {
            conn.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(conn.getInputStream());
            String request = line(in);
            if (request == null || request.split(" ").length < 2) return;
            String method = request.split(" ")[0], target = request.split(" ")[1];
            Map<String, String> headers = new LinkedHashMap<>();
            for (String h; (h = line(in)) != null && !h.isEmpty(); ) {
                int colon = h.indexOf(':');
                if (colon > 0) headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
            }
            byte[] body = new byte[headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0];
            new DataInputStream(in).readFully(body);
            Reply r = handle(target, headers.get("content-type"), body);
            OutputStream out = conn.getOutputStream();
            out.write(("HTTP/1.1 " + r.code + (r.code == 200 ? " OK" : r.code == 404 ? " Not Found" : " Error")
                    + "\r\nContent-Type: " + r.type + "\r\nContent-Length: " + r.body.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            if (!method.equals("HEAD")) out.write(r.body);
            out.flush();
        } catch (IOException | RuntimeException e) {
            // the client went away or sent no HTTP: nothing to answer
        }
    }

    private Reply handle(String target, String contentType, byte[] body) {
        try {
            int q = target.indexOf('?');
            String path = (q < 0 ? target : target.substring(0, q)).replaceAll("/+", "/").replaceFirst("^/", "");
            Map<String, String> p = new LinkedHashMap<>();
            form(q < 0 ? null : target.substring(q + 1), p);
            p.remove("password"); // a password is read from the form body only, never from the URL
            if (body.length > 0 && (contentType == null || contentType.contains("urlencoded")))
                form(new String(body, StandardCharsets.UTF_8), p);
            synchronized (state) {
                return route(decode(path), p);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            return json(500, err("Server error: " + e));
        }
    }

    private static void form(String raw, Map<String, String> into) {
        if (raw == null) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static Reply json(int code, Object o) {
        return new Reply(code, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply notFound() { return json(404, err("Not found")); }

    /** Builds an ordered JSON object from key, value pairs. */
    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> o = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> o = m("status", "1");
        o.putAll(m(kv));
        return o;
    }

    private static Map<String, Object> err(String msg) { return m("status", "0", "error", msg); }

    private static String str(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null ? "" : v.trim();
    }

    private static int num(Map<String, String> p, String k, int def) {
        try {
            return Integer.parseInt(str(p, k));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String date(long ms, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("Asia/Jakarta"));
        return f.format(new Date(ms));
    }

    private static String rupiah(long n) {
        return "Rp" + String.format(Locale.US, "%,d", n).replace(',', '.');
    }

    // ---------------------------------------------------------------- routing

    private Reply route(String path, Map<String, String> p) {
        if (path.startsWith("media/")) return media(path.substring(6));
        if (path.startsWith("static/")) return staticPage(path.substring(7), p);
        if (!path.endsWith(".php")) return notFound();
        Object o = api(path.substring(0, path.length() - 4), p);
        return o == null ? notFound() : json(200, o);
    }

    private Object api(String name, Map<String, String> p) {
        if (name.startsWith("generate_link_")) return streamLinks(name.substring(14), p);
        switch (name) {
            case "info": return info();
            case "api": return ok("api_url", base, "api_key", State.s(state.seed, "api_key"));
            case "category": return categories();
            case "m_by_new": return page(sorted(list(null), BY_DATE), p);
            case "ongoing2": return page(sorted(list("ongoing"), BY_DATE), p);
            case "pin": return page(sorted(list(null), byFavourites()), p);
            case "m_film_populer": return page(sorted(list("1"), BY_HITS), p);
            case "m_drama_populer": return page(sorted(list("2"), BY_HITS), p);
            case "m_by_cat": return byCategory(p);
            case "m_by_artist": return byArtist(str(p, "id"), p);
            case "m_by_fav": return favourites(p);
            case "m_by_search": return search(p);
            case "m_by_rand": return random(p);
            case "data_movie": return dataMovie(p);
            case "m_detail": return detail(p);
            case "get_episodes": return episodes(p);
            case "get_data_episode": return episode(p);
            case "update_hits": return hit(p);
            case "generate_alternative": return alternative(p);
            case "is_fav": return isIn(state.favourites, p, "aid", "user_favorited");
            case "action_fav": return toggle(state.favourites, p, "aid", movieExists(p), "favorit");
            case "is_notif": return isIn(state.notifyMe, p, "aid", "is_notif");
            case "action_notif_post": return toggle(state.notifyMe, p, "aid", movieExists(p), "notifikasi");
            case "is_follow": return isIn(state.follows, p, "artist", "is_follow");
            case "action_follow_artist":
                return toggle(state.follows, p, "artist", state.artists.containsKey(str(p, "artist")), "artis");
            case "is_ost": return isOst(p);
            case "ost_song": return songs(p);
            case "hit_ost": return hitOst(p);
            case "get_artist": return movieArtists(p);
            case "artist_detail": return artistDetail(p);
            case "load_artist_rating": return ratings(p);
            case "tv": return channels(p);
            case "load_comments_en": return comments(p);
            case "load_comments_reply_en": return replies(p);
            case "action_comment": return comment(p, false);
            case "action_comment_reply": return comment(p, true);
            case "get_notif": return notifications();
            case "get_ads_image_300": return ad(p);
            case "ads_click": return adClick(p);
            case "login": return login(p);
            case "register": return register(p);
            case "fb_login": return facebookLogin(p);
            case "data_user": return dataUser(p);
            case "data_user_lainya": return userExtra(p);
            case "check_login_token": return checkToken(p);
            case "action_forgot": return forgot(p);
            case "action_user_facebook": return facebookSettings(p);
            case "action_user_setting": return settings(p);
            case "action_user_change_pass": return changePassword(p);
            case "action_user_change_photo": return changePhoto(p);
            case "verify_age_cek": return ageStatus(p);
            case "verif_age_fb": return ageFacebook(p);
            case "verify_age_ktp": return ageUpload(p, true);
            case "verify_age_selfi": return ageUpload(p, false);
            case "payment_method_status": return paymentMethods(p);
            case "get_harga": return priceList(p);
            case "action_premium": return createInvoice(p);
            case "get_invoice": return invoices(p);
            case "action_konfirmasi_bank": return bankProof(p);
            case "action_paid_invoice": return paidInvoice(p);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- config

    private Object info() {
        Map<String, Object> o = ok();
        for (Map.Entry<String, JsonElement> e : state.info.entrySet()) o.put(e.getKey(), e.getValue());
        return o;
    }

    private Object categories() {
        List<Object> data = new ArrayList<>();
        for (Map.Entry<String, String> c : state.categories.entrySet()) {
            int n = 0;
            for (Movie mv : state.movies.values()) if (mv.inCategory(c.getValue())) n++;
            data.add(m("id", c.getKey(), "name", c.getValue(), "jumlah", n, "link", ""));
        }
        return ok("data", data);
    }

    // ---------------------------------------------------------------- movie lists

    private static final Comparator<Movie> BY_DATE = new Comparator<Movie>() {
        public int compare(Movie a, Movie b) { return b.date.compareTo(a.date); }
    };
    private static final Comparator<Movie> BY_HITS = new Comparator<Movie>() {
        public int compare(Movie a, Movie b) { return b.hits - a.hits; }
    };

    private Comparator<Movie> byFavourites() {
        return new Comparator<Movie>() {
            public int compare(Movie a, Movie b) { return state.favouriteCount(b) - state.favouriteCount(a); }
        };
    }

    /** Playable titles: all (kind null), films ("1"), series ("2") or series still airing ("ongoing"). */
    private List<Movie> list(String kind) {
        List<Movie> out = new ArrayList<>();
        for (Movie mv : state.movies.values()) {
            if (mv.soon) continue;
            if (kind == null || kind.equals(mv.tipe) || ("ongoing".equals(kind) && mv.isSeries() && !mv.complete()))
                out.add(mv);
        }
        return out;
    }

    private static List<Movie> sorted(List<Movie> l, Comparator<Movie> c) {
        Collections.sort(l, c);
        return l;
    }

    /** One page (page from 1, limit as sent, else info's load_more) with count and count_total. */
    private Map<String, Object> page(List<Movie> all, Map<String, String> p) {
        List<Object> data = new ArrayList<>();
        for (Object mv : slice(all, p)) data.add(movieJson((Movie) mv));
        return ok("count", data.size(), "count_total", all.size(), "data", data);
    }

    private List<?> slice(List<?> all, Map<String, String> p) {
        int limit = num(p, "limit", 0);
        if (limit <= 0) limit = state.info.get("load_more").getAsInt();
        int from = (Math.max(num(p, "page", 1), 1) - 1) * limit;
        return from >= all.size() ? Collections.emptyList() : all.subList(from, Math.min(all.size(), from + limit));
    }

    private Map<String, Object> movieJson(Movie mv) {
        String eps = mv.soon ? "Segera Hadir" : !mv.isSeries() ? "Film"
                : mv.complete() ? "Episode 1-" + mv.eps + " (Tamat)" : "Episode " + mv.eps;
        return m("id", mv.id, "link", base + "static/sinopsis.php?id=" + mv.id, "title", mv.title,
                "image", image("m" + mv.id), "shoot", mv.date.substring(0, 4), "category", mv.category(),
                "time", mv.date, "tipe", mv.tipe, "hits", String.valueOf(mv.hits), "title_eps", eps,
                "jumlah_favorit", String.valueOf(state.favouriteCount(mv)));
    }

    private String image(String name) { return base + "media/img/" + name + ".png"; }

    private Object byCategory(Map<String, String> p) {
        String name = str(p, "category_name");
        List<Movie> out = new ArrayList<>();
        for (Movie mv : state.movies.values()) if (mv.inCategory(name)) out.add(mv);
        return page(sorted(out, BY_DATE), p);
    }

    private Object byArtist(String artistId, Map<String, String> p) {
        List<Movie> out = new ArrayList<>();
        for (Movie mv : state.movies.values()) if (mv.artists.contains(artistId)) out.add(mv);
        return page(sorted(out, BY_DATE), p);
    }

    private Object favourites(Map<String, String> p) {
        List<Movie> out = new ArrayList<>();
        for (String id : State.of(state.favourites, str(p, "user_id"))) out.add(0, state.movies.get(id));
        return out.isEmpty() ? err("Belum ada favorit") : page(out, p);
    }

    /** tipe 1: every word of q anywhere (title, categories, cast, synopsis); tipe 2: q in the title. order 1 newest, 2 most viewed. */
    private Object search(Map<String, String> p) {
        String q = str(p, "q").toLowerCase(Locale.ROOT);
        boolean broad = num(p, "tipe", 1) == 1;
        List<Movie> out = new ArrayList<>();
        for (Movie mv : state.movies.values()) {
            if (q.isEmpty()) break;
            String hay = mv.title.toLowerCase(Locale.ROOT);
            boolean hit = hay.contains(q);
            if (broad) {
                StringBuilder sb = new StringBuilder(hay).append(' ').append(mv.category()).append(' ').append(mv.synopsis);
                for (String a : mv.artists) sb.append(' ').append(state.artists.get(a).name);
                String all = sb.toString().toLowerCase(Locale.ROOT);
                hit = true;
                for (String w : q.split("\\s+")) hit &= all.contains(w);
            }
            if (hit) out.add(mv);
        }
        return page(sorted(out, num(p, "order", 1) == 2 ? BY_HITS : BY_DATE), p);
    }

    private Object random(Map<String, String> p) {
        List<Movie> all = list(null);
        Collections.shuffle(all);
        List<Object> data = new ArrayList<>();
        for (Movie mv : all.subList(0, Math.min(Math.max(num(p, "limit", 10), 0), all.size()))) data.add(movieJson(mv));
        return ok("count", data.size(), "count_total", all.size(), "data", data);
    }

    private Object dataMovie(Map<String, String> p) {
        Movie mv = state.movies.get(str(p, "id"));
        return mv == null ? m("id", "0") : movieJson(mv);
    }

    private boolean movieExists(Map<String, String> p) { return state.movies.containsKey(str(p, "aid")); }

    // ---------------------------------------------------------------- movie detail, episodes and streams

    private Object detail(Map<String, String> p) {
        Movie mv = state.movies.get(str(p, "id"));
        if (mv == null) return err("Film tidak ditemukan");
        StringBuilder cast = new StringBuilder();
        for (String a : mv.artists) cast.append(cast.length() > 0 ? ", " : "").append(state.artists.get(a).name);
        int count = 0;
        for (Comment c : state.comments) if (c.movieId.equals(mv.id) && c.parentId.isEmpty()) count++;
        String content = "<p>" + mv.synopsis + "</p><p><b>Genre:</b> " + mv.category() + "<br><b>Tahun:</b> "
                + mv.date.substring(0, 4) + "<br><b>Pemain:</b> " + cast
                + (mv.isSeries() ? "<br><b>Episode:</b> " + mv.eps + " dari " + mv.total : "<br><b>Durasi:</b> " + mv.minutes + " menit")
                + "</p>";
        boolean film = !mv.isSeries() && !mv.soon;
        return ok("content", content, "title", mv.title, "trailer", "https://www.youtube.com/watch?v=" + mv.trailer,
                "streaming", film ? "v" + mv.id : "", "streaming_premium", film && mv.has('g') ? "g" + mv.id : "",
                "complete", mv.complete() && !mv.soon ? "1" : "0", "firebase", film && mv.has('c') ? "f" + mv.id : "",
                "jumlah_komentar", count, "is_any_rtmp", mv.has('r'), "is_any_cdn", mv.has('c'),
                "is_any_alternative", mv.has('a'));
    }

    private Object episodes(Map<String, String> p) {
        Movie mv = state.movies.get(str(p, "id"));
        if (mv == null || !mv.isSeries() || mv.soon || mv.eps == 0) return err("Belum ada episode untuk judul ini");
        List<Object> data = new ArrayList<>();
        for (int i = 1; i <= mv.eps; i++) data.add(m("episode_number", String.valueOf(i), "episode_name", "Episode " + i));
        return ok("data", data);
    }

    private Object episode(Map<String, String> p) {
        Movie mv = state.movies.get(str(p, "id"));
        int n = num(p, "episode_number", 0);
        if (mv == null || !mv.isSeries() || mv.soon || n < 1 || n > mv.eps) return err("Episode tidak ditemukan");
        String key = mv.id + "e" + n;
        return ok("streaming", "v" + key, "sid", String.valueOf(Integer.parseInt(mv.id) * 1000 + n),
                "streaming_premium", mv.has('g') ? "g" + key : "", "streaming_firebase", mv.has('c') ? "f" + key : "",
                "streaming_amazon", "", "link_alternatif", mv.has('a') ? base + "media/v" + key + "-sd.mp4" : "",
                "is_any_cdn", mv.has('c'), "is_any_rtmp", mv.has('r'), "is_any_alternative", mv.has('a'),
                "img", image("m" + mv.id + "e" + n));
    }

    /** The title a stream key (v|g|f + movie id [+ e + episode]) plays, or null when there is no such stream. */
    private Movie stream(String key) {
        Matcher k = STREAM.matcher(key);
        if (!k.matches()) return null;
        Movie mv = state.movies.get(k.group(2));
        if (mv == null || mv.soon) return null;
        if (k.group(3) == null ? mv.isSeries() : !mv.isSeries() || Integer.parseInt(k.group(3)) < 1
                || Integer.parseInt(k.group(3)) > mv.eps) return null;
        String kind = k.group(1);
        return kind.equals("g") && !mv.has('g') || kind.equals("f") && !mv.has('c') ? null : mv;
    }

    /** generate_link_*: the qualities of a stream as links to this server's media files. */
    private Object streamLinks(String server, Map<String, String> p) {
        String id = str(p, "id");
        Movie mv = stream(id);
        if (mv == null) return err("Video tidak ditemukan atau sudah dihapus, silahkan pilih server lain");
        boolean offered = server.equals("cdn") ? mv.has('c') : server.equals("max") ? mv.has('r')
                : server.equals("max2") ? mv.has('g') : server.equals("premium2") ? id.startsWith("g")
                : server.equals("normal") || server.equals("download_ep") || server.equals("download_ep_rtmp");
        if (!offered) return err("Server ini belum tersedia untuk video ini, silahkan pilih server lain");
        Map<String, Object> o = ok("cookies_new", "session=" + id + "-" + server);
        for (int i = 0; i < QUALITIES.length; i++) {
            boolean has = i < mv.quality;
            o.put(QUALITIES[i], has ? base + "media/" + id + "-" + QUALITIES[i] + ".mp4" : "0");
            o.put(QUALITIES[i] + "_size", has ? "(" + mv.minutes * (4 + 4 * i) + " MB)" : "0");
        }
        return o;
    }

    private Object alternative(Map<String, String> p) {
        int sid = num(p, "sid", 0);
        String key = sid >= 1000 ? "v" + sid / 1000 + "e" + sid % 1000 : "v" + sid;
        Movie mv = stream(key);
        if (mv == null || !mv.has('a')) return err("Server alternative belum tersedia untuk video ini");
        String url = base + "media/" + key;
        return ok("stream_sd", url + "-sd.mp4", "stream_hd", mv.quality >= 3 ? url + "-hd.mp4" : "0",
                "stream_gd", mv.has('g') ? url + "-gd.mp4" : "0");
    }

    private Object hit(Map<String, String> p) {
        Movie mv = state.movies.get(str(p, "id"));
        if (mv == null) return err("Film tidak ditemukan");
        return ok("hits", String.valueOf(++mv.hits));
    }

    // ---------------------------------------------------------------- favourites, notify-me, follows

    private Object isIn(Map<String, Set<String>> sets, Map<String, String> p, String itemKey, String field) {
        if (!state.users.containsKey(str(p, "user_id"))) return err("Silahkan login terlebih dahulu");
        return ok(field, State.of(sets, str(p, "user_id")).contains(str(p, itemKey)) ? "1" : "0");
    }

    private Object toggle(Map<String, Set<String>> sets, Map<String, String> p, String itemKey, boolean exists, String what) {
        if (!state.users.containsKey(str(p, "user_id"))) return err("Silahkan login terlebih dahulu");
        if (!exists) return err("Data " + what + " tidak ditemukan");
        Set<String> s = State.of(sets, str(p, "user_id"));
        String act = str(p, "act");
        if (act.equals("add")) {
            if (!s.add(str(p, itemKey))) return err("Sudah ada di daftar " + what + " kamu");
        } else if (act.equals("remove")) {
            if (!s.remove(str(p, itemKey))) return err("Tidak ada di daftar " + what + " kamu");
        } else {
            return err("Aksi tidak dikenal");
        }
        return ok();
    }

    // ---------------------------------------------------------------- OST

    private Object isOst(Map<String, String> p) {
        Movie mv = state.movies.get(str(p, "aid"));
        Ost o = mv == null ? null : state.osts.get(mv.ost);
        if (o == null) return err("Belum ada OST");
        return ok("ost_id", o.id, "ost_title", o.title, "ost_category", o.category, "ost_hits", String.valueOf(o.hits),
                "ost_image", image("ost" + o.id));
    }

    private Object songs(Map<String, String> p) {
        Ost o = state.osts.get(str(p, "id"));
        List<Object> list = new ArrayList<>();
        if (o != null) for (int i = 0; i < o.songs.size(); i++) {
            int id = Integer.parseInt(o.id) * 100 + i + 1;
            list.add(m("id", id, "music_id", String.valueOf(id), "music_title", o.songs.get(i),
                    "music_image", image("ost" + o.id), "music_url", base + "media/ost/" + id + ".mp3"));
        }
        return m("status", o == null ? "0" : "1", "count", list.size(), "music_list", list);
    }

    private Object hitOst(Map<String, String> p) {
        Ost o = state.osts.get(str(p, "ost_id"));
        if (o == null) return err("OST tidak ditemukan");
        return ok("ost_hits", String.valueOf(++o.hits));
    }

    // ---------------------------------------------------------------- artists

    private Map<String, Object> artistJson(Artist a) {
        return m("artist_id", a.id, "artist_name", a.name, "artist_cover", image("cover" + a.id),
                "artist_image", image("a" + a.id));
    }

    private Object movieArtists(Map<String, String> p) {
        Movie mv = state.movies.get(str(p, "aid"));
        if (mv == null) return err("Film tidak ditemukan");
        List<Object> data = new ArrayList<>();
        for (String a : mv.artists) data.add(artistJson(state.artists.get(a)));
        return ok("data", data);
    }

    private Object artistDetail(Map<String, String> p) {
        Artist a = state.artists.get(str(p, "id"));
        if (a == null) return err("Artis tidak ditemukan");
        int movies = 0, followers = a.followers, count = 0;
        double sum = 0;
        StringBuilder titles = new StringBuilder();
        for (Movie mv : state.movies.values()) if (mv.artists.contains(a.id)) {
            movies++;
            titles.append(titles.length() > 0 ? ", " : "").append(mv.title);
        }
        for (Set<String> s : state.follows.values()) if (s.contains(a.id)) followers++;
        for (Rating r : state.ratings) if (r.artistId.equals(a.id)) {
            count++;
            sum += Double.parseDouble(r.rating);
        }
        return ok("artist_detail", "<h3>" + a.name + "</h3><p>" + a.bio + "</p><p><b>Judul:</b> " + titles + "</p>",
                "jumlah_movie", String.valueOf(movies), "jumlah_follower", String.valueOf(followers),
                "jumlah_rating", String.valueOf(count),
                "show_rating", count == 0 ? "0" : String.format(Locale.US, "%.1f", sum / count));
    }

    private Object ratings(Map<String, String> p) {
        List<Rating> all = new ArrayList<>();
        for (Rating r : state.ratings) if (r.artistId.equals(str(p, "artist"))) all.add(0, r);
        List<Object> data = new ArrayList<>();
        for (Object o : slice(all, p)) {
            Rating r = (Rating) o;
            User u = state.users.get(r.userId);
            data.add(m("id", r.id, "artist_id", r.artistId, "user_id", r.userId, "nama_pengguna", u.name,
                    "gambar_pengguna", avatar(u), "rating", r.rating, "comment", r.comment,
                    "waktu_komentar", String.valueOf(r.time)));
        }
        return ok("count", data.size(), "count_total", all.size(), "error", "", "data", data);
    }

    // ---------------------------------------------------------------- TV

    private Object channels(Map<String, String> p) {
        List<JsonElement> all = new ArrayList<>();
        for (JsonElement e : state.seed.getAsJsonArray("channels")) all.add(e);
        List<Object> posts = new ArrayList<>();
        for (Object o : slice(all, p)) {
            JsonObject c = (JsonObject) o;
            String url = State.s(c, "url");
            posts.add(m("category_id", State.i(c, "cat_id"), "category_name", State.s(c, "cat"),
                    "channel_id", State.i(c, "id"), "channel_name", State.s(c, "name"),
                    "channel_description", State.s(c, "desc"), "channel_image", image("tv" + State.i(c, "id")),
                    "channel_url", url.startsWith("http") ? url : base + "media/tv" + State.i(c, "id") + "-" + url + ".mp4"));
        }
        return m("status", "ok", "count", posts.size(), "count_total", all.size(), "posts", posts);
    }

    // ---------------------------------------------------------------- comments

    private Map<String, Object> commentJson(Comment c) {
        User u = state.users.get(c.userId);
        int replies = 0;
        for (Comment r : state.comments) if (r.parentId.equals(c.id)) replies++;
        return m("id", c.id, "uid", c.userId, "nama_pengguna", u.name, "gambar_pengguna", avatar(u),
                "tipe_pengguna", u.type(), "isi_komentar", c.text, "waktu_komentar", String.valueOf(c.time),
                "teks_komentar", replies == 0 ? "Balas" : replies + " Balasan");
    }

    private Object comments(Map<String, String> p) {
        List<Comment> all = new ArrayList<>();
        for (Comment c : state.comments) if (c.movieId.equals(str(p, "aid")) && c.parentId.isEmpty()) all.add(0, c);
        List<Object> data = new ArrayList<>();
        for (Object c : slice(all, p)) data.add(commentJson((Comment) c));
        return ok("count", data.size(), "count_total", all.size(), "data", data);
    }

    private Object replies(Map<String, String> p) {
        List<Object> data = new ArrayList<>();
        for (Comment c : state.comments) if (c.parentId.equals(str(p, "kid")) && !c.parentId.isEmpty()) data.add(commentJson(c));
        return ok("count", data.size(), "count_total", data.size(), "data", data);
    }

    private Object comment(Map<String, String> p, boolean reply) {
        User u = state.users.get(str(p, "user_id"));
        if (u == null) return err("Silahkan login terlebih dahulu untuk berkomentar");
        String movieId = str(p, "aid"), parent = "";
        if (reply) {
            Comment c = null;
            for (Comment k : state.comments) if (k.id.equals(str(p, "kid")) && k.parentId.isEmpty()) c = k;
            if (c == null) return err("Komentar yang kamu balas tidak ditemukan");
            movieId = c.movieId;
            parent = c.id;
        } else if (!state.movies.containsKey(movieId)) {
            return err("Film tidak ditemukan");
        }
        String text = p.containsKey("comment") ? p.get("comment") : "";
        if ("true".equals(str(p, "encode"))) {
            try {
                text = new String(Base64.getMimeDecoder().decode(text), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return err("Komentar tidak valid");
            }
        }
        if (text.trim().isEmpty()) return err("Komentar tidak boleh kosong");
        Comment c = state.addComment(movieId, parent, u.id, State.b64(text.trim()), State.now() / 1000);
        return ok("id", c.id);
    }

    // ---------------------------------------------------------------- notifications and house ads

    private Object notifications() {
        List<Object> data = new ArrayList<>();
        for (JsonElement n : state.seed.getAsJsonArray("notifications")) {
            String action = State.s(n, "action");
            data.add(m("id_notif", State.s(n, "id"), "judul_notif", State.s(n, "title"), "isi_notif", State.s(n, "content"),
                    "tipe_notif", State.s(n, "type"), "action_notif", action.isEmpty() || action.startsWith("http") ? action : base + action));
        }
        return data.isEmpty() ? err("Tidak ada notifikasi") : ok("data", data);
    }

    private Object ad(Map<String, String> p) {
        List<JsonElement> eligible = new ArrayList<>();
        for (JsonElement a : state.seed.getAsJsonArray("ads"))
            if (!a.getAsJsonObject().get("adult").getAsBoolean() || "1".equals(str(p, "adult"))) eligible.add(a);
        if (eligible.isEmpty()) return err("Tidak ada iklan");
        JsonElement a = eligible.get(state.adServes++ % eligible.size());
        String id = State.s(a, "id");
        return ok("ads_title", State.s(a, "title"), "ads_icon", image("adicon" + id), "ads_description", State.s(a, "desc"),
                "ads_button_label", State.s(a, "button"), "ads_image", image("ad" + id), "ads_info_lainya", State.s(a, "info"),
                "ads_link", base + "static/ads.php?id=" + id, "ads_onclick", base + "ads_click.php?id=" + id);
    }

    private Object adClick(Map<String, String> p) {
        Integer n = state.adClicks.get(str(p, "id"));
        state.adClicks.put(str(p, "id"), n == null ? 1 : n + 1);
        return ok();
    }

    // ---------------------------------------------------------------- accounts

    private String avatar(User u) { return u.image != null ? u.image : image("user" + u.id); }

    private Map<String, Object> userData(User u) {
        boolean paid = u.premiumUntil > 0;
        return m("id", u.id, "type", u.type(), "name", u.name, "username", u.email.replaceFirst("@.*", ""),
                "image", avatar(u), "gender", u.gender, "email", u.email,
                "expirated", paid ? date(u.premiumUntil, "yyyy-MM-dd HH:mm:ss") : "",
                "is_expirated", paid && !u.isPremium(),
                "teks_expirated", !paid ? "" : (u.isPremium() ? "Premium aktif sampai " : "Premium berakhir pada ")
                        + date(u.premiumUntil, "dd-MM-yyyy"),
                "user_age_18_plus", u.age18, "login_token", u.loginToken);
    }

    private static boolean validEmail(String e) { return e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"); }

    private Object login(Map<String, String> p) {
        if (str(p, "email").isEmpty() || str(p, "password").isEmpty()) return err("Email dan password harus diisi");
        User u = state.userByEmail(str(p, "email"));
        if (u == null) return err("Email belum terdaftar, silahkan daftar terlebih dahulu");
        if (!p.get("password").equals(u.password)) return err("Password yang kamu masukkan salah");
        return ok("data", userData(u));
    }

    private Object register(Map<String, String> p) {
        if (str(p, "name").isEmpty() || str(p, "email").isEmpty() || str(p, "password").isEmpty())
            return err("Nama, email dan password harus diisi");
        if (!validEmail(str(p, "email"))) return err("Email tidak valid");
        if (state.userByEmail(str(p, "email")) != null) return err("Email sudah terdaftar, silahkan login atau gunakan email lain");
        User u = state.addUser(str(p, "name"), str(p, "email"), p.get("password"), str(p, "gender"), null);
        return ok("data", userData(u));
    }

    private Object facebookLogin(Map<String, String> p) {
        String fbId = str(p, "fb_id");
        if (fbId.isEmpty()) return err("Login facebook gagal, silahkan coba lagi");
        User u = state.userByFacebookId(fbId);
        if (u == null && !str(p, "email").isEmpty()) {
            u = state.userByEmail(str(p, "email"));
            if (u != null) u.fbId = fbId;
        }
        if (u == null) {
            u = state.addUser(str(p, "name"), str(p, "email"), "", str(p, "gender"), null);
            u.fbId = fbId;
        }
        return ok("data", userData(u));
    }

    private Object dataUser(Map<String, String> p) {
        User u = state.users.get(str(p, "id"));
        if (u == null) return err("Akun tidak ditemukan");
        if (!str(p, "token").isEmpty()) u.pushToken = str(p, "token");
        return ok("data", userData(u));
    }

    private Object userExtra(Map<String, String> p) {
        User u = state.users.get(str(p, "id"));
        if (u == null) return err("Akun tidak ditemukan");
        return ok("login_fb", u.fbId != null, "fb_lengkap", validEmail(u.email) && !u.password.isEmpty());
    }

    private Object checkToken(Map<String, String> p) {
        User u = state.users.get(str(p, "user_id"));
        return ok("valid", u != null && u.loginToken.equals(str(p, "token")));
    }

    private Object forgot(Map<String, String> p) {
        User u = state.userByEmail(str(p, "email"));
        if (u == null) return err("Email tidak terdaftar");
        state.resetRequests.add(u.email);
        return ok("email", u.email);
    }

    private Object facebookSettings(Map<String, String> p) {
        User u = state.users.get(str(p, "user_id"));
        if (u == null) return err("Akun tidak ditemukan");
        if (u.fbId == null) return err("Akun ini bukan akun facebook");
        if (!validEmail(str(p, "email"))) return err("Email tidak valid");
        User other = state.userByEmail(str(p, "email"));
        if (other != null && other != u) return err("Email sudah dipakai akun lain");
        if (str(p, "password").isEmpty()) return err("Password harus diisi");
        u.email = str(p, "email");
        u.password = p.get("password");
        return ok();
    }

    private Object settings(Map<String, String> p) {
        User u = state.users.get(str(p, "user_id"));
        if (u == null) return err("Akun tidak ditemukan");
        if (str(p, "nama").isEmpty()) return err("Nama tidak boleh kosong");
        if (!validEmail(str(p, "email"))) return err("Email tidak valid");
        User other = state.userByEmail(str(p, "email"));
        if (other != null && other != u) return err("Email sudah dipakai akun lain");
        u.name = str(p, "nama");
        u.email = str(p, "email");
        return ok();
    }

    private Object changePassword(Map<String, String> p) {
        User u = state.users.get(str(p, "user_id"));
        if (u == null) return err("Akun tidak ditemukan");
        if (!u.password.equals(p.get("old_pass"))) return err("Password lama yang kamu masukkan salah");
        if (str(p, "new_pass").isEmpty()) return err("Password baru tidak boleh kosong");
        u.password = p.get("new_pass");
        u.loginToken = State.token();
        return ok("login_token", u.loginToken);
    }

    private static byte[] upload(Map<String, String> p) {
        try {
            byte[] b = Base64.getMimeDecoder().decode(str(p, "image"));
            return b.length == 0 ? null : b;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private Object changePhoto(Map<String, String> p) {
        User u = state.users.get(str(p, "user_id"));
        if (u == null) return err("Akun tidak ditemukan");
        byte[] b = upload(p);
        if (b == null) return err("Foto tidak valid");
        u.photo = b;
        u.image = base + "media/user/" + u.id + "-" + ++u.photoVersion + ".jpg";
        return ok("new_image", u.image);
    }

    // ---------------------------------------------------------------- age checks

    private Object ageStatus(Map<String, String> p) {
        User u = state.users.get(str(p, "user_id"));
        if (u == null) return err("Silahkan login terlebih dahulu");
        return ok("sudah", "1".equals(u.age18) || u.ageUnderReview() ? "1" : "0",
                "review", u.ageUnderReview() ? "1" : "0");
    }

    private Object ageFacebook(Map<String, String> p) {
        User u = state.users.get(str(p, "user_id"));
        if (u == null || !u.loginToken.equals(str(p, "token"))) return err("Sesi login tidak valid");
        u.age18 = "1";
        return ok();
    }

    private Object ageUpload(Map<String, String> p, boolean idCard) {
        User u = state.users.get(str(p, "user_id"));
        if (u == null) return err("Silahkan login terlebih dahulu");
        byte[] b = upload(p);
        if (b == null) return err("Foto tidak valid, silahkan pilih foto lain");
        if (idCard) u.idCard = b; else u.selfie = b;
        return ok("review", u.ageUnderReview() ? "1" : "0");
    }

    // ---------------------------------------------------------------- premium and invoices

    private JsonObject method(String id) {
        JsonObject ms = state.seed.getAsJsonObject("methods");
        return ms.has(id) ? ms.getAsJsonObject(id) : null;
    }

    private long priceFor(Price pr, JsonObject method) {
        return pr.price * (100 + method.get("markup").getAsInt()) / 100;
    }

    private Object paymentMethods(Map<String, String> p) {
        if (!state.users.containsKey(str(p, "user_id"))) return err("Silahkan login terlebih dahulu");
        Map<String, Object> o = ok();
        for (Map.Entry<String, JsonElement> e : state.seed.getAsJsonObject("methods").entrySet())
            o.put(State.s(e.getValue(), "key"), e.getValue().getAsJsonObject().get("enabled").getAsBoolean());
        return o;
    }

    private Object priceList(Map<String, String> p) {
        JsonObject method = method(str(p, "metode"));
        if (method == null || !method.get("enabled").getAsBoolean()) return err("Metode pembayaran tidak tersedia");
        List<Object> data = new ArrayList<>();
        for (Price pr : state.prices)
            data.add(m("id", pr.id, "judul", pr.title, "harga_rp", rupiah(priceFor(pr, method))));
        return ok("data", data);
    }

    private Object createInvoice(Map<String, String> p) {
        User u = state.users.get(str(p, "user_id"));
        if (u == null) return err("Silahkan login terlebih dahulu");
        JsonObject method = method(str(p, "metode"));
        if (method == null || !method.get("enabled").getAsBoolean()) return err("Metode pembayaran tidak tersedia");
        Price pr = state.price(str(p, "siklus"));
        if (pr == null) return err("Siklus pembayaran tidak ditemukan");
        return ok("id_tagihan", state.addInvoice(u, str(p, "metode"), pr, priceFor(pr, method)).id);
    }

    private Map<String, Object> invoiceJson(Invoice v) {
        return m("id", v.id, "metode", v.metode, "siklus", v.siklus, "total", rupiah(v.total),
                "due_date", date(v.due, "yyyy-MM-dd HH:mm"), "created", date(v.created, "yyyy-MM-dd HH:mm"),
                "active", v.active(), "status", v.status, "status_konfirmasi", v.konfirmasi,
                "tanggal", date(v.created, "dd-MM-yyyy"));
    }

    private Object invoices(Map<String, String> p) {
        if (!state.users.containsKey(str(p, "user_id"))) return err("Silahkan login terlebih dahulu");
        List<Invoice> all = state.invoicesOf(str(p, "user_id"));
        Collections.reverse(all);
        List<Object> data = new ArrayList<>();
        for (Object v : slice(all, p)) data.add(invoiceJson((Invoice) v));
        return ok("count", data.size(), "count_total", all.size(), "error", "", "data", data);
    }

    private Object bankProof(Map<String, String> p) {
        Invoice v = state.invoices.get(str(p, "id_tagihan"));
        if (v == null) return err("Tagihan tidak ditemukan");
        if (!"1".equals(v.metode)) return err("Tagihan ini tidak dibayar lewat transfer bank");
        if (!"0".equals(v.status) || "0".equals(v.active())) return err("Tagihan ini sudah tidak bisa dikonfirmasi");
        if (!rupiah(v.total).equals(str(p, "jumlah"))) return err("Jumlah transfer tidak sesuai dengan tagihan");
        if (str(p, "tujuan").isEmpty()) return err("Pilih bank tujuan transfer");
        byte[] b = upload(p);
        if (b == null) return err("Foto bukti transfer tidak valid");
        v.proof = b;
        v.tujuan = str(p, "tujuan");
        v.konfirmasi = "0";
        return ok();
    }

    private Object paidInvoice(Map<String, String> p) {
        Invoice v = state.invoices.get(str(p, "id_tagihan"));
        if (v == null || !v.userId.equals(str(p, "user_id"))) return err("Tagihan tidak ditemukan");
        if ("1".equals(v.status)) return err("Tagihan ini sudah lunas");
        if (str(p, "bukti").isEmpty()) return err("Bukti pembayaran tidak ada");
        state.pay(v, str(p, "bukti"));
        return ok("data", userData(state.users.get(v.userId)));
    }

    // ---------------------------------------------------------------- media files and pages

    private final Map<String, byte[]> images = new LinkedHashMap<>();

    private Reply media(String name) {
        Matcher img = Pattern.compile("img/([\\w-]+)\\.(png|jpg)").matcher(name);
        if (img.matches()) return new Reply(200, "image/" + (img.group(2).equals("png") ? "png" : "jpeg"), picture(name, img.group(2)));
        Matcher photo = Pattern.compile("user/(\\d+)-\\d+\\.jpg").matcher(name);
        if (photo.matches()) {
            User u = state.users.get(photo.group(1));
            return u == null || u.photo == null || !name.equals(u.image.substring(base.length() + 6)) ? notFound()
                    : new Reply(200, "image/jpeg", u.photo);
        }
        Matcher song = Pattern.compile("ost/(\\d{3,9})\\.mp3").matcher(name);
        if (song.matches()) {
            Ost o = state.osts.get(String.valueOf(Integer.parseInt(song.group(1)) / 100));
            int n = Integer.parseInt(song.group(1)) % 100;
            return o == null || n < 1 || n > o.songs.size() ? notFound() : new Reply(200, "audio/mpeg", mp3());
        }
        Matcher video = Pattern.compile("(\\w+)-(360p|480p|720p|sd|hd|gd|live)\\.mp4").matcher(name);
        if (video.matches()) {
            String key = video.group(1);
            boolean live = video.group(2).equals("live") && key.matches("tv\\d+");
            if (live || !video.group(2).equals("live") && stream(key) != null)
                return new Reply(200, "video/mp4", mp4(name));
        }
        return notFound();
    }

    /** A small solid picture whose colour comes from its name. */
    private byte[] picture(String name, String format) {
        byte[] b = images.get(name);
        if (b != null) return b;
        BufferedImage im = new BufferedImage(60, 90, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((name.hashCode() & 0xffff) / 65535f, 0.5f, 0.75f);
        for (int y = 0; y < 90; y++) for (int x = 0; x < 60; x++) im.setRGB(x, y, c.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(im, format.equals("png") ? "png" : "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        images.put(name, b = out.toByteArray());
        return b;
    }

    /** The first boxes of an MP4 file (ftyp, then a free box naming the stream): enough for a download or a player to open. */
    private static byte[] mp4(String name) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] note = name.getBytes(StandardCharsets.US_ASCII);
        out.write(new byte[]{0, 0, 0, 24}, 0, 4);
        byte[] ftyp = "ftypisom\0\0\u0002\0isommp41".getBytes(StandardCharsets.ISO_8859_1);
        out.write(ftyp, 0, ftyp.length);
        int size = 8 + note.length;
        out.write(new byte[]{0, 0, (byte) (size >> 8), (byte) size, 'f', 'r', 'e', 'e'}, 0, 8);
        out.write(note, 0, note.length);
        return out.toByteArray();
    }

    /** An ID3 header and two silent MPEG-1 layer III frames (128 kbit/s, 44.1 kHz). */
    private static byte[] mp3() {
        byte[] b = new byte[10 + 2 * 417];
        System.arraycopy(new byte[]{'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0}, 0, b, 0, 10);
        for (int f = 0; f < 2; f++) System.arraycopy(new byte[]{(byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0x64}, 0, b, 10 + f * 417, 4);
        return b;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Reply html(int code, String title, String body) {
        String page = "<!doctype html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
        return new Reply(code, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** The pages the app opens in a browser (static/...), and the payment pictures it loads from there. */
    private Reply staticPage(String name, Map<String, String> p) {
        Matcher img = Pattern.compile("images/.*\\.(png|jpg)").matcher(name);
        if (img.matches()) return new Reply(200, "image/" + (img.group(1).equals("png") ? "png" : "jpeg"), picture(name, img.group(1)));
        if (!name.endsWith(".php")) return notFound();
        String page = name.substring(0, name.length() - 4);
        if (page.equals("sinopsis")) {
            Movie mv = state.movies.get(str(p, "id"));
            return mv == null ? html(404, "Tidak ditemukan", "<p>Judul tidak ditemukan.</p>")
                    : html(200, mv.title, "<p>" + esc(mv.synopsis) + "</p><p>" + esc(mv.category()) + "</p>");
        }
        if (page.equals("update")) {
            String now = State.s(state.info, "version_now");
            return html(200, "Update Aplikasi", now.equals(str(p, "version"))
                    ? "<p>Versi " + esc(now) + " sudah yang terbaru.</p>"
                    : "<p>Versi terbaru " + esc(now) + " tersedia (versi kamu " + esc(str(p, "version")) + ").</p>");
        }
        if (page.equals("ads")) {
            for (JsonElement a : state.seed.getAsJsonArray("ads"))
                if (State.s(a, "id").equals(str(p, "id")))
                    return html(200, State.s(a, "title"), "<p>" + esc(State.s(a, "desc")) + "</p>");
            return html(404, "Tidak ditemukan", "<p>Iklan tidak ditemukan.</p>");
        }
        if (page.startsWith("bayar-") || page.equals("midtrans/gopay") || page.equals("konfirmasi-pulsa")) {
            Invoice v = state.invoices.get(str(p, "id_tagihan"));
            if (v == null) return html(404, "Tagihan tidak ditemukan", "<p>ID tagihan tidak dikenal.</p>");
            JsonObject method = method(v.metode);
            String body = "<p>Tagihan ILD" + v.id + ": " + rupiah(v.total) + " (" + esc(State.s(method, "name")) + ")</p>"
                    + ("1".equals(v.status) ? "<p>Status: lunas.</p>" : "<p>Bayar sebelum " + date(v.due, "yyyy-MM-dd HH:mm")
                    + (v.metode.equals("1") ? " ke " + esc(State.s(state.seed, "bank_account")) : "") + ".</p>");
            return html(200, page.equals("konfirmasi-pulsa") ? "Konfirmasi Pembayaran" : "Lakukan Pembayaran", body);
        }
        JsonObject pages = state.seed.getAsJsonObject("pages");
        if (!pages.has(page)) return html(404, "Tidak ditemukan", "<p>Halaman tidak ditemukan.</p>");
        String extra = "";
        User u = state.users.get(str(p, "uid"));
        if (page.equals("sedekah") && u != null) extra = "<p>Terima kasih, " + esc(u.name) + ".</p>";
        return html(200, page.substring(0, 1).toUpperCase(Locale.ROOT) + page.substring(1).replace('-', ' '),
                pages.get(page).getAsString() + extra);
    }
}
