/*
 * Stands in for the maker's pay server and third inventory, on the passport stand-in's servers (PassportStandIn.start()
 * calls register for each):
 *  - POST /pay/google.ashx (PAY_HOST passport-host.example/pay): credits a Google Play purchase to the game's order
 *    (s, mark, level) once. The purchase data must verify (SHA1withRSA) with the key the passport stand-in hands out
 *    as pubkey, else it is refused. Replies {"ret":"0"} when the order is credited (now or before), else a refusal.
 *  - GET /charge.ashx (THIRD_PAY_HOST): the web payment page; paying on it leads to comet://sdk_payment_callback.
 *  - GET /app_defines/APPID.json (lpush.passport-sdk.example): the third inventory, from stubs/standin/products.json.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PayStandIn {
    private static final String PRODUCTS = "stubs/standin/products.json";

    // the Google order ids credited, and every credit request as orders() shows it
    private static final Set<String> credited = new HashSet<>();
    private static final List<String> orders = new ArrayList<>();

    private PayStandIn() {
    }

    static void register(HttpServer server) {
        server.createContext("/pay/google.ashx", PayStandIn::credit);
        server.createContext("/charge.ashx", PayStandIn::chargePage);
        server.createContext("/app_defines/", PayStandIn::appDefines);
    }

    /** Test view: the credit requests in order, "svrId/productId", with " again" or " refused" when not credited. */
    public static synchronized List<String> orders() {
        return new ArrayList<>(orders);
    }

    public static synchronized void reset() {
        credited.clear();
        orders.clear();
    }

    private static void credit(HttpExchange exchange) throws IOException {
        Map<String, String> p = form(exchange);
        String data = p.getOrDefault("data", "");
        String ret;
        String msg;
        synchronized (PayStandIn.class) {
            try {
                JSONObject purchase = new JSONObject(data);
                String order = purchase.getString("orderId");
                String entry = p.getOrDefault("s", "") + "/" + purchase.getString("productId");
                if (!verify(data, p.getOrDefault("sign", ""))) {
                    ret = "1";
                    msg = "The purchase could not be verified";
                    entry += " refused";
                } else if (credited.contains(order)) {
                    ret = "0";
                    msg = "Order " + order + " was credited before";
                    entry += " again";
                } else {
                    ret = "0";
                    msg = "Order " + order + " credited";
                    credited.add(order);
                }
                orders.add(entry);
            } catch (Exception e) {
                ret = "2";
                msg = "Bad purchase data";
            }
        }
        JSONObject reply = new JSONObject();
        try {
            reply.put("ret", ret);
            reply.put("msg", msg);
        } catch (Exception e) {
            throw new IOException(e);
        }
        send(exchange, 200, "application/json; charset=utf-8", reply.toString());
    }

    private static boolean verify(String data, String sign) {
        try {
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.getMimeDecoder().decode(PassportStandIn.pubkey))));
            s.update(data.getBytes(StandardCharsets.UTF_8));
            return s.verify(Base64.getMimeDecoder().decode(sign));
        } catch (Exception e) {
            return false;
        }
    }

    private static void chargePage(HttpExchange exchange) throws IOException {
        Map<String, String> p = form(exchange);
        String order = p.getOrDefault("s", "").replace("&", "&amp;").replace("<", "&lt;");
        send(exchange, 200, "text/html; charset=utf-8", "<html><body><h3>Pay for order " + order + "</h3>"
                + "<a href=\"comet://sdk_payment_callback\">Pay</a></body></html>");
    }

    private static void appDefines(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().matches("/app_defines/[^/]+\\.json")) {
            send(exchange, 404, "text/plain", "No such page");
            return;
        }
        String products;
        try {
            // org.json skips the file's comment
            products = new JSONArray(new String(Files.readAllBytes(Paths.get(PRODUCTS)), StandardCharsets.UTF_8)).toString();
        } catch (Exception e) {
            throw new IOException("product file " + PRODUCTS + " unreadable: " + e, e);
        }
        send(exchange, 200, "application/json; charset=utf-8", products);
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Map<String, String> p = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String form : new String[]{query, body}) {
            if (form == null || form.isEmpty()) {
                continue;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                p.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return p;
    }

    private static void send(HttpExchange exchange, int code, String type, String reply) throws IOException {
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
