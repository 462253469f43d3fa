/*
 * Shows one channel's programme guide as a calendar of days beside that day's programmes. onCreate
 * fills the calendar from CustomEPG date labels, then loads the channel's long EPG on a worker
 * thread and, through a main-looper Handler, shows today and focuses the programme list. A
 * calendar click calls showDay, which refills the programme list for that day. A programme click
 * calls openProgram, which starts playerActivity only for programmes with archive. selectedday and
 * selectedprograminlist follow the calendar position and the highlighted programme.
 */
package pw.bribenix.xc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.JsonObject;

import java.util.ArrayList;

import pw.bribenix.xc.helpers.XCEpgItem;

/**
 * EPG of one channel, the "stream_id" extra: a calendar of days beside the chosen day's programmes.
 * Subclasses set res_layout, epg_activity_layout and playerActivity before super.onCreate.
 */
public class EPGActivity extends ActivityTemplate {
    /**
     * Layout id handed to CustomEPG in onCreate, so it must already be set when onCreate runs.
     */
    int epg_activity_layout;
    /**
     * Activity class started by openProgram for a programme with archive.
     */
    Class playerActivity;
    ListView epgDayList;
    ListView epgCalendarList;
    Button epgTVbtn;
    /**
     * Calendar position of the shown day: 0 is daysBack days ago and daysBack itself is today.
     */
    int selectedday;
    /**
     * Highlighted programme row: reset to 0 by showDay and updated by the selection listener.
     */
    int selectedprograminlist;
    CustomEPG epg;
    int streamId;
    /**
     * The calendar runs from a week back, as far as the archive reaches, to tomorrow.
     */
    final int daysBack = 7;
    /**
     * Calendar position p stands for a shift of p - daysBack days, so with 7 and 1 the positions
     * run from 0 (a week ago) through 8 (tomorrow).
     */
    final int daysForward = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra the stream id is 0.
        streamId = getIntent().getIntExtra("stream_id", 0);
        epg = new CustomEPG(mContext, epg_activity_layout);
        epgDayList = findViewById(R.id.epgDayList);
        epgCalendarList = findViewById(R.id.epgCalendarList);
        epgTVbtn = findViewById(R.id.epgTVBtn);
        epgTVbtn.setOnFocusChangeListener(onFocusChangeListener());
        epgTVbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ArrayList<String> days = new ArrayList<>();
        // i runs from -7 to 1, giving nine labels whose list positions 0..8 line up with showDay's
        // day - daysBack shift.
        for (int i = -daysBack; i <= daysForward; i++) {
            days.add(epg.getDateShifted(i));
        }
        epgCalendarList.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, days));
        epgCalendarList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showDay(position);
            }
        });
        epgDayList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedprograminlist = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        epgDayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openProgram(position);
            }
        });

        // The long EPG is fetched once, off the main thread; today is shown when it arrives.
        final Handler shown = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Position daysBack is a shift of 0, today.
                showDay(daysBack);
                epgDayList.requestFocus();
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocks this worker thread, not the UI, while the channel's EPG loads.
                epg.GetLongEPG(streamId);
                // Sent only after GetLongEPG has returned, so showDay and the focus change run on
                // the main thread after the load.
                shown.sendEmptyMessage(0);
            }
        }).start();
    }

    /**
     * Shows the programmes of the calendar's day at position day.
     */
    void showDay(int day) {
        // showDay is also called from the handler, so the selection is kept here and not only in
        // the click listener.
        selectedday = day;
        selectedprograminlist = 0;
        // Converts the calendar position into a day shift, for example position 6 with daysBack 7
        // gives -1, yesterday's start time.
        epg.GetEPGDay(epg.getEpochTimeShifted(day - daysBack));
        epg.ShowDayEPG(epgDayList, true);
        // Keeps the calendar on the shown day, including today when the handler calls this first.
        epgCalendarList.setSelection(day);
    }

    /**
     * A programme with archive opens playerActivity with the programme as StalkerAPI.RTVEPGItem
     * JSON in "params"; others do nothing.
     */
    void openProgram(int position) {
        XCEpgItem item = epg.getCurrentProgram(position);
        // has_archive is an Integer, so null is checked before the comparison unboxes it; null or
        // any value but 1 leaves the screen as it is.
        if (item == null || item.getHas_archive() == null || item.getHas_archive() != 1) {
            return;
        }
        JsonObject params = new JsonObject();
        // id and start are parsed with Integer.parseInt, which throws NumberFormatException for
        // text that is not a whole number.
        params.addProperty("id", Integer.parseInt(item.getId()));
        params.addProperty("name", item.getTitle());
        params.addProperty("start", Integer.parseInt(item.getStart_timestamp()));
        Intent intent = new Intent(mContext, playerActivity);
        // The player gets the programme as one JSON string under "params", with id, name and
        // start.
        intent.putExtra("params", params.toString());
        startActivity(intent);
    }
}
