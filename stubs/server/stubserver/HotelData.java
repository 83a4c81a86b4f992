/*
 * Stand-in for the hotel backend's database and query logic (used by stubserver.HotelServer, the server
 * replacement for api.m.hotelapp.example). It reads stubs/server/data.json and computes every answer from
 * the request: filters, order, paging, distances, radius, details, comments and the city's lists.
 * The JSON shapes are those that the app's result parsers (bean/client) read.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The constructor loads the brands into an id-to-name-and-group map, and the hotels with their
 * rooms and newest-first comments. Each endpoint checks its parameters, throws BadParam on bad
 * input, and returns an Answer of code and data. The list queries build a Filter, sort stably by
 * price, praise or distance, and page by offset and length, where a missing length means all. A
 * city query with no match answers NO_DATA with the city's unfiltered hotels, and a nearby query
 * without zoom widens through RADII until some hotel falls inside. A hotel's price is its cheapest
 * room, or 0 when it has none.
 */
final class HotelData {
    static final String OK = "10000";
    static final String NO_DATA = "10001";
    static final String BAD_PARAM = "10006";
    static final String PAGE_HOST = "http://m.hotelapp.example";

    /** Radii (metres) tried in turn for a nearby query without zoom: the app's first label is 3公里内. */
    private static final int[] RADII = {3000, 5000, 10000, 20000};
    /** Radius (metres) around a landmark or a location. */
    private static final int AREA_RADIUS = 3000;

    /** A bad or missing parameter: answered with 10006. */
    static final class BadParam extends Exception {
        BadParam(String message) {
            super(message);
        }
    }

    /** One answer: apicode and data. */
    static final class Answer {
        final String code;
        final JsonObject data;

        Answer(String code, JsonObject data) {
            this.code = code;
            this.data = data;
        }
    }

    static final class Place {
        String name;
        double la, lo;
    }

    static final class Room {
        String name;
        int price;
    }

    static final class Comment {
        String author, title, content, date;
        float score;
    }

    static final class Hotel {
        String id, city, name, addr, grade, brand, type, area, district, tel, ext, intro;
        Set<String> fac = new HashSet<String>();
        double la, lo, score;
        int praise;
        List<String> pics = new ArrayList<String>();
        List<Room> rooms = new ArrayList<Room>();
        List<Comment> daodao = new ArrayList<Comment>(), mine = new ArrayList<Comment>();

        int price() {
            int min = Integer.MAX_VALUE;
            for (Room r : rooms) {
                min = Math.min(min, r.price);
            }
            return rooms.isEmpty() ? 0 : min;
        }
    }

    private final JsonObject mRoot;
    private final List<Hotel> mHotels = new ArrayList<Hotel>();
    private final Map<String, String[]> mBrands = new LinkedHashMap<String, String[]>(); // id -> {name, group}

    HotelData(File file) throws IOException {
        mRoot = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        for (JsonElement g : mRoot.getAsJsonArray("brandGroups")) {
            for (JsonElement b : g.getAsJsonObject().getAsJsonArray("brands")) {
                JsonArray a = b.getAsJsonArray();
                mBrands.put(a.get(0).getAsString(), new String[] {a.get(1).getAsString(),
                        g.getAsJsonObject().get("name").getAsString()});
            }
        }
        JsonObject comments = mRoot.getAsJsonObject("comments");
        for (JsonElement e : mRoot.getAsJsonArray("hotels")) {
            JsonObject o = e.getAsJsonObject();
            Hotel h = new Hotel();
            h.id = str(o, "id");
            h.city = str(o, "city");
            h.name = str(o, "name");
            h.addr = str(o, "addr");
            h.grade = str(o, "grade");
            h.brand = str(o, "brand");
            h.type = o.has("type") ? str(o, "type") : "1";
            h.area = str(o, "area");
            h.district = str(o, "district");
            h.tel = str(o, "tel");
            h.ext = str(o, "ext");
            h.intro = str(o, "intro");
            h.fac.addAll(Arrays.asList(str(o, "fac").split(",")));
            h.la = o.get("la").getAsDouble();
            h.lo = o.get("lo").getAsDouble();
            h.score = o.get("score").getAsDouble();
            h.praise = o.get("praise").getAsInt();
            for (JsonElement p : o.getAsJsonArray("pics")) {
                h.pics.add(p.getAsString());
            }
            for (JsonElement r : o.getAsJsonArray("rooms")) {
                Room room = new Room();
                room.name = r.getAsJsonArray().get(0).getAsString();
                room.price = r.getAsJsonArray().get(1).getAsInt();
                h.rooms.add(room);
            }
            JsonObject c = comments.getAsJsonObject(h.id);
            if (c != null) {
                readComments(c.getAsJsonArray("daodao"), h.daodao);
                readComments(c.getAsJsonArray("mine"), h.mine);
            }
            mHotels.add(h);
        }
    }

