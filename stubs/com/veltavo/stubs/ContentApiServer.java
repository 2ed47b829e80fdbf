/*
 * Serves the content API over HTTP on the loopback address, answering from a catalog JSON read
 * once at start. handle logs each request, applies the delays and forced failures registered by
 * path prefix, sends PUT and DELETE on a list item to changeMyVideos, answers other non-GET
 * methods with 405 and passes GETs to route, which picks a builder by exact path or pattern.
 * Builders turn catalog objects into response JSON whose links come from baseUrl, so they follow
 * whatever port was bound. The viewer's three lists are the only state requests change;
 * resetMyVideos restores them.
 */
package com.veltavo.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's content API server, used by the tests and by the start command.
 * It answers the JSON contract of the real server (front door, settings, authorization,
 * networks, welcome pages, shows, videos, genres and their shows, the featured page and its
 * collections, the viewer's continue watching, favorite shows and watch later with their changes,
 * images (only with the access token, a Bearer header or an access_token query), support pages,
 * search, categories, TV providers with their sign-in page, logout and error messages) with
 * answers computed from a small catalog file; every link it serves points back at its own address.
 */
public class ContentApiServer {

    public static final int DEFAULT_PORT = 8765;

    private static final int PAGE_SIZE = 10;
    private static final int COLLECTION_PAGE_SIZE = 5;
    private static final int IMAGE_WIDTH = 64;
    private static final int IMAGE_HEIGHT = 36;
    private static final Pattern IMAGE_PATH = Pattern.compile("/images/([A-Za-z0-9_-]+)\\.png");
    private static final Pattern SHOW_PATH = Pattern.compile("/shows/([^/]+)");
    private static final Pattern CATEGORIES_PATH = Pattern.compile("/shows/([^/]+)/categories");
    private static final Pattern SHOW_PART_PATH = Pattern.compile("/shows/([^/]+)/(moreepisodes|clips|moreshows)");
    private static final int MORE_SHOWS_SIZE = 5;
    private static final Pattern VIDEO_PATH = Pattern.compile("/videos/([^/]+)");
    private static final Pattern COLLECTION_PATH = Pattern.compile("/collections/([^/]+)");
    private static final Pattern MY_VIDEOS_PATH = Pattern.compile("/(continue-watching|favorite-shows|watch-later)");
    private static final Pattern MY_VIDEOS_ITEM_PATH = Pattern.compile("/(continue-watching|favorite-shows|watch-later)/([^/]+)");
    private static final Pattern VIDEO_STREAM_PATH = Pattern.compile("/videos/([^/]+)/stream");
    private static final Pattern VIDEO_MORE_EPISODES_PATH = Pattern.compile("/videos/([^/]+)/moreepisodes");
    private static final Pattern PING_PATH = Pattern.compile("/ping/([^/]+)");
    private static final Pattern LIVE_STREAM_PATH = Pattern.compile("/livestreams/([^/]+)");
    private static final Pattern LIVE_PING_PATH = Pattern.compile("/livestreams/([^/]+)/ping/([^/]+)");
    /** A live stream's media is this long; its ad breaks come every LIVE_AD_INTERVAL s from its firstAdBreak. */
    private static final int LIVE_SECONDS = 3600;
    private static final double LIVE_AD_INTERVAL = 60;
    /**
     * One ad lasts this long in both the stitched video streams and the live pings' breaks.
     */
    private static final double AD_SECONDS = 10.3;
    private static final Pattern CURATEDLIST_PATH = Pattern.compile("/curatedlists/([^/]+)");
    private static final Pattern STREAM_MEDIA_PATH = Pattern.compile("/streams/([^/]+)/(master\\.m3u8|media\\.m3u8|subtitles\\.m3u8|seg(\\d+)\\.ts|sub(\\d+)\\.vtt)");
    private static final Pattern GENRE_PATH = Pattern.compile("/genres/([^/]+)(/shows)?");
    private static final Pattern SUPPORT_PATH = Pattern.compile("/support/([a-z]+)(/page)?");
    private static final Pattern AFFILIATE_PATH = Pattern.compile("/affiliates/([^/]+)/(authorize|logout)");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final ExecutorService executor;
    private final JsonObject catalog;
    /**
     * Path prefix to forced status; with several matching prefixes, which one wins depends on the
     * map's iteration order.
     */
    private final Map<String, Integer> failures = new ConcurrentHashMap<>();
    /**
     * Every prefix that matches adds its delay, so "/shows" at 200 and "/shows/1" at 100 hold
     * /shows/1/clips for 300 ms.
     */
    private final Map<String, Integer> delays = new ConcurrentHashMap<>();
    private volatile Integer minimumVersionCode;
    private volatile Boolean roadBlockEnabled;
    /** The signed-in viewer's lists by name, newest first: {"type":"video"|"show","id"[,"position" in s]}. */
    private final Map<String, List<JsonObject>> myVideos = new ConcurrentHashMap<>();
    private volatile Integer contentSeconds;
    /**
     * Filled before delays and failures apply, so forced failures are counted too.
     */
    private final List<String> requestLog = java.util.Collections.synchronizedList(new ArrayList<>());

