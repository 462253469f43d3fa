package pw.bribenix.xc;

import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import pw.bribenix.xc.stubs.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in servers in this JVM, and runs the main looper while the app waits on them.
 */
final class StandIn {
    static final String PANEL = "http://panel.example:25461";

    static void start() throws Exception {
        StandInServer.start(new File(System.getProperty("stub.data", "stubs/data.json")));
    }

    /**
     * Runs the main looper until done holds, for 20 s at most. The clock moves on with it, so that
     * the player's own threads move on too.
     */
    static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("waited in vain for " + what);
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for the given time, while background work comes back. */
    static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }
}
