/*
 * Runs SoLibManager's download of the player library against an HttpServer on a local port, which
 * answers /player.zip with zips built in memory from a fake library and an MD5 sidecar entry.
 * setUp clears the manager's singleton and points Config's URL and MD5 at that server and the good
 * zip; tearDown stops the server and clears them. Each test queues bodies in served, starts a
 * download, waits with awaitReady, and checks the folder, preferences and log line with
 * assertReady. The handler records state() when the second request arrives.
 */
package com.norvarel.open.qbase.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.norvarel.framework.core.security.Md5Utils;
import com.norvarel.framework.core.service.ServiceManager;
import com.norvarel.framework.core.utils.AbiUtils;
import com.norvarel.framework.core.utils.PreferenceUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The player library download, against a server on this machine that serves zips the test builds. */
@RunWith(RobolectricTestRunner.class)
public class SoLibManagerTest {
    /**
     * Bytes of the fake library. Their MD5 becomes the sidecar text of the good zip.
     */
    private static final byte[] LIBRARY = "not really a library".getBytes(StandardCharsets.UTF_8);

    /** The program's settings, with the URL and MD5 a test gives. */
    public static class Config extends PlayerServiceImpl {
        /**
         * Static, so a test can set them before the manager reads the config. A null value falls
         * back to the program's string settings through super.
         */
        static String url;
        static String md5;

        @Override
        public String getSoUrl() {
            return url != null ? url : super.getSoUrl();
        }

        @Override
        public String getSoMd5() {
            return md5 != null ? md5 : super.getSoMd5();
        }
    }

    private final List<byte[]> served = new ArrayList<>();
    private final AtomicInteger requests = new AtomicInteger();
    private final List<String> stateAtRetry = new ArrayList<>();
    private Runnable beforeRetry;
    private HttpServer server;
    private byte[] goodZip;

    @Before
    public void setUp() throws Exception {
        // Clears the private singleton by reflection, so each test starts with a new manager and
        // no tasks from an earlier test.
        Field instance = SoLibManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        goodZip = zip(Md5Utils.getStringMd5(new String(LIBRARY, StandardCharsets.UTF_8)));
        // Port 0 lets the system pick a free port, and the URL below is built from the one it
        // chose.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/player.zip", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The second request is the retry after the first zip was rejected. state() is
                // taken before the body goes out, so it shows what the rejected attempt left
                // behind.
                if (requests.incrementAndGet() == 2) {
                    stateAtRetry.add(state());
                    if (beforeRetry != null) {
                        beforeRetry.run();
                    }
                }
                // Request n gets served[n-1], and past the end the last entry repeats. With
                // goodZip alone, every request gets it. With two entries, request 3 would get the
                // second one again.
                byte[] body = served.get(Math.min(requests.get(), served.size()) - 1);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        Config.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/player.zip";
        // The expected MD5 is of the whole zip, unlike the sidecar, which holds the library's MD5.
        Config.md5 = md5(goodZip);
    }

    @After
    public void tearDown() {
        server.stop(0);
        Config.url = null;
        Config.md5 = null;
    }

