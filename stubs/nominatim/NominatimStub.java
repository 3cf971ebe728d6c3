/*
 * Stand-in for the Nominatim server (nominatim.openstreetmap.org) that the app asks for its place
 * search (/search, JSON) and reverse geocoding (/reverse, XML). It serves HTTPS on 127.0.0.1:443 with
 * a certificate that keytool makes when it starts, and computes every answer from the request and
 * the gazetteer file beside it. The app's JVM reaches it through -Djdk.net.hosts.file (hosts beside it)
 * and trusts it through -Djavax.net.ssl.trustStore, both set in pom.xml. It runs in a JVM of its own:
 * as a JUnit RunListener, surefire starts it for the whole test run; AppDriver starts it for the start
 * command.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class NominatimStub extends RunListener {

    static final String HOST = "nominatim.openstreetmap.org";
    /** Columns of gazetteer.tsv; from road on they are the address parts that /reverse answers. */
    static final String[] COLUMNS = {"display_name", "lat", "lon", "south", "north", "west", "east",
            "road", "house_number", "postcode", "village", "town", "city", "county", "country"};
    static final double NEAR_KM = 15;

    private static final List<String[]> places = new ArrayList<>();
    private static Process process;
    private static boolean first = true;

    /** Serves until the process is ended; prints "ready" once it listens. */
    public static void main(String[] args) throws Exception {
        for (String line : Files.readAllLines(Paths.get(System.getProperty("nominatim.gazetteer")))) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                places.add(line.split("\t", -1));
            }
        }
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(certificate()));
        server.createContext("/", NominatimStub::handle);
        server.start();
        System.out.println("ready");
    }

    @Override
    public void testRunStarted(Description description) throws Exception {
        start();
    }

    @Override
    public void testRunFinished(Result result) throws Exception {
        stop();
    }

    /** Starts the stand-in in a JVM of its own, as a server runs, and waits until it listens. */
    public static synchronized void start() throws Exception {
        if (process != null) {
            return;
        }
        if (first) {
            for (String name : new String[] {"trust.p12", "key.p12", "cert.der"}) {
                Files.deleteIfExists(trustStore().resolveSibling(name));
            }
            first = false;
        }
        List<String> cmd = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-Xmx128m"));
        for (String property : new String[] {"nominatim.gazetteer", "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword"}) {
            cmd.add("-D" + property + "=" + System.getProperty(property));
        }
        cmd.addAll(List.of("-cp", System.getProperty("java.class.path"), NominatimStub.class.getName()));
        process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        String line;
        while ((line = out.readLine()) != null && !line.equals("ready")) {
            System.out.println(line);
        }
        if (line == null) {
            throw new IOException("the Nominatim stand-in did not start");
        }
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
    }

    public static synchronized void stop() throws InterruptedException {
        if (process != null) {
            process.destroy();
            process.waitFor();
            process = null;
        }
    }

    private static Path trustStore() {
        return Paths.get(System.getProperty("javax.net.ssl.trustStore"));
    }

    /** keytool makes the key and certificate for HOST, and the trust store the app's JVM reads. */
    private static SSLContext certificate() throws Exception {
        String pass = System.getProperty("javax.net.ssl.trustStorePassword");
        Path trust = trustStore();
        Path key = trust.resolveSibling("key.p12");
        Path cert = trust.resolveSibling("cert.der");
        if (!Files.exists(trust)) {
            Files.createDirectories(trust.getParent());
            keytool("-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-validity", "30", "-dname", "CN=" + HOST,
                    "-ext", "SAN=dns:" + HOST, "-keystore", key.toString(), "-storepass", pass);
            keytool("-exportcert", "-alias", "stub", "-keystore", key.toString(), "-storepass", pass, "-file", cert.toString());
            keytool("-importcert", "-noprompt", "-alias", "stub", "-file", cert.toString(), "-keystore", trust.toString(),
                    "-storepass", pass);
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(key)) {
            keys.load(in, pass.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void keytool(String... args) throws Exception {
        List<String> cmd = new ArrayList<>();
        cmd.add(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString());
        cmd.addAll(List.of(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File("/dev/null")).start();
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + cmd);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String type = "text/plain";
        String body;
        try {
            if (path.equals("/search")) {
                type = "application/json";
                body = search(query.get("q"), Integer.parseInt(query.getOrDefault("limit", "10")));
            } else if (path.equals("/reverse")) {
                type = "text/xml";
                body = reverse(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lon")));
            } else {
                status = 404;
                body = "Not found: " + path;
            }
        } catch (RuntimeException e) {
            status = 400;
            type = "text/plain";
            body = "Bad request: " + e;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Places whose text holds every word of q, folded as the app folds umlauts, up to limit. */
    static String search(String q, int limit) {
        String[] words = fold(q).split("[\\s,]+");
        StringBuilder json = new StringBuilder("[");
        int hits = 0;
        for (String[] place : places) {
            String text = fold(String.join(" ", place));
            boolean all = true;
            for (String word : words) {
                all &= text.contains(word);
            }
            // A place matches when every folded word occurs anywhere in its joined columns, and
            // hits come in gazetteer order; Nominatim instead looks words up in its index and
            // ranks the hits. Limit also has no ceiling here, while Nominatim caps it at 40.
            if (all && hits < limit) {
                // Each hit carries only display_name, lat, lon and boundingbox, whereas
                // Nominatim's JSON results also carry fields such as place_id, osm_type, class,
                // type and importance.
                json.append(hits++ == 0 ? "" : ",").append("{\"display_name\":\"")
                        .append(place[0].replace("\\", "\\\\").replace("\"", "\\\""))
                        .append("\",\"lat\":\"").append(place[1]).append("\",\"lon\":\"").append(place[2])
                        .append("\",\"boundingbox\":[\"").append(String.join("\",\"", place[3], place[4], place[5], place[6]))
                        .append("\"]}");
            }
        }
        return json.append("]").toString();
    }

    /** The place nearest to lat/lon within NEAR_KM, with the address parts it has. */
    static String reverse(double lat, double lon) {
        // The answer is the nearest gazetteer row within NEAR_KM. Nominatim's reverse looks up the
        // OpenStreetMap object at the point, at a detail level set by its zoom parameter, which
        // this stub ignores.
        String[] nearest = null;
        double nearestKm = NEAR_KM;
        for (String[] place : places) {
            double km = distanceKm(lat, lon, Double.parseDouble(place[1]), Double.parseDouble(place[2]));
            if (km < nearestKm) {
                nearestKm = km;
                nearest = place;
            }
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><reversegeocode>");
        if (nearest == null) {
            return xml.append("<error>Unable to geocode</error></reversegeocode>").toString();
        }
        // The result element has only lat and lon attributes, where Nominatim's also carries
        // place_id, osm_type and osm_id, among others.
        xml.append("<result lat=\"").append(nearest[1]).append("\" lon=\"").append(nearest[2]).append("\">")
                .append(escape(nearest[0])).append("</result><addressparts>");
        for (int i = 7; i < COLUMNS.length; i++) {
            if (!nearest[i].isEmpty()) {
                xml.append('<').append(COLUMNS[i]).append('>').append(escape(nearest[i]))
                        .append("</").append(COLUMNS[i]).append('>');
            }
        }
        return xml.append("</addressparts></reversegeocode>").toString();
    }

    static String fold(String s) {
        s = s.toLowerCase().replace("ä", "ae").replace("ö", "oe").replace("ü", "ue").replace("ß", "ss");
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }
}
