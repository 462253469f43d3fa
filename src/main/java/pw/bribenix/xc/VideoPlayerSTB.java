/*
 * Set-top-box variant that sets the layout resources before the parent's onCreate runs and maps
 * remote keys. Play/pause key presses are swallowed on key down. Enter, info, center and
 * left/right on key up open the info panel when it is hidden, or restart its auto-hide timer when
 * it is shown.
 */
package pw.bribenix.xc;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

public class VideoPlayerSTB extends VideoPlayer {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Assigned before super.onCreate so both fields are already set while the parent's
        // onCreate runs.
        this.res_layout = R.layout.player_activity;
        this.info_layout_res = R.layout.program_info_layout;

        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyUp: " + KeyEvent.keyCodeToString(keyCode));

        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_INFO:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT: {

                // With the panel visible there is no return, so after restarting the timer the key
                // still reaches super.onKeyUp and can move focus or click.
                if (archiveInfoProgramLayout.getVisibility() != View.VISIBLE) {
                    delayedInfo();
                    return true;
                } else {
                    setTimerInfo();
                }
            }
        }
        return super.onKeyUp(keyCode, event);
    }

}
