/*
 * Plays one movie or series episode described by a JSON "object" intent extra, and hands the
 * stream URI it builds to a TVPlayerTemplate drawn on this activity's SurfaceView. onCreate parses
 * the extra and wires the on-screen buttons for pause, five-minute skips, audio and subtitle
 * language cycling and scaling mode, then calls onPlayFinish to choose the URI and prepare
 * playback. playBackProgress with action 1 shows the spinner; with action 0 it fills mediaTracks
 * and reveals the language controls. The language-cycling methods read mediaTracks and do nothing
 * while it is still null. The info panel hides itself through a Timer that posts back to the main
 * looper, and seek presses that come close together add up into one offset shown on screen.
 */
package pw.bribenix.xc;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.Timer;
import java.util.TimerTask;

import pw.bribenix.xc.helpers.CustomPlayerInterface;
import pw.bribenix.xc.helpers.XCApi;
import pw.bribenix.xc.helpers.XCMovieData;

public class VideoPlayer extends ActivityTemplate {

    SurfaceView videoPlayerView;
    TextView videoPlayerControl;
    TextView videoPause;
    ProgressBar videoProgress;

    XCApi tvapi;
    String prg_name;

    String intentExtra;
    String mediaUri;

    String osd_minutes;

    /**
     * seek_start_time holds the time of the last seek press, seek_time the offset summed over
     * recent presses, and seek_waiting_time the window in ms within which presses add up.
     */
    long seek_start_time;
    long seek_time=0;
    long seek_waiting_time=1000;

    /**
     * 30 000 ms is 30 s; the REW and FWD buttons use seek_ffwd_delta, 5*60*1000 = 300 000 ms,
     * which is five minutes.
     */
    final int seek_fwd_delta=30000;
    final int seek_ffwd_delta=5*60*1000;

    LinearLayout archiveInfoProgramLayout;

    Timer infoTimer;

    TVPlayerTemplate archivePlayer;

    Intent intent;
    int info_layout_res;

    XCMovieData movieObj;

    boolean initstarted=true;
    boolean paused = false;

    final String TAG = "PLAYER_ACTIVITY";

    /**
     * Toggles playback; the icon set is the action the next press will take, so a paused player
     * shows the play icon.
     */
    private View.OnClickListener pauseClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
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
    CustomPlayerInterface customMediaPlayer;
    
    ImageButton btnFwd;
    ImageButton btnRew;
    ImageButton btnPause;
    ImageButton btnLanguage;
    ImageButton btnCC;
    TextView textSubtitleLanguage;
    TextView textAudioLanguage;
    SurfaceHolder sh;
    ImageButton btnAspect;
    TextView textAspect;
    SubtitleView subtitleView;

    FrameLayout subtitleViewLayout;

