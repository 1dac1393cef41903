// Stand-in for the app's community server (Configs.getCoreHost(), served under /core): users, groups, messages, gifts, coins.
package com.obvomex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static com.obvomex.backend.Backend.arr;
import static com.obvomex.backend.Backend.array;
import static com.obvomex.backend.Backend.bool;
import static com.obvomex.backend.Backend.contains;
import static com.obvomex.backend.Backend.error;
import static com.obvomex.backend.Backend.newId;
import static com.obvomex.backend.Backend.now;
import static com.obvomex.backend.Backend.num;
import static com.obvomex.backend.Backend.obj;
import static com.obvomex.backend.Backend.page;
import static com.obvomex.backend.Backend.pub;
import static com.obvomex.backend.Backend.str;
import static com.obvomex.backend.Backend.strings;
import static com.obvomex.backend.Backend.time;

/**
 * The community API. The caller is the user bound to the request's "device_id" header (bound at sign-up and log-in).
 * Users are kept as JSON with the API's field names; lists of ids (groups, interests...) are expanded when answered.
 */
public final class CoreApi {

    static final String PREFIX = "/core";
    static final int SWAG_TYPE_BADGE = 0;
    static final int SWAG_TYPE_COIN = 5;
    static final int SWAG_TYPE_GIFT = 6;

    private final Backend backend;
    final Map<String, JsonObject> users = new LinkedHashMap<>();
    final Map<String, String> devices = new HashMap<>();
    final Map<String, JsonObject> groups = new LinkedHashMap<>();
    final List<JsonObject> messages = new ArrayList<>();
    final List<JsonObject> directs = new ArrayList<>();
    final List<JsonObject> interactions = new ArrayList<>();
    final List<JsonObject> gifts = new ArrayList<>();
    final Map<String, JsonObject> swags = new LinkedHashMap<>();
    final List<JsonObject> wallMessages = new ArrayList<>();
    final Map<String, JsonObject> communities = new LinkedHashMap<>();
    final Map<String, JsonObject> categories = new LinkedHashMap<>();
    final Map<String, JsonObject> tags = new LinkedHashMap<>();
    final List<JsonObject> channels = new ArrayList<>();
    final Map<String, String> inviteCodes = new HashMap<>();
    final List<JsonObject> invites = new ArrayList<>();
    private final JsonObject organization;
    private final JsonObject appSettings;
    private final JsonObject newUser;
    private final String defaultCommunity;
    private final int groupLikePoints;

    CoreApi(Backend backend, JsonObject seed) {
        this.backend = backend;
        JsonObject s = seed.getAsJsonObject("core");
        organization = s.getAsJsonObject("organization");
        appSettings = s.getAsJsonObject("app_settings");
        newUser = s.getAsJsonObject("new_user");
        groupLikePoints = num(s.getAsJsonObject("points"), "group_like", 0);
        for (JsonElement e : arr(s, "communities")) {
            communities.put(str(e.getAsJsonObject(), "_id"), e.getAsJsonObject());
            backend.nameImages(str(e.getAsJsonObject(), "_id"));
        }
        defaultCommunity = communities.keySet().iterator().next();
        for (JsonElement e : arr(s, "categories")) {
            categories.put(str(e.getAsJsonObject(), "_id"), e.getAsJsonObject());
            backend.nameImages(str(e.getAsJsonObject(), "_id"));
        }
        for (JsonElement e : arr(s, "tags")) {
            tags.put(str(e.getAsJsonObject(), "_id"), e.getAsJsonObject());
        }
        for (JsonElement e : arr(s, "swags")) {
            JsonObject sw = e.getAsJsonObject();
            swags.put(str(sw, "_id"), sw);
            backend.nameImages(str(sw, "sku"));
            backend.nameImages(str(sw, "_id"));
        }
        for (JsonElement e : arr(s, "users")) {
            JsonObject u = e.getAsJsonObject();
            users.put(str(u, "_id"), u);
            for (String d : strings(u, "devices")) {
                devices.put(d, str(u, "_id"));
            }
            ensureCoins(u, num(u, "coins", 0));
            u.remove("coins");
            backend.nameImages(str(u, "_id"));
        }
        for (JsonElement e : arr(s, "groups")) {
            groups.put(str(e.getAsJsonObject(), "_id"), e.getAsJsonObject());
            backend.nameImages(str(e.getAsJsonObject(), "_id"));
        }
        for (JsonElement e : arr(s, "messages")) {
            messages.add(e.getAsJsonObject());
        }
        for (JsonElement e : arr(s, "directmessages")) {
            directs.add(e.getAsJsonObject());
        }
        for (JsonElement e : arr(s, "wallmessages")) {
            wallMessages.add(e.getAsJsonObject());
        }
        for (JsonElement e : arr(s, "channels")) {
            channels.add(e.getAsJsonObject());
        }
        for (JsonElement e : arr(s, "gifts")) {
            JsonObject g = e.getAsJsonObject();
            gift(users.get(str(g, "created_by")), users.get(str(g, "to")), str(g, "swag"), str(g, "text"), false);
        }
        for (JsonElement e : arr(s, "interactions")) {
            JsonObject i = e.getAsJsonObject();
            interaction(str(i, "_type"), users.get(str(i, "created_by")), users.get(str(i, "interacted_with")),
                    groups.get(str(i, "group")), null, i.getAsJsonObject("swag"));
        }
    }

    // ----------------------------------------------------------------------------------------- state, for tests

    /** A user's stored record by id or username (null when none). */
    public JsonObject user(String idOrName) {
        synchronized (backend.lock) {
            JsonObject u = users.get(idOrName);
            if (u == null && idOrName != null) {
                for (JsonObject x : users.values()) {
                    if (idOrName.equalsIgnoreCase(str(x, "username")) || idOrName.equalsIgnoreCase(str(x, "email"))) {
                        return x;
                    }
                }
            }
            return u;
        }
    }

    /** A user's coin balance. */
    public int coins(String userIdOrName) {
        synchronized (backend.lock) {
            return coins(user(userIdOrName));
        }
    }

