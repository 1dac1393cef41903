// Stand-in for the app's client/content server (Constants.OBVOMEX_API_HOST_URL, served under /client): OAuth, client, feeds.
package com.obvomex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import static com.obvomex.backend.Backend.arr;
import static com.obvomex.backend.Backend.bool;
import static com.obvomex.backend.Backend.error;
import static com.obvomex.backend.Backend.now;
import static com.obvomex.backend.Backend.num;
import static com.obvomex.backend.Backend.obj;
import static com.obvomex.backend.Backend.pub;
import static com.obvomex.backend.Backend.str;
import static com.obvomex.backend.Backend.strings;

/**
 * The client/content API: an OAuth client-credentials token, then the client, its news feed and content, read from
 * state seeded from seed.json. Every call but the token one needs a valid oauth_token. Also the Vimeo player's
 * config JSON (/vimeo/video/ID/config) that utils/video/extractor_vimeo reads.
 */
public final class ClientApi {

    static final String PREFIX = "/client";
    private static final int FEED_PAGE_SIZE = 10;
    private static final int GALLERY_PAGE_SIZE = 9;

    private final Backend backend;
    private final String oauthIdentifier;
    private final String oauthSecret;
    private final JsonObject client;
    final List<JsonObject> cards = new ArrayList<>();
    private final JsonObject cardDefaults;
    private final JsonObject featuredFeeds;
    private final JsonObject feedFilters;
    private final Map<String, JsonObject> quizzes = new HashMap<>();
    private final Map<String, JsonObject> challenges = new HashMap<>();
    private final Map<String, JsonObject> galleries = new HashMap<>();
    private final JsonObject cities;
    private final JsonArray ctaButtons;
    private final JsonObject htmlWidget;
    private final JsonObject liveAnimations;
    private final JsonObject forceUpdate;
    private final Map<String, JsonObject> poi = new LinkedHashMap<>();
    private final String carouselBorderColor;
    private final Map<String, JsonObject> vimeo = new HashMap<>();
    final Map<String, Long> tokens = new HashMap<>();
    private int tokenSeconds = 7200;
    /** poll content id -> (user id -> option id) */
    final Map<String, Map<String, String>> votes = new HashMap<>();
    /** reward content id -> (user id -> redemptions) */
    final Map<String, Map<String, Integer>> redemptions = new HashMap<>();
    final List<JsonObject> referrals = new ArrayList<>();
    private int nextCardId = 9000;

    ClientApi(Backend backend, JsonObject seed) {
        this.backend = backend;
        JsonObject oauth = seed.getAsJsonObject("oauth");
        oauthIdentifier = str(oauth, "identifier");
        oauthSecret = str(oauth, "secret");
        JsonObject s = seed.getAsJsonObject("client_server");
        client = s.getAsJsonObject("client");
        client.addProperty("oauth_identifier", oauthIdentifier);
        client.addProperty("oauth_secret", oauthSecret);
        cardDefaults = s.getAsJsonObject("card_defaults");
        for (JsonElement e : arr(s, "cards")) {
            cards.add(withDefaults(e.getAsJsonObject()));
        }
        featuredFeeds = s.getAsJsonObject("featured_feeds");
        feedFilters = s.getAsJsonObject("feed_filters");
        for (JsonElement e : arr(s, "quizzes")) {
            quizzes.put(str(e.getAsJsonObject(), "_id"), e.getAsJsonObject());
        }
        for (JsonElement e : arr(s, "challenges")) {
            challenges.put(str(e.getAsJsonObject(), "_id"), e.getAsJsonObject());
        }
        for (JsonElement e : arr(s, "galleries")) {
            galleries.put(str(e.getAsJsonObject(), "_id"), e.getAsJsonObject());
        }
        cities = s.getAsJsonObject("cities");
        ctaButtons = arr(s, "cta_buttons");
        htmlWidget = s.getAsJsonObject("home_screen_widget");
        liveAnimations = s.getAsJsonObject("live_animations");
        forceUpdate = s.getAsJsonObject("force_update");
        for (JsonElement e : arr(s, "poi")) {
            poi.put(str(e.getAsJsonObject(), "username"), e.getAsJsonObject());
        }
        carouselBorderColor = str(s, "carousel_border_color");
        for (JsonElement e : arr(s, "vimeo")) {
            vimeo.put(str(e.getAsJsonObject(), "_id"), e.getAsJsonObject());
        }
    }

