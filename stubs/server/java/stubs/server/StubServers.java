// Stand-in for the outside servers the app calls (catalogue and app API, audio files, billing, DRM
// token service, sign-in, behaviour-log intake, push alias, share report). They run inside the test
// JVM on 127.0.0.1:80 (http) and 127.0.0.1:443 (https, certificate made at run time by keytool), and
// answer by Host header the names listed in stubs/hosts (the test JVM gets -Djdk.net.hosts.file).
// A test may offer an app update with its APK (offerUpdate).
// All state lives in plain JDK collections kept in one JVM-wide map, so several test classes (and
// several Robolectric sandboxes) share one running server.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class StubServers {
    /** Project root; Maven surefire runs the tests there. */
    static final Path DATA = Paths.get(System.getProperty("user.dir"), "stubs", "server", "data");
    static final String[] TLS_HOSTS = {"uc.account.example", "uc.bookapp.example", "uc.share-report.example",
            "uc.bookvendor.example", "sys.example"};
    private static final String KEY = "stubs.server.state";

    private StubServers() {
    }

    /** Starts both servers; does nothing if they already run in this JVM. */
    public static void start() {
        Map<String, Object> st = state();
        synchronized (st) {
            if (st.containsKey("http")) return;
            try {
                Catalogue.load(st);
                SSLContext tls = tls(st);
                ExecutorService pool = Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stub-server");
                    t.setDaemon(true);
                    return t;
                });
                InetAddress lo = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
                HttpServer http = HttpServer.create(new InetSocketAddress(lo, 80), 50);
                http.createContext("/", StubServers::dispatch);
                http.setExecutor(pool);
                HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, 443), 50);
                https.setHttpsConfigurator(new HttpsConfigurator(tls));
                https.createContext("/", StubServers::dispatch);
                https.setExecutor(pool);
                http.start();
                https.start();
                st.put("http", http);
                st.put("https", https);
                st.put("pool", pool);
            } catch (Exception e) {
                throw new IllegalStateException("stub servers failed to start", e);
            }
        }
    }

    /** Stops both servers and forgets what they stored (the TLS certificate stays for the JVM). */
    public static void stop() {
        Map<String, Object> st = state();
        synchronized (st) {
            HttpServer http = (HttpServer) st.remove("http");
            HttpServer https = (HttpServer) st.remove("https");
            if (http != null) http.stop(0);
            if (https != null) https.stop(0);
            ExecutorService pool = (ExecutorService) st.remove("pool");
            if (pool != null) pool.shutdownNow();
            st.keySet().retainAll(Collections.singleton("ssl"));
        }
    }

    public static boolean isRunning() {
        return state().containsKey("http");
    }

    /** Marks a chapter as bought (chapterIndex counts from 0, as Chapter.getChapterIndex()). */
    public static void setPaid(String bookId, int chapterIndex) {
        list(state(), "paid").add(bookId + "/" + (chapterIndex + 1));
    }

    /** Offers an optional app update (Client_Sys.Update); its APK download answers with what apk supplies then. */
    public static void offerUpdate(String title, String content, Supplier<byte[]> apk) {
        state().put("update", Json.obj("title", title, "content", content, "forced_update", 0,
                "apk_download_url", "http://app.example/apk/update.apk"));
        state().put("apk", apk);
    }

    /** Every request the stand-ins received, as "METHOD host path?query". */
    public static List<String> requests() {
        return copy(list(state(), "requests"));
    }

    /** Behaviour-log uploads: topic header and body bytes, in arrival order. */
    public static List<Map.Entry<String, byte[]>> logUploads() {
        return copy(list(state(), "logs"));
    }

    /** Avatar uploads: file name and bytes, in arrival order. */
    public static List<Map.Entry<String, byte[]>> avatars() {
        return copy(list(state(), "avatars"));
    }

    /** Push alias and share report calls: each a map of the request's parameters plus "kind". */
    public static List<Map<String, String>> records() {
        return copy(list(state(), "records"));
    }

    /** The last sign-in code "sent" to a phone number, or null. */
    public static String sentCode(String phone) {
        return SignIn.codes(state()).get(phone);
    }

    // ---- shared state -------------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    static Map<String, Object> state() {
        synchronized (System.getProperties()) {
            Object o = System.getProperties().get(KEY);
            if (o == null) {
                o = new ConcurrentHashMap<String, Object>();
                System.getProperties().put(KEY, o);
            }
            return (Map<String, Object>) o;
        }
    }

    @SuppressWarnings("unchecked")
    static <T> List<T> list(Map<String, Object> st, String name) {
        return (List<T>) st.computeIfAbsent(name, k -> Collections.synchronizedList(new ArrayList<Object>()));
    }

    @SuppressWarnings("unchecked")
    static <K, V> Map<K, V> map(Map<String, Object> st, String name) {
        return (Map<K, V>) st.computeIfAbsent(name, k -> new ConcurrentHashMap<Object, Object>());
    }

    private static <T> List<T> copy(List<T> l) {
        synchronized (l) {
            return new ArrayList<>(l);
        }
    }

    // ---- TLS ----------------------------------------------------------------------------------

    /** Makes the stand-in's certificate the JVM's default trust without starting the servers. */
    public static void trust() throws Exception {
        Map<String, Object> st = state();
        synchronized (st) {
            tls(st);
        }
    }

    /** One key pair per JVM, made by keytool into a temp PKCS12 file; made the JVM's default trust. */
    private static SSLContext tls(Map<String, Object> st) throws Exception {
        SSLContext ctx = (SSLContext) st.get("ssl");
        if (ctx != null) return ctx;
        Path dir = Files.createTempDirectory("stub-tls");
        File keys = dir.resolve("keys.p12").toFile();
        File trust = dir.resolve("trust.p12").toFile();
        keys.deleteOnExit();
        trust.deleteOnExit();
        dir.toFile().deleteOnExit();
        char[] pass = UUID.randomUUID().toString().toCharArray();
        StringBuilder san = new StringBuilder("SAN=dns:localhost");
        for (String h : TLS_HOSTS) san.append(",dns:").append(h);
        Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=" + TLS_HOSTS[0], "-ext", san.toString(), "-storetype", "PKCS12",
                "-keystore", keys.getPath(), "-storepass", new String(pass), "-keypass", new String(pass))
                .redirectErrorStream(true).start();
        byte[] out = read(p.getInputStream());
        if (p.waitFor() != 0) throw new IllegalStateException("keytool: " + new String(out));
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            ks.load(in, pass);
        }
        keys.delete();
        KeyStore ts = KeyStore.getInstance("PKCS12");
        ts.load(null, null);
        ts.setCertificateEntry("stub", ks.getCertificate("stub"));
        try (FileOutputStream o = new FileOutputStream(trust)) {
            ts.store(o, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, pass);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
        tmf.init(ts);
        ctx = SSLContext.getInstance("TLS", provider());
        ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        // The app's HttpClient takes HttpsURLConnection's default factory; set it and the defaults
        // before its first https call.
        System.setProperty("javax.net.ssl.trustStore", trust.getPath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", new String(pass));
        SSLContext.setDefault(ctx);
        HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
        st.put("ssl", ctx);
        return ctx;
    }

    /**
     * Conscrypt when it is on the class path (Robolectric puts it first among the providers, and
     * the JDK's own TLS then fails), else the JDK's.
     */
    private static Provider provider() throws Exception {
        Provider p = Security.getProvider("Conscrypt");
        if (p != null) return p;
        try {
            return (Provider) Class.forName("org.conscrypt.OpenSSLProvider").getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            return Security.getProvider("SunJSSE");
        }
    }

    // ---- requests -----------------------------------------------------------------------------

    private static void dispatch(HttpExchange ex) {
        try {
            Req r = new Req(ex);
            list(state(), "requests").add(r.method + " " + r.host + ex.getRequestURI().getRawPath()
                    + (ex.getRequestURI().getRawQuery() == null ? "" : "?" + ex.getRequestURI().getRawQuery()));
            if (r.host.startsWith("uc.share-report.") || r.host.startsWith("push.") || r.host.startsWith("log.")
                    || r.p("ca").equals("User.UploadAvatar")) {
                Intake.handle(r);
            } else if (r.host.startsWith("uc.")) {
                SignIn.handle(r);
            } else {
                Catalogue.handle(r);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                send(ex, 500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) ex.getResponseBody().write(body);
    }

    /** One request: host without port, path, and the query and form parameters merged. */
    static final class Req {
        final HttpExchange ex;
        final String method;
        final String host;
        final String path;
        final byte[] body;
        final Map<String, String> params = new LinkedHashMap<>();

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            String h = ex.getRequestHeaders().getFirst("Host");
            if (h == null) h = ex.getRequestURI().getHost();
            host = h == null ? "" : h.replaceFirst(":\\d+$", "").toLowerCase();
            path = ex.getRequestURI().getPath();
            body = read(ex.getRequestBody());
            parse(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parse(String q) {
            if (q == null) return;
            for (String kv : q.split("&")) {
                if (kv.isEmpty()) continue;
                int e = kv.indexOf('=');
                String k = e < 0 ? kv : kv.substring(0, e);
                String v = e < 0 ? "" : kv.substring(e + 1);
                try {
                    params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
                } catch (Exception bad) {
                    params.put(k, v);
                }
            }
        }

        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        int i(String name, int def) {
            try {
                return Integer.parseInt(p(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        void json(Object o) throws IOException {
            send(ex, 200, "application/json; charset=utf-8", Json.write(o).getBytes(StandardCharsets.UTF_8));
        }

        /** The usual reply shape: code, msg and (when not null) body. */
        void reply(int code, String msg, Object body) throws IOException {
            Map<String, Object> m = Json.obj("code", code, "msg", msg);
            if (body != null) m.put("body", body);
            json(m);
        }

        void html(String title, String content) throws IOException {
            String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                    + esc(title) + "</h1>" + content + "</body></html>";
            send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }

    static String esc(Object s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static Map.Entry<String, byte[]> entry(String k, byte[] v) {
        return new AbstractMap.SimpleImmutableEntry<>(k, v);
    }
}
