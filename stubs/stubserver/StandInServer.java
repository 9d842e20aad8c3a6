/*
 * Stand-in for the servers the app calls, none of which can be had here: the game's server (Constants.BASE_URL:
 * its *.php endpoints and the logo), the Paytm checksum server (checksum-host.example), the PayU checkout
 * (pay.example) and Cashfree's token API (test.cashfree.com). It is not the game or a payment service: it
 * answers each call from the request's own parameters and the data in stubs/stand-in-data.json, takes no
 * payment, and logs every call it answers. It serves http on port 80 and https on 443 (key target/stand-in.p12,
 * made by build-resources.sh); the BASE_URL setting and stubs/hosts point the app at it.
 * On its own: mvn -q compile exec:java -Dexec.mainClass=stubserver.StandInServer
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
    /** Every call answered, as "METHOD host/path parameters". */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    /** The users, gateways and coupons it answers from. */
    public static JsonObject data;
    private static int onlinePlayers;
    private static boolean started;
    private static boolean printCalls;

    public static void main(String[] args) throws Exception {
        printCalls = true;
        start();
        System.out.println("stand-in: serving on ports 80 and 443");
    }

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        data = new JsonParser().parse(new FileReader("stubs/stand-in-data.json")).getAsJsonObject();
        char[] password = "stand-in".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(new FileInputStream("target/stand-in.p12"), password);
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        for (HttpServer server : new HttpServer[] {HttpServer.create(new InetSocketAddress(80), 0), https}) {
            server.createContext("/", StandInServer::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        started = true;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject json = body.startsWith("{") ? new JsonParser().parse(body).getAsJsonObject() : new JsonObject();
        if (!body.startsWith("{")) {
            params.putAll(form(body));
        }
        String call = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Host") + path + " "
                + params + (json.size() > 0 ? " " + json : "");
        calls.add(call);
        if (printCalls) {
            System.out.println("stand-in: " + call);
        }

        byte[] answer;
        String type = "application/json";
        int status = 200;
        try {
            if (path.endsWith("/logo.png")) {
                answer = Files.readAllBytes(Paths.get("stubs/logo.png"));
                type = "image/png";
            } else if (path.endsWith("/payu/form")) {
                answer = payUPage(params).getBytes(StandardCharsets.UTF_8);
                type = "text/html";
            } else {
                JsonObject reply = answer(path, params, json, exchange.getRequestHeaders());
                if (reply.has("http_status")) {
                    status = reply.remove("http_status").getAsInt();
                }
                answer = reply.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            answer = ("{\"error\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static JsonObject answer(String path, Map<String, String> params, JsonObject json, Headers headers) throws Exception {
        String endpoint = path.substring(path.lastIndexOf('/') + 1);
        JsonObject reply = new JsonObject();
        JsonObject user;
        switch (endpoint) {
            case "update_firebase_regId.php":
                user = user(params.get("userId"));
                if (user != null) {
                    user.addProperty("reg_id", params.get("regId"));
                }
                reply.addProperty("status", user != null ? "True" : "False");
                return reply;
            case "insert_login_history.php":
            case "update_login_history.php":
                reply.addProperty("status", user(params.get("user_id")) != null ? "True" : "False");
                return reply;
            case "user_details.php":
                user = null;
                for (JsonElement each : data.getAsJsonArray("users")) {
                    JsonObject candidate = each.getAsJsonObject();
                    if (string(candidate, "username").equals(params.get("username"))
                            && string(candidate, "password").equals(params.get("password"))) {
                        user = candidate;
                    }
                }
                JsonObject valid = new JsonObject();
                valid.addProperty("user", user != null ? "valid" : "invalid");
                reply.add("status", valid);
                if (user != null) {
                    reply.add("accounts_details", user.get("account"));
                }
                return reply;
            case "insert_online_player.php":
                synchronized (StandInServer.class) {
                    onlinePlayers++;
                }
                reply.addProperty("status", "True");
                return reply;
            case "online_players.php":
                JsonObject online = new JsonObject();
                online.addProperty("OnlinePlaye", String.valueOf(onlinePlayers));
                reply.add("status", online);
                return reply;
            case "get_unread_message_count.php":
                user = user(params.get("userId"));
                reply.addProperty("response", user != null ? "true" : "false");
                if (user != null) {
                    reply.addProperty("total_unread_message", string(user, "unread_messages"));
                    reply.addProperty("total_unread_notification", string(user, "unread_notifications"));
                }
                return reply;
            case "get_user.php":
                user = user(params.get("user_id"));
                JsonArray details = new JsonArray();
                if (user != null) {
                    details.add(user.get("profile"));
                }
                reply.addProperty("status", "success");
                reply.add("user_details", details);
                return reply;
            case "get_payment_gateway_details.php":
                reply.addProperty("status", "success");
                reply.add("payment_gateway_details", data.get("gateways"));
                return reply;
            case "get_coupon_code.php":
                String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                JsonArray current = new JsonArray();
                for (JsonElement coupon : data.getAsJsonArray("coupons")) {
                    if (string(coupon.getAsJsonObject(), "valid_to").compareTo(today) >= 0) {
                        current.add(coupon);
                    }
                }
                reply.addProperty("response", current.size() > 0 ? "true" : "false");
                reply.add("coupon_details", current);
                return reply;
            case "check_coupon_code.php":
                JsonArray found = new JsonArray();
                for (JsonElement coupon : data.getAsJsonArray("coupons")) {
                    if (string(coupon.getAsJsonObject(), "coupon").equals(params.get("couponCode"))) {
                        found.add(coupon);
                    }
                }
                reply.addProperty("response", found.size() > 0 ? "true" : "false");
                reply.addProperty("message", found.size() > 0 ? "Coupon code applied" : "Invalid coupon code");
                reply.add("coupon_details", found);
                return reply;
            case "generateChecksum.php":
                JsonObject paytm = gateway("2", params.get("MID"));
                if (paytm == null) {
                    reply.addProperty("http_status", 400);
                    reply.addProperty("error", "Unknown merchant " + params.get("MID"));
                    return reply;
                }
                StringBuilder signed = new StringBuilder();
                for (Map.Entry<String, String> field : new TreeMap<>(params).entrySet()) {
                    signed.append(field.getKey()).append('=').append(field.getValue()).append('|');
                }
                // Paytm's own checksum adds a random salt and encrypts the result with the
                // merchant key, so it differs from call to call. Here it is the plain SHA-256 hex
                // of the fields sorted by name, each written as name=value|, followed by the
                // gateway key. The same fields therefore always give the same hash.
                reply.addProperty("CHECKSUMHASH", sha256(signed + string(paytm, "gateway_key")));
                reply.addProperty("ORDER_ID", params.get("ORDER_ID"));
                return reply;
            case "getPayUInfo":
                String amount = json.has("amount") && !json.get("amount").isJsonNull() ? json.get("amount").getAsString() : "";
                if (!amount.matches("\\d+(\\.\\d+)?") || Double.parseDouble(amount) <= 0) {
                    reply.addProperty("code", 400);
                    reply.addProperty("msg", "Invalid amount");
                    return reply;
                }
                JsonObject form = new JsonObject();
                form.addProperty("form", "https://pay.example/payu/form?txnid=" + UUID.randomUUID() + "&amount=" + amount);
                reply.addProperty("code", 200);
                reply.addProperty("msg", "success");
                reply.add("data", form);
                return reply;
            case "order":
                JsonObject cashfree = gateway("1", headers.getFirst("x-client-id"));
                if (cashfree == null || !string(cashfree, "gateway_key").equals(headers.getFirst("x-client-secret"))) {
                    reply.addProperty("http_status", 401);
                    reply.addProperty("status", "ERROR");
                    reply.addProperty("message", "Authentication failed");
                    return reply;
                }
                reply.addProperty("status", "OK");
                reply.addProperty("message", "Token generated");
                // Cashfree issues an opaque token of its own. Here the token is the SHA-256 hex of
                // the order id, the amount and the secret, so the same order always gets the same
                // token. Both the id and the amount enter as JSON text, so string values keep
                // their quotes.
                reply.addProperty("cftoken", sha256(json.get("orderId") + ":" + json.get("orderAmount") + ":" + string(cashfree, "gateway_key")));
                return reply;
            default:
                reply.addProperty("http_status", 404);
                reply.addProperty("error", "No such endpoint: " + path);
                return reply;
        }
    }

    // The checkout page: the stand-in takes no payment, so the page reports it as not completed
    private static String payUPage(Map<String, String> params) {
        return "<html><body><p>Stand-in checkout: Rs " + params.get("amount") + " (no payment is taken)</p>"
                + "<button onclick=\"android.closeHtml('" + params.get("txnid") + "', 'failure', 'Payment not completed')\">"
                + "Back to the app</button></body></html>";
    }

    /** The user with that id in the data, or null. */
    public static JsonObject user(String userId) {
        for (JsonElement user : data.getAsJsonArray("users")) {
            if (string(user.getAsJsonObject(), "user_id").equals(userId)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject gateway(String id, String gatewayId) {
        for (JsonElement each : data.getAsJsonArray("gateways")) {
            JsonObject gateway = each.getAsJsonObject();
            if (string(gateway, "id").equals(id) && string(gateway, "gateway_id").equals(gatewayId)
                    && string(gateway, "status").equals("active") && string(gateway, "deleted").equals("0")) {
                return gateway;
            }
        }
        return null;
    }

    private static String string(JsonObject object, String name) {
        return object.has(name) ? object.get(name).getAsString() : "";
    }

    private static Map<String, String> form(String encoded) throws IOException {
        Map<String, String> fields = new TreeMap<>();
        if (encoded != null) {
            for (String pair : encoded.split("&")) {
                if (!pair.isEmpty()) {
                    int equals = pair.indexOf('=');
                    String name = equals < 0 ? pair : pair.substring(0, equals);
                    String value = equals < 0 ? "" : pair.substring(equals + 1);
                    fields.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
                }
            }
        }
        return fields;
    }

    private static String sha256(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