    /**
     * Swaps the button background between the selected and unselected drawables so D-pad focus is
     * visible.
     */
    View.OnFocusChangeListener btnFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(hasFocus){
                v.setBackground(getDrawable(R.drawable.item_selected));
            } else {
                v.setBackground(getDrawable(R.drawable.item_unselected));
            }
        }
    };

    private View.OnFocusChangeListener textOnFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(hasFocus){
                v.setBackgroundResource(R.drawable.item_unselected); //if it is focus, then set BG color
            } else {
                v.setBackgroundResource(R.color.black); // or unfocus
            }
        }
    };
    /**
     * Stays null until playBackProgress(0) fetches the tracks from the player.
     */
    CustomPlayerInterface.MediaTracks mediaTracks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intent = getIntent();
        intentExtra = intent.getStringExtra("object");

        // Malformed JSON is caught and turned into null, and Gson also returns null for a null
        // string, so a missing extra ends up in the same check below.
        try { movieObj = new Gson().fromJson(intentExtra, XCMovieData.class); } catch (JsonParseException e) { movieObj = null; }

        // Finishes and returns early so that none of the setup below runs against a null movie.
        if(movieObj==null) {
            finish();
            return;
        }

        GlobalVars.setPref(mContext, "PLAYER",0);

        videoProgress = findViewById(R.id.tvProgress);

        tvapi = new XCApi(mContext);

        prg_name = movieObj.getName();

        videoPlayerControl = findViewById(R.id.tvPlayerControl);
        videoPlayerView = findViewById(R.id.tvPlayerView);

        osd_minutes = getResources().getString(R.string.minutes);

        archiveInfoProgramLayout = findViewById(R.id.archiveInfoProgramLayout);

        videoPause = findViewById(R.id.tvPause);

        btnPause = findViewById(R.id.btnPause);
        btnPause.setOnFocusChangeListener(btnFocusListener);
        btnPause.setOnClickListener(pauseClick);

        btnRew = findViewById(R.id.btnREW);
        btnRew.setOnFocusChangeListener(btnFocusListener);

        textAudioLanguage = findViewById(R.id.textAudioLanguage);

        textSubtitleLanguage = findViewById(R.id.textSubtitleLanguage);
        // Hidden at the start; buttonTextOnClick shows and hides it together with the subtitle
        // view.
        textSubtitleLanguage.setVisibility(View.INVISIBLE);
        textSubtitleLanguage.setOnFocusChangeListener(textOnFocusListener);
        textSubtitleLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loopSwitchTextTrack();
            }
        });
        subtitleViewLayout = findViewById(R.id.subtitleViewLayout);

        // Built in code rather than from layout; a fractional size of 0.2 sets the text height to
        // a fifth of the view's height.
        subtitleView = new SubtitleView(mContext,null);
        subtitleView.setEnabled(true);
        subtitleView.setFractionalTextSize(0.2f);

        subtitleViewLayout.addView(subtitleView);
        btnRew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The on-screen offset and the actual seek use the same delta, so what the viewer
                // sees matches the jump.
                seekTimeOSD(-seek_ffwd_delta);
                archivePlayer.seekDelta(-seek_ffwd_delta);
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
        btnCC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonTextOnClick();
            }
        });


        btnLanguage = findViewById(R.id.btnLang);
        btnLanguage.setOnFocusChangeListener(btnFocusListener);
        btnLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loopSwitchAudioTrack();
            }
        });

        btnAspect = findViewById(R.id.btnAspect);
        btnAspect.setOnFocusChangeListener(btnFocusListener);
        btnAspect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loopSwitchAspect();
            }
        });

        textAspect = findViewById(R.id.textImageAspect);

        // Seeding this at creation means a seek pressed within the first second still adds onto
        // seek_time, which starts at 0.
        seek_start_time = System.currentTimeMillis();
        sh = videoPlayerView.getHolder();

        // Both stay hidden until setOSDText or delayedInfo shows them.
        videoPlayerControl.setVisibility(View.GONE);
        archiveInfoProgramLayout.setVisibility(View.GONE);

        // The template receives the info layout, the surface holder and playbackHandler; the
        // player object used throughout is taken from it on the next line.
        archivePlayer = new TVPlayerTemplate(mContext, archiveInfoProgramLayout, sh, playbackHandler);

        customMediaPlayer = archivePlayer.player;
        customMediaPlayer.setSubtitleView(subtitleView);

        // Surface creation and resizes are passed on to the template, and destroying the surface
        // releases the player.
        sh.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                archivePlayer.setSurfaceHolder(sh);
                archivePlayer.setSize(videoPlayerView.getWidth(), videoPlayerView.getHeight());
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int w, int h) {
                archivePlayer.setSize(w,h);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                customMediaPlayer.release();
            }
        });
        // Despite its name, this call starts the first load of the stream.
        onPlayFinish(movieObj);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Pushes the spinner down toward the middle: with a 1080 px view, 540 - 50 = 490, so the
        // top padding is 245.
        int height = videoPlayerView.getHeight();
        int vh = 50;

        int padding = (height / 2) - vh;

        videoProgress.setPadding(0,padding / 2,0,0);

    }

    @Override
    public void onBackPressed() {

        // Back first closes the info panel; only when the panel is hidden does it leave the
        // activity.
        if(archiveInfoProgramLayout.getVisibility() == View.VISIBLE) {
            archiveInfoProgramLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Refreshes the duration every time, but only shows the panel, focuses pause and starts the
     * auto-hide timer when the panel is hidden.
     */
    protected void delayedInfo() {

        archivePlayer.updateDuration();

        if(archiveInfoProgramLayout.getVisibility() == View.GONE) {
            archiveInfoProgramLayout.setVisibility(View.VISIBLE);
            btnPause.requestFocus();
            btnPause.requestFocusFromTouch();

            setTimerInfo();
        }
    }

    /**
     * Cancels any pending timer first, so each call restarts a full 10-second countdown instead of
     * stacking several hides.
     */
    protected void setTimerInfo() {
        if (infoTimer!=null) {
            infoTimer.cancel();
            infoTimer=null;
        }
        infoTimer = new Timer();
        infoTimer.schedule(new TimerTask() {
            // TimerTask runs on a background thread, so the visibility change is posted to a
            // main-looper handler before it touches the view.
            @SuppressLint("HandlerLeak")
            Handler h = new Handler(Looper.getMainLooper()){
                @Override
                public void handleMessage(Message msg) {
                    archiveInfoProgramLayout.setVisibility(View.GONE);
                }

            };

            @Override
            public void run() {
                h.sendMessage(h.obtainMessage());
            }
        }, 10000);
    }

    /**
     * The text is always updated, but a hide is only scheduled when the view goes from hidden to
     * visible, so it hides 5 s after it first appears even if later calls change the text.
     */
    private void setOSDText(String text) {
        videoPlayerControl.setText(text);

        if(videoPlayerControl.getVisibility() == View.GONE) {
            videoPlayerControl.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    videoPlayerControl.setVisibility(View.GONE);
                }
            },5000);
        }
    }

    /**
     * Presses less than seek_waiting_time apart add to the running offset; a later press starts
     * over. Example: FWD twice 0.5 s apart gives 300 000 then 600 000, shown as "+10:00"; REW 2 s
     * later resets to -300 000, shown as "-05:00".
     */
    protected void seekTimeOSD(int delta) {

        long current = System.currentTimeMillis();

        if((current - seek_start_time) < seek_waiting_time) {
            seek_time += delta;
        } else {
            seek_time = delta;
        }

        // Updated after the check, so the window is measured from the previous press and a quick
        // chain keeps adding up.
        seek_start_time = current;

        final String minus = "-";
        final String plus = "+";
        long val = seek_time;
        String sign;

        if(val>=0) {
            sign = plus;
        } else {
            val=-val;
            sign = minus;
        }

        // Converts milliseconds to whole seconds, dropping any remainder, because
        // formatElapsedTime takes seconds.
        val = val/1000;

        String new_duration = DateUtils.formatElapsedTime(val);
        String message = sign+new_duration;

        setOSDText(message);
    }

    /**
     * A non-empty direct source takes priority; otherwise the URL is built from the stream id and
     * container extension as series or VOD content.
     */
    protected void onPlayFinish(XCMovieData movieObj) {
        playBackProgress(1);
        tvapi = new XCApi(mContext);

        if(movieObj.getDirect_source() != null && movieObj.getDirect_source().length() > 0) {
            mediaUri = movieObj.getDirect_source();
        } else if(movieObj.is_series()) {
            mediaUri = tvapi.getMediaUrl(movieObj.getStream_id(), XCApi.ContentTypes.SERIES, movieObj.getContainer_extension());
        } else {
            mediaUri = tvapi.getMediaUrl(movieObj.getStream_id(), XCApi.ContentTypes.VOD, movieObj.getContainer_extension());
        }
        archivePlayer.prepare(mediaUri);
    }

    /**
     * Released only when set, because onCreate can finish before the player exists.
     */
    @Override
    protected void onDestroy() {
        if (customMediaPlayer != null) customMediaPlayer.release();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        customMediaPlayer.pause();
        initstarted = false;
        super.onPause();
    }

    /**
     * onPause pauses the player, onStop releases it, and onResume prepares the stored mediaUri
     * again and reattaches the surface holder; onResume also runs right after onCreate.
     */
    @Override
    protected void onStop() {
        customMediaPlayer.release();
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        archivePlayer.prepare(mediaUri);
        archivePlayer.setSurfaceHolder(sh);
    }

    /**
     * Moves to the next audio language and wraps around: with [en, de, fr] and fr preferred, fr is
     * at size-1, so en is chosen. If the preferred value is not in a non-empty list, indexOf
     * returns -1 and the first entry is picked. Both preferences are sent so the subtitle choice
     * is kept.
     */
    protected void loopSwitchAudioTrack() {

        if(mediaTracks == null) {
            return;
        }

        int size = mediaTracks.audioLanguages.size();
        int prefLanguagePos = mediaTracks.audioLanguages.indexOf(mediaTracks.preferredAudioLanguages);
        int newLanguagePos;

        if (prefLanguagePos < size - 1) {
            newLanguagePos = prefLanguagePos + 1;
        } else {
            newLanguagePos = 0;
        }
        String trackname = mediaTracks.audioLanguages.get(newLanguagePos);
        mediaTracks.preferredAudioLanguages = trackname;
        customMediaPlayer.setTrack(mediaTracks.preferredAudioLanguages,mediaTracks.preferredTextLanguages);
        textAudioLanguage.setText(mediaTracks.preferredAudioLanguages);
    }

    /**
     * Same wraparound as the audio cycle, applied to subtitle languages; the current audio
     * preference is passed along unchanged.
     */
    protected void loopSwitchTextTrack() {

        if(mediaTracks == null) {
            return;
        }
        int size = mediaTracks.textLanguages.size();
        int prefLanguagePos = mediaTracks.textLanguages.indexOf(mediaTracks.preferredTextLanguages);
        int newLanguagePos;

        if (prefLanguagePos < size - 1) {
            newLanguagePos = prefLanguagePos +1;
        } else {
            newLanguagePos = 0;
        }
        String trackname = mediaTracks.textLanguages.get(newLanguagePos);
        mediaTracks.preferredTextLanguages = trackname;
        customMediaPlayer.setTrack(mediaTracks.preferredAudioLanguages,mediaTracks.preferredTextLanguages);
        textSubtitleLanguage.setText(mediaTracks.preferredTextLanguages);
    }

    // toggles between aspect modes 1 and 2, other modes stay unchanged
    private void loopSwitchAspect() {
        switch (customMediaPlayer.getAspect()){
            case C.VIDEO_SCALING_MODE_SCALE_TO_FIT:{
            customMediaPlayer.setAspect(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                break;
            }
            case C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING: {
            customMediaPlayer.setAspect(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                break;
            }

        }
    }

    /**
     * The language button appears only when there is more than one audio language, and the CC
     * button when there is at least one subtitle language. Explicit focus ids then rebuild the
     * D-pad chain around the shown buttons, including the subtitle label only while it is visible.
     */
    protected void createLanguageSwitch() {

        if(mediaTracks == null) {
            return;
        }

        if(mediaTracks.audioLanguages.size() > 1) {
            btnLanguage.setVisibility(View.VISIBLE);
            textAudioLanguage.setText(mediaTracks.preferredAudioLanguages);

            btnAspect.setNextFocusRightId(R.id.btnLang);
            btnLanguage.setNextFocusLeftId(R.id.btnAspect);

            btnLanguage.setNextFocusRightId(R.id.btnPause);
            btnPause.setNextFocusLeftId(R.id.btnLang);
        }
        if(mediaTracks.textLanguages.size() > 0) {
            btnCC.setVisibility(View.VISIBLE);
            btnFwd.setNextFocusRightId(R.id.btnCC);
            btnCC.setNextFocusLeftId(R.id.btnFWD);

            textSubtitleLanguage.setText(mediaTracks.preferredTextLanguages);
            if(textSubtitleLanguage.getVisibility() == View.VISIBLE){
                btnCC.setNextFocusRightId(R.id.textSubtitleLanguage);
                textSubtitleLanguage.setNextFocusRightId(R.id.btnAspect);
                textSubtitleLanguage.setNextFocusLeftId(R.id.btnCC);
                btnAspect.setNextFocusLeftId(R.id.textSubtitleLanguage);
            }
            else {
                btnCC.setNextFocusRightId(R.id.btnAspect);
                btnAspect.setNextFocusLeftId(R.id.btnCC);
            }
        }
    }

    /**
     * Shows or hides the subtitle label and the rendered subtitles together. The label stops being
     * focusable while hidden and the focus chain goes from CC straight to aspect, so D-pad right
     * never lands on an invisible view.
     */
    public void buttonTextOnClick() {
        if(textSubtitleLanguage.getVisibility() == View.VISIBLE) {
            textSubtitleLanguage.setFocusable(false);
            textSubtitleLanguage.setVisibility(View.INVISIBLE);
            btnCC.setNextFocusRightId(R.id.btnAspect);
            btnAspect.setNextFocusLeftId(R.id.btnCC);
            subtitleView.setVisibility(View.INVISIBLE);
        }
        else {
            textSubtitleLanguage.setFocusable(true);
            textSubtitleLanguage.setVisibility(View.VISIBLE);
            subtitleView.setVisibility(View.VISIBLE);
            btnCC.setNextFocusRightId(R.id.textSubtitleLanguage);
            textSubtitleLanguage.setNextFocusRightId(R.id.btnAspect);
            textSubtitleLanguage.setNextFocusLeftId(R.id.btnCC);
            btnAspect.setNextFocusLeftId(R.id.textSubtitleLanguage);
        }
    }

    /**
     * Runs the parent handling first. Any action other than 0 or 1 gets only that parent handling.
     */
    @Override
    public void playBackProgress(int action) {
        super.playBackProgress(action);

        switch (action) {
            case 0: { //not iddle
                mediaTracks = customMediaPlayer.getMediaTracks();
                createLanguageSwitch();
                videoProgress.setVisibility(View.GONE);
            }
            break;
            case 1: { //init
                videoProgress.setVisibility(View.VISIBLE);
            }
            break;
        }

    }

}
