// Replacement for the app's catalogue server: its data (seed file + what users add while it runs), written for tests and the start command.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** The server's store. Every reply is computed from it; tests read it through the getters at the end. */
public class State {

    public static class User {
        public String id, name, email, password, gender, image, fbId, loginToken, pushToken;
        /** "1" adult verified, "2" under 18, "0" unknown. */
        public String age18 = "0";
        public byte[] idCard, selfie, photo;
        public int photoVersion;
        /** End of the paid premium cycle in ms, 0 when the account never paid. */
        public long premiumUntil;

        public boolean isPremium() { return premiumUntil > State.now(); }
        /** "2" premium, "1" free: the account types the app reads. */
        public String type() { return isPremium() ? "2" : "1"; }
        /** ID card and selfie sent, waiting for a reviewer. */
        public boolean ageUnderReview() { return idCard != null && selfie != null && !"1".equals(age18); }
    }

    public static class Movie {
        public String id, title, tipe, date, synopsis, trailer, flags, ost;
        public List<String> categories = new ArrayList<>(), artists = new ArrayList<>();
        public int hits, fav, eps, total, quality, minutes;
        public boolean soon;

        public boolean isSeries() { return "2".equals(tipe); }
        public boolean complete() { return !isSeries() || eps >= total; }
        public boolean has(char flag) { return !soon && flags.indexOf(flag) >= 0; }
        public String category() { return String.join(", ", categories); }
        public boolean inCategory(String name) {
            for (String c : categories) if (c.equalsIgnoreCase(name.trim())) return true;
            return false;
        }
    }

    public static class Artist { public String id, name, bio; public int followers; }

    public static class Rating { public String id, artistId, userId, rating, comment; public long time; }

    public static class Comment {
        /** parentId is "" for a comment, the comment's id for a reply; text is Base64 as the app reads it. */
        public String id, movieId, parentId, userId, text;
        public long time;
    }

    public static class Ost { public String id, movieId, title, category; public int hits; public List<String> songs = new ArrayList<>(); }

    public static class Price { public String id, title; public int months; public long price; }

    public static class Invoice {
        public String id, userId, metode, siklus, bukti = "", tujuan = "";
        public long total, created, due;
        /** status "0" unpaid, "1" paid; konfirmasi "10" none sent, "0" bank proof under review, "1" paid. */
        public String status = "0", konfirmasi = "10";
        public byte[] proof;

        public String active() { return "1".equals(status) || now() < due ? "1" : "0"; }
    }

    public final JsonObject seed;
    public final JsonObject info;
    public final Map<String, String> categories = new LinkedHashMap<>();
    public final Map<String, Movie> movies = new LinkedHashMap<>();
    public final Map<String, Artist> artists = new LinkedHashMap<>();
    public final List<Rating> ratings = new ArrayList<>();
    public final Map<String, User> users = new LinkedHashMap<>();
    public final List<Comment> comments = new ArrayList<>();
    public final Map<String, Ost> osts = new LinkedHashMap<>();
    public final List<Price> prices = new ArrayList<>();
    public final Map<String, Invoice> invoices = new LinkedHashMap<>();
    public final Map<String, Set<String>> favourites = new LinkedHashMap<>(), follows = new LinkedHashMap<>(),
            notifyMe = new LinkedHashMap<>();
    public final List<String> resetRequests = new ArrayList<>();
    public final Map<String, Integer> adClicks = new LinkedHashMap<>();
    public int adServes;
    private int nextUser = 1, nextComment = 1, nextInvoice = 1001;

    static long now() { return Instant.now().toEpochMilli(); }

    State(JsonObject seed) {
        this.seed = seed;
        info = seed.getAsJsonObject("info");
        for (JsonElement e : seed.getAsJsonArray("categories"))
            categories.put(s(e, "id"), s(e, "name"));
        for (JsonElement e : seed.getAsJsonArray("users")) {
            User u = addUser(s(e, "name"), s(e, "email"), s(e, "password"), s(e, "gender"), s(e, "id"));
            u.age18 = s(e, "age18");
        }
        for (JsonElement e : seed.getAsJsonArray("artists")) {
            Artist a = new Artist();
            a.id = s(e, "id"); a.name = s(e, "name"); a.bio = s(e, "bio"); a.followers = i(e, "followers");
            artists.put(a.id, a);
        }
        int n = 1;
        for (JsonElement e : seed.getAsJsonArray("ratings")) {
            Rating r = new Rating();
            r.id = String.valueOf(n++); r.artistId = s(e, "artist"); r.userId = s(e, "user"); r.rating = s(e, "rating");
            r.comment = b64(s(e, "comment")); r.time = now() / 1000 - i(e, "ago");
            ratings.add(r);
        }
        for (JsonElement e : seed.getAsJsonArray("movies")) {
            JsonObject o = e.getAsJsonObject();
            Movie m = new Movie();
            m.id = s(o, "id"); m.title = s(o, "title"); m.tipe = s(o, "tipe"); m.date = s(o, "date");
            m.synopsis = s(o, "syn"); m.trailer = s(o, "trailer"); m.flags = s(o, "flags"); m.ost = s(o, "ost");
            for (JsonElement c : o.getAsJsonArray("cat")) m.categories.add(c.getAsString());
            for (JsonElement c : o.getAsJsonArray("art")) m.artists.add(c.getAsString());
            m.hits = i(o, "hits"); m.fav = i(o, "fav"); m.eps = i(o, "eps"); m.total = i(o, "total");
            m.quality = i(o, "q"); m.minutes = i(o, "dur");
            m.soon = o.has("soon") && o.get("soon").getAsBoolean();
            movies.put(m.id, m);
        }
        for (JsonElement e : seed.getAsJsonArray("osts")) {
            Ost t = new Ost();
            t.id = s(e, "id"); t.movieId = s(e, "movie"); t.title = s(e, "title"); t.category = s(e, "category");
            t.hits = i(e, "hits");
            for (JsonElement song : e.getAsJsonObject().getAsJsonArray("songs")) t.songs.add(song.getAsString());
            osts.put(t.id, t);
        }
        for (JsonElement e : seed.getAsJsonArray("comments")) {
            Comment c = addComment(s(e, "movie"), "", s(e, "user"), b64(s(e, "text")), now() / 1000 - i(e, "ago"));
            JsonArray replies = e.getAsJsonObject().getAsJsonArray("replies");
            if (replies != null) for (JsonElement r : replies)
                addComment(c.movieId, c.id, s(r, "user"), b64(s(r, "text")), now() / 1000 - i(r, "ago"));
        }
        for (JsonElement e : seed.getAsJsonArray("prices")) {
            Price p = new Price();
            p.id = s(e, "id"); p.title = s(e, "title"); p.months = i(e, "months"); p.price = i(e, "price");
            prices.add(p);
        }
    }

