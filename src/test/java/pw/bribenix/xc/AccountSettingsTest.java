/*
 * Robolectric tests of AccountInfoActivity and SettingsActivity. setUp starts the app through
 * StandIn and sets a known parent code in Config. The account tests store login preferences, build
 * the activity and check either the filled fields or the error toast. changeCode drives the
 * parent-code form, and the code tests check the success path, including two switches, and the
 * path with a wrong old code.
 */
package pw.bribenix.xc;

import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Account information and settings.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {
    Application app;

    @Before
    public void setUp() throws Exception {
        app = StandIn.start();
        // Every test begins with "1234" as the parent code, which changeCode's old code is
        // compared against.
        Config.Companion.setParentcode("1234");
    }

    @Test
    public void accountShowsTheUserFromThePanel() throws Exception {
        // The credentials go into the preferences under LOGIN and PASSWORD before the activity is
        // built.
        GlobalVars.setPref(app, "LOGIN", "demo");
        GlobalVars.setPref(app, "PASSWORD", "secret");
        AccountInfoActivity account = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
        // The account fields fill in only after the panel answers, so the test waits for the user
        // name before asserting.
        StandIn.waitFor("the account", () -> !StandIn.text(account, R.id.accountDesc2).isEmpty());
        assertEquals("demo", StandIn.text(account, R.id.accountDesc2));
        // accountDesc3 to accountDesc5 hold the status, the formatted expiry and the connection
        // limit from the panel's user info.
        assertEquals("Active", StandIn.text(account, R.id.accountDesc3));
        assertEquals("Jan 01, 2031", StandIn.text(account, R.id.accountDesc4));
        assertEquals("2", StandIn.text(account, R.id.accountDesc5));
        // The panel message comes as a snackbar, which can appear after the fields, so it gets its
        // own wait.
        StandIn.waitFor("the server message", () -> account.findViewById(R.id.snackbar_text) != null);
        assertEquals("Welcome to the demo panel", StandIn.text(account, R.id.snackbar_text));
    }

    @Test
    public void accountWithoutUserInfoShowsTheError() throws Exception {
        GlobalVars.setPref(app, "LOGIN", "demo");
        // The other password gets a reply without usable user info, which must end in the
        // communicationError toast.
        GlobalVars.setPref(app, "PASSWORD", "wrong");
        AccountInfoActivity account = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
        StandIn.waitFor("the toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.communicationError), ShadowToast.getTextOfLatestToast());
        // The progress view is hidden on the error path too.
        assertEquals(View.GONE, account.findViewById(R.id.accontProgress).getVisibility());

        // Clearing the toasts makes the latest-toast text null again, so the next wait can only
        // pass on a new toast.
        ShadowToast.reset();
        // The middleware URL now points at a reply with status 200 and an empty body, and an empty
        // reply must give the same error toast.
        Config.Companion.setMwurl(StandIn.answerOnce("HTTP/1.1 200 OK", ""));
        Robolectric.buildActivity(AccountInfoActivity.class).setup();
        StandIn.waitFor("the toast for an empty reply", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.communicationError), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens settings, taps the parent-code text to show the form, fills the old and new code and
     * presses the button; only newPass1 is filled.
     */
    SettingsActivity changeCode(String oldCode, String newCode) {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.parentCodeText).performClick();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.changeParentCodeLayout).getVisibility());
        ((EditText) settings.findViewById(R.id.oldPass)).setText(oldCode);
        ((EditText) settings.findViewById(R.id.newPass1)).setText(newCode);
        settings.findViewById(R.id.btnPass).performClick();
        return settings;
    }

    @Test
    public void settingsSaveTheSwitchesAndChangeTheParentCode() throws Exception {
        SettingsActivity settings = changeCode("1234", "4321");
        // A successful change is stored both in the ParentCode preference and in Config.
        assertEquals("4321", GlobalVars.getString(app, "ParentCode"));
        assertEquals("4321", Config.Companion.getParentcode());
        StandIn.waitFor("the message", () -> settings.findViewById(R.id.snackbar_text) != null);
        assertEquals(app.getString(R.string.parentCodeChanged), StandIn.text(settings, R.id.snackbar_text));
        // The form closes once the code has changed.
        assertEquals(View.GONE, settings.findViewById(R.id.changeParentCodeLayout).getVisibility());

        ((Switch) settings.findViewById(R.id.switch1)).performClick();
        ((Switch) settings.findViewById(R.id.switch2)).performClick();
        // Each switch was clicked once and is now on, so AutoPlay, AutoLoad and Config's autoplay
        // read true.
        assertTrue(GlobalVars.getBoolean(app, "AutoPlay"));
        assertTrue(Config.Companion.getAutoplay());
        assertTrue(GlobalVars.getBoolean(app, "AutoLoad"));
    }

    @Test
    public void aWrongOldParentCodeChangesNothing() throws Exception {
        SettingsActivity settings = changeCode("0000", "4321");
        assertEquals("1234", Config.Companion.getParentcode());
        // The ParentCode preference stays empty, so nothing was written for the wrong code.
        assertEquals("", GlobalVars.getString(app, "ParentCode"));
        StandIn.waitFor("the message", () -> settings.findViewById(R.id.snackbar_text) != null);
        assertEquals(app.getString(R.string.oldParentCodeWrong), StandIn.text(settings, R.id.snackbar_text));
        // The form stays open after a wrong old code, so the user can try again.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.changeParentCodeLayout).getVisibility());
    }
}
