// Stand-in for the carpool app's social API server: a small HTTP server on loopback that computes
// each answer from a JSON data file (me, my routes and privacy switch; people and their relations to
// me) and the request. Tests and the example start it in-process and point bts.api at it.
package com.didi.carmate.stub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SocialApiServer {
    private static final String[] ROLES = {"All", "Drivers", "Passengers"};

    static class Route {
        int key;
        String from;
        String to;
        String time;
        String line;
    }

    static class Person {
        String uid;
        String name;
        /** 1 driver, 2 passenger. */
        int role;
        List<Route> routes = new ArrayList<>();
        boolean iFollow;
        boolean followsMe;
        long followTime;
        boolean blocked;
        boolean unread;
    }

    static class Me {
        List<Route> routes = new ArrayList<>();
        int contactPrivacySwitch = 1;
    }

    static class Data {
        int pageSize = 10;
        Me me = new Me();
        List<Person> people = new ArrayList<>();
    }

    private final Gson gson = new Gson();
    private final Data data;
    private final HttpServer server;

    private SocialApiServer(Data data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts on a free loopback port with the given data (the JSON of a data file).
     */
    public static SocialApiServer start(String json) throws IOException {
        return new SocialApiServer(new Gson().fromJson(json, Data.class));
    }

    public String getUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, Object> answer;
        try (InputStreamReader body = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonObject request = gson.fromJson(body, JsonObject.class);
            synchronized (data) {
                answer = answer(exchange.getRequestURI().getPath(), request == null ? new JsonObject() : request);
            }
        } catch (JsonParseException | IllegalArgumentException e) {
            answer = refusal(e.getMessage());
        }
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Map<String, Object> answer(String path, JsonObject request) {
        switch (path) {
            case "/social/common":
                switch (integer(request, "type")) {
                    case 1:
                        return followers(request);
                    case 2:
                        return matches(request);
                    case 10:
                        return integer(request, "isGetCount") == 1 ? unread() : follows(request);
                    default:
                        return refusal("unknown list type " + integer(request, "type"));
                }
            case "/social/blacklist":
                return blacklist(integer(request, "page"));
            case "/social/privacy/query":
                return privacy();
            case "/social/privacy/set":
                data.me.contactPrivacySwitch = integer(request, "contactPrivacySwitch") == 0 ? 0 : 1;
                return privacy();
            case "/profile/addCommonRoute":
                return addRoute(request);
            default:
                return refusal("no such API: " + path);
        }
    }

    /** The people I follow: we follow each other (4) first, then I follow (1), after lastuid. */
    private Map<String, Object> follows(JsonObject request) {
        List<Person> follows = new ArrayList<>();
        for (Person person : data.people) {
            if (person.iFollow && !person.blocked) {
                follows.add(person);
            }
        }
        follows.sort(Comparator.comparingInt(person -> person.followsMe ? 0 : 1));
        int from = indexAfter(follows, text(request, "lastuid"), 0);
        List<Person> page = page(follows, from);
        Map<String, Object> answer = ok();
        answer.put("list", groups(page));
        answer.put("hasNextPage", from + page.size() < follows.size() ? 1 : 0);
        return answer;
    }

    private Map<String, Object> unread() {
        List<Person> unread = new ArrayList<>();
        for (Person person : data.people) {
            if (person.unread && !person.blocked && (person.iFollow || person.followsMe)) {
                unread.add(person);
            }
        }
        Map<String, Object> answer = ok();
        answer.put("totalRedCount", unread.size());
        answer.put("groups", groups(unread));
        return answer;
    }

    /** The people who follow me, newest first, after lastuid (or lastUserFollowTime, or start). */
    private Map<String, Object> followers(JsonObject request) {
        List<Person> followers = new ArrayList<>();
        for (Person person : data.people) {
            if (person.followsMe && !person.blocked) {
                followers.add(person);
            }
        }
        followers.sort((a, b) -> Long.compare(b.followTime, a.followTime));
        int from = indexAfter(followers, text(request, "lastuid"), -1);
        long lastTime = request.has("lastUserFollowTime") ? request.get("lastUserFollowTime").getAsLong() : 0;
        if (from < 0 && lastTime > 0) {
            from = 0;
            while (from < followers.size() && followers.get(from).followTime >= lastTime) {
                from++;
            }
        } else if (from < 0) {
            from = Math.min(Math.max(integer(request, "start"), 0), followers.size());
        }
        List<Person> page = page(followers, from);
        Map<String, Object> answer = ok();
        answer.put("title", "Who follows me (" + followers.size() + ")");
        answer.put("list", items(page));
        answer.put("hasNextPage", from + page.size() < followers.size() ? 1 : 0);
        return answer;
    }

    /** People on my route chosen by filter, of the role chosen by rolesFilter, paged by start. */
    private Map<String, Object> matches(JsonObject request) {
        Map<String, Object> answer = ok();
        answer.put("title", "People on my routes");
        List<Route> mine = data.me.routes;
        if (mine.isEmpty()) {
            answer.put("list", new ArrayList<>());
            answer.put("hasNextPage", 0);
            return answer;
        }
        Route chosen = mine.get(0);
        for (Route route : mine) {
            if (route.key == integer(request, "filter")) {
                chosen = route;
            }
        }
        int role = integer(request, "rolesFilter");
        role = role == 1 || role == 2 ? role : 0;
        List<Person> matches = new ArrayList<>();
        for (Person person : data.people) {
            if (!person.blocked && (role == 0 || person.role == role) && travels(person, chosen)) {
                matches.add(person);
            }
        }
        int from = Math.min(Math.max(integer(request, "start"), 0), matches.size());
        List<Person> page = page(matches, from);
        answer.put("subTitle", matches.size() + " people travel " + chosen.from + " - " + chosen.to);
        answer.put("list", items(page));
        answer.put("hasNextPage", from + page.size() < matches.size() ? 1 : 0);

        List<Map<String, Object>> routes = new ArrayList<>();
        for (Route route : mine) {
            routes.add(filterItem(route.key, route.time, route.from, route.line, route.to));
        }
        answer.put("filterMapping", filter(chosen.key, routes));
        List<Map<String, Object>> roles = new ArrayList<>();
        for (int key = 0; key < ROLES.length; key++) {
            roles.add(filterItem(key, null, ROLES[key], null, null));
        }
        answer.put("filterRoles", filter(role, roles));
        return answer;
    }

    private Map<String, Object> blacklist(int page) {
        List<Person> blocked = new ArrayList<>();
        for (Person person : data.people) {
            if (person.blocked) {
                blocked.add(person);
            }
        }
        int from = Math.min(Math.max(page - 1, 0) * data.pageSize, blocked.size());
        List<Person> slice = page(blocked, from);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Person person : slice) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("uid", person.uid);
            item.put("name", person.name);
            item.put("detail", detail(person));
            list.add(item);
        }
        Map<String, Object> answer = ok();
        answer.put("dataList", list);
        answer.put("isNext", from + slice.size() < blocked.size());
        return answer;
    }

    private Map<String, Object> privacy() {
        Map<String, Object> answer = ok();
        answer.put("contactPrivacySwitch", data.me.contactPrivacySwitch);
        return answer;
    }

    private Map<String, Object> addRoute(JsonObject request) {
        String from = text(request, "from");
        String to = text(request, "to");
        if (from.isEmpty() || to.isEmpty()) {
            return refusal("a route needs where it starts and where it ends");
        }
        Route route = new Route();
        for (Route mine : data.me.routes) {
            route.key = Math.max(route.key, mine.key);
        }
        route.key++;
        route.from = from;
        route.to = to;
        route.time = text(request, "leaveTime");
        String back = text(request, "backTime");
        route.line = back.isEmpty() ? null : "back " + back;
        data.me.routes.add(route);
        return ok();
    }

    private static boolean travels(Person person, Route route) {
        for (Route theirs : person.routes) {
            if (route.from.equalsIgnoreCase(theirs.from) && route.to.equalsIgnoreCase(theirs.to)) {
                return true;
            }
        }
        return false;
    }

    private List<Person> page(List<Person> people, int from) {
        return people.subList(from, Math.min(from + Math.max(data.pageSize, 1), people.size()));
    }

    /** The index after the person with this uid; when none has it, the fallback. */
    private static int indexAfter(List<Person> people, String uid, int fallback) {
        for (int i = 0; i < people.size(); i++) {
            if (people.get(i).uid.equals(uid)) {
                return i + 1;
            }
        }
        return fallback;
    }

    /** Runs of people of one follow state, in order. */
    private static List<Map<String, Object>> groups(List<Person> people) {
        List<Map<String, Object>> groups = new ArrayList<>();
        List<Map<String, Object>> current = null;
        int currentFollow = -1;
        for (Person person : people) {
            int follow = follow(person);
            if (current == null || follow != currentFollow) {
                current = new ArrayList<>();
                currentFollow = follow;
                Map<String, Object> group = new LinkedHashMap<>();
                group.put("follow", follow);
                group.put("data", current);
                groups.add(group);
            }
            current.add(item(person));
        }
        return groups;
    }

    private static List<Map<String, Object>> items(List<Person> people) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Person person : people) {
            items.add(item(person));
        }
        return items;
    }

    private static Map<String, Object> item(Person person) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("uid", person.uid);
        item.put("name", person.name);
        item.put("detail", detail(person));
        item.put("follow", follow(person));
        item.put("followTime", person.followTime);
        return item;
    }

    /** 4 we follow each other, 1 I follow, 2 follows me, 0 neither. */
    private static int follow(Person person) {
        return person.iFollow ? (person.followsMe ? 4 : 1) : (person.followsMe ? 2 : 0);
    }

    private static String detail(Person person) {
        StringBuilder detail = new StringBuilder(person.role == 1 ? "Driver" : "Passenger");
        for (Route route : person.routes) {
            detail.append(", ").append(route.from).append(" - ").append(route.to);
        }
        return detail.toString();
    }

    private static Map<String, Object> filterItem(int key, String time, String from, String line, String to) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("key", key);
        item.put("time", time);
        item.put("fromName", from);
        item.put("line", line);
        item.put("toName", to);
        return item;
    }

    private static Map<String, Object> filter(int defaults, List<Map<String, Object>> list) {
        Map<String, Object> filter = new LinkedHashMap<>();
        filter.put("defaults", defaults);
        filter.put("list", list);
        return filter;
    }

    private static Map<String, Object> ok() {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("errno", 0);
        answer.put("errmsg", "ok");
        return answer;
    }

    private static Map<String, Object> refusal(String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("errno", 1);
        answer.put("errmsg", message);
        return answer;
    }

    private static int integer(JsonObject request, String name) {
        return request.has(name) && !request.get(name).isJsonNull() ? request.get(name).getAsInt() : 0;
    }

    private static String text(JsonObject request, String name) {
        return request.has(name) && !request.get(name).isJsonNull() ? request.get(name).getAsString().trim() : "";
    }
}
