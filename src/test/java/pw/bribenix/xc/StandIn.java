package pw.bribenix.xc;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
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

    /**
     * Starts the stand-in, and points the app at its panel as the splash does. AutoPlay goes back
     * to its default, off, as the settings test may leave it on in Config.
     */
    static Application start() throws Exception {
        StandInServer.start(new File(System.getProperty("stub.data", "stubs/data.json")));
        Config.Companion.setMwurl(PANEL);
        Config.Companion.setAutoplay(false);
        return RuntimeEnvironment.getApplication();
    }

    /** As start, with the login saved as the login screen saves it. */
    static Application signIn() throws Exception {
        Application app = start();
        GlobalVars.setPref(app, "LOGIN", "demo");
        GlobalVars.setPref(app, "PASSWORD", "secret");
        return app;
    }

    /** A remote key released on the screen. */
    static void key(Activity screen, int code) {
        screen.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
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

    /** A server on this machine that answers one request with the given status line and body. */
    static String answerOnce(String status, String body) throws Exception {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (ServerSocket closing = server; Socket s = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                while (!in.readLine().isEmpty()) ;
                s.getOutputStream().write((status + "\r\nContent-Length: " + body.length() + "\r\nConnection: close\r\n\r\n" + body).getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
        return "http://localhost:" + server.getLocalPort();
    }
}
