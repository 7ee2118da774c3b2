package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Stands in for the app's backend (api.php?mod=baba&ac=...) and WeChat's web API (sns/...): one
 * JDK HttpServer answering from stubs/server/data.json and the users and favourites it keeps in
 * memory; it makes no user a member and records no purchase. It also serves placeholder pictures
 * (/img/NAME.png) and the media of its items (/media/RID_CHILD[_trial].mp4).
 */
public class BackendServer implements HttpHandler {
    private static final Map<Integer, BackendServer> RUNNING = new HashMap<>();
    private static final Gson GSON = new Gson();
    private static final int PAGE = 10, CHILD_PAGE = 50;
    /** An mp4 "ftyp" box: a few bytes the player never decodes. */
    private static final byte[] MP4 = {0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0};

    private final int port;
    private final String base;
    private final HttpServer http;
    private final JsonObject data;
    private final Map<Integer, JsonObject> series = new HashMap<>();
    private final Map<String, User> users = new HashMap<>(), devices = new HashMap<>();
    /** WeChat access token -> that WeChat user. */
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private int nextUid = 10001, nextOrder = 1;

    /** Its non-transient fields are the app's UserInfo. */
    static class User {
        String id, name, openid = "", unionid = "", nickname = "", headimgurl = "";
        int remaindays;
        transient final Map<Integer, String> favs = new LinkedHashMap<>();
        /** The series the user holds, in the order bought. */
        transient final Set<Integer> paid = new LinkedHashSet<>();
    }

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static synchronized BackendServer start(int port) {
        BackendServer s = RUNNING.get(port);
        if (s == null) {
            try {
                s = new BackendServer(port);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            RUNNING.put(port, s);
        }
        return s;
    }

    private BackendServer(int port) throws IOException {
        this.port = port;
        base = "http://127.0.0.1:" + port + "/";
        try (Reader r = Files.newBufferedReader(Paths.get("stubs/server/data.json"), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(r).getAsJsonObject();
        }
        for (JsonElement e : data.getAsJsonArray("series")) {
            series.put(e.getAsJsonObject().get("rid").getAsInt(), e.getAsJsonObject());
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this);
        http.start();
    }

    public void stop() {
        synchronized (BackendServer.class) {
            RUNNING.remove(port);
        }
        http.stop(0);
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                q.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
        byte[] body;
        String type = "application/json; charset=utf-8";
        if (path.startsWith("/img/") && path.endsWith(".png")) {
            body = image(path.substring(5, path.length() - 4));
            type = "image/png";
        } else if (path.startsWith("/media/") && path.endsWith(".mp4")
                && isItem(path.substring(7, path.length() - 4).replaceFirst("_trial$", ""))) {
            body = MP4;
            type = "video/mp4";
        } else if (path.equals("/sns/oauth2/access_token")) {
            body = json(accessToken(q));
        } else if (path.equals("/sns/userinfo")) {
            body = json(wxUser(q));
        } else if (path.equals("/api.php")) {
            JsonObject env = new JsonObject();
            try {
                JsonElement d = api("baba".equals(q.get("mod")) ? q.get("ac") : "", q);
                env.addProperty("code", 200);
                env.addProperty("message", "ok");
                env.add("data", d);
            } catch (Fail f) {
                env.addProperty("code", f.code);
                env.addProperty("message", f.getMessage());
            }
            body = json(env);
        } else {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private JsonElement api(String ac, Map<String, String> q) {
        switch (ac == null ? "" : ac) {
            case "start": return copy(data.getAsJsonObject("config"));
            case "index": return home();
            case "tab_list": return tabList(q);
            case "get_child": return children(q);
            case "get_resource_url": return resource(q, false);
            case "mp4": return resource(q, true);
            case "fav": return fav(q, true);
            case "unfav": return fav(q, false);
            case "fav_list": return favList(q);
            case "get_product_list": return products();
            case "pay": return pay(q);
            case "get_order_product": return orders(q);
            case "login": return login(q);
            case "loginout": return logout(q);
            case "bind_user": return bind(q);
            case "get_signature": return signature();
            default: throw new Fail(404, "未知接口：" + ac);
        }
    }

    private JsonObject home() {
        JsonObject h = new JsonObject();
        h.add("recommend", entries(data.getAsJsonArray("recommend")));
        h.add("newlist", entry(find(data.get("newlist").getAsInt())));
        JsonArray tabs = new JsonArray(), groups = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("tabs")) {
            JsonObject t = copy(e.getAsJsonObject());
            t.remove("list");
            t.addProperty("pic", img("tab" + t.get("id")));
            tabs.add(t);
        }
        h.add("tab", tabs);
        for (JsonElement e : data.getAsJsonArray("datalist")) {
            JsonObject g = copy(e.getAsJsonObject());
            g.addProperty("pic", img("group" + groups.size()));
            g.add("list", entries(g.getAsJsonArray("list")));
            groups.add(g);
        }
        h.add("datalist", groups);
        return h;
    }

    private JsonArray tabList(Map<String, String> q) {
        int id = num(q, "tab");
        for (JsonElement e : data.getAsJsonArray("tabs")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                List<JsonElement> rids = new ArrayList<>();
                e.getAsJsonObject().getAsJsonArray("list").forEach(rids::add);
                JsonArray list = new JsonArray();
                for (JsonElement rid : slice(rids, page(q), PAGE)) {
                    list.add(entry(find(rid.getAsInt())));
                }
                return list;
            }
        }
        throw new Fail(404, "分类不存在");
    }

    /** One page of 50 items, or with "week" the items of that week of a course. */
    private JsonObject children(Map<String, String> q) {
        JsonObject s = series(q);
        User u = viewer(q);
        int count = s.get("count").getAsInt(), from, to;
        if (q.containsKey("week")) {
            int weeks = s.get("week_num").getAsInt(), per = perWeek(s), w = num(q, "week");
            from = (w - 1) * per + 1;
            to = w > weeks ? 0 : w == weeks ? count : Math.min(count, w * per);
        } else {
            from = (page(q) - 1) * CHILD_PAGE + 1;
            to = Math.min(count, from + CHILD_PAGE - 1);
        }
        JsonArray list = new JsonArray();
        for (int i = Math.max(1, from); i <= to; i++) {
            list.add(item(s, i, u));
        }
        JsonObject r = new JsonObject();
        r.add("info", info(s, u));
        r.add("list", list);
        return r;
    }

    /** The item (without child_id the first); its source only for a user who may watch it, else the trial's. */
    private JsonObject resource(Map<String, String> q, boolean trial) {
        JsonObject s = series(q);
        int rid = s.get("rid").getAsInt();
        String c = q.get("child_id");
        int i = c == null || c.isEmpty() || c.equals("0") ? 1 : num(q, "child_id") - rid * 100;
        if (i < 1 || i > s.get("count").getAsInt()) {
            throw new Fail(404, "视频不存在");
        }
        JsonObject o = item(s, i, viewer(q));
        String media = base + "media/" + rid + "_" + o.get("child_id").getAsInt();
        if (o.get("is_order").getAsInt() == 0) {
            o.addProperty("resource_url", media + ".mp4");
        } else {
            o.addProperty("msg", "vip".equals(o.get("access_type").getAsString()) ? "开通VIP后观看" : "购买后观看");
            if (trial) {
                o.addProperty("resource_url", media + "_trial.mp4");
            }
        }
        return o;
    }

    private JsonObject fav(Map<String, String> q, boolean add) {
        User u = user(q);
        int rid = series(q).get("rid").getAsInt();
        u.favs.remove(rid);
        if (add) {
            u.favs.put(rid, now("yyyy-MM-dd HH:mm"));
        }
        return info(find(rid), u);
    }

    private JsonArray favList(Map<String, String> q) {
        User u = user(q);
        List<Integer> rids = new ArrayList<>(u.favs.keySet());
        Collections.reverse(rids);
        JsonArray list = new JsonArray();
        for (int rid : slice(rids, page(q), PAGE)) {
            JsonObject o = info(find(rid), u);
            o.addProperty("fav_time", u.favs.get(rid));
            list.add(o);
        }
        return list;
    }

    private JsonObject products() {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("products")) {
            JsonObject p = copy(e.getAsJsonObject());
            p.addProperty("pic", img("vip" + p.get("id").getAsString()));
            list.add(p);
        }
        JsonObject r = new JsonObject();
        r.add("product", list);
        r.addProperty("kefu_pic", img(data.get("kefu_pic").getAsString()));
        return r;
    }

    /** Answers the payment details of a VIP product or a sale series; never pays. */
    private JsonObject pay(Map<String, String> q) {
        User u = user(q);
        JsonObject o = copy(data.getAsJsonObject("pay")), p = null;
        String pid = q.get("product_id");
        if (pid == null || pid.isEmpty()) {
            p = series(q);
            if (!"sale".equals(p.get("access_type").getAsString())) {
                throw new Fail(400, "该内容不单独出售");
            }
            pid = p.get("rid").getAsString();
        } else {
            for (JsonElement e : data.getAsJsonArray("products")) {
                p = pid.equals(e.getAsJsonObject().get("id").getAsString()) ? e.getAsJsonObject() : p;
            }
            if (p == null) {
                throw new Fail(404, "商品不存在");
            }
        }
        String name = p.has("name") ? p.get("name").getAsString() : p.get("title").getAsString();
        int days = p.has("days") ? p.get("days").getAsInt() : 0;
        int fen = days > 0 ? p.get("price").getAsInt() : Math.round(p.get("price").getAsFloat() * 100);
        String no = "TD" + now("yyyyMMddHHmmss") + nextOrder++, yuan = String.format(Locale.ROOT, "%.2f", fen / 100.0);
        String channel = q.containsKey("channel") ? q.get("channel") : "", notify = base + "api.php?mod=pay&ac=notify";
        for (String k : Arrays.asList("productName", "productname", "chargingName")) {
            o.addProperty(k, name);
        }
        for (String k : Arrays.asList("custOrderId", "tradeid", "trade_no")) {
            o.addProperty(k, no);
        }
        o.addProperty("id", pid);
        o.addProperty("productsubname", days > 0 ? days + "天会员" : name);
        o.addProperty("orderDesc", "用户" + u.id + "购买" + name);
        o.addProperty("chargingDuration", days);
        o.addProperty("price", fen);
        o.addProperty("cashAmt", yuan);
        o.addProperty("amount", fen / 100.0);
        o.addProperty("appendAttr", "uid=" + u.id + "&channel=" + channel);
        o.addProperty("notifyUrl", notify);
        o.addProperty("pay_callback", notify);
        o.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        return o;
    }

    /** The series the user holds, the last bought first. */
    private JsonArray orders(Map<String, String> q) {
        User u = user(q);
        List<Integer> rids = new ArrayList<>(u.paid);
        Collections.reverse(rids);
        JsonArray list = new JsonArray();
        for (int rid : slice(rids, page(q), PAGE)) {
            list.add(info(find(rid), u));
        }
        return list;
    }

    private JsonElement login(Map<String, String> q) {
        User u = devices.get(str(q, "diu"));
        if (u == null) {
            u = new User();
            u.id = String.valueOf(nextUid++);
            u.name = "用户" + u.id;
            users.put(u.id, u);
            devices.put(q.get("diu"), u);
        }
        return GSON.toJsonTree(u);
    }

    private JsonElement logout(Map<String, String> q) {
        User u = user(q);
        if (u.openid.isEmpty()) {
            throw new Fail(400, "未登录微信");
        }
        u.openid = u.unionid = u.nickname = u.headimgurl = "";
        u.name = "用户" + u.id;
        return GSON.toJsonTree(u);
    }

    /** Binds the WeChat account to the uid's user; an openid belongs to one user at a time. */
    private JsonElement bind(Map<String, String> q) {
        User u = user(q);
        String openid = str(q, "openid");
        for (User other : users.values()) {
            if (openid.equals(other.openid)) {
                other.openid = other.unionid = other.nickname = other.headimgurl = "";
            }
        }
        u.openid = openid;
        u.unionid = q.containsKey("unionid") ? q.get("unionid") : "";
        u.nickname = q.containsKey("name") ? q.get("name") : "";
        u.name = u.nickname.isEmpty() ? u.name : u.nickname;
        u.headimgurl = q.containsKey("avatar") ? q.get("avatar") : "";
        return GSON.toJsonTree(u);
    }

    /** The DiffDevOAuth signature: sha1 of the sorted appid, noncestr, sdk_ticket and timestamp. */
    private JsonObject signature() {
        JsonObject wx = data.getAsJsonObject("wx"), o = new JsonObject();
        String appid = wx.get("appid").getAsString(), nonce = UUID.randomUUID().toString().replace("-", "");
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        o.addProperty("appid", appid);
        o.addProperty("scope", "snsapi_login");
        o.addProperty("noncestr", nonce);
        o.addProperty("timestamp", ts);
        o.addProperty("sign", sha1("appid=" + appid + "&noncestr=" + nonce
                + "&sdk_ticket=" + wx.get("sdk_ticket").getAsString() + "&timestamp=" + ts));
        return o;
    }

    /** WeChat's code exchange: a code "code_NAME" stands for the WeChat user NAME. */
    private JsonObject accessToken(Map<String, String> q) {
        // WeChat's endpoint also requires appid, secret and grant_type, and takes only codes it
        // issued, each code once; this stub ignores those parameters and accepts any code starting
        // with code_ any number of times.
        String code = q.get("code");
        if (code == null || !code.startsWith("code_")) {
            return wxError(40029, "invalid code");
        }
        String who = code.substring(5), token = "token_" + UUID.randomUUID().toString().replace("-", "");
        JsonObject wx = new JsonObject(), o = new JsonObject();
        wx.addProperty("openid", "openid_" + who);
        wx.addProperty("unionid", "union_" + who);
        wx.addProperty("nickname", "微信用户" + who);
        wx.addProperty("headimgurl", img("openid_" + who));
        // The token stays valid for as long as this server runs, although expires_in below says
        // 7200 seconds as WeChat's answer does; the refresh_token is made up, and no path here
        // accepts it.
        tokens.put(token, wx);
        o.addProperty("access_token", token);
        o.addProperty("expires_in", 7200);
        o.addProperty("refresh_token", "refresh_" + token.substring(6));
        // WeChat's answer also carries a scope field, which this stub leaves out.
        o.add("openid", wx.get("openid"));
        o.add("unionid", wx.get("unionid"));
        return o;
    }

    private JsonObject wxUser(Map<String, String> q) {
        JsonObject wx = tokens.get(q.get("access_token"));
        if (wx == null) {
            return wxError(40001, "invalid credential, access_token is invalid or not latest");
        }
        // WeChat's sns/userinfo also returns sex, province, city, country and privilege and takes
        // a lang parameter; this stub returns only the four fields stored at the code exchange.
        return wx.get("openid").getAsString().equals(q.get("openid")) ? wx : wxError(40003, "invalid openid");
    }

    private static JsonObject wxError(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("errcode", code);
        o.addProperty("errmsg", msg);
        return o;
    }

    /** A series as the home screen and the tab lists show it (RecommendBean, TabModel). */
    private JsonObject entry(JsonObject s) {
        JsonObject o = copy(s);
        o.addProperty("child_id", s.get("rid").getAsInt() * 100 + 1);
        o.addProperty("cover_url", img("s" + s.get("rid")));
        o.addProperty("num", s.get("count").getAsString());
        return o;
    }

    /** The series as a VideoModel for this user (null: a guest). */
    private JsonObject info(JsonObject s, User u) {
        JsonObject o = entry(s);
        int rid = s.get("rid").getAsInt();
        o.add("total", o.get("num"));
        o.addProperty("is_fav", u != null && u.favs.containsKey(rid) ? 1 : 0);
        o.addProperty("is_pay", u != null && u.paid.contains(rid) ? 1 : 0);
        return o;
    }

    /** Item i (from 1) of the series: the first is free, the rest take the series' access. */
    private JsonObject item(JsonObject s, int i, User u) {
        JsonObject o = info(s, u);
        int rid = s.get("rid").getAsInt(), count = s.get("count").getAsInt(), weeks = s.get("week_num").getAsInt();
        String access = i == 1 ? "free" : s.get("access_type").getAsString();
        boolean may = access.equals("free") || access.equals("vip") && u != null && u.remaindays > 0
                || access.equals("sale") && o.get("is_pay").getAsInt() == 1;
        o.addProperty("child_id", rid * 100 + i);
        o.addProperty("title", s.get("title").getAsString() + " 第" + i + "集");
        o.addProperty("cover_url", img(rid + "_" + i));
        o.addProperty("access_type", access);
        o.addProperty("corner", i == 1 ? "免费" : access.equals("vip") ? "VIP" : access.equals("sale") ? "收费" : "");
        o.addProperty("position", String.valueOf(i));
        o.addProperty("week_num", weeks > 0 ? Math.min(weeks, (i - 1) / perWeek(s) + 1) : 0);
        o.addProperty("is_order", may ? 0 : 1);
        o.addProperty("next_child_id", i < count ? rid * 100 + i + 1 : 0);
        return o;
    }

    /** Items per week of a course; its last week also takes what is left over. */
    private static int perWeek(JsonObject s) {
        return Math.max(1, s.get("count").getAsInt() / Math.max(1, s.get("week_num").getAsInt()));
    }

    private static JsonObject copy(JsonObject s) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : s.entrySet()) {
            o.add(e.getKey(), e.getValue());
        }
        return o;
    }

    private JsonArray entries(JsonArray rids) {
        JsonArray list = new JsonArray();
        for (JsonElement e : rids) {
            list.add(entry(find(e.getAsInt())));
        }
        return list;
    }

    /** Whether "RID_CHILD" names an item of a series of the data file. */
    private boolean isItem(String name) {
        String[] p = name.split("_");
        try {
            JsonObject s = p.length == 2 ? series.get(Integer.parseInt(p[0])) : null;
            int i = s == null ? 0 : Integer.parseInt(p[1]) - s.get("rid").getAsInt() * 100;
            return i >= 1 && i <= s.get("count").getAsInt();
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private JsonObject find(int rid) {
        JsonObject s = series.get(rid);
        if (s == null) {
            throw new Fail(404, "资源不存在");
        }
        return s;
    }

    private JsonObject series(Map<String, String> q) {
        return find(num(q, "rid"));
    }

    private User user(Map<String, String> q) {
        User u = users.get(str(q, "uid"));
        if (u == null) {
            throw new Fail(404, "用户不存在");
        }
        return u;
    }

    /** The asking user for answers that a guest may also get. */
    private User viewer(Map<String, String> q) {
        return users.get(q.get("uid"));
    }

    private static String str(Map<String, String> q, String key) {
        String v = q.get(key);
        if (v == null || v.isEmpty()) {
            throw new Fail(400, "缺少参数" + key);
        }
        return v;
    }

    private static int num(Map<String, String> q, String key) {
        try {
            return Integer.parseInt(str(q, key));
        } catch (NumberFormatException e) {
            throw new Fail(400, "参数错误" + key);
        }
    }

    private static int page(Map<String, String> q) {
        try {
            return Math.max(1, Integer.parseInt(q.get("page")));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private static <T> List<T> slice(List<T> all, int page, int size) {
        int from = Math.min(all.size(), (page - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    private String img(String name) {
        return base + "img/" + name + ".png";
    }

    /** A solid-colour PNG whose hue follows the name. */
    private static byte[] image(String name) throws IOException {
        int w = 160, h = 90, rgb = Color.HSBtoRGB((name.hashCode() * 0x9E3779B9 >>> 8) / (float) (1 << 24), 0.55f, 0.85f);
        BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int[] px = new int[w * h];
        Arrays.fill(px, rgb);
        im.setRGB(0, 0, w, h, px, 0, w);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(im, "png", out);
        return out.toByteArray();
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    private static String sha1(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) {
                b.append(String.format("%02x", x));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] json(JsonElement e) {
        return GSON.toJson(e).getBytes(StandardCharsets.UTF_8);
    }
}
