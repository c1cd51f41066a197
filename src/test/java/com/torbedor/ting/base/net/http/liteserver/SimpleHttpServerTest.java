/*
 * Tests the program's local streaming proxy, SimpleHttpServer, after
 * TingLocalSrvProxyModule.onStartUp has registered its handlers. The proxy stands in front of a
 * loopback audio server that serves 300000 bytes as audio/mpeg, with 206 for a Range request.
 * Requests go to the proxy's address and port with the remote URL as the path. The test checks
 * that the bytes, type, length and Content-Range come through. Both servers stop after each test.
 */
package com.torbedor.ting.base.net.http.liteserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import com.torbedor.ting.base.net.http.TingLocalSrvProxyModule;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The local streaming proxy with the handlers the program registers, in front of an audio server
 * of the test on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class SimpleHttpServerTest {

    private final byte[] audio = new byte[300000];
    private HttpServer origin;

    @Before
    public void startServers() throws Exception {
        for (int i = 0; i < audio.length; i++) {
            // The bytes vary with position, so a range returned from the wrong offset does not
            // match.
            audio[i] = (byte) (i * 31 + i / 256);
        }
        // a plain audio server that answers Range requests with 206
        origin = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        origin.createContext("/a.mp3", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            // Accepts "bytes=N-" with an optional end, so "bytes=100000-" gives 100000. The end is
            // ignored, and the rest of the file is served. A range of no other form is parsed
            // here, so any other form makes parseInt throw.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-\\d*", "$1"));
            ex.getResponseHeaders().add("Content-Type", "audio/mpeg");
            if (range != null) {
                ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (audio.length - 1) + "/" + audio.length);
            }
            // The declared length is the bytes from the start point to the end: 300000 - 100000 =
            // 200000 for the range request.
            ex.sendResponseHeaders(range == null ? 200 : 206, audio.length - from);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(audio, from, audio.length - from);
            }
        });
        origin.start();
        TingLocalSrvProxyModule.onStartUp(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServers() throws Exception {
        origin.stop(0);
        // The proxy is a singleton, so it is stopped here after each test.
        SimpleHttpServer.getInstance().stopServer();
    }

    @Test
    public void mp3ThroughTheProxyReturnsTheBytesAndHonoursRange() throws Exception {
        String remote = "http://127.0.0.1:" + origin.getAddress().getPort() + "/a.mp3";

        HttpURLConnection whole = open(remote, null);
        assertEquals(200, whole.getResponseCode());
        assertEquals("audio/mpeg", whole.getContentType());
        assertEquals(audio.length, whole.getContentLengthLong());
        assertArrayEquals(audio, read(whole));

        HttpURLConnection part = open(remote, "bytes=100000-");
        assertEquals(206, part.getResponseCode());
        // The proxy must pass on the origin's Content-Range: last byte 299999 of 300000.
        assertEquals("bytes 100000-299999/300000", part.getHeaderField("Content-Range"));
        assertArrayEquals(Arrays.copyOfRange(audio, 100000, audio.length), read(part));

        // a malformed Range gets no answer; a path no handler takes gets 404
        try {
            // For a Range that is not in bytes form, the proxy closes without an answer, which the
            // connection reports as an IOException.
            open(remote, "items=5").getResponseCode();
            fail("answered a malformed range");
        } catch (IOException expected) {
        }
        // A path that is not a URL is taken by no handler and gets 404.
        assertEquals(404, open("nothing-here", null).getResponseCode());
    }

    private static HttpURLConnection open(String target, String range) throws IOException {
        SimpleHttpServer proxy = SimpleHttpServer.getInstance();
        URL url = new URL("http://" + proxy.getAddr() + ":" + proxy.getPort() + "/" + target);
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        if (range != null) {
            c.setRequestProperty("Range", range);
        }
        return c;
    }

    private static byte[] read(HttpURLConnection c) throws IOException {
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }
}
