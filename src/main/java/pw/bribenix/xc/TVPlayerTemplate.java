/*
 * Wraps the media player from CustomMediaPlayerNew together with the views of the programme info
 * panel, so the activity drives playback and the panel through one object. Each setter stores its
 * value and writes it into its view at once. seekDelta keeps seeks inside the media's length.
 * updateDuration copies the player's position and length into the two time labels and the progress
 * bar.
 */
package pw.bribenix.xc;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import pw.bribenix.xc.helpers.CustomPlayerInterface;

public class TVPlayerTemplate {
    public CustomPlayerInterface player;
    String prgName;
    Context mContext;
    TextView chname, chdesc, curPrgName;
    ImageView chlogo;
    String name, logopath, desc;
    SurfaceHolder sh;
    ProgressBar chprogress;
    TextView textCurDuration, textDuration;
    Handler mHandler;
    /**
     * The layout must contain the info-panel views looked up here. findViewById returns null for
     * any it lacks, and the setters would then fail.
     */
    TVPlayerTemplate(Context context, LinearLayout layout, SurfaceHolder surfaceHolder, Handler handler) {
        mContext = context;
        sh = surfaceHolder;
        mHandler = handler;
        chname = layout.findViewById(R.id.tvInfoChName);
        curPrgName = layout.findViewById(R.id.tvCurName);
        chdesc = layout.findViewById(R.id.tvCurDescr);
        chlogo = layout.findViewById(R.id.tvInfoChLogo);
        // handler is passed to the player. In TVPlayer this is the spinner handler, tvProgressH.
        player = new CustomMediaPlayerNew(mContext, mHandler).getPlayer();
        chprogress = layout.findViewById(R.id.tvCurDuration);
        textCurDuration = layout.findViewById(R.id.tvTextCurDuration);
        textDuration = layout.findViewById(R.id.tvTextDuration);
    }

    public void setPrgName(String prgName) {
        this.prgName = prgName;
        curPrgName.setText(prgName);
    }

    public void setName(String name) {
        this.name = name;
        chname.setText(name);
    }

    public void setDesc(String desc) {
        this.desc = desc;
        chdesc.setText(desc);
    }

    public void setLogopath(String logopath) {
        this.logopath = logopath;
        Utils.Companion.getLogo(mContext, logopath, chlogo);
    }

    public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
        sh = surfaceHolder;
        // TVPlayer re-attaches the display through this call when the surface is created and on
        // every resume.
        player.setDisplay(sh);
    }

    public void prepare(String mediaUri) {
        Log.d("PLAYER", "prepare: " + mediaUri);
        player.prepare(mediaUri);
    }

    public void setSize(int w, int h) {
        player.setSize(w, h);
    }
    /**
     * Clamps the target to the range 0 to duration. At 20 s with a -30 s step it seeks to 0. At 58
     * min of a 60-minute recording with +5 min it seeks to the end.
     */
    public void seekDelta(int delta) {
        int dur = player.getDuration();
        int curpos = player.getCurrentPosition() + delta;
        if (curpos <= 0) {
            player.seekTo(0);
        } else if (curpos > dur) {
            player.seekTo(dur);
        } else {
            player.seekTo(curpos);
        }

    }
    public void updateDuration() {
        Integer curDur = player.getCurrentPosition();
        Integer duration = player.getDuration();
        updateDuration(Long.valueOf(curDur), Long.valueOf(duration));
    }
    public void updateDuration(Long curDur, Long duration) {
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm", Locale.getDefault());
        textCurDuration.setText(long2time(curDur));
        textDuration.setText(long2time(duration));
        Long durationSec = duration / 1000;
        Long durationCurSec = (curDur / 1000);
        // The bar counts milliseconds directly. intValue fits lengths up to about 24 days.
        chprogress.setMax(duration.intValue());
        chprogress.setProgress(curDur.intValue());

    }
    /**
     * Shows hours and minutes, not minutes and seconds. For example, 5430000 ms is 90 whole
     * minutes, giving 01:30.
     */
    public String long2time(long time) {
        String hms = String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(time)/60,
                TimeUnit.MILLISECONDS.toMinutes(time) % 60
        );
        return hms;
    }
}
