/*
 * Stand-in for the SDK's collection server (written here from the SDK's calls, not the real one).
 * Start it with the JDK alone: java stubs/collection-server/collectionserver/CollectionServer.java
 * <port> [stopped trackId ...]. It listens on 127.0.0.1; the SDK reaches it through the JVM's
 * http.proxyHost / http.proxyPort setting. Each event, user update and status request prints one
 * line: host, trackId, event (or user id), and the decoded query parameters sorted by name. A status
 * request answers the XML that ServiceStatusParser reads: alive unless its trackId was named as
 * stopped, and the next check an hour from now.
 */
package collectionserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

public class CollectionServer {

    private static final long NEXT_CHECK_MILLIS = 60 * 60 * 1000L;

    private final HttpServer server;
    private final Set<String> stopped;
    private final AtomicInteger statusCount = new AtomicInteger();
    /** Every line printed, in the order the requests came. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());

    public CollectionServer(int port, Set<String> stopped) throws IOException {
        this.stopped = stopped;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public int start() {
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // /2.0/app/<trackId>/event/<event>/create, /2.0/app/<trackId>/user/<id>/update,
        // /2.0/app/<trackId>/analytics/status
        String[] path = exchange.getRequestURI().getPath().split("/");
        String host = exchange.getRequestHeaders().getFirst("Host");
        String body = null;
        if (path.length == 7 && path[4].equals("event") && path[6].equals("create")) {
            record(host + " " + path[3] + " event=" + path[5] + query(exchange));
            body = "";
        } else if (path.length == 7 && path[4].equals("user") && path[6].equals("update")) {
            record(host + " " + path[3] + " user=" + path[5] + query(exchange));
            body = "";
        } else if (path.length == 6 && path[4].equals("analytics") && path[5].equals("status")) {
            boolean alive = !stopped.contains(path[3]);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            String next = format.format(new Date(System.currentTimeMillis() + NEXT_CHECK_MILLIS));
            record(host + " " + path[3] + " status isAlive=" + alive + " nextStatusCheckingDate=" + next);
            body = "<apiResponse success=\"true\"><data><analytics><id>" + path[3] + "</id><statId>"
                    + statusCount.incrementAndGet() + "</statId><isAlive>" + alive + "</isAlive><nextStatusCheckingDate>"
                    + next + "</nextStatusCheckingDate></analytics></data></apiResponse>";
        }
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String query(HttpExchange exchange) {
        String raw = exchange.getRequestURI().getRawQuery();
        Map<String, String> params = new TreeMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int equal = pair.indexOf('=');
                if (equal > 0) {
                    params.put(decode(pair.substring(0, equal)), decode(pair.substring(equal + 1)));
                }
            }
        }
        StringBuilder line = new StringBuilder();
        params.forEach((key, value) -> line.append(' ').append(key).append('=').append(value));
        return line.toString();
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    private void record(String line) {
        received.add(line);
        System.out.println(line);
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Set<String> stopped = new HashSet<>(Arrays.asList(args).subList(1, args.length));
        new CollectionServer(port, stopped).start();
        System.out.println("Collection server listening on 127.0.0.1:" + port);
    }
}
