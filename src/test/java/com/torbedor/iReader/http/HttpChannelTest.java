package com.torbedor.iReader.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServers;

/** HttpChannel (raw socket) and HttpsChannel (HttpClient) against a server of the test's own on loopback. */
@RunWith(RobolectricTestRunner.class)
public class HttpChannelTest {
    /**
     * The fixed body that /file serves, 10000 bytes, which is large enough that a resumed download
     * must join two parts.
     */
    private static final byte[] FILE = new byte[10000];

    static {
        // The bytes vary with position, so a part joined at the wrong offset gives a different
        // file. For example, i = 7 gives 7*31 + 1 = 218, which casts to -38.
        for (int i = 0; i < FILE.length; i++) FILE[i] = (byte) (i * 31 + i / 7);
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;
    private String base;
    /**
     * Handler threads add to this list and the test thread reads it, so it uses a concurrent list.
     * JUnit makes a new instance for each test, so the list starts empty every time.
     */
    private final List<String> seen = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and the backlog is 10.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), 0), 10);
        server.createContext("/echo", ex -> {
            String body = new String(read(ex.getRequestBody()), StandardCharsets.UTF_8);
            // A request without a body records an empty body after the last space. A missing
            // Content-Type header records as "null".
            seen.add(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Content-Type") + " " + body);
            byte[] out = ("got " + body).getBytes(StandardCharsets.UTF_8);
            // Only the exact header value "gzip" turns on compression; a list such as "gzip,
            // deflate" gets the plain body.
            if ("gzip".equals(ex.getRequestHeaders().getFirst("Accept-Encoding"))) {
                ByteArrayOutputStream z = new ByteArrayOutputStream();
                // Closing the gzip stream writes its trailer, and that must happen before the
                // bytes are taken out below.
                try (GZIPOutputStream g = new GZIPOutputStream(z)) {
                    g.write(out);
                }
                // The compressed bytes replace the plain ones, so that send declares their real
                // length.
                out = z.toByteArray();
                ex.getResponseHeaders().set("Content-Encoding", "gzip");
            }
            send(ex, 200, out);
        });
        server.createContext("/file", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            seen.add("range " + range);
            if (range == null) {
                send(ex, 200, FILE);
            } else {
                // Strips "bytes=" and the trailing dash, so "bytes=4000-" gives 4000. A range with
                // an end or any other form keeps non-digits, and parseInt throws.
                int from = Integer.parseInt(range.replaceAll("bytes=(\\d+)-", "$1"));
                // With from = 4000 this header reads "bytes 4000-9999/10000".
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (FILE.length - 1) + "/" + FILE.length);
                send(ex, 206, Arrays.copyOfRange(FILE, from, FILE.length));
            }
        });
        server.start();
        // Uses the port the server actually bound, not the 0 that was asked for.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        HttpConfig.switchNetType(HTTP.NET_TYPE_WIFI);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * A body passed to getUrlString makes the channel POST it as a form. Without a body, the
     * zipped request leaves the echo body empty, so the expected "got " shows the channel inflated
     * the gzip reply. /missing has no context, so the server's 404 comes back as ERROR_STATUS.
     */
    @Test
    public void httpChannelPostsAndReadsStringsPlainAndGzipped() throws Exception {
        BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();
        HttpChannel ch = channel(events);
        ch.getUrlString(base + "/echo", "a=1&b=two".getBytes(StandardCharsets.UTF_8));
        assertEquals("got a=1&b=two", finish(events, HTTP.EVENT_ON_FINISH_STRING));
        assertEquals("POST application/x-www-form-urlencoded a=1&b=two", seen.get(0));

        HttpChannel zipped = channel(events);
        zipped.enableGZip();
        zipped.getUrlString(base + "/echo");
        assertEquals("got ", finish(events, HTTP.EVENT_ON_FINISH_STRING));

        channel(events).getUrlString(base + "/missing");
        assertEquals(HTTP.ERROR_STATUS, finish(events, HTTP.EVENT_ON_ERROR));
    }

    @Test
    public void httpChannelDownloadsAFileAndResumesAPartialOne() throws Exception {
        BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();
        File file = new File(tmp.getRoot(), "part.bin");
        // A fresh download sends no Range header, which the handler records as "range null".
        channel(events).getUrlFile(base + "/file", file.getPath());
        HttpSupport done = (HttpSupport) finish(events, HTTP.EVENT_ON_FINISH_FILE);
        assertArrayEquals(FILE, Files.readAllBytes(file.toPath()));
        assertTrue(done != null && seen.contains("range null"));

        // Cuts the file back to its first 4000 bytes. The continue call must then ask from that
        // length and add the remaining 6000 bytes.
        Files.write(file.toPath(), Arrays.copyOf(FILE, 4000));
        channel(events).getUrlFileContinue(base + "/file", file.getPath());
        finish(events, HTTP.EVENT_ON_FINISH_FILE);
        assertTrue(seen.contains("range bytes=4000-"));
        assertArrayEquals(FILE, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void httpsChannelPostsAFormAndReportsAnUnreachableServer() throws Exception {
        BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();
        // HttpsChannel reports through a (what, data) callback instead of the channel listener, so
        // its pairs are queued here directly.
        HttpsChannel ch = new HttpsChannel((what, data) -> events.add(new Object[] {what, data}));
        Map<String, String> form = new HashMap<>();
        // Form encoding turns the space into '+', which is why the server sees "u1+2".
        form.put("user_name", "u1 2");
        ch.onPost(base + "/echo", form);
        Object[] e = events.poll(10, TimeUnit.SECONDS);
        assertEquals(5, e[0]);
        assertEquals("got user_name=u1+2", e[1]);
        assertEquals("POST application/x-www-form-urlencoded user_name=u1+2", seen.get(0));

        // With the server stopped, the same address refuses connections. The 40 s wait leaves the
        // client room to give up and report.
        server.stop(0);
        ch.onPost(base + "/echo", form);
        assertEquals(0, events.poll(40, TimeUnit.SECONDS)[0]);
    }

    /** A server that closes the connection without an answer: the request ends in an error event. */
    @Test
    public void httpChannelReportsAConnectionClosedWithoutAnAnswer() throws Exception {
        try (ServerSocket silent = new ServerSocket(0, 10, InetAddress.getByAddress(new byte[] {127, 0, 0, 1}))) {
            Thread t = new Thread(() -> {
                try {
                    while (true) {
                        try (Socket s = silent.accept()) {
                            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                            // Reads request header lines up to the blank line, then closes without
                            // writing, so the channel hits end of stream where the status line
                            // should be.
                            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) { }
                        }
                    }
                } catch (java.io.IOException closed) {
                }
            });
            // A daemon thread cannot keep the JVM alive. Closing the socket at the end of the try
            // makes accept throw, and that ends the loop.
            t.setDaemon(true);
            t.start();
            BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();
            channel(events).getUrlString("http://127.0.0.1:" + silent.getLocalPort() + "/echo");
            assertEquals(HTTP.ERROR_RESPONSE_HEADER, finish(events, HTTP.EVENT_ON_ERROR));
        }
    }

    /** An https address without a port is asked over TLS on port 443. */
    @Test
    public void httpChannelSpeaksTlsToAnHttpsAddress() throws Exception {
        // the stand-ins make the run's certificate for uc.account.example and trust it
        StubServers.start();
        StubServers.stop();
        // Binds port 443 on loopback, because the address below names no port.
        HttpsServer tls = HttpsServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), 443), 10);
        tls.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        tls.createContext("/echo", ex -> send(ex, 200, "over tls".getBytes(StandardCharsets.UTF_8)));
        tls.start();
        try {
            BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();
            channel(events).getUrlString("https://uc.account.example/echo");
            assertEquals("over tls", finish(events, HTTP.EVENT_ON_FINISH_STRING));
        } finally {
            tls.stop(0);
        }
    }

    private static HttpChannel channel(BlockingQueue<Object[]> events) {
        HttpChannel ch = new HttpChannel();
        ch.setOnHttpEventListener((c, event, data) -> events.add(new Object[] {event, data}));
        return ch;
    }

    /** Waits for a final event (string, file, error) and returns its data; fails on another final event. */
    private static Object finish(BlockingQueue<Object[]> events, int expected) throws InterruptedException {
        while (true) {
            // Each wait lasts up to 20 s. Non-final events, such as progress, are skipped by the
            // loop.
            Object[] e = events.poll(20, TimeUnit.SECONDS);
            assertTrue("no answer", e != null);
            int type = (Integer) e[0];
            if (type == HTTP.EVENT_ON_ERROR || type == HTTP.EVENT_ON_FINISH_STRING || type == HTTP.EVENT_ON_FINISH_FILE) {
                // The event's data is the failure message, so an unexpected error shows its code.
                assertEquals(String.valueOf(e[1]), expected, type);
                return e[1];
            }
        }
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws java.io.IOException {
        // A fixed length makes HttpServer send Content-Length. A length of 0 would switch it to
        // chunked encoding, but every body sent here is non-empty.
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private static byte[] read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // read returns 0 only for an empty buffer, so the loop runs until end of stream (-1).
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }
}
