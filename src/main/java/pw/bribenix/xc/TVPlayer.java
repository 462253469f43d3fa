/*
 * Plays one archived TV programme. onCreate decodes the programme passed as JSON in the "params"
 * extra and fetches its stream address through StalkerAPI on a separate thread. It then builds the
 * on-screen controls and hands the surface to a TVPlayerTemplate, which owns the media player.
 * onPlayFinish prepares the stream off the main thread while the tvProgressH handler shows and
 * hides the spinner. Seek buttons and keys go through seekTimeOSD, which sums quick presses into
 * one on-screen offset, and then through the template's seekDelta. The lifecycle methods pause,
 * release and re-prepare the shared player.
 */
package pw.bribenix.xc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;

import pw.bribenix.xc.helpers.CustomPlayerInterface;

public class TVPlayer extends ActivityTemplate {
    CustomPlayerInterface customMediaPlayer;
    SurfaceView tvPlayerView;
    TextView tvPlayerControl;
    TextView tvPause;
    ProgressBar tvProgress;
    LinearLayout archiveInfoProgramLayout;
    ImageButton btnRew, btnFwd, btnCC, btnAspect, btnLanguage, btnPause;
    TVPlayerTemplate archivePlayer;
    SurfaceHolder sh;
    StalkerAPI tvapi;
    Handler tvDescH;
    Handler tvControlsH;
    Handler tvProgressH;
    String mediaUri;
    String prg_id;
    String prg_name;
    String osd_minutes;
    String starttime;
    Intent intent;
    /**
     * seek_start_time is the time of the last seek press. A press less than seek_waiting_time
     * (1000 ms) after it adds to seek_time instead of restarting it.
     */
    long seek_start_time;
    long seek_time = 0;
    long seek_waiting_time = 1*1000;
    TextView textAspect, textSoundLanguage;
    /**
     * Seek steps are in milliseconds: 30 s for a short seek and 5 min (300000 ms) for a long one.
     */
    final int seek_fwd_delta = 30*1000;
    final int seek_ffwd_delta = 5*60*1000;
    int info_layout_res;
    /**
     * onPause clears this flag, so onResume knows the stream must be prepared again.
     */
    boolean initstarted = true;
    boolean paused = false;
    final String TAG = "PLAYER_ACTIVITY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobalVars.setPref(mContext, "PLAYER", 2);
        intent = getIntent();
        // params must hold an RTVEPGItem as JSON. If the extra is missing, fromJson returns null
        // and the field reads below throw.
        String params = intent.getStringExtra("params");
        Gson g = new Gson();
        StalkerAPI.RTVEPGItem pEpgItem = g.fromJson(params, StalkerAPI.RTVEPGItem.class);
        prg_id = String.valueOf(pEpgItem.id);
        prg_name = pEpgItem.name;
        starttime = String.valueOf(pEpgItem.start);