    private static void readComments(JsonArray array, List<Comment> into) {
        for (JsonElement e : array) {
            JsonArray a = e.getAsJsonArray();
            Comment c = new Comment();
            c.author = a.get(0).getAsString();
            c.score = a.get(1).getAsFloat();
            c.title = a.get(2).getAsString();
            c.content = a.get(3).getAsString();
            c.date = a.get(4).getAsString();
            into.add(c);
        }
        // 最新的在前
        Collections.sort(into, new Comparator<Comment>() {
            @Override
            public int compare(Comment a, Comment b) {
                return b.date.compareTo(a.date);
            }
        });
    }

    private static String str(JsonObject o, String name) {
        return o.has(name) ? o.get(name).getAsString() : "";
    }

    Hotel hotel(String id) {
        for (Hotel h : mHotels) {
            if (h.id.equals(id)) {
                return h;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- unsigned endpoints

    /** §1: the update offered to a client of the given version (null: unknown, taken as up to date). */
    JsonObject appConfig(String clientVersion) {
        JsonObject c = mRoot.getAsJsonObject("appconfig");
        JsonObject v = new JsonObject();
        boolean force = clientVersion != null && compareVersions(clientVersion, str(c, "forceBelow")) < 0;
        v.addProperty("force", force ? 1 : 0);
        v.addProperty("new_version_name", str(c, "version"));
        v.addProperty("new_version_title", str(c, "title"));
        v.addProperty("new_version_log", str(c, "log"));
        v.addProperty("download_url", str(c, "apk"));
        JsonObject data = new JsonObject();
        data.add("version", v);
        return data;
    }

    String apkUrl() {
        return str(mRoot.getAsJsonObject("appconfig"), "apk");
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? leadingInt(x[i]) : 0, i < y.length ? leadingInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int leadingInt(String s) {
        int i = 0;
        while (i < s.length() && Character.isDigit(s.charAt(i))) {
            i++;
        }
        return i == 0 ? 0 : Integer.parseInt(s.substring(0, Math.min(i, 9)));
    }

    /** §2 */
    JsonObject defaultTel() {
        JsonObject data = new JsonObject();
        data.addProperty("telephone", mRoot.get("tel").getAsString());
        return data;
    }

    /** §3: every day of every holiday. */
    JsonObject holidays() {
        JsonArray list = new JsonArray();
        for (JsonElement e : mRoot.getAsJsonArray("holidays")) {
            JsonArray a = e.getAsJsonArray();
            LocalDate day = LocalDate.parse(a.get(1).getAsString());
            for (int i = 0; i < a.get(2).getAsInt(); i++) {
                JsonObject o = new JsonObject();
                o.addProperty("date", day.plusDays(i).toString());
                o.addProperty("name", a.get(0).getAsString());
                list.add(o);
            }
        }
        JsonObject data = new JsonObject();
        data.add("holidays", list);
        return data;
    }

    // ---------------------------------------------------------------- §4 city lists

    Answer cityLists(Map<String, String> p) throws BadParam {
        String city = require(p, "city");
        JsonObject c = cityObject(city);
        if (c == null) { // a city without data: the same prices and grades, every other list empty
            c = new JsonObject();
            for (String name : new String[] {"subway", "traffic", "scenic", "business", "district", "hotarea", "school", "hospital"}) {
                c.add(name, new JsonArray());
            }
        }
        JsonObject data = new JsonObject();
        data.add("price", titleValues(mRoot.getAsJsonArray("prices")));
        data.add("grade", titleValues(mRoot.getAsJsonArray("grades")));
        // 只列出本城市有酒店的设施和品牌
        Set<String> facs = new HashSet<String>(), brands = new HashSet<String>();
        for (Hotel h : hotelsOf(city)) {
            facs.addAll(h.fac);
            brands.add(h.brand);
        }
        JsonArray facility = new JsonArray();
        for (JsonElement e : mRoot.getAsJsonArray("facilities")) {
            String value = e.getAsJsonArray().get(1).getAsString();
            if (value.length() == 0 || facs.contains(value)) {
                facility.add(titleValue(e.getAsJsonArray().get(0).getAsString(), value));
            }
        }
        data.add("facility", facility);
        JsonArray groups = new JsonArray();
        for (JsonElement g : mRoot.getAsJsonArray("brandGroups")) {
            JsonArray list = new JsonArray();
            for (JsonElement b : g.getAsJsonObject().getAsJsonArray("brands")) {
                if (brands.contains(b.getAsJsonArray().get(0).getAsString())) {
                    list.add(titleValue(b.getAsJsonArray().get(1).getAsString(), b.getAsJsonArray().get(0).getAsString()));
                }
            }
            if (list.size() > 0) {
                JsonObject group = new JsonObject();
                group.addProperty("group", g.getAsJsonObject().get("name").getAsString());
                group.add("list", list);
                groups.add(group);
            }
        }
        data.add("brands", groups);
        for (String name : new String[] {"subway", "traffic"}) {
            JsonArray lines = new JsonArray();
            for (JsonElement e : c.getAsJsonArray(name)) {
                JsonObject line = new JsonObject();
                line.addProperty("name", e.getAsJsonArray().get(0).getAsString());
                line.add("list", places(e.getAsJsonArray().get(1).getAsJsonArray()));
                lines.add(line);
            }
            data.add(name, lines);
        }
        for (String name : new String[] {"scenic", "business", "district", "hotarea", "school", "hospital"}) {
            data.add(name, places(c.getAsJsonArray(name)));
        }
        return new Answer(OK, data);
    }

    private static JsonArray titleValues(JsonArray pairs) {
        JsonArray out = new JsonArray();
        for (JsonElement e : pairs) {
            out.add(titleValue(e.getAsJsonArray().get(0).getAsString(), e.getAsJsonArray().get(1).getAsString()));
        }
        return out;
    }

    private static JsonObject titleValue(String title, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("title", title);
        o.addProperty("value", value);
        return o;
    }

    private static JsonArray places(JsonArray triples) {
        JsonArray out = new JsonArray();
        for (JsonElement e : triples) {
            JsonObject o = new JsonObject();
            o.addProperty("name", e.getAsJsonArray().get(0).getAsString());
            o.addProperty("la", e.getAsJsonArray().get(1).getAsDouble());
            o.addProperty("lo", e.getAsJsonArray().get(2).getAsDouble());
            out.add(o);
        }
        return out;
    }

    private static String normCity(String city) {
        String c = city.trim();
        return c.endsWith("市") ? c.substring(0, c.length() - 1) : c;
    }

    private JsonObject cityObject(String city) {
        return mRoot.getAsJsonObject("cities").getAsJsonObject(normCity(city));
    }

    private List<Hotel> hotelsOf(String city) {
        List<Hotel> out = new ArrayList<Hotel>();
        for (Hotel h : mHotels) {
            if (h.city.equals(normCity(city))) {
                out.add(h);
            }
        }
        return out;
    }

    /** Every named place of a city: areas, scenic spots, stations. */
    private List<Place> placesOf(String city) {
        List<Place> out = new ArrayList<Place>();
        JsonObject c = cityObject(city);
        if (c == null) {
            return out;
        }
        for (String name : new String[] {"business", "scenic", "hotarea", "district", "school", "hospital"}) {
            addPlaces(c.getAsJsonArray(name), out);
        }
        for (String name : new String[] {"subway", "traffic"}) {
            for (JsonElement line : c.getAsJsonArray(name)) {
                addPlaces(line.getAsJsonArray().get(1).getAsJsonArray(), out);
            }
        }
        return out;
    }

    private static void addPlaces(JsonArray triples, List<Place> out) {
        for (JsonElement e : triples) {
            Place pl = new Place();
            pl.name = e.getAsJsonArray().get(0).getAsString();
            pl.la = e.getAsJsonArray().get(1).getAsDouble();
            pl.lo = e.getAsJsonArray().get(2).getAsDouble();
            out.add(pl);
        }
    }

    // ---------------------------------------------------------------- §6 / §7 hotel lists

    /** The filters that both list queries share (§6). */
    private final class Filter {
        Set<String> grades, types, servings, brands;
        String key;
        int minPrice = 0, maxPrice = Integer.MAX_VALUE;
        double[] near; // la, lo of a landmark or location: within AREA_RADIUS
        boolean nothing; // an unknown landmark
        String region, district; // district: a landmark that names one of the city's districts

        Filter(Map<String, String> p, String city) throws BadParam {
            grades = set(p.get("style"));
            types = set(p.get("hoteltype"));
            servings = set(p.get("servings"));
            brands = set(p.get("brandid"));
            key = empty(p.get("key")) ? null : p.get("key").trim();
            region = empty(p.get("region")) ? null : p.get("region").trim();
            String price = p.get("price");
            if (!empty(price)) {
                String[] mm = price.split("-", -1);
                if (mm.length != 2 || !mm[0].matches("\\d+") || !mm[1].matches("\\d*")) {
                    throw new BadParam("price: " + price);
                }
                minPrice = Integer.parseInt(mm[0]);
                maxPrice = mm[1].length() == 0 ? Integer.MAX_VALUE : Integer.parseInt(mm[1]);
            }
            String location = p.get("location");
            if (!empty(location)) {
                String[] ll = location.split(",");
                if (ll.length != 2) {
                    throw new BadParam("location: " + location);
                }
                near = point(ll[0], ll[1], "location");
            }
            String landmark = p.get("landmark");
            if (near == null && !empty(landmark) && city != null && cityObject(city) != null) {
                for (JsonElement e : cityObject(city).getAsJsonArray("district")) {
                    if (e.getAsJsonArray().get(0).getAsString().equals(landmark.trim())) {
                        district = landmark.trim();
                    }
                }
            }
            if (near == null && district == null && !empty(landmark) && city != null) {
                for (Place pl : placesOf(city)) {
                    if (pl.name.equals(landmark.trim())) {
                        near = new double[] {pl.la, pl.lo};
                        break;
                    }
                }
                nothing = near == null;
            }
        }

        boolean matches(Hotel h, String around) {
            if (nothing || (grades != null && !grades.contains(h.grade)) || (types != null && !types.contains(h.type))
                    || (brands != null && !brands.contains(h.brand)) || (servings != null && !h.fac.containsAll(servings))) {
                return false;
            }
            int price = h.price();
            if (price < minPrice || price > maxPrice) {
                return false;
            }
            if ((region != null && !region.equals(h.district)) || (district != null && !district.equals(h.district))) {
                return false;
            }
            if (near != null && distance(near[0], near[1], h.la, h.lo) > AREA_RADIUS) {
                return false;
            }
            if (key != null) {
                String brand = mBrands.containsKey(h.brand) ? mBrands.get(h.brand)[0] : "";
                for (String word : key.split("\\s+")) {
                    if (!(h.name.contains(word) || h.addr.contains(word) || around.contains(word) || brand.contains(word))) {
                        return false;
                    }
                }
            }
            return true;
        }
    }

    /** §6: hotels of a city. */
    Answer hotelsByCity(Map<String, String> p) throws BadParam {
        String city = require(p, "city");
        checkTimes(p);
        int offset = intParam(p, "offset", 0);
        int length = intParam(p, "length", -1);
        String order = order(p);
        double[] from = null;
        if (!empty(p.get("la")) || !empty(p.get("lo"))) {
            from = point(p.get("la"), p.get("lo"), "la/lo");
        }
        if ("distance_asc".equals(order) && from == null) {
            throw new BadParam("order distance_asc needs la/lo");
        }
        Filter filter = new Filter(p, city);
        List<Hotel> all = hotelsOf(city);
        List<Hotel> found = new ArrayList<Hotel>();
        for (Hotel h : all) {
            if (filter.matches(h, around(h))) {
                found.add(h);
            }
        }
        JsonObject data = new JsonObject();
        if (found.isEmpty()) {
            // 没有符合条件的酒店：推荐本城市的酒店
            data.addProperty("allcount", all.size());
            data.add("hotels", hotelArray(page(all, 0, length), from));
            return new Answer(NO_DATA, data);
        }
        sort(found, order, from);
        data.addProperty("allcount", found.size());
        data.add("hotels", hotelArray(page(found, offset, length), from));
        return new Answer(OK, data);
    }

    /** §7: hotels around a position. */
    Answer hotelsNearby(Map<String, String> p) throws BadParam {
        if (empty(p.get("la")) || empty(p.get("lo"))) {
            throw new BadParam("la/lo required");
        }
        double[] from = point(p.get("la"), p.get("lo"), "la/lo");
        checkTimes(p);
        int offset = intParam(p, "offset", 0);
        int length = intParam(p, "length", -1);
        String order = order(p);
        int zoom = intParam(p, "zoom", 0);
        if (p.containsKey("zoom") && zoom <= 0) {
            throw new BadParam("zoom: " + p.get("zoom"));
        }
        Filter filter = new Filter(p, null);
        List<Hotel> matching = new ArrayList<Hotel>();
        for (Hotel h : mHotels) {
            if (filter.matches(h, around(h))) {
                matching.add(h);
            }
        }
        int radius = zoom;
        if (radius == 0) {
            radius = RADII[RADII.length - 1];
            for (int r : RADII) {
                if (!within(matching, from, r).isEmpty()) {
                    radius = r;
                    break;
                }
            }
        }
        List<Hotel> found = within(matching, from, radius);
        JsonObject data = new JsonObject();
        data.addProperty("allcount", found.size());
        data.addProperty("zoom", String.valueOf(radius));
        if (found.isEmpty()) {
            data.add("hotels", new JsonArray());
            return new Answer(NO_DATA, data);
        }
        sort(found, order, from);
        data.add("hotels", hotelArray(page(found, offset, length), from));
        return new Answer(OK, data);
    }

    private static List<Hotel> within(List<Hotel> hotels, double[] from, int radius) {
        List<Hotel> out = new ArrayList<Hotel>();
        for (Hotel h : hotels) {
            if (distance(from[0], from[1], h.la, h.lo) <= radius) {
                out.add(h);
            }
        }
        return out;
    }

    private static void sort(List<Hotel> hotels, String order, final double[] from) {
        Comparator<Hotel> c = null;
        if (order.startsWith("price_")) {
            c = new Comparator<Hotel>() {
                @Override
                public int compare(Hotel a, Hotel b) {
                    return Integer.compare(a.price(), b.price());
                }
            };
        } else if (order.startsWith("praiserate_")) {
            c = new Comparator<Hotel>() {
                @Override
                public int compare(Hotel a, Hotel b) {
                    return Integer.compare(a.praise, b.praise);
                }
            };
        } else if (order.equals("distance_asc")) {
            c = new Comparator<Hotel>() {
                @Override
                public int compare(Hotel a, Hotel b) {
                    return Double.compare(distance(from[0], from[1], a.la, a.lo), distance(from[0], from[1], b.la, b.lo));
                }
            };
        }
        if (c != null) {
            // 稳定排序：相同的值保持数据文件的顺序
            Collections.sort(hotels, order.endsWith("_desc") ? Collections.reverseOrder(c) : c);
        }
    }

    private static <T> List<T> page(List<T> list, int offset, int length) {
        int from = Math.min(offset, list.size());
        int to = length < 0 ? list.size() : (int) Math.min((long) from + length, list.size());
        return list.subList(from, to);
    }

    private JsonArray hotelArray(List<Hotel> hotels, double[] from) {
        JsonArray out = new JsonArray();
        for (Hotel h : hotels) {
            JsonObject o = new JsonObject();
            o.addProperty("id", h.id);
            o.addProperty("name", h.name);
            o.addProperty("price", String.valueOf(h.price()));
            o.addProperty("telephone", h.tel);
            o.addProperty("ext", h.ext);
            o.addProperty("around", around(h));
            o.addProperty("address", h.addr);
            o.addProperty("grade", gradeTitle(h.grade));
            o.addProperty("score", String.valueOf(h.score));
            o.addProperty("fcrate", String.valueOf(h.praise));
            if (from != null) {
                o.addProperty("distance", Math.round(distance(from[0], from[1], h.la, h.lo) * 10) / 10.0);
            }
            o.addProperty("la", h.la);
            o.addProperty("lo", h.lo);
            o.addProperty("image", PAGE_HOST + "/images/" + h.id + ".png");
            out.add(o);
        }
        return out;
    }

    /** "近王府井" or "距王府井约1.2公里": the nearest named place of the hotel's city. */
    private String around(Hotel h) {
        Place best = null;
        double bestD = Double.MAX_VALUE;
        for (Place pl : placesOf(h.city)) {
            double d = distance(h.la, h.lo, pl.la, pl.lo);
            if (d < bestD && !pl.name.endsWith("区")) {
                best = pl;
                bestD = d;
            }
        }
        if (best == null) {
            return h.area;
        }
        if (bestD < 500) {
            return "近" + best.name;
        }
        return String.format("距%s约%.1f公里", best.name, bestD / 1000);
    }

    private String gradeTitle(String grade) {
        for (JsonElement e : mRoot.getAsJsonArray("grades")) {
            if (e.getAsJsonArray().get(1).getAsString().equals(grade)) {
                return e.getAsJsonArray().get(0).getAsString();
            }
        }
        return "";
    }

    // ---------------------------------------------------------------- §8 detail

    Answer detail(Map<String, String> p) throws BadParam {
        String id = require(p, "hotelid");
        String in = p.get("checkintime"), out = p.get("checkouttime");
        for (String v : new String[] {in, out}) {
            if (v != null && !v.matches("\\d{1,12}")) {
                throw new BadParam("checkin/checkout: " + v);
            }
        }
        Hotel h = hotel(id);
        if (h == null) {
            return new Answer(NO_DATA, new JsonObject());
        }
        // 入住时间不全（如 0）时不带入预订页
        String stay = "";
        if (in != null && out != null && Long.parseLong(out) > Long.parseLong(in)) {
            stay = "checkin=" + p.get("checkintime") + "&checkout=" + p.get("checkouttime");
        }
        String book = PAGE_HOST + "/book/" + h.id + ".html";
        JsonObject o = new JsonObject();
        o.addProperty("id", h.id);
        o.addProperty("name", h.name);
        o.addProperty("address", h.addr);
        o.addProperty("telephone", h.tel);
        o.addProperty("ext", h.ext);
        o.addProperty("price", String.valueOf(h.price()));
        o.addProperty("grade", gradeTitle(h.grade));
        o.addProperty("brand", mBrands.containsKey(h.brand) ? mBrands.get(h.brand)[0] : "");
        o.addProperty("introduce", h.intro);
        StringBuilder serving = new StringBuilder();
        for (JsonElement e : mRoot.getAsJsonArray("facilities")) {
            if (h.fac.contains(e.getAsJsonArray().get(1).getAsString())) {
                serving.append(serving.length() > 0 ? "," : "").append(e.getAsJsonArray().get(0).getAsString());
            }
        }
        o.addProperty("serving", serving.toString());
        o.addProperty("score", String.valueOf(h.score));
        o.addProperty("la", h.la);
        o.addProperty("lo", h.lo);
        o.addProperty("bookurl", book + (stay.length() > 0 ? "?" + stay : ""));
        o.addProperty("commenturl", PAGE_HOST + "/comments/" + h.id + ".html");
        JsonArray images = new JsonArray();
        for (int i = 0; i < h.pics.size(); i++) {
            JsonObject img = new JsonObject();
            img.addProperty("title", h.pics.get(i));
            img.addProperty("url", PAGE_HOST + "/images/" + h.id + "_" + (i + 1) + ".png");
            images.add(img);
        }
        o.add("images", images);
        JsonArray rooms = new JsonArray();
        Room cheapest = null;
        for (int i = 0; i < h.rooms.size(); i++) {
            Room r = h.rooms.get(i);
            JsonObject room = new JsonObject();
            room.addProperty("name", r.name);
            room.addProperty("price", String.valueOf(r.price));
            room.addProperty("bookurl", book + "?room=" + (i + 1) + (stay.length() > 0 ? "&" + stay : ""));
            rooms.add(room);
            if (cheapest == null || r.price < cheapest.price) {
                cheapest = r;
            }
        }
        o.add("rooms", rooms);
        if (cheapest != null) {
            JsonObject def = new JsonObject();
            def.addProperty("name", cheapest.name);
            def.addProperty("price", String.valueOf(cheapest.price));
            def.addProperty("telephone", empty(h.ext) ? h.tel : h.tel + "," + h.ext);
            o.add("defaultroom", def);
        }
        JsonObject data = new JsonObject();
        data.add("hotel", o);
        return new Answer(OK, data);
    }

    // ---------------------------------------------------------------- §9 comments

    Answer comments(Map<String, String> p) throws BadParam {
        String id = require(p, "hotelid");
        int offset = intParam(p, "offset", 0);
        int length = intParam(p, "length", -1);
        Hotel h = hotel(id);
        if (h == null) {
            return new Answer(NO_DATA, new JsonObject());
        }
        JsonObject daodao = new JsonObject();
        if (!h.daodao.isEmpty()) {
            daodao.add("summary", summary(h.daodao, PAGE_HOST + "/comments/" + h.id + ".html?from=daodao"));
        }
        daodao.add("list", commentArray(page(h.daodao, 0, 5)));
        JsonObject mine = new JsonObject();
        mine.add("summary", summary(h.mine, ""));
        mine.add("list", commentArray(page(h.mine, offset, length)));
        JsonObject data = new JsonObject();
        data.add("daodao", daodao);
        data.add("mine", mine);
        return new Answer(OK, data);
    }

    private static JsonObject summary(List<Comment> list, String moreUrl) {
        int good = 0, moderate = 0, bad = 0;
        float sum = 0;
        for (Comment c : list) {
            sum += c.score;
            if (c.score >= 4) {
                good++;
            } else if (c.score >= 3) {
                moderate++;
            } else {
                bad++;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("score", list.isEmpty() ? 0 : Math.round(sum / list.size() * 10) / 10.0);
        o.addProperty("allcount", list.size());
        o.addProperty("good", good);
        o.addProperty("moderate", moderate);
        o.addProperty("bad", bad);
        o.addProperty("moreurl", moreUrl);
        return o;
    }

    private static JsonArray commentArray(List<Comment> list) {
        JsonArray out = new JsonArray();
        for (Comment c : list) {
            JsonObject o = new JsonObject();
            o.addProperty("title", c.title);
            o.addProperty("posttime", c.date);
            o.addProperty("author", c.author);
            o.addProperty("content", c.content);
            o.addProperty("score", c.score);
            out.add(o);
        }
        return out;
    }

    // ---------------------------------------------------------------- parameters

    static boolean empty(String s) {
        return s == null || s.trim().length() == 0;
    }

    private static String require(Map<String, String> p, String name) throws BadParam {
        if (empty(p.get(name))) {
            throw new BadParam(name + " required");
        }
        return p.get(name);
    }

    private static Set<String> set(String csv) {
        if (empty(csv)) {
            return null;
        }
        Set<String> out = new HashSet<String>();
        for (String s : csv.split(",")) {
            if (s.trim().length() > 0) {
                out.add(s.trim());
            }
        }
        return out;
    }

    private static int intParam(Map<String, String> p, String name, int absent) throws BadParam {
        String v = p.get(name);
        if (v == null) {
            return absent;
        }
        if (!v.matches("\\d{1,9}")) {
            throw new BadParam(name + ": " + v);
        }
        return Integer.parseInt(v);
    }

    private static void checkTimes(Map<String, String> p) throws BadParam {
        String in = p.get("checkintime"), out = p.get("checkouttime");
        for (String v : new String[] {in, out}) {
            if (v != null && !v.matches("\\d{1,12}")) {
                throw new BadParam("checkin/checkout: " + v);
            }
        }
        if (in != null && out != null && Long.parseLong(out) <= Long.parseLong(in)) {
            throw new BadParam("checkouttime must be after checkintime");
        }
    }

    private static String order(Map<String, String> p) throws BadParam {
        String order = p.containsKey("order") ? p.get("order") : "";
        if (!Arrays.asList("", "price_asc", "price_desc", "praiserate_asc", "praiserate_desc", "distance_asc")
                .contains(order)) {
            throw new BadParam("order: " + order);
        }
        return order;
    }

    private static double[] point(String la, String lo, String name) throws BadParam {
        try {
            double a = Double.parseDouble(la.trim()), o = Double.parseDouble(lo.trim());
            if (Math.abs(a) > 90 || Math.abs(o) > 180 || Double.isNaN(a) || Double.isNaN(o)) {
                throw new BadParam(name + ": out of range");
            }
            return new double[] {a, o};
        } catch (NumberFormatException | NullPointerException e) {
            throw new BadParam(name + ": " + la + "," + lo);
        }
    }

    /** Haversine distance in metres. */
    static double distance(double la1, double lo1, double la2, double lo2) {
        double r = 6371000;
        double dLa = Math.toRadians(la2 - la1), dLo = Math.toRadians(lo2 - lo1);
        double a = Math.sin(dLa / 2) * Math.sin(dLa / 2)
                + Math.cos(Math.toRadians(la1)) * Math.cos(Math.toRadians(la2)) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
