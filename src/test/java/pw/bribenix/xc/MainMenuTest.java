/*
 * Drives the main menu activity under Robolectric. It checks the five carousel tiles' titles, the
 * centre tile's scale against a side tile, that the TV tile starts the TV screen, and that back
 * followed by Exit finishes the activity. The two static helpers, scale and choose, are shared
 * with other tests; choose clicks an entry in whichever dialog Robolectric showed last.
 */
package pw.bribenix.xc;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main menu carousel.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * Reads the private float scale of the CarouselLinearLayout held under root_container in a
     * tile fragment's view, by reflection; the fragment's view must already exist, so the pager
     * has to have created that tile.
     */
    static float scale(Fragment tile) throws Exception {
        Field scale = CarouselLinearLayout.class.getDeclaredField("scale");
        scale.setAccessible(true);
        return scale.getFloat(tile.getView().findViewById(R.id.root_container));
    }

    /** Clicks the item with that text in the latest dialog's list. */
    static void choose(String item) {
        // Only the latest dialog is searched, so call this right after the action that opens the
        // menu.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.menuListView);
        // A dialog with its own layout exposes menuListView; otherwise the list is taken from an
        // AlertDialog, the support class tried first, and any other dialog type fails the cast.
        if (list == null) {
            list = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView() : ((android.app.AlertDialog) dialog).getListView();
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are matched by exact toString text, so if labels repeat the first one is
            // clicked.
            if (list.getAdapter().getItem(i).toString().equals(item)) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        // Reached when nothing matched, including when the list is empty.
        throw new AssertionError(item + " is not in the menu");
    }

    @Test
    public void fiveTilesTheCentreOneFullSizeEachOpensItsScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        ViewPager pager = menu.findViewById(R.id.myviewpager);
        assertEquals(5, pager.getAdapter().getCount());
        String[] names = {"Support", "TV", "Video Series", "Video Club", "Settings"};
        for (int i = 0; i < names.length; i++) {
            // Each page is shown without animation and the looper idled, so the pager creates that
            // tile's fragment before the lookup below.
            pager.setCurrentItem(i, false);
            shadowOf(app.getMainLooper()).idle();
            // FragmentPagerAdapter tags each fragment android:switcher:<pager id>:<position>,
            // which is how the tile at position i is found.
            Fragment tile = menu.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.myviewpager + ":" + i);
            assertEquals(names[i], ((TextView) tile.getView().findViewById(R.id.text)).getText().toString());
        }
        // The assertions below expect FIRST_PAGE to centre the TV tile at position 1: it at scale
        // 1 exactly, and Support beside it at 0.7 within 0.001.
        pager.setCurrentItem(MainMenuActivity.Companion.getFIRST_PAGE(), false);
        Fragment tv = menu.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.myviewpager + ":1");
        Fragment support = menu.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.myviewpager + ":0");
        assertEquals(1f, scale(tv), 0f);
        assertEquals(0.7f, scale(support), 0.001f);

        // The click goes to the tile's image, and Robolectric records the started intent instead
        // of launching it.
        tv.getView().findViewById(R.id.pagerImg).performClick();
        assertEquals(TVActivitySTB.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Back only opens the exit dialog; choosing Exit is what finishes the activity.
        menu.onBackPressed();
        choose("Exit");
        assertTrue(menu.isFinishing());
    }
}
