/*
 * Binds both servers only to the loopback address, so it answers requests from the same machine
 * alone, unlike a backend that the app reaches over the network.
 */
package backend;

// Stand-in for the app's backend server, its SMS gateway and the phone-number region look-up; state in memory.
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer implements HttpHandler {

    private static final String SIGN_KEY = "YOUR_SIGN_KEY";
    private static final List<String> COMMON = Arrays.asList("clientSign", "osVersion", "clientId", "clientVersion", "sign", "ticket", "Accept", "Content-Type");
    private static final String USER_ROUTES = " simulated_login info_query username_save user_upload_icon user_identity query_user_auth release"
            + " get_my_release get_order_info info_update call_phone keep_release cancel_keep keep_query car_list car_atts_info car_save"
            + " get_telbook_list save_telbook delete_telbook sendvoiceverify info_feedback commend_award ";
    private static final String[] GOODS_FIELDS = {"startPoint", "destPoint", "startDetailAdd", "destDetailAdd", "startCoord", "destCoord",
            "startCoordX", "startCoordY", "destCoordX", "destCoordY", "startLongitude", "startLatitude", "destLongitude", "destLatitude",
            "distance", "taskContent", "linkMan", "nickName", "tel", "tel3", "tel4", "weight", "length", "wide", "high",
            "isSuperelevation", "price", "remark", "pubTime", "pubQQ", "uploadCellPhone", "resend"};
    private static final String[] PAGES = {"helpUrl", "help", "帮助", "agreementUrl", "agreement", "用户协议", "insureUrl", "insure", "货运保险（河北保定）",
            "insureOtherUrl", "insure_other", "货运保险", "aboutUsUrL", "about", "关于我们", "praiseRecommendUrl", "praise_recommend", "推荐有奖",
            "userAuthUrl", "user_auth", "实名认证", "twoDimensionUrl", "two_dimension", "二维码", "praiseDriverUrl", "praise_driver", "推荐司机",
            "praiseCarUrl", "praise_car", "推荐车主", "praiseGoodsUrl", "praise_goods", "推荐货主", "serverMapUrl", "server_map", "服务地图",
            "weatherUrl", "weather", "天气"};
    private static final Object[] INTS = {"firstQuerySize", 100, "slideMaxSize", 30, "autoRefreshIntervalTime", 60, "switchIntervalTime", 40,
            "refreshIntervalTime", 1, "callPhoneActionLog", 1, "sortAcitonLog", 1, "nearbyGasStationSearchRange", 5000,
            "nearbyHignWaySearchRange", 10000, "nearbyAccommodationSearchRange", 3000, "nearbyHignRestaurantRange", 3000,
            "nearbyBathSearchRange", 3000, "nearbyBankSearchRange", 3000};
    private static final String[][] REGIONS = {{"1390312", "河北", "保定", "中国移动"}, {"1303312", "河北", "保定", "中国联通"},
            {"1380311", "河北", "石家庄", "中国移动"}, {"1380010", "北京", "北京", "中国移动"}, {"1391000", "北京", "北京", "中国移动"}};

    private static volatile BackendServer current;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer server;
    private HttpsServer https;
    private final ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "backend");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
    private final Map<String, Integer> seqs = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private String version = System.getProperty("freight.server.version");
    private String versionContent = "修复了一些问题";
    private String versionType = "1";

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.setExecutor(executor);
        server.start();
        String ks = System.getProperty("freight.https.keystore");
        if (ks != null) {
            try {
                char[] pw = System.getProperty("freight.https.password", "changeit").toCharArray();
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(KeyStore.getInstance(new File(ks), pw), pw);
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(kmf.getKeyManagers(), null, null);
                https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger("freight.https.port", 0)), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                https.createContext("/", this);
                https.setExecutor(executor);
                https.start();
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
    }

    public static BackendServer start(int port) {
        try {
            current = new BackendServer(port);
            return current;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("backend stand-in at http://127.0.0.1:" + s.getPort()
                + (s.getHttpsPort() > 0 ? " and https://127.0.0.1:" + s.getHttpsPort() : ""));
    }

    public static BackendServer current() {
        return current;
    }

    /** Texts the SMS gateway of the last started server was asked to send to the phone, oldest first. */
    public static List<String> sms(String phone) {
        return current.smsTo(phone);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public int getHttpsPort() {
        return https == null ? -1 : https.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        if (https != null) {
            https.stop(0);
        }
        executor.shutdownNow();
    }

    /** Forgets its accounts, goods and logs (ids go on counting, so no id comes twice). */
    public synchronized void reset() {
        tables.clear();
        files.clear();
        version = System.getProperty("freight.server.version");
    }

    /** Rows of a table or log: sms, call, sort, location, voice, feedback, commend, user, goods, vary, keep, car, telbook. */
    public synchronized List<Map<String, Object>> log(String name) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : table(name)) {
            out.add(new LinkedHashMap<>(row));
        }
        return out;
    }

    public synchronized Map<String, Object> user(String cellPhone) {
        Map<String, Object> u = find("user", "cellPhone", cellPhone);
        return u == null ? null : new LinkedHashMap<>(u);
    }

    public synchronized List<String> smsTo(String phone) {
        List<String> out = new ArrayList<>();
        for (Map<String, Object> m : table("sms")) {
            if (m.get("phone").equals(phone)) {
                out.add((String) m.get("text"));
            }
        }
        return out;
    }

    /** A newer version than the client's makes the version check answer 2006; type "0" forced, "1" optional. */
    public synchronized void setVersion(String version, String content, String type) {
        this.version = version;
        this.versionContent = content;
        this.versionType = type;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new TreeMap<>();
            Map<String, byte[]> f = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.toLowerCase().startsWith("multipart/")) {
                multipart(body, ct, p, f);
            } else {
                form(new String(body, StandardCharsets.ISO_8859_1), p);
            }
            String base = (https != null && ex instanceof com.sun.net.httpserver.HttpsExchange ? "https://" : "http://")
                    + ex.getRequestHeaders().getFirst("Host");
            // Sends nothing: it adds the number and the text to the in-memory sms table and
            // answers 1, whereas a real SMS gateway would deliver the text to the phone.
            if (path.equals("/") && p.containsKey("smsMob")) {
                synchronized (this) {
                    add("sms", row("phone", p.get("smsMob"), "text", p.getOrDefault("smsText", ""), "time", System.currentTimeMillis()));
                }
                send(ex, 200, "text/plain; charset=UTF-8", "1".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/cc/json/mobile_tel_segment.htm")) {
                send(ex, 200, "text/html; charset=UTF-8", region(p.getOrDefault("tel", "")).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/img/")) {
                byte[] b;
                synchronized (this) {
                    b = files.get(path.substring(5));
                }
                if (b == null && path.startsWith("/img/praise_")) {
                    b = picture(path.hashCode());
                }
                send(ex, b == null ? 404 : 200, path.endsWith(".png") ? "image/png" : "image/jpeg", b == null ? new byte[0] : b);
            } else if (path.equals("/files/app.apk")) {
                // The download is always 4096 zero bytes rather than an installable package.
                send(ex, 200, "application/vnd.android.package-archive", new byte[4096]);
            } else if (path.startsWith("/web/")) {
                // Each page holds only its title as a heading. A path not listed in PAGES gets a
                // 404 with an empty body.
                String title = null;
                for (int i = 0; i < PAGES.length; i += 3) {
                    if (path.equals("/web/" + PAGES[i + 1] + ".html")) {
                        title = PAGES[i + 2];
                    }
                }
                String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>";
                send(ex, title == null ? 404 : 200, "text/html; charset=UTF-8", title == null ? new byte[0] : html.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/sms")) {
                json(ex, r(200, "", smsTo(p.getOrDefault("phone", ""))));
            } else {
                Map<String, Object> reply;
                synchronized (this) {
                    reply = p.containsKey("sign") && !sign(p).equalsIgnoreCase(p.get("sign")) ? r(1001, "签名错误", null)
                            : route(path.substring(1), p, f, base);
                }
                if (reply == null) {
                    send(ex, 404, "text/plain; charset=UTF-8", new byte[0]);
                } else {
                    json(ex, reply);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            json(ex, r(500, "服务器错误", null));
        }
    }

    private Map<String, Object> route(String name, Map<String, String> p, Map<String, byte[]> f, String base) {
        Map<String, Object> u = session(p);
        boolean stale = u == null && !p.getOrDefault("ticket", "").isEmpty();
        long now = System.currentTimeMillis();
        switch (name) {
        case "register": {
            if (find("user", "cellPhone", p.get("cellPhone")) != null) {
                return r(500, "该手机号已注册", null);
            }
            if (p.getOrDefault("cellPhone", "").isEmpty() || p.getOrDefault("password", "").isEmpty()) {
                return r(500, "手机号和密码不能为空", null);
            }
            add("user", row("cellPhone", p.get("cellPhone"), "password", p.get("password"), "ticket", "", "userSign", i(p.get("userSign")),
                    "userType", 0, "serveDays", 0, "phoneServeDays", 0, "phoneOpenFlag", 0, "infoPublishFlag", 0, "verifyFlag", 0,
                    "isCar", 0, "head_url", "", "userName", "", "nickName", "", "qq", "", "ctime", now));
            return r(200, "注册成功", null);
        }
        case "login": {
            Map<String, Object> user = find("user", "cellPhone", p.get("cellPhone"));
            if (user == null) {
                return r(500, "该账号未注册", null);
            }
            if (!md5(user.get("password") + p.get("cellPhone")).equalsIgnoreCase(p.getOrDefault("password", ""))) {
                return r(500, "密码错误", null);
            }
            user.put("ticket", UUID.randomUUID().toString().replace("-", ""));
            return r(200, "登录成功", person(user));
        }
        case "user_info_update": {
            Map<String, Object> user = find("user", "cellPhone", p.get("cellPhone"));
            if (user == null || p.getOrDefault("newPassword", "").isEmpty()) {
                return r(500, "该账号未注册", null);
            }
            user.put("password", p.get("newPassword"));
            return r(200, "密码修改成功，请重新登录", null);
        }
        case "custom_url":
            return r(200, "", config(base));
        case "update":
            if (version != null && newer(version, p.getOrDefault("clientVersion", ""))) {
                return r(2006, "发现新版本" + version, row("content", versionContent, "type", versionType, "url", base + "/files/app.apk"));
            }
            return r(200, "已是最新版本", null);
        case "transport_vary": {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> v : table("vary")) {
                if (i(v.get("id")) > l(p.get("maxId"))) {
                    out.add(v);
                }
            }
            return r(200, "", out);
        }
        case "operator":
            return operator(p);
        case "query": {
            if (stale) {
                return expired();
            }
            long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> g : table("goods")) {
                if (i(g.get("status")) == 1 && (long) g.get("pubDate") >= today && near(g, "start", p) && near(g, "dest", p)) {
                    rows.add(g);
                }
            }
            return r(200, "", page(rows, p, "2".equals(p.get("queryType")) ? 30 : 100));
        }
        case "update_location_info":
        case "transport_sortlog":
            if (stale) {
                return expired();
            }
            add(name.equals("transport_sortlog") ? "sort" : "location", fields(p, now));
            return r(200, "", null);
        case "release":
            if (!p.containsKey("userId") && p.containsKey("uploadCellPhone")) {
                u = find("user", "cellPhone", p.get("uploadCellPhone"));
                return u == null ? r(500, "用户不存在", null) : release(u, p, true, now);
            }
            break;
        default:
        }
        if (u == null) {
            return name.equals("simulated_login") ? r(200, "登录信息已失效，请重新登录", null) : USER_ROUTES.contains(" " + name + " ") ? expired() : null;
        }
        switch (name) {
        case "simulated_login":
        case "info_query":
            return r(200, "", person(u));
        case "username_save":
            u.put("userName", p.getOrDefault("userName", ""));
            return r(200, "保存成功", null);
        case "user_upload_icon": {
            String file = store(f.get("headPic"), "head_" + u.get("id"));
            if (file == null) {
                return r(500, "上传头像失败", null);
            }
            u.put("head_url", file);
            return r(200, "上传头像成功", null);
        }
        case "user_identity": {
            String file = store(f.get("mainPic"), "identity_" + u.get("id"));
            if (file == null || p.getOrDefault("realName", "").isEmpty() || p.getOrDefault("identity", "").isEmpty()) {
                return r(500, "上传失败", null);
            }
            u.put("realName", p.get("realName"));
            u.put("identity", p.get("identity"));
            u.put("mainurl", base + "/img/" + file);
            u.put("status", "2");
            u.put("verifyFlag", 2);
            return r(200, "上传成功", null);
        }
        case "query_user_auth":
            return u.containsKey("status") ? r(200, "", row("status", u.get("status"), "mainurl", u.get("mainurl"))) : r(200, "未提交实名认证", null);
        case "release":
            return release(u, p, false, now);
        case "get_my_release": {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> g : table("goods")) {
                if (g.get("userId").equals(u.get("id")) && i(g.get("status")) != 0
                        && (!p.containsKey("status") || i(p.get("status")) == i(g.get("status")))) {
                    rows.add(g);
                }
            }
            return r(200, "", page(rows, p, 30));
        }
        case "get_order_info": {
            Map<String, Object> g = find("goods", "id", i(p.getOrDefault("tsId", p.get("id"))));
            if (g == null) {
                return r(500, "货源不存在", null);
            }
            Map<String, Object> k = keep(u, g);
            return r(200, "", row("isCollect", k == null ? 0 : 1, "collectId", k == null ? "" : String.valueOf(k.get("id")), "detailBean", g));
        }
        case "info_update": {
            Map<String, Object> g = find("goods", "id", i(p.getOrDefault("tsId", p.get("id"))));
            int status = i(p.get("status"));
            if (g == null || !g.get("userId").equals(u.get("id")) || (status != 4 && status != 5)) {
                return r(500, "信息操作失败", null);
            }
            setStatus(g, status, now);
            return r(200, "信息操作成功", null);
        }
        case "call_phone":
            add("call", fields(p, now));
            return r(200, "", null);
        case "keep_release": {
            Map<String, Object> g = find("goods", "id", i(p.getOrDefault("tsId", p.get("id"))));
            if (g == null) {
                return r(500, "货源不存在", null);
            }
            Map<String, Object> k = keep(u, g);
            if (k == null) {
                k = add("keep", row("userId", u.get("id"), "tsId", g.get("id"), "ctime", now));
            }
            return r(200, "收藏成功", row("id", String.valueOf(k.get("id"))));
        }
        case "cancel_keep": {
            Map<String, Object> k = find("keep", "id", i(p.get("id")));
            if (k == null || !k.get("userId").equals(u.get("id"))) {
                return r(1001, "取消收藏失败", null);
            }
            table("keep").remove(k);
            return r(200, "取消成功", null);
        }
        case "keep_query": {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> k : table("keep")) {
                Map<String, Object> g = find("goods", "id", k.get("tsId"));
                if (k.get("userId").equals(u.get("id")) && g != null) {
                    Map<String, Object> row = new LinkedHashMap<>(g);
                    row.put("id", k.get("id"));
                    row.put("tsId", g.get("id"));
                    rows.add(row);
                }
            }
            return r(200, "", page(rows, p, 30));
        }
        case "car_list":
            return r(200, "", mine("car", u));
        case "car_atts_info": {
            Map<String, Object> c = find("car", "id", i(p.get("id")));
            return c == null || !c.get("userId").equals(u.get("id")) ? r(500, "车辆不存在", null) : r(200, "", c);
        }
        case "car_save": {
            if (p.getOrDefault("headCity", "").isEmpty() || p.getOrDefault("headNo", "").isEmpty()) {
                return r(500, "请填写车头牌照", null);
            }
            Map<String, Object> c = row("userId", u.get("id"), "headCity", p.get("headCity"), "headNo", p.get("headNo"),
                    "tailCity", p.getOrDefault("tailCity", ""), "tailNo", p.getOrDefault("tailNo", ""), "headDrivingUrl", "", "tailDrivingUrl", "",
                    "auth", "0", "createTime", now, "updateTime", now);
            for (Map.Entry<String, byte[]> e : f.entrySet()) {
                String side = e.getKey().startsWith("tail") ? "tail" : "head";
                c.put(side + "DrivingUrl", store(e.getValue(), side + "_" + u.get("id")));
            }
            return r(200, "提交成功", add("car", c));
        }
        case "get_telbook_list": {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> t : mine("telbook", u)) {
                out.add(row("id", t.get("id"), "tel", t.get("tel")));
            }
            return r(200, "", out);
        }
        case "save_telbook": {
            String tel = p.getOrDefault("tel", "");
            for (Map<String, Object> t : mine("telbook", u)) {
                if (t.get("tel").equals(tel)) {
                    return r(2007, "该号码已存在", null);
                }
            }
            if (tel.isEmpty()) {
                return r(2007, "号码不能为空", null);
            }
            return r(200, "添加成功", row("id", add("telbook", row("userId", u.get("id"), "tel", tel)).get("id")));
        }
        case "delete_telbook": {
            Map<String, Object> t = find("telbook", "id", i(p.get("id")));
            if (t == null || !t.get("userId").equals(u.get("id"))) {
                return r(500, "删除失败", null);
            }
            table("telbook").remove(t);
            return r(200, "删除成功", null);
        }
        case "sendvoiceverify":
            add("voice", fields(p, now));
            return r(200, "", null);
        case "info_feedback":
            if (p.getOrDefault("content", "").isEmpty()) {
                return r(500, "提交失败", null);
            }
            add("feedback", fields(p, now));
            return r(200, "提交成功，谢谢您的反馈", null);
        case "commend_award":
            if (p.getOrDefault("name", "").isEmpty() || p.getOrDefault("tel", "").length() < 11) {
                return r(500, "请填写正确的姓名和电话", null);
            }
            add("commend", fields(p, now));
            return r(200, "推荐成功", null);
        default:
            return null;
        }
    }

    private Map<String, Object> release(Map<String, Object> u, Map<String, String> p, boolean legacy, long now) {
        if (i(u.get("verifyFlag")) != 1 || i(u.get("infoPublishFlag")) != 2) {
            return r(legacy ? 500 : 2008, "您尚未开通发布权限，请联系客服", null);
        }
        long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        Map<String, Object> old = null;
        if (i(p.get("tsId")) != 0) {
            old = find("goods", "id", i(p.get("tsId")));
            if (old == null || !old.get("userId").equals(u.get("id"))) {
                return r(3002, "无权操作该货源", null);
            }
        } else {
            for (Map<String, Object> g : table("goods")) {
                if (g.get("userId").equals(u.get("id")) && i(g.get("status")) == 1 && (long) g.get("pubDate") >= today
                        && g.get("startPoint").equals(p.getOrDefault("startPoint", "")) && g.get("destPoint").equals(p.getOrDefault("destPoint", ""))
                        && g.get("taskContent").equals(p.getOrDefault("taskContent", ""))) {
                    return legacy ? r(500, "transport exist", null) : r(2007, "该货源已发布，请勿重复发布", null);
                }
            }
        }
        Map<String, Object> g = new LinkedHashMap<>();
        for (String k : GOODS_FIELDS) {
            g.put(k, p.getOrDefault(k, ""));
        }
        for (String side : new String[] {"start", "dest"}) {
            String x = (String) g.get(side + "CoordX"), coord = (String) g.get(side + "Coord");
            if (coord.isEmpty() && !x.isEmpty()) {
                g.put(side + "Coord", x + "," + g.get(side + "CoordY"));
            } else if (x.isEmpty() && coord.contains(",")) {
                g.put(side + "CoordX", coord.split(",")[0]);
                g.put(side + "CoordY", coord.split(",")[1]);
            }
        }
        if (g.get("nickName").equals("")) {
            g.put("nickName", u.get("userName").equals("") ? u.get("cellPhone") : u.get("userName"));
        }
        if (g.get("pubTime").equals("")) {
            g.put("pubTime", new SimpleDateFormat("HH:mm:ss").format(new Date(now)));
        }
        g.putAll(row("userId", u.get("id"), "status", 1, "source", "0", "verifyFlag", u.get("verifyFlag"),
                "userType", String.valueOf(u.get("userType")), "ctime", now, "mtime", now, "pubDate", now));
        Map<String, Object> saved = add("goods", g);
        saved.put("tsId", saved.get("id"));
        if (old != null) {
            setStatus(old, 0, now);
        }
        return r(200, "发布成功", row("id", saved.get("id")));
    }

    private Map<String, Object> operator(Map<String, String> p) {
        Map<String, Object> u = find("user", "cellPhone", p.get("cellPhone"));
        if (u == null) {
            return r(500, "用户不存在", null);
        }
        if (p.containsKey("daysAgo")) {
            Map<String, Object> g = find("goods", "id", i(p.get("tsId")));
            if (g == null || !g.get("userId").equals(u.get("id"))) {
                return r(500, "货源不存在", null);
            }
            long t = (long) g.get("pubDate") - l(p.get("daysAgo")) * 86400000L;
            g.put("pubDate", t);
            g.put("ctime", t);
            return r(200, "操作成功", null);
        }
        if ((p.containsKey("verifyFlag") || p.containsKey("infoPublishFlag")) && !u.containsKey("status")) {
            return r(500, "用户尚未提交实名认证", null);
        }
        List<Map<String, Object>> cars = new ArrayList<>();
        for (Map<String, Object> c : mine("car", u)) {
            if (!p.containsKey("carId") || i(p.get("carId")) == i(c.get("id"))) {
                cars.add(c);
            }
        }
        if (p.containsKey("carVerify") && cars.isEmpty()) {
            return r(500, "没有车辆认证申请", null);
        }
        for (String k : new String[] {"serveDays", "phoneServeDays", "phoneOpenFlag", "userType", "isCar", "verifyFlag", "infoPublishFlag"}) {
            if (p.containsKey(k)) {
                u.put(k, i(p.get(k)));
            }
        }
        if (p.containsKey("verifyFlag")) {
            int v = i(p.get("verifyFlag"));
            u.put("status", v == 1 ? "1" : v == 2 ? "2" : "3");
        }
        if (p.containsKey("carVerify")) {
            for (Map<String, Object> c : cars) {
                c.put("auth", p.get("carVerify"));
                c.put("updateTime", System.currentTimeMillis());
            }
        }
        return r(200, "操作成功", person(u));
    }

    private void setStatus(Map<String, Object> g, int status, long now) {
        g.put("status", status);
        g.put("mtime", now);
        add("vary", row("tsId", g.get("id"), "status", status, "updateTime", now));
    }

    private List<Object> config(String base) {
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < PAGES.length; i += 3) {
            out.add(row("key", PAGES[i], "value", base + "/web/" + PAGES[i + 1] + ".html"));
        }
        for (String s : new String[] {"Car", "Goods", "Driver"}) {
            out.add(row("key", "praise" + s + "Pic", "value", base + "/img/praise_" + s.toLowerCase() + ".png"));
        }
        for (int i = 0; i < INTS.length; i += 2) {
            out.add(row("key", INTS[i], "value", INTS[i + 1]));
        }
        for (String side : new String[] {"start", "dest"}) {
            List<Object> list = new ArrayList<>();
            for (String d : new String[] {"50", "100", "200", "300", "500"}) {
                list.add(row("distance", d, "distanceDisplayText", d + "公里", "isDefault", d.equals("300") ? 1 : 0));
            }
            out.add(row("key", side + "Distances", "value", list));
        }
        return out;
    }

    private static String region(String tel) {
        String[] hit = {"", "未知", "", ""};
        for (String[] reg : REGIONS) {
            if (tel.startsWith(reg[0])) {
                hit = reg;
            }
        }
        return "__GetZoneResult_ = {\n    mts:'" + (tel.length() >= 7 ? tel.substring(0, 7) : tel) + "',\n    province:'" + hit[1]
                + "',\n    catName:'" + hit[3] + "',\n    telString:'" + tel + "',\n    carrier:'" + hit[1] + hit[3].replace("中国", "")
                + "',\n    city:'" + hit[2] + "',\n    area:'" + hit[1] + hit[2] + "'\n}";
    }

    private boolean near(Map<String, Object> g, String side, Map<String, String> p) {
        String range = p.getOrDefault(side + "Distance", "");
        double[] at = pair(p.get(side + "LonLat"));
        double lon = d(g.get(side + "Longitude")), lat = d(g.get(side + "Latitude"));
        if (range.isEmpty()) {
            return true;
        }
        if (at != null && lon != 0 && lat != 0) {
            double dLat = Math.toRadians(lat - at[1]), dLon = Math.toRadians(lon - at[0]);
            double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(at[1])) * Math.cos(Math.toRadians(lat)) * Math.pow(Math.sin(dLon / 2), 2);
            return 2 * 6371.0 * Math.asin(Math.sqrt(h)) <= d(range);
        }
        double[] c = pair(p.get(side + "Coord"));
        if (c != null && !g.get(side + "CoordX").equals("")) {
            return Math.hypot(c[0] - d(g.get(side + "CoordX")), c[1] - d(g.get(side + "CoordY"))) <= d(range);
        }
        return true;
    }

    private static List<Map<String, Object>> page(List<Map<String, Object>> rows, Map<String, String> p, int size) {
        String type = p.getOrDefault("queryType", "1");
        long sign = l(p.get("querySign"));
        List<Map<String, Object>> out = new ArrayList<>();
        rows.sort((a, b) -> Integer.compare(i(b.get("id")), i(a.get("id"))));
        for (Map<String, Object> row : rows) {
            long id = i(row.get("id"));
            if (out.size() < size && (type.equals("0") ? id > sign : !type.equals("2") || id < sign)) {
                out.add(row);
            }
        }
        return out;
    }

    private Map<String, Object> session(Map<String, String> p) {
        Map<String, Object> u = find("user", "id", i(p.get("userId")));
        String ticket = p.getOrDefault("ticket", "");
        return u != null && !ticket.isEmpty() && ticket.equals(u.get("ticket")) ? u : null;
    }

    private static Map<String, Object> person(Map<String, Object> u) {
        Map<String, Object> m = new LinkedHashMap<>(u);
        m.remove("password");
        return m;
    }

    private Map<String, Object> keep(Map<String, Object> u, Map<String, Object> g) {
        for (Map<String, Object> k : table("keep")) {
            if (k.get("userId").equals(u.get("id")) && k.get("tsId").equals(g.get("id"))) {
                return k;
            }
        }
        return null;
    }

    private List<Map<String, Object>> mine(String name, Map<String, Object> u) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : table(name)) {
            if (m.get("userId").equals(u.get("id"))) {
                out.add(m);
            }
        }
        return out;
    }

    private String store(byte[] b, String prefix) {
        if (b == null || b.length == 0) {
            return null;
        }
        String name = prefix + "_" + (files.size() + 1) + ".jpg";
        files.put(name, b);
        return name;
    }

    private List<Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    private Map<String, Object> add(String name, Map<String, Object> row) {
        int id = seqs.merge(name, 1, Integer::sum);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.putAll(row);
        table(name).add(m);
        return m;
    }

    private Map<String, Object> find(String name, String key, Object value) {
        for (Map<String, Object> m : table(name)) {
            if (m.get(key).equals(value)) {
                return m;
            }
        }
        return null;
    }

    private static Map<String, Object> fields(Map<String, String> p, long now) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (!COMMON.contains(e.getKey())) {
                m.put(e.getKey(), e.getValue());
            }
        }
        m.put("time", now);
        return m;
    }

    private static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static Map<String, Object> r(int code, String msg, Object data) {
        Map<String, Object> m = row("code", code, "msg", msg);
        if (data != null) {
            m.put("data", data);
        }
        return m;
    }

    private static Map<String, Object> expired() {
        return r(1004, "登录信息已失效，请重新登录", null);
    }

    private static String sign(Map<String, String> p) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (!e.getKey().equals("sign")) {
                sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        return md5(sb + SIGN_KEY);
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean newer(String a, String b) {
        String[] x = a.split("\\D+"), y = b.split("\\D+");
        for (int k = 0; k < Math.max(x.length, y.length); k++) {
            long c = Long.compare(k < x.length ? l(x[k]) : 0, k < y.length ? l(y[k]) : 0);
            if (c != 0) {
                return c > 0;
            }
        }
        return false;
    }

    private static int i(Object o) {
        return (int) l(o == null ? null : o.toString());
    }

    private static long l(String s) {
        try {
            return s == null || s.trim().isEmpty() ? 0 : (long) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double d(Object o) {
        try {
            return o == null || o.toString().trim().isEmpty() ? 0 : Double.parseDouble(o.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double[] pair(String s) {
        if (s == null || !s.contains(",")) {
            return null;
        }
        double[] v = {d(s.split(",")[0]), d(s.split(",", -1)[1])};
        return v[0] == 0 && v[1] == 0 ? null : v;
    }

    private static byte[] picture(int seed) {
        try {
            BufferedImage img = new BufferedImage(240, 120, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D gr = img.createGraphics();
            gr.setColor(new Color(seed & 0xffffff));
            gr.fillRect(0, 0, 240, 120);
            gr.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String kv : s.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static void multipart(byte[] body, String ct, Map<String, String> p, Map<String, byte[]> f) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
        if (!bm.find()) {
            return;
        }
        Pattern name = Pattern.compile("(?<![A-Za-z])name=\"([^\"]*)\"");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + bm.group(1)))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher m = name.matcher(h < 0 ? "" : part.substring(0, h));
            if (!m.find()) {
                continue;
            }
            String value = part.substring(h + 4);
            byte[] b = (value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value).getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, h).contains("filename=")) {
                f.put(m.group(1), b);
            } else {
                p.put(m.group(1), new String(b, StandardCharsets.UTF_8));
            }
        }
    }

    private void json(HttpExchange ex, Map<String, Object> reply) throws IOException {
        String s;
        synchronized (this) {
            s = gson.toJson(reply);
        }
        send(ex, 200, "application/json; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }
}