    /** The stored messages of a group, oldest first. */
    public List<JsonObject> groupMessages(String groupId) {
        synchronized (backend.lock) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject m : messages) {
                if (groupId.equals(str(m, "group"))) {
                    out.add(m.deepCopy());
                }
            }
            return out;
        }
    }

    // ----------------------------------------------------------------------------------------- routes

    void routes() {
        backend.route("POST", PREFIX, "users", c -> register(c));
        backend.route("POST", PREFIX, "users/login", c -> login(c));
        backend.route("GET", PREFIX, "users/lastActive", c -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject u : byRecency(new ArrayList<>(users.values()))) {
                list.add(guest(u, meOrNull(c)));
            }
            return page("users", list, c, 20);
        });
        backend.route("GET", PREFIX, "users/friendfinder", c -> {
            JsonObject me = me(c);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject u : users.values()) {
                if (u != me && !contains(arr(me, "following"), id(u)) && !isGuest(u)
                        && !contains(arr(me, "ignored_users"), id(u))) {
                    list.add(mainUser(u, me));
                }
            }
            return page("users", list, c, 15);
        });
        backend.route("GET", PREFIX, "users/search", c -> {
            String q = c.q("q") == null ? "" : c.q("q").toLowerCase(Locale.US);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject u : users.values()) {
                String text = (str(u, "username") + " " + str(u, "first_name") + " " + str(u, "last_name")).toLowerCase(Locale.US);
                if (!isGuest(u) && text.contains(q)) {
                    list.add(mainUser(u, meOrNull(c)));
                }
            }
            return page("users", list, c, 20);
        });
        backend.route("GET", PREFIX, "users/([^/]+)", c -> mainUser(target(c, 1), meOrNull(c)));
        backend.route("POST", PREFIX, "users/([^/]+)", c -> update(c, target(c, 1)));
        backend.route("POST", PREFIX, "users/([^/]+)/addGroup/([^/]+)", c -> {
            JsonObject u = target(c, 1);
            addUnique(arr(u, "groups"), group(c.p(2)).get("_id").getAsString());
            return mainUser(u, u);
        });
        backend.route("POST", PREFIX, "users/([^/]+)/removeGroup/([^/]+)", c -> {
            JsonObject u = target(c, 1);
            arr(u, "groups").remove(new JsonPrimitive(c.p(2)));
            return mainUser(u, u);
        });
        backend.route("PUT", PREFIX, "users/([^/]+)/ignore", c -> {
            addUnique(arr(me(c), "ignored_users"), id(target(c, 1)));
            return new JsonObject();
        });
        backend.route("DELETE", PREFIX, "users/([^/]+)/ignore", c -> {
            arr(me(c), "ignored_users").remove(new JsonPrimitive(id(target(c, 1))));
            return new JsonObject();
        });
        backend.route("PUT", PREFIX, "users/([^/]+)/follow", c -> follow(me(c), target(c, 1)));
        backend.route("DELETE", PREFIX, "users/([^/]+)/follow", c -> {
            JsonObject me = me(c);
            JsonObject them = target(c, 1);
            arr(me, "following").remove(new JsonPrimitive(id(them)));
            return guest(them, me);
        });
        backend.route("GET", PREFIX, "users/([^/]+)/swags", c -> {
            JsonObject u = target(c, 1);
            JsonArray out = new JsonArray();
            for (JsonElement e : arr(u, "swags")) {
                out.add(userSwag(e.getAsJsonObject()));
            }
            return out;
        });
        backend.route("PUT", PREFIX, "users/([^/]+)/swags", c -> {
            JsonObject u = target(c, 1);
            JsonObject swag = swags.get(c.b("swag"));
            if (swag == null) {
                throw error(404, "Swag Not Found");
            }
            JsonObject owned = ownedSwag(u, id(swag));
            int quantity = num(c.body, "quantity", 1);
            if (owned == null) {
                owned = obj("_id", newId(), "swag", id(swag), "quantity", quantity, "_create_date", now(),
                        "_expires", c.b("_expires"));
                arr(u, "swags").add(owned);
            } else {
                owned.addProperty("quantity", num(owned, "quantity", 0) + quantity);
            }
            return new JsonObject();
        });
        backend.route("POST", PREFIX, "users/([^/]+)/swags/([^/]+)", c -> {
            JsonObject u = target(c, 1);
            JsonObject owned = null;
            for (JsonElement e : arr(u, "swags")) {
                JsonObject o = e.getAsJsonObject();
                if (c.p(2).equals(str(o, "_id")) || c.p(2).equals(str(o, "swag"))) {
                    owned = o;
                }
            }
            if (owned == null) {
                throw error(404, "Swag Not Found");
            }
            // quantity: the new quantity; points: an amount to add (negative to take)
            int quantity = c.body.has("quantity") ? num(c.body, "quantity", 0)
                    : num(owned, "quantity", 0) + num(c.body, "points", 0);
            if (quantity < 0) {
                throw error(400, "Not enough coins");
            }
            owned.addProperty("quantity", quantity);
            return userSwag(owned);
        });
        backend.route("POST", PREFIX, "users/([^/]+)/awardPoints", c -> {
            JsonObject u = target(c, 1);
            int points = num(c.body, "points", num(c.body, "quantity", 0));
            JsonObject coin = ensureCoins(u, 0);
            int balance = num(coin, "quantity", 0) + points;
            if (balance < 0) {
                throw error(400, "Not enough coins");
            }
            coin.addProperty("quantity", balance);
            if (points > 0) {
                u.addProperty("score", num(u, "score", 0) + points);
            }
            return userSwag(coin);
        });
        backend.route("POST", PREFIX, "users/([^/]+)/gift/([^/]+)", c -> gift(me(c), target(c, 1), c.p(2), c.b("message"), true));
        backend.route("GET", PREFIX, "users/([^/]+)/groups", c -> {
            JsonObject u = target(c, 1);
            List<JsonObject> list = new ArrayList<>();
            for (String gid : strings(u, "groups")) {
                if (groups.containsKey(gid)) {
                    list.add(group(groups.get(gid), u));
                }
            }
            return array(list);
        });
        backend.route("GET", PREFIX, "users/([^/]+)/owngroups", c -> {
            JsonObject u = target(c, 1);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject g : groups.values()) {
                if (id(u).equals(str(g, "created_by"))) {
                    list.add(group(g, u));
                }
            }
            return array(list);
        });
        backend.route("GET", PREFIX, "users/([^/]+)/directmessages", c -> {
            JsonObject u = target(c, 1);
            JsonObject me = meOrNull(c);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject d : directs) {
                boolean mine = id(u).equals(str(d, "created_by")) || id(u).equals(str(d, "recipient"));
                boolean between = me != null && me != u
                        && (id(me).equals(str(d, "created_by")) || id(me).equals(str(d, "recipient")));
                if (mine && (me == null || me == u || between)) {
                    list.add(direct(d));
                }
            }
            return array(list);
        });
        backend.route("PUT", PREFIX, "directmessages", c -> {
            JsonObject me = me(c);
            JsonObject to = user(c.b("recipient"));
            if (to == null) {
                throw error(404, "User Not Found");
            }
            JsonObject d = obj("_id", newId(), "created_by", id(me), "recipient", id(to), "text",
                    c.b("text") == null ? "" : c.b("text"), "photo_url", c.b("photo_url"), "_create_date", now());
            directs.add(d);
            JsonObject out = direct(d);
            backend.socket.pushToUsers(set(id(me), id(to)), "direct", out);
            return out;
        });
        backend.route("POST", PREFIX, "users/([^/]+)/flag", c -> {
            target(c, 1).addProperty("flagged", true);
            return new JsonObject();
        });
        backend.route("POST", PREFIX, "users/([^/]+)/silence", c -> {
            JsonObject u = target(c, 1);
            u.addProperty("silenced", true);
            backend.socket.pushToUsers(set(id(u)), "silenced", obj("_id", id(u)));
            return mainUser(u, meOrNull(c));
        });
        backend.route("POST", PREFIX, "users/([^/]+)/addCommunity/([^/]+)", c -> {
            JsonObject u = target(c, 1);
            addUnique(arr(u, "community_subscriptions"), community(c.p(2)).get("_id").getAsString());
            return mainUser(u, u);
        });
        backend.route("POST", PREFIX, "users/([^/]+)/removeCommunity/([^/]+)", c -> {
            JsonObject u = target(c, 1);
            arr(u, "community_subscriptions").remove(new JsonPrimitive(c.p(2)));
            return mainUser(u, u);
        });
        backend.route("GET", PREFIX, "users/([^/]+)/followers", c -> page("users", followers(target(c, 1), meOrNull(c)), c, 20));
        backend.route("GET", PREFIX, "users/([^/]+)/following", c -> {
            JsonObject u = target(c, 1);
            List<JsonObject> list = new ArrayList<>();
            for (String fid : strings(u, "following")) {
                if (users.containsKey(fid)) {
                    list.add(guest(users.get(fid), meOrNull(c)));
                }
            }
            return page("users", list, c, 20);
        });
        backend.route("GET", PREFIX, "users/([^/]+)/friends", c -> page("users", friends(target(c, 1), meOrNull(c)), c, 20));
        backend.route("GET", PREFIX, "users/([^/]+)/wallmessage", c -> {
            JsonObject u = target(c, 1);
            for (JsonObject w : activeWallMessages(c)) {
                if (id(u).equals(str(w, "created_by"))) {
                    return wall(w);
                }
            }
            return new JsonObject();
        });
        backend.route("POST", PREFIX, "users/([^/]+)/unlock/([^/]+)", c -> {
            addUnique(arr(target(c, 1), "unlocked_content"), c.p(2));
            return new JsonObject();
        });
        backend.route("GET", PREFIX, "users/([^/]+)/subscriptions", c -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : arr(target(c, 1), "subscriptions")) {
                out.add(e.deepCopy());
            }
            return out;
        });
        backend.route("PUT", PREFIX, "users/([^/]+)/subscriptions", c -> {
            JsonObject sub = obj("_id", newId(), "_create_date", now(), "community", community(c).get("_id"));
            setSubscription(sub, c.body);
            arr(target(c, 1), "subscriptions").add(sub);
            return sub;
        });
        backend.route("GET", PREFIX, "users/([^/]+)/subscriptions/([^/]+)", c -> subscription(target(c, 1), c.p(2)));
        backend.route("POST", PREFIX, "users/([^/]+)/subscriptions/([^/]+)", c -> {
            JsonObject sub = subscription(target(c, 1), c.p(2));
            setSubscription(sub, c.body);
            return sub;
        });
        backend.route("PUT", PREFIX, "wallmessages", c -> {
            JsonObject me = me(c);
            long seconds = num(c.body, "duration", 3600);
            JsonObject w = obj("_id", newId(), "text", c.b("text"), "community", community(c).get("_id"),
                    "created_by", id(me), "_create_date", now(),
                    "_expire_date", Backend.iso(new java.util.Date(System.currentTimeMillis() + seconds * 1000L)));
            wallMessages.add(w);
            return wall(w);
        });
        backend.route("GET", PREFIX, "wallmessages", c -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject w : activeWallMessages(c)) {
                list.add(wall(w));
            }
            return array(list);
        });
        backend.route("POST", PREFIX, "wallmessages/([^/]+)", c -> {
            for (JsonObject w : wallMessages) {
                if (c.p(1).equals(str(w, "_id"))) {
                    long from = Math.max(System.currentTimeMillis(), time(str(w, "_expire_date")));
                    w.addProperty("_expire_date", Backend.iso(new java.util.Date(from + num(c.body, "duration", 0) * 1000L)));
                    if (c.body.has("text")) {
                        w.addProperty("text", c.b("text"));
                    }
                    return wall(w);
                }
            }
            throw error(404, "Wall Message Not Found");
        });
        backend.route("POST", PREFIX, "users/([^/]+)/redeemInvite/([^/]+)", c -> {
            JsonObject u = target(c, 1);
            String gid = inviteCodes.get(c.p(2));
            if (gid == null || !groups.containsKey(gid)) {
                throw error(404, "Invalid invite code");
            }
            addUnique(arr(u, "groups"), gid);
            return group(groups.get(gid), u);
        });
        backend.route("PUT", PREFIX, "invites", c -> {
            JsonObject invite = c.body.deepCopy();
            invite.addProperty("created_by", id(me(c)));
            invites.add(invite);
            if (c.b("code") != null && c.b("group") != null) {
                inviteCodes.put(c.b("code"), c.b("group"));
            }
            return new JsonObject();
        });
        backend.route("POST", PREFIX, "account/invites", c -> {
            JsonObject invite = c.body.deepCopy();
            invite.addProperty("created_by", id(me(c)));
            invites.add(invite);
            return new JsonObject();
        });
        backend.route("GET", PREFIX, "account/followers", c -> {
            JsonObject me = me(c);
            return page("users", followers(me, me), c, 20);
        });
        backend.route("GET", PREFIX, "account/device", c -> deviceSettings(me(c)));
        backend.route("POST", PREFIX, "account/device", c -> {
            JsonObject me = me(c);
            JsonObject settings = deviceSettings(me);
            for (Map.Entry<String, JsonElement> e : c.body.entrySet()) {
                if (e.getKey().startsWith("notification_status")) {
                    settings.addProperty(e.getKey(), bool(c.body, e.getKey()));
                } else if (e.getKey().equals("notification_token")) {
                    settings.add(e.getKey(), e.getValue());
                }
            }
            me.add("device_settings", settings);
            return settings;
        });
        backend.route("GET", PREFIX, "account/interactions", c -> {
            JsonObject me = me(c);
            long since = 0;
            try {
                since = c.q("last_sync") == null ? 0 : Long.parseLong(c.q("last_sync"));
            } catch (NumberFormatException e) {
                since = 0;
            }
            List<JsonObject> list = new ArrayList<>();
            for (int i = interactions.size() - 1; i >= 0; i--) {
                JsonObject x = interactions.get(i);
                if (id(me).equals(str(x, "$to")) && time(str(x, "_create_date")) > since) {
                    list.add(pub(x));
                }
            }
            return array(list);
        });
        backend.route("GET", PREFIX, "account/gifts", c -> {
            JsonObject me = me(c);
            List<JsonObject> list = new ArrayList<>();
            for (int i = gifts.size() - 1; i >= 0; i--) {
                if (id(me).equals(str(gifts.get(i), "$to"))) {
                    list.add(pub(gifts.get(i)));
                }
            }
            return array(list);
        });
        backend.route("GET", PREFIX, "channels", c -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject ch : channels) {
                JsonObject out = pub(ch);
                out.add("curated_by", ref(users.get(str(ch, "curated_by"))));
                JsonArray gs = new JsonArray();
                for (String gid : strings(ch, "groups")) {
                    if (groups.containsKey(gid)) {
                        gs.add(group(groups.get(gid), meOrNull(c)));
                    }
                }
                out.add("groups", gs);
                list.add(out);
            }
            return page("channels", list, c, 20);
        });
        backend.route("PUT", PREFIX, "groups", c -> putGroup(c));
        for (final String kind : new String[] {"feed", "following", "new", "trending", "recent", "search"}) {
            backend.route("GET", PREFIX, "groups/" + kind, c -> groupList(c, kind, null));
        }
        backend.route("GET", PREFIX, "groups/tagged/([^/]+)", c -> groupList(c, "tagged", c.p(1)));
        backend.route("POST", PREFIX, "groups/alt", c -> {
            Set<String> ids = new HashSet<>(strings(c.body, "ids"));
            JsonArray out = new JsonArray();
            for (JsonObject g : groups.values()) {
                if (ids.contains(str(g, "alt_id"))) {
                    out.add(obj("_id", id(g), "name", str(g, "name"), "alt_id", str(g, "alt_id"),
                            "messages_count", messageCount(g), "likes", arr(g, "likes").deepCopy()));
                }
            }
            return out;
        });
        backend.route("GET", PREFIX, "groups/alt/([^/]+)", c -> {
            for (JsonObject g : groups.values()) {
                if (c.p(1).equals(str(g, "alt_id"))) {
                    return group(g, meOrNull(c));
                }
            }
            throw error(404, "Group Not Found");
        });
        backend.route("GET", PREFIX, "groups/([^/]+)", c -> group(group(c.p(1)), meOrNull(c)));
        backend.route("PUT", PREFIX, "groups/([^/]+)/ignore", c -> {
            addUnique(arr(me(c), "ignored_groups"), id(group(c.p(1))));
            return new JsonObject();
        });
        backend.route("POST", PREFIX, "groups/([^/]+)/flag", c -> {
            group(c.p(1)).addProperty("flagged", true);
            return new JsonObject();
        });
        backend.route("PUT", PREFIX, "groups/([^/]+)/like", c -> {
            JsonObject me = me(c);
            JsonObject g = group(c.p(1));
            if (!likedBy(arr(g, "likes"), id(me))) {
                arr(g, "likes").add(obj("_id", newId(), "created_by", id(me)));
                // the community server's own points for a like (the app adds the client's like coins minus these)
                JsonObject coin = ensureCoins(me, 0);
                coin.addProperty("quantity", num(coin, "quantity", 0) + groupLikePoints);
                JsonObject owner = users.get(str(g, "created_by"));
                if (owner != null && owner != me) {
                    JsonObject i = interaction("Like.Group", me, owner, g, null, null);
                    backend.socket.pushToUsers(set(id(owner)), "like", pub(i));
                }
            }
            return obj("_id", id(g), "likes", arr(g, "likes").deepCopy());
        });
        backend.route("GET", PREFIX, "groups/([^/]+)/messages", c -> {
            JsonObject g = group(c.p(1));
            List<JsonObject> list = new ArrayList<>();
            long before = Long.MAX_VALUE;
            if (c.q("prior_to") != null) {
                for (JsonObject m : messages) {
                    if (c.q("prior_to").equals(str(m, "_id"))) {
                        before = time(str(m, "_create_date"));
                    }
                }
            }
            for (JsonObject m : messages) {
                if (id(g).equals(str(m, "group")) && !bool(m, "removed") && time(str(m, "_create_date")) < before) {
                    list.add(message(m));
                }
            }
            int size = c.pageSize(30);
            return array(list.subList(Math.max(0, list.size() - size), list.size()));
        });
        backend.route("PUT", PREFIX, "messages", c -> postMessage(c));
        backend.route("POST", PREFIX, "messages/([^/]+)/flag", c -> {
            JsonObject m = storedMessage(c.p(1));
            m.addProperty("flagged", true);
            m.addProperty("flagged_date", now());
            return message(m);
        });
        backend.route("POST", PREFIX, "messages/([^/]+)/remove", c -> {
            JsonObject m = storedMessage(c.p(1));
            JsonObject me = me(c);
            if (!id(me).equals(str(m, "created_by")) && !bool(me, "admin")) {
                throw error(403, "Only the author can remove a message");
            }
            m.addProperty("removed", true);
            return message(m);
        });
        backend.route("PUT", PREFIX, "messages/([^/]+)/like", c -> {
            JsonObject me = me(c);
            JsonObject m = storedMessage(c.p(1));
            if (!likedBy(arr(m, "likes"), id(me))) {
                arr(m, "likes").add(obj("_id", newId(), "created_by", id(me)));
            }
            JsonObject author = users.get(str(m, "created_by"));
            JsonObject i = interaction("Like.Message", me, author, groups.get(str(m, "group")), m, null);
            if (author != null && author != me) {
                backend.socket.pushToUsers(set(id(author)), "like", pub(i));
            }
            return pub(i);
        });
        backend.route("PUT", PREFIX, "promotions/([^/]+)/ignore", c -> {
            addUnique(arr(me(c), "ignored_promotions"), c.p(1));
            return new JsonObject();
        });
        backend.route("GET", PREFIX, "app/settings", c -> appSettings.deepCopy());
        backend.route("GET", PREFIX, "app/s3/signature", c -> {
            if (c.q("key") == null || c.q("key").isEmpty()) {
                throw error(400, "key is required");
            }
            return new JsonPrimitive(backend.s3Url(c.q("key")));
        });
        backend.route("GET", PREFIX, "swags", c -> {
            JsonArray out = new JsonArray();
            for (JsonObject sw : swags.values()) {
                if ((c.q("type") == null || c.q("type").equals(str(sw, "type")))
                        && (c.q("status") == null || c.q("status").equals(str(sw, "status")))) {
                    out.add(swag(sw));
                }
            }
            return out;
        });
        backend.route("GET", PREFIX, "tags", c -> {
            if ("1".equals(c.q("all_communities"))) {
                JsonArray out = new JsonArray();
                for (JsonObject t : tags.values()) {
                    out.add(t.deepCopy());
                }
                return out;
            }
            return community(community(c)).get("tags");
        });
        backend.route("GET", PREFIX, "community", c -> community(community(c)));
        backend.route("GET", PREFIX, "organizations/([^/]+)/categories", c -> {
            JsonArray out = new JsonArray();
            for (JsonObject cat : categories.values()) {
                out.add(category(cat));
            }
            return out;
        });
    }

    // ----------------------------------------------------------------------------------------- users

    private Object register(Backend.Call c) {
        String username = c.b("username");
        String password = c.b("password");
        String email = c.b("email");
        if (username == null || username.trim().isEmpty() || password == null || password.isEmpty()) {
            throw error(400, "username and password are required");
        }
        checkUnique(null, username, email);
        String now = now();
        JsonObject u = obj("_id", newId(), "username", username.trim(), "password", password, "email", email,
                "_create_date", now, "_last_modified", now, "community", community(c).get("_id"),
                "community_subscriptions", new JsonArray(), "groups", new JsonArray(), "following", new JsonArray(),
                "interests", new JsonArray(), "unlocked_content", new JsonArray(), "swags", new JsonArray());
        arr(u, "community_subscriptions").add(str(u, "community"));
        for (Map.Entry<String, JsonElement> e : newUser.entrySet()) {
            if (!e.getKey().equals("coins")) {
                u.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        copyProfile(c.body, u);
        ensureCoins(u, num(newUser, "coins", 0));
        users.put(id(u), u);
        bindDevice(c, u);
        return mainUser(u, u);
    }

    private Object login(Backend.Call c) {
        String name = c.b("username") != null ? c.b("username") : c.b("email");
        JsonObject u = name == null ? null : user(name);
        if (u == null || c.b("password") == null || !c.b("password").equals(str(u, "password"))) {
            throw error(401, "Invalid username or password");
        }
        if (bool(u, "blocked")) {
            throw error(403, "User is blocked");
        }
        bindDevice(c, u);
        return mainUser(u, u);
    }

    private Object update(Backend.Call c, JsonObject u) {
        checkUnique(u, c.b("username"), c.b("email"));
        copyProfile(c.body, u);
        if (c.b("password") != null) {
            u.addProperty("password", c.b("password"));
        }
        if (c.b("community") != null) {
            u.addProperty("community", id(community(c.b("community"))));
        }
        if (c.b("badge") != null) {
            u.addProperty("badge", c.b("badge"));
        }
        if (c.body.has("interests")) {
            u.add("interests", c.body.get("interests").deepCopy());
        }
        if (c.body.has("unlocked_content")) {
            u.add("unlocked_content", c.body.get("unlocked_content").deepCopy());
        }
        u.addProperty("_last_modified", now());
        bindDevice(c, u);
        return mainUser(u, u);
    }

    private void copyProfile(JsonObject from, JsonObject u) {
        for (String k : new String[] {"username", "email", "first_name", "last_name", "location", "gender", "birth_date", "bio"}) {
            if (from.has(k) && !from.get(k).isJsonNull()) {
                String v = from.get(k).getAsString();
                // the server keeps the birth date ("MM/dd/yyyy" from the forms) as a date, answered in ISO form
                if (k.equals("birth_date") && v.matches("\\d{2}/\\d{2}/\\d{4}")) {
                    v = v.substring(6) + "-" + v.substring(0, 2) + "-" + v.substring(3, 5) + "T00:00:00.000Z";
                }
                u.addProperty(k, v);
            }
        }
    }

    private void checkUnique(JsonObject self, String username, String email) {
        for (JsonObject x : users.values()) {
            if (x == self) {
                continue;
            }
            if (username != null && username.trim().equalsIgnoreCase(str(x, "username"))) {
                throw error(422, obj("username", validator("username", "Error, expected `username` to be unique.")).toString());
            }
            if (email != null && email.equalsIgnoreCase(str(x, "email"))) {
                throw error(422, obj("email", validator("email", "Error, expected `email` to be unique.")).toString());
            }
        }
    }

    private static JsonObject validator(String path, String message) {
        return obj("name", "ValidatorError", "path", path, "message", message);
    }

    private void bindDevice(Backend.Call c, JsonObject u) {
        String device = c.b("device_id") != null ? c.b("device_id") : c.header("device_id");
        if (device != null && !device.isEmpty()) {
            devices.put(device, id(u));
            addUnique(arr(u, "devices"), device);
            JsonObject settings = deviceSettings(u);
            if (c.b("notification_token") != null) {
                settings.addProperty("notification_token", c.b("notification_token"));
            }
            u.add("device_settings", settings);
        }
    }

    /** The user bound to the request's device, or null. */
    JsonObject meOrNull(Backend.Call c) {
        String device = c.header("device_id");
        String uid = device == null ? null : devices.get(device);
        return uid == null ? null : users.get(uid);
    }

    JsonObject me(Backend.Call c) {
        JsonObject me = meOrNull(c);
        if (me == null) {
            throw error(401, "Unknown device: log in first");
        }
        return me;
    }

    /** The user whose id or username is path group n. */
    private JsonObject target(Backend.Call c, int n) {
        JsonObject u = user(c.p(n));
        if (u == null) {
            throw error(404, "User Not Found");
        }
        return u;
    }

    String userIdForDevice(String device) {
        return device == null ? null : devices.get(device);
    }

    private static String id(JsonObject o) {
        return str(o, "_id");
    }

    private static boolean isGuest(JsonObject u) {
        String name = str(u, "username");
        return name != null && name.startsWith("guest_");
    }

    private Object follow(JsonObject me, JsonObject them) {
        if (me == them) {
            throw error(400, "You cannot follow yourself");
        }
        if (!contains(arr(me, "following"), id(them))) {
            arr(me, "following").add(id(them));
            JsonObject i = interaction("Follow", me, them, null, null, null);
            i.addProperty("follow_back", contains(arr(them, "following"), id(me)));
            backend.socket.pushToUsers(set(id(them)), "follow", pub(i));
        }
        return guest(them, me);
    }

    private List<JsonObject> followers(JsonObject u, JsonObject viewer) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject x : users.values()) {
            if (contains(arr(x, "following"), id(u))) {
                list.add(guest(x, viewer));
            }
        }
        return list;
    }

    private List<JsonObject> friends(JsonObject u, JsonObject viewer) {
        List<JsonObject> list = new ArrayList<>();
        for (String fid : strings(u, "following")) {
            JsonObject x = users.get(fid);
            if (x != null && contains(arr(x, "following"), id(u))) {
                list.add(guest(x, viewer));
            }
        }
        return list;
    }

    private List<JsonObject> byRecency(List<JsonObject> list) {
        final Map<String, Long> last = new HashMap<>();
        for (JsonObject m : messages) {
            Long t = last.get(str(m, "created_by"));
            long mt = time(str(m, "_create_date"));
            if (t == null || mt > t) {
                last.put(str(m, "created_by"), mt);
            }
        }
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                long timeA = last.containsKey(id(a)) ? last.get(id(a)) : time(str(a, "_last_modified"));
                long timeB = last.containsKey(id(b)) ? last.get(id(b)) : time(str(b, "_last_modified"));
                return Long.compare(timeB, timeA);
            }
        });
        return list;
    }

    /** A user as GuestUser reads it, seen by viewer (friend_status). */
    JsonObject guest(JsonObject u, JsonObject viewer) {
        JsonObject r = new JsonObject();
        for (String k : new String[] {"_id", "first_name", "last_name", "location", "birth_date", "gender", "username",
                "email", "_create_date", "_last_modified", "bio", "level", "verified"}) {
            if (u.has(k)) {
                r.add(k, u.get(k).deepCopy());
            }
        }
        int count = 0;
        JsonObject last = null;
        for (JsonObject m : messages) {
            if (id(u).equals(str(m, "created_by"))) {
                count++;
                JsonObject g = groups.get(str(m, "group"));
                if (g != null && (!g.has("public") || bool(g, "public")) && (last == null
                        || time(str(m, "_create_date")) >= time(str(last, "_create_date")))) {
                    last = m;
                }
            }
        }
        r.addProperty("messages_count", count);
        if (last != null) {
            r.add("last_public_message", obj("_id", id(last), "_create_date", str(last, "_create_date"),
                    "group", baseGroup(groups.get(str(last, "group")))));
        }
        r.addProperty("admin", bool(u, "admin"));
        JsonObject badge = swags.get(str(u, "badge"));
        if (badge != null) {
            r.add("badge", badge(badge));
        }
        r.addProperty("score", num(u, "score", 0));
        r.addProperty("online", backend.socket.isOnline(id(u)));
        int status = 0;
        if (viewer != null && viewer != u) {
            boolean iFollow = contains(arr(viewer, "following"), id(u));
            boolean theyFollow = contains(arr(u, "following"), id(viewer));
            status = iFollow && theyFollow ? 3 : iFollow ? 1 : theyFollow ? 2 : 0;
        }
        r.addProperty("friend_status", status);
        r.addProperty("friends_count", arr(u, "following").size());
        int followers = 0;
        for (JsonObject x : users.values()) {
            if (contains(arr(x, "following"), id(u))) {
                followers++;
            }
        }
        r.addProperty("followers_count", followers);
        r.addProperty("tf_coin_balance", coins(u));
        int badges = 0;
        for (JsonElement e : arr(u, "swags")) {
            JsonObject sw = swags.get(str(e.getAsJsonObject(), "swag"));
            if (sw != null && num(sw, "type", -1) == SWAG_TYPE_BADGE) {
                badges++;
            }
        }
        r.addProperty("badges_count", badges);
        r.addProperty("is_obvomex_vip", bool(u, "is_obvomex_vip") || hasActiveSubscription(u));
        JsonArray interests = new JsonArray();
        for (String tid : strings(u, "interests")) {
            JsonObject t = tags.get(tid);
            interests.add(obj("_id", tid, "name", t == null ? tid : str(t, "name")));
        }
        r.add("interests", interests);
        int created = 0;
        for (JsonObject g : groups.values()) {
            if (id(u).equals(str(g, "created_by"))) {
                created++;
            }
        }
        r.addProperty("groups_created_count", created);
        return r;
    }

    /** A user as MainUser reads it. */
    JsonObject mainUser(JsonObject u, JsonObject viewer) {
        JsonObject r = guest(u, viewer);
        r.addProperty("__v", 0);
        r.addProperty("blocked", bool(u, "blocked"));
        r.addProperty("flagged", bool(u, "flagged"));
        r.addProperty("silenced", bool(u, "silenced"));
        r.addProperty("last_score_milestone", num(u, "last_score_milestone", 0));
        JsonArray gs = new JsonArray();
        for (String gid : strings(u, "groups")) {
            if (groups.containsKey(gid)) {
                gs.add(baseGroup(groups.get(gid)));
            }
        }
        r.add("groups", gs);
        for (String k : new String[] {"ignored_groups", "ignored_promotions", "ignored_users", "unlocked_content"}) {
            r.add(k, arr(u, k).deepCopy());
        }
        JsonArray subs = new JsonArray();
        for (String cid : strings(u, "community_subscriptions")) {
            if (communities.containsKey(cid)) {
                subs.add(community(communities.get(cid)));
            }
        }
        r.add("community_subscriptions", subs);
        JsonObject home = community(str(u, "community"));
        r.add("community", obj("_id", id(home), "organization", str(organization, "_id")));
        r.add("device", deviceSettings(u));
        return r;
    }

    /** The short form of a user inside messages, groups and interactions. */
    JsonObject ref(JsonObject u) {
        if (u == null) {
            return null;
        }
        JsonObject r = obj("_id", id(u), "username", str(u, "username"));
        for (String k : new String[] {"first_name", "last_name", "level", "verified"}) {
            if (u.has(k)) {
                r.add(k, u.get(k).deepCopy());
            }
        }
        r.addProperty("admin", bool(u, "admin"));
        JsonObject badge = swags.get(str(u, "badge"));
        if (badge != null) {
            r.add("badge", badge(badge));
        }
        return r;
    }

    private JsonObject deviceSettings(JsonObject u) {
        JsonObject d = u.getAsJsonObject("device_settings");
        if (d == null) {
            d = obj("_id", newId(), "__v", 0, "version", 1, "type", "android", "user", id(u), "connected", false,
                    "notification_count", 0, "notification_status_interactions", true, "notification_status_groups", true,
                    "notification_status_new_groups", true, "notification_status_dms", true,
                    "notification_status_expiring_wall_message", true);
            u.add("device_settings", d);
        }
        d.addProperty("connected", backend.socket.isOnline(id(u)));
        return d.deepCopy();
    }

    private boolean hasActiveSubscription(JsonObject u) {
        for (JsonElement e : arr(u, "subscriptions")) {
            if (time(str(e.getAsJsonObject(), "_expires")) > System.currentTimeMillis()) {
                return true;
            }
        }
        return false;
    }

    private void setSubscription(JsonObject sub, JsonObject body) {
        if (body.has("order_id")) {
            sub.addProperty("order_id", str(body, "order_id"));
        }
        String expires = str(body, "_expires");
        if (expires != null) {
            try {
                long ms = (long) Double.parseDouble(expires);
                sub.addProperty("_expires", Backend.iso(new java.util.Date(ms < 100000000000L ? ms * 1000L : ms)));
            } catch (NumberFormatException e) {
                sub.addProperty("_expires", expires);
            }
        }
    }

    private JsonObject subscription(JsonObject u, String sid) {
        for (JsonElement e : arr(u, "subscriptions")) {
            if (sid.equals(str(e.getAsJsonObject(), "_id"))) {
                return e.getAsJsonObject();
            }
        }
        throw error(404, "Subscription Not Found");
    }

    // ----------------------------------------------------------------------------------------- swags, coins, gifts

    JsonObject swag(JsonObject sw) {
        JsonObject r = pub(sw);
        r.addProperty("__v", 0);
        return r;
    }

    private JsonObject badge(JsonObject sw) {
        return obj("_id", id(sw), "id", id(sw), "category", str(sw, "category"), "sku", str(sw, "sku"),
                "type", num(sw, "type", 0), "status", num(sw, "status", 1));
    }

    private JsonObject userSwag(JsonObject owned) {
        JsonObject sw = swags.get(str(owned, "swag"));
        return obj("_id", id(owned), "_expires", str(owned, "_expires"), "_create_date", str(owned, "_create_date"),
                "quantity", String.valueOf(num(owned, "quantity", 0)), "swag", sw == null ? null : swag(sw));
    }

    private JsonObject ownedSwag(JsonObject u, String swagId) {
        for (JsonElement e : arr(u, "swags")) {
            if (swagId.equals(str(e.getAsJsonObject(), "swag"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject coinSwag() {
        for (JsonObject sw : swags.values()) {
            if (num(sw, "type", -1) == SWAG_TYPE_COIN) {
                return sw;
            }
        }
        throw new IllegalStateException("the seed has no coin swag (type 5)");
    }

    /** The user's coin swag (type 5), made with the given quantity when the user has none. */
    private JsonObject ensureCoins(JsonObject u, int initial) {
        JsonObject owned = ownedSwag(u, id(coinSwag()));
        if (owned == null) {
            owned = obj("_id", id(u) + "c", "swag", id(coinSwag()), "quantity", initial, "_create_date", now(),
                    "_expires", null);
            arr(u, "swags").add(owned);
        }
        return owned;
    }

    int coins(JsonObject u) {
        return u == null ? 0 : num(ensureCoins(u, 0), "quantity", 0);
    }

    /** Records a gift for "to"; the sender's coins are taken by the app (CoinManager) once the gift is sent. */
    private Object gift(JsonObject me, JsonObject to, String swagId, String text, boolean checkBalance) {
        JsonObject sw = swags.get(swagId);
        if (sw == null) {
            throw error(404, "Gift Not Found");
        }
        if (checkBalance && coins(me) < num(sw, "price", 0)) {
            throw error(400, "Not enough coins");
        }
        JsonObject simple = obj("_id", id(sw), "category", str(sw, "category"), "description", str(sw, "description"),
                "sku", str(sw, "sku"), "status", num(sw, "status", 1), "title", str(sw, "title"),
                "type", num(sw, "type", SWAG_TYPE_GIFT), "price", num(sw, "price", 0));
        JsonObject g = obj("_id", newId(), "_type", "Gift", "_create_date", now(), "created_by", ref(me),
                "interacted_with", ref(to), "swag", simple, "text", text == null ? "" : text, "$to", id(to));
        gifts.add(g);
        interaction("Gift", me, to, null, null, simple);
        return pub(g);
    }

    // ----------------------------------------------------------------------------------------- groups and messages

    JsonObject group(String idOrAlt) {
        JsonObject g = groups.get(idOrAlt);
        if (g == null) {
            throw error(404, "Group Not Found");
        }
        return g;
    }

    private JsonObject baseGroup(JsonObject g) {
        return obj("_id", id(g), "name", str(g, "name"), "_last_message_date", lastMessageDate(g),
                "has_photo", bool(g, "has_photo"), "created_by", ref(users.get(str(g, "created_by"))));
    }

    /** A group as Group reads it. */
    JsonObject group(JsonObject g, JsonObject viewer) {
        JsonObject r = baseGroup(g);
        int members = 0;
        for (JsonObject u : users.values()) {
            if (contains(arr(u, "groups"), id(g))) {
                members++;
            }
        }
        JsonObject last = lastMessage(g);
        int count = messageCount(g);
        long age = Math.max(1L, (System.currentTimeMillis() - time(lastMessageDate(g))) / 3600000L);
        r.addProperty("community", str(g, "community") == null ? defaultCommunity : str(g, "community"));
        r.addProperty("__v", 0);
        r.addProperty("_create_date", str(g, "_create_date"));
        r.addProperty("activity", count);
        r.addProperty("curated", bool(g, "curated"));
        r.addProperty("diversity", members);
        r.addProperty("featured", bool(g, "featured"));
        r.addProperty("flagged", bool(g, "flagged"));
        r.addProperty("member_count", members);
        r.addProperty("messages_count", count);
        r.addProperty("public", !g.has("public") || bool(g, "public"));
        r.addProperty("recency", 1.0 / age);
        r.addProperty("score", count + arr(g, "likes").size() + 1.0 / age);
        r.addProperty("content_url", str(g, "content_url"));
        r.addProperty("content_summary", str(g, "content_summary"));
        r.addProperty("alt_id", str(g, "alt_id"));
        r.add("likes", arr(g, "likes").deepCopy());
        JsonArray ts = new JsonArray();
        for (String tid : strings(g, "tags")) {
            if (tags.containsKey(tid)) {
                ts.add(tags.get(tid).deepCopy());
            }
        }
        r.add("tags", ts);
        if (last != null) {
            r.add("last_message", obj("_id", id(last), "text", str(last, "text"), "_create_date",
                    str(last, "_create_date"), "created_by", ref(users.get(str(last, "created_by")))));
        }
        return r;
    }

    private JsonObject lastMessage(JsonObject g) {
        JsonObject last = null;
        for (JsonObject m : messages) {
            if (id(g).equals(str(m, "group")) && !bool(m, "removed")) {
                last = m;
            }
        }
        return last;
    }

    private String lastMessageDate(JsonObject g) {
        JsonObject last = lastMessage(g);
        return last != null ? str(last, "_create_date") : str(g, "_create_date");
    }

    private int messageCount(JsonObject g) {
        int n = 0;
        for (JsonObject m : messages) {
            if (id(g).equals(str(m, "group")) && !bool(m, "removed")) {
                n++;
            }
        }
        return n;
    }

    private Object putGroup(Backend.Call c) {
        String altId = c.b("alt_id");
        if (altId != null) {
            for (JsonObject g : groups.values()) {
                if (altId.equals(str(g, "alt_id"))) {
                    return group(g, meOrNull(c));
                }
            }
        }
        String name = c.b("name");
        if (name == null || name.trim().isEmpty()) {
            throw error(422, obj("name", validator("name", "Path `name` is required.")).toString());
        }
        JsonObject creator = c.b("created_by") == null ? null : user(c.b("created_by"));
        JsonObject g = obj("_id", newId(), "name", name, "community", id(community(c)), "created_by",
                creator == null ? null : id(creator), "_create_date", now(), "has_photo", bool(c.body, "has_photo"),
                "public", !c.body.has("public") || bool(c.body, "public"), "content_url", c.b("content_url"),
                "content_summary", c.b("content_summary"), "alt_id", altId, "likes", new JsonArray());
        JsonArray ts = new JsonArray();
        for (String t : strings(c.body, "tags")) {
            ts.add(t);
        }
        g.add("tags", ts);
        groups.put(id(g), g);
        if (creator != null) {
            addUnique(arr(creator, "groups"), id(g));
        }
        return group(g, creator);
    }

    private Object groupList(Backend.Call c, String kind, String tag) {
        JsonObject me = meOrNull(c);
        String cid = id(community(c));
        String q = c.q("q") == null ? "" : c.q("q").toLowerCase(Locale.US);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject g : groups.values()) {
            if (str(g, "alt_id") != null || (str(g, "community") != null && !cid.equals(str(g, "community")))) {
                continue;
            }
            if (me != null && contains(arr(me, "ignored_groups"), id(g))) {
                continue;
            }
            if (g.has("public") && !bool(g, "public") && (me == null || !contains(arr(me, "groups"), id(g)))) {
                continue;
            }
            boolean keep;
            switch (kind) {
                case "following":
                    keep = me != null && contains(arr(me, "groups"), id(g));
                    break;
                case "recent":
                    keep = messageCount(g) > 0;
                    break;
                case "search":
                    keep = (str(g, "name") + " " + str(g, "content_summary")).toLowerCase(Locale.US).contains(q);
                    break;
                case "tagged":
                    keep = false;
                    for (String tid : strings(g, "tags")) {
                        JsonObject t = tags.get(tid);
                        keep |= tid.equals(tag) || (t != null && tag.equalsIgnoreCase(str(t, "name")));
                    }
                    break;
                default:
                    keep = true;
            }
            if (keep) {
                list.add(group(g, me));
            }
        }
        final String sortKey = kind.equals("new") ? "_create_date" : kind.equals("trending") ? "score" : "_last_message_date";
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                if (sortKey.equals("score")) {
                    return Double.compare(b.get("score").getAsDouble(), a.get("score").getAsDouble());
                }
                return Long.compare(time(str(b, sortKey)), time(str(a, sortKey)));
            }
        });
        return page("groups", list, c, 20);
    }

    private Object postMessage(Backend.Call c) {
        JsonObject me = me(c);
        if (bool(me, "silenced") || bool(me, "blocked")) {
            throw error(403, "You cannot post messages");
        }
        JsonObject g = group(c.b("group") == null ? "" : c.b("group"));
        String text = c.b("text");
        if ((text == null || text.trim().isEmpty()) && c.b("photo_url") == null && c.b("swag") == null) {
            throw error(422, obj("text", validator("text", "Path `text` is required.")).toString());
        }
        JsonObject m = obj("_id", newId(), "group", id(g), "created_by", id(me), "text", text == null ? "" : text,
                "photo_url", c.b("photo_url"), "swag", c.b("swag"), "_create_date", now(), "likes", new JsonArray(),
                "flagged", false, "removed", false);
        messages.add(m);
        JsonObject out = message(m);
        Set<String> members = new HashSet<>();
        for (JsonObject u : users.values()) {
            if (contains(arr(u, "groups"), id(g))) {
                members.add(id(u));
            }
        }
        backend.socket.pushToGroup(id(g), members, "message", out);
        JsonObject owner = users.get(str(g, "created_by"));
        if (owner != null && owner != me) {
            JsonObject i = interaction("Comment", me, owner, g, m, null);
            backend.socket.pushToUsers(set(id(owner)), "comment", pub(i));
        }
        return out;
    }

    private JsonObject storedMessage(String id) {
        for (JsonObject m : messages) {
            if (id.equals(str(m, "_id"))) {
                return m;
            }
        }
        throw error(404, "Message Not Found");
    }

    /** A message as Message reads it. */
    JsonObject message(JsonObject m) {
        JsonObject g = groups.get(str(m, "group"));
        JsonObject r = obj("_id", id(m), "text", str(m, "text"), "__v", 0, "_create_date", str(m, "_create_date"),
                "created_by", ref(users.get(str(m, "created_by"))), "flagged", bool(m, "flagged"),
                "flagged_date", str(m, "flagged_date"), "highlighted", bool(m, "highlighted"), "pinned", bool(m, "pinned"),
                "removed", bool(m, "removed"), "comments", new JsonArray(), "likes", arr(m, "likes").deepCopy(),
                "mentions", new JsonArray(), "photo_url", str(m, "photo_url"));
        if (g != null) {
            r.add("group", obj("_id", id(g), "name", str(g, "name"), "created_by", ref(users.get(str(g, "created_by")))));
        }
        JsonObject sw = swags.get(str(m, "swag"));
        if (sw != null) {
            r.add("swag", swag(sw));
        }
        return r;
    }

    private JsonObject direct(JsonObject d) {
        return obj("_id", id(d), "__v", "0", "_create_date", str(d, "_create_date"), "text", str(d, "text"),
                "photo_url", str(d, "photo_url") == null ? "" : str(d, "photo_url"),
                "created_by", ref(users.get(str(d, "created_by"))), "recipient", ref(users.get(str(d, "recipient"))));
    }

    private List<JsonObject> activeWallMessages(Backend.Call c) {
        String cid = id(community(c));
        List<JsonObject> list = new ArrayList<>();
        for (int i = wallMessages.size() - 1; i >= 0; i--) {
            JsonObject w = wallMessages.get(i);
            if (time(str(w, "_expire_date")) > System.currentTimeMillis()
                    && (str(w, "community") == null || cid.equals(str(w, "community")))) {
                list.add(w);
            }
        }
        return list;
    }

    private JsonObject wall(JsonObject w) {
        JsonObject r = pub(w);
        JsonObject creator = users.get(str(w, "created_by"));
        r.add("created_by", creator == null ? null : guest(creator, null));
        return r;
    }

    /** Stores an interaction for "to" (what account/interactions lists) and returns it. */
    private JsonObject interaction(String type, JsonObject from, JsonObject to, JsonObject group, JsonObject message,
                                   JsonObject swag) {
        if (from == null || to == null) {
            return new JsonObject();
        }
        JsonObject i = obj("_id", newId(), "__v", "0", "_type", type, "action", 0, "quantity", 1, "milestone", 0,
                "user_points", 0, "follow_back", false, "community", defaultCommunity, "_create_date", now(),
                "created_by", obj("_id", id(from), "username", str(from, "username")),
                "interacted_with", obj("_id", id(to), "username", str(to, "username")), "$to", id(to));
        if (group != null) {
            i.add("group", obj("_id", id(group), "name", str(group, "name")));
        }
        if (message != null) {
            i.add("message", obj("_id", id(message), "text", str(message, "text")));
        }
        if (swag != null) {
            i.add("swag", swag);
        }
        interactions.add(i);
        return i;
    }

    private static boolean likedBy(JsonArray likes, String userId) {
        for (JsonElement e : likes) {
            if (userId.equals(str(e.getAsJsonObject(), "created_by"))) {
                return true;
            }
        }
        return false;
    }

    // ----------------------------------------------------------------------------------------- communities

    /** The community named by the X-Afty-Community header (the default one when unknown). */
    private JsonObject community(Backend.Call c) {
        return community(c.header("X-Afty-Community"));
    }

    private JsonObject community(String id) {
        JsonObject co = id == null ? null : communities.get(id);
        return co == null ? communities.get(defaultCommunity) : co;
    }

    /** A community as Community reads it. */
    private JsonObject community(JsonObject co) {
        JsonObject r = pub(co);
        JsonArray cats = new JsonArray();
        for (String cat : strings(co, "categories")) {
            if (categories.containsKey(cat)) {
                cats.add(category(categories.get(cat)));
            }
        }
        r.add("categories", cats);
        JsonArray ts = new JsonArray();
        for (String tid : strings(co, "tags")) {
            if (tags.containsKey(tid)) {
                ts.add(tags.get(tid).deepCopy());
            }
        }
        r.add("tags", ts);
        r.add("organization", organization.deepCopy());
        return r;
    }

    private JsonObject category(JsonObject cat) {
        JsonArray cos = new JsonArray();
        for (String cid : strings(cat, "communities")) {
            JsonObject co = communities.get(cid);
            if (co != null) {
                JsonObject shortCo = pub(co);
                shortCo.remove("categories");
                shortCo.remove("tags");
                cos.add(shortCo);
            }
        }
        return obj("_id", id(cat), "name", str(cat, "name"), "communities", cos);
    }

    // ----------------------------------------------------------------------------------------- helpers

    private static void addUnique(JsonArray a, String value) {
        if (!contains(a, value)) {
            a.add(value);
        }
    }

    private static Set<String> set(String... ids) {
        Set<String> s = new HashSet<>();
        for (String x : ids) {
            s.add(x);
        }
        return s;
    }
}
