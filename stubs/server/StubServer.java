/*
 * StubServer: a stand-in for the servers the Fentavan app talks to, for this machine only. The real
 * servers cannot be reached here, so this one answers for all of them from the data files in
 * stubs/data, and does the real work on that data (follow/unfollow, login codes and tokens,
 * filtering summaries, search, news count, ...). It is not a copy of any real server.
 *
 * It listens on 127.0.0.1 ports 443 (HTTPS, key from stubs/keystore.p12), 80 and 1339 (HTTP) and
 * routes by the request's Host header (port ignored) and path:
 *   api.fentavan.co, api.itemstore.example   account API (tokens, following, login codes), prices,
 *                                            web inventory
 *   secure-api.example                       summaries, friends, getSteamID
 *   api-v2.example                           backpacks, schema, prices
 *   steamcommunity.com                       search page + SearchCommunityAjax, market price overview
 *   api.steampowered.com                     news
 *   api.tradeapp.example                     login bot status
 *   wiki.teamfortress.com                    item redirect and wiki pages
 * Anything else gets 404.
 *
 * Run it alone, from the project folder (root is needed for ports 80 and 443):
 *   java stubs/server/StubServer.java
 * Clients reach it with:
 *   -Djdk.net.hosts.file=stubs/hosts -Djavax.net.ssl.trustStore=stubs/keystore.p12
 *   -Djavax.net.ssl.trustStorePassword=changeit -Djavax.net.ssl.trustStoreType=PKCS12
 * The stubs folder is taken from the system property stubs.dir, else "stubs" in the working
 * directory. Tests call startOnce() and may use the hooks reset(), setBotOnline(boolean),
 * setNewsDown(boolean), setWebInventoryDown(boolean), setFailing(String, int, String) and
 * addBackpackItem(String, int).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    private static final String PASSWORD = "changeit";
    private static final String LOCAL = "127.0.0.1";
    private static final String WIKI = "http://wiki.teamfortress.com";
    private static final long ACCOUNT_ID_BASE = 76561197960265728L;
    /** Bits 31 and 30 set: an item the player has not placed in the backpack yet. */
    private static final long UNPLACED = 3221225472L;

    private static final List<HttpServer> servers = new ArrayList<>();
    private static final SecureRandom random = new SecureRandom();
    /** Search session ids handed out in sessionid cookies; kept across reset(). */
    private static final Set<String> sessionIds = new HashSet<>();
    private static boolean verbose;

    // State, (re)loaded from the data files by reset().
    private static Map<String, Object> schema;
    private static Map<String, Object> prices;
    private static Map<String, Object> players;
    private static Map<String, Object> friends;
    private static Map<String, Object> loginCodes;
    private static Map<String, String> tokens;
    private static Map<String, List<Object>> following;
    private static Map<String, Object> backpacks;
    private static Map<String, Object> webInventories;
    private static Map<String, Object> market;
    private static Map<String, Object> news;
    private static Map<String, Object> bots;
    private static boolean newsDown;
    private static boolean webInventoryDown;
    /** Path -> the reply that stands in for the real one, as a failing server gives it. */
    private static final Map<String, Reply> failing = new HashMap<>();

    public static void main(String[] args) {
        verbose = true;
        start(false);
        System.out.println("StubServer: listening on " + LOCAL + " ports 443, 80 and 1339, data in " + dataDir());
    }

    /** Starts the server once per JVM; later calls do nothing. Its threads do not keep the JVM alive. */
    public static synchronized void startOnce() {
        if (servers.isEmpty()) {
            start(true);
        }
    }

    /** Reloads every data file: follows, tokens, backpacks and bot status return to their initial state. */
    public static synchronized void reset() {
        schema = readObject("schema.json");
        prices = readObject("prices.json");
        players = new LinkedHashMap<>();
        for (Object player : list(readObject("players.json").get("players"))) {
            players.put(str(map(player).get("steamid")), player);
        }
        friends = readObject("friends.json");
        loginCodes = readObject("logincodes.json");
        tokens = new HashMap<>();
        for (Object code : loginCodes.values()) {
            tokens.put(str(map(code).get("token")), str(map(code).get("steamid")));
        }
        following = new HashMap<>();
        for (Map.Entry<String, Object> entry : readObject("following.json").entrySet()) {
            following.put(entry.getKey(), list(entry.getValue()));
        }
        backpacks = readObject("backpacks.json");
        webInventories = readObject("webinventory.json");
        market = readObject("market.json");
        news = readObject("news.json");
        bots = readObject("bots.json");
        newsDown = false;
        webInventoryDown = false;
        failing.clear();
    }

    /** While down, the news API answers 503 Service Unavailable. */
    public static synchronized void setNewsDown(boolean down) {
        newsDown = down;
    }

    /** While down, the web inventory answers 502 Bad Gateway, as the community site does when overloaded. */
    public static synchronized void setWebInventoryDown(boolean down) {
        webInventoryDown = down;
    }

    /** Until reset(), every request for exactly this path is answered with this status and body. */
    public static synchronized void setFailing(String path, int status, String body) {
        failing.put(path, new Reply(status, "text/plain", body));
    }

    /** Sets the "online" flag of the login bot (communityId "fentavan") in the bot status. */
    public static synchronized void setBotOnline(boolean online) {
        loadOnce();
        for (Object bot : list(bots.get("bots"))) {
            if ("fentavan".equals(map(bot).get("communityId"))) {
                map(bot).put("online", online);
            }
        }
    }

    /** Adds a new, unplaced unique item to a player's backpack and returns its id (the highest so far). */
    public static synchronized long addBackpackItem(String steamid, int defindex) {
        loadOnce();
        Map<String, Object> backpack = map(backpacks.get(steamid));
        if (backpack == null || !(backpack.get("items") instanceof List)) {
            throw new IllegalArgumentException("no public backpack for " + steamid);
        }
        List<Object> items = list(backpack.get("items"));
        long id = 0;
        for (Object item : items) {
            id = Math.max(id, num(map(item).get("id")));
        }
        id++;
        items.add(obj("id", id, "original_id", id, "defindex", (long) defindex, "level", 1L, "quality", 6L,
                "inventory", UNPLACED, "quantity", 1L, "origin", 0L));
        return id;
    }

    private static void loadOnce() {
        if (schema == null) {
            reset();
        }
    }

    private static void start(boolean daemon) {
        loadOnce();
        // Threads inherit the daemon flag of the thread that creates them, so the servers' dispatcher
        // threads are daemons when started from a daemon thread.
        Thread starter = new Thread(StubServer::bindAll, "StubServer-start");
        starter.setDaemon(daemon);
        Throwable[] failure = new Throwable[1];
        starter.setUncaughtExceptionHandler((thread, e) -> failure[0] = e);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failure[0] instanceof RuntimeException) {
            throw (RuntimeException) failure[0];
        } else if (failure[0] != null) {
            throw new IllegalStateException(failure[0]);
        }
    }

    private static void bindAll() {
        ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "StubServer");
            thread.setDaemon(true);
            return thread;
        });
        try {
            HttpsServer https = HttpsServer.create(new InetSocketAddress(LOCAL, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            servers.add(https);
            servers.add(HttpServer.create(new InetSocketAddress(LOCAL, 80), 0));
            servers.add(HttpServer.create(new InetSocketAddress(LOCAL, 1339), 0));
        } catch (IOException e) {
            for (HttpServer server : servers) {
                server.stop(0);
            }
            servers.clear();
            throw new UncheckedIOException("StubServer: cannot listen on 443, 80 and 1339"
                    + " (not root, or another StubServer running?)", e);
        }
        for (HttpServer server : servers) {
            server.createContext("/", StubServer::handle);
            server.setExecutor(executor);
            server.start();
        }
    }

    private static SSLContext sslContext() throws IOException {
        try (InputStream in = Files.newInputStream(stubsDir().resolve("keystore.p12"))) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, PASSWORD.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("StubServer: bad keystore", e);
        }
    }

    private static Path stubsDir() {
        return Paths.get(System.getProperty("stubs.dir", "stubs"));
    }

    private static Path dataDir() {
        return stubsDir().resolve("data");
    }

    /* Dispatch ------------------------------------------------------------------------------- */

    private static void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try (InputStream body = ex.getRequestBody()) {
            body.readAllBytes();
            String host = host(ex.getRequestHeaders().getFirst("Host"));
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            synchronized (StubServer.class) {
                reply = failing.containsKey(path) ? failing.get(path) : route(ex, host, method, path, query);
            }
            if (verbose) {
                System.out.println(reply.status + " " + method + " " + host + ex.getRequestURI());
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain", e.toString());
        }
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            ex.getResponseHeaders().add(header.getKey(), header.getValue());
        }
        ex.getResponseHeaders().set("Content-Type", reply.type + "; charset=utf-8");
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static Reply route(HttpExchange ex, String host, String method, String path, Map<String, String> q) {
        // "/follow/440/abc" gives ["follow", "440", "abc"]; a trailing slash is ignored.
        String[] p = path.replaceAll("^/+|/+$", "").split("/");
        switch (host) {
            case "api.fentavan.co":
            case "api.itemstore.example":
                return fentavanApi(method, p, q);
            case "secure-api.example":
                return secureApi(method, p, q);
            case "api-v2.example":
                return apiV2(method, p);
            case "steamcommunity.com":
                return steamCommunity(ex, method, p, q);
            case "api.steampowered.com":
                return steamApi(method, p, q);
            case "api.tradeapp.example":
                return is(p, "status") ? get(method, () -> json(bots)) : notFound();
            case "wiki.teamfortress.com":
                return wiki(method, p, q);
            default:
                return notFound();
        }
    }

    /* api.fentavan.co and api.itemstore.example ---------------------------------------------- */

    private static Reply fentavanApi(String method, String[] p, Map<String, String> q) {
        if (is(p, "prices", "440")) {
            return get(method, () -> json(prices));
        } else if (is(p, "tf2inv", null)) {
            return get(method, () -> webInventoryDown ? new Reply(502, "text/plain", "Bad Gateway") : webInventory(p[1]));
        } else if (is(p, "loginCode", null)) {
            return get(method, () -> loginCode(p[1]));
        } else if (is(p, "following", "440")) {
            return get(method, () -> withAccount(q, StubServer::followingList));
        } else if (is(p, "friendlist")) {
            return get(method, () -> withAccount(q, StubServer::friendList));
        } else if (is(p, "logout")) {
            return method.equals("POST") ? withAccount(q, account -> logout(q)) : notAllowed();
        } else if (is(p, "follow", "440", null)) {
            if (method.equals("POST")) {
                return withAccount(q, account -> follow(account, p[2]));
            } else if (method.equals("DELETE")) {
                return withAccount(q, account -> unfollow(account, p[2]));
            }
            return notAllowed();
        }
        return notFound();
    }

    /** Runs an account call only for a token this server issued to the steamid asked with; else success -1. */
    private static Reply withAccount(Map<String, String> q, Function<String, Reply> call) {
        String token = q.get("token");
        String steamid = token == null ? null : tokens.get(token);
        if (steamid == null || !steamid.equals(q.get("steamid"))) {
            return json(obj("success", -1L, "msg", "Invalid token"));
        }
        return call.apply(steamid);
    }

    private static Reply loginCode(String code) {
        Map<String, Object> issued = map(loginCodes.get(code.trim()));
        if (issued == null) {
            return json(obj("success", 0L, "msg", "Invalid code"));
        }
        tokens.put(str(issued.get("token")), str(issued.get("steamid")));
        return json(obj("success", 1L, "token", issued.get("token"), "steamid", issued.get("steamid")));
    }

    private static Reply logout(Map<String, String> q) {
        tokens.remove(q.get("token"));
        return json(obj("success", 1L));
    }

    private static Reply followingList(String account) {
        List<Object> result = new ArrayList<>();
        for (Object steamid : followedBy(account)) {
            if (players.containsKey(str(steamid))) {
                result.add(players.get(str(steamid)));
            }
        }
        return json(obj("success", 1L, "players", result));
    }

    private static Reply friendList(String account) {
        List<Object> result = new ArrayList<>();
        for (String steamid : friendIds(account)) {
            if (players.containsKey(steamid)) {
                result.add(players.get(steamid));
            }
        }
        return json(obj("success", 1L, "players", result));
    }

    private static Reply follow(String account, String user) {
        String steamid = resolve(user);
        if (steamid == null) {
            return json(obj("success", 0L, "msg", "Could not find user " + user));
        }
        List<Object> followed = followedBy(account);
        if (followed.contains(steamid)) {
            return json(obj("success", 1L, "following", steamid, "msg", "Already following"));
        }
        followed.add(steamid);
        return json(obj("success", 1L, "following", steamid, "msg", "Now following"));
    }

    private static Reply unfollow(String account, String user) {
        String steamid = resolve(user);
        if (steamid == null || !followedBy(account).remove(steamid)) {
            return json(obj("success", 0L, "unfollowing", steamid, "msg", "Not following " + user));
        }
        return json(obj("success", 1L, "unfollowing", steamid, "msg", "Unfollowed"));
    }

    private static List<Object> followedBy(String account) {
        return following.computeIfAbsent(account, key -> new ArrayList<>());
    }

    private static Reply webInventory(String steamid) {
        if (webInventories.containsKey(steamid)) {
            return json(webInventories.get(steamid));
        }
        Map<String, Object> player = map(players.get(steamid));
        String error = player != null && num(player.get("communityvisibilitystate")) != 3
                ? "This profile is private." : "The inventory is not available.";
        return json(obj("success", false, "Error", error));
    }

    /* secure-api.example --------------------------------------------------------------------- */

    private static Reply secureApi(String method, String[] p, Map<String, String> q) {
        if (is(p, "summary", null)) {
            return get(method, () -> summaries(p[1]));
        } else if (is(p, "friends", null)) {
            return get(method, () -> friendsOf(p[1]));
        } else if (is(p, "getSteamID")) {
            return get(method, () -> {
                String steamid = resolve(q.getOrDefault("user", ""));
                return steamid == null ? json(obj("success", 0L, "message", "No match")) : json(obj("steamID", steamid));
            });
        }
        return notFound();
    }

    private static Reply summaries(String ids) {
        List<Object> result = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (String id : ids.split(",")) {
            id = id.trim();
            if (players.containsKey(id) && seen.add(id)) {
                result.add(players.get(id));
            }
        }
        return json(obj("response", obj("players", result)));
    }

    private static Reply friendsOf(String steamid) {
        Map<String, Object> player = map(players.get(steamid));
        if (player == null) {
            return new Reply(404, "application/json", "{}");
        } else if (num(player.get("communityvisibilitystate")) != 3) {
            return new Reply(401, "application/json", "{}");
        }
        Object list = friends.containsKey(steamid) ? friends.get(steamid) : new ArrayList<>();
        return json(obj("friendslist", obj("friends", list)));
    }

    private static List<String> friendIds(String steamid) {
        List<String> ids = new ArrayList<>();
        if (friends.containsKey(steamid)) {
            for (Object friend : list(friends.get(steamid))) {
                if ("friend".equals(map(friend).get("relationship"))) {
                    ids.add(str(map(friend).get("steamid")));
                }
            }
        }
        return ids;
    }

    /** A known steamid64, or the steamid of the player whose profile URL is /id/<user>/; else null. */
    private static String resolve(String user) {
        if (players.containsKey(user)) {
            return user;
        }
        for (Object player : players.values()) {
            if (user.equalsIgnoreCase(vanity(map(player)))) {
                return str(map(player).get("steamid"));
            }
        }
        return null;
    }

    private static String vanity(Map<String, Object> player) {
        String[] parts = str(player.get("profileurl")).split("/");
        return parts.length >= 2 && parts[parts.length - 2].equals("id") ? parts[parts.length - 1] : null;
    }

    /* api-v2.example ------------------------------------------------------------------------- */

    private static Reply apiV2(String method, String[] p) {
        if (is(p, "backpack", "440", null)) {
            return get(method, () -> backpack(p[2]));
        } else if (is(p, "schema", "440", null)) {
            // Every language gets the same (English) schema.
            return get(method, () -> p[2].matches("[a-z0-9]{2,4}") ? json(schema) : notFound());
        } else if (is(p, "prices", "440")) {
            return get(method, () -> json(prices));
        }
        return notFound();
    }

    private static Reply backpack(String steamid) {
        Map<String, Object> backpack = map(backpacks.get(steamid));
        if (backpack == null) {
            return json(obj("status", 18L, "statusDetail", "The steamid was not found"));
        }
        Map<String, Object> result = new LinkedHashMap<>(backpack);
        if (backpack.get("items") instanceof List) {
            List<Object> items = new ArrayList<>(list(backpack.get("items")));
            items.sort(Comparator.comparingLong(item -> num(map(item).get("id"))));
            result.put("items", items);
        }
        return json(result);
    }

    /* steamcommunity.com --------------------------------------------------------------------- */

    private static Reply steamCommunity(HttpExchange ex, String method, String[] p, Map<String, String> q) {
        if (is(p, "search")) {
            return get(method, () -> searchPage(cookie(ex, "sessionid")));
        } else if (is(p, "search", "SearchCommunityAjax")) {
            return get(method, () -> search(cookie(ex, "sessionid"), q));
        } else if (is(p, "market", "priceoverview")) {
            // Ignores the currency and country parameters that the real price overview uses to
            // choose the price's currency; the figures are whatever market.json holds.
            return get(method, () -> {
                Object overview = market.get(q.getOrDefault("market_hash_name", ""));
                boolean found = overview != null && "440".equals(q.get("appid"));
                return json(found ? overview : obj("success", false));
            });
        }
        return notFound();
    }

    private static Reply searchPage(String sessionCookie) {
        Reply reply = html(200, "<!DOCTYPE html><html><head><title>Steam Community :: Search</title></head>"
                + "<body><div id=\"search_results\"></div></body></html>");
        if (sessionCookie == null || !sessionIds.contains(sessionCookie)) {
            byte[] bytes = new byte[12];
            random.nextBytes(bytes);
            StringBuilder id = new StringBuilder();
            for (byte b : bytes) {
                id.append(String.format("%02x", b));
            }
            sessionIds.add(id.toString());
            reply.headers.put("Set-Cookie", "sessionid=" + id + "; Path=/");
        }
        return reply;
    }

    /** Needs a sessionid this server issued (and equal to the sessionid cookie, if one is sent). */
    private static Reply search(String sessionCookie, Map<String, String> q) {
        String sessionid = q.get("sessionid");
        if (sessionid == null || !sessionIds.contains(sessionid)
                || (sessionCookie != null && !sessionCookie.equals(sessionid))) {
            return new Reply(401, "application/json", "{\"success\":0}");
        }
        String text = q.getOrDefault("text", "").trim().toLowerCase();
        StringBuilder rows = new StringBuilder();
        long count = 0;
        for (Object value : players.values()) {
            Map<String, Object> player = map(value);
            String name = str(player.get("personaname"));
            String vanity = vanity(player);
            boolean match = !text.isEmpty() && (name.toLowerCase().contains(text)
                    || (vanity != null && vanity.toLowerCase().contains(text)) || text.equals(player.get("steamid")));
            if (match) {
                count++;
                String href = escape(str(player.get("profileurl")).replaceAll("/$", ""));
                long accountId = Long.parseLong(str(player.get("steamid"))) - ACCOUNT_ID_BASE;
                rows.append("<div class=\"search_row\" data-miniprofile=\"").append(accountId).append("\">")
                        .append("<div class=\"mediumHolder_default\"><div class=\"avatarMedium\"><a href=\"")
                        .append(href).append("\"><img src=\"").append(escape(str(player.get("avatarmedium"))))
                        .append("\"></a></div></div><div class=\"searchPersonaInfo\"><a class=\"searchPersonaName\" href=\"")
                        .append(href).append("\">").append(escape(name)).append("</a><br /></div>")
                        .append("<div style=\"clear:left\"></div></div>\n");
            }
        }
        return json(obj("success", 1L, "search_text", q.getOrDefault("text", ""), "search_result_count", count,
                "search_filter", "users", "search_page", 1L, "html", rows.toString()));
    }

    /* api.steampowered.com ------------------------------------------------------------------- */

    private static Reply steamApi(String method, String[] p, Map<String, String> q) {
        if (!is(p, "ISteamNews", "GetNewsForApp", "v0002") && !is(p, "ISteamNews", "GetNewsForApp", "v2")) {
            return notFound();
        } else if (newsDown) {
            return new Reply(503, "text/plain", "Service Unavailable");
        }
        // Ignores maxlength and format, which the real GetNewsForApp uses to cut item text and to
        // choose JSON, XML or VDF output; here the reply is always the full items as JSON.
        return get(method, () -> {
            Map<String, Object> appNews = map(news.get("appnews"));
            if (!str(appNews.get("appid")).equals(q.get("appid"))) {
                return new Reply(403, "application/json", "{}");
            }
            List<Object> items = list(appNews.get("newsitems"));
            int count = Math.max(0, Math.min(items.size(), Integer.parseInt(q.getOrDefault("count", "20"))));
            return json(obj("appnews", obj("appid", appNews.get("appid"), "newsitems", items.subList(0, count),
                    "count", (long) items.size())));
        });
    }

    /* wiki.teamfortress.com ------------------------------------------------------------------ */

    private static Reply wiki(String method, String[] p, Map<String, String> q) {
        if (is(p, "scripts", "itemredirect.php")) {
            return get(method, () -> {
                Map<String, Object> item = schemaItem(q.getOrDefault("id", ""));
                if (item == null) {
                    return html(404, "<html><body>No such item</body></html>");
                }
                Reply reply = new Reply(302, "text/html", "");
                String title = wikiTitle(item);
                reply.headers.put("Location", WIKI + "/wiki/" + URLEncoder.encode(title, StandardCharsets.UTF_8));
                return reply;
            });
        } else if (is(p, "wiki", null)) {
            return get(method, () -> wikiPage(p[1]));
        }
        return notFound();
    }

    /** The page from data/wiki/<title>.html, else a plain page for a schema item with that title. */
    private static Reply wikiPage(String title) {
        if (title.matches("[A-Za-z0-9][A-Za-z0-9_'().-]*") && Files.exists(dataDir().resolve("wiki/" + title + ".html"))) {
            return html(200, read("wiki/" + title + ".html"));
        }
        for (Object item : list(schema.get("items"))) {
            if (wikiTitle(map(item)).equals(title)) {
                return html(200, read("wiki/_item.html")
                        .replace("{{name}}", escape(str(map(item).get("item_name"))))
                        .replace("{{type}}", escape(str(map(item).get("item_type_name")))));
            }
        }
        return html(404, "<html><body>There is currently no text in this page.</body></html>");
    }

    private static Map<String, Object> schemaItem(String defindex) {
        for (Object item : list(schema.get("items"))) {
            if (str(map(item).get("defindex")).equals(defindex)) {
                return map(item);
            }
        }
        return null;
    }

    private static String wikiTitle(Map<String, Object> item) {
        return str(item.get("item_name")).replace(' ', '_');
    }

    /* Helpers -------------------------------------------------------------------------------- */

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String type, String body) {
            this.status = status;
            this.type = type;
            this.body = body.getBytes(StandardCharsets.UTF_8);
        }
    }

    private static Reply json(Object value) {
        StringBuilder sb = new StringBuilder();
        writeJson(value, sb);
        return new Reply(200, "application/json", sb.toString());
    }

    private static Reply html(int status, String body) {
        return new Reply(status, "text/html", body);
    }

    private static Reply notFound() {
        return new Reply(404, "text/plain", "Not Found");
    }

    private static Reply notAllowed() {
        return new Reply(405, "text/plain", "Method Not Allowed");
    }

    private static Reply get(String method, Supplier<Reply> handler) {
        return method.equals("GET") ? handler.get() : notAllowed();
    }

    /** True if the path segments are exactly these; a null pattern matches any one non-empty segment. */
    private static boolean is(String[] segments, String... pattern) {
        if (segments.length != pattern.length) {
            return false;
        }
        for (int i = 0; i < pattern.length; i++) {
            if (pattern[i] == null ? segments[i].isEmpty() : !pattern[i].equals(segments[i])) {
                return false;
            }
        }
        return true;
    }

    private static String host(String header) {
        if (header == null) {
            return "";
        }
        int colon = header.lastIndexOf(':');
        return (colon > 0 && !header.endsWith("]") ? header.substring(0, colon) : header).toLowerCase();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.putIfAbsent(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static String cookie(HttpExchange ex, String name) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String part : header.split(";")) {
                String[] pair = part.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(name)) {
                    return URLDecoder.decode(pair[1], StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String read(String name) {
        try {
            return Files.readString(dataDir().resolve(name), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException("StubServer: cannot read data file " + name, e);
        }
    }

    private static Map<String, Object> readObject(String name) {
        return map(new JsonReader(read(name)).document());
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object value) {
        return (Map<String, Object>) value;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object value) {
        return (List<Object>) value;
    }

    private static String str(Object value) {
        return value == null ? "" : value.toString();
    }

    private static long num(Object value) {
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    /* JSON: objects are LinkedHashMaps (order kept), arrays ArrayLists, numbers Long or Double. */

    private static void writeJson(Object value, StringBuilder sb) {
        if (value instanceof Map) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<String, Object> entry : map(value).entrySet()) {
                sb.append(sep);
                writeJson(entry.getKey(), sb);
                sb.append(':');
                writeJson(entry.getValue(), sb);
                sep = ",";
            }
            sb.append('}');
        } else if (value instanceof List) {
            sb.append('[');
            String sep = "";
            for (Object item : list(value)) {
                sb.append(sep);
                writeJson(item, sb);
                sep = ",";
            }
            sb.append(']');
        } else if (value instanceof String) {
            sb.append('"');
            for (char c : ((String) value).toCharArray()) {
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        } else {
            sb.append(value);
        }
    }

    private static final class JsonReader {
        private final String text;
        private int pos;

        JsonReader(String text) {
            this.text = text;
        }

        Object document() {
            Object value = value();
            skipSpace();
            if (pos != text.length()) {
                throw error("trailing text");
            }
            return value;
        }

        private Object value() {
            skipSpace();
            if (pos >= text.length()) {
                throw error("unexpected end");
            }
            char c = text.charAt(pos);
            if (c == '{') {
                pos++;
                Map<String, Object> map = new LinkedHashMap<>();
                if (!consume('}')) {
                    do {
                        skipSpace();
                        String key = string();
                        expect(':');
                        map.put(key, value());
                    } while (consume(','));
                    expect('}');
                }
                return map;
            } else if (c == '[') {
                pos++;
                List<Object> list = new ArrayList<>();
                if (!consume(']')) {
                    do {
                        list.add(value());
                    } while (consume(','));
                    expect(']');
                }
                return list;
            } else if (c == '"') {
                return string();
            } else if (text.startsWith("true", pos)) {
                pos += 4;
                return true;
            } else if (text.startsWith("false", pos)) {
                pos += 5;
                return false;
            } else if (text.startsWith("null", pos)) {
                pos += 4;
                return null;
            }
            int start = pos;
            while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) {
                pos++;
            }
            String number = text.substring(start, pos);
            if (number.isEmpty()) {
                throw error("unexpected character");
            }
            return number.matches("-?\\d+") ? (Object) Long.parseLong(number) : (Object) Double.parseDouble(number);
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (true) {
                if (pos >= text.length()) {
                    throw error("unterminated string");
                }
                char c = text.charAt(pos++);
                if (c == '"') {
                    return sb.toString();
                } else if (c == '\\') {
                    char e = text.charAt(pos++);
                    switch (e) {
                        case 'n': sb.append('\n'); break;
                        case 't': sb.append('\t'); break;
                        case 'r': sb.append('\r'); break;
                        case 'b': sb.append('\b'); break;
                        case 'f': sb.append('\f'); break;
                        case 'u': sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16)); pos += 4; break;
                        default: sb.append(e);
                    }
                } else {
                    sb.append(c);
                }
            }
        }

        private void skipSpace() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }

        private boolean consume(char c) {
            skipSpace();
            if (pos < text.length() && text.charAt(pos) == c) {
                pos++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!consume(c)) {
                throw error("expected '" + c + "'");
            }
        }

        private IllegalArgumentException error(String message) {
            return new IllegalArgumentException("StubServer: bad JSON (" + message + ") at offset " + pos);
        }
    }
}
