/*
 * Stand-in for the app's own backend (the routing URL in the app's settings), for running the
 * app here. It serves what the app calls:
 *   GET  /route?from&to&key[&olat&olon]  route between two addresses of addresses.csv (beside
 *        this file): great-circle distance times a road factor, minutes at a city speed, and the
 *        dead leg from the GPS origin to the pickup when given; an unknown address: ok=false.
 *   GET  /auth   always refuses (valid=false): it stands in for a licence server.
 *   POST /log    prints each report it gets.
 * Run: java stubs/Backend.java <port>   (listens on 127.0.0.1)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Normalizer;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class Backend {
    static final double ROAD_FACTOR = 1.3;   // streets are longer than the straight line
    static final double CITY_KMH = 24.0;
    static final Map<String, double[]> PLACES = new LinkedHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8787;
        Path table = Path.of(System.getProperty("stubs.dir", "stubs"), "addresses.csv");
        for (String line : Files.readAllLines(table, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] p = line.split(";");
            PLACES.put(norm(p[0]), new double[] {Double.parseDouble(p[1]), Double.parseDouble(p[2])});
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/route", Backend::route);
        server.createContext("/auth", ex -> reply(ex, 200, "{\"valid\":false,\"reason\":\"invalid\"}"));
        server.createContext("/log", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println("LOG " + body);
            reply(ex, 200, "{\"ok\":true}");
        });
        server.start();
        System.out.println("backend stand-in on http://127.0.0.1:" + port);
    }

    static void route(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        double[] from = find(q.get("from")), to = find(q.get("to"));
        if (from == null || to == null) {
            reply(ex, 200, "{\"ok\":false,\"error\":\"unknown address\"}");
            return;
        }
        double km = roadKm(from, to);
        StringBuilder json = new StringBuilder(String.format(Locale.US,
            "{\"ok\":true,\"km\":%.2f,\"min\":%.1f", km, km / CITY_KMH * 60));
        if (q.containsKey("olat") && q.containsKey("olon")) {
            double dead = roadKm(new double[] {Double.parseDouble(q.get("olat")), Double.parseDouble(q.get("olon"))}, from);
            json.append(String.format(Locale.US, ",\"deadKm\":%.2f,\"deadMin\":%.1f", dead, dead / CITY_KMH * 60));
        }
        reply(ex, 200, json.append(",\"source\":\"stub\"}").toString());
    }

    /** The first known place whose name the address contains. */
    static double[] find(String address) {
        if (address == null) return null;
        String a = norm(address);
        for (Map.Entry<String, double[]> e : PLACES.entrySet()) if (a.contains(e.getKey())) return e.getValue();
        return null;
    }

    static double roadKm(double[] a, double[] b) {
        double la1 = Math.toRadians(a[0]), la2 = Math.toRadians(b[0]);
        double dLa = la2 - la1, dLo = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
        return 2 * 6371.0 * Math.asin(Math.sqrt(h)) * ROAD_FACTOR;
    }

    static String norm(String s) {
        String d = Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return d.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9 ]", " ").replaceAll("\\s+", " ").trim();
    }

    static Map<String, String> query(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null) return out;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) out.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return out;
    }

    static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }
}
