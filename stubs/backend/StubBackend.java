// Stand-in for the tracking backend and the Directions service, which can't be had here: a plain
// server that lets the app's own code run. Every answer is computed from the request and from the
// data file (read again on each request, so a vehicle can change between two syncs).
// Run: java stubs/backend/StubBackend.java <port> [data file, default stubs/backend/data.json]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;

public class StubBackend {
    private static String dataFile;
    private static final Map<String, String> keys = new HashMap<>(); // issued appKey -> username
    private static final Map<Object, Object> blocks = new HashMap<>(); // vehicle id -> bloqueio

    public static void main(String[] args) throws IOException {
        dataFile = args.length > 1 ? args[1] : "stubs/backend/data.json";
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                reply(exchange, 500, "{}");
            }
        });
        server.start();
        System.out.println("Stub backend on http://127.0.0.1:" + args[0] + "/api/v1/, Directions on /directions/");
    }

    @SuppressWarnings("unchecked")
    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = form(exchange.getRequestMethod().equals("GET") ? exchange.getRequestURI().getRawQuery() : body);
        List<Map<String, Object>> users = (List<Map<String, Object>>) ((Map<String, Object>) new Json(Files.readString(Paths.get(dataFile))).value()).get("users");
        if (path.equals("/directions/json")) {
            double[] from = latLng(form.get("origin")), to = latLng(form.get("destination"));
            // In this stub, each route is one straight segment from origin to destination, and the
            // request needs no key. The Google Directions API follows roads, so its overview
            // polyline has many points; each route also carries legs and bounds, and a request
            // without a valid API key is refused.
            reply(exchange, 200, Arrays.equals(from, to) ? "{\"status\":\"ZERO_RESULTS\",\"routes\":[]}"
                : "{\"status\":\"OK\",\"routes\":[{\"overview_polyline\":{\"points\":" + Json.write(polyline(from, to)) + "}}]}");
            return;
        }
        if (path.equals("/api/v1/login")) {
            Map<String, Object> user = users.stream().filter(it -> it.get("username").equals(form.get("username"))).findFirst().orElse(null);
            if (user == null || !user.get("password").equals(form.get("password"))) {
                reply(exchange, 200, "{\"error\":true,\"message\":\"Unknown user or wrong password.\"}");
                return;
            }
            String key = UUID.randomUUID().toString();
            keys.put(key, (String) user.get("username"));
            reply(exchange, 200, Json.write(Map.of("error", false, "appKey", key, "s_password", user.get("password"),
                "fechaVencimiento", user.get("expiration"))));
            return;
        }
        String username = keys.get(exchange.getRequestHeaders().getFirst("Authorization"));
        Map<String, Object> user = users.stream().filter(it -> it.get("username").equals(username)).findFirst().orElse(null);
        if (user == null) {
            reply(exchange, 401, "{}");
            return;
        }
        List<Map<String, Object>> vehicles = (List<Map<String, Object>>) user.get("vehicles");
        switch (path) {
            case "/api/v1/devices": {
                List<Object> devices = new ArrayList<>();
                for (Map<String, Object> vehicle : vehicles) {
                    Map<String, Object> device = new LinkedHashMap<>(vehicle);
                    device.remove("positions");
                    device.put("bloqueio", blocks.getOrDefault(vehicle.get("id"), vehicle.get("bloqueio")));
                    devices.add(device);
                }
                reply(exchange, 200, Json.write(Map.of("devices", devices)));
                break;
            }
            case "/api/v1/route": {
                List<Object> positions = new ArrayList<>();
                for (Map<String, Object> vehicle : vehicles) {
                    if (!vehicle.get("id").equals(Double.valueOf(form.get("deviceId")))) continue;
                    for (Map<String, Object> position : (List<Map<String, Object>>) vehicle.get("positions")) {
                        String date = (String) position.get("date");
                        if (date.compareTo(form.get("startDate")) >= 0 && date.compareTo(form.get("endDate")) <= 0) positions.add(position);
                    }
                }
                reply(exchange, 200, Json.write(Map.of("positions", positions)));
                break;
            }
            case "/api/v1/bloqueio":
                blocks.put(Double.valueOf(form.get("id")), Double.valueOf(form.get("bloqueio")));
                System.out.println("Vehicle " + form.get("id") + ": bloqueio " + form.get("bloqueio"));
                reply(exchange, 200, "");
                break;
            case "/api/v1/sms": {
                Map<String, Object> sms = (Map<String, Object>) ((Map<String, Object>) new Json(body).value()).get("sms");
                System.out.println("SMS to " + sms.get("to") + ": " + sms.get("msg"));
                reply(exchange, 200, "");
                break;
            }
            default:
                reply(exchange, 404, "{}");
        }
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> form = new HashMap<>();
        for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2) form.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
        }
        return form;
    }

    private static double[] latLng(String value) {
        String[] parts = value.split(",");
        return new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
    }

    /** The straight line between two points in the encoded polyline format. */
    private static String polyline(double[] from, double[] to) {
        StringBuilder points = new StringBuilder();
        long[] previous = {0, 0};
        for (double[] point : new double[][]{from, to}) {
            for (int axis = 0; axis < 2; axis++) {
                long value = Math.round(point[axis] * 1e5);
                long delta = value - previous[axis];
                previous[axis] = value;
                long bits = delta < 0 ? ~(delta << 1) : delta << 1;
                while (bits >= 0x20) {
                    points.append((char) ((0x20 | (bits & 0x1f)) + 63));
                    bits >>= 5;
                }
                points.append((char) (bits + 63));
            }
        }
        return points.toString();
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** A small JSON reader (objects, arrays, strings, numbers as Double, booleans, null) and writer. */
    static class Json {
        private final String text;
        private int at;

        Json(String text) {
            this.text = text;
        }

        Object value() {
            char c = next();
            if (c == '{') {
                Map<String, Object> object = new LinkedHashMap<>();
                if (next() == '}') return object;
                at--;
                do {
                    next();
                    String name = string();
                    next();
                    object.put(name, value());
                } while (next() == ',');
                return object;
            }
            if (c == '[') {
                List<Object> array = new ArrayList<>();
                if (next() == ']') return array;
                at--;
                do array.add(value()); while (next() == ',');
                return array;
            }
            if (c == '"') return string();
            int start = at - 1;
            while (at < text.length() && ",}] \n\r\t".indexOf(text.charAt(at)) < 0) at++;
            String word = text.substring(start, at);
            return word.equals("null") ? null : word.equals("true") || word.equals("false") ? Boolean.valueOf(word) : Double.valueOf(word);
        }

        private char next() {
            while (Character.isWhitespace(text.charAt(at))) at++;
            return text.charAt(at++);
        }

        private String string() {
            StringBuilder result = new StringBuilder();
            for (char c; (c = text.charAt(at++)) != '"'; ) {
                if (c == '\\') {
                    c = text.charAt(at++);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(text.substring(at, at + 4), 16);
                        at += 4;
                    } else if (c == 'n') {
                        c = '\n';
                    }
                }
                result.append(c);
            }
            return result.toString();
        }

        @SuppressWarnings("unchecked")
        static String write(Object value) {
            if (value instanceof Map) {
                StringJoiner object = new StringJoiner(",", "{", "}");
                ((Map<String, Object>) value).forEach((name, item) -> object.add(write(name) + ":" + write(item)));
                return object.toString();
            }
            if (value instanceof List) {
                StringJoiner array = new StringJoiner(",", "[", "]");
                ((List<Object>) value).forEach(item -> array.add(write(item)));
                return array.toString();
            }
            if (value instanceof String) return "\"" + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
            if (value instanceof Double && (Double) value == Math.rint((Double) value)) return String.valueOf(((Double) value).longValue());
            return String.valueOf(value);
        }
    }
}
