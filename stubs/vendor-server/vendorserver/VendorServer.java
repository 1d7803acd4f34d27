/*
 * STAND-IN for the vendor web service (a server that can't be had here): a small HTTP server on
 * 127.0.0.1 that keeps vendor accounts in memory, checks logins, issues PIN vouchers and direct
 * top-ups, and debits each sale from the vendor's balance. A vendor is credited through its own
 * deposit route, which stands in for the bank deposit that the app's instructions describe.
 * Run alone (as root, for port 80): java stubs/vendor-server/vendorserver/VendorServer.java
 */
package vendorserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class VendorServer {

    /** The values on sale for each network, as the till offers them. */
    static final Map<String, List<Integer>> NETWORKS = Map.of(
            "vodacom", List.of(2, 5, 10, 12, 29, 55),
            "mtn", List.of(2, 5, 10, 15, 30, 60),
            "cellc", List.of(5, 10, 25, 35, 50),
            "heita", List.of(5, 10, 20, 30, 50));

    static class Vendor {
        String pin;
        BigDecimal balance = BigDecimal.ZERO;
    }

    private final Map<String, Vendor> vendors = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private long serial = 1000000;

    public VendorServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String body;
        switch (exchange.getRequestURI().getPath()) {
            case "/api/samples/get_register_user.php": body = register(q); break;
            case "/api/samples/get_login_user.php": body = login(q); break;
            case "/api/samples/get_fetch_order_live.php": body = voucher(q); break;
            case "/api/samples/fetch_pinless.php": body = pinless(q); break;
            case "/api/samples/deposit.php": body = deposit(q.get("mobile"), q.get("amount")); break;
            default: body = null;
        }
        byte[] bytes = (body == null ? "{\"status\":false,\"error\":\"Not found\"}" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String register(Map<String, String> q) {
        for (String field : new String[]{"name", "mobile", "email", "pin"}) {
            if (q.getOrDefault(field, "").isBlank()) return error("Please fill in your " + field);
        }
        if (vendors.containsKey(q.get("mobile"))) return error("This mobile number is already registered");
        Vendor vendor = new Vendor();
        vendor.pin = q.get("pin");
        vendors.put(q.get("mobile"), vendor);
        return "{\"status\":true}";
    }

    private String login(Map<String, String> q) {
        Vendor vendor = vendor(q);
        return vendor == null ? error("Invalid mobile number or PIN") : ok(vendor, "");
    }

    private String voucher(Map<String, String> q) {
        Vendor vendor = vendor(q);
        String refusal = vendor == null ? "Invalid mobile number or PIN" : sell(vendor, q.get("network"), q.get("value"));
        if (refusal != null) return error(refusal);
        StringBuilder pin = new StringBuilder();
        while (pin.length() < 16) pin.append(random.nextInt(10));
        return ok(vendor, ",\"sellvalue\":" + quote(q.get("value")) + ",\"network\":" + quote(q.get("network"))
                + ",\"pin\":\"" + pin + "\",\"date\":\"" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())
                + "\",\"serial\":\"" + serial++ + "\",\"mobile\":" + quote(q.get("mobile")));
    }

    private String pinless(Map<String, String> q) {
        Vendor vendor = vendor(q);
        String refusal = vendor == null ? "Invalid mobile number or PIN"
                : !q.getOrDefault("cellno", "").matches("\\d{10}") ? "The number to top up must have 10 digits"
                : sell(vendor, q.get("network"), q.get("value"));
        return refusal != null ? error(refusal) : ok(vendor, "");
    }

    /** Credits a vendor's balance: the stand-in for a bank deposit with the vendor's mobile as reference. */
    public synchronized String deposit(String mobile, String amount) {
        Vendor vendor = vendors.get(mobile);
        if (vendor == null) return error("Unknown reference " + mobile);
        try {
            BigDecimal credit = new BigDecimal(amount);
            if (credit.signum() <= 0) return error("The amount must be positive");
            vendor.balance = vendor.balance.add(credit);
        } catch (NumberFormatException | NullPointerException e) {
            return error("Invalid amount");
        }
        return ok(vendor, "");
    }

    private Vendor vendor(Map<String, String> q) {
        Vendor vendor = vendors.get(q.get("mobile"));
        return vendor != null && vendor.pin.equals(q.get("pin")) ? vendor : null;
    }

    /** Debits a sale, or says why it is refused. */
    private String sell(Vendor vendor, String network, String value) {
        List<Integer> values = NETWORKS.get(network == null ? "" : network.toLowerCase(Locale.ROOT));
        if (values == null || value == null || !value.matches("\\d{1,3}") || !values.contains(Integer.parseInt(value))) {
            return "Unknown network or value: " + network + " R" + value;
        }
        BigDecimal price = new BigDecimal(value);
        if (vendor.balance.compareTo(price) < 0) {
            return "Insufficient balance (R" + money(vendor) + "). Please deposit funds to sell airtime.";
        }
        vendor.balance = vendor.balance.subtract(price);
        return null;
    }

    private static String money(Vendor vendor) {
        return vendor.balance.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String ok(Vendor vendor, String more) {
        return "{\"status\":true,\"balance\":\"" + money(vendor) + "\"" + more + "}";
    }

    private static String error(String message) {
        return "{\"status\":false,\"error\":" + quote(message) + "}";
    }

    private static String quote(String s) {
        return "\"" + String.valueOf(s).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static void main(String[] args) throws IOException {
        new VendorServer(80);
        System.out.println("Vendor stand-in server on http://127.0.0.1:80 (deposit: /api/samples/deposit.php?mobile=..&amount=..)");
    }
}
