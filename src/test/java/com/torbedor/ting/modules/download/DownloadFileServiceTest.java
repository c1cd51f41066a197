/*
 * Drives single download tasks through DownloadFileService and checks the listener events and the
 * bytes left on disk. Each test calls run, which builds a chapter pointing at a URL and a fixed
 * file in the temporary folder, can seed a ".partial" file beside it, records the prepared,
 * completed and interrupted callbacks into events, and blocks until one of the two end events
 * arrives. The stub servers are started before and stopped after every test. One test adds its own
 * plain HTTP server that answers without Range support.
 */
package com.torbedor.ting.modules.download;

import static com.torbedor.ting.modules.AppRun.waitFor;
import static org.junit.Assert.*;

import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.Chapter;
import com.torbedor.ting.base.data.model.DownloadTask;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServers;

/** The file transfer of a download task against the audio stand-in: resume, completion and the server's refusals. */
@RunWith(RobolectricTestRunner.class)
public class DownloadFileServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Cleared at the start of every run; a copy-on-write list lets the waitFor poll iterate it
     * while listener callbacks append to it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void up() {
        StubServers.start();
    }

    @After
    public void down() {
        StubServers.stop();
    }

    /**
     * The file name is fixed, so every run in one test writes to the same path and a later run
     * sees what an earlier one left; partial, when not null, becomes the exact content of the
     * ".partial" file before the task starts.
     */
    private File run(String url, byte[] partial) throws Exception {
        events.clear();
        Chapter chapter = new Chapter();
        chapter.setUrl(url);
        File file = new File(tmp.getRoot(), "c_s.mp3");
        chapter.setPath(file.getPath());
        if (partial != null) Files.write(Paths.get(file.getPath() + ".partial"), partial);
        DownloadTask task = new DownloadTask(new Book(), chapter);
        task.setOnDownloadListener(new DownloadTask.OnDownloadListener() {
            public void onPreparing(DownloadTask t) {
            }

            public void onPrepared(DownloadTask t, long total) {
                events.add("prepared " + total);
            }

            public void onStart(DownloadTask t) {
            }

            public void onProgressChanged(DownloadTask t, long done, long total) {
            }

            public void onCompleted(DownloadTask t) {
                events.add("completed");
            }

            public void onInterrupted(DownloadTask t, Exception e) {
                events.add("interrupted " + e.getMessage());
            }

            public void onStop(DownloadTask t) {
            }
        });
        DownloadFileService.getInstance().downloadFileAsync(task);
        // Returns once either end event is recorded, so a test that expects a refusal does not
        // wait for a completion that never comes.
        waitFor("the task to end", () -> events.stream().anyMatch(e -> e.equals("completed") || e.startsWith("interrupted")));
        return file;
    }

    @Test
    public void resumesFromPartialFile() throws Exception {
        byte[] all = Files.readAllBytes(Paths.get("stubs/server/data/audio/clip2.mp3"));
        // The first 1000 bytes are seeded as already downloaded, so only the rest has to come from
        // the server.
        File file = run("http://audio.example/audio/900001/2.mp3", Arrays.copyOf(all, 1000));
        // The prepared event reports the whole clip length, not the length left after the 1000
        // seeded bytes, and exactly one completion follows.
        assertEquals(Arrays.asList("prepared " + all.length, "completed"), events);
        assertArrayEquals(all, Files.readAllBytes(file.toPath()));
        // A finished transfer leaves only the final file; its ".partial" file is gone.
        assertFalse(new File(file.getPath() + ".partial").exists());
    }

    @Test
    public void wholeFileAnswerReplacesPartialFile() throws Exception {
        // a server without Range support answers 200 with the whole file
        byte[] all = Files.readAllBytes(Paths.get("stubs/server/data/audio/clip2.mp3"));
        // Port 0 lets the system pick a free loopback port, which is read back through getAddress
        // when the URL is built.
        HttpServer plain = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        plain.createContext("/", ex -> {
            ex.sendResponseHeaders(200, all.length);
            ex.getResponseBody().write(all);
            ex.close();
        });
        plain.start();
        try {
            File file = run("http://127.0.0.1:" + plain.getAddress().getPort() + "/2.mp3", Arrays.copyOf(all, 1000));
            assertEquals(Arrays.asList("prepared " + all.length, "completed"), events);
            // The final file equals the body exactly, so the 1000 seeded bytes were dropped rather
            // than kept in front of a 200 answer that starts at byte 0.
            assertArrayEquals(all, Files.readAllBytes(file.toPath()));
        } finally {
            // Stopped in finally so the server does not outlive a failing assertion.
            plain.stop(0);
        }
    }

    @Test
    public void serverRefusalsInterrupt() throws Exception {
        // a chapter not bought: 403, nothing written
        File file = run("http://audio.example/audio/900011/3.mp3", null);
        assertEquals(Arrays.asList("interrupted http code:403"), events);
        // After the refusal neither the final file nor the ".partial" file may exist.
        assertFalse(file.exists() || new File(file.getPath() + ".partial").exists());

        // a partial file longer than the audio: 416, the partial file is dropped, and the retry starts from 0
        byte[] all = Files.readAllBytes(Paths.get("stubs/server/data/audio/clip1.mp3"));
        // The seeded file is the clip length plus 10 zero bytes, so the resume offset points past
        // the end of the clip.
        run("http://audio.example/audio/900001/1.mp3", new byte[all.length + 10]);
        assertEquals(Arrays.asList("interrupted http code:416"), events);
        assertFalse(new File(file.getPath() + ".partial").exists());
        // Nothing is seeded this time; the whole clip must land at the same path the refused run
        // used.
        run("http://audio.example/audio/900001/1.mp3", null);
        assertArrayEquals(all, Files.readAllBytes(file.toPath()));
    }
}
