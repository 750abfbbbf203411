// Stand-in for the billing server's REST API (https://api.billing.example/), which can't be had
// here and is not rebuilt: a small server on 127.0.0.1 that answers each path the SDK calls from
// what the request carries. Point the SDK at it with the system property npay.server=url().
// Run it by itself with: java -cp <class path> com.example.billing.BillingServer [port]
package com.example.billing;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class BillingServer {
    // country code, name, prefix, min length, max length, then carrier identifier and name pairs
    private static final Object[][] COUNTRIES = {
            {"MX", "México", 52, 10, 10, "telcel", "Telcel", "movistar_mx", "Movistar"},
            {"CO", "Colombia", 57, 10, 10, "claro_co", "Claro"},
            {"BR", "Brasil", 55, 10, 11, "vivo_br", "Vivo"},
    };
    // sku, amount in cents, then the names in es, en, pt
    private static final Object[][] CONSUMABLES = {
            {"coins_100", 1999, "100 monedas", "100 coins", "100 moedas"},
            {"coins_500", 7999, "500 monedas", "500 coins", "500 moedas"},
    };
    private static final Object[][] NON_CONSUMABLES = {
            {"remove_ads", 4999, "Sin anuncios", "No ads", "Sem anúncios"},
    };
    // id_service, then the names in es, en, pt
    private static final String[][] SERVICES = {
            {"7", "Noticias VIP", "VIP News", "Notícias VIP"},
    };
    /** Listed carriers that have no PIN gateway: the PIN can't be sent through them. */
    private static final Set<String> NO_PIN_CARRIERS = Set.of("vivo_br");
    /** The line that the carrier's network reports in the headers of this device's requests. */
    private static final String NETWORK_MSISDN = "5215512345678";

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final Map<String, Map<String, Object>> customers = new HashMap<>();
    private final Map<String, String[]> pins = new HashMap<>();
    private String lastPin;
    private int pinCount;
    private boolean paid;

    public BillingServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static BillingServer start() throws IOException {
        BillingServer billingServer = new BillingServer(0);
        billingServer.server.start();
        return billingServer;
    }

    public static void main(String[] args) throws IOException {
        BillingServer billingServer = new BillingServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        billingServer.server.start();
        System.out.println("Billing server stand-in at " + billingServer.url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Checkouts are unpaid until this is set. */
    public synchronized void setPaid(boolean paid) {
        this.paid = paid;
    }

    /** The last PIN issued, as the carrier's SMS carries it. */
    public synchronized String lastPin() {
        return lastPin;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        String path = exchange.getRequestURI().getPath();
        if (params.get("sdk_key") == null && !path.equals("/inapp/v1/customer/headers/")) {
            send(exchange, 401, error(401, "Missing sdk_key"));
            return;
        }
        switch (path) {
            case "/v1/countries":
                countries(exchange);
                break;
            case "/inapp/v1/customer/headers/":
                headers(exchange, params);
                break;
            case "/inapp/v1/pin/send/":
                sendPin(exchange, params);
                break;
            case "/inapp/v1/pin/validate/":
                validatePin(exchange, params);
                break;
            case "/inapp/v1/catalog/":
                catalog(exchange);
                break;
            case "/inapp/v1/checkout/":
                checkout(exchange, params);
                break;
            case "/inapp/v1/subscription/detail/":
                subscriptionDetail(exchange, params);
                break;
            default:
                send(exchange, 404, error(404, "Unknown path " + path));
        }
    }

    private void countries(HttpExchange exchange) throws IOException {
        List<Object> countries = new ArrayList<>();
        for (Object[] country : COUNTRIES) {
            List<Object> carriers = new ArrayList<>();
            for (int i = 5; i < country.length; i += 2) {
                carriers.add(map("vc_carrier_identifier", country[i], "vc_carrier_name", country[i + 1]));
            }
            countries.add(map("vc_country_code", country[0], "vc_country_name", country[1],
                    "i_country_prefix", country[2], "i_min_length", country[3], "i_max_length", country[4],
                    "carriers", carriers));
        }
        send(exchange, 200, ok(map("countries", countries)));
    }

    /** Header enrichment: the customer behind the network's line, as a quoted literal in the second script. */
    private void headers(HttpExchange exchange, Map<String, String> params) throws IOException {
        String json = params.get("sdk_key") == null ? error(401, "Missing sdk_key")
                : ok(customer(NETWORK_MSISDN, "telcel", "MX"));
        send(exchange, 200, "<html><head><script>var npay = true;</script>"
                + "<script>var customer = '" + json + "';</script></head><body></body></html>");
    }

    private void sendPin(HttpExchange exchange, Map<String, String> params) throws IOException {
        String carrier = params.get("identifier_carrier");
        String country = countryOf(carrier);
        if (country == null || NO_PIN_CARRIERS.contains(carrier)) {
            send(exchange, 401, error(401, "No PIN gateway for carrier " + carrier));
            return;
        }
        String pinId = String.valueOf(++pinCount);
        lastPin = String.format("%04d", random.nextInt(10000));
        pins.put(pinId, new String[]{lastPin, params.get("msisdn"), carrier, country});
        System.out.println("SMS to " + params.get("msisdn") + ": your PIN is " + lastPin);
        send(exchange, 200, ok(map("pin_id", Integer.parseInt(pinId))));
    }

    /** A wrong PIN is answered in the meta of a 200; a PIN id never issued, or used already, with a 400. */
    private void validatePin(HttpExchange exchange, Map<String, String> params) throws IOException {
        String[] issued = pins.get(params.get("pin_id"));
        if (issued == null) {
            send(exchange, 400, error(400, "PIN no emitido"));
            return;
        }
        if (!issued[0].equals(params.get("pin"))) {
            send(exchange, 200, error(400, "PIN incorrecto"));
            return;
        }
        pins.remove(params.get("pin_id"));
        send(exchange, 200, ok(customer(issued[1], issued[2], issued[3])));
    }

    private void catalog(HttpExchange exchange) throws IOException {
        send(exchange, 200, ok(map("consumable", items(CONSUMABLES), "non_consumable", items(NON_CONSUMABLES))));
    }

    private void checkout(HttpExchange exchange, Map<String, String> params) throws IOException {
        String sku = params.get("sku");
        if (find(CONSUMABLES, sku) == null && find(NON_CONSUMABLES, sku) == null) {
            send(exchange, 404, error(404, "Unknown sku " + sku));
            return;
        }
        Map<String, Object> data = map("id_checkout", UUID.randomUUID().toString(),
                "id_tx", UUID.randomUUID().toString(), "sku", sku, "id_customer", params.get("id_customer"),
                "status", paid ? "success" : "failed");
        if (!paid) {
            data.put("failure_code", "2");
        }
        send(exchange, 200, ok(data));
    }

    private void subscriptionDetail(HttpExchange exchange, Map<String, String> params) throws IOException {
        for (String[] service : SERVICES) {
            if (service[0].equals(params.get("id_service"))) {
                send(exchange, 200, ok(map("info", List.of(map("es", map("name", service[1])),
                        map("en", map("name", service[2])), map("pt", map("name", service[3]))))));
                return;
            }
        }
        send(exchange, 404, error(404, "Unknown service " + params.get("id_service")));
    }

    private Map<String, Object> customer(String msisdn, String carrier, String country) {
        return customers.computeIfAbsent(msisdn, m -> map("msisdn", m,
                "mobile_account_token", UUID.randomUUID().toString(), "id_customer", String.valueOf(customers.size() + 1),
                "uuid", UUID.randomUUID().toString(), "country_code", country, "id_carrier", carrier, "register", 1));
    }

    private static String countryOf(String carrier) {
        for (Object[] country : COUNTRIES) {
            for (int i = 5; i < country.length; i += 2) {
                if (country[i].equals(carrier)) {
                    return (String) country[0];
                }
            }
        }
        return null;
    }

    private static Object[] find(Object[][] items, String sku) {
        for (Object[] item : items) {
            if (item[0].equals(sku)) {
                return item;
            }
        }
        return null;
    }

    private static List<Object> items(Object[][] items) {
        List<Object> list = new ArrayList<>();
        for (Object[] item : items) {
            int amount = (Integer) item[1];
            List<Object> details = new ArrayList<>();
            for (int i = 2; i < 5; i++) {
                details.add(map("name", item[i], "description", item[i] + " (" + item[0] + ")"));
            }
            list.add(map("id_item", "item_" + item[0], "sku", item[0], "details", details,
                    "billing", map("amount", amount, "id_rate", "rate_" + amount,
                            "base_price", String.format("$%d.%02d", amount / 100, amount % 100))));
        }
        return list;
    }

    private String ok(Map<String, Object> data) {
        return gson.toJson(map("meta", map("code", 200), "data", data));
    }

    private String error(int code, String description) {
        return gson.toJson(map("meta", map("code", code, "description", description)));
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static void parse(String encoded, Map<String, String> params) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            String[] keyValue = pair.split("=", 2);
            params.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                    keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body.startsWith("<") ? "text/html" : "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
