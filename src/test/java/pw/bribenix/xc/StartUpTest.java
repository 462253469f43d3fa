/*
 * Covers start-up: the splash video leading to the login screen once the panel settings are
 * fetched, the boot receiver, and sign-in with correct, wrong and saved credentials. setUp calls
 * StandIn.start, which starts StandInServer on its data file and sets Config's URL to the panel
 * with autoplay off. Tests that need a server round trip wait with StandIn.waitFor while the main
 * looper runs. One test swaps the server's settings object and restores it in finally, so later
 * tests see the original data.
 */
package pw.bribenix.xc;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.VideoView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import pw.bribenix.xc.stubs.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Splash, autostart on boot and login, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    Application app;

    @Before
    public void setUp() throws Exception {
        app = StandIn.start();
    }

    /** Plays the splash through; returns the activity it opens. */
    Intent playSplash() throws Exception {
        // Clearing the URL first lets the check at the end show that the splash itself set it.
        Config.Companion.setMwurl("");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowVideoView video = shadowOf((VideoView) splash.findViewById(R.id.splash_videoview));
        // The shadowed VideoView never plays, so its prepared and completion callbacks are fired
        // by hand.
        video.getOnPreparedListener().onPrepared(null);
        // The video ends before the settings come; the login screen waits for them.
        video.getOnCompletionListener().onCompletion(null);
        // The splash finishing marks that it has started the next screen, which is read from its
        // shadow below.
        StandIn.waitFor("the login screen", splash::isFinishing);
        assertTrue(!Config.Companion.getMwurl().isEmpty());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void splashLoadsTheSettingsThenOpensLogin() throws Exception {
        Intent next = playSplash();
        assertEquals(StandIn.PANEL, Config.Companion.getMwurl());
        assertEquals("ts", Config.Companion.getExt());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void settingsWithoutUrlOrFormatFallBack() throws Exception {
        // With an empty settings object the app must fall back to Config's built-in URL from
        // get_mwurl and to m3u8 as the format, instead of the ts the normal settings give.
        JsonObject settings = StandInServer.data.getAsJsonObject("settings");
        StandInServer.data.add("settings", new JsonObject());
        try {
            playSplash();
            assertEquals(Config.Companion.get_mwurl(), Config.Companion.getMwurl());
            assertEquals("m3u8", Config.Companion.getExt());
        } finally {
            StandInServer.data.add("settings", settings);
        }
    }

    @Test
    public void bootStartsTheSplashOnlyWithAutoLoad() {
        // Without the AutoLoad preference the boot broadcast starts nothing; once AutoLoad is
        // true, the same broadcast starts SplashActivity.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(app.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        GlobalVars.setPref(app, "AutoLoad", true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(app.getMainLooper()).idle();
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Types the credentials and clicks sign-in; the outcome arrives asynchronously, so callers
     * wait for it.
     */
    LoginActivity typeAndSignIn(String login, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login)).setText(login);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.login_sign_in_button).performClick();
        return activity;
    }

    @Test
    public void loginSavesTheUserAndOpensTheMainMenu() throws Exception {
        typeAndSignIn("demo", "secret");
        StandIn.waitFor("the main menu", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(MainMenuActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // A successful login stores SAVESETTINGS as true along with the login and password, the
        // same three preferences savedSettingsLogInAtOnce sets itself.
        assertTrue(GlobalVars.getBoolean(app, "SAVESETTINGS"));
        assertEquals("demo", GlobalVars.getString(app, "LOGIN"));
        assertEquals("secret", GlobalVars.getString(app, "PASSWORD"));
    }

    @Test
    public void loginFailuresAreShownAndGoNowhere() throws Exception {
        typeAndSignIn("demo", "wrong");
        StandIn.waitFor("the toast", () -> ShadowToast.getTextOfLatestToast() != null);
        // The server rejects the wrong password, and the app reports it with a Login incorrect
        // toast.
        assertEquals("Login incorrect", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the InternetProblem toast appears at once, before any request,
        // and after 300 ms of settling no activity has been started.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        typeAndSignIn("demo", "secret");
        assertEquals(app.getString(R.string.InternetProblem), ShadowToast.getTextOfLatestToast());
        StandIn.settle(300);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void savedSettingsLogInAtOnce() throws Exception {
        // Given the preferences a successful login writes, the login screen signs in during setup
        // with no clicks.
        GlobalVars.setPref(app, "SAVESETTINGS", true);
        GlobalVars.setPref(app, "LOGIN", "demo");
        GlobalVars.setPref(app, "PASSWORD", "secret");
        Robolectric.buildActivity(LoginActivity.class).setup();
        StandIn.waitFor("the main menu", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(MainMenuActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
