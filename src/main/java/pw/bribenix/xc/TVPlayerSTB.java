/*
 * Remote-control version of TVPlayer. It picks the player and info layouts before the parent
 * onCreate runs, then maps remote keys to the parent's pause, info and seek actions. Left/right
 * and the media rewind and fast-forward keys seek by 30 seconds, and up/down by 5 minutes. Every
 * seek also refreshes and opens the info panel.
 */
package pw.bribenix.xc;

import android.os.Bundle;
import android.view.KeyEvent;

public class TVPlayerSTB extends TVPlayer {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both layout fields are set before super.onCreate, which looks up its views right away.
        res_layout = R.layout.player_activity;
        info_layout_res = R.layout.program_info_layout;
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Play/pause and pause are consumed on key down, so only their key-up cases below act on
        // them.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                return true;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                delayedInfo();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                // Play/pause toggles as the pause button does; the pause key calls pause directly.
                btnPause.performClick();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                customMediaPlayer.pause();
                return true;
            case KeyEvent.KEYCODE_INFO:
                delayedInfo();
                return true;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // Each seek updates the OSD, moves the player and then refreshes the info panel,
                // in that order.
                seekTimeOSD(seek_fwd_delta);
                archivePlayer.seekDelta(seek_fwd_delta);
                delayedInfo();
                return true;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
            case KeyEvent.KEYCODE_DPAD_LEFT:
                seekTimeOSD(-1*seek_fwd_delta);
                archivePlayer.seekDelta(-1*seek_fwd_delta);
                delayedInfo();
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                seekTimeOSD(seek_ffwd_delta);
                archivePlayer.seekDelta(seek_ffwd_delta);
                delayedInfo();
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                seekTimeOSD(-1*seek_ffwd_delta);
                archivePlayer.seekDelta(-1*seek_ffwd_delta);
                delayedInfo();
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

}