    /**
     * Writes libplayer.so and then libplayer.so.md5, whose text is the given value plus a newline.
     */
    private static byte[] zip(String sidecar) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("libplayer.so"));
            zip.write(LIBRARY);
            zip.putNextEntry(new ZipEntry("libplayer.so.md5"));
            zip.write((sidecar + "\n").getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    /**
     * Lowercase hex with two digits per byte, so a byte 0x0a gives 0a and the 16-byte digest gives
     * 32 characters.
     */
    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static File libsDir() {
        return new File(app().getFilesDir(), "player_all_so_libs/" + AbiUtils.getAbi());
    }

    /** What was made and recorded: library folders, cached files, preferences. */
    private static String state() {
        // Arrays.toString prints null for a missing folder and [] for an empty one. A result of
        // exactly [][] therefore means both folders exist, both are empty, and neither preference
        // adds any text.
        return Arrays.toString(libsDir().list()) + Arrays.toString(app().getCacheDir().list())
                + PreferenceUtil.getString(app(), "key_player_so_path")
                + PreferenceUtil.getString(app(), "key_player_so_zip_md5_success");
    }

    private static void awaitReady() throws InterruptedException {
        // Polls up to 200 times 50 ms for the flag. It then polls up to 100 times 20 ms while
        // idling the main looper, because the ready callback runs on the main thread and
        // Robolectric only runs that work when idled.
        for (int wait = 0; wait < 200 && !SoLibManager.getInstance().isSoReady(); wait++) {
            Thread.sleep(50);
        }
        for (int wait = 0; wait < 100 && readyLog() == null; wait++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String readyLog() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PlayerService")) {
            return item.msg;
        }
        return null;
    }

    private static void assertReady() {
        File folder = new File(SoLibManager.getSoFilePath());
        // The library sits in a direct subfolder of libsDir, and the path preference stores only
        // that subfolder's name.
        assertEquals(libsDir(), folder.getParentFile());
        assertTrue(new File(folder, "libplayer.so").isFile());
        assertEquals(folder.getName(), PreferenceUtil.getString(app(), "key_player_so_path"));
        assertEquals(Config.md5, PreferenceUtil.getString(app(), "key_player_so_zip_md5_success"));
        assertEquals("player library ready: " + folder.getPath(), readyLog());
    }

    @Test
    public void initDownloadsChecksAndRecordsTheLibraryOnce() throws Exception {
        served.add(goodZip);
        assertFalse(SoLibManager.getInstance().isSoReady());
        ServiceManager.getService(PlayerService.class).init();
        awaitReady();
        assertReady();
        assertEquals(1, requests.get());

        // A second init and an explicit startDownload with the same URL and MD5 must make no new
        // request once the library is recorded.
        ServiceManager.getService(PlayerService.class).init();
        SoLibManager.getInstance().startDownload(Config.url, Config.md5);
        Thread.sleep(200);
        assertEquals(1, requests.get());
    }

    @Test
    public void aZipWithAnotherMd5IsDeletedAndNothingRecorded() throws Exception {
        // The first zip's MD5 is not Config.md5, so it is rejected and the retry gets goodZip.
        served.add(zip("x"));
        served.add(goodZip);
        SoLibManager.getInstance().startDefaultDownload();
        awaitReady();
        // When the retry arrives, the rejected zip has left no folder entry, no cached file and no
        // preference.
        assertEquals(Arrays.asList("[][]"), stateAtRetry);
        assertReady();
    }

    @Test
    public void aFileUnlikeItsSidecarIsDeletedAndNothingRecorded() throws Exception {
        byte[] badSidecar = zip("0123456789abcdef0123456789abcdef");
        served.add(badSidecar);
        served.add(goodZip);
        final String goodMd5 = Config.md5;
        // Config.md5 now matches the bad zip, so the zip check passes. The zip fails only because
        // the library's MD5 differs from its sidecar.
        Config.md5 = md5(badSidecar);
        // The task retries with the MD5 it started with: its retry gets the good zip and its MD5.
        beforeRetry = new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs inside the server handler before the retry's body is sent, so the
                    // task's public md5 field is changed while that task still waits for its
                    // download.
                    Object task = ((Map<?, ?>) field(SoLibManager.getInstance(), "tasks")).get(7);
                    Field md5 = task.getClass().getField("md5");
                    md5.setAccessible(true);
                    md5.set(task, goodMd5);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        SoLibManager.getInstance().startDefaultDownload();
        awaitReady();
        assertEquals(Arrays.asList("[][]"), stateAtRetry);
        // Restored so that assertReady compares the recorded MD5 with the good zip's.
        Config.md5 = goodMd5;
        assertReady();
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void noDownloadWithoutNetworkOrSettings() throws Exception {
        served.add(goodZip);
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the download must not start. The network is put back before the
        // second case.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SoLibManager.getInstance().startDefaultDownload();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // An empty URL must also skip the download, so the tasks map stays empty after both calls.
        Config.url = "";
        SoLibManager.getInstance().startDefaultDownload();
        Thread.sleep(200);
        assertEquals(0, requests.get());
        assertTrue(((Map<?, ?>) field(SoLibManager.getInstance(), "tasks")).isEmpty());
    }

    @Test
    public void retryUsesTheConfiguredUrlAndStopsOnceNineTasksStarted() throws Exception {
        served.add(goodZip);
        ((AtomicInteger) field(SoLibManager.getInstance(), "taskSeq")).set(9);
        // With the task sequence at 9, retryDownload starts nothing. At 8 it starts one more task,
        // which downloads the library and leaves the sequence at 9.
        SoLibManager.getInstance().retryDownload();
        Thread.sleep(200);
        assertEquals(0, requests.get());

        ((AtomicInteger) field(SoLibManager.getInstance(), "taskSeq")).set(8);
        SoLibManager.getInstance().retryDownload();
        awaitReady();
        assertReady();
        assertEquals(9, ((AtomicInteger) field(SoLibManager.getInstance(), "taskSeq")).get());
    }
}
