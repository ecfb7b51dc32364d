/*
 * Stand-in for the SP game backend (the SDK's server, outside this project): a small HTTP server on 127.0.0.1
 * (JDK com.sun.net.httpserver) that keeps accounts, sessions, phone codes, image captchas, orders and roles in memory
 * and answers every method the SDK sends the way its callers read the answers.
 * API: POST /game/<method> or /user/<method>, form field data = JSON array text [cipher, iv]: cipher = Base64 of
 * AES/CBC/PKCS5Padding (key = the game's client id `pupu_client_id`, iv = 16 chars) of the JSON
 * {"method":..., "game_id", "referer", "timestamp", ["device_imei", "sdk_version"], the caller's params...};
 * answers are [cipher, iv] of the answer JSON ({"status":0 ok / non-zero error, "msg":...}). The player is known by
 * the session cookie set at login. Also: POST /notice (plain JSON notice), GET /captcha.png (PNG),
 * GET /download/<name>.apk (bytes, Range), /game/pay_submit (the pay page, HTML).
 * SMS codes and captcha answers are printed to System.out.
 */
package com.sp.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class SPBackend {
    private static final String SESSION_COOKIE = "sp_session";
    private static final String DEVICE_IV = "1234567890123456"; // the SDK keeps AES(imei) with this iv as a device password
    private static final long CODE_TTL = 5 * 60 * 1000L;
    private static final int APK_SIZE = 1024 * 1024;
    private static final Color[] COLORS = {Color.RED, Color.ORANGE, Color.YELLOW, Color.GREEN, Color.CYAN,
            Color.BLUE, Color.MAGENTA, Color.PINK, Color.GRAY, Color.BLACK};

    private static class Account {
        String name, password, phone, idCard, realName;
        final Set<String> devices = new HashSet<>();
    }

    private static class Order {
        String id, username;
        double amount;
        boolean paid;
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final String key;
    private final HttpServer server;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();        // cookie value -> username
    private final Map<String, String[]> codes = new HashMap<>();         // phone -> {code, expiry millis}
    private final Set<String> captchaPassed = new HashSet<>();           // usernames past step 0 of get_password
    private final List<Order> orders = new ArrayList<>();
    private final Map<String, Map<String, Object>> roles = new HashMap<>(); // username|server -> role
    private final Map<String, Object> config = new LinkedHashMap<>();
    private final List<String[]> received = new ArrayList<>();            // {method or path, decoded JSON}
    private String captcha;
    private boolean paySwitch;
    private volatile boolean ranges = true;                               // false: answers a Range with the whole file
    private Map<String, Object> notice;

    private SPBackend(int port, String encryptKey) throws IOException {
        key = encryptKey;
        config.put("login_swift", "1");
        config.put("native", "1");
        config.put("buoy", "1");
        config.put("channel_offline", 0);
        config.put("adult_verify", "0");
        config.put("download_url", "");
        config.put("version_code", 0);
        config.put("update_switch", 0);
        config.put("gm_phone", "400-800-0000");
        config.put("gm_qq", "800000000");
        config.put("gm_qq_group", "600000000");
        config.put("gm_qq_group_key", "spgroupkey");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        config.put("enter_url", "http://127.0.0.1:" + port() + "/h5game/index.html");
        System.out.println("[SPBackend] listening on http://127.0.0.1:" + port() + "/");
    }

    public static SPBackend start(int port, String encryptKey) {
        try {
            return new SPBackend(port, encryptKey);
        } catch (IOException e) {
            throw new IllegalStateException("SPBackend cannot listen on " + port, e);
        }
    }

    /** java com.sp.backend.SPBackend <port> <encryptKey> */
    public static void main(String[] args) {
        start(Integer.parseInt(args[0]), args[1]);
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    // ---- the stand-in's own calls (tests, driver) ----

    public synchronized SPBackend setConfig(String name, Object value) {
        config.put(name, value);
        return this;
    }

    public synchronized void addAccount(String name, String password, String phone) {
        Account a = new Account();
        a.name = name;
        a.password = password;
        a.phone = phone;
        accounts.put(name, a);
    }

    /** The last SMS code sent to this phone, or to the phone bound to this account. */
    public synchronized String lastCode(String phoneOrAccount) {
        String[] c = codes.get(phoneOrAccount);
        Account a = accounts.get(phoneOrAccount);
        if (c == null && a != null && a.phone != null) c = codes.get(a.phone);
        return c == null ? null : c[0];
    }

    public synchronized String captchaAnswer() {
        return captcha;
    }

    public void setRanges(boolean on) {
        ranges = on;
    }

    public synchronized void setPaySwitch(boolean open) {
        paySwitch = open;
    }

    /** type 1 scrolling text, 2 popup; times in seconds; text null: no notice. */
    public synchronized void setNotice(int type, String text, String link, long startTime, long endTime) {
        notice = text == null ? null : res(1, "ok", "type", type, "notice", text, "link", link,
                "start_time", startTime, "end_time", endTime);
    }

    public synchronized boolean markPaid(String orderId) {
        for (Order o : orders) {
            if (o.id.equals(orderId)) {
                o.paid = true;
                return true;
            }
        }
        return false;
    }

    public synchronized String lastOrder(String username) {
        Order o = lastOrderOf(username);
        return o == null ? null : o.id;
    }

    /** The role reported by enter_game as JSON {"role","role_level"}, or null. */
    public synchronized String role(String username, String serverId) {
        Map<String, Object> r = roles.get(username + "|" + serverId);
        return r == null ? null : gson.toJson(r);
    }

    /** Every method (or path) received, in order. */
    public synchronized List<String> methods() {
        List<String> list = new ArrayList<>();
        for (String[] r : received) {
            list.add(r[0]);
        }
        return list;
    }

    /** The decoded requests (JSON text) of one method, in order. */
    public synchronized List<String> received(String method) {
        List<String> list = new ArrayList<>();
        for (String[] r : received) {
            if (r[0].equals(method)) {
                list.add(r[1]);
            }
        }
        return list;
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.equals("/notice")) {
                received.add(new String[]{path, gson.toJson(form(ex))});
                send(ex, 200, "application/json", gson.toJson(notice != null ? notice : res(0, "暂无公告")));
            } else if (path.equals("/captcha.png")) {
                received.add(new String[]{path, "{}"});
                captcha(ex);
            } else if (path.startsWith("/download/") && path.endsWith(".apk")) {
                received.add(new String[]{path, "{}"});
                download(ex);
            } else if (path.startsWith("/game/") || path.startsWith("/user/")) {
                api(ex);
            } else {
                send(ex, 404, "text/plain", "not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private void api(HttpExchange ex) throws IOException {
        JsonObject req;
        try {
            JsonArray arr = JsonParser.parseString(form(ex).get("data")).getAsJsonArray();
            req = JsonParser.parseString(aes(Cipher.DECRYPT_MODE, arr.get(1).getAsString(), arr.get(0).getAsString()))
                    .getAsJsonObject();
        } catch (Exception e) {
            send(ex, 400, "text/plain", "bad data: " + e);
            return;
        }
        String method = str(req, "method");
        received.add(new String[]{method, req.toString()});
        System.out.println("[SPBackend] " + method + " " + req);
        String user = sessions.get(cookie(ex));
        if (method.equals("pay_submit")) {
            Order o = newOrder(str(req, "username"), str(req, "amount"));
            send(ex, 200, "text/html", o == null ? "<html><body><p>金额错误</p></body></html>"
                    : "<html><body><h3>SP支付</h3><p>商品: " + str(req, "product") + "</p><p>订单号: " + o.id
                    + "</p><p>金额: " + String.format("%.2f", o.amount) + " 元</p></body></html>");
            return;
        }
        String iv = randomIv();
        send(ex, 200, "application/json", gson.toJson(new String[]{
                aes(Cipher.ENCRYPT_MODE, iv, gson.toJson(answer(ex, method, req, user))), iv}));
    }

    private Map<String, Object> answer(HttpExchange ex, String method, JsonObject req, String user) {
        String imei = str(req, "device_imei");
        String name = str(req, "username");
        Account a = accounts.get(name);
        Account me = user == null ? null : accounts.get(user);
        switch (method) {
            case "sdk_config":
                return res(0, "ok", "config", new LinkedHashMap<>(config));
            case "device_active":
                return res(0, "激活成功", "device_imei", imei);
            case "register":
                if (name.isEmpty() || str(req, "password").isEmpty()) return res(7, "账号和密码不能为空");
                if (a != null) return res(1, "该账号已被注册");
                addAccount(name, str(req, "password"), null);
                return res(0, "注册成功", "username", name);
            case "login": {
                String password = str(req, "password");
                if (a == null) return res(2, "账号不存在");
                if (password.equals(aes(Cipher.ENCRYPT_MODE, DEVICE_IV, imei))) {
                    if (!a.devices.contains(imei)) return res(-5, "登录信息已过期,请重新登录");
                } else if (a.password == null || !a.password.equals(password)) {
                    return res(3, "密码错误");
                }
                return loginAnswer(ex, a, imei);
            }
            case "phone_login": {
                if (!name.matches("1\\d{10}")) return res(7, "手机号码格式错误");
                if ("1".equals(str(req, "send_captcha"))) return sendCode(name);
                Map<String, Object> err = checkCode(name, str(req, "captcha"));
                if (err != null) return err;
                Account p = byPhone(name);
                if (p == null) {
                    addAccount(name, null, name);
                    p = accounts.get(name);
                }
                return loginAnswer(ex, p, imei);
            }
            case "get_password": {
                if (a == null) return res(2, "账号不存在");
                String step = str(req, "step");
                if (step.equals("0")) {
                    boolean ok = captcha != null && captcha.equalsIgnoreCase(str(req, "captcha"));
                    captcha = null;
                    if (!ok) return res(4, "图片验证码错误");
                    captchaPassed.add(name);
                    return res(0, "验证通过");
                }
                if (a.phone == null) return res(1, "该账号未绑定手机,请联系客服");
                if (step.equals("1")) return captchaPassed.contains(name) ? sendCode(a.phone) : res(7, "请先完成图片验证");
                Map<String, Object> err = checkCode(a.phone, str(req, "code"));
                if (err != null) return err;
                if (str(req, "password").isEmpty()) return res(7, "新密码不能为空");
                a.password = str(req, "password");
                captchaPassed.remove(name);
                return res(0, "密码已重置,请使用新密码登录");
            }
            case "combine_login": {
                JsonElement data = req.get("data");
                String uid = data != null && data.isJsonObject() ? str(data.getAsJsonObject(), "uid") : "";
                if (uid.isEmpty()) return res(7, "渠道登录信息缺少uid");
                String channelName = str(req, "cp") + "_" + uid;
                boolean created = !accounts.containsKey(channelName);
                if (created) {
                    addAccount(channelName, null, null);
                }
                Account c = accounts.get(channelName);
                String session = newSession(ex, c, imei);
                return res(0, "登录成功", "username", c.name, "token", token(c), "session_id", session,
                        "timestamp", System.currentTimeMillis() / 1000, "money", 0, "is_register", created);
            }
            case "pay_switch":
                return res(0, "ok", "bool", paySwitch);
            case "filter_switch":
                return res(0, "ok", "items", List.of(Map.of("ext1", String.valueOf(config.get("channel_offline")))));
        }
        if (me == null) { // the methods below are a logged-in player's
            return res(6, "请先登录");
        }
        switch (method) {
            case "change_password":
                if (me.password == null || !me.password.equals(str(req, "old_password"))) return res(3, "原密码错误");
                if (str(req, "password").isEmpty()) return res(7, "新密码不能为空");
                me.password = str(req, "password");
                return res(0, "密码修改成功,请重新登录");
            case "binding_phone": {
                String phone = str(req, "phone");
                if (!phone.matches("1\\d{10}")) return res(7, "手机号码格式错误");
                Account owner = byPhone(phone);
                if (owner != null && owner != me) return res(1, "该手机号已绑定其他账号");
                if (str(req, "step").equals("1")) return sendCode(phone);
                Map<String, Object> err = checkCode(phone, str(req, "captcha"));
                if (err != null) return err;
                me.phone = phone;
                return res(0, "手机绑定成功");
            }
            case "real_name":
                if (str(req, "name").isEmpty() || !str(req, "id_card").matches("\\d{17}[\\dXx]")) {
                    return res(7, "请输入正确的姓名和身份证号码");
                }
                me.realName = str(req, "name");
                me.idCard = str(req, "id_card");
                return res(0, "实名认证成功");
            case "enter_game":
                roles.put(me.name + "|" + str(req, "_sid"), map("role", str(req, "role"), "role_level", str(req, "role_level")));
                return res(0, "ok");
            case "combine_pay": {
                Order o = newOrder(me.name, str(req, "amount"));
                return o == null ? res(7, "金额错误") : res(0, "下单成功", "order_id", o.id, "amount", o.amount);
            }
            case "pay_status": {
                Order o = lastOrderOf(me.name);
                return o == null ? res(1, "没有订单") : res(0, "ok", "order_id", o.id,
                        "amount", String.format("%.2f", o.amount), "result", o.paid ? "1" : "0");
            }
            default:
                return res(100, "未知的接口: " + method);
        }
    }

    private Map<String, Object> loginAnswer(HttpExchange ex, Account a, String imei) {
        String session = newSession(ex, a, imei);
        Map<String, Object> user = map("username", a.name, "token", token(a), "id_card", a.idCard,
                "phone", a.phone == null ? null : a.phone.substring(0, 3) + "****" + a.phone.substring(7));
        return res(0, "登录成功", "session_id", session, "timestamp", System.currentTimeMillis() / 1000, "user", user);
    }

    private String newSession(HttpExchange ex, Account a, String imei) {
        String session = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sessions.put(session, a.name);
        a.devices.add(imei);
        ex.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + session + "; Path=/");
        return session;
    }

    private String token(Account a) {
        return Integer.toHexString((a.name + key).hashCode()) + Long.toHexString(random.nextLong());
    }

    private Map<String, Object> sendCode(String phone) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis() + CODE_TTL)});
        System.out.println("[SPBackend] code for " + phone + ": " + code);
        return res(0, "验证码已发送");
    }

    /** null when the code is right (then it is used up), else the error answer. */
    private Map<String, Object> checkCode(String phone, String code) {
        String[] c = codes.get(phone);
        if (c == null || !c[0].equals(code)) return res(4, "验证码错误");
        codes.remove(phone);
        return Long.parseLong(c[1]) < System.currentTimeMillis() ? res(5, "验证码已过期,请重新获取") : null;
    }

    private Account byPhone(String phone) {
        for (Account a : accounts.values()) {
            if (phone.equals(a.phone)) return a;
        }
        return null;
    }

    private Order newOrder(String username, String amount) {
        double value;
        try {
            value = Double.parseDouble(amount);
        } catch (NumberFormatException e) {
            return null;
        }
        if (value <= 0) return null;
        Order o = new Order();
        o.id = String.format("SP%d%04d", System.currentTimeMillis() / 1000, orders.size() + 1);
        o.username = username;
        o.amount = value;
        orders.add(o);
        return o;
    }

    private Order lastOrderOf(String username) {
        for (int i = orders.size() - 1; i >= 0; i--) {
            if (orders.get(i).username.equals(username)) return orders.get(i);
        }
        return null;
    }

    private void captcha(HttpExchange ex) throws IOException {
        StringBuilder answer = new StringBuilder();
        BufferedImage img = new BufferedImage(100, 30, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 4; i++) {
            int digit = random.nextInt(10);
            answer.append(digit);
            for (int x = i * 25; x < i * 25 + 25; x++) {
                for (int y = 0; y < 30; y++) {
                    img.setRGB(x, y, COLORS[digit].getRGB());
                }
            }
        }
        captcha = answer.toString();
        System.out.println("[SPBackend] captcha answer: " + captcha);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        send(ex, 200, "image/png", png.toByteArray());
    }

    private void download(HttpExchange ex) throws IOException {
        byte[] apk = new byte[APK_SIZE];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (i * 31 + 7);
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
        if (m == null || !m.matches() || !ranges) {
            send(ex, 200, "application/vnd.android.package-archive", apk);
            return;
        }
        int from = Integer.parseInt(m.group(1));
        int to = m.group(2).isEmpty() ? apk.length - 1 : Math.min(Integer.parseInt(m.group(2)), apk.length - 1);
        if (from > to) {
            ex.getResponseHeaders().add("Content-Range", "bytes */" + apk.length);
            send(ex, 416, "text/plain", "range not satisfiable");
            return;
        }
        byte[] part = new byte[to - from + 1];
        System.arraycopy(apk, from, part, 0, part.length);
        ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + apk.length);
        send(ex, 206, "application/vnd.android.package-archive", part);
    }

    // ---- helpers ----

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static Map<String, Object> res(int status, String msg, Object... kv) {
        Map<String, Object> m = map("status", status, "msg", msg);
        m.putAll(map(kv));
        return m;
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = ex.getRequestURI().getRawQuery();
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String cookie(HttpExchange ex) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        for (String header : headers == null ? List.<String>of() : headers) {
            for (String c : header.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(SESSION_COOKIE)) return kv[1];
            }
        }
        return null;
    }

    private String randomIv() {
        String chars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        StringBuilder iv = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            iv.append(chars.charAt(random.nextInt(chars.length())));
        }
        return iv.toString();
    }

    private String aes(int mode, String iv, String text) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            if (mode == Cipher.ENCRYPT_MODE) {
                return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
            }
            return new String(c.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException("AES: " + e.getMessage(), e);
        }
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        send(ex, code, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
