/*
 * Runs a local HTTP server in place of the crash-report service. It checks that an uncaught
 * exception in a thread is written as a JSON file under files/crashLog, and that a later FIR.init
 * posts that file to /crash and a start count to /count. The server starts once for the class, and
 * the fir.server system property points at it until stopServer restores the previous value. The
 * handler records each parsed body in received by path and picks its reply from how the crash
 * title ends, so each test scripts the server's answer through the message it crashes with.
 * countStatus is shared static state: a test that changes it must reset it.
 */
package com.jaeger.justdo;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import im.fir.sdk.FIR;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.jaeger.justdo.StartAppTest.waitFor;
import static org.junit.Assert.*;

/** An uncaught crash is stored under files/crashLog and sent, with the start counts, at the next start. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    static HttpServer server;
    /**
     * Value fir.server had before the class ran, or null if it was unset, so stopServer can put it
     * back.
     */
    static String oldServer;
    // bodies received by path
    static final Map<String, List<JSONObject>> received = new ConcurrentHashMap<>();
    /**
     * Status returned for /count requests. It is volatile because the server thread reads it while
     * the test thread writes it.
     */
    static volatile int countStatus = 200;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system choose a free port; the real port is read back from getAddress
        // when the property is set.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            int status = 200;
            String reply = "{\"status\":\"ok\"}";
            try {
                // A body that isn't JSON throws before it is recorded and gets a 400. A parsed
                // body is recorded first, so bodies later refused with 500 or 503, or failing the
                // title lookup, still appear in received.
                JSONObject body = new JSONObject(new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
                received.computeIfAbsent(path, p -> new CopyOnWriteArrayList<>()).add(body);
                // Only /crash bodies carry a title. Other paths use "", which matches none of the
                // endings checked below.
                String title = path.equals("/crash") ? body.getJSONObject("crash").getString("title") : "";
                // A title ending "repeated" still gets HTTP 200, but with an errors reply. A title
                // ending 500 or 503 gets that status: "java.lang.IllegalStateException: 503" gives
                // the last three characters, 503.
                if (title.endsWith("repeated")) reply = "{\"errors\":\"request_id repeated\"}";
                else if (title.endsWith("500") || title.endsWith("503")) status = Integer.parseInt(title.substring(title.length() - 3));
                else if (path.equals("/count")) status = countStatus;
            } catch (Exception e) {
                status = 400;
            }
            byte[] bytes = reply.getBytes("UTF-8");
            // The declared length is the byte count of the UTF-8 reply, not its character count.
            ex.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // setProperty returns the previous value, which is kept in oldServer.
        oldServer = System.setProperty("fir.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
        // setProperty rejects a null value, so an unset property has to be cleared instead.
        if (oldServer == null) System.clearProperty("fir.server");
        else System.setProperty("fir.server", oldServer);
    }

    /**
     * Returns the live list for a path, creating an empty one so callers can check size() before
     * any request has arrived.
     */
    static List<JSONObject> got(String path) {
        return received.computeIfAbsent(path, p -> new CopyOnWriteArrayList<>());
    }

    static String[] files(String dir) {
        // list() returns null when the folder doesn't exist; that becomes an empty array, so a
        // missing folder counts as zero files.
        String[] names = new File(RuntimeEnvironment.getApplication().getFilesDir(), dir).list();
        return names == null ? new String[0] : names;
    }

    /** An uncaught exception in a real thread, as a crash happens. */
    static void crash(String message) throws Exception {
        // The exception reaches the thread's uncaught-exception handling; join waits for the
        // thread to end, which happens after that handling finishes, before crashLog is read.
        Thread t = new Thread(() -> {
            throw new IllegalStateException(message);
        });
        t.start();
        t.join();
    }

    /** Waits until the app start's own count record was accepted and removed. */
    static void startSent() throws Exception {
        // Once the count folder is empty, received is cleared so later size checks only count
        // requests made by this test.
        waitFor(() -> files("count").length == 0);
        received.clear();
    }

    @Test
    public void crashIsStoredAndSentAtNextStart() throws Exception {
        startSent();
        crash("boom");
        String[] logs = files("crashLog");
        // One crash gives one log file. Its file name is also its request_id, as checked below.
        assertEquals(1, logs.length);
        JSONObject log = new JSONObject(new String(Files.readAllBytes(
                new File(RuntimeEnvironment.getApplication().getFilesDir(), "crashLog/" + logs[0]).toPath()), "UTF-8"));
        assertEquals("java.lang.IllegalStateException: boom", log.getJSONObject("crash").getString("title"));
        assertEquals("1.5.2", log.getJSONObject("app").getString("version_name"));
        assertTrue(log.has("device"));
        assertEquals(logs[0], log.getString("request_id"));
        String ts = log.getString("ts");
        // sign must be the MD5 of ts followed by key, as 32 lowercase hex digits. BigInteger with
        // signum 1 keeps a leading byte of 0x80 or more positive, and %032x restores the leading
        // zeros it drops.
        byte[] md5 = MessageDigest.getInstance("MD5").digest((ts + log.getString("key")).getBytes("UTF-8"));
        assertEquals(String.format("%032x", new BigInteger(1, md5)), log.getString("sign"));

        // A second init acts as the next start: it should post the stored log and one count, then
        // delete both files.
        FIR.init(RuntimeEnvironment.getApplication());
        waitFor(() -> files("crashLog").length == 0 && files("count").length == 0 && got("/count").size() == 1);
        assertEquals(1, got("/crash").size());
        // The posted body must match the stored file exactly.
        assertEquals(log.toString(), got("/crash").get(0).toString());
    }

    @Test
    public void keepsOnlyWhatServerErrorRefused() throws Exception {
        startSent();
        // The count upload is refused with 503, so its record has to stay on disk.
        countStatus = 503;
        try {
            // Titles end in ok, repeated, 500 and 503. The handler answers these with 200, 200
            // with an errors reply, 500 and 503.
            for (String reply : new String[]{"ok", "repeated", "500", "503"}) crash(reply);
            assertEquals(4, files("crashLog").length);

            FIR.init(RuntimeEnvironment.getApplication());
            waitFor(() -> got("/crash").size() == 4 && got("/count").size() == 1 && files("crashLog").length == 1);
            // Gives any late deletion time to happen, so the counts below are final.
            Thread.sleep(200);
            String[] left = files("crashLog");
            assertEquals(1, left.length);
            for (JSONObject sent : got("/crash")) {
                // For each sent body, its request_id names the one remaining file exactly when its
                // title ends 503. So only the log refused with 503 is kept, while the one refused
                // with 500 is removed.
                assertEquals(sent.getString("request_id").equals(left[0]),
                        sent.getJSONObject("crash").getString("title").endsWith("503"));
            }
            assertEquals(1, files("count").length);
        } finally {
            // countStatus is static, so it is restored even when an assertion fails.
            countStatus = 200;
        }
    }
}
