/*
 * Robolectric tests, on a 1280x720 landscape screen, of EPGActivitySTB and of TVPlayerSTB playing
 * an archived programme. openEpg starts the guide for stream 101 and waits until its worker thread
 * has filled the day list. The tests check the day windows and labels, that archived programmes
 * are marked and start the player with the right params, and the remote focus path. They also
 * check the player's seek, pause, info and back handling and its time format.
 */
package pw.bribenix.xc;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pw.bribenix.xc.helpers.XCEpgItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The EPG of a channel and the archive player, with the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class EPGArchiveTest {
    Application app;

    @Before
    public void setUp() throws Exception {
        // Every test runs signed in.
        app = StandIn.signIn();
    }

    EPGActivitySTB openEpg() throws Exception {
        EPGActivitySTB epg = Robolectric.buildActivity(EPGActivitySTB.class, new Intent().putExtra("stream_id", 101)).setup().get();
        // The day list fills only after the background EPG load and the handler's showDay, so the
        // test waits for programmes.
        StandIn.waitFor("the day's programmes", () -> epg.epgDayList.getAdapter() != null && epg.epgDayList.getAdapter().getCount() > 0);
        return epg;
    }

    @Test
    public void epgShowsADayMarksTheArchiveAndPlaysIt() throws Exception {
        EPGActivitySTB epg = openEpg();
        // Nine days: daysBack 7, today and daysForward 1.
        assertEquals(9, epg.epgCalendarList.getAdapter().getCount());
        // Position 7 is a shift of 0, the day the handler shows first.
        assertEquals(7, epg.selectedday);
        // Position 6 is a shift of -1, yesterday.
        shadowOf(epg.epgCalendarList).performItemClick(6);
        StandIn.settle(100);
        ListView day = epg.epgDayList;
        long yesterday = epg.epg.getEpochTimeShifted(-1);
        for (int i = 0; i < day.getAdapter().getCount(); i++) {
            XCEpgItem programme = (XCEpgItem) day.getAdapter().getItem(i);
            long start = Long.parseLong(programme.getStart_timestamp());
            // Each start must lie in yesterday's window: from its start, in epoch seconds, up to
            // 86400 seconds later.
            assertTrue(start >= yesterday && start < yesterday + 86400);
            // The sample programmes all have archive set to 1, so openProgram goes ahead for them.
            assertEquals(Integer.valueOf(1), programme.getHas_archive());
        }
        View row = day.getAdapter().getView(0, null, day);
        // R_symbol is the mark for a programme with archive.
        assertEquals(View.VISIBLE, row.findViewById(R.id.R_symbol).getVisibility());
        assertEquals("Morning News", ((TextView) row.findViewById(R.id.cur_epg_program)).getText().toString());

        // The row click runs openProgram, which starts playerActivity, here TVPlayerSTB.
        shadowOf(day).performItemClick(0);
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(TVPlayerSTB.class.getName(), player.getComponent().getClassName());
        JSONObject params = new JSONObject(player.getStringExtra("params"));
        assertEquals("Morning News", params.getString("name"));
        // The first of yesterday's sample programmes starts exactly at that day's start, which
        // comes back as "start".
        assertEquals(yesterday, params.getLong("start"));
    }

    @Test
    public void theRemoteMovesBetweenTvButtonCalendarAndProgrammes() throws Exception {
        EPGActivitySTB epg = openEpg();
        // The handler focuses the day list after its first showDay.
        assertTrue(epg.epgDayList.isFocused());
        // Left moves focus from the programmes to the calendar, then to the TV button; right moves
        // it back in two steps.
        StandIn.key(epg, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(epg.epgCalendarList.isFocused());
        StandIn.key(epg, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(epg.epgTVbtn.isFocused());
        StandIn.key(epg, KeyEvent.KEYCODE_DPAD_RIGHT);
        StandIn.key(epg, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(epg.epgDayList.isFocused());
        epg.epgTVbtn.performClick();
        // The TV button's click listener finishes the screen.
        assertTrue(epg.isFinishing());
    }

    @Test
    public void theDayWindowRunsFromLocalMidnight() throws Exception {
        EPGActivitySTB epg = openEpg();
        // Now in epoch seconds, the unit the EPG uses.
        long now = System.currentTimeMillis() / 1000;
        long today = epg.epg.getEpochTimeShifted(0);
        // Shift 0 is the start of the current day: its window holds the current time.
        assertTrue(today <= now && now < today + 86400);
        // Each shift of one day moves the start by 86400 seconds.
        assertEquals(today - 86400, epg.epg.getEpochTimeShifted(-1));
        // Labels are the day start in "MM/dd, EEEE" form; the seconds are multiplied by 1000 for
        // the formatter.
        assertEquals(new java.text.SimpleDateFormat("MM/dd, EEEE").format(today * 1000L), epg.epg.getDateShifted(0));
        epg.epg.GetEPGDay(today);
        ListView day = epg.epgDayList;
        // The list on screen holds exactly the day just taken into epgcurarr, with nothing left
        // over from other days.
        assertEquals(day.getAdapter().getCount(), epg.epg.epgcurarr.size());
        for (XCEpgItem programme : epg.epg.epgcurarr) {
            long start = Long.parseLong(programme.getStart_timestamp());
            assertTrue(start >= today && start < today + 86400);
        }
    }

    static String osd(TVPlayerSTB player) {
        // tvPlayerControl shows the pending seek offset.
        return ((TextView) player.findViewById(R.id.tvPlayerControl)).getText().toString();
    }

    @Test
    public void archivePlaysThePortalLinkSeeksPausesAndShowsInfo() throws Exception {
        // Same shape as openProgram's params: id, name and start.
        String params = "{\"id\":10100000,\"name\":\"Morning News\",\"start\":0}";
        TVPlayerSTB player = Robolectric.buildActivity(TVPlayerSTB.class, new Intent().putExtra("params", params)).setup().get();
        // The programme id is resolved to the portal's media link before playback.
        assertEquals("http://portal.example/media/sample.ts", player.mediaUri);
        StandIn.waitFor("the archive", () -> player.customMediaPlayer.isPlaying());

        // Each right press adds one step shown as +00:30, and up adds ten steps, so +01:00 becomes
        // +06:00.
        StandIn.key(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("+00:30", osd(player));
        StandIn.key(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("+01:00", osd(player));
        StandIn.key(player, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("+06:00", osd(player));
        // The jump passes the end of the sample, so the test waits until the position reaches the
        // duration.
        StandIn.waitFor("the end", () -> player.customMediaPlayer.getCurrentPosition() >= player.customMediaPlayer.getDuration());
        // After this pause the next key starts a fresh offset, so down shows -05:00 on its own
        // rather than adding to +06:00.
        StandIn.settle(1100);
        StandIn.key(player, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("-05:00", osd(player));
        // Going back from the end lands within the first 500 ms of the sample.
        StandIn.waitFor("the start", () -> player.customMediaPlayer.getCurrentPosition() < 500);

        View info = player.findViewById(R.id.archiveInfoProgramLayout);
        // The seeks leave the programme info overlay open with the programme's name.
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals("Morning News", ((TextView) player.findViewById(R.id.tvCurDescr)).getText().toString());
        // Play/pause stops playback and a second press starts it again.
        StandIn.key(player, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        StandIn.settle(100);
        assertTrue(!player.customMediaPlayer.isPlaying());
        StandIn.key(player, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        StandIn.waitFor("playing again", () -> player.customMediaPlayer.isPlaying());

        // The first back only closes the info overlay; the second leaves the player.
        player.onBackPressed();
        StandIn.settle(50);
        assertEquals(View.GONE, info.getVisibility());
        assertTrue(!player.isFinishing());
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }

    @Test
    public void timesShowHoursAndMinutes() throws Exception {
        TVPlayerSTB player = Robolectric.buildActivity(TVPlayerSTB.class,
                new Intent().putExtra("params", "{\"id\":10100000,\"name\":\"Morning News\",\"start\":0}")).setup().get();
        // 5400000 ms is 90 minutes, giving "01:30"; 59999 ms is under a minute and gives "00:00",
        // so the seconds are dropped.
        assertEquals("01:30", player.archivePlayer.long2time(5400000));
        assertEquals("00:00", player.archivePlayer.long2time(59999));
    }
}
