/*
 * Adapts the program-guide screen to remote-control input. onCreate supplies the layouts and the
 * player class, then hands over to the base activity. Key-down events for left and right are
 * swallowed, and the matching key-up events move focus along a set chain: TV button, calendar
 * list, program list. Left from the TV button, and Back or Escape from anywhere, close the screen.
 */
package pw.bribenix.xc;

import android.os.Bundle;
import android.view.KeyEvent;

public class EPGActivitySTB extends EPGActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These fields are assigned before super.onCreate so they are already in place when the
        // base class's onCreate runs.
        res_layout = R.layout.activity_epg_stb;
        epg_activity_layout = R.layout.epg_current_layout;
        playerActivity = TVPlayerSTB.class;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Left and right are acted on only at key-up. If the focused view is not on the chain,
     * onLeftPressed or onRightPressed returns false and the key falls through to the base handler.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_SOFT_LEFT:
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (onLeftPressed())
                    return true;
                break;
            case KeyEvent.KEYCODE_SOFT_RIGHT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (onRightPressed())
                    return true;
                break;
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE:
                onBackPressed();
                return true;
        }

        return super.onKeyUp(keyCode, event);

    }

    /**
     * Consuming the key-down for the four horizontal keys keeps the default focus search from also
     * moving focus, so only onKeyUp decides where focus goes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_SOFT_LEFT:
            case KeyEvent.KEYCODE_SOFT_RIGHT:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Steps focus one place left along program list, calendar list, TV button. Entering the
     * calendar re-selects selectedday, so the chosen day is shown rather than the top row.
     */
    public boolean onLeftPressed() {
        if (epgDayList.isFocused()) {
            epgCalendarList.requestFocus();
            epgCalendarList.requestFocusFromTouch();
            epgCalendarList.setSelection(selectedday);
            return true;
        }
        if (epgCalendarList.isFocused()) {
            epgTVbtn.requestFocus();
            epgTVbtn.requestFocusFromTouch();
            return true;
        }
        // Left on the leftmost element leaves the screen through onBackPressed.
        if (epgTVbtn.isFocused()) {
            onBackPressed();
            return true;
        }

        return false;
    }

    /**
     * Mirror of onLeftPressed; entering the program list re-selects selectedprograminlist. Right
     * while on the program list returns false, so the key is left to super.onKeyUp.
     */
    public boolean onRightPressed() {
        if (epgTVbtn.isFocused()) {
            epgCalendarList.requestFocus();
            epgCalendarList.requestFocusFromTouch();
            epgCalendarList.setSelection(selectedday);
            return true;
        }
        if (epgCalendarList.isFocused()) {
            epgDayList.requestFocus();
            epgDayList.requestFocusFromTouch();
            epgDayList.setSelection(selectedprograminlist);
            return true;
        }
        return false;

    }


}
