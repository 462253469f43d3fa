/*
 * Shows a list of radio channels loaded from the portal, plays the chosen channel and drives an
 * audio visualizer from playback status. onCreate wires the views and starts getChannelsThread,
 * which fetches the list off the main thread and hands it to a main-looper Handler that fills the
 * adapter. A click calls playChannel, which releases the previous player and prepares a new one on
 * a worker thread. The player reports back through playBackProgress, which creates or pauses the
 * Visualizer. selectedChannel is shared by the list listeners and onKeyDown so focus returns to
 * the last row, and onStop releases the visualizer and the player.
 */
package pw.bribenix.xc;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;

import pw.bribenix.xc.helpers.CustomPlayerInterface;

public class RadioActivity extends ActivityTemplate {
    ImageButton exitBtn;
    ListView radioList;
    int selectedChannel;
    ArrayList<StalkerAPI.RRadioChannel> radioChannelArrayList;
    RadioListAdapter radioListAdapter;
    AudioVisualizer audioVisualizer;
    final int PERMISSIONS_REQUEST_RECORD_AUDIO = 1;
    private Visualizer mVisualizer;
    CustomPlayerInterface customMediaPlayer;
    StalkerAPI tvapi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already set when the base class setup
        // runs.
        res_layout = R.layout.activity_radio;
        super.onCreate(savedInstanceState);
        GlobalVars.setPref(mContext, "PLAYER", 0);

        audioVisualizer = findViewById(R.id.audioVisualView);

        exitBtn = findViewById(R.id.radioPowerBtn);
        exitBtn.setOnFocusChangeListener(onFocusListener);
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        radioList = findViewById(R.id.radioChannelsList);

        radioList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click plays the row's URL and records its position for later focus restores.
                playChannel(radioChannelArrayList.get(position).url);

                selectedChannel = position;
            }
        });

        radioList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // D-pad selection only records the position and does not start playback.
                selectedChannel = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        radioList.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // On gaining focus the highlighted selector is shown and the last position is
                // restored; on losing it the unselected drawable is used.
                if (b) {
                    radioList.setSelector(R.drawable.item_selected);
                    radioList.setSelection(selectedChannel);
                }
                else
                    radioList.setSelector(R.drawable.item_unselected);
            }
        });

        // An initial player exists before any click, so playChannel and onStop have an instance to
        // release.
        customMediaPlayer = new CustomMediaPlayerNew(mContext).getPlayer();
        tvapi = new StalkerAPI();

        // Runs on a background thread because getRadioList makes a blocking network call.
        new Thread(getChannelsThread).start();
    }

    protected void playChannel(final String url) {
        try {
            customMediaPlayer.release();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Each channel gets a fresh player bound to playbackHandler, and prepare runs on its own
        // thread so the UI thread is not blocked.
        customMediaPlayer = new CustomMediaPlayerNew(mContext, playbackHandler).getPlayer();
        new Thread(new Runnable() {
            @Override
            public void run() {
                customMediaPlayer.prepare(url);
            }
        }).start();
    }

    protected Runnable getChannelsThread = new Runnable() {
        @Override
        public void run() {
            // getRadioList gives an empty list when the portal status is not OK. The adapter is
            // built and the UI message sent only for a non-null, non-empty list, so otherwise the
            // ListView keeps no adapter.
            radioChannelArrayList = tvapi.getRadioList();
            if (radioChannelArrayList != null)
                if (radioChannelArrayList.size() != 0) {
                    radioListAdapter = new RadioListAdapter(mContext, R.layout.radio_channel_item_layout);
                    Handler h = handler;
                    h.sendMessage(h.obtainMessage());
                }
        }

        // Bound to the main looper so the adapter and ListView are touched only on the UI thread.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Clearing before addAll replaces any earlier contents, then row 0 is selected and
                // focused.
                radioListAdapter.clear();
                radioListAdapter.notifyDataSetChanged();
                radioListAdapter.addAll(radioChannelArrayList);
                radioList.setAdapter(radioListAdapter);
                radioList.setSelection(0);
                radioList.requestFocus();
            }
        };
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Left moves only from the list to the exit button, and Right only back from the button to
        // the list at selectedChannel. In any other focus state the key is consumed by returning
        // true, and other keys go to super.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (!radioList.isFocused())
                    return true;
                exitBtn.requestFocus();
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (!exitBtn.isFocused())
                    return true;
                radioList.requestFocus();
                radioList.setSelection(selectedChannel);
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setupVisualizerFxAndUI() {
        final Visualizer mVisualizer = this.mVisualizer;

        try {
            // Without RECORD_AUDIO the permission is requested unless a rationale should be shown,
            // and setup continues either way; a RuntimeException from creating the Visualizer is
            // caught and printed.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {

                if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.RECORD_AUDIO)) {

                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.RECORD_AUDIO},
                            PERMISSIONS_REQUEST_RECORD_AUDIO);
                }
            }

            // Release the last channel's Visualizer, then create one and attach it to our media player.
            if (mVisualizer != null) {
                mVisualizer.release();
                this.mVisualizer = null;
            }
            // Attached to the current player's audio session, so it must be rebuilt for each new
            // player.
            this.mVisualizer = new Visualizer(customMediaPlayer.getAudioSessionId());
            // Index 1 of the range is the largest capture size.
            this.mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
            // Only waveform capture is enabled, at half the maximum rate, and each waveform buffer
            // is passed to audioVisualizer.
            this.mVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener(){
                public void onWaveFormDataCapture(Visualizer visualizer,
                                                  byte[] bytes, int samplingRate) {
                    audioVisualizer.updateVisualizer(bytes);

                }


                public void onFftDataCapture(Visualizer visualizer,
                                             byte[] bytes, int samplingRate) {}}, Visualizer.getMaxCaptureRate() / 2, true, false);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void playBackProgress(int status) {
        // Status 0 builds and enables the visualizer and status 2 disables it; other values are
        // ignored. A null mVisualizer, for example after failed creation, raises a
        // NullPointerException that is caught.
        switch (status) {
            case 0:
                setupVisualizerFxAndUI();
                try {
                    mVisualizer.setEnabled(true);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    mVisualizer.setEnabled(false);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;
        }
   }

    @Override
    protected void onStop() {
        super.onStop();
        // The field is nulled after release so a later setup does not release it again.
        if (mVisualizer != null) {
            mVisualizer.release();
            mVisualizer = null;
        }

        try {
            customMediaPlayer.release();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
