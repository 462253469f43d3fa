/*
 * Remote-control variant of the video screen. It sets its layout, player activity and menu row
 * layout before the base setup runs. Key-up events move focus left and right along a fixed chain:
 * power button, category list, movie list, description. BACK and ESCAPE close the screen, and MENU
 * opens a menu. Key-downs for the direction keys and ESCAPE are consumed, so the actions happen
 * only on key-up.
 */
package pw.bribenix.xc;

import android.os.Bundle;
import android.view.KeyEvent;

public class VideoActivitySTB extends VideoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the base setup already sees them; videoPlayerClass is
        // what makeInfoIntent later launches.
        res_layout = R.layout.activity_videoclub_stb;
        videoPlayerClass = VideoPlayerSTB.class;
        menu_item_res = R.layout.menu_list_item_layout;
        TVActivityClass = TVActivitySTB.class;
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Left and right return true only when focus actually moved. Otherwise break falls through
        // to the default key-up handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                return true;
            case KeyEvent.KEYCODE_SOFT_LEFT:
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (onLeftPressed()) return true; else break;
            case KeyEvent.KEYCODE_SOFT_RIGHT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (onRightPressed()) return true; else break;
            // Up and down always fall through, leaving vertical movement inside a list to the
            // default handling.
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (onDownPressed()) return true; else break;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (onUpPressed()) return true; else break;
            case KeyEvent.KEYCODE_ESCAPE:
                onBackPressed();
                return true;
            case KeyEvent.KEYCODE_MENU:
                createMenu(R.string.menuTitle);
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for these keys so the default key-down handling does not act on them; their
        // handling happens on key-up.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_ESCAPE:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public boolean onDownPressed(){
        return false;
    }

    public boolean onUpPressed(){
        return false;
    }

    /**
     * Moves focus one step left in the chain and restores the stored row when entering a list. For
     * example, leaving the movie list focuses the category list at selectedCategoryInList. It
     * returns false when focus is elsewhere, such as on the power button.
     */
    public boolean onLeftPressed(){
        boolean res = true;
        if (videoShortDesc.isFocused()){
            videoMoviesList.requestFocus();
            videoMoviesList.setSelection(selectedMovieInList);
        } else if (videoMoviesList.isFocused()){
            videoGenreList.requestFocus();
            videoGenreList.setSelection(selectedCategoryInList);
        } else if (videoGenreList.isFocused()){
            powerBtn.requestFocus();
        }else {res = false;}
        return res;
    }

    /**
     * Mirror of onLeftPressed, one step right. It returns false when the description already has
     * focus or nothing in the chain does.
     */
    public boolean onRightPressed(){
        boolean res = true;
        if (powerBtn.isFocused()){
            videoGenreList.requestFocus();
            videoGenreList.setSelection(selectedCategoryInList);
        } else if (videoGenreList.isFocused()){
            videoMoviesList.requestFocus();
            videoMoviesList.setSelection(selectedMovieInList);
        } else if (videoMoviesList.isFocused()){
            videoShortDesc.requestFocus();
        } else {res = false;}
        return res;
    }
}
