package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the runtime's probes and ingest servers, which cannot be had here. It serves HTTPS
 * on 127.0.0.1:443 for both host names with the certificate in the key store named by the system
 * property {@code standin.keystore} (made by the build with keytool; the test JVM maps the names
 * to 127.0.0.1 and trusts the certificate).
 * <ul>
 * <li>Probes: GET /project/&lt;id&gt;/audience/{dev|public}/current.probes answers the file kept for
 * that project and audience in its folder, with Last-Modified; If-Modified-Since at or after
 * that time gets 304; no file gets 404.</li>
 * <li>Ingest: POST /api/report/v1alpha1/data/project/&lt;id&gt; with Content-Type
 * application/stream+json keeps the NDJSON lines and the query parameters and answers 200; a
 * project marked gone gets 410; past the set report limit it answers 429 with Retry-After.</li>
 * </ul>
 * What it keeps can be read back.
 */
public final class ProbesIngestServer {
    private static final Pattern PROBES = Pattern.compile("/project/([^/]+)/audience/(dev|public)/current\\.probes");
    private static final Pattern INGEST = Pattern.compile("/api/report/v1alpha1/data/project/([^/]+)");

    private final HttpsServer server;
    private final File probesDir;
    private final List<String> requests = new ArrayList<>();
    private final Map<String, List<String>> lines = new HashMap<>();
    private final Map<String, List<Map<String, String>>> reports = new HashMap<>();
    private final Set<String> gone = new HashSet<>();
    private int reportLimit = Integer.MAX_VALUE;
    private int retryAfterSeconds;
    private int failures;

    private ProbesIngestServer(File probesDir) throws Exception {
        this.probesDir = probesDir;
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts serving; the probes files are kept in the folder. */
    public static ProbesIngestServer start(File probesDir) throws Exception {
        probesDir.mkdirs();
        return new ProbesIngestServer(probesDir);
    }

    public void stop() {
        server.stop(0);
    }

    /** Keeps the probes file for the project and audience, last modified at the given time. */
    public void setProbes(String projectId, String audience, String content, long lastModifiedMillis) throws IOException {
        File file = probesFile(projectId, audience);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        file.setLastModified(lastModifiedMillis);
    }

    public synchronized void setGone(String projectId) {
        gone.add(projectId);
    }

    /** After this many reports, further reports get 429 with Retry-After in seconds. */
    public synchronized void setReportLimit(int reports, int retryAfterSeconds) {
        this.reportLimit = reports;
        this.retryAfterSeconds = retryAfterSeconds;
    }

    /** The next reports fail with 500. */
    public synchronized void failNextReports(int count) {
        failures = count;
    }

    /** Each request as "METHOD path status", in order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The NDJSON lines taken for the project. */
    public synchronized List<String> lines(String projectId) {
        return new ArrayList<>(lines.getOrDefault(projectId, new ArrayList<>()));
    }

    /** The query parameters of each report taken for the project. */
    public synchronized List<Map<String, String>> reports(String projectId) {
        return new ArrayList<>(reports.getOrDefault(projectId, new ArrayList<>()));
    }

    private File probesFile(String projectId, String audience) {
        return new File(new File(probesDir, projectId), audience + ".probes");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status;
        byte[] body = new byte[0];
        Matcher probes = PROBES.matcher(path);
        Matcher ingest = INGEST.matcher(path);
        if ("GET".equals(exchange.getRequestMethod()) && probes.matches()) {
            File file = probesFile(probes.group(1), probes.group(2));
            String since = exchange.getRequestHeaders().getFirst("If-Modified-Since");
            if (!file.exists()) {
                status = 404;
            } else if (since != null && httpDate().parse(since, new ParsePosition(0)) != null
                    && httpDate().parse(since, new ParsePosition(0)).getTime() >= file.lastModified() / 1000 * 1000) {
                status = 304;
            } else {
                status = 200;
                body = Files.readAllBytes(file.toPath());
                exchange.getResponseHeaders().set("Last-Modified", httpDate().format(new Date(file.lastModified())));
            }
        } else if ("POST".equals(exchange.getRequestMethod()) && ingest.matches()
                && "application/stream+json".equals(exchange.getRequestHeaders().getFirst("Content-Type"))) {
            status = report(ingest.group(1), exchange);
        } else {
            status = 404;
        }
        synchronized (this) {
            requests.add(exchange.getRequestMethod() + " " + path + " " + status);
        }
        exchange.sendResponseHeaders(status, status == 304 || body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized int report(String projectId, HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(body);
        }
        if (gone.contains(projectId)) {
            return 410;
        }
        if (failures > 0) {
            failures--;
            return 500;
        }
        if (reports.getOrDefault(projectId, new ArrayList<>()).size() >= reportLimit) {
            exchange.getResponseHeaders().set("Retry-After", Integer.toString(retryAfterSeconds));
            return 429;
        }
        Map<String, String> query = new LinkedHashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(URLDecoder.decode(keyValue[0], "UTF-8"), keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
        }
        reports.computeIfAbsent(projectId, k -> new ArrayList<>()).add(query);
        for (String line : body.toString("UTF-8").split("\n")) {
            if (!line.isEmpty()) {
                lines.computeIfAbsent(projectId, k -> new ArrayList<>()).add(line);
            }
        }
        return 200;
    }

    private static SimpleDateFormat httpDate() {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }
}
