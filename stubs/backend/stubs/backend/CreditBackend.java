// Stand-in for the app's backend server (CreditRequest.BASE_URL): answers every CreditApi endpoint
// on 127.0.0.1 with JSON {code, msg, data} computed from its inputs and its in-memory state, and
// serves the pages, ad image and update apk its answers point to. Payments never complete here.
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Run: {@code java stubs.backend.CreditBackend [port]} (default 8099), then start the app with
 * {@code -Dcredit.base.url=http://127.0.0.1:<port>/}. Tests: {@code start(0)} picks a free port.
 */
public class CreditBackend {
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_BAD_INPUT = 1001;
    public static final int CODE_WRONG_SMS = 1002;
    public static final int CODE_NOT_LOGGED_IN = 1003;
    public static final int CODE_NO_ORDER = 1004;
    public static final int CODE_NOT_PAID = 1005;

    static final String APK_VERSION = "1.1.9";
    static final String APK_NAME = "app-" + APK_VERSION + ".apk";
    static final double QUERY_PRICE = 19.9;

    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, String> SMS_CODES = new HashMap<>();
    private static final Map<String, String> USER_PHONES = new HashMap<>();
    private static final Map<String, Map<String, Object>> ORDERS = new LinkedHashMap<>();
    private static final List<Map<String, Object>> FEEDBACKS = new ArrayList<>();
    private static final Map<String, Map<String, Object>> LAST_REQUESTS = new HashMap<>();
    private static int orderSeq;
    private static CreditBackend shared;

    private final HttpServer server;
    private final String base;

    private CreditBackend(HttpServer server) {
        this.server = server;
        this.base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static void main(String[] args) throws IOException {
        CreditBackend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println("Credit backend stand-in on " + backend.baseUrl()
                + " ; run the app with -Dcredit.base.url=" + backend.baseUrl());
    }

    /**
     * Starts on 127.0.0.1:port (0 = a free port). Stop it with {@link #stop()}.
     */
    public static CreditBackend start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final CreditBackend backend = new CreditBackend(server);
        server.createContext("/", exchange -> backend.handle(exchange));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return backend;
    }

    /**
     * For in-process tests: one backend per class loader on the port that credit.base.url names
     * (the build sets it), so CreditRequest, which reads it once when first loaded, reaches it.
     */
    public static synchronized CreditBackend startShared() throws IOException {
        if (shared == null) {
            shared = start(java.net.URI.create(System.getProperty("credit.base.url")).getPort());
        }
        return shared;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The value for the credit.base.url system property, with its trailing slash.
     */
    public String baseUrl() {
        return base;
    }

    // ---- hooks for tests ----

    /** The last SMS code issued to the phone, or null. */
    public static synchronized String lastSmsCode(String phone) {
        return SMS_CODES.get(phone);
    }

    /** A test's own call: marks the order paid (nothing else ever does). */
    public static synchronized void markPaid(String orderId) {
        Map<String, Object> order = ORDERS.get(orderId);
        if (order != null) {
            order.put("payResult", 1);
        }
    }

    /** The stored feedback, each {phone, content, uuid}. */
    public static synchronized List<Map<String, Object>> feedbacks() {
        return new ArrayList<>(FEEDBACKS);
    }

    /** The JSON body last sent to an endpoint, by its name (e.g. "getCode"), or null. */
    public static synchronized Map<String, Object> lastRequest(String endpoint) {
        return LAST_REQUESTS.get(endpoint);
    }

    /** The stable user id login returns for a phone. */
    public static String userIdFor(String phone) {
        return "U" + hex(digest("SHA-256", phone.getBytes(StandardCharsets.UTF_8))).substring(0, 15);
    }

    /** The update apk's md5 as versionInfo sends it (upper-case hex). */
    public static String apkMd5() {
        return hex(digest("MD5", resource(APK_NAME)));
    }

    // ---- dispatch ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            // The raw request target: the app sends BASE_URL + path, e.g. "//api/credit/getCode".
            String path = exchange.getRequestURI().toString();
            int query = path.indexOf('?');
            if (query >= 0) {
                path = path.substring(0, query);
            }
            if (path.startsWith("/files/")) {
                byte[] file = "/files/ad.png".equals(path) ? resource("ad.png")
                        : ("/files/" + APK_NAME).equals(path) ? resource(APK_NAME) : null;
                String type = path.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive";
                send(exchange, file == null ? 404 : 200, type, file == null ? new byte[0] : file);
                return;
            }
            if (path.startsWith("/pages/")) {
                String page = page(path.substring("/pages/".length()));
                send(exchange, page == null ? 404 : 200, "text/html; charset=utf-8",
                        (page == null ? "" : page).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, Object> body = readBody(exchange);
            Object[] result = answer(path, body);
            if (result == null) {
                send(exchange, 404, "text/plain", ("no endpoint " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("code", result[0]);
            json.put("msg", result[1]);
            json.put("data", result[2]);
            send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * {code, msg, data} for the endpoint at path, or null for an unknown path.
     */
    private synchronized Object[] answer(String path, Map<String, Object> in) {
        String endpoint = path.substring(path.lastIndexOf('/') + 1);
        switch (path) {
            case "//api/credit/getHomeInfo":
            case "/getAdInfo":
            case "//common/versionInfo":
            case "/api/vl/checkUser":
            case "/api/vl/getProductList":
            case "//api/credit/getCode":
            case "//api/credit/login":
            case "//api/credit/createCreditQuery":
            case "//api/credit/createPayOrder":
            case "/api/vl/createOrder":
            case "//api/credit/getCreditReportList":
            case "//api/credit/createCreditReport":
            case "//api/credit/getCreditReportDetail":
            case "//common/feedback":
                LAST_REQUESTS.put(endpoint, in);
                System.out.println("[backend] " + path + " " + GSON.toJson(in));
                break;
            default:
                return null;
        }
        switch (endpoint) {
            case "getHomeInfo": {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("bannerUrl", base + "pages/banner.html");
                data.put("cardUrl", base + "pages/card.html");
                data.put("loanUrl", base + "pages/loan.html");
                data.put("moreUrl", base + "pages/more.html");
                return ok(data);
            }
            case "getAdInfo": {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("imgUrl", base + "files/ad.png");
                data.put("jumpUrl", base + "pages/ad.html");
                data.put("monitorShowUrls", new String[0]);
                data.put("monitorClickUrls", new String[0]);
                data.put("showText", "跳过");
                data.put("jumpType", 0);
                return ok(data);
            }
            case "versionInfo": {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("latestVersion", APK_VERSION);
                data.put("downloadUrl", base + "files/" + APK_NAME);
                data.put("apkDownloadUrl", base + "files/" + APK_NAME);
                data.put("updateDesc", "发现新版本 " + APK_VERSION + "：修复已知问题");
                // An update is offered only to an app older than the apk served here.
                data.put("updateFlag", isOlder(str(in, "appVersion"), APK_VERSION) ? 1 : 0);
                data.put("isForce", false);
                data.put("fileMd5", apkMd5());
                data.put("wxId", "support_wx_001");
                return ok(data);
            }
            case "checkUser": {
                // The trial check: the free period is always over here.
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("valid", false);
                return ok(data);
            }
            case "getProductList": {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("day", "0");
                data.put("vipDesc", "升级VIP后可无限次使用虚拟定位");
                List<Map<String, Object>> products = new ArrayList<>();
                // Deliberately not in id order; the app sorts them.
                products.add(product(3, "半年VIP ¥88"));
                products.add(product(1, "月度VIP ¥18"));
                products.add(product(4, "年度VIP ¥148"));
                products.add(product(2, "季度VIP ¥48"));
                data.put("products", products);
                return ok(data);
            }
            case "getCode": {
                String phone = str(in, "phone");
                if (!phone.matches("1\\d{10}")) {
                    return error(CODE_BAD_INPUT, "手机号格式不正确");
                }
                String code = String.format("%04d", RANDOM.nextInt(10000));
                SMS_CODES.put(phone, code);
                System.out.println("[backend] SMS code for " + phone + ": " + code);
                return ok(null);
            }
            case "login": {
                String phone = str(in, "phone");
                String code = str(in, "code");
                if (phone.isEmpty() || code.isEmpty()) {
                    return error(CODE_BAD_INPUT, "请输入手机号和验证码");
                }
                if (!code.equals(SMS_CODES.get(phone))) {
                    return error(CODE_WRONG_SMS, "验证码错误");
                }
                SMS_CODES.remove(phone);
                String userId = userIdFor(phone);
                USER_PHONES.put(userId, phone);
                return ok(userId);
            }
            case "createCreditQuery": {
                String user = str(in, "token");
                String name = str(in, "queryName");
                String idCard = str(in, "queryIdCard");
                String phone = str(in, "queryPhone");
                if (user.isEmpty()) {
                    return error(CODE_NOT_LOGGED_IN, "请先登录");
                }
                if (name.isEmpty() || !idCard.matches("\\d{15}|\\d{17}[\\dXx]") || !phone.matches("1\\d{10}")) {
                    return error(CODE_BAD_INPUT, "查询信息不完整或格式不正确");
                }
                Map<String, Object> order = new LinkedHashMap<>();
                String orderId = "CQ" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                        + String.format("%04d", ++orderSeq);
                order.put("orderId", orderId);
                order.put("queryName", name);
                order.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                order.put("payResult", 0);
                order.put("money", QUERY_PRICE);
                order.put("user", user);
                order.put("idCard", idCard);
                order.put("phone", phone);
                ORDERS.put(orderId, order);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("orderId", orderId);
                data.put("money", QUERY_PRICE);
                return ok(data);
            }
            case "createPayOrder": {
                Map<String, Object> order = ORDERS.get(str(in, "orderId"));
                String user = str(in, "userId");
                if (order == null) {
                    return error(CODE_NO_ORDER, "订单不存在");
                }
                if (user.isEmpty() || !(user.equals(order.get("user")) || user.equals(USER_PHONES.get(order.get("user"))))) {
                    return error(CODE_NOT_LOGGED_IN, "订单不属于当前用户");
                }
                int payType = (int) num(in, "payType", -1);
                Map<String, Object> data = new LinkedHashMap<>();
                if (payType == 0) {
                    data.put("zfbOrderInfo", alipayOrder((String) order.get("orderId"), (Double) order.get("money")));
                } else if (payType == 1) {
                    data.put("wxOrderInfo", wechatPayload((String) order.get("orderId")));
                } else {
                    return error(CODE_BAD_INPUT, "不支持的支付方式");
                }
                return ok(data);
            }
            case "createOrder": {
                String productId = str(in, "productId");
                if (str(in, "payType").isEmpty() || !productId.matches("[1-4]")) {
                    return error(CODE_BAD_INPUT, "商品不存在");
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("wxOrderInfo", wechatPayload("VIP" + productId + String.format("%04d", ++orderSeq)));
                return ok(data);
            }
            case "getCreditReportList": {
                String user = str(in, "token");
                if (user.isEmpty()) {
                    return error(CODE_NOT_LOGGED_IN, "请先登录");
                }
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> order : ORDERS.values()) {
                    if (user.equals(order.get("user"))) {
                        Map<String, Object> item = new LinkedHashMap<>();
                        for (String key : new String[]{"orderId", "queryName", "createTime", "payResult", "money"}) {
                            item.put(key, order.get(key));
                        }
                        list.add(item);
                    }
                }
                Collections.reverse(list);
                return ok(list);
            }
            case "createCreditReport":
            case "getCreditReportDetail": {
                String user = str(in, "token");
                Map<String, Object> order = ORDERS.get(str(in, "orderId"));
                if (order == null || !user.equals(order.get("user"))) {
                    return error(CODE_NO_ORDER, "订单不存在");
                }
                if (!Integer.valueOf(1).equals(order.get("payResult"))) {
                    return error(CODE_NOT_PAID, "订单未支付");
                }
                return ok(report(order));
            }
            case "feedback": {
                String content = str(in, "content");
                if (str(in, "phone").isEmpty() || content.trim().isEmpty() || content.length() > 300) {
                    return error(CODE_BAD_INPUT, "反馈内容不能为空且不超过300字");
                }
                Map<String, Object> feedback = new LinkedHashMap<>();
                feedback.put("phone", str(in, "phone"));
                feedback.put("content", content);
                feedback.put("uuid", str(in, "uuid"));
                FEEDBACKS.add(feedback);
                return ok(null);
            }
            default:
                return null;
        }
    }

    // ---- answers ----

    /**
     * The report for a paid order, from the records of its id card in reports.json: every group
     * A..E is counted (zero when it has no record), and the score drops with each record.
     */
    private static Map<String, Object> report(Map<String, Object> order) {
        String idCard = (String) order.get("idCard");
        Map<String, Object> records = GSON.fromJson(new String(resource("reports.json"), StandardCharsets.UTF_8),
                new TypeToken<Map<String, Object>>() {
                }.getType());
        Object own = records.get(idCard);
        List<Map<String, String>> list = own instanceof List ? (List<Map<String, String>>) own : new ArrayList<>();
        String[] groups = {"A", "B", "C", "D", "E"};
        int[] weights = {120, 60, 50, 30, 20};
        int score = 800;
        List<Map<String, Object>> totalCounts = new ArrayList<>();
        for (int i = 0; i < groups.length; i++) {
            int count = 0;
            for (Map<String, String> record : list) {
                if (groups[i].equals(record.get("blackRiskType"))) {
                    count++;
                }
            }
            score -= weights[i] * count;
            Map<String, Object> total = new LinkedHashMap<>();
            total.put("blackType", groups[i]);
            total.put("blackCount", count);
            totalCounts.add(total);
        }
        score = Math.max(score, 350);
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("totalCounts", totalCounts);
        content.put("list", list);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("time", order.get("createTime"));
        data.put("name", order.get("queryName"));
        data.put("idCard", idCard.substring(0, 4) + "**********" + idCard.substring(idCard.length() - 4));
        data.put("result", GSON.toJson(content));
        data.put("creditValue", String.valueOf(score));
        data.put("level", score >= 700 ? 0 : score >= 550 ? 1 : 2);
        return data;
    }

    /**
     * Builds an Alipay app-pay order string marked sign_type=RSA2. The appended sign is only an
     * upper-case hex SHA-256 digest of the unsigned string. Alipay requires a Base64 RSA-SHA256
     * signature made with the merchant's private key, so Alipay itself would reject this order.
     */
    private static String alipayOrder(String orderId, double money) {
        String bizContent = "{\"out_trade_no\":\"" + orderId + "\",\"total_amount\":\""
                + String.format("%.2f", money) + "\",\"subject\":\"征信风险核查\",\"product_code\":\"QUICK_MSECURITY_PAY\"}";
        String unsigned = "app_id=2021000000000000&biz_content=" + encode(bizContent)
                + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp="
                + encode(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())) + "&version=1.0";
        return unsigned + "&sign=" + encode(hex(digest("SHA-256", unsigned.getBytes(StandardCharsets.UTF_8))));
    }

    /**
     * A WeChat Pay APP payload also carries package=Sign=WXPay and is signed over its keys sorted
     * in ASCII order. This one has no package field and signs its keys in insertion order with a
     * fixed key, so the WeChat SDK would not accept it.
     */
    private static Map<String, Object> wechatPayload(String orderId) {
        Map<String, Object> wx = new LinkedHashMap<>();
        wx.put("appid", "wx00stub00credit00");
        wx.put("partnerid", "1900000109");
        wx.put("prepayid", "wx" + hex(digest("MD5", orderId.getBytes(StandardCharsets.UTF_8))).substring(0, 24).toLowerCase());
        wx.put("noncestr", hex(digest("MD5", (orderId + RANDOM.nextLong()).getBytes(StandardCharsets.UTF_8))).substring(0, 16));
        wx.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder unsigned = new StringBuilder();
        for (Map.Entry<String, Object> entry : wx.entrySet()) {
            unsigned.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        wx.put("sign", hex(digest("MD5", unsigned.append("key=stub").toString().getBytes(StandardCharsets.UTF_8))));
        return wx;
    }

    private static Map<String, Object> product(long id, String desc) {
        Map<String, Object> product = new LinkedHashMap<>();
        product.put("id", id);
        product.put("productDesc", desc);
        return product;
    }

    private static String page(String name) {
        String title = "banner.html".equals(name) ? "征信服务介绍" : "card.html".equals(name) ? "信用卡推荐"
                : "loan.html".equals(name) ? "借款推荐" : "more.html".equals(name) ? "更多服务"
                : "ad.html".equals(name) ? "活动详情" : null;
        return title == null ? null : "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1><p>本页面由本地后端模拟服务提供。</p></body></html>";
    }

    // ---- helpers ----

    /** Whether the dotted version is older than the other, compared number by number. */
    private static boolean isOlder(String version, String other) {
        String[] mine = version.split("\\."), theirs = other.split("\\.");
        for (int i = 0; i < Math.max(mine.length, theirs.length); i++) {
            int a = i < mine.length ? parse(mine[i]) : 0, b = i < theirs.length ? parse(theirs[i]) : 0;
            if (a != b) {
                return a < b;
            }
        }
        return false;
    }

    private static int parse(String number) {
        try {
            return Integer.parseInt(number.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Object[] ok(Object data) {
        return new Object[]{CODE_SUCCESS, "成功", data};
    }

    private static Object[] error(int code, String msg) {
        return new Object[]{code, msg, null};
    }

    private static String str(Map<String, Object> in, String key) {
        Object value = in.get(key);
        return value == null ? "" : value instanceof Double && (Double) value == Math.rint((Double) value)
                ? String.valueOf(((Double) value).longValue()) : String.valueOf(value).trim();
    }

    private static double num(Map<String, Object> in, String key, double fallback) {
        Object value = in.get(key);
        return value instanceof Number ? ((Number) value).doubleValue() : fallback;
    }

    private static Map<String, Object> readBody(HttpExchange exchange) throws IOException {
        String text = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
        Map<String, Object> body = text.isEmpty() ? null
                : GSON.fromJson(text, new TypeToken<Map<String, Object>>() {
                }.getType());
        return body == null ? new LinkedHashMap<String, Object>() : body;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] resource(String name) {
        try (InputStream in = CreditBackend.class.getResourceAsStream(name)) {
            return in == null ? null : readAll(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    private static byte[] digest(String algorithm, byte[] bytes) {
        try {
            return MessageDigest.getInstance(algorithm).digest(bytes);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
