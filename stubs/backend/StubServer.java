// Stand-in for the shop's backend (https://api.retail.example/api/v1/), the Wi-Fi partner's check
// (api.3bbwifi.com) and the image hosts (rewards-api.example, maps.googleapis.com), used by the tests
// and the start command. One HTTPS server on 127.0.0.1:443 that answers from stubs/backend/data.json.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    private static final String DATA_FILE = "stubs/backend/data.json";
    private static final String KEY_STORE = "target/stub-server.jks";
    private static final char[] KEY_STORE_PASSWORD = "changeit".toCharArray();
    private static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /** Member keys that stay on the server. */
    private static final String[] PRIVATE_MEMBER_KEYS = {"password", "the1card_points", "devices", "checkins"};

    private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom random = new SecureRandom();
    private static HttpsServer server;
    private static JsonObject data;
    /** Issued token -> member id. */
    private static final Map<String, Integer> tokens = new HashMap<>();

    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            try (InputStream in = new FileInputStream(KEY_STORE)) {
                keyStore.load(in, KEY_STORE_PASSWORD);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
            keys.init(keyStore, KEY_STORE_PASSWORD);
            // The JDK's own TLS, whatever providers the test host has put first
            SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
            tls.init(keys.getKeyManagers(), null, null);
            reset();
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
            server.createContext("/", StubServer::handle);
            server.start();
        } catch (Exception e) {
            throw new IllegalStateException("Stub server could not start on 127.0.0.1:443", e);
        }
    }

    /** Reloads the data file, so everything starts again from it; issued tokens are forgotten. */
    public static synchronized void reset() {
        try (Reader in = new InputStreamReader(new FileInputStream(DATA_FILE), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + DATA_FILE, e);
        }
        tokens.clear();
    }

    /** The device tokens registered for the member with this email (for tests). */
    public static synchronized Set<String> deviceTokens(String email) {
        Set<String> result = new LinkedHashSet<>();
        JsonObject member = memberBy("email", email);
        for (JsonElement device : member == null ? new JsonArray() : member.getAsJsonArray("devices")) {
            result.add(device.getAsString());
        }
        return result;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Stub server listening on https://127.0.0.1:443");
        Thread.currentThread().join();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            synchronized (StubServer.class) {
                route(exchange, exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath(), params(exchange));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void route(HttpExchange exchange, String request, Map<String, String> params) throws IOException {
        switch (request) {
            case "GET /api/v1/promotions":
                ok(exchange, data.get("promotions"));
                return;
            case "GET /api/v1/products":
                ok(exchange, data.get("products"));
                return;
            case "GET /api/v1/branches":
                branches(exchange, params);
                return;
            case "GET /api/v1/redeem/items":
                ok(exchange, data.get("redeem_items"));
                return;
            case "GET /api/v1/adverts":
                JsonArray adverts = new JsonArray();
                for (JsonElement advert : data.getAsJsonArray("adverts")) {
                    if (!params.containsKey("type") || params.get("type").equals(string(advert, "type"))) {
                        adverts.add(advert);
                    }
                }
                ok(exchange, adverts);
                return;
            case "GET /api/v1/rewards/current":
            case "GET /api/v1/rewards/previous":
                ok(exchange, data.getAsJsonObject("rewards").get(request.substring(request.lastIndexOf('/') + 1)));
                return;
            case "POST /api/v1/auth":
                JsonObject member = memberBy("email", params.get("email"));
                if (member == null || !member.get("password").getAsString().equals(params.get("password"))) {
                    fail(exchange, "Invalid credentials");
                    return;
                }
                String token = new BigInteger(160, random).toString(32);
                tokens.put(token, member.get("id").getAsInt());
                JsonObject auth = new JsonObject();
                auth.addProperty("token", token);
                auth.add("user_id", member.get("id"));
                ok(exchange, auth);
                return;
            case "GET /api/v1/device/unregister":
                // The device token alone names the device, so a sign-out after an expired session
                // still unregisters it
                for (JsonElement each : data.getAsJsonArray("members")) {
                    each.getAsJsonObject().getAsJsonArray("devices").remove(new JsonPrimitive(String.valueOf(params.get("token"))));
                }
                ok(exchange, new JsonPrimitive("Device unregistered"));
                return;
            case "GET /api/v1/resetpassword":
                if (memberBy("email", params.get("email")) == null) {
                    fail(exchange, "Email not found");
                } else {
                    ok(exchange, new JsonPrimitive("A link to reset your password has been sent to " + params.get("email")));
                }
                return;
            case "GET /app/service/wellatix":
                wifi(exchange);
                return;
            case "GET /api/v1/rewards/graphic":
                image(exchange, "rewards-graphic", null);
                return;
            case "GET /maps/api/streetview":
                // In this stub a Street View request gets a solid-colour PNG of the requested size
                // whatever place it names, unlike the Street View Static API, which returns a
                // photo of that place.
                image(exchange, "street-view", params.get("size"));
                return;
        }
        if (request.startsWith("GET /images/") && request.endsWith(".png")) {
            image(exchange, request.substring("GET /images/".length(), request.length() - ".png".length()), null);
            return;
        }
        // The rest answers for the member whose token the request carries
        String token = exchange.getRequestHeaders().getFirst("x-auth-token");
        Integer memberId = tokens.get(token != null ? token : params.get("auth_token"));
        JsonObject member = memberId == null ? null : memberBy("id", memberId.toString());
        if (member == null && !request.contains(" /api/v1/")) {
            send(exchange, 404, "text/plain", new byte[0]);
        } else if (member == null) {
            send(exchange, 401, "application/json", "{\"success\":false,\"response\":\"Unauthorized\"}".getBytes(StandardCharsets.UTF_8));
        } else if (request.equals("GET /api/v1/me")) {
            JsonObject me = member.deepCopy();
            for (String key : PRIVATE_MEMBER_KEYS) {
                me.remove(key);
            }
            ok(exchange, me);
        } else if (request.equals("GET /api/v1/me/t1c")) {
            JsonObject balance = new JsonObject();
            balance.add("the1card_points", member.get("the1card_points"));
            ok(exchange, balance);
        } else if (request.equals("GET /api/v1/device/register")) {
            JsonArray devices = member.getAsJsonArray("devices");
            JsonPrimitive device = new JsonPrimitive(String.valueOf(params.get("token")));
            devices.remove(device);
            devices.add(device);
            ok(exchange, new JsonPrimitive("Device registered"));
        } else if (request.equals("GET /api/v1/points")) {
            points(exchange, member, params);
        } else if (request.matches("POST /api/v1/redeem/items/\\d+")) {
            redeem(exchange, member, request.substring(request.lastIndexOf('/') + 1), params);
        } else if (request.equals("GET /api/v1/redeem/receipts")) {
            JsonArray receipts = new JsonArray();
            for (JsonElement receipt : data.getAsJsonArray("receipts")) {
                if (receipt.getAsJsonObject().get("member_id").equals(member.get("id"))) {
                    receipts.add(receiptJson(receipt.getAsJsonObject()));
                }
            }
            ok(exchange, receipts);
        } else {
            send(exchange, 404, "application/json", "{\"success\":false,\"response\":\"Not found\"}".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Branches inside the box of the two corners coordfrom and coordto, in either order. */
    private static void branches(HttpExchange exchange, Map<String, String> params) throws IOException {
        double[] from = latLng(params.get("coordfrom"));
        double[] to = latLng(params.get("coordto"));
        if (from == null || to == null) {
            fail(exchange, "Invalid coordinates");
            return;
        }
        JsonArray result = new JsonArray();
        for (JsonElement branch : data.getAsJsonArray("branches")) {
            double lat = number(branch, "latitude");
            double lng = number(branch, "longitude");
            if (lat >= Math.min(from[0], to[0]) && lat <= Math.max(from[0], to[0])
                    && lng >= Math.min(from[1], to[1]) && lng <= Math.max(from[1], to[1])) {
                result.add(branch);
            }
        }
        ok(exchange, result);
    }

    /** Tickets of the current campaign: 1 check in, 2 Wi-Fi at a branch, 3 share; each once a week. */
    private static void points(HttpExchange exchange, JsonObject member, Map<String, String> params) throws IOException {
        String type = String.valueOf(params.get("type"));
        JsonObject campaign = data.getAsJsonObject("rewards").getAsJsonObject("current");
        JsonObject result = new JsonObject();
        int points;
        if (type.equals("1") || type.equals("2")) {
            double[] location = latLng(params.get("location"));
            JsonObject nearest = null;
            double nearestMetres = number(data, "checkin_range_m");
            for (JsonElement branch : data.getAsJsonArray("branches")) {
                double metres = location == null ? Double.MAX_VALUE
                        : metres(location[0], location[1], number(branch, "latitude"), number(branch, "longitude"));
                if (metres <= nearestMetres && (type.equals("1") || number(branch, "service_wifi") == 1)) {
                    nearest = branch.getAsJsonObject();
                    nearestMetres = metres;
                }
            }
            if (nearest == null) {
                fail(exchange, "Branch out of range");
                return;
            }
            result.add("branch", nearest);
            points = campaign.get(type.equals("1") ? "checkin_points" : "wifi_points").getAsInt();
        } else if (type.equals("3")) {
            points = campaign.get("share_points").getAsInt();
        } else {
            fail(exchange, "Invalid type");
            return;
        }
        Calendar now = Calendar.getInstance();
        now.setFirstDayOfWeek(Calendar.MONDAY);
        now.setMinimalDaysInFirstWeek(4);
        JsonPrimitive week = new JsonPrimitive(type + "@" + now.getWeekYear() + "-W" + now.get(Calendar.WEEK_OF_YEAR));
        if (member.getAsJsonArray("checkins").contains(week)) {
            fail(exchange, "Already checked in this week");
            return;
        }
        member.getAsJsonArray("checkins").add(week);
        member.addProperty("current_points", member.get("current_points").getAsInt() + points);
        result.addProperty("points", points);
        ok(exchange, result);
    }

    /** Redeems an item on sale now for the posted balance, which must be the member's points and enough. */
    private static void redeem(HttpExchange exchange, JsonObject member, String itemId, Map<String, String> params) throws IOException {
        JsonObject item = itemBy(Integer.parseInt(itemId));
        if (item == null) {
            fail(exchange, "Item not found");
            return;
        }
        Date now = new Date();
        if (now.before(date(item, "start_date")) || now.after(date(item, "end_date"))) {
            fail(exchange, "Invalid item catalog id");
            return;
        }
        int balance = member.get("the1card_points").getAsInt();
        if (!String.valueOf(balance).equals(params.get("balance"))) {
            fail(exchange, "Invalid total balance points..");
            return;
        }
        int cost = item.get("redeem_points").getAsInt();
        if (balance < cost) {
            fail(exchange, "Mechanics not satisfied");
            return;
        }
        member.addProperty("the1card_points", balance - cost);
        JsonObject receipt = new JsonObject();
        receipt.add("member_id", member.get("id"));
        receipt.addProperty("reference_code", "REF" + (1000000000L + random.nextInt(1000000000)));
        receipt.addProperty("transaction_date", new SimpleDateFormat(DATETIME_FORMAT).format(now));
        receipt.add("redeem_item_id", item.get("id"));
        receipt.addProperty("contact", params.containsKey("contact") ? params.get("contact") : "");
        data.getAsJsonArray("receipts").add(receipt);
        ok(exchange, receiptJson(receipt));
    }

    /** The partner's answer for the caller's network: a listed network by address prefix, or "not connected". */
    private static void wifi(HttpExchange exchange) throws IOException {
        JsonObject wifi = data.getAsJsonObject("wifi");
        String address = exchange.getRemoteAddress().getAddress().getHostAddress();
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 404);
        answer.add("description", wifi.get("not_connected_description"));
        for (JsonElement network : wifi.getAsJsonArray("networks")) {
            if (address.startsWith(string(network, "address_prefix"))) {
                JsonObject found = network.getAsJsonObject().deepCopy();
                found.remove("address_prefix");
                answer.addProperty("status", 200);
                answer.addProperty("description", "Connected");
                answer.add("data", found);
            }
        }
        send(exchange, 200, "application/json", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    /** A solid PNG of the named image's colour, in its size or the "WxH" asked for. */
    private static void image(HttpExchange exchange, String name, String size) throws IOException {
        JsonObject spec = data.getAsJsonObject("images").getAsJsonObject(name);
        if (spec == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        int width = spec.get("width").getAsInt();
        int height = spec.get("height").getAsInt();
        if (size != null && size.matches("\\d+x\\d+")) {
            width = Integer.parseInt(size.substring(0, size.indexOf('x')));
            height = Integer.parseInt(size.substring(size.indexOf('x') + 1));
        }
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, Integer.parseInt(spec.get("color").getAsString().substring(1), 16));
        picture.setRGB(0, 0, width, height, pixels, 0, width);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    private static JsonObject receiptJson(JsonObject receipt) {
        JsonObject json = receipt.deepCopy();
        json.remove("member_id");
        json.add("item", itemBy(receipt.get("redeem_item_id").getAsInt()));
        return json;
    }

    private static JsonObject memberBy(String key, String value) {
        for (JsonElement member : data.getAsJsonArray("members")) {
            if (value != null && value.equalsIgnoreCase(string(member, key))) {
                return member.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject itemBy(int id) {
        for (JsonElement item : data.getAsJsonArray("redeem_items")) {
            if (item.getAsJsonObject().get("id").getAsInt() == id) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    /** Query string and form or JSON body, decoded into one map. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.contains("json") && !body.isEmpty()) {
            for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                params.put(entry.getKey(), entry.getValue().getAsString());
            }
            body = "";
        }
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                params.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read; (read = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static void ok(HttpExchange exchange, JsonElement response) throws IOException {
        answer(exchange, true, response);
    }

    private static void fail(HttpExchange exchange, String message) throws IOException {
        answer(exchange, false, new JsonPrimitive(message));
    }

    private static void answer(HttpExchange exchange, boolean success, JsonElement response) throws IOException {
        JsonObject json = new JsonObject();
        json.addProperty("success", success);
        json.add("response", response);
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            exchange.getResponseBody().write(body);
        }
    }

    private static double[] latLng(String value) {
        String[] parts = value == null ? new String[0] : value.split(",");
        try {
            return parts.length == 2 ? new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Great-circle distance in metres. */
    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private static Date date(JsonObject object, String key) {
        try {
            return new SimpleDateFormat(DATETIME_FORMAT).parse(object.get(key).getAsString());
        } catch (ParseException e) {
            throw new IllegalStateException("Bad date in " + DATA_FILE + ": " + object.get(key), e);
        }
    }

    private static String string(JsonElement object, String key) {
        JsonElement value = object.getAsJsonObject().get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static double number(JsonElement object, String key) {
        return object.getAsJsonObject().get(key).getAsDouble();
    }
}
