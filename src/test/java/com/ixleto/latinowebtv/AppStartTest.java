/*
 * Checks what the app does at start. The application's onCreate switches Volley debug logging off
 * and makes the Connect SDK discovery manager available. MainActivity fetches an address over HTTP
 * and stores it, Base64-encoded three times, in the static Constants.flag. The last test routes
 * that request through a local socket and holds the reply back, to show that MainActivity finishes
 * setup before the address arrives.
 */
package com.ixleto.latinowebtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import com.android.volley.VolleyLog;
import com.connectsdk.discovery.DiscoveryManager;
import com.ixleto.latinowebtv.span.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AppStartTest extends AppTestBase {

    @Test
    public void appStartTurnsVolleyLoggingOffAndStartsDiscovery() {
        // Set true first, so the assertion proves onCreate switched it off rather than it merely
        // starting false.
        VolleyLog.DEBUG = true;
        RuntimeEnvironment.getApplication().onCreate();
        assertFalse(VolleyLog.DEBUG);
        assertNotNull(DiscoveryManager.getInstance());
    }

    /** The address as MainActivity stores it: Base64 three times over. */
    private static String stored(String ip) {
        // Base64.DEFAULT ends each output with a line break, which the next round encodes too, so
        // the expected value only matches three DEFAULT passes.
        for (int i = 0; i < 3; i++) ip = Base64.encodeToString(ip.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
        return ip;
    }

    @Test
    public void mainStoresTheLookedUpAddressInFlag() throws Exception {
        // Cleared because the field is static and may still hold a value from an earlier test.
        Constants.flag = null;
        signIn(ACCOUNT);
        Robolectric.buildActivity(MainActivity.class).setup();
        // The request runs off the main thread, so the test polls until its result is posted back.
        waitFor(() -> Constants.flag != null);
        assertEquals(stored("127.0.0.1"), Constants.flag);
    }

    /** A look-up host that answers only when the test lets it (or after 10 s). */
    @Test
    public void slowLookUpDoesNotHoldUpMain() throws Exception {
        String proxyPort = System.getProperty("http.proxyPort");
        CountDownLatch answer = new CountDownLatch(1);
        // Port 0 takes any free port, and a backlog of 1 is enough for the single request
        // expected.
        try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket client = slow.accept()) {
                    // Holds the reply until countDown below or until 10 seconds pass; the reply is
                    // sent in both cases.
                    answer.await(10, TimeUnit.SECONDS);
                    // HTTP/1.0 with no length header lets the body end when the socket closes at
                    // the end of the try block.
                    client.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n127.0.0.9".getBytes(StandardCharsets.ISO_8859_1));
                } catch (Exception e) {
                    // The test fails on its assertions.
                }
            }).start();
            // Sends the app's HTTP requests through this socket instead of the shared server.
            System.setProperty("http.proxyPort", String.valueOf(slow.getLocalPort()));
            Constants.flag = null;
            signIn(ACCOUNT);
            Robolectric.buildActivity(MainActivity.class).setup();
            // setup has already returned while the reply is still held, so MainActivity did not
            // wait for the response.
            assertNull(Constants.flag);
            answer.countDown();
            waitFor(() -> Constants.flag != null);
            assertEquals(stored("127.0.0.9"), Constants.flag);
        } finally {
            // Restores the port so later tests go through the shared server again.
            System.setProperty("http.proxyPort", proxyPort);
        }
    }
}