        tvapi = new StalkerAPI();
        Log.d(TAG, "onCreate: " + prg_id);
        Log.d(TAG, "onCreate: " + prg_name);
        // onCreate does not go on until this thread ends, so mediaUri is set before onPlayFinish
        // passes it to prepare.
        Thread geturl = new Thread(new Runnable() {
            @Override
            public void run() {
                mediaUri = tvapi.GetTVProgramURL(prg_id);
            }
        });
        geturl.start();
        while(geturl.isAlive()) {
            // waiting
        }
        tvPlayerControl = findViewById(R.id.tvPlayerControl);
        tvPlayerView = findViewById(R.id.tvPlayerView);
        tvProgress = findViewById(R.id.tvProgress);
        osd_minutes = getResources().getString(R.string.minutes);
        archiveInfoProgramLayout = findViewById(R.id.archiveInfoProgramLayout);
        // custom controls
        tvPause = findViewById(R.id.tvPause);
        btnPause = findViewById(R.id.btnPause);
        btnPause.setOnFocusChangeListener(btnFocusListener);
        btnPause.setOnClickListener(pauseClick);
        btnRew = findViewById(R.id.btnREW);
        btnRew.setOnFocusChangeListener(btnFocusListener);
        // The on-screen REW and FWD buttons move by the 5-minute step, while the remote's left and
        // right keys in TVPlayerSTB use the 30-second step.
        btnRew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seekTimeOSD(-1*seek_ffwd_delta);
                archivePlayer.seekDelta(-1*seek_ffwd_delta);
            }
        });
        btnFwd = findViewById(R.id.btnFWD);
        btnFwd.setOnFocusChangeListener(btnFocusListener);
        btnFwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seekTimeOSD(seek_ffwd_delta);
                archivePlayer.seekDelta(seek_ffwd_delta);
            }
        });
        btnCC = findViewById(R.id.btnCC);
        btnCC.setOnFocusChangeListener(btnFocusListener);
        btnLanguage = findViewById(R.id.btnLang);
        btnLanguage.setOnFocusChangeListener(btnFocusListener);
        btnLanguage.setOnClickListener(switchAudioTrack);
        btnAspect = findViewById(R.id.btnAspect);
        btnAspect.setOnFocusChangeListener(btnFocusListener);
        textAspect = findViewById(R.id.textImageAspect);
        textSoundLanguage = findViewById(R.id.textAudioLanguage);
        // Of the control buttons, only pause is left visible. The others are hidden from the
        // start.
        btnRew.setVisibility(View.INVISIBLE);
        btnFwd.setVisibility(View.INVISIBLE);
        btnCC.setVisibility(View.INVISIBLE);
        btnAspect.setVisibility(View.INVISIBLE);
        btnLanguage.setVisibility(View.INVISIBLE);
        textSoundLanguage.setVisibility(View.INVISIBLE);
        // seek time
        seek_start_time = System.currentTimeMillis();
        // handlers
        sh = tvPlayerView.getHolder();

        // The three handlers run on the main looper. Any thread can show a view by sending what 1
        // or hide it with what 0. Other codes are ignored.
        tvProgressH = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1){
                    tvProgress.setVisibility(View.VISIBLE);
                }
                else if (msg.what == 0){
                    tvProgress.setVisibility(View.GONE);
                }
            }
        };
        tvControlsH = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        tvPlayerControl.setVisibility(View.VISIBLE);
                        break;
                    case 0:
                        tvPlayerControl.setVisibility(View.GONE);
                }
            }
        };
        tvDescH = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        archiveInfoProgramLayout.setVisibility(View.VISIBLE);
                        break;
                    case 0:
                        archiveInfoProgramLayout.setVisibility(View.GONE);
                }
            }
        };
        // Both overlays start hidden. setOSDText, delayedInfo and tvDescH bring them up later.
        tvPlayerControl.setVisibility(View.GONE);
        archiveInfoProgramLayout.setVisibility(View.GONE);

        // The template is built before the surface exists. The callback below attaches the holder
        // and size once the surface is created.
        archivePlayer = new TVPlayerTemplate(mContext, archiveInfoProgramLayout, sh, tvProgressH);
        customMediaPlayer = archivePlayer.player;
        sh.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                archivePlayer.setSurfaceHolder(sh);
                archivePlayer.setSize(tvPlayerView.getWidth(), tvPlayerView.getHeight());
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int w, int h) {
                archivePlayer.setSize(w, h);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                // When the surface goes away the player is released, as it is in onStop and
                // onDestroy.
                customMediaPlayer.release();
            }
        });

        // Starts the first playback of mediaUri. onResume skips its own prepare while initstarted
        // is still true.
        onPlayFinish();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Pads the spinner down by half of (half the view height minus 50). For a 1080-pixel view
        // that is (540 - 50) / 2 = 245 pixels.
        int height = tvPlayerView.getHeight() / 2 - 50;
        tvProgress.setPadding(0, (height / 2), 0, 0);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the programme info panel if it is open. Only a press while the panel
        // is hidden leaves the activity.
        int visib = archiveInfoProgramLayout.getVisibility();
        if (visib == View.VISIBLE){
            tvDescH.sendEmptyMessage(0);
        } else {
            super.onBackPressed();
        }
    }
    View.OnFocusChangeListener btnFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            if (b == true) {
                view.setBackground(getDrawable(R.drawable.item_selected));
            } else {
                view.setBackground(getDrawable(R.drawable.item_unselected));
            }
        }
    };
    /* ***** BUTTONS ONCLICK ******/
    View.OnClickListener switchAudioTrack = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

        }
    };
    /* custom pause. */
    private View.OnClickListener pauseClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The icon shows the action the next click will take. While paused it shows the pause
            // icon and playback starts.
            if (paused) {
                btnPause.setImageDrawable(getDrawable(R.drawable.ic_pause));
                customMediaPlayer.start();
                paused = false;
            } else {
                btnPause.setImageDrawable(getDrawable(R.drawable.ic_play));
                customMediaPlayer.pause();
                paused = true;
            }
        }
    };

    protected void delayedInfo() {
        // The time labels and progress bar are refreshed on every call, even when the panel is
        // already showing.
        archivePlayer.updateDuration();
        // Only a hidden panel is shown and given a hide timer. The panel therefore closes 15 s
        // after it opened, however many keys follow.
        if (archiveInfoProgramLayout.getVisibility() == View.GONE) {
            archiveInfoProgramLayout.setVisibility(View.VISIBLE);
            btnPause.requestFocus();
            btnPause.requestFocusFromTouch();
            // Handler() binds to the calling thread's looper, so delayedInfo must be called on the
            // main thread, as the key handlers do.
            Handler hideHandler = new Handler();
            hideHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    archiveInfoProgramLayout.setVisibility(View.GONE);
                }
            }, 15000);
        }
    }

    // TVPlayer OSD methods
    private void setOSDText(String text) {
        tvPlayerControl.setText(text);
        // The text is replaced on every call, but the 5-second hide timer starts only when the
        // label was hidden. A burst of seeks therefore hides it 5 s after the first press.
        if (tvPlayerControl.getVisibility() == View.GONE) {
            tvPlayerControl.setVisibility(View.VISIBLE);
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tvPlayerControl.setVisibility(View.GONE);
                }
            }, 5000);
        }
    }

    protected void seekTimeOSD(int time) {
        String sign;
        long now = System.currentTimeMillis();
        // Example: two 30-second presses 400 ms apart give seek_time 60000, shown as +01:00. A
        // press 1.5 s later restarts at its own step.
        if ((now - seek_start_time) < seek_waiting_time)
                seek_time += time;
        else
            seek_time = time;
        // The window is measured from the last press, not the first, so a steady run of presses
        // keeps summing.
        seek_start_time = now;
        // the accumulated seek keeps its sign; only the shown value is made positive
        long shownTime = seek_time;
        if (shownTime >= 0) {
            sign = "+";
        } else {
            sign = "-";
            shownTime *= -1;
        }
        // formatElapsedTime takes seconds, hence the division. For example, -300000 ms shows as
        // -05:00.
        setOSDText(sign + DateUtils.formatElapsedTime(shownTime/1000));

    }

    protected void onPlayFinish() {
        tvProgressH.sendEmptyMessage(1); // tvProgress = visible
        tvapi = new StalkerAPI();
        Thread playerthread = new Thread(new Runnable() {
            // The handler is bound to the main looper, so the programme name is written into the
            // info view on the UI thread.
            Handler handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    archivePlayer.setDesc(prg_name);
                }
            };
            @Override
            public void run() {
                // The name is set and the spinner hidden only after prepare returns on this
                // thread.
                archivePlayer.prepare(mediaUri);
                handler.sendMessage(handler.obtainMessage());
                tvProgressH.sendEmptyMessage(0); // tvProgress =  gone
            }
        });
        playerthread.start();
    }

    @Override
    protected void onDestroy() {
        customMediaPlayer.release();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        customMediaPlayer.pause();
        initstarted = false;
        super.onPause();
    }

    @Override
    protected void onStop() {
        customMediaPlayer.release();
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onStop releases the player, so each resume after a pause prepares mediaUri again and
        // reattaches the holder. The first resume leaves the prepare to onPlayFinish.
        if (!initstarted) archivePlayer.prepare(mediaUri);
        archivePlayer.setSurfaceHolder(sh);

    }
}
