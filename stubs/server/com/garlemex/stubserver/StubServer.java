/*
 * Stand-in for the project's outside web services: one small HTTP server on localhost that
 * serves, from the files of a data folder (system property stubs.data, by default stubs/data):
 *   /news/rss                 the news feed, RSS 2.0 built from news.tsv (title, link)
 *   /meteo/week               meteo/week.html, the seven-day forecast page
 *   /meteo/italia/header      meteo/header_italia.html, current conditions (Italian markup)
 *   /meteo/header             meteo/header.html, current conditions (foreign markup)
 *   /meteo/day/N              meteo/dayN.html, the detail page of day N
 *   /places/nearbysearch/xml  Places XML nearby search over places.tsv: keyword and radius
 *   /places/details/xml       Places XML details of one place (placeid)
 *   /places/icons/NAME        icons/NAME
 */
package com.garlemex.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class StubServer {

    /** The port the project's address settings name */
    public static final int PORT = 18080;

    private final File data;

    private StubServer(File data) {
        this.data = data;
    }

    /** Starts the server on localhost:PORT; stop it with stop(0). */
    public static HttpServer start() throws IOException {
        StubServer stub = new StubServer(new File(System.getProperty("stubs.data", "stubs/data")));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.createContext("/", exchange -> {
            try {
                stub.handle(exchange);
            } catch (RuntimeException | IOException e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // Any key parameter is ignored here, while the Places API turns down requests without one
        // as REQUEST_DENIED.
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        if (path.equals("/news/rss")) {
            sendText(exchange, "application/rss+xml", news());
        } else if (path.equals("/meteo/week")) {
            sendFile(exchange, "text/html", "meteo/week.html");
        } else if (path.equals("/meteo/italia/header")) {
            sendFile(exchange, "text/html", "meteo/header_italia.html");
        } else if (path.equals("/meteo/header")) {
            sendFile(exchange, "text/html", "meteo/header.html");
        } else if (path.matches("/meteo/day/\\d+")) {
            sendFile(exchange, "text/html", "meteo/day" + path.substring("/meteo/day/".length()) + ".html");
        } else if (path.equals("/places/nearbysearch/xml")) {
            sendText(exchange, "application/xml", nearby(query, "http://" + exchange.getRequestHeaders().getFirst("Host")));
        } else if (path.equals("/places/details/xml")) {
            sendText(exchange, "application/xml", details(query.get("placeid")));
        } else if (path.matches("/places/icons/[\\w.-]+")) {
            sendFile(exchange, "image/png", "icons/" + path.substring("/places/icons/".length()));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private String news() throws IOException {
        StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<rss version=\"2.0\"><channel><title>News</title>\n");
        for (String[] item : rows("news.tsv")) {
            rss.append("<item><title>").append(xml(item[0])).append("</title><link>").append(xml(item[1]))
                    .append("</link></item>\n");
        }
        return rss.append("</channel></rss>\n").toString();
    }

    /** places.tsv: place_id, name, address, lat, lng, rating, keywords (comma), phone, website, icon */
    private String nearby(Map<String, String> query, String host) throws IOException {
        // A missing location falls back to 0,0 and a missing radius to 0, which keeps only places
        // at that exact point; the Places API answers INVALID_REQUEST when location is missing.
        String[] center = query.getOrDefault("location", "0,0").split(",");
        double lat = Double.parseDouble(center[0]), lng = Double.parseDouble(center[1]);
        double radius = Double.parseDouble(query.getOrDefault("radius", "0"));
        String keyword = query.getOrDefault("keyword", "").toLowerCase(Locale.ROOT);
        StringBuilder results = new StringBuilder();
        for (String[] p : rows("places.tsv")) {
            // Matches the keyword only against whole comma-separated entries of the keywords
            // column, ignoring case; the Places API matches a keyword against far more of a place,
            // such as its name and type.
            boolean matches = keyword.isEmpty() || List.of(p[6].toLowerCase(Locale.ROOT).split(",")).contains(keyword);
            if (matches && distance(lat, lng, Double.parseDouble(p[3]), Double.parseDouble(p[4])) <= radius) {
                results.append("<result><name>").append(xml(p[1])).append("</name><vicinity>").append(xml(p[2]))
                        .append("</vicinity><geometry><location><lat>").append(p[3]).append("</lat><lng>")
                        .append(p[4]).append("</lng></location></geometry><rating>").append(p[5])
                        .append("</rating><icon>").append(host).append("/places/icons/").append(p[9])
                        .append("</icon><place_id>").append(xml(p[0])).append("</place_id></result>\n");
            }
        }
        // All matches come back in one response; the Places API returns at most 20 per page, with
        // a token for the next page.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<PlaceSearchResponse><status>"
                + (results.length() > 0 ? "OK" : "ZERO_RESULTS") + "</status>\n" + results + "</PlaceSearchResponse>\n";
    }

    private String details(String placeId) throws IOException {
        for (String[] p : rows("places.tsv")) {
            if (p[0].equals(placeId)) {
                return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<PlaceDetailsResponse><status>OK</status><result><name>"
                        + xml(p[1]) + "</name><formatted_address>" + xml(p[2]) + "</formatted_address>"
                        + "<formatted_phone_number>" + xml(p[7]) + "</formatted_phone_number><website>" + xml(p[8])
                        + "</website></result></PlaceDetailsResponse>\n";
            }
        }
        // A missing or unknown placeid gives NOT_FOUND here; the Places API answers a missing
        // placeid with INVALID_REQUEST.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<PlaceDetailsResponse><status>NOT_FOUND</status></PlaceDetailsResponse>\n";
    }

    /** Great-circle distance in meters */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The tab-separated rows of a data file, blank lines and # comments left out */
    private List<String[]> rows(String name) throws IOException {
        return Files.readAllLines(new File(data, name).toPath(), StandardCharsets.UTF_8).stream()
                .filter(line -> !line.isBlank() && !line.startsWith("#"))
                .map(line -> line.split("\t"))
                .collect(java.util.stream.Collectors.toList());
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private void sendFile(HttpExchange exchange, String type, String name) throws IOException {
        File file = new File(data, name);
        if (file.isFile()) {
            send(exchange, 200, type, Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private static void sendText(HttpExchange exchange, String type, String body) throws IOException {
        send(exchange, 200, type + "; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
