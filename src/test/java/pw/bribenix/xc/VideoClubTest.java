/*
 * Tests the video club screen, the app menu reached from it, the order of the VOD list, and the
 * video player, all at 1280x720 landscape. setUp signs in through StandIn.signIn, so stream URLs
 * carry the saved login and the panel address. openClub waits until the first movie's preview has
 * loaded. The player tests build VideoPlayerSTB with a movie as a JSON string under the object
 * extra, then check the URL it builds, its audio and subtitle switches, its controls, and how it
 * handles a missing or bad extra.
 */
package pw.bribenix.xc;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.Arrays;

import pw.bribenix.xc.helpers.CustomPlayerInterface;
import pw.bribenix.xc.helpers.XCApi;
import pw.bribenix.xc.helpers.XCVodStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app menu, the video club and the video player.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class VideoClubTest {
    Application app;

    @Before
    public void setUp() throws Exception {
        app = StandIn.signIn();
    }

    /**
     * Categories, movies and the first preview all load asynchronously, and the first movie's name
     * in videoName marks that all three have arrived.
     */
    VideoActivitySTB openClub() throws Exception {
        VideoActivitySTB club = Robolectric.buildActivity(VideoActivitySTB.class).setup().get();
        StandIn.waitFor("the first movie's preview", () -> StandIn.text(club, R.id.videoName).equals("Old Bridge"));
        return club;
    }

    @Test
    public void videoClubShowsCategoriesMoviesAndPreviewAndOpensTheMovie() throws Exception {
        VideoActivitySTB club = openClub();
        assertEquals(2, club.videoGenreList.getAdapter().getCount());
        assertEquals(2, club.videoMoviesList.getAdapter().getCount());
        assertEquals("Two friends and a bridge.", StandIn.text(club, R.id.videoShortDesc));
        assertEquals("Dee Fox", StandIn.text(club, R.id.videoStars));
        assertEquals("Ed Gray", StandIn.text(club, R.id.videoDirector));
        assertEquals("2015-09-12", StandIn.text(club, R.id.videoYear));

        // Selecting the second category reloads the movie list, which then holds one movie.
        club.videoGenreList.setSelection(1);
        StandIn.waitFor("the drama movies", () -> StandIn.text(club, R.id.videoName).equals("Quiet Town"));
        assertEquals(1, club.videoMoviesList.getAdapter().getCount());
        // A preview requested for a stream the server has no info for must still end with the
        // progress bar gone.
        club.makeShortPreview(9999);
        StandIn.waitFor("the preview of a movie without info", () -> club.vodProgressBar.getVisibility() == View.GONE);

        // Clicking the movie passes it to VideoPlayerSTB as JSON under object, keeping its stream
        // id and container extension.
        shadowOf(club.videoMoviesList).performItemClick(0);
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayerSTB.class.getName(), player.getComponent().getClassName());
        JSONObject movie = new JSONObject(player.getStringExtra("object"));
        assertEquals(1003, movie.getInt("stream_id"));
        assertEquals("mkv", movie.getString("container_extension"));
    }

    @Test
    public void theRemoteMovesBetweenTheColumns() throws Exception {
        VideoActivitySTB club = openClub();
        // Focus starts on the genre list. Right moves to the movies, two lefts go back past the
        // genres to the power button, and right from there returns to the genres.
        assertTrue(club.videoGenreList.isFocused());
        StandIn.key(club, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(club.videoMoviesList.isFocused());
        StandIn.key(club, KeyEvent.KEYCODE_DPAD_LEFT);
        StandIn.key(club, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(club.powerBtn.isFocused());
        StandIn.key(club, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(club.videoGenreList.isFocused());
    }

    @Test
    public void menuLogsOutOrExits() throws Exception {
        // SAVESETTINGS is set first, so the logout below is seen to clear it along with the login
        // and password.
        GlobalVars.setPref(app, "SAVESETTINGS", true);
        VideoActivitySTB club = openClub();
        StandIn.key(club, KeyEvent.KEYCODE_MENU);
        MainMenuTest.choose("Logout");
        assertTrue(club.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(!GlobalVars.getBoolean(app, "SAVESETTINGS"));
        assertEquals("", GlobalVars.getString(app, "LOGIN"));
        assertEquals("", GlobalVars.getString(app, "PASSWORD"));

        // setUp runs again to restore the login that Logout erased, so the club can load for the
        // Exit check.
        setUp();
        VideoActivitySTB again = openClub();
        StandIn.key(again, KeyEvent.KEYCODE_MENU);
        MainMenuTest.choose("Exit");
        assertTrue(again.isFinishing());
        // The exit item passed straight to onOptionsItemSelected must report it was handled and
        // finish the activity.
        VideoActivitySTB third = Robolectric.buildActivity(VideoActivitySTB.class).setup().get();
        assertTrue(third.onOptionsItemSelected(new RoboMenuItem(R.id.app_exit)));
        assertTrue(third.isFinishing());
    }

    @Test
    public void theVodListIsOldestFirst() {
        // getVodList parses the JSON and sorts by added ascending: 1700000100 for a, 1700000200
        // for c and 1700000300 for b give a, c, b.
        ArrayList<XCVodStream> movies = new XCApi(app).getVodList(
                "[{\"name\":\"b\",\"added\":\"1700000300\"},{\"name\":\"a\",\"added\":\"1700000100\"},{\"name\":\"c\",\"added\":\"1700000200\"}]");
        assertEquals(Arrays.asList("a", "c", "b"), Arrays.asList(movies.get(0).getName(), movies.get(1).getName(), movies.get(2).getName()));
    }

    VideoPlayerSTB play(String movie) {
        return Robolectric.buildActivity(VideoPlayerSTB.class, new Intent().putExtra("object", movie)).setup().get();
    }

    @Test
    public void playerSwitchesAudioAndSubtitlesSeeksPausesAndSetsTheAspect() throws Exception {
        VideoPlayerSTB player = play("{\"stream_id\":1001,\"name\":\"Fast Road\",\"container_extension\":\"mkv\",\"direct_source\":\"\"}");
        // With an empty direct_source, the URL is the panel address followed by movie, the saved
        // login and password, and the stream id with its container extension.
        assertEquals(StandIn.PANEL + "/movie/demo/secret/1001.mkv", player.mediaUri);
        // The buttons become visible only once the player reports its tracks, here two audio
        // languages and one subtitle language.
        StandIn.waitFor("both languages", () -> player.btnLanguage.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, player.btnCC.getVisibility());
        assertEquals(Arrays.asList("en", "de"), player.mediaTracks.audioLanguages);
        assertEquals(Arrays.asList("en"), player.mediaTracks.textLanguages);
        assertEquals("en", StandIn.text(player, R.id.textAudioLanguage));

        // Each click moves to the next audio language and wraps from the last one back to the
        // first.
        player.btnLanguage.performClick();
        assertEquals("de", StandIn.text(player, R.id.textAudioLanguage));
        player.btnLanguage.performClick();
        assertEquals("en", StandIn.text(player, R.id.textAudioLanguage));
        // The CC button reveals the subtitle language view; clicking that view steps through the
        // text languages, of which there is one here.
        player.btnCC.performClick();
        assertEquals(View.VISIBLE, player.textSubtitleLanguage.getVisibility());
        player.textSubtitleLanguage.performClick();
        assertEquals("en", StandIn.text(player, R.id.textSubtitleLanguage));

        // Center shows the control bar. From pause, moving focus left or right reaches rewind
        // within 8 steps, so focus wraps round the controls in both directions.
        StandIn.key(player, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.VISIBLE, player.archiveInfoProgramLayout.getVisibility());
        StandIn.settle(50);
        for (int arrow : new int[]{View.FOCUS_LEFT, View.FOCUS_RIGHT}) {
            View focus = player.btnPause;
            for (int i = 0; i < 8 && focus != player.btnRew; i++) focus = focus.focusSearch(arrow);
            assertEquals(player.btnRew, focus);
        }
        // Two forward clicks show +10:00, so each click adds five minutes to the shown offset.
        player.btnFwd.performClick();
        player.btnFwd.performClick();
        assertEquals("+10:00", StandIn.text(player, R.id.tvPlayerControl));
        // The aspect switch toggles between two values that add up to 3, so 1 becomes 2 and 2
        // becomes 1.
        int aspect = player.customMediaPlayer.getAspect();
        player.btnAspect.performClick();
        assertEquals(3 - aspect, player.customMediaPlayer.getAspect());
        // Pause is clicked only after playback has begun, so the check after it shows that pause
        // took effect.
        StandIn.waitFor("playing", () -> player.customMediaPlayer.isPlaying() || player.customMediaPlayer.getCurrentPosition() > 0);
        player.btnPause.performClick();
        StandIn.settle(100);
        assertTrue(!player.customMediaPlayer.isPlaying());

        // The first back hides the control bar; only the second back finishes the player.
        player.onBackPressed();
        assertEquals(View.GONE, player.archiveInfoProgramLayout.getVisibility());
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }

    @Test
    public void switchesWaitForTheTracksAndWrapRound() {
        VideoPlayerSTB player = play("{\"stream_id\":1001,\"name\":\"Fast Road\",\"container_extension\":\"mkv\",\"direct_source\":\"\"}");
        // With mediaTracks null, neither switch may change the shown language.
        player.mediaTracks = null;
        String shown = StandIn.text(player, R.id.textAudioLanguage);
        player.btnLanguage.performClick();
        player.textSubtitleLanguage.performClick();
        assertEquals(shown, StandIn.text(player, R.id.textAudioLanguage));

        // Tracks are set by hand. The preferred audio language fr is the last of three, so one
        // click wraps it to en. Subtitles then step en, de and back to en.
        player.mediaTracks = new CustomPlayerInterface.MediaTracks();
        player.mediaTracks.audioLanguages = new ArrayList<>(Arrays.asList("en", "de", "fr"));
        player.mediaTracks.textLanguages = new ArrayList<>(Arrays.asList("en", "de"));
        player.mediaTracks.preferredAudioLanguages = "fr";
        player.btnLanguage.performClick();
        assertEquals("en", player.mediaTracks.preferredAudioLanguages);
        player.textSubtitleLanguage.performClick();
        assertEquals("en", player.mediaTracks.preferredTextLanguages);
        player.textSubtitleLanguage.performClick();
        assertEquals("de", player.mediaTracks.preferredTextLanguages);
        player.textSubtitleLanguage.performClick();
        assertEquals("en", player.mediaTracks.preferredTextLanguages);
    }

    @Test
    public void aDirectSourceWinsAndAMissingOrBadExtraCloses() {
        // A non-empty direct_source is used as the URL as it is; otherwise is_series switches the
        // path from movie to series.
        VideoPlayerSTB direct = play("{\"stream_id\":1001,\"name\":\"Fast Road\",\"container_extension\":\"mkv\",\"direct_source\":\"http://panel.example:25461/direct/news2.ts\"}");
        assertEquals("http://panel.example:25461/direct/news2.ts", direct.mediaUri);
        VideoPlayerSTB episode = play("{\"stream_id\":5011,\"name\":\"Pilot\",\"container_extension\":\"mkv\",\"direct_source\":\"\",\"is_series\":true}");
        assertEquals(StandIn.PANEL + "/series/demo/secret/5011.mkv", episode.mediaUri);

        // A missing extra, text that is not JSON and an empty string must each make the player
        // finish during create, so only create runs before destroy.
        for (Intent wrong : new Intent[]{new Intent(), new Intent().putExtra("object", "not a movie"), new Intent().putExtra("object", "")}) {
            ActivityController<VideoPlayerSTB> closing = Robolectric.buildActivity(VideoPlayerSTB.class, wrong).create();
            assertTrue(closing.get().isFinishing());
            closing.destroy();
        }
    }
}
