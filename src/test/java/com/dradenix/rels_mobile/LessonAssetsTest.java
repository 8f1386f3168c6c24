/*
 * Tests the LessonAssets module against a local HTTP server. The server sends a small lesson zip,
 * a zip with an entry that climbs out of its folder, bytes that are not a zip, and a slow body of
 * 40 chunks. Each test launches the app and starts downloads. It then waits for the progress,
 * completed and failed events the module emits, and reads promise results through call.
 */
package com.dradenix.rels_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LessonAssetsTest extends Host {
    /**
     * JUnit makes a new instance for each test, so each test gets its own server and port.
     */
    private final HttpServer server;
    /**
     * Counts requests for the slow zip, so the in-flight test can tell whether a second download
     * reached the server.
     */
    private final AtomicInteger slowRequests = new AtomicInteger();
    /**
     * Opens once the slow handler ends, whether it sent all 40 chunks or the client hung up.
     */
    private final CountDownLatch slowServed = new CountDownLatch(1);
    private LessonAssets assets;

    public LessonAssetsTest() throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The entries hold 2, 9 and 12 bytes, so an unpacked lesson totals 23 bytes.
        serve("/lessons/12.zip", zip("iv", "lesson_12", "images/a.png"));
        serve("/lessons/slip.zip", zip("iv", "../x"));
        serve("/lessons/bad.zip", "not a zip".getBytes());
        server.createContext("/lessons/slow.zip", exchange -> {
            slowRequests.incrementAndGet();
            try (OutputStream body = exchange.getResponseBody()) {
                // Declares a fixed length of 40 * 4096 = 163,840 bytes before any of the body is
                // sent.
                exchange.sendResponseHeaders(200, 40 * 4096);
                for (int i = 0; i < 40; i++) {
                    body.write(new byte[4096]);
                    body.flush();
                    // At 50 ms a chunk the whole body takes about 2 s, which leaves time to cancel
                    // in the middle.
                    Thread.sleep(50);
                }
            } catch (IOException | InterruptedException e) {
                // the client went away
            } finally {
                // Runs on every exit, so the latch opens even after a failed write.
                slowServed.countDown();
            }
        });
        server.start();
    }

    private void serve(String path, byte[] body) {
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    /** A zip whose entries each hold their own name. */
    private static byte[] zip(String... names) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : names) {
                zip.putNextEntry(new ZipEntry(name));
                // Each entry's bytes are its own name, so the content test can tell which entry
                // became which field.
                zip.write(name.getBytes());
            }
        }
        return bytes.toByteArray();
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private File lesson(String name) {
        // A URL ending in 12.zip is expected to unpack into Assets/lessons/12 under the files
        // folder.
        return new File(app.getFilesDir(), "Assets/lessons/" + name);
    }

    @Before
    public void setUp() {
        launch();
        assets = module("LessonAssets");
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server without waiting for open exchanges to finish.
        server.stop(0);
    }

    @Test
    public void downloadReportsProgressAndUnzipsTheLessonIntoItsPath() throws Exception {
        String url = url("/lessons/12.zip");
        assets.download(url);
        assertTrue(await("completed", 1));
        List<Object> progress = events("progress");
        // The last progress event must report 100, as an Integer.
        assertEquals(100, ((Map<?, ?>) progress.get(progress.size() - 1)).get("percentage"));
        assertEquals(url, ((Map<?, ?>) events("completed").get(0)).get("url"));

        String path = (String) call(promise -> assets.path(url, promise)).value;
        assertEquals(lesson("12").getPath(), path);
        assertTrue(new File(path, "images/a.png").exists());
        // Unpacking is expected to remove the downloaded zip from Assets/Downloads.
        assertFalse(new File(app.getFilesDir(), "Assets/Downloads/12.zip").exists());
    }

    @Test
    public void assetsExistContentAndSizeFollowTheDownload() throws Exception {
        String url = url("/lessons/12.zip");
        assertEquals(false, call(promise -> assets.assetsExist(url, promise)).value);
        assertEquals(0, call(assets::getSize).value);
        assertEquals("ContentNotFound: No content for " + url, call(promise -> assets.content(url, promise)).error);

        assets.download(url);
        assertTrue(await("completed", 1));
        assertEquals(true, call(promise -> assets.assetsExist(url, promise)).value);
        Map<?, ?> content = (Map<?, ?>) call(promise -> assets.content(url, promise)).value;
        assertEquals("lesson_12", content.get("encrypted"));
        assertEquals("iv", content.get("iv"));
        // The content path carries a trailing slash, unlike the value returned by path.
        assertEquals(lesson("12").getPath() + "/", content.get("path"));
        // 2 + 9 + 12 = 23 bytes, counted as the double 23.0.
        assertEquals((double) ("iv" + "lesson_12" + "images/a.png").length(), call(assets::getSize).value);
    }

    @Test
    public void removeAssetsAndRemoveAllDelete() throws Exception {
        assets.download(url("/lessons/12.zip"));
        assets.download(url("/lessons/slip.zip"));
        assertTrue(await("completed", 2));

        assertEquals(true, call(promise -> assets.removeAssets(url("/lessons/12.zip"), promise)).value);
        assertFalse(lesson("12").exists());
        // Removing one lesson must leave the other lesson's folder in place.
        assertTrue(lesson("slip").exists());

        assertEquals(true, call(assets::removeAll).value);
        assertFalse(new File(app.getFilesDir(), "Assets").exists());
    }

    @Test
    public void failedDownloadsSayWhyAndLeaveNoLesson() throws Exception {
        assets.download(url("/lessons/missing.zip"));
        assets.download(url("/lessons/bad.zip"));
        assets.download("htp://127.0.0.1/lessons/typo.zip");
        assertTrue(await("failed", 3));

        Map<Object, Object> errors = new HashMap<>();
        for (Object failed : events("failed")) {
            errors.put(((Map<?, ?>) failed).get("url"), ((Map<?, ?>) failed).get("error"));
        }
        assertEquals("not found", errors.get(url("/lessons/missing.zip")));
        assertEquals("failed to open zip file", errors.get(url("/lessons/bad.zip")));
        // The malformed scheme is expected to fail before any connection is made, with the URL's
        // own message.
        assertEquals("unknown protocol: htp", errors.get("htp://127.0.0.1/lessons/typo.zip"));
        assertFalse(lesson("missing").exists() || lesson("bad").exists() || lesson("typo").exists());
    }

    @Test
    public void entriesOutsideTheLessonFolderAreSkipped() throws Exception {
        assets.download(url("/lessons/slip.zip"));
        assertTrue(await("completed", 1));
        assertTrue(new File(lesson("slip"), "iv").exists());
        // The "../x" entry would land at Assets/lessons/x, so its absence shows it was skipped
        // while "iv" was kept.
        assertFalse(lesson("x").exists());
    }

    @Test
    public void aDownloadInFlightIsNotStartedTwiceAndCancelEndsItSilently() throws Exception {
        String url = url("/lessons/slow.zip");
        assets.download(url);
        assets.download(url);
        assertTrue(await("progress", 1));
        assets.cancelDownload(url);

        assertTrue(slowServed.await(10, TimeUnit.SECONDS));
        Thread.sleep(500);
        // After the handler has ended and 500 ms have passed, idling the looper lets any late
        // completed or failed event be posted before the count.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, slowRequests.get());
        assertEquals(0, events("completed").size() + events("failed").size());
    }
}
