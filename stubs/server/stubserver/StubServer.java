/*
 * Stand-in for the SDK's servers: the maker's sign-in (oauth.sdk.example, oauth2.sdk.example),
 * billing (pay.example), statistics (tj.stats.example) and ad/bulletin (sdk-api.example) services,
 * which are not rebuilt here. One small server on 127.0.0.1, http on port 80 and https on port 443
 * with the certificate that the build writes to target/stub-keystore.p12 (also the tests' trust
 * store). The tests start it themselves and reach it through -Djdk.net.hosts.file=stubs/hosts.
 * It keeps accounts, SMS codes, real-name records, orders and statistics events in memory; the
 * static methods below the handlers are the calls a test makes of its own.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class StubServer implements HttpHandler {

    private static class Account {
        String password;
        String uid;
        String token;
        String realName = "";
        String idCard = "";
    }

    private static class Order {
        String tradeNo;
        int type;
        String product;
        String totalFee;
        boolean paid;
    }

    private static boolean started;
    private static final Random random = new Random();
    private static final Map<String, Account> accounts = new HashMap<>();
    private static final Map<String, String> smsCodes = new HashMap<>();
    private static final Map<String, Order> orders = new HashMap<>();
    private static final List<Map<String, String>> events = new ArrayList<>();
    private static final List<String> requests = new ArrayList<>();
    private static String lastTradeNo;
    private static boolean refuseStats;
    private static boolean realNameOpen = true;
    private static boolean realNameForLogin;
    private static String adLink;
    private static String bulletin;

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", new StubServer());
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        started = true;
    }

    @Override
    public void handle(HttpExchange exchange) {
        String body;
        String contentType = "application/json; charset=utf-8";
        int status = 200;
        try {
            Map<String, String> p = params(exchange);
            String path = exchange.getRequestURI().getPath();
            synchronized (StubServer.class) {
                requests.add(exchange.getRequestHeaders().getFirst("Host") + path);
                if (path.equals("/ad.png")) {
                    send(exchange, 200, "image/png", adImage());
                    return;
                }
                if (path.equals("/bulletin.html")) {
                    contentType = "text/html; charset=utf-8";
                    body = "<html><body>" + bulletin + "</body></html>";
                } else if (path.startsWith("/user/")) {
                    body = account(path.substring(6), p).toString();
                } else if (path.startsWith("/order/")) {
                    body = order(path.substring(7), p).toString();
                } else if (path.equals("/webapp/")) {
                    events.add(p);
                    status = refuseStats ? 503 : 200;
                    body = "{\"ret\":" + (refuseStats ? 0 : 1) + "}";
                } else if (path.equals("/") && p.containsKey("method")) {
                    body = content(p.get("method")).toString();
                } else {
                    status = 404;
                    body = "{\"ret\":0,\"msg\":\"not found\"}";
                }
            }
        } catch (Exception e) {
            status = 500;
            body = "{\"ret\":0,\"msg\":\"" + e + "\"}";
        }
        send(exchange, status, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject account(String action, Map<String, String> p) throws JSONException {
        String name = p.get("username");
        Account account = name == null ? null : accounts.get(name);
        switch (action) {
            case "quickRegV3": {
                String suggested;
                do {
                    suggested = "bn" + (100000 + random.nextInt(900000));
                } while (accounts.containsKey(suggested));
                String password = Long.toString(Math.abs(random.nextLong()), 36).substring(0, 8);
                return ok(new JSONObject().put("username", suggested).put("password", password));
            }
            case "register":
                if (name == null || name.isEmpty() || empty(p.get("password"))) {
                    return refused("账号和密码不能为空");
                }
                if (account != null) {
                    return refused("账号已存在");
                }
                account = new Account();
                account.password = p.get("password");
                account.uid = String.valueOf(10000 + accounts.size());
                accounts.put(name, account);
                return ok(session(name, account));
            case "login":
                if (account == null) {
                    return refused("账号不存在");
                }
                if (!account.password.equals(p.get("password"))) {
                    return refused("密码错误");
                }
                if (realNameForLogin && realNameOpen && account.idCard.isEmpty()) {
                    return new JSONObject().put("ret", 2).put("msg", "根据防沉迷规定, 请先完成实名认证");
                }
                return ok(session(name, account));
            case "sendSms": {
                String tel = p.get("tel");
                if (tel == null || !tel.matches("1\\d{10}")) {
                    return refused("手机号码有误");
                }
                if ("reset".equals(p.get("type")) && !accounts.containsKey(tel)) {
                    return refused("该手机号未注册");
                }
                smsCodes.put(tel, String.valueOf(100000 + random.nextInt(900000)));
                return new JSONObject().put("ret", 1).put("msg", "发送成功");
            }
            case "resetPwd": {
                String tel = p.get("tel");
                if (tel == null || smsCodes.get(tel) == null || !smsCodes.get(tel).equals(p.get("code"))) {
                    return refused("验证码错误");
                }
                smsCodes.remove(tel);
                accounts.get(tel).password = p.get("password");
                return new JSONObject().put("ret", 1).put("msg", "重置成功");
            }
            case "realNameInfo":
                if (!realNameOpen) {
                    return ok(new JSONObject().put("name", "").put("id", "").put("isOpen", false));
                }
                if (account == null) {
                    return refused("账号不存在");
                }
                return ok(new JSONObject().put("name", account.realName).put("id", account.idCard).put("isOpen", true));
            case "realName":
                if (account == null) {
                    return refused("账号不存在");
                }
                if (empty(p.get("name")) || p.get("id_card") == null || !p.get("id_card").matches("\\d{17}[\\dXx]")) {
                    return refused("姓名或身份证号码有误");
                }
                account.realName = p.get("name");
                account.idCard = p.get("id_card");
                return new JSONObject().put("ret", 1).put("msg", "认证成功");
            default:
                return refused("未知请求");
        }
    }

    private static JSONObject order(String action, Map<String, String> p) throws Exception {
        if (action.equals("query")) {
            Order order = orders.get(p.get("order_sn"));
            if (order == null) {
                return new JSONObject().put("ret", 0).put("content", "0");
            }
            return new JSONObject().put("ret", 1).put("content", order.paid ? "2" : "1");
        }
        if (!action.startsWith("create/")) {
            return refused("未知请求");
        }
        // order_data is JSON whose values are URL-encoded
        JSONObject orderData = new JSONObject(p.get("order_data"));
        String token = URLDecoder.decode(orderData.optString("access_token"), "UTF-8");
        boolean signedIn = false;
        for (Account account : accounts.values()) {
            signedIn |= token.equals(account.token);
        }
        if (!signedIn) {
            return refused("登录已失效, 请重新登录");
        }
        Order order = new Order();
        order.type = Integer.parseInt(action.substring(7));
        order.tradeNo = "T" + System.nanoTime();
        order.product = URLDecoder.decode(orderData.optString("product"), "UTF-8");
        order.totalFee = URLDecoder.decode(orderData.optString("total_fee"), "UTF-8");
        orders.put(order.tradeNo, order);
        lastTradeNo = order.tradeNo;
        JSONObject answer = new JSONObject().put("ret", 1);
        if (order.type == 0 || order.type == 1) {
            // Alipay's types get the order text for the Alipay client
            return answer.put("content", "out_trade_no=" + order.tradeNo + "&subject=" + order.product + "&total_fee=" + order.totalFee);
        }
        return answer.put("url", "https://pay.example/order/page?order_sn=" + order.tradeNo).put("jh_trade_no", order.tradeNo);
    }

    private static JSONObject content(String method) throws JSONException {
        if (method.equals("ad.load") && adLink != null) {
            JSONObject data = new JSONObject().put("pic", "http://sdk-api.example/ad.png").put("link", adLink);
            return new JSONObject().put("state", 1).put("code", 200).put("data", data);
        }
        if (method.equals("bulletin.load") && bulletin != null) {
            JSONObject data = new JSONObject().put("url", "http://sdk-api.example/bulletin.html");
            return new JSONObject().put("state", 1).put("code", 200).put("data", data);
        }
        return new JSONObject().put("state", 1).put("code", 404);
    }

    private static JSONObject session(String name, Account account) throws JSONException {
        account.token = UUID.randomUUID().toString().replace("-", "");
        return new JSONObject().put("username", name).put("uid", account.uid).put("access_token", account.token)
                .put("authorize_code", md5(account.uid + account.token));
    }

    private static JSONObject ok(JSONObject content) throws JSONException {
        return new JSONObject().put("ret", 1).put("content", content);
    }

    private static JSONObject refused(String msg) throws JSONException {
        return new JSONObject().put("ret", 0).put("msg", msg);
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    /** Query and form parameters of a request. */
    private static Map<String, String> params(HttpExchange exchange) throws Exception {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String text : new String[]{query, form}) {
            if (text == null || text.isEmpty()) {
                continue;
            }
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) {
        try {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    /** The ad picture: a plain orange banner. */
    private static byte[] adImage() throws Exception {
        BufferedImage image = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 120; x++) {
            for (int y = 0; y < 40; y++) {
                image.setRGB(x, y, 0xF57C00);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- a test's own calls ----

    /** Adds an account as a sign-up would, with the password in the form the SDK sends. */
    public static synchronized void addAccount(String name, String plainPassword) {
        Account account = new Account();
        account.password = md5(plainPassword);
        account.uid = String.valueOf(10000 + accounts.size());
        accounts.put(name, account);
    }

    public static synchronized void addRealName(String name, String realName, String idCard) {
        accounts.get(name).realName = realName;
        accounts.get(name).idCard = idCard;
    }

    public static synchronized boolean hasRealName(String name) {
        return !accounts.get(name).idCard.isEmpty();
    }

    public static synchronized boolean checkPassword(String name, String plainPassword) {
        return accounts.containsKey(name) && accounts.get(name).password.equals(md5(plainPassword));
    }

    /** The SMS code last sent to that number, as the phone would show it. */
    public static synchronized String smsCode(String tel) {
        return smsCodes.get(tel);
    }

    public static synchronized String lastTradeNo() {
        return lastTradeNo;
    }

    public static synchronized void markPaid(String tradeNo) {
        orders.get(tradeNo).paid = true;
    }

    /** Statistics events received so far with that event name, oldest first. */
    public static synchronized List<Map<String, String>> events(String event) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> e : events) {
            if (event.equals(e.get("event"))) {
                found.add(e);
            }
        }
        return found;
    }

    /** Every request so far as host + path, oldest first. */
    public static synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    public static synchronized void setRefuseStats(boolean refuse) {
        refuseStats = refuse;
    }

    public static synchronized void setRealNameOpen(boolean open) {
        realNameOpen = open;
    }

    /** Login refuses accounts without a real-name record while set. */
    public static synchronized void setRealNameForLogin(boolean required) {
        realNameForLogin = required;
    }

    /** Serves an ad (the stand-in's own picture, linking there) from now on; null for none. */
    public static synchronized void setAd(String link) {
        adLink = link;
    }

    public static synchronized void setBulletin(String text) {
        bulletin = text;
    }
}
