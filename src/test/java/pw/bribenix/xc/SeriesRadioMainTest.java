/*
 * Exercises the series screen, the series presenter's backdrop slideshow, the radio screen with
 * its audio visualizer, the main screen's buttons and the EPG main screen, all at a 1280x720
 * landscape mdpi configuration. Each test starts from StandIn.signIn, which starts StandInServer
 * on its data file, points Config at the panel URL, turns autoplay off and saves the login and
 * password preferences. Screens that load data fetch it from that server, and the tests wait with
 * StandIn.waitFor while the main looper runs. The field helper reads private members by
 * reflection, such as the radio's current Visualizer.
 */
package pw.bribenix.xc;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.audiofx.Visualizer;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pw.bribenix.xc.helpers.XCSeriesEpisode;
import pw.bribenix.xc.helpers.XCSeriesInfo;
import pw.bribenix.xc.helpers.XCSeriesSeason;
import pw.bribenix.xc.helpers.XCSeriesStream;
import pw.bribenix.xc.presenter.SeriesPresenter;
import pw.bribenix.xc.views.SeriesActivitySTB;
import pw.bribenix.xc.views.SeriesContracts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen, series, radio and the EPG main screen.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class SeriesRadioMainTest {
    Application app;

    @Before
    public void setUp() throws Exception {
        app = StandIn.signIn();
    }

    /**
     * Only fields declared on type itself are found, not inherited ones; any reflection failure
     * becomes an AssertionError, so a renamed field fails the test.
     */
    static Object field(Object owner, Class<?> type, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void seriesLoadSeasonsAndEpisodesAndPlayOne() throws Exception {
        // Loading is asynchronous, so each step waits for the counts the server data gives: two
        // series, then two seasons for the selected one.
        SeriesActivitySTB series = Robolectric.buildActivity(SeriesActivitySTB.class).setup().get();
        ListView list = series.findViewById(R.id.seriesMoviesList);
        ExpandableListView episodes = series.findViewById(R.id.seriesEpisodesList);
        StandIn.waitFor("the series", () -> list.getAdapter().getCount() == 2);
        // Selecting the first series is what loads its seasons into the expandable list.
        list.setSelection(0);
        StandIn.waitFor("the seasons", () -> episodes.getExpandableListAdapter().getGroupCount() == 2);
        assertEquals("Harbour Lights", StandIn.text(series, R.id.videoName));
        assertEquals("Kai Lund", StandIn.text(series, R.id.videoDirector));
        // The description changes to the first season's text after the series details appear, so
        // it gets its own wait.
        StandIn.waitFor("the first season", () -> StandIn.text(series, R.id.videoShortDesc).equals("The first case."));

        // Group 0 is expanded and the looper idled so its children exist; flat position 2 is then
        // the season's second episode, after the group row at 0 and the first episode at 1.
        episodes.expandGroup(0);
        shadowOf(series.getMainLooper()).idle();
        episodes.performItemClick(null, 2, 0);
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayerSTB.class.getName(), player.getComponent().getClassName());
        // The episode reaches the player as JSON under object, with is_series true so the player
        // builds a series URL rather than a movie URL.
        JSONObject episode = new JSONObject(player.getStringExtra("object"));
        assertEquals(5012, episode.getInt("stream_id"));
        assertTrue(episode.getBoolean("is_series"));

        // An info object parsed from empty JSON has no seasons, and loading it must leave the
        // episode list empty rather than keep the previous seasons.
        series.loadEpisodeBySerie(new Gson().fromJson("{}", XCSeriesInfo.class));
        shadowOf(series.getMainLooper()).idle();
        assertTrue(episodes.getExpandableListAdapter().isEmpty());
    }

    @Test
    public void infoIsShownByTypeAndOnlyAnEpisodePlays() throws Exception {
        SeriesActivitySTB series = Robolectric.buildActivity(SeriesActivitySTB.class).setup().get();
        Gson gson = new Gson();
        // showInfo takes any object and chooses what to show by its type: an episode, a season, a
        // series stream, or anything else as a snackbar message.
        series.showInfo(gson.fromJson("{\"id\":\"5011\",\"title\":\"Pilot\",\"season\":1,\"container_extension\":\"mkv\","
                + "\"info\":{\"plot\":\"A body at the pier.\",\"director\":\"Kai Lund\",\"releasedate\":\"2018-01-10\"}}", XCSeriesEpisode.class));
        assertEquals("A body at the pier.", StandIn.text(series, R.id.videoShortDesc));
        assertEquals("2018-01-10", StandIn.text(series, R.id.videoYear));
        // While an episode is shown, clicking the description plays it.
        series.findViewById(R.id.videoShortDesc).performClick();
        assertEquals(VideoPlayerSTB.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        series.showInfo(gson.fromJson("{\"season_number\":2,\"overview\":\"A new partner.\",\"air_date\":\"2019-01-12\"}", XCSeriesSeason.class));
        assertEquals("A new partner.", StandIn.text(series, R.id.videoShortDesc));
        // A season's overview replaces the description but the series director stays; the current
        // episode is cleared, so the click below starts nothing.
        assertEquals("Kai Lund", StandIn.text(series, R.id.videoDirector));
        assertNull(series.getCurrentepisode());
        series.findViewById(R.id.videoShortDesc).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());

        series.showInfo(gson.fromJson("{\"series_id\":502,\"name\":\"Green Valley\",\"director\":\"Ola Park\"}", XCSeriesStream.class));
        assertEquals("Green Valley", StandIn.text(series, R.id.videoName));
        // A series stream without a plot empties the description instead of keeping the season's
        // text.
        assertEquals("", StandIn.text(series, R.id.videoShortDesc));

        series.showInfo("nothing to show");
        // The snackbar's text view exists only after the looper runs, hence the wait.
        StandIn.waitFor("the message", () -> series.findViewById(R.id.snackbar_text) != null);
        assertEquals("nothing to show", StandIn.text(series, R.id.snackbar_text));
    }

    @Test
    public void backdropsChangeEveryThreeSecondsInOrder() {
        List<String> shown = new ArrayList<>();
        // A bare view that records each background path it is given, so the presenter's timing is
        // checked without an activity.
        SeriesContracts view = new SeriesContracts() {
            public Context getContext() { return app; }
            public ActiveColumn getActiveColumn() { return ActiveColumn.SEASONS_LIST; }
            public void showInfo(Object info) { }
            public void showProgress(boolean show) { }
            public void setFocus(ActiveColumn column) { }
            public void loadSeriesList(ArrayList<XCSeriesStream> list) { }
            public void loadEpisodeBySerie(XCSeriesInfo data) { }
            public void setScreenBackground(String path) { shown.add(path); }
        };
        SeriesPresenter presenter = new SeriesPresenter(app);
        presenter.attachView(view);
        // Five paths after four steps of 3000 ms mean one is shown at the start and one more per
        // step, wrapping from c back to a.
        presenter.loadPostersSlides(new ArrayList<>(Arrays.asList("a", "b", "c")));
        for (int i = 0; i < 4; i++) {
            shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(3000));
        }
        assertEquals(Arrays.asList("a", "b", "c", "a", "b"), shown);
        // A single path replaces the rotation: 6000 ms later exactly one entry has been added, so
        // a lone backdrop is set once and not repeated.
        presenter.loadPostersSlides("only");
        shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(6000));
        assertEquals(Arrays.asList("a", "b", "c", "a", "b", "only"), shown);
        presenter.detachView();
    }

    /** The device's answer for the capture sizes, which Robolectric's visualizer leaves out. */
    @Implements(Visualizer.class)
    public static class DeviceVisualizer extends ShadowVisualizer {
        @Implementation
        protected static int[] getCaptureSizeRange() {
            // Minimum 128 and maximum 1024 are the bounds the radio chooses its capture size from.
            return new int[]{128, 1024};
        }
    }

    @Test
    @org.robolectric.annotation.Config(shadows = DeviceVisualizer.class)
    public void radioPlaysAChannelAndTheVisualizerFollows() throws Exception {
        // Granted up front, since Android requires RECORD_AUDIO for Visualizer access.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ActivityController<RadioActivity> controller = Robolectric.buildActivity(RadioActivity.class).setup();
        RadioActivity radio = controller.get();
        ListView channels = radio.findViewById(R.id.radioChannelsList);
        StandIn.waitFor("the radio channels", () -> channels.getAdapter() != null && channels.getAdapter().getCount() == 2);
        // Row 1 is read by asking the adapter for a fresh view, which does not depend on the
        // ListView having laid out its rows.
        assertEquals("Jazz Radio", ((TextView) channels.getAdapter().getView(1, null, channels).findViewById(R.id.chName)).getText().toString());

        shadowOf(channels).performItemClick(0);
        // Playing a channel puts a new Visualizer in the private mVisualizer, which must come up
        // enabled.
        StandIn.waitFor("the visualizer", () -> field(radio, RadioActivity.class, "mVisualizer") != null);
        Visualizer visualizer = (Visualizer) field(radio, RadioActivity.class, "mVisualizer");
        assertTrue(visualizer.getEnabled());
        // A simulated capture must arrive in the AudioVisualizer's mBytes, which shows the capture
        // listener feeds that view.
        shadowOf(visualizer).triggerDataCapture();
        assertNotNull(field(radio.audioVisualizer, AudioVisualizer.class, "mBytes"));

        // Switching channel must release the old Visualizer, since getEnabled on a released one
        // throws IllegalStateException; pausing and stopping the screen must release the current
        // one the same way.
        shadowOf(channels).performItemClick(1);
        StandIn.waitFor("the next visualizer", () -> field(radio, RadioActivity.class, "mVisualizer") != visualizer);
        assertThrows(IllegalStateException.class, visualizer::getEnabled);
        Visualizer next = (Visualizer) field(radio, RadioActivity.class, "mVisualizer");
        controller.pause().stop();
        assertThrows(IllegalStateException.class, next::getEnabled);
    }

    @Test
    public void mainScreenButtonsOpenTheirScreensWithFocusShown() {
        // The TV button starts focused with the selected background; moving focus to Radio must
        // swap TV to the unselected drawable, checked by the resource each background was created
        // from.
        MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        View tvButton = main.findViewById(R.id.mainMenuTVBtn);
        assertTrue(tvButton.isFocused());
        assertEquals(R.drawable.main_item_selected, shadowOf(tvButton.getBackground()).getCreatedFromResId());
        main.findViewById(R.id.mainMenuRadioBtn).requestFocus();
        assertEquals(R.drawable.menu_unselected, shadowOf(tvButton.getBackground()).getCreatedFromResId());

        // Buttons and expected screens are paired by index.
        int[] buttons = {R.id.mainMenuTVBtn, R.id.mainMenuVideoClubBtn, R.id.mainMenuRadioBtn, R.id.mainMenuSupportBtn};
        Class<?>[] screens = {TVActivitySTB.class, VideoActivitySTB.class, RadioActivity.class, AccountInfoActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        // As on the main menu, back shows a dialog and only Exit finishes the activity.
        main.onBackPressed();
        MainMenuTest.choose("Exit");
        assertTrue(main.isFinishing());
    }

    @Test
    public void epgMainScreenOpensItsLayout() {
        Main_EPG epg = Robolectric.buildActivity(Main_EPG.class).setup().get();
        // Expects the first child of the layout's root to be a TextView reading EPG.
        assertEquals("EPG", ((TextView) ((android.view.ViewGroup) ((android.view.ViewGroup) epg.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).getText().toString());
    }
}
