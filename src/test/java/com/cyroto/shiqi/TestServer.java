package com.cyroto.shiqi;

import android.os.Looper;

import java.util.concurrent.Callable;

import stub.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stubs/ server once per test JVM on a free port and points the app's hosts at it
 * through the JVM's proxy settings, before the app's first request.
 */
public final class TestServer {
    private static StubServer server;
    public static int port;

    private TestServer() {
    }

    /**
     * Robolectric loads this class once per sandbox (a test class with other modes gets another),
     * while the proxy settings are the JVM's: each call points them at this sandbox's server.
     */
    public static synchronized void start() {
        if (server == null) {
            try {
                server = new StubServer();
                port = server.start(0);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("http.nonProxyHosts", "");
    }

    /** Idles the main looper until the condition holds (the app's answers arrive there). */
    public static void idleUntil(Callable<Boolean> condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return;
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
