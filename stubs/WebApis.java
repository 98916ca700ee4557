// Stand-in for the web APIs that the app calls (mercuryretrogradeapi.com, api.nasa.gov's NeoWs feed
// and Mars rover photos, marsweather.ingenology.com), which this machine can't reach. JDK only.
// Run from the project's root as `java stubs/WebApis.java <data folder>`: it listens on 127.0.0.1,
// port 443 (TLS, with the key in stubs/keystore.p12) and port 80, and computes each answer from the
// request and the data folder's tab-separated files (see README.md); any other path serves the file
// at that path under the data folder.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WebApis {

    static Path data;

    public static void main(String[] args) throws Exception {
        data = Paths.get(args[0]).toAbsolutePath().normalize();
        char[] password = "astromojo".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/keystore.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        InetAddress loopback = InetAddress.getLoopbackAddress();
        HttpsServer tls = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        tls.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer plain = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        for (HttpServer server : new HttpServer[] {tls, plain}) {
            server.createContext("/", WebApis::handle);
            server.start();
        }
        System.out.println("Serving " + data + " on 127.0.0.1, ports 443 and 80");
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // api_key and every other parameter not read below are ignored in this stub, while
        // api.nasa.gov refuses requests without a key.
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        int status = 200;
        String type = "application/json";
        byte[] body;
        try {
            String json;
            switch (path) {
                case "/": json = retrograde(query); break;
                case "/neo/rest/v1/feed": json = neoFeed(query); break;
                case "/mars-photos/api/v1/rovers/curiosity/photos": json = photos(query); break;
                case "/v1/latest/": json = weather(); break;
                default: json = null;
            }
            if (json != null) {
                body = json.getBytes(StandardCharsets.UTF_8);
            } else {
                Path file = data.resolve(path.substring(1)).normalize();
                if (file.startsWith(data) && Files.isRegularFile(file)) {
                    body = Files.readAllBytes(file);
                    type = URLConnection.guessContentTypeFromName(file.toString());
                } else {
                    status = 404;
                    body = "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (DateTimeParseException | NumberFormatException e) {
            status = 400;
            body = ("{\"error\":" + text(e.getMessage()) + "}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** Whether the date (default today) lies in one of the listed periods, ends included. */
    static String retrograde(Map<String, String> query) throws IOException {
        LocalDate date = query.containsKey("date") ? LocalDate.parse(query.get("date")) : LocalDate.now();
        boolean retrograde = false;
        for (String[] period : records("retrograde.tsv"))
            retrograde |= !date.isBefore(LocalDate.parse(period[0])) && !date.isAfter(LocalDate.parse(period[1]));
        return "{\"date\":" + text(date.toString()) + ",\"is_retrograde\":" + retrograde + "}";
    }

    /** The objects that come close from start_date (default: 7 days before end_date) to end_date. */
    static String neoFeed(Map<String, String> query) throws IOException {
        // This stub requires end_date and defaults start_date to seven days before it; the NeoWs
        // feed requires start_date, defaults end_date to seven days after it, and rejects ranges
        // longer than seven days, which this stub accepts.
        LocalDate end = LocalDate.parse(query.getOrDefault("end_date", ""));
        LocalDate start = query.containsKey("start_date") ? LocalDate.parse(query.get("start_date")) : end.minusDays(7);
        Map<String, List<String>> byDate = new LinkedHashMap<>();
        int count = 0;
        for (String[] r : records("neo.tsv")) {
            LocalDate date = LocalDate.parse(r[0]);
            if (date.isBefore(start) || date.isAfter(end))
                continue;
            count++;
            // Each object carries only these fields, with the diameter in meters alone; the NeoWs
            // feed also gives kilometers, miles and feet, an id and a hazard flag.
            byDate.computeIfAbsent(r[0], d -> new ArrayList<>()).add("{\"name\":" + text(r[1])
                    + ",\"estimated_diameter\":{\"meters\":{\"estimated_diameter_max\":" + Double.parseDouble(r[2])
                    + "}},\"close_approach_data\":[{\"close_approach_date\":" + text(r[0])
                    + ",\"relative_velocity\":{\"kilometers_per_second\":" + text(r[3])
                    + "},\"miss_distance\":{\"kilometers\":" + text(r[4])
                    + "},\"orbiting_body\":" + text(r[5]) + "}]}");
        }
        List<String> days = new ArrayList<>();
        for (Map.Entry<String, List<String>> day : byDate.entrySet())
            days.add(text(day.getKey()) + ":[" + String.join(",", day.getValue()) + "]");
        return "{\"element_count\":" + count + ",\"near_earth_objects\":{" + String.join(",", days) + "}}";
    }

    /** Curiosity's photos of a sol or of an earth_date, 25 a page when a page is asked for. */
    static String photos(Map<String, String> query) throws IOException {
        List<String[]> all = records("photos.tsv");
        int maxSol = 0;
        String maxDate = "";
        for (String[] r : all) {
            maxSol = Math.max(maxSol, Integer.parseInt(r[0]));
            maxDate = r[1].compareTo(maxDate) > 0 ? r[1] : maxDate;
        }
        Integer sol = query.containsKey("sol") ? Integer.parseInt(query.get("sol")) : null;
        List<String> photos = new ArrayList<>();
        for (int i = 0; i < all.size(); i++) {
            String[] r = all.get(i);
            // A camera parameter is ignored in this stub, unlike the rover photos API, which
            // filters by it.
            boolean match = sol != null ? sol == Integer.parseInt(r[0]) : r[1].equals(query.get("earth_date"));
            if (match)
                photos.add("{\"id\":" + (i + 1) + ",\"sol\":" + Integer.parseInt(r[0]) + ",\"camera\":{\"name\":"
                        + text(r[2]) + "},\"img_src\":" + text(r[3]) + ",\"earth_date\":" + text(r[1])
                        + ",\"rover\":{\"name\":\"Curiosity\",\"max_sol\":" + maxSol + ",\"max_date\":"
                        + text(maxDate) + "}}");
        }
        if (query.containsKey("page")) {
            int page = Integer.parseInt(query.get("page"));
            int from = Math.min(photos.size(), Math.max(0, (page - 1) * 25));
            photos = photos.subList(from, Math.min(photos.size(), from + 25));
        }
        return "{\"photos\":[" + String.join(",", photos) + "]}";
    }

    /** The report with the highest sol, its numbers as written; null (404) when there is none. */
    static String weather() throws IOException {
        String[] latest = null;
        for (String[] r : records("weather.tsv"))
            if (latest == null || Integer.parseInt(r[1]) > Integer.parseInt(latest[1]))
                latest = r;
        if (latest == null)
            return null;
        return "{\"report\":{\"terrestrial_date\":" + text(latest[0]) + ",\"sol\":" + Integer.parseInt(latest[1])
                + ",\"season\":" + text(latest[2]) + ",\"min_temp\":" + new BigDecimal(latest[3])
                + ",\"max_temp\":" + new BigDecimal(latest[4]) + ",\"pressure\":" + new BigDecimal(latest[5])
                + ",\"atmo_opacity\":" + text(latest[6]) + ",\"sunrise\":" + text(latest[7])
                + ",\"sunset\":" + text(latest[8]) + "}}";
    }

    /** The file's non-blank lines, split at tabs. */
    static List<String[]> records(String name) throws IOException {
        List<String[]> records = new ArrayList<>();
        for (String line : Files.readAllLines(data.resolve(name), StandardCharsets.UTF_8))
            if (!line.isBlank())
                records.add(line.split("\t", -1));
        return records;
    }

    /** A JSON string. */
    static String text(String s) {
        StringBuilder json = new StringBuilder("\"");
        for (char c : s.toCharArray())
            json.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        return json.append('"').toString();
    }
}
