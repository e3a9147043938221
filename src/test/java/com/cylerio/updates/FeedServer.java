package com.cylerio.updates;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.net.Socket;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Test helper: runs the stub feed server of stubs/ and waits on the app's background work. */
final class FeedServer {
    /**
     * This is the process that start() launched last. It stays null if every start() found a
     * server already answering.
     */
    private static Process server;

    private FeedServer() {
    }

    /**
     * Any failure counts as "not answering": a bad URL, a missing port (-1 makes the Socket
     * throw), or a refused connection.
     */
    private static boolean answers() {
        try {
            URL url = new URL(RuntimeEnvironment.getApplication().getString(R.string.lFeed));
            new Socket(url.getHost(), url.getPort()).close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    static synchronized void start() {
        if (answers()) {
            return;
        }
        try {
            // Output is discarded so the process never blocks on a pipe nobody reads.
            server = new ProcessBuilder("python3", "stubs/feed_server.py").directory(new File(System.getProperty("user.dir")))
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            // Kills the server when the test JVM exits, even if stop() is never called.
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Polls every 50 ms for up to 10 s until the port accepts connections.
        long deadline = System.currentTimeMillis() + 10000;
        while (!answers()) {
            if (System.currentTimeMillis() > deadline) {
                throw new IllegalStateException("stub feed server did not start");
            }
            sleep(50);
        }
    }

    /** Stops the server that start() launched, and no other, so that the app can't reach it. */
    static synchronized void stop() {
        server.destroy();
        // Waits for the process to exit, so the port is closed before the next step expects
        // fetches to fail.
        server.onExit().join();
    }

    /** Runs the main looper until the condition holds, while AsyncTasks work on their own threads. */
    static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // Each round idles the main looper, so results that background threads posted get
            // delivered. The condition is checked after that idle, never before it.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met in time");
            }
            sleep(20);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
