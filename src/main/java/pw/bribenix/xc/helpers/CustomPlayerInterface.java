/*
 * Defines the operations a video player must offer so callers can play a URL and control it
 * without depending on a concrete player. Callers prepare a URL, then drive playback, position and
 * aspect through the control methods, attach output through setDisplay, setSurfaceHolder and
 * setSubtitleView, and inspect or change tracks through getMediaTracks and setTrack.
 */
package pw.bribenix.xc.helpers;

import android.view.SurfaceHolder;

import com.google.android.exoplayer2.ui.SubtitleView;

import java.util.ArrayList;

public interface CustomPlayerInterface {
    void prepare(String url);

    void start();

    void stop();

    void pause();

    void release();

    int getCurrentPosition();

    boolean isPlaying();

    int getDuration();

    int getVideoHeight();

    int getVideoWidth();

    void setDisplay(SurfaceHolder sh);

    void seekTo(int mp);

    void setAspect(int a);

    int getAspect();

    int getAudioSessionId();

    void setSubtitleView(SubtitleView s);

    void setSize(int height, int width);

    void setChannelID(int cid);

    int getChannelID();

    void setSurfaceHolder(SurfaceHolder s);

    /**
     * Returns the plain data holder below, which describes the available and preferred audio and
     * text tracks.
     */
    MediaTracks getMediaTracks();

    void setTrack(String type, String value);

    /**
     * Has no constructor or initialisers, so its lists and strings stay null until an
     * implementation fills them in.
     */
    class MediaTracks {
        public ArrayList<String> audioLanguages;
        public ArrayList<String> textLanguages;
        public String preferredAudioLanguages;
        public String preferredTextLanguages;
        public ArrayList<Integer> renderers;
    }
}
