/*
 * Stand-in for the account and push server behind so_url and push_url, which can't be had here:
 * a small HTTP server on this machine (port: system property "account.port", default 18089)
 * working from an accounts file (system property "accounts.file", default stubs/accounts.json).
 * POST /login checks the password (the account's password plus the file's password_suffix),
 * the validity date and the device (an account is bound to the first device that signs in);
 * POST /push records the push id of a user.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class AccountServer {

    public final Map<String, String> devices = new ConcurrentHashMap<>();
    public final Map<String, String> pushIds = new ConcurrentHashMap<>();
    private final HttpServer server;

    public AccountServer(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/login", exchange -> answer(exchange, () -> login(form(exchange))));
        server.createContext("/push", exchange -> answer(exchange, () -> {
            Map<String, String> form = form(exchange);
            pushIds.put(form.get("username"), form.get("push_id"));
            return new JSONObject().put("response_code", "1");
        }));
        server.start();
    }

    JSONObject login(Map<String, String> form) throws Exception {
        JSONObject data = VpnGateway.readAccounts();
        JSONObject account = VpnGateway.findAccount(data, form.get("username"));
        String password = form.getOrDefault("password", "");
        if (account == null || !password.equals(account.getString("password") + data.optString("password_suffix"))) {
            return refuse("Invalid username or password.");
        }
        SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        String validity = account.getString("validity_date");
        Date today = format.parse(format.format(new Date()));
        long days = TimeUnit.MILLISECONDS.toDays(format.parse(validity).getTime() - today.getTime());
        if (days < 0) return refuse("Your package has expired. Please renew it.");
        String device = devices.putIfAbsent(account.getString("username"), form.getOrDefault("device_id", ""));
        if (device != null && !device.equals(form.get("device_id"))) {
            return refuse("You cannot use this account on another device.");
        }
        return new JSONObject().put("response_code", "1")
                .put("server_ip", data.getString("server_ip")).put("server_ip_du", data.getString("server_ip_du"))
                .put("expire_in_days", String.valueOf(days)).put("validity_date", validity)
                .put("ip_bundle", data.getJSONArray("ip_bundle"));
    }

    private static JSONObject refuse(String message) throws Exception {
        return new JSONObject().put("response_code", "0").put("message", message);
    }

    private static Map<String, String> form(HttpExchange exchange) throws java.io.IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        return form;
    }

    private interface Answer {
        JSONObject get() throws Exception;
    }

    private static void answer(HttpExchange exchange, Answer answer) throws java.io.IOException {
        int status = 200;
        String reply;
        try {
            reply = answer.get().toString();
        } catch (Exception e) {
            status = 500;
            reply = e.toString();
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public void stop() {
        server.stop(0);
    }
}
