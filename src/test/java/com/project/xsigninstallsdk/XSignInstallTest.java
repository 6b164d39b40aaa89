/*
 * Runs XSignInstall against an in-process HttpServer on a free port. The server logs each request
 * body by path and answers /config with the current id. Each test starts the SDK or sends
 * directly, then pass() runs queued callbacks and countdown ticks. Assertions check installId, the
 * "islocked" flag in the "signinmsg" preferences, the id file and what the server received.
 */
package com.project.xsigninstallsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.TimeUnit;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XSignInstallTest {

    /**
     * Bodies sent to /config go in configs; those sent to any other path go in records.
     */
    private final List<String> configs = new ArrayList<>(), records = new ArrayList<>();
    /**
     * Read when each request arrives, so a test can change the id handed out to later requests.
     */
    private String id = "id-1";
    private HttpServer server;
    private Activity activity;
    private XSignInstall install;
    private File idFile;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Port 0 lets the system pick a free port; newInstall reads it back from the server
        // address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean config = exchange.getRequestURI().getPath().equals("/config");
            (config ? configs : records).add(new String(exchange.getRequestBody().readAllBytes()));
            // Any path other than /config gets "{}", which parses to an empty SignInResult.
            byte[] answer = (config ? "{\"data\":{\"installId\":\"" + id + "\"}}" : "{}").getBytes();
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        install = newInstall();
        // Built the same way the SDK field says its path is used: appended to the external storage
        // root.
        idFile = new File(Environment.getExternalStorageDirectory() + install.installIdPath);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private XSignInstall newInstall() {
        return new XSignInstall(activity, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Lets main-looper time pass while answers from the background thread arrive. */
    private void pass(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        }
    }

    private boolean locked() {
        return activity.getSharedPreferences("signinmsg", Context.MODE_PRIVATE).getBoolean("islocked", false);
    }

    @Test
    public void startKeepsTheIdAndTheCountdownSendsNothingWhenNothingIsPending() throws Exception {
        install.start(activity);
        pass(35);
        assertEquals("id-1", install.installId);
        assertTrue(locked());
        assertEquals("id-1", Files.readString(idFile.toPath()));
        assertTrue(records.isEmpty());

        // A second instance finds the id file, so it makes no /config request: configs stays at 1
        // and "id-2" is never handed out.
        id = "id-2";
        XSignInstall again = newInstall();
        again.start(activity);
        pass(3);
        assertEquals("id-1", again.installId);
        assertEquals(1, configs.size());
        assertEquals("id-1", Files.readString(idFile.toPath()));
    }

    @Test
    public void anEmptyIdChangesNothing() throws Exception {
        // An empty id from the server is expected to reach installId but neither lock nor write
        // the file.
        id = "";
        install.start(activity);
        pass(3);
        assertEquals("", install.installId);
        assertFalse(locked());
        assertFalse(idFile.exists());
    }

    @Test
    public void theCountdownSendsPendingRecords() throws Exception {
        install.start(activity);
        install.recordTime(activity, "Launch");
        pass(35);
        assertEquals(1, records.size());
        // The countdown send is expected to carry the tag "beforethirtyfive" and a key ending in
        // "_StandingTime", and pendingRecords to be empty afterwards.
        assertTrue(records.get(0).contains("\"tag\":\"beforethirtyfive\""));
        assertTrue(records.get(0).contains("_StandingTime\""));
        assertTrue(install.pendingRecords.isEmpty());
    }

    @Test
    public void failedSendsAreKeptByTag() throws Exception {
        // With the server stopped, every send fails before any response, which is the status 0
        // failure path.
        server.stop(0);
        String[][] sends = {{"beforethirtyfive", "a"}, {"thirtyfive", "b"}, {"beforethirtyfive", "c"}, {"other", "d"}};
        // These are the keys expected under "recordSendingFailure" after each send. a is kept
        // alone. b with "thirtyfive" is stored ahead of a. A second "beforethirtyfive" send c
        // leaves only [c]. The tag "other" leaves [c] unchanged.
        String[] kept = {"[a]", "[b, a]", "[c]", "[c]"};
        for (int i = 0; i < sends.length; i++) {
            install.sendRecords(sends[i][0], new LinkedHashMap<>(Map.of(sends[i][1], "1")));
            pass(3);
            assertEquals(kept[i], install.readRecords(activity, "SendingFailure", "recordSendingFailure").keySet().toString());
        }
    }
}