    /** The card completed with the seed's card defaults ("{card}" in them becomes the card id). */
    private JsonObject withDefaults(JsonObject card) {
        String defaults = Backend.GSON.toJson(cardDefaults).replace("{card}", str(card, "_id"));
        merge(JsonParser.parseString(defaults).getAsJsonObject(), card);
        backend.collectSeedImages(card);
        return card;
    }

    /** Copies into "to" what it lacks of "from" (objects merged key by key). */
    private static void merge(JsonObject from, JsonObject to) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            if (!to.has(e.getKey())) {
                to.add(e.getKey(), e.getValue().deepCopy());
            } else if (e.getValue().isJsonObject() && to.get(e.getKey()).isJsonObject()) {
                merge(e.getValue().getAsJsonObject(), to.getAsJsonObject(e.getKey()));
            }
        }
    }

    // ----------------------------------------------------------------------------------------- state, for tests

    /** A card's stored record by card id (null when none). */
    public JsonObject card(String cardId) {
        synchronized (backend.lock) {
            for (JsonObject card : cards) {
                if (cardId.equals(str(card, "_id"))) {
                    return card.deepCopy();
                }
            }
            return null;
        }
    }

    /** The option a user voted for in a poll (by the poll's content id), or null. */
    public String vote(String pollId, String userId) {
        synchronized (backend.lock) {
            Map<String, String> v = votes.get(pollId);
            return v == null ? null : v.get(userId);
        }
    }

    /** The stored client record, as the app reads it at its next GET /client. */
    public JsonObject clientRecord() {
        return client;
    }

    /** The lifetime of the tokens issued from now on (back to 7200 s at the next reset). */
    public void setTokenLifetime(int seconds) {
        synchronized (backend.lock) {
            tokenSeconds = seconds;
        }
    }

    // ----------------------------------------------------------------------------------------- routes

    void routes() {
        // Client credentials are taken only from the query string or the request body. The
        // Authorization header is not read here, so clients that send their credentials with HTTP
        // Basic authentication, which OAuth 2.0 token endpoints are expected to accept, get 401
        // invalid_client from this stub.
        backend.route("POST", PREFIX, "oauth/token", c -> {
            String grant = c.q("grant_type") != null ? c.q("grant_type") : c.b("grant_type");
            String id = c.q("client_id") != null ? c.q("client_id") : c.b("client_id");
            String secret = c.q("client_secret") != null ? c.q("client_secret") : c.b("client_secret");
            if (!"client_credentials".equals(grant)) {
                throw error(400, obj("error", "unsupported_grant_type").toString());
            }
            if (!oauthIdentifier.equals(id) || !oauthSecret.equals(secret)) {
                throw error(401, obj("error", "invalid_client").toString());
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, System.currentTimeMillis() + tokenSeconds * 1000L);
            return obj("access_token", token, "token_type", "bearer", "expires_in", tokenSeconds, "scope", "public");
        });
        backend.route("GET", PREFIX, "client", c -> {
            auth(c);
            return obj("client", pub(client), "fan_wall_name", str(client, "fan_wall_name"),
                    "feed_icon", str(client, "feed_icon"), "feed_banner", str(client, "feed_banner"));
        });
        backend.route("GET", PREFIX, "client/feed", c -> {
            auth(c);
            boolean mainOnly = "true".equals(c.q("only_main_feed"));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject card : cards) {
                if (!mainOnly || !card.has("$main_feed") || bool(card, "$main_feed")) {
                    list.add(card);
                }
            }
            return feed(c, filter(c, list), "/client/client/feed");
        });
        backend.route("GET", PREFIX, "client/quizzes/([^/]+)", c -> {
            auth(c);
            JsonObject quiz = quizzes.get(c.p(1));
            if (quiz == null) {
                throw error(404, "Quiz Not Found");
            }
            return pub(quiz);
        });
        backend.route("GET", PREFIX, "client/featured_feeds", c -> {
            auth(c);
            return pub(featuredFeeds);
        });
        backend.route("GET", PREFIX, "client/featured_feeds/([^/]+)", c -> {
            auth(c);
            boolean main = c.p(1).equals(str(featuredFeeds.getAsJsonObject("main_feed"), "_id"));
            if (!main) {
                featuredFeed(c.p(1));
            }
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject card : cards) {
                if (main ? !card.has("$main_feed") || bool(card, "$main_feed")
                        : strings(card, "$featured_feeds").contains(c.p(1))) {
                    list.add(card);
                }
            }
            return feed(c, filter(c, list), "/client/client/featured_feeds/" + c.p(1));
        });
        backend.route("POST", PREFIX, "client/polls/([^/]+)/vote", c -> {
            auth(c);
            return vote(c);
        });
        backend.route("GET", PREFIX, "challenges/([^/]+)/challenge_steps", c -> {
            auth(c);
            JsonObject ch = challenges.get(c.p(1));
            if (ch == null) {
                throw error(404, "Challenge Not Found");
            }
            JsonArray steps = new JsonArray();
            for (JsonElement e : arr(ch, "challenge_steps")) {
                steps.add(pub(e.getAsJsonObject()));
            }
            return obj("challenge_steps", steps);
        });
        backend.route("POST", PREFIX, "challenge_steps/([^/]+)/validate", c -> {
            auth(c);
            return validateStep(c.p(1), c.q("value"));
        });
        backend.route("GET", PREFIX, "clients/([^/]+)/home_screen_feeds", c -> {
            auth(c);
            clientId(c.p(1));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject card : cards) {
                if (bool(card, "$home_screen")) {
                    list.add(card);
                }
            }
            return feed(c, list, null);
        });
        backend.route("GET", PREFIX, "clients/([^/]+)/home_screen_widget", c -> {
            auth(c);
            clientId(c.p(1));
            return pub(htmlWidget);
        });
        backend.route("POST", PREFIX, "client/redemptions", c -> {
            auth(c);
            return redeem(c);
        });
        backend.route("GET", PREFIX, "client/feed_filters", c -> {
            auth(c);
            if (c.q("featured_feed_id") != null) {
                featuredFeed(c.q("featured_feed_id"));
            }
            return pub(feedFilters.getAsJsonObject(c.q("featured_feed_id") == null ? "0" : c.q("featured_feed_id")));
        });
        backend.route("GET", PREFIX, "clients/([^/]+)/list_sections", c -> {
            auth(c);
            clientId(c.p(1));
            return pub(cities);
        });
        backend.route("POST", PREFIX, "client/referrals/invite", c -> {
            auth(c);
            referrals.add(obj("kind", "invite", "username", c.q("username"), "firstname", c.q("firstname"),
                    "lastname", c.q("lastname"), "friends_list", c.body.has("friends_list")
                            ? c.body.get("friends_list").deepCopy() : new JsonArray(), "_create_date", now()));
            return new JsonObject();
        });
        backend.route("POST", PREFIX, "client/referrals", c -> {
            auth(c);
            if (c.q("user_id") == null || backend.core.user(c.q("user_id")) == null) {
                throw error(404, "User Not Found");
            }
            referrals.add(obj("kind", "referer", "user_id", c.q("user_id"), "username", c.q("username"),
                    "location", c.q("location"), "_create_date", now()));
            return new JsonObject();
        });
        backend.route("GET", PREFIX, "clients/([^/]+)/force_app_update", c -> {
            // the app passes the user id where the client id goes; the answer is the client's either way
            auth(c);
            return pub(forceUpdate);
        });
        backend.route("GET", PREFIX, "clients/([^/]+)/cta_buttons", c -> {
            auth(c);
            clientId(c.p(1));
            JsonArray out = new JsonArray();
            for (JsonElement e : ctaButtons) {
                if (!admits(e.getAsJsonObject(), c.q("age"), c.q("gender"))) {
                    continue;
                }
                JsonObject button = pub(e.getAsJsonObject());
                String cardId = str(e.getAsJsonObject(), "$card");
                if (cardId != null) {
                    for (JsonObject card : cards) {
                        if (cardId.equals(str(card, "_id"))) {
                            button.add("card", render(card));
                        }
                    }
                }
                out.add(button);
            }
            return obj("cta_buttons", out);
        });
        backend.route("GET", PREFIX, "client/live_animations", c -> {
            auth(c);
            return pub(liveAnimations);
        });
        backend.route("GET", PREFIX, "clients/([^/]+)/get_poi_info", c -> {
            auth(c);
            clientId(c.p(1));
            JsonObject info = c.q("username") == null ? null : poi.get(c.q("username"));
            return info == null ? new JsonObject() : obj("list_section_entry_id", num(info, "list_section_entry_id", 0),
                    "list_section_id", num(info, "list_section_id", 0));
        });
        backend.route("POST", PREFIX, "clients/update_username", c -> {
            auth(c);
            JsonObject info = poi.remove(c.q("old_username"));
            if (info != null && c.q("new_username") != null) {
                info.addProperty("username", c.q("new_username"));
                poi.put(c.q("new_username"), info);
            }
            return new JsonObject();
        });
        backend.route("GET", PREFIX, "client/photo_galleries/([^/]+)", c -> {
            auth(c);
            return gallery(c);
        });
        backend.route("POST", PREFIX, "api/v3/clients/([^/]+)/create_vip_file", c -> {
            auth(c);
            return selfPublish(c);
        });
        backend.route("POST", PREFIX, "clients/([^/]+)/get_chat_card", c -> {
            auth(c);
            clientId(c.p(1));
            return chatCard(c);
        });
        backend.route("GET", "/vimeo", "video/([^/]+)/config", c -> {
            JsonObject v = vimeo.get(c.p(1));
            if (v == null) {
                throw error(404, "Video Not Found");
            }
            return obj("video", obj("id", Backend.parseInt(c.p(1), 0), "title", str(v, "title")),
                    "request", obj("files", obj("progressive", arr(v, "progressive").deepCopy())));
        });
        backend.route("GET", PREFIX, "clients/([^/]+)/get_chat_status", c -> {
            auth(c);
            clientId(c.p(1));
            JsonObject card = cardByContentOrId(c.q("card_id"));
            return obj("status", card != null && bool(card.getAsJsonObject("content"), "status"));
        });
    }

    // ----------------------------------------------------------------------------------------- helpers

    private void auth(Backend.Call c) {
        // The token is read only from the oauth_token query parameter. A token sent as
        // "Authorization: Bearer …", the header form that OAuth 2.0 resource servers are expected
        // to accept, is not looked at here and gets 401 invalid_token.
        String token = c.q("oauth_token");
        Long expiry = token == null ? null : tokens.get(token);
        if (expiry == null || expiry < System.currentTimeMillis()) {
            throw error(401, obj("error", "invalid_token").toString());
        }
    }

    private void clientId(String id) {
        if (!id.equals(str(client, "_id"))) {
            throw error(404, "Client Not Found");
        }
    }

    private JsonObject featuredFeed(String id) {
        for (JsonElement e : arr(featuredFeeds, "featured_feeds")) {
            if (id.equals(str(e.getAsJsonObject(), "_id"))) {
                return e.getAsJsonObject();
            }
        }
        throw error(404, "Featured Feed Not Found");
    }

    /** Whether the age and gender targeting of a button (none set: everyone) admits the asked age and gender. */
    private static boolean admits(JsonObject button, String age, String gender) {
        JsonObject g = button.getAsJsonObject("gender");
        boolean anyGender = !bool(g, "male") && !bool(g, "female") && !bool(g, "other");
        int years = Backend.parseInt(age, -1);
        int min = num(button.getAsJsonObject("age"), "min_age", -1);
        int max = num(button.getAsJsonObject("age"), "max_age", -1);
        return (anyGender || gender != null && bool(g, gender)) && (min < 0 || years >= min)
                && (max < 0 || years >= 0 && years <= max);
    }

    /** Cards of the asked card type and search text. */
    private List<JsonObject> filter(Backend.Call c, List<JsonObject> list) {
        String type = c.q("card_types[]");
        String search = c.q("search") == null ? null : c.q("search").toLowerCase(Locale.US);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject card : list) {
            if (type != null && !type.isEmpty() && !Arrays.asList(type.split(",")).contains(str(card, "type"))) {
                continue;
            }
            if (search != null && !search.isEmpty()) {
                JsonObject content = card.getAsJsonObject("content");
                String text = (str(content, "title") + " " + str(content, "caption") + " " + str(content, "description")
                        + " " + str(content, "name")).toLowerCase(Locale.US);
                if (!text.contains(search)) {
                    continue;
                }
            }
            out.add(card);
        }
        return out;
    }

    /** A page of cards as NewsFeedResponse reads it; pagination links carry "page". */
    private JsonObject feed(Backend.Call c, List<JsonObject> list, String path) {
        int page = path == null ? 1 : c.page();
        int size = path == null ? Math.max(1, list.size()) : FEED_PAGE_SIZE;
        int from = Math.min(list.size(), (page - 1) * size);
        int to = Math.min(list.size(), from + size);
        JsonArray out = new JsonArray();
        for (JsonObject card : list.subList(from, to)) {
            out.add(render(card));
        }
        return obj("cards", out, "pagination", pagination(path, page, to < list.size()),
                "carousel_border_color", carouselBorderColor);
    }

    private JsonObject pagination(String path, int page, boolean more) {
        String base = path == null ? null : backend.baseUrl + path + "?page=";
        return obj("next", base != null && more ? base + (page + 1) : null,
                "prev", base != null && page > 1 ? base + (page - 1) : null);
    }

    /** A card as NewsFeedItem reads it, with the poll percentages and reward counts of now. */
    JsonObject render(JsonObject card) {
        JsonObject out = pub(card);
        JsonObject content = out.getAsJsonObject("content");
        if (content != null && "poll".equalsIgnoreCase(str(card, "type"))) {
            content.add("options", percentages(card));
        }
        return out;
    }

    private JsonObject cardByContentOrId(String id) {
        if (id == null) {
            return null;
        }
        for (JsonObject card : cards) {
            if (id.equals(str(card, "_id")) || id.equals(str(card.getAsJsonObject("content"), "_id"))) {
                return card;
            }
        }
        return null;
    }

    private JsonArray percentages(JsonObject card) {
        String pollId = str(card.getAsJsonObject("content"), "_id");
        Map<String, String> pollVotes = votes.containsKey(pollId) ? votes.get(pollId) : new HashMap<String, String>();
        JsonArray options = arr(card.getAsJsonObject("content"), "options");
        int total = 0;
        int[] counts = new int[options.size()];
        for (int i = 0; i < options.size(); i++) {
            JsonObject o = options.get(i).getAsJsonObject();
            counts[i] = num(o, "$votes", 0);
            for (String chosen : pollVotes.values()) {
                if (chosen.equals(str(o, "_id"))) {
                    counts[i]++;
                }
            }
            total += counts[i];
        }
        JsonArray out = new JsonArray();
        for (int i = 0; i < options.size(); i++) {
            JsonObject o = pub(options.get(i).getAsJsonObject());
            o.addProperty("percentage", total == 0 ? 0 : Math.round(100f * counts[i] / total));
            out.add(o);
        }
        return out;
    }

    private Object vote(Backend.Call c) {
        JsonObject card = null;
        for (JsonObject x : cards) {
            if ("poll".equalsIgnoreCase(str(x, "type")) && c.p(1).equals(str(x.getAsJsonObject("content"), "_id"))) {
                card = x;
            }
        }
        if (card == null) {
            throw error(404, "Poll Not Found");
        }
        JsonObject vote = c.body.getAsJsonObject("survey_vote");
        String userId = str(vote, "afty_user_id");
        String option = str(vote, "survey_option_id");
        if (userId == null || backend.core.user(userId) == null) {
            throw error(404, "User Not Found");
        }
        boolean known = false;
        for (JsonElement e : arr(card.getAsJsonObject("content"), "options")) {
            known |= str(e.getAsJsonObject(), "_id").equals(option);
        }
        if (!known) {
            throw error(422, "Unknown poll option");
        }
        Map<String, String> pollVotes = votes.get(c.p(1));
        if (pollVotes == null) {
            pollVotes = new HashMap<>();
            votes.put(c.p(1), pollVotes);
        }
        if (pollVotes.containsKey(userId)) {
            throw error(422, "You have already voted in this poll");
        }
        pollVotes.put(userId, option);
        return obj("options_percentage", percentages(card));
    }

    private Object redeem(Backend.Call c) {
        JsonObject r = c.body.getAsJsonObject("redemption");
        String userId = str(r, "afty_user_id");
        String rewardId = str(r, "reward_id");
        if (userId == null || backend.core.user(userId) == null) {
            throw error(404, "User Not Found");
        }
        JsonObject card = null;
        for (JsonObject x : cards) {
            if ("reward".equalsIgnoreCase(str(x, "type")) && rewardId != null
                    && rewardId.equals(str(x.getAsJsonObject("content"), "_id"))) {
                card = x;
            }
        }
        if (card == null) {
            throw error(404, "Reward Not Found");
        }
        JsonObject content = card.getAsJsonObject("content");
        Map<String, Integer> byUser = redemptions.get(rewardId);
        if (byUser == null) {
            byUser = new HashMap<>();
            redemptions.put(rewardId, byUser);
        }
        int mine = byUser.containsKey(userId) ? byUser.get(userId) : 0;
        int max = num(content, "max_redemption_per_user", 0);
        if (max > 0 && mine >= max) {
            throw error(422, "You have already redeemed this reward");
        }
        if (num(content, "total_quantity_available", 0) > 0 && num(content, "quantity_available", 0) <= 0) {
            throw error(422, "This reward is no longer available");
        }
        byUser.put(userId, mine + 1);
        if (num(content, "total_quantity_available", 0) > 0) {
            content.addProperty("quantity_available", num(content, "quantity_available", 0) - 1);
        }
        content.addProperty("redeption_count", num(content, "redeption_count", 0) + 1);
        return obj("redemption", obj("afty_user_id", userId, "reward_id", rewardId), "_create_date", now());
    }

    private Object validateStep(String stepId, String value) {
        for (JsonObject ch : challenges.values()) {
            for (JsonElement e : arr(ch, "challenge_steps")) {
                JsonObject step = e.getAsJsonObject();
                if (!stepId.equals(str(step, "_id"))) {
                    continue;
                }
                String type = str(step, "type");
                if ("Geolocation".equals(type) || "AugmentedReality".equals(type)) {
                    return new JsonObject();
                }
                String expected = str(step, "value");
                if (value == null || expected == null || !expected.trim().equalsIgnoreCase(value.trim())) {
                    throw error(422, "Invalid code");
                }
                if ("SingleUseCode".equals(type)) {
                    if (bool(step, "$used")) {
                        throw error(422, "This code has already been used");
                    }
                    step.addProperty("$used", true);
                }
                return new JsonObject();
            }
        }
        throw error(404, "Challenge Step Not Found");
    }

    private Object gallery(Backend.Call c) {
        JsonObject g = galleries.get(c.p(1));
        if (g == null) {
            throw error(404, "Gallery Not Found");
        }
        JsonObject out = pub(g);
        JsonArray images = arr(g, "gallery_images");
        int page = c.page();
        int from = Math.min(images.size(), (page - 1) * GALLERY_PAGE_SIZE);
        int to = Math.min(images.size(), from + GALLERY_PAGE_SIZE);
        JsonArray part = new JsonArray();
        JsonObject theme = obj("_id", num(g, "_id", 0));
        for (String k : new String[] {"background_color", "text_color", "header_background_color", "header_text_color",
                "grid_button_pressed_color", "gallery_header_title", "list_seperator_color"}) {
            theme.addProperty(k, str(g, k));
        }
        for (int i = from; i < to; i++) {
            JsonObject image = images.get(i).getAsJsonObject().deepCopy();
            if (!image.has("theme")) {
                image.add("theme", theme);
            }
            part.add(image);
        }
        out.add("gallery_images", part);
        out.add("pagination", pagination("/client/client/photo_galleries/" + c.p(1), page, to < images.size()));
        return out;
    }

    /**
     * A self-published photo or audio file (multipart: the file part and the MultipartModel fields name, description,
     * type and the access flags; or JSON naming an already uploaded S3 URL as file_url): stored in S3, shown as a new card
     * at the top of the feed.
     */
    private Object selfPublish(Backend.Call c) {
        Map<String, String> fields = new HashMap<>();
        byte[] data = null;
        String type = c.contentType;
        String filename = "file";
        if (c.contentType.startsWith("multipart/")) {
            for (Backend.Multipart part : Backend.Multipart.parse(c)) {
                if (part.filename != null && data == null) {
                    data = part.data;
                    type = part.type;
                    filename = part.filename;
                } else {
                    fields.put(part.name, new String(part.data, StandardCharsets.UTF_8));
                }
            }
        } else if (c.body.size() > 0) {
            for (Map.Entry<String, JsonElement> e : c.body.entrySet()) {
                fields.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
        } else {
            data = c.raw;
        }
        fields.putAll(c.query);
        int id = nextCardId++;
        String url = fields.get("file_url");
        if (url == null) {
            if (data == null || data.length == 0) {
                throw error(422, "A file is required");
            }
            String ext = filename.contains(".") ? filename.substring(filename.lastIndexOf('.')) : "";
            url = backend.s3Put("vip/" + id + ext, data, type);
        } else {
            filename = url;
        }
        String kind = fields.get("type") == null ? "" : fields.get("type").toLowerCase(Locale.US);
        boolean audio = kind.startsWith("audio") || type.startsWith("audio/") || filename.endsWith(".mp3")
                || filename.endsWith(".m4a") || filename.endsWith(".wav");
        String title = fields.get("name") != null ? fields.get("name") : fields.get("title");
        JsonObject image = obj("original_url", audio ? null : url);
        // the app's cards show the caption: the description, where the app sends one
        String caption = fields.get("caption") != null ? fields.get("caption") : fields.get("description");
        JsonObject content = obj("_id", id, "title", title, "name", title, "caption", caption,
                "description", fields.get("description"), "self_published", true, "active", true, "status", true,
                "tags", new JsonArray(), "cover_images", new JsonArray(), "options", new JsonArray(),
                "images", obj("photo", image, "large", image, "thumbnail", image));
        if (audio) {
            content.addProperty("audio_file_url", url);
        }
        JsonObject card = obj("_id", String.valueOf(id), "type", audio ? "audiotrack" : "photo", "content", content,
                "access", access(fields), "created_at", now().substring(0, 19), "start_date", now(), "updated_at", now());
        cards.add(0, withDefaults(card));
        return obj("card", render(card));
    }

    /** Starts (status=1) or ends (status=0, card_id) a live chat card; answers the card as both parsers read it. */
    private Object chatCard(Backend.Call c) {
        JsonObject card;
        if ("1".equals(c.q("status"))) {
            int id = nextCardId++;
            Map<String, String> fields = new HashMap<>(c.query);
            JsonObject content = obj("_id", id, "title", "Live chat", "description", "Live chat with " + str(client, "name"),
                    "live_chat_created", true, "status", true, "active", true, "tags", new JsonArray(),
                    "cover_images", new JsonArray());
            card = obj("_id", String.valueOf(id), "type", "discussion", "content", content, "access", access(fields),
                    "created_at", now().substring(0, 19), "start_date", now(), "updated_at", now(),
                    "$feed_topic", c.q("feedTopicId"));
            cards.add(0, withDefaults(card));
        } else {
            card = cardByContentOrId(c.q("card_id"));
            if (card == null) {
                throw error(404, "Card Not Found");
            }
            card.getAsJsonObject("content").addProperty("status", false);
        }
        JsonObject out = render(card);
        JsonObject answer = out.deepCopy();
        answer.add("card", out);
        return answer;
    }

    private static JsonObject access(Map<String, String> fields) {
        return obj("vip_access", "true".equals(fields.get("vip_access")),
                "platinum_access", "true".equals(fields.get("platinum_access")),
                "gold_access", "true".equals(fields.get("gold_access")),
                "silver_access", "true".equals(fields.get("silver_access")),
                "bronze_access", "true".equals(fields.get("bronze_access")),
                "coin_access", "true".equals(fields.get("coin_access")),
                "coin_access_cost", Backend.parseInt(fields.get("coin_access_cost"), 0));
    }
}
