/*
 * Builds each listed activity with setup, checks that it put a layout into its content view and
 * did not finish itself, then ends its lifecycle. Most screens get an empty intent. The EPG screen
 * and the two players get the extras they read: a stream id, or a JSON string under params or
 * object.
 */
package pw.bribenix.xc;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pw.bribenix.xc.views.SeriesActivitySTB;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Binding the intent to the screen's class lets Robolectric build that activity with the
     * caller's extras; pause, stop and destroy close it before the next screen is built.
     */
    private void opens(Class<? extends Activity> screen, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        ActivityController<? extends Activity> opened = Robolectric.buildActivity(screen, intent).setup();
        ViewGroup content = opened.get().findViewById(android.R.id.content);
        // A non-empty android.R.id.content means a layout was set; isFinishing being true would
        // mean the screen rejected its intent.
        assertTrue(screen.getSimpleName() + " shows its layout", content.getChildCount() > 0);
        assertFalse(screen.getSimpleName() + " stays open", opened.get().isFinishing());
        opened.pause().stop().destroy();
    }

    @Test
    public void everyRegisteredScreenOpens() {
        // These screens open with an empty intent; asSubclass below turns an entry that is not an
        // Activity into a ClassCastException.
        Class<?>[] plain = {SplashActivity.class, LoginActivity.class, MainMenuActivity.class,
                MainScreenActivity.class, Main_EPG.class, AccountInfoActivity.class, SettingsActivity.class,
                RadioActivity.class, TVActivitySTB.class, VideoActivitySTB.class, SeriesActivitySTB.class};
        for (Class<?> screen : plain) {
            opens(screen.asSubclass(Activity.class), new Intent());
        }
        opens(EPGActivitySTB.class, new Intent().putExtra("stream_id", 1));
        opens(TVPlayerSTB.class, new Intent().putExtra("params", "{\"id\":1,\"name\":\"News\",\"start\":0}"));
        opens(VideoPlayerSTB.class, new Intent().putExtra("object", "{\"stream_id\":1,\"name\":\"Movie\",\"container_extension\":\"mp4\"}"));
    }
}
