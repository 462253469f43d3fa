/*
 * Robolectric tests of TVActivitySTB on a 1280x720 landscape screen. setUp signs in, sets "ts" as
 * the stream extension and sets a known parent code. openTV waits until the first category's three
 * channels are listed. The tests cover the preview and full screen, channel switching that wraps
 * within the category, and the parent-code keypad on the adult category. They also cover the guide
 * key, a second presenter refilling the list, and the power button.
 */
package pw.bribenix.xc;

import android.app.Application;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pw.bribenix.xc.helpers.MyExoPlayer;
import pw.bribenix.xc.presenter.TVPresenter;
import pw.bribenix.xc.views.TVCategoriesAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Live TV, its EPG and the archive player.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class LiveTVTest {
    Application app;

    @Before
    public void setUp() throws Exception {
        app = StandIn.signIn();
        // The live links checked below end in this extension, for example "/101.ts".
        Config.Companion.setExt("ts");
        Config.Companion.setParentcode("1234");
    }

    static String playing(MyExoPlayer player) {
        // Reads the link that the ExoPlayer instance has as its current media item.
        return player.getInstance().getCurrentMediaItem().playbackProperties.uri.toString();
    }

    TVActivitySTB openTV() throws Exception {
        TVActivitySTB tv = Robolectric.buildActivity(TVActivitySTB.class).setup().get();
        ListView channels = tv.findViewById(R.id.tvChannelsList);
        // The first category holds three channels.
        StandIn.waitFor("the channels", () -> channels.getAdapter() != null && channels.getAdapter().getCount() == 3);
        return tv;
    }

    @Test
    public void liveTvPlaysAChannelAndGoesFullScreen() throws Exception {
        TVActivitySTB tv = openTV();
        ListView genres = tv.findViewById(R.id.tvGenreList);
        ListView channels = tv.findViewById(R.id.tvChannelsList);
        assertEquals(3, genres.getAdapter().getCount());
        assertEquals("1", ((TextView) genres.getAdapter().getView(0, null, genres).findViewById(R.id.genresItemID)).getText().toString());
        TVCategoriesAdapter categories = new TVCategoriesAdapter(tv, R.layout.tv_genres_item);
        categories.add(((TVGenresAdapter) genres.getAdapter()).getItem(1));
        // The other adapter holds only this one item and still shows "2", so the number comes from
        // the category itself, not from its list position.
        assertEquals("2", ((TextView) categories.getView(0, null, genres).findViewById(R.id.genresItemID)).getText().toString());
        ListView epg = tv.findViewById(R.id.curEPGlist);
        // Current programmes load separately from the channels, so the test waits for more than
        // one row.
        StandIn.waitFor("the current programmes", () -> epg.getAdapter() != null && epg.getAdapter().getCount() > 1);

        channels.requestFocus();
        channels.setSelection(1);
        // The selection reaches selectedChannel through a listener, so the test waits for it.
        StandIn.waitFor("the selection", () -> tv.getSelectedChannel() == 1);
        // The first click on a channel starts the preview; this channel plays from its link under
        // the panel's direct path, not from the live path.
        shadowOf(channels).performItemClick(1);
        StandIn.waitFor("the preview", () -> tv.getCustomPlayer().isPlaying());
        assertEquals(StandIn.PANEL + "/direct/news2.ts", playing(tv.getPlayer()));

        // A second click on the channel that is playing goes to full screen, and
        // showFullScreenVideo then shows the info layout.
        shadowOf(channels).performItemClick(1);
        assertTrue(tv.isFullPreview());
        assertEquals(View.VISIBLE, tv.findViewById(R.id.tvCurProgramLayout).getVisibility());
        StandIn.waitFor("the channel info", () -> "News Two".contentEquals(((TextView) tv.findViewById(R.id.tvInfoChName)).getText()));

        // In full screen up calls switchChannel(1): from the second channel to 103, then wrapping
        // to 101; down from 101 wraps back to 103.
        tv.onKeyUp(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
        StandIn.waitFor("the next channel", () -> playing(tv.getPlayer()).endsWith("/live/demo/secret/103.ts"));
        tv.onKeyUp(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
        StandIn.waitFor("the first channel", () -> playing(tv.getPlayer()).endsWith("/live/demo/secret/101.ts"));
        tv.onKeyUp(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
        StandIn.waitFor("the last channel", () -> playing(tv.getPlayer()).endsWith("/live/demo/secret/103.ts"));

        // Back leaves full screen first and only then finishes the screen.
        tv.onBackPressed();
        assertTrue(!tv.isFullPreview());
        tv.onBackPressed();
        assertTrue(tv.isFinishing());
    }

    /**
     * Clicks the keypad digits and Enter, then idles the main looper so the work they post runs
     * before the assertions.
     */
    static void type(TVActivitySTB tv, int... keys) {
        for (int key : keys) tv.findViewById(key).performClick();
        tv.findViewById(R.id.btnEnter).performClick();
        shadowOf(tv.getMainLooper()).idle();
    }

    @Test
    public void anAdultCategoryAsksForTheParentCode() throws Exception {
        TVActivitySTB tv = openTV();
        ListView genres = tv.findViewById(R.id.tvGenreList);
        ListView channels = tv.findViewById(R.id.tvChannelsList);
        tv.setTimerEPGPeriod(300);
        tv.setTimerGenrePeriod(300);
        // Category position 2 is the adult one, with a single channel.
        shadowOf(genres).performItemClick(2);
        tv.makeCurrentEPG(0, tv.findViewById(R.id.curEPGlist));
        StandIn.waitFor("the adult channels", () -> channels.getAdapter().getCount() == 1);
        // A channel in that category opens the keypad instead of playing.
        shadowOf(channels).performItemClick(0);
        View keypad = tv.findViewById(R.id.parentCodeLayout);
        assertEquals(View.VISIBLE, keypad.getVisibility());

        // "0000" does not match the parent code, so the keypad stays open and nothing plays.
        type(tv, R.id.btn00, R.id.btn00, R.id.btn00, R.id.btn00);
        assertEquals(View.VISIBLE, keypad.getVisibility());
        assertTrue(!tv.getCustomPlayer().isPlaying());
        // With the keypad open, back only closes it.
        tv.onBackPressed();
        assertEquals(View.GONE, keypad.getVisibility());
        assertTrue(!tv.isFinishing());

        shadowOf(channels).performItemClick(0);
        // "1234" matches the code from setUp, so the keypad closes and channel 301 plays.
        type(tv, R.id.btn01, R.id.btn02, R.id.btn03, R.id.btn04);
        assertEquals(View.GONE, keypad.getVisibility());
        StandIn.waitFor("the adult channel", () -> tv.getCustomPlayer().isPlaying());
        assertTrue(playing(tv.getPlayer()).endsWith("/live/demo/secret/301.ts"));
    }

    @Test
    public void theGuideKeyOpensTheEpgAndPowerCloses() throws Exception {
        TVActivitySTB tv = openTV();
        // GUIDE calls startEPGActivity with the stream id of the selected channel, here the first
        // channel, 101.
        tv.onKeyUp(KeyEvent.KEYCODE_GUIDE, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_GUIDE));
        android.content.Intent epg = shadowOf(app).getNextStartedActivity();
        assertEquals(EPGActivitySTB.class.getName(), epg.getComponent().getClassName());
        assertEquals(101, epg.getIntExtra("stream_id", 0));
        ListView channels = tv.findViewById(R.id.tvChannelsList);
        // A presenter attached to the same screen refills the channel list for category "1" with
        // its three channels.
        TVPresenter presenter = new TVPresenter(tv);
        presenter.attachView(tv);
        presenter.loadChannelsByCategorie("1");
        assertEquals(3, channels.getAdapter().getCount());
        // The power button finishes the screen.
        tv.findViewById(R.id.tvPowerBtn).performClick();
        assertTrue(tv.isFinishing());
    }
}
