/*
 * Tests HttpUtils_2.downloadData against a com.sun HttpServer on a free loopback port. answer
 * replies according to mode and records every Range header it gets, or "null", in ranges. The
 * first test cuts a transfer short, checks that the .partial file is kept and the target is
 * absent, then resumes with a Range from the kept length. The second test seeds a 5000-byte
 * partial file and checks that a server ignoring or refusing the range still yields the whole
 * file, and that a 404 comes back as an IOException.
 */
package com.seldato.util.net.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** File download with resume from the .partial file, against a server on loopback. */
public class HttpUtils2DownloadTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * 20000 bytes, so the cut at 8192 and the 5000-byte seed both fall inside the body.
     */
    private final byte[] body = new byte[20000];
    private HttpServer server;
    /** What the server does next: "cut" sends half and drops, "full" ignores Range, "416" refuses it, else obeys it. */
    private volatile String mode = "range";
    private final List<String> ranges = new ArrayList<String>();

    @Before
    public void startServer() throws Exception {
        // A varying byte pattern makes data placed at a wrong offset likely to differ from the
        // expected body.
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) (i * 31 + 7);
        }
        // Port 0 lets the system pick a free port; url() reads it back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/clip.mp3", this::answer);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void answer(HttpExchange ex) throws java.io.IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        // answer runs on the server's thread, so additions are synchronized.
        synchronized (ranges) {
            ranges.add(String.valueOf(range));
        }
        OutputStream out = ex.getResponseBody();
        // Announces all 20000 bytes but sends only 8192 before closing, so the client sees a short
        // body.
        if ("cut".equals(mode)) {
            ex.sendResponseHeaders(200, body.length);
            out.write(body, 0, 8192);
            out.flush();
            ex.close();
            return;
        }
        // 416 is sent only when a Range came in, so the client's retry without one gets the full
        // 200.
        if (range != null && "416".equals(mode)) {
            ex.sendResponseHeaders(416, -1);
        } else if (range != null && "range".equals(mode)) {
            // Serves the tail: "bytes=5000-" gives 206, Content-Range "bytes 5000-19999/20000" and
            // the remaining 15000 bytes.
            int from = Integer.parseInt(range.substring("bytes=".length(), range.indexOf('-')));
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
            ex.sendResponseHeaders(206, body.length - from);
            out.write(body, from, body.length - from);
        } else {
            ex.sendResponseHeaders(200, body.length);
            out.write(body);
        }
        ex.close();
    }

    private String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/clip.mp3";
    }

    @Test
    public void interruptedDownloadResumesFromThePartialFile() throws Exception {
        File target = new File(tmp.getRoot(), "book/chapter1.mp3");
        File partial = new File(target.getPath() + ".partial");
        // seen holds the total from onPrepared, the last progress count, and the number of
        // completions.
        final long[] seen = new long[3];
        final Exception[] interrupted = new Exception[1];
        HttpUtils_2.DownloadListener listener = new HttpUtils_2.DownloadListener() {
            public void onPrepared(long total) { seen[0] = total; }
            public void onDownloadProgressChanged(long done, long total) { seen[1] = done; }
            public void onCompleted() { seen[2]++; }
            public void onInterrupted(Exception e) { interrupted[0] = e; }
        };

        mode = "cut";
        try {
            HttpUtils_2.downloadData(url(), target.getPath(), listener);
            fail("a cut transfer must fail");
        } catch (Exception expected) {
            assertNotNull(interrupted[0]);
        }
        assertFalse(target.exists());
        long kept = partial.length();
        assertTrue("partial bytes kept: " + kept, kept > 0 && kept < body.length);

        mode = "range";
        interrupted[0] = null;
        HttpUtils_2.downloadData(url(), target.getPath(), listener);
        // The resume request must start exactly at the kept length.
        assertEquals("bytes=" + kept + "-", ranges.get(ranges.size() - 1));
        assertArrayEquals(body, Files.readAllBytes(target.toPath()));
        assertFalse(partial.exists());
        // The totals count the kept bytes, so the total and the last progress both equal 20000,
        // and onCompleted fires once.
        assertEquals(body.length, seen[0]);
        assertEquals(body.length, seen[1]);
        assertEquals(1, seen[2]);
        assertNull(interrupted[0]);
    }

    @Test
    public void serverThatIgnoresOrRefusesTheRangeGivesTheWholeFile() throws Exception {
        File target = new File(tmp.getRoot(), "chapter2.mp3");
        File partial = new File(target.getPath() + ".partial");
        for (String m : Arrays.asList("full", "416")) {
            // The partial file is reseeded for each mode because a finished download removes it.
            Files.write(partial.toPath(), Arrays.copyOf(body, 5000));
            mode = m;
            HttpUtils_2.downloadData(url(), target.getPath(), null);
            assertArrayEquals(m, body, Files.readAllBytes(target.toPath()));
            assertFalse(partial.exists());
        }
        // 416 is answered once with the Range, then the file is fetched from its first byte
        assertEquals(Arrays.asList("bytes=5000-", "bytes=5000-", "null"), ranges);

        mode = "range";
        try {
            // No context is registered for "/none.mp3", so the server answers 404 and downloadData
            // must throw an IOException mentioning it.
            HttpUtils_2.downloadData(url().replace("clip", "none"), target.getPath(), null);
            fail("404 must fail");
        } catch (java.io.IOException expected) {
            assertTrue(expected.getMessage().contains("404"));
        }
    }
}