    private ContentApiServer(JsonObject catalog, int port) throws IOException {
        this.catalog = catalog;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "content-api-stub");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        // The three lists must exist before any request, since the list handlers call get on them
        // without a null check.
        resetMyVideos();
    }

    /** Sets the viewer's lists back to the catalog's continueWatching, favoriteShows and watchLater. */
    public synchronized void resetMyVideos() {
        for (String[] list : new String[][]{{"continue-watching", "continueWatching"}, {"favorite-shows", "favoriteShows"},
                {"watch-later", "watchLater"}}) {
            List<JsonObject> items = new ArrayList<>();
            // Deep copies keep later list changes out of the catalog, so a reset always returns to
            // the file's contents.
            catalog.getAsJsonArray(list[1]).forEach(entry -> items.add(entry.getAsJsonObject().deepCopy()));
            myVideos.put(list[0], items);
        }
    }

    /** Loads the catalog, binds the loopback address at port (0 picks a free port) and starts serving. */
    public static ContentApiServer start(int port) throws IOException {
        // Lets BufferedImage and ImageIO draw placeholders without a display.
        System.setProperty("java.awt.headless", "true");
        ContentApiServer stub = new ContentApiServer(loadCatalog(), port);
        // The dispatcher thread inherits the daemon flag of the thread that starts the server.
        Thread starter = new Thread(stub.server::start, "content-api-stub-start");
        starter.setDaemon(true);
        starter.start();
        try {
            // Waiting here means the server is accepting requests when start returns.
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return stub;
    }

    /** The address the server is bound to, as a URL: the loopback address's number and the port. */
    public String baseUrl() {
        // With port 0 this reports the port actually bound, not 0.
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** From now on, requests whose path starts with pathPrefix answer the given status. */
    public void failWith(String pathPrefix, int status) {
        failures.put(pathPrefix, status);
    }

    /** From now on, requests whose path starts with pathPrefix are answered ms milliseconds late. */
    public void delay(String pathPrefix, int ms) {
        delays.put(pathPrefix, ms);
    }

    /** Clears the failures and the delays. */
    public void clearFailures() {
        failures.clear();
        delays.clear();
    }

    /** Overrides the catalog's settings.chromecastEnabled and splashPageEnabled together (null: the catalog's). */
    public void setRoadBlockEnabled(Boolean enabled) {
        roadBlockEnabled = enabled;
    }

    /** Overrides the catalog's settings.minimumVersionCode. */
    public void setMinimumVersionCode(int code) {
        minimumVersionCode = code;
    }

    /** Makes every video's stream this many seconds of content (null: the catalog's duration). */
    public void setContentSeconds(Integer seconds) {
        contentSeconds = seconds;
    }

    /** The requests received (path and query) whose path starts with pathPrefix, in order. */
    public List<String> requests(String pathPrefix) {
        synchronized (requestLog) {
            return requestLog.stream().filter(request -> request.startsWith(pathPrefix)).collect(Collectors.toList());
        }
    }

    /** Number of requests received for paths starting with pathPrefix. */
    public int hits(String pathPrefix) {
        return requests(pathPrefix).size();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        ContentApiServer stub = start(port);
        System.out.println("Content API stub serving at " + stub.baseUrl());
        Thread.currentThread().join();
    }

    private static JsonObject loadCatalog() throws IOException {
        InputStream resource = ContentApiServer.class.getResourceAsStream("/catalog.json");
        if (resource == null) {
            resource = Files.newInputStream(Paths.get("stubs", "catalog.json"));
        }
        try (Reader reader = new InputStreamReader(resource, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        requestLog.add(rawQuery != null ? path + "?" + rawQuery : path);
        try {
            // A prefix that does not match parks for 0 ns, which returns at once.
            delays.forEach((prefix, ms) -> java.util.concurrent.locks.LockSupport.parkNanos(path.startsWith(prefix) ? ms * 1000000L : 0));
            for (Map.Entry<String, Integer> failure : failures.entrySet()) {
                if (path.startsWith(failure.getKey())) {
                    sendError(exchange, failure.getValue(), "forced failure " + failure.getValue());
                    return;
                }
            }
            Matcher myVideosItem = MY_VIDEOS_ITEM_PATH.matcher(path);
            // Any non-GET method on a list item goes here; changeMyVideos itself answers 405 to
            // methods other than PUT and DELETE.
            if (myVideosItem.matches() && !"GET".equals(exchange.getRequestMethod())) {
                changeMyVideos(exchange, myVideosItem.group(1), myVideosItem.group(2), rawQuery);
                return;
            }
            if (!"GET".equals(exchange.getRequestMethod())) {
                sendError(exchange, 405, "method not allowed");
                return;
            }
            route(exchange, path, parseQuery(exchange.getRequestURI().getRawQuery()));
        } catch (RuntimeException e) {
            sendError(exchange, 500, String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        Matcher image = IMAGE_PATH.matcher(path);
        Matcher show = SHOW_PATH.matcher(path);
        Matcher video = VIDEO_PATH.matcher(path);
        Matcher categories = CATEGORIES_PATH.matcher(path);
        Matcher showPart = SHOW_PART_PATH.matcher(path);
        Matcher collection = COLLECTION_PATH.matcher(path);
        Matcher myVideosList = MY_VIDEOS_PATH.matcher(path);
        Matcher videoStream = VIDEO_STREAM_PATH.matcher(path);
        Matcher videoMoreEpisodes = VIDEO_MORE_EPISODES_PATH.matcher(path);
        Matcher ping = PING_PATH.matcher(path);
        Matcher liveStream = LIVE_STREAM_PATH.matcher(path);
        Matcher livePing = LIVE_PING_PATH.matcher(path);
        Matcher streamMedia = STREAM_MEDIA_PATH.matcher(path);
        Matcher genre = GENRE_PATH.matcher(path);
        Matcher curatedlist = CURATEDLIST_PATH.matcher(path);
        Matcher support = SUPPORT_PATH.matcher(path);
        Matcher affiliate = AFFILIATE_PATH.matcher(path);
        JsonObject liveStreamSource = liveStream.matches() ? findById("liveStreams", liveStream.group(1)) : null;
        JsonObject livePingSource = livePing.matches() ? findById("liveStreams", livePing.group(1)) : null;
        JsonObject supportSource = support.matches() ? findById("supportPages", support.group(1)) : null;
        if (path.equals("/frontdoor")) {
            sendJson(exchange, frontDoor());
        } else if (path.equals("/settings")) {
            sendJson(exchange, settings());
        } else if (path.equals("/authorize")) {
            authorize(exchange, query);
        } else if (path.equals("/networks")) {
            sendJson(exchange, networks());
        } else if (path.equals("/welcome")) {
            sendJson(exchange, welcome());
        } else if (path.equals("/shows")) {
            shows(exchange, query);
        } else if (show.matches()) {
            JsonObject found = findShow(show.group(1));
            if (found == null) {
                sendError(exchange, 404, "not found");
            } else {
                JsonArray body = new JsonArray();
                body.add(showJson(found));
                sendJson(exchange, body);
            }
        } else if (showPart.matches()) {
            showPart(exchange, showPart.group(1), showPart.group(2), query);
        } else if (video.matches()) {
            JsonObject found = findVideo(video.group(1));
            if (found == null) {
                sendError(exchange, 404, "not found");
            } else {
                JsonArray body = new JsonArray();
                body.add(videoJson(found));
                sendJson(exchange, body);
            }
        } else if (videoStream.matches()) {
            JsonObject found = findVideo(videoStream.group(1));
            if (found == null) {
                sendError(exchange, 404, "not found");
            } else {
                sendJson(exchange, videoStreamJson(found));
            }
        } else if (videoMoreEpisodes.matches()) {
            videoMoreEpisodes(exchange, videoMoreEpisodes.group(1));
        } else if (ping.matches()) {
            sendJson(exchange, ping(query));
        } else if (path.equals("/livestreams")) {
            List<JsonObject> items = new ArrayList<>();
            for (JsonElement element : catalog.getAsJsonArray("liveStreams")) {
                items.add(liveStreamJson(element.getAsJsonObject()));
            }
            sendPage(exchange, items, page(query), baseUrl() + "/livestreams");
        } else if (liveStreamSource != null) {
            JsonArray body = new JsonArray();
            body.add(liveStreamJson(liveStreamSource));
            sendJson(exchange, body);
        } else if (livePingSource != null) {
            sendJson(exchange, livePing(livePingSource, query));
        } else if (path.startsWith("/beacons/")) {
            send(exchange, 200, "text/plain", new byte[0]);
        } else if (path.equals("/genres")) {
            genres(exchange, query);
        } else if (genre.matches()) {
            genre(exchange, genre.group(1), genre.group(2) != null, query);
        } else if (path.equals("/featured")) {
            sendJson(exchange, featuredPage());
        } else if (collection.matches()) {
            collection(exchange, collection.group(1), query);
        } else if (myVideosList.matches()) {
            myVideosPage(exchange, myVideosList.group(1), query);
        } else if (curatedlist.matches()) {
            collection(exchange, curatedlist.group(1), query);
        } else if (path.equals("/search")) {
            search(exchange, query);
        } else if (categories.matches()) {
            categories(exchange, categories.group(1));
        } else if (image.matches() && !query.containsKey("access_token")
                && !String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")).startsWith("Bearer ")) {
            sendError(exchange, 401, "an image needs the access token");
        } else if (image.matches()) {
            send(exchange, 200, "image/png", placeholderPng(image.group(1)));
        } else if (path.equals("/affiliates")) {
            sendJson(exchange, affiliates());
        } else if (affiliate.matches()) {
            affiliate(exchange, affiliate.group(1), affiliate.group(2), query);
        } else if (path.equals("/affiliate-errors")) {
            sendJson(exchange, catalog.get("affiliateErrors"));
        } else if (path.equals("/support/affiliate")) {
            sendHtml(exchange, "Find your provider", "Programmes from " + networkNames() + " are included with your TV provider.");
        } else if (supportSource != null) {
            supportPage(exchange, supportSource, support.group(2) != null);
        } else if (path.equals("/roadblock")) {
            roadBlockPage(exchange);
        } else if (path.equals("/nielsen")) {
            JsonObject nielsen = catalog.getAsJsonObject("nielsen");
            sendHtml(exchange, nielsen.get("title").getAsString(), nielsen.get("text").getAsString());
        } else if (streamMedia.matches()) {
            streamMedia(exchange, streamMedia, query);
        } else {
            sendError(exchange, 404, "not found");
        }
    }

    /**
     * GET /streams/{id}/master.m3u8, its media.m3u8 and segments segN.ts, its subtitles.m3u8 and
     * captions subN.vtt: the stream's media (HlsStream), as long as the query's "seconds", else as
     * the catalog video {id}, else 30 s.
     */
    private void streamMedia(HttpExchange exchange, Matcher streamMedia, Map<String, String> query) throws IOException {
        JsonObject video = findVideo(streamMedia.group(1));
        // Example: videoStreamJson links with seconds=142 for 121 s of content, so that overrides
        // the catalog duration of 121.
        int seconds = query.containsKey("seconds") ? Integer.parseInt(query.get("seconds"))
                : video != null && video.has("duration") ? video.get("duration").getAsInt() : 30;
        // Forwarded into the playlists so their segment links keep the same length.
        String passOn = query.containsKey("seconds") ? "seconds=" + seconds : null;
        String playlist = "application/vnd.apple.mpegurl";
        String number = streamMedia.group(3) != null ? streamMedia.group(3) : streamMedia.group(4);
        if (number != null) {
            int segment = Integer.parseInt(number);
            // Segment N starts at N times HlsStream.SEGMENT_SECONDS; one starting at or past the
            // end answers 404, for captions as for video.
            if (segment * HlsStream.SEGMENT_SECONDS >= seconds) {
                sendError(exchange, 404, "not found");
            } else if (streamMedia.group(3) != null) {
                send(exchange, 200, "video/mp2t", HlsStream.segment(seconds, segment));
            } else {
                send(exchange, 200, "text/vtt", HlsStream.captions(seconds, segment).getBytes(StandardCharsets.UTF_8));
            }
        } else if (streamMedia.group(2).equals("master.m3u8")) {
            send(exchange, 200, playlist, HlsStream.master(passOn).getBytes(StandardCharsets.UTF_8));
        } else {
            String name = streamMedia.group(2).equals("media.m3u8") ? "seg%d.ts" : "sub%d.vtt";
            send(exchange, 200, playlist, HlsStream.media(seconds, name, passOn).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject frontDoor() {
        String[][] rels = {
                {"NETWORKS", "/networks"},
                {"SETTINGS", "/settings"},
                {"AUTHORIZATION", "/authorize?client_id={clientId}&redirect_uri={redirectUri}&state={state}"
                        + "&networks={networksCode}&auth_client_id=anonymous"},
                {"WELCOME", "/welcome"},
                {"SHOWS", "/shows"},
                {"GENRES", "/genres"},
                {"LIVESTREAMS", "/livestreams"},
                {"LIVE", "/live"},
                {"CONTINUE_WATCHING", "/continue-watching"},
                {"FAVORITE_SHOWS", "/favorite-shows"},
                {"WATCH_LATER", "/watch-later"},
                {"FEATURED", "/featured"},
                {"COLLECTION_WITH_SLUG", "/collections/watch-more"},
                {"EXPANDED_CURATED_LIST", "/collections/expanded"},
                {"AFFILIATE_ERRORS", "/affiliate-errors"},
                {"AFFILIATES", "/affiliates"},
                {"CONTACT", "/support/contact"},
                {"VIDEO_WITH_ID", "/videos/{videoId}"},
                {"SHOW_WITH_ID", "/shows/{showId}"},
                {"GENRE_WITH_ID", "/genres/{genreId}"},
                {"CURATEDLIST_WITH_ID", "/curatedlists/{curatedlistId}"},
                {"LIVESTREAM_WITH_ID", "/livestreams/{liveStreamId}"},
        };
        JsonArray links = new JsonArray();
        for (String[] rel : rels) {
            links.add(link(rel[0], baseUrl() + rel[1]));
        }
        JsonObject body = new JsonObject();
        body.add("links", links);
        return body;
    }

    private JsonObject settings() {
        JsonObject source = catalog.getAsJsonObject("settings");
        JsonObject events = new JsonObject();
        events.add("playbackProgressFrequencyInMs", source.get("playbackProgressFrequencyInMs"));
        JsonObject entries = new JsonObject();
        entries.add("events", events);
        JsonObject body = new JsonObject();
        body.addProperty("minimumVersionCode",
                minimumVersionCode != null ? minimumVersionCode : source.get("minimumVersionCode").getAsInt());
        body.addProperty("affiliateLink", baseUrl() + "/support/affiliate");
        JsonArray supportPages = new JsonArray();
        for (JsonElement element : catalog.getAsJsonArray("supportPages")) {
            JsonObject page = element.getAsJsonObject();
            JsonObject entry = new JsonObject();
            entry.add("title", page.get("title"));
            entry.addProperty("href", baseUrl() + "/support/" + page.get("id").getAsString());
            entry.add("anchor", page.get("anchor"));
            supportPages.add(entry);
        }
        body.add("supportPages", supportPages);
        body.addProperty("nielsenLink", baseUrl() + "/nielsen");
        body.addProperty("roadBlockLink", baseUrl() + "/roadblock");
        body.add("entries", entries);
        for (String flag : new String[] {"chromecastEnabled", "splashPageEnabled"}) {
            body.addProperty(flag, roadBlockEnabled != null ? roadBlockEnabled : source.get(flag).getAsBoolean());
        }
        body.add("chromecastAppId", source.get("chromecastAppId"));
        return body;
    }

    /**
     * A support page: its document (markup, or the address of its page as a URL) or, under /page,
     * the page itself.
     */
    private void supportPage(HttpExchange exchange, JsonObject page, boolean asPage) throws IOException {
        String title = page.get("title").getAsString();
        String text = page.get("text").getAsString();
        if (asPage) {
            sendHtml(exchange, title, text);
            return;
        }
        JsonObject document = new JsonObject();
        document.add("format", page.get("format"));
        document.addProperty("content", "MARKUP".equals(page.get("format").getAsString()) ? html(title, text)
                : baseUrl() + "/support/" + page.get("id").getAsString() + "/page");
        JsonArray body = new JsonArray();
        body.add(document);
        sendJson(exchange, body);
    }

    private JsonObject findById(String list, String id) {
        return findBy(catalog.getAsJsonArray(list), "id", id);
    }

    /** The first object of list whose key is value, or null. */
    private static JsonObject findBy(JsonArray list, String key, String value) {
        for (JsonElement element : list) {
            if (element.getAsJsonObject().get(key).getAsString().equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private void authorize(HttpExchange exchange, Map<String, String> query) throws IOException {
        // No credential is checked: every call with a redirect_uri and a state gets a new random
        // token.
        redirectWithToken(exchange, query, "&token_type=Bearer&expires_in=3600"
                + "&uuid=" + UUID.randomUUID()
                + "&auth_client_id=" + encode(query.getOrDefault("auth_client_id", "anonymous")));
    }

    /**
     * Redirects (302) to the query's redirect_uri with a fresh #access_token, then fields, then the
     * query's state; 400 without a redirect_uri and a state.
     */
    private void redirectWithToken(HttpExchange exchange, Map<String, String> query, String fields) throws IOException {
        String redirectUri = query.get("redirect_uri");
        String state = query.get("state");
        // An empty state is accepted; only a missing one is rejected.
        if (redirectUri == null || redirectUri.isEmpty() || state == null) {
            sendError(exchange, 400, "redirect_uri and state are required");
            return;
        }
        String location = redirectUri
                + "#access_token=" + UUID.randomUUID().toString().replace("-", "")
                + fields
                + "&state=" + encode(state);
        exchange.getResponseHeaders().set("Location", location);
        exchange.sendResponseHeaders(302, -1);
    }

    /** The TV providers, each with its white logo and its authorize and logout link templates. */
    private JsonArray affiliates() {
        JsonArray body = new JsonArray();
        for (JsonElement element : catalog.getAsJsonArray("affiliates")) {
            JsonObject source = element.getAsJsonObject();
            String code = source.get("code").getAsString();
            String base = baseUrl() + "/affiliates/" + code;
            JsonArray links = new JsonArray();
            links.add(link("AUTHORIZE", base + "/authorize?client_id={clientId}&redirect_uri={redirectUri}"
                    + "&state={state}&networks={networksCode}&auth_client_id=" + code));
            links.add(link("LOGOUT", base + "/logout?client_id={clientId}&redirect_uri={redirectUri}&state={state}"));
            JsonObject affiliate = new JsonObject();
            affiliate.addProperty("id", code);
            affiliate.add("code", source.get("code"));
            affiliate.add("name", source.get("name"));
            affiliate.addProperty("logoWhiteUrl", imageUrl("affiliate-" + code));
            affiliate.add("links", links);
            body.add(affiliate);
        }
        return body;
    }

    /**
     * A provider's sign-in page, which takes the user as signed in at once and redirects to the
     * redirect URI with the provider's token and the request's state; or its logout, answering true.
     */
    private void affiliate(HttpExchange exchange, String code, String action, Map<String, String> query) throws IOException {
        JsonObject source = findBy(catalog.getAsJsonArray("affiliates"), "code", code);
        if (source == null) {
            sendError(exchange, 404, "not found");
            return;
        }
        if (action.equals("logout")) {
            sendJson(exchange, new com.google.gson.JsonPrimitive(true));
            return;
        }
        // The token lifetime comes from the provider's catalog sessionTtl.
        redirectWithToken(exchange, query, "&token_type=Bearer&expires_in=" + source.get("sessionTtl").getAsLong()
                + "&uuid=" + UUID.randomUUID()
                + "&affiliate_id=" + encode(code)
                + "&hba_status=none"
                + "&auth_client_id=" + encode(query.getOrDefault("auth_client_id", code)));
    }

    private JsonArray networks() {
        JsonArray body = new JsonArray();
        for (JsonElement element : catalog.getAsJsonArray("networks")) {
            JsonObject source = element.getAsJsonObject();
            JsonObject network = new JsonObject();
            network.add("id", source.get("id"));
            network.add("code", source.get("code"));
            network.add("name", source.get("name"));
            network.addProperty("logoGreyscaleUrl", imageUrl("network-" + source.get("code").getAsString()) + "?width=400");
            body.add(network);
        }
        return body;
    }

    private JsonArray welcome() {
        JsonArray images = new JsonArray();
        for (JsonElement element : catalog.getAsJsonArray("welcome")) {
            JsonObject source = element.getAsJsonObject();
            JsonArray links = new JsonArray();
            links.add(link("IMAGE_16x9", imageUrl(source.get("id").getAsString()) + "?width={width}"));
            JsonObject image = new JsonObject();
            image.add("id", source.get("id"));
            image.add("name", source.get("name"));
            image.add("links", links);
            images.add(image);
        }
        JsonObject page = new JsonObject();
        page.add("images", images);
        JsonArray body = new JsonArray();
        body.add(page);
        return body;
    }

    private void shows(HttpExchange exchange, Map<String, String> query) throws IOException {
        List<JsonObject> shows = new ArrayList<>();
        for (JsonElement element : catalog.getAsJsonArray("shows")) {
            shows.add(element.getAsJsonObject());
        }
        String sort = query.get("sort");
        if ("name".equals(sort)) {
            shows.sort(Comparator.comparing(show -> show.get("name").getAsString().toLowerCase()));
        } else if ("airDate".equals(sort)) {
            // ISO-style air dates sort correctly as text; newest first.
            shows.sort(Comparator.comparing((JsonObject show) -> show.get("airDate").getAsString()).reversed());
        } else if (sort != null) {
            sendError(exchange, 400, "unknown sort " + sort);
            return;
        }
        int page = page(query);
        if (page < 1) {
            sendError(exchange, 400, "bad page");
            return;
        }
        JsonArray body = new JsonArray();
        for (JsonObject show : pageOf(shows, page, PAGE_SIZE)) {
            body.add(showJson(show));
        }
        // Example: 23 shows, page 2 gives 20 < 23 and a next link to page 3; page 3 gives 30, so
        // none.
        if (page * PAGE_SIZE < shows.size()) {
            String next = baseUrl() + "/shows?page=" + (page + 1) + (sort != null ? "&sort=" + sort : "");
            exchange.getResponseHeaders().set("Link", "<" + next + ">; rel=\"next\"");
        }
        sendJson(exchange, body);
    }

    private JsonObject findShow(String id) {
        return findById("shows", id);
    }

    private JsonObject showJson(JsonObject source) {
        String id = source.get("id").getAsString();
        JsonArray links = new JsonArray();
        links.add(link("SELF", baseUrl() + "/shows/" + id));
        links.add(link("IMAGE_16x9", imageUrl("show-" + id) + "?width={width}"));
        links.add(link("VIDEOS", baseUrl() + "/shows/" + id + "/videos"));
        links.add(link("MOREEPISODES", baseUrl() + "/shows/" + id + "/moreepisodes"));
        links.add(link("CLIPS", baseUrl() + "/shows/" + id + "/clips"));
        links.add(link("MORESHOWS", baseUrl() + "/shows/" + id + "/moreshows"));
        JsonObject show = new JsonObject();
        show.add("id", source.get("id"));
        show.add("name", source.get("name"));
        show.add("description", source.get("description"));
        show.add("airDate", source.get("airDate"));
        if (source.has("twitter")) {
            show.add("twitter", source.get("twitter"));
        }
        show.add("links", links);
        return show;
    }

    /**
     * A show's part: GET /shows/<id>/moreepisodes?page=N, a page of its episodes by season and
     * number, as [{"items":[{"item":video}],"embedPagination":{"next"}}]; /clips, its clips as an
     * array of videos; /moreshows, the other shows nearest to it in air date as [{"items":[{"item":show}]}].
     */
    private void showPart(HttpExchange exchange, String id, String part, Map<String, String> query) throws IOException {
        JsonObject source = findShow(id);
        int page = page(query);
        if (source == null) {
            sendError(exchange, 404, "not found");
        } else if (page < 1) {
            sendError(exchange, 400, "bad page");
        } else if (part.equals("clips")) {
            JsonArray body = new JsonArray();
            for (JsonElement clip : source.has("clips") ? source.getAsJsonArray("clips") : new JsonArray()) {
                body.add(videoJson(clip.getAsJsonObject()));
            }
            sendJson(exchange, body);
        } else if (part.equals("moreepisodes")) {
            List<JsonObject> episodes = sortedEpisodes(source);
            String next = page * COLLECTION_PAGE_SIZE < episodes.size()
                    ? baseUrl() + "/shows/" + id + "/moreepisodes?page=" + (page + 1) : null;
            sendJson(exchange, videoItems(pageOf(episodes, page, COLLECTION_PAGE_SIZE), next));
        } else {
            // Other shows sort by absolute distance in air date from this one; ties keep catalog
            // order, since List.sort is stable.
            long airDate = java.time.Instant.parse(source.get("airDate").getAsString()).toEpochMilli();
            List<JsonObject> others = new ArrayList<>();
            for (JsonElement element : catalog.getAsJsonArray("shows")) {
                if (element != source) {
                    others.add(element.getAsJsonObject());
                }
            }
            others.sort(Comparator.comparing((JsonObject show) ->
                    Math.abs(java.time.Instant.parse(show.get("airDate").getAsString()).toEpochMilli() - airDate)));
            JsonArray items = new JsonArray();
            for (JsonObject other : others.subList(0, Math.min(MORE_SHOWS_SIZE, others.size()))) {
                JsonObject item = new JsonObject();
                item.add("item", showJson(other));
                items.add(item);
            }
            JsonObject moreshows = new JsonObject();
            moreshows.add("items", items);
            JsonArray body = new JsonArray();
            body.add(moreshows);
            sendJson(exchange, body);
        }
    }

    /**
     * The roadblock page: it offers the first episode of the show aired last, linked as the app's
     * go://videos/<id>.
     */
    private void roadBlockPage(HttpExchange exchange) throws IOException {
        JsonObject latest = null;
        for (JsonElement element : catalog.getAsJsonArray("shows")) {
            JsonObject show = element.getAsJsonObject();
            // With no show holding videos, latest stays null and the request ends in a 500.
            if (show.getAsJsonArray("videos").size() > 0 && (latest == null
                    || show.get("airDate").getAsString().compareTo(latest.get("airDate").getAsString()) > 0)) {
                latest = show;
            }
        }
        JsonObject video = latest.getAsJsonArray("videos").get(0).getAsJsonObject();
        sendHtml(exchange, "New on " + latest.get("name").getAsString(), "<a href=\"go://videos/"
                + video.get("id").getAsString() + "\">Watch " + video.get("name").getAsString() + "</a>");
    }

    /**
     * GET /videos/<id>/moreepisodes: the episodes of the video's show that follow it by season and
     * number, then the show's first ones, so each video has a next one, as
     * [{"items":[{"item":video}],"embedPagination":{}}].
     */
    private void videoMoreEpisodes(HttpExchange exchange, String id) throws IOException {
        JsonObject source = findVideo(id);
        JsonObject show = source != null && source.has("showId") ? findShow(source.get("showId").getAsString()) : null;
        if (show == null) {
            sendError(exchange, 404, "not found");
            return;
        }
        List<JsonObject> episodes = sortedEpisodes(show);
        int at = 0;
        while (at < episodes.size() && !episodes.get(at).get("id").getAsString().equals(id)) {
            at++;
        }
        // The ones after the video, then the ones before it (all of them when it is not an episode).
        List<JsonObject> following = new ArrayList<>(episodes.subList(Math.min(at + 1, episodes.size()), episodes.size()));
        // Example: episodes a, b, c, d and id c give at 2 and the list d, a, b; an unknown id
        // gives at 4 and all four.
        following.addAll(episodes.subList(0, at));
        sendJson(exchange, videoItems(following, null));
    }

    /** The show's episodes by season and number. */
    private static List<JsonObject> sortedEpisodes(JsonObject show) {
        List<JsonObject> episodes = new ArrayList<>();
        for (JsonElement element : show.getAsJsonArray("videos")) {
            episodes.add(element.getAsJsonObject());
        }
        episodes.sort(Comparator.comparing((JsonObject video) -> video.get("seasonNumber").getAsInt())
                .thenComparing(video -> video.get("episodeNumber").getAsInt()));
        return episodes;
    }

    /** The videos as [{"items":[{"item":video}],"embedPagination":{"next"}}], next absent when null. */
    private JsonArray videoItems(List<JsonObject> videos, String next) {
        JsonArray items = new JsonArray();
        for (JsonObject video : videos) {
            JsonObject item = new JsonObject();
            item.add("item", videoJson(video));
            items.add(item);
        }
        JsonObject moreepisodes = new JsonObject();
        moreepisodes.add("items", items);
        moreepisodes.add("embedPagination", pagination(next));
        JsonArray body = new JsonArray();
        body.add(moreepisodes);
        return body;
    }

    /** The catalog video (a show's video, else its clip) with the id, or null. */
    private JsonObject findVideo(String id) {
        for (JsonElement element : catalog.getAsJsonArray("shows")) {
            JsonObject show = element.getAsJsonObject();
            JsonObject found = findBy(show.getAsJsonArray("videos"), "id", id);
            if (found == null && show.has("clips")) {
                found = findBy(show.getAsJsonArray("clips"), "id", id);
            }
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * A video: an EPISODE unless the catalog gives its type; "description" as {"standard"}, "show"
     * as {"id","name"} of the catalog show it belongs to; links SELF and IMAGE_16x9.
     */
    private JsonObject videoJson(JsonObject source) {
        String id = source.get("id").getAsString();
        JsonArray links = new JsonArray();
        links.add(link("SELF", baseUrl() + "/videos/" + id));
        links.add(link("IMAGE_16x9", imageUrl("video-" + id) + "?width={width}"));
        links.add(link("PLAY", baseUrl() + "/videos/" + id + "/stream"));
        links.add(link("MOREEPISODES", baseUrl() + "/videos/" + id + "/moreepisodes"));
        JsonObject description = new JsonObject();
        description.add("standard", source.get("description"));
        JsonObject video = new JsonObject();
        video.add("id", source.get("id"));
        video.add("name", source.get("name"));
        video.add("description", description);
        JsonObject owner = source.has("showId") ? findShow(source.get("showId").getAsString()) : null;
        if (owner != null) {
            JsonObject show = new JsonObject();
            show.add("id", owner.get("id"));
            show.add("name", owner.get("name"));
            video.add("show", show);
        }
        video.addProperty("type", source.has("type") ? source.get("type").getAsString() : "EPISODE");
        video.add("duration", source.get("duration"));
        video.add("episodeNumber", source.get("episodeNumber"));
        video.add("seasonNumber", source.get("seasonNumber"));
        video.add("links", links);
        // Every video gets the catalog's first network, whatever its show.
        video.add("primaryNetwork", primaryNetwork(catalog.getAsJsonArray("networks").get(0).getAsJsonObject()));
        video.addProperty("socialUrl", baseUrl() + "/videos/" + id);
        return video;
    }

    /** A catalog network as a video's or live stream's primaryNetwork: {"code","name","logoColorUrl"}. */
    private JsonObject primaryNetwork(JsonObject network) {
        JsonObject primaryNetwork = new JsonObject();
        primaryNetwork.add("code", network.get("code"));
        primaryNetwork.add("name", network.get("name"));
        primaryNetwork.addProperty("logoColorUrl", imageUrl("network-" + network.get("code").getAsString()) + "?width=400");
        return primaryNetwork;
    }

    /**
     * GET /videos/<id>/stream: the video's stream with its ads stitched in, one ad in a preroll
     * break and one in a midroll at half the content. The media is /streams/<id>/master.m3u8 as
     * long as content and ads together; each ad's and break's beacons and the content beacons (3
     * and 10 watched seconds) are /beacons/<session>/..., the ping /ping/<session>.
     */
    private JsonObject videoStreamJson(JsonObject source) {
        String id = source.get("id").getAsString();
        String session = UUID.randomUUID().toString();
        int content = contentSeconds != null ? contentSeconds : source.get("duration").getAsInt();
        // Integer division, then past the preroll: 121 s of content gives a midroll at 60 + 10.3 =
        // 70.3 s of stream time and a stream of ceil(141.6) = 142 s.
        double midroll = content / 2 + AD_SECONDS;
        JsonArray breaks = new JsonArray();
        breaks.add(adBreak(session, "preroll", 0));
        breaks.add(adBreak(session, "midroll", midroll));
        JsonArray contentBeacons = new JsonArray();
        for (int progress : new int[] {3, 10}) {
            JsonObject beacon = beacon(session, "content-" + progress);
            beacon.addProperty("progress", progress);
            contentBeacons.add(beacon);
        }
        JsonObject upLynk = new JsonObject();
        upLynk.addProperty("pingUrl", baseUrl() + "/ping/" + session);
        JsonObject vendorAttributes = new JsonObject();
        vendorAttributes.add("upLynk", upLynk);
        JsonObject stream = new JsonObject();
        stream.addProperty("sessionId", session);
        stream.addProperty("ssdaiStreamUrl", baseUrl() + "/streams/" + id + "/master.m3u8?seconds="
                + (int) Math.ceil(content + 2 * AD_SECONDS));
        stream.add("adBreaks", breaks);
        stream.add("contentBeacons", contentBeacons);
        stream.add("vendorAttributes", vendorAttributes);
        return stream;
    }

    private JsonObject adBreak(String session, String position, double start) {
        String name = position + "-ad";
        JsonObject ad = new JsonObject();
        ad.addProperty("startTime", start);
        ad.addProperty("duration", AD_SECONDS);
        ad.addProperty("fwAdId", name);
        ad.addProperty("fwCreativeId", name + "-creative");
        ad.addProperty("moatParam", name);
        for (String event : new String[] {"impression", "firstQuartile", "midpoint", "thirdQuartile", "complete", "clickTracking"}) {
            JsonArray beacons = new JsonArray();
            beacons.add(beacon(session, name + "/" + event));
            ad.add(event, beacons);
        }
        JsonArray clickThrough = new JsonArray();
        clickThrough.add(beacon(session, name + "/clickThrough"));
        ad.add("clickThrough", clickThrough);
        JsonArray ads = new JsonArray();
        ads.add(ad);
        JsonArray impression = new JsonArray();
        impression.add(beacon(session, position + "/impression"));
        JsonObject adBreak = new JsonObject();
        adBreak.addProperty("startTime", start);
        adBreak.addProperty("endTime", start + AD_SECONDS);
        adBreak.addProperty("duration", AD_SECONDS);
        adBreak.addProperty("position", position);
        adBreak.addProperty("type", position);
        adBreak.add("impression", impression);
        adBreak.add("ads", ads);
        return adBreak;
    }

    private JsonObject beacon(String session, String name) {
        JsonObject beacon = new JsonObject();
        beacon.addProperty("beaconUrl", baseUrl() + "/beacons/" + session + "/" + name);
        return beacon;
    }

    /** GET /ping/<session>?ev=..&playerTime=..: the next ping is due 10 s of stream time later. */
    private JsonObject ping(Map<String, String> query) {
        JsonObject body = new JsonObject();
        String playerTime = query.get("playerTime");
        if (playerTime == null) {
            body.addProperty("error", "playerTime is required");
            return body;
        }
        // The ev parameter is ignored; a playerTime that is not a number ends in a 500.
        body.addProperty("next_time", Double.parseDouble(playerTime) + 10);
        return body;
    }

    /**
     * A live stream of the catalog: its network, the show on air now and its stream, made for a
     * new session: the media /streams/<id>/master.m3u8 (LIVE_SECONDS long), no ad breaks of its
     * own, and the ping /livestreams/<id>/ping/<session> that announces them.
     */
    private JsonObject liveStreamJson(JsonObject source) {
        String id = source.get("id").getAsString();
        String session = UUID.randomUUID().toString();
        JsonObject network = findBy(catalog.getAsJsonArray("networks"), "code", source.get("network").getAsString());
        JsonObject show = findShow(source.get("nowPlaying").getAsString());
        JsonObject nowPlaying = new JsonObject();
        nowPlaying.add("id", show.get("id"));
        nowPlaying.add("name", show.get("name"));
        JsonObject upLynk = new JsonObject();
        upLynk.addProperty("pingUrl", baseUrl() + "/livestreams/" + id + "/ping/" + session);
        JsonObject vendorAttributes = new JsonObject();
        vendorAttributes.add("upLynk", upLynk);
        JsonObject stream = new JsonObject();
        stream.addProperty("sessionId", session);
        stream.addProperty("ssdaiStreamUrl", baseUrl() + "/streams/" + id + "/master.m3u8?seconds=" + LIVE_SECONDS);
        stream.add("vendorAttributes", vendorAttributes);
        JsonArray links = new JsonArray();
        links.add(link("SELF", baseUrl() + "/livestreams/" + id));
        JsonObject liveStream = new JsonObject();
        liveStream.add("id", source.get("id"));
        liveStream.add("name", source.get("name"));
        liveStream.add("links", links);
        liveStream.add("primaryNetwork", primaryNetwork(network));
        liveStream.add("nowPlaying", nowPlaying);
        liveStream.add("stream", stream);
        return liveStream;
    }

    /**
     * GET /livestreams/<id>/ping/<session>?ev=..&playerTime=..: as the ping of a video, with the
     * live ad breaks (ads.breaks) that are not over by playerTime and start within its next minute:
     * one every LIVE_AD_INTERVAL s from the stream's firstAdBreak (s).
     */
    private JsonObject livePing(JsonObject source, Map<String, String> query) {
        JsonObject body = ping(query);
        if (body.has("error")) {
            return body;
        }
        double playerTime = Double.parseDouble(query.get("playerTime"));
        JsonArray breaks = new JsonArray();
        // Example: firstAdBreak 30 and playerTime 95 test starts 30 (over at 40.3, skipped), 90
        // (kept) and 150 (kept, below 155), then stop at 210.
        for (double start = source.get("firstAdBreak").getAsDouble(); start < playerTime + 60; start += LIVE_AD_INTERVAL) {
            if (start + AD_SECONDS > playerTime) {
                JsonObject adBreak = new JsonObject();
                adBreak.addProperty("startTime", start);
                adBreak.addProperty("duration", AD_SECONDS);
                adBreak.addProperty("endTime", start + AD_SECONDS);
                adBreak.addProperty("breakEnd", start + AD_SECONDS);
                adBreak.addProperty("position", "midroll");
                adBreak.addProperty("type", "midroll");
                breaks.add(adBreak);
            }
        }
        JsonObject ads = new JsonObject();
        ads.add("breaks", breaks);
        body.add("ads", ads);
        return body;
    }

    /** GET /genres?page=N: a page of the catalog's genres, the next page's URL in a Link header. */
    private void genres(HttpExchange exchange, Map<String, String> query) throws IOException {
        List<JsonObject> genres = new ArrayList<>();
        for (JsonElement element : catalog.getAsJsonArray("genres")) {
            genres.add(genreJson(element.getAsJsonObject()));
        }
        sendPage(exchange, genres, page(query), baseUrl() + "/genres");
    }

    /** GET /genres/<id>: an array with the genre; GET /genres/<id>/shows?page=N: a page of its shows. */
    private void genre(HttpExchange exchange, String id, boolean shows, Map<String, String> query) throws IOException {
        JsonObject source = findById("genres", id);
        if (source == null) {
            sendError(exchange, 404, "not found");
        } else if (shows) {
            List<JsonObject> items = new ArrayList<>();
            for (JsonElement showId : source.getAsJsonArray("shows")) {
                items.add(showJson(findShow(showId.getAsString())));
            }
            sendPage(exchange, items, page(query), baseUrl() + "/genres/" + id + "/shows");
        } else {
            JsonArray body = new JsonArray();
            body.add(genreJson(source));
            sendJson(exchange, body);
        }
    }

    /** A genre: {"id","name","logoGreyscaleUrl","links":[SELF, SHOWS]}. */
    private JsonObject genreJson(JsonObject source) {
        String id = source.get("id").getAsString();
        JsonArray links = new JsonArray();
        links.add(link("SELF", baseUrl() + "/genres/" + id));
        links.add(link("SHOWS", baseUrl() + "/genres/" + id + "/shows"));
        JsonObject genre = new JsonObject();
        genre.add("id", source.get("id"));
        genre.add("name", source.get("name"));
        genre.addProperty("logoGreyscaleUrl", imageUrl("genre-" + id));
        genre.add("links", links);
        return genre;
    }

    /** Sends page N (1-based) of items as an array, with a Link header to the next page when there is one. */
    private void sendPage(HttpExchange exchange, List<JsonObject> items, int page, String url) throws IOException {
        if (page < 1) {
            sendError(exchange, 400, "bad page");
            return;
        }
        JsonArray body = new JsonArray();
        pageOf(items, page, PAGE_SIZE).forEach(body::add);
        if (page * PAGE_SIZE < items.size()) {
            exchange.getResponseHeaders().set("Link", "<" + url + "?page=" + (page + 1) + ">; rel=\"next\"");
        }
        sendJson(exchange, body);
    }

    /** The featured (home) page: page 1 of each collection the catalog's featuredPage names. */
    private JsonArray featuredPage() {
        JsonArray body = new JsonArray();
        for (JsonElement slug : catalog.getAsJsonArray("featuredPage")) {
            body.add(collectionPage(findCollection(slug.getAsString()), 1));
        }
        return body;
    }

    /** GET /collections/<slug>?page=N: an array with that page of the collection. */
    private void collection(HttpExchange exchange, String slug, Map<String, String> query) throws IOException {
        JsonObject source = findCollection(slug);
        int page = page(query);
        if (source == null) {
            sendError(exchange, 404, "not found");
        } else if (page < 1) {
            sendError(exchange, 400, "bad page");
        } else {
            JsonArray body = new JsonArray();
            body.add(collectionPage(source, page));
            sendJson(exchange, body);
        }
    }

    private JsonObject findCollection(String slug) {
        return findBy(catalog.getAsJsonArray("collections"), "slug", slug);
    }

    /**
     * One page of a collection: {"id","name","slug","links":[SELF],"items":[{"type","item"}],
     * "embedPagination":{"next"}}, next absent on the last page. A curated list (a collection with a
     * description) also has its "description" and IMAGE_1x1 and IMAGE_4x3 links sized by {width}.
     */
    private JsonObject collectionPage(JsonObject source, int page) {
        String slug = source.get("slug").getAsString();
        JsonArray entries = source.getAsJsonArray("items");
        JsonArray items = new JsonArray();
        for (JsonElement element : pageOf(entries.asList(), page, COLLECTION_PAGE_SIZE)) {
            JsonObject entry = element.getAsJsonObject();
            String type = entry.get("type").getAsString();
            String id = entry.get("id").getAsString();
            JsonObject item = new JsonObject();
            item.addProperty("type", type);
            // A nested collection contributes its own first page.
            item.add("item", "show".equals(type) ? showJson(findShow(id))
                    : "collection".equals(type) ? collectionPage(findCollection(id), 1) : videoJson(findVideo(id)));
            items.add(item);
        }
        JsonArray links = new JsonArray();
        links.add(link("SELF", baseUrl() + "/collections/" + slug));
        JsonObject collection = new JsonObject();
        if (source.has("description")) {
            collection.add("description", source.get("description"));
            links.add(link("IMAGE_1x1", imageUrl("curatedlist-" + slug) + "?width={width}"));
            links.add(link("IMAGE_4x3", imageUrl("curatedlist-" + slug) + "?width={width}"));
        }
        collection.addProperty("id", slug);
        collection.add("name", source.get("name"));
        collection.addProperty("slug", slug);
        collection.add("links", links);
        collection.add("items", items);
        collection.add("embedPagination", pagination(page * COLLECTION_PAGE_SIZE < entries.size()
                ? baseUrl() + "/collections/" + slug + "?page=" + (page + 1) : null));
        return collection;
    }

    /**
     * GET /continue-watching, /favorite-shows or /watch-later ?page=N: {"result":[videos and shows,
     * a show with "type":"SHOW", a video with a position with "progress" = position / duration],
     * "embedPagination":{"next"}}.
     */
    private void myVideosPage(HttpExchange exchange, String list, Map<String, String> query) throws IOException {
        int page = page(query);
        if (page < 1) {
            sendError(exchange, 400, "bad page");
            return;
        }
        List<JsonObject> entries;
        synchronized (this) {
            // Pages a copy taken under the lock, so a concurrent PUT or DELETE cannot change the
            // list mid-page.
            entries = new ArrayList<>(myVideos.get(list));
        }
        JsonArray result = new JsonArray();
        for (JsonObject entry : pageOf(entries, page, PAGE_SIZE)) {
            if ("show".equals(entry.get("type").getAsString())) {
                JsonObject show = showJson(findShow(entry.get("id").getAsString()));
                show.addProperty("type", "SHOW");
                if (!"favorite-shows".equals(list)) {
                    // A video list's items are read as videos: a show's description comes as a video's.
                    JsonObject description = new JsonObject();
                    description.add("standard", show.remove("description"));
                    show.add("description", description);
                }
                result.add(show);
                continue;
            }
            JsonObject source = findVideo(entry.get("id").getAsString());
            JsonObject video = videoJson(source);
            if (entry.has("position")) {
                // The position is kept in seconds: 300 s of a 1200 s video gives progress 0.25.
                video.addProperty("progress", entry.get("position").getAsFloat() / source.get("duration").getAsFloat());
            }
            result.add(video);
        }
        JsonObject body = new JsonObject();
        body.add("result", result);
        body.add("embedPagination", pagination(page * PAGE_SIZE < entries.size()
                ? baseUrl() + "/" + list + "?page=" + (page + 1) : null));
        sendJson(exchange, body);
    }

    /**
     * PUT /{list}/{id} puts the catalog's video or show at the top of the list; DELETE /{list}/{id}
     * takes it off (404 when the list does not hold it). A PUT with ?position=ms keeps a video's position.
     */
    private void changeMyVideos(HttpExchange exchange, String list, String id, String rawQuery) throws IOException {
        boolean put = "PUT".equals(exchange.getRequestMethod());
        if (!put && !"DELETE".equals(exchange.getRequestMethod())) {
            sendError(exchange, 405, "method not allowed");
            return;
        }
        // An id that is both a video and a show counts as a video; an unknown id on PUT only
        // removes, then 404 unless something was removed.
        String type = findVideo(id) != null ? "video" : findShow(id) != null ? "show" : null;
        boolean found;
        synchronized (this) {
            found = myVideos.get(list).removeIf(entry -> entry.get("id").getAsString().equals(id));
            if (put && type != null) {
                JsonObject entry = new JsonObject();
                entry.addProperty("type", type);
                entry.addProperty("id", id);
                String position = parseQuery(rawQuery).get("position");
                if (position != null) {
                    // Milliseconds become whole seconds: 90500 gives 90.
                    entry.addProperty("position", Long.parseLong(position) / 1000);
                }
                myVideos.get(list).add(0, entry);
                found = true;
            }
        }
        if (!found) {
            sendError(exchange, 404, "not found");
        } else {
            send(exchange, 200, "application/json; charset=utf-8", "{}".getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * GET /search?query=Q&page=N: an array with that page of the shows and videos whose name or
     * description holds Q, case aside: {"items":[{"type","item"}],"embedPagination":{"next"}}.
     */
    private void search(HttpExchange exchange, Map<String, String> query) throws IOException {
        String text = query.getOrDefault("query", "").trim();
        int page = page(query);
        if (text.isEmpty() || page < 1) {
            sendError(exchange, 400, "a query and a good page are required");
            return;
        }
        List<JsonObject> matches = new ArrayList<>();
        for (JsonElement show : catalog.getAsJsonArray("shows")) {
            if (holds(show.getAsJsonObject(), text)) {
                matches.add(entry("show", showJson(show.getAsJsonObject())));
            }
            // Search covers each show's videos but not its clips.
            for (JsonElement video : show.getAsJsonObject().getAsJsonArray("videos")) {
                if (holds(video.getAsJsonObject(), text)) {
                    matches.add(entry("video", videoJson(video.getAsJsonObject())));
                }
            }
        }
        JsonArray items = new JsonArray();
        pageOf(matches, page, PAGE_SIZE).forEach(items::add);
        JsonObject results = new JsonObject();
        results.add("items", items);
        results.add("embedPagination", pagination(page * PAGE_SIZE < matches.size()
                ? baseUrl() + "/search?query=" + encode(text) + "&page=" + (page + 1) : null));
        JsonArray body = new JsonArray();
        body.add(results);
        sendJson(exchange, body);
    }

    /** GET /shows/<id>/categories: a category per season of the show's videos, [{"id","name"}]. */
    private void categories(HttpExchange exchange, String showId) throws IOException {
        JsonObject show = findShow(showId);
        if (show == null) {
            sendError(exchange, 404, "not found");
            return;
        }
        JsonArray body = new JsonArray();
        show.getAsJsonArray("videos").asList().stream()
                .map(video -> video.getAsJsonObject().get("seasonNumber").getAsInt())
                .distinct().sorted().forEach(season -> {
                    JsonObject category = new JsonObject();
                    category.addProperty("id", showId + "-season-" + season);
                    category.addProperty("name", "Season " + season);
                    body.add(category);
                });
        sendJson(exchange, body);
    }

    private static boolean holds(JsonObject source, String text) {
        String lower = text.toLowerCase();
        return source.get("name").getAsString().toLowerCase().contains(lower)
                || source.get("description").getAsString().toLowerCase().contains(lower);
    }

    private static JsonObject entry(String type, JsonObject item) {
        JsonObject entry = new JsonObject();
        entry.addProperty("type", type);
        entry.add("item", item);
        return entry;
    }

    private static JsonObject pagination(String next) {
        JsonObject pagination = new JsonObject();
        if (next != null) {
            pagination.addProperty("next", next);
        }
        return pagination;
    }

    /** Page N (1-based) of items, pageSize to a page: none past the end. */
    private static <T> List<T> pageOf(List<T> items, int page, int pageSize) {
        // Example: 23 items, size 10: page 3 gives items 20 to 22, page 5 starts at min(40, 23)
        // and gives none.
        int from = Math.min((page - 1) * pageSize, items.size());
        return items.subList(from, Math.min(from + pageSize, items.size()));
    }

    /** The 1-based ?page=N parameter (1 when absent), or 0 when it is not a number. */
    private static int page(Map<String, String> query) {
        String pageParam = query.getOrDefault("page", "1");
        // Up to six digits only, so "0", "-1", "abc" and seven-digit numbers all give 0, which
        // callers answer with 400.
        return pageParam.matches("\\d{1,6}") ? Integer.parseInt(pageParam) : 0;
    }

    private String networkNames() {
        return StreamSupport.stream(catalog.getAsJsonArray("networks").spliterator(), false)
                .map(element -> element.getAsJsonObject().get("name").getAsString())
                .collect(Collectors.joining(" and "));
    }

    private String imageUrl(String name) {
        return baseUrl() + "/images/" + name + ".png";
    }

    private static JsonObject link(String rel, String href) {
        JsonObject link = new JsonObject();
        link.addProperty("rel", rel);
        link.addProperty("href", href);
        return link;
    }

    /** A small 16:9 PNG filled with a colour derived from the image name. */
    private static byte[] placeholderPng(String name) throws IOException {
        BufferedImage image = new BufferedImage(IMAGE_WIDTH, IMAGE_HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        // The low 24 bits of the name's hash give the RGB colour, so one name always draws the
        // same colour.
        graphics.setColor(new Color(name.hashCode() & 0xFFFFFF));
        graphics.fillRect(0, 0, IMAGE_WIDTH, IMAGE_HEIGHT);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> params = new LinkedHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return params;
        }
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            // On a repeated key the first value wins; a key without "=" gets an empty value.
            params.putIfAbsent(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static String encode(String value) {
        // URLEncoder writes spaces as "+", which would not decode as a space in a URL fragment.
        return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static void sendJson(HttpExchange exchange, JsonElement body) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void sendError(HttpExchange exchange, int status, String message) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("error", message);
        send(exchange, status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void sendHtml(HttpExchange exchange, String title, String text) throws IOException {
        send(exchange, 200, "text/html; charset=utf-8", html(title, text).getBytes(StandardCharsets.UTF_8));
    }

    private static String html(String title, String text) {
        return "<!DOCTYPE html><html><head><title>" + title + "</title></head><body><h1>" + title
                + "</h1><p>" + text + "</p></body></html>";
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