    /** Reads the seed from the class path (/stubs/server/seed.json), else from stubs/server/resources under the working directory. */
    static State load() throws java.io.IOException {
        InputStream in = State.class.getResourceAsStream("/stubs/server/seed.json");
        if (in == null) in = Files.newInputStream(Paths.get("stubs/server/resources/stubs/server/seed.json"));
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new State(JsonParser.parseReader(r).getAsJsonObject());
        }
    }

    static String s(JsonElement e, String k) {
        JsonElement v = e.getAsJsonObject().get(k);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    static int i(JsonElement e, String k) {
        JsonElement v = e.getAsJsonObject().get(k);
        return v == null ? 0 : v.getAsInt();
    }

    static String b64(String text) { return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)); }

    static String token() { return UUID.randomUUID().toString().replace("-", ""); }

    User addUser(String name, String email, String password, String gender, String id) {
        User u = new User();
        u.id = id != null ? id : String.valueOf(nextUser);
        nextUser = Math.max(nextUser, Integer.parseInt(u.id) + 1);
        u.name = name; u.email = email; u.password = password; u.gender = gender; u.loginToken = token();
        users.put(u.id, u);
        return u;
    }

    Comment addComment(String movieId, String parentId, String userId, String text, long time) {
        Comment c = new Comment();
        c.id = String.valueOf(nextComment++); c.movieId = movieId; c.parentId = parentId; c.userId = userId;
        c.text = text; c.time = time;
        comments.add(c);
        return c;
    }

    Invoice addInvoice(User u, String metode, Price p, long total) {
        Invoice v = new Invoice();
        v.id = String.valueOf(nextInvoice++); v.userId = u.id; v.metode = metode; v.siklus = p.id; v.total = total;
        v.created = now(); v.due = v.created + 24L * 3600 * 1000;
        invoices.put(v.id, v);
        return v;
    }

    /** Marks an invoice paid and extends its account's premium by the invoice's cycle, from now or from the running cycle's end. */
    void pay(Invoice v, String bukti) {
        v.status = "1"; v.konfirmasi = "1"; v.bukti = bukti;
        User u = users.get(v.userId);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(Math.max(now(), u.premiumUntil));
        c.add(Calendar.MONTH, price(v.siklus).months);
        u.premiumUntil = c.getTimeInMillis();
    }

    Price price(String id) {
        for (Price p : prices) if (p.id.equals(id)) return p;
        return null;
    }

    static Set<String> of(Map<String, Set<String>> m, String userId) {
        Set<String> s = m.get(userId);
        if (s == null) m.put(userId, s = new LinkedHashSet<>());
        return s;
    }

    int favouriteCount(Movie m) {
        int n = m.fav;
        for (Set<String> s : favourites.values()) if (s.contains(m.id)) n++;
        return n;
    }

    // ---- read access for tests ----

    public synchronized JsonObject info() { return info; }

    public synchronized User user(String id) { return users.get(id); }

    public synchronized User userByEmail(String email) {
        for (User u : users.values()) if (u.email != null && u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    public synchronized User userByFacebookId(String fbId) {
        for (User u : users.values()) if (fbId.equals(u.fbId)) return u;
        return null;
    }

    public synchronized Movie movie(String id) { return movies.get(id); }

    public synchronized List<String> favouritesOf(String userId) { return new ArrayList<>(of(favourites, userId)); }

    public synchronized List<String> followsOf(String userId) { return new ArrayList<>(of(follows, userId)); }

    public synchronized List<String> notifyMeOf(String userId) { return new ArrayList<>(of(notifyMe, userId)); }

    public synchronized List<Comment> commentsOf(String movieId) {
        List<Comment> out = new ArrayList<>();
        for (Comment c : comments) if (c.movieId.equals(movieId)) out.add(c);
        return out;
    }

    public synchronized List<Invoice> invoicesOf(String userId) {
        List<Invoice> out = new ArrayList<>();
        for (Invoice v : invoices.values()) if (v.userId.equals(userId)) out.add(v);
        return out;
    }

    public synchronized Invoice invoice(String id) { return invoices.get(id); }
}
